/*
 * Drives the SDK's pay flow under Robolectric against stub server routes. Each test logs an
 * account in, calls sdk.pay, follows the pay screen, QR-code, web-page or tip dialog that appears,
 * and asserts which outcome the pay callback adds to the shared results list. Helpers find views
 * by resource name through getIdentifier. They poll the main looper in 20 ms steps, up to 500
 * times (about ten seconds), for activities and dialogs to appear. The stub's pay channels are
 * shared static state, so tests that change them restore the alipay and wechat pair in finally
 * blocks.
 */
package com.veldanix.yx.model.ui.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.veldanix.yx.YxSessionTest;
import com.veldanix.yx.model.bean.OrderInfo;
import com.veldanix.yx.model.callback.VeldanixApiCallback;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.ui.dialog.PayTipDialog;
import com.veldanix.yx.model.ui.pay.QrCodeDialog;
import com.veldanix.yx.model.ui.pay.UrlWebDialog;
import com.veldanix.yx.model.ui.pay.WechatH5PayDialog;
import com.veldanix.yx.model.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import stubserver.YxPayRoutes;
import stubserver.YxRoutes;

public class PayActivityTest extends YxSessionTest {
    Activity game;

    @Before
    public void initGame() throws Exception {
        game = activity;
        // Registers game 2001 with its key on the stub server before initGranted is called with
        // the same pair.
        YxRoutes.games.put("2001", "key-2001");
        // The pay callback turns every outcome into a string, "pay ok <order id>" or "pay <code>
        // <message>", so tests compare results.toString() with the exact expected list.
        VeldanixCallBackManager.setPayCallback(new VeldanixApiCallback<String>() {
            public void onSuccess(String orderId) {
                results.add("pay ok " + orderId);
            }

            public void onFailure(int code, String msg) {
                results.add("pay " + code + " " + msg);
            }
        });
        initGranted("2001", "key-2001");
    }

    /** An account's login as the login dialog makes it. */
    void login(String name, boolean verified) throws InterruptedException {
        if (verified) {
            verifiedAccount(name, "secret1");
        } else {
            YxRoutes.addAccount(name, "secret1");
        }
        signedIn(name, "secret1");
        // Clearing here drops whatever the login added to results, so each test's assertions see
        // only pay outcomes.
        results.clear();
    }

    static void click(View v) throws Exception {
        // CommonUtils.isFastClick rejects a call within 500 ms of the last one that passed;
        // setting lastClickTime to 0 makes now minus 0 exceed 500, so back-to-back test clicks are
        // not swallowed.
        reset(CommonUtils.class, "lastClickTime", 0L);
        // performClick returns true only when a click listener ran, so this also checks the view
        // is wired.
        assertTrue(v.performClick());
    }

    static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    static OrderInfo order() {
        return new OrderInfo.Builder().setPrice("6").setProductId("p6").setProductName("60钻石").setServerId("1")
                .setServerName("一服").setRoleId("r1").setRoleName("勇士").setRoleLevel("10").setCpOrderId("cp1")
                .setExtension("").build();
    }

    /** Pays 6 yuan and opens the pay screen the SDK starts. */
    PayActivity openPayScreen() throws Exception {
        sdk.pay(order());
        Intent started = null;
        // Polls up to 500 rounds of 20 ms for the activity sdk.pay starts, idling the main looper
        // each round so posted work runs; if none appears, started stays null and the next line
        // fails.
        for (int i = 0; i < 500 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(game).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        // The pay screen is expected to receive the stub server's channel keys, in the map's
        // iteration order, as the payChannel string list extra.
        assertEquals(new ArrayList<>(YxPayRoutes.payChannels.keySet()), started.getStringArrayListExtra("payChannel"));
        // Builds a real PayActivity from the captured intent and takes it through create, start
        // and resume with setup.
        return Robolectric.buildActivity(PayActivity.class, started).setup().get();
    }

    /** Confirms the chosen way and waits for the pay screen it leads to. */
    static <T extends Dialog> T confirm(PayActivity pay, Class<T> type) throws Exception {
        click(view(pay, "yw_pay_confirm"));
        return shown(type);
    }

    /** Waits for the pay screen of that class to be the one on screen. */
    static <T extends Dialog> T shown(Class<T> type) throws Exception {
        // Stops as soon as the latest dialog is of the wanted class; while another dialog is on
        // top, the loop keeps going until its time runs out.
        for (int i = 0; i < 500 && !type.isInstance(ShadowDialog.getLatestDialog()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails, naming the dialog found, when the wanted dialog never appears or was already
        // dismissed.
        assertTrue("on screen: " + dialog, type.isInstance(dialog) && dialog.isShowing());
        return type.cast(dialog);
    }

    /** The server's WeChat way without WeChat on the device: a QR code. */
    QrCodeDialog payByQrCode() throws Exception {
        PayActivity pay = openPayScreen();
        // Both rows are expected visible with the stub's default alipay and wechat channels.
        assertEquals(View.VISIBLE, view(pay, "yw_pay_ali_rl").getVisibility());
        assertEquals(View.VISIBLE, view(pay, "yw_pay_wechat_rl").getVisibility());
        assertEquals("商品：60钻石", ((TextView) view(pay, "yw_pay_product")).getText().toString());
        // Confirming without touching a row keeps the screen's preselected way; with no WeChat
        // package installed yet, this must lead to QrCodeDialog.
        QrCodeDialog dialog = confirm(pay, QrCodeDialog.class);
        // A non-null drawable shows the code image was set on the dialog that is returned.
        assertNotNull(((ImageView) view(dialog, "yw_code_wechat_ewm_code")).getDrawable());
        return dialog;
    }

    static String payPage() {
        // Reads the order id of the session's current order, so call it only after sdk.pay has
        // created that order.
        return "/pay.gamesdk.example/pay?order_id=" + SdkSessionManager.getInstance().getSession().currentOrder.getOrderId();
    }

    static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        // Depth-first search through the view tree that returns the first WebView met, or null
        // when there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    static View view(Dialog d, String id) {
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    @Test
    public void payShowsTheServersWaysAndReportsSuccessOnlyOnceTheOrderIsPaid() throws Exception {
        login("payer1", true);
        QrCodeDialog dialog = payByQrCode();
        String orderId = SdkSessionManager.getInstance().getSession().currentOrder.getOrderId();
        // The stub server keeps the order unpaid until markPaid is called.
        assertFalse(YxPayRoutes.orders.get(orderId).optBoolean("paid"));
        ShadowLooper.idleMainLooper();
        // Idling the looper first lets any posted callback run; the empty list proves that showing
        // the code alone reports nothing.
        assertEquals("[]", results.toString());

        YxPayRoutes.markPaid(orderId);
        // Closing the code dialog is expected to check the order with the server; because markPaid
        // ran first, the answer is paid.
        click(view(dialog, "yw_code_wechat_ewm_close"));
        await(1);
        assertEquals("[pay ok " + orderId + "]", results.toString());
    }

    @Test
    public void closingTheCodeOfAnUnpaidOrderReportsTheServersFailure() throws Exception {
        login("payer2", true);
        QrCodeDialog dialog = payByQrCode();
        click(view(dialog, "yw_code_wechat_ewm_close"));
        await(1);
        // A -4 with the server's unpaid message is the expected failure when the order was never
        // marked paid.
        assertEquals("[pay -4 订单未支付]", results.toString());
    }

    @Test
    public void alipayOpensTheOrdersPageAndWechatOnTheDeviceItsH5Page() throws Exception {
        login("payer3", true);
        PayActivity pay = openPayScreen();
        // Choosing the Alipay row before confirming switches the way, so confirm opens the order's
        // web page instead of the QR code.
        click(view(pay, "yw_pay_ali_rl"));
        UrlWebDialog page = confirm(pay, UrlWebDialog.class);
        WebView pageView = webView(page.getWindow().getDecorView());
        assertTrue(shadowOf(pageView).getLastLoadedUrl().endsWith(payPage()));
        // A wallet https link inside the page is fed to the page's WebViewClient as a navigation;
        // the next lines check that it neither closes the page nor finishes the pay screen.
        shadowOf(pageView).getWebViewClient().shouldOverrideUrlLoading(pageView, "https://wallet.pay.example/h5?trade=1");
        // Two seconds of idling give any delayed close a chance to run before the check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(page.isShowing() && !pay.isFinishing());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm makes CommonUtils.isWeChatInstalled return
        // true, so a fresh pay screen's WeChat way leads to the H5 page instead of the QR code.
        shadowOf(game.getPackageManager()).installPackage(wechat);
        WechatH5PayDialog h5 = confirm(openPayScreen(), WechatH5PayDialog.class);
        ShadowWebView shadow = shadowOf(webView(h5.getWindow().getDecorView()));
        assertTrue(shadow.getLastLoadedUrl().endsWith(payPage()));
        // The H5 page must be loaded with a Referer header ending in the pay host's root path.
        assertTrue(shadow.getLastAdditionalHttpHeaders().get("Referer").endsWith("/pay.gamesdk.example/"));
        // Opening pages reports nothing; results stay empty until the order resolves.
        assertEquals("[]", results.toString());
    }

    @Test
    public void withOneWayTheOrderOpensItsPayPageWhichFollowsWebRedirectsAndLeftForWechatGivesNoAnswer() throws Exception {
        login("payer7", true);
        // With only the alipay channel left, sdk.pay is expected to skip the pay screen and show
        // the order's page in WechatH5PayDialog directly.
        YxPayRoutes.payChannels.remove("wechat");
        Dialog h5;
        try {
            sdk.pay(order());
            h5 = shown(WechatH5PayDialog.class);
        } finally {
            // Restores the channel even when shown fails, so later tests see the default pair.
            YxPayRoutes.payChannels.put("wechat", "微信");
        }
        WebView web = webView(h5.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(payPage()));

        // An https redirect returns false, leaving the WebView to load it itself, and neither
        // closes the dialog nor starts an activity.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://wallet.pay.example/h5?prepayid=1"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(h5.isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());
        // A weixin: link is handed to the system instead: the dialog closes and an activity starts
        // with that link as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(h5.isShowing());
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(game).getNextStartedActivity().getDataString());
        // Leaving for WeChat gives no pay answer, so results stay empty.
        assertEquals("[]", results.toString());
    }

    @Test
    public void leavingThePayScreenCancelsThePay() throws Exception {
        login("payer4", true);
        PayActivity pay = openPayScreen();
        // Back on the pay screen finishes it and reports a -4 cancel straight away, with no
        // waiting.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(pay.isFinishing());
        assertEquals("[pay -4 取消支付]", results.toString());
    }

    @Test
    public void payOfAnUnverifiedUserShowsThePayTipAndItsBackFails() throws Exception {
        // The stub's trueNameType is set to 3 only while this login runs and is put back to 1 in
        // finally, so other tests keep the default.
        YxRoutes.trueNameType = "3";
        try {
            login("payer5", false);
        } finally {
            YxRoutes.trueNameType = "1";
        }
        // A price-only order is enough here; the tip dialog must already be showing without any
        // looper idling.
        sdk.pay(new OrderInfo.Builder().setPrice("6").build());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof PayTipDialog && tip.isShowing());
        click(view(tip, "yw_iv_pay_tip_back"));
        // The tip's back button is expected to fail the pay with -4 and the unverified-account
        // message.
        assertEquals("[pay -4 账号未实名]", results.toString());
    }

    /** Pays through the Alipay row of the pay screen, with the server's Alipay way named channel. */
    void payByAlipayWay(String channel) throws Exception {
        // Rebuilds the channel map so the Alipay row maps to the given channel key, with wechat
        // second; the finally block restores the default alipay and wechat pair.
        YxPayRoutes.payChannels.clear();
        YxPayRoutes.payChannels.put(channel, "支付宝");
        YxPayRoutes.payChannels.put("wechat", "微信");
        try {
            PayActivity pay = openPayScreen();
            click(view(pay, "yw_pay_ali_rl"));
            click(view(pay, "yw_pay_confirm"));
            await(1);
            // Whatever the way answers, the pay screen must have finished once confirm was
            // handled.
            assertTrue(pay.isFinishing());
        } finally {
            YxPayRoutes.payChannels.clear();
            YxPayRoutes.payChannels.put("alipay", "支付宝");
            YxPayRoutes.payChannels.put("wechat", "微信");
        }
    }

    @Test
    public void ipaynowReportsItsAnswerAndItsMiniProgramTheServersOrderState() throws Exception {
        login("payer6", true);
        // markNextPaid presets the IpaynowPlugin stub's next answer as paid for the first round.
        IpaynowPlugin.markNextPaid();
        payByAlipayWay("alipay_ipaynow");
        assertEquals("[pay ok " + SdkSessionManager.getInstance().getSession().currentOrder.getOrderId() + "]", results.toString());
        results.clear();
        // Without markNextPaid the plugin answers with a cancel, reported as -4.
        payByAlipayWay("alipay_ipaynow");
        assertEquals("[pay -4 取消支付]", results.toString());
        results.clear();
        IpaynowPlugin.markNextPaid();
        // For the mini-program channel, the plugin's paid answer is not used; the result follows
        // the server's order state, still unpaid, so the pay fails with the unpaid message.
        payByAlipayWay("alipay_ipaynow_mini");
        assertEquals("[pay -4 订单未支付]", results.toString());
    }

    @Test
    public void aPayWayRefusalWithAPlainTextNoticeFailsThePay() throws Exception {
        login("payer8", true);
        // A plain-text notice makes the stub refuse the pay-way request; it is cleared in finally
        // so later tests get the normal answer.
        YxPayRoutes.payWayNotice = "充值维护中";
        try {
            sdk.pay(order());
            await(1);
        } finally {
            YxPayRoutes.payWayNotice = "";
        }
        // The reported message is the SDK's own text, not the notice the server sent.
        assertEquals("[pay -4 暂停充值]", results.toString());
    }

    @Test
    public void payBeforeLoginFails() throws Exception {
        // No login happened in this test, so sdk.pay must fail at once with -4 and an empty
        // message.
        results.clear();
        sdk.pay(new OrderInfo.Builder().setPrice("6").build());
        assertEquals("[pay -4 ]", results.toString());
    }
}
