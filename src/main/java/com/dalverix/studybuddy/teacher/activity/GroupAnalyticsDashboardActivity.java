/*
 * Shows one analytics group's summary and four collapsible sections (top students, high-scoring
 * tests, assessments, students), fetching the group's tests and students from
 * TeacherAnalyticsService each time a section is opened. The summary comes from the serialized
 * "data" extra read in initViews. setupListeners binds every view and must run before setupData
 * fills the summary and before setupToolbar wires the section headers. Opening a section sets the
 * showStudents and showTopPerformers flags, loadGroupAnalytics sends the request, and
 * onGroupAnalyticsLoaded reads those flags to fill either the student pair or the test pair of
 * lists. The fetched result is kept in analyticsData so the two "more" buttons can hand it on to
 * the full-list screens.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.adapter.AnalyticsAdapter;
import com.dalverix.studybuddy.teacher.model.AnalyticGroupListData;
import com.dalverix.studybuddy.teacher.model.AnalyticGroupWiseTestAndStudent;
import com.dalverix.studybuddy.teacher.service.TeacherAnalyticsService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class GroupAnalyticsDashboardActivity extends BaseActivity {

    private TextView groupNameText, standardNameText, subjectNameText, averageResultText, totalTeachersText, totalTestsText, totalStudentsText;
    /**
     * Two lists show students (topStudentList, studentList) and two show tests
     * (highScoringTestList, assessmentList); each pair is filled together from one response.
     */
    private RecyclerView topStudentList, highScoringTestList, assessmentList, studentList;
    /**
     * Each section is a clickable header whose child section is the body that is shown or hidden;
     * at most one child section is opened by a click, and the other three are collapsed at that
     * moment.
     */
    private LinearLayout topStudentSection, topStudentChildSection, highScoringSection, highScoringChildSection,
            assessmentSection, assessmentChildSection, studentSection, studentChildSection;


    /**
     * Buttons that open the full assessment or student list; they do nothing until a response has
     * set analyticsData.
     */
    public LinearLayout moreAssessmentButton, moreStudentButton;
    private ImageView topStudentArrow, highScoringArrow, assessmentArrow, studentArrow;
    private LinearLayoutManager topStudentLayoutManager, assessmentLayoutManager, studentLayoutManager, highScoringLayoutManager;
    /**
     * Placeholders shown in place of a list when its data is missing or the request fails; each
     * pairs with the TextView on the next line that carries the message and icon.
     */
    private RelativeLayout emptyTopStudentLayout, emptyHighScoringLayout, emptyAssessmentLayout, emptyStudentLayout;
    private TextView emptyTopStudentText, emptyHighScoringText, emptyAssessmentText, emptyStudentText;
    /**
     * True for the two student sections and false for the two test sections; it picks which pair
     * of lists the response fills.
     */
    public boolean showStudents = false;
    /**
     * showAllItems is never changed here, so every adapter built in this class gets false for it.
     * showTopPerformers is true for the top-student and high-scoring sections.
     */
    private boolean showAllItems = false, showTopPerformers = false;
    /**
     * Holds the latest successful response, or null if none has arrived or the last successful one
     * had no result.
     */
    private AnalyticGroupWiseTestAndStudent analyticsData;
    private AnalyticGroupListData.Data groupData;
    /**
     * Replaced by a new instance on every non-empty response.
     */
    private AnalyticsAdapter analyticsAdapter;

    @Override
    protected void initViews() {
        // groupData is only set when the extra is present. setupData and loadGroupAnalytics read it
        // without a null check, so callers must pass "data".
        if (getIntent().hasExtra("data"))
            groupData = (AnalyticGroupListData.Data) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void setupListeners() {
        // Binds all views; setupData and setupToolbar dereference these fields, so they fail with
        // a null pointer if run before this method.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        groupNameText = (TextView) findViewById(R.id.tv_group_name);
        standardNameText = (TextView) findViewById(R.id.tv_standard_name);
        subjectNameText = (TextView) findViewById(R.id.tv_subject_name);
        averageResultText = (TextView) findViewById(R.id.tv_average_result);
        totalTeachersText = (TextView) findViewById(R.id.tv_total_teachers);
        totalTestsText = (TextView) findViewById(R.id.txt_total_tests);
        totalStudentsText = (TextView) findViewById(R.id.total_students);

        moreAssessmentButton = (LinearLayout) findViewById(R.id.lnr_more_assessment);
        moreStudentButton = (LinearLayout) findViewById(R.id.lnr_more_student);

        topStudentSection = (LinearLayout) findViewById(R.id.lnr_top_performing_student);
        topStudentChildSection = (LinearLayout) findViewById(R.id.lnr_chlid_top_student);

        highScoringSection = (LinearLayout) findViewById(R.id.lnr_high_scoring_tests);
        highScoringChildSection = (LinearLayout) findViewById(R.id.lnr_chlid_high_scoring_test);

        studentSection = (LinearLayout) findViewById(R.id.lnr_student_list);
        studentChildSection = (LinearLayout) findViewById(R.id.lnr_chlid_student_list);

        assessmentSection = (LinearLayout) findViewById(R.id.lnr_assessment_list);
        assessmentChildSection = (LinearLayout) findViewById(R.id.lnr_chlid_assesment_list);

        topStudentList = (RecyclerView) findViewById(R.id.recyle_top_student);
        highScoringTestList = (RecyclerView) findViewById(R.id.rec_high_scoring_test);
        assessmentList = (RecyclerView) findViewById(R.id.recyle_assessment_list);
        studentList = (RecyclerView) findViewById(R.id.recyle_student_list);

        emptyTopStudentLayout = (RelativeLayout) findViewById(R.id.txtEmptyTopStudent);
        emptyHighScoringLayout = (RelativeLayout) findViewById(R.id.txtEmptyHighScoring);
        emptyAssessmentLayout = (RelativeLayout) findViewById(R.id.txtEmptyAssessmentList);
        emptyStudentLayout = (RelativeLayout) findViewById(R.id.txtEmptyStudentList);
        emptyTopStudentText = (TextView) findViewById(R.id.empty_data_top_student);
        emptyHighScoringText = (TextView) findViewById(R.id.empty_data_high_scoring);
        emptyAssessmentText = (TextView) findViewById(R.id.empty_data_assessment);
        emptyStudentText = (TextView) findViewById(R.id.empty_data_student);

        topStudentArrow = (ImageView) findViewById(R.id.img_top_performing_student);
        highScoringArrow = (ImageView) findViewById(R.id.img_high_score_test);
        assessmentArrow = (ImageView) findViewById(R.id.img_assessment);
        studentArrow = (ImageView) findViewById(R.id.img_student);

        // A LayoutManager can be attached to only one RecyclerView, so each of the four lists gets
        // its own.
        topStudentLayoutManager = new LinearLayoutManager(this);
        assessmentLayoutManager = new LinearLayoutManager(this);
        studentLayoutManager = new LinearLayoutManager(this);
        highScoringLayoutManager = new LinearLayoutManager(this);
        topStudentList.setLayoutManager(topStudentLayoutManager);
        highScoringTestList.setLayoutManager(highScoringLayoutManager);
        assessmentList.setLayoutManager(assessmentLayoutManager);
        studentList.setLayoutManager(studentLayoutManager);
        addItemDivider(topStudentList, topStudentLayoutManager);
        addItemDivider(highScoringTestList, highScoringLayoutManager);
        addItemDivider(assessmentList, assessmentLayoutManager);
        addItemDivider(studentList, studentLayoutManager);

    }

    @Override
    protected void setupData() {
        // The action bar is only present if setSupportActionBar above found a toolbar, hence the
        // null check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.group_analytics_list);
        }
        // Needs groupData, which initViews sets only when the "data" extra was passed.
        groupNameText.setText(groupData.getGroupName());
        standardNameText.setText(groupData.getStandard());
        subjectNameText.setText(groupData.getSubject());
        // Appends a percent sign to the average, so an average of 72 shows as "72%".
        averageResultText.setText(groupData.getAvgResult() + "%");
        totalTeachersText.setText(groupData.getTotalTeachers());
        totalTestsText.setText(groupData.getTotalTests());
        totalStudentsText.setText(groupData.getTotalStudents());
    }

    @Override
    protected void setupToolbar() {
        // Each header toggles its own body. Opening one also collapses the other three bodies,
        // resets their arrows to icon_close and reloads data; closing only hides its own body and
        // sends no request.
        topStudentSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topStudentChildSection.getVisibility() == View.GONE) {
                    topStudentChildSection.setVisibility(View.VISIBLE);
                    topStudentArrow.setImageResource(R.drawable.icon_open);
                    studentChildSection.setVisibility(View.GONE);
                    assessmentChildSection.setVisibility(View.GONE);
                    highScoringChildSection.setVisibility(View.GONE);
                    studentArrow.setImageResource(R.drawable.icon_close);
                    assessmentArrow.setImageResource(R.drawable.icon_close);
                    highScoringArrow.setImageResource(R.drawable.icon_close);
                    // Top performers among students: showStudents true, showTopPerformers true.
                    showStudents = true;
                    showTopPerformers = true;
                    loadGroupAnalytics();

                } else {
                    // Collapsing leaves the flags and the loaded lists as they are, so reopening
                    // fetches again.
                    topStudentChildSection.setVisibility(View.GONE);
                    topStudentArrow.setImageResource(R.drawable.icon_close);
                }
            }
        });

        highScoringSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (highScoringChildSection.getVisibility() == View.GONE) {
                    highScoringChildSection.setVisibility(View.VISIBLE);
                    highScoringArrow.setImageResource(R.drawable.icon_open);
                    studentChildSection.setVisibility(View.GONE);
                    assessmentChildSection.setVisibility(View.GONE);
                    topStudentChildSection.setVisibility(View.GONE);
                    studentArrow.setImageResource(R.drawable.icon_close);
                    assessmentArrow.setImageResource(R.drawable.icon_close);
                    topStudentArrow.setImageResource(R.drawable.icon_close);
                    // High-scoring tests: showStudents false, showTopPerformers true.
                    showStudents = false;
                    showTopPerformers = true;
                    loadGroupAnalytics();

                } else {
                    highScoringChildSection.setVisibility(View.GONE);
                    highScoringArrow.setImageResource(R.drawable.icon_close);
                }
            }
        });

        assessmentSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (assessmentChildSection.getVisibility() == View.GONE) {
                    assessmentChildSection.setVisibility(View.VISIBLE);
                    assessmentArrow.setImageResource(R.drawable.icon_open);
                    topStudentChildSection.setVisibility(View.GONE);
                    studentChildSection.setVisibility(View.GONE);
                    highScoringChildSection.setVisibility(View.GONE);
                    studentArrow.setImageResource(R.drawable.icon_close);
                    topStudentArrow.setImageResource(R.drawable.icon_close);
                    highScoringArrow.setImageResource(R.drawable.icon_close);
                    // Full assessment list: both flags false.
                    showStudents = false;
                    showTopPerformers = false;
                    loadGroupAnalytics();

                } else {
                    assessmentChildSection.setVisibility(View.GONE);
                    assessmentArrow.setImageResource(R.drawable.icon_close);
                }
            }
        });

        studentSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (studentChildSection.getVisibility() == View.GONE) {
                    studentChildSection.setVisibility(View.VISIBLE);
                    studentArrow.setImageResource(R.drawable.icon_open);
                    topStudentChildSection.setVisibility(View.GONE);
                    assessmentChildSection.setVisibility(View.GONE);
                    highScoringChildSection.setVisibility(View.GONE);
                    highScoringArrow.setImageResource(R.drawable.icon_close);
                    assessmentArrow.setImageResource(R.drawable.icon_close);
                    topStudentArrow.setImageResource(R.drawable.icon_close);
                    // Full student list: showStudents true, showTopPerformers false.
                    showStudents = true;
                    showTopPerformers = false;
                    loadGroupAnalytics();

                } else {
                    studentChildSection.setVisibility(View.GONE);
                    studentArrow.setImageResource(R.drawable.icon_close);
                }
            }
        });

        moreAssessmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any successful response, or after one with no result, a tap is ignored.
                if (analyticsData == null) return;
                // Passes the whole response body on, with isForStudent false; the student button
                // below does the same with isForStudent true and a different extra key.
                startActivity(new Intent(GroupAnalyticsDashboardActivity.this, GroupwiseAllAssessment.class)
                        .putExtra("dataForAssessment", analyticsData.getData())
                        .putExtra("isForStudent", false));
            }
        });
        moreStudentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analyticsData == null) return;
                startActivity(new Intent(GroupAnalyticsDashboardActivity.this, GroupwiseAllStudentList.class)
                        .putExtra("dataForStudent", analyticsData.getData())
                        .putExtra("isForStudent", true));
            }
        });
    }

    // Loads the group's tests and students; the flags decide which lists are filled.
    private void loadGroupAnalytics() {
        // A new modal dialog is opened per request and is dismissed only in the callback.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // The callback reads showStudents and showTopPerformers from the fields when the response
        // arrives, not when the request was sent. If another section is opened in between, the
        // first response is laid out using the newer flags.
        new TeacherAnalyticsService(this).getGroupWiseTestAndStudent(instituteId, userId, groupData.getGroupId(), response -> onGroupAnalyticsLoaded(progressDialog, response));
    }

    private void onGroupAnalyticsLoaded(ProgressDialog progressDialog, ApiResponse response) {
        // The dialog is dismissed before any other handling, on both success and failure.
        progressDialog.dismiss();
        // A status of 1 means success; any other value goes to the error branch below.
        if (response.status == 1) {
            // Stored even when null, which disables the "more" buttons again.
            analyticsData = (AnalyticGroupWiseTestAndStudent) response.result;
            // With no result or no data body, no view is changed and both lists keep what they
            // showed before.
            if (analyticsData != null && analyticsData.getData() != null) {
                if (showStudents) {
                    // Whether both student lists are empty is judged by getStudentList alone. When
                    // it is null or empty, both lists show the no-data placeholder.
                    if (analyticsData.getData().getStudentList() == null || analyticsData.getData().getStudentList().size() == 0) {
                        studentList.setVisibility(View.GONE);
                        topStudentList.setVisibility(View.GONE);
                        emptyTopStudentLayout.setVisibility(View.VISIBLE);
                        emptyStudentLayout.setVisibility(View.VISIBLE);
                        emptyTopStudentText.setText(R.string.no_data);
                        emptyTopStudentText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                        emptyStudentText.setText(R.string.no_data);
                        emptyStudentText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                    } else {
                        studentList.setVisibility(View.VISIBLE);
                        topStudentList.setVisibility(View.VISIBLE);
                        emptyTopStudentLayout.setVisibility(View.GONE);
                        emptyStudentLayout.setVisibility(View.GONE);
                        // The adapter is built from the flags at this moment, with showAllItems
                        // false, so it gets a fixed view of which items to show.
                        analyticsAdapter = new AnalyticsAdapter(this, analyticsData.getData(), showStudents, showAllItems, showTopPerformers);
                        studentList.setAdapter(analyticsAdapter);
                        // The same adapter instance is attached to both student lists.
                        topStudentList.setAdapter(analyticsAdapter);
                        analyticsAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Both test lists are judged empty by getTestList alone, mirroring the
                    // student branch.
                    if (analyticsData.getData().getTestList() == null || analyticsData.getData().getTestList().size() == 0) {
                        assessmentList.setVisibility(View.GONE);
                        highScoringTestList.setVisibility(View.GONE);
                        emptyAssessmentLayout.setVisibility(View.VISIBLE);
                        emptyHighScoringLayout.setVisibility(View.VISIBLE);
                        emptyAssessmentText.setText(R.string.no_data);
                        emptyAssessmentText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                        emptyHighScoringText.setText(R.string.no_data);
                        emptyHighScoringText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                    } else {
                        assessmentList.setVisibility(View.VISIBLE);
                        highScoringTestList.setVisibility(View.VISIBLE);
                        emptyAssessmentLayout.setVisibility(View.GONE);
                        emptyHighScoringLayout.setVisibility(View.GONE);
                        // Built the same way as in the student branch, here with showStudents
                        // false.
                        analyticsAdapter = new AnalyticsAdapter(this, analyticsData.getData(), showStudents, showAllItems, showTopPerformers);
                        assessmentList.setAdapter(analyticsAdapter);
                        // The same adapter instance is attached to both test lists.
                        highScoringTestList.setAdapter(analyticsAdapter);
                        analyticsAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            // On failure all four lists are hidden and all four placeholders shown, whichever
            // section was opened.
            studentList.setVisibility(View.GONE);
            topStudentList.setVisibility(View.GONE);
            assessmentList.setVisibility(View.GONE);
            highScoringTestList.setVisibility(View.GONE);
            emptyAssessmentLayout.setVisibility(View.VISIBLE);
            emptyTopStudentLayout.setVisibility(View.VISIBLE);
            emptyHighScoringLayout.setVisibility(View.VISIBLE);
            emptyStudentLayout.setVisibility(View.VISIBLE);
            emptyAssessmentText.setVisibility(View.VISIBLE);
            emptyTopStudentText.setVisibility(View.VISIBLE);
            emptyHighScoringText.setVisibility(View.VISIBLE);
            emptyStudentText.setVisibility(View.VISIBLE);
            // A no-internet failure is recognized by comparing the message with the localized
            // string; it then gets the no-internet display in every placeholder.
            if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyAssessmentText);
                AppUtility.showNoInternet(emptyTopStudentText);
                AppUtility.showNoInternet(emptyHighScoringText);
                AppUtility.showNoInternet(emptyStudentText);
            } else {
                // Any other failure, including one with a null message, is passed to showMessage,
                // and the placeholders keep whatever text they last had.
                showMessage(response.message);
            }
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_analytics_dashboard;
    }
}
