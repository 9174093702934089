/*
 * Requests the startup data through FunApi, with no cached value, and converts the outcome into a
 * code for an optional callback. Success gives RETRY_SHOW_MAINACTIVITY. A failure, a missing
 * network or a server error gives RETRY_START_UP_REQUEST. The callback must be set before results
 * arrive, because outcomes reported while it is null are dropped.
 */
package unnamed;

import android.content.Context;

import com.beldafen.mobile.client.beans.StartUpBean;

public class StartUpTask extends DataLoadTask<StartUpBean> {
	private StartUpCallback callBack;

	public StartUpTask(Context context) {
		super(context);
	}

	@Override
	public StartUpBean loadCache() {
		return null;
	}

	@Override
	public DataResponse<StartUpBean> fetchData() {
		return FunApi.fetchStartUp(0);
	}

	@Override
	public void onDataReceived(int updateId, StartUpBean result) {
		// The received bean is not passed on, only the code that says to show the main screen.
		if (callBack != null) {
			callBack.onResult(StartUpCallback.RETRY_SHOW_MAINACTIVITY);
		}
	}

	@Override
	public void onFailure(int updateId, String errMsg) {
		if (callBack != null) {
			callBack.onResult(StartUpCallback.RETRY_START_UP_REQUEST);
		}
	}

	@Override
	public void onNoNetwork() {
		if (callBack != null) {
			callBack.onResult(StartUpCallback.RETRY_START_UP_REQUEST);
		}
	}

	@Override
	public void onServerError(int updateId, String errMsg) {
		if (callBack != null) {
			callBack.onResult(StartUpCallback.RETRY_START_UP_REQUEST);
		}
	}

	public interface StartUpCallback {
		/**
		 * Interface fields are implicitly final, so these codes are constants shared by all
		 * implementers.
		 */
		public static int RETRY_SHOW_MAINACTIVITY = 1;
		public static int RETRY_START_UP_REQUEST = 2;

		public void onResult(int code);
	}
	
	public void setCallBack(StartUpCallback callBack) {
		this.callBack = callBack;
	}

}
