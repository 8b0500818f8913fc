package com.veldanix.yx.model.ui.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.Game15YXSDK;
import com.veldanix.yx.VeldaNixApplication;
import com.veldanix.yx.model.bean.InitBean;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.OrderInfo;
import com.veldanix.yx.model.callback.VeldanixApiCallback;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.ui.pay.QrCodeDialog;
import com.veldanix.yx.model.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;
import stubserver.YxPayRoutes;
import stubserver.YxRoutes;

@RunWith(RobolectricTestRunner.class)
@Config(application = VeldaNixApplication.class)
public class PayActivityTest {
    final List<String> results = new CopyOnWriteArrayList<>();
    final Game15YXSDK sdk = Game15YXSDK.getInstance();
    Activity game;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        YxRoutes.games.put("2001", "key-2001");
        reset(SdkSessionManager.class, "instance", null);
        reset(DialogController.class, "instance", null);
        reset(CommonUtils.class, "lastClickTime", 0L);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        VeldanixCallBackManager.setInitCallback(recorder("init"));
        VeldanixCallBackManager.setPayCallback(new VeldanixApiCallback<String>() {
            public void onSuccess(String orderId) {
                results.add("pay ok " + orderId);
            }

            public void onFailure(int code, String msg) {
                results.add("pay " + code + " " + msg);
            }
        });
        VeldanixCallBackManager.setSignInCallback(recorder("signIn"));
        shadowOf(game.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        sdk.init(game, new InitBean("2001", "key-2001"));
        await(1);
    }

    static void reset(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    <T> VeldanixApiCallback<T> recorder(final String name) {
        return new VeldanixApiCallback<T>() {
            public void onSuccess(T t) {
                results.add(name + " ok");
            }

            public void onFailure(int code, String msg) {
                results.add(name + " " + code + " " + msg);
            }
        };
    }

    void await(int n) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < n; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("results so far: " + results, results.size() >= n);
    }

    /** A verified account's login as the login dialog makes it. */
    void login(String name) throws InterruptedException {
        YxRoutes.Account a = YxRoutes.addAccount(name, "secret1");
        a.realName = "张三";
        a.adult = true;
        a.mobile = "13800000001";
        final LoginBean[] bean = new LoginBean[1];
        NetworkManager2.getInstance().login(game, "util.consumer.signin", name, "secret1", new ResultCallback<LoginBean>() {
            public void onSuccess(LoginBean b) {
                bean[0] = b;
                results.add("login ok");
            }

            public void onError(int code, String msg, String extras) {
                results.add("login " + code + " " + msg);
            }
        });
        await(results.size() + 1);
        SdkSessionManager.getInstance().onLoginSuccess(bean[0]);
        results.clear();
    }

    static void click(View v) throws Exception {
        reset(CommonUtils.class, "lastClickTime", 0L);
        assertTrue(v.performClick());
    }

    static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /** Pays 6 yuan, opens the pay screen the SDK starts and picks the server's WeChat way (a QR code here). */
    QrCodeDialog payByQrCode() throws Exception {
        sdk.pay(new OrderInfo.Builder().setPrice("6").setProductId("p6").setProductName("60钻石").setServerId("1")
                .setServerName("一服").setRoleId("r1").setRoleName("勇士").setRoleLevel("10").setCpOrderId("cp1")
                .setExtension("").build());
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(game).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList("alipay", "wechat"), started.getStringArrayListExtra("payChannel"));

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, view(pay, "yw_pay_ali_rl").getVisibility());
        assertEquals(View.VISIBLE, view(pay, "yw_pay_wechat_rl").getVisibility());
        assertEquals("商品：60钻石", ((TextView) view(pay, "yw_pay_product")).getText().toString());
        click(view(pay, "yw_pay_confirm"));
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof QrCodeDialog); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        QrCodeDialog dialog = (QrCodeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) view(dialog, "yw_code_wechat_ewm_code")).getDrawable());
        return dialog;
    }

    static View view(QrCodeDialog d, String id) {
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    @Test
    public void payShowsTheServersWaysAndReportsSuccessOnlyOnceTheOrderIsPaid() throws Exception {
        login("payer1");
        QrCodeDialog dialog = payByQrCode();
        String orderId = SdkSessionManager.getInstance().getSession().currentOrder.getOrderId();
        assertFalse(YxPayRoutes.orders.get(orderId).optBoolean("paid"));
        ShadowLooper.idleMainLooper();
        assertEquals("[]", results.toString());

        YxPayRoutes.markPaid(orderId);
        click(view(dialog, "yw_code_wechat_ewm_close"));
        await(1);
        assertEquals("[pay ok " + orderId + "]", results.toString());
    }

    @Test
    public void closingTheCodeOfAnUnpaidOrderReportsTheServersFailure() throws Exception {
        login("payer2");
        QrCodeDialog dialog = payByQrCode();
        click(view(dialog, "yw_code_wechat_ewm_close"));
        await(1);
        assertEquals("[pay -4 订单未支付]", results.toString());
    }

    @Test
    public void payBeforeLoginFails() throws Exception {
        results.clear();
        sdk.pay(new OrderInfo.Builder().setPrice("6").build());
        assertEquals("[pay -4 ]", results.toString());
    }
}
