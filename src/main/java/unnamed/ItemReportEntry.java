/*
 * Report entry tied to a ListItem, with JSON conversion that stores the level, the entry text and
 * the item under "data".
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemReportEntry extends ReportEntry {

    public ListItem item;

    /**
     * License and child are taken from the item, so item must not be null.
     */
    public ItemReportEntry(String entry, int level, ListItem item) {
        super(item.license, item.child, entry, level);
        this.item = item;
    }

    public String getDataKey() {
        return this.item.dataKey;
    }

    /**
     * License and child are not written here; fromJson takes them back from the decoded item
     * through the constructor.
     */
    public static JSONObject toJson(ItemReportEntry data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("level", data.level);
        json.put("entry", data.entry);
        json.put("data", ListItem.toJson(data.item));
        return json;
    }

    /**
     * A missing "entry", "level" or "data" key makes the getters throw JSONException.
     */
    public static ItemReportEntry fromJson(JSONObject json) throws JSONException {
        String entry = json.getString("entry");
        int level = json.getInt("level");
        ListItem item = ListItem.fromJson(json.getJSONObject("data"));
        return new ItemReportEntry(entry, level, item);
    }
}
