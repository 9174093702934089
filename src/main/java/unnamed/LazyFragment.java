/*
 * Fragment that runs loadData once it is both selected and its activity is created, and runs
 * releaseData when it stops being selected. onStart and onStop toggle selection.
 * setFragmentSelected acts only on a real change, so repeated calls with the same value do
 * nothing. Subclasses override the two empty hooks.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LazyFragment extends Fragment {
	private boolean isSelected = false;
	private boolean isActivityCreated; 

	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isActivityCreated = true;
		if (isSelected) {
			loadData();
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the shared singleton image loader, which affects every screen, not just this
		// fragment.
		ImageLoader.getInstance().pause();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		isActivityCreated = false;

	}
	
	@Override
	public void onStop() {
		super.onStop();
		setFragmentSelected(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setFragmentSelected(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}
	
	/** 加载数据 */
	protected synchronized void loadData() {
		
	}
	/** 释放数据 */
	protected synchronized void releaseData() {

	}

	public synchronized void setFragmentSelected(boolean isFragmentSelected) {
		if (isSelected != isFragmentSelected) {
			isSelected = isFragmentSelected; 
			if (isFragmentSelected) {
				if(isActivityCreated) loadData();
				
			} else {
				if(isActivityCreated) releaseData();
			}
		}
	} 
}
