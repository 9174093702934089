package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tabs of one license's project, as the toolbox server answers them. Serializable, so
 * ToolTabActivity can keep it across recreation.
 */
public class Project implements Serializable {

    private static final long serialVersionUID = -2270154388413907216L;

    public long id;
    public final List<ToolTab> tabs = new ArrayList<>();

    /**
     * "id" and "tablist" are required. A tab that fails to parse or has nothing to show is left
     * out, and the rest are kept in order.
     */
    public Project(String license, String child, JSONObject project) throws JSONException {
        this.id = project.getLong("id");
        JSONArray array = project.getJSONArray("tablist");
        for (int i = 0; i < array.length(); i++) {
            try {
                ToolTab tab = new ToolTab(id, license, child, array.getJSONObject(i));
                if (tab.isValid()) {
                    tabs.add(tab);
                }
            } catch (JSONException je) {
                Logger.error("Project", "parse tab failed", je);
            }
        }
    }

    public boolean hasTabs() {
        return !tabs.isEmpty();
    }
}
