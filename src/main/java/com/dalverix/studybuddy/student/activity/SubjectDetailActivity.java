/*
 * Shows one subject package in four tabs (chapters, practice tests, analytics and discussion),
 * built from the PackageData passed as the "subject_vo" extra. setupData creates the fragments and
 * TabsPagerAdapter and must run before setupToolbar. setupToolbar adds them in a fixed order, so
 * positions 0 to 3 match the cases in onPageSelected and the discussion check in onResume. Data
 * flows from StudentApi callbacks into the fragments' show methods. onResume reloads chapters and
 * practice tests each time, and switching tabs reloads that tab's data and rewires the shared
 * bottom button. A new practice test is started with request code 5, and a successful return
 * reloads the test list.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.TabsPagerAdapter;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.fragment.ChapterFragment;
import com.dalverix.studybuddy.student.fragment.DiscussionFragment;
import com.dalverix.studybuddy.student.fragment.DptListFragment;
import com.dalverix.studybuddy.student.fragment.SubjectAnalyticsFragment;
import com.dalverix.studybuddy.student.model.Chapter_data;
import com.dalverix.studybuddy.student.model.DptListData;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.student.model.PercentageListResponse;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.LogUtils;

public class SubjectDetailActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private StudentApi studentService;
    private ChapterFragment chaptersFragment;
    private DiscussionFragment discussFragment;
    private DptListFragment practiceTestFragment;
    private SubjectAnalyticsFragment analyticsFragment;
    private PackageData packageData;
    private FloatingActionButton addButton;
    private Button newTestButton;
    private Chapter_data chaptersResponse;
    private DptListData dptListResponse;
    private TabsPagerAdapter adapter;


    @Override
    public void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // With four tabs, a limit of 4 keeps every tab's fragment alive while swiping. That lets
        // the activity push data into fragments that are not on screen.
        viewPager.setOffscreenPageLimit(4);
        addButton = (FloatingActionButton) findViewById(R.id.btnAdd);
        newTestButton = (Button) findViewById(R.id.btn_new_test);

    }

    @Override
    public void setupData() {
        // This package's id keys the chapter, analytics and discussion fragments and every request
        // below.
        packageData = (PackageData) getIntent().getSerializableExtra("subject_vo");
        int packId = packageData.getId();
        studentService = new StudentApi(this);
        chaptersFragment = ChapterFragment.newInstance(packId);
        // The practice-test fragment gets no id up front; loadPracticeTests passes the package id
        // with each result through showData.
        practiceTestFragment = new DptListFragment();
        analyticsFragment = SubjectAnalyticsFragment.newInstance(packageData.getId());
        adapter = new TabsPagerAdapter(getSupportFragmentManager());
        discussFragment = DiscussionFragment.newInstance(packageData.getId());

    }

    @Override
    public void setupToolbar() {
        // The addFragment order fixes the tab positions: 0 chapters, 1 practice tests, 2
        // analytics, 3 discussion.
        adapter.addFragment(chaptersFragment, getString(R.string.fragment_chapters));
        adapter.addFragment(practiceTestFragment, getString(R.string.fragment_practice_test));
        adapter.addFragment(analyticsFragment, getString(R.string.analytics));
        adapter.addFragment(discussFragment, getString(R.string.discuss));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (packageData != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(packageData.getName() + "");
            }
            // Both lists reload on every resume, so returning from a test or another screen shows
            // fresh progress.
            loadChapters();
            loadPracticeTests();
        }
        // Position 3 is the discussion tab. Its list is refreshed on resume only when it is the
        // visible page.
        if (viewPager.getCurrentItem() == 3)
            discussFragment.fetchDiscussions();
    }

    private void loadChapters() {
        // Two requests run in sequence under one progress dialog: first the chapter list, then
        // this user's progress for the package. Chapters are shown only after both finish.
        final ProgressDialog progressDialog = ProgressDialog.show(SubjectDetailActivity.this, "", getString(R.string.loading));
        studentService.getSubjectDetail(packageData.getId() + "", response -> {
            if (response.status == 1) {
                chaptersResponse = (Chapter_data) response.result;
                // A failed progress call still shows the chapters, with null percentages. A failed
                // chapter call only dismisses the dialog and shows nothing.
                studentService.getChapterProgress(getStoredString("Userid"), packageData.getId() + "", response1 -> {
                    progressDialog.dismiss();
                    if (response1.status == 1) {
                        PercentageListResponse percentageListResponse = (PercentageListResponse) response1.result;
                        chaptersFragment.showChapters(chaptersResponse, percentageListResponse, packageData.getPackageType().getId(), packageData.getSubject().getId());
                    } else {
                        chaptersFragment.showChapters(chaptersResponse, null, packageData.getPackageType().getId(), packageData.getSubject().getId());
                    }
                });
            } else {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Loads the practice test list. The empty-state text shows only for the
     * no-connection message and only when an adapter exists with no items.
     */
    private void loadPracticeTests() {
        final ProgressDialog progressBox = ProgressDialog.show(this, "", getString(R.string.loading));
        studentService.getUserDpt(String.valueOf(packageData.getId()), getStoredString("Userid"), response -> {
            // Any exception raised while updating the fragment is caught and printed, after the
            // progress dialog has already been dismissed.
            try {
                progressBox.dismiss();
                if (response.status == 1) {
                    dptListResponse = (DptListData) response.result;
                    practiceTestFragment.showData(dptListResponse, packageData.getId());
                } else {
                    if (response.message.equals(getString(R.string.no_internet_connection))) {
                        if (practiceTestFragment.recyclerView.getAdapter() != null && practiceTestFragment.recyclerView.getAdapter().getItemCount() < 1) {
                            AppUtility.showView(practiceTestFragment.emptyText);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void setupListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.log("page selected", position + "");
                switch (position) {
                    case 0:
                        loadChapters();
                        addButton.setVisibility(View.GONE);
                        newTestButton.setVisibility(View.GONE);
                        break;
                    case 1:
                        loadPracticeTests();
                        addButton.setVisibility(View.GONE);
                        newTestButton.setText(R.string.btn_start_new_test);
                        newTestButton.setVisibility(View.VISIBLE);
                        // A new click listener is set on each selection, replacing whatever
                        // another tab had put there.
                        newTestButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppUtility.isNetworkAvailable(SubjectDetailActivity.this)) {
                                    // Request code 5 makes onActivityResult reload the practice
                                    // tests after the test screen returns RESULT_OK.
                                    startActivityForResult(new Intent(SubjectDetailActivity.this, DptTopicSelectionActivity.class).putExtra("package_id", packageData.getId()).putExtra("pack_type_id", packageData.getPackageType().getId()), 5);
                                } else {
                                    showMessageRes(
                                            R.string.no_internet_connection);
                                }
                            }
                        });
                        break;
                    case 2:
                        addButton.setVisibility(View.GONE);
                        newTestButton.setText(R.string.lbl_advance_analytics);
                        newTestButton.setVisibility(View.VISIBLE);
                        newTestButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                analyticsFragment.openAdvanceAnalytics();
                            }
                        });
                        analyticsFragment.fetchAnalytics();
                        break;
                    // default covers position 3, the discussion tab, and refreshes its list each
                    // time it is selected.
                    default:
                       discussFragment.fetchDiscussions();
                        newTestButton.setVisibility(View.GONE);
                        addButton.setVisibility(View.VISIBLE);

                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        addButton.setOnClickListener(this::onAddClicked);
    }

    /**
     * The floating button only appears on the discussion tab and opens that fragment's add dialog.
     */
    private void onAddClicked(View v) {
        discussFragment.showAddDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                this.loadPracticeTests();
            }
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.subject_detail;
    }
}
