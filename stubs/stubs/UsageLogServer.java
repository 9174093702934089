/*
 * Stand-in for the usage log server log.gameapp.example (/log.html, type=event_info, json=<event>,
 * as EventLogTask sends it). Keeps each event's json text in `events`.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps the json parameter of each /log.html event_info request in events and answers ok; any
 * other request gets 400.
 */
public class UsageLogServer implements HttpHandler {

    public static final String HOST = "log.gameapp.example";

    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        if (!StubServer.request(ex).path.equals("/log.html") || !"event_info".equals(p.get("type"))
                || p.get("json") == null) {
            StubServer.send(ex, 400, "text/plain", "bad log request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        events.add(p.get("json"));
        StubServer.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }
}
