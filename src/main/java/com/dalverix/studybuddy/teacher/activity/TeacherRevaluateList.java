/*
 * Lists the re-evaluation submissions for one exam and controls the button that completes, or
 * publishes, the re-evaluation. Each resume reloads the submissions, re-enables the button, and
 * then checks the schedule in passive mode. The button stays usable only if the re-evaluation end
 * date has passed and every non-null submission has status 3. A click repeats the schedule check
 * in active mode, and only that path calls completeReEvaluation. On success the activity finishes.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.adapter.ReEvaluateStudentAdapter;
import com.dalverix.studybuddy.teacher.model.ReEvaluationDateResponse;
import com.dalverix.studybuddy.teacher.model.ReEvaluationListResponse;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class TeacherRevaluateList extends BaseActivity {
    private RecyclerView recyclerView;
    private Button publishButton;
    /**
     * Taken from the "id" extra, or 0 if it is missing. The same id is sent on every request.
     */
    private int examId;
    /**
     * Holds the list from the latest load, which the schedule check scans. It is empty until the
     * first load returns.
     */
    private List<ReEvaluationListResponse.ReEvaluationSubmission> revaluateItems;
    private ReEvaluateStudentAdapter adapter;
    /**
     * This is reset to true whenever the submissions are reloaded, then set to false when
     * publishing is blocked.
     */
    private boolean canPublish = true;
    private String examType;
    /**
     * A single service instance is created in initViews and shared by all three requests.
     */
    private QuestionPaperService service;


    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_re_evaluate_list);
        examId = getIntent().getIntExtra("id", 0);
        revaluateItems = new ArrayList<>();
        examType = getIntent().getStringExtra("examType");
        service = new QuestionPaperService(this);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_teacher_revaluate_list;
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.re_evaluate_student);
        publishButton = findViewById(R.id.btn_publish_result);
        getSupportActionBar().setTitle(R.string.revaluate);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void setupData() {
        // Clicks do nothing when offline or when an earlier check has blocked publishing.
        // Otherwise the schedule is fetched again, so completion always depends on fresh data.
        publishButton.setOnClickListener(view -> {
            if (!AppUtility.ensureInternet(this))
                return;

            if (canPublish) {
                checkPublishStatus(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so changes to submissions made elsewhere reset and
        // recompute the button state.
        loadRevaluateList();
    }

    private void loadRevaluateList() {
        ProgressDialog loadingProgress = ProgressDialog.show(this, "", getString(R.string.loading));
        service.getReEvaluationSubmissions(examId, response -> onRevaluateListLoaded(loadingProgress, response));
    }

    private void onRevaluateListLoaded(ProgressDialog loadingProgress, ApiResponse response) {
        loadingProgress.dismiss();
        if (response.status == 1) {
            ReEvaluationListResponse reEvaluationListResponse = (ReEvaluationListResponse) response.result;
            if (reEvaluationListResponse != null) {
                revaluateItems = reEvaluationListResponse.getData();
                adapter = new ReEvaluateStudentAdapter(this, reEvaluationListResponse.getData(), examType);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // The gate, enabled state and full opacity are restored before the passive check,
                // which may block them again.
                canPublish = true;
                publishButton.setEnabled(true);
                publishButton.setAlpha(1f);
                checkPublishStatus(false);
            } else {
                // Failed loads disable the button but do not change its opacity, so it can look
                // active while being disabled.
                canPublish = false;
                publishButton.setEnabled(false);
            }
        } else {
            canPublish = false;
            publishButton.setEnabled(false);
        }
    }

    private void checkPublishStatus(boolean isPublishButtonClick) {
        ProgressDialog loadingProgress = ProgressDialog.show(this, "", getString(R.string.loading));
        service.getReEvaluationSchedule(examId, instituteId, response -> onPublishStatusLoaded(loadingProgress, isPublishButtonClick, response));
    }

    private void onPublishStatusLoaded(ProgressDialog loadingProgress, boolean isPublishButtonClick, ApiResponse response) {
        loadingProgress.dismiss();
        if (response.status == 1) {
            ReEvaluationDateResponse responseData = (ReEvaluationDateResponse) response.result;
            // Before the end date, publishing is blocked and the button is dimmed to half opacity.
            if (AppUtility.isDateInPast(responseData.getData().getReEvaluationEndDate())) {
                if (revaluateItems.size() > 0) {
                    // Stops at the first submission whose status is not 3. For example, statuses
                    // [3, 3, 1] block at index 2. Null entries are skipped and do not block.
                    for (int i = 0; i < revaluateItems.size(); i++) {
                        if (revaluateItems != null && revaluateItems.get(i) != null &&
                                revaluateItems.get(i).getReEvaluationStatus() != 3) {
                            canPublish = false;
                            publishButton.setEnabled(false);
                            break;
                        }
                    }
                    // On the passive check after a load, only the button state is updated.
                    // Completion needs a click.
                    if (canPublish && isPublishButtonClick) {
                        completeReEvaluation();
                    }
                } else {
                    // With no submissions, the method returns without changing the gate. The
                    // button stays enabled, but no completion is ever sent.
                    return;
                }
            } else {
                canPublish = false;
                publishButton.setEnabled(false);
                publishButton.setAlpha(0.5f);
            }
        } else {
            canPublish = false;
            publishButton.setEnabled(false);
        }
    }

    private void completeReEvaluation() {
        ProgressDialog loadingDialog = ProgressDialog.show(TeacherRevaluateList.this, "", getString(R.string.loading));
        // The exam id is sent as a string here, while the other two calls take it as an int.
        service.completeReEvaluation("" + examId, response -> onReEvaluationCompleted(loadingDialog, response));
    }

    private void onReEvaluationCompleted(ProgressDialog loadingDialog, ApiResponse response) {
        loadingDialog.dismiss();
        if (response.status == 1) {
            // Success closes the screen. A failed completion leaves it open with no message.
            finish();
        }
    }
}
