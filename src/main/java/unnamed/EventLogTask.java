/*
 * Sends one event string to a fixed logging URL as a GET request with type "event_info" and the
 * string as "json". The upload runs inside fetchData, which returns null, so there is no result
 * for onDataReceived to handle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.beldafen.mobile.client.beans.StartUpBean;

import org.json.JSONObject;

public class EventLogTask extends DataLoadTask<TaskData> {
	
	private String log;

	public EventLogTask(Context context,String logStr) {
		super(context);
		this.log = logStr;
	}

	@Override
	public DataResponse<TaskData> fetchData() {
		uploadLog(log);
		return null;
	}
	
	@Override
	public void onDataReceived(int updateId, TaskData result) {

	}
	
	/**
	 * The request is delegated to a new HttpTaskHandler, and its response is returned to the
	 * caller.
	 */
	private <T extends TaskData, D> DataResponse<T> sendRequest(
			BaseHttpParameter<T, D, ?> httpParameter) {
		HttpTaskHandler<T> handler = new HttpTaskHandler<T>();
		return handler.handle(httpParameter);
	}

	/**
	 * 上传事件日志
	 */
	public void uploadLog(String str) {
		String url = "http://log.gameapp.example/log.html";
		Bundle params = new Bundle();
		params.putString("type", "event_info");
		params.putString("json", str);
		HttpParameter<StartUpBean, JSONObject> httpParameter = new HttpParameter<StartUpBean, JSONObject>(
				url, params, BaseHttpParameter.MODE_GET, null, 0);
		// The response is discarded, so the upload gives no success signal.
		sendRequest(httpParameter);
	}
}
