/*
 * Shows the evaluation timeline for one student submission, which arrives as the serializable
 * "data" extra along with an "examType" string. setupData starts a chain of three requests.
 * loadFinalReview runs first, then loadStudentReview, then loadTimeline, and each one starts the
 * next from its own callback whatever the status. The first two only fill the finalReview and
 * studentReview fields, which stay null on failure. The last builds the adapter from the timeline
 * items plus those two fields. setupData uses the action bar that setupListeners installs, so
 * setupListeners has to run first.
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
import com.dalverix.studybuddy.teacher.model.EvaluateData;
import com.dalverix.studybuddy.teacher.model.FinalReviewData;
import com.dalverix.studybuddy.teacher.model.TimelineData;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;

public class TimelineActivity extends BaseActivity {

    /**
     * Source of the assessment id and user id for all three requests; every load method
     * dereferences it, so the "data" extra must be present.
     */
    private EvaluateData.Submissions submissions;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The list is created once in initViews; each successful timeline response clears it and
     * refills it in place.
     */
    private ArrayList<TimelineData.Data> timelineItems;

    private QuestionPaperService teacherService;
    private TimelineAdapter adapter;
    private String examType;
    private String examId;
    /**
     * Filled only by a successful final-review response; otherwise it stays null and is passed to
     * the adapter as null.
     */
    private FinalReviewData.Data finalReview;
    /**
     * Filled only by a successful old-result response from ReEvaluationService; like finalReview,
     * it may reach the adapter as null.
     */
    private StudentReviewData.ReviewDetail studentReview;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_timeline_activty;
    }

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_timeline);
        submissions = (EvaluateData.Submissions) getIntent().getSerializableExtra("data");
        examType = getIntent().getStringExtra("examType");
        timelineItems = new ArrayList<>();
        teacherService = new QuestionPaperService(this);
    }

    @Override
    public void setupToolbar() {
    }

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

    }

    /**
     * setup data of views
     */
    @Override
    public void setupData() {
        getSupportActionBar().setTitle(R.string.title_result);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the first request starts here; the student review and the timeline load from the
        // callbacks that follow it.
        loadFinalReview();
    }

    private void loadTimeline() {
        showLoading();

        // External exams identify the student by the "uniqueId" extra; other types use the
        // submission's user id as text, so user id 42 becomes "42".
        if (examType.contains("External")) {
            examId = getIntent().getStringExtra("uniqueId");
        } else {
            examId = submissions.getUserId() + "";
        }

        teacherService.getStudentTimeline(instituteId, submissions.getAssesmentId(), examId, examType, new ResponseCallback() {
            @Override
            public void onCallComplete(ApiResponse apiResponse) {
                hideLoading();

                // A failed status or a null result leaves the list and adapter as they were; only
                // the loading indicator is hidden.
                if (apiResponse.status == 1 && apiResponse.result != null) {
                    TimelineData e = (TimelineData) apiResponse.result;
                    timelineItems.clear();
                    timelineItems.addAll(e.getData());

                    // specify an adapter
                    adapter = new TimelineAdapter(TimelineActivity.this, timelineItems,
                            submissions.getAssesmentId(), submissions.getUserId(), examType, finalReview, studentReview);
                    // The adapter is built here, not in setupListeners, because it needs
                    // finalReview and studentReview, which are settled only after the two earlier
                    // requests return.
                    recyclerView.setAdapter(adapter);

                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void loadFinalReview() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                getString(R.string.loading));

        QuestionPaperService service = new QuestionPaperService(this);
        service.getFinalReview(submissions.getAssesmentId(), submissions.getUserId() + "", "", 0, apiResponse -> {

            // The dialog is dismissed before the status is checked, so it closes on failure as
            // well as on success.
            progressDialog.dismiss();
            if (apiResponse.status == 1) {
                FinalReviewData e = (FinalReviewData) apiResponse.result;
                if (e != null && e.getData() != null) {
                    finalReview = e.getData();
                }
            }

            // The chain goes on even when the final review is missing, so the timeline still loads
            // without it.
            loadStudentReview();
        });
    }

    private void loadStudentReview() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                getString(R.string.loading));

        ReEvaluationService service = new ReEvaluationService(this);
        service.getOldResult(submissions.getUserId() + "", submissions.getAssesmentId(), apiResponse -> {

            progressDialog.dismiss();
            if (apiResponse.status == 1) {
                StudentReviewData e = (StudentReviewData) apiResponse.result;
                if (e != null && e.getData() != null) {
                    studentReview = e.getData();
                }
            }

            // As with the final review, a failed old-result request still leads on to the
            // timeline.
            loadTimeline();
        });
    }
}
