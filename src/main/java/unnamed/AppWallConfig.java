package unnamed;

/**
 * Holds app wall settings. This class never assigns its fields, so unset ones read as null or 0.
 */
public class AppWallConfig {
	private AdParameters adParameters;
	private int siteId;
	private String url;
	private String userAgent;
	private QueryParams usageTrackingParams;

	/**
	 * @return The ad parameters provided.
	 */
	public AdParameters getAdParameters() {
		return adParameters;
	}

	/**
	 * @return The site ID provided.
	 */
	public int getSiteId() {
		return siteId;
	}

	/**
	 * @return The server URL provided.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return The usage tracking parameters provided.
	 */
	public QueryParams getUsageTrackingParams() {
		return usageTrackingParams;
	}

	/**
	 * @return The user agent provided.
	 */
	public String getUserAgent() {
		return userAgent;
	}
}
