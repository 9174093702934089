/*
 * Builds analytics events and sends each one off as soon as it is logged. Most log methods fill a
 * JSONObject whose detail_event_type names the event. They pass it to the inherited buildEvent
 * with the type "other", or "launch" for logLaunch, and an "active" or "inactive" flag, then turn
 * the result into a string. A new EventLogTask is started at once for that string. A JSONException
 * from any put is printed and that event is not sent. logAccess also reports a screen view through
 * trackScreen.
 */
package unnamed;

import android.content.Context;

import com.beldafen.mobile.client.FunApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends EventLogBuilder for buildEvent, which every method here calls with a null first
 * argument.
 */
public class Analytics extends EventLogBuilder {

    /**
     * Created eagerly when the class loads; the private constructor makes getInstance the only way
     * to reach it.
     */
    private static Analytics instance = new Analytics();

    private Analytics() {
        // Avoid instantiate
    }

    public static Analytics getInstance() {
        return instance;
    }

    /**
     * The launch event carries no detail object, so unlike the other methods it has no JSON step
     * that can throw and no try/catch.
     */
    public void logLaunch(Context host) {
        String event = buildEvent((String) null, "launch",
                (JSONObject) null, "active").toString();
        new EventLogTask(host, event).execute();
    }

    /**
     * "net" holds the code from NetworkUtils.getNetworkType(): 0 none, 1 Wi-Fi, 2 slow mobile, 3
     * faster mobile. The "id" key holds fileName and "name" holds filePath.
     */
    public void logDownloadAdd(Context host, String fileName, String filePath,
                               String url) {
        try {
            JSONObject detail = new JSONObject();
            detail.put("detail_event_type", "downloadAdd");
            detail.put("id", fileName);
            detail.put("name", filePath);
            detail.put("url", url);
            detail.put("net", NetworkUtils.getNetworkType());
            String event = buildEvent((String) null, "other", detail,
                    "active").toString();
            new EventLogTask(host, event).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same keys as logDownloadAdd, including the current network code, under the type
     * downloadFinish.
     */
    public void logDownloadFinish(Context host, String fileName,
                                  String filePath, String url, long totalSize, long totalTime) {
        try {
            JSONObject detail = new JSONObject();
            detail.put("detail_event_type", "downloadFinish");
            detail.put("id", fileName);
            detail.put("name", filePath);
            detail.put("url", url);
            // The network code is read when this event is logged, so it reflects the connection at
            // finish time, not at the moment the download was added.
            detail.put("net", NetworkUtils.getNetworkType());
            String event = buildEvent((String) null, "other", detail,
                    "active").toString();
            new EventLogTask(host, event).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the download events, playGame carries no network code.
     */
    public void logPlayGame(Context host, String fileName, String filePath,
                            String url) {
        try {
            JSONObject detail = new JSONObject();
            detail.put("detail_event_type", "playGame");
            detail.put("id", fileName);
            detail.put("name", filePath);
            detail.put("url", url);
            String event = buildEvent((String) null, "other", detail,
                    "active").toString();
            new EventLogTask(host, event).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON keys differ from the parameter names: initTime is sent as startTime, lastTime as
     * playTime, and downloadOnDynamicMode as isDonwload; loadTime and fps keep their names.
     */
    public void logPlayGameEnd(Context host, String fileName,
                               String filePath, String url, long loadTime, long initTime,
                               long lastTime, int fps, boolean downloadOnDynamicMode) {
        try {
            JSONObject detail = new JSONObject();
            detail.put("detail_event_type", "playGameEnd");
            detail.put("id", fileName);
            detail.put("name", filePath);
            detail.put("url", url);
            detail.put("loadTime", loadTime);
            detail.put("startTime", initTime);
            detail.put("playTime", lastTime);
            detail.put("fps", fps);
            detail.put("isDonwload", downloadOnDynamicMode);
            String event = buildEvent((String) null, "other", detail,
                    "active").toString();
            new EventLogTask(host, event).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A shown push goes out flagged inactive while a clicked push (logPushClick) goes out flagged
     * active; both carry the tagId beside the file fields.
     */
    public void logPushShow(Context host, String fileName, String filePath,
                            String url, String tagId) {
        try {
            JSONObject detail = new JSONObject();
            detail.put("detail_event_type", "pushShow");
            detail.put("id", fileName);
            detail.put("name", filePath);
            detail.put("url", url);
            detail.put("tagId", tagId);

            String event = buildEvent((String) null, "other", detail,
                    "inactive").toString();
            new EventLogTask(host, event).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logPushClick(Context host, String fileName, String filePath,
                             String url, String tagId) {
        try {
            JSONObject detail = new JSONObject();
            detail.put("detail_event_type", "pushClick");
            detail.put("id", fileName);
            detail.put("name", filePath);
            detail.put("url", url);
            detail.put("tagId", tagId);

            String event = buildEvent((String) null, "other", detail,
                    "active").toString();
            new EventLogTask(host, event).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logShortcutClick(Context host, String fileName,
                                 String filePath, String url) {
        try {
            JSONObject detail = new JSONObject();
            detail.put("detail_event_type", "shortcutClick");
            detail.put("id", fileName);
            detail.put("name", filePath);
            detail.put("url", url);
            String event = buildEvent((String) null, "other", detail,
                    "active").toString();
            new EventLogTask(host, event).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The detail object holds only the soLibError type, and the event is flagged inactive.
     */
    public void logSoLibError(Context host, String extraData) {
        try {
            JSONObject detail = new JSONObject();
            detail.put("detail_event_type", "soLibError");
            String event = buildEvent((String) null, "other", detail,
                    "inactive").toString();
            new EventLogTask(host, event).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * termOfServices is sent under the key term; source, content and campaign keep their names,
     * and the event is flagged inactive.
     */
    public void logActivate(Context host, String source, String content,
                            String campaign, String termOfServices) {
        try {
            JSONObject detail = new JSONObject();
            detail.put("detail_event_type", "activate");
            detail.put("source", source);
            detail.put("content", content);
            detail.put("campaign", campaign);
            detail.put("term", termOfServices);
            String event = buildEvent((String) null, "other", detail,
                    "inactive").toString();
            new EventLogTask(host, event).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Click and access events repeat the event name in both detail_event_type and type and add a
     * fixed channel string. The parameters are renamed on the way out: screen becomes page, id
     * becomes modId and name becomes position, while sort and linkIndex keep their names.
     */
    public void logClick(Context activity, String screen, String id,
                         String name, String sort, String linkIndex) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("detail_event_type", "click");
            extra.put("type", "click");
            extra.put("channel", "beldafen_android");
            extra.put("page", screen);
            extra.put("modId", id);
            extra.put("position", name);
            extra.put("sort", sort);
            extra.put("linkIndex", linkIndex);

            String event = buildEvent((String) null, "other", extra,
                    "active").toString();
            new EventLogTask(activity, event).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * trackScreen runs before the JSON is built, so the tracker hit is sent even when a later put
     * throws and the EventLogTask event is dropped.
     */
    public void logAccess(Context host, String screenId) {
        trackScreen(screenId);

        try {
            JSONObject extra = new JSONObject();
            extra.put("detail_event_type", "access");
            extra.put("type", "access");
            extra.put("channel", "beldafen_android");
            extra.put("page", screenId);
            String event = buildEvent((String) null, "other", extra,
                    "active").toString();
            new EventLogTask(host, event).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flagged inactive, like pushShow, soLibError, activate and netSpeed; timeSpend goes out
     * unchanged under the key time.
     */
    public void logRequestTime(Context host, String actionName, long timeSpend) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("detail_event_type", "requestTime");
            extra.put("action", actionName);
            extra.put("time", timeSpend);
            String event = buildEvent((String) null, "other", extra,
                    "inactive").toString();
            new EventLogTask(host, event).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the screen name on the application's APP_TRACKER, then sends a hit built by
     * HitBuilders.ScreenViewBuilder through that tracker. No EventLogTask event is sent from here;
     * logAccess pairs the two.
     */
    public void trackScreen(String screenName) {
        Tracker tracker = FunApplication.getInstance().getTracker(
                FunApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Records one speed measurement: file size, connect and transfer times, the getNetworkType
     * code, and the wall-clock time in epoch milliseconds when the event is logged.
     */
    public void logNetSpeed(Context context, long size, long connectTime, long transTime) {

        try {
            JSONObject extra = new JSONObject();
            extra.put("detail_event_type", "netSpeed");
            extra.put("fileSize", size);
            extra.put("connectTime", connectTime);
            extra.put("transTime", transTime);
            extra.put("netType", NetworkUtils.getNetworkType());
            extra.put("timestamp", System.currentTimeMillis());
            String event = buildEvent((String) null, "other", extra,
                    "inactive").toString();
            new EventLogTask(context, event).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
