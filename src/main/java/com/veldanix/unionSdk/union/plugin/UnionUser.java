/*
 * Contract for the user plugin that UserManager looks up by PLUGIN_TYPE 1 and forwards to. It
 * mixes account actions (sign in, sign out, switch account, exit), game data reporting through
 * uploadEvent and uploadGame, and one hook for each Activity callback. An implementation thus sees
 * the host Activity's lifecycle as UserManager relays it.
 */
package com.veldanix.unionSdk.union.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.veldanix.unionSdk.union.param.EventParams;
import com.veldanix.unionSdk.union.param.UploadGameParams;

public interface UnionUser {
    int PLUGIN_TYPE = 1;
    void init(Activity activity);

    void signIn();

    void signOut();

    void switchAcc();

    void exit();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration config);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onPause(Activity activity);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onSaveInstanceState(Bundle savedInstanceState);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void uploadEvent(EventParams eventParams);

    void postGiftCode(String code);

    void realName();

    void uploadGame(UploadGameParams uploadGameParams);

    void queryAntiAddiction();

    boolean showAccountCenter();
}
