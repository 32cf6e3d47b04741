package com.veltato.pet.owner.push;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.veltato.pet.owner.MainApplication;
import com.veltato.pet.owner.utils.SharedPre;

/**
 * Push helpers.
 */
public class PushUtil {

    /**
     * Uses the account saved at login as the push alias, so the platform can address this user.
     * Without a saved account nothing is set. Sequence 0 matches the deleteAlias call.
     */
    public static void setAlias() {
        MainApplication context = MainApplication.Companion.get();
        String account = SharedPre.getInstance(context).getAccount();
        if (!TextUtils.isEmpty(account)) {
            JPushInterface.setAlias(context, 0, account);
        }
    }
}
