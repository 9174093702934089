package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads one answer in three steps: parseHead checks the head, parseContent takes out the content
 * and parseResult turns it into data. A head with an error status is reported to onErrorStatus.
 */
public abstract class BaseParser {

    private String dataKey;
    private int errorStatus;

    protected abstract boolean parseHead(String content);

    protected abstract Object parseContent(String content) throws Exception;

    public abstract TaskData parseResult(Object content) throws Exception;

    /**
     * False when the answer says there is nothing valid to update.
     */
    public boolean isValid() {
        return true;
    }

    protected void onErrorStatus(int status) {
        errorStatus = status;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getDataKey() {
        return dataKey;
    }

    protected boolean hasKey(JSONObject json, String key) {
        return json.has(key);
    }

    /**
     * A missing key or a JSON null gives null.
     */
    protected String readString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    protected int readInt(JSONObject json, String key) {
        return json.optInt(key);
    }

    protected long readLong(JSONObject json, String key) {
        return json.optLong(key);
    }

    protected float readDecimal(JSONObject json, String key) {
        return (float) json.optDouble(key, 0);
    }

    protected JSONObject readObject(JSONObject json, String key) {
        return json.optJSONObject(key);
    }

    protected JSONArray readArray(JSONObject json, String key) {
        return json.optJSONArray(key);
    }

    protected JSONObject readArrayItem(JSONArray array, int index) {
        return array.optJSONObject(index);
    }
}
