package com.veldanix.pay.ui.dialog;

import android.app.Activity;

import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.SdkUtils;

/**
 * The server's notice ("title", "content" params) on the real-name timing path: confirming it
 * forgets the saved token and signs out.
 */
public class InfoDialog extends NoticeDialog {

    public InfoDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected String title() {
        // String.valueOf turns a missing key into the text "null". Params must be set, or this
        // throws.
        return String.valueOf(getParams().get("title"));
    }

    @Override
    protected String content() {
        return String.valueOf(getParams().get("content"));
    }

    @Override
    protected void onConfirm() {
        // The saved token is cleared before logout, so the next start does not sign in with it.
        SdkUtils.putPref(activity, "token", "");
        DialogController.getInstance().dismissDialog();
        PayCentreManager.getInstance().logout();
    }
}
