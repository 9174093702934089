package unnamed;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Parses the response body as JSON into responseClass. rootKey selects one member of the root
 * object. isArray expects a top-level array instead.
 */
public class BaseGsonRequest<T> extends BaseRequest<T> {

    /** Gson 对象 */
    protected adg gson = new adg();
    /** 数据Bean 类对象 */
    protected Class<T> responseClass;
    /** RootKey */
    protected String rootKey;
    /** 是否返回的为JsonArray */
    protected boolean isArray;
	
    protected BaseGsonRequest(int method, String url, hf.a listener) {
        super(method, url, listener);
    }
	
	public BaseGsonRequest(String url, Class<T> clazz) {
        this(0, url, null);
        this.responseClass = clazz;
    }
	
	@Override
    protected hf<T> a(ha response) {
        hf<T> result;
        try {
            String jsonString = new String(response.b, hq.a(response.c));
            adr jp = new adr();

            adm root;
            // When isArray is set, rootKey is ignored and the whole body must be a JSON array.
            if (isArray) {
                root = jp.a(jsonString).l();
            } else {
                adp jb = jp.a(jsonString).k();

                if (rootKey != null) {
                    root = jb.a(rootKey);
                } else {
                    // With no rootKey, the entire root object is mapped to responseClass.
                    root = jb;
                }
            }

            result = hf.a(gson.a(root, responseClass),
                    hq.a(response));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name becomes an error result instead of an exception.
            result = hf.a(new hc(e));
        } catch (adv e) { // json parse failed
            Log.e("BaseGsonRequest",this.d() + " [" + e.getMessage() + "]");
            result = hf.a(new hc(e));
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
