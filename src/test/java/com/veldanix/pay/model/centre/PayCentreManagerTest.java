/*
 * Tests PayCentreManager through the SDK and ApiClient against the stub server, after setUp has
 * reset state and dispatched the game credentials. With only one pay channel offered, an order
 * should skip the channel choice and load the created order's pay page in a WxWebPayDialog. A
 * fresh account, signed in and passed to handlePaySuccess, should bring up the anti-addiction
 * notice and report once to the order callback. Logout should fail with -5 before sign-in and
 * succeed after it. into() and await() adapt ApiClient's StatusCallback into a list the test
 * polls.
 */
package com.veldanix.pay.model.centre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldanix.pay.PayTestSupport;
import com.veldanix.pay.VeldaNixPaySDK;
import com.veldanix.pay.callback.StatusCallback;
import com.veldanix.pay.dialog.AntiAddictionNoticeDialog;
import com.veldanix.pay.model.api.ApiClient;
import com.veldanix.pay.model.bean.SessionState;
import com.veldanix.pay.model.utils.ResourceUtil;
import com.veldanix.pay.result.CallbackRegistry;
import com.veldanix.pay.ui.web.WxWebPayDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.PayRoutes;

@RunWith(RobolectricTestRunner.class)
public class PayCentreManagerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        PayTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayTestSupport.dispatchAccount(activity);
    }

    /**
     * Blocks until the first item arrives and returns it; any later items are ignored.
     */
    private <T> T await(final List<T> box) throws InterruptedException {
        PayTestSupport.await(() -> !box.isEmpty());
        return box.get(0);
    }

    private <T> StatusCallback<T> into(final List<T> box) {
        return new StatusCallback<T>() {
            @Override
            public void onSuccess(T data) {
                box.add(data);
            }

            @Override
            public void onError(int action, String msg, String others) {
                // An error is turned into an AssertionError carrying the server's message rather
                // than being added to the box.
                throw new AssertionError(msg);
            }
        };
    }

    @Test
    public void withOneWayTheOrderOpensItsPayPageAtOnce() throws Exception {
        // Removing wechat leaves a single channel. The finally block puts it back because reset
        // does not refill payChannels and other tests expect both channels.
        PayRoutes.payChannels.remove("wechat");
        try {
            VeldaNixPaySDK.getInstance().dispatchOrder(PayTestSupport.order("{}"), "1", 2);
            PayTestSupport.awaitDialog(WxWebPayDialog.class);
        } finally {
            PayRoutes.payChannels.put("wechat", "微信");
        }
        // reset emptied the orders map, so its only key is the order this dispatch created.
        String orderId = PayRoutes.orders.keySet().iterator().next();
        WebView page = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId(activity, "pay_wv_pay"));
        // The loaded URL must end with the pay path followed by this order's id as the order_id
        // query value.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/pay.paysdk.example/pay?order_id=" + orderId));
    }

    @Test
    public void anUnverifiedSignInGetsTheAntiAddictionNoticeFromTheTimingAnswer() throws Exception {
        List<String> registered = new ArrayList<>();
        ApiClient.getInstance().register(activity, "minor01", "secret01", into(registered));
        await(registered);
        List<SessionState> session = new ArrayList<>();
        // login runs only after registration is confirmed, because the stub server must know
        // minor01 first.
        ApiClient.getInstance().login(activity, "util.consumer.signin", "minor01", "secret01", into(session));
        PayTestSupport.Recorder<SessionState> login = new PayTestSupport.Recorder<>();
        // The recorder is set before handlePaySuccess runs, and exactly one entry is expected from
        // that point on.
        CallbackRegistry.setOrderCallback(login);

        PayCentreManager.getInstance().handlePaySuccess(await(session));

        PayTestSupport.awaitDialog(AntiAddictionNoticeDialog.class);
        assertEquals(1, login.results.size());
        TextView title = ShadowDialog.getLatestDialog().findViewById(
                ResourceUtil.getViewId(activity, "yw_tv_realname_agreement_title"));
        assertEquals("《关于防止未成年人沉迷网络游戏的通知》", title.getText().toString());
        assertEquals("0", PayCentreManager.getInstance().getBaseInfo().avatarUrl);
    }

    @Test
    public void logoutBeforeSignInFailsAndAfterItClearsTheTicket() throws Exception {
        PayTestSupport.Recorder<Integer> logout = new PayTestSupport.Recorder<>();
        CallbackRegistry.setCodeCallback(logout);
        // Called before any sign-in, this must produce the -5 failure as the first recorded
        // result.
        PayCentreManager.getInstance().logout();
        List<SessionState> session = new ArrayList<>();
        List<String> registered = new ArrayList<>();
        ApiClient.getInstance().register(activity, "player02", "secret02", into(registered));
        await(registered);
        ApiClient.getInstance().login(activity, "util.consumer.signin", "player02", "secret02", into(session));
        await(session);
        assertTrue(PayCentreManager.getInstance().isLoggedIn());

        PayCentreManager.getInstance().logout();

        // Both outcomes reach the callback set with setCodeCallback in call order: first the
        // failure, then a success with a null payload.
        assertEquals("[fail:-5:账号尚未登录, ok:null]", logout.results.toString());
        assertTrue(!PayCentreManager.getInstance().isLoggedIn());
    }
}
