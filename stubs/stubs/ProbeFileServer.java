/*
 * Stand-in for the CDN cdn.gameapp.example: serves the network probe file ResourceProbeTask times
 * (/resource/.../jquery_1.9.1.min.js), a script of probeKb KB from GameData.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Serves a generated script of at least sizeKb KB, built once, at PROBE_PATH only; any other path
 * gets 404.
 */
public class ProbeFileServer implements HttpHandler {

    public static final String HOST = "cdn.gameapp.example";
    public static final String PROBE_PATH = "/resource/html5games/col8/fit_it_quick/jquery/jquery_1.9.1.min.js";

    private final byte[] script;

    public ProbeFileServer(int sizeKb) {
        StringBuilder sb = new StringBuilder("/* network probe file */\n");
        while (sb.length() < sizeKb * 1024) {
            sb.append("var probe").append(sb.length()).append("=").append(sb.length() % 997).append(";\n");
        }
        script = sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (StubServer.request(ex).path.equals(PROBE_PATH)) {
            StubServer.sendFile(ex, "application/javascript", script);
        } else {
            StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
