/*
 * Implements the union user plugin by forwarding account, result and lifecycle calls to the single
 * VeldanixBridge. init must be called first, because it hands the activity to the bridge and
 * starts the SDK, and the SDK's init success gates sign-in and the other account calls. Lifecycle
 * methods drop their activity argument, since the bridge keeps the activity saved by init.
 */
package com.veldanix.unionSdk.union.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.veldanix.unionSdk.union.param.EventParams;
import com.veldanix.unionSdk.union.param.UploadGameParams;
import com.veldanix.unionSdk.union.plugin.UnionUser;

/**
 * Forwards user and lifecycle calls to the shared VeldanixBridge; the constructor ignores its
 * activity argument.
 */
public class UserAdapter implements UnionUser {
    VeldanixBridge bridge = VeldanixBridge.getInstance();

	/**
	 * No-op: events never reach the bridge or the SDK.
	 */
	@Override
	public void uploadEvent(EventParams params) {
	}

    @Override
    public void uploadGame(UploadGameParams params) {
        bridge.uploadGame(params);
    }

    @Override
    public void realName() {
        bridge.realName();
    }

    @Override
    public void exit() {
        bridge.exit();
    }

    @Override
    public void signIn() {
        bridge.signIn();
    }

    @Override
    public void switchAcc() {
        // The result comes back through the bridge's switch callback, which clears its signed-in
        // flag on success.
        bridge.switchAccount();
    }

    @Override
    public void signOut() {
        bridge.signOut();
    }

    /**
     * No-op, like queryAntiAddiction below; neither call reaches the bridge.
     */
    @Override
    public void postGiftCode(String info) {
    }

    @Override
    public void queryAntiAddiction() {
    }

    /**
     * Always reports that no account center is shown.
     */
    @Override
    public boolean showAccountCenter() {
        return false;
    }

    /**
     * Not forwarded; configuration changes and saved instance state never reach the SDK.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        bridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        bridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public UserAdapter(Activity activity) {

    }

    /**
     * Must run before any other call; the bridge ignores sign-in, pay, upload, sign-out and switch
     * until the SDK reports init success.
     */
    @Override
    public void init(Activity activity) {
        bridge.init(activity);
    }
    //生命周期
    @Override
    public void onCreate(Activity activity) {
        bridge.onCreate(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        bridge.onNewIntent(intent);
    }

    /**
     * The bridge keeps the activity given to init, so the argument here is not passed on.
     */
    @Override
    public void onStart(Activity activity) {
        bridge.onStart();
    }

    @Override
    public void onPause(Activity activity) {
        bridge.onPause();
    }

    @Override
    public void onStop(Activity activity) {
        bridge.onStop();
    }

    @Override
    public void onDestroy(Activity activity) {
        bridge.onDestroy();
    }

    @Override
    public void onRestart(Activity activity) {
        bridge.onRestart();
    }

    @Override
    public void onResume(Activity activity) {
        bridge.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

}
