/*
 * Exercises Union15yxSDK end to end as a game calls it, under Robolectric with
 * VeldaNixApplication, against routes served by StubServer that keep the request bodies they
 * receive. setUp starts the server, registers the union app id with its login key in YxRoutes,
 * clears the yx SDK's static singletons and repeat-guard times by reflection, and grants the two
 * phone permissions so init does not stop for a prompt. The helpers chain into the usual flow:
 * initAgreed accepts the AgreementDialog and waits for init, then signIn adds a verified account
 * and answers the yx login dialog. Tests then check callback results, recorded route bodies and
 * session state. Asynchronous steps are awaited by idling the main looper and sleeping until a
 * condition holds.
 */
package com.veldanix.unionSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.veldanix.permission.EasyPermission;
import com.veldanix.permission.EasyPermissionResult;
import com.veldanix.unionSdk.union.callback.UnionApiCallback;
import com.veldanix.unionSdk.union.dialog.AgreementDialog;
import com.veldanix.unionSdk.union.facade.LoginInfo2;
import com.veldanix.unionSdk.union.param.EventParams;
import com.veldanix.unionSdk.union.param.InitParams;
import com.veldanix.unionSdk.union.param.PayParams;
import com.veldanix.unionSdk.union.param.UploadGameParams;
import com.veldanix.unionSdk.union.token.UnionToken;
import com.veldanix.yx.VeldaNixApplication;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.OaidHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.PayRoutes;
import stubserver.StubServer;
import stubserver.UnionRoutes;
import stubserver.YxRoutes;

/** The union SDK as the game calls it, over the YW plugin and the yx SDK, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VeldaNixApplication.class)
public class Union15yxSDKTest {
    /**
     * This SDK singleton is not among the fields that setUp resets.
     */
    private final Union15yxSDK sdk = Union15yxSDK.getInstance();
    private Activity activity;

    /** Records what a union callback answered. */
    static class Result<T> implements UnionApiCallback<T> {
        boolean ok;
        T data;
        Integer code;
        String msg;

        @Override
        public void onSuccess(T data) {
            ok = true;
            this.data = data;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        boolean done() {
            return ok || code != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        YxRoutes.games.put(UnionRoutes.APP_ID, UnionRoutes.CP_LOGIN_KEY);
        // the yx SDK's singletons outlive a test's application
        reset(SdkSessionManager.class, "instance", null);
        reset(DialogController.class, "instance", null);
        // Zeroing the click and entry times keeps the half-second repeat guard from treating this
        // test's first call as a repeat of an earlier test's last call.
        reset(CommonUtils.class, "lastClickTime", 0L);
        reset(CommonUtils.class, "lastEntryTime", 0L);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granting up front lets unionInit go straight from the agreement to the bootstrap; the
        // permission-wait test denies them again.
        shadowOf(activity.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * getDeclaredField sees only fields declared on c itself, so a field inherited from a
     * superclass would throw NoSuchFieldException. Passing null to set works only because these
     * fields are static.
     */
    private static void reset(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms between checks, which gives
     * about five seconds. The condition is checked once more after the loop, so a condition met on
     * the final pass still passes the assert.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * A route that was never hit counts as 0, so a test can take a baseline before it acts.
     */
    private static int count(String route) {
        List<JSONObject> list = UnionRoutes.received.get(route);
        return list == null ? 0 : list.size();
    }

    /**
     * Needs at least one recorded body for the route; otherwise list is null and this throws.
     */
    private static JSONObject last(String route) {
        List<JSONObject> list = UnionRoutes.received.get(route);
        return list.get(list.size() - 1);
    }

    /** The yx dialog on screen. */
    private static Dialog yxDialog() throws Exception {
        // currentDialog is static, so the reflective get takes null as the instance.
        Field f = DialogController.class.getDeclaredField("currentDialog");
        f.setAccessible(true);
        return (Dialog) f.get(null);
    }

    /**
     * Idling before the click lets pending UI work settle. Idling after it runs the handlers the
     * click posted before the test looks again.
     */
    private void click(Dialog dialog, String id) {
        ShadowLooper.idleMainLooper();
        dialog.findViewById(id(id)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Dialog agreementShown() throws Exception {
        // The agreement may appear only after posted work runs, so the helper waits until it is
        // both the latest dialog and showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private Result<Void> initAgreed() throws Exception {
        Result<Void> init = new Result<>();
        sdk.unionInit(activity, new InitParams.Builder().setAppId("1").setAppKey("k").build(), init);
        // Agreeing lets init continue; refusing instead finishes the activity with no init
        // callback, as refusingTheAgreementClosesTheGameWithoutInit shows.
        click(agreementShown(), "yw_union_bt_agree");
        await(init::done);
        return init;
    }

    /** The game's sign-in, answered on the yx account login screen. */
    private Result<UnionToken> signIn(String account) throws Exception {
        addAccount(account);
        Thread.sleep(510);  // yx ignores a second call within half a second
        Result<UnionToken> signIn = new Result<>();
        sdk.unionSignin(signIn);
        // The union sign-in callback answers only after the yx login that this fills in has gone
        // through, so the next line waits on it.
        answerYxLogin(account);
        await(signIn::done);
        return signIn;
    }

    /**
     * getIdentifier returns 0 for an unknown name, and findViewById(0) then gives null.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private void answerYxLogin(String account) throws Exception {
        ShadowLooper.idleMainLooper();
        // If the account field is missing, the dialog is on its other login screen, so the switch
        // is clicked first to reach the account form.
        if (yxDialog().findViewById(id("yw_et_login_acc_acc")) == null) {
            click(yxDialog(), "yw_ll_login_phone_acc");
        }
        ((EditText) yxDialog().findViewById(id("yw_et_login_acc_acc"))).setText(account);
        ((EditText) yxDialog().findViewById(id("yw_et_login_acc_pass"))).setText("secret1");
        // Waits past the half-second repeat guard between the switch click and the login click.
        Thread.sleep(510);
        click(yxDialog(), "yw_bt_login_acc_login");
    }

    /**
     * Sets the same real name, adult flag and mobile that verifiedAccount in YxSessionTest sets.
     */
    private static void addAccount(String account) {
        YxRoutes.Account a = YxRoutes.addAccount(account, "secret1");
        a.realName = "张三";
        a.adult = true;
        a.mobile = "13800000000";
    }

    private static PayParams payParams() {
        // Price 6 with a buy count of 2; the order tests expect 12.0 on the server and "12.0" sent
        // to the pay SDK, which is 6 × 2.
        return new PayParams.Builder().setProductID("p6").setProductName("60 gems").setPrice(6f).setBuyNum(2)
                .setRoleID("r1").setRoleName("Hero").setRoleLevel("12").setServerID("s1").setServerName("One")
                .setOrderID("game-1").setUserName("player").build();
    }

    @Test
    public void initAfterAgreeingBootstrapsTheYxSdkAndAnswersTheInitCallback() throws Exception {
        int bootstraps = count("bootstrap");
        Result<Void> init = initAgreed();
        assertTrue(init.msg, init.ok);
        // Exactly one more bootstrap body than the baseline, so one agreed init makes one
        // bootstrap call.
        assertEquals(bootstraps + 1, count("bootstrap"));
        assertEquals("1", last("xieyi").getString("sdkChannelID"));
        assertTrue(SdkSessionManager.getInstance().isInitialized());
    }

    @Test
    public void initWaitsForThePermissionAnswerBeforeTheBootstrap() throws Exception {
        String[] perms = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // With both permissions denied, agreeing makes init ask for them with request code 9
        // instead of bootstrapping.
        shadowOf(activity.getApplication()).denyPermissions(perms);
        int bootstraps = count("bootstrap");
        Result<Void> init = new Result<>();
        sdk.unionInit(activity, new InitParams.Builder().build(), init);
        click(agreementShown(), "yw_union_bt_agree");
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The sleep and idle give any bootstrap a chance to go out; an unchanged count shows that
        // init is waiting on the permission answer.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(bootstraps, count("bootstrap"));

        shadowOf(activity.getApplication()).grantPermissions(perms);
        // Passing code 9 with both results 0, which is PERMISSION_GRANTED, through the SDK
        // releases the waiting init.
        sdk.onRequestPermissionsResult(9, perms, new int[]{0, 0});
        await(init::done);
        assertTrue(init.msg, init.ok);
        assertEquals(bootstraps + 1, count("bootstrap"));
    }

    @Test
    public void onePermissionAnswerAfterThePluginIsUpRunsItsResultOnce() throws Exception {
        initAgreed();
        final int[] access = {0};
        String[] perms = {"android.permission.CAMERA"};
        // The request uses its own code 27 and is made after init, so the SDK's result entry must
        // route it to EasyPermission. access counts how often the result is run, and the test
        // expects exactly once.
        EasyPermission.build().mRequestCode(27).mContext(activity).mPerms(perms).mResult(new EasyPermissionResult() {
            @Override
            public void onPermissionsAccess(int requestCode) {
                access[0]++;
            }
        }).requestPermission();
        sdk.onRequestPermissionsResult(27, perms, new int[]{0});
        assertEquals(1, access[0]);
    }

    @Test
    public void refusingTheAgreementClosesTheGameWithoutInit() throws Exception {
        int bootstraps = count("bootstrap");
        Result<Void> init = new Result<>();
        sdk.unionInit(activity, new InitParams.Builder().build(), init);
        click(agreementShown(), "yw_union_bt_unagree");
        // Refusing finishes the activity, leaves the init callback unanswered and makes no
        // bootstrap call.
        assertTrue(activity.isFinishing());
        assertFalse(init.done());
        assertEquals(bootstraps, count("bootstrap"));
    }

    @Test
    public void signInHandsTheGameAUnionTokenWithTheServersUserId() throws Exception {
        initAgreed();
        Result<UnionToken> signIn = signIn("player21");
        assertTrue(signIn.msg, signIn.ok);
        UnionToken token = signIn.data;
        // The signin route's body carries the yx login answer as a JSON string in extension; its
        // data holds the user name and the uid that the token's sdk user id must match.
        JSONObject yxLogin = new JSONObject(last("signin").getString("extension")).getJSONObject("data");
        assertEquals("player21", yxLogin.getString("user_name"));
        assertEquals(yxLogin.getString("uid"), token.getSdkUserID());
        // LoginInfo2 must hold the same user id and token that the game received.
        assertEquals(token.getUserID(), LoginInfo2.getInstance().getUserId());
        assertEquals(token.getToken(), LoginInfo2.getInstance().getToken());
    }

    @Test
    public void signInBeforeTheBootstrapFailsWithTheSignInCode() throws Exception {
        // Init is started but not agreed, so sign-in fails at once with -30, with no wait needed;
        // the agreement still appears afterwards.
        sdk.unionInit(activity, new InitParams.Builder().build(), new Result<>());
        Result<UnionToken> signIn = new Result<>();
        sdk.unionSignin(signIn);
        assertEquals(Integer.valueOf(-30), signIn.code);
        agreementShown();
    }

    @Test
    public void signOutEndsTheSessionAndASecondSignOutFails() throws Exception {
        initAgreed();
        signIn("player22");
        Result<Void> out = new Result<>();
        sdk.unionSignOut(out);
        await(out::done);
        assertTrue(out.msg, out.ok);
        assertNull(LoginInfo2.getInstance().getToken());
        assertFalse(SdkSessionManager.getInstance().isLoggedIn());

        // With the session already ended, the second sign-out fails with -50.
        Result<Void> again = new Result<>();
        sdk.unionSignOut(again);
        await(again::done);
        assertEquals(Integer.valueOf(-50), again.code);
    }

    @Test
    public void orderReachesTheServerWithRoleAndPriceAndStaysUnpaid() throws Exception {
        initAgreed();
        signIn("player23");
        Result<String> order = new Result<>();
        sdk.unionOrder(payParams(), order);
        await(order::done);
        assertTrue(order.msg, order.ok);
        // The order id given to the game is the key of the stored order, whose total is 6 × 2 =
        // 12.0.
        JSONObject stored = UnionRoutes.orders.get(order.data);
        assertEquals("r1", stored.getString("roleID"));
        assertEquals(12.0, stored.getDouble("total"), 0.001);
        assertEquals("unpaid", stored.getString("state"));
        assertEquals(order.data, sdk.unionGetOrder());
    }

    @Test
    public void switchingAccountSignsOutAndTheNextYxLoginSignsInAnotherUser() throws Exception {
        initAgreed();
        Result<UnionToken> signIn = signIn("player26");
        String firstUser = signIn.data.getUserID();
        addAccount("player27");
        Thread.sleep(510);
        // The switch gets a throwaway callback. The Result from signIn stays registered, so it is
        // the one that answers after the next yx login.
        sdk.unionSwitchAcc(new Result<>());
        ShadowLooper.idleMainLooper();
        assertNull(LoginInfo2.getInstance().getToken());

        // Clearing ok makes the wait below pass only when the second login answers this same
        // Result.
        signIn.ok = false;
        Thread.sleep(510);
        answerYxLogin("player27");
        await(() -> signIn.ok);
        assertEquals("player27", new JSONObject(last("signin").getString("extension")).getJSONObject("data").getString("user_name"));
        assertNotEquals(firstUser, signIn.data.getUserID());
    }

    @Test
    public void payPlacesAUnionOrderThenOpensTheYxPay() throws Exception {
        initAgreed();
        signIn("player28");
        Result<String> pay = new Result<>();
        int orders = UnionRoutes.orders.size();
        sdk.unionPay(payParams(), pay);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still read it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.veldanix.yx.model.ui.Activity.PayActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(orders + 1, UnionRoutes.orders.size());
        // The pay callback stays unanswered while the yx pay activity is open.
        assertFalse(pay.done());
    }

    @Test
    public void serverPayPlacesAServerOrderThenAsksThePaySdkForItsWays() throws Exception {
        initAgreed();
        signIn("player29");
        // Removing the earlier getPayWay params makes the wait below see only the call this test
        // causes.
        PayRoutes.lastParams.remove("util.order.getPayWay");
        sdk.unionPayServer(payParams(), new Result<>());
        await(() -> PayRoutes.lastParams.containsKey("util.order.getPayWay"));
        JSONObject ways = PayRoutes.lastParams.get("util.order.getPayWay");
        assertEquals("12.0", ways.getString("price"));
        assertEquals("player", ways.getString("username"));
        assertEquals("unpaid", UnionRoutes.orders.get(sdk.unionGetOrder()).getString("state"));
    }

    @Test
    public void exitAnswersWhenThePlayerConfirms() throws Exception {
        initAgreed();
        Result<Void> exit = new Result<>();
        sdk.unionExit(exit);
        ShadowLooper.idleMainLooper();
        click(yxDialog(), "yw_exit_confirm");
        await(exit::done);
        assertTrue(exit.ok);
    }

    @Test
    public void orderWithoutSignInFailsWithThePayCode() throws Exception {
        initAgreed();
        // Clearing token and user id on LoginInfo2 alone leaves the yx session as it was, yet the
        // order fails with -40.
        LoginInfo2.getInstance().setToken(null);
        LoginInfo2.getInstance().setUserId(null);
        Result<String> order = new Result<>();
        sdk.unionOrder(payParams(), order);
        await(order::done);
        assertEquals(Integer.valueOf(-40), order.code);
    }

    @Test
    public void roleUploadReachesTheServerAndStartsTheHeartbeat() throws Exception {
        initAgreed();
        UnionToken token = signIn("player24").data;
        Result<Void> upload = new Result<>();
        sdk.unionUploadGame(new UploadGameParams.Builder().setDataType(UploadGameParams.ENTER_GAME).setServerID("s1")
                .setServerName("One").setRoleID("r1").setRoleName("Hero").setRoleLevel("12").build(), upload);
        await(upload::done);
        assertTrue(upload.msg, upload.ok);
        assertEquals("Hero", last("player").getString("roleName"));

        int pongs = count("pong");
        // Advancing the main looper by 60 seconds runs the heartbeat's scheduled work; the wait
        // then needs a new pong body carrying the signed-in user id.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        await(() -> count("pong") > pongs);
        assertEquals(token.getUserID(), last("pong").getString("uid"));
    }

    @Test
    public void eventReachesTheServer() throws Exception {
        initAgreed();
        signIn("player25");
        sdk.unionUploadEvent(new EventParams.Builder().setEventId("tutorial").setRoleId("r1").build());
        // Event upload takes no callback, so the test waits on the ct route's last body instead.
        await(() -> count("ct") > 0 && "tutorial".equals(last("ct").getString("eventId")));
    }

    @Test
    public void oaidIsTheOneTheYxSdkRead() {
        // The OAID is set on OaidHelper after initOaid, and getOaid must return that same value.
        sdk.initOaid(activity, Union15yxSDK.OAID_V_1_0_25);
        OaidHelper.getInstance().setOaid("oaid-1");
        assertEquals("oaid-1", sdk.getOaid());
    }
}
