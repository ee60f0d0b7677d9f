/*
 * Supplies the two tabs of the group analytics details screen: recent tests at position 0 and top
 * performing students at position 1. Each fragment receives the group id under the "gid" argument
 * key. getItem builds a new fragment on each call. tabCount comes from the caller and should not
 * exceed the two titles, since position 2 or more returns null from getItem and indexes past
 * titles.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.GroupAnalyticsDetailsActivity;
import com.dalverix.studybuddy.teacher.fragment.RecentTestFragment;
import com.dalverix.studybuddy.teacher.fragment.StudentPerformanceFragment;

/*
* this is tab adapter which show tab and demonstrate it's respective fragment
* */
public class GroupAnalyticsPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Read once from the activity at construction, so later changes to activity.groupId do not
     * reach new fragments.
     */
    private final int groupId;
    private final int tabCount;
    private final String[] titles;

    public GroupAnalyticsPagerAdapter(FragmentManager fm, GroupAnalyticsDetailsActivity activity, int tabCount) {
        super(fm);
        groupId = activity.groupId;
        // The title order matches the getItem positions: index 0 is recent tests and index 1 is
        // top performing students.
        titles = new String[]{activity.getString(R.string.recent_test), activity.getString(R.string.top_performing_students)};
        this.tabCount = tabCount;
    }


    @Override
    public Fragment getItem(int position) {
        // Each fragment gets its own Bundle carrying the same group id.
        switch (position) {
            case 0:
                // recent test fragment
                RecentTestFragment tab1 = new RecentTestFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("gid", groupId);
                tab1.setArguments(bundle);
                return tab1;
            case 1:
                // student performance fragment
                StudentPerformanceFragment tab2 = new StudentPerformanceFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("gid", groupId);
                tab2.setArguments(bundle1);
                return tab2;
            default:
                return null;
        }
    }


    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns the title at this position; only positions 0 and 1 exist.
        return titles[position];
    }
}
