/*
 * Shows a topic as a title, up to three item rows and a "more" button. bindTopic lets the base
 * class count the items, inflates the layout once, drops installed items and fills the three fixed
 * rows with icon, name and rating, hiding unused rows. One shared click listener maps row ids to
 * indexes 0 to 2 of the filtered list and the more id to launchMore, so that list must stay in
 * step with the rows on screen.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TopicItemsView extends ToolboxView {

	private TextView moreButton;
	private TextView title;
	private View item1;
	private TextView item1Title;
	private RatingBar item1Rating;
	private ImageView item1Icon;
	private View item2;
	private TextView item2Title;
	private RatingBar item2Rating;
	private ImageView item2Icon;
	private View item3;
	private ImageView item3Icon;
	private TextView item3Title;
	private RatingBar item3Rating;
	private DisplayImageOptions imageOptions;

	/**
	 * Guards inflateLayout, so the layout is added to this view and bound only once even when
	 * bindTopic runs again.
	 */
	private boolean inflated = false;

	/**
	 * Filtered list behind the three rows. Each successful bindTopic replaces it, and clickItem
	 * indexes into it.
	 */
	private List<ListItem> items = new ArrayList<ListItem>(3);

	/**
	 * One listener serves all four clickable views and dispatches on view id. It reads the topic
	 * field at click time, so it follows the latest bindTopic.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (AppResources.IdRes.topic_more == id) {
				launchMore(topic);
			} else if (AppResources.IdRes.topic_item1 == id) {
				clickItem(0);
			} else if (AppResources.IdRes.topic_item2 == id) {
				clickItem(1);
			} else if (AppResources.IdRes.topic_item3 == id) {
				clickItem(2);
			}
		}

		// The index must be below items.size(), or get throws IndexOutOfBoundsException.
		private void clickItem(int index) {
			notifyClick(topic, items.get(index));
		}
	};

	public TopicItemsView(Context context) {
		super(context);
	}

	/**
	 * Always TYPE_ITEMS, also for "gold" topics, so launchMore opens the topic screen.
	 */
	public int getViewType() {
		return TYPE_ITEMS;
	}

	private void inflateLayout() {
		if (!inflated) {
			inflate(context, AppResources.LayoutRes.v2_toolbox_topic,
					this);
			bindViews();
			inflated = true;
		}
	}

	/**
	 * The rows share the ids topic_title, topic_ratingbar and topic_icon, so those are looked up
	 * inside each row. The header title lookup runs on this whole view and takes the first match
	 * in tree order.
	 */
	private void bindViews() {
		moreButton = (TextView) findViewById(AppResources.IdRes.topic_more);
		moreButton.setOnClickListener(clickListener);
		title = (TextView) findViewById(AppResources.IdRes.topic_title);

		item1 = findViewById(AppResources.IdRes.topic_item1);
		item1Title = (TextView) item1.findViewById(AppResources.IdRes.topic_title);
		item1Title.setMaxLines(2);
		item1Rating = (RatingBar) item1.findViewById(AppResources.IdRes.topic_ratingbar);
		item1Icon = (ImageView) item1.findViewById(AppResources.IdRes.topic_icon);
		item1.setOnClickListener(clickListener);
		item2 = findViewById(AppResources.IdRes.topic_item2);
		item2Title = (TextView) item2.findViewById(AppResources.IdRes.topic_title);
		item2Title.setMaxLines(2);
		item2Rating = (RatingBar) item2.findViewById(AppResources.IdRes.topic_ratingbar);
		item2Icon = (ImageView) item2.findViewById(AppResources.IdRes.topic_icon);
		item2.setOnClickListener(clickListener);
		item3 = findViewById(AppResources.IdRes.topic_item3);
		item3Icon = (ImageView) item3.findViewById(AppResources.IdRes.topic_icon);
		item3Title = (TextView) item3.findViewById(AppResources.IdRes.topic_title);
		item3Title.setMaxLines(2);
		item3Rating = (RatingBar) item3.findViewById(AppResources.IdRes.topic_ratingbar);
		item3.setOnClickListener(clickListener);

		// Image options are built only here, so they exist only after the first inflation.
		buildImageOptions();
	}

	private void buildImageOptions() {
        // Default icon while loading, for empty URIs and on failure; RGB_565, disk cache only.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(AppResources.DrawableRes.v2_default_icon)
                .showImageForEmptyUri(AppResources.DrawableRes.v2_default_icon)
                .showImageOnFail(AppResources.DrawableRes.v2_default_icon)
				.bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
	}

	/**
	 * Returns the count left after filtering, which create uses to discard empty views. If the
	 * base count is 0, nothing is inflated and 0 is returned.
	 */
	public int bindTopic(ToolTopic topic) {
		int count = super.bindTopic(topic);
		if (count > 0) {
			inflateLayout();
			title.setText(PackageUtils.getLocalizedText(context, topic.title));

			// From here the count covers only items not installed, e.g. five items with two
			// installed leave three.
			this.items = filterInstalled(context, topic.items);
			count = this.items.size();
			if (count > 0) {
				// The more button shows only with at least three remaining items: 2 hides it,
				// while 3 or 5 show it.
				moreButton.setVisibility(count >= 3 ? View.VISIBLE : View.GONE);

				if (count > 0) {
					ListItem item = this.items.get(0);
					item1.setVisibility(View.VISIBLE);
					// A null or empty icon URL, a load in progress or a failed load all show the
					// default icon set in imageOptions.
					ImageLoader.getInstance().displayImage(item.iconUrl, item1Icon,
							imageOptions);
					item1Title.setText(item.name);
					item1Rating.setRating(item.rating);
				} else {
					item1.setVisibility(View.INVISIBLE);
				}

				if (count > 1) {
					ListItem item = this.items.get(1);
					item2.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(item.iconUrl, item2Icon,
							imageOptions);
					item2Title.setText(item.name);
					// toRating clamps the value to 0–5 before it is cast to float.
					item2Rating.setRating(toRating(item.rating));
				} else {
					item2.setVisibility(View.INVISIBLE);
				}

				if (count > 2) {
					ListItem item = this.items.get(2);
					item3.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(item.iconUrl, item3Icon,
							imageOptions);
					item3Title.setText(item.name);
					item3Rating.setRating(toRating(item.rating));
				} else {
					item3.setVisibility(View.INVISIBLE);
				}
			}
		}

		return count;
	}

	/**
	 * Clamps to the RatingBar range: -1 gives 0, 7.5 gives 5, and 3.5 stays 3.5.
	 */
	private float toRating(double rating) {
		if (rating < 0) {
			return 0;
		}

		if (rating > 5) {
			return 5f;
		}

		return (float) rating;
	}
}
