package com.veldanix.yx.model.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.veldanix.yx.YxSessionTest;
import com.veldanix.yx.model.centre.SdkSessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.YxRoutes;

/** The login screens as the game reaches them: Game15YXSDK.signIn() after init. */
public class LoginDialogsTest extends YxSessionTest {

    /** Init, then signIn() with no saved account, which opens the phone login. */
    private void signIn() throws Exception {
        initGranted("1001", "key-1001");
        results.clear();
        pause();
        sdk.signIn();
        ShadowLooper.idleMainLooper();
        assertTrue(current() instanceof PhoneLoginDialog);
    }

    private void type(String id, String text) throws Exception {
        EditText edit = view(id);
        edit.setText(text);
    }

    private void accountLogin(String account, String password) throws Exception {
        signIn();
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
        assertEquals("[signIn ok player8]", results.toString());
        assertTrue(SdkSessionManager.getInstance().isLoggedIn());
        assertEquals("player8", SdkSessionManager.getInstance().getSession().currentAccount.getU());
    }

    @Test
    public void aWrongPasswordGivesTheServersMessageAndReopensTheLogin() throws Exception {
        verifiedAccount("player9", "secret9");
        accountLogin("player9", "wrong99");
        await(1);
        assertEquals("[signIn -3 账号或密码错误]", results.toString());
        assertFalse(SdkSessionManager.getInstance().isLoggedIn());
        assertTrue(current() instanceof AccountLoginDialog);
    }

    @Test
    public void anEmptyPasswordIsRefusedByTheDialog() throws Exception {
        verifiedAccount("player10", "secret10");
        accountLogin("player10", "");
        assertEquals("密码应至少为6个字符，区分大小写", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("[]", results.toString());
    }

    @Test
    public void phoneLoginWithTheCodeTheServerSentLogsIn() throws Exception {
        signIn();
        type("yw_et_login_phone_phone", "13900000001");
        click("yw_bt_login_phone_auth");
        for (int i = 0; i < 250 && !YxRoutes.codes.containsKey("13900000001"); i++) {
            Thread.sleep(20);
        }
        type("yw_et_login_phone_auth", YxRoutes.codes.get("13900000001"));
        click("yw_bt_login_phone_login");
        await(1);
        assertEquals("[signIn ok 13900000001]", results.toString());
        // a new phone account has no real name yet: the certification form follows
        assertTrue(current() instanceof CertificationDialog);
    }

    @Test
    public void registerThenLoginWithTheGeneratedAccount() throws Exception {
        signIn();
        click("yw_ll_login_phone_register");
        RegisterDialog register = (RegisterDialog) current();
        String account = this.<EditText>view("yw_et_register_acc").getText().toString();
        click("yw_bt_register_register");
        await(1);
        assertEquals("[signIn ok " + account + "]", results.toString());
        assertTrue(YxRoutes.accounts.containsKey(account));
        assertFalse(register.isShowing());
        assertEquals(account, SdkSessionManager.getInstance().getSession().accountList.get(0).getU());
    }
}
