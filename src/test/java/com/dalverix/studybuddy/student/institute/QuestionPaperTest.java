/*
 * Covers the question-paper viewer: each test registers replies for the user, signed-URL,
 * paper-detail and upload calls, opens QuestionPaperActivity for paper 301 with intent extras that
 * choose which document to show, and reads the WebView's last loaded URL to see which PDF the
 * bundled viewer was pointed at. Submission tests go through the Submit option dialog, a result
 * delivered back to the activity, and the recorded multipart upload. Download tests first place a
 * file under the data directory at the method, host and path of a signed URL; its content then
 * comes back as the download, and the copy in external storage and the view intent that follows
 * are checked.
 */
package com.dalverix.studybuddy.student.institute;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.QuestionPaperActivity;
import com.dalverix.studybuddy.teacher.activity.UploadAnswersheetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The question paper, model answer and own answer sheet, and uploading an answer sheet from the
 * paper's Submit button.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionPaperTest extends InstituteTestSupport {

    @Before
    public void student() throws Exception {
        // Every test runs as a signed-in student; some re-register questionPaper/detail to change
        // the paper's state, and the later reply is the one the activity gets.
        loginStudent();
        // FileProvider keeps the storage roots it read in a static cache, but each test has its own storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        // Write access is needed by the download tests, which save into external storage.
        Shadows.shadowOf(context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        reply("GET", "api.portal.example", "Institutes/getUser",
                "{\"status\":true,\"data\":{\"user_id\":99,\"status\":true,\"main_status\":true}}");
        // Both URLs carry a query; which one is shown depends on whether the intent asks for the
        // model answer, as the forTeacher values 0 and 1 checked below show.
        reply("GET", "api.service.example", "QuestionPaper/signedURL",
                "{\"status\":true,\"data\":{\"pdfPaperUrl\":\"https://files.example/papers/301.pdf?sig=a1\","
                        + "\"pdfKeyUrl\":\"https://files.example/keys/301.pdf?sig=k1\"}}");
        // assign_type 4 with user_id 25 is the case in which Submit appears although the licence
        // is refused.
        reply("GET", "api.service.example", "questionPaper/detail",
                "{\"status\":true,\"data\":{\"id\":301,\"question_paper_name\":\"Unit Test 1\",\"question_paper_status\":5,"
                        + "\"is_submition\":\"on\",\"is_submitted\":\"no\",\"assign_type\":4,\"user_id\":25,"
                        + "\"answer_sheet_status\":{\"is_enabled\":true}}}");
        reply("POST", "api.service.example", "QuestionPaper/answerSubmissionForAPP", "{\"status\":true,\"message\":\"Saved\"}");
    }

    /**
     * Every paper opened here is 301. Returns once the detail request has gone out and the main
     * looper has nothing queued; tests that depend on effects of the reply, such as Submit
     * becoming visible, still wait for them.
     */
    private QuestionPaperActivity open(Intent intent) {
        QuestionPaperActivity paper = Robolectric.buildActivity(QuestionPaperActivity.class, intent.putExtra("qid", 301)).setup().get();
        waitUntil(() -> !requests("questionPaper/detail").isEmpty()
                && Shadows.shadowOf(Looper.getMainLooper()).isIdle());
        return paper;
    }

    /**
     * The viewer URL carries the PDF's address encoded in its file parameter, so it is decoded
     * before matching; with nothing loaded yet the result is null, which the waits below rely on.
     */
    private static String shownPdf(QuestionPaperActivity paper) {
        return Uri.decode(Shadows.shadowOf((WebView) paper.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * The bytes always start like a PDF and only the name changes between tests, so the refusal of
     * notes.txt is decided by something other than the content.
     */
    private Intent pickedFile(String name) throws Exception {
        Path file = data.resolve(name);
        Files.write(file, "%PDF-1.4 answer pages".getBytes());
        return new Intent().setData(Uri.fromFile(file.toFile()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void studentUploadsAPickedPdfAsTheirAnswerSheet() throws Exception {
        // qp_status 5 with status ASSIGNED is a paper open for submission.
        QuestionPaperActivity paper = open(new Intent().putExtra("name", "Unit Test 1").putExtra("qp_status", 5)
                .putExtra("status", "ASSIGNED"));
        waitUntil(() -> paper.findViewById(R.id.btnSubmit).getVisibility() == View.VISIBLE);
        // The decoded URL must begin with the bundled viewer followed by the signed paper URL
        // unchanged, query included.
        assertTrue(shownPdf(paper), shownPdf(paper).startsWith("file:///android_asset/newpdf/web/viewer.html?file="
                + "https://files.example/papers/301.pdf?sig=a1"));
        // forTeacher 0 asks for the question paper itself; the model answer test below asks with
        // 1.
        assertEquals("0", ((Map<String, String>) requests("signedURL").get(0).get("query")).get("forTeacher"));
        assertEquals("Unit Test 1", paper.getSupportActionBar().getTitle().toString());
        // the licence is refused, yet a paper assigned to this student may still be submitted
        assertTrue(!requests("get_user_license_detail_for_sb").isEmpty());

        // Submit opens an option dialog; item 0 is picking a file, which starts a chooser for a
        // result.
        paper.onSubmitClick(paper.findViewById(R.id.btnSubmit));
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = Shadows.shadowOf(paper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The picked file is delivered as if the chooser had returned, and the positive button of
        // the confirmation that follows starts the upload.
        Shadows.shadowOf(paper).receiveResult(chooser, Activity.RESULT_OK, pickedFile("sheet.pdf"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for the activity to finish means the upload flow has ended and its request has
        // been recorded.
        waitUntil(paper::isFinishing);

        Map<String, Object> upload = requests("answerSubmissionForAPP").get(0);
        assertEquals("POST", upload.get("method"));
        List<Map<String, Object>> parts = (List<Map<String, Object>>) upload.get("parts");
        // Three parts: userid 25 and assessmentid 301 as plain fields, and the file under
        // studentanswer, sent as answersheet.pdf whatever the picked name (here sheet.pdf).
        assertEquals(3, parts.size());
        assertTrue(parts.toString(), parts.toString().contains("name=userid") && parts.toString().contains("value=25"));
        assertTrue(parts.toString(), parts.toString().contains("name=assessmentid") && parts.toString().contains("value=301"));
        assertTrue(parts.toString(), parts.toString().contains("name=studentanswer") && parts.toString().contains("filename=answersheet.pdf"));
        assertEquals(paper.getString(R.string.answer_sheet_uploaded), ShadowToast.getTextOfLatestToast());
        // RESULT_OK is left for whichever screen started the paper.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(paper).getResultCode());
    }

    @Test
    public void aClassWidePaperWaitsForTheRefusedLicence() throws Exception {
        // assign_type 1 without a user_id is a paper for the whole class; with the refused licence
        // its Submit stays hidden.
        reply("GET", "api.service.example", "questionPaper/detail",
                "{\"status\":true,\"data\":{\"id\":301,\"question_paper_status\":5,\"is_submition\":\"on\",\"is_submitted\":\"yes\","
                        + "\"assign_type\":1,\"answer_sheet_status\":{\"is_enabled\":true}}}");
        QuestionPaperActivity paper = open(new Intent().putExtra("qp_status", 5));
        Button submit = paper.findViewById(R.id.btnSubmit);
        // the details were read: an earlier sheet makes it "Resubmit", but it stays hidden
        waitUntil(() -> paper.getString(R.string.resubmit).contentEquals(submit.getText()));
        assertEquals(View.GONE, submit.getVisibility());
    }

    @Test
    public void aFileThatIsNotAPdfIsRefused() throws Exception {
        QuestionPaperActivity paper = open(new Intent().putExtra("qp_status", 5));
        waitUntil(() -> paper.findViewById(R.id.btnSubmit).getVisibility() == View.VISIBLE);
        paper.onSubmitClick(paper.findViewById(R.id.btnSubmit));
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = Shadows.shadowOf(paper).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(paper).receiveResult(chooser, Activity.RESULT_OK, pickedFile("notes.txt"));
        // The choice is refused straight from the result handler, before any confirmation, so the
        // upload endpoint never sees a request.
        assertEquals(paper.getString(R.string.select_valid_pdf), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("answerSubmissionForAPP").isEmpty());
    }

    @Test
    public void scanDocumentOpensThePageCamera() throws Exception {
        // qp_status 6 also leaves Submit available.
        QuestionPaperActivity paper = open(new Intent().putExtra("qp_status", 6));
        waitUntil(() -> paper.findViewById(R.id.btnSubmit).getVisibility() == View.VISIBLE);
        paper.onSubmitClick(paper.findViewById(R.id.btnSubmit));
        // Item 1 of the option dialog scans pages instead of picking a file, and hands the paper
        // id on as qid.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent scan = Shadows.shadowOf(paper).getNextStartedActivityForResult().intent;
        assertEquals(UploadAnswersheetActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(301, scan.getIntExtra("qid", 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void modelAnswerIsShownAndDownloadedToStorage() throws Exception {
        // The download of the signed key URL is answered from this file, laid out as method, host
        // and path; the sig query is not part of the path.
        Path key = data.resolve("GET").resolve("files.example").resolve("keys").resolve("301.pdf");
        Files.createDirectories(key.getParent());
        Files.write(key, "%PDF-1.4 model answer".getBytes());
        // model_answer_paper switches the viewer to the key URL and keeps Submit hidden.
        QuestionPaperActivity paper = open(new Intent().putExtra("model_answer_paper", true).putExtra("name", "Unit Test 1"));
        assertTrue(shownPdf(paper), shownPdf(paper).contains("file=https://files.example/keys/301.pdf?sig=k1"));
        assertEquals("1", ((Map<String, String>) requests("signedURL").get(0).get("query")).get("forTeacher"));
        assertEquals(View.GONE, paper.findViewById(R.id.btnSubmit).getVisibility());

        paper.onDownloadClick(paper.findViewById(R.id.btnDownload));
        // The copy's name is built from the paper id 301.
        File saved = new File(Environment.getExternalStorageDirectory(), "StudyBuddy/model_answer_paper_301.pdf");
        // The view intent is started after the file is written, so once it is queued the saved
        // copy can be read.
        waitUntil(() -> Shadows.shadowOf(paper).peekNextStartedActivity() != null);
        assertEquals("%PDF-1.4 model answer", new String(Files.readAllBytes(saved.toPath())));
        Intent view = Shadows.shadowOf(paper).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void ownAnswerSheetIsShownWithItsKeyOnceResultsAreOut() throws Exception {
        // Results are out at qp_status 7, where the student's own sheet is fetched from
        // QuestionPaper/answerSheet instead of the paper.
        reply("GET", "api.service.example", "QuestionPaper/answerSheet",
                "{\"status\":true,\"data\":{\"answerSheetUrl\":\"https://files.example/sheets/25-301.pdf?sig=s1\",\"keyName\":\"key-301\"}}");
        reply("GET", "api.service.example", "questionPaper/detail",
                "{\"status\":true,\"data\":{\"id\":301,\"question_paper_status\":7,\"is_submition\":\"on\",\"assign_type\":4,\"user_id\":25}}");
        QuestionPaperActivity paper = open(new Intent().putExtra("answer_paper", true).putExtra("qp_status", 7)
                .putExtra("isTeacherSide", false));
        waitUntil(() -> !requests("QuestionPaper/answerSheet").isEmpty() && shownPdf(paper) != null);
        // The key name is appended as anskeyname after the signed URL's own query, giving
        // ?sig=s1&anskeyname=key-301 once decoded.
        assertTrue(shownPdf(paper), shownPdf(paper).contains("file=https://files.example/sheets/25-301.pdf?sig=s1&anskeyname=key-301"));
        assertEquals(paper.getString(R.string.answer_sheet), paper.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, paper.findViewById(R.id.btnSubmit).getVisibility());
    }

    @Test
    public void anAnswerSheetUrlWithoutAQueryIsDownloadedAndOpened() throws Exception {
        // Same layout as the key file above, but this sheet's URL has no query.
        Path sheet = data.resolve("GET").resolve("files.example").resolve("sheets").resolve("25-301.pdf");
        Files.createDirectories(sheet.getParent());
        Files.write(sheet, "%PDF-1.4 answer sheet".getBytes());
        reply("GET", "api.service.example", "QuestionPaper/answerSheet",
                "{\"status\":true,\"data\":{\"answerSheetUrl\":\"https://files.example/sheets/25-301.pdf\",\"keyName\":\"key-301\"}}");
        QuestionPaperActivity paper = open(new Intent().putExtra("answer_paper", true).putExtra("qp_status", 7)
                .putExtra("isTeacherSide", false));
        waitUntil(() -> !requests("QuestionPaper/answerSheet").isEmpty() && shownPdf(paper) != null);

        paper.onDownloadClick(paper.findViewById(R.id.btnDownload));
        File saved = new File(Environment.getExternalStorageDirectory(), "StudyBuddy/answer_paper_25-301.pdf.pdf");
        waitUntil(() -> Shadows.shadowOf(paper).peekNextStartedActivity() != null);
        // Content equal to the file written above shows that the query-less URL was downloaded as
        // it stands.
        assertEquals("%PDF-1.4 answer sheet", new String(Files.readAllBytes(saved.toPath())));
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(paper).getNextStartedActivity().getAction());
    }
}
