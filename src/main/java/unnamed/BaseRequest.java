/*
 * Base for the app's Volley requests that delivers results to listeners set after construction
 * rather than through the constructor. It also holds optional fixed headers and a start timestamp,
 * which the queue sets on add and reads when the request finishes to measure its duration.
 */
package unnamed;

import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class BaseRequest<T> extends Request<T> {
	
	protected Response.Listener<T> responseListener;
	protected Response.ErrorListener errorListener;
	protected Map<String, String> headers;
	protected long startTime;

	public BaseRequest(int method, String url, Response.ErrorListener listener) {
		super(method, url, listener);
	}
	@Override
	protected void deliverResponse(T response) {
		if (responseListener != null) {
			responseListener.onResponse(response);
		}
	}
	
	@Override
	public void deliverError(VolleyError error) {
		// The base call still runs the error listener passed to the constructor, so when both are
		// set, both receive the error, that one first.
		super.deliverError(error);
		if (errorListener != null){
			errorListener.onErrorResponse(error);
		}
	}
	
	/** 请求出错的回调接口 */
    public void setErrorListener(Response.ErrorListener listener) {
        errorListener = listener;
    }
    
    /** 返回正确数据的回调接口 */
    public void setResponseListener(Response.Listener<T> listener) {
        responseListener = listener;
    }

	/** 返回指定的头信息，如果没有可以不必实现 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		if(headers != null){
			return headers;
		}
		return super.getHeaders();
    }

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}
}
