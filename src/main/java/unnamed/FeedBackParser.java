/*
 * Parses the feedback endpoint's flat response. parseHead records the top-level error_no,
 * parseData keeps the whole JSON only when that number is 0, and parseFeedback turns the kept JSON
 * into a FeedBackBean.
 */
package unnamed;

import com.beldafen.mobile.client.beans.FeedBackBean;

import org.json.JSONObject;

public class FeedBackParser extends BaseParser {

    /**
     * -1 means no head has been parsed yet, and parseData treats it like any nonzero error.
     */
    private int errorNo = -1;

    @Override
    public TaskData parseResult(Object o) throws Exception {
        return parseFeedback((JSONObject) o);
    }

    @Override
    protected Object parseContent(String paramString) throws Exception {
        return parseData(paramString);
    }

    /**
     * Returns true whenever error_no is present, whatever its value. Invalid JSON or a missing key
     * returns false and leaves errorNo unchanged.
     */
    @Override
    protected boolean parseHead(String paramString) {
        try {
            JSONObject json = new JSONObject(paramString);
            if (json.has("error_no")) {
                this.errorNo = json.getInt("error_no");
                return true;
            }
        } catch (Exception localException) {
        }
        return false;
    }


    protected JSONObject parseData(String paramString)
            throws Exception {
        JSONObject json = null;
        // Any errorNo other than 0 yields null.
        if (this.errorNo == 0) {
            json = new JSONObject(paramString);
        }
        return json;
    }


    /**
     * A null input or a missing error_no gives null rather than a failed bean. Input that reaches
     * here through parseData always has error_no 0, so success is true.
     */
    public FeedBackBean parseFeedback(JSONObject paramJSONObject) throws Exception {
        if (paramJSONObject != null) {
            try {
                int errno = paramJSONObject.getInt("error_no");
                boolean isSuccess = errno == 0;
                FeedBackBean feedbackbean = new FeedBackBean();
                feedbackbean.setSuccess(isSuccess);
                return feedbackbean;
            } catch (Exception e) {
            }
        }
        return null;
    }
}
