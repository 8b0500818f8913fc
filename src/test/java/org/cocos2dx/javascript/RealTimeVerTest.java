/*
 * Tests downloads that JS asks for while the game runs, and the version file they update.
 * WthuActivity only records which files are real-time, and JsInterface.downloadFile later fetches
 * each one from the server into filesDir/remote. Each download records its version in
 * LocalVer.json and calls window.<func>('<funcId>'), after which isNewFile reports the file as
 * current. Tests share the static server, HotUpdateRoutes.root and the bridge's script list, and
 * setUp must clear that list before any activity is built.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixlalia.hotupdate.WthuActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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
public class RealTimeVerTest {
    /**
     * Temporary folder used as the server root; serve() writes the files a test needs into it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * Each test builds its own game activity here; tearDown destroys it.
     */
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        HotUpdateRoutes.root = tmp.getRoot();
        app = RuntimeEnvironment.getApplication();
        Config.init(app);
        // Clears scripts left by other tests so waitFor sees only this test's callbacks.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    @After
    public void tearDown() {
        game.destroy();
    }

    @Test
    public void hotUpdateHandsRealtimeVersionsOnAndDownloadFileFetchesThemForJs() throws Exception {
        // The served ver.json marks remote files as real-time and lists a/b.png with version "3".
        serve("ver.json", "{\"app\":{\"ver\":\"1.0.0\"},\"remote\":{\"realtime\":true,\"a/b.png\":[\"3\",10]}}");
        // Each served file contains its own path, so reading a download shows which server path it
        // came from.
        serve("jx_res/game/a/b.png");
        ActivityController<WthuActivity> update = Robolectric.buildActivity(WthuActivity.class).setup();
        waitFor(() -> shadowOf(update.get()).peekNextStartedActivity() != null);
        update.destroy();
        // The hot update only records the real-time list; the file is not on disk until JS asks
        // for it.
        assertFalse(new File(app.getFilesDir(), "remote/res/GameRes/a/b.png").exists());

        game = Robolectric.buildActivity(AppActivity.class).setup();
        assertFalse(JsInterface.isNewFile("GameRes/a/b.png"));

        load("GameRes/a/b.png", "7");

        assertEquals("jx_res/game/a/b.png", read(new File(app.getFilesDir(), "remote/res/GameRes/a/b.png")));
        JSONObject local = new JSONObject(read(new File(app.getFilesDir(), "LocalVer.json")));
        // The version recorded is the "3" the server listed, not the funcId passed by the load.
        assertEquals("3", local.getJSONObject("remote").getString("a/b.png"));
        assertTrue(JsInterface.isNewFile("GameRes/a/b.png"));
    }

    @Test
    public void configAndWebFilesCountAsCurrentOnceDownloaded() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        RealTimeVer.setNewRealTime("remote", true);
        RealTimeVer.setNewRealTime("client", true);
        RealTimeVer.setNewRealTime("config", true);
        // Client and config versions become path segments, as Download/client/5 and
        // Download/config/9 in the files served below.
        Config.ClientVer = "5";
        Config.ConfigVer = "9";
        // GameRes/x/coma.tif is served from Download/config/9/coma.tif, with the x folder absent
        // from that path.
        serve("Download/config/9/coma.tif");
        serve("Download/client/5/web/res/ui.png");

        load("GameRes/x/coma.tif", "1");
        load("res/ui.png", "2");

        // A res/ path is stored under remote/web and fetched from the client version's web folder.
        assertEquals("Download/client/5/web/res/ui.png", read(new File(app.getFilesDir(), "remote/web/res/ui.png")));
        assertTrue(JsInterface.isNewFile("GameRes/x/coma.tif"));
        assertTrue(JsInterface.isNewFile("res/ui.png"));
    }

    @Test
    public void filesAskedAtOnceUnderOneNewFolderAllLandInTheVersionFile() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        RealTimeVer.setNewRealTime("remote", true);
        for (int i = 0; i < 8; i++) {
            RealTimeVer.setNewRemote("many/f" + i + ".png", new JSONArray().put("2"));
            serve("jx_res/game/many/f" + i + ".png");
        }
        for (int i = 0; i < 8; i++) {
            // All eight requests go out before any wait, so the downloads run at the same time
            // into a folder none of them made yet.
            JsInterface.downloadFile(new JSONObject().put("loadPath", "GameRes/many/f" + i + ".png").put("func", "onLoaded").put("funcId", "f" + i).toString());
        }
        for (int i = 0; i < 8; i++) {
            String js = "window.onLoaded('f" + i + "')";
            waitFor(() -> Cocos2dxJavascriptJavaBridge.scripts.contains(js));
        }
        // Every one of the eight versions has to be in LocalVer.json, so no download's record may
        // overwrite another's.
        JSONObject remote = new JSONObject(read(new File(app.getFilesDir(), "LocalVer.json"))).getJSONObject("remote");
        for (int i = 0; i < 8; i++) {
            assertEquals("jx_res/game/many/f" + i + ".png", read(new File(app.getFilesDir(), "remote/res/GameRes/many/f" + i + ".png")));
            assertEquals("2", remote.getString("many/f" + i + ".png"));
            assertTrue(JsInterface.isNewFile("GameRes/many/f" + i + ".png"));
        }
    }

    @Test
    public void aLeftoverTempFileLongerThanTheServersFileIsNotKeptAsTheDownload() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        RealTimeVer.setNewRealTime("remote", true);
        RealTimeVer.setNewRemote("old/f.png", new JSONArray().put("2"));
        serve("jx_res/game/old/f.png");
        File temp = new File(app.getFilesDir(), "remote/res/GameRes/old/f.png.wttemp");
        temp.getParentFile().mkdirs();
        // Puts a .wttemp file longer than the server's copy where the download is written.
        Files.write(temp.toPath(), "bytes of an older and longer f.png".getBytes(StandardCharsets.UTF_8));

        load("GameRes/old/f.png", "9");

        // The result equals the server's content exactly, so the leftover temp bytes are not part
        // of the finished file.
        assertEquals("jx_res/game/old/f.png", read(new File(app.getFilesDir(), "remote/res/GameRes/old/f.png")));
    }

    /**
     * Sends a download request and waits until the bridge has received its callback with this
     * funcId.
     */
    private void load(String path, String funcId) throws Exception {
        JsInterface.downloadFile(new JSONObject().put("loadPath", path).put("func", "onLoaded").put("funcId", funcId).toString());
        String js = "window.onLoaded('" + funcId + "')";
        waitFor(() -> Cocos2dxJavascriptJavaBridge.scripts.contains(js));
    }

    /**
     * Advances the looper clock 100 ms and sleeps 10 ms per round, for up to 400 rounds, then
     * asserts the condition so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void serve(String path) throws Exception {
        // Serves a file whose content is its own path.
        serve(path, path);
    }

    private void serve(String path, String text) throws Exception {
        File file = new File(tmp.getRoot(), path);
        // Creates the parent folders first, since paths nest several levels under the server root.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
