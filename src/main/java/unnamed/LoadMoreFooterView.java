/*
 * List footer that shows either a loading indicator or a finished notice by swapping which
 * inflated child layout is visible.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dugame.mobile.app.R;

public class LoadMoreFooterView extends LinearLayout {
    private View loadingLayout;
    private View refreshLayout;
    private View finishLayout;

    public LoadMoreFooterView(Context context) {
        super(context);
        initView(context);
    }

    protected void initView(Context context) {
        // The inflated view becomes this layout's child after its parts are looked up.
        View view = UiUtils.inflateView(context, R.layout.listview_foot, null);
        loadingLayout = view.findViewById(R.id.loading_layout);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        finishLayout = view.findViewById(R.id.finish_layout);
        addView(view);
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps each hidden child's space, so the footer keeps its height when moving
        // between loading and finished.
        refreshLayout.setVisibility(View.INVISIBLE);
        finishLayout.setVisibility(View.INVISIBLE);
    }

    public void showFinish() {
        loadingLayout.setVisibility(View.INVISIBLE);
        refreshLayout.setVisibility(View.INVISIBLE);
        finishLayout.setVisibility(View.VISIBLE);
    }
}
