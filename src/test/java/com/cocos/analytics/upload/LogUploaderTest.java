/*
 * Checks that LogUploader stores an added event, posts it, and removes it from LogDatabase only
 * once the server accepts it. A loopback HTTP server records each request body and answers with
 * the status held in status, so the test moves from refusal to acceptance between two events.
 * UploadTask.URL_PROPERTY points uploads at that server and is cleared in finally, together with
 * stopping the server.
 */
package com.cocos.analytics.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.analytics.event.HeartbeatEvent;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    @Test
    public void addedEventIsStoredSentAndClearedOnlyOnSuccess() throws Exception {
        // The server's handler thread appends while the test thread reads, hence a thread-safe
        // list; status starts at 500 so the first upload is refused.
        List<String> bodies = new CopyOnWriteArrayList<>();
        AtomicInteger status = new AtomicInteger(500);
        // Port 0 lets the system pick a free port, read back through getAddress for the upload
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/collect", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1; ) body.write(b);
            bodies.add(new String(body.toByteArray(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        server.start();
        System.setProperty(UploadTask.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/collect");
        try {
            LogUploader uploader = new LogUploader();
            uploader.addEvent(new HeartbeatEvent(RuntimeEnvironment.getApplication()));
            awaitUpload(uploader, bodies, 1);
            assertEquals(1, LogDatabase.getRecordCount()); // refused upload: the record stays

            status.set(200);
            uploader.addEvent(new HeartbeatEvent(RuntimeEnvironment.getApplication()));
            awaitUpload(uploader, bodies, 2);
            // The second post holds both stored records, the refused one and the new one, so the
            // batch has two entries.
            JSONArray sent = new JSONArray(bodies.get(1));
            assertEquals(2, sent.length());
            assertEquals("userEvent", sent.getJSONObject(0).getString("event"));
            assertEquals("heartbeat", new JSONObject(sent.getJSONObject(1).getString("data")).getString("type"));
            // After the 200 both records are gone.
            assertEquals(0, LogDatabase.getRecordCount());
        } finally {
            System.clearProperty(UploadTask.URL_PROPERTY);
            server.stop(0);
        }
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s, for the wanted number of bodies, then submits an
     * empty task to uploadExecutor and waits up to 10 s for it, so the record-count assertions
     * that follow run after the executor has reached that task.
     */
    private static void awaitUpload(LogUploader uploader, List<String> bodies, int count) throws Exception {
        for (int i = 0; i < 200 && bodies.size() < count; i++) {
            Thread.sleep(50);
        }
        assertTrue("upload " + count + " not received", bodies.size() >= count);
        uploader.uploadExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
    }
}
