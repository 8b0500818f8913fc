/*
 * On a failed reset, dismisses the controller's current dialog, shows the server message as a
 * toast and reopens the reset dialog on the same activity.
 */
package com.veldanix.yx.dialog;

import com.veldanix.yx.model.centre.DialogController;

class ResetErrorTask implements Runnable {
    final ResetCallback callback;
    final String message;

    ResetErrorTask(ResetCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        DialogController.getInstance().dismissDialog();
        String text = this.message;
        this.callback.dialog.showToast(text);
        DialogController.getInstance().showDialog(this.callback.dialog.activity, DialogController.DIALOG_TYPE.RESET);
    }

}
