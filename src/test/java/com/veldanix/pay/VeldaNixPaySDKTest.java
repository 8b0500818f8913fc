/*
 * Tests the SDK entry points against the stub server. dispatchAccount must run the init callback
 * once with a null payload and show the account sign-in dialog. dispatchOrder must post a pay-way
 * request built from the order and then start PayActivity with the channels the server offers, or
 * report -4 to the pay callback when the order's extension is empty. Each test registers a
 * Recorder in CallbackRegistry before dispatching and waits on the main looper for the outcome.
 */
package com.veldanix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.veldanix.pay.dialog.AccountLoginDialog;
import com.veldanix.pay.model.ui.Activity.PayActivity;
import com.veldanix.pay.result.CallbackRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.PayRoutes;

@RunWith(RobolectricTestRunner.class)
public class VeldaNixPaySDKTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        PayTestSupport.reset();
        // setup() takes the Activity through create, start and resume so that dialogs can attach
        // to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void dispatchAccountInitsAndOpensTheSignIn() throws Exception {
        PayTestSupport.Recorder<Void> init = new PayTestSupport.Recorder<>();
        CallbackRegistry.setInitCallback(init);

        PayTestSupport.dispatchAccount(activity);

        PayTestSupport.awaitDialog(AccountLoginDialog.class);
        assertEquals(Arrays.asList("ok:null"), init.results);
    }

    @Test
    public void dispatchOrderAsksForThePayWayAndOpensTheChannelChoice() throws Exception {
        PayTestSupport.Recorder<String> pay = new PayTestSupport.Recorder<>();
        CallbackRegistry.setPayCallback(pay);
        PayTestSupport.dispatchAccount(activity);

        // The extension JSON carries payCooperation 3, which the request must send as the string
        // "3"; the arguments "1" and 2 come back as isRegYw and regTime.
        VeldaNixPaySDK.getInstance().dispatchOrder(PayTestSupport.order("{\"appid\":\"a\",\"payCooperation\":3}"), "1", 2);

        PayTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        // Both channels come from the stub server's payChannels map, which reset leaves untouched.
        assertEquals(Arrays.asList("alipay", "wechat"), intent.getStringArrayListExtra("payChannel"));
        JSONObject sent = PayRoutes.lastParams.get("util.order.getPayWay");
        assertEquals("player01", sent.getString("username"));
        assertEquals("6.0", sent.getString("price"));
        assertEquals("1", sent.getString("isRegYw"));
        assertEquals(2, sent.getInt("regTime"));
        assertEquals("3", sent.getString("payCooperation"));
        // Opening the channel choice is not a result yet, so the pay callback must still be empty.
        assertTrue(pay.results.isEmpty());
    }

    @Test
    public void anOrderWithoutItsExtensionFailsToThePayCallback() throws Exception {
        PayTestSupport.Recorder<String> pay = new PayTestSupport.Recorder<>();
        CallbackRegistry.setPayCallback(pay);
        PayTestSupport.dispatchAccount(activity);

        // An empty extension must make the pay-way step fail with -4 instead of starting
        // PayActivity.
        VeldaNixPaySDK.getInstance().dispatchOrder(PayTestSupport.order(""), "1", 2);

        PayTestSupport.await(() -> !pay.results.isEmpty());
        assertEquals(Arrays.asList("fail:-4:获取支付方式出错。"), pay.results);
    }
}
