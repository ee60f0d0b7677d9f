/*
 * Shows a question paper, model answer key, answer sheet or local upload preview in a WebView that
 * hosts the bundled viewer.html page, and lets the user download the PDF or submit an answer
 * sheet. On every resume, the evaluation expiry check runs first. Its callback then calls
 * showPaper, which reads intent extras to decide which server calls follow: signed paper URLs, the
 * answer sheet, and the paper detail that sets button visibility. The callbacks keep their results
 * in fields (paperUrls, paperData, hasSubmission), which the download and submit handlers read
 * later. Downloads are saved in a StudyBuddy folder on external storage, and an existing file is
 * opened instead of being fetched again.
 */
package com.dalverix.studybuddy.student.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.model.QuestionPaperDetails;
import com.dalverix.studybuddy.teacher.model.AnswerSheetResponse;
import com.dalverix.studybuddy.teacher.model.ExpiryDateResponse;
import com.dalverix.studybuddy.teacher.activity.UploadAnswersheetActivity;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.LogUtils;
import com.dalverix.studybuddy.webservice.ApiClient;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Almost all behaviour is chosen by intent extras: qid, examType, isTeacherSide, pdf_path,
 * SUBMITTED, ASSIGNED, PUBLISHED, answer_paper, model_answer_paper, qp_status, name and studentId
 * each change what loads or which buttons appear.
 */
public class QuestionPaperActivity extends BaseActivity {

    private WebView webView;

    private QuestionPaperService api;
    /**
     * Signed URLs keyed "pdfPaperUrl" and "pdfKeyUrl". The field stays null until
     * onPaperUrlsLoaded succeeds, so until then the download handler does nothing for question and
     * model answer papers.
     */
    private Map<String, String> paperUrls;
    /**
     * Stays 0 when the intent has no "qid" extra; every server call and every cached file name
     * built here uses it.
     */
    private int paperId;
    private String examType;
    private Button submitButton;
    private boolean isTeacherSide = false;
    /**
     * Id sent to the answer sheet call; it is chosen again each time loadAnswerSheet runs.
     */
    private String userKey;
    /**
     * True only when the expiry date from the evaluation check exists and is not in the past. It
     * is reset to false on each resume, and for assign type 1 it is required before the submit
     * button can show.
     */
    private boolean hasSubmission;
    /**
     * Set by onPaperLoaded; downloadOrOpenPdf reads its answer sheet URL and reports no data while
     * it is still null.
     */
    private AnswerSheetResponse paperData;
    /**
     * Path of the current open or download. downloadOrOpenPdf writes it before starting the
     * AsyncTask, which writes to and checks this same path, and openPdf opens whatever it holds
     * last.
     */
    private String filePath;

    @Override
    public void initViews() {
        api = new QuestionPaperService(this);
        if (getIntent().hasExtra("qid"))
            paperId = getIntent().getIntExtra("qid", 0);
        examType = getIntent().getStringExtra("examType");
        isTeacherSide = getIntent().getBooleanExtra("isTeacherSide", false);
        // Replacing null with an empty string lets later contains calls on examType run without a
        // null check.
        if (examType == null) {
            examType = "";
        }
    }

    @Override
    public void setupListeners() {
        // submitButton and webView are first assigned here, so setupToolbar and showPaper can only
        // run after this method.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        submitButton = (Button) findViewById(R.id.btnSubmit);
        webView = (WebView) findViewById(R.id.webView);
        // Overview mode together with a wide viewport makes the viewer page open zoomed out to the
        // screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        // The bundled viewer.html runs with JavaScript and DOM storage enabled; its alert calls
        // are turned into native dialogs in setupToolbar.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setBuiltInZoomControls(false);
    }

    private void loadAnswerSheet() {
        // Order of precedence for userKey: uniqueId for external exams, then the userId extra when
        // a timeline extra is present, then the teacher's logged-in id, else the student's numeric
        // userId as text. For example, examType "External" with a timeline extra still uses
        // uniqueId.
        if (examType != null && examType.contains("External"))
            userKey = getIntent().getStringExtra("uniqueId");
        else if (getIntent().hasExtra("timeline")) {
            userKey = getIntent().getStringExtra("userId");
        }
        else if (isTeacherSide) { /*for teacher opening student sheet in teacher app*/
            userKey = loggedInUserId;
        } else {/*student*/
            userKey = userId + "";
        }
        // The dialog is passed into the callback so that onPaperLoaded dismisses this same
        // instance.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "loading...");
        // Builds a new QuestionPaperService instead of using the api field; the result arrives
        // later in onPaperLoaded.
        new QuestionPaperService(this).getAnswerSheet(paperId, userKey, examType, response -> onPaperLoaded(progressDialog
                , response));
    }

    private void onPaperLoaded(ProgressDialog progressDialog, ApiResponse response) {
        dismissDialog(progressDialog);
        // Status 1 is success; any other status shows the server message and leaves the WebView
        // unchanged.
        if (response.status == 1) {
            paperData = (AnswerSheetResponse) response.result;
            try {
                // The answer key name goes to the viewer only for answer papers with qp_status 7
                // or higher, or for answer papers opened with both PUBLISHED and isTeacherSide
                // extras. Every other case sends an empty anskeyname. Example: qp_status 6 with
                // answer_paper but no PUBLISHED extra takes the last branch.
                if (getIntent().hasExtra("qp_status")
                    && getIntent().getIntExtra("qp_status", 0) >= 7
                    && getIntent().hasExtra("answer_paper")) {
                    // The sheet URL is URL-encoded so its own ? and & stay inside the file
                    // parameter instead of splitting the viewer's query string.
                    webView.loadUrl("file:///android_asset/newpdf/web/viewer.html?file="
                            + URLEncoder.encode(paperData.getData().getAnswerSheetUrl(), "utf-8")
                            + "&anskeyname=" + paperData.getData().getKeyName() + "&ismobile=true");
                } else if (getIntent().hasExtra("PUBLISHED")
                        && getIntent().hasExtra("isTeacherSide")
                        && getIntent().hasExtra("answer_paper")) {
                    webView.loadUrl("file:///android_asset/newpdf/web/viewer.html?file="
                            + URLEncoder.encode(paperData.getData().getAnswerSheetUrl(), "utf-8")
                            + "&anskeyname=" + paperData.getData().getKeyName() + "&ismobile=true");
                } else {
                    webView.loadUrl("file:///android_asset/newpdf/web/viewer.html?file="
                            + URLEncoder.encode(paperData.getData().getAnswerSheetUrl(), "utf-8")
                            + "&anskeyname=" + "" + "&ismobile=true");
                }
            } catch (Exception e) {
                // An encoding failure, or an exception from missing response data, ends here; the
                // WebView stays blank and only a stack trace is logged.
                e.printStackTrace();
            }

        } else {
            showMessage(response.message);
        }
    }

    @Override
    public void setupData() {

    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_student_question_paper;
    }

    @Override
    public void setupToolbar() {
        // Needs webView from setupListeners. JavaScript alerts from the viewer appear as a
        // non-cancellable native dialog, and tapping OK closes the whole screen.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                AlertDialog dialog = new AlertDialog.Builder(view.getContext()).setTitle("").setCancelable(false).setMessage(message).
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                QuestionPaperActivity.this.finish();
                            }
                        }).create();
                dialog.show();
                // The JS alert is confirmed at once so the page is not held while the native
                // dialog is open. Returning true stops the WebView from showing its own alert.
                result.confirm();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the file picker or scanner, so the
        // status check and the content load repeat each time.
        loadSubmissionStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null)
            webView.destroy();
    }

    private void loadSubmissionStatus() {
        // Reset before the async check so a true value from an earlier resume cannot keep the
        // submit button available.
        hasSubmission = false;
        submitButton.setVisibility(View.GONE);
        loadEvaluationStatus(new ResponseCallback() {
            @Override
            public void onCallComplete(ApiResponse response) {
                // On status 1 the result is cast to ExpiryDateResponse. Any missing level of the
                // response, or a past date, leaves hasSubmission false.
                if (response.status == 1) {
                    ExpiryDateResponse expiryDateResponse = (ExpiryDateResponse) response.result;
                    if (expiryDateResponse != null && expiryDateResponse.getData() != null &&
                            expiryDateResponse.getData().getExpiryDate() != null && (!AppUtility.isDateInPast(expiryDateResponse.getData().getExpiryDate().getDate()))) {
                        hasSubmission = true;
                    }
                } else if (response.status == 2) {
                    // Status 2 shows the inactive-or-deleted-user message but still goes on to
                    // showPaper.
                    showMessage(getString(R.string.user_inactive_or_delete_msg));
                } else
                    if (!TextUtils.isEmpty(response.message)) {
                }
                // showPaper runs for every status, so the paper loads even when the expiry check
                // fails.
                showPaper();
            }
        });
    }

    private void showPaper() {
        // Title order: the default titles are set first, a "name" extra replaces them, and the
        // preview, SUBMITTED and PUBLISHED branches below replace the title again.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (getIntent().hasExtra("model_answer_paper")) {
                setScreenNameRes(R.string.ga_model_answer_paper);
                getSupportActionBar().setTitle(R.string.model_ans_paper);
            } else if (getIntent().hasExtra("answer_paper")) {//student/teacher ans paper
                setScreenNameRes(R.string.ga_answer_sheet);
                getSupportActionBar().setTitle(R.string.answer_sheet);
            } else {//question paper
                setScreenNameRes(R.string.ga_question_paper);
                getSupportActionBar().setTitle(R.string.title_question_paper);
            }
            if (getIntent().hasExtra("name")) {
                getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
            }
        }
        // The branches are tested in this order, so an intent carrying both pdf_path and SUBMITTED
        // is treated as a preview.
        if (getIntent().hasExtra("pdf_path")) {//upload paper preview
            // Previews a local PDF before upload. Only submit is offered, and onSubmitClick
            // uploads this same path.
            submitButton.setVisibility(View.VISIBLE);
            findViewById(R.id.btnDownload).setVisibility(View.GONE);
            try {
                webView.loadUrl("file:///android_asset/newpdf/web/viewer.html?file="
                        + URLEncoder.encode(getIntent().getStringExtra("pdf_path"), "utf-8")
                        + "&ismobile=true");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            getSupportActionBar().setTitle(R.string.preview);
        } else if (getIntent().hasExtra("SUBMITTED")) {
            findViewById(R.id.btnDownload).setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            loadAnswerSheet();
            getSupportActionBar().setTitle(R.string.answer_sheet);
        } else if (getIntent().hasExtra("ASSIGNED")) {
            findViewById(R.id.btnDownload).setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            // ASSIGNED loads the paper URLs, and onPaperUrlsLoaded then loads the paper status
            // that sets both buttons.
            loadPaperUrls();
        } else if (getIntent().hasExtra("PUBLISHED")) {
            findViewById(R.id.btnDownload).setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            loadAnswerSheet();
            getSupportActionBar().setTitle(R.string.answer_sheet);
        } else {
            // Default case: an answer paper starts the sheet call and the status call side by
            // side. Other papers load URLs first, and that call then leads to the status call.
            if (getIntent().hasExtra("answer_paper")) {
                //student answer paper
                loadAnswerSheet();
                loadPaperStatus();
            } else
                loadPaperUrls();
            // Hides submit for answer and model answer papers, but onPaperStatusLoaded runs later
            // and can show it again when its conditions hold.
            if (getIntent().hasExtra("model_answer_paper")
                    || getIntent().hasExtra("answer_paper"))
                submitButton.setVisibility(View.GONE);
        }
    }

    private void loadPaperUrls() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // 1 for the answer key, 0 for the question paper
        int keyType = 0;
        // Model answer papers and published papers both ask for the answer key, which matches the
        // pdfKeyUrl lookup in onPaperUrlsLoaded.
        if (getIntent().hasExtra("model_answer_paper")
                || getIntent().hasExtra("PUBLISHED")) {
            keyType = 1;
        }
        api.getSignedUrl(paperId, keyType, response -> onPaperUrlsLoaded(progressDialog
                , response));

    }

    private void onPaperUrlsLoaded(ProgressDialog progressDialog, ApiResponse response) {
        dismissDialog(progressDialog);
        if (response.status == 1) {
            try {
                // The key read here must match the keyType sent: pdfKeyUrl for type 1, pdfPaperUrl
                // for type 0, using the same two extras as loadPaperUrls.
                paperUrls = (Map<String, String>) response.result;
                if (getIntent().hasExtra("model_answer_paper")
                        || getIntent().hasExtra("PUBLISHED")) {//true for model ans paper and answer Key
                    webView.loadUrl("file:///android_asset/newpdf/web/viewer.html?file="
                            + URLEncoder.encode(paperUrls.get("pdfKeyUrl"), "utf-8") + "&ismobile=true");
                } else {
                    webView.loadUrl("file:///android_asset/newpdf/web/viewer.html?file="
                            + URLEncoder.encode(paperUrls.get("pdfPaperUrl"), "utf-8") + "&ismobile=true");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            showMessage(response.message);
        }
        // Called after both success and failure, so the download and submit buttons are always set
        // from the paper status.
        loadPaperStatus();
    }

    private void loadPaperStatus() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // Status is requested for the logged-in userId even when an answer sheet belongs to
        // someone else.
        api.getQuestionPaperDetail(paperId, userId, response -> onPaperStatusLoaded(progressDialog
                , response));
    }

    private void onPaperStatusLoaded(ProgressDialog progressDialog, ApiResponse response) {
        dismissDialog(progressDialog);
        if (response.status == 1) {
            QuestionPaperDetails paperDetails = (QuestionPaperDetails) response.result;
            // Submit can only appear when the qp_status extra is present, submission is "on" and
            // the paper status is 5 or 6. Assign type 4 also needs the paper's user to be the
            // current user. Type 1 also needs hasSubmission. Both need the sheet enabled, not
            // expired and not blocked. Example: type 1, status 5, enabled, but an expiry date in
            // the past gives hasSubmission false, so the button stays hidden.
            if (getIntent().hasExtra("qp_status")
                    && paperDetails.getData().getIsSubmition().equals("on") &&
                    (paperDetails.getData().getQuestionPaperStatus() == 5
                            || paperDetails.getData().getQuestionPaperStatus() == 6)) {
                if ((paperDetails.getData().getAssignType() == 4)
                        && (paperDetails.getData().getUserId() == userId)) {
                    if (paperDetails.getData().getAnswerSheetStatus() != null) {
                        if (!paperDetails.getData().getAnswerSheetStatus().isExpired() && !paperDetails.getData().getAnswerSheetStatus().isBlocked()
                                && paperDetails.getData().getAnswerSheetStatus().isEnabled()) {
                            submitButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else if ((paperDetails.getData().getAssignType() == 1)
                        && (paperDetails.getData().getAnswerSheetStatus() != null)) {

                    if (!paperDetails.getData().getAnswerSheetStatus().isExpired()
                            && !paperDetails.getData().getAnswerSheetStatus().isBlocked() && paperDetails.getData().getAnswerSheetStatus().isEnabled()) {
                        if (hasSubmission)
                            submitButton.setVisibility(View.VISIBLE);
                    }
                }
                // Only changes the label; visibility was decided above, so a hidden button stays
                // hidden.
                if (paperDetails.getData().getIsSubmitted().equals("yes")) {
                    submitButton.setText(R.string.resubmit);
                }
            }
            // Assign types 1 and 2 show download, type 3 hides it, and any other value keeps the
            // visibility set in showPaper.
            switch (paperDetails.getData().getAssignType()) {
                case 1:
                    findViewById(R.id.btnDownload).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    findViewById(R.id.btnDownload).setVisibility(View.VISIBLE);
                    break;
                case 3:
                    findViewById(R.id.btnDownload).setVisibility(View.GONE);
                    break;
            }

        } else {
            showMessage(response.message);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the WebView cache, disk files included, every time the screen leaves the
        // foreground.
        webView.clearCache(true);
    }


    /**
     * clicks
     */
    public void onDownloadClick(View view) {
        // Returns early when AppUtility reports no connection, before any permission request.
        if (!AppUtility.ensureInternet(this)) {
            return;
        }
        // Write permission is requested because downloadOrOpenPdf saves into a folder on external
        // storage.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onGranted() {
                downloadOrOpenPdf();
            }

            @Override
            public void onDenied() {
                showMessage(getString(R.string.grant_storage_permission));
            }
        });
    }

    private void downloadOrOpenPdf() {
        String directory_path = Environment.getExternalStorageDirectory()
                + "/StudyBuddy";
        File file = new File(directory_path);
        // Creates only the single StudyBuddy folder at the external storage root.
        if (!file.exists()) {
            file.mkdir();
        }
        // Answer papers return from this block, so the question and model answer logic below never
        // runs for them.
        if (getIntent().hasExtra("answer_paper")) {
            if (paperData == null || paperData.getData() == null || TextUtils.isEmpty(paperData.getData().getAnswerSheetUrl())) {
                showMessageRes(R.string.no_data_found);
                return;
            }
            // Example: a URL ending "/ab12.pdf?sig=x" gives fileName "ab12.pdf?sig=x" and pdfName
            // "ab12.pdf", so filePath ends "/StudyBuddy/answer_paper_ab12.pdf.pdf".
            String fileName = paperData.getData().getAnswerSheetUrl().substring(paperData.getData().getAnswerSheetUrl()
                    .lastIndexOf("/") + 1);
            // drop the query string from the file name
            String pdfName = fileName.indexOf("?") >= 0 ? fileName.substring(0, fileName.indexOf("?")) : fileName;
            LogUtils.log("answersheet", pdfName);
            filePath = directory_path + "/answer_paper_" + pdfName + ".pdf";
            File paperFile = new File(filePath);
            // A file with the same name opens straight away, so a cached copy is reused without
            // asking the server again.
            if (paperFile.exists()) {
                openPdf();
            } else {
                new DownloadFileFromURL().execute(paperData.getData().getAnswerSheetUrl());
            }
            return;
        }
        if (getIntent().hasExtra("model_answer_paper")) {
            // Model answer and question paper files are named by paperId, giving one cached copy
            // of each kind per paper id.
            filePath = directory_path + "/model_answer_paper_" + paperId + ".pdf";
            File paperFile = new File(filePath);
            if (paperFile.exists()) {
                openPdf();
            } else if (paperUrls != null) {
                new DownloadFileFromURL().execute(paperUrls.get("pdfKeyUrl"));
            }
        } else {
            filePath = directory_path + "/question_paper_" + paperId + ".pdf";
            File paperFile = new File(filePath);
            if (paperFile.exists()) {
                openPdf();
            } else if (paperUrls != null) {
                new DownloadFileFromURL().execute(paperUrls.get("pdfPaperUrl"));
            }
        }
    }

    private void openPdf() {
        // Opens the path that the most recent downloadOrOpenPdf call stored in filePath.
        AppUtility.openFile(this, new File(filePath), "application/pdf");
    }

    public void onSubmitClick(View view) {
        if (!AppUtility.ensureInternet(this)) {
            return;
        }
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Coming from the preview: with an uploadsheet extra, the caller receives
                // RESULT_OK and handles the file itself. Otherwise the previewed local file is
                // uploaded as a file URI string.
                if (getIntent().hasExtra("pdf_path")) {
                    if (getIntent().hasExtra("uploadsheet")) {
                        setResult(RESULT_OK);
                        finish();
                    } else
                        uploadAnswerSheet(Uri.fromFile(new File(getIntent().getStringExtra("pdf_path"))).toString());
                } else {
                    final CharSequence[] items = {getString(R.string.upload_pdf), getString(R.string.scan_document),
                            getString(R.string.cancel)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuestionPaperActivity.this);
                    // Choices are matched by their displayed text; Cancel matches neither branch
                    // and only closes the list. Request 101 returns a picked PDF, and 111 opens
                    // the scanner with the paper id.
                    builder.setItems(items, (dialog, item) -> {
                        if (items[item].equals("Upload PDF")) {
                            Intent intent = new Intent();
                            intent.setType("application/pdf");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select File"), 101);
                        } else if (items[item].equals("Scan Document")) {
                            startActivityForResult(new Intent(QuestionPaperActivity.this, UploadAnswersheetActivity.class)
                                    .putExtra("qid", paperId), 111);
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onDenied() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either request are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                Uri resrult = data.getData();
                String piece = resrult.toString();
                // The picked content URI is checked as a PDF and confirmed by the user before it
                // is uploaded as a URI string.
                if (AppUtility.isValidPdf(this, resrult)) {
                    AppUtility.showConfirmDialog(this, getString(R.string.answer_sheet_dailog)
                            , getString(R.string.yes), getString(R.string.no), new AppUtility.DialogCallback() {
                                @Override
                                public void onPositive() {
                                    // Connectivity is checked again because time can pass between
                                    // picking the file and confirming.
                                    if (AppUtility.isNetworkAvailable(QuestionPaperActivity.this)) {
                                        uploadAnswerSheet(piece);
                                    } else {
                                        showMessageRes(R.string.no_internet_connection);
                                    }
                                }

                                @Override
                                public void onNegative() {

                                }
                            });
                } else {
                    showMessageRes(R.string.select_valid_pdf);
                }
            } else {
                // Any other successful request, such as the scanner's 111, counts as a finished
                // upload, so the screen closes with RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void uploadAnswerSheet(String piece) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // A studentId extra, sent as a string, replaces the logged-in userId as the owner of the
        // uploaded sheet.
        api.submitAnswerSheet(getIntent().hasExtra("studentId") ?
                AppUtility.parseIntSafe(getIntent().getStringExtra("studentId")) : userId, paperId, piece,
                response -> onAnswerSheetUploaded(progressDialog, response));
    }

    private void onAnswerSheetUploaded(ProgressDialog progressDialog, ApiResponse response) {
        dismissDialog(progressDialog);
        // On success the caller receives RESULT_OK and the screen closes. Every failure shows the
        // invalid-PDF message, whatever the server sent.
        if (response.status == 1) {
            showMessage(getString(R.string.answer_sheet_uploaded));
            setResult(RESULT_OK);
            finish();
        } else {
            showMessageRes(R.string.select_valid_pdf);
        }
    }

    //pdf download
    private class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Horizontal 0 to 100 bar, updated from the percentages that doInBackground publishes.
            progressDialog = new ProgressDialog(QuestionPaperActivity.this);
            progressDialog.setMessage("Downloading file. Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // The URL is passed through ApiClient.route before it is opened. The content
                // length comes from this connection, while the bytes are read through
                // url.openStream.
                URL url = new URL(ApiClient.route(f_url[0]));
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = connection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream
                OutputStream output = new FileOutputStream(filePath);
                byte data[] = new byte[1024];
                long total = 0;
                // Copies 1 KB at a time. Progress is total*100/length worked out in long, so 600
                // KB of a 1200 KB file publishes "50".
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // Any failure deletes the partial file, so onPostExecute reports failure and the
                // next tap downloads again instead of opening a truncated copy.
                new File(filePath).delete();
            }
            // The return value is not used; onPostExecute checks the file on disk instead.
            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String file_url) {
            progressDialog.dismiss();
            File file = new File(filePath);
            // Success is judged only by whether the file at filePath exists.
            if (file.exists()) {
                showMessage(getString(R.string.download_completed));
                openPdf();
            } else
                showMessage(getString(R.string.flie_cant_download));
        }
    }
}
