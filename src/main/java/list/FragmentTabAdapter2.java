/*
 * Pages through a fixed list of fragments and resumes only the current one. Instead of letting the
 * pager tear pages down, it hides a fragment when its page leaves and shows it again when the page
 * is created, so the fragments stay attached to the same manager. Both steps run their own
 * transaction on that manager and are skipped once its state has been saved.
 */
package list;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter2 extends FragmentPagerAdapter {

    public final List<Fragment> fragments;

    public final FragmentManager fragmentManager;

    public FragmentTabAdapter2(FragmentManager fm, List<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A commit after state is saved would throw IllegalStateException, so the hide is skipped
        // instead; super is not called, so the fragment is never detached here.
        if (!fragmentManager.isStateSaved()) {
            fragmentManager.beginTransaction().hide(fragments.get(position)).commit();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The same guard applies here: after state is saved the fragment is returned but not
        // shown.
        if (!fragmentManager.isStateSaved()) {
            fragmentManager.beginTransaction().show(fragment).commit();
        }
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        return fragments.get(position).hashCode();
    }
}
