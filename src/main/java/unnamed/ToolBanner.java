package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One banner of a banner topic (mgType 101). It binds either an app ("app") or a topic ("topic");
 * a click opens the app or the topic's "more" screen.
 */
public class ToolBanner implements Serializable {

    private static final long serialVersionUID = -4087516931372204551L;

    public long id;
    public long groupId;
    public String license;
    public String child;
    public String logId;
    public String name;
    public String type;
    public String imageUrl;
    public ListItem toolData;
    public ToolTopic topic;

    /**
     * "id" is required. A failing "app" or "topic" object throws, and ToolTopic.parsePage then
     * skips this banner.
     */
    public ToolBanner(long pid, long tid, long gid, int mgType, String license, String child, String logId, JSONObject item) throws JSONException {
        this.groupId = gid;
        this.license = license;
        this.child = child;
        this.logId = logId;
        this.id = item.getLong("id");
        this.name = item.optString("name");
        this.type = item.optString("type");
        this.imageUrl = item.optString("image");
        JSONObject app = item.optJSONObject("app");
        if (app != null) {
            toolData = new ListItem(pid, tid, gid, mgType, license, child, logId, app);
        }
        JSONObject topicJson = item.optJSONObject("topic");
        if (topicJson != null) {
            topic = new ToolTopic(pid, tid, license, child, logId, topicJson);
        }
    }

    public boolean hasToolData() {
        return toolData != null;
    }

    public boolean hasTopic() {
        return topic != null;
    }

    /**
     * A bound app is usable only with a package name and a URL to open.
     */
    public boolean isValid() {
        return hasToolData() && !TextUtils.isEmpty(toolData.packageName)
                && !TextUtils.isEmpty(toolData.url);
    }
}
