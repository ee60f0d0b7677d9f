/*
 * Scans a QR code with the camera, reads a question paper id from the code's JSON text, and lets
 * the student upload an answer sheet PDF for that paper. A decoded code goes through handleResult,
 * then fetchQuestionPaper for the expiry check, then showUploadOptions for the paper details, then
 * showResultDialog. That dialog's upload button is shown only when the expiry, submission, paper
 * status, assignment and answer sheet status allow it. Clicking it stores questionPaperId and
 * opens chooseUploadSource, which either picks a PDF (handled in onActivityResult and then
 * uploadAnswerSheet) or hands off to UploadAnswersheetActivity. Rejecting a scan or cancelling the
 * dialog resumes the camera preview.
 */
package com.dalverix.studybuddy.student.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.model.QuestionPaperDetails;
import com.dalverix.studybuddy.teacher.model.ExpiryDateResponse;
import com.dalverix.studybuddy.teacher.activity.UploadAnswersheetActivity;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.google.zxing.Result;

import org.json.JSONObject;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCodeScanActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Created in setupListeners and null before then, which is why onPause and onResume check it.
     */
    private ZXingScannerView scannerView;
    /**
     * Set from the paper details when the upload button is clicked, and read later by the Scan
     * Document intent and by uploadAnswerSheet.
     */
    private int questionPaperId;
    private QuestionPaperDetails questionPaperDetails;
    /**
     * Records that onPause stopped the camera, so onResume restarts it only after a pause and
     * never starts an already running camera a second time.
     */
    private boolean cameraPaused;

    @Override
    protected void onPause() {
        super.onPause();
        if (scannerView != null) {
            scannerView.stopCamera();
            cameraPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scannerView != null && cameraPaused) {
            cameraPaused = false;
            scannerView.startCamera();
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_qr_code_scan;
    }

    @Override
    public void initViews() {

        setScreenNameRes(R.string.ga_qr_code);
    }

    @Override
    public void setupListeners() {
        // The scanner view replaces the inflated layout as the whole screen, and setResultHandler
        // routes each decoded code to handleResult.
        scannerView=new ZXingScannerView(this);
        setContentView(scannerView); // Set the scanner view as the content view
        scannerView.startCamera();
        scannerView.setResultHandler(this);
    }

    @Override
    public void setupData() {

    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void handleResult(Result rawResult) {

        if (rawResult != null) {
            if (rawResult.getText() == null) {
                showMessageRes(R.string.result_not_found);
                scannerView.resumeCameraPreview(this);
            } else {
                try {
                    // The text must be a JSON object such as {"questionPaperId": 42}. Invalid
                    // JSON, a missing key or a non-numeric value all throw, and the catch handles
                    // each of them.
                    JSONObject jsonObject = new JSONObject(rawResult.getText());
                    fetchQuestionPaper(jsonObject.getInt("questionPaperId"));
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage(getString(R.string.invalid_barcode));
                    // The scanner delivers one result and then holds the preview, so it must be
                    // resumed here or no further codes would be read.
                    scannerView.resumeCameraPreview(this);
                }
            }
        }
    }

    private void fetchQuestionPaper(int id) {
        // isValid becomes true only for status 1 with a non-null expiry date that is not in the
        // past. Every status still reaches showUploadOptions, so an invalid or expired paper still
        // opens the dialog, but with the upload button hidden.
        loadEvaluationStatus(response -> {
            boolean isValid = false;
            if (response.status == 1) {
                ExpiryDateResponse dateResponse = (ExpiryDateResponse) response.result;
                if (dateResponse == null || dateResponse.getData() == null || dateResponse.getData().getExpiryDate() == null)
                    isValid = false;
                else if (!AppUtility.isDateInPast(dateResponse.getData().getExpiryDate().getDate()))
                    isValid = true;
            } else if (response.status == 2) {
                // Status 2 shows this message, and isValid stays false.
                showMessage(getString(R.string.user_inactive_or_delete_msg));
            } else if (!TextUtils.isEmpty(response.message)) {
            }
            showUploadOptions(id, isValid);

        });
    }

    private void showUploadOptions(int id, boolean isValid) {
        showLoading();
        // Paper details are requested for the current userId. Only status 1 stores them and opens
        // the dialog; any other status shows the service's message.
        new QuestionPaperService(this).getQuestionPaperDetail(id, userId, response -> {
            hideLoading();
            if (response.status == 1) {
                questionPaperDetails = (QuestionPaperDetails) response.result;
                showResultDialog(questionPaperDetails, isValid);
            } else
                showMessage(response.message);

        });

    }

    private void showResultDialog(QuestionPaperDetails data, boolean isValid) {
        final AppCompatDialog resultdialog = new AppCompatDialog(this, R.style.theme_dialog);
        resultdialog.setContentView(R.layout.qr_code_result_dialog);
        if (resultdialog.getWindow() != null)
            resultdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtClassName = (TextView) resultdialog.findViewById(R.id.txtName);
        TextView txtold = (TextView) resultdialog.findViewById(R.id.txtMarks);
        TextView txtnew = (TextView) resultdialog.findViewById(R.id.txtMinutes);
        Button btnOk = (Button) resultdialog.findViewById(R.id.btnok);
        View btnCancel = resultdialog.findViewById(R.id.btnCancel);
        // Not cancelable, so the dialog closes only through the cancel button, which also resumes
        // the camera preview.
        resultdialog.setCancelable(false);
        // With no details there is no dialog at all: the message is shown and scanning resumes.
        if (data != null) {
            txtClassName.setText(data.getData().getQuestionPaperName());
            // Prefixing "" makes the marks value a string, so setText shows it as text whatever
            // its numeric type.
            txtold.setText("" + data.getData().getTotalMarks());
            txtnew.setText(data.getData().getTimeInMinutes() + " Minutes");
        } else {
            showMessageRes(R.string.result_not_found);
            scannerView.resumeCameraPreview(this);
            return;
        }


        // First pass. The expiry must be valid, submission must be "on" and the paper status 5 or
        // 6. Then type 1 shows the button for anyone, and type 4 only when the paper's userId
        // equals the current user. Both also need an answer sheet status that exists, is enabled,
        // and is neither expired nor blocked. A status other than 5 or 6, or an invalid expiry,
        // hides the button. Submission not "on" leaves the layout's own visibility.
        if (isValid) {

            if (data.getData().getIsSubmition().equals("on")) {
                if (data.getData().getQuestionPaperStatus() == 5 || data.getData().getQuestionPaperStatus() == 6) {

                    if (data.getData().getAssignType() == 4) {
                        if (data.getData().getUserId() == userId) {
                            if (data.getData().getAnswerSheetStatus() != null && !data.getData().getAnswerSheetStatus().isExpired() && !data.getData().getAnswerSheetStatus().isBlocked() && data.getData().getAnswerSheetStatus().isEnabled()) {
                                btnOk.setVisibility(View.VISIBLE);

                            }
                        }
                    } else if (data.getData().getAssignType() == 1) {
                        if (data.getData().getAnswerSheetStatus() != null && !data.getData().getAnswerSheetStatus().isExpired() && !data.getData().getAnswerSheetStatus().isBlocked() && data.getData().getAnswerSheetStatus().isEnabled())
                            btnOk.setVisibility(View.VISIBLE);
                    }
                    // The label switches to resubmit even when the button ends up hidden.
                    if (data.getData().getIsSubmitted().equals("yes")) {
                        btnOk.setText(R.string.resubmit);
                    }
                } else {
                    btnOk.setVisibility(View.GONE);
                }
            }
        } else {
            btnOk.setVisibility(View.GONE);

        }

        // Second pass, which can only hide the button, never show it. It hides the button whenever
        // the answer sheet status is missing, expired, blocked or disabled, overriding the first
        // pass.
        if (data.getData().getAnswerSheetStatus() == null) {
            btnOk.setVisibility(View.GONE);

        } else if (data.getData().getAnswerSheetStatus() != null) {
            // value is 1 when the sheet is expired or blocked, and 0 otherwise.
            int value = data.getData().getAnswerSheetStatus().isExpired() || data.getData().getAnswerSheetStatus().isBlocked() ? 1 : 0;

            if (value == 1 || !data.getData().getAnswerSheetStatus().isEnabled()) {
                btnOk.setVisibility(View.GONE);

            }

        }
        // The click repeats the submission, paper status and assignment checks. Only the same type
        // 1, or type 4 owner, cases stop the camera, store the paper id and open the upload
        // choices. Submission not "on" shows the due-date message, any other combination does
        // nothing, and the result dialog stays open.
        btnOk.setOnClickListener(v -> {
            // When ensureInternet reports no connection, the click ends here without checking
            // anything else.
            if (!AppUtility.ensureInternet(this)) {
                return;
            }
            if (data.getData().getIsSubmition().equals("on")) {
                if (data.getData().getQuestionPaperStatus() == 5 || data.getData().getQuestionPaperStatus() == 6) {

                    if (data.getData().getAssignType() == 4) {
                        if (data.getData().getUserId() == userId) {
                            scannerView.stopCamera();
                            questionPaperId = data.getData().getId();
                            chooseUploadSource();
                        }
                    } else if (data.getData().getAssignType() == 1) {
                        scannerView.stopCamera();
                        questionPaperId =data.getData().getId();
                        chooseUploadSource();
                    }
                }
            } else {
                showMessage("Cannot submit answersheet after due date");
            }
        });
        btnCancel.setOnClickListener(v -> {
            // Dismissing alone would leave the scanner frozen on the last result, so the preview
            // is resumed as well.
            resultdialog.dismiss();
            scannerView.resumeCameraPreview(this);
        });
        resultdialog.show();


    }

    private void chooseUploadSource() {
        // The choice list appears only after the storage permission is granted; onDenied does
        // nothing, so a denial shows no list.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onGranted() {
                CharSequence[] options = {getString(R.string.upload_pdf), getString(R.string.scan_document), getString(R.string.cancel)};
                AlertDialog.Builder builder = new AlertDialog.Builder(QRCodeScanActivity.this);
                // Tapping an item closes the list and passes the tapped index to chooseUploadPdf.
                builder.setItems(options, (dialog, item) -> chooseUploadPdf(options, dialog, item));
                builder.show();
            }

            private void chooseUploadPdf(CharSequence[] options, DialogInterface dialog, int item) {
                // Items are matched by their displayed text against these literals, so a branch
                // runs only when the string resource resolves to exactly that text. The Cancel
                // item matches neither branch and simply closes.
                if (options[item].equals("Upload PDF")) {
                    Intent intent = new Intent();
                    intent.setType("application/pdf");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 101 ties the picked file to the case handled in
                    // onActivityResult.
                    startActivityForResult(Intent.createChooser(intent, "Select File"), 101);
                } else if (options[item].equals("Scan Document")) {
                    // Request code 111 has no case in onActivityResult; finishing at once hands
                    // the flow to UploadAnswersheetActivity with the paper id as "qid".
                    startActivityForResult(new Intent(QRCodeScanActivity.this, UploadAnswersheetActivity.class).putExtra("qid", questionPaperId), 111);
                    finish();

                } 
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional
     * data from it.  The <var>resultCode</var> will be
     * {@link android.app.Activity#RESULT_CANCELED} if the activity explicitly
     * returned that, didn't return any result, or crashed during its
     * operation.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String PdfPath;

        // Only a successful pick under request code 101 is acted on; a cancelled picker and any
        // other code fall through silently.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 101:
                    Uri contentpath = data.getData();
                    // The content URI's string form, not a file system path, is what the upload
                    // receives.
                    PdfPath = contentpath.toString();
                    if (AppUtility.isValidPdf(this, data.getData())) {
                        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
                        // Yes uploads the picked file and No only closes the dialog, since the
                        // dialog's buttons dismiss it on click.
                        alertDialog.setNegativeButton(R.string.no, QRCodeScanActivity::onUploadCancelled);
                        alertDialog.setNeutralButton(R.string.yes, (dialog, which) -> {
                            uploadAnswerSheet(PdfPath);
                        });
                        alertDialog.setMessage(R.string.answer_sheet_dailog);
                        android.support.v7.app.AlertDialog alert = alertDialog.create();
                        alert.show();
                    } else {
                        showMessageRes(R.string.select_valid_pdf);
                    }


                    break;
            }
        }
    }

    /**
     * Intentionally empty, because the No button needs no action beyond the dialog closing itself.
     */
    private static void onUploadCancelled(DialogInterface dialog, int which) {
    }

    private void uploadAnswerSheet(String path) {
                    showLoading();
                    // The paper id comes from the upload button click. On success the activity
                    // returns RESULT_OK and finishes; any failure shows the invalid PDF message
                    // and stays on screen.
                    new QuestionPaperService(this).submitAnswerSheet(userId, questionPaperId, path, response -> {
                        hideLoading();
                        if (response.status == 1) {
                            showMessage(getString(R.string.answer_sheet_uploaded));
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showMessageRes(R.string.select_valid_pdf);
                        }
                    });
    }

}
