/*
 * Adapts an Android ProgressDialog to the payment library's loading-view interface, with each
 * method delegating to the dialog built in the constructor. show() returns null rather than a view
 * object.
 */
package com.priravan.sdk.middle.manage;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.ipaynow.wechatpay.plugin.view.IpaynowLoading;

public class MyLoading implements IpaynowLoading {

    ProgressDialog dialog;

    public MyLoading(Context context) {
        dialog = new ProgressDialog(context);
    }

    @Override
    public void setLoadingMsg(String msg) {
        Log.i("TAG", "msg = " + msg);
        dialog.setMessage(msg);
    }

    @Override
    public Object show() {
        dialog.show();
        return null;
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

}
