/*
 * Collects PDF answer sheets, starting with the "uri" from the launch intent, and uploads them one
 * at a time for the question "que_id". uploadPaths and uploadStatuses are parallel lists shared
 * with the adapter, where status 0 means pending and 1 means uploaded. currentIndex marks the next
 * sheet to send. The list appears only after storage permission is granted, and a denial closes
 * the screen. Once the last sheet succeeds, the activity returns RESULT_OK and finishes.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.adapter.UploadSheetAdapter;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.ItemDividerDecoration;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UploadMultipleAnswersheetActivity extends BaseActivity {

    /**
     * Not reset on failure, so pressing upload again resumes from the sheet that failed and skips
     * the ones already sent.
     */
    private int currentIndex = 0;
    private RecyclerView recyclerView;
    /**
     * Same length and order as uploadStatuses; each added path is paired with a status of 0.
     */
    private List<String> uploadPaths;
    private List<Integer> uploadStatuses;
    private UploadSheetAdapter answersheetAdapter;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_upload_multiple_pdf;
    }

    @Override
    protected void initViews() {
        setScreenNameRes(R.string.ga_upload_multiple_answersheet);
        uploadPaths = new ArrayList<>();
        uploadStatuses = new ArrayList<>();
        // The launch URI becomes the first entry, with status 0 (pending).
        uploadPaths.add(getIntent().getStringExtra("uri"));
        uploadStatuses.add(0);
    }

    @Override
    protected void setupToolbar() {
    }

    @Override
    protected void setupListeners() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemDividerDecoration(this));

        QuestionPaperService questionPaperService = new QuestionPaperService(this);
        TextView textView = findViewById(R.id.txtEmpty);
        textView.setVisibility(View.GONE);
        // Given both lists; onActivityResult and onSheetUploaded change them and then notify the
        // adapter.
        answersheetAdapter = new UploadSheetAdapter(this, uploadPaths, uploadStatuses);
    }

    @Override
    protected void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_upload_answersheet);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The adapter is attached only once permission is granted, so no rows show before that.
        requestPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        recyclerView.setAdapter(answersheetAdapter);
                    }

                    @Override
                    public void onDenied() {
                        showMessage(getString(R.string.storage_permission));
                        finish();
                    }
                });
    }


    /**
     * Opens a PDF chooser; the picked file comes back through request code 205.
     */
    public void onAddClick(View view) {
        if (!AppUtility.ensureInternet(this)) {
            return;
        }
        Intent intent = new Intent();
        intent.setType("application/pdf");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 205);
    }


    public void onUploadPaperClick(View view) {
        if (!AppUtility.ensureInternet(this)) {
            return;
        }
        // The loading indicator stays up across the whole chain and is hidden only at the end or
        // on the first failure.
        showLoading();
        uploadCurrentSheet();
    }

    // Uploads the sheet at currentIndex; the callback continues with the next one.
    private void uploadCurrentSheet() {
        QuestionPaperService questionPaperService = new QuestionPaperService(this);
        // The question id defaults to 0 when "que_id" is absent; each call uploads only the path
        // at currentIndex.
        questionPaperService.submitExternalAnswerSheet(userId, getIntent().getIntExtra("que_id", 0), 0, uploadPaths.get(currentIndex), this::onSheetUploaded);
    }


    /**
     * On success the sheet is marked 1 and the index moves on. For example, with three sheets the
     * index runs 0,1,2; after the third it reaches 3, equals the size, and the activity finishes.
     * On failure the chain stops with the server message.
     */
    private void onSheetUploaded(ApiResponse result) {
        if (result.status == 1) {
            uploadStatuses.set(currentIndex, 1);
            answersheetAdapter.notifyDataSetChanged();
            currentIndex++;
            if (currentIndex != uploadPaths.size()) {
                uploadCurrentSheet();
            } else {
                showMessage(getString(R.string.answer_sheet_uploaded));
                hideLoading();
                setResult(RESULT_OK);
                finish();
            }
        } else {
            showMessage(result.message);
            hideLoading();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects a Uri in the result data; requireNonNull throws when it is missing.
        if (resultCode == RESULT_OK && requestCode == 205) {
            Uri selectedFile = data.getData();
            String selectedPath1 = Objects.requireNonNull(selectedFile).toString();
            if (AppUtility.isValidPdf(this, selectedFile)) {
                // Duplicates are detected by equal URI strings; the adapter is refreshed in both
                // cases.
                if (!uploadPaths.contains(selectedPath1)) {
                    uploadPaths.add(selectedPath1);
                    uploadStatuses.add(0);
                } else {
                    showMessageRes(R.string.already_added);
                }
                answersheetAdapter.notifyDataSetChanged();
            } else {
                showMessageRes(R.string.select_valid_pdf);
            }
        }
    }
}
