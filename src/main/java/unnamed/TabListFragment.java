/*
 * Shows one tab of a tool catalogue: topic views built from the tab's arguments sit in a header,
 * and when the tab has a vertical topic a paged list of items follows, with a footer that loads
 * more. Arguments are read in onCreate and views are built in onCreateView. A HandlerThread
 * started in onAttach receives a delayed report message that is posted when the tab becomes
 * selected and removed when it is deselected. Pages come from TopicLoader through loadCallback,
 * which appends items to dataList on the UI thread. Items whose package is already installed are
 * filtered out on load and removed again when a package-added broadcast arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldato.common.toolbox.v2.ui.view.HeaderLayout;
import com.daldato.common.toolbox.v2.ui.view.PullUpForMore;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppResources.IdRes;
import unnamed.AppResources.LayoutRes;
import unnamed.TopicLoader.Request;

public class TabListFragment extends Fragment implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Implemented by the hosting activity; onAttach casts the activity to it, so an activity that
     * does not implement it fails there with ClassCastException.
     */
    public interface TabListener {
        void onTabLogged(String logId);
        boolean isTabActive(String logId);
        int getCurrentTab();
        ToolClickHandler getClickHandler();
    }

    /**
     * Runs on the "tabr" thread's looper, not the UI thread. At delivery it checks isTabActive
     * again, because the tab's state may have changed during the 2-second delay. It sends what
     * entry.copy() returns rather than logEntry itself, which loadCallback keeps extending.
     */
    class TabMessageHandler extends Handler {
        public static final int MSG_NEW_LOG = 1;
        public TabMessageHandler(Context context, Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_NEW_LOG:
                    String myLogId = tabInfo.logId;

                    if (host.isTabActive(myLogId)) {
                        ReportEntryWithLogIds entry = (ReportEntryWithLogIds) msg.obj;
                        ReportManager.getInstance().sendReport(entry.copy());
                        host.onTabLogged(myLogId);
                    }
                    break;
            }
        }
    }

    private ToolTopic topic = null;
    private ToolClickHandler clickHandler;
    private ToolClickHandler hostClickHandler;
    /**
     * Number of rows in dataList, resynced after each add or removal; onScrollStateChanged
     * compares it with lastVisibleItem to detect the end of the list.
     */
    private int itemCount = 0;
    /**
     * Count of data rows up to the bottom of the screen, set in onScroll with header and footer
     * rows taken off.
     */
    private int lastVisibleItem = 0; 
    /**
     * Tag passed with reports and click events; set to "default" when the argument is missing or
     * empty.
     */
    private String entry = "";
    private int level = 1;
    /**
     * Header views built in onCreateView; setSelected forwards show and hide to each, and
     * onDestroyView clears the list because the next onCreateView rebuilds it.
     */
    private final List<ToolboxView> viewList = new ArrayList<ToolboxView>();
    private TabListener host;
    private PullUpForMore footerView;
    private ListView listView;
    /**
     * Shared with adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<ListItem> dataList = new ArrayList<ListItem>();
    private RecentListAdapter adapter;
    /**
     * True from a page request until loadCallback answers; loadMore returns at once while it is
     * set, so only one page request is in flight.
     */
    private boolean loading = false;
    private TabMessageHandler tabHandler;
    /**
     * Built in onCreate and sent through tabHandler each time the tab is selected; loadCallback
     * adds the log id of each new page to it.
     */
    private ReportEntryWithLogIds logEntry;
    /**
     * This fragment's index among the host's tabs, compared with host.getCurrentTab(); it is 0
     * when the argument is absent.
     */
    private int position = -1;
    /**
     * Last state given to setSelected; a repeat of the same state is ignored.
     */
    boolean selected = false;
    private ToolTab tabInfo;

    /**
     * Each attach starts its own HandlerThread; onDetach quits its looper, so each attach and
     * detach pair owns one thread.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.host = (TabListener) activity;
        hostClickHandler = host.getClickHandler();
        
        HandlerThread thread = new HandlerThread("tabr");
        thread.start();
        tabHandler = new TabMessageHandler(activity, thread.getLooper());
    }

    /**
     * Requires arguments holding a "tab" ToolTab; a missing bundle or tab throws here. level
     * defaults to 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        tabInfo = (ToolTab) args.getSerializable("tab");
        entry = args.getString("entry");
        if (TextUtils.isEmpty(entry)) {
            entry = "default";
        }
        level = args.getInt("level", 1);
        position = args.getInt("position");

        logEntry = new ReportEntryWithLogIds(tabInfo.license, tabInfo.child, entry,
                level, tabInfo.logId);
    }

    /**
     * Each topic that ToolboxView.create turns into a view goes into the header: banners through
     * addHeaderView, others through addView. Without a vertical topic the header is wrapped in a
     * ScrollView, and the adapter and footer are never set up; this is why removeByPackage checks
     * adapter for null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(LayoutRes.v2_tab_fragment, container,
                false);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(TabListFragment.this);
        
        HeaderLayout headerView = (HeaderLayout) inflater.inflate(
                LayoutRes.v2_header_container, listView, false);
        List<ToolTopic> topics = tabInfo.topics;

        // Counts header children so that the header is added to the list only when it is not
        // empty; an empty header would still take a row.
        int viewCount = 0;
        final Context context = getActivity();
        for (ToolTopic topicData : topics) {
            ToolboxView view = ToolboxView.create(context, topicData);
            if (view == null) continue;
            
            view.setEntryAndLevel(entry, level);
            view.setClickHandler(hostClickHandler);
            viewList.add(view);
            if (view.getViewType() == ToolboxView.TYPE_BANNER) {
                headerView.addHeaderView(view);
            } else {
                headerView.addView(view);
            }
            viewCount++;
        }
        
        // Registered in both branches below; onDestroyView unregisters it.
        registerPackageReceiver();
        if (tabInfo.verticalTopic == null) {
            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.addView(headerView);
            return scrollView;
        } else {
            // has dynamic topic
            if ("picks".equalsIgnoreCase(tabInfo.tabType)) {
                TextView title = (TextView) inflater.inflate(
                        LayoutRes.v2_listview_title_text, headerView, false);
                title.setText(PackageUtils.getLocalizedText(context, tabInfo.verticalTopic.title));
                headerView.addView(title);
                viewCount++;
            }
            // Header and footer are added before setAdapter, because on older Android versions
            // ListView rejects addHeaderView after an adapter is set.
            if (viewCount > 0) {
                listView.addHeaderView(headerView);
            }
            footerView = (PullUpForMore) LayoutInflater.from(context)
                    .inflate(LayoutRes.v2_pullup_for_more, listView, false);
            footerView.setOnClickListener(this);
            listView.addFooterView(footerView);

            dataList.clear();
            topic = tabInfo.verticalTopic;
            adapter = new RecentListAdapter(getActivity(), dataList);
            dataList.addAll(filterInstalled(topic.items));
            itemCount = dataList.size();

            // If fewer than 5 items survive the installed filter on the first page, the next page
            // is requested at once. For example, a first page of 10 items with 7 installed leaves
            // 3, and loadMore runs before the list is shown.
            if (itemCount < 5 && topic.pageNum == 1) {
                loadMore();
            }
            listView.setAdapter(adapter);
            return listView;
        }
    }

    /**
     * Selecting notifies every header view and, if the host reports the tab as active, posts the
     * report to the worker thread 2000 ms later. Deselecting before then removes the message, so a
     * tab passed over within two seconds is not reported.
     */
    public void setSelected(boolean selected) {
        if (this.selected == selected) {
            return;
        }

        this.selected = selected;
        if (selected) {
            for (ToolboxView view : viewList) {
                view.onShow();
            }

            if (host.isTabActive(tabInfo.logId)) {
                Message msg = tabHandler.obtainMessage(
                        TabMessageHandler.MSG_NEW_LOG, logEntry);
                tabHandler.sendMessageDelayed(msg, 2000);
            }
        } else {
            for (ToolboxView view : viewList) {
                view.onHide();
            }

            tabHandler.removeMessages(TabMessageHandler.MSG_NEW_LOG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the tab the host is showing counts as selected on resume; other fragments stay
        // unselected until the host calls setSelected.
        if (host.getCurrentTab() == position) {
            setSelected(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (host.getCurrentTab() == position) {
            setSelected(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity activity = getActivity();
        // Pairs with registerPackageReceiver in onCreateView.
        activity.unregisterReceiver(packageReceiver);
        viewList.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Ends the thread that onAttach started.
        tabHandler.getLooper().quit();
    }

    /**
     * The position parameter shadows the field, and only the local copy is adjusted. Header rows
     * are ignored, and the footer falls past adapter.getCount(), so only data rows reach the click
     * handler. That handler is created lazily and differs from hostClickHandler, which the header
     * views use. Example: with one header, list position 3 maps to dataList index 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < listView.getHeaderViewsCount()) {
            return;
        }

        position = position - listView.getHeaderViewsCount();
        if (position < adapter.getCount()) {
            ListItem item = adapter.getItem(position);
            if (clickHandler == null) {
                clickHandler = new ToolClickHandler(getActivity());
            }
            clickHandler.handleClick(new ToolTopicClickEvent(entry, level, item));
        }
    }

    /**
     * Loads the next page when scrolling stops with the last data row on screen. Example: 20
     * items, 1 header and 1 footer, first visible 12 and 10 visible gives 12 + 10 - 2 = 20, which
     * equals itemCount.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if ((lastVisibleItem == itemCount)
                && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        this.lastVisibleItem = firstVisibleItem + visibleItemCount
                - (listView.getHeaderViewsCount() + listView.getFooterViewsCount());
    }

    @Override
    public void onClick(View v) {
        // Only the footer registers this listener; the id check limits loading to its
        // click_for_more view.
        if (IdRes.click_for_more == v.getId()) {
            loadMore();
        }
    }

    /**
     * Stops and sets footer option 3 after page 20, when the topic is invalid, or when canLoadMore
     * finds no page left. Otherwise it sets loading and asks TopicLoader for page pageNum + 1; the
     * answer arrives in loadCallback.
     */
    private void loadMore() {
        if (loading) {
            return;
        }

        if ((topic.pageNum > 20) || !topic.isValid()
                || !canLoadMore(topic)) {
            footerView.setFooterViewOptions(3);
            return;
        }

        footerView.setVisibility(View.VISIBLE);
        loading = true;
        Request request = new Request(topic);
        request.page = topic.pageNum + 1;
        TopicLoader.getInstance(getActivity()).load(request, loadCallback);
    }

    /**
     * Computes the page count as total / pageSize rounded up, treating total <= 0 and pageSize 0
     * as 1, and allows a request only if the next page fits. Example: total 45 and pageSize 20
     * give 2 remainder 5, so 3 pages; with pageNum 3, the next page 4 exceeds 3 and the result is
     * false. With total 0 there is one page.
     */
    private boolean canLoadMore(ToolTopic topic) {
        boolean result = true;
        int total = topic.total <= 0 ? 1 : topic.total;
        int pagesize = topic.pageSize == 0 ? 1 : topic.pageSize;
        int maxSize = total / pagesize;
        if (total % pagesize != 0) {
            maxSize ++;
        }

        if (topic.pageNum + 1 > maxSize) {
            result = false;
        }

        return result;
    }

    /**
     * Each successful page replaces topic, so pageNum, total and pageSize for the next canLoadMore
     * check come from the latest response.
     */
    ResultCallback<ToolTopic> loadCallback = new ResultCallback<ToolTopic>() {
        @Override
        public void onSuccess(final int status, final ToolTopic result) {
            // The loader may call back off the UI thread, so list and footer state is changed
            // through runOnUiThread. An answer that arrives after the fragment left its activity
            // is dropped.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    // A non-OK status or a null result only clears loading, and leaves topic and
                    // the footer as they were.
                    if ((status == HttpURLConnection.HTTP_OK) && result != null) {
                        topic = result;
                        if (topic.isValid()) {
                            dataList.addAll(filterInstalled(result.items));
                            itemCount = dataList.size();
                            adapter.notifyDataSetChanged();
                            footerView.setFooterViewOptions(0);

                            // Each loaded page is reported on its own right away; its log id also
                            // joins logEntry, so the next selection report carries it.
                            ReportManager.getInstance().sendReport(
                                    new ReportEntryWithLogIds(
                                            topic.license,
                                            topic.child,
                                            entry, level, topic.logId));
                            logEntry.addLogId(topic.logId);
                        } else {
                            footerView.setFooterViewOptions(3);
                        }
                    }
                }
            });
        }

        @Override
        public void onError(int status, String error) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    footerView.setFooterViewOptions(4);
                }
            });
        }

        @Override
        public void onComplete() {
            footerView.setFooterViewOptions(2);
        }
    };

    /**
     * Returns a new list, in the same order, of the items whose packageName is not installed; the
     * input list is not changed.
     */
    private List<ListItem> filterInstalled(List<ListItem> list) {
        List<ListItem> result = new ArrayList<ListItem>();
        for (ListItem item : list) {
            if (!PackageUtils.isInstalled(getActivity(), item.packageName)) {
                result.add(item);
            }
        }
        return result;
    }

    private void registerPackageReceiver() {
        // Package broadcasts carry a package: URI, so without the "package" data scheme no
        // ACTION_PACKAGE_ADDED intent would match this filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        Activity activity = getActivity();
        activity.registerReceiver(packageReceiver, filter);
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean replace = intent.getBooleanExtra(
                    Intent.EXTRA_REPLACING, false);
            // Replacing installs such as updates are ignored; only a fresh install removes items.
            if (replace) {
                return;
            }

            Uri uri = intent.getData();
            // For a package: URI the scheme-specific part is the package name.
            String pkgName = uri.getSchemeSpecificPart();
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                removeByPackage(pkgName);
            }
        }
    };

    /**
     * Removes every item for the package, not just the first, through the iterator so the list is
     * not changed under a for-each loop. itemCount is resynced so the end-of-list check stays
     * correct, and it returns early when no list was built.
     */
    private void removeByPackage(String packageName) {
        if (adapter == null) {
            return;
        }
        
        Iterator<ListItem> iter = dataList.iterator();
        while (iter.hasNext()) {
            ListItem data = iter.next();
            if (packageName.equals(data.packageName)) {
                iter.remove();
            }
        }
        itemCount = dataList.size();
        adapter.notifyDataSetChanged();
    }
}
