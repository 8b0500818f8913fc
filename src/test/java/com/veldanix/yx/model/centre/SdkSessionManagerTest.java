/*
 * Tests yx session behaviour through Game15YXSDK and SdkSessionManager on the YxSessionTest base.
 * It covers init with and without permission, sign-out and switch before and after login, role
 * upload, a wrong password, polling of minors under trueNameType "4", certification and device
 * ids. login runs initGranted, the account login and its success step, so results begins "init
 * ok", "login ok", then the sign-in line, and tests index past those. Tests that change
 * YxRoutes.trueNameType restore "1" in finally.
 */
package com.veldanix.yx.model.centre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.veldanix.yx.YxSessionTest;
import com.veldanix.yx.model.bean.InitBean;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.UploadGameBean;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.TimerHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Timer;
import java.util.TimerTask;

import stubserver.YxRoutes;

public class SdkSessionManagerTest extends YxSessionTest {
    /** Init, then the account login the login dialog makes, then its success step. */
    LoginBean login(String account, String password) throws InterruptedException {
        initGranted("1001", "key-1001");
        final LoginBean[] bean = new LoginBean[1];
        NetworkManager2.getInstance().login(activity, "util.consumer.signin", account, password, new ResultCallback<LoginBean>() {
            public void onSuccess(LoginBean b) {
                bean[0] = b;
                results.add("login ok");
            }

            public void onError(int code, String msg, String extras) {
                results.add("login " + code + " " + msg);
            }
        });
        // Two lines means init and login have both answered; onLoginSuccess then adds the sign-in
        // line as the third.
        await(2);
        SdkSessionManager.getInstance().onLoginSuccess(bean[0]);
        return bean[0];
    }

    @Test
    public void initWaitsForThePermissionAnswerThenBootstrapsAndReportsSuccess() throws Exception {
        // Without granted permissions, init asks with request code 8 and stays uninitialized until
        // the answer arrives.
        sdk.init(activity, new InitBean("1001", "key-1001"));
        ShadowLooper.idleMainLooper();
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(SdkSessionManager.getInstance().isInitialized());

        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        sdk.onRequestPermissionsResult(8, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        await(1);
        assertEquals("[init ok]", results.toString());
        assertTrue(SdkSessionManager.getInstance().isInitialized());
    }

    @Test
    public void initWithoutAppIdOrKeyFailsWithTheDialogsMessage() throws Exception {
        // An empty id and key fail with -1 and leave the session uninitialized.
        initGranted("", "");
        assertEquals("[init -1 请传入初始化参数！]", results.toString());
        assertFalse(SdkSessionManager.getInstance().isInitialized());
    }

    @Test
    public void initSignedWithAnotherKeyFailsWithTheServersMessage() throws Exception {
        // The right id with a wrong key fails with -1 and the message the server returns.
        initGranted("1001", "wrong-key");
        assertEquals("[init -1 签名错误]", results.toString());
    }

    @Test
    public void signOutBeforeLoginFails() {
        // Before login both calls fail with -5 and an empty message, hence the trailing spaces.
        sdk.signOut();
        sdk.switchAcc();
        assertEquals("[signOut -5 , switch -5 ]", results.toString());
    }

    @Test
    public void signOutAfterLoginClearsTheSessionAndStopsTheTimer() throws Exception {
        verifiedAccount("player1", "secret1");
        login("player1", "secret1");
        assertTrue(SdkSessionManager.getInstance().isLoggedIn());
        assertEquals("player1", SdkSessionManager.getInstance().getSession().currentAccount.getU());
        // Installs a timer and task so the test can see sign-out set the timer to null.
        TimerHolder.timer = new Timer();
        TimerHolder.timerTask = new TimerTask() {
            public void run() {
            }
        };

        sdk.signOut();
        assertEquals("signOut ok", results.get(results.size() - 1));
        assertFalse(SdkSessionManager.getInstance().isLoggedIn());
        assertEquals(null, TimerHolder.timer);
        sdk.signOut();
        assertEquals("signOut -5 ", results.get(results.size() - 1));
    }

    @Test
    public void switchAccountForgetsTheSavedPhoneLogin() throws Exception {
        verifiedAccount("player2", "secret2");
        login("player2", "secret2");
        // Saved token and mobile values let the test see the switch clear them to empty strings.
        CommonUtils.saveString(activity, "token", "t-1");
        CommonUtils.saveString(activity, "mobile", "13800000000");

        sdk.switchAcc();
        assertEquals("switch ok", results.get(results.size() - 1));
        assertFalse(SdkSessionManager.getInstance().isLoggedIn());
        assertEquals("", CommonUtils.readSavedString(activity, "token"));
        assertEquals("", CommonUtils.readSavedString(activity, "mobile"));
    }

    @Test
    public void roleUploadReachesTheServerWithTheRoleAndTheLoggedInUser() throws Exception {
        YxRoutes.Account a = verifiedAccount("player3", "secret3");
        login("player3", "secret3");
        sdk.uploadGame(new UploadGameBean.Builder().setType("1").setServerID("s1").setServerName("一服")
                .setRoleID("r9").setRoleName("勇者").setRoleLV("12").setRechargeLV("0").build());
        // Four lines, init, login, sign-in and upload, put the upload result at index 3.
        await(4);
        assertEquals("upload ok", results.get(3));
        JSONObject sent = YxRoutes.roleLogs.get(YxRoutes.roleLogs.size() - 1);
        assertEquals(a.uid, sent.getString("uid"));
        assertEquals("player3", sent.getString("userName"));
        assertEquals("勇者", sent.getString("roleName"));
        assertEquals("12", sent.getString("roleLevel"));
        assertEquals("s1", sent.getString("serverID"));
    }

    @Test
    public void roleUploadBeforeLoginFails() throws Exception {
        initGranted("1001", "key-1001");
        // No login has happened, so index 0 is "init ok" and the upload's -6 failure is at index
        // 1.
        sdk.uploadGame(new UploadGameBean.Builder().setType("3").build());
        assertEquals("upload -6 ", results.get(1));
    }

    @Test
    public void aWrongPasswordIsRefusedAndLeavesNoSession() throws Exception {
        verifiedAccount("player4", "secret4");
        initGranted("1001", "key-1001");
        // "nope" does not match the stored "secret4", so the login fails with -3.
        NetworkManager2.getInstance().login(activity, "util.consumer.signin", "player4", "nope", new ResultCallback<LoginBean>() {
            public void onSuccess(LoginBean b) {
                results.add("login ok");
            }

            public void onError(int code, String msg, String extras) {
                results.add("login " + code + " " + msg);
            }
        });
        await(2);
        assertEquals("login -3 账号或密码错误", results.get(1));
        assertFalse(SdkSessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void aMinorUnderTheStrictRuleIsPolledAndBlockedWhenTheServerSaysTimeIsUp() throws Exception {
        YxRoutes.Account minor = verifiedAccount("minor1", "secret5");
        minor.adult = false;
        // A non-adult with timeOut "1", combined with trueNameType "4" below, is expected to end
        // in a blocking real-name dialog.
        minor.timeOut = "1";
        YxRoutes.trueNameType = "4";
        try {
            login("minor1", "secret5");
        } finally {
            YxRoutes.trueNameType = "1";
        }
        DialogController dialogs = DialogController.getInstance();
        // Polls up to 250 times with 20 ms sleeps, about five seconds, until the real-name dialog
        // exists.
        for (int i = 0; i < 250 && dialogs.realNameDialog == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(dialogs.realNameDialog.isShowing());
        // Once the minor is blocked, no timer is left running.
        assertEquals(null, TimerHolder.timer);
    }

    @Test
    public void anAdultUnderTheStrictRuleIsNotPolled() throws Exception {
        verifiedAccount("adult1", "secret6");
        YxRoutes.trueNameType = "4";
        try {
            login("adult1", "secret6");
        } finally {
            YxRoutes.trueNameType = "1";
        }
        // An adult under the same rule leaves TimerHolder.timer null, so polling never started.
        assertEquals(null, TimerHolder.timer);
    }

    @Test
    public void certificationIsRefusedBeforeLoginAndForAVerifiedUser() throws Exception {
        VeldanixCallBackManager.setCertificationCallback(recorder("cert"));
        // Called before init or login, certification fails with -7.
        sdk.certification();
        assertEquals("[cert -7 ]", results.toString());
        results.clear();
        verifiedAccount("player7", "secret7");
        login("player7", "secret7");
        sdk.certification();
        // After a full login the lines come from init, login and sign-in, and a verified user is
        // still refused with -7.
        assertEquals("[init ok, login ok, signIn ok player7, cert -7 ]", results.toString());
    }

    @Test
    public void deviceIdsAreStableAndTheInstallIdIsKept() {
        String uuid = sdk.getUUID(activity);
        assertEquals(uuid, sdk.getUUID(activity));
        // The UUID stays the same across calls and is saved under "uuid".
        assertEquals(uuid, CommonUtils.readSavedString(activity, "uuid"));
        String deviceId = sdk.getDeviceID(activity);
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, sdk.getDeviceID(activity));
        // The device id is non-empty, stable, and distinct from the UUID.
        assertNotEquals(uuid, deviceId);
        // Comparing the Android id with its lower-cased form shows it contains no upper-case
        // letters.
        assertEquals(sdk.getAndroidId(activity), sdk.getAndroidId(activity).toLowerCase());
    }
}
