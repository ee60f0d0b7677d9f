/*
 * Fetches every group for the teacher's institute and shows each one as a tab listing its
 * students. setupData sets up the toolbar and calls loadGroups. On a successful response with
 * data, onGroupsLoaded calls setupTabs, which fills the nested adapter with one StudentsFragment
 * and one title per group and then links the tab bar to the pager. setupListeners must bind
 * viewPager before the response arrives.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.fragment.StudentsFragment;
import com.dalverix.studybuddy.teacher.model.TeacherGroupResponse;
import com.dalverix.studybuddy.teacher.service.GroupApi;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupActivity extends BaseActivity {
    /**
     * Kept so that setupTabs can read the group list after the asynchronous callback.
     */
    private TeacherGroupResponse groupResponse;
    private GroupApi groupService;
    private ViewPager viewPager;

    @Override
    public void initViews() {
        groupService = new GroupApi(this);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_select_group;
    }

    @Override
    public void setupListeners() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_add_members);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        loadGroups();
    }
    private void loadGroups() {
        showLoading();
        // instituteId and userId come from the base activity, and the reply arrives through
        // onGroupsLoaded.
        groupService.getAllGroups(instituteId, userId,
            response -> onGroupsLoaded(response));
    }

    private void onGroupsLoaded(ApiResponse response) {
        hideLoading();
        // Success needs status 1 and a result. A successful response with a null data list shows
        // nothing and gives no message.
        if (response.status == 1 && response.result != null) {
            groupResponse = (TeacherGroupResponse) response.result;
            if (groupResponse.getData() != null) {
                setupTabs();
            }
        } else {
            showMessage(response.message);
        }
    }

    private void setupTabs() {
        SelectGroupPagerAdapter groupPagerAdapter = new SelectGroupPagerAdapter(getSupportFragmentManager());
        // One page per group, titled with its display name; the same adapter is set once per
        // group. An empty list leaves the pager without an adapter, and the tabs are then built
        // from an empty pager.
        for (int i = 0; i < groupResponse.getData().size(); i++) {
            // Fragments and titles are added as pairs, which keeps the two adapter lists the same
            // length and aligned by index.
            groupPagerAdapter.fragments.add(StudentsFragment.newInstance(groupResponse.getData().get(i).getStudents(), false, true, false));
            groupPagerAdapter.titles.add(groupResponse.getData().get(i).getDisplayName());
            viewPager.setAdapter(groupPagerAdapter);
            viewPager.setCurrentItem(0);
            viewPager.setOffscreenPageLimit(2);
        }
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
        // Styles the first child of the tab bar as a LinearLayout with 1-pixel gray dividers
        // between tabs, padded by 18.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.GRAY);
            drawable.setSize(1, 1);
            linearLayout.setDividerPadding(18);
            linearLayout.setDividerDrawable(drawable);
        }
    }

    @Override
    public void setupToolbar() {

    }
    /**
     * Pager adapter backed by two index-aligned lists that setupTabs fills directly. The fragment
     * list sets the page count, so every fragment needs a title at the same index or getPageTitle
     * throws.
     */
    class SelectGroupPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        SelectGroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return titles.get(position);
        }
    }
}
