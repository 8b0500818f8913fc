/*
 * Puts a loaded QR bitmap on a PublicAccountDialog's qrImage; only messages with what equal to 0
 * are handled, and their obj must be a Bitmap.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class ImageHandler extends Handler {
    final PublicAccountDialog dialog;

    ImageHandler(PublicAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Bitmap b = (Bitmap) msg.obj;
                dialog.qrImage.setImageBitmap(b);
                break;
        }
    }
}
