/*
 * Shows one student's evaluated answer sheet for a final review and saves the teacher's review
 * along with per-breakup scores. Loading is a chain of three calls, each with its own loading
 * dialog: getAnalyticsBreakup (handled by onReviewResponse), then getFinalReview (handled by
 * onAnalyticsResponse), then getNotEvaluatedQuestions. Each call starts only after the previous
 * one succeeds. onSaveClick lets a save go ahead only when no questions remain unevaluated. Exam
 * types containing "External" take a two-step save, saveFinalReviewExternal followed by
 * generatePdf in submitReview, while other types call saveFinalReview; both paths return RESULT_OK
 * and finish on success.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.adapter.AnalyticsBreakupsAdapter;
import com.dalverix.studybuddy.teacher.adapter.MarkDetailsAdapter;
import com.dalverix.studybuddy.teacher.model.AnalyticsBreakupsData;
import com.dalverix.studybuddy.teacher.model.FinalReviewData;
import com.dalverix.studybuddy.teacher.model.NotEvaluatedData;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FinalReviewActivity extends BaseActivity {
    private RecyclerView marksList, breakupList, questionList;
    private EditText reviewEdit;
    private FinalReviewData reviewData;
    private QuestionPaperService api;
    private TextView rollNoText, groupNameText, marksText, totalObtainedText, totalText, subjectText, standardText, percentageText;
    private TextView nameText, chapterNoText;
    private TextView emptyView;
    private LinearLayout mainLayout, enrollmentLayout, groupLayout, nameLayout;
    /**
     * Breakup definitions from the first call; onAnalyticsResponse and the external save read it
     * index by index alongside the saved scores.
     */
    private AnalyticsBreakupsData analyticsBreakups;
    private String examType, studentId, studentUserId, createdBy;
    /**
     * The question paper id from the "qid" extra, 0 if absent; it is sent as an int to most calls
     * and as a string to generatePdf.
     */
    private int qid;
    private AnalyticsBreakupsAdapter breakupAdapter;
    /**
     * Stays null until the third load succeeds, and onSaveClick treats null the same as an empty
     * list, which lets the save go ahead.
     */
    private NotEvaluatedData notEvaluated;

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_final_review);
        api = new QuestionPaperService(FinalReviewActivity.this);
        examType = getIntent().getStringExtra("examType");
        qid = getIntent().getIntExtra("qid", 0);
        studentId = getIntent().getStringExtra("studentId");
        if (getIntent().hasExtra("created_by")) {
            createdBy = getIntent().getStringExtra("created_by");
        }
        if (getIntent().hasExtra("student_user_id")) {
            studentUserId = getIntent().getStringExtra("student_user_id");
        }
    }

    @Override
    public void setupListeners() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        emptyView = (TextView) findViewById(R.id.txtEmpty);
        mainLayout = (LinearLayout) findViewById(R.id.lnrMain);
        breakupList = (RecyclerView) findViewById(R.id.recyclerView1);
        // Breakups are laid out in a single horizontal row.
        breakupList.setLayoutManager(new LinearLayoutManager(FinalReviewActivity.this, LinearLayoutManager.HORIZONTAL, false));
        ViewCompat.setNestedScrollingEnabled(breakupList, false);
        marksList = (RecyclerView) findViewById(R.id.recyclerView2);
        nameLayout = (LinearLayout) findViewById(R.id.lnr_name);
        marksList.setLayoutManager(new LinearLayoutManager(FinalReviewActivity.this));
        ViewCompat.setNestedScrollingEnabled(marksList, false);
        questionList = (RecyclerView) findViewById(R.id.recyclerView3);
        questionList.setLayoutManager(new LinearLayoutManager(FinalReviewActivity.this));
        ViewCompat.setNestedScrollingEnabled(questionList, false);
        nameText = (TextView) findViewById(R.id.txtName);
        chapterNoText = (TextView) findViewById(R.id.txt_chapter_no);
        groupNameText = (TextView) findViewById(R.id.txt_group_name);
        rollNoText = (TextView) findViewById(R.id.txtRollNo);
        enrollmentLayout = (LinearLayout) findViewById(R.id.lnr_enrollment_num);
        groupLayout = (LinearLayout) findViewById(R.id.lnr_group_name);
        standardText = (TextView) findViewById(R.id.txtStandard);
        subjectText = (TextView) findViewById(R.id.txtSubject);

        percentageText = (TextView) findViewById(R.id.txtPercentage);
        marksText = (TextView) findViewById(R.id.txtMarks);
        totalObtainedText = (TextView) findViewById(R.id.txtTotalObtained);
        totalText = (TextView) findViewById(R.id.txtTotal);
        reviewEdit = (EditText) findViewById(R.id.edtReview);


    }

    @Override
    public void setupData() {
        getSupportActionBar().setTitle(R.string.title_final_review);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starts the load chain; nothing else in setupData depends on its result.
        loadAnalyticsBreakups();
    }

    private void loadAnalyticsBreakups() {
        ProgressDialog loadingDialog = ProgressDialog.show(FinalReviewActivity.this, "", getString(R.string.loading));
        // The dialog is passed into the callback so that the callback dismisses this same
        // instance.
        api.getAnalyticsBreakup(qid, response -> onReviewResponse(loadingDialog, response));

    }

    private void onReviewResponse(ProgressDialog dialog, ApiResponse response) {
        dialog.dismiss();

        // Success only stores the breakups and moves on to the next call; the final review is
        // never requested when this call fails.
        if (response.status == 1) {
            analyticsBreakups = (AnalyticsBreakupsData) response.result;
            loadFinalReview();

        } else {
            // On failure the main content is hidden behind the empty view. The no-internet case
            // gets the dedicated view, and any other message goes through showMessage.
            emptyView.setVisibility(View.VISIBLE);
            if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyView);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            mainLayout.setVisibility(View.GONE);
            if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyView);
            } else {
                showMessage(response.message);
            }
        }


    }

    private void loadFinalReview() {
        ProgressDialog loadingDialog = ProgressDialog.show(FinalReviewActivity.this, "", getString(R.string.loading));
        // The "evaluation" extra defaults to 0 when the caller did not set it.
        api.getFinalReview(qid, studentId, examType, getIntent().getIntExtra("evaluation", 0), response -> onAnalyticsResponse(loadingDialog, response));
    }

    private void onAnalyticsResponse(ProgressDialog dialog, ApiResponse response) {
        dialog.dismiss();

        if (response.status == 1) {
            // The cast assumes getFinalReview put a FinalReviewData in the result for this call.
            reviewData = (FinalReviewData) response.result;
            // user type 16 does not see the student's name and enrollment number
            if (userType == 16) {
                nameLayout.setVisibility(View.GONE);
                enrollmentLayout.setVisibility(View.GONE);
            } else {
                nameText.setText(reviewData.getData().getStudentInfo().getName());
                rollNoText.setText(reviewData.getData().getStudentInfo().getEnrollmentNumber());
            }
            // External exams also hide the group row, on top of whatever the user-type check above
            // already hid.
            if(examType.contains("External")){
                enrollmentLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.GONE);
            }
            standardText.setText(reviewData.getData().getStudentInfo().getStandard());
            groupNameText.setText(reviewData.getData().getStudentInfo().getGroupName());
            chapterNoText.setText(reviewData.getData().getStudentInfo().getChapters());
            subjectText.setText(reviewData.getData().getStudentInfo().getSubject());

            // Percent and totals are concatenated as the server returned them, with no rounding or
            // formatting here.
            percentageText.setText(reviewData.getData().getObtainedPercent() + "%");
            marksText.setText(reviewData.getData().getObtainedMarksTotal() + "/" + reviewData.getData().getQuestionPaperTotalMarks());
            totalObtainedText.setText("" + reviewData.getData().getObtainedMarksTotal());
            totalText.setText("" + reviewData.getData().getQuestionPaperTotalMarks());
            marksList.setAdapter(new MarkDetailsAdapter(FinalReviewActivity.this, reviewData.getData().getEvaluatedMarks()));
            questionList.setAdapter(new ErrorAnalysisAdapter(reviewData.getData().getErrorAnalysis()));
            // When there are no breakups, the whole breakup section is hidden and the saved list
            // is left as received.
            if (analyticsBreakups.getData().size() == 0) {
                findViewById(R.id.lnrAnalyticsBreakup).setVisibility(View.GONE);
            } else {
                List<FinalReviewData.SavedAnalyticBreakUp> list = new ArrayList<>();
                // saved scores don't match the breakups: start every breakup at 0
                if (analyticsBreakups.getData().size() != reviewData.getData().getSavedAnalyticBreakUp().size()) {
                    for (int i = 0; i < analyticsBreakups.getData().size(); i++) {
                        FinalReviewData.SavedAnalyticBreakUp breakUp = new FinalReviewData.SavedAnalyticBreakUp();
                        breakUp.setStandardSubjectAnalyticalBreakUpId(analyticsBreakups.getData().get(i).getBreakupId() + "");
                        breakUp.setScore(0.0);
                        list.add(breakUp);
                    }

                    reviewData.getData().setSavedAnalyticBreakUp(list);
                }
                breakupAdapter = new AnalyticsBreakupsAdapter(this, true, analyticsBreakups.getData(), reviewData.getData().getSavedAnalyticBreakUp());
                breakupList.setAdapter(breakupAdapter);
            }
            // Runs only after the review has loaded, so notEvaluated refers to the same student
            // and paper.
            loadNotEvaluatedQuestions();
        } else {
            showMessage(response.message);
        }


    }


    private void loadNotEvaluatedQuestions() {

        ProgressDialog loadingDialog = ProgressDialog.show(FinalReviewActivity.this, "", getString(R.string.loading));
        api.getNotEvaluatedQuestions(qid, studentId, response -> onNotEvaluatedLoaded(loadingDialog, response));


    }

    private void onNotEvaluatedLoaded(ProgressDialog loadingDialog, ApiResponse response) {
        dismissDialog(loadingDialog);
        // A failed call leaves notEvaluated as it was, which is null before any success.
        if (response.status == 1 && response.result != null) {
            notEvaluated = (NotEvaluatedData) response.result;

        }

    }

    public void onSaveClick(View view) {

        if (!AppUtility.ensureInternet(FinalReviewActivity.this)) {
            return;
        }
        // Saving is ignored until the final review has loaded.
        if (reviewData != null) {
            String message = "";
            // Example: two unevaluated questions format the remaining-questions message with 2 and
            // offer only OK, which does nothing; with none remaining, Continue is offered and
            // leads to the save.
            if (notEvaluated == null || notEvaluated.getData() == null || notEvaluated.getData().size() == 0) {
                message = getString(R.string.dialog_title_evaluated);
            } else {
                message = String.format(getString(R.string.dialog_title_evaluate_remain), notEvaluated.getData().size());
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(FinalReviewActivity.this);
            dialog.setMessage(message);
            if (notEvaluated == null || notEvaluated.getData() == null || notEvaluated.getData().size() == 0) {
                dialog.setPositiveButton(R.string.btn_continue, (di, which) -> {
                    onSaveConfirmed(di, which);
                });
                dialog.setNegativeButton(R.string.cancel, (di, which) -> {
                    onCancelClick(di, which);
                });
            } else {
                dialog.setPositiveButton(R.string.ok, (di, which) -> {
                    onOkClick(di, which);
                });
            }
            dialog.create().show();
        }

    }


    /**
     * Saves the review. Exam types containing "External" take the external
     * save, which then generates the PDF.
     */
    private void onSaveConfirmed(DialogInterface di, int which) {
        if (examType.contains("External")) {
            saveExternalReview();
        } else {
            saveReview();
        }
    }

    /**
     * Scores are sent as text through DecimalFormat "0.##": 3.0 becomes "3", 2.5 stays "2.5" and
     * 1.234 becomes "1.23". The ids and scores lists stay index-aligned with the saved breakup
     * list.
     */
    private void saveReview() {
        List<String> ids = new ArrayList<>();
        List<String> scores = new ArrayList<>();
        for (int i = 0; i < reviewData.getData().getSavedAnalyticBreakUp().size(); i++) {
            ids.add("" + reviewData.getData().getSavedAnalyticBreakUp().get(i).getStandardSubjectAnalyticalBreakUpId());
            BigDecimal value = new BigDecimal(reviewData.getData().getSavedAnalyticBreakUp().get(i).getScore());
            DecimalFormat decimalFormat = new DecimalFormat("0.##");
            scores.add("" + decimalFormat.format(value));

        }
        Log.e("stars", scores.toString());
        showLoading();
        // The obtained total comes from the loaded data, and the review text is trimmed before
        // sending.
        api.saveFinalReview(studentId, qid, reviewEdit.getText().toString().trim(), "" + reviewData.getData().getObtainedMarksTotal(), userId, ids, scores, response -> {
            hideLoading();

            if (response.status == 1) {
                // setResult is called before finish so the caller receives RESULT_OK; a failure
                // leaves the screen open with no message.
                FinalReviewActivity.this.setResult(RESULT_OK);
                showMessage(getString(R.string.final_review_saved_successfully));
                finish();
            }

        });
    }

    /**
     * Second step of the external save. It sends the whole review data as JSON, plus the breakup
     * ids, names and formatted scores, to generatePdf and closes with RESULT_OK on success. The
     * parameters shadow the studentId field and the int qid field.
     */
    private void submitReview(String studentId, String qid) {
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> scores = new ArrayList<>();
        for (int i = 0; i < reviewData.getData().getSavedAnalyticBreakUp().size(); i++) {
            ids.add("" + reviewData.getData().getSavedAnalyticBreakUp().get(i).getStandardSubjectAnalyticalBreakUpId());
            // Names come from analyticsBreakups at the same index, so this relies on both lists
            // matching in length and order, as arranged in onAnalyticsResponse.
            names.add("" + analyticsBreakups.getData().get(i).getName());
            BigDecimal value = new BigDecimal(reviewData.getData().getSavedAnalyticBreakUp().get(i).getScore());
            DecimalFormat decimalFormat = new DecimalFormat("0.##");
            scores.add("" + decimalFormat.format(value));
        }
        showLoading();
        Gson gson = new Gson();
        api.generatePdf(gson.toJson(reviewData), ids, names, scores, studentId, qid, response -> {
            hideLoading();
            if (response.status == 1) {
                FinalReviewActivity.this.setResult(RESULT_OK);
                finish();
            }
        });

    }

    /**
     * First step of the external save. Student name, subject and standard are read back from the
     * text views filled in onAnalyticsResponse, while chapters and percent come from the loaded
     * data.
     */
    private void saveExternalReview() {
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> scores = new ArrayList<>();
        for (int i = 0; i < reviewData.getData().getSavedAnalyticBreakUp().size(); i++) {
            ids.add("" + reviewData.getData().getSavedAnalyticBreakUp().get(i).getStandardSubjectAnalyticalBreakUpId());
            names.add("" + analyticsBreakups.getData().get(i).getName());
            BigDecimal value = new BigDecimal(reviewData.getData().getSavedAnalyticBreakUp().get(i).getScore());
            DecimalFormat decimalFormat = new DecimalFormat("0.##");
            scores.add("" + decimalFormat.format(value));
        }
        showLoading();
        api.saveFinalReviewExternal(nameText.getText().toString(),
                subjectText.getText().toString(),
                standardText.getText().toString(),
                "" + reviewData.getData().getStudentInfo().getChapters(),
                "" + reviewData.getData().getObtainedPercent(),
                studentId,
                qid,
                reviewEdit.getText().toString().trim(),
                "" + reviewData.getData().getObtainedMarksTotal(),
                userId,
                ids, names, scores, response -> {
                    hideLoading();
                    if (response.status == 1) {
                        // The PDF is generated only after the external save succeeds; a failure
                        // stops the flow here.
                        submitReview(studentId, "" + qid);
                    }

                });
    }


    /**
     * Cancel needs no action, because an AlertDialog closes itself when one of its buttons is
     * pressed.
     */
    private static void onCancelClick(DialogInterface di, int which) {

    }

    /**
     * OK only closes the dialog, so saving is not possible while questions remain unevaluated.
     */
    private static void onOkClick(DialogInterface di, int which) {

    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_final_review;
    }

    @Override
    public void setupToolbar() {

    }
}
