/*
 * Asks the player to confirm leaving and reports the choice to the exit callback held by
 * VeldanixCallBackManager. Confirm reports success and, when the profile's ucChannel flag is set,
 * also calls UCManager's exitApp. Cancel reports a -8 failure and closes the dialog through
 * DialogController.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.veldanix.yx.UCManager;
import com.veldanix.yx.log.GameLog;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.utils.SharedPrefsWriter;
import com.veldanix.yx.model.utils.DisplayHelper;

public class ExitDialog extends BaseDialog {
    private Activity activity;
    private Button confirmButton, cancelButton;

    public ExitDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void initView() {
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        setContentView(SharedPrefsWriter.getLayoutId(this.activity, "yw_dialog_exit"));
        this.confirmButton = (Button) findViewById(DisplayHelper.getIdentifier3("yw_exit_confirm", "id"));
        this.cancelButton = (Button) findViewById(DisplayHelper.getIdentifier3("yw_exit_cancel", "id"));
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no exit callback registered, Confirm does nothing, and the ucChannel exit
                // is skipped too.
                if (VeldanixCallBackManager.getExitCallback() == null) {
                    return;
                }
                VeldanixCallBackManager.getExitCallback().onSuccess(null);
                if (SdkSessionManager.onInitSuccess().getUserInfo().ucChannel) {
                    GameLog.error("uc exit");
                    UCManager.getInstance().exitApp();
                }
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The failure is dispatched before the dialog is dismissed. The callback is passed
                // as fetched, without the null check that Confirm performs.
                SdkSessionManager.onInitSuccess().dispatchFailure(VeldanixCallBackManager.getExitCallback(), -8, "取消退出");
                DialogController.hideDelayedToast().dismissDialog();
                DialogController.hideDelayedToast().getInstance();
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initView();
    }
}
