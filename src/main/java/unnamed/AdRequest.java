/*
 * Carries the inputs of one ad request: site id, URL, ad type id, session id, user agent and ad
 * parameters. The six-argument constructor sets all of them once, and getters read them back.
 * Tracking parameters are the only field that can be set afterwards. The campaign count starts at
 * one, and nothing in this class changes it.
 */
package unnamed;

public class AdRequest {
	private QueryParams trackingParams;
	private int totalCampaignsRequested = 1;
	private AdParameters adParameters;
	private int siteId;
	private String url;
	private int adTypeId;
	private String sessionId;
	private String userAgent;
	
	/**
	 * Leaves every field at its default: null references, zero ids, and a campaign count of one.
	 */
	public AdRequest() {
	}

	public AdRequest(int siteId, String url, int adTypeId, String sessionId, String userAgentHeader, AdParameters adParameters) {
		this.siteId = siteId;
		this.url = url;
		this.adTypeId = adTypeId;
		this.sessionId = sessionId;
		this.userAgent = userAgentHeader;
		this.adParameters = adParameters;
	}
	

	public int getSiteId() {
		return siteId;
	}

	public String getUrl() {
		return url;
	}

	public int getAdTypeId() {
		return adTypeId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public int getTotalCampaignsRequested() {
		return totalCampaignsRequested;
	}
	
	public QueryParams getTrackingParams() {
		return trackingParams;
	}
	
	public void setTrackingParams(QueryParams usageTrackingParams) {
		trackingParams = usageTrackingParams;
	}

	public AdParameters getAdParameters() {
		return adParameters;
	}
}
