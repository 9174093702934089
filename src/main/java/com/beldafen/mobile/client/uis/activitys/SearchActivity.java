/*
 * Searches for H5 games as the user types and shows hot search words, first from a cache and then
 * from the network. A text watcher waits 200 ms after the last edit using a Timer, then
 * performSearch builds a paged request. Its listeners fill the adapter, replacing the rows for a
 * new query or appending them on load-more. The page number, loaded count and keyword are fields
 * shared by the first page and every later load-more call, so a reset search must come before any
 * load-more. Search requests carry this activity as tag so cancelAll can drop stale ones, and a
 * broadcast receiver registered between onResume and onPause refreshes visible rows when downloads
 * change.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.HotSearchWordBean;
import com.beldafen.mobile.client.beans.SearchResultBean;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppCache;
import unnamed.Analytics;
import unnamed.BaseGsonRequest;
import unnamed.DeviceInfo;
import unnamed.DownloadManager;
import unnamed.FunApi;
import unnamed.H5GameListAdapter;
import unnamed.RequestQueue;
import unnamed.SearchFooterView;
import unnamed.UiUtils;

public class SearchActivity extends BaseActivity implements OnClickListener {

    /**
     * Queue shared with the whole application; the requests tagged with this activity are the ones
     * cancelAll(this) removes.
     */
    private static final RequestQueue requestQueue = FunApplication.requestQueue;
    private TextView cancelButton;
    private EditText searchInput;
    private ImageButton clearButton;
    private ViewGroup hotWordsContainer;
    private ListView resultList;
    private H5GameListAdapter resultAdapter;
    private ViewGroup noResultView;
    /**
     * Replaced on every non-empty edit; the previous one is cancelled in onTextChanged, so only
     * the task for the last edit outlives the 200 ms delay.
     */
    private Timer searchTimer;
    private ProgressBar loadingProgress;
    private SearchFooterView loadMoreFooter;

    /**
     * Page of the last search request, counted from 1; reset to 1 for a new keyword and raised by
     * one on each load-more.
     */
    private int page = 1;
    /**
     * Sum of the rows received for the current keyword, compared with the server's total count to
     * decide whether the footer offers more.
     */
    private int loadedCount;
    private boolean isLoading;
    private int pageSize = 10;
    private long lastRefreshTime;
    private BaseGsonRequest<SearchResultBean> searchRequest;

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also subscribes to BROADCAST_START, but only BROADCAST_FINISH leads to a
            // refresh.
            if (intent.getAction().equals("BROADCAST_FINISH")) {
                refreshOnUpdate();
            }
        }
    };
    /**
     * Keyword of the current search, reused by the footer's load-more so the next page matches the
     * rows already shown.
     */
    private String keyword = "";
    /**
     * Starts empty, so renderHotWords draws nothing if the cache gives nothing and the fetch has
     * not answered yet.
     */
    private List<HotSearchWordBean> hotWords = new ArrayList<HotSearchWordBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Views must be bound before initViews attaches listeners and the adapter to them.
        bindViews();
        initViews();
    }

    private void initViews() {
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                searchInput.requestFocus();
                UiUtils.showKeyboard(SearchActivity.this, searchInput);
                hideResults();
            }
        });
        setupSearchInput();

        resultAdapter = new H5GameListAdapter(this);
        resultAdapter.setPageName("search");
        resultAdapter.setSourceName("list");
        resultList.setAdapter(resultAdapter);
        loadMoreFooter = new SearchFooterView(this);
        // Load-more passes isReset false, which advances page and appends rows while keeping
        // loadedCount.
        loadMoreFooter.setOnLoadMoreClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.performSearch(keyword, false);
            }
        });
        resultList.addFooterView(loadMoreFooter);
        loadHotWords();
    }

    private void loadHotWords() {// 读取缓存
        String hotWordsJson = AppCache.getCache(this,
                "key_cache_hot_words_list");
        try {
            // If the cached JSON fails to parse, the exception is printed and hotWords keeps its
            // previous value.
            hotWords = DeviceInfo.toList(gson.fromJson(hotWordsJson,
                    HotSearchWordBean[].class));
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // 展示缓存数据
        renderHotWords();

        // 网络请求
        BaseGsonRequest<HotSearchWordBean[]> hotWordsRequest = FunApi
                .fetchHotWords();
        hotWordsRequest
                .setResponseListener(new Response.Listener<HotSearchWordBean[]>() {
                    @Override
                    public void onResponse(HotSearchWordBean[] response) {
                        // 缓存
                        AppCache.putCache(SearchActivity.this,
                                "key_cache_hot_words_list",
                                gson.toJson(response,
                                        HotSearchWordBean[].class));
                        // The network response replaces the list drawn from cache and is redrawn,
                        // after being written back to the same cache key for the next launch.
                        SearchActivity.this.hotWords = DeviceInfo.toList(response);
                        renderHotWords();
                    }
                });
        requestQueue.add(hotWordsRequest);
    }

    private void renderHotWords() {
        // Clearing first stops the two renders, cache then network, from stacking duplicate words.
        hotWordsContainer.removeAllViews();
        if (hotWords != null) {
            for (int i = 0; i < hotWords.size(); i++) {
                TextView tv = (TextView) LayoutInflater.from(this).inflate(
                        R.layout.hot_word_item, hotWordsContainer, false);
                tv.setText(hotWords.get(i).key);
                tv.setOnClickListener(new HotWordClickListener(hotWords.get(i)));
                hotWordsContainer.addView(tv);
            }
        }
    }

    /**
     * Bound to one hot word. A link type opens its URL through ACTION_VIEW, and tag and theme open
     * CatalogDetailActivity with 0 or 1 as the first argument. Any other type searches for the
     * word's text, and every branch logs the click.
     */
    class HotWordClickListener implements OnClickListener{
        private final HotSearchWordBean hotWord;

        HotWordClickListener(HotSearchWordBean bean){
            this.hotWord=bean;
        }

        @Override
        public void onClick(View v) {
            if (hotWord==null){
                return;
            }
            if (!(v instanceof TextView)){
                return;
            }
            if (hotWord.type.equals("link")){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(hotWord.link));
                startActivity(intent);
                Analytics.getInstance().logClick(SearchActivity.this,"search","hotword","link",hotWord.link,null);
            }else if (hotWord.type.equals("tag")){
                CatalogDetailActivity.start(SearchActivity.this, 0, hotWord.link,hotWord.content);
                Analytics.getInstance().logClick(SearchActivity.this,"search","hotword","tag",hotWord.link,null);
            }else if (hotWord.type.equals("theme")){
                CatalogDetailActivity.start(SearchActivity.this, 1, hotWord.link,hotWord.content);
                Analytics.getInstance().logClick(SearchActivity.this,"search","hotword","theme",hotWord.link,null);
            }else {
                // Pending searches are cancelled first so that a slower earlier response cannot
                // overwrite the results for this word.
                TextView tv = (TextView) v;
                requestQueue.cancelAll(SearchActivity.this);
                searchInput.setText(tv.getText());
                searchInput.setSelection(searchInput.getText().length());
                performSearch(tv.getText().toString(), true);
                UiUtils.hideKeyboard(SearchActivity.this);
                Analytics.getInstance().logClick(SearchActivity.this,"search","hotword","search",hotWord.link,null);
            }
        }
    }

    private void setupSearchInput() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Cancelling here, before afterTextChanged schedules a new task, keeps only the
                // last edit. Typing a then b within 200 ms cancels the task for a, so only the
                // search for ab runs, 200 ms after the b.
                if (null != SearchActivity.this.searchTimer) {
                    SearchActivity.this.searchTimer.cancel();
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Whitespace-only text counts as empty and hides the results; non-empty text is
                // searched untrimmed.
                if (s.toString().trim().equals("")) {
                    hideResults();
                } else {
                    // 停止200ms都没有修改搜索框的内容即搜索
                    SearchActivity.this.searchTimer = new Timer();
                    SearchActivity.this.searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Timer tasks run off the main thread, so the request is cancelled
                            // here while the search, which touches views, is posted to the UI
                            // thread.
                            requestQueue.cancelAll(SearchActivity.this);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    performSearch(s.toString(), true);
                                }
                            });
                        }
                    }, 200);
                }
            }
        });

        searchInput
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        UiUtils.hideKeyboard(SearchActivity.this);
                        // Returning true consumes the keyboard action; searching is left to the
                        // text watcher.
                        return true;
                    }
                });
    }

    private void hideResults() {
        // Cancelling in-flight search requests keeps a late response from making the list visible
        // again after it was hidden.
        requestQueue.cancelAll(this);
        noResultView.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
    }

    /**
     * Builds and queues one page request; isReset true starts page 1 for a new keyword, and false
     * asks for the next page of the same keyword.
     */
    private void performSearch(String key, final boolean isReset) {
        // 获取页号
        if (isReset) {
            page = 1;
            loadedCount = 0;
        } else {
            page++;
        }
        keyword = key;
        searchRequest = FunApi.searchGames(key, page, pageSize);
        searchRequest
                .setResponseListener(new Response.Listener<SearchResultBean>() {
                    @Override
                    public void onResponse(SearchResultBean response) {
                        isLoading = false;
                        hideLoading();
                        // An empty page, first or later, hides the list, shows the no-result view
                        // and clears the adapter.
                        if (response.list == null
                                || response.list.size() == 0) {
                            // 无结果
                            noResultView.setVisibility(View.VISIBLE);
                            resultList.setVisibility(View.GONE);
                            replaceResults(null);
                        } else {
                            // With count 25 and pageSize 10, pages 1 and 2 bring loadedCount to
                            // 20, still below 25, so load-more stays. Page 3 brings 5 more,
                            // loadedCount reaches 25, and the footer shows no more.
                            loadedCount += response.list.size();
                            if (loadedCount >= response.count) {
                                loadMoreFooter.showNoResult();
                            } else {
                                loadMoreFooter.showLoadMore();
                            }
                            if (isReset) {
                                replaceResults(response.list);
                            } else {
                                appendResults(response.list);
                            }
                            noResultView.setVisibility(View.GONE);
                            resultList.setVisibility(View.VISIBLE);
                        }
                    }
                });
        searchRequest.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                hideLoading();
                // The page that failed is asked again by the next load-more.
                if (!isReset) {
                    page--;
                }
                loadMoreFooter.showLoadMore();
            }
        });
        // The tag lets cancelAll(this) in the text watcher, the hot word clicks and hideResults
        // drop this request.
        searchRequest.setTag(this);
        showLoading();
        isLoading = true;
        loadMoreFooter.showLoading();
        requestQueue.add(searchRequest);
    }

    private void hideLoading() {
        loadingProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Posted through runOnUiThread so it can be called from any thread, while hideLoading, called
     * from the response listeners, sets visibility directly.
     */
    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void appendResults(List<H5GameBean> items) {
        // The null check covers calls made before initViews has created the adapter.
        if (resultAdapter != null) {
            resultAdapter.addData(items);
        }
    }

    private void replaceResults(List<H5GameBean> items) {
        if (resultAdapter != null) {
            resultAdapter.setData(items);
        }
    }

    private void bindViews() {
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        searchInput = (EditText) findViewById(R.id.search_input);
        clearButton = (ImageButton) findViewById(R.id.btn_clear);
        hotWordsContainer = (ViewGroup) findViewById(R.id.hot_words);
        resultList = (ListView) findViewById(R.id.search_result_list);
        noResultView = (ViewGroup) findViewById(R.id.no_result);
        loadingProgress = (ProgressBar) findViewById(R.id.loading);
    }

    public static void start(Context context) {
        final Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Takes the clicked TextView's text as the new keyword, as the plain-search hot word
        // branch does.
        if (!(v instanceof TextView)) {
            return;
        }
        TextView tv = (TextView) v;
        requestQueue.cancelAll(this);
        searchInput.setText(tv.getText());
        searchInput.setSelection(searchInput.getText().length());
        performSearch(tv.getText().toString(), true);
        UiUtils.hideKeyboard(this);
    }

    private void registerFinishReceiver() {
        if (this != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("BROADCAST_FINISH");
            filter.addAction("BROADCAST_START");
            registerReceiver(finishReceiver, filter);
        }
    }

    private void unregisterFinishReceiver() {
        if (this != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps the receiver active only
        // while the activity is in the foreground, with each unregister matched by a prior
        // register.
        registerFinishReceiver();
        Analytics.getInstance().logAccess(this,"search");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterFinishReceiver();
    }

    public void refreshOnUpdate() {
        // A refresh happens only when a download changed after the last refresh and the adapter
        // has items. lastRefreshTime advances only when a refresh actually ran.
        if (DownloadManager.getInstance().getDownloadUpdateTime() > lastRefreshTime) {
            if (resultAdapter != null && resultAdapter.getCount() > 0) {
                resultAdapter.refreshVisibleItems(resultList);
                lastRefreshTime = DownloadManager.getInstance().getDownloadUpdateTime();
            }
        }
    }
}
