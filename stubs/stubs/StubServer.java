/*
 * Stand-in for every server the game app talks to: one small HTTP server on 127.0.0.1 that the
 * app reaches as its HTTP proxy (JVM http.proxyHost/http.proxyPort), dispatching each request by
 * its host (absolute request URI or Host header) to the stand-in registered for that host.
 *
 * API:
 *   StubServer s = StubServer.start(0);    // 0 = a free port; the game app's stand-ins are registered
 *   s.useAsProxy();                        // sets http.proxyHost / http.proxyPort to this server
 *   s.register("host.example", handler);   // adds a stand-in (com.sun.net.httpserver.HttpHandler)
 *   s.port, s.stop()
 *   s.requests                             // every request received, in order (Request below)
 *   s.requestsTo("games-api.example")      // those of one host
 *   s.gameApi.likes, s.feedback.received, s.usageLog.events, s.data (GameData, from games.json)
 * Helpers for handlers (the request body is read first and can be read again by handlers):
 *   StubServer.request(ex) / params(ex)    // the recorded Request / query + form parameters
 *   StubServer.send(ex, status, type, bytes), sendJson(ex, status, value), sendFile(ex, type, bytes)
 *   (sendFile answers Range requests with 206 / 416)
 * Hosts: games-api.example (GameApiServer), games.example (GameFilesServer), feedback.example
 * (FeedbackServer), log.gameapp.example (UsageLogServer), static.downloads.example (EngineLibServer),
 * cdn.gameapp.example (ProbeFileServer).
 * Command line: java -cp <classes and gson> stubs.StubServer [port]   (default port 8900)
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Each exchange's request (HttpExchange attributes are shared by all exchanges of a context). */
    private static final Map<HttpExchange, Request> REQUESTS = new ConcurrentHashMap<HttpExchange, Request>();

    /** One request as it arrived. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String host, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Query parameters, then the url-encoded form in the body (a body value wins). */
        public Map<String, String> params() {
            Map<String, String> params = new LinkedHashMap<String, String>();
            decode(query, params);
            String type = header("Content-Type");
            if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
                decode(bodyText(), params);
            }
            return params;
        }

        @Override
        public String toString() {
            return method + " http://" + host + path + (query == null ? "" : "?" + query);
        }
    }

    public final int port;
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    public final GameData data;
    public final GameApiServer gameApi;
    public final GameFilesServer gameFiles;
    public final FeedbackServer feedback;
    public final UsageLogServer usageLog;
    private final Map<String, HttpHandler> handlers = new ConcurrentHashMap<String, HttpHandler>();
    private final HttpServer server;
    private final ExecutorService executor;

    private StubServer(int port) throws IOException {
        data = GameData.load();
        gameFiles = new GameFilesServer(data);
        gameApi = new GameApiServer(data, gameFiles);
        feedback = new FeedbackServer();
        usageLog = new UsageLogServer();
        register(GameApiServer.HOST, gameApi);
        register(GameFilesServer.HOST, gameFiles);
        register(FeedbackServer.HOST, feedback);
        register(UsageLogServer.HOST, usageLog);
        register(EngineLibServer.HOST, new EngineLibServer());
        register(ProbeFileServer.HOST, new ProbeFileServer(data.probeKb));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        this.port = server.getAddress().getPort();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free one) with the game app's stand-ins. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** host without port, e.g. "toolbox.example"; a later call for the same host replaces it. */
    public StubServer register(String host, HttpHandler handler) {
        handlers.put(host.toLowerCase(Locale.ROOT), handler);
        return this;
    }

    /** Points HttpURLConnection (and clients built with useSystemProperties()) at this server. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return this;
    }

    public List<Request> requestsTo(String host) {
        List<Request> list = new ArrayList<Request>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.host.equals(host)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    private void dispatch(HttpExchange ex) {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            ex.setStreams(new ByteArrayInputStream(body), null);
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
            }
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Request request = new Request(ex.getRequestMethod(), host, uri.getRawPath(), uri.getRawQuery(),
                    new LinkedHashMap<String, List<String>>(ex.getRequestHeaders()), body);
            requests.add(request);
            REQUESTS.put(ex, request);
            HttpHandler handler = handlers.get(host);
            if (handler == null) {
                send(ex, 502, "text/plain", ("no stand-in for host " + host).getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            REQUESTS.remove(ex);
            ex.close();
        }
    }

    public static Request request(HttpExchange ex) {
        return REQUESTS.get(ex);
    }

    public static Map<String, String> params(HttpExchange ex) {
        return request(ex).params();
    }

    public static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (bytes.length == 0 || ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void sendJson(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** Whole file (200) or, for "Range: bytes=a-" / "bytes=a-b", that part (206); 416 past the end. */
    public static void sendFile(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            send(ex, 200, type, bytes);
            return;
        }
        String[] ends = range.substring(6).trim().split("-", -1);
        long last = bytes.length - 1;
        long from;
        long to;
        if (ends[0].isEmpty()) {
            from = Math.max(0, bytes.length - Long.parseLong(ends[1]));
            to = last;
        } else {
            from = Long.parseLong(ends[0]);
            to = ends[1].isEmpty() ? last : Math.min(Long.parseLong(ends[1]), last);
        }
        if (from > last || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(bytes, (int) from, part, 0, part.length);
        send(ex, 206, type, part);
    }

    private static void decode(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8900);
        // Stand-ins of other parts register here: s.register("their.host.example", handler);
        stubs.toolbox.ToolboxServer.register(s);
        System.out.println("stand-in servers on 127.0.0.1:" + s.port
                + " (use as HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port + ")");
        Thread.currentThread().join();
    }
}
