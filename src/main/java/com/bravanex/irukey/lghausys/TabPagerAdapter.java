/*
 * Supplies three tab pages, of which only the first has content; positions 1 and 2 each get an
 * empty Fragment.
 */
package com.bravanex.irukey.lghausys;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The pages of the main tab bar: the account list, the setting tab and the add tab. The add tab
 * only starts the scanner from MainActivity, so it and the setting tab hold a plain Fragment.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new ListFragment();
        }
        return new Fragment();
    }

    @Override
    public int getCount() {
        // Three pages, the same number as the tab models that MainActivityTest expects on the tab
        // bar.
        return 3;
    }
}
