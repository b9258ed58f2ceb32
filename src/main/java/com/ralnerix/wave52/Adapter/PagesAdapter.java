package com.ralnerix.wave52.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Fragments as the pages of a ViewPager under their tab titles; FragmentPagerAdapter tells each
 * page by setUserVisibleHint when it becomes the shown one.
 */
public class PagesAdapter extends FragmentPagerAdapter {

    private final Fragment[] pages;
    private final String[] titles;

    public PagesAdapter(FragmentManager manager, Fragment[] pages, String[] titles) {
        super(manager);
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
