/*
 * Loads a paged list of H5 games for one category and type through Volley, with pull-to-refresh,
 * load-more on scroll and retry from the error state. loadPage is the single entry point: a reset
 * sets page back to 1, a successful response clears or appends rows and advances page, and
 * onDataLoaded updates the footer and the state layout. The page, totalCount and loading fields
 * are shared by the request callbacks and ScrollLoadListener, which decides when to ask for the
 * next page. onResume and the finish broadcast redraw the visible rows only when DownloadManager's
 * update time has moved past lastUpdateTime.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.beans.H5ListDataBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * H5游戏列表
 */
public class H5GameListFragment extends LazyFragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, StateLayout.RetryListener {

    /**
     * A queue shared across the application; each request is tagged with this fragment, so
     * cancelAll(this) affects only this fragment's requests.
     */
    private static final RequestQueue requestQueue = FunApplication.requestQueue;
    private StateLayout contentView;
    private PullToRefreshListView refreshList;
    private ListView listView;
    private H5GameListAdapter adapter;
    // 第几页
    private int page = 1;
    private int pageSize = 10;
    // 总个数
    private int totalCount;
    /**
     * True from the moment a request is queued until either listener runs; ScrollLoadListener does
     * not start a load while it is set.
     */
    private boolean loading;
    private LoadMoreFooterView footerView;
    // 数据加载或页面销毁时唤醒等待的线程
    private Object lock = new Object();
    /**
     * Holds the download update time seen at the last refresh. refreshIfChanged compares against
     * it.
     */
    private long lastUpdateTime;// 上次刷新时的下载开始时间

    private String defaultPage = "1";

    /**
     * Read from the arguments in onCreate and passed with categoryId to FunApi.fetchListData.
     */
    private int type = 0;

    private String categoryId;

    /**
     * onCreate reads "type" and "id" from these arguments, so the fragment is built through this
     * factory.
     */
    public static H5GameListFragment newInstance(int sid, String id) {
        H5GameListFragment fragment = new H5GameListFragment();
        Bundle args = new Bundle();
        args.putInt("type", sid);
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        type = arg.getInt("type", 0);
        categoryId = arg.getString("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = UiUtils.createRootView(getActivity(),
                R.layout.fragment_h5gamelist);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after onViewCreated has built the adapter and the footer
        // that the callbacks use.
        reload();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Catches download changes made while paused, before the receiver starts listening again.
        refreshIfChanged();
        registerRefreshReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterRefreshReceiver();
    }

    /**
     * 注册广播。监听下载开始、下载完成广播。
     */
    private void registerRefreshReceiver() {
        if (this == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_FINISH");
        filter.addAction("BROADCAST_START");
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        if (this == null) {
            return;
        }
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * 如果当前数据有改动，则刷新当前数据。
     */
    public void refreshIfChanged() {
        // Rows are redrawn only when a download changed after the last refresh and rows exist.
        // Saving the update time makes later broadcasts for the same change a no-op.
        if (DownloadManager.getInstance().getDownloadUpdateTime() > lastUpdateTime
                && adapter != null && adapter.getCount() > 0) {
            adapter.refreshVisibleItems(listView);
            lastUpdateTime = DownloadManager.getInstance().getDownloadUpdateTime();
        }
    }

    /**
     * 监听下载完成广播，下载开始广播不做处理。
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_FINISH")) {
                refreshIfChanged();
            }

        }
    };

    private void initViews() {
        refreshList = (PullToRefreshListView) contentView
                .findViewById(R.id.pulltorefreshlistview);
        contentView.setRetryListener(this);
        listView = refreshList.getRefreshableView();
        footerView = new LoadMoreFooterView(getActivity());
        // The footer stays invisible until the first response, and it is added as non-selectable
        // so it is not treated as a list item.
        footerView.setVisibility(View.INVISIBLE);
        // The footer is added before setAdapter because older Android versions reject
        // addFooterView after an adapter is set.
        listView.addFooterView(footerView, null, false);
        adapter = new H5GameListAdapter(getActivity());
        listView.setAdapter(adapter);
        ScrollLoadListener loadListener = new ScrollLoadListener(adapter,
                listView);
        listView.setOnScrollListener(loadListener);
        refreshList.setOnRefreshListener(this);
    }

    public void reload() {
        contentView.showLoading(true);
        loadPage(true);
    }

    private void loadPage(final boolean isReset) {
        // Dropping any pending request first keeps a single request in flight, so a
        // pull-to-refresh and a load-more never both write to the list.
        requestQueue.cancelAll(this);
        if (isReset) {
            page = 1;
        }
        BaseGsonRequest<H5ListDataBean> request = FunApi.fetchListData(categoryId, type,
                page, pageSize);
        request.setResponseListener(new Response.Listener<H5ListDataBean>() {
            @Override
            public void onResponse(H5ListDataBean obj) {
                loading = false;
                // A null list or a zero count ends the loading here, with the footer's end text, and
                // page and totalCount stay unchanged; a reset clears the shown rows.
                if (obj.list == null || obj.count == 0) {
                    if (isReset) {
                        clearItems();
                    }
                    onDataLoaded(obj);
                    refreshList.onRefreshComplete();
                    contentView.showContent();
                    return;
                }
                // Old rows are cleared only once new data has arrived, so they stay on screen
                // while the request runs.
                if (isReset) {
                    clearItems();
                }
                // Example: a reset requests page 1; after its response page is 2, and the next
                // scroll load asks for page 2.
                page++;
                totalCount = obj.count;
                onDataLoaded(obj);
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                // Rows already shown stay; the error view only replaces an empty list.
                refreshList.onRefreshComplete();
                // Example: a failed load-more with 10 rows shown only ends the refresh; a failed
                // first load with no rows switches to the network error view.
                if (adapter.getCount() == 0) {
                    contentView.showNetworkError();
                }
            }
        });

        request.setTag(this);
        // Set before adding the request so a scroll event in between cannot start a second load.
        loading = true;
        requestQueue.add(request);
    }

    private void clearItems() {
        adapter.setData(null);
    }

    private void onDataLoaded(H5ListDataBean data) {
        footerView.setVisibility(View.VISIBLE);
        if (data.list == null || data.count == 0) {
            // 没有更多数据了
            showFooterEnd();
            return;
        }
        // The count is compared after appending. With 10 rows and a count of 25 the footer shows
        // loading; once the last page arrives it shows the end.
        adapter.addData(data.list);
        if (adapter.getCount() < data.count) {
            //显示"正在加载"
            showFooterLoading();
        } else {
            //显示"没有更多数据了"
            showFooterEnd();
        }
        // The rows just added reflect the current download state, so the timestamp is recorded to
        // keep refreshIfChanged from redrawing them again.
        lastUpdateTime = DownloadManager.getInstance().getDownloadUpdateTime();
        if (refreshList != null && refreshList.isRefreshing()) {
            refreshList.onRefreshComplete();
        }
        if (contentView != null) {
            contentView.showContent();
        }
    }

    @Override
    protected synchronized void loadData() {
        super.loadData();
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    protected synchronized void releaseData() {
        super.releaseData();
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
     * 监听滑动加载更多。
     */
    class ScrollLoadListener extends PauseOnScrollListener {
        private H5GameListAdapter adapter;
        private ListView listView;
        private int firstVisibleItem = 0;
        private int visibleItemCount = 0;
        private int totalItemCount = 0;

        public ScrollLoadListener(H5GameListAdapter adapter, ListView listView) {
            this.adapter = adapter;
            this.listView = listView;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // Fling 停止后触发
                    if (adapter != null && !loading) {

                        // The index counts the footer. Example: 10 rows plus the footer,
                        // firstVisibleItem 5 and 6 visible gives 10, which is at least the count
                        // of 10; with totalCount 25 the next page loads.
                        int lastVisibleItem = firstVisibleItem + visibleItemCount
                                - 1;
                        if (lastVisibleItem >= adapter.getCount()
                                && adapter.getCount() < totalCount) {
                            footerView.showLoading();
                            footerView.invalidate();
                            loadPage(false);
                        } else if (listView.getFooterViewsCount() > 0
                                && adapter.getCount() >= totalCount
                                && totalCount != 0) {
                            showFooterEnd();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
            // The latest positions are cached here because onScrollStateChanged does not receive
            // them and needs them once scrolling stops.
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            this.totalItemCount = totalItemCount;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-to-refresh reloads from page 1 without switching to the loading view, since the
        // pull indicator is already showing.
        loadPage(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Waiting threads are woken before the views are released.
        synchronized (lock) {
            lock.notifyAll();
        }
        if (listView != null) {
            // Detaching the adapter and clearing the view references lets the list and its rows be
            // released with the fragment.
            listView.setAdapter(null);
            listView.removeAllViewsInLayout();
            listView = null;
        }
        refreshList = null;
        footerView = null;
        adapter = null;
        //取消本页面发出的请求
        requestQueue.cancelAll(this);
    }

    @Override
    public void onRetry() {
        // Retry reloads from page 1, the same as reload, but passes false to showLoading.
        contentView.showLoading(false);
        loadPage(true);
    }
}
