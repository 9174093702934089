/*
 * Carries the outcome of building a banner: the root view to show, an error flag with its text,
 * and the BannerAd that receives orientation changes.
 */
package unnamed;

import android.view.View;

public class AdResult {

    private View view;
    private boolean error;
    private String errorText;
    private BannerAd bannerAd;

    public AdResult(BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    /**
     * Does nothing when the result was built with a null BannerAd.
     */
    public void onOrientationChanged(int toInterfaceOrientation, double duration) {
        if (bannerAd != null)
            bannerAd.onRotate(toInterfaceOrientation, duration);
    }

}
