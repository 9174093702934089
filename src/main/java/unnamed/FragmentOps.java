package unnamed;

import android.support.v4.app.Fragment;

/**
 * Chainable fragment transaction. Each mutating call returns this type, so calls can be strung
 * together before commit.
 */
public abstract class FragmentOps
{
	public abstract FragmentOps add(int containerViewId, Fragment fragment);
	public abstract FragmentOps addWithTag(int containerViewId, Fragment fragment, String tag);
	public abstract FragmentOps attach(Fragment fragment);
	public abstract int commit();
	public abstract int commitAllowingStateLoss();
	public abstract FragmentOps replace(int containerViewId, Fragment fragment);
	public abstract FragmentOps detach(Fragment fragment);
	public abstract FragmentOps hide(Fragment fragment);
	
}
