/*
 * Hosts an HTML5 game in a game view and runs its loading screen, two ad slots, sharing and play
 * analytics around it. onCreate reads the H5GameBean from the launch intent, sets orientation
 * before super.onCreate, picks a layout, starts the game view and an 8-second progress animation,
 * loads the Facebook ad slots and then runs LoadGameTask. That task looks for a finished download
 * to play from local files, builds the tool panel and calls startGame unless the mobile-data
 * dialog takes over. Lifecycle callbacks are forwarded to the game view and the Facebook
 * UiLifecycleHelper, and onDestroy reports load, start and play durations measured from
 * playStartTime. MessageData events arriving through EventBus are passed into the page as
 * JavaScript.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.dugame.mobile.app.R;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.beans.AdBean;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import unnamed.Analytics;
import unnamed.AppCache;
import unnamed.BaseGsonRequest;
import unnamed.ConfigPrefs;
import unnamed.ConfirmCallback;
import unnamed.DaoManager;
import unnamed.DialogLoadTask;
import unnamed.DownloadConfig;
import unnamed.DownloadManager;
import unnamed.GameDownloadTask;
import unnamed.FileUtils;
import unnamed.FunApi;
import unnamed.LoginCallback;
import unnamed.LoginError;
import unnamed.LoginManager;
import unnamed.LoginResult;
import unnamed.LoginSession;
import unnamed.MessageData;
import unnamed.NetworkUtils;
import unnamed.PlayToolPanel;
import unnamed.ResultDispatcher;
import unnamed.ShareContent;
import unnamed.TaskInfo;
import unnamed.UiUtils;
import unnamed.ViewAdapter;
import unnamed.ViewAdapterFactory;
import de.greenrobot.event.EventBus;

public class PlayActivity extends BaseActivity implements PlayToolPanel.ToolPanelButtonListener {

    /**
     * Permissions requested by postToFacebook when it has to open a new Facebook session before
     * sharing.
     */
    private static final List<String> facebookPermissions = new ArrayList<String>() {{
        add("user_friends");
        add("public_profile");
    }};

    private ViewAdapter gameView;
    private PlayToolPanel toolPanel;
    private GameDownloadTask downloadTask;

    /**
     * Set by LoadGameTask only when an extracted local copy exists; while it is null or empty,
     * startGame plays gameBean's remote play URL, and onDestroy reports the play as not local.
     */
    private String localPlayUrl;
    private UiLifecycleHelper uiLifecycleHelper;
    /**
     * Receives every result passed to onActivityResult, after the game view.
     */
    private ResultDispatcher resultDispatcher;

    private H5GameBean gameBean = null;
    /**
     * Stamped in startGame; loadFinishTime, gameStartTime and playState are read in onDestroy,
     * where each duration is measured from this value.
     */
    protected long playStartTime;
    public long loadFinishTime;
    public long gameStartTime;
    public int playState;
    private boolean isPush;

    /**
     * Fixed when the activity is constructed; LoadGameTask clears it once a local copy is
     * playable, so local play never shows the mobile-data dialog.
     */
    private boolean needsNetworkCheck = ConfigPrefs.getInstance().isNetRemindEnabled() && FunApplication.getInstance().isMobileDataPromptEnabled();
    private boolean useWebView;
    private ViewGroup houtieLayout;
    private TextView houtieAdTimer;
    private TextView btnHideMask;
    private TextView hideMaskText;
    private AdView facebookBottomAd;
    private AdView houtieAd;
    /**
     * When true, showCloseCountdown does nothing; set on a houtie ad error and cleared once a
     * replacement banner has loaded.
     */
    private boolean houtieAdFailed;
    /**
     * These two flags let loadHoutieBanner fetch a replacement banner at most once per slot after
     * it has succeeded.
     */
    private boolean houtieBannerShown;
    private boolean facebookBannerShown;
    /**
     * Progress from the game view and from the animator; updateLoadingProgress shows the smaller
     * of the two.
     */
    private int webProgress;
    private int animatedProgress;
    private ProgressBar progressBar;
    private TextView progressText;
    private ValueAnimator progressAnimator;
    private ImageView loadingImage;
    /**
     * Set when the 8-second animation ends; one of the two conditions hideLoadingMask needs for
     * non-CP games.
     */
    private boolean animationFinished;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, because starting an activity
     * from such a context requires it. SINGLE_TOP sends a relaunch over a running instance to
     * onNewIntent, which restarts the activity with the new bean read by readGameBean.
     */
    public static void launch(Context context, H5GameBean gameBean) {
        Intent intent = new Intent(context, PlayActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("gameBean", (Serializable) gameBean);
        context.startActivity(intent);
    }

    /**
     * Same as launch, plus the isPush extra, which adds AppsFlyer tracking and makes the back key
     * open MainTabsActivity.
     */
    public static void launchFromPush(Context context, H5GameBean gameBean, boolean isPush) {
        Intent intent = new Intent(context, PlayActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("gameBean", (Serializable) gameBean);
        intent.putExtra("isPush", isPush);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With this set to true, the webview layouts are the ones chosen, and the same flag is
        // passed to ViewAdapterFactory in initWebView.
        useWebView = true;
        int contentLayout = R.layout.activity_play;
        int landContentLayout = R.layout.activity_play_land;
        if (useWebView) {
            contentLayout = R.layout.activity_play_webview;
            landContentLayout = R.layout.activity_play_land_webview;
        }

        // Must run first: orientation, layout choice and initWebView all read gameBean.
        readGameBean();

        if (gameBean.getOrientation() == H5GameBean.PORTRAIT) {
            UiUtils.setPortrait(this);
        } else if (gameBean.getOrientation() == H5GameBean.LANDSCAPE) {
            UiUtils.setLandscape(this);
        }

        super.onCreate(savedInstanceState);

        setContentView(gameBean.getOrientation() != H5GameBean.PORTRAIT ? landContentLayout : contentLayout);
        // Needs the content view already set, since it looks up the webview, mask and progress
        // views by id.
        initWebView();

        // Games with isCpGame 1 drop the loading mask at once and load no ads; hideLoadingMask
        // lets them through without waiting for progress.
        if(gameBean.getIsCpGame()==1){
            hideLoadingMask();
        }
        initFacebook(savedInstanceState);
        if(gameBean.getIsCpGame()!=1){
            // Placement 0 fills R.id.facebook_ad at the bottom and placement 1 fills
            // R.id.houtie_ad.
            loadFacebookAd(0);
            loadFacebookAd(1);
        }
        // The game itself starts only when this task's result arrives, in
        // LoadGameTask.onLoadComplete.
        new LoadGameTask(this).execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Picks a placement id from a cached JSON map of channel to id; missing or malformed JSON
     * gives an empty map, so lookups fall through to the defaults. For a channel "gp", placement 1
     * tries "gp_back", then "default_back", then the built-in constant; placement 0 tries "gp",
     * then "default", then its own constant.
     */
    private void loadFacebookAd(final int adPlacement) {
        String slotId;

        String json = AppCache.getCache(this, "key_cache_fbads_id_channel");
        Gson gson = new Gson();
        Type paramType = new TypeToken<Map<String, String>>() {}.getType();
        Map<String, String> map = null;

        try {
            map = gson.fromJson(json, paramType);
            if (map == null) {
                map = new HashMap<String, String>();
            }
        } catch (JsonSyntaxException e) {
            map = new HashMap<String, String>();
        }

        String channel = ConfigPrefs.getInstance().getGpSource();
        final ViewGroup group;
        if (adPlacement == 1) {
            // Placement 1 uses its own key family, so the two slots can map to different ids for
            // the same channel.
            channel += "_back";
            group = (ViewGroup) findViewById(R.id.houtie_ad);
        } else {
            group = (ViewGroup) findViewById(R.id.facebook_ad);
        }

        slotId = map.get(channel);
        if (adPlacement == 1) {
            if (slotId == null || slotId.length() == 0) {
                slotId = map.get("default_back");
                if (slotId == null || slotId.length() == 0) {
                    slotId = "YOUR_FB_PLACEMENT_ID_BACK";
                }
            }
            // The AdView is added to the group before loading so that, on error,
            // loadHoutieBanner's removal of the group's last child swaps it for the server banner.
            houtieAd = new AdView(this, slotId, AdSize.RECTANGLE_HEIGHT_250);
            group.addView(houtieAd);
            houtieAd.setAdListener(new AdListener() {

                @Override
                public void onError(Ad arg0, AdError error) {
                    Log.e("PlayActivity", error.getErrorMessage());
                    if (adPlacement == 1) {
                        // Keeps showCloseCountdown from showing an empty slot until a replacement
                        // banner arrives.
                        houtieAdFailed = true;
                        loadHoutieBanner(group, adPlacement);
                    }

                    if (adPlacement == 0) {
                        loadHoutieBanner(group, adPlacement);
                    }
                }

                @Override
                public void onAdLoaded(Ad arg0) {
                    Log.d("PlayActivity", "Facebook book ad loaded");
                }

                @Override
                public void onAdClicked(Ad arg0) {
                    Analytics.getInstance().logClick(PlayActivity.this, "play", "fb-ad", String.valueOf(adPlacement), null, null);
                }
            });

            houtieAd.loadAd();
        } else {
            if (slotId == null || slotId.length() == 0) {
                slotId = map.get("default");
                if (slotId == null || slotId.length() == 0) {
                    slotId = "YOUR_FB_PLACEMENT_ID";
                }
            }
            // Same flow as the houtie slot, but an error here does not set houtieAdFailed.
            facebookBottomAd = new AdView(this, slotId, AdSize.RECTANGLE_HEIGHT_250);
            group.addView(facebookBottomAd);
            facebookBottomAd.setAdListener(new AdListener() {

                @Override
                public void onError(Ad arg0, AdError error) {
                    Log.e("PlayActivity", error.getErrorMessage());
                    if (adPlacement == 1) {
                        houtieAdFailed = true;
                        loadHoutieBanner(group, adPlacement);
                    }

                    if (adPlacement == 0) {
                        loadHoutieBanner(group, adPlacement);
                    }
                }

                @Override
                public void onAdLoaded(Ad arg0) {
                    Log.d("PlayActivity", "Facebook book ad loaded");
                }

                @Override
                public void onAdClicked(Ad arg0) {
                    Analytics.getInstance().logClick(PlayActivity.this, "play", "fb-ad", String.valueOf(adPlacement), null, null);
                }
            });
            facebookBottomAd.loadAd();
        }
    }

    /**
     * Fetches a "banner" ad through Volley and, on success, replaces the group's last child with
     * an image loaded by Picasso from banner_image_url; tapping it opens response.url with
     * ACTION_VIEW.
     */
    private void loadHoutieBanner(final ViewGroup layout, final int adPlacement) {
        // && binds tighter than ||, so this reads as (placement 1 and the houtie banner already
        // shown) or (placement 0 and the bottom banner already shown).
        if ((adPlacement == 1) && houtieBannerShown || (adPlacement == 0) && facebookBannerShown) {
            return;
        }

        BaseGsonRequest<AdBean> request = FunApi.fetchAd("banner");
        request.setResponseListener(new Response.Listener<AdBean>() {
            @Override
            public void onResponse(final AdBean response) {
                // Removes only the last child, which is the failed AdView added in loadFacebookAd.
                if (layout.getChildCount() > 0) {
                    layout.removeViewAt(layout.getChildCount() - 1);
                }
                ImageView image = (ImageView) LayoutInflater.from(PlayActivity.this).inflate(R.layout.ad_image, layout, false);

                Picasso.with(PlayActivity.this).load(response.banner_image_url).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.url));
                        PlayActivity.this.startActivity(intent);
                    }
                });
                layout.addView(image);
                if (adPlacement == 1) {
                    // Clearing the failure flag lets showCloseCountdown display the slot again.
                    houtieAdFailed = false;
                    houtieBannerShown = true;
                }

                if (adPlacement == 0) {
                    facebookBannerShown = true;
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch for placement 0 changes no state and leaves the failed AdView in
                // place.
                if (adPlacement == 1) {
                    houtieAdFailed = true;
                }
            }
        });
        // The tag matches requestQueue.cancelAll(this) in onDestroy, so a pending fetch is dropped
        // when the activity goes away.
        request.setTag(PlayActivity.this);
        FunApplication.requestQueue.add(request);
    }

    /**
     * Records the game in history, stamps playStartTime and loads either the remote play URL or
     * localPlayUrl into the game view. Called from onLoadComplete or from the mobile-data dialog's
     * confirm button, each time after initToolPanel has run.
     */
    public void startGame() {
        DaoManager.getInstance().getGameHistoryDao().save(gameBean);

        playStartTime = System.currentTimeMillis();
        // TextUtils.isEmpty is also true for null, which is the state when LoadGameTask found no
        // local copy.
        if (TextUtils.isEmpty(localPlayUrl)) {
            if(gameBean.getIsCpGame()==1){
                // Only CP games on the remote path hide the tool panel; the null check covers a
                // panel not yet built.
                if (toolPanel != null) {
                    toolPanel.setVisibility(View.GONE);
                }
            }
            Log.e("jdoe", gameBean.getPlayUrl());
            gameView.callScript(gameBean.getPlayUrl(), null);
        } else {
            gameView.callScript(localPlayUrl, null);
        }
    }

    /**
     * measure(0, 0) measures with unspecified size specs before the panel is added to the
     * R.id.layout frame; button presses come back to this activity through the
     * ToolPanelButtonListener methods at the end of the file.
     */
    protected void initToolPanel() {
        toolPanel = new PlayToolPanel(this, gameBean);
        toolPanel.measure(0, 0);
        ((FrameLayout) findViewById(R.id.layout)).addView(toolPanel);
        toolPanel.setOnToolPanelButtonClickListener(this);
    }

    private void initWebView() {
        View webView = findViewById(R.id.webview);
        // The adapter is attached to the placeholder view found by R.id.webview.
        gameView = ViewAdapterFactory.create(useWebView, this);
        gameView.attachToContainer(webView);
        // A loadGame failure is logged to Analytics as a so-lib error and not rethrown, so the
        // activity keeps its loading screen rather than crashing.
        try {
            gameView.loadGame(gameBean);
        } catch (Exception e) {
            Analytics.getInstance().logSoLibError(this, e.getMessage());
        }

        loadingImage = (ImageView) findViewById(R.id.loading_image);
        startLoadingAnimation();
        // Each progress report from the game view updates the displayed percentage through the
        // same min rule as the animator.
        gameView.setListener(new ViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int progressInPercent) {
                webProgress = progressInPercent;
                updateLoadingProgress();
            }
        });

        houtieLayout = (ViewGroup) findViewById(R.id.houtie);
        houtieAdTimer = (TextView) findViewById(R.id.houtie_ad_timer);
        btnHideMask = ((TextView) findViewById(R.id.btn_hide_mask));
        hideMaskText = (TextView) findViewById(R.id.hide_mask_text);
        // Manual dismissal of the mask; the button becomes visible only through
        // showHideMaskButton, two seconds after the animation ends.
        btnHideMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup fl = (ViewGroup) findViewById(R.id.loading_mask);
                if (fl != null) {
                    fl.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Resets the bar and text to 0, cancels any earlier animator so two cannot drive the display
     * at once, then animates 0 to 100 over 8000 ms. Halfway, the animated value is about 50, so
     * with the page at 80 the screen shows 50, and with the page at 30 it shows 30.
     */
    public void startLoadingAnimation(){
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressText = (TextView) findViewById(R.id.progress_text);

        progressBar.setProgress(0);
        progressText.setText(getString(R.string.play_loading_text, 0));

        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        progressAnimator = ValueAnimator.ofInt(0, 100).setDuration(8000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedProgress = (int) animation.getAnimatedValue();
                updateLoadingProgress();
            }
        });
        progressAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // hideLoadingMask hides the mask here only if webProgress has already reached 100;
                // later web progress updates only the bar, so otherwise the mask stays until the
                // button shown below is tapped.
                animationFinished = true;
                hideLoadingMask();
                // Interval equals duration, so this only delays showHideMaskButton by two seconds.
                new CountDownTimer(2000, 2000) {

                    @Override
                    public void onTick(long arg0) {
                    }

                    @Override
                    public void onFinish() {
                        showHideMaskButton();
                    }
                }.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });

        progressAnimator.start();
    }

    /**
     * Swaps the progress bar and text for the dismiss button.
     */
    private void showHideMaskButton() {
        btnHideMask.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
    }

    private void updateLoadingProgress() {
        // Example: animated 70 and web 40 show 40%, while animated 20 and web 100 show 20%, so
        // neither source can run ahead of the other.
        int progress = Math.min(animatedProgress, webProgress);
        progressBar.setProgress(progress);
        progressText.setText(getString(R.string.play_loading_text, progress));
    }


    /**
     * Called through EventBus; only "postMessage" events are forwarded into the page.
     */
    public void onEvent(final MessageData event) {
        // Any other message value is ignored.
        if (event.message.equals("postMessage")) {
            injectLoginData(event.data);
        }
    }

    /**
     * Backslashes are escaped first so the backslashes added for quotes and newlines are not
     * doubled again; "it's" becomes it\'s inside the single-quoted literal. Null data is
     * concatenated as the text "null".
     */
    private void injectLoginData(String data) {
        // escape the value so it cannot break out of the quoted JavaScript string
        if (data != null) {
            data = data.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        }
        // Wraps the call in an immediately invoked function, passing the data as the data field of
        // an object to window.beldafenLogin.
        String javascript = "(function() { window.beldafenLogin({data:'" + data + "'}) })();";
        gameView.evaluateJavascript(javascript);
    }

    /**
     * Runs only when the houtie slot has not failed: it shows the layout, clears the close image
     * and click handler, then counts down before making the timer view a close button.
     */
    public void showCloseCountdown() {
        if (!houtieAdFailed) {
            houtieLayout.setVisibility(View.VISIBLE);
            houtieAdTimer.setBackgroundResource(0);
            houtieAdTimer.setOnClickListener(null);
            houtieAdTimer.setText("3");
            // Each tick writes remaining and then decrements it, so the label counts down from 3
            // to the last tick, one per second, within the 4-second window.
            new CountDownTimer(4000, 1000) {
                int remaining = 3;

                @Override
                public void onTick(long millisUntilFinished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            houtieAdTimer.setText(String.valueOf(remaining));
                            remaining--;
                        }
                    });
                }

                @Override
                public void onFinish() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            houtieAdTimer.setText("");
                            houtieAdTimer.setBackgroundResource(R.drawable.close_mask);
                            houtieAdTimer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    houtieLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }.start();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Prefers the serialized bean; otherwise it rebuilds one from flat "gameBean.*" extras,
     * defaulting orientation to PORTRAIT, score to 0 and isCpGame to 0, and logs a shortcut click
     * plus AppsFlyer tracking. isPush is read on both paths.
     */
    private void readGameBean() {
        Intent intent = getIntent();
        gameBean = (H5GameBean) intent.getSerializableExtra("gameBean");

        if (gameBean == null) {
            AppsFlyerLib.sendTracking(getApplicationContext());
            gameBean = new H5GameBean();
            gameBean.setId(intent.getStringExtra("gameBean.id"));
            gameBean.setName(intent.getStringExtra("gameBean.name"));
            gameBean.setDownloadUrl(intent.getStringExtra("gameBean.downloadUrl"));
            gameBean.setImage(intent.getStringExtra("gameBean.icon_pic"));
            gameBean.setOrientation(intent.getIntExtra("gameBean.isHorizontal", H5GameBean.PORTRAIT));
            gameBean.setPlayNum(intent.getStringExtra("gameBean.playNum"));
            gameBean.setPlayUrl(intent.getStringExtra("gameBean.play_url"));
            gameBean.setScore(intent.getFloatExtra("gameBean.score", 0));
            gameBean.setDataKey(intent.getStringExtra("gameBean.dataKey"));
            gameBean.setFileSize(intent.getStringExtra("gameBean.size"));
            gameBean.setTips(intent.getStringExtra("gameBean.tips"));
            gameBean.setIsCpGame(intent.getIntExtra("gameBean.iscpgame",0));
            Analytics.getInstance().logShortcutClick(this, gameBean.getId(), gameBean.getName(), gameBean.getPlayUrl());
        }
        isPush = intent.getBooleanExtra("isPush", false);
        if (isPush) {
            AppsFlyerLib.sendTracking(getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        // gameView is null-checked, while uiLifecycleHelper relies on initFacebook having run in
        // onCreate.
        super.onResume();
        AppEventsLogger.activateApp(this);
        uiLifecycleHelper.onResume();

        if (gameView != null) {
            gameView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        uiLifecycleHelper.onPause();
        if (gameView != null) {
            gameView.onPause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground, and EventBus rejects registering the
        // same subscriber twice, hence the check; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        uiLifecycleHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown of the game view and the analytics report sit in separate try blocks, so a
        // failure in one still lets the other run, followed by ad cleanup and request
        // cancellation.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        uiLifecycleHelper.onDestroy();
        try {
            if (gameView != null) {
                gameView.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (gameBean != null) {
                // Example: playStartTime 1000 and gameStartTime 4000 give starttime 3000; a
                // gameStartTime of 0 or 1000 gives -1. playTime runs up to the moment of
                // destruction.
                long loadtime = (loadFinishTime - playStartTime);
                long starttime = 0;
                if (gameStartTime - playStartTime <= 0) {
                    starttime = -1;
                } else {
                    starttime = (gameStartTime - playStartTime);
                }
                long playTime = System.currentTimeMillis() - playStartTime;
                boolean isLocal = false;
                if (!TextUtils.isEmpty(localPlayUrl)) {
                    isLocal = true;
                }
                Analytics.getInstance().logPlayGameEnd(PlayActivity.this, gameBean.getId(), gameBean.getName(), gameBean.getPlayUrl(), loadtime, starttime, playTime, playState, isLocal);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (facebookBottomAd != null) {
            facebookBottomAd.destroy();
        }
        if (houtieAd != null) {
            houtieAd.destroy();
        }
        FunApplication.requestQueue.cancelAll(this);
    }

    /**
     * All three receivers get every result; the helper's share dialog calls were registered
     * through trackPendingDialogCall.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (gameView != null) {
            gameView.onActivityResult(requestCode, resultCode, data);
        }
        resultDispatcher.dispatch(requestCode, resultCode, data);
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
        startActivity(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPush) {
                MainTabsActivity.start(this);
                finish();
            } else {
                finish();
            }
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    // return true if dialog shown
    private boolean showMobileDataDialog() {
        if (!needsNetworkCheck) {
            return false;
        }

        NetworkInfo activeNetworkInfo = NetworkUtils.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {

            boolean isDataState = !NetworkUtils.isWifi();
            if (isDataState) {
                UiUtils.showTwoButtonDialogRes(this, R.string.player_dialog_title, R.string.player_dialog_msg, R.string.player_dialog_ok, R.string.player_dialog_cancel, new ConfirmCallback() {
                    @Override
                    public void onClick() {
                        if (gameBean != null) {
                            FunApplication.getInstance().allowMobileData();
                            startGame();
                            Analytics.getInstance().logPlayGame(PlayActivity.this, gameBean.getId(), gameBean.getName(), gameBean.getPlayUrl());
                        }
                    }
                }, new ConfirmCallback() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                }, false);
            }
            return isDataState;
        }
        return false;
    }

    /**
     * For non-CP games the mask is hidden only when web progress has reached 100 and the animation
     * has ended; otherwise the call does nothing.
     */
    public synchronized void hideLoadingMask() {
        if(gameBean.getIsCpGame() == 1 || (webProgress >= 100 && animationFinished)){
            ViewGroup fl = (ViewGroup) findViewById(R.id.loading_mask);
            if (fl != null) {
                fl.setVisibility(View.GONE);
            }
        }
    }

    private void initFacebook(Bundle savedInstanceState) {
        resultDispatcher = new ResultDispatcher();
        // The helper is created with no status callback and must exist before onResume, onPause,
        // onStop, onDestroy and onActivityResult, which use it without a null check.
        uiLifecycleHelper = new UiLifecycleHelper(this, null);
        uiLifecycleHelper.onCreate(savedInstanceState);
    }

    /**
     * Reuses an open Facebook session; otherwise it opens one with facebookPermissions and shares
     * only if the callback reports it opened, so a refused or failed login shares nothing.
     */
    private void postToFacebook(final String name, final String caption, final String description, final String link, final String picture) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            showFacebookShare(name, caption, description, link, picture);
        } else {
            Session.openActiveSession(PlayActivity.this, true, facebookPermissions, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (session != null && session.isOpened()) {
                        showFacebookShare(name, caption, description, link, picture);
                    }
                }
            });
        }
    }

    private void showFacebookShare(String name, String caption, String description, String link, String picture) {
        try {
            // Uses the native share dialog when it can be presented and falls back to the web feed
            // dialog; any exception is printed and nothing is shown.
            boolean hasInstalledFacebook = FacebookDialog.canPresentShareDialog(PlayActivity.this, FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
            if (hasInstalledFacebook) {
                showShareDialog(name, caption, description, link, picture);
            } else {
                showFeedDialog(name, caption, description, link, picture);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showShareDialog(String name, String caption, String description, String link, String picture) {
        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
                .setName(name)
                .setCaption(caption)
                .setDescription(description)
                .setLink(link)
                .setPicture(picture)
                .build();
        // Tracking the pending call lets uiLifecycleHelper.onActivityResult match the dialog's
        // result.
        uiLifecycleHelper.trackPendingDialogCall(shareDialog.present());
    }

    /**
     * The feed dialog posts with the active session; the completion listener reports success,
     * cancellation or another error with a toast.
     */
    private void showFeedDialog(String name, String caption, String description, String link, String picture) {
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("link", link);
        params.putString("picture", picture);

        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(PlayActivity.this,
                        Session.getActiveSession(),
                        params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        if (error == null) {
                            Toast.makeText(PlayActivity.this, "成功", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof FacebookOperationCanceledException) {
                            Toast.makeText(getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();
                        }
                    }

                })
                .build();
        feedDialog.show();
    }

    /**
     * Requires a session from LoginManager; without one it logs in first and shares only on
     * success, showing share_login_fail otherwise.
     */
    private void shareWithLogin(final String text, final String url, final String picture) {
        LoginSession session = LoginManager.getInstance().getSession();
        if (session == null) {
            LoginManager.login(this, new LoginCallback<LoginSession>() {
                @Override
                public void onSuccess(LoginResult<LoginSession> loginResult) {
                    shareLink(text, url, picture);
                }

                @Override
                public void onError(LoginError loginError) {
                    Toast.makeText(PlayActivity.this, R.string.share_login_fail, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            shareLink(text, url, picture);
        }
    }

    private void shareLink(String text, String url, String picture) {
        try {
            // new URL throws for a null or malformed link; the exception is caught below and
            // nothing is shared. The image is set only when a picture is given.
            ShareContent.Builder builder = new ShareContent.Builder(this).setText(text).setUrl(new URL(url));
            if (!TextUtils.isEmpty(picture)) {
                builder.setImage(Uri.parse(picture));
            }
            builder.share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs prepareLocalGame in the background and then, on the result, builds the tool panel and
     * starts the game unless the mobile-data dialog takes over.
     */
    class LoadGameTask extends DialogLoadTask {

        public LoadGameTask(Context context) {
            super(context);
        }

        public Void prepareLocalGame() {
            downloadTask = DownloadManager.getInstance().getTask(gameBean.getId());
            if (downloadTask != null && downloadTask.getInfo().getState() == TaskInfo.TaskState.FINISHED) {
                String gamePath = FileUtils.buildGamePath(downloadTask.getPath(), downloadTask.getGameBean().getId());
                File gameFile = new File(gamePath);
                File zipFile = new File(downloadTask.getPath());
                if (gameFile.exists()) {
                    needsNetworkCheck = false;
                    localPlayUrl = "file://localhost" + gamePath;
                } else if(zipFile.exists()){
                    unzipGame();
                    if (!gameFile.exists()) {
                        deleteCorruptGame();
                    } else {
                        needsNetworkCheck = false;
                        localPlayUrl = "file://localhost" + gamePath;
                    }
                } else{
                    deleteCorruptGame();
                }
            }

            return null;
        }

        private void unzipGame(){
            try {
                // Zip and IO errors are printed and swallowed; the caller's exists() check on the
                // game directory decides success.
                FileUtils.unzipGame(downloadTask.getPath(), DownloadConfig.gamesDir, downloadTask.getGameBean().getId());
            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes the task record, the downloaded zip and the extracted directory under gamesDir
         * named by the game id, so the next launch plays remotely.
         */
        private void deleteCorruptGame(){
            DownloadManager.getInstance().deleteTask(downloadTask.getInfo().getTaskId(), true);
            File file = new File(downloadTask.getPath());
            if (file.exists()) {
                file.delete();
            }
            File gameFile = new File(DownloadConfig.gamesDir, downloadTask.getGameBean().getId());
            FileUtils.deleteRecursively(gameFile);
        }

        /**
         * Skipped if the activity was already destroyed. The tool panel is built before startGame,
         * which may hide it; if the mobile-data dialog is shown, its buttons take over starting or
         * finishing.
         */
        public void onLoadComplete(Void result) {
            if (!PlayActivity.this.isDestroyed()) {
                initToolPanel();
                boolean showed = showMobileDataDialog();
                if (!showed && gameBean != null) {
                    startGame();

                    Analytics.getInstance().logPlayGame(context, gameBean.getId(), gameBean.getName(), gameBean.getPlayUrl());

                }
            }
        }

        @Override
        public Object doInBackground() {
            return prepareLocalGame();
        }

        @Override
        public void onResult(Object result) {
            onLoadComplete((Void)result);
        }
    }

    /**
     * Adds a download only when none exists for this game id; an empty download URL shows
     * download_add_null, and the success toast appears only when addTask returns true.
     */
    @Override
    public void onDownloadClick() {
        if (DownloadManager.getInstance().getTask(gameBean.getId()) == null) {
            if (TextUtils.isEmpty(gameBean.getDownloadUrl())) {
                Toast.makeText(this, R.string.download_add_null, Toast.LENGTH_SHORT).show();
                return;
            }
            if (DownloadManager.getInstance().addTask(this, gameBean.getId(), gameBean)) {
                Toast.makeText(this, R.string.download_add_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.download_add_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFacebookClick() {
        postToFacebook(getString(R.string.share_title, gameBean.getName()), null,
                getString(R.string.share_description, gameBean.getName()), gameBean.getPlayUrl(), gameBean.getImage());
    }

    @Override
    public void onTwitterClick() {
        shareWithLogin(getString(R.string.share_description, gameBean.getName()), gameBean.getPlayUrl(), null);
    }

    @Override
    public void onLikeClick() {
        toolPanel.like();
    }
}
