/*
 * Stand-in for the game's hot-update server (version request, remote list, client/config zips, remote files),
 * which is not rebuilt. It serves the files of one folder: ver.json answers the version request at
 * ver.hotupdate.example/login/, and res.hotupdate.example/PATH answers the file PATH, from the byte a Range
 * header asks for. The folder is `root`, set by a test or by the system property hotupdate.dir.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public final class HotUpdateRoutes {
    public static volatile File root = System.getProperty("hotupdate.dir") == null ? null : new File(System.getProperty("hotupdate.dir"));

    static void register(StubServer s) {
        s.route("/ver.hotupdate.example/login/", exchange -> file(exchange, "ver.json"));
        String res = "/res.hotupdate.example/";
        s.route(res, exchange -> file(exchange, exchange.getRequestURI().getPath().substring(res.length())));
    }

    private static void file(HttpExchange exchange, String path) throws IOException {
        File dir = root;
        File f = dir == null ? null : new File(dir, path);
        if (f == null || !f.isFile() || !f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            StubServer.send(exchange, 404, "text/plain", "not found: " + path);
            return;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            StubServer.send(exchange, 200, "application/octet-stream", bytes);
            return;
        }
        int from = Math.min(Integer.parseInt(range.substring(6, range.indexOf('-'))), bytes.length);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        StubServer.send(exchange, 206, "application/octet-stream", Arrays.copyOfRange(bytes, from, bytes.length));
    }
}
