/*
 * Supplies NoticeDialog with a fixed title and the message passed in at construction; confirming
 * asks DialogController to dismiss the dialog.
 */
package com.veldanix.pay.ui.dialog.pay;

import android.app.Activity;

import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.ui.dialog.NoticeDialog;

/**
 * A message with one button that closes it.
 */
public class MessageDialog extends NoticeDialog {
    private final String message;

    public MessageDialog(Activity activity, String message) {
        super(activity);
        this.message = message;
    }

    @Override
    protected String title() {
        return "提示";
    }

    @Override
    protected String content() {
        return message;
    }

    @Override
    protected void onConfirm() {
        DialogController.getInstance().dismissDialog();
    }
}
