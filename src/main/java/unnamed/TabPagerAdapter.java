/*
 * Gives a ViewPager one TabListFragment per ToolTab and handles the fragments itself rather than
 * through FragmentPagerAdapter's own logic. Pages are tagged by position. instantiateItem
 * reattaches a fragment already held under that tag or makes a new one with getItem. destroyItem
 * detaches rather than removes, so page fragments stay in the manager. All these changes gather in
 * one transaction that finishUpdate commits and runs at once, while setPrimaryItem marks only the
 * current page as visible.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
	private final FragmentManager fragmentManager;
	private FragmentTransaction currentTransaction = null;
	private Fragment currentPrimaryItem = null;
	private List<ToolTab> tabs;
	private String entry;
	private int level;

	/**
	 * 构造方法
	 * 
	 * @param manager
	 */
	public TabPagerAdapter(FragmentManager manager, List<ToolTab> tabs,
			String entry, int level) {
		// 初始化FragmentManager
		super(manager);
		fragmentManager = manager;
		this.tabs = tabs;
		this.entry = entry;
		this.level = level;
	}

	@Override
	public Fragment getItem(int position) {
		TabListFragment fragment = new TabListFragment();
		Bundle args = new Bundle();
		args.putString("entry", entry);
		args.putInt("level", level);
		// putSerializable requires ToolTab to be Serializable; a position at or beyond tabs.size()
		// throws from tabs.get.
		args.putSerializable("tab", tabs.get(position));
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 获取tabs的数量
	 */
	@Override
	public int getCount() {
		// A null list gives zero pages, so the pager never asks for an item or title.
		return tabs == null ? 0 : tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabs.get(position).title;
	}

	/**
	 * 动态添加Fragment
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 定义一个Fragment
		Fragment fragment;

		// 开启一个Fragment传事务，如果之前没有开起来的话
		if (currentTransaction == null) {
			// One transaction gathers every add, attach and detach from instantiateItem and
			// destroyItem until finishUpdate commits it.
			currentTransaction = fragmentManager.beginTransaction();
		}

		// 通过makeFragmentName方法制定Fragment的TAG
		String name = makeFragmentName(position);
		fragment = fragmentManager.findFragmentByTag(name);

		// 如果已经存在就直接使用
		if (fragment != null) {
			currentTransaction.attach(fragment);
		}
		// 否则就添加到Fragment事务里面去
		else {
			fragment = getItem(position);
			currentTransaction.add(container.getId(), fragment,
					makeFragmentName(position));
		}

		// A new or reattached page starts hidden unless it is already the primary one;
		// setPrimaryItem shows the current page later.
		if (fragment != currentPrimaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}

		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (currentTransaction == null) {
			currentTransaction = fragmentManager.beginTransaction();
		}

		// Detach keeps the fragment and its tag in the manager, so a later instantiateItem for
		// this position finds it and reattaches it.
		currentTransaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;

		if (fragment != currentPrimaryItem) {
			if (currentPrimaryItem != null) {
				currentPrimaryItem.setMenuVisibility(false);
				currentPrimaryItem.setUserVisibleHint(false);
			}

			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}

			currentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (currentTransaction != null) {
			// Commits even after the host saved its state, in which case this change is lost on
			// restore.
			currentTransaction.commitAllowingStateLoss();
			currentTransaction = null;
			// Runs the commit now, so added and attached fragments have their views before the
			// pager calls isViewFromObject.
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches a page to its fragment by comparing the fragment's root view by identity.
		return ((Fragment) object).getView() == view;
	}

	/**
	 * 获取一个已经存在的指定位置的Fragment
	 */
	public TabListFragment getExistingFragment(int position) {
		String name = makeFragmentName(position);
		// Returns null when the page at this position has not been instantiated.
		return (TabListFragment) fragmentManager.findFragmentByTag(name);
	}

	private static String makeFragmentName(int position) {
		// The tag holds only the position, e.g. position 2 ends in "long2", so a fragment stays
		// tied to its index even if the tabs list changes.
		return "android:switcher:dianxin:long" + position;
	}

}
