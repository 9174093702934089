/*
 * Shows a game's detail page, starting from an H5GameBean passed in the intent. onCreate first
 * fills what the bean already holds: title, rating, size, icon, play and download buttons. It then
 * requests fuller info, and the response fills the intro, screenshots, recommendations and an
 * optional ad. Screenshots appear twice: as a horizontal thumbnail list, and as a full-screen
 * pager that fades in when a thumbnail is tapped and fades out on a tap in the pager or on back.
 * The download button follows DownloadManager state, and while the page is in the foreground a
 * receiver switches it to "play" once the download finishes.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.beans.H5GameAd;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.InfoDataBean;
import com.beldafen.mobile.client.beans.ScreenShotBean;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;
import com.beldafen.mobile.client.uis.widgets.CircleViewPagerIndicator;
import com.android.volley.Response;
import com.squareup.picasso.Picasso;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import unnamed.Analytics;
import unnamed.BaseGsonRequest;
import unnamed.DownloadManager;
import unnamed.FunApi;
import unnamed.SpaceItemDecoration;
import unnamed.UiUtils;

public class InfoActivity extends Activity {

    private BackActionBar actionBar;

    private RecyclerView screenShotList;

    private ScreenShotListAdapter screenShotAdapter;

    private ImageView iconView;

    private TextView titleView;

    private RatingBar ratingBar;

    private TextView fileSizeView;

    /**
     * Tapping this container always opens PlayActivity, whatever the download state.
     */
    private ViewGroup playContainer;

    private TextView introView;

    private ImageView infoAdView;

    private TextView downloadButton;

    /**
     * Five fixed slots for recommended games. Only as many slots as there are games, up to five,
     * are bound and made visible.
     */
    private LinearLayout recentPlayed1;

    private LinearLayout recentPlayed2;

    private LinearLayout recentPlayed3;

    private LinearLayout recentPlayed4;

    private LinearLayout recentPlayed5;

    /**
     * Holds the full-size screenshot pager. Its visibility decides whether back closes the pager
     * or leaves the page.
     */
    private ViewGroup largePicContainer;

    private ViewPager viewPager;

    private ScreenShotPagerAdapter pictureAdapter;

    private CircleViewPagerIndicator indicator;

    /**
     * Read from the "gameBean" extra that launch() puts in. onCreate and every click handler
     * dereference it.
     */
    private H5GameBean gameBean;

    /**
     * Null until the info response arrives. bindInfo and bindRecommendList are its only readers.
     */
    private InfoDataBean infoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        gameBean = getIntent().getParcelableExtra("gameBean");
        findViews();
        // setupContent runs before the request so the page shows the bean's data at once, and so
        // the adapters and indicator exist before bindInfo uses them.
        setupContent();
        BaseGsonRequest<InfoDataBean> infoDataRequest = FunApi.fetchInfo(gameBean.id);
        infoDataRequest.setResponseListener(new Response.Listener<InfoDataBean>() {
            @Override
            public void onResponse(InfoDataBean response) {
                // The response is stored in the field first, because bindInfo and
                // bindRecommendList read it from there rather than from a parameter.
                infoData = response;
                bindInfo();
            }
        });
        FunApplication.requestQueue.add(infoDataRequest);
        Analytics.getInstance().logAccess(this, "info");
    }

    @Override
    public void onBackPressed() {
        // Visibility becomes VISIBLE only when showLargePic's fade-in ends. Back therefore closes
        // the pager from that moment on, and leaves the page before then.
        if (largePicContainer.getVisibility() == View.VISIBLE) {
            hideLargePic();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs when the info response arrives. It overwrites the title and rating that setupContent
     * set from the bean with server values. The file size is still taken from the bean.
     */
    private void bindInfo() {
        introView.setText(infoData.basicInfo.intro);
        // The thumbnail list and the pager get the same pictureList. A thumbnail index is
        // therefore the same page index that showLargePic jumps to.
        screenShotAdapter.setScreenShots(infoData.pictureList);
        titleView.setText(infoData.basicInfo.name);
        actionBar.setTitle(R.string.info_title);
        // The score is halved for the bar: a score of 8 becomes 4.0, as in setupContent.
        ratingBar.setRating(infoData.basicInfo.getScore() / 2.0f);
        fileSizeView.setText(gameBean.getFileSize());
        bindRecommendList();
        pictureAdapter.setPictures(infoData.pictureList);
        // The ad is optional. Without one, the ad view gets no click listener.
        if (infoData.infoAd != null) {
            Picasso.with(this).load(infoData.infoAd.image).fit()
                    .centerCrop().into(infoAdView);
            infoAdView.setOnClickListener(new AdClickListener(infoData.infoAd));
        }
    }

    /**
     * Each slot is bound only if the list is long enough to reach it. With three games, slots 1 to
     * 3 are bound and shown and slots 4 and 5 are left as they are. Entries after the fifth are
     * ignored.
     */
    private void bindRecommendList() {
        List<H5GameBean> games = infoData.recommendList;
        if (games.size() > 0) {
            bindRecommendItem(recentPlayed1, games.get(0));
        }
        if (games.size() > 1) {
            bindRecommendItem(recentPlayed2, games.get(1));
        }
        if (games.size() > 2) {
            bindRecommendItem(recentPlayed3, games.get(2));
        }
        if (games.size() > 3) {
            bindRecommendItem(recentPlayed4, games.get(3));
        }
        if (games.size() > 4) {
            bindRecommendItem(recentPlayed5, games.get(4));
        }
    }

    /**
     * Shows the slot, loads the game's image cropped to fit, and sets its title. A tap goes
     * through launch, so a cp game opens PlayActivity directly and any other game opens a new
     * detail page.
     */
    private void bindRecommendItem(LinearLayout layout, final H5GameBean game) {
        ImageView img = (ImageView) layout.findViewById(R.id.image);
        TextView title = (TextView) layout.findViewById(R.id.game_title);
        layout.setVisibility(View.VISIBLE);
        Picasso.with(this).load(game.getImage()).fit().centerCrop().into(img);
        title.setText(game.getName());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This starts another InfoActivity on top of the current one; the current page is
                // not reused.
                InfoActivity.launch(InfoActivity.this, game);
                Analytics.getInstance().logClick(InfoActivity.this, "info", "recommend", null, null, null);
            }
        });
    }

    /**
     * Gives the inner R.id.layout of each of the five slots a scaled 52 by 52 size. setupContent
     * calls this before any slot is bound.
     */
    private void applyRecentItemSizes() {
        UiUtils.setScaledSize(52, 52, recentPlayed1.findViewById(R.id.layout));
        UiUtils.setScaledSize(52, 52, recentPlayed2.findViewById(R.id.layout));
        UiUtils.setScaledSize(52, 52, recentPlayed3.findViewById(R.id.layout));
        UiUtils.setScaledSize(52, 52, recentPlayed4.findViewById(R.id.layout));
        UiUtils.setScaledSize(52, 52, recentPlayed5.findViewById(R.id.layout));
    }

    private void setupContent() {
        // A horizontal, non-reversed layout, so thumbnails scroll sideways in list order.
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        screenShotList.setLayoutManager(lm);
        screenShotList.setHasFixedSize(true);
        screenShotList.addItemDecoration(new SpaceItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.dip_13)));
        screenShotAdapter = new ScreenShotListAdapter();
        screenShotList.setAdapter(screenShotAdapter);
        titleView.setText(gameBean.getName());
        actionBar.setTitle(R.string.info_title);
        // Uses the same halving as bindInfo, so the bar shows the bean's score until the server's
        // score replaces it.
        ratingBar.setRating(gameBean.getScore() / 2.0f);
        fileSizeView.setText(gameBean.getFileSize());
        Picasso.with(this).load(gameBean.getImage()).fit().centerCrop().into(iconView);
        playContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayActivity.launch(InfoActivity.this, gameBean);
                Analytics.getInstance().logClick(InfoActivity.this, "info", "play", null, null, null);
            }
        });
        applyRecentItemSizes();
        pictureAdapter = new ScreenShotPagerAdapter();
        viewPager.setAdapter(pictureAdapter);
        // Sets an 8 dip gap between full-size pages, converted to pixels.
        viewPager.setPageMargin(UiUtils.dipToPx(8));
        // The indicator must be assigned before setPictures calls setTotal. That happens only
        // after the response, which comes later than this.
        indicator = (CircleViewPagerIndicator) findViewById(R.id.indicator);
        indicator.setViewFlow(viewPager);
        // The button is set once here from the current state. After that, only the click handlers
        // and finishReceiver change it.
        updateDownloadButton();
    }

    // Download state: null = not downloaded, true = finished, false = in progress.
    private void updateDownloadButton() {
        if (DownloadManager.getInstance().isFinished(gameBean.getId()) == null) {
            downloadButton.setText(R.string.gamelist_download);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // addTask's result decides whether the button switches to its "downloading"
                    // look. The click is logged whether or not the task was added.
                    if (DownloadManager.getInstance().addTask(InfoActivity.this,
                            gameBean.getId(), gameBean)) {
                        downloadButton.setText(R.string.gamelist_downloading);
                        downloadButton.setBackgroundResource(R.color.color_ffa1a1a1);
                    }
                    Analytics.getInstance().logClick(InfoActivity.this, "info", "download", null, null, null);
                }
            });
        } else {
            if (DownloadManager.getInstance().isFinished(gameBean.getId())) {
                downloadButton.setText(R.string.gamelist_play);
                downloadButton.setBackgroundResource(R.color.color_ff70ac01);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayActivity.launch(InfoActivity.this, gameBean);
                        Analytics.getInstance().logClick(InfoActivity.this, "info", "download_play", null, null, null);
                    }
                });
            } else {
                downloadButton.setText(R.string.gamelist_downloading);
                downloadButton.setBackgroundResource(R.color.color_ffa1a1a1);
                // While the download is in progress, the listener is removed so taps do nothing
                // until finishReceiver sets the "play" handler.
                downloadButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Fades the container to alpha 0 over 250 ms with an accelerating curve. It is set to GONE
     * only when the fade ends, so it stays VISIBLE for the whole fade.
     */
    private void hideLargePic() {
        largePicContainer.animate()
                .alpha(0.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                largePicContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).setDuration(250).setInterpolator(new AccelerateInterpolator()).start();
    }

    /**
     * Fades the container to alpha 1 over 250 ms. It is set to VISIBLE only in onAnimationEnd,
     * which is also the point where onBackPressed starts treating back as "close".
     */
    private void showLargePic(int position) {
        largePicContainer.animate()
                .alpha(1.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                largePicContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).setDuration(250).setInterpolator(new AccelerateInterpolator()).start();
        // Jumps straight to the tapped thumbnail's page with no scroll animation. This runs as
        // soon as the fade starts, not after it ends.
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Must run before setupContent, which uses every field looked up here. The indicator is not
     * looked up here; setupContent does that.
     */
    private void findViews() {
        actionBar = (BackActionBar) findViewById(R.id.title);
        screenShotList = (RecyclerView) findViewById(R.id.screen_shots);
        iconView = (ImageView) findViewById(R.id.icon_view);
        titleView = (TextView) findViewById(R.id.game_title);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        fileSizeView = (TextView) findViewById(R.id.filesize);
        playContainer = (ViewGroup) findViewById(R.id.btn_play);
        introView = (TextView) findViewById(R.id.game_intro);
        infoAdView = (ImageView) findViewById(R.id.info_ad);
        downloadButton = (TextView) findViewById(R.id.download);
        recentPlayed1 = (LinearLayout) findViewById(R.id.recent_played_1);
        recentPlayed2 = (LinearLayout) findViewById(R.id.recent_played_2);
        recentPlayed3 = (LinearLayout) findViewById(R.id.recent_played_3);
        recentPlayed4 = (LinearLayout) findViewById(R.id.recent_played_4);
        recentPlayed5 = (LinearLayout) findViewById(R.id.recent_played_5);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        largePicContainer = (ViewGroup) findViewById(R.id.large_pic_container);
    }

    public static void launch(Context context, H5GameBean bean) {
        Intent intent = new Intent(context, InfoActivity.class);
        // The cast picks the putExtra(String, Parcelable) overload, so onCreate can read the bean
        // back with getParcelableExtra.
        intent.putExtra("gameBean", (Parcelable) bean);
        // A bean with isCpGame equal to 1 skips the detail page and opens PlayActivity directly.
        if (bean.isCpGame == 1) {
            PlayActivity.launch(context, bean);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * On "BROADCAST_FINISH", once this game's download is finished, the button is set the same way
     * as the finished branch of updateDownloadButton.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Boolean.TRUE.equals treats a null result, meaning not downloaded, as false without
            // unboxing it.
            if (action.equals("BROADCAST_FINISH") && Boolean.TRUE.equals(DownloadManager.getInstance().isFinished(gameBean.getId()))) {
                downloadButton.setText(R.string.gamelist_play);
                downloadButton.setBackgroundResource(R.color.color_ff70ac01);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayActivity.launch(InfoActivity.this, gameBean);
                        Analytics.getInstance().logClick(InfoActivity.this, "info", "download_play", null, null, null);
                    }
                });
            }
        }
    };

    /**
     * Called from onResume and paired with unregisterFinishReceiver in onPause, so the receiver is
     * registered only while the page is in the foreground.
     */
    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_FINISH");
        registerReceiver(finishReceiver, filter);
    }

    private void unregisterFinishReceiver() {
        unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerFinishReceiver();
        // Logs an access each time the page comes back to the foreground, in addition to the log
        // in onCreate.
        Analytics.getInstance().logAccess(this, "info");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterFinishReceiver();
    }

    /**
     * Sends an ad tap by its type. "link" opens ad.link with ACTION_VIEW. "tag" and "theme" open
     * CatalogDetailActivity with 0 or 1 respectively, plus the link and content. Any other type
     * does nothing. Each handled branch logs its type and link.
     */
    class AdClickListener implements View.OnClickListener {

        private final H5GameAd ad;

        public AdClickListener(H5GameAd ad) {
            this.ad = ad;
        }

        @Override
        public void onClick(View v) {
            // The only construction shown, in bindInfo, happens after a null check on the ad.
            if (ad != null) {
                if (ad.type.equals("link")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ad.link));
                    startActivity(intent);
                    Analytics.getInstance().logClick(InfoActivity.this, "info", "ad", "link", ad.link, null);
                } else if (ad.type.equals("tag")) {
                    CatalogDetailActivity.start(InfoActivity.this, 0, ad.link, ad.content);
                    Analytics.getInstance().logClick(InfoActivity.this, "info", "ad", "tag", ad.link, null);
                } else if (ad.type.equals("theme")) {
                    CatalogDetailActivity.start(InfoActivity.this, 1, ad.link, ad.content);
                    Analytics.getInstance().logClick(InfoActivity.this, "info", "ad", "theme", ad.link, null);
                }
            }
        }
    }

    /**
     * The full-size pager over the screenshot list. Each page is a PhotoView that loads
     * original_picture, and a tap on the page closes the large view.
     */
    class ScreenShotPagerAdapter extends PagerAdapter {

        List<ScreenShotBean> pictures;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            // The list is null before the response arrives, which gives an empty pager.
            return pictures == null ? 0 : pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        public View createPageView(ViewGroup container, final int position) {
            View view = getLayoutInflater().inflate(R.layout.photoview_item, container, false);
            PhotoView pv = (PhotoView) view.findViewById(R.id.photoview);
            Picasso.with(InfoActivity.this).load(pictures.get(position).original_picture).fit().centerCrop().into(pv);
            // Both tap listeners close the large view, so a tap closes it whether or not it lands
            // on the picture itself.
            pv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    hideLargePic();
                }
            });
            pv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v2) {
                    hideLargePic();
                }
            });
            // A PagerAdapter must add the page to the container itself in instantiateItem;
            // removeView in destroyItem undoes this.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Also refreshes the indicator's dot count. A null list gives a count of 0.
         */
        public void setPictures(List<ScreenShotBean> data) {
            pictures = data;
            notifyDataSetChanged();
            indicator.setTotal(getCount());
        }
    }

    /**
     * The horizontal thumbnail list. It loads internal_picture with a placeholder, and a tap opens
     * the large view at the same index.
     */
    class ScreenShotListAdapter extends RecyclerView.Adapter {

        List<ScreenShotBean> screenShots;

        private ScreenShotListAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(InfoActivity.this)
                    .inflate(R.layout.screen_shot_list_item, viewGroup, false);
            return new ScreenShotViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ScreenShotViewHolder screenShotHolder = (ScreenShotViewHolder) viewHolder;
            Picasso.with(InfoActivity.this).load(screenShots.get(position).internal_picture)
                    .placeholder(R.drawable.screenshot_vertical).fit().centerCrop().into(screenShotHolder.image);
            // The bound position is captured here and handed to showLargePic as the pager index.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLargePic(position);
                    Analytics.getInstance().logClick(InfoActivity.this, "info", "screenshots", null, null, null);
                }
            });
        }

        @Override
        public int getItemCount() {
            return screenShots == null ? 0 : screenShots.size();
        }

        /**
         * A null list is ignored, so the previous list, or an empty list, stays in place. The
         * pager's setPictures accepts null instead.
         */
        public void setScreenShots(List<ScreenShotBean> data) {
            if (data != null) {
                screenShots = data;
                notifyDataSetChanged();
            }
        }

        class ScreenShotViewHolder extends RecyclerView.ViewHolder {

            public ImageView image;

            public ScreenShotViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
            }
        }
    }
}
