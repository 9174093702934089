package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects key-value pairs into one JSON object; toString gives its text.
 */
public class JsonBuilder {
    private JSONObject json = new JSONObject();

    public void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
