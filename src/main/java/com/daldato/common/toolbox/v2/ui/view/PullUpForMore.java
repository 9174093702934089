/*
 * A list footer whose image, tip text and progress bar are looked up once the view is inflated.
 * setFooterViewOptions stores an integer state and switches the footer to one of four displays:
 * pull prompt, loading, no more content or no network. The view must be inflated from a layout
 * containing those ids before options are set, because the child fields are assigned only in
 * onFinishInflate.
 */
package com.daldato.common.toolbox.v2.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.AppResources;

public class PullUpForMore extends LinearLayout {

	/**
	 * The last value set on this footer, which getFooterViewOptions returns.
	 */
	private int footerOptions = 0;

	private ImageView loaderImage;
	private TextView tipsView;
	private ProgressBar loaderProgress;
	private Resources resources;

	public PullUpForMore(Context context) {
		this(context, null);
	}

	public PullUpForMore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		loaderImage = (ImageView) findViewById(AppResources.IdRes.loader_img);
		tipsView = (TextView) findViewById(AppResources.IdRes.loader_tips);
		loaderProgress = (ProgressBar) findViewById(AppResources.IdRes.loader_progress);
		resources = getContext().getResources();
	}

	public void setFooterViewOptions(int options) {
		footerOptions = options;
		// 0 shows the pull prompt, 1 and 2 both show loading, 3 no more content and 4 no network.
		// Any other value is stored but leaves the display unchanged.
		switch (footerOptions) {
		case 0:
			showPullToRefresh();
			break;
		case 1:
		case 2:
			showLoading();
			break;
		case 3:
			showNoMore();
			break;
		case 4:
			showNoNetwork();
			break;
		}
	}

	public int getFooterViewOptions() {
		return footerOptions;
	}

	private void showPullToRefresh() {
		loaderImage.setVisibility(View.VISIBLE);
		tipsView.setText(resources.getString(AppResources.StringRes.toolbox_v2_pull_refresh));
		loaderProgress.setVisibility(View.GONE);
	}

	private void showLoading() {
		// The image is removed entirely here so the progress bar takes its place.
		loaderImage.setVisibility(View.GONE);
		loaderProgress.setVisibility(View.VISIBLE);
		tipsView.setText(resources.getString(AppResources.StringRes.toolbox_v2_loading));

	}

	private void showNoMore() {
		// INVISIBLE keeps the image's space, so the tip text does not shift when switching away
		// from the pull prompt.
		loaderImage.setVisibility(View.INVISIBLE);
		loaderProgress.setVisibility(View.GONE);
		tipsView.setText(resources.getString(AppResources.StringRes.toolbox_v2_nomore_content));
	}

	private void showNoNetwork() {
		loaderImage.setVisibility(View.INVISIBLE);
		loaderProgress.setVisibility(View.GONE);
		tipsView.setText(resources.getString(AppResources.StringRes.toolbox_v2_nonetwork_message));
	}

}
