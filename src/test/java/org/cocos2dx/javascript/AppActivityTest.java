/*
 * Follows the app's launch chain under Robolectric, from the manifest's launcher activity to the
 * game activity. The launcher is UnionSplashActivity, which starts WthuActivity. Given the bundled
 * ver.json, WthuActivity queries the server's login path, downloads nothing and starts
 * AppActivity. AppActivity registers itself with JsInterface and reports pause and stop to JS as
 * scripts. The next() helper drives the main looper until an activity reports the next one it
 * started.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixlalia.hotupdate.WthuActivity;
import com.veldanix.unionSdk.union.UnionSplashActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.HotUpdateRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Temporary folder used as the hot-update server's root, so each run serves only the files
     * copied into it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void launcherShowsTheSplashThenAnUpToDateHotUpdateStartsTheGame() throws Exception {
        StubServer server = StubServer.start();
        HotUpdateRoutes.root = tmp.getRoot();
        // Serving the same ver.json the app bundles makes the hot update find the game up to date.
        Files.copy(new File("src/main/assets/ver.json").toPath(), new File(tmp.getRoot(), "ver.json").toPath());
        Application app = RuntimeEnvironment.getApplication();
        // Config.init runs before any activity is built, so the activities read settings that
        // point at the started server.
        Config.init(app);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the launcher activity from the manifest the way Android would, using an intent
        // for the main action and launcher category.
        String launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        assertEquals(UnionSplashActivity.class.getName(), launcher);

        Activity splash = Robolectric.buildActivity(UnionSplashActivity.class, launch.setClassName(app, launcher)).setup().get();
        Intent update = next(splash);
        assertEquals(WthuActivity.class.getName(), update.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Counts requests already made so the checks below look only at those the hot-update
        // activity sends.
        int before = server.requests.size();
        Intent game = next(Robolectric.buildActivity(WthuActivity.class, update).setup().get());
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(server.requests.subList(before, server.requests.size()).stream().anyMatch(r -> r.contains("/ver.hotupdate.example/login/")));
        // No request under /Download/ confirms an up-to-date check fetches no files.
        assertFalse(server.requests.subList(before, server.requests.size()).stream().anyMatch(r -> r.contains("/Download/")));

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, game).setup();
        assertSame(controller.get(), JsInterface.mActivity);
        // Clears earlier scripts so the final list holds only what is sent after jsLoadFinish.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        JsInterface.jsLoadFinish();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // jsLoadFinish adds no script to the list; pause and stop each send one call with an empty
        // string argument.
        assertEquals("[window.wtPause(''), window.wtStop('')]", Cocos2dxJavascriptJavaBridge.scripts.toString());
    }

    /**
     * Advances the looper clock 100 ms and sleeps 10 ms per round, for up to 300 rounds, so
     * background threads and delayed main-thread steps can both run; a null intent fails the test.
     */
    private static Intent next(Activity activity) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }
}
