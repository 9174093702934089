/*
 * Adds a fixed gap after every RecyclerView item, on the right for horizontal or at the bottom
 * otherwise, and in a grid also before items of the first span row so the outer edge gets the same
 * gap.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int orientation;//0水平，1垂直

    public SpaceItemDecoration(int space) {
        this(space, RecyclerView.VERTICAL);
    }

    public SpaceItemDecoration(int space, int orientation) {
        this.space = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean isGridLayout = parent.getLayoutManager() instanceof GridLayoutManager;
        if (orientation == RecyclerView.HORIZONTAL) {//水平
            outRect.right = space;
            if (isGridLayout && isInFirstRow(parent,
                    (GridLayoutManager) parent.getLayoutManager(), view)) {
                outRect.left = space;
            }
        } else {
            outRect.bottom = space;
            if (isGridLayout && isInFirstRow(parent,
                    (GridLayoutManager) parent.getLayoutManager(), view)) {
                outRect.top = space;
            }
        }
    }

    // 累计到当前位置的span总数不超过一行的span数时，即位于第一行
    private boolean isInFirstRow(RecyclerView parent, GridLayoutManager layoutManager, View view) {
        // A view not bound to an adapter position gives NO_POSITION, -1, so the loop is skipped
        // and the sum 0 counts as first row.
        int pos = parent.getChildAdapterPosition(view);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
        int indexCount = 0;
        // Sums span sizes up to and including pos; for example with three spans of size 1,
        // positions 0 to 2 give 1, 2, 3 and are first row, while position 3 gives 4 and is not.
        for (int i = 0; i <= pos; i++) {
            int spanIndex = spanSizeLookup.getSpanSize(i);
            indexCount += spanIndex;
        }
        return indexCount <= layoutManager.getSpanCount();
    }

}
