package unnamed;

/**
 * Builds the endpoint URL for the accept type and delegates the request to HttpFetcher.
 */
class AdsFetcher extends HttpFetcher implements AcceptTypes {
	// Method paths
	private final String htmlPath = "v2/getAds.jsp";
	private final String apiPath = "v2/getAds";

	/**
	 * Fetches ads String from the ads service based on the parameters given and
	 * the content type.
	 * 
	 * @param requestParams
	 *            Parameters used in the request.
	 * @param requestUrl
	 *            The url to make the request to.
	 * @param userAgentHeader
	 *            The user agent to send in the request header.
	 * @return String response from the server associated with the request in
	 *         raw format.
	 */
	public String getAds(QueryParams requestParams, AcceptType acceptType,
			String requestUrl, String userAgentHeader) {
		switch (acceptType) {
		case HTML:
			String url = buildUrl(requestUrl, acceptType);
			ObderenLog.debug("obderen.AdsProviderImpl",
					"getAds requestUrl: " + url);
			// Only HTML sends the user agent. The XML and JSON paths use fetch overloads without
			// it.
			return fetchHtml(requestParams, url, userAgentHeader);
		case XML:
			return fetchXml(requestParams,
					buildUrl(requestUrl, acceptType));
		case JSON:
			return fetchJson(requestParams,
					buildUrl(requestUrl, acceptType));
		default:
			// Not reached for the current enum values. A new AcceptType must be added here and in
			// buildUrl. A null acceptType throws NullPointerException at the switch.
			throw new UnsupportedOperationException("AcceptType not supported: "
					+ acceptType);
		}
	}

	/**
	 * Builds the full request URL for the requested method based on the base
	 * url.
	 * 
	 * @param baseUrl
	 *            Base URL to build the request URL from.
	 * @param acceptType
	 *            The preferred response type: HTML, JSON or XML
	 * @return Updated String to use in the request.
	 */
	private String buildUrl(String baseUrl, AcceptType acceptType) {
		// Append the method path to the base url
		String url = baseUrl.trim();
		// Make sure we don't end up with "http://example.com//v2/getAds" if
		// user gave us url with trailing slash
		if (!url.endsWith("/")) {
			url += "/";
		}
		switch (acceptType) {
		case HTML:
			url += htmlPath;
			break;
		case XML:
		case JSON:
			url += apiPath;
			break;
		default:
			throw new UnsupportedOperationException("AcceptType not supported: "
					+ acceptType);
		}
		return url;
	}

	/**
	 * Fetches ads html String from the ads service based on the parameters
	 * given.
	 * 
	 * @param params
	 *            The QueryParameters to use in the request.
	 * @param userAgentHeader
	 *            The user agent to send in the request header.
	 * @return Ad campaigns based on the parameters given.
	 */
	private String fetchHtml(QueryParams params, String requestUrl,
			String userAgentHeader) {
		return fetch(requestUrl, params, false, userAgentHeader);
	}

	/**
	 * Fetches campaign information in XML format from the ad service based on
	 * the parameters given.
	 * 
	 * @param params
	 *            The QueryParameters to use in the request.
	 * @return String representation of the XML campaign.
	 */
	private String fetchXml(QueryParams params, String requestUrl) {
		return fetch(requestUrl, params);
	}

	/**
	 * Fetches campaign information in JSON format from the ad service based on
	 * the parameters given.
	 * 
	 * @param params
	 *            The QueryParameters to use in the request.
	 * @return String representation of the JSON campaign.
	 */
	private String fetchJson(QueryParams params, String requestUrl) {
		return fetch(requestUrl, params, true);
	}
}
