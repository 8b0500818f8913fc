/*
 * Drives the SDK's login dialogs through a full sign-in under Robolectric, with accounts and sent
 * codes held by the YxRoutes server routes. Each test sets up an account with verifiedAccount,
 * opens sign-in after init, types into views found by resource id name and clicks buttons. It then
 * checks three things: the callback strings gathered in results, the SdkSessionManager session,
 * and the server-side account maps. Tests share the static state of YxRoutes.codes,
 * YxRoutes.accounts and the session manager singleton, and init must run before signIn so a login
 * dialog can open.
 */
package com.veldanix.yx.model.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.veldanix.yx.YxSessionTest;
import com.veldanix.yx.model.bean.LoginInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.PasswordCipher;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.YxRoutes;

/** The login screens as the game reaches them: Game15YXSDK.signIn() after init. */
public class LoginDialogsTest extends YxSessionTest {

    /** Init, then signIn() with no saved account, which opens the phone login. */
    private void signIn() throws Exception {
        initGranted("1001", "key-1001");
        // Clears results after init so the lists asserted later hold only what sign-in and the
        // later steps record.
        results.clear();
        pause();
        sdk.signIn();
        ShadowLooper.idleMainLooper();
        // With no saved account sign-in opens the phone login first; every helper and test built
        // on signIn() starts from this dialog.
        assertTrue(current() instanceof PhoneLoginDialog);
    }

    /**
     * Sets the text straight on the EditText found by id name, with no key events, so only the
     * dialog's own checks on submit apply.
     */
    private void type(String id, String text) throws Exception {
        EditText edit = view(id);
        edit.setText(text);
    }

    /**
     * Leaves waiting for a result to the caller, because the empty-password test expects no
     * callback at all.
     */
    private void accountLogin(String account, String password) throws Exception {
        signIn();
        // The account form is reached from the phone login's link, not opened directly.
        click("yw_ll_login_phone_acc");
        assertTrue(current() instanceof AccountLoginDialog);
        type("yw_et_login_acc_acc", account);
        type("yw_et_login_acc_pass", password);
        pause();
        click("yw_bt_login_acc_login");
    }

    @Test
    public void accountLoginWithARegisteredAccountGivesTheGameTheUser() throws Exception {
        verifiedAccount("player8", "secret8");
        accountLogin("player8", "secret8");
        await(1);
        // The recorder writes each callback as name, status and detail, so a success reads "signIn
        // ok" plus the logged-in user.
        assertEquals("[signIn ok player8]", results.toString());
        assertTrue(SdkSessionManager.getInstance().isLoggedIn());
        assertEquals("player8", SdkSessionManager.getInstance().getSession().currentAccount.getU());
    }

    @Test
    public void aWrongPasswordGivesTheServersMessageAndReopensTheLogin() throws Exception {
        verifiedAccount("player9", "secret9");
        accountLogin("player9", "wrong99");
        await(1);
        // A failed login reports status -3 with the server's message text, and the account form is
        // shown again for another try.
        assertEquals("[signIn -3 账号或密码错误]", results.toString());
        assertFalse(SdkSessionManager.getInstance().isLoggedIn());
        assertTrue(current() instanceof AccountLoginDialog);
    }

    @Test
    public void anEmptyPasswordIsRefusedByTheDialog() throws Exception {
        verifiedAccount("player10", "secret10");
        accountLogin("player10", "");
        // The dialog refuses the empty password itself with a toast about the minimum length,
        // before any request is sent.
        assertEquals("密码应至少为6个字符，区分大小写", ShadowToast.getTextOfLatestToast());
        // Waits 300 ms and runs the main looper so a late callback would have time to land; an
        // empty list then shows no login result came back.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("[]", results.toString());
    }

    @Test
    public void phoneLoginWithTheCodeTheServerSentThenRealNameCertification() throws Exception {
        signIn();
        type("yw_et_login_phone_phone", "13900000001");
        click("yw_bt_login_phone_auth");
        // The code is generated off the test thread, so this polls the server's code map up to 250
        // times at 20 ms, about 5 s.
        for (int i = 0; i < 250 && !YxRoutes.codes.containsKey("13900000001"); i++) {
            Thread.sleep(20);
        }
        // Typing the code the server stored for this number is what makes the phone login succeed.
        type("yw_et_login_phone_auth", YxRoutes.codes.get("13900000001"));
        click("yw_bt_login_phone_login");
        await(1);
        assertEquals("[signIn ok 13900000001]", results.toString());
        // a new phone account has no real name yet: the certification form follows
        assertTrue(current() instanceof CertificationDialog);
        // The certification callback is set only after login, so its result is the second entry,
        // read below as results.get(1).
        VeldanixCallBackManager.setCertificationCallback(recorder("cert"));
        type("yw_et_certification_name", "李四");
        type("yw_et_certification_id", "110101199001011234");
        click("yw_bt_certification_confirm");
        await(2);
        assertEquals("cert ok", results.get(1));
        // Both the session's login bean and the server's account record change, so certification
        // reaches the server and updates the local session.
        assertTrue(SdkSessionManager.getInstance().getSession().loginBean.isTrueName());
        assertTrue(YxRoutes.accounts.get("13900000001").adult);
    }

    @Test
    public void registerThenLoginWithTheGeneratedAccount() throws Exception {
        signIn();
        click("yw_ll_login_phone_register");
        RegisterDialog register = (RegisterDialog) current();
        // The register form comes with a generated account name, read before submitting so the
        // assertions can name it.
        String account = this.<EditText>view("yw_et_register_acc").getText().toString();
        click("yw_bt_register_register");
        await(1);
        assertEquals("[signIn ok " + account + "]", results.toString());
        assertTrue(YxRoutes.accounts.containsKey(account));
        assertFalse(register.isShowing());
        // The new account is saved first in the session's account list.
        assertEquals(account, SdkSessionManager.getInstance().getSession().accountList.get(0).getU());
    }

    @Test
    public void forgottenPasswordIsResetForTheAccountTypedThenLogsIn() throws Exception {
        YxRoutes.Account a = verifiedAccount("player11", "secret11");
        signIn();
        click("yw_ll_login_phone_acc");
        click("yw_tvt_login_acc_forget");
        type("yw_et_forget_acc", "player11");
        type("yw_et_forget_phone", a.mobile);
        // Dropping any stored code for this number makes the loop below end only on the code this
        // request produces.
        YxRoutes.codes.remove(a.mobile);
        click("yw_bt_forget_auth");
        for (int i = 0; i < 250 && !YxRoutes.codes.containsKey(a.mobile); i++) {
            Thread.sleep(20);
        }
        type("yw_et_forget_auth", YxRoutes.codes.get(a.mobile));
        click("yw_bt_forget_send");
        // The switch to the reset dialog happens on the main looper after the server checks the
        // code, so each round idles it before checking again.
        for (int i = 0; i < 250 && !(current() instanceof ResetPasswordDialog); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        type("yw_et_new_pass_new_pass", "newpass11");
        type("yw_et_new_pass_new_pass_ag", "newpass11");
        click("yw_bt_new_pass_confirm");
        await(1);
        assertEquals("[signIn ok player11]", results.toString());
        // The server now holds PasswordCipher.encrypt("newpass11"), so the reset sends the
        // encrypted form of the new password.
        assertEquals(YxRoutes.accounts.get("player11").passwd, PasswordCipher.encrypt("newpass11"));
    }

    @Test
    public void exitAsksAndReportsTheAnswer() throws Exception {
        initGranted("1001", "key-1001");
        results.clear();
        VeldanixCallBackManager.setExitCallback(recorder("exit"));
        sdk.exit();
        // Running the main looper lets the exit dialog show before its buttons are clicked.
        ShadowLooper.idleMainLooper();
        click("yw_exit_cancel");
        sdk.exit();
        ShadowLooper.idleMainLooper();
        click("yw_exit_confirm");
        // Cancelling reports -8 with the dialog's cancel text and confirming reports ok, each
        // through the same exit callback.
        assertEquals("[exit -8 取消退出, exit ok]", results.toString());
    }

    @Test
    public void theNextSignInLogsInWithTheTokenThePhoneLoginSaved() throws Exception {
        YxRoutes.Account a = verifiedAccount("13900000002", "unused2");
        // Setting the mobile to the username makes a phone login with this number sign in to this
        // account, so results name it.
        a.mobile = a.username;
        signIn();
        type("yw_et_login_phone_phone", a.mobile);
        click("yw_bt_login_phone_auth");
        for (int i = 0; i < 250 && !YxRoutes.codes.containsKey(a.mobile); i++) {
            Thread.sleep(20);
        }
        type("yw_et_login_phone_auth", YxRoutes.codes.get(a.mobile));
        click("yw_bt_login_phone_login");
        await(1);
        VeldanixCallBackManager.setSignOutCallback(recorder("signOut"));
        sdk.signOut();
        pause();
        // After sign-out the token saved by the phone login makes sign-in open the auto login
        // instead of the phone form.
        sdk.signIn();
        ShadowLooper.idleMainLooper();
        assertTrue(current() instanceof AutoLoginDialog);
        // Moves the main looper's clock 100 ms a round so delayed main-thread work can run, until
        // the third result arrives or 250 rounds pass.
        for (int i = 0; i < 250 && results.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("[signIn ok 13900000002, signOut ok, signIn ok 13900000002]", results.toString());
    }

    @Test
    public void theSavedAccountsDropDownFillsTheFormAndDeletesOne() throws Exception {
        initGranted("1001", "key-1001");
        // The second save is given the list already stored, so both accounts are kept and the last
        // saved, beta22, fills the form.
        CommonUtils.saveAccount(activity, new ArrayList<LoginInfo>(), "alpha1", "pass-a");
        CommonUtils.saveAccount(activity, CommonUtils.getAccountList(activity), "beta22", "pass-b");
        pause();
        sdk.signIn();
        ShadowLooper.idleMainLooper();
        EditText account = view("yw_et_login_acc_acc");
        EditText password = view("yw_et_login_acc_pass");
        assertEquals("beta22", account.getText().toString());
        click("yw_fl_login_acc_loginMore");
        // The adapter is a private field of the dialog, read by reflection to build one drop-down
        // row without showing the list.
        Field adapterField = AccountLoginDialog.class.getDeclaredField("accountAdapter");
        adapterField.setAccessible(true);
        BaseAdapter adapter = (BaseAdapter) adapterField.get(current());
        // Position 1 holds alpha1, the account saved first, as the assertions below confirm; a new
        // ListView serves only as the row's parent.
        ViewGroup second = (ViewGroup) adapter.getView(1, null, new ListView(activity));
        ((ViewGroup) second.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("alpha1", account.getText().toString());
        assertEquals("pass-a", password.getText().toString());

        // The row's third child deletes its account after the alert dialog's positive button is
        // pressed, leaving only beta22 saved.
        second.getChildAt(2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<LoginInfo> left = CommonUtils.getAccountList(activity);
        assertEquals(1, left.size());
        assertEquals("beta22", left.get(0).getU());
    }

    @Test
    public void aSignInAnsweredWithANoticeShowsItAndItsConfirmFailsTheSignIn() throws Exception {
        YxRoutes.Account a = verifiedAccount("player13", "secret13");
        // A notice title and message on the server's account make the login answer with a notice
        // instead of a user.
        a.noticeTitle = "封号通知";
        a.noticeMessage = "账号已被封禁";
        accountLogin("player13", "secret13");
        for (int i = 0; i < 250 && !(current() instanceof TipDialog); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("封号通知", ((TextView) view("yw_tip_title")).getText().toString());
        assertEquals("账号已被封禁", ((TextView) view("yw_tip_content")).getText().toString());
        click("yw_tip_confirm");
        // Confirming the notice fails sign-in with -3 and the notice text, and the account form
        // returns.
        assertEquals("[signIn -3 账号已被封禁]", results.toString());
        assertTrue(current() instanceof AccountLoginDialog);
    }

    @Test
    public void anAccountWithoutAPhoneIsAskedToBindOneAfterLoginAndAWrongCodeKeepsTheScreen() throws Exception {
        YxRoutes.Account a = verifiedAccount("player12", "secret12");
        // An empty mobile leaves the account unbound, so the bind-phone dialog follows a
        // successful login.
        a.mobile = "";
        accountLogin("player12", "secret12");
        await(1);
        for (int i = 0; i < 100 && !(current() instanceof BindPhoneDialog); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        type("yw_et_bind_phone_phone", "13700000012");
        click("yw_bt_bind_phone_auth");
        for (int i = 0; i < 250 && !YxRoutes.codes.containsKey("13700000012"); i++) {
            Thread.sleep(20);
        }
        String code = YxRoutes.codes.get("13700000012");
        BindPhoneDialog bind = (BindPhoneDialog) current();
        // Picks a code that can never match the server's: "000001" when the real one is "000000",
        // otherwise "000000".
        type("yw_et_bind_phone_auth", code.equals("000000") ? "000001" : "000000");
        click("yw_tv_bind_phone_bind");
        for (int i = 0; i < 250 && !"验证码错误".equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code only shows the server's error toast; the bind dialog stays open for another
        // try.
        assertTrue(bind.isShowing());

        type("yw_et_bind_phone_auth", code);
        click("yw_tv_bind_phone_bind");
        // The server account's mobile changes off the main thread, so this loop only sleeps, for
        // up to about 5 s.
        for (int i = 0; i < 250 && a.mobile.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("13700000012", a.mobile);
        // The session's bindMobile flag is set by main-looper work, so this loop idles the looper
        // while it waits.
        for (int i = 0; i < 100 && !SdkSessionManager.getInstance().getSession().bindMobile; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(SdkSessionManager.getInstance().getSession().bindMobile);
        assertFalse(bind.isShowing());
    }
}
