package com.veldanix.yx.model.utils.view;

import android.app.Activity;

import com.veldanix.yx.model.centre.DialogController;

/**
 * Closes the SDK's windows over the game once a flow is done.
 */
public class ViewUtils {
    private static final ViewUtils instance = new ViewUtils();

    /**
     * The activity argument is not used; every caller gets the same instance.
     */
    public static ViewUtils getInstance(Activity activity) {
        return instance;
    }

    /**
     * Closes what the callers' own dismissDialog/hideDelayedToast leave: the real-name prompt, which
     * DialogController tracks apart. The tracked dialog stays, since its request may still be running.
     */
    public void dismissAll() {
        DialogController controller = DialogController.getInstance();
        // The isShowing check skips a prompt that is already closed.
        if (controller.realNameDialog != null && controller.realNameDialog.isShowing()) {
            controller.realNameDialog.dismiss();
        }
    }
}
