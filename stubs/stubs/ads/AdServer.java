// Stand-in for the ad SDK's ad server: ads (v2/getAds.jsp), ad clicks (v2/clickAd.jsp), install
// tracking (v2/installAd.jsp) and the app wall page (appwall/). It computes every answer from the
// request and its data file, ads.txt beside this file. The SDK's HTTP client takes no proxy: it
// reaches this server directly through its settings file,
// src/main/resources/com/obderen/config/ObderenConfig.properties, whose adserver.url,
// install.tracking.url and appwall.url name one address on 127.0.0.1.
//
//   AdServer ads = AdServer.start();   // listens where adserver.url says, with DATA
//   ads.installs(), ads.stop()
// It is also an HttpHandler (by path) for a server someone else runs on that address, e.g.
// stubs.StubServer started on that port with register("127.0.0.1", new AdServer(AdServer.DATA)).
// Command line: java -cp <classes> stubs.ads.AdServer   (from the project folder)
package stubs.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import stubs.StubServer;

public class AdServer implements HttpHandler {

    /** The data file, relative to the project folder. */
    public static final Path DATA = Paths.get("stubs", "stubs", "ads", "ads.txt");

    static class Ad {
        int adTypeId;
        String id;
        String packageName;
        String colour;
        String title;
        String text;
    }

    /** adTypeId -> {width, height} */
    private final Map<Integer, int[]> sizes = new HashMap<>();
    private final List<Ad> ads = new ArrayList<>();
    /** "sessionId/adTypeId" -> ads served so far, so that each request shows the next ads. */
    private final Map<String, Integer> served = new HashMap<>();
    /** click id ("OBDEREN" and digits, the referrer the store hands on) -> ad clicked */
    private final Map<String, Ad> clicks = new HashMap<>();
    private final List<Map<String, String>> installs = new ArrayList<>();
    private HttpServer server;

    public AdServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.trim().split("\\s*\\|\\s*");
            if (f[0].equals("size")) {
                sizes.put(Integer.parseInt(f[1]), new int[] { Integer.parseInt(f[2]), Integer.parseInt(f[3]) });
            } else {
                Ad ad = new Ad();
                ad.adTypeId = Integer.parseInt(f[1]);
                ad.id = f[2];
                ad.packageName = f[3];
                ad.colour = f[4];
                ad.title = f[5];
                ad.text = f[6];
                ads.add(ad);
            }
        }
    }

    /**
     * Starts a server on the host and port that adserver.url names in the SDK's settings file (on
     * the class path), with the data file {@link #DATA}.
     */
    public static AdServer start() throws IOException {
        Properties props = new Properties();
        try (InputStream in = AdServer.class.getResourceAsStream("/com/obderen/config/ObderenConfig.properties")) {
            props.load(in);
        }
        URI uri = URI.create(props.getProperty("adserver.url").trim());
        AdServer adServer = new AdServer(DATA);
        adServer.server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        adServer.server.createContext("/", adServer);
        adServer.server.start();
        return adServer;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/v2/getAds.jsp")) {
                getAds(exchange);
            } else if (path.endsWith("/v2/clickAd.jsp")) {
                clickAd(exchange);
            } else if (path.endsWith("/v2/installAd.jsp")) {
                installAd(exchange);
            } else if (path.startsWith("/appwall")) {
                appWall(exchange);
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "No page " + path);
            }
        } finally {
            exchange.close();
        }
    }

    /** Stops a server made by {@link #start()}. */
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The install calls received so far, oldest first: their query parameters (referrer,
     * packageName, aaid), plus adId when the referrer is the click id of a click on this server.
     */
    public synchronized List<Map<String, String>> installs() {
        return new ArrayList<>(installs);
    }

    public static void main(String[] args) throws IOException {
        AdServer adServer = start();
        System.out.println("Ad server stand-in on " + adServer.server.getAddress());
    }

    /**
     * The ad for a size as JavaScript that writes it into the page: totalCampaignsRequested ads
     * of that size, each session going round them in turn. A size without ads gets a blank body.
     */
    private void getAds(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        int adTypeId = Integer.parseInt(q.get("adTypeId"));
        List<Ad> fitting = new ArrayList<>();
        for (Ad ad : ads) {
            if (ad.adTypeId == adTypeId) {
                fitting.add(ad);
            }
        }
        String body = "";
        int[] size = sizes.get(adTypeId);
        if (size != null && !fitting.isEmpty()) {
            int wanted = Math.min(Integer.parseInt(q.get("totalCampaignsRequested")), fitting.size());
            int first;
            synchronized (this) {
                String key = q.get("sessionId") + "/" + adTypeId;
                first = served.getOrDefault(key, 0);
                served.put(key, first + wanted);
            }
            StringBuilder html = new StringBuilder();
            for (int i = 0; i < wanted; i++) {
                Ad ad = fitting.get((first + i) % fitting.size());
                html.append("<div style=\"width:").append(size[0]).append("px;height:").append(size[1])
                        .append("px;overflow:hidden;font-family:sans-serif;background:").append(ad.colour).append("\">")
                        .append("<a style=\"display:block;height:100%;padding:4px;color:#fff;text-decoration:none\" href=\"")
                        .append(clickUrl(exchange, ad, q.get("siteId"))).append("\"><b>").append(html(ad.title))
                        .append("</b><br>").append(html(ad.text)).append("</a></div>");
            }
            body = "document.write('" + js(html.toString()) + "');";
        }
        send(exchange, 200, "text/javascript; charset=utf-8", body);
    }

    /** A click: given a new click id, sent on to the store page of the ad's app with it as referrer. */
    private void clickAd(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        Ad ad = null;
        for (Ad candidate : ads) {
            if (candidate.id.equals(q.get("adId"))) {
                ad = candidate;
            }
        }
        if (ad == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "No ad " + q.get("adId"));
            return;
        }
        String clickId;
        synchronized (this) {
            clickId = "OBDEREN" + (clicks.size() + 1);
            clicks.put(clickId, ad);
        }
        exchange.getResponseHeaders().set("Location", "market://details?id=" + ad.packageName + "&referrer=" + clickId);
        exchange.sendResponseHeaders(302, -1);
    }

    private void installAd(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        synchronized (this) {
            Ad ad = clicks.get(q.get("referrer"));
            if (ad != null) {
                q.put("adId", ad.id);
            }
            installs.add(q);
        }
        send(exchange, 200, "text/plain; charset=utf-8", "OK");
    }

    /** The app wall: every app of the data file once, each with a link through clickAd.jsp. */
    private void appWall(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        StringBuilder page = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Apps</title></head><body style=\"margin:0;font-family:sans-serif\">");
        Set<String> shown = new HashSet<>();
        for (Ad ad : ads) {
            if (shown.add(ad.packageName)) {
                page.append("<div style=\"padding:12px;border-bottom:1px solid #ddd\"><b>").append(html(ad.title))
                        .append("</b><br>").append(html(ad.text)).append("<br><a href=\"")
                        .append(clickUrl(exchange, ad, q.get("siteId"))).append("\">Install</a></div>");
            }
        }
        page.append("</body></html>");
        send(exchange, 200, "text/html; charset=utf-8", page.toString());
    }

    private static String clickUrl(HttpExchange exchange, Ad ad, String siteId) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/v2/clickAd.jsp?adId=" + ad.id
                + (siteId != null ? "&amp;siteId=" + URLEncoder.encode(siteId, StandardCharsets.UTF_8) : "");
    }

    /** The query parameters, first value of each name. */
    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                q.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** For a single-quoted JavaScript string. */
    private static String js(String text) {
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("</", "<\\/");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        StubServer.send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
