package unnamed;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager fragmentManager;
	/**
	 * One transaction collects every add, attach and detach between updates. It is begun lazily
	 * and committed in finishUpdate.
	 */
	private FragmentTransaction curTransaction = null;

	private Fragment currentPrimaryItem = null;

	public FragmentPagerAdapter(FragmentManager fm) {
		fragmentManager = fm;
	}

	/**
	 * Return the Fragment associated with a specified position.
	 */
	public abstract Fragment getItem(int position);

	@Override
	public void startUpdate(ViewGroup container) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return The same object as {@link #getItem(int)}, attached or added
	 *         through the current transaction.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}

		final long itemId = getItemId(position);
		// The tag depends on the container id and item id, so getItemId must stay stable for an
		// item for it to be found again.
		final String name = makeFragmentName(container.getId(), itemId);
		Fragment fragment = fragmentManager.findFragmentByTag(name);

		// A fragment already in the manager is reattached instead of created, so getItem runs only
		// for items without a tagged fragment.
		if (fragment != null) {
			curTransaction.attach(fragment);
		} else {
			fragment = getItem(position);
			curTransaction.add(container.getId(), fragment,
					makeFragmentName(container.getId(), itemId));
		}
		// Non-primary pages start with their menu and visibility hint off until setPrimaryItem
		// selects one.
		if (fragment != currentPrimaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}

		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		// Detach, not remove, keeps the fragment in the manager under its tag for later
		// reattachment.
		curTransaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != currentPrimaryItem) {
			if (currentPrimaryItem != null) {
				currentPrimaryItem.setMenuVisibility(false);
				currentPrimaryItem.setUserVisibleHint(false);
			}
			// A null object is accepted and simply clears the primary item.
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			currentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (curTransaction != null) {
			curTransaction.commit();
			curTransaction = null;
			// Running pending transactions at once makes the fragment views exist before the pager
			// matches them in isViewFromObject.
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, because fragments are looked up again by tag.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Return a unique identifier for the item at the given position.
	 * 
	 * <p>
	 * The default implementation returns the given position. Subclasses should
	 * override this method if the positions of items can change.
	 * </p>
	 * 
	 * @param position
	 *            Position within this adapter
	 * @return Unique identifier for the item at position
	 */
	public long getItemId(int position) {
		return position;
	}

	private static String makeFragmentName(int viewId, long id) {
		return "android:switcher:" + viewId + ":" + id;
	}
}
