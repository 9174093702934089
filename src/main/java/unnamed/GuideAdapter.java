package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Pager over the guide pages; the provider supplies the fragment for each position.
 */
public class GuideAdapter extends FragmentPagerAdapter {
    private FragmentProvider provider;

    public GuideAdapter(FragmentManager fm, FragmentProvider provider) {
        super(fm);
        this.provider = provider;
    }

    @Override
    public Fragment getItem(int position) {
        return provider.getItem(position);
    }

    @Override
    public int getCount() {
        return provider.getCount();
    }
}
