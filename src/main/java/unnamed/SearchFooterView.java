/*
 * Footer for search results that shows one of three children, a loading text, a load-more button
 * or a no-result text, and forwards load-more taps to a listener set by the caller.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dugame.mobile.app.R;

public class SearchFooterView extends FrameLayout implements View.OnClickListener {
    private TextView loadMoreButton;
    private TextView loadingText;
    private TextView noResultText;
    /**
     * Tracks the shown child: 0 loading, 1 load more, 2 no result; it starts at 1.
     */
    private int state = 1;
    private final Context context;
    private OnClickListener loadMoreListener;

    public SearchFooterView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View view = UiUtils.inflateView(context, R.layout.search_result_list_footer, this, true);
        loadingText = (TextView) view.findViewById(R.id.loading_text);
        loadMoreButton = (TextView) view.findViewById(R.id.load_more);
        noResultText = (TextView) view.findViewById(R.id.no_result);
        loadMoreButton.setOnClickListener(this);
    }

    public void showLoading() {
        state = 0;
        loadingText.setVisibility(VISIBLE);
        noResultText.setVisibility(INVISIBLE);
        // INVISIBLE keeps each hidden child's space so the footer's height does not jump between
        // states.
        loadMoreButton.setVisibility(INVISIBLE);
    }

    public void showLoadMore() {
        state = 1;
        loadingText.setVisibility(INVISIBLE);
        noResultText.setVisibility(INVISIBLE);
        loadMoreButton.setVisibility(VISIBLE);
    }

    public void showNoResult() {
        state = 2;
        loadingText.setVisibility(INVISIBLE);
        noResultText.setVisibility(VISIBLE);
        loadMoreButton.setVisibility(INVISIBLE);
    }

    public void setOnLoadMoreClickListener(OnClickListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed on unchanged; with no listener set a tap does nothing.
        if (loadMoreListener != null) {
            loadMoreListener.onClick(v);
        }
    }
}
