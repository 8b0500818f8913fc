/*
 * Walks the forgotten-password flow end to end. openReset resets state, opens the account sign-in
 * dialog, follows its forget link, requests and types an SMS code for a fixed phone number, and
 * reaches the reset dialog with the new password typed twice. For a registered account, confirming
 * should store the encrypted new password on the stub server and sign in. For an account never
 * registered, the server's refusal should show as a toast and bring the forget dialog back.
 */
package com.veldanix.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.veldanix.pay.PayTestSupport;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.CryptoUtils;
import com.veldanix.pay.model.utils.ResourceUtil;
import com.veldanix.pay.ui.dialog.ForgetPasswordDialog;
import com.veldanix.pay.ui.dialog.PromptDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubserver.PayRoutes;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordDialogTest {
    private Activity activity;
    private Dialog dialog;

    private void type(String id, String text) {
        ((EditText) dialog.findViewById(ResourceUtil.getViewId(activity, id))).setText(text);
    }

    private void click(String id) {
        dialog.findViewById(ResourceUtil.getViewId(activity, id)).performClick();
    }

    /** Sign-in screen, its forget link and sms code, then the reset screen for the account typed (registered first when a password is given). */
    private void openReset(String account, String password) throws Exception {
        // Reset happens here rather than in a @Before method because each test chooses whether to
        // register the account first.
        PayTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayTestSupport.dispatchAccount(activity);
        PayTestSupport.awaitDialog(AccountLoginDialog.class);
        if (password != null) {
            // A null password skips registration, so the nobody03 case reaches the reset step with
            // an account the stub server does not know.
            PayTestSupport.register(activity, account, password);
        }
        // dialog is reassigned after each screen change because type and click always search
        // whichever dialog this field holds.
        dialog = ShadowDialog.getLatestDialog();
        click("yw_tvt_login_acc_forget");
        PayTestSupport.awaitDialog(ForgetPasswordDialog.class);
        dialog = ShadowDialog.getLatestDialog();
        type("pay_et_forget_acc", account);
        type("pay_et_forget_phone", "13812345678");
        click("pay_bt_forget_send");
        // Polls until the stub server has generated a code for this number.
        PayTestSupport.await(() -> PayRoutes.smsCode("13812345678") != null);
        type("pay_et_forget_code", PayRoutes.smsCode("13812345678"));
        click("pay_bt_forget_next");
        PayTestSupport.awaitDialog(ResetPasswordDialog.class);
        dialog = ShadowDialog.getLatestDialog();
        type("yw_et_new_pass_new_pass", "renewed03");
        type("yw_et_new_pass_new_pass_ag", "renewed03");
    }

    @Test
    public void aForgottenPasswordIsResetAndSignsIn() throws Exception {
        openReset("player03", "secret03");

        click("yw_bt_new_pass_confirm");

        PayTestSupport.awaitDialog(PromptDialog.class);
        // The stub server must hold exactly CryptoUtils.encryptPassword of the new password, not
        // the plain text.
        assertEquals(CryptoUtils.encryptPassword("renewed03"), PayRoutes.accounts.get("player03").getString("passwd"));
        assertEquals("player03", PayCentreManager.getInstance().getBaseInfo().sessionState.getToken());
        assertTrue(PayCentreManager.getInstance().isLoggedIn());
    }

    @Test
    public void aResetTheServerRefusesTellsWhyAndOpensTheForgetScreenAgain() throws Exception {
        openReset("nobody03", null);

        click("yw_bt_new_pass_confirm");

        PayTestSupport.awaitDialog(ForgetPasswordDialog.class);
        // The toast shows the message the stub server returned for the unknown account.
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
    }
}
