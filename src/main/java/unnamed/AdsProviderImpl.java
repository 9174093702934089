package unnamed;

public class AdsProviderImpl implements AdsProvider {
	/**
	 * Builds the {@link QueryParams} specific to the caller and executes the
	 * call to the app wall.
	 * 
	 * @param appWallConfig
	 *            AppWallconfig object containing the configuration parameters
	 *            required for the call to the app wall
	 * @return the Html code for the app wall
	 */
	public String getAppWall(AppWallConfig appWallConfig) {
		QueryParams appWallParams = buildAppWallParams(appWallConfig);
		AppWallFetcher appWallFetcher = new AppWallFetcher();
		String appWallHtml = appWallFetcher.fetchAppWall(appWallParams, appWallConfig.getUrl(), appWallConfig.getUserAgent());

		return appWallHtml;
	}
	
	/**
	 * Builds the {@link QueryParams} specific to the caller and executes the
	 * call to the ad service.
	 * 
	 * @param adsRequest
	 *            The configuration of the ad request.
	 * @return String HTML consisting of the ad
	 */
	@Override
	public String getAds(AdRequest adsRequest) throws ObderenException {
		QueryParams adsParams = buildAdsParams(adsRequest);
		// Fetches ad information from backend and places inside a String
		AdsFetcher adsFetcher = new AdsFetcher();
		// Ads are always requested as HTML with the request's user agent.
		final String jsCode = adsFetcher.getAds(adsParams, AcceptTypes.AcceptType.HTML, adsRequest.getUrl(),
				adsRequest.getUserAgent());

		// A null or whitespace-only response counts as no ad. The message includes the parameters
		// sent.
		if (jsCode == null || jsCode.trim().equals("")) {
			throw new ObderenException("No banner for params: " + adsParams);
		}

		/*
		 * Wraps the JavaScript returned above in an HTML document
		 */
		String htmlCode = String
				.format("<html><head><style>* {margin:0;padding:0;} </style></head>" +
						"<script type='text/javascript'>%s</script></html>",
						jsCode);

		return htmlCode;
	}

	/**
	 * Builds the {@link QueryParams} for making requests to the app wall.
	 * 
	 * @return {@link QueryParams} Parameters used for the call to the app wall
	 *         with configuration information for the caller's setup.
	 */
	private QueryParams buildAppWallParams(AppWallConfig appWallConfig) {
		QueryParams appWallParams = new QueryParams();
		// Here siteId and sdk are added before ad and tracking parameters. buildAdsParams adds ad
		// parameters first.
		appWallParams.addParam("siteId", Integer.toString(appWallConfig.getSiteId()));
		appWallParams.addParam("sdk", "true");
		
		AdParameters appWallAdParameters = appWallConfig.getAdParameters();
		// Ad parameters and tracking parameters are both optional; null skips them.
		if (appWallAdParameters != null) {
			appWallAdParameters.addParamsTo(appWallParams);
		}
		
		QueryParams appWallTrackingParams = appWallConfig.getUsageTrackingParams();
		if (appWallTrackingParams != null) {
			appWallParams.addAll(appWallTrackingParams);
		}
		
		return appWallParams;
	}

	/**
	 * Builds the {@link QueryParams} for making requests for ads to the ad
	 * service.
	 * 
	 * @return {@link QueryParams} Parameters used for the call to the ad server
	 *         with configuration information for the caller's setup.
	 */
	private QueryParams buildAdsParams(AdRequest adsRequest) {
		// Parameters used for the call to the ad server
		QueryParams adsParams = new QueryParams();

		// Add any ad parameters provided with the request
		AdParameters parameters = adsRequest.getAdParameters();
		// Ad parameters go in before the request-specific fields, and tracking parameters go in
		// last.
		if (parameters != null) {
			parameters.addParamsTo(adsParams);
		}

		// Add the params specific to the request
		adsParams.addParam("siteId", Integer.toString(adsRequest.getSiteId()));
		adsParams.addParam("adTypeId", Integer.toString(adsRequest.getAdTypeId()));
		adsParams.addParam("sessionId", adsRequest.getSessionId());
		adsParams.addParam("totalCampaignsRequested",
				Integer.toString(adsRequest.getTotalCampaignsRequested()));

		// Add the usage tracking parameters
		QueryParams clientParams = adsRequest.getTrackingParams();
		if (clientParams != null) {
			adsParams.addAll(clientParams);
		}

		return adsParams;
	}
}
