/*
 * Drives the floating button and its menu under Robolectric against stub server routes. A login
 * attaches the button's root view to the game window. Each test then clicks through one part of
 * the menu: the account centre, account switch, gift list, phone unbind, service page, public
 * account or APK install, checking what the dialogs show and what the stub server recorded. The
 * manager's singleton is cleared before each test, and the button is read from its private
 * rootLayout field. Dialogs and lists are awaited by idling the main looper in 20 ms steps, up to
 * 500 times.
 */
package com.veldanix.yx.model.ui.FloatButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanix.yx.YxSessionTest;
import com.veldanix.yx.model.callback.VeldanixApiCallback;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.ui.dialog.AccountLoginDialog;
import com.veldanix.yx.model.ui.floatdialog.AccountDialog;
import com.veldanix.yx.model.ui.floatdialog.FloatDialog;
import com.veldanix.yx.model.ui.floatdialog.FloatGiftDialog;
import com.veldanix.yx.model.ui.floatdialog.FloatWebDialog;
import com.veldanix.yx.model.ui.floatdialog.GiftDialog;
import com.veldanix.yx.model.ui.floatdialog.PublicAccountDialog;
import com.veldanix.yx.model.ui.floatdialog.UnbindPhoneDialog;
import com.veldanix.yx.model.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import stubserver.YxPayRoutes;
import stubserver.YxRoutes;

public class FloatButtonManagerTest extends YxSessionTest {
    Activity game;

    @Before
    public void initGame() throws Exception {
        game = activity;
        // Game 2002 gets a key and a public-account name on the stub; the public-account dialog
        // must later show that name.
        YxRoutes.games.put("2002", "key-2002");
        YxRoutes.wechatNames.put("2002", "官方公众号");
        // Clearing the static instance makes getInstance build a new manager, so no button from an
        // earlier test's activity carries over.
        reset(FloatButtonManager.class, "instance", null);
        initGranted("2002", "key-2002");
    }

    static View floatButton() throws Exception {
        // rootLayout is private, so reflection reads it from the current instance; this is the
        // view compared against the window manager's views.
        Field f = FloatButtonManager.class.getDeclaredField("rootLayout");
        f.setAccessible(true);
        return (View) f.get(FloatButtonManager.getInstance());
    }

    /** A verified account's login as the login dialog makes it, then its success step, which attaches the button. */
    void login(String name) throws InterruptedException {
        // The stub account gets a bound mobile number, which the account centre must show as bound
        // and the unbind test must type back.
        verifiedAccount(name, "secret1").mobile = "13800000002";
        signedIn(name, "secret1");
    }

    List<View> windowViews() {
        // ShadowWindowManagerImpl records the views added to the window, so containment shows
        // whether the button is attached.
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    static void click(View v) throws Exception {
        // Zeroing lastClickTime keeps CommonUtils.isFastClick from swallowing clicks made less
        // than 500 ms apart; idling the looper afterwards lets the click's posted work run.
        reset(CommonUtils.class, "lastClickTime", 0L);
        assertTrue(v.performClick());
        ShadowLooper.idleMainLooper();
    }

    static View view(Dialog d, String id) {
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    static View view(View v, String id) {
        return v.findViewById(v.getContext().getResources().getIdentifier(id, "id", v.getContext().getPackageName()));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Waits for the dialog of that class to be the one on screen. */
    static <T extends Dialog> T shown(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 500 && !type.isInstance(ShadowDialog.getLatestDialog()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("on screen: " + d, type.isInstance(d) && d.isShowing());
        return type.cast(d);
    }

    @Test
    public void loginAttachesTheButtonWhoseMenuOpensTheAccountCentreAndHideFloatDetachesIt() throws Exception {
        login("floater1");
        View button = floatButton();
        assertTrue(windowViews().contains(button));

        click(button);
        FloatDialog menu = shown(FloatDialog.class);
        assertEquals("floater1", text(view(menu, "yw_acc_name")));
        // The yw_buoy_vip entry is expected to be hidden for this account.
        assertEquals(View.GONE, view(menu, "yw_buoy_vip").getVisibility());
        click(view(menu, "yw_buoy_acc"));
        AccountDialog account = shown(AccountDialog.class);
        // A verified account shows as verified, and the bound mobile makes the bind entry offer a
        // change.
        assertEquals("已认证", text(view(account, "yw_buoy_acc_realname")));
        assertEquals("去更换", text(view(account, "yw_buoy_acc_bind")));

        // hideFloat must remove this same view from the window manager.
        sdk.hideFloat();
        assertFalse(windowViews().contains(button));
    }

    @Test
    public void switchingFromTheMenuOpensTheLoginScreenWhoseNextLoginGivesTheGameThatUser() throws Exception {
        login("floater5");
        // floater6 exists on the stub only so that the login screen can sign it in after the
        // switch.
        verifiedAccount("floater6", "secret6");
        results.clear();
        // as the YW plugin's switch callback: the game's sign-out, then a new sign-in
        VeldanixCallBackManager.setSwitchCallback(new VeldanixApiCallback<Void>() {
            // onSuccess calls sdk.signIn again, so the login screen's next login must be reported
            // as the new sign-in.
            public void onSuccess(Void v) {
                results.add("switch ok");
                sdk.signIn();
            }

            public void onFailure(int code, String msg) {
                results.add("switch " + code);
            }
        });
        pause();
        click(floatButton());
        click(view(shown(FloatDialog.class), "yw_switch_acc"));
        AccountLoginDialog login = shown(AccountLoginDialog.class);
        ((EditText) view(login, "yw_et_login_acc_acc")).setText("floater6");
        ((EditText) view(login, "yw_et_login_acc_pass")).setText("secret6");
        click(view(login, "yw_bt_login_acc_login"));
        await(2);
        // The switch success must come first, followed by the sign-in of floater6, with nothing
        // for floater5 in between.
        assertEquals("[switch ok, signIn ok floater6]", results.toString());
    }

    View firstGift(GiftDialog dialog) throws InterruptedException {
        ListView list = (ListView) view(dialog, "yw_buoy_gift_list");
        // Waits until the adapter holds at least one row besides its footers, because the list
        // fills only after the server answers.
        for (int i = 0; i < 500 && list.getAdapter().getCount() - list.getFooterViewsCount() < 1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Builds row 0 through the adapter with no recycled view, so its texts reflect the
        // adapter's current data.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void theGiftListLoadsFromTheServerAndTakingACodeShowsIt() throws Exception {
        // The gift is added on the stub before login, so the list request finds it.
        YxPayRoutes.addGift("新手礼包");
        login("floater2");
        View button = floatButton();
        click(button);
        click(view(shown(FloatDialog.class), "yw_buoy_gift"));
        View row = firstGift(shown(GiftDialog.class));
        assertEquals("新手礼包", text(view(row, "yw_gift_name")));
        assertEquals("领取", text(view(row, "yw_gift_get")));

        click(view(row, "yw_gift_get"));
        FloatGiftDialog code = shown(FloatGiftDialog.class);
        assertEquals("新手礼包", text(view(code, "yw_buoy_gift_show_name")));
        // The code shown is expected to be 12 characters long.
        assertEquals(12, text(view(code, "yw_buoy_gift_show_content")).length());

        click(view(code, "yw_buoy_gift_show_back"));
        // After the code dialog is closed, the gift list is back and its first row must now read
        // as taken.
        assertEquals("已领取", text(view(firstGift(shown(GiftDialog.class)), "yw_gift_get")));
    }

    @Test
    public void theAccountCentreUnbindsThePhoneWithTheTextedCode() throws Exception {
        login("floater3");
        click(floatButton());
        click(view(shown(FloatDialog.class), "yw_buoy_acc"));
        click(view(shown(AccountDialog.class), "yw_buoy_acc_bind"));
        UnbindPhoneDialog unbind = shown(UnbindPhoneDialog.class);
        ((EditText) view(unbind, "yw_et_unbind_phone_phone")).setText("13800000002");
        click(view(unbind, "yw_bt_unbind_phone_auth"));
        // Polls the stub's code map, without idling the looper, until the code texted to that
        // number is stored.
        for (int i = 0; i < 500 && !YxRoutes.codes.containsKey("13800000002"); i++) {
            Thread.sleep(20);
        }
        ((EditText) view(unbind, "yw_et_unbind_phone_auth")).setText(YxRoutes.codes.get("13800000002"));
        // Submits the code; the loop below waits for the dialog to close.
        click(view(unbind, "yw_tv_unbind_phone_bind"));
        for (int i = 0; i < 500 && unbind.isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Both the session's bindMobile flag and the stub account's mobile must be cleared.
        assertFalse(SdkSessionManager.getInstance().getSession().bindMobile);
        assertEquals("", YxRoutes.accounts.get("floater3").mobile);
    }

    @Test
    public void theServicePageRegistersTheBridgeAndThePublicAccountShowsItsName() throws Exception {
        login("floater4");
        click(floatButton());
        click(view(shown(FloatDialog.class), "yw_buoy_service"));
        FloatWebDialog web = shown(FloatWebDialog.class);
        assertEquals("客服中心", text(view(web, "yw_buoy_web_title")));
        // The service page's WebView must expose a FloatWebDialog.JSBridge under the name
        // yw_float.
        assertTrue(shadowOf((WebView) view(web, "yw_buoy_web")).getJavascriptInterface("yw_float") instanceof FloatWebDialog.JSBridge);
        // Going back returns to the menu, which the next shown call waits for.
        click(view(web, "yw_buoy_web_back"));

        click(view(shown(FloatDialog.class), "yw_buoy_taiyiss"));
        PublicAccountDialog ggh = shown(PublicAccountDialog.class);
        assertTrue(text(view(ggh, "yw_buoy_ggh_txt")).contains("官方公众号"));
        ImageView qr = (ImageView) view(ggh, "yw_buoy_ggh_img");
        // Waits up to about ten seconds for the QR image's drawable to be set.
        for (int i = 0; i < 500 && qr.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
    }

    @Test
    public void aGameAlreadyDownloadedFromThePortalInstallsThroughTheFileProvider() throws Exception {
        login("floater7");
        click(floatButton());
        click(view(shown(FloatDialog.class), "yw_buoy_service"));
        WebView page = (WebView) view(shown(FloatWebDialog.class), "yw_buoy_web");
        // The file sits where CommonUtils.isApkDownloaded and installApk look for it: the public
        // Downloads folder, under the given name.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "game7.apk");
        // as on a device, Downloads lies inside the external storage that the file provider serves
        ShadowEnvironment.setExternalStorageDirectory(apk.getParentFile().getParentFile().toPath());
        apk.getParentFile().mkdirs();
        // Creating the file makes isApkDownloaded true, so the bridge is expected to offer
        // installing instead of downloading.
        assertTrue(apk.createNewFile());
        ((FloatWebDialog.JSBridge) shadowOf(page).getJavascriptInterface("yw_float")).downLoadApk("https://dl.example/game7.apk");
        // Accepting the alert's positive button is expected to start the package installer.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content scheme shows the file was shared through FileProvider rather than as a file
        // uri, as installApk does from Android 7 on.
        assertEquals("content", install.getData().getScheme());
    }
}
