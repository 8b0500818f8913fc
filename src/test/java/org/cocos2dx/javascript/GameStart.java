package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.HotUpdateRoutes;
import stubserver.StubServer;

/**
 * The start (README "## Start"), not a test: starts the stand-in server, then launches the app on Robolectric from
 * the manifest's launcher as Android would, follows each activity the app starts, and prints what each screen shows.
 * In the game activity it does what the game's JS does once loaded (jsLoadFinish, asynConfig), prints the SDK's
 * screen, closes the game and prints the scripts Java sent to JS. The hot-update server serves -Dhotupdate.dir, by
 * default the bundled versions (src/main/assets), so the hot update finds the game up to date.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /** Before the application starts, so that its settings point at the stand-in server. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (HotUpdateRoutes.root == null) HotUpdateRoutes.root = new File("src/main/assets");
        System.out.println("stand-in server: " + StubServer.start().base());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(app, launcher.name);
        ActivityController<? extends Activity> screen = null;
        while (intent != null) {
            if (screen != null) screen.pause().stop();
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            System.out.println("== " + intent.getComponent().getClassName());
            Activity activity = screen.get();
            intent = null;
            for (int i = 0; i < 300 && intent == null && !(activity instanceof AppActivity); i++) {
                idle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
            print(activity.getWindow().getDecorView(), "  ");
        }
        System.out.println("  (the engine's GL view is not rebuilt)");
        JsInterface.jsLoadFinish();
        JsInterface.asynConfig("{}");
        for (int i = 0; i < 50; i++) idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView(), "  ");
        }
        screen.pause().stop().destroy();
        idle();
        System.out.println("== scripts Java sent to JS");
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) System.out.println("  " + script);
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(10);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView || view instanceof ProgressBar) {
            String progress = view instanceof ProgressBar ? " " + ((ProgressBar) view).getProgress() + "%" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + progress);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
