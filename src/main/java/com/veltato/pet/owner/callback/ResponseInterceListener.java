/*
 * Adapts a ResponseListener to a screen. Each callback first closes the BaseActivity's progress
 * dialog. OK responses go to onResponseData. Failed ones show the error-map text for the server
 * message, or a generic failure toast, and then reach onErrorMessage. Transport errors go to
 * onErrorData before a no-network toast.
 */
package com.veltato.pet.owner.callback;

import android.content.Context;
import android.text.TextUtils;

import com.fennovel.basesevice.http.response.ResponseListener;
import com.fennovel.basesevice.http.response.ResponseObject;
import com.veltato.pet.owner.MainApplication;
import com.veltato.pet.owner.R;
import com.veltato.pet.owner.ui.activity.BaseActivity;

public abstract class ResponseInterceListener<T> implements ResponseListener<T> {

    /**
     * Must be a BaseActivity, because every callback casts it; any other Context type throws
     * ClassCastException.
     */
    Context mContext;

    public ResponseInterceListener(Context context) {
        mContext = context;
    }


    @Override
    public void onResponse(ResponseObject<T> responseObject) {
        ((BaseActivity) mContext).closeProgressDialog();
        if (ResponseObject.isOk(responseObject)) {
            onResponseData(responseObject);
        } else {
            // An expired session sends the app back to login and skips both the message display
            // and onErrorMessage.
            if (responseObject.getMessage().equals("session_expired")) {
                MainApplication.Companion.get().exitToLogin();
            } else {
                String message = (String) MainApplication.Companion.get().getErrorMsg().get(responseObject.getMessage());
                if (!TextUtils.isEmpty(message)) {
                    ((BaseActivity) mContext).showFailMessage(message);
                } else {
                    ((BaseActivity) mContext).showToast(R.string.operate_fail);
                }
                onErrorMessage(responseObject);
            }
        }

    }

    @Override
    public void onError(Exception e) {
        ((BaseActivity) mContext).closeProgressDialog();
        onErrorData(e);
        ((BaseActivity) mContext).showToast(R.string.error_no_network);
    }

    public void onErrorMessage(ResponseObject<T> e) {

    }

    public abstract void onResponseData(ResponseObject<T> responseObject);

    public abstract void onErrorData(Exception e);
}
