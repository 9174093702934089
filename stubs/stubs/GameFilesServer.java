/*
 * Stand-in for the game content host games.example, whose URLs the game API hands out: play pages
 * /play/ID/index.html, game zips /zip/ID.zip (index.html at the root plus an assets file of the
 * game's sizeKb; Range resume), images /img/NAME.png, the update APK /app/NAME (Range resume, or
 * chunked without a length when startup.apkChunked is set), the
 * login page /startauth?game=ID (-> /startauth/done posts {user, token, game} to the opener),
 * ad pages /promo/ID.html and /help.html. Files are built from GameData on first use.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class GameFilesServer implements HttpHandler {

    public static final String HOST = "games.example";
    private static final String BASE = "http://" + HOST;

    private final GameData data;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    public GameFilesServer(GameData data) {
        this.data = data;
    }

    public static String playUrl(String id) {
        return BASE + "/play/" + id + "/index.html";
    }

    public static String zipUrl(String id) {
        return BASE + "/zip/" + id + ".zip";
    }

    public static String imageUrl(String name) {
        return BASE + "/img/" + name + ".png";
    }

    public static String apkUrl(String name) {
        return BASE + "/app/" + name;
    }

    /** The zip of a game, built once. */
    public byte[] zip(GameData.Game game) throws IOException {
        byte[] zip = files.get("zip/" + game.id);
        if (zip == null) {
            byte[] assets = new byte[game.sizeKb * 1024];
            new Random(game.id.hashCode()).nextBytes(assets);
            zip = zipOf("index.html", page(game).getBytes(StandardCharsets.UTF_8), "assets.bin", assets);
            files.put("zip/" + game.id, zip);
        }
        return zip;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = StubServer.request(ex).path;
        Map<String, String> params = StubServer.params(ex);
        Matcher m;
        if ((m = Pattern.compile("/play/([^/]+)/index\\.html").matcher(path)).matches() && data.game(m.group(1)) != null) {
            html(ex, page(data.game(m.group(1))));
        } else if ((m = Pattern.compile("/zip/([^/]+)\\.zip").matcher(path)).matches() && data.game(m.group(1)) != null) {
            StubServer.sendFile(ex, "application/zip", zip(data.game(m.group(1))));
        } else if ((m = Pattern.compile("/img/([\\w-]+)\\.png").matcher(path)).matches()) {
            StubServer.send(ex, 200, "image/png", image(m.group(1)));
        } else if (data.startup != null && path.equals("/app/" + data.startup.apk) && data.startup.apkChunked) {
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(apk());
            ex.getResponseBody().close();
        } else if (data.startup != null && path.equals("/app/" + data.startup.apk)) {
            StubServer.sendFile(ex, "application/vnd.android.package-archive", apk());
        } else if (path.equals("/startauth")) {
            html(ex, "<html><body><h1>Sign in</h1><form action=\"/startauth/done\" method=\"get\">"
                    + "<input type=\"hidden\" name=\"game\" value=\"" + esc(params.get("game")) + "\">"
                    + "<input name=\"user\" id=\"user\"><button type=\"submit\" id=\"login\">Sign in</button>"
                    + "</form></body></html>");
        } else if (path.equals("/startauth/done") && params.get("user") != null && !params.get("user").isEmpty()) {
            String message = StubServer.GSON.toJson(Map.of("user", params.get("user"),
                    "token", Integer.toHexString(("token:" + params.get("user")).hashCode()),
                    "game", String.valueOf(params.get("game"))));
            html(ex, "<html><body><p>Signed in as " + esc(params.get("user")) + "</p><script>"
                    + "opener.postMessage(" + StubServer.GSON.toJson(message).replace("<", "\\u003c") + ", location.href);"
                    + "beldafen.close();</script></body></html>");
        } else if ((m = Pattern.compile("/promo/([^/]+)\\.html").matcher(path)).matches() && data.ad(m.group(1)) != null) {
            GameData.Ad ad = data.ad(m.group(1));
            html(ex, "<html><body><h1>" + esc(ad.name) + "</h1><p>" + esc(ad.intro) + "</p></body></html>");
        } else if (path.equals("/help.html")) {
            StringBuilder list = new StringBuilder();
            for (GameData.Game g : data.games) {
                list.append("<li><a href=\"").append(playUrl(g.id)).append("\">").append(esc(g.name)).append("</a></li>");
            }
            html(ex, "<html><body><h1>Help</h1><p>Tap a game to play it.</p><ul>" + list + "</ul></body></html>");
        } else {
            StubServer.send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The game's page: its name, intro and a tap counter; it tells the app's JS bridge when it runs. */
    String page(GameData.Game game) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(game.name) + "</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<h1 id=\"name\">" + esc(game.name) + "</h1><p id=\"intro\">" + esc(game.intro) + "</p>"
                + "<button id=\"tap\" onclick=\"score++;document.getElementById('score').innerHTML=score;\">Tap</button>"
                + " <span id=\"score\">0</span>"
                + "<p><a id=\"login\" href=\"" + BASE + "/startauth?game=" + game.id + "\">Sign in</a>"
                + " <a id=\"download\" href=\"javascript:window.beldafen&&beldafen.download()\">Download</a></p>"
                + "<script>var score=0;if(window.beldafen){beldafen.pageStart();}"
                + "window.onload=function(){if(window.beldafen){beldafen.pageLoaded();}};</script>"
                + "</body></html>";
    }

    private byte[] apk() throws IOException {
        byte[] apk = files.get("apk/" + data.startup.apk);
        if (apk == null) {
            byte[] filler = new byte[data.startup.apkKb * 1024];
            new Random(data.startup.versionCode).nextBytes(filler);
            String about = "stand-in update package " + data.startup.versionName + " (" + data.startup.versionCode + ")";
            // The package built here holds only about.txt and a random classes.bin, with no
            // AndroidManifest.xml and no signature, so Android's package installer rejects it,
            // unlike the update APK it imitates; only its download, length handling and Range
            // resume behave as a real file would.
            apk = zipOf("about.txt", about.getBytes(StandardCharsets.UTF_8), "classes.bin", filler);
            files.put("apk/" + data.startup.apk, apk);
        }
        return apk;
    }

    /** A 96x96 PNG in a colour taken from the name. */
    private byte[] image(String name) throws IOException {
        byte[] png = files.get("img/" + name);
        if (png == null) {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
            for (int y = 0; y < 96; y++) {
                for (int x = 0; x < 96; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            files.put("img/" + name, png);
        }
        return png;
    }

    static byte[] zipOf(Object... namesAndBytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndBytes.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) namesAndBytes[i]));
                zip.write((byte[]) namesAndBytes[i + 1]);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static void html(HttpExchange ex, String html) throws IOException {
        StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
