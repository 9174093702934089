package unnamed;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app of a topic page: what the lists show and what a click opens or reports.
 */
public class ListItem implements Serializable {

    private static final long serialVersionUID = 3355180624193742012L;

    public long id;
    public long groupId;
    public String license;
    public String child;
    public String logId;
    public String dataKey;
    public String packageName;
    public String name;
    public String description;
    public String iconUrl;
    public float rating;
    /** 0 opens url, 1 goes to the store or the download path. */
    public int openType;
    public String url;

    /**
     * "packageName" and "name" are required; the other fields default through opt*. pid and tid
     * are the project's and the tab's ids, gid the topic's.
     */
    public ListItem(long pid, long tid, long gid, int mgType, String license, String child, String logId, JSONObject item) throws JSONException {
        this.groupId = gid;
        this.license = license;
        this.child = child;
        this.logId = logId;
        this.id = item.optLong("id");
        this.dataKey = item.optString("dataKey");
        this.packageName = item.getString("packageName");
        this.name = item.getString("name");
        this.description = item.optString("description");
        this.iconUrl = item.optString("icon");
        this.rating = (float) item.optDouble("rating", 0);
        this.openType = item.optInt("openType", 0);
        this.url = item.optString("url");
    }

    /**
     * The item's own fields plus license, child, groupId and logId, so fromJson gives the same item.
     */
    public static JSONObject toJson(ListItem item) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", item.id);
        json.put("dataKey", item.dataKey);
        json.put("packageName", item.packageName);
        json.put("name", item.name);
        json.put("description", item.description);
        json.put("icon", item.iconUrl);
        json.put("rating", item.rating);
        json.put("openType", item.openType);
        json.put("url", item.url);
        json.put("license", item.license);
        json.put("child", item.child);
        json.put("groupId", item.groupId);
        json.put("logId", item.logId);
        return json;
    }

    public static ListItem fromJson(JSONObject json) throws JSONException {
        return new ListItem(0, 0, json.optLong("groupId"), 0, json.optString("license"),
                json.optString("child"), json.optString("logId"), json);
    }
}
