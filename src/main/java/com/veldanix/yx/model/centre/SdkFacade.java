/*
 * Gives the host game one entry point that only forwards calls. Device identifiers go to
 * OaidHelper and CommonUtils, and everything else goes to the SdkSessionManager singleton, which
 * holds the session state. The class is abstract yet declares no abstract methods, so it is used
 * through a subclass. The lifecycle, activity-result and permission-result methods expect to be
 * called from the host activity's matching callbacks, so that the session sees those events.
 */
package com.veldanix.yx.model.centre;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veldanix.yx.model.bean.InitBean;
import com.veldanix.yx.model.bean.OrderInfo;
import com.veldanix.yx.model.bean.UploadGameBean;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.OaidHelper;

public abstract class SdkFacade {

    /**
     * init oaid info
     */

    public void initOaidSDK(Context app, final int oaidCertResID) {
        // The certificate resource id is passed through to OaidHelper unchanged, and getOaid reads
        // from the same OaidHelper singleton.
        OaidHelper.getInstance().init(app,oaidCertResID);
    }

    public String getOaid() {
        return OaidHelper.getInstance().getOaid();
    }

    public String getUUID(Context context) {
        return CommonUtils.getUUID(context);
    }

    public String getAndroidId(Context context) {
        return CommonUtils.getAndroidId(context);
    }

    public String getDeviceID(Context context) {
        return CommonUtils.getDeviceID(context);
    }

    public void setDebug(boolean isDebug) {
        // The debug flag is stored through the session's setEnabled.
        SdkSessionManager.getInstance().setEnabled(isDebug);
    }

    public void init(Activity activity, InitBean initBean) {
        SdkSessionManager.getInstance().init(activity, initBean);
    }

    public void signIn() {
        SdkSessionManager.getInstance().signIn();
    }

    public void showFloat() {
        SdkSessionManager.getInstance().showFloatButton();
    }

    public void hideFloat() {
        SdkSessionManager.getInstance().hideFloatButton();
    }

    public void signOut() {
        SdkSessionManager.getInstance().signOut();
    }

    public void switchAcc() {
        SdkSessionManager.getInstance().switchAccount();
    }

    public void uploadGame(UploadGameBean uploadGameBean) {
        SdkSessionManager.getInstance().uploadGameInfo(uploadGameBean);
    }

    public void pay(OrderInfo orderInfo) {
        SdkSessionManager.getInstance().pay(orderInfo);
    }

    public void exit() {
        // Exit goes through the session's real-name tip, not straight to a dialog.
        SdkSessionManager.getInstance().showRealNameTip();
    }

    public void certification() {
        SdkSessionManager.getInstance().certify();
    }

    public void onActivityResume() {
        SdkSessionManager.getInstance().onResume();
    }

    public void onActivityPause() {
        SdkSessionManager.getInstance().onPause();
    }

    public void onActivityDestroy() {
        // Activity destruction releases the session.
        SdkSessionManager.getInstance().release();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkSessionManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkSessionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



}
