/*
 * Drives the account sign-in dialog through its views. setUp registers player01/secret01 on the
 * stub server and opens the LOGIN sign dialog, and signIn() fills in the account and password and
 * clicks the login button. A valid pair should lead to a PromptDialog and a logged-in
 * PayCentreManager whose token and current login both equal the account. An empty password should
 * be stopped by a toast before any signin request. A wrong password should report -3 to the
 * recorder and put up a new sign-in dialog.
 */
package com.veldanix.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.veldanix.pay.PayTestSupport;
import com.veldanix.pay.model.bean.SessionState;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.ResourceUtil;
import com.veldanix.pay.result.CallbackRegistry;
import com.veldanix.pay.ui.dialog.PromptDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.PayRoutes;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginDialogTest {
    private Activity activity;
    /**
     * Registered through setOrderCallback in setUp; the wrong-password test reads the sign-in
     * failure from it.
     */
    private final PayTestSupport.Recorder<SessionState> login = new PayTestSupport.Recorder<>();

    @Before
    public void setUp() throws Exception {
        PayTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // dispatchAccount runs first so that the SDK holds the game credentials before register
        // and showSignDialog use it.
        PayTestSupport.dispatchAccount(activity);
        CallbackRegistry.setOrderCallback(login);
        PayTestSupport.register(activity, "player01", "secret01");
        DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
    }

    private Dialog signIn(String account, String password) {
        // Takes the latest dialog, which after setUp is the one showSignDialog opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceUtil.getViewId(activity, "yw_et_login_acc_acc"))).setText(account);
        ((EditText) dialog.findViewById(ResourceUtil.getViewId(activity, "yw_et_login_acc_pass"))).setText(password);
        dialog.findViewById(ResourceUtil.getViewId(activity, "yw_bt_login_acc_login")).performClick();
        return dialog;
    }

    @Test
    public void signsInAStandInAccount() throws Exception {
        signIn("player01", "secret01");

        PayTestSupport.awaitDialog(PromptDialog.class);
        assertTrue(PayCentreManager.getInstance().isLoggedIn());
        assertEquals("player01", PayCentreManager.getInstance().getBaseInfo().sessionState.getToken());
        assertEquals("player01", PayCentreManager.getInstance().getBaseInfo().currentLogin.getU());
    }

    @Test
    public void anEmptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        Dialog dialog = signIn("player01", "");

        assertEquals("密码应至少为6个字符，区分大小写", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // lastParams keeps the last request body per method name and reset cleared it, so a
        // missing key shows that no signin request reached the stub server in this test.
        assertFalse(PayRoutes.lastParams.containsKey("util.consumer.signin"));
    }

    @Test
    public void aWrongPasswordReopensTheSignInAndFails() throws Exception {
        Dialog first = signIn("player01", "wrong-pass");

        PayTestSupport.await(() -> !login.results.isEmpty());
        assertEquals(Arrays.asList("fail:-3:账号或密码错误"), login.results);
        // The dialog that was clicked is closed, and a different AccountLoginDialog is now the
        // latest one showing.
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccountLoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(PayCentreManager.getInstance().isLoggedIn());
    }
}
