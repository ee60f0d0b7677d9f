/*
 * Hosts a two-tab ViewPager for one group, taking the group id and title from the "gid" and
 * "title" extras. setupListeners builds the tabs and pager, and it must run before setupToolbar,
 * which attaches a page listener to the pager it creates. On page changes the listener hides the
 * keyboard while the first page is current and rebuilds the options menu.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.adapter.GroupAnalyticsPagerAdapter;
import com.dalverix.studybuddy.utils.AppUtility;

public class GroupAnalyticsDetailsActivity extends BaseActivity {
    private ViewPager viewPager;
    private String groupTitle;
    public int groupId;

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_group_analytics_detail);
        // Defaults to 0 when the "gid" extra is absent.
        groupId = getIntent().getIntExtra("gid",0);
        groupTitle = getIntent().getStringExtra("title");
    }

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager below replaces these tabs with titles from the adapter. These two
        // calls fix the tab count of 2 passed to the adapter.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.recent_test)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.top_performing_students)));
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(0xFFCCCCCC);
        divider.setSize(1, 1);
        viewPager = (ViewPager) findViewById(R.id.pager);
        GroupAnalyticsPagerAdapter adapter = new GroupAnalyticsPagerAdapter(getSupportFragmentManager(), this, tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        AppUtility.styleTabs(tabLayout);
    }

    @Override
    public void setupData() {
        // Shows the "title" extra, which is null if the caller did not pass one.
        getSupportActionBar().setTitle(groupTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void setupToolbar() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Tests the current item rather than the position argument; the keyboard is hidden
                // during any scroll while page 0 is still current.
                if (viewPager.getCurrentItem() == 0) {
                    hideKeyboard();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Makes the menu be rebuilt for each newly selected page.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_group_analytics_details;
    }
}
