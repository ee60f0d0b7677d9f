/*
 * Shows analytics for one subject of one standard. It reads the two ids from the launching Intent,
 * requests a summary panel at start, and fills three collapsible sections (groups, assessments,
 * students) only when their headers are tapped. Opening a section collapses the other two and
 * sends a network request. The group section calls getSubjectInfo, while the assessment and
 * student sections share getSubjectAssessments, and isForAssessment decides which list the reply
 * fills. Each request shows a ProgressDialog that its reply handler dismisses. Successful replies
 * are kept in subjectWiseData and assessmentData, and the three "more" buttons pass these to
 * full-list screens.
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
import com.dalverix.studybuddy.teacher.adapter.AssessmentAdapter;
import com.dalverix.studybuddy.teacher.adapter.SubjectWiseGroupAdapter;
import com.dalverix.studybuddy.teacher.model.AnalyticsAssessmentData;
import com.dalverix.studybuddy.teacher.model.AnalyticsSubjectWiseData;
import com.dalverix.studybuddy.teacher.service.TeacherAnalyticsService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class SubjectAnalyticsDashboardActivity extends BaseActivity {
    private RecyclerView recyclerAssessmentList, recyclerGroupList, recyclerStudentList;
    private TextView tvStandardName, tvSubjectName, tvAverageResult, tvTotalStudents, tvTotalTests, tvTotalGroups;
    private LinearLayout lnrAssessmentList, lnrGroupListStudent, lnrStudentList, lnrChildGroupList, lnrChildAssessmentList, lnrChildStudentList;
    /**
     * These three are public while the other views are private; they are assigned in
     * setupListeners and get their click handlers in setupToolbar.
     */
    public LinearLayout lnrMoreGroup, lnrMoreAssessment, lnrMoreStudent;
    private RelativeLayout txtEmptyAssessmentList, txtEmptyGroupList, txtEmptyStudentList;
    private AssessmentAdapter assessmentAdapter;
    /**
     * Both ids come from Intent extras in initViews and stay null if the extra is absent; every
     * request in this class sends them unchanged.
     */
    private String subjectId, standardId;
    private ImageView imgAssessment, imgGroupIcon, imgStudent;
    private LinearLayoutManager assessmentLayoutManager, groupLayoutManager, studentLayoutManager;
    /**
     * Filled only by showGroups; showSummary keeps its own reply in a local variable, so this
     * stays null until the group section has loaded with status 1.
     */
    private AnalyticsSubjectWiseData subjectWiseData;
    /**
     * Assigned on every status-1 assessment reply, even one whose result is null, and shared by
     * the assessment section, the student section and both of their "more" screens.
     */
    private AnalyticsAssessmentData assessmentData;
    private TextView emptyDataAssessment, emptyDataTopStudent, emptyDataStudent;
    /**
     * isForAssessment is true for the assessment section and false for the student section;
     * isGroupMode is never reassigned here, so the group adapter always receives false.
     */
    private boolean isForAssessment = false, isGroupMode = false;


    @Override
    protected void initViews() {
        // The hasExtra guards leave a field null instead of overwriting it when the launcher omits
        // that id.
        if (getIntent().hasExtra("standardId")) {
            standardId = getIntent().getStringExtra("standardId");
        }
        if (getIntent().hasExtra("subjectId")) {
            subjectId = getIntent().getStringExtra("subjectId");
        }
    }

    @Override
    protected void setupListeners() {
        // Binds every view that later steps use; the listeners in setupToolbar and the show*
        // handlers dereference these fields, so they must run after this method.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvStandardName = (TextView) findViewById(R.id.tv_standard_name);
        tvSubjectName = (TextView) findViewById(R.id.tv_subject_name);
        tvAverageResult = (TextView) findViewById(R.id.tv_average_result);
        tvTotalStudents = (TextView) findViewById(R.id.total_students);
        tvTotalTests = (TextView) findViewById(R.id.txt_total_tests);
        tvTotalGroups = (TextView) findViewById(R.id.tv_total_groups);
        lnrMoreAssessment = (LinearLayout) findViewById(R.id.lnr_more_assessment);
        lnrMoreStudent = (LinearLayout) findViewById(R.id.lnr_more_student);
        lnrMoreGroup = (LinearLayout) findViewById(R.id.lnr_more_group);
        lnrAssessmentList = (LinearLayout) findViewById(R.id.lnr_assessment_list);
        lnrChildAssessmentList = (LinearLayout) findViewById(R.id.lnr_chlid_assesment_list);
        lnrGroupListStudent = (LinearLayout) findViewById(R.id.lnr_group_list_student);
        lnrChildGroupList = (LinearLayout) findViewById(R.id.lnr_chlid_group_list);
        lnrStudentList = (LinearLayout) findViewById(R.id.lnr_student_list);
        lnrChildStudentList = (LinearLayout) findViewById(R.id.lnr_chlid_student_list);
        imgAssessment = (ImageView) findViewById(R.id.img_assessment);
        imgGroupIcon = (ImageView) findViewById(R.id.img_group_icon);
        imgStudent = (ImageView) findViewById(R.id.img_student);
        recyclerAssessmentList = (RecyclerView) findViewById(R.id.recyle_assessment_list);
        recyclerGroupList = (RecyclerView) findViewById(R.id.recyle_group_list);
        recyclerStudentList = (RecyclerView) findViewById(R.id.recyle_student_list);
        txtEmptyGroupList = (RelativeLayout) findViewById(R.id.txtEmptyGroupList);
        txtEmptyAssessmentList = (RelativeLayout) findViewById(R.id.txtEmptyAssessmentList);
        txtEmptyStudentList = (RelativeLayout) findViewById(R.id.txtStudentList);
        emptyDataTopStudent = (TextView) findViewById(R.id.empty_data_top_student);
        emptyDataAssessment = (TextView) findViewById(R.id.empty_data_assessment);
        emptyDataStudent = (TextView) findViewById(R.id.empty_data_student);
        // Each RecyclerView gets its own LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView at a time.
        groupLayoutManager = new LinearLayoutManager(this);
        assessmentLayoutManager = new LinearLayoutManager(this);
        studentLayoutManager = new LinearLayoutManager(this);
        recyclerAssessmentList.setLayoutManager(assessmentLayoutManager);
        recyclerGroupList.setLayoutManager(groupLayoutManager);
        recyclerStudentList.setLayoutManager(studentLayoutManager);
        addItemDivider(recyclerAssessmentList, assessmentLayoutManager);
        addItemDivider(recyclerGroupList, groupLayoutManager);
        addItemDivider(recyclerStudentList, studentLayoutManager);

        // setupData calls getSupportActionBar, which stays null unless this toolbar has been
        // installed first.
        setSupportActionBar(toolbar);
    }

    @Override
    protected void setupData() {
        // Set up the toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.subject_analytics);
        }

        // Only the summary panel loads up front; the three lists wait until their headers are
        // tapped.
        loadSummary();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subject_analytics_dashboard;
    }

    @Override
    protected void setupToolbar() {
        // Each header acts as an accordion: opening it hides the other two children and resets
        // their icons, while closing it hides only its own child. Every opening sends a fresh
        // request; no earlier reply is reused.
        lnrGroupListStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lnrChildGroupList.getVisibility() == View.GONE) {
                    lnrChildGroupList.setVisibility(View.VISIBLE);
                    imgGroupIcon.setImageResource(R.drawable.icon_open);
                    lnrChildAssessmentList.setVisibility(View.GONE);
                    lnrChildStudentList.setVisibility(View.GONE);
                    imgStudent.setImageResource(R.drawable.icon_close);
                    imgAssessment.setImageResource(R.drawable.icon_close);
                    loadGroups();
                } else {
                    lnrChildGroupList.setVisibility(View.GONE);
                    imgGroupIcon.setImageResource(R.drawable.icon_close);
                }
            }
        });
        lnrAssessmentList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lnrChildAssessmentList.getVisibility() == View.GONE) {
                    lnrChildAssessmentList.setVisibility(View.VISIBLE);
                    imgAssessment.setImageResource(R.drawable.icon_open);
                    lnrChildGroupList.setVisibility(View.GONE);
                    lnrChildStudentList.setVisibility(View.GONE);
                    imgStudent.setImageResource(R.drawable.icon_close);
                    imgGroupIcon.setImageResource(R.drawable.icon_close);
                    // This must be set before loadAssessments, because showAssessments reads it
                    // when the response arrives to decide which list to fill.
                    isForAssessment = true;
                    loadAssessments();
                } else {
                    lnrChildAssessmentList.setVisibility(View.GONE);
                    imgAssessment.setImageResource(R.drawable.icon_close);
                }
            }
        });

        lnrStudentList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lnrChildStudentList.getVisibility() == View.GONE) {
                    lnrChildStudentList.setVisibility(View.VISIBLE);
                    imgStudent.setImageResource(R.drawable.icon_open);
                    lnrChildGroupList.setVisibility(View.GONE);
                    lnrChildAssessmentList.setVisibility(View.GONE);
                    imgGroupIcon.setImageResource(R.drawable.icon_close);
                    imgAssessment.setImageResource(R.drawable.icon_close);
                    // False sends the shared assessment reply into the student list instead of the
                    // assessment list.
                    isForAssessment = false;
                    // The student section sends the same getSubjectAssessments request as the
                    // assessment section; only the flag set just above differs.
                    loadAssessments();
                } else {
                    lnrChildStudentList.setVisibility(View.GONE);
                    imgStudent.setImageResource(R.drawable.icon_close);
                }
            }
        });

        lnrMoreAssessment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "more" screens depend on assessmentData, which is assigned only in
                // showAssessments after a status-1 response.
                if (assessmentData == null) {
                    return;
                }
                // Setting the flag here also changes which list a still-pending assessment reply
                // will fill.
                isForAssessment = true;
                Intent intent = new Intent(SubjectAnalyticsDashboardActivity.this, SubjectWiseAllAssessmentActivity.class);
                // Passes the inner data object, not the wrapper; SubjectWiseAllAssessmentActivity
                // reads it back with getSerializableExtra and casts it to
                // AnalyticsAssessmentData.Data.
                intent.putExtra("data", assessmentData.getData());
                intent.putExtra("isForAssessment", isForAssessment);
                startActivity(intent);
            }
        });

        lnrMoreGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // subjectWiseData is filled only by showGroups, so this button does nothing until
                // the group section has been opened and has returned status 1.
                if (subjectWiseData == null) {
                    return;
                }
                Intent intent = new Intent(SubjectAnalyticsDashboardActivity.this, SubjectWiseAllGroupList.class);
                intent.putExtra("data", subjectWiseData.getData());
                startActivity(intent);
            }
        });

        lnrMoreStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assessmentData == null) {
                    return;
                }
                Intent intent = new Intent(SubjectAnalyticsDashboardActivity.this, SubjectWiseAllStudentActivity.class);
                // The student screen gets the same payload as the assessment screen, with the flag
                // set to false.
                intent.putExtra("data", assessmentData.getData());
                isForAssessment = false;
                intent.putExtra("isForAssessment", isForAssessment);
                startActivity(intent);
            }
        });
    }

    private void loadSummary() {
        // The dialog is passed into the reply handler so that the handler can dismiss it whatever
        // the outcome.
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // Sends instituteId and userId, which this class uses but does not declare, together with
        // the two ids from the Intent.
        new TeacherAnalyticsService(this)
                .getSubjectInfo(instituteId, userId, standardId, subjectId, response -> {
                    showSummary(dialog, response);
                });
    }

    private void showSummary(ProgressDialog dialog, ApiResponse response) {
        // Dismissing first closes the dialog on the success and failure paths alike.
        dialog.dismiss();
        if (response.status == 1) {
            AnalyticsSubjectWiseData data = (AnalyticsSubjectWiseData) response.result;
            // A status-1 reply that is missing any level leaves the panel's previous text
            // untouched instead of showing dashes.
            if (data != null && data.getData() != null && data.getData().getPanelInfo() != null) {
                tvStandardName.setText(data.getData().getPanelInfo().getStandard());
                tvSubjectName.setText(data.getData().getPanelInfo().getSubject());
                tvAverageResult.setText(data.getData().getPanelInfo().getAvgResult() + "%");
                // The "" + prefix turns each value into a String; for an int, setText(int) would
                // instead be treated as a string resource id.
                tvTotalStudents.setText("" + data.getData().getPanelInfo().getTotalStudent());
                tvTotalTests.setText("" + data.getData().getPanelInfo().getTotalEvaluatedTests());
                tvTotalGroups.setText("" + data.getData().getPanelInfo().getAllGroups());
            }
        } else {
            // Any status other than 1, including a network failure, shows a dash in every summary
            // field.
            tvStandardName.setText("-");
            tvSubjectName.setText("-");
            tvAverageResult.setText("-");
            tvTotalStudents.setText("-");
            tvTotalTests.setText("-");
            tvTotalGroups.setText("-");
        }
    }

    private void loadGroups() {
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // Sends the same getSubjectInfo request as loadSummary, but the reply goes to showGroups,
        // which keeps it for the group list and the group "more" button.
        new TeacherAnalyticsService(this)
                .getSubjectInfo(instituteId, userId, standardId, subjectId, response -> {
                    showGroups(dialog, response);
                });
    }

    private void showGroups(ProgressDialog dialog, ApiResponse response) {
        dialog.dismiss();
        if (response.status == 1) {
            // Assigned before the emptiness check, so a status-1 reply with an empty group list
            // still enables the group "more" button.
            subjectWiseData = (AnalyticsSubjectWiseData) response.result;
            if (subjectWiseData != null && subjectWiseData.getData() != null && subjectWiseData.getData().getGroupListOfSubject() != null && subjectWiseData.getData().getGroupListOfSubject().size() != 0) {
                recyclerGroupList.setVisibility(View.VISIBLE);
                txtEmptyGroupList.setVisibility(View.GONE);
                // A new adapter is built for each reply instead of updating an existing one.
                SubjectWiseGroupAdapter groupAdapter = new SubjectWiseGroupAdapter(this, subjectWiseData.getData().getGroupListOfSubject(), isGroupMode);
                recyclerGroupList.setAdapter(groupAdapter);
                groupAdapter.notifyDataSetChanged();
            } else {
                recyclerGroupList.setVisibility(View.GONE);
                txtEmptyGroupList.setVisibility(View.VISIBLE);
                // The group section's empty state reuses the emptyDataTopStudent text view.
                emptyDataTopStudent.setVisibility(View.VISIBLE);
                emptyDataTopStudent.setText(R.string.no_data);
                emptyDataTopStudent.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
            }
        } else {
            txtEmptyGroupList.setVisibility(View.VISIBLE);
            recyclerGroupList.setVisibility(View.GONE);
            // Comparing the message with the localized no-internet string selects the offline
            // view; any other message, including null, goes to showMessage.
            if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyDataTopStudent);
            } else {
                showMessage(response.message);
            }
        }
    }

    private void loadAssessments() {
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
        new TeacherAnalyticsService(this)
                .getSubjectAssessments(instituteId, userId, standardId, subjectId, response -> {
                    showAssessments(dialog, response);
                });
    }

    private void showAssessments(ProgressDialog dialog, ApiResponse response) {
        dialog.dismiss();
        if (response.status == 1) {
            // Assigned even when the result is null, which makes the assessment and student "more"
            // buttons return early again.
            assessmentData = (AnalyticsAssessmentData) response.result;
            if (assessmentData != null && assessmentData.getData() != null) {
                // The flag is read when the reply arrives, not when the request was sent, so if
                // both headers are tapped before a reply comes back, the later tap decides which
                // list is filled.
                if (isForAssessment) {
                    if (assessmentData.getData().getAssessmentInfo() != null && assessmentData.getData().getAssessmentInfo().size() != 0) {
                        recyclerAssessmentList.setVisibility(View.VISIBLE);
                        txtEmptyAssessmentList.setVisibility(View.GONE);
                        // The last argument is false here, while the full assessment screen passes
                        // its isFullList value of true.
                        assessmentAdapter = new AssessmentAdapter(this, assessmentData.getData(), isForAssessment, false);
                        recyclerAssessmentList.setAdapter(assessmentAdapter);
                        assessmentAdapter.notifyDataSetChanged();
                    } else {
                        recyclerAssessmentList.setVisibility(View.GONE);
                        txtEmptyAssessmentList.setVisibility(View.VISIBLE);
                        emptyDataAssessment.setVisibility(View.VISIBLE);
                        emptyDataAssessment.setText(R.string.no_data);
                        emptyDataAssessment.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                    }

                } else {
                    // Student mode checks getStudentList instead of getAssessmentInfo, so the same
                    // reply can leave one section empty and fill the other.
                    if (assessmentData.getData().getStudentList() != null && assessmentData.getData().getStudentList().size() != 0) {
                        recyclerStudentList.setVisibility(View.VISIBLE);
                        txtEmptyStudentList.setVisibility(View.GONE);
                        AssessmentAdapter studentAdapter = new AssessmentAdapter(this, assessmentData.getData(), isForAssessment, false);
                        recyclerStudentList.setAdapter(studentAdapter);
                        studentAdapter.notifyDataSetChanged();
                    } else {
                        recyclerStudentList.setVisibility(View.GONE);
                        txtEmptyStudentList.setVisibility(View.VISIBLE);
                        emptyDataStudent.setVisibility(View.VISIBLE);
                        emptyDataStudent.setText(R.string.no_data);
                        emptyDataStudent.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                    }
                }
            }
        } else {
            // A failed request shows the empty state in both the student and assessment sections,
            // whichever one was opened.
            txtEmptyStudentList.setVisibility(View.VISIBLE);
            txtEmptyAssessmentList.setVisibility(View.VISIBLE);
            recyclerStudentList.setVisibility(View.GONE);
            recyclerAssessmentList.setVisibility(View.GONE);
            if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyDataStudent);
                AppUtility.showNoInternet(emptyDataAssessment);
            } else {
                showMessage(response.message);
            }
        }
    }

}
