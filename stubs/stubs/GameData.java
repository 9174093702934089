/*
 * Data of the stand-in game servers (GameApiServer, GameFilesServer): read from games.json beside
 * this file (class path resource stubs/games.json, else the file stubs/stubs/games.json under the
 * working directory). Public fields: tests may change them on a running server.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameData {

    public static class Game {
        public String id;
        public String name;
        public String intro;
        public List<String> tags = new ArrayList<String>();
        public List<String> topics = new ArrayList<String>();
        public float score;
        public String playNum;
        public int likes;
        public int sizeKb;
        public int isHorizontal;
        public int isCpGame;
        /** yyyy-MM-dd; the "new" list is ordered by it, newest first */
        public String added;
        public boolean focus;
        public boolean recommend;
        /** list ad shown with the game: {type: tag|theme|link, link: tag id, topic id or URL} */
        public Map<String, String> ad;
        /** id of an entry of ads, shown as the game's promotion */
        public String likeAd;
    }

    public static class Tag {
        public String id;
        public String title;
    }

    public static class Topic {
        public String id;
        public String name;
    }

    public static class HotWord {
        public String key;
        public String type;
        public String link;
    }

    public static class Ad {
        public String id;
        public String name;
        public String score;
        public String intro;
        public String payout;
        public String countries;
        public String adtype;
        public String ad_platfrom;
        public String url;
        public String category;
    }

    public static class Push {
        public String id;
        public int at;
        public String game;
        public String tag;
        public String title;
        public String msg;
        public String ticker;
        /** seconds after the request at which the message is to be shown */
        public long delay;
    }

    public static class Startup {
        public String versionName;
        public int versionCode;
        public int update;
        public String apk;
        public int apkKb;
        /** the APK sent chunked, without its length, as a compressing server sends it */
        public boolean apkChunked;
        public String name;
        public String msg;
        public String confirm;
        public String cancel;
        public Popup popup_control;
    }

    /** the rating prompt, answered as it is */
    public static class Popup {
        public int popup;
        public String name;
        public String msg;
        public String confirm;
        public String cancel;
        public int day;
    }

    public List<Tag> tags = new ArrayList<Tag>();
    public List<Topic> topics = new ArrayList<Topic>();
    public List<Game> games = new ArrayList<Game>();
    public List<HotWord> hotWords = new ArrayList<HotWord>();
    public Map<String, String> infoAd;
    public List<Ad> ads = new ArrayList<Ad>();
    public int shakeGames;
    public List<Push> push = new ArrayList<Push>();
    public Startup startup;
    public List<String> fbAdChannels = new ArrayList<String>();
    public long shakeDot;
    public int probeKb;

    public static GameData load() throws IOException {
        InputStream in = GameData.class.getResourceAsStream("games.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs", "stubs", "games.json"));
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return StubServer.GSON.fromJson(reader, GameData.class);
        }
    }

    public Game game(String id) {
        for (Game g : games) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    public Tag tag(String id) {
        for (Tag t : tags) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    public Topic topic(String id) {
        for (Topic t : topics) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    public Ad ad(String id) {
        for (Ad a : ads) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    public List<Ad> adsOfType(String adtype) {
        List<Ad> list = new ArrayList<Ad>();
        for (Ad a : ads) {
            if (a.adtype.equals(adtype)) {
                list.add(a);
            }
        }
        return list;
    }
}
