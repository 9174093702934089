package unnamed;

import android.net.Uri;
import android.util.Log;

import com.beldafen.mobile.client.FunApplication;

public class RequestQueue extends he {

	public RequestQueue(gs cache, gx network) {
		super(cache, network);
		setupListeners();
	}
	
	private void setupListeners() {
		a(new he.b<Object>() {
			@Override
			public void a(hd<Object> request) {
				Log.d("RequestQueue","request finished!");
				if (request instanceof BaseRequest<?>) {
					BaseRequest<?> baseRequest = (BaseRequest<?>) request;
					
					// Only requests queued through add() carry a start time. Only the URL path,
					// without the query, is logged.
					long usedTime = System.currentTimeMillis() - baseRequest.getStartTime();
					String apiPath = Uri.parse(baseRequest.d()).getPath();
					Analytics.isInitialized().logRequestTime(FunApplication.getAppContext(), apiPath, usedTime);
					
				}
			}
		});
	}

	public <T> hd<T> add(BaseRequest<T> request) {
		// Stamped before queuing so the finish listener can measure elapsed time.
		request.setStartTime(System.currentTimeMillis());
		if (request.s()) {
			request.a(AppConfig.isCacheEnabled());
		}
		return super.a(request);
	}

}
