/*
 * Serves a list of fragments built by the caller to a ViewPager, and only the visible page is
 * resumed.
 */
package ua.com.dornetra.odrex.presentation.main.welcome;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the welcome slider, one AdBannerFragment each.
 */
public class AdPageAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<Fragment> mFragments;

    public AdPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The list is kept by reference, so getCount follows any later changes the caller makes to
        // it.
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
