/*
 * Lists the student submissions for one exam and lets the teacher attach answer sheets and publish
 * the results. The exam id comes from the "id" extra and the exam type from "examType". onResume
 * calls loadSubmissions every time the screen returns to the foreground, so the list refreshes
 * after any child screen closes. chooseUploadSource keeps a student id in selectedStudentId until
 * a picked PDF is confirmed and uploadAnswerSheet sends it. Publishing is offered only once at
 * least one submission is evaluated, and a successful publish closes the screen.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.activity.UploadAnswersheetActivity;
import com.dalverix.studybuddy.teacher.adapter.EvaluateAdapter;
import com.dalverix.studybuddy.teacher.model.EvaluateData;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EvaluateActivity extends BaseActivity {
    private RecyclerView studentList;
    private Button publishButton;
    private TextView emptyView;
    /**
     * Holds the last loaded submissions and is read by the publish click, so it is null until the
     * first successful load.
     */
    private EvaluateData evaluateData;
    private QuestionPaperService api;
    private String examType;
    private EvaluateAdapter adapter;
    private int examId;
    /**
     * Set by chooseUploadSource and read later by uploadAnswerSheet after the file picker returns,
     * because the picker result carries no student id.
     */
    private int selectedStudentId;

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_evaluate_list);
        api = new QuestionPaperService(EvaluateActivity.this);
        // Defaults to 0 when the extra is missing; loadSubmissions reads the same extra again on
        // its own.
        examId = getIntent().getIntExtra("id", 0);
        examType = getIntent().getStringExtra("examType");
    }

    @Override
    public void setupListeners() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        studentList = (RecyclerView) findViewById(R.id.evaluate_student);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        publishButton = (Button) findViewById(R.id.btn_publish_result);
        emptyView = (TextView) findViewById(R.id.txtEmpty);
        studentList.setLayoutManager(layoutManager);
        studentList.setHasFixedSize(true);
    }

    @Override
    public void setupData() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.evaluation);
        // The constant 1 is the vertical orientation, which matches the vertical
        // LinearLayoutManager set earlier.
        studentList.addItemDecoration(new DividerItemDecoration(studentList.getContext(), 1));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than once in setupData refreshes the list after the picker or the
        // scan screen returns.
        loadSubmissions();
    }

    @Override
    public void setupToolbar() {
        // The click stops when ensureInternet returns false.
        publishButton.setOnClickListener(view -> {
            if (!AppUtility.ensureInternet(EvaluateActivity.this)) {
                return;
            }
            // With no loaded data or an empty submission list, the click does nothing.
            if (evaluateData != null && evaluateData.getData() != null && evaluateData.getData().getSubmissions() != null) {
                if (evaluateData.getData().getSubmissions().size() != 0) {
                    // count the answer sheets already evaluated (status "3")
                    int count = 0;
                    // Example: statuses "3", "1" and null give a count of 1, so the confirmation
                    // dialog appears; if no status is "3", the count is 0 and the wait message is
                    // shown instead.
                    for (int i = 0; i < evaluateData.getData().getSubmissions().size(); i++) {
                        if (evaluateData.getData().getSubmissions().get(i).getEvaluationStatus() != null &&
                                evaluateData.getData().getSubmissions().get(i).getEvaluationStatus().equalsIgnoreCase("3")) {
                            count++;
                        }
                    }

                    if (count != 0) {
                        new AlertDialog.Builder(EvaluateActivity.this)
                                .setMessage(R.string.publish_result_dialog_msg)
                                .setPositiveButton(R.string.yes, (di, which) -> {
                                    di.dismiss();
                                    publishResult();
                                })
                                .setNegativeButton(R.string.no, (di, which) -> {
                                    di.dismiss();
                                })
                                .create()
                                .show();
                    } else {
                        showMessage("Please wait, you can not publish it as not a single answer sheet has evaluated yet .");
                    }
                }
            }
        });
    }

    private void loadSubmissions() {
        showLoading();
        // Concatenating with "" turns the int extra into the string id the service takes.
        new QuestionPaperService(EvaluateActivity.this).getSubmissions("" + getIntent().getIntExtra("id", 0), examType, response -> {
            hideLoading();
            // On success the previous evaluateData is replaced even when the new result is null,
            // and the empty state is then shown.
            if (response.status == 1) {
                evaluateData = (EvaluateData) response.result;
                try {
                    if (evaluateData != null && evaluateData.getData() != null && evaluateData.getData().getSubmissions() != null
                            && evaluateData.getData().getSubmissions().size() != 0) {
                        emptyView.setVisibility(View.GONE);
                        studentList.setVisibility(View.VISIBLE);
                        // Schedule times must match this pattern; a parse failure is caught below,
                        // leaving the adapter unset while the list is already visible.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // evaluation is only allowed within the scheduled window
                        boolean canEvaluate = false;
                        if (evaluateData.getData().getAssessment() != null && evaluateData.getData().getAssessment().getScheduleFrom() != null && evaluateData.getData().getAssessment().getScheduleTo() != null) {
                            Date startDate = sdf.parse(evaluateData.getData().getAssessment().getScheduleFrom());
                            Date endDate = sdf.parse(evaluateData.getData().getAssessment().getScheduleTo());
                            Date currentDate = new Date();
                            // Both bounds are exclusive. With a window from 09:00 to 11:00, a load
                            // at 10:30 enables evaluation, but a load at exactly 09:00 or 11:00
                            // does not; a missing assessment or bound also leaves it false.
                            if (currentDate.after(startDate) && currentDate.before(endDate)) {
                                canEvaluate = true;
                            }
                        }
                        adapter = new EvaluateAdapter(this, evaluateData.getData().getSubmissions(), examType, canEvaluate);
                        studentList.setAdapter(adapter);
                    } else {
                        // Only this branch changes the publish button's visibility; no other
                        // branch here sets it back to visible.
                        publishButton.setVisibility(View.GONE);
                        studentList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(R.string.no_data);
                        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                studentList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                    AppUtility.showNoInternet(emptyView);
                } else {
                    showMessage(response.message);
                }
            }
        });
    }

    private void publishResult() {
        final ProgressDialog loadingDialog = ProgressDialog.show(EvaluateActivity.this, "", getString(R.string.loading));
        // Uses the examId stored in initViews, which holds the same value as the extra read by
        // loadSubmissions.
        api.publishResult("" + examId,
                response -> onResultPublished(loadingDialog, response));
    }

    private void onResultPublished(ProgressDialog loadingDialog, ApiResponse response) {
        loadingDialog.dismiss();

        // Only success closes the screen; on failure the dialog goes away and the screen stays as
        // it was.
        if (response.status == 1) {
            finish();
        }
    }

    public void chooseUploadSource(int studentId) {
        selectedStudentId = studentId;
        // The choice dialog appears only after write-storage permission is granted; a denial does
        // nothing.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onGranted() {
                final CharSequence[] items = {
                        getString(R.string.upload_pdf),
                        getString(R.string.scan_document),
                        getString(R.string.cancel)};
                AlertDialog.Builder builder = new AlertDialog.Builder(EvaluateActivity.this);
                builder.setItems(items, (di, which) -> {
                    // Choices are matched by their displayed text, so these literals must equal
                    // the upload_pdf and scan_document strings for either branch to run. Picking
                    // Cancel matches neither and only closes the dialog.
                    if (items[which].equals("Upload PDF")) {
                        Intent intent = new Intent();
                        intent.setType("application/pdf");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Request code 305 is the one handled in onActivityResult.
                        startActivityForResult(Intent.createChooser(intent, "Select File"), 305);
                    } else if (items[which].equals("Scan Document")) {
                        // UploadAnswersheetActivity receives the exam id under "qid" together with the
                        // student id.
                        startActivityForResult(new Intent(EvaluateActivity.this, UploadAnswersheetActivity.class)
                                .putExtra("qid", examId)
                                .putExtra("studentId", studentId), 306);
                    }
                });
                builder.show();
            }

            @Override
            public void onDenied() {

            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, and request code 306 from the scan screen, fall through
        // untouched; the outcome of a scan shows up through the reload in onResume.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 305) {
                Uri uri = data.getData();
                // The content URI string, not a file-system path, is what uploadAnswerSheet sends.
                String path = uri.toString();
                boolean valid = AppUtility.isValidPdf(EvaluateActivity.this, uri);
                if (valid) {
                    AppUtility.showConfirmDialog(EvaluateActivity.this, getString(R.string.answer_sheet_dailog), getString(R.string.yes), getString(R.string.no), new AppUtility.DialogCallback() {
                        @Override
                        public void onPositive() {
                            // The path is captured from this picker result, while the student
                            // comes from selectedStudentId at upload time.
                            uploadAnswerSheet(path);
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                } else {
                    showMessageRes(R.string.select_valid_pdf);
                }
            }
        }

    }

    private void uploadAnswerSheet(String path) {
        showLoading();
        api.submitAnswerSheet(selectedStudentId, examId, path, response -> {
            hideLoading();
            if (response.status == 1) {
                showMessage(getString(R.string.answer_sheet_uploaded));
                // A successful upload reloads the list so the new sheet's status appears.
                loadSubmissions();
            } else {
                // Any failure, including network errors, shows the invalid-PDF message.
                showMessageRes(R.string.select_valid_pdf);
            }
        });
    }


    @Override
    public int getLayoutResource() {
        return R.layout.activity_evaluate;
    }
}
