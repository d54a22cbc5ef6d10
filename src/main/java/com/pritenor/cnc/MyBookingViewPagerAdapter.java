/*
 * Feeds three fixed tabs of MyBookingPageFragment to a ViewPager. getItem turns the 0-based
 * position into a 1-based page number, so position 2 becomes page 3 titled "IMAGING TEST".
 * PAGE_COUNT must match the length of tabTitles.
 */
package com.pritenor.cnc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyBookingViewPagerAdapter extends FragmentPagerAdapter {

    final int PAGE_COUNT = 3;
    private String tabTitles[] = new String[] { "TEST", "HEALTH PACKAGES", "IMAGING TEST" };

    public MyBookingViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        return MyBookingPageFragment.newInstance(position + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
