/*
 * Calls JsInterface's static methods once AppActivity has been set up, checking the game version,
 * the screen info JSON and the log file. It also checks how a string argument is escaped when it
 * is sent to JS.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsInterfaceTest {
    @Test
    public void answersFromTheGameActivity() throws Exception {
        // Marks external storage as mounted so getExternalFilesDir returns a folder for the log
        // file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertEquals("1.0.0", JsInterface.getGameVersion());
        JSONObject screen = new JSONObject(JsInterface.getScreenInfo());
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, screen.getInt("screenWidth"));

        File log = new File(game.getExternalFilesDir(""), "log.txt");
        JsInterface.saveLog("a");
        JsInterface.saveLog("b");
        // Each saveLog writes a newline before its text, so two calls give "\na\nb".
        assertEquals("\na\nb", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        JsInterface.deleteLog();
        assertFalse(log.exists());
    }

    @Test
    public void aPayloadWithQuotesReachesJsAsOneStringArgument() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        String info = new JSONObject().put("msg", "it's \"new\"").toString();

        JsInterface.callJs("wtLoginFailed", info, true);
        // Runs the main looper so the queued call reaches the bridge's script list.
        shadowOf(Looper.getMainLooper()).idle();

        // The payload is wrapped in single quotes, with its quote escaped and each backslash
        // doubled, so it arrives as one string argument.
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.contains("window.wtLoginFailed('{\"msg\":\"it\\'s \\\\\"new\\\\\"\"}')"));
    }
}
