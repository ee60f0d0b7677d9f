/*
 * Shows one student's timeline for an assessment by running three requests one after another, each
 * started from the previous one's callback. The final review and then the old result are stored in
 * fields. The timeline request comes last and builds a TimelineAdapter from the timeline items
 * plus those two stored results, so the order of the calls matters. A failed step does not stop
 * the chain: the later steps still run, and the adapter gets a null for whatever failed.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.api.ReEvaluationService;
import com.dalverix.studybuddy.student.model.StudentReviewData;
import com.dalverix.studybuddy.teacher.adapter.TimelineAdapter;
import com.dalverix.studybuddy.teacher.model.FinalReviewData;
import com.dalverix.studybuddy.teacher.model.TimelineData;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;

public class AnalyticsTimlineActivity extends BaseActivity {

    /**
     * Reused list; each successful timeline load clears and refills it before a new adapter is
     * built on it.
     */
    private ArrayList<TimelineData.Data> timelineItems;
    /**
     * Used only for the timeline request; the final review call builds its own
     * QuestionPaperService.
     */
    private QuestionPaperService timelineApi;
    private RecyclerView.LayoutManager layoutManager;
    private int assessmentId;
    private int studentId;
    /**
     * Null until the final review call succeeds with data; it is passed as is to the adapter.
     */
    private FinalReviewData.Data finalReview;
    private String examType;
    private RecyclerView recyclerView;
    private TimelineAdapter adapter;
    /**
     * Follows the same rule for the old result: null unless that call succeeds with data.
     */
    private StudentReviewData.ReviewDetail reviewData;


    @Override
    protected void initViews() {
        timelineItems = new ArrayList<>();
        timelineApi = new QuestionPaperService(this);

        if (getIntent().hasExtra("examType"))
            examType = getIntent().getStringExtra("examType");
        // Both ids default to 0 when their extras are missing, and the calls then go out with 0.
        assessmentId = getIntent().getIntExtra("assessmentId", 0);
        studentId = getIntent().getIntExtra("studentId", 0);
    }

    @Override
    protected void setupListeners() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

    }

    @Override
    protected void setupToolbar() {
    }

    @Override
    protected void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.stu_timline);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starts the three-step chain once during setup.
        loadFinalReview();
    }


    // Loads the final review, then the old result, then the timeline itself.
    private void loadFinalReview() {
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // The student id is sent as a string, e.g. 57 becomes "57"; the callback dismisses this
        // dialog before starting the next step.
        new QuestionPaperService(this).getFinalReview(assessmentId, "" + studentId, "", 0, response -> onFinalReviewLoaded(dialog, response));
    }


    private void onFinalReviewLoaded(ProgressDialog dialog, ApiResponse r) {
        dialog.dismiss();
        if (r.status == 1) {
            FinalReviewData reviewData = (FinalReviewData) r.result;
            if (reviewData != null && reviewData.getData() != null) {
                this.finalReview = reviewData.getData();
            }
        }
        // Runs whatever the status, so a failed final review still lets the timeline load.
        loadOldResult();
    }

    private void loadOldResult() {
        // A new dialog is needed because the first one was already dismissed in
        // onFinalReviewLoaded.
        final ProgressDialog dialog = ProgressDialog.show(AnalyticsTimlineActivity.this, "", getString(R.string.loading));
        ReEvaluationService webService = new ReEvaluationService(AnalyticsTimlineActivity.this);
        webService.getOldResult("" + studentId,  assessmentId, response -> onOldResultLoaded(dialog, response));
    }

    private void onOldResultLoaded(ProgressDialog dialog, ApiResponse r) {
        dialog.dismiss();
        if (r.status == 1) {
            StudentReviewData reviewData = (StudentReviewData) r.result;
            if (reviewData != null && reviewData.getData() != null) {
                StudentReviewData.ReviewDetail reviewDetail = reviewData.getData();
                this.reviewData = reviewDetail;
            }
        }
        // Also runs unconditionally, so the timeline loads even when the old result is missing.
        loadTimeline();
    }


    private void loadTimeline() {
        // This step uses the inherited showLoading and hideLoading instead of a ProgressDialog.
        showLoading();
        timelineApi.getStudentAssessmentTimeline(instituteId, assessmentId, studentId, new ResponseCallback() {
            @Override
            public void onCallComplete(ApiResponse response) {
                hideLoading();
                // On any status other than 1, or a null result, the loading indicator is hidden
                // but no adapter is set, so the list stays empty.
                if (response.status == 1) {
                    if (response.result != null) {
                        TimelineData timelineData = (TimelineData) response.result;
                        // Clearing before addAll replaces the items instead of appending them to a
                        // previous load.
                        timelineItems.clear();
                        timelineItems.addAll(timelineData.getData());

                        // The adapter gets finalReview and reviewData as they stand now, which is
                        // why both earlier calls must finish first.
                        adapter = new TimelineAdapter(AnalyticsTimlineActivity.this, timelineItems, assessmentId, studentId, examType, finalReview, reviewData);
                        recyclerView.setAdapter(adapter);
                    }

                }

            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.analytics_timeline_activity;
    }
}
