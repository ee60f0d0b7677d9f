/*
 * Pager adapter that serves fragments and their tab titles from two lists kept in step, so page i
 * uses fragments[i] and titles[i].
 */
package com.dalverix.studybuddy.student.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends FragmentStatePagerAdapter
{
    /* fragments */
    private final List<Fragment> fragments = new ArrayList<>();

    /* titles */
    private final List<String> titles = new ArrayList<>();

    public TabsPagerAdapter ( FragmentManager fm )
    {
        super(fm);
    }

    /**
     * Returns the backing list itself, so callers that add or remove through it must keep the
     * titles list in step.
     */
    public List<Fragment> getFragments ( )
    {
        return fragments;
    }

    @Override
    public Fragment getItem ( int posi )
    {
        return fragments.get(posi);
    }

    @Override
    public int getCount ( )
    {
        return fragments.size();
    }

    /**
     * Adds to both lists together, which keeps the index pairing; call it before the pager reads
     * getCount.
     */
    public void addFragment ( Fragment fragment, String title )
    {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle ( int posi )
    {
        return titles.get(posi);
    }
}
