package com.veldanix.yx.model.utils.view;

import android.app.Activity;

import com.veldanix.yx.model.centre.DialogController;

/**
 * Closes the SDK's windows over the game once a flow is done.
 */
public class ViewUtils {
    private static final ViewUtils instance = new ViewUtils();

    public static ViewUtils getInstance(Activity activity) {
        return instance;
    }

    /** Closes the tracked dialog and the loading toast. */
    public void dismissAll() {
        DialogController.getInstance().dismissDialog();
        DialogController.getInstance().hideDelayedToast();
    }
}
