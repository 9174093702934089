/*
 * Shows one guide image and, on the page that requests it, a button that opens MainTabsActivity
 * and finishes the host activity. setImageResId and setShowGoButton only store values, so they
 * must be called before the view is created: bindViews reads showGoButton in onViewCreated, and
 * the image is applied in onActivityCreated.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;

public class GuideImageFragment extends LazyFragment implements View.OnClickListener {
	private ImageView imageView;
	private int imageResId;// 引导图的资源id
	private View goButton;// 进入首页的按钮
	private boolean showGoButton;// 是否要显示进入首页的按钮

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated without a parent, so layout params from the container are not
		// applied to its root.
		View v = inflater.inflate(R.layout.fragment_guideimage, null, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here rather than in bindViews; by now onViewCreated has bound imageView, and
		// imageResId should already have been set by the creator.
		imageView.setImageResource(imageResId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the drawable and the view reference when the fragment is destroyed.
		imageView.setImageBitmap(null);
		imageView = null;
	}

	private void bindViews(View view) {
		imageView = (ImageView) view.findViewById(R.id.image);
		goButton = view.findViewById(R.id.go);

		if (showGoButton) {
			goButton.setVisibility(View.VISIBLE);
			goButton.setOnClickListener(this);
		} else {
			goButton.setVisibility(View.GONE);
		}
	}

	public void setImageResId(int resId) {
		imageResId = resId;
	}

	public void setShowGoButton(boolean isEnd) {
		showGoButton = isEnd;
	}

	@Override
	public void onClick(View v) {
		// 进入首页
		if (v == goButton) {
			MainTabsActivity.start(getActivity());
			// Finishing removes the guide activity from the back stack, so Back from the main tabs
			// does not return to it.
			getActivity().finish();
		}
	}
}
