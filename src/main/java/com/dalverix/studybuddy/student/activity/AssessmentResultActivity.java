/*
 * Hosts one assessment's result as three swipeable tabs (Report, Analytics and Timeline) under a
 * header with the name, percentage and an empty date. The ids "qid" and "gid" and the strings
 * "name" and "percentage" all come from the launching intent. initViews stores the ids, and
 * setupListeners then builds the pager from them, so initViews must run first. The Analytics tab
 * also receives the raw percentage string.
 */
package com.dalverix.studybuddy.student.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.TabsPagerAdapter;
import com.dalverix.studybuddy.student.fragment.AssessmentAnalyticsFragment;
import com.dalverix.studybuddy.student.fragment.AssessmentReportFragment;
import com.dalverix.studybuddy.student.fragment.AssessmentTimelineFragment;
import com.dalverix.studybuddy.utils.AppUtility;

public class AssessmentResultActivity extends BaseActivity {

    public boolean teacherSide = false;
    private ViewPager viewPager;
    private TextView nameText;
    private TextView dateText;
    private int questionId;
    private TextView percentageText;
    private String name;
    private int groupId;

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_assessment_result);
        // A missing "qid" or "gid" extra becomes 0, and that 0 is passed on to the fragments
        // unchanged.
        questionId = getIntent().getIntExtra("qid", 0);
        groupId = getIntent().getIntExtra("gid", 0);
        name = getIntent().getStringExtra("name");
        teacherSide = getIntent().getBooleanExtra("isTeacherSide", false);
    }

    @Override
    public void setupToolbar() {
    }

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        percentageText = findViewById(R.id.txtPercentage);
        nameText = findViewById(R.id.txtName);
        dateText = findViewById(R.id.txtDate);
        viewPager = findViewById(R.id.htab_viewpager);
        // The adapter must be set on the pager before setupWithViewPager, because the tab layout
        // takes its tab titles from the adapter it finds there.
        setupViewPager();
        TabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
        AppUtility.styleTabs(tabLayout);
    }

    @Override
    public void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        nameText.setText(getIntent().getStringExtra("name"));
        // The percentage is shown exactly as the string extra holds it; no formatting is applied.
        percentageText.setText(getIntent().getStringExtra("percentage"));
        dateText.setText("");
    }

    private void setupViewPager() {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(AssessmentReportFragment.newInstance(questionId), "Report");
        adapter.addFragment(AssessmentAnalyticsFragment.newInstance(questionId, groupId, getIntent().getStringExtra("percentage")), "Analytics");
        adapter.addFragment(AssessmentTimelineFragment.newInstance(questionId), "Timeline");
        // A limit of 2 keeps up to two pages on each side alive. With three tabs, every fragment
        // therefore stays created while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_assessment_result;
    }
}
