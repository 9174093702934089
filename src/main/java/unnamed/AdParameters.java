package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AdParameters {
	public enum AdParameterType { OBDEREN, USER };
	
	protected HashMap<String, String> obderenParams = new HashMap<String, String>();
	protected HashMap<String, String> userParams = new HashMap<String, String>();
	
	public AdParameters() {
		ObderenLog.verbose("obderen.AdParameters", "Created blank adParameters");
	}

	public HashMap<String, String> getObderenParams() { return obderenParams; }
	
	public String buildUserQueryString() {
		Uri.Builder builder = new Uri.Builder();
		for (Map.Entry<String,String> pair : userParams.entrySet()) {
			builder.appendQueryParameter(pair.getKey(), pair.getValue());
		}
		Uri uri = builder.build();
		return uri.getQuery();

	}
	public HashMap<String, String> getUserParams() { return userParams; }
	
	/**
	 * Replaces the stored parameters with a copy of the passed-in ones.
	 * 
	 * To have this setting be attached to an ad request, you must pass the AdParameter object back into 
	 * the banner or interstitial ad object via the setAdParameters() method.
	 */
	public void setObderenParams( HashMap<String, String> toSet ) { applyParams(AdParameterType.OBDEREN, toSet); }
	
	/**
	 * Replaces the stored parameters with a copy of the passed-in ones.
	 * 
	 * To have this setting be attached to an ad request, you must pass the AdParameter object back into 
	 * the banner or interstitial ad object via the setAdParameters() method.
	 */
	public void setUserParams( HashMap<String, String> toSet ) { applyParams(AdParameterType.USER, toSet); }
	
	private void applyParams(AdParameterType adParametersType, HashMap<String, String> params) {
		
		// Copied first: the passed-in map may be the one cleared below.
		params = new HashMap<String, String>(params);
		switch (adParametersType) {
			case OBDEREN:
				obderenParams.clear();
				obderenParams.putAll(params);
				break;
			case USER:
				userParams.clear();
				userParams.putAll(params);
				break;
		}
	}
	public void addParamsTo(QueryParams params) {
		if (userParams != null && userParams.size() > 0) {
			params.addParam("optionalParams", buildUserQueryString());
		}

		if (obderenParams != null && obderenParams.size() > 0) {
			for (Map.Entry<String,String> pair : obderenParams.entrySet()) {
				params.addParam(pair.getKey(), pair.getValue());
			}
		}
		
	}
	public void clear() {
		obderenParams.clear();
		userParams.clear();
		
	}
}
