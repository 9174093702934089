/*
 * Volley request that decodes the response body with the charset from its headers, selects a JSON
 * root and maps it with Gson onto the class given at construction. Callers pick the root before
 * the request is parsed. With setArray(true) the whole body is read as a JSON array. Otherwise the
 * body must be an object, and setRootKey can pick one member of it. Successful results carry cache
 * entries built from the response headers, while encoding and JSON syntax failures become
 * ParseError results.
 */
package unnamed;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class BaseGsonRequest<T> extends BaseRequest<T> {

    /** Gson 对象 */
    protected Gson gson = new Gson();
    /** 数据Bean 类对象 */
    protected Class<T> responseClass;
    /** RootKey */
    protected String rootKey;
    /** 是否返回的为JsonArray */
    protected boolean isArray;
	
    protected BaseGsonRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }
	
	public BaseGsonRequest(String url, Class<T> clazz) {
        // Method 0 is Volley's GET. No constructor error listener is set, so errors reach only a
        // listener set later through BaseRequest.
        this(0, url, null);
        this.responseClass = clazz;
    }
	
	@Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JsonParser jp = new JsonParser();

            JsonElement root;
            if (isArray) {
                root = jp.parse(jsonString).getAsJsonArray();
            } else {
                JsonObject jb = jp.parse(jsonString).getAsJsonObject();

                // For example, with rootKey "data" the body {"data":{...}} maps only the inner
                // object onto responseClass.
                if (rootKey != null) {
                    root = jb.get(rootKey);
                } else {
                    root = jb;
                }
            }

            result = Response.success(gson.fromJson(root, responseClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) { // json parse failed
            Log.e("BaseGsonRequest",this.getUrl() + " [" + e.getMessage() + "]");
            result = Response.error(new ParseError(e));
        }

        return result;
    }
	
	/**
     * 设置rootkey
     * 
     * @param root
     */
    public void setRootKey(String root) {
        rootKey = root;
    }

    /**
     * 设置是否返回JsonArray
     * 
     * @param isArray
     */
    public void setArray(boolean isArray) {
        this.isArray = isArray;
    }
	
}
