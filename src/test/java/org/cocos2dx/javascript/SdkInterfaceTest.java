package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.veldanix.unionSdk.union.dialog.AgreementDialog;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.ui.dialog.AccountLoginDialog;
import com.veldanix.yx.model.ui.dialog.PhoneLoginDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import stubserver.UnionRoutes;
import stubserver.YxRoutes;

@RunWith(RobolectricTestRunner.class)
public class SdkInterfaceTest {
    private AppActivity game;

    /** The game runs, its JS has loaded and configured the SDK, and the player agreed: init has ended. */
    @Before
    public void setUp() throws Exception {
        // the yx session of earlier tests (its singletons outlive a test's application) is not this game's
        reset(SdkSessionManager.class, "instance");
        reset(DialogController.class, "instance");
        StubServer.start();
        YxRoutes.games.put(UnionRoutes.APP_ID, UnionRoutes.CP_LOGIN_KEY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        JsInterface.jsLoadFinish();
        JsInterface.asynConfig("{\"appId\":\"" + UnionRoutes.APP_ID + "\"}");
        await(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        click(ShadowDialog.getLatestDialog(), "yw_union_bt_agree");
        await(() -> SdkSessionManager.getInstance().isInitialized());
    }

    @Test
    public void loginOfAnAccountOnTheServerAnswersWtLoginSuccessWithTheUnionToken() throws Exception {
        YxRoutes.Account account = YxRoutes.addAccount("player1", "secret1");
        login("player1", "secret1");
        await(() -> !Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
        String script = Cocos2dxJavascriptJavaBridge.scripts.get(0);
        assertTrue(script, script.startsWith("window.wtLoginSuccess('") && script.endsWith("')"));
        JSONObject token = new JSONObject(script.substring("window.wtLoginSuccess('".length(), script.length() - 2));
        assertEquals(account.uid, token.getString("sdkUserID"));
        assertTrue(token.getString("userID").length() > 0 && token.getString("token").length() > 0);
    }

    @Test
    public void loginWithAWrongPasswordAnswersWtLoginFailed() throws Exception {
        YxRoutes.addAccount("player2", "secret2");
        login("player2", "wrong2");
        await(() -> !Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
        assertEquals("[window.wtLoginFailed('{\"code\":-30,\"msg\":\"账号或密码错误\"}')]", Cocos2dxJavascriptJavaBridge.scripts.toString());
    }

    /** JS asks for the login; the player picks account login on the SDK's screen and signs in. */
    private void login(String account, String password) throws Exception {
        Thread.sleep(600);  // the yx SDK drops a call that comes within 500 ms of the last
        JsInterface.login();
        await(() -> ShadowDialog.getLatestDialog() instanceof PhoneLoginDialog);
        click(ShadowDialog.getLatestDialog(), "yw_ll_login_phone_acc");
        await(() -> ShadowDialog.getLatestDialog() instanceof AccountLoginDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, "yw_et_login_acc_acc")).setText(account);
        ((EditText) view(dialog, "yw_et_login_acc_pass")).setText(password);
        Thread.sleep(600);
        click(dialog, "yw_bt_login_acc_login");
    }

    private static void reset(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private View view(Dialog dialog, String id) {
        return dialog.findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName()));
    }

    private void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(10);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) idle();
        assertTrue(done.call());
    }
}
