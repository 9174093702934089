/*
 * Base for position-indexed fragment providers. It holds the data list, the activity's support
 * fragment manager and a per-position fragment cache that subclasses fill in getItem. The count
 * follows the data list and stays zero until setData supplies one.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldafen.mobile.client.uis.BaseActivity;

import java.util.HashMap;
import java.util.List;

public abstract class FragmentAdapter  implements FragmentProvider{
	protected List<?> data;
	protected FragmentManager fragmentManager;
	protected HashMap<Integer,Fragment>fragmentCache;
	public FragmentAdapter(BaseActivity activity) {
		
		fragmentManager=activity.getSupportFragmentManager();
		fragmentCache=new HashMap<Integer,Fragment>();
	}
	
	public void setData(List<?> list){
		this.data=list;
	}
	
	@Override
	public int getCount() {
		return this.data==null?0:data.size();
	}
}
