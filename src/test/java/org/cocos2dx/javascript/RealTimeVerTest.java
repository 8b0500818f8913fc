package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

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
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        HotUpdateRoutes.root = tmp.getRoot();
        app = RuntimeEnvironment.getApplication();
        Config.init(app);
        game = Robolectric.buildActivity(AppActivity.class).setup();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        RealTimeVer.setNewRealTime("remote", true);
    }

    @After
    public void tearDown() {
        game.destroy();
    }

    @Test
    public void downloadFileSavesTheRemoteFileRecordsItsVersionAndCallsJsBack() throws Exception {
        serve("jx_res/game/a/b.png");
        RealTimeVer.setNewRemote("a/b.png", new JSONArray("[\"3\",10]"));
        assertFalse(JsInterface.isNewFile("GameRes/a/b.png"));

        load("GameRes/a/b.png", "7");

        assertEquals("jx_res/game/a/b.png", read(new File(app.getFilesDir(), "remote/res/GameRes/a/b.png")));
        JSONObject local = new JSONObject(read(new File(app.getFilesDir(), "LocalVer.json")));
        assertEquals("3", local.getJSONObject("remote").getString("a/b.png"));
        assertTrue(JsInterface.isNewFile("GameRes/a/b.png"));
    }

    @Test
    public void configAndWebFilesCountAsCurrentOnceDownloaded() throws Exception {
        RealTimeVer.setNewRealTime("client", true);
        RealTimeVer.setNewRealTime("config", true);
        Config.ClientVer = "5";
        Config.ConfigVer = "9";
        serve("Download/config/9/coma.tif");
        serve("Download/client/5/web/res/ui.png");

        load("GameRes/x/coma.tif", "1");
        load("res/ui.png", "2");

        assertEquals("Download/client/5/web/res/ui.png", read(new File(app.getFilesDir(), "remote/web/res/ui.png")));
        assertTrue(JsInterface.isNewFile("GameRes/x/coma.tif"));
        assertTrue(JsInterface.isNewFile("res/ui.png"));
    }

    private void load(String path, String funcId) throws Exception {
        JsInterface.downloadFile(new JSONObject().put("loadPath", path).put("func", "onLoaded").put("funcId", funcId).toString());
        String js = "window.onLoaded('" + funcId + "')";
        for (int i = 0; i < 400 && !Cocos2dxJavascriptJavaBridge.scripts.contains(js); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.contains(js));
    }

    private void serve(String path) throws Exception {
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), path.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
