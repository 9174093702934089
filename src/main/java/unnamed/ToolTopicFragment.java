/*
 * Shows a topic's apps in a ListView, page by page, leaving out any whose package is already
 * installed. loadPage asks TopicLoader for page 1 through topicCallback, which replaces topic and
 * rebuilds the list; loadMore asks for the next page through moreCallback, which appends to the
 * same items list when the user scrolls to the end or taps the footer. A package receiver removes
 * rows as their apps get installed. statRecorder is uploaded on each resume, while logEntry
 * collects the logId of each successful load and is sent from a background HandlerThread 2 seconds
 * after later resumes. onAttach must run before onResume, because the handler it creates is used
 * there.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.common.toolbox.v2.ui.ToolTopicActivity;
import com.daldato.common.toolbox.v2.ui.view.PullUpForMore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ToolTopicFragment extends Fragment implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ToolTopic topic;
    private ListView listView;
    private RecentListAdapter adapter;
    private ImageView headerImage;
    private TopicLoader topicLoader;
    private View emptyView;
    private TextView emptyTipsView;
    private LoadingDialog loadingDialog;

    private SimpleReportEntry statRecorder;
    /**
     * Built once in onCreate; each successful load adds its logId, and LogHandler sends a copy of
     * it.
     */
    private ReportEntryWithLogIds logEntry; // 这个entry会带上接口返回的logids

    /**
     * Number of rows left after filtering; onScrollStateChanged compares it with
     * lastVisiblePosition to detect the end of the list.
     */
    private int loadedCount = 0;
    /**
     * How far the visible rows reach, counted without header and footer views; set on each
     * onScroll.
     */
    private int lastVisiblePosition = 0;
    private PullUpForMore pullUpForMore;
    private ToolClickHandler clickHandler;
    private LogHandler handler;

    private String entry = "topic";
    private int level = 1;

    private List<ListItem> items = new ArrayList<ListItem>();

    /**
     * True after a bind left no rows or after an error; while true, later resumes do not schedule
     * the log report.
     */
    boolean emptyShown = false;
    /**
     * The first onResume follows the first load request, so it only clears this flag and schedules
     * nothing.
     */
    boolean firstResume = true;

    /**
     * Stops a second next-page request while one is in flight; both moreCallback paths clear it on
     * the UI thread.
     */
    private boolean loadingMore = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a ToolTopicActivity, or this cast throws.
        clickHandler = ((ToolTopicActivity) activity).createClickHandler();

        // LogHandler runs its report sends on this thread's looper instead of the main thread.
        HandlerThread thread = new HandlerThread("topr");
        thread.start();
        handler = new LogHandler(activity, thread.getLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        topic = (ToolTopic) args.getSerializable("topic");
        // 更名为"more-xx"
        
        entry = args.getString("entry");
        // For example, entry "home" and topic id 12 give "home#more_12"; a missing entry gives
        // "default#more_12".
        if (TextUtils.isEmpty(entry)) {
            entry = "default#more_" + topic.id;
        } else {
            entry = entry + "#more_" + topic.id;
        }
        
        level = args.getInt("level", 1);

        // 初始化两个上报类，为了上报方便
        statRecorder = new SimpleReportEntry(topic.license, topic.child, entry, level);
        logEntry = new ReportEntryWithLogIds(topic.license, topic.child, entry, level);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(topic.title);

        // The inflated layout's root must be a ListView.
        listView = (ListView) inflater.inflate(
                AppResources.LayoutRes.v2_tab_fragment, container, false);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        emptyView = View
                .inflate(getActivity(),
                        AppResources.LayoutRes.v2_toolbox_empty, null);
        emptyTipsView = (TextView) emptyView
                .findViewById(AppResources.IdRes.v2_toolbox_emptyview_tips);
        View noAppsRefreshButton = emptyView
                .findViewById(AppResources.IdRes.v2_empty_refresh);
        noAppsRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh reloads page 1 through topicCallback, just as the first load does.
                loadPage(topic, 1);
            }
        });

        emptyView.setVisibility(View.GONE);
        // Kept hidden and outside the list; hideLoading makes it the list's empty view only after
        // a load has finished.
        container.addView(emptyView);

        pullUpForMore = (PullUpForMore) LayoutInflater.from(getActivity())
                .inflate(AppResources.LayoutRes.v2_pullup_for_more, listView,
                        false);
        pullUpForMore.setOnClickListener(this);
        // This footer is counted by getFooterViewsCount in onScroll.
        listView.addFooterView(pullUpForMore);

        topicLoader = TopicLoader.getInstance(getActivity());
        // topicLoader must be set first, because loadPage uses the field.
        loadPage(topic, 1);

        // Registered on each view creation and unregistered in onDestroyView, so the two stay
        // paired.
        registerPackageReceiver();

        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ReportUploader.upload(getActivity(), statRecorder);

        // For example, a user who comes back and leaves again after 1.5 seconds sends nothing,
        // because onPause removes message 1 first.
        if (!firstResume) {
            if (!emptyShown) {
                // The message carries logEntry itself; LogHandler copies it on the background
                // thread when the 2000 ms delay ends.
                Message msg = handler.obtainMessage(1, logEntry);
                handler.sendMessageDelayed(msg, 2000);
            }
        } else {
            firstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 上报log的前提是停留足够时间
        handler.removeMessages(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(packageReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Ends the thread that onAttach started.
        handler.getLooper().quit();
    }

    /**
     * Keeps only items whose package is not installed, in a new list: a page of 10 with 7
     * installed leaves 3. The input list is not changed.
     */
    private List<ListItem> filterInstalled(List<ListItem> list) {
        List<ListItem> toolDatas = new ArrayList<ListItem>();
        for (ListItem data : list) {
            if (!PackageUtils.isInstalled(getActivity(), data.packageName)) {
                toolDatas.add(data);
            }
        }
        return toolDatas;
    }

    private void bindItems() {
        // A header image is added only when the topic has an image URL and the list has none yet,
        // so a refresh adds no second one. RGB_565 uses 2 bytes per pixel instead of 4, and the
        // banner is cached on disk only.
        if (!TextUtils.isEmpty(topic.images) && listView.getHeaderViewsCount() == 0) {
            headerImage = (ImageView) LayoutInflater.from(getActivity())
                    .inflate(AppResources.LayoutRes.v2_normal_topic_image,
                            listView, false);
            if (headerImage != null) {
                listView.addHeaderView(headerImage);
                DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(AppResources.DrawableRes.v2_default_banner)
                        .showImageForEmptyUri(AppResources.DrawableRes.v2_default_banner)
                        .showImageOnFail(AppResources.DrawableRes.v2_default_banner)
                        .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisk(true).build();
                ImageLoader.getInstance().displayImage(topic.images, headerImage, imgOptions);
            }
        }
        // items is the same list object each time, so later appends in moreCallback and removals
        // in removeInstalledPackage change what the adapter shows.
        items.clear();
        // 每次添加item都需要过滤
        items.addAll(filterInstalled(topic.items));
        loadedCount = items.size();
        // A new adapter on each bind, so a page-1 reload replaces the whole list rather than
        // adding to it.
        adapter = new RecentListAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        // E.g. a first page of 10 with 7 installed leaves 3 rows, so page 2 is requested at once,
        // once the adapter that its result goes into exists.
        if (loadedCount < 5 && topic.pageNum == 1) {
            // 第一页不满5个资源，需要主动load more一次
            loadMore();
        }

        if (listView.getAdapter().getCount() == 0) {
            if (!emptyShown) {
                emptyShown = true;
            }
        } else {
            emptyShown = false;
        }
    }

    /**
     * Setting the empty view only here keeps the empty tip hidden while the first load runs.
     */
    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        listView.setEmptyView(emptyView);
    }

    /**
     * The dialog is built once and reused; cancelling it finishes the host activity. res is a
     * string resource id.
     */
    protected void showLoadingDialog(int res) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(),
                    AppResources.StyleRes.Dialog_Fullscreen);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }

        loadingDialog.setMessage(res);
        loadingDialog.show();
    }

    /**
     * Handles loadPage results. All view work is posted with runOnUiThread, whatever thread the
     * loader calls back on; a result that arrives after the fragment left its activity is dropped.
     */
    ResultCallback<ToolTopic> topicCallback = new ResultCallback<ToolTopic>() {

        // Shows the loading dialog; hideLoading in the success and error paths dismisses it.
        @Override
        public void onComplete() {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog(AppResources.StringRes.toolbox_loading_apps_info_des);
                }
            });
        }

        @Override
        public void onSuccess(final int status, final ToolTopic result) {
            if (getActivity() == null) {
                return;
            }
            // Only status 200 with a result rebinds; any other status keeps the current rows and
            // shows the no-network tip.
            if (HttpURLConnection.HTTP_OK == status && result != null) {
                // Replaced before bindItems, which reads topic.items, topic.images and
                // topic.pageNum.
                topic = result;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindItems();
                        // An invalid result is still bound, but the tip changes to the data-empty
                        // text.
                        if (!result.isValid()) {
                            emptyTipsView
                                    .setText(AppResources.StringRes.toolbox_v2_data_empty);
                        }
                        hideLoading();
                        // Each load sends a one-off report with its logId and also adds that logId
                        // to logEntry for the delayed report.
                        ReportManager.getInstance().sendReport(new ReportEntryWithLogIds(result.license,
                                result.child, entry, level, result.logId));
                        logEntry.addLogId(result.logId);

                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyTipsView
                                .setText(AppResources.StringRes.toolbox_v2_nonetwork_message);
                        hideLoading();
                    }
                });
            }
        }

        @Override
        public void onError(final int status, String msg) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyTipsView
                            .setText(AppResources.StringRes.toolbox_v2_nonetwork_message);
                    hideLoading();

                    if (!emptyShown) {
                        emptyShown = true;
                    }
                }
            });
        }
    };

    /**
     * Handles next-page results. The footer gets option 2 on completion, 0 after a page is
     * appended, 3 for an invalid page, and 4 on error.
     */
    ResultCallback<ToolTopic> moreCallback = new ResultCallback<ToolTopic>() {

        @Override
        public void onComplete() {
            pullUpForMore.setFooterViewOptions(2);
        }

        @Override
        public void onSuccess(final int status, final ToolTopic result) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingMore = false;
                    // Any status other than 200, or a null result, only clears loadingMore and
                    // leaves the footer as it is.
                    if (status == HttpURLConnection.HTTP_OK && result != null) {
                        // Replacing topic makes the next loadMore request result.pageNum + 1 and
                        // lets hasMorePages use the new totals.
                        topic = result;
                        if (result.isValid()) {
                            // Appended after filtering: a page of 10 with 4 installed adds 6 rows.
                            items.addAll(filterInstalled(result.items));
                            loadedCount = items.size();
                            adapter.notifyDataSetChanged();
                            pullUpForMore
                                    .setFooterViewOptions(0);

                            ReportManager.getInstance().sendReport(new ReportEntryWithLogIds(result.license,
                                    result.child, entry, level, result.logId));
                            logEntry.addLogId(result.logId);
                        } else {
                            pullUpForMore
                                    .setFooterViewOptions(3);
                        }
                    }
                }
            });
        }

        @Override
        public void onError(final int status, String msg) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingMore = false;
                    pullUpForMore.setFooterViewOptions(4);
                }
            });
        }
    };

    /**
     * page is 1 from every caller in this class.
     */
    private void loadPage(ToolTopic topic, int page) {
        TopicLoader.Request request = new TopicLoader.Request(topic);
        request.page = page;
        topicLoader.load(request, topicCallback);
    }

    private void loadMore() {
        if (!loadingMore) {
            // The pageNum cap means page 21 is the last one loadMore asks for: pageNum 20 requests
            // 21, and pageNum 21 stops here.
            if (topic.pageNum <= 20 && topic.isValid() && hasMorePages(topic)) {
                loadingMore = true;
                TopicLoader.Request request = new TopicLoader.Request(topic);
                request.page = topic.pageNum + 1;
                TopicLoader.getInstance(getActivity())
                        .load(request, moreCallback);
                // The footer is made visible whenever a request is sent.
                pullUpForMore.setVisibility(View.VISIBLE);
            } else {
                pullUpForMore.setFooterViewOptions(3);
            }
        }
    }

    /**
     * Rounds total / pageSize up to get the last page: total 45 and pageSize 10 give pageNo 4 with
     * remainder 5, so pageMax is 5. pageNum 4 then has a next page, and pageNum 5 does not. A
     * total of 0 or less counts as 1, and a pageSize of 0 counts as 1.
     */
    private boolean hasMorePages(ToolTopic toolTopic) {
        int total = toolTopic.total <= 0 ? 1 : toolTopic.total;
        int pagesize = toolTopic.pageSize == 0 ? 1 : toolTopic.pageSize;
        int pageNo = total / pagesize;
        int pageMax;
        if (total % pagesize == 0) {
            // 能够整除，页数正好
            pageMax = pageNo;
        } else {
            // 后面还有1页
            pageMax = pageNo + 1;
        }
        return toolTopic.pageNum + 1 > pageMax ? false : true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position counts header rows, so header taps are ignored and the rest are shifted; a tap
        // on the footer fails the adapter count check.
        if (position >= listView.getHeaderViewsCount()) {
            int realPosition = position - listView.getHeaderViewsCount();
            if (realPosition < adapter.getCount()) {
                ListItem item = adapter.getItem(realPosition);
                clickHandler.handleClick(new ToolTopicClickEvent(entry, level, item));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the click_for_more view triggers a load; other clicks routed here do nothing.
        if (AppResources.IdRes.click_for_more == v.getId()) {
            // 此处做loading more
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops with the last data row in view: first 5 plus 6 visible, minus
        // 1 header and 1 footer, gives 9, which matches loadedCount 9.
        if ((lastVisiblePosition == loadedCount)
                && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
            Logger.debug("TabFragment", "prepare to load more");
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Header and footer counts are subtracted whether or not they are on screen.
        lastVisiblePosition = firstVisibleItem + visibleItemCount
                - (listView.getHeaderViewsCount() + listView
                .getFooterViewsCount());
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean isReplace = intent.getBooleanExtra(
                    Intent.EXTRA_REPLACING, false);
            // Updates that replace an installed package are skipped; only fresh installs remove
            // rows.
            if (!isReplace) {
                Uri pkgUri = intent.getData();
                // For a package intent the data URI has the form package:<name>, so the
                // scheme-specific part is the package name.
                String pkgName = pkgUri.getSchemeSpecificPart();
                String action = intent.getAction();
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    removeInstalledPackage(pkgName);
                }
            }
        }
    };

    private void registerPackageReceiver() {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        getActivity().registerReceiver(packageReceiver, packageFilter);
    }

    /**
     * Does nothing before the first bind creates an adapter; otherwise removes every row with that
     * package and updates loadedCount.
     */
    private void removeInstalledPackage(String pkgName) {
        if (adapter != null) {
            Iterator<ListItem> iterator = items
                    .iterator();
            while (iterator.hasNext()) {
                ListItem data = iterator.next();
                if (pkgName.equals(data.packageName)) {
                    iterator.remove();
                }
            }
            loadedCount = items.size();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the HandlerThread's looper; message 1 sends logIds.copy() rather than the shared
     * logEntry itself.
     */
    class LogHandler extends Handler {
        public LogHandler(Context context, Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ReportEntryWithLogIds logIds = (ReportEntryWithLogIds) msg.obj;
                ReportManager.getInstance().sendReport(logIds.copy());
            }
        }
    }

}
