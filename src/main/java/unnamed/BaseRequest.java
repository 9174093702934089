package unnamed;

import java.util.Map;

/**
 * Base for app requests: results go to listeners set after construction, and startTime is kept for
 * timing.
 */
public abstract class BaseRequest<T> extends hd<T> {
	
	protected hf.b<T> responseListener;
	protected hf.a errorListener;
	protected Map<String, String> headers;
	protected long startTime;

	public BaseRequest(int method, String url, hf.a listener) {
		super(method, url, listener);
	}
	@Override
	protected void b(T response) {
		if (responseListener != null) {
			responseListener.a(response);
		}
	}
	
	@Override
	public void b(hk error) {
		// The inherited error handling runs first, then errorListener if one was set.
		super.b(error);
		if (errorListener != null){
			errorListener.a(error);
		}
	}
	
	/** 请求出错的回调接口 */
    public void setErrorListener(hf.a listener) {
        errorListener = listener;
    }
    
    /** 返回正确数据的回调接口 */
    public void setResponseListener(hf.b<T> listener) {
        responseListener = listener;
    }

	/** 返回指定的头信息，如果没有可以不必实现 */
	@Override
	public Map<String, String> j() throws gr {
		// Headers set here replace the inherited ones as a whole; they are not merged.
		if(headers != null){
			return headers;
		}
		return super.j();
    }

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}
}
