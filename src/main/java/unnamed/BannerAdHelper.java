/*
 * Builds and runs a single banner, wrapping a BannerContainer in a bordered frame. The markup is
 * either given up front, taken from the shared cache manager, or delivered later through
 * onMarkupReady after a cache request. Non-popup banners refresh every 30 seconds while visible.
 * The refresh timer fires on a background thread, checks the hosting activity and visibility, and
 * posts refreshCache to the UI thread. BannerContainer scales the fixed-size creative to the space
 * its parent offers and sets the WebView's initial zoom.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obderen.sdk.BannerAdSize;

import java.util.Timer;
import java.util.TimerTask;

public class BannerAdHelper implements BannerAdCacheManager.MarkupListener {
    public static ViewGroup.LayoutParams emptyLayoutParams = new ViewGroup.LayoutParams(0, 0);

    /**
     * One manager is shared by every helper, so banners of the same size share and replace a
     * single cache entry.
     */
    public static final BannerAdCacheManager cacheManager = new BannerAdCacheManager();

    public AdView adContainer;
    ObderenWebView webView;

    private final BannerAdHelper self = this;

    private Timer refreshTimer;
    RefreshTask refreshTask;

    /**
     * Written by the timer thread on each tick.
     */
    private boolean visible = false;

    /**
     * Posted to the UI thread by RefreshTask. It does nothing until createBannerView has created
     * the WebView.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (webView != null)
                refreshCache();
        }
    };

    /**
     * Non-null only when loadAdData took markup from the cache. refreshCache then evicts that
     * size's entry before requesting a new one.
     */
    private BannerAdCacheManager.CachedAd<String, BannerAdSize> cachedAd;

    private Context context;
    private BannerAd bannerAd;

    protected AdRequest adConfig;
    protected AdsProviderImpl adsProvider;
    private boolean borderEnabled = false;

    String markup;

    /**
     * The request config is built here, so bannerAd and its size must be non-null at construction.
     */
    public BannerAdHelper(Context context, BannerAd bannerAd, String markup) {
        this.markup = markup;
        this.bannerAd = bannerAd;
        this.context = context;

        adsProvider = new AdsProviderImpl();
        adConfig = AdConfigFactory.createConfig(context, bannerAd, bannerAd.size.getAdTypeId());
    }

    /**
     * Starting only schedules refreshes. Each tick needs the WebView from createBannerView to be
     * visible before it downloads anything.
     */
    public void start() {
        scheduleRefresh();
    }

    /**
     * Requires createBannerView to have run, since adContainer is created there.
     */
    public void onOrientationChanged(final int toInterfaceOrientation, final double duration) {
        // reset the scale so the next measure pass calculates it again
        adContainer.setScaleSize(0);

        // Posting through the WebView runs onRotate later on the UI thread, not during this call.
        adContainer.getWebView().post(new Runnable() {

            @Override
            public void run() {
                adContainer.onRotate(toInterfaceOrientation, duration);

            }
        });

    }

    /**
     * Start the refresh request and response cycle
     *
     */
    public void scheduleRefresh() {
        // Popup banners never refresh. Any earlier timer is cancelled first, so repeated calls
        // leave a single timer. The first tick comes after 30000 ms, then every 30000 ms.
        if (!bannerAd.isPopup()) {
            cancelRefresh();
            refreshTimer = new Timer();
            refreshTask = new RefreshTask(this);
            refreshTimer.schedule(refreshTask, 30000, 30000);
        }
    }

    /**
     * Stop the refresh request and response cycle
     *
     */
    public void cancelRefresh() {
        // The null checks let this run when nothing is scheduled. Clearing both references lets
        // scheduleRefresh start a new timer.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Returns a transparent outer frame (id 1) whose only child is a bordered RelativeLayout (id
     * 2); createBannerView adds the ad container to that child. borderEnabled is read here, before
     * loadAdData can change it.
     */
    private FrameLayout createFrame(Context context, boolean forceWidth) {
        final int borderColor = borderEnabled ? DrawingUtils.accentColor : Color.BLACK;
        FrameLayout frame = new FrameLayout(context);
        frame.setId(1);
        frame.setBackgroundColor(Color.TRANSPARENT);
        frame.setClipChildren(false);
        frame.setClipToPadding(false);

        RelativeLayout innerLayout = new RelativeLayout(context);
        innerLayout.setId(2);
        innerLayout.setBackgroundDrawable(DrawingUtils.createBorderDrawable(borderColor));
        // The 1-pixel padding keeps the child off the edges, so the border drawable shows around
        // it.
        innerLayout.setPadding(1, 1, 1, 1);
        // forceWidth stretches the bordered layout across the frame.
        FrameLayout.LayoutParams innerParams = new FrameLayout.LayoutParams(
                forceWidth ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        innerParams.gravity = Gravity.CENTER;
        innerParams.setMargins(0, 0, 0, 0);
        frame.addView(innerLayout, innerParams);
        return frame;
    }

    @SuppressLint("NewApi")
    public AdResult createBannerView(BannerAdSize bannerAdSize, boolean cacheIndicatorEnabled) {
        ObderenLog.info("obderen.BannerAdHelper",  "Banner Size: " + bannerAdSize.getWidth() + " " + bannerAdSize.getHeight());

        AdResult result = new AdResult(bannerAd);

        adContainer = new BannerContainer(context, bannerAdSize.getWidth(), bannerAdSize.getHeight());
        // Popup banners hide the spinner. BannerContainer.onMeasure also reads showSpinner to
        // treat the width as fixed.
        if (bannerAd.isPopup())
            adContainer.showSpinner = false;
        // The cast holds because adContainer was just created as a BannerContainer.
        bannerAd.bannerContainer = (BannerContainer) adContainer;

        webView = adContainer.getWebView();
        ViewGroup.LayoutParams wvLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        boolean forceWidth = bannerAd.isPopup();

        FrameLayout frame = createFrame(context, forceWidth);
        result.setView(frame);
        ViewGroup placeHolder = (ViewGroup) frame.getChildAt(0);
        placeHolder.addView(adContainer, wvLayoutParams);

        try {
            loadAdData();
        } catch (Exception e) {
            result.setError(true);
            result.setErrorText("No banner ad available.");
            return result;
        }
        initWebView(webView, markup);

        return result;
    }

    /**
     * Explicit markup is used as is. Otherwise exact-size cached markup replaces the size and
     * markup. Failing that, a cache request starts and this returns at once.
     */
    private void loadAdData() throws ObderenException {
        if (markup != null) {
            ObderenLog.verbose("obderen.BannerAdHelper", "loadAdData(): Markup provided, no need to download");
        } else {
            cachedAd = getCachedAd();

            if (cachedAd != null) {
                ObderenLog.info("obderen.BannerAdHelper", "Using cached banner with size: " + cachedAd.size);

                // The cache entry's size overrides the requested one. Because the lookup skips
                // best fit, they are equal.
                this.bannerAd.size = cachedAd.size;
                this.markup = cachedAd.markup;

                this.borderEnabled = isBorderEnabled();
            } else {
                ObderenLog.info("obderen.BannerAdHelper", "Not using cached banner data!");
                // initiate cache request
                refreshCache();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(WebView webView, String markup) {
        if (webView == null) {
            ObderenLog.error("obderen.BannerAdHelper", "initBannerAdUI() needs a webview");
            return;
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setPadding(0, 0, 0, 0);

        ObderenLog.debug("obderen.BannerAdHelper", "Banner Ad Markup: " + markup);

        webView.loadData(markup, "text/html", "utf-8");
    }

    private BannerAdCacheManager.CachedAd<String, BannerAdSize> getCachedAd() {
        BannerAdCacheManager.CachedAd<String, BannerAdSize> cacheData = null;
        if (cacheManager != null) {
            // useBestFit is false, so only an entry for the exact size can match.
            cacheData = cacheManager.findCachedAd(context, bannerAd.getAdParameters(), bannerAd.size, false);
        }

        return cacheData;
    }

    /**
     * The old entry is evicted only when it was used for display; startCaching also replaces any
     * entry for the size. Exceptions are logged and swallowed, so a refresh posted by the timer
     * never throws on the UI thread.
     */
    protected void refreshCache() {
        try {
            if (cachedAd != null) {
                cacheManager.removeCache(bannerAd.size);
            }
            cacheManager.cacheInterstitial(context, bannerAd.getAdParameters(), bannerAd.size, this);
        } catch (Exception e) {
            ObderenLog.debug("obderen.BannerAdHelper", "Exception refreshing cache: " + e.getMessage());
        }
    }

    public boolean isBorderEnabled() {
        return borderEnabled;
    }

    /**
     * Runs on the Timer's own thread. It only checks state and hands the download to the UI
     * thread.
     */
    class RefreshTask extends TimerTask {

        Rect visibleRect = new Rect();
        BannerAdHelper owner;

        public RefreshTask(BannerAdHelper bannerAdHelper) {
            owner = bannerAdHelper;
        }

        @Override
        public void run() {
            Activity activity = null;
            // Only an Activity can be checked for finishing and used for runOnUiThread; any other
            // context stops refreshing.
            if (Activity.class.isInstance(context)) {
                activity = (Activity) context;
            }

            // Check that the context and activity are not destroyed
            if (context == null || activity == null || (activity.isFinishing())) {
                // Cancelling both the task and the timer stops refreshing until scheduleRefresh is
                // called again.
                this.cancel();
                cancelRefresh();
            } else {

                // getLocalVisibleRect returns false when no part of the view is visible, so
                // off-screen banners skip the download.
                if (webView != null && webView.getLocalVisibleRect(visibleRect)) {

                    visible = true;
                } else {
                    visible = false;
                }

                if (visible) {
                    // Refresh the cache using the UI Thread
                    activity.runOnUiThread(refreshRunnable);

                }
            }
        }
    }

    @Override
    public void onMarkupReady(String markup) {
        // Display the markup
        this.markup = markup;
        initWebView(webView, markup);
    }

    /**
     * Scales a creative of fixed native size to the space offered. onMeasure picks a scale and
     * forces exact specs, and onSizeChanged turns the final size into an initial WebView zoom
     * percentage. A stored scale size of 0 means the scale is recomputed, and onOrientationChanged
     * resets it to 0. While isUnityPlayer returns true, both steps run on every pass.
     */
    static class BannerContainer extends AdView {
        public int bannerWidth = 0;
        public int bannerHeight = 0;
        /**
         * Chosen in onMeasure and reused by onSizeChanged. It stays NONE unless onMeasure finds
         * neither dimension fixed.
         */
        DrawingUtils.FitDirection scaleType = DrawingUtils.FitDirection.NONE;

        int left;
        int right;
        int top;
        int bottom;

        public BannerContainer(Context context, int bannerWidth, int bannerHeight) {
            super(context);
            this.bannerWidth = bannerWidth;
            this.bannerHeight = bannerHeight;
        }

        @Override
        public void onMeasure(int measureWidthSpec, int measureHeightSpec) {
            int widthSize = MeasureSpec.getSize(measureWidthSpec);
            int widthMode = MeasureSpec.getMode(measureWidthSpec);
            int heightSize = MeasureSpec.getSize(measureHeightSpec);
            int heightMode = MeasureSpec.getMode(measureHeightSpec);

            // Derive a missing height from the banner's aspect ratio
            if (heightSize == 0) {
                // Example: a 320x50 banner measured at width 640 with height 0 gets height 640 *
                // 50 / 320 = 100.
                heightSize = (int) (widthSize * ((float) bannerHeight / (float) bannerWidth));
            }

            Double targetScale = 0.0;
            boolean replacingUnity = isUnityPlayer();
            // if not initialised, or unity is in use
            if (getScaleSize() == 0 || replacingUnity) {
                ObderenLog.debug(
                        "obderen.BannerAdHelper",
                        String.format("onMeasure() MeasureSpec width=%d (%s) height=%d (%s)",
                                widthSize, MeasureSpec.toString(measureWidthSpec),
                                heightSize, MeasureSpec.toString(measureHeightSpec)));

                // A dimension counts as fixed when its spec mode is EXACTLY. The width also counts
                // when showSpinner is true, and the height when interactionLocked is true.
                final int MATCH_PARENT = MeasureSpec.EXACTLY;
                final boolean POPUP = true;
                boolean width = widthMode == MATCH_PARENT || showSpinner == POPUP;
                boolean height = heightMode == MATCH_PARENT || interactionLocked == POPUP;

                // if neither dimension is fixed, fit the banner into the
                // available space
                if (!width && !height) {
                    // Example: a WIDTH fit with widthSize 480 and bannerWidth 320 gives a scale of
                    // 1.5.
                    scaleType = DrawingUtils.calculateFit(bannerWidth, bannerHeight, widthSize, heightSize);

                    switch (scaleType) {
                    case WIDTH: {
                        targetScale = Double.valueOf(widthSize) / Double.valueOf(bannerWidth);
                        break;
                    }
                    case HEIGHT: {
                        targetScale = Double.valueOf(heightSize) / Double.valueOf(bannerHeight);
                        break;
                    }
                    case NONE: {
                        targetScale = 1.0;
                        break;
                    }
                    default: {
                        throw new UnsupportedOperationException("Unsupported scaleType: " + scaleType);
                    }
                    }
                    // Truncates to hundredths; for example, 1.4567 becomes 1.45.
                    targetScale = Math.floor(targetScale * 100) / 100.0;
                    Double width_ = bannerWidth * targetScale;
                    Double height_ = bannerHeight * targetScale;
                    while (width_ > widthSize || height_ > heightSize) {
                        targetScale = targetScale + 0.1;
                        width_ = bannerWidth * targetScale;
                        height_ = bannerHeight * targetScale;
                    }
                    targetScale = Math.floor(targetScale * 100) / 100.0;
                    width_ = bannerWidth * targetScale;
                    height_ = bannerHeight * targetScale;
                } else {
                    // When both dimensions are fixed, the smaller ratio lets the banner fit both
                    // ways. Example: 320x50 into exact 300x100 gives min(0.9375, 2.0) = 0.9375,
                    // rounded up to 0.94. That yields 300.8 and 47.0, cut to 300x47 by intValue.
                    if (width && height) {
                        Double widthTarget = Double.valueOf(widthSize) / Double.valueOf(bannerWidth);
                        Double heightTarget = Double.valueOf(heightSize) / Double.valueOf(bannerHeight);

                        // choose the minimum between the two
                        targetScale = Math.min(widthTarget, heightTarget);
                    } else if (width) {
                        targetScale = Double.valueOf(widthSize) / Double.valueOf(bannerWidth);
                    } else
                        targetScale = Double.valueOf(heightSize) / Double.valueOf(bannerHeight);
                    // round up
                    targetScale = Math.ceil(targetScale * 100) / 100.0;
                }
                Double targetHeight = bannerHeight * targetScale;
                Double targetWidth = bannerWidth * targetScale;

                // Exact specs make super.onMeasure size the view to the scaled creative, whatever
                // the parent offered.
                measureWidthSpec = MeasureSpec.makeMeasureSpec(targetWidth.intValue(), MeasureSpec.EXACTLY);
                measureHeightSpec = MeasureSpec.makeMeasureSpec(targetHeight.intValue(), MeasureSpec.EXACTLY);
                getWebView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

                getWebView().contentWidth = targetWidth.intValue();
                getWebView().contentHeight = targetHeight.intValue();
                getWebView().getSettings().setLoadWithOverviewMode(true);
                super.onMeasure(measureWidthSpec, measureHeightSpec);

                ObderenLog.debug("obderen.BannerAdHelper", String.format(
                        "onMeasure() New Width=%d New Height=%d",
                        getMeasuredWidth(), getMeasuredHeight()));
            } else {
                // Once a scale is stored, the parent's specs pass through unchanged.
                super.onMeasure(measureWidthSpec, measureHeightSpec);
            }
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            left = getLeft();
            right = getRight();
            top = getTop();
            bottom = getBottom();

            Double scaleSize = 0.0;

            ObderenLog.verbose("obderen.BannerAdHelper", "onSizeChanged, scaleSize is " + getScaleSize() + " size is " + width + "x" + height);

            boolean replacingUnity = isUnityPlayer();

            // Works only while no scale is stored (or isUnityPlayer holds) and the width is
            // nonzero. When this check fails, neither the scale logic nor super.onSizeChanged
            // runs.
            if ((getScaleSize() == 0 || replacingUnity) && width != 0) {
                if (height == 0) {
                    ObderenLog.debug("obderen.BannerAdHelper", "onSizeChanged() height of 0 supplied");
                    super.onSizeChanged(width, height, oldWidth, oldHeight);
                } else {

                    // Example: a WIDTH fit at width 480 for a 320-wide banner gives 1.5, which
                    // becomes 150 and an initial scale of 151.
                    switch (scaleType) {
                    case WIDTH: {
                        scaleSize = width / Double.valueOf(bannerWidth);
                        break;
                    }
                    case HEIGHT: {
                        scaleSize = height / Double.valueOf(bannerHeight);
                        break;
                    }
                    case NONE: {
                        Double widthTarget = Double.valueOf(width) / Double.valueOf(bannerWidth);
                        Double heightTarget = Double.valueOf(height) / Double.valueOf(bannerHeight);
                        scaleSize = Math.min(widthTarget, heightTarget);

                        break;
                    }
                    default: {
                        throw new UnsupportedOperationException("Unsupported scaleType: " + scaleType);
                    }
                    }

                    ObderenLog.debug("obderen.BannerAdHelper", String.format(
                            "onSizeChanged() Current w/h: %d/%d  Old w/h: %d/%d  Setting WebView scale size: %d",
                            width, height, oldWidth, oldHeight, scaleSize.intValue()));

                    // round down
                    int scale = (int) Math.floor(scaleSize * 100);

                    ObderenLog.debug("obderen.BannerAdHelper", "Set initial scale: " + scale);
                    // initial scale is one percent above the computed scale
                    getWebView().setInitialScale(scale + 1);

                    getWebView().getSettings().setLoadWithOverviewMode(true);
                    getWebView().contentWidth = width;
                    getWebView().contentHeight = height;

                    // With a nonzero scale stored, later measure and size passes skip recomputing
                    // until onOrientationChanged resets it.
                    setScaleSize(scale);

                    super.onSizeChanged(width, height, oldWidth, oldHeight);
                }
            }
        }

        /**
         * Walks root, child 0, child 1, child 0, then tests the class name. Any cast failure, null
         * child or other exception in the walk gives false.
         */
        private boolean isUnityPlayer() {
            boolean ret = false;
            try {

                // Check if view tree is compatible with Unity game engine
                ViewGroup newParent = (ViewGroup) (((ViewGroup) ((ViewGroup) ((ViewGroup) getRootView())
                        .getChildAt(0)).getChildAt(1)).getChildAt(0));
                String className = newParent.getClass().getName();
                if (className.contains("UnityPlayer")) {

                    ret = true;
                }
            } catch (Exception e) {
            }

            return ret;
        }

    }
}
