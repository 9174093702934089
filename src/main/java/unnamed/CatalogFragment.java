/*
 * Shows a grid of categories, then a title row and hot topics, filling it first from cached JSON
 * and then from two network requests. Each response replaces the adapter data and rewrites its
 * cache entry. Both requests are tagged with the fragment, so onStop cancels any still pending.
 * The adapter reads the fragment's categories and topics lists, which only its setters assign.
 * Positions, view types and span sizes all derive from those two counts in one order: categories,
 * one title, topics.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.beans.CategoryBean;
import com.beldafen.mobile.client.beans.TopicBean;
import com.beldafen.mobile.client.uis.activitys.CatalogDetailActivity;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CatalogFragment extends LazyFragment {

    private RecyclerView categoryList;
    private CatalogAdapter adapter;
    private SpaceItemDecoration spaceDecoration;
    /**
     * Assigned only through CatalogAdapter.setCategories; null until the first cache hit or
     * response, and null counts as zero items.
     */
    private List<CategoryBean> categories;
    /**
     * Assigned only through CatalogAdapter.setTopics; while null, neither the title row nor any
     * topic row is counted.
     */
    private List<TopicBean> topics;
    private RecyclerView contentView;
    /**
     * Cast from getActivity in onActivityCreated, so the host must be a MainTabsActivity; used as
     * the context for caching, images and navigation.
     */
    private MainTabsActivity activity;
    private StateLayout rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance and its fields are kept when the host activity is recreated for a
        // configuration change.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = UiUtils.createRootView(getActivity(), R.layout.fragment_catalog);
        
        // The root view may come back already attached to a parent. It is detached first because a
        // view that has a parent can't be added to the fragment's container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainTabsActivity) getActivity();

        // The adapter must exist before loadCatalogs runs, since both cache reads and responses
        // call into it.
        setupRecyclerView();
        loadCatalogs();
    }


    private void loadCatalogs() {
        final Gson gson = new Gson();

        //热门专题
        TopicBean[] cacheResult = gson.fromJson(
                AppCache.getCache(activity, "key_cache_topic_list"), TopicBean[].class);
        // Cached topics are shown at once when present, and the network response below replaces
        // them.
        if (cacheResult != null) {
            adapter.setTopics(DeviceInfo.toList(cacheResult));
        }
        BaseGsonRequest<TopicBean[]> topicListRequest = FunApi.fetchTopics();
        topicListRequest.setResponseListener(new Response.Listener<TopicBean[]>() {
            @Override
            public void onResponse(TopicBean[] response) {
                // The response is stored before display so the next load starts from it, and both
                // cache and adapter then hold the latest server list.
                AppCache.putCache(activity, "key_cache_topic_list", gson.toJson(response));
                adapter.setTopics(DeviceInfo.toList(response));
            }
        });
        topicListRequest.setTag(this);
        FunApplication.requestQueue.add(topicListRequest);

        //分类列表
        CategoryBean[] cacheCates = gson.fromJson(
                AppCache.getCache(activity, "key_cache_category_list"), CategoryBean[].class);
        // Categories follow the same cache-then-network pattern as topics, under their own cache
        // key.
        if (cacheCates != null) {
            adapter.setCategories(DeviceInfo.toList(cacheCates));
        }
        BaseGsonRequest<CategoryBean[]> cateListRequest = FunApi.fetchCategories();
        cateListRequest.setResponseListener(new Response.Listener<CategoryBean[]>() {
            @Override
            public void onResponse(CategoryBean[] response) {
                AppCache.putCache(activity, "key_cache_category_list", gson.toJson(response));
                adapter.setCategories(DeviceInfo.toList(response));
            }
        });
        cateListRequest.setTag(this);
        FunApplication.requestQueue.add(cateListRequest);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Cancelling pending requests keeps their listeners from touching the adapter after the
        // fragment stops. Nothing reissues them on start, since loading runs only from
        // onActivityCreated and loadData is not overridden here.
        FunApplication.requestQueue.cancelAll(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logAccess(activity, "category");
    }

    /**
     * A missing category list counts as zero, so positions still resolve before data arrives.
     */
    private int getCategoryCount() {
        return categories == null ? 0 : categories.size();  
    }

    private int getTopicCount() {
        return topics == null ? 0 : topics.size();
    }

    private void bindViews(View view) {
        categoryList = (RecyclerView) view.findViewById(R.id.cate_list);
    }

    private void setupRecyclerView() {
        // Four spans per row. Each category takes one span, so four categories fit in a row. The
        // title row takes all four, and each topic takes two, so topics sit two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                
                int spanSize = 1;
                
                // Worked example with 6 categories and 3 topics: positions 0 to 5 get span 1,
                // position 6 (the title) gets 4, and positions 7 to 9 get 2. Any position past
                // those falls back to 1.
                if (position >= getCategoryCount()) {
                    
                    if (position == getCategoryCount()) {
                        spanSize = 4;
                        
                    } else if (position > getCategoryCount() && 
                        position < getCategoryCount() + getTopicCount() + 1) {
                        spanSize = 2;
                    }
                } 
                
                return spanSize;
            }
        });
        // Spacing between items is 15 dp, converted to pixels for the decoration.
        spaceDecoration = new SpaceItemDecoration(UiUtils.dipToPx(15));//15为间距 
        categoryList.addItemDecoration(spaceDecoration);
        categoryList.invalidateItemDecorations();
        categoryList.setLayoutManager(gridLayoutManager);
        adapter = new CatalogAdapter();
        categoryList.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(contentView!=null){
            contentView.setAdapter(null);
            contentView.removeAllViewsInLayout();
            contentView=null;   
        }
    }

    /**
     * Adapter over the fragment's categories and topics lists, laying them out as category cells,
     * then one title row, then topic cells.
     */
    class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int typeCategory = 0;
        private final int typeTopic = 1;
        private final int typeTitle = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;
            View view;
            switch (viewType) {
            case typeCategory:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cate_list_item, parent, false);
                holder = new CategoryHolder(view);
                break;

            case typeTopic:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_list_item, parent, false);
                holder = new TopicHolder(view);
                break;

            case typeTitle:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_title, parent, false);
                holder = new HotTitleHolder(view);
                break;
            }
            
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            
            // These position ranges match getItemViewType, which decides the holder each cast
            // expects, so the two methods must change together.
            if (position < getCategoryCount()) {
                final CategoryHolder categoryHolder = (CategoryHolder) holder;
                Picasso.with(activity).load(categories.get(position).imgUrl)
                        .placeholder(R.drawable.default_icon).fit().centerCrop().into(categoryHolder.image);

                categoryHolder.title.setText(categories.get(position).title);

            } else if (position == getCategoryCount()) {
                final HotTitleHolder hotTitleHolder = (HotTitleHolder) holder;
                hotTitleHolder.title.setText(R.string.hot_topic);

            } else if (position < getCategoryCount() + getTopicCount() + 1) {
                final TopicHolder topicHolder = (TopicHolder) holder;
                // The topic index is the position minus the category count minus the title row.
                // With 6 categories, position 8 is the topic at index 1.
                Picasso.with(activity).load(topics.get(position - getCategoryCount() - 1).cover_pic)
                        .placeholder(R.drawable.topic_default).fit().centerCrop().into(topicHolder.image);
            }
            
            // The listener captures the position at bind time and is replaced on every rebind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, position);
                }
            });
            
        }
        
        
        /**
         * Title rows fall through the switch and do nothing. Categories open the detail screen
         * with 0 and topics with 1, each passing the item's id and its title or name.
         */
        private void onItemClick(final View v, final int position) {
            switch (getItemViewType(position)) {
            case typeCategory:
                CatalogDetailActivity.start(activity, 0, categories.get(position).id, categories.get(position).title);
                break;

            case typeTopic:
                CatalogDetailActivity.start(activity, 1, topics.get(position - getCategoryCount() - 1).id,
                        topics.get(position - getCategoryCount() - 1).name);
                break;
            }
        }

        @Override
        public int getItemViewType(int position) {

            final int viewType;

            if (position < getCategoryCount()) {
                viewType = typeCategory;

            } else if (position == getCategoryCount()) {

                viewType = typeTitle;

            } else if (position >= getTopicCount() + getCategoryCount() + 1) {
                // Positions past the last topic have no view type and throw.
                throw new UnsupportedOperationException("不支持的ViewType");
            } else {
                viewType = typeTopic;
            }

            return viewType;
        }

        @Override
        public int getItemCount() {
            // The title row is counted together with the topics it heads. For example, 6 categories
            // and 3 topics give 10 items.
            int dataCount = 0;

            if (topics != null) {
                dataCount += topics.size() + 1;
            }

            if (categories != null) {
                dataCount += categories.size();
            }

            return dataCount;
        }

        class CategoryHolder extends RecyclerView.ViewHolder {

            public ImageView image;
            public TextView title;

            public CategoryHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
                title = (TextView) itemView.findViewById(R.id.title);
            }

        }

        class TopicHolder extends RecyclerView.ViewHolder {

            public ImageView image;

            public TopicHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
            }

        }

        class HotTitleHolder extends RecyclerView.ViewHolder {

            public TextView title;

            public HotTitleHolder(View itemView) {
                super(itemView);
                // The session_title layout's root must itself be a TextView, since the whole item
                // view is cast to one.
                title = (TextView) itemView;
            }

        }

        public void setTopics(List<TopicBean> data) {
            topics = data;
            // notifyDataSetChanged redraws all rows, because view types and the span lookup are
            // recomputed from the new counts.
            notifyDataSetChanged();
        }

        public void setCategories(List<CategoryBean> data) {
            categories = data;
            // A change in the category count shifts the title and every topic position, which is
            // why the whole set is refreshed rather than a range.
            notifyDataSetChanged();
        }
    }

}
