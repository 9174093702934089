/*
 * Provides one GuideImageFragment per data entry, each entry being an Integer image resource id.
 * Each fragment is created on first request and reused from the cache afterwards.
 */
package unnamed;

import com.beldafen.mobile.client.uis.BaseActivity;

public class TabFragmentAdapter extends FragmentAdapter {

	public TabFragmentAdapter(BaseActivity activity) {
		super(activity);
	}
	
	@Override
	public LazyFragment getItem(int pos) {
		GuideImageFragment frag=null;
		if (fragmentCache.containsKey(pos)) {
			frag=(GuideImageFragment)fragmentCache.get(pos);	
		}
		if(frag ==null){
			frag = new GuideImageFragment();
			frag.setImageResId((Integer)data.get(pos));
			// Only the last page shows the go button.
			if(pos == getCount()-1){
				frag.setShowGoButton(true);
			}else{
				frag.setShowGoButton(false);
			}
			fragmentCache.put(pos, frag);
		}
		return frag;
	}

}
