/*
 * Draws a horizontal strip of text tabs for a ViewPager. setViewPager builds one tab per adapter
 * page and installs PageListener on the pager. PageListener stores the page position and scroll
 * fraction and redraws, so onDraw can slide the indicator bar between tabs and draw the dividers.
 * When scrolling settles, scrollToChild marks the current tab selected and scrolls it into view.
 * Every pager callback is then passed on to the caller's delegate.
 */
package com.daldato.common.toolbox.v2.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AppResources;
import unnamed.PackageUtils;

public class PagerSlidingTab extends HorizontalScrollView{

	/**
	 * Receives each pager callback after PageListener has handled it; may be null.
	 */
	public ViewPager.OnPageChangeListener pageChangeDelegate;

	private Paint rectPaint;
	private Paint dividerPaint;

	private int selectedPosition = 0;
	/**
	 * Fraction of the way from selectedPosition to the next page, written by onPageScrolled and
	 * read by onDraw.
	 */
	private float selectionOffset = 0;

	private LinearLayout.LayoutParams tabLayoutParams;

	private final PageListener pageListener = new PageListener();

	private LinearLayout tabsContainer;
	private ViewPager viewPager;
	private int tabCount;

	/**
	 * Cleared by setViewPager so onMeasure applies the equal-weight params once for each new set
	 * of tabs.
	 */
	private boolean tabsLaidOut = false;

	/**
	 * Placeholders; initView replaces both with colour resources.
	 */
	private int indicatorColor = -12613937;
	private int dividerColor = 436207616;

	/**
	 * Pixels left of the target tab when scrolling, so a selected tab other than the first does
	 * not sit flush against the edge.
	 */
	private int scrollOffset = 52;

	private boolean expand = false;

	private int dividerWidth = 1;

	private int lastScrollX = 0;

	public PagerSlidingTab(Context context) {
		super(context);
		initView(context);
	}

	public PagerSlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PagerSlidingTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		final Resources resources = context.getResources();
		indicatorColor = resources.getColor(AppResources.ColorRes.v2_tab_indicator);
		dividerColor = resources.getColor(AppResources.ColorRes.v2_tab_divider);

		setHorizontalScrollBarEnabled(false);
		// Zero width and weight 1, so tabs given these params share the container width equally.
		tabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		setScrollContainer(false);

		// Needed so onDraw runs and paints the indicator and dividers.
		setWillNotDraw(false);

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);

	}

	public void setViewPager(ViewPager pager,
			ViewPager.OnPageChangeListener delegatePageListener) {
		viewPager = pager;

		this.pageChangeDelegate = delegatePageListener;

		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// Replaces the pager's listener; the caller's listener keeps working only through the
		// delegate.
		pager.setOnPageChangeListener(pageListener);

		tabsContainer.removeAllViews();

		// Must be set before addTab runs, because addTab divides the screen width by it.
		tabCount = pager.getAdapter().getCount();
		String defaultTitle = getResources().getString(AppResources.StringRes.toolbox_v2_tab_title_default);

		for (int i = 0; i < tabCount; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			if (TextUtils.isEmpty(title)) {
				// A null or empty page title falls back to the default title string.
				title = defaultTitle;
			}
			addTab(i, title.toString());
		}

		View currentView = tabsContainer.getChildAt(pager.getCurrentItem());
		// A pager without pages has no tab to select.
		if (currentView != null) {
			currentView.setSelected(true);
		}

		tabsLaidOut = false;
	}

	private void addTab(final int position, String title) {
		// The context must be an Activity, since the screen width is read through its window
		// manager.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		tabLayoutParams.bottomMargin = 7;

		final TextView tab = (TextView) View.inflate(getContext(), AppResources.LayoutRes.v2_slidetab_text, null);
		tab.setText(PackageUtils.getLocalizedText(getContext(), title));
		int textWidth = 210;
		if (tabCount > 0) {
			// Each tab gets an equal share of the screen width; for example, 1080 px and 4 tabs
			// give 270 px per tab.
			textWidth = width / tabCount;
		}
		tab.setWidth(textWidth);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking a tab moves the pager, and PageListener then updates the indicator and
				// selection.
				viewPager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab, tabLayoutParams);
	}

	int lastSelectedPosition = 0;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn in the layout editor or before there are tabs, since the tab lookups
		// below would have no children.
		if (isInEditMode() || tabCount == 0) {
			return;
		}

		final int height = getHeight();

		// draw indicator line
		rectPaint.setColor(indicatorColor);

		// default: line below current tab
		lastSelectedPosition = selectedPosition;
		View currentTab = tabsContainer.getChildAt(selectedPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();

		// if there is an offset, start interpolating left and right coordinates between current and
		// next tab
		if (selectionOffset > 0f && selectedPosition < tabCount - 1) {

			View nextTab = tabsContainer.getChildAt(selectedPosition + 1);
			final float nextTabLeft = nextTab.getLeft();
			final float nextTabRight = nextTab.getRight();

			lineLeft = (selectionOffset * nextTabLeft + (1f - selectionOffset) * lineLeft);
			lineRight = (selectionOffset * nextTabRight + (1f - selectionOffset) * lineRight);
		}

		// The bar is inset 20 dp on each side and runs from 7 dp to 4 dp above the bottom edge, so
		// it is 3 dp tall.
		canvas.drawRect(lineLeft+dpToPx(getContext(), 20f), height-dpToPx(getContext(), 7f), lineRight-dpToPx(getContext(), 20f), height - dpToPx(getContext(), 4f), rectPaint);

		// draw divider
		dividerPaint.setColor(dividerColor);
		// One divider at the right edge of each tab except the last, inset 6 dp from the top and
		// bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dpToPx(getContext(), 6f), tab.getRight(), height - dpToPx(getContext(), 6), dividerPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!expand || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			return;
		}

		// HorizontalScrollView will first measure use with UNSPECIFIED, and then with
		// EXACTLY. Ignore the first call since anyway that will be overwritten.
		int myWidth = getMeasuredWidth();
		int childWidth = 0;
		for (int i = 0; i < tabCount; i++) {
			childWidth += tabsContainer.getChildAt(i).getMeasuredWidth();
		}

		// Tabs switch to the equal-weight params only when their total natural width fits;
		// otherwise they keep their widths and the strip scrolls.
		if (!tabsLaidOut && childWidth > 0 && myWidth > 0) {

			if (childWidth <= myWidth) {
				for (int i = 0; i < tabCount; i++) {
					tabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams);
				}
			}

			tabsLaidOut = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drags on the strip are not handled here, so the strip moves only through scrollToChild.
		return false;
	}

	/**
	 * Marks only the given tab as selected and scrolls so that tab's left edge plus offset sits
	 * scrollOffset px from the edge. For example, a tab at left 600 gives scrollX 548, while the
	 * first tab with no offset gives 0. scrollTo is skipped when the target equals the last one
	 * used.
	 */
	private void scrollToChild(int position, int offset) {

		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;

		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			if (i == position) {
				tabsContainer.getChildAt(i).setSelected(true);
			} else {
				tabsContainer.getChildAt(i).setSelected(false);
			}
		}

		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}

		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}

	}

	class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			selectedPosition = position;
			selectionOffset = positionOffset;

			invalidate();
			if (pageChangeDelegate != null) {
				pageChangeDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Selection and scrolling update only once the pager settles, so during a swipe only
			// the indicator moves.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(viewPager.getCurrentItem(), 0);
				lastSelectedPosition = viewPager.getCurrentItem();
			}
			if (pageChangeDelegate != null) {
				pageChangeDelegate.onPageScrollStateChanged(state);
			}

		}

		@Override
		public void onPageSelected(int position) {
			// Only forwards the call; the tab's selected state changes when scrolling goes idle.
			if (pageChangeDelegate != null) {
				pageChangeDelegate.onPageSelected(position);
			}

		}

	}

	/**
	 * Dp转px
	 * 
	 * @param context
	 * @param dpValue
	 *            The value in dp
	 * @return The px value equivalent to dp depending on
	 *         device density
	 */
	public static int dpToPx(Context context, float dpValue) {
		
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Rounds to the nearest pixel; for example, 7 dp at density 1.5 gives 10.5 + 0.5, which
	    // truncates to 11.
	    return (int) (dpValue * scale + 0.5f);
	}
}
