/*
 * Shows a home screen list that swaps between a recommended list and a latest list, both under
 * three header views, with pull-to-refresh and page-by-page loading as the user scrolls. listType
 * selects which page counter, page size, adapter and total count the helpers use, so it must match
 * the list a response belongs to. One home request fills both adapters and the focus header, and
 * its JSON is cached so a later failed home request can fall back to it. Later pages come from
 * list requests. Every request is tagged with this fragment, so each new request first cancels any
 * still pending, and the loading flag stops scrolling from starting overlapping page loads.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.beans.H5ListDataBean;
import com.beldafen.mobile.client.beans.HomeInitialBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

public class HomeFragment extends LazyFragment implements PullToRefreshBase.OnRefreshListener<ListView>, StateLayout.RetryListener {

    /**
     * Adds load-more paging to the image-pausing scroll behaviour, remembering the last scroll
     * positions so the idle event can tell whether the end of the list is showing.
     */
    class LoadMoreScrollListener extends PauseOnScrollListener {

        private ListView listView;

        private int firstVisibleItem = 0;
        private int visibleItemCount = 0;
        private int totalItemCount = 0;

        public LoadMoreScrollListener(ListView listView) {
            this.listView = listView;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Keeps the parent's pause and resume of image loading on fling and idle.
            super.onScrollStateChanged(view, scrollState);
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    //滑到底部后自动加载，判断listview加载最后一项的标志是否为true
                    if (currentAdapter() != null && !loading) {
                        // Reuses totalItemCount for the position of the last visible row. For
                        // example, firstVisibleItem 5 and visibleItemCount 8 give 12; with an
                        // adapter count of 10 and a total of 25, 12 >= 10 and 10 < 25, so the next
                        // page is requested. These positions also count the three header views and
                        // the footer, which the adapter count does not.
                        totalItemCount = firstVisibleItem + visibleItemCount - 1;
                        //加载更多
                        if (totalItemCount >= currentAdapter().getCount()
                                && currentAdapter().getCount() < currentTotalCount()) {
                            // The footer shows the spinner now instead of waiting for the
                            // response, which makes the fetch visible at once.
                            footerView.showLoading();
                            footerView.invalidate();
                            requestListData();
                        } else if (listView.getFooterViewsCount() > 0
                                && currentAdapter().getCount() >= currentTotalCount() && currentTotalCount() != 0) {
                            // The end marker appears only when the adapter holds the whole
                            // reported total and that total is nonzero, so a list whose count has
                            // not arrived yet is never marked finished.
                            showFooterEnd();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem,
                             int visibleItemCount,
                             int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // Only stored here; the paging decision waits for the list to settle in
            // onScrollStateChanged.
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            this.totalItemCount = totalItemCount;
        }
    }

    /**
     * One queue shared by all instances, taken from the application class when this class loads.
     */
    private static final RequestQueue requestQueue = FunApplication.requestQueue;
    /**
     * Set at the end of initViews so that views and headers are built only once, even if the
     * activity is created again.
     */
    private boolean initialized;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private HomeSwitchTabs switchHeader;
    private H5GameListAdapter latestAdapter, recommendAdapter;
    private RecentPlayedView recentHeader;
    private HomeHeaderView focusHeader;
    private StateLayout homeView;
    private FragmentActivity activity;
    private int latestPage;
    private int recommendPage;
    private int recommendPageSize = 10;
    private int latestPageSize = 10;
    private boolean loading;
    private int recommendCount;
    private int newestCount;
    private LoadMoreFooterView footerView;
    /**
     * The only monitor loadData notifies.
     */
    private final Object lock = new Object();
    private long lastLatestTime;
    private long lastDataTime;

    /**
     * Either action redraws the visible latest rows through refreshLatest. The receiver is
     * registered in onResume and removed in onPause.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            refreshLatest();
        }
    };
    // 0: latest list, 1: recommend list
    private int listType = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is created once and reused each time the fragment view is created again,
        // so lists and headers keep their state.
        if (homeView == null) {
            homeView = UiUtils.createRootView(getActivity(), R.layout.fragment_home);
        }
        // A reused view may still be attached to its old container. A view can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) homeView.getParent();
        if (parent != null) {
            parent.removeView(homeView);
        }
        return homeView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * This and the next two helpers follow listType: 0 gives the latest values, anything else
     * gives the recommend values.
     */
    private int currentPage() {
        return listType == 0 ? latestPage : recommendPage;
    }

    private int currentPageSize() {
        return listType == 0 ? latestPageSize : recommendPageSize;
    }

    private H5GameListAdapter currentAdapter() {
        return listType == 0 ? latestAdapter : recommendAdapter;
    }

    private void incrementPage() {
        // Unlike the helpers above, the recommend counter is chosen only when listType is exactly
        // 1, and any other value advances latest.
        if (listType == 1) {
            recommendPage++;
        } else {
            latestPage++;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (!initialized) {
            initViews();
            // The first load shows the full loading state and resets both page counters.
            startLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLatest();
        refreshRecentHeader();
        // Registration in onResume pairs with unregistering in onPause, so the receiver is never
        // registered twice.
        registerRefreshReceiver();
        Analytics.getInstance().logAccess(activity, "home");
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterRefreshReceiver();
    }

    private void registerRefreshReceiver() {
        if (this != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("BROADCAST_FINISH");
            filter.addAction("BROADCAST_START");
            getActivity().registerReceiver(refreshReceiver, filter);
        }
    }

    private void unregisterRefreshReceiver() {
        if (this != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }

    private void initViews() {
        homeView.setRetryListener(this);
        refreshListView = (PullToRefreshListView) homeView.findViewById(R.id.pulltorefreshlistview);
        listView = refreshListView.getRefreshableView();
        refreshListView.setOnRefreshListener(this);
        recommendAdapter = new H5GameListAdapter(getActivity());
        recommendAdapter.setPageName("home");
        recommendAdapter.setSourceName("recommend");
        latestAdapter = new H5GameListAdapter(getActivity());
        latestAdapter.setPageName("home");
        latestAdapter.setSourceName("latest");
        // Recommend is shown first, matching the default listType of 1.
        listView.setAdapter(recommendAdapter);
        listView.setOnScrollListener(new LoadMoreScrollListener(listView));
        if (footerView == null) {
            footerView = new LoadMoreFooterView(getActivity());
            // The footer stays invisible and unselectable until showListData first runs.
            footerView.setVisibility(View.INVISIBLE);
            listView.addFooterView(footerView, null, false);
        }
        // Headers appear in the order added: focus, recent played, then the switch tabs.
        if (focusHeader == null) {
            initFocusHeader();
        }
        if (recentHeader == null) {
            initRecentHeader();
        }
        if (switchHeader == null) {
            initSwitchHeader();
        }
        initialized = true;
    }

    private void initSwitchHeader() {
        switchHeader = new HomeSwitchTabs(activity);
        switchHeader.setOnSwitchListener(new HomeSwitchTabs.OnSwitchListener() {
            @Override
            public void onSwitch(int position) {
                // Tab position 0 shows the recommend list (type 1), and position 1 shows latest
                // (type 0).
                if (position == 0) {
                    switchListType(1);
                } else if (position == 1) {
                    switchListType(0);
                }
            }
        });
        listView.addHeaderView(switchHeader, null, false);
    }

    private void initFocusHeader() {
        focusHeader = new HomeHeaderView(getActivity());
        listView.addHeaderView(focusHeader, null, false);
    }

    private void initRecentHeader() {
        recentHeader = new RecentPlayedView(getActivity());
        listView.addHeaderView(recentHeader, null, false);
    }

    @Override
    protected synchronized void loadData() {
        super.loadData();
        synchronized (lock) {
            // Wakes one thread waiting on lock, if there is one.
            lock.notify();
        }
    }

    @Override
    protected synchronized void releaseData() {
        super.releaseData();
    }

    private void showListData(H5ListDataBean mH5GameList) {
        // The adapter is picked from the current listType, so callers must pass data for the list
        // now showing.
        H5GameListAdapter adapter = (listType == 0 ? latestAdapter : recommendAdapter);
        footerView.setVisibility(View.VISIBLE);
        // A missing list or a zero count ends paging at once and skips the adapter and the refresh
        // and content steps below.
        if (mH5GameList.list == null || mH5GameList.count == 0) {
            showFooterEnd();
            return;
        }
        // Rows are appended, so each page extends the list. For example, with a count of 25 and 20
        // rows after the second page, 20 < 25 keeps the loading footer.
        adapter.addData(mH5GameList.list);
        if (adapter.getCount() < mH5GameList.count) {
            showFooterLoading();
        } else {
            showFooterEnd();
        }
        // Recording the update time here keeps refreshLatest from redrawing rows that were just
        // bound.
        lastLatestTime = DownloadManager.getInstance().getDownloadUpdateTime();
        if (refreshListView != null && refreshListView.isRefreshing()) {
            refreshListView.onRefreshComplete();
        }
        if (homeView != null) {
            homeView.showContent();
        }
    }

    public void switchListType(int listType) {
        this.listType = listType;
        if (listType == 0) {
            listView.setAdapter(latestAdapter);
            // The list is requested only while its counter is still 1, that is, after a reset the
            // home response has not yet advanced. Once that response has arrived both counters are
            // 2 and switching only swaps adapters.
            if (latestPage == 1) {
                requestListData();
            }
        } else if (listType == 1) {
            listView.setAdapter(recommendAdapter);
            if (recommendPage == 1) {
                requestListData();
            }
        }
    }

    public void refreshLatest() {
        // Visible rows are redrawn only when the download update time has advanced since the last
        // check, and only when the list has rows.
        if (DownloadManager.getInstance().getDownloadUpdateTime() > lastLatestTime && latestAdapter != null && latestAdapter.getCount() > 0) {
            latestAdapter.refreshVisibleItems(listView);
            lastLatestTime = DownloadManager.getInstance().getDownloadUpdateTime();
        }
    }

    private void refreshRecentHeader() {
        // lastDataTime starts at 0, so the first call always binds. Because the test is >=, the
        // header is also rebound when the history time has not changed.
        if (H5GameCache.getInstance().getHistoryUpdateTime() >= lastDataTime && recentHeader != null) {
            recentHeader.setData(H5GameCache.getInstance().getGameList());
            recentHeader.refresh();
            lastDataTime = H5GameCache.getInstance().getHistoryUpdateTime();
        }
    }

    private void startLoading() {
        homeView.showLoading(true);
        requestHomeData(true);
    }

    private void requestHomeData(final boolean isReset) {
        // Cancels any home or list request still pending for this fragment, so a stale response
        // cannot land after the new one.
        requestQueue.cancelAll(this);
        if (isReset) {
            latestPage = 1;
            recommendPage = 1;
        }
        // The home request is sized by whichever list is showing, and it returns the first page of
        // both lists.
        final BaseGsonRequest<HomeInitialBean> listDataRequest = FunApi.fetchHomeInitial(currentPageSize());
        listDataRequest.setResponseListener(new Response.Listener<HomeInitialBean>() {
            @Override
            public void onResponse(HomeInitialBean response) {
                loading = false;
                Gson gson = new Gson();
                // Stores the whole response as JSON so the error path can rebuild the screen
                // offline.
                AppCache.putCache(activity, "key_cache_home_data", gson.toJson(response, HomeInitialBean.class));
                focusHeader.bindData(response.focus);
                if (response.list != null) {
                    if (isReset) {
                        clearListData();
                    }
                    // The response holds the first page of both lists, so both counters move on.
                    // After a reset they go from 1 to 2.
                    recommendPage++;
                    latestPage++;
                    try {
                        recommendCount = response.list.recommend.count;
                        newestCount = response.list.newest.count;
                        // Only the visible list goes through showListData, which drives the
                        // footer, ends any pull-to-refresh and shows content. The hidden adapter
                        // just gets its rows appended.
                        showListData(listType == 0 ? response.list.newest : response.list.recommend);
                        H5GameListAdapter anotherAdapter = (listType == 0 ? recommendAdapter : latestAdapter);
                        anotherAdapter.addData(listType == 1 ? response.list.newest.list : response.list.recommend.list);
                    } catch (Exception e) {
                        // Any exception, for example a missing sub-list, is only logged and skips
                        // the remaining steps, so the loading state can stay showing.
                        Log.e("HomeFragment", "首页列表数据可能有错误");
                    }
                }
            }
        });
        listDataRequest.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                Gson gson = new Gson();
                // If parsing the cached JSON yields null, the network-error view is shown.
                HomeInitialBean data = gson.fromJson(AppCache.getCache(activity, "key_cache_home_data"), HomeInitialBean.class);
                if (data != null) {
                    try {
                        focusHeader.bindData(data.focus);
                        // The cached lists replace the adapters' rows, but the page counters and
                        // total counts are not updated from the cache.
                        latestAdapter.setData(data.list.newest.list);
                        recommendAdapter.setData(data.list.recommend.list);
                        if (refreshListView != null && refreshListView.isRefreshing()) {
                            refreshListView.onRefreshComplete();
                        }
                        if (homeView != null) {
                            homeView.showContent();
                        }
                    } catch (Exception e) {
                        // Any exception while binding the cache, such as a missing list, ends in
                        // the error view instead of a crash.
                        homeView.showNetworkError();
                    }
                } else {
                    homeView.showNetworkError();
                }
            }
        });
        listDataRequest.setTag(this);
        loading = true;
        requestQueue.add(listDataRequest);
    }

    private void requestListData() {
        requestQueue.cancelAll(this);
        // Asks for the current page of the list that listType selects.
        final BaseGsonRequest<H5ListDataBean> listDataRequest = FunApi.fetchHomeList(listType, currentPage(), currentPageSize());
        listDataRequest.setResponseListener(new Response.Listener<H5ListDataBean>() {
            @Override
            public void onResponse(H5ListDataBean response) {
                loading = false;
                if (response.list != null) {
                    //请求成功后，把加载完数据的页数增加1
                    incrementPage();
                    try {
                        showListData(response);
                    } catch (Exception e) {
                        Log.e("HomeFragment", "首页列表数据可能有错误");
                    }
                }
            }
        });
        listDataRequest.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag lets the next idle scroll try again, and the footer keeps
                // whatever state it had.
                loading = false;
            }
        });
        listDataRequest.setTag(this);
        loading = true;
        requestQueue.add(listDataRequest);
    }

    private void clearListData() {
        // Both lists are emptied together because the reset home response refills both.
        recommendAdapter.setData(null);
        latestAdapter.setData(null);
    }

    @Override
    public void onRetry() {
        homeView.showLoading(false);
        requestHomeData(true);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-to-refresh reloads from page 1, and showListData ends the refresh animation when
        // the data arrives.
        requestHomeData(true);
    }

    private void showFooterLoading() {
        if (footerView != null) {
            footerView.showLoading();
        }
    }

    private void showFooterEnd() {
        if (footerView != null) {
            footerView.showFinish();
        }
    }

    /**
     * Totals come from the home response and are 0 until it arrives, which keeps load-more from
     * firing before then.
     */
    private int currentTotalCount() {
        return (listType == 1 ? recommendCount : newestCount);
    }
}
