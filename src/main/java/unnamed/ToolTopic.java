/*
 * Holds one topic group parsed from JSON together with its page of entries. The constructor copies
 * ids and text and derives the view type. parsePage then turns the page's "list" into ToolBanner
 * objects when mgType is 101, or into ListItem objects otherwise, passing down the parent, topic
 * and own ids, the license, child and log id. ToolTab uses isValid and the static view-type
 * helpers to choose which groups to keep.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolTopic implements Serializable {

    private static final long serialVersionUID = 1934089763810381412L;
    public String viewType = "vertical";
    public long id;
    public long groupId;
    public long topicId;
    public long boardId;
    public long parentId;
    public int mgType;
    public String ext;
    public String title;
    public String shortDesc;
    public String description;
    public String images;
    public final List<ListItem> items = new ArrayList<>();
    public final List<ToolBanner> bannerItems = new ArrayList<>();
    public int pageNum;
    public String license;
    public String child;

    public int total;
    public int pageSize;
    public String logId;

    public ToolTopic() {

    }

    public ToolTopic(long pid, long tid, String license, String child, String logId, JSONObject topic) throws JSONException {
        this.parentId = pid;
        this.topicId = tid;
        this.logId = logId;
        this.license = license;
        this.child = child;
        this.id = topic.getLong("id");
        // mgType and id must be set before parsePage, which branches on mgType and hands id to
        // each entry.
        mgType = topic.getInt("mgType");
        viewType = getViewType(topic);
        ext = topic.optString("ext");
        this.title = topic.optString("title");
        this.shortDesc = topic.optString("shortdesc");
        this.description = topic.optString("description");
        parsePage(topic.optJSONObject("mlistPg"));
        images = ImageUrls.findImageUrl(topic.optJSONArray("images"), 4);
    }

    public boolean isValid() {
        // && binds tighter than ||: mgType 100 or 102 needs at least one list item, 101 needs at
        // least one banner, and any other mgType is never valid.
        return (100 == mgType || 102 == mgType) && items.size() > 0 || 101 == mgType && bannerItems.size() > 0;
    }

    /**
     * groupId and boardId are set only after the page is parsed, and they are not passed to the
     * entries built there.
     */
    public ToolTopic(long pid, long tid, long gid, long bid, String license, String child, String logId, JSONObject topic) throws JSONException {
        this(pid, tid, license, child, logId, topic);
        this.groupId = gid;
        this.boardId = bid;
    }

    public void parsePage(JSONObject page) throws JSONException {
        if (page != null) {
            // "pn" and "ps" are required and throw JSONException out of the constructor; "total"
            // defaults to 0.
            pageNum = page.getInt("pn");
            pageSize = page.getInt("ps");
            total = page.optInt("total", 0);
            // A page-level logId replaces the one given to the constructor before entries are
            // built, so the entries carry it.
            if (page.has("logId")) {
                logId = page.getString("logId");
            }
            JSONArray array = page.optJSONArray("list");
            if (array != null) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject item = array.optJSONObject(i);
                    try {
                        if (mgType == 101) {
                            bannerItems.add(new ToolBanner(parentId, topicId, id, mgType, license, child, logId, item));
                        } else {
                            items.add(new ListItem(parentId, topicId, id, mgType, license, child, logId, item));
                        }
                    } catch (JSONException je) {
                        if (Logger.isEnabled()) {
                            Logger.error("ToolTopic", "parse item failed.", je);
                        }
                    }
                }
            }
        }
    }

    /**
     * "clientMapper" wins when present; otherwise mgType 100 gives vertical, 101 gives banner, and
     * anything else, including a missing mgType read as -1, gives none.
     */
    public static String getViewType(JSONObject topic) {
        int mgt = topic.optInt("mgType", -1);
        String vt;
        if (mgt == 100) {
            vt = topic.optString("clientMapper", "vertical");
        } else if (mgt == 101) { // banner
            vt = topic.optString("clientMapper", "banner");
        } else {
            vt = topic.optString("clientMapper", "none");
        }
        return vt;
    }

    public static boolean isSupportedViewType(String vt) {
        return "banner".equals(vt) || "gold".equals(vt) || "horizontal".equals(vt)
                || "vertical".equals(vt) || "none".equals(vt);
    }

}
