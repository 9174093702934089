/*
 * Builds the name/value parameter list for HTTP requests. Device and app fields that stay fixed
 * while the process runs are collected once into a static list, and buildParams copies that list
 * and appends per-call fields. addCommonParams fills the list under a class lock guarded by a
 * flag, and buildParams calls it first, so callers need no separate setup step.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class CommonParams {

	private static final List<NameValuePair> commonParams = new ArrayList<NameValuePair>();
	private static boolean initialized = false;

	private CommonParams() {};

	/**
	 * After the first complete run, repeated calls add nothing, because initialized is set only
	 * after all 13 pairs are in. The synchronized block stops two threads from both seeing false
	 * and adding the pairs twice.
	 */
	public static void addCommonParams(Context context) {

		synchronized (CommonParams.class) {

			if (!initialized) {

				commonParams.add(new BasicNameValuePair("h", String.valueOf(UiUtils.getScreenHeight())));
				commonParams.add(new BasicNameValuePair("w", String.valueOf(UiUtils.getScreenWidth())));
				commonParams.add(new BasicNameValuePair("model", DeviceInfo.getModel()));
				commonParams.add(new BasicNameValuePair("vendor", DeviceInfo.getBrand()));
				commonParams.add(new BasicNameValuePair("sdk", DeviceInfo.getSdkVersion(context)));
				commonParams.add(new BasicNameValuePair("dpi", String.valueOf(UiUtils.getDensityDpi())));
				commonParams.add(new BasicNameValuePair("sv", "1.0.0"));
				commonParams.add(new BasicNameValuePair("svn", "V1.0.0"));
				commonParams.add(new BasicNameValuePair("pkg", DeviceInfo.getPackageName()));
				commonParams.add(new BasicNameValuePair("v", String.valueOf(DeviceInfo.getVersionCode())));
				commonParams.add(new BasicNameValuePair("vn", DeviceInfo.getVersionName()));
				commonParams.add(new BasicNameValuePair("lc", "YOUR_LICENSE_KEY"));
				Logger.debug("TEST", "tk added");
				commonParams.add(new BasicNameValuePair("tk", TokenHelper.getToken(context)));

				initialized = true;

			}

		}

	}
	
	/**
	 * Returns a new list on every call: the 13 shared pairs, then op only when the operator name
	 * is non-empty, then locale, ntt, ls and child. A result therefore has 17 or 18 entries.
	 */
	public static List<NameValuePair> buildParams(Context context, String ls, String child) {
		
		addCommonParams(context);
		// Copying keeps the per-call pairs below out of commonParams, so they never leak into
		// later requests.
		List<NameValuePair> params = new ArrayList<NameValuePair>(commonParams);
		final String op = DeviceInfo.getNetworkOperatorName();
		if (!TextUtils.isEmpty(op)) {
			params.add(new BasicNameValuePair("op", op));
		}
		params.add(new BasicNameValuePair("locale", DeviceInfo.getLocale(context)));
		params.add(new BasicNameValuePair("ntt", NetworkUtils.getNetworkTypeName()));
		params.add(new BasicNameValuePair("ls", ls));
		params.add(new BasicNameValuePair("child", child));
		return params;
	}

}
