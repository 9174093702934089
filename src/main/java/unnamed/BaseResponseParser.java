/*
 * Base for parsers of responses shaped as a "head" object and a "body" object. parseHead reads the
 * head's status, and only status 1 lets parseBody pull out the body object, which parseResult
 * casts and hands to the subclass's parse. parseHead has to run before parseBody, because the
 * status field it sets gates body parsing.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponseParser<T extends TaskData> extends BaseParser {

    protected final String headField = "head";
    protected final String statusField = "status";
    protected final String dataKeyField = "datakey";
    protected final String timestampField = "timestamp";
    protected final String bodyField = "body";

    private int status;
    private long timestamp;

    @Override
    protected Object parseContent(String content) throws Exception {
        return parseBody(content);
    }

    @Override
    protected final boolean parseHead(String head) {
        try {
            JSONObject json = new JSONObject(head);
            if (json.has(headField)) {
                JSONObject headJson = json.getJSONObject(headField);
                status = readInt(headJson, statusField);
                // Status 1 is success. Any other value goes to onErrorStatus and the method
                // returns false, and a response with no head also returns false.
                if (status == 1) {
                    if (hasKey(headJson, dataKeyField)) {
                        setDataKey(readString(headJson, dataKeyField));
                    }
                    if (hasKey(headJson, timestampField)) {
                        timestamp = readLong(headJson, timestampField);
                    }
                    return true;
                } else {
                    onErrorStatus(status);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    protected JSONObject parseBody(String content) throws JSONException {
        JSONObject body = null;
        // When status is anything but 1, including the initial 0, the body stays null and parse
        // receives null.
        if (status == 1) {
            JSONObject jsonObject = new JSONObject(content);
            body = readObject(jsonObject, this.bodyField);
        }
        return body;
    }

    public abstract T parse(JSONObject body) throws Exception;

    @Override
    public T parseResult(Object body) throws Exception {
        return parse((JSONObject) body);
    }

    @Override
    public boolean isValid() {
        // Only status 2 marks the response invalid, so an unparsed status of 0 still counts as
        // valid.
        return status != 2;
    }
}
