/*
 * Switches one frame between a loading view, an error view and a content container inflated from
 * public_loading_layout. Each show method sets all three visibilities, so the last call wins; the
 * error variants also pick the icon and text, and a network error adds a retry button that calls
 * the RetryListener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dugame.mobile.app.R;

public class StateLayout extends FrameLayout {
	private View loadingLayout;

	private View errorLayout;
	private LinearLayout contentLayout;
	private TextView errorText;
	private TextView errorButton;
	private ImageView errorIcon;
	public RetryListener getRetryListener() {
		return retryListener;
	}

	public void setRetryListener(RetryListener retryListener) {
		this.retryListener = retryListener;
	}

	/**
	 * Read when the retry button is tapped, so it may be set or replaced at any time; null makes
	 * the tap do nothing.
	 */
	private RetryListener retryListener;

	public StateLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.public_loading_layout, this);
		bindViews();
	}

	/**
	 * Inflates into the content container and attaches the result, so each call adds another child
	 * rather than replacing the last.
	 */
	public void setContentLayout(int layoutId) {
		inflate(getContext(), layoutId, contentLayout);
	}

	private void bindViews() {
		contentLayout = (LinearLayout) findViewById(R.id.content);
		loadingLayout = findViewById(R.id.loading);
		errorLayout = findViewById(R.id.error);

		errorIcon = (ImageView) findViewById(R.id.error_icon);
		errorText = (TextView) findViewById(R.id.error_text);
		errorButton = (TextView) findViewById(R.id.error_button);

		errorButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (retryListener != null) {
					retryListener.onRetry();
				}
			}
		});
	}

	public void showLoading(boolean visibleContent) {
		loadingLayout.setVisibility(VISIBLE);
		errorLayout.setVisibility(GONE);
		// Passing true keeps current content visible under the loading view, as when reloading
		// over existing data.
		if (visibleContent) {
			contentLayout.setVisibility(VISIBLE);
		} else {
			contentLayout.setVisibility(GONE);
		}
	}

	public void showContent() {
		loadingLayout.setVisibility(GONE);
		errorLayout.setVisibility(GONE);
		contentLayout.setVisibility(VISIBLE);
	}

	public void showNetworkError() {
		loadingLayout.setVisibility(GONE);
		contentLayout.setVisibility(GONE);
		errorLayout.setVisibility(VISIBLE);

		errorIcon.setImageResource(R.drawable.err_net_err);
		errorText.setText(R.string.err_net_err);
		errorButton.setText(R.string.err_refresh);
		errorButton.setVisibility(VISIBLE);
	}

	public void showDataEmpty() {
		loadingLayout.setVisibility(GONE);
		contentLayout.setVisibility(GONE);
		errorLayout.setVisibility(VISIBLE);

		errorIcon.setImageResource(R.drawable.err_data_null);
		errorText.setText(R.string.err_default_data_null);
		// Empty states offer no retry, so the button is hidden; showNetworkError shows it again.
		errorButton.setVisibility(GONE);
	}

	public void showDownloadEmpty() {
		loadingLayout.setVisibility(GONE);
		contentLayout.setVisibility(GONE);
		errorLayout.setVisibility(VISIBLE);

		errorIcon.setImageResource(R.drawable.err_download_null);
		errorText.setText(R.string.err_download_data_null);
		errorButton.setVisibility(GONE);
	}

	public interface RetryListener {
		void onRetry();
	}

}
