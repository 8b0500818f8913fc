/*
 * Exercises the phone sign-in dialog, opened with SIGN_TYPE.REG_PHONE once the account dialog is
 * up. A valid mobile number asks the stub server for an SMS code. The test reads that code back
 * from PayRoutes and types it in, and sign-in should then store the number and a non-empty token
 * in the SDK's shared preferences and leave the manager logged in. A number the dialog does not
 * accept should get an error toast and no smsCode request, and the dialog should stay open.
 */
package com.veldanix.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.veldanix.pay.PayTestSupport;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.PayRoutes;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginDialogTest {
    private Activity activity;
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        PayTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayTestSupport.dispatchAccount(activity);
        // Waiting for the sign-in dialog before opening the phone one keeps the latest-dialog
        // lookup pointed at the phone dialog rather than at one dispatchAccount shows later.
        PayTestSupport.awaitDialog(AccountLoginDialog.class);
        DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
        dialog = ShadowDialog.getLatestDialog();
    }

    private void type(String id, String text) {
        ((EditText) dialog.findViewById(ResourceUtil.getViewId(activity, id))).setText(text);
    }

    private void click(String id) {
        dialog.findViewById(ResourceUtil.getViewId(activity, id)).performClick();
    }

    @Test
    public void signsInWithTheSmsCode() throws Exception {
        type("yw_et_login_phone_phone", "13812345678");
        click("yw_bt_login_phone_auth");
        // The code exists only after the stub server has handled the request, so the test polls
        // for it before typing.
        PayTestSupport.await(() -> PayRoutes.smsCode("13812345678") != null);
        type("yw_et_login_phone_auth", PayRoutes.smsCode("13812345678"));

        click("yw_bt_login_phone_login");

        SharedPreferences prefs = activity.getSharedPreferences("data_sdk_preferences.xml", Context.MODE_PRIVATE);
        // Waiting on the stored number shows that sign-in has reached the preferences write before
        // the token and login state are checked.
        PayTestSupport.await(() -> "13812345678".equals(prefs.getString("mobile", "")));
        assertTrue(!prefs.getString("token", "").isEmpty());
        assertTrue(PayCentreManager.getInstance().isLoggedIn());
    }

    @Test
    public void aNumberOutsideTheMobileRangeGetsNoCode() {
        type("yw_et_login_phone_phone", "11012345678");

        click("yw_bt_login_phone_auth");
        // No server call is expected, so a single looper pass is enough for the toast to appear.
        ShadowLooper.idleMainLooper();

        assertEquals("error: 手机号码格式错误!", ShadowToast.getTextOfLatestToast());
        assertFalse(PayRoutes.lastParams.containsKey("util.consumer.smsCode"));
        assertTrue(dialog.isShowing());
    }
}
