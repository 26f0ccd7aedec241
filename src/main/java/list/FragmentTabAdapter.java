package list;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;

import java.util.List;

import xyz.alvomex.wuster.fragments.BaseFragment;

public class FragmentTabAdapter extends FragmentStateAdapter {

    public final List<Fragment> fragments;
    public final FragmentManager fragmentManager;
    /**
     * Both constructors keep the list by reference. The tab count and each tab's fragment come
     * straight from it.
     */
    public FragmentTabAdapter(List<Fragment> fragments, FragmentActivity activity) {
        // Tab fragments follow the activity's lifecycle here, and the given fragment's lifecycle
        // in the other constructor.
        super(activity);
        this.fragments = fragments;
        fragmentManager = activity.getSupportFragmentManager();
    }

    public FragmentTabAdapter(List<Fragment> fragments, Fragment fragment) {
        super(fragment);
        this.fragments = fragments;
        fragmentManager = fragment.getChildFragmentManager();
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public Fragment createFragment(int position) {
        // A page that the pager dropped comes back as the list's removed fragment: without the view
        // it cached, which the pager takes for a view of a fragment not added.
        if (fragments.get(position) instanceof BaseFragment) ((BaseFragment) fragments.get(position)).rootView = null;
        return fragments.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull FragmentViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Adds nothing to the inherited binding, and payloads pass through unchanged.
        super.onBindViewHolder(holder, position, payloads);
    }
}
