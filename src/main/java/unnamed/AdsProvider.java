package unnamed;

/**
 * Single entry point for ads; failures surface as ObderenException.
 */
public interface AdsProvider {
	/**
	 * Builds the {@link QueryParams} specific to the caller and executes the
	 * call to the ad service.
	 * 
	 * @param adsRequest
	 *            The configuration of the ad request.
	 * @return String HTML consisting of the ad
	 */
	public String getAds(AdRequest adsRequest) throws ObderenException;
}
