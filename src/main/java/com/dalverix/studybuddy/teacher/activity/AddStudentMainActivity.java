/*
 * Builds the add-or-edit student flow as a ViewPager whose toolbar titles follow four steps:
 * student details, subjects, groups and parents. initViews reads the student id and edit flag from
 * the launching intent. setupListeners then either attaches the TeacherPagerAdapter at once (add
 * mode) or first chains two web calls, student detail then session data, and attaches it when the
 * second one answers. The page listener retitles the toolbar from the current position and the
 * edit flag. Both the toolbar home button and the back key walk one page back before they leave
 * the activity, and public fields and the selected-id accessors expose shared state to other code.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.CustomViewPager;
import com.dalverix.studybuddy.teacher.adapter.TeacherPagerAdapter;
import com.dalverix.studybuddy.teacher.model.EmptyResponse;
import com.dalverix.studybuddy.teacher.model.UserProfileResponse;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;

public class AddStudentMainActivity extends BaseActivity {

    /**
     * Public so other code can move between pages; it is assigned in setupListeners.
     */
    public CustomViewPager viewPager;
    public String label="";
    /**
     * Stays null in add mode, and in edit mode until the student detail call succeeds with a
     * result.
     */
    public UserProfileResponse studentModel;
    private EmptyResponse studentDetails;
    private boolean editMode;
    /**
     * Left at 0 when the intent has no "userid" extra.
     */
    private int studentId;
    /**
     * Null until setSelectedIds is called; getSelectedCourseIds hands back that same list
     * reference.
     */
    private ArrayList<Integer> selectedIds;
    public String sessionId;

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_add_student);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("userid")) {
            studentId = intent.getIntExtra("userid", 0);
        }
        if (intent != null && intent.hasExtra("isedit")) {
            editMode = intent.getBooleanExtra("isedit", false);
        }
        // Turns the stored organization session int into a string by concatenation, e.g. 12
        // becomes "12".
        sessionId = ""+getStoredInt("organizationSessionId");

    }

    @Override
    public void setupListeners() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        // Keeps three pages on each side of the current one, so with the four positions the titles
        // cover, no page is torn down while another one shows.
        viewPager.setOffscreenPageLimit(3);



        // In edit mode the adapter is attached later, after both web calls answer, so the pager
        // stays empty while they run.
        if (editMode) {
            loadStudentDetail();
        } else {
            viewPager.setAdapter(new TeacherPagerAdapter(getSupportFragmentManager()));
        }
    }

    @Override
    public void setupData() {
        getSupportActionBar().setTitle(R.string.add_student);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager.setPagingEnabled(false);
    }

    @Override
    public void setupToolbar() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left-most visible page, so mid-scroll the title follows that
                // page; positions 0 to 3 each have an add title and an edit title, and any other
                // position keeps the current title.
                if (position == 0) {
                    if (editMode) {
                        getSupportActionBar().setTitle(R.string.edit_student);
                    } else {
                        getSupportActionBar().setTitle(R.string.add_new_student);
                    }
                }
                if (position == 1) {
                    if (editMode) {
                        getSupportActionBar().setTitle(R.string.edit_assign_subject);
                    } else {
                        getSupportActionBar().setTitle(R.string.assign_subject);
                    }
                }
                if (position == 2) {
                    if (editMode) {
                        getSupportActionBar().setTitle(R.string.edit_assign_groups);
                    } else {
                        getSupportActionBar().setTitle(R.string.assign_groups);
                    }
                }
                if (position == 3) {
                    if (editMode) {
                        getSupportActionBar().setTitle(R.string.edit_parents_details);
                    } else {
                        getSupportActionBar().setTitle(R.string.add_parents);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Hides the keyboard on every page change, so a keyboard opened on one page does
                // not stay over the next.
                hideKeyboard();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    // Edit mode: load the student's details, then the session data, before showing the pages.
    private void loadStudentDetail() {
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
        new TeacherWebService(this).getStudentDetail(studentId,instituteId, r -> onStudentDetailLoaded(dialog, r));
    }

    /**
     * Stores studentModel and asks for the session data only when status is 1 and a result is
     * present. Otherwise the chain stops here and the pager never gets an adapter; a status other
     * than 1 shows the server message.
     */
    private void onStudentDetailLoaded(ProgressDialog dialog, ApiResponse response) {

            dialog.dismiss();
            if (response.status == 1) {
                if (response.result != null) {
                    studentModel = (UserProfileResponse) response.result;


                    new TeacherWebService(this).getTeacherSsm(instituteId,userId, r -> onSessionDataLoaded(r));

                }
            } else showMessage(response.message);

    }
    /**
     * Attaches the adapter whatever the status, so a failed or empty session response still shows
     * the pages; studentDetails is set only for status 1 with a result.
     */
    private void onSessionDataLoaded(ApiResponse response) {
        if (response.status == 1) {
            if (response.result != null) {
                studentDetails = (EmptyResponse) response.result;
            }
        }
        viewPager.setAdapter(new TeacherPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home steps back a page, e.g. from page 2 to page 1, and only leaves the activity from
        // page 0.
        if (item.getItemId() == android.R.id.home) {
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            } else {
                super.onBackPressed();
            }
        }

        // Marks every item as handled, including items other than home.
        return true;
    }


    @Override
    public void onBackPressed() {
        // Same page-by-page rule as the home button: super.onBackPressed runs only on page 0.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_add_student_main;
    }

    public ArrayList<Integer> getSelectedCourseIds() {
        return selectedIds;
    }

    public void setSelectedIds(ArrayList<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }
}
