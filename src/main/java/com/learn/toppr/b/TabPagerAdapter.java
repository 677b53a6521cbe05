/*
 * Feeds a ViewPager with one SubjectFragment per title, all sharing the same content path and
 * standard; the title list fixes both the page count and the tab labels.
 */
package com.learn.toppr.b;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.learn.toppr.e.SubjectFragment;

import java.util.List;

/**
 * One page per subject title, each a SubjectFragment of the same standard.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<String> titles;
    private String path;
    private String standard;

    public TabPagerAdapter(FragmentManager fragmentManager, List<String> titles, String path, String standard) {
        super(fragmentManager);
        this.titles = titles;
        this.path = path;
        this.standard = standard;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position is already
        // attached to the manager, so a page is not rebuilt on every swipe.
        return SubjectFragment.newInstance(titles.get(position), path, standard);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
