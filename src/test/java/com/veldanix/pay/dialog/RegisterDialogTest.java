/*
 * Tests the register dialog opened with SIGN_TYPE.REG, which arrives pre-filled with an offered
 * ten-digit account and a six-digit password. Clicking register with those values should create
 * the account on the stub server, show a PromptDialog, and leave the manager logged in with bound
 * set. A password equal to the account should be refused by a toast before any request.
 */
package com.veldanix.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.veldanix.pay.PayTestSupport;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.ResourceUtil;
import com.veldanix.pay.ui.dialog.PromptDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PayRoutes;

@RunWith(RobolectricTestRunner.class)
public class RegisterDialogTest {
    private Activity activity;
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        PayTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayTestSupport.dispatchAccount(activity);
        PayTestSupport.awaitDialog(AccountLoginDialog.class);
        DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG);
        dialog = ShadowDialog.getLatestDialog();
    }

    private String text(String id) {
        return ((EditText) dialog.findViewById(ResourceUtil.getViewId(activity, id))).getText().toString();
    }

    private void register() {
        dialog.findViewById(ResourceUtil.getViewId(activity, "yw_bt_register_register")).performClick();
    }

    @Test
    public void registersTheOfferedAccountAndSignsIn() throws Exception {
        String account = text("yw_et_register_acc");
        // Checks the shape of the offered pair before using it, for example an account such as
        // 0123456789 with a six-digit password.
        assertTrue(account.matches("\\d{10}") && text("yw_et_register_pass").matches("\\d{6}"));

        register();

        PayTestSupport.awaitDialog(PromptDialog.class);
        // The account text was read before the click so that it can be looked up in the stub
        // server's account map now.
        assertTrue(PayRoutes.accounts.containsKey(account));
        assertTrue(PayCentreManager.getInstance().isLoggedIn());
        assertTrue(PayCentreManager.getInstance().getBaseInfo().bound);
    }

    @Test
    public void aPasswordLikeTheAccountIsRefused() {
        ((EditText) dialog.findViewById(ResourceUtil.getViewId(activity, "yw_et_register_pass"))).setText(text("yw_et_register_acc"));

        register();

        assertEquals("账号和密码不能一样！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // reset emptied the account map, so an empty map means no register request was handled.
        assertTrue(PayRoutes.accounts.isEmpty());
    }
}
