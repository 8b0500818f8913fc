/*
 * Drives WthuActivity under Robolectric against a server whose files sit in a temporary folder:
 * serve writes a file there and HotUpdateRoutes.root points the routes at it. Before each test
 * Config.init runs the settings, target activity and listeners the application would set up. Each
 * test builds the activity, pumps the main looper with waitFor until it either starts the game
 * activity or shows a dialog, then checks files under filesDir/remote, the requests the server
 * saw, the notification or the dialog text. The cases are a full update then a run with nothing
 * new, dropping an old cache, the download prompt with its notification, and dialogs that stop the
 * flow.
 */
package com.ixlalia.hotupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Config;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.HotUpdateRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WthuActivityTest {
    /**
     * Fresh for each test and used as the server's file root.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        HotUpdateRoutes.root = tmp.getRoot();
        app = RuntimeEnvironment.getApplication();
        Config.init(app);
    }

    @Test
    public void downloadsUnzipsSavesVerJsonAndStartsTheGame_thenGoesStraightOn() throws Exception {
        // Client and config are offered at 1.0.1 with a remote list URL; single quotes are swapped
        // for double quotes afterwards to keep the literal readable.
        serve("ver.json", ("{'app':{'ver':'1.0.0'},'client':{'ver':'1.0.1','size':100},'config':{'ver':'1.0.1','size':100},"
                + "'remote':{'url':'" + server.base() + "/res.hotupdate.example/remote.json'}}").replace('\'', '"'));
        // One remote file, a/b.png, at version "3" and size 10; that version must be copied into
        // the saved ver.json.
        serve("remote.json", "{\"a/b.png\":[\"3\",10]}");
        // Each zip entry's content is its own name, so the reads below compare a file's text with
        // its entry name.
        serve("Download/client/1.0.1.zip", zip("src/main.js", "comp.tif"));
        serve("Download/config/1.0.1.zip", zip("coma.tif"));
        serve("jx_res/game/a/b.png", "png");

        assertEquals(AppActivity.class.getName(), runToGame().getComponent().getClassName());
        // The version request carries the app version with an android prefix.
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("/login/?appver=android1.0.0&")));
        File remote = new File(app.getFilesDir(), "remote");
        assertEquals("src/main.js", read(new File(remote, "src/main.js")));
        // A .tif entry from the client zip lands under res/GameRes, while src/main.js keeps its
        // own path.
        assertEquals("comp.tif", read(new File(remote, "res/GameRes/comp.tif")));
        assertEquals("coma.tif", read(new File(remote, "res/GameRes/coma.tif")));
        assertEquals("png", read(new File(remote, "res/GameRes/a/b.png")));
        // The downloaded zip is not kept after unpacking.
        assertFalse(new File(remote, "client/1.0.1.zip").exists());
        JSONObject ver = new JSONObject(read(new File(remote, "ver.json")));
        assertEquals("1.0.1", ver.getJSONObject("client").getString("ver"));
        assertEquals("1.0.1", ver.getJSONObject("config").getString("ver"));
        assertEquals("3", ver.getJSONObject("remote").getJSONArray("a/b.png").getString(0));

        // Second run: ver.json is already at 1.0.1, so no new request may touch the download or
        // resource paths.
        int before = server.requests.size();
        assertEquals(AppActivity.class.getName(), runToGame().getComponent().getClassName());
        for (String request : server.requests.subList(before, server.requests.size())) {
            assertFalse(request, request.contains("/Download/") || request.contains("/jx_res/"));
        }
    }

    @Test
    public void cacheOlderThanTheApkIsDroppedForTheBundledVersion() throws Exception {
        // Server versions equal the app's 1.0.0, with zero sizes and an empty remote list.
        serve("ver.json", "{\"app\":{\"ver\":\"1.0.0\"},\"client\":{\"ver\":\"1.0.0\",\"size\":0},\"config\":{\"ver\":\"1.0.0\",\"size\":0},\"remote\":{}}");
        File stale = new File(app.getFilesDir(), "remote/src/old.js");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[1]);
        // A cached ver.json at 0.9.9, below the app's 1.0.0, must be dropped along with the files
        // beside it, and nothing is downloaded since the server offers the app's own version.
        Files.write(new File(app.getFilesDir(), "remote/ver.json").toPath(),
                "{\"app\":{\"ver\":\"0.9.9\"},\"client\":{\"ver\":\"0.9.9\"},\"config\":{\"ver\":\"0.9.9\"}}".getBytes(StandardCharsets.UTF_8));

        int before = server.requests.size();
        assertEquals(AppActivity.class.getName(), runToGame().getComponent().getClassName());
        assertFalse(stale.exists());
        for (String request : server.requests.subList(before, server.requests.size())) {
            assertFalse(request, request.contains("/Download/"));
        }
    }

    @Test
    public void mobileDataAsksBeforeALargeDownloadAndShowsProgressInANotification() throws Exception {
        // A 3000-byte client, which the prompt must show as 2 KB.
        serve("ver.json", "{\"app\":{\"ver\":\"1.0.0\"},\"client\":{\"ver\":\"1.0.1\",\"size\":3000}}");
        serve("Download/client/1.0.1.zip", zip("src/main.js"));
        ActivityController<WthuActivity> controller = toDialog();
        assertTrue(dialogMessage().contains("2 KB"));

        // Confirming the prompt starts the download; the test then waits until the game activity
        // has been started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        assertTrue(new File(app.getFilesDir(), "remote/src/main.js").exists());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 must end with the finish title.
        assertEquals(app.getString(WthuRes.string.ixlalia_wthu_update_notification_finish),
                shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        controller.destroy();
    }

    @Test
    public void failedVersionRequestNewAppVersionAndBackStopAtTheirDialogs() throws Exception {
        // A reply without versions shows the network tip; back replaces it with the exit tip, and
        // no activity is started.
        serve("ver.json", "{\"result\":false}");
        ActivityController<WthuActivity> controller = toDialog();
        assertEquals(app.getString(WthuRes.string.ixlalia_wthu_net_tips), dialogMessage());
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(WthuRes.string.ixlalia_wthu_exit_tips), dialogMessage());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.destroy();

        // A newer app version with a store url shows the new-version tip and does not start the
        // game.
        serve("ver.json", "{\"app\":{\"ver\":\"1.1.0\",\"url\":\"https://store.example/game\"}}");
        controller = toDialog();
        assertEquals(app.getString(WthuRes.string.ixlalia_wthu_ver_tips), dialogMessage());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.destroy();
    }

    private ActivityController<WthuActivity> toDialog() throws Exception {
        // Clears the dialog record first so a dialog from an earlier build is not taken for the
        // new one.
        ShadowAlertDialog.reset();
        ActivityController<WthuActivity> controller = Robolectric.buildActivity(WthuActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return controller;
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails if the latest dialog was shown and then dismissed.
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Destroys the activity once it has started the game, so the next build starts clean, and
     * returns the intent it started.
     */
    private Intent runToGame() throws Exception {
        ActivityController<WthuActivity> controller = Robolectric.buildActivity(WthuActivity.class).setup();
        WthuActivity activity = controller.get();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        controller.destroy();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Each step advances the paused main looper by 100 ms and sleeps 10 ms, up to 400 steps,
     * giving both main-thread posts and background work time; fails if the condition is still
     * false.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void serve(String path, String text) throws Exception {
        serve(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Creates parent folders; serving the same path again replaces the file, which the dialog test
     * uses to change ver.json between builds.
     */
    private void serve(String path, byte[] bytes) throws Exception {
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /**
     * Builds the zip in memory, one entry per name, with the name as the entry's content.
     */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
