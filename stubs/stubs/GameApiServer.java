/*
 * Stand-in for the game API server games-api.example (FunApi.apiUrl = {baseUrl}/beldafen).
 * Answers are computed from GameData: the parser calls (/startup, /msg, /click) in the envelope
 * {"head":{"status","datakey","timestamp"},"body":{..}}, the Gson calls (/h5, /h5/listData,
 * /h5/cate, /h5/info, /h5/search, /h5/shake, /h5/adData, /config) as plain JSON. "dbg" picks a part
 * of the page: "pageInfo" is the whole page, "pageInfo.list" its member list, "root.x" the member x.
 * Likes (/click) are counted in `likes` (id -> count), starting from each game's likes.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GameApiServer implements HttpHandler {

    public static final String HOST = "games-api.example";
    private static final String PREFIX = "/beldafen";

    public final Map<String, Integer> likes = new ConcurrentHashMap<String, Integer>();
    private final GameData data;
    private final GameFilesServer files;
    private final AtomicInteger adTurn = new AtomicInteger();

    public GameApiServer(GameData data, GameFilesServer files) {
        this.data = data;
        this.files = files;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = StubServer.request(ex).path;
        Map<String, String> p = StubServer.params(ex);
        if (!path.startsWith(PREFIX + "/")) {
            notFound(ex, path);
            return;
        }
        switch (path.substring(PREFIX.length())) {
            case "/startup":
                envelope(ex, 1, null, startup(p.get("app_version")));
                break;
            case "/msg":
                push(ex, p.get("data_key"));
                break;
            case "/click":
                click(ex, p);
                break;
            case "/h5":
                answer(ex, home(p), p.get("dbg"));
                break;
            case "/h5/listData":
                answer(ex, listData(p), p.get("dbg"));
                break;
            case "/h5/cate":
                answer(ex, categories(), p.get("dbg"));
                break;
            case "/h5/info":
                answer(ex, info(p.get("id")), p.get("dbg"));
                break;
            case "/h5/search":
                answer(ex, search(p), p.get("dbg"));
                break;
            case "/h5/shake":
                answer(ex, shake(), p.get("dbg"));
                break;
            case "/h5/adData":
                answer(ex, adData(p.get("adtype")), p.get("dbg"));
                break;
            case "/config":
                answer(ex, config(), p.get("dbg"));
                break;
            default:
                notFound(ex, path);
        }
    }

    // ---- parser calls ----

    private Map<String, Object> startup(String appVersion) {
        GameData.Startup s = data.startup;
        Map<String, Object> version = new LinkedHashMap<String, Object>();
        version.put("update", appVersion != null && isOlder(appVersion, s) ? s.update : 0);
        version.put("name", s.name);
        version.put("msg", s.msg);
        version.put("confirm", s.confirm);
        version.put("cancel", s.cancel);
        version.put("url", GameFilesServer.apkUrl(s.apk));
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("version_control", version);
        body.put("popup_control", s.popup_control);
        return body;
    }

    /** The message after the one whose key the app sends; the newest again when it has that one. */
    private void push(HttpExchange ex, String dataKey) throws IOException {
        if (data.push.isEmpty()) {
            envelope(ex, 1, dataKey, null);
            return;
        }
        int next = 0;
        for (int i = 0; i < data.push.size(); i++) {
            if (("msg-" + data.push.get(i).id).equals(dataKey)) {
                next = Math.min(i + 1, data.push.size() - 1);
            }
        }
        GameData.Push m = data.push.get(next);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        GameData.Game g = m.game == null ? null : data.game(m.game);
        GameData.Tag t = m.tag == null ? null : data.tag(m.tag);
        body.put("id", g != null ? g.id : m.id);
        body.put("title", m.title);
        body.put("msg", m.msg);
        body.put("ticker", m.ticker);
        if (t != null) {
            body.put("tagId", t.id);
            body.put("tagName", t.title);
        }
        if (g != null) {
            body.put("url", GameFilesServer.playUrl(g.id));
            body.put("orientation", g.isHorizontal);
            body.put("downloadUrl", GameFilesServer.zipUrl(g.id));
            body.put("score", g.score);
            body.put("imgUrl", GameFilesServer.imageUrl(g.id + "-icon"));
            body.put("name", g.name);
            body.put("fileSize", fileSize(g));
            body.put("playNum", g.playNum);
            body.put("isCpGame", g.isCpGame);
        }
        body.put("showtime", System.currentTimeMillis() / 1000 + m.delay);
        body.put("at", m.at);
        body.put("showImg", GameFilesServer.imageUrl("push-" + m.id));
        envelope(ex, 1, "msg-" + m.id, body);
    }

    /** func 1 adds step likes to the game, func 0 only reads; the count is answered. */
    private void click(HttpExchange ex, Map<String, String> p) throws IOException {
        final String id = p.get("id");
        if (id == null || id.isEmpty()) {
            envelope(ex, 2, null, null);
            return;
        }
        final int step = intParam(p, "step", 1);
        int count;
        if ("1".equals(p.get("func"))) {
            count = likes.compute(id, (k, v) -> (v == null ? baseLikes(id) : v) + step);
        } else {
            count = likes(id);
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("count", count);
        envelope(ex, 1, null, body);
    }

    // ---- Gson calls ----

    private Map<String, Object> home(Map<String, String> p) {
        String type = p.containsKey("type") ? p.get("type") : "all";
        int pn = intParam(p, "pn", 1);
        int rn = intParam(p, "rn", 10);
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        if (type.equals("all") || type.equals("new")) {
            List<GameData.Game> newest = new ArrayList<GameData.Game>(data.games);
            newest.sort(Comparator.comparing((GameData.Game g) -> g.added).reversed());
            list.put("new", page(newest, pn, rn));
        }
        if (type.equals("all") || type.equals("recommend")) {
            List<GameData.Game> recommend = new ArrayList<GameData.Game>();
            for (GameData.Game g : data.games) {
                if (g.recommend) {
                    recommend.add(g);
                }
            }
            list.put("recommend", page(recommend, pn, rn));
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        if (type.equals("all")) {
            List<Object> focus = new ArrayList<Object>();
            for (GameData.Game g : data.games) {
                if (g.focus) {
                    focus.add(game(g));
                }
            }
            page.put("focus", focus);
        }
        page.put("list", list);
        return page;
    }

    private Map<String, Object> listData(Map<String, String> p) {
        List<GameData.Game> games = new ArrayList<GameData.Game>();
        for (GameData.Game g : data.games) {
            if (p.containsKey("tagId") ? g.tags.contains(p.get("tagId")) : g.topics.contains(p.get("groupId"))) {
                games.add(g);
            }
        }
        return page(games, intParam(p, "pn", 1), intParam(p, "rn", 10));
    }

    private Map<String, Object> categories() {
        List<Object> tagList = new ArrayList<Object>();
        for (GameData.Tag t : data.tags) {
            tagList.add(map("id", t.id, "title", t.title, "imgUrl", GameFilesServer.imageUrl("tag-" + t.id)));
        }
        List<Object> themeList = new ArrayList<Object>();
        for (GameData.Topic t : data.topics) {
            themeList.add(map("id", t.id, "name", t.name, "cover_pic", GameFilesServer.imageUrl("topic-" + t.id)));
        }
        return map("tagList", tagList, "themeList", themeList);
    }

    private Map<String, Object> info(String id) {
        GameData.Game g = id == null ? null : data.game(id);
        if (g == null) {
            return null;
        }
        List<Object> pictures = new ArrayList<Object>();
        for (int i = 1; i <= 3; i++) {
            pictures.add(map("original_picture", GameFilesServer.imageUrl(g.id + "-shot" + i),
                    "internal_picture", GameFilesServer.imageUrl(g.id + "-shot" + i + "-small")));
        }
        List<Object> recommend = new ArrayList<Object>();
        for (GameData.Game other : data.games) {
            if (other != g && recommend.size() < 5 && !Collections.disjoint(other.tags, g.tags)) {
                recommend.add(game(other));
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("basicInfo", game(g));
        page.put("pictureList", pictures);
        if (data.infoAd != null) {
            page.put("infoAd", h5Ad(data.infoAd));
        }
        page.put("recommendList", recommend);
        return page;
    }

    private Map<String, Object> search(Map<String, String> p) {
        String key = p.containsKey("key") ? p.get("key").trim().toLowerCase(Locale.ROOT) : "";
        List<GameData.Game> found = new ArrayList<GameData.Game>();
        for (GameData.Game g : data.games) {
            if (!key.isEmpty() && g.name.toLowerCase(Locale.ROOT).contains(key)) {
                found.add(g);
            }
        }
        return map("search", page(found, intParam(p, "pn", 1), intParam(p, "rn", 10)));
    }

    /** data.shakeGames games picked at random, and the ads of type "shake". */
    private Map<String, Object> shake() {
        List<GameData.Game> games = new ArrayList<GameData.Game>(data.games);
        Collections.shuffle(games);
        List<Object> shakeGames = new ArrayList<Object>();
        for (GameData.Game g : games.subList(0, Math.min(data.shakeGames, games.size()))) {
            shakeGames.add(game(g));
        }
        List<Object> shakeAds = new ArrayList<Object>();
        for (GameData.Ad a : data.adsOfType("shake")) {
            shakeAds.add(adBean(a));
        }
        return map("shakeGames", shakeGames, "shakeAds", shakeAds);
    }

    /** The ads of that type in turn. */
    private Map<String, Object> adData(String adtype) {
        List<GameData.Ad> ads = data.adsOfType(String.valueOf(adtype));
        if (ads.isEmpty()) {
            return null;
        }
        return adBean(ads.get(Math.floorMod(adTurn.getAndIncrement(), ads.size())));
    }

    private Map<String, Object> config() {
        List<Object> words = new ArrayList<Object>();
        for (GameData.HotWord w : data.hotWords) {
            String content = w.key;
            if ("tag".equals(w.type) && data.tag(w.link) != null) {
                content = data.tag(w.link).title;
            } else if ("theme".equals(w.type) && data.topic(w.link) != null) {
                content = data.topic(w.link).name;
            }
            words.add(map("key", w.key, "type", w.type, "link", w.link, "content", content));
        }
        return map("searchHotWords", words, "fbAdChannels", data.fbAdChannels, "shakeDot", data.shakeDot);
    }

    // ---- beans ----

    /** H5GameBean */
    private Map<String, Object> game(GameData.Game g) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", g.id);
        m.put("name", g.name);
        m.put("icon_pic", GameFilesServer.imageUrl(g.id + "-icon"));
        m.put("focusImage", GameFilesServer.imageUrl(g.id + "-focus"));
        m.put("score", g.score);
        m.put("playNum", g.playNum);
        m.put("play_url", GameFilesServer.playUrl(g.id));
        m.put("likeNum", likes(g.id));
        m.put("downloadUrl", GameFilesServer.zipUrl(g.id));
        m.put("isHorizontal", g.isHorizontal);
        m.put("originalImg", GameFilesServer.imageUrl(g.id + "-original"));
        m.put("bigPic", GameFilesServer.imageUrl(g.id + "-big"));
        m.put("isCpGame", g.isCpGame);
        m.put("fileSize", fileSize(g));
        m.put("intro", g.intro);
        if (g.ad != null) {
            m.put("ad", h5Ad(g.ad));
        }
        if (g.likeAd != null && data.ad(g.likeAd) != null) {
            m.put("gameLikeAd", adBean(data.ad(g.likeAd)));
        }
        return m;
    }

    /** H5GameAd: content is the tag's or topic's title, the link itself otherwise. */
    private Map<String, Object> h5Ad(Map<String, String> ad) {
        String type = ad.get("type");
        String link = ad.get("link");
        String content = link;
        if ("tag".equals(type) && data.tag(link) != null) {
            content = data.tag(link).title;
        } else if ("theme".equals(type) && data.topic(link) != null) {
            content = data.topic(link).name;
        }
        String image = GameFilesServer.imageUrl("ad-" + type + "-" + String.valueOf(link).replaceAll("\\W", "_"));
        return map("image", image, "type", type, "link", link, "content", content);
    }

    /** AdBean */
    private Map<String, Object> adBean(GameData.Ad a) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("name", a.name);
        m.put("score", a.score);
        m.put("intro", a.intro);
        m.put("banner_image_url", GameFilesServer.imageUrl(a.id + "-banner"));
        m.put("icon_image_url", GameFilesServer.imageUrl(a.id + "-icon"));
        m.put("payout", a.payout);
        m.put("countries", a.countries);
        m.put("adtype", a.adtype);
        m.put("ad_platfrom", a.ad_platfrom);
        m.put("url", a.url);
        m.put("category", a.category);
        return m;
    }

    /** H5ListDataBean {list, count} of page pn (from 1) of rn games. */
    private Map<String, Object> page(List<GameData.Game> games, int pn, int rn) {
        List<Object> list = new ArrayList<Object>();
        int from = Math.max(0, (pn - 1) * Math.max(rn, 0));
        for (int i = from; i < games.size() && i < from + rn; i++) {
            list.add(game(games.get(i)));
        }
        return map("list", list, "count", games.size());
    }

    // ---- helpers ----

    public int likes(String id) {
        Integer count = likes.get(id);
        return count != null ? count : baseLikes(id);
    }

    private int baseLikes(String id) {
        GameData.Game g = data.game(id);
        return g == null ? 0 : g.likes;
    }

    private String fileSize(GameData.Game g) {
        try {
            double kb = files.zip(g).length / 1024.0;
            return kb < 1024 ? String.format(Locale.US, "%.1fK", kb) : String.format(Locale.US, "%.1fM", kb / 1024);
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean isOlder(String appVersion, GameData.Startup s) {
        if (appVersion.matches("\\d+")) {
            return Integer.parseInt(appVersion) < s.versionCode;
        }
        String[] a = appVersion.split("\\.");
        String[] b = s.versionName.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? leadingNumber(a[i]) : 0;
            int y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static int leadingNumber(String s) {
        String digits = s.replaceFirst("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static int intParam(Map<String, String> p, String name, int otherwise) {
        try {
            return Integer.parseInt(p.get(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            m.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return m;
    }

    private static void envelope(HttpExchange ex, int status, String dataKey, Object body) throws IOException {
        Map<String, Object> head = new LinkedHashMap<String, Object>();
        head.put("status", status);
        head.put("datakey", dataKey);
        head.put("timestamp", System.currentTimeMillis() / 1000);
        StubServer.sendJson(ex, 200, map("head", head, "body", body));
    }

    /** The part of page that dbg names; 404 when there is no such page or part. */
    @SuppressWarnings("unchecked")
    private static void answer(HttpExchange ex, Object page, String dbg) throws IOException {
        if (dbg != null) {
            String[] names = dbg.split("\\.");
            for (int i = 1; i < names.length; i++) {
                page = page instanceof Map ? ((Map<String, Object>) page).get(names[i]) : null;
            }
        }
        if (page == null) {
            StubServer.send(ex, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.sendJson(ex, 200, page);
        }
    }

    private static void notFound(HttpExchange ex, String path) throws IOException {
        StubServer.send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
    }
}
