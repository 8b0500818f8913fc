/*
 * Checks under Robolectric that the agreement link on the account sign-in dialog opens a
 * WebDialog2 over it, and that closing that page leaves the sign-in dialog showing again. setUp
 * resets PayTestSupport, builds a new activity, starts the account flow and waits for
 * AccountLoginDialog, so each test begins with that dialog as ShadowDialog's latest.
 */
package com.veldanix.pay.webdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.veldanix.pay.PayTestSupport;
import com.veldanix.pay.dialog.AccountLoginDialog;
import com.veldanix.pay.model.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebDialog2Test {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        PayTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayTestSupport.dispatchAccount(activity);
        // The test reads the sign-in dialog as the latest dialog, so it must wait until that
        // dialog exists before looking it up.
        PayTestSupport.awaitDialog(AccountLoginDialog.class);
    }

    @Test
    public void theAgreementOpensFromTheSignInAndClosesBackToIt() throws Exception {
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(ResourceUtil.getViewId(activity, "yw_tv_login_acc_agreement")).performClick();
        PayTestSupport.awaitDialog(WebDialog2.class);
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals("用户协议", ((TextView) page.findViewById(ResourceUtil.getViewId(activity, "yw_tv_title"))).getText().toString());

        page.findViewById(ResourceUtil.getViewId(activity, "yw_iv_close")).performClick();

        assertTrue(!page.isShowing());
        // Once the page closes, the latest dialog must be the sign-in dialog again and still
        // showing, so closing the agreement did not dismiss what lay under it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccountLoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
