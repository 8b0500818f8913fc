/*
 * User plugin for the union SDK that delegates account, reporting and activity lifecycle calls to
 * the shared YWSDK singleton. init must run first, because YWSDK's sign-in, pay and upload methods
 * do nothing until its init callback reports success. Gift codes, event upload, anti-addiction
 * queries, saved state and configuration changes are ignored, and showAccountCenter always returns
 * false.
 */
package com.veldanix.channel.yw;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.veldanix.unionSdk.union.param.EventParams;
import com.veldanix.unionSdk.union.param.UploadGameParams;
import com.veldanix.unionSdk.union.plugin.UnionUser;

public class YWUser implements UnionUser {

    YWSDK sdk;
    /**
     * The activity argument is unused; fetching the singleton lets this class and YWPay share one
     * instance and its login state.
     */
    public YWUser(Activity activity){
        sdk = YWSDK.getInstance();
    }

    @Override
    public void init(Activity activity) {
        // Registers all channel callbacks and starts the channel SDK; YWSDK keeps this activity,
        // which exit later checks for.
        sdk.init(activity);
    }

    @Override
    public void signIn() {
        sdk.signIn();
    }

    @Override
    public void switchAcc() {
        sdk.switchAcc();
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void signOut() {
        sdk.signOut();
    }

    @Override
    public void uploadGame(UploadGameParams uploadGameParams) {
        sdk.uploadGame(uploadGameParams);
    }

    @Override
    public void uploadEvent(EventParams eventParams) {
    }

    @Override
    public void exit() {
        sdk.exit();
    }

    @Override
    public void postGiftCode(String s) {
    }

    @Override
    public void realName() {
        // YWSDK returns without acting whether or not the user is logged in, so this call has no
        // effect.
        sdk.realName();
    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void onCreate(Activity activity) {
        sdk.onCreate(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRestart(Activity activity){
        sdk.onRestart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
       sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){

    }

    @Override
    public void onConfigurationChanged(Configuration configuration){

    }

    @Override
    public void onDestroy(Activity activity){
        sdk.onDestroy();
    }

    @Override
    public void onStop(Activity activity){
        sdk.onStop();
    }

    @Override
    public void onNewIntent(Intent newIntent){
        sdk.onNewIntent(newIntent);
    }

    @Override
    public void onResume(Activity activity){
        sdk.onResume();
    }

    @Override
    public void onPause(Activity activity){
        sdk.onPause();
    }

    @Override
    public void onStart(Activity activity){
        sdk.onStart();
    }
}
