/*
 * Adds five custom drawable states, one per main tab, so a state-list drawable can pick the image
 * for whichever tab this view represents. Each boolean setter updates its flag and asks for the
 * drawable state to be rebuilt. The rebuild calls onCreateDrawableState, which merges in the state
 * of every flag that is set. setTabId chooses the flag by matching a tab id string.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dugame.mobile.app.R;

public class MainTabImageView extends ImageView {

    /**
     * Each array holds one custom attribute and is merged as is into the drawable state.
     */
    private static final int[] HOME_STATE_SET = {R.attr.state_is_tab_home};
    private static final int[] CATALOG_STATE_SET = {R.attr.state_is_tab_catalog};
    private static final int[] HISTORY_STATE_SET = {R.attr.state_is_tab_history};
    private static final int[] DOWNLOAD_STATE_SET = {R.attr.state_is_tab_download};
    private static final int[] OBDEREN_STATE_SET = {R.attr.state_is_tab_obderen};

    private boolean isTabHome;
    private boolean isTabCatalog;
    private boolean isTabHistory;
    private boolean isTabDownload;
    private boolean isTabObderen;

    public MainTabImageView(Context context) {
        super(context);
    }

    public MainTabImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One slot is reserved beyond what the caller asked for, which leaves room for a single
        // merged tab state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isTabHome) {
            mergeDrawableStates(drawableState, HOME_STATE_SET);
        }
        if (isTabCatalog) {
            mergeDrawableStates(drawableState, CATALOG_STATE_SET);
        }
        if (isTabHistory) {
            mergeDrawableStates(drawableState, HISTORY_STATE_SET);
        }
        if (isTabDownload) {
            mergeDrawableStates(drawableState, DOWNLOAD_STATE_SET);
        }
        if (isTabObderen) {
            mergeDrawableStates(drawableState, OBDEREN_STATE_SET);
        }
        return drawableState;
    }

    public void setIsTabHome(boolean isTabHome) {
        // The rebuild is skipped when the flag already has this value.
        if (isTabHome != this.isTabHome) {
            this.isTabHome = isTabHome;
            refreshDrawableState();
        }
    }

    public void setIsTabCatalog(boolean isTabCatalog) {
        if (isTabCatalog != this.isTabCatalog) {
            this.isTabCatalog = isTabCatalog;
            refreshDrawableState();
        }
    }

    public void setIsTabHistory(boolean isTabHistory) {
        if (isTabHistory != this.isTabHistory) {
            this.isTabHistory = isTabHistory;
            refreshDrawableState();
        }
    }

    public void setIsTabDownload(boolean isTabDownload) {
        if (isTabDownload != this.isTabDownload) {
            this.isTabDownload = isTabDownload;
            refreshDrawableState();
        }
    }

    public void setIsTabObderen(boolean isTabObderen) {
        if (isTabObderen != this.isTabObderen) {
            this.isTabObderen = isTabObderen;
            refreshDrawableState();
        }
    }

    /**
     * tab must not be null. Ids are compared with string resources, and an unmatched id changes
     * nothing. A match only sets its own flag and never clears one set earlier.
     */
    public void setTabId(String tab) {
        if (tab.equals(getContext().getString(R.string.tab_id_home))) {
            setIsTabHome(true);
        } else if (tab.equals(getContext().getString(R.string.tab_id_catalog))) {
            setIsTabCatalog(true);
        } else if (tab.equals(getContext().getString(R.string.tab_id_history))) {
            setIsTabHistory(true);
        } else if (tab.equals(getContext().getString(R.string.tab_id_download))) {
            setIsTabDownload(true);
        } else if (tab.equals(getContext().getString(R.string.tab_id_obderen))) {
            setIsTabObderen(true);
        }
    }
}
