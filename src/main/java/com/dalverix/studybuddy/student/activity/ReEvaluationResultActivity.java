/*
 * Shows the outcome of a user's re-evaluation requests for one question paper. The paper id comes
 * from the "qid" extra, and the student id is chosen from the extras or the inherited user fields.
 * ReEvaluationService returns the requested questions, which a RevaluateResultAdapter lists in a
 * vertical RecyclerView. The service and recycler are created in setupListeners, which also starts
 * a load, and setupData starts another.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.RevaluateResultAdapter;
import com.dalverix.studybuddy.student.api.ReEvaluationService;
import com.dalverix.studybuddy.student.model.AnswerEvaluationResponse;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class ReEvaluationResultActivity extends BaseActivity {


    private RecyclerView resultRecyclerView;
    private RevaluateResultAdapter resultAdapter;
    private int questionId;
    /**
     * From the "isTeacherSide" extra; selects loggedInUserId over userId when no "studentId" extra
     * is given.
     */
    public boolean isTeacherSide = false;

    private ReEvaluationService reEvaluationService;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_re_evaluation_result;
    }

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_reevaluate_result);

        questionId = getIntent().getIntExtra("qid", 0);

        isTeacherSide = getIntent().getBooleanExtra("isTeacherSide", false);

    }

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.request_revaluation_result);
        resultRecyclerView = findViewById(R.id.revalution_result_recycler);
        reEvaluationService = new ReEvaluationService(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        resultRecyclerView.setLayoutManager(linearLayoutManager);
        resultRecyclerView.setHasFixedSize(true);
        loadResults();

    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void setupData() {

        loadResults();

    }

    /**
     * An explicit "studentId" extra wins; otherwise the teacher side uses loggedInUserId and the
     * student side the inherited userId as a string. Each call shows its own progress dialog,
     * which its callback dismisses.
     */
    private void loadResults() {

        String studentId = getIntent().hasExtra("studentId") ? getIntent().getStringExtra("studentId") : isTeacherSide ? loggedInUserId : "" + userId;

        ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));

        reEvaluationService.getRequestedQuestions(questionId, studentId, apiResponse -> onResultsLoaded(dialog, apiResponse));

    }

    /**
     * Only a success status with a non-null result replaces the adapter; any other response leaves
     * the list as it was and shows no message.
     */
    private void onResultsLoaded(ProgressDialog dialog, ApiResponse apiResponse) {

        dismissDialog(dialog);

        if (apiResponse.status == 1) {

            AnswerEvaluationResponse data = (AnswerEvaluationResponse) apiResponse.result;

            if (data != null) {
                resultAdapter = new RevaluateResultAdapter(this, data.getData());
                resultRecyclerView.setAdapter(resultAdapter);
                resultAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Without internet the item goes straight to the base class, so the up button is handled here
     * only when connected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!AppUtility.ensureInternet(ReEvaluationResultActivity.this))
            return super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }

}
