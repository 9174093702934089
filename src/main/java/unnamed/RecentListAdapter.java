/*
 * An ArrayAdapter that draws ListItem rows in one of two layouts, chosen by normalLayout. The
 * normal row shows name, a two-line description, a rating and an icon. The recent row shows name,
 * a fixed click-time text, an icon and a close button that removes its item. Both paths reuse
 * recycled row views through a ViewHolder kept as the view's tag. Both load the icon through the
 * shared ImageLoader only when its URL differs from the one last requested for that view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecentListAdapter extends ArrayAdapter<ListItem> {

	/**
	 * Caches one row's child views, the icon URL last requested for it and, for recent rows only,
	 * its remove listener; fields that a layout does not inflate stay null.
	 */
	static class ViewHolder {
		public ImageView icon;

		public TextView name;
		/**
		 * Compared on each bind, so a recycled row that shows the same URL again does not start
		 * another load.
		 */
		public String iconUrl;

		public TextView description;
		public RatingBar rating;

		public TextView clickTime;

		public RemoveClickListener removeListener;
	}

	/**
	 * Removes its item, set by getRecentView, from the adapter's own backing list and redraws.
	 * getView reads rows by position from that list.
	 */
	class RemoveClickListener implements View.OnClickListener {

		private Context context;

		private List<ListItem> items;

		/**
		 * Null until the first bind, then reset by getRecentView each time the row is bound to a
		 * position.
		 */
		private ListItem item;

		public RemoveClickListener(Context context, List<ListItem> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public void onClick(View v) {
			// Removes the first element equal to item, and does nothing if it is absent; the list
			// is the same instance the adapter was built with.
			items.remove(item);
			// Calls the enclosing adapter's notifyDataSetChanged, so the list view asks again for
			// the count and rows after the list shrank.
			notifyDataSetChanged();
		}

	}

	private boolean normalLayout = true;

	/**
	 * Position of the row bound last; -1 before any bind.
	 */
	private int lastPosition = -1;

	/**
	 * The same list given to ArrayAdapter, so getView's reads by position and the remove
	 * listener's removals act on the adapter's own data.
	 */
	List<ListItem> items = null;
	private Context context;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;

	public RecentListAdapter(Context context, List<ListItem> data) {
		super(context, 0, data);
		this.context = context;
		this.items = data;

		displayOptions = createDisplayOptions(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both builders inflate a different layout, so a recycled view from one layout would lack
		// the other's child views.
		return normalLayout ? getNormalView(position, convertView, parent)
				: getRecentView(position, convertView, parent);
	}

	private View getRecentView(int position, View convertView, ViewGroup parent) {
		boolean init = false;
		if (convertView == null) {
			init = true;
		}
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					AppResources.LayoutRes.standard_recently_list_item, parent,
					false);

			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(AppResources.IdRes.toolbox_recent_listitem_icon);
			viewHolder.name = (TextView) convertView
					.findViewById(AppResources.IdRes.toolbox_recent_listitem_name);
			viewHolder.clickTime = (TextView) convertView
					.findViewById(AppResources.IdRes.toolbox_recent_listitem_click_time);

			View closeBtn = convertView
					.findViewById(AppResources.IdRes.toolbox_recent_listitem_close);
			// Created once per inflated row and kept in the holder; each later bind only retargets
			// it.
			viewHolder.removeListener = new RemoveClickListener(context, items);
			closeBtn.setOnClickListener(viewHolder.removeListener);
			convertView.setTag(viewHolder);
		} else {
			// Stops any animation still running on the recycled view before it is rebound.
			convertView.clearAnimation();
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ListItem item = items.get(position);
		// Recycled rows keep their listener, so pointing it at the item now at this position makes
		// the close button remove the row it sits on.
		viewHolder.removeListener.item = item;

		viewHolder.name.setText(item.name);
		viewHolder.clickTime.setText("TBD...");

		String url = item.iconUrl;
		// For example, a row recycled from URL A to URL B loads B, while a rebind to A again skips
		// the load.
		if (url != null && !url.equals(viewHolder.iconUrl)) {
			imageLoader.displayImage(item.iconUrl, viewHolder.icon,
					displayOptions);
			viewHolder.iconUrl = url;
		}
		if (!init) {
			if (lastPosition < position) {
			}
		}

		lastPosition = position;
		return convertView;
	}

	private View getNormalView(int position, View convertView, ViewGroup parent) {

		boolean init = false;

		if (convertView == null) {
			init = true;
		}

		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					AppResources.LayoutRes.standard_normal_list_item, parent,
					false);

			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(AppResources.IdRes.toolbox_normal_listitem_icon);
			viewHolder.name = (TextView) convertView
					.findViewById(AppResources.IdRes.toolbox_normal_listitem_name);
			viewHolder.description = (TextView) convertView
					.findViewById(AppResources.IdRes.toolbox_normal_listitem_des);
			viewHolder.rating = (RatingBar) convertView
					.findViewById(AppResources.IdRes.toolbox_normal_listitem_rating);

			convertView.setTag(viewHolder);

		} else {
			convertView.clearAnimation();
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ListItem item = items.get(position);

		viewHolder.name.setText(item.name);
		// Set on every bind because recycled views are shared across items.
		viewHolder.description.setMaxLines(2);
		viewHolder.description.setText(item.description);
		viewHolder.rating.setRating(item.rating);

		String url = item.iconUrl;

		if (url != null && !url.equals(viewHolder.iconUrl)) {
			imageLoader.displayImage(item.iconUrl, viewHolder.icon,
					displayOptions);
			viewHolder.iconUrl = url;
		}

		if (!init) {
			if (lastPosition < position) {
			}
		}

		lastPosition = position;
		return convertView;
	}

	/**
	 * The three default-image calls use the same drawable for loading, an empty URI and failure.
	 * RGB_565 takes 2 bytes per pixel rather than 4 for ARGB_8888. Images are cached on disk only,
	 * not in memory, and the 57 by 57 size is passed through the decoding options.
	 */
	protected DisplayImageOptions createDisplayOptions(Context context) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.outWidth = 57;
		option.outHeight = 57;

		return new DisplayImageOptions.Builder()
				.showImageOnLoading(AppResources.DrawableRes.v2_default_icon)
				.showImageForEmptyUri(AppResources.DrawableRes.v2_default_icon)
				.showImageOnFail(AppResources.DrawableRes.v2_default_icon)
				.bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(option)
				.cacheInMemory(false).cacheOnDisk(true).build();
	}

}
