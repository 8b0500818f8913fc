/*
 * Shows a loading layout with an initialising message. A runnable posted to the dialog's handler
 * then restores the saved accounts into the shared UserData and closes the dialog through
 * DialogController. It then tells PayCentreManager that init is done and decides whether to open
 * sign-in.
 */
package com.veldanix.pay.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.veldanix.pay.dialog.BaseDialog;
import com.veldanix.pay.model.bean.UserData;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.ResourceUtil;
import com.veldanix.pay.model.utils.SdkUtils;

/**
 * Init screen: loads the saved accounts, marks the SDK initialized, answers the init callback and
 * opens the account sign-in while nobody is signed in.
 */
public class UserInfoDialog extends BaseDialog {
    private final UserData userData;
    private final Activity activity;

    public UserInfoDialog(UserData userData, Activity activity) {
        super(activity);
        this.userData = userData;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(activity, "pay_dialog_loading"));
        TextView text = findViewById(ResourceUtil.getViewId(activity, "pay_tv_loading"));
        text.setText("初始化中...");
        // Posting defers the account load and callbacks until after onCreate has returned and the
        // layout is in place.
        handler.post(new Runnable() {
            @Override
            public void run() {
                userData.savedLogins = SdkUtils.loadAccounts(activity);
                if (!userData.savedLogins.isEmpty()) {
                    // The last saved account becomes the current one; with none saved,
                    // currentLogin keeps whatever it already held.
                    userData.currentLogin = userData.savedLogins.get(userData.savedLogins.size() - 1);
                }
                DialogController.getInstance().dismissDialog();
                PayCentreManager.getInstance().markInitialized();
                // notifyLoginSucceeded runs whether or not anyone is signed in; only after it is
                // isLoggedIn checked, and a signed-out user gets the LOGIN sign dialog.
                PayCentreManager.getInstance().notifyLoginSucceeded();
                if (!PayCentreManager.getInstance().isLoggedIn()) {
                    DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                }
            }
        });
    }
}
