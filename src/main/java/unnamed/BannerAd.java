/*
 * Banner variant of the ad holder that keeps a popup flag, a size that starts at 320x50, and an
 * optional banner helper. When the ad is about to appear, the helper is started if one has been
 * set. Rotations reach the helper only while a banner container is present.
 */
package unnamed;

import com.obderen.sdk.BannerAdSize;

public class BannerAd extends AdHolder {
	private BannerAdHelper bannerAdHelper;
	protected BannerAdHelper.BannerContainer bannerContainer;
	private boolean popup = false;
	public BannerAdSize size = BannerAdSize.SIZE_320x50;
	
	 public BannerAd(boolean isPopup){
		popup = isPopup;
	}

	public boolean isPopup() {
		return popup;
	}
	
	public void setBannerAdHelper(BannerAdHelper bannerAdHelper) {
		 this.bannerAdHelper = bannerAdHelper;
	}

	protected BannerAdHelper getBannerAdHelper() {
		return bannerAdHelper;
	}

	@Override
	public void onWillAppear() {
		super.onWillAppear();
		if (this.bannerAdHelper != null) {
		    this.bannerAdHelper.start();
		}
	}
	
	/**
	 *  Forwards the rotation to the banner helper when a banner container is set.
	 */
	@Override
	public void onRotate(int toInterfaceOrientation, double duration) {
		super.onRotate(toInterfaceOrientation, duration);
		if(this.bannerContainer != null) {
			getBannerAdHelper().onOrientationChanged(toInterfaceOrientation, duration);
		}
	}

}
