/*
 * Supplies four pages in a fixed order: add student, assign subject, assign groups and add parent,
 * each a new fragment created when FragmentPagerAdapter first asks for that position.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import com.dalverix.studybuddy.teacher.fragment.AddParentFragment;
import com.dalverix.studybuddy.teacher.fragment.AddStudentFragment;
import com.dalverix.studybuddy.teacher.fragment.AssignGroupsFragment;
import com.dalverix.studybuddy.teacher.fragment.AssignSubjectFragment;

public class TeacherPagerAdapter extends FragmentPagerAdapter {

    public TeacherPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(final int position) {
        // A position outside 0 to 3 returns null; getCount keeps the pager from asking for one,
        // and position 2, for example, gives AssignGroupsFragment.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new AddStudentFragment();
                break;
            case 1:
                fragment = new AssignSubjectFragment();
                break;
            case 2:
                fragment = new AssignGroupsFragment();
                break;
            case 3:
                fragment = new AddParentFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    // Number of pages
    @Override
    public int getCount() {
        // Must equal the number of cases in getItem.
        return 4;
    }
}
