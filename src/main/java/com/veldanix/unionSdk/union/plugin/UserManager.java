/*
 * Routes account actions and Activity lifecycle callbacks to one UnionUser implementation shared
 * across the app. The first getInstance call picks that implementation: the plugin registry's
 * entry for UnionUser.PLUGIN_TYPE, or a UserAdapter when the registry returns null. Each public
 * method then forwards its arguments unchanged, and most lifecycle and result hooks log their name
 * first. The hooks take the same arguments as the matching Activity callbacks, so the host can
 * relay them one to one.
 */
package com.veldanix.unionSdk.union.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.veldanix.unionSdk.union.adapter.UserAdapter;
import com.veldanix.unionSdk.union.log.LogUtil;
import com.veldanix.unionSdk.union.param.EventParams;
import com.veldanix.unionSdk.union.param.UploadGameParams;

public class UserManager {
    private static UserManager instance;
    private static Object lock = new Object();

    /**
     * The lock guards the check-and-create, so two threads cannot each build a manager. Only the
     * first caller's Activity reaches the constructor, and later arguments are ignored.
     */
    public static UserManager getInstance(Activity activity) {
        synchronized (lock) {
            if (instance == null) {
                instance = new UserManager(activity);
            }
            return instance;
        }
    }

    /**
     * Set once in the constructor and non-null after it, because the fallback replaces a null
     * lookup. The null checks in the forwarding methods therefore never skip a call.
     */
    private UnionUser user;

    private UserManager(Activity activity) {
        this.user = (UnionUser) PluginFactory.getInstance().getPlugin(UnionUser.PLUGIN_TYPE);
        // fall back to the default adapter when no user plugin is configured
        if (user == null)
            user = new UserAdapter(activity);
    }

    public void exit() {
        if (user != null) {
            user.exit();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (user != null) {
            LogUtil.d("onActivityResult");
            user.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (user != null) {
            LogUtil.d("onRequestPermissionsResult");
            user.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Unlike the other methods this one has no null check, which holds because user is never null
     * after construction. The Activity passed here may differ from the one given to getInstance.
     */
    public void init(Activity activity) {
        user.init(activity);
    }

    public void onNewIntent(Intent intent) {
        if (user != null) {
            LogUtil.d("onNewIntent");
            user.onNewIntent(intent);
        }
    }

    public void onConfigurationChanged(Configuration config) {
        if (user != null) {
            LogUtil.d("onConfigurationChanged");
            user.onConfigurationChanged(config);
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (user != null) {
            LogUtil.d("onSaveInstanceState");
            user.onSaveInstanceState(savedInstanceState);
        }
    }

    public void uploadEvent(EventParams eventParams) {
        if (user != null) {
            user.uploadEvent(eventParams);
        }
    }

    /**
     * Passes the params through untouched, so any null left by the plain constructor or setters
     * reaches the plugin, while UploadGameParams.Builder turns nulls into "" first.
     */
    public void uploadGame(UploadGameParams uploadGameParams) {
        if (user != null) {
            user.uploadGame(uploadGameParams);
        }
    }

    public void signIn() {
        if (user != null) {
            user.signIn();
        }
    }

    public void onCreate(Activity activity) {
        if (user != null) {
            LogUtil.d("onCreate " + activity);
            user.onCreate(activity);;
        }
    }

    public void signOut() {
        if (user != null) {
            user.signOut();
        }
    }

    public void onDestroy(Activity activity) {
        if (user != null) {
            LogUtil.d("onDestroy");
            user.onDestroy(activity);
        }
    }

    public void switchAcc() {
        if (user != null) {
            user.switchAcc();
        }
    }

    public void onPause(Activity activity) {
        if (user != null) {
            LogUtil.d("onPause");
            user.onPause(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (user != null) {
            LogUtil.d("onRestart");
            user.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        if (user != null) {
            LogUtil.e("onResume");
            user.onResume(activity);
        }
    }

    public void onStart(Activity activity) {
        if (user != null) {
            LogUtil.d("onStart");
            user.onStart(activity);
        }
    }

    public void onStop(Activity activity) {
        if (user != null) {
            LogUtil.d("onStop");
            user.onStop(activity);
        }
    }
}
