/*
 * Stand-in for the engine library download host static.downloads.example
 * (/app/support/libxwalkcore_arm.apk and _x86.apk, fetched by SoDownloadTask): each is a zip holding
 * libxwalkcore.so, served with Range resume. The app checks the unpacked library against md5 values
 * of the real engine build, which this stand-in's library cannot match: the app then drops it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EngineLibServer implements HttpHandler {

    public static final String HOST = "static.downloads.example";

    private final Map<String, byte[]> zips = new ConcurrentHashMap<String, byte[]>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("/app/support/libxwalkcore_(arm|x86)\\.apk").matcher(StubServer.request(ex).path);
        if (!m.matches()) {
            StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] zip = zips.get(m.group(1));
        if (zip == null) {
            byte[] lib = new byte[256 * 1024];
            new Random(m.group(1).hashCode()).nextBytes(lib);
            zip = GameFilesServer.zipOf("libxwalkcore.so", lib);
            zips.put(m.group(1), zip);
        }
        StubServer.sendFile(ex, "application/zip", zip);
    }
}
