/*
 * Stand-in for the toolbox server that TopicLoader and ReportUploader talk to (base URL
 * http://toolbox.example/api, or the system property toolbox.server.url). It is a handler of the
 * shared stand-in server (stubs.StubServer, reached as the JVM's HTTP proxy) for the host
 * toolbox.example, and computes every answer from toolbox.json beside this file (class path
 * resource stubs/toolbox/toolbox.json, else the file stubs/stubs/toolbox/toolbox.json under the
 * working directory):
 *   GET  /api/project                  the project: its tabs, each with its groups and their first page
 *   GET  /api/topic?gid=&pn=&ps=       page pn (from 1) of ps entries (0 or none: pageSize) of a group
 *   POST /api/report                   a report (form); kept in reports, in order
 *   GET  /icon/<package>.png, /image/<name>.png   a plain PNG of a colour made from the name
 *   GET  /app/<package>                the app's page (items with openType 0 open it)
 *   GET  /go/<package>                 302 to market://details?id=<package> (openType 1)
 * Start: ToolboxServer toolbox = ToolboxServer.register(StubServer.start(0).useAsProxy());
 */
package stubs.toolbox;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import stubs.StubServer;

public class ToolboxServer implements HttpHandler {

    public static final String HOST = "toolbox.example";

    /** The contents of toolbox.json. Public fields: tests may change them on a running server. */
    public static class Data {
        public int pageSize;
        public Project project;
        public List<Group> groups = new ArrayList<Group>();
        public List<App> apps = new ArrayList<App>();
    }

    public static class Project {
        public long id;
        public List<Tab> tabs = new ArrayList<Tab>();
    }

    public static class Tab {
        public long id;
        public String title;
        public String tabType;
        public String shortdesc;
        public String description;
        public List<Long> groups = new ArrayList<Long>();
    }

    /** mgType 100 list, 101 banners, 102 a row of apps (clientMapper "horizontal"). */
    public static class Group {
        public long id;
        public int mgType;
        public String clientMapper;
        public String title;
        public String shortdesc;
        public String description;
        /** package names, for mgType 100 and 102 */
        public List<String> apps = new ArrayList<String>();
        /** for mgType 101 */
        public List<Banner> banners = new ArrayList<Banner>();
    }

    /** Binds an app (type "app", package name in app) or a group (type "topic", its id in topic). */
    public static class Banner {
        public long id;
        public String name;
        public String type;
        public String app;
        public Long topic;
    }

    /** openType 0 opens url in the browser, 1 goes to the store. */
    public static class App {
        public long id;
        public String packageName;
        public String name;
        public String description;
        public float rating;
        public int openType;
    }

    public final Data data;
    /** Every report posted, its form fields in order. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final AtomicInteger logIds = new AtomicInteger();

    public ToolboxServer() throws IOException {
        data = load();
    }

    /** Makes a toolbox stand-in and registers it on server for toolbox.example. */
    public static ToolboxServer register(StubServer server) throws IOException {
        ToolboxServer toolbox = new ToolboxServer();
        server.register(HOST, toolbox);
        return toolbox;
    }

    public static Data load() throws IOException {
        InputStream in = ToolboxServer.class.getResourceAsStream("toolbox.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs", "stubs", "toolbox", "toolbox.json"));
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return StubServer.GSON.fromJson(reader, Data.class);
        }
    }

    /** The reports of one type ("pv", "show", "click", "cancel", "install", "banner"). */
    public List<Map<String, String>> reportsOfType(String type) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        synchronized (reports) {
            for (Map<String, String> r : reports) {
                if (type.equals(r.get("type"))) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        StubServer.Request request = StubServer.request(ex);
        String path = request.path;
        Map<String, String> params = request.params();
        String base = "http://" + HOST;
        if (path.equals("/api/project")) {
            StubServer.sendJson(ex, 200, project(base));
        } else if (path.equals("/api/topic")) {
            Group group = group(parseLong(params.get("gid"), -1));
            if (group == null) {
                StubServer.send(ex, 404, "text/plain", ("no group " + params.get("gid")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            int pn = (int) parseLong(params.get("pn"), 1);
            int ps = (int) parseLong(params.get("ps"), 0);
            StubServer.sendJson(ex, 200, groupJson(base, group, pn, ps));
        } else if (path.equals("/api/report") && request.method.equals("POST")) {
            reports.add(new LinkedHashMap<String, String>(params));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "ok");
            StubServer.sendJson(ex, 200, answer);
        } else if ((path.startsWith("/icon/") || path.startsWith("/image/")) && path.endsWith(".png")) {
            String name = path.substring(path.indexOf('/', 1) + 1, path.length() - 4);
            boolean icon = path.startsWith("/icon/");
            StubServer.send(ex, 200, "image/png", png(name, icon ? 96 : 640, icon ? 96 : 240));
        } else if (path.startsWith("/app/") && app(path.substring(5)) != null) {
            App app = app(path.substring(5));
            String html = "<html><head><title>" + app.name + "</title></head><body><h1>" + app.name
                    + "</h1><p>" + app.description + "</p></body></html>";
            StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/go/") && app(path.substring(4)) != null) {
            ex.getResponseHeaders().set("Location", "market://details?id=" + path.substring(4));
            StubServer.send(ex, 302, "text/plain", new byte[0]);
        } else {
            StubServer.send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {id, tablist: [tab]}; each tab {id, logId, title, shortdesc, description, tabType, grouplist}. */
    JsonObject project(String base) {
        JsonObject json = new JsonObject();
        json.addProperty("id", data.project.id);
        JsonArray tabs = new JsonArray();
        for (Tab tab : data.project.tabs) {
            JsonObject t = new JsonObject();
            t.addProperty("id", tab.id);
            t.addProperty("logId", "t" + tab.id + "-" + logIds.incrementAndGet());
            t.addProperty("title", tab.title);
            t.addProperty("shortdesc", tab.shortdesc);
            t.addProperty("description", tab.description);
            t.addProperty("tabType", tab.tabType);
            JsonArray groups = new JsonArray();
            for (Long id : tab.groups) {
                groups.add(groupJson(base, group(id), 1, 0));
            }
            t.add("grouplist", groups);
            tabs.add(t);
        }
        json.add("tablist", tabs);
        return json;
    }

    /**
     * {id, mgType, clientMapper, ext, title, shortdesc, description, images: [{type 4, url}],
     * mlistPg: {pn, ps, total, logId, list}}; ps 0 gives the data's pageSize, and a page past the
     * end has an empty list.
     */
    JsonObject groupJson(String base, Group group, int pn, int ps) {
        JsonObject json = groupHead(base, group);
        int size = ps > 0 ? ps : data.pageSize;
        boolean banners = group.mgType == 101;
        int total = banners ? group.banners.size() : group.apps.size();
        JsonArray list = new JsonArray();
        for (int i = (pn - 1) * size; i >= 0 && i < pn * size && i < total; i++) {
            list.add(banners ? bannerJson(base, group.banners.get(i)) : appJson(base, app(group.apps.get(i))));
        }
        JsonObject page = new JsonObject();
        page.addProperty("pn", pn);
        page.addProperty("ps", size);
        page.addProperty("total", total);
        page.addProperty("logId", "g" + group.id + "-p" + pn + "-" + logIds.incrementAndGet());
        page.add("list", list);
        json.add("mlistPg", page);
        return json;
    }

    /** A group without its page, as a banner that opens it carries it. */
    JsonObject groupHead(String base, Group group) {
        JsonObject json = new JsonObject();
        json.addProperty("id", group.id);
        json.addProperty("mgType", group.mgType);
        if (group.clientMapper != null) {
            json.addProperty("clientMapper", group.clientMapper);
        }
        json.addProperty("ext", "");
        json.addProperty("title", group.title);
        json.addProperty("shortdesc", group.shortdesc);
        json.addProperty("description", group.description);
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.addProperty("type", 4);
        image.addProperty("url", base + "/image/group" + group.id + ".png");
        images.add(image);
        json.add("images", images);
        return json;
    }

    /** {id, name, type, image, app: item} or {..., topic: group without page}. */
    JsonObject bannerJson(String base, Banner banner) {
        JsonObject json = new JsonObject();
        json.addProperty("id", banner.id);
        json.addProperty("name", banner.name);
        json.addProperty("type", banner.type);
        json.addProperty("image", base + "/image/banner" + banner.id + ".png");
        if (banner.app != null) {
            json.add("app", appJson(base, app(banner.app)));
        }
        if (banner.topic != null) {
            json.add("topic", groupHead(base, group(banner.topic)));
        }
        return json;
    }

    /** {id, dataKey, packageName, name, description, icon, rating, openType, url}. */
    JsonObject appJson(String base, App app) {
        JsonObject json = new JsonObject();
        json.addProperty("id", app.id);
        json.addProperty("dataKey", "dk" + app.id);
        json.addProperty("packageName", app.packageName);
        json.addProperty("name", app.name);
        json.addProperty("description", app.description);
        json.addProperty("icon", base + "/icon/" + app.packageName + ".png");
        json.addProperty("rating", app.rating);
        json.addProperty("openType", app.openType);
        json.addProperty("url", base + (app.openType == 0 ? "/app/" : "/go/") + app.packageName);
        return json;
    }

    public Group group(long id) {
        for (Group g : data.groups) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    public App app(String packageName) {
        for (App a : data.apps) {
            if (a.packageName.equals(packageName)) {
                return a;
            }
        }
        return null;
    }

    private static long parseLong(String value, long fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A PNG of one colour, made from the name's hash. */
    static byte[] png(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
