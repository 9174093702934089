/*
 * Builds a tab from a server JSON object: it reads the tab's fields, then walks its "grouplist"
 * array and turns supported groups into ToolTopic objects. At most one banner topic is kept at the
 * front, the first valid vertical topic is held apart in verticalTopic, and other valid topics are
 * appended in order. Once ten topics are collected it stops adding and scans the remaining groups
 * only for a vertical topic. isValid reports whether anything usable was built.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolTab implements Serializable {

    private static final long serialVersionUID = 6962505965657847548L;
    public long parentId;
    public String license;
    public String child;

    public long tabId;
    public String logId = "";
    public String title;
    public String shortDesc;
    public String description;
    public String tabType;

    public List<ToolTopic> topics = new ArrayList<>();
    public ToolTopic verticalTopic;

    public ToolTab() {

    }

    public ToolTab(long pid, String license, String child, JSONObject tab) throws JSONException {
        this.parentId = pid;
        this.license = license;
        this.child = child;
        this.tabId = tab.getLong("id");
        this.logId = tab.getString("logId");
        this.title = tab.getString("title");
        this.shortDesc = tab.optString("shortdesc");
        this.description = tab.optString("description");
        tabType = tab.optString("tabType");

        boolean hasBanner = false;
        JSONArray groups = tab.getJSONArray("grouplist");
        final int groupsLen = groups.length();
        int i = 0;
        // The cap counts the banner too; i is advanced before the try, so a skipped or failing
        // group is never read again.
        while (i < groupsLen && topics.size() < 10) {
            JSONObject group = groups.getJSONObject(i);
            i++;
            try {
                String vt = ToolTopic.getViewType(group);
                if (ToolTopic.isSupportedViewType(vt)) {
                    ToolTopic topic;
                    // Gold groups are skipped whenever ToolGate.isGoldEnabled returns false.
                    if ("gold".equals(vt)) {
                        if (!ToolGate.isGoldEnabled()) {
                            continue;
                        }
                        topic = new ToolTopic(pid, tabId, license, child, logId, group);
                    } else if ("horizontal".equals(vt) || "vertical".equals(vt)) {
                        topic = new ToolTopic(pid, tabId, license, child, logId, group);
                    } else if ("banner".equals(vt)) {
                        // Any later banner group is ignored, and this banner is added without an
                        // isValid check.
                        if (!hasBanner) { // 顶部固定唯一banner位
                            ToolTopic bannerTopic = new ToolTopic(pid, tabId, license, child, logId, group);
                            topics.add(0, bannerTopic);
                            hasBanner = true;
                        }
                        continue;
                    } else {
                        Logger.debug("ToolTab", "Unknown topic type = " + vt);
                        continue;
                    }
                    if (topic.isValid()) {
                        // Example: groups [vertical A, vertical B], both valid, make A the
                        // verticalTopic and put B into topics.
                        if (verticalTopic == null && "vertical".equals(vt)) {
                            verticalTopic = topic;
                        } else {
                            topics.add(topic);
                        }
                    }
                }
            } catch (JSONException je) {
                Logger.error("ToolTab", "parse item failed", je);
            }
        }
        // Example: twelve valid horizontal groups fill topics at i = 10, so groups 10 and 11 are
        // checked only for a vertical one.
        if (verticalTopic == null) {
            while (i < groupsLen) {
                JSONObject group = groups.getJSONObject(i);
                i++;
                try {
                    String vt = ToolTopic.getViewType(group);
                    if ("vertical".equals(vt)) {
                        ToolTopic topic = new ToolTopic(pid, tabId, license, child, logId, group);
                        if (topic.isValid()) {
                            verticalTopic = topic;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    Logger.debug("ToolTab", "parse item failed: " + group);
                }
            }
        }
    }

    /**
     * Rechecks validity because the banner topic was added unchecked; a tab holding only an
     * invalid banner is not valid.
     */
    public boolean isValid() {
        if (topics != null) {
            for (ToolTopic topic : topics) {
                if (topic.isValid()) {
                    return true;
                }
            }
        }
        return verticalTopic != null && verticalTopic.isValid();
    }
}
