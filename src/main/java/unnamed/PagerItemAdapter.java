/*
 * Base PagerAdapter whose pages are views inflated from one layout and reused across positions.
 * instantiateItem takes a queued view or inflates layoutResId, lets a subclass fill it through
 * bindView, then adds it to the container. destroyItem removes the view and queues it for the next
 * instantiateItem, and because each page object is its view, isViewFromObject compares by
 * identity.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.PagerAdapter;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class PagerItemAdapter<T> extends PagerAdapter {

	private LayoutInflater inflater;
	private List<T> datas;
	// Views removed by destroyItem, reused by instantiateItem
	private Queue<View> recycledViews = new LinkedList<View>();

	private int layoutResId;

	public PagerItemAdapter(Context context, int layoutResId, List<T> datas) {

		inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	/**
	 * Requires non-null datas and 0 <= position < getCount(); unlike getCount, there is no null
	 * check here.
	 */
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		// A reused view still holds the previous page's content, so bindView overrides must set
		// every field they touch.
		View view = obtainView(container);
		bindView(view, position);
		container.addView(view);
		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		recycleView(view);
	}

	private View obtainView(ViewGroup parent) {
		return recycledViews.isEmpty() ? createView(parent) : recycledViews.poll();
	}

	private void recycleView(View v) {
		recycledViews.offer(v);
	}

	/**
	 * Does nothing by default, so pages show the inflated layout unchanged unless a subclass
	 * overrides this.
	 */
	public void bindView(View v, int position) {

	}

	private View createView(ViewGroup parent) {
		// attachToRoot is false, so the view is attached only once, by instantiateItem's addView.
		return inflater.inflate(layoutResId, parent, false);
	}

}
