/*
 * Sends install-tracking GETs by joining a base URL and the install path, adding a slash only when
 * the trimmed base has none.
 */
package unnamed;

public class HttpInstallTracker extends HttpFetcher implements InstallTracker {
	private final String installPath = "v2/installAd.jsp";
	
	@Override
	public void trackInstall(String requestUrl, QueryParams params) {
		String url = requestUrl.trim();
		if (url.endsWith("/")) {
			url = url + installPath;
		} else {
			url = url + "/" + installPath;
		}
		fetch(url, params);
	}

}
