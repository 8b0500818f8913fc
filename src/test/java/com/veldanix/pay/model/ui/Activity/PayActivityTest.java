/*
 * Tests the PayActivity channel screen started by a real dispatchOrder; setUp takes the Intent the
 * game Activity started and builds PayActivity from it. payWith clicks a channel row and the
 * confirm button, waits for the WxWebPayDialog, checks that PayActivity is finishing, and returns
 * the createOrder request the stub server saw. closePayPage clicks the pay page's close icon and
 * waits for the pay callback. Whether the stub server has marked the order paid decides between
 * success with the order id and failure -4, and the back button reports a cancel with -4.
 */
package com.veldanix.pay.model.ui.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.veldanix.pay.PayTestSupport;
import com.veldanix.pay.VeldaNixPaySDK;
import com.veldanix.pay.model.utils.ResourceUtil;
import com.veldanix.pay.result.CallbackRegistry;
import com.veldanix.pay.ui.web.WxWebPayDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.PayRoutes;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /**
     * JUnit creates a new test instance for each test, so recorded results never carry over
     * between tests.
     */
    private final PayTestSupport.Recorder<String> pay = new PayTestSupport.Recorder<>();
    private PayActivity payActivity;

    @Before
    public void setUp() throws Exception {
        PayTestSupport.reset();
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CallbackRegistry.setPayCallback(pay);
        PayTestSupport.dispatchAccount(game);
        VeldaNixPaySDK.getInstance().dispatchOrder(PayTestSupport.order("{}"), "1", 2);
        // The test builds PayActivity from the Intent captured from the game Activity, so extras
        // such as payChannel arrive just as the SDK set them.
        PayTestSupport.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        payActivity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** Confirms the chosen channel and closes the pay page that opens. */
    private JSONObject payWith(String row) throws Exception {
        payActivity.findViewById(ResourceUtil.getViewId(payActivity, row)).performClick();
        payActivity.findViewById(ResourceUtil.getViewId(payActivity, "yw_pay_confirm")).performClick();
        PayTestSupport.awaitDialog(WxWebPayDialog.class);
        assertTrue(payActivity.isFinishing());
        return PayRoutes.lastParams.get("util.order.createOrder");
    }

    private void closePayPage() throws Exception {
        Dialog page = ShadowDialog.getLatestDialog();
        page.findViewById(ResourceUtil.getViewId(payActivity, "pay_iv_pay_close")).performClick();
        // The pay result is expected only after the close click, so the wait happens here.
        PayTestSupport.await(() -> !pay.results.isEmpty());
    }

    @Test
    public void anUnpaidOrderFails() throws Exception {
        JSONObject sent = payWith("yw_pay_wechat_rl");

        // Each field echoes a value from PayTestSupport.order; for example, "60 gems" comes back
        // as goodsName and "7" as roleLevel.
        assertEquals("wechat", sent.getString("payChannel"));
        assertEquals("60 gems", sent.getString("goodsName"));
        assertEquals("gem60", sent.getString("goodsID"));
        assertEquals("Hero", sent.getString("roleName"));
        assertEquals("7", sent.getString("roleLevel"));
        assertEquals("Server One", sent.getString("serverName"));
        assertEquals("ext-1", sent.getString("extends"));
        closePayPage();
        assertEquals(Arrays.asList("fail:-4:订单未支付"), pay.results);
    }

    @Test
    public void aPaidOrderSucceeds() throws Exception {
        payWith("yw_pay_ali_rl");
        String orderId = PayRoutes.orders.keySet().iterator().next();
        // Marking the order paid before the close click is what turns the close into a success
        // carrying the order id.
        PayRoutes.markPaid(orderId);

        closePayPage();

        assertEquals(Arrays.asList("ok:" + orderId), pay.results);
    }

    @Test
    public void backCancelsThePayment() {
        payActivity.findViewById(ResourceUtil.getViewId(payActivity, "yw_pay_back")).performClick();

        assertTrue(payActivity.isFinishing());
        // Back needs no server reply, so the cancel failure is already recorded when performClick
        // returns.
        assertEquals(Arrays.asList("fail:-4:取消支付"), pay.results);
    }
}
