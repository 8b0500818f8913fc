/*
 * Loads the bitmap at the dialog user's serviceQr through CommonUtils.loadBitmap and sends it as
 * message 0 to the dialog's imageHandler, which sets it on qrImage.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.graphics.Bitmap;
import android.os.Message;

import com.veldanix.yx.model.utils.CommonUtils;

class ImageLoadTask implements Runnable {
    final PublicAccountDialog dialog;

    ImageLoadTask(PublicAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Bitmap b = CommonUtils.loadBitmap(dialog.user.serviceQr);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = b;
        dialog.imageHandler.sendMessage(msg);
    }
}
