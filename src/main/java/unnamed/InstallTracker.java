package unnamed;

public interface InstallTracker {

	/**
	 * Given a request URL and a set of query parameters, make an install tracking request.
	 * 
	 * @param requestUrl The URL base upon which to append the installAd.jsp request
	 * @param params Query parameters to use in the request
	 */
	void trackInstall(String requestUrl, QueryParams params);

}
