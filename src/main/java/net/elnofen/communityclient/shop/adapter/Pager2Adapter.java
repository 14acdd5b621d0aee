/*
 * Serves fragments from a given list to ViewPager2, where position i returns the list's element i.
 * With the single-Fragment constructor the list stays null, so the count is zero and
 * createFragment is never asked for a page.
 */
package net.elnofen.communityclient.shop.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class Pager2Adapter extends FragmentStateAdapter {
    private List<Fragment> fragments;
    public Pager2Adapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public Pager2Adapter(FragmentActivity fragmentActivity, List<Fragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero pages.
        return fragments==null?0:fragments.size();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the same instance stored in the list, not a new fragment for each call.
        return fragments.get(position);
    }


}
