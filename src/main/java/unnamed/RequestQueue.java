/*
 * Volley queue that stamps each BaseRequest with its add time. When any such request finishes, it
 * logs the elapsed milliseconds under the URL's path through Analytics. It also lets the app-wide
 * cache setting switch caching off for requests that asked for it.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.beldafen.mobile.client.FunApplication;

public class RequestQueue extends com.android.volley.RequestQueue {

	public RequestQueue(Cache cache, Network network) {
		super(cache, network);
		setupListeners();
	}
	
	private void setupListeners() {
		addRequestFinishedListener(new RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				Log.d("RequestQueue","request finished!");
				if (request instanceof BaseRequest<?>) {
					BaseRequest<?> baseRequest = (BaseRequest<?>) request;
					
					long usedTime = System.currentTimeMillis() - baseRequest.getStartTime();
					String apiPath = Uri.parse(baseRequest.getUrl()).getPath();
					Analytics.getInstance().logRequestTime(FunApplication.getAppContext(), apiPath, usedTime);
					
				}
			}
		});
	}

	/**
	 * Chosen over the inherited add only when the argument's static type is a BaseRequest.
	 */
	public <T> Request<T> add(BaseRequest<T> request) {
		request.setStartTime(System.currentTimeMillis());
		// The setting can only turn caching off; a request that opted out stays uncached.
		if (request.shouldCache()) {
			request.setShouldCache(AppConfig.isCacheEnabled());
		}
		return super.add(request);
	}

}
