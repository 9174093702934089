/*
 * Shows up to five banner images from a topic in a ViewPager that pages endlessly and moves on by
 * itself. bindTopic inflates the layout on the first bind that has items, filters the topic's
 * banners through filterInstalledBindings and loads the first five into BannerAdapter.
 * BannerAdapter reports Integer.MAX_VALUE pages when it holds more than one banner, maps each page
 * back to a banner with a modulo, and rebuilds the indicator dots whenever its data changes. A
 * Handler, bound to the looper of the thread that builds the view, drives the cycle; the page
 * listener keeps currentPosition and the selected dot in step. Touches pause the cycle, onShow
 * starts it and onHide stops it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ToolBannerView extends ToolboxView {
    private final int layoutResId = AppResources.LayoutRes.v2_toolbox_banner_big;
    private boolean inflated = false;
    private DisplayImageOptions options;
    /**
     * Caps how many banners bindTopic copies into the adapter; also the starting capacity of
     * bannerItems.
     */
    private final int maxBannerCount = 5;
    private View emptyView;
    private Context context;
    BannerAdapter bannerAdapter;
    ViewPager viewPager;
    LinearLayout indicatorLayout;
    /**
     * A page index in the adapter's endless range, not a banner index; 0 means no page has been
     * selected yet, and notifyDataSetChanged then jumps to the middle of the range.
     */
    int currentPosition = 0;
    private boolean autoScrollEnabled = true;
    private boolean touching = false;
    private List<ToolBanner> bannerItems = new ArrayList<ToolBanner>(maxBannerCount);
    /**
     * Message 0 advances one page and schedules itself again after 4000 ms; message 1 only
     * schedules that advance, so the cycle starts without moving the pager at once. Neither
     * reschedules while autoScrollEnabled is false or touching is true.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                if (autoScrollEnabled && !touching) {
                    sendEmptyMessageDelayed(0, 4000);
                }
            } else if (msg.what == 1) {
                if (autoScrollEnabled && !touching) {
                    sendEmptyMessageDelayed(0, 4000);
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // Folds the page back to a banner: with 3 banners, page 1073741824 selects dot 1. With
            // one banner the indicator has no children, so the loop changes nothing.
            int realPosition = position % bannerAdapter.getRealCount();
            int childCount = indicatorLayout.getChildCount();
            for(int i = 0; i < childCount; i ++) {
                View childView = indicatorLayout.getChildAt(i);
                childView.setSelected(i == realPosition);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            
        }
    };
    
    public ToolBannerView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getViewType() {
        return TYPE_BANNER;
    }

    @Override
    public int bindTopic(ToolTopic topic) {
        int i = 0;
        // A zero result from super.bindTopic skips inflation entirely and returns 0.
        int itemCount = super.bindTopic(topic);
        if (itemCount > 0) {
            ensureInflated();
            bannerItems = filterInstalledBindings(context, topic.bannerItems);
            // 全部执行后，只有超过0个才展示
            if (bannerItems.size() > 0) {
                // For example, 7 surviving banners show 5, and 2 show 2.
                int realSize = Math.min(maxBannerCount, bannerItems.size());
                bannerAdapter.clearBanners();
                for (int position = 0; position < realSize; position++) {
                    bannerAdapter.addBanner(bannerItems.get(position));
                }
                // Inside this branch realSize is at least 1, so these lines hide emptyView and
                // show the pager.
                emptyView.setVisibility(realSize > 0 ? View.GONE : View.VISIBLE);
                viewPager.setVisibility(realSize > 0 ? View.VISIBLE : View.GONE);
                // The adapter's override also rebuilds the dots and picks the current page, so it
                // must follow the addBanner calls.
                bannerAdapter.notifyDataSetChanged();
                i = realSize;
            }
        }
        // Returns the number of banners shown, or 0 when super.bindTopic returned 0 or no banner
        // passed the filter.
        return i;
    }

    /**
     * Runs once; options must exist before any bindView, which passes it to ImageLoader.
     */
    private void ensureInflated() {
        if (!inflated) {
            // The default banner drawable stands in while loading, for an empty URL and on
            // failure; images go to the disk cache but not the memory cache.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(AppResources.DrawableRes.v2_default_banner)
                    .showImageForEmptyUri(AppResources.DrawableRes.v2_default_banner)
                    .showImageOnFail(AppResources.DrawableRes.v2_default_banner)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisk(true).build();
            // Inflating with this as root attaches the layout's views here, so initViews must run
            // after it to find them.
            inflate(context, layoutResId, this);
            initViews();
            inflated = true;
        }
    }

    private void initViews() {
        emptyView = findViewById(AppResources.IdRes.emptyview);
        // The adapter starts with its own empty list, which clearBanners and addBanner then
        // change.
        bannerAdapter = new BannerAdapter(context,
                AppResources.LayoutRes.toolbox_banner_big_item, new ArrayList<ToolBanner>());
        viewPager = (ViewPager) findViewById(AppResources.IdRes.viewpager);
        viewPager.setAdapter(bannerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        indicatorLayout = (LinearLayout) findViewById(AppResources.IdRes.indicator);
    }

    /**
     * Touch down stops the cycle and clears pending messages. Touch up, or a cancel when a parent
     * takes the gesture, clears again before sending message 1, so that only one cycle runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            autoScrollEnabled = false;
            touching = true;
            autoScrollHandler.removeCallbacksAndMessages(null);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            autoScrollEnabled = true;
            touching = false;
            // resume
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler.sendEmptyMessage(1);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // disable
            autoScrollEnabled = false;
            touching = false;
        }
        // The default dispatch still runs for every event, so the pager receives swipes; the flags
        // only steer the handler.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Message 1 waits 4000 ms and then schedules message 0 for another 4000 ms, so the first page
     * change comes 8 seconds after onShow.
     */
    @Override
    public void onShow() {
        // 启动轮播
        autoScrollHandler.sendEmptyMessageDelayed(1, 4000);
    }

    /**
     * Removing every message also drops a pending message 1, so the cycle stays stopped until
     * onShow or a touch release.
     */
    @Override
    public void onHide() {
        // 关闭轮播
        autoScrollHandler.removeCallbacksAndMessages(null);
    }

    class BannerAdapter extends PagerItemAdapter implements View.OnClickListener {
        private Context adapterContext;
        private List<ToolBanner> banners;

        @Override
        public Object getItem(int position) {
            return getBanner(position);
        }

        public BannerAdapter(Context context, int resourceId, List<ToolBanner> datas) {
            super(context, resourceId, datas);
            adapterContext = context;
            // banners refers to the same list object passed in, not a copy.
            banners = datas;
        }

        @Override
        public void bindView(View view, int position) {
            // Every page registers the adapter itself as click listener; onClick uses
            // currentPosition rather than the view that was tapped.
            view.setOnClickListener(this);
            ImageView contentView = (ImageView) view;
            // The item layout's root must be an ImageView, or this cast throws.
            ImageLoader.getInstance().displayImage(getBanner(position).imageUrl, contentView, options);
        }

        public void clearBanners() {
            banners.clear();
        }

        public void addBanner(ToolBanner data) {
            banners.add(data);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // With one banner no dots are added, so a single banner shows no indicator.
            indicatorLayout.removeAllViews();
            int count = getRealCount();
            if (count > 1) {
                for(int i=0; i<count; i++) {
                    inflate(adapterContext, 
                            AppResources.LayoutRes.v2_toolbox_banner_indicator, indicatorLayout);
                }
            }
            // 默认是从中间开始切换至0
            if (currentPosition == 0) {
                // Starts near the middle on a page that maps to banner 0: with 4 banners,
                // Integer.MAX_VALUE/2 is 1073741823, minus 1073741823 % 4 = 3, gives page
                // 1073741820.
                viewPager.setCurrentItem(Integer.MAX_VALUE/2 - Integer.MAX_VALUE/2 % count);
            } else {
                // Otherwise stays on the last selected page.
                viewPager.setCurrentItem(currentPosition);
            }
            
        }

        @Override
        public void onClick(View v) {
            // click on item
            clickBanner(topic, getBanner(currentPosition));
        }

        public int getRealCount() {
            return super.getCount();
        }

        @Override
        public int getCount() {
            // One banner gives one page, so there is nothing to swipe to; two or more give the
            // endless count.
            int realSize = getRealCount();
            if (realSize > 1) {
                 realSize = Integer.MAX_VALUE;
            }
            return realSize;
        }

        public ToolBanner getBanner(int position) {
            int realPosition = position % getRealCount();
            return (ToolBanner) super.getItem(realPosition);
        }
    }
}
