package unnamed;

/**
 * Fetches app wall HTML with the same fetch call shape used for HTML ads.
 */
class AppWallFetcher extends HttpFetcher {

	/**
	 * Fetches HTML code for the app wall from the given URL using the given
	 * query parameters.
	 * 
	 * @param requestParams
	 *            Parameters used in the request.
	 * @param requestUrl
	 *            The url to make the request to.
	 * @param userAgentHeader
	 *            The user agent to send in the request header.
	 * @return String Response from the server associated with the request in
	 *         raw format (should be HTML code).
	 */
	public String fetchAppWall(QueryParams requestParams, String requestUrl, String userAgentHeader) {
		// Always sends the user agent header and passes false, like fetchHtml.
		return fetch(requestUrl, requestParams, false, userAgentHeader);
	}

}
