/*
 * Asks the user to confirm leaving the game. Confirm reports success to the exit callback and, for
 * sessions with the UC channel flag, also calls UCManager.exitApp. Cancel reports failure -8
 * through dispatchFailure and then closes the dialog and any loading toast. Confirm does not
 * dismiss the dialog itself.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.veldanix.yx.UCManager;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.log.GameLog;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;

public class ExitDialog extends BaseDialog {
    private Button confirmButton, cancelButton;

    private Activity activity;

    public ExitDialog(@NonNull Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // Outside touches are ignored, so the dialog closes only through one of the two buttons.
        this.setCanceledOnTouchOutside(false);
        this.setContentView(ResourceHelper.getLayoutId(activity,"yw_dialog_exit"));
        confirmButton = this.findViewById(DisplayUtils.getIdentifier("yw_exit_confirm", "id"));
        cancelButton = this.findViewById(DisplayUtils.getIdentifier("yw_exit_cancel", "id"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered exit callback, confirm does nothing, not even the UC exit.
                if (VeldanixCallBackManager.getExitCallback() != null) {
                    VeldanixCallBackManager.getExitCallback().onSuccess(null);
                    boolean ucEnabled = SdkSessionManager.getInstance().getSession().ucChannel;
                    if(ucEnabled) {
                        GameLog.error("uc exit");
                        UCManager.getInstance().exitApp();
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is reported as code -8 with the message "取消退出" (cancel exit) before the
                // dialog is closed.
                SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getExitCallback(), -8, "取消退出");
                DialogController.getInstance().hideDelayedToast();
                DialogController.getInstance().dismissDialog();
            }
        });
    }

}
