/*
 * Shows centered toasts through one shared Toast. The first call creates it from that call's
 * context, and later calls reuse it, replacing its text and duration rather than creating a new
 * Toast each time.
 */
package com.fennovel.basesevice.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	private static Toast toast;

	public static void showToast(Context context, String message, int catDuration) {
		if (null == toast) {
			toast = Toast.makeText(context, message, catDuration);
		}
		toast.setDuration(catDuration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setText(message);
		toast.show();
	}
	
	public static void showToast(Context context, int resId, int catDuration) {
		if (null == toast) {
			toast = Toast.makeText(context, resId, catDuration);
		}
		toast.setDuration(catDuration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setText(resId);
		toast.show();
	}
	
	/**
	 * The overloads without a duration pass 1000 on to the full versions.
	 */
	public static void showToast(Context context, String message) {
		ToastUtil.showToast(context, message, 1000);
	}
	
	public static void showToast(Context context, int resId) {
		ToastUtil.showToast(context, resId, 1000);
	}
	
}
