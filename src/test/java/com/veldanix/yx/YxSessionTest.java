/*
 * Base for yx SDK tests under Robolectric with VeldaNixApplication. For each test it starts
 * StubServer with app "1001" registered, resets the SDK's static singletons and repeat-guard
 * times, builds a new activity, and sets every VeldanixCallBackManager callback to append a line
 * to results. Subclasses call Game15YXSDK, then use await to poll until enough lines have arrived,
 * or read and click views on the dialog that DialogController currently holds. initGranted and
 * signedIn run the usual setup steps, and each adds lines in order, so later indexes in results
 * depend on the steps before them.
 */
package com.veldanix.yx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.veldanix.yx.model.bean.InitBean;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.callback.VeldanixApiCallback;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.utils.CommonUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;
import stubserver.YxRoutes;

/** A game activity with the yx SDK's callbacks recorded, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VeldaNixApplication.class)
public abstract class YxSessionTest {

    protected static final String[] PERMS = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * A copy-on-write list lets callbacks append while a test iterates or prints it, without
     * ConcurrentModificationException.
     */
    protected final List<String> results = new CopyOnWriteArrayList<>();
    protected Activity activity;
    protected final Game15YXSDK sdk = Game15YXSDK.getInstance();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        YxRoutes.games.put("1001", "key-1001");
        // a fresh session for each test: the SDK's singletons outlive the test's application
        reset(SdkSessionManager.class, "instance", null);
        reset(DialogController.class, "instance", null);
        reset(CommonUtils.class, "lastClickTime", 0L);
        reset(CommonUtils.class, "lastEntryTime", 0L);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sign-in gets its own callback so that its success line carries the user name, which
        // tests compare.
        VeldanixCallBackManager.setInitCallback(recorder("init"));
        VeldanixCallBackManager.setSignOutCallback(recorder("signOut"));
        VeldanixCallBackManager.setSwitchCallback(recorder("switch"));
        VeldanixCallBackManager.setUploadGameCallback(recorder("upload"));
        VeldanixCallBackManager.setSignInCallback(new VeldanixApiCallback<LoginBean>() {
            public void onSuccess(LoginBean bean) {
                results.add("signIn ok " + bean.getUsername());
            }

            public void onFailure(int code, String msg) {
                results.add("signIn " + code + " " + msg);
            }
        });
    }

    protected static void reset(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Lines read "name ok" or "name code msg"; an empty message leaves a trailing space, as in
     * "signOut -5 ".
     */
    protected <T> VeldanixApiCallback<T> recorder(final String name) {
        return new VeldanixApiCallback<T>() {
            public void onSuccess(T t) {
                results.add(name + " ok");
            }

            public void onFailure(int code, String msg) {
                results.add(name + " " + code + " " + msg);
            }
        };
    }

    /** Runs the main looper until the callbacks have given n results. */
    protected void await(int n) throws InterruptedException {
        // Up to 500 rounds of idling with 20 ms sleeps, about ten seconds in all. n is the total
        // number of lines, not the number of new ones.
        for (int i = 0; i < 500 && results.size() < n; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("results so far: " + results, results.size() >= n);
    }

    protected void initGranted(String appId, String appKey) throws InterruptedException {
        // With permissions granted first, init does not stop at a prompt, so await(1) waits for
        // its own callback line.
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        sdk.init(activity, new InitBean(appId, appKey));
        await(1);
    }

    protected static YxRoutes.Account verifiedAccount(String name, String password) {
        YxRoutes.Account a = YxRoutes.addAccount(name, password);
        a.realName = "张三";
        a.adult = true;
        a.mobile = "13800000000";
        return a;
    }

    /** The account's login as the login dialog makes it, then the session's success step. */
    protected void signedIn(String name, String password) throws InterruptedException {
        final LoginBean[] bean = new LoginBean[1];
        // Makes the same login call the dialog makes, and keeps the returned bean so the success
        // step can be called directly without the dialog.
        NetworkManager2.getInstance().login(activity, "util.consumer.signin", name, password, new ResultCallback<LoginBean>() {
            public void onSuccess(LoginBean b) {
                bean[0] = b;
                results.add("login ok");
            }

            public void onError(int code, String msg, String extras) {
                results.add("login " + code + " " + msg);
            }
        });
        // Waits for one line more than now. On an error, bean[0] stays null and is still passed to
        // onLoginSuccess.
        await(results.size() + 1);
        SdkSessionManager.getInstance().onLoginSuccess(bean[0]);
        ShadowLooper.idleMainLooper();
    }

    /** The SDK ignores a second entry call within half a second (CommonUtils.isBlocked); a player is slower. */
    protected static void pause() throws InterruptedException {
        // 510 ms is just past the half-second window.
        Thread.sleep(510);
    }

    /** The dialog DialogController tracks (the loading toast is apart). */
    protected static Dialog current() throws Exception {
        Field f = DialogController.class.getDeclaredField("currentDialog");
        f.setAccessible(true);
        return (Dialog) f.get(null);
    }

    protected <V extends View> V view(String id) throws Exception {
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        // Returns null if the current dialog lacks that view, and throws if DialogController holds
        // no dialog.
        return current().findViewById(res);
    }

    protected void click(String id) throws Exception {
        ShadowLooper.idleMainLooper();
        view(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
