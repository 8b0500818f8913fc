/*
 * Runs the game's AppActivity under Robolectric and drives it the way the game's JS would, through
 * JsInterface calls. It clicks the SDK's dialogs by their resource id names and checks the
 * window.wt… scripts that Cocos2dxJavascriptJavaBridge.scripts collects for JS. The account and
 * order backends are the StubServer routes: YxRoutes holds accounts and games, and UnionRoutes
 * holds orders and the role reports it received. setUp must finish SDK init before any test calls
 * login, report, switchAccount or pay. Every wait goes through await, which advances the main
 * looper until a condition holds.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.veldanix.unionSdk.union.dialog.AgreementDialog;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.ui.Activity.PayActivity;
import com.veldanix.yx.model.ui.dialog.AccountLoginDialog;
import com.veldanix.yx.model.ui.dialog.PhoneLoginDialog;
import com.veldanix.yx.model.utils.CommonUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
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
    /**
     * Built fresh by each setUp; view() also resolves dialog ids through this activity's resources
     * and package name.
     */
    private AppActivity game;

    /** The game runs, its JS has loaded and configured the SDK, and the player agreed: init has ended. */
    @Before
    public void setUp() throws Exception {
        // the yx session of earlier tests (its singletons outlive a test's application) is not this game's
        reset(SdkSessionManager.class, "instance", null);
        // Dialog state is static too, so it is cleared for the same reason as the session.
        reset(DialogController.class, "instance", null);
        // The click and entry times are zeroed so that this test's first calls are not measured
        // against calls from an earlier test.
        reset(CommonUtils.class, "lastClickTime", 0L);
        reset(CommonUtils.class, "lastEntryTime", 0L);
        StubServer.start();
        // Puts the union app id in the yx server's game table with its CP login key, so that
        // server knows the game that asyncConfig names below.
        YxRoutes.games.put(UnionRoutes.APP_ID, UnionRoutes.CP_LOGIN_KEY);
        // The permissions are granted before the activity is built, so it starts up with them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Clears anything the startup sent, so each test's script indexes count only from this
        // point.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        JsInterface.jsLoadFinish();
        JsInterface.asynConfig("{\"appId\":\"" + UnionRoutes.APP_ID + "\"}");
        // The agreement dialog appears only after jsLoadFinish and asynConfig; init counts as
        // ended only after agree is clicked.
        await(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        click(ShadowDialog.getLatestDialog(), "yw_union_bt_agree");
        await(() -> SdkSessionManager.getInstance().isInitialized());
    }

    @Test
    public void loginOfAnAccountOnTheServerAnswersWtLoginSuccessWithTheUnionToken() throws Exception {
        YxRoutes.Account account = YxRoutes.addAccount("player1", "secret1");
        login("player1", "secret1");
        await(() -> !Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
        // The first script is the answer to this login, because setUp cleared the list.
        JSONObject token = loginSuccess(Cocos2dxJavascriptJavaBridge.scripts.get(0));
        assertEquals(account.uid, token.getString("sdkUserID"));
        assertTrue(token.getString("userID").length() > 0 && token.getString("token").length() > 0);
    }

    @Test
    public void loginWithAWrongPasswordAnswersWtLoginFailed() throws Exception {
        YxRoutes.addAccount("player2", "secret2");
        login("player2", "wrong2");
        await(() -> !Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
        // The whole list is compared, so it also proves that a wrong password sends exactly one
        // script.
        assertEquals("[window.wtLoginFailed('{\"code\":-30,\"msg\":\"账号或密码错误\"}')]", Cocos2dxJavascriptJavaBridge.scripts.toString());
    }

    @Test
    public void roleReportAndLogoutAfterLoginAnswerJs() throws Exception {
        YxRoutes.addAccount("player3", "secret3");
        signedIn("player3", "secret3");
        JsInterface.report("{\"dataType\":\"2\",\"serverID\":\"s1\",\"serverName\":\"One\",\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\"}");
        await(() -> !Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
        assertEquals("window.wtReportInfoFinish('{\"code\":0,\"msg\":\"\"}')", Cocos2dxJavascriptJavaBridge.scripts.get(0));
        // UnionRoutes.received keeps the report bodies under their route name; the newest report
        // is the last one in the list.
        List<JSONObject> players = UnionRoutes.received.get("player");
        assertEquals("Hero", players.get(players.size() - 1).getString("roleName"));

        // Waits past the SDK's 500 ms drop window before logout.
        Thread.sleep(600);
        JsInterface.logout();
        await(() -> Cocos2dxJavascriptJavaBridge.scripts.size() > 1);
        assertEquals("window.wtLogout('')", Cocos2dxJavascriptJavaBridge.scripts.get(1));
    }

    @Test
    public void switchAccountAsksForALoginAgainAndAnswersWtLoginSuccessForTheNewAccount() throws Exception {
        YxRoutes.addAccount("player4", "secret4");
        YxRoutes.Account other = YxRoutes.addAccount("player6", "secret6");
        signedIn("player4", "secret4");
        JsInterface.switchAccount();
        // The switch leads straight to the account login screen, since signIn waits for
        // AccountLoginDialog without going through the phone dialog.
        signIn("player6", "secret6");
        List<String> scripts = Cocos2dxJavascriptJavaBridge.scripts;
        // Other scripts may be sent before the new login answer, so this checks the last script
        // instead of index 0.
        await(() -> !scripts.isEmpty() && scripts.get(scripts.size() - 1).startsWith("window.wtLoginSuccess("));
        assertEquals(other.uid, loginSuccess(scripts.get(scripts.size() - 1)).getString("sdkUserID"));
    }

    @Test
    public void payLeftOnTheSdksPayScreenAnswersWtPayFailedAndTheOrderStaysUnpaid() throws Exception {
        YxRoutes.Account account = YxRoutes.addAccount("player5", "secret5");
        account.realName = "张三";
        account.adult = true;
        account.mobile = "13800000005";
        signedIn("player5", "secret5");
        JsInterface.pay("{\"productID\":\"p6\",\"productName\":\"60 gems\",\"price\":6,\"buyNum\":1,\"serverID\":\"s1\","
                + "\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"orderID\":\"game-5\"}");
        // peekNext only looks for a pending start; getNext on the next line takes it off the list.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent payScreen = shadowOf(game).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), payScreen.getComponent().getClassName());
        // Finds the union order by the game's orderID; its total of 6 matches the price sent in
        // the pay JSON.
        JSONObject order = UnionRoutes.orders.values().stream().filter(o -> "game-5".equals(o.optString("gameOrder"))).findFirst().get();
        assertEquals(6, order.getInt("total"));

        // Robolectric only records started activities, so the pay screen is built here from the
        // recorded intent.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payScreen).setup().get();
        // Pressing back leaves the pay screen without paying, and that should answer JS with code
        // -40.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> !Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
        assertEquals("[window.wtPayFailed('{\"code\":-40,\"msg\":\"取消支付\"}')]", Cocos2dxJavascriptJavaBridge.scripts.toString());
        assertEquals("unpaid", order.getString("state"));
    }

    /** Logs the account in and clears the scripts. */
    private void signedIn(String account, String password) throws Exception {
        login(account, password);
        await(() -> !Cocos2dxJavascriptJavaBridge.scripts.isEmpty());
        // Fails at once if the login was refused, so no later step runs on a player who is not
        // signed in.
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.get(0).startsWith("window.wtLoginSuccess("));
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // Keeps the next SDK call outside the 500 ms drop window.
        Thread.sleep(600);
    }

    /** JS asks for the login; the player picks account login on the SDK's screen and signs in. */
    private void login(String account, String password) throws Exception {
        Thread.sleep(600);  // the yx SDK drops a call that comes within 500 ms of the last
        JsInterface.login();
        await(() -> ShadowDialog.getLatestDialog() instanceof PhoneLoginDialog);
        // Picks account login on the phone login dialog.
        click(ShadowDialog.getLatestDialog(), "yw_ll_login_phone_acc");
        signIn(account, password);
    }

    /** The player signs in on the SDK's account login screen. */
    private void signIn(String account, String password) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof AccountLoginDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, "yw_et_login_acc_acc")).setText(account);
        ((EditText) view(dialog, "yw_et_login_acc_pass")).setText(password);
        // The click at the login screen's entry came within the last 500 ms, so this wait keeps
        // the login button's click from being dropped.
        Thread.sleep(600);
        click(dialog, "yw_bt_login_acc_login");
    }

    /** The union token a window.wtLoginSuccess('...') script hands to JS. */
    private static JSONObject loginSuccess(String script) throws Exception {
        assertTrue(script, script.startsWith("window.wtLoginSuccess('") && script.endsWith("')"));
        // Cuts off the prefix and the two closing characters. For example,
        // window.wtLoginSuccess('{"token":"t"}') gives {"token":"t"}.
        return new JSONObject(script.substring("window.wtLoginSuccess('".length(), script.length() - 2));
    }

    /**
     * Sets a static field through reflection, since set(null, …) only works for a static field.
     * The value must fit the field's type, which is why the long fields get 0L.
     */
    private static void reset(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private View view(Dialog dialog, String id) {
        // A name missing from the package gives id 0, findViewById then returns null, and click
        // fails with a NullPointerException.
        return dialog.findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName()));
    }

    private void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }

    private static void idle() throws InterruptedException {
        // Runs the main-looper tasks that fall due within 100 ms of looper time; the real 10 ms
        // sleep lets background threads, such as the stub server's HTTP replies, move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(10);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // At most 300 rounds, so about 30 s of looper time and at least 3 s of real time.
        for (int i = 0; i < 300 && !done.call(); i++) idle();
        // Checks once more after the loop, so a condition that never held fails the test here.
        assertTrue(done.call());
    }
}
