/*
 * Shared helpers for the Robolectric SDK tests. reset() starts the stub server, empties its
 * account, order and last-request maps, cancels the SDK timer, and nulls the singletons and
 * callback slots by reflection, so each test's setup must call it before building its Activity.
 * await() drives the main looper and polls until a condition holds; awaitDialog, register and the
 * tests' own waits build on it. order() and dispatchAccount() give the SDK the same order and game
 * credentials in every test, and Recorder turns callback results into strings that tests compare
 * with lists.
 */
package com.veldanix.pay;

import android.app.Activity;
import android.app.Dialog;

import com.veldanix.pay.callback.StatusCallback;
import com.veldanix.pay.model.api.ApiClient;
import com.veldanix.pay.model.bean.AccountCredentials;
import com.veldanix.pay.model.bean.PayOrder;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.SdkState;
import com.veldanix.pay.result.CallbackRegistry;
import com.veldanix.pay.result.ResultCallback;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.PayRoutes;
import stubserver.StubServer;

/** Fresh SDK singletons and the stand-in server for each test, and waiting on the main looper. */
public class PayTestSupport {

    /** Results a callback got, as "ok:DATA" or "fail:CODE:MSG". */
    public static class Recorder<T> implements ResultCallback<T> {
        /**
         * Entries are appended in arrival order and tests compare the whole list, so a duplicate
         * delivery shows up as a second entry.
         */
        public final List<String> results = new ArrayList<>();

        @Override
        public void onSuccess(T data) {
            // String concatenation turns a null payload into "ok:null", which is what a Void
            // callback records on success.
            results.add("ok:" + data);
        }

        @Override
        public void onFailure(int code, String message) {
            results.add("fail:" + code + ":" + message);
        }
    }

    public static void reset() throws Exception {
        StubServer.start();
        PayRoutes.accounts.clear();
        PayRoutes.orders.clear();
        PayRoutes.lastParams.clear();
        // The timer is cancelled before its reference is dropped so that a timer left by an
        // earlier test stops firing into the new one.
        if (SdkState.timer != null) SdkState.timer.cancel();
        SdkState.timer = null;
        SdkState.timerTask = null;
        // These fields are written by reflection because the test cannot reach them directly; a
        // misspelt name makes getDeclaredField throw NoSuchFieldException, which fails setup.
        setStatic(PayCentreManager.class, "instance", null);
        setStatic(DialogController.class, "instance", null);
        setStatic(DialogController.class, "currentDialog", null);
        // Each named static callback slot is nulled so that a Recorder set by an earlier test
        // cannot receive this test's results.
        for (String slot : new String[]{"initCallback", "payCallback", "orderCallback", "codeCallback",
                "loginCallback", "logoutCallback", "exitCallback"}) {
            setStatic(CallbackRegistry.class, slot, null);
        }
    }

    /**
     * Passing null as the target works only for static fields, and setAccessible lets the call
     * write private ones.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Polls for up to 10000 ms. Each round first runs the pending main-looper tasks, so callbacks
     * posted from server replies get delivered, then checks the condition, then sleeps 20 ms.
     * Because the condition is checked before the deadline, one that turns true on the last round
     * still passes.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    public static void awaitDialog(final Class<? extends Dialog> type) throws InterruptedException {
        // Both checks look only at the latest dialog, so an older dialog of the wanted type that
        // is still open does not satisfy the wait.
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The order as the union's PaySubmitter builds it from the game's pay params. */
    public static PayOrder order(String extension) {
        // The pay tests read these values back under the server's field names. For example, "6.0"
        // is sent as price, "60 gems" as goodsName and "ext-1" as extends, and the extension
        // passed in lands in withTimestamp.
        return new PayOrder.OrderBuilder()
                .withProductName("6.0")
                .withProductId("player01")
                .withNotifyUrl("gem60")
                .withExtra("60 gems")
                .withServerId("s1")
                .withGameUserId("Server One")
                .withRoleId("r42")
                .withCurrency("Hero")
                .withAmount("7")
                .withSign("cp-1001")
                .withTimestamp(extension)
                .withRemark("ext-1")
                .build();
    }

    public static void dispatchAccount(Activity activity) {
        VeldaNixPaySDK.getInstance().dispatchAccount(activity,
                new AccountCredentials.CredentialBuilder().withAccount("game-7").withPassword("game-key").build());
    }

    /** An account on the stand-in, registered through the SDK's client. */
    public static void register(Activity activity, String account, String password) throws InterruptedException {
        // The list collects either "ok" or the error message. It only signals that a reply
        // arrived, so register() waits for the reply but does not fail on an error.
        final List<String> registered = new ArrayList<>();
        ApiClient.getInstance().register(activity, account, password, new StatusCallback<String>() {
            @Override
            public void onSuccess(String data) {
                registered.add("ok");
            }

            @Override
            public void onError(int action, String msg, String others) {
                registered.add(msg);
            }
        });
        await(() -> !registered.isEmpty());
    }
}
