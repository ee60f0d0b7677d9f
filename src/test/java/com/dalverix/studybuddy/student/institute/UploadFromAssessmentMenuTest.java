/*
 * Tests uploading an answer sheet from an assessment row's overflow menu, both on the home
 * dashboard and on the subject dashboard's all-chapters page. Every test logs in through the
 * @Before method. home(), or the chapter test itself, then registers a reply holding OPEN_PAPER
 * and a successful upload reply before building the activity. chooseUpload walks the row menu, the
 * upload entry and a dialog option, and returns the intent started for a result. picked() fakes a
 * file picker's result, which the test feeds back with receiveResult before confirming the upload
 * dialog; outcomes are read from toasts and from the multipart parts of the recorded upload
 * request.
 */
package com.dalverix.studybuddy.student.institute;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.StudentDashboardActivity;
import com.dalverix.studybuddy.student.activity.SubjectDetailDashboardActivity;
import com.dalverix.studybuddy.teacher.activity.UploadAnswersheetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Uploading an answer sheet from an assessment row's menu, on the home dashboard and on a
 * subject's chapter page.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFromAssessmentMenuTest extends InstituteTestSupport {

    /** An assigned paper, open for upload by this student. */
    private static final String OPEN_PAPER = "{\"q_name\":\"Unit Test 2\",\"q_paper_id\":320,\"group_id\":5,\"qpStatus\":5,"
            + "\"action\":\"ASSIGNED\",\"marks\":25,\"qp_detail\":{\"id\":320,\"is_submition\":\"on\",\"question_paper_status\":5,"
            + "\"assign_type\":4,\"user_id\":25,\"answer_sheet_status\":{\"is_enabled\":true}}}";

    @Before
    public void student() {
        // Runs before every test: logs in, then grants write access to external storage on the app
        // context.
        loginStudent();
        Shadows.shadowOf(context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Intent picked(String name) throws Exception {
        // Writes a small file under data with the given name and returns an Intent carrying its
        // file URI as data, the shape of a picker's result. The bytes start like a PDF whatever
        // the name, so the refusal of "photo.jpg" shows the check goes by the name in the URI, not
        // by the content.
        Path file = data.resolve(name);
        Files.write(file, "%PDF-1.4 answer pages".getBytes());
        return new Intent().setData(Uri.fromFile(file.toFile()));
    }

    /** Opens the row's menu, takes "Upload answer sheet" and the given option; returns what it started. */
    private ShadowActivity.IntentForResult chooseUpload(Activity host, View rows, int option) {
        // Takes the first visible more button under rows, so the menu belongs to the first
        // assessment row shown.
        shownViews(rows, R.id.imgMore).get(0).performClick();
        tapPopupItem(host.getString(R.string.menu_upload_ansheet));
        // Option 0 leads to a chooser for picking a file and option 1 to the scanner activity, as
        // the tests check.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        // Returns and consumes the latest activity started for a result, so each call sees only
        // what its own choice started.
        return Shadows.shadowOf(host).getNextStartedActivityForResult();
    }

    private StudentDashboardActivity home() throws Exception {
        replyDashboard();
        reply("GET", "api.learning.example", "Assessment/getUserRecentTest",
                "{\"status\":true,\"data\":[{\"userRecentTests\":[" + OPEN_PAPER + "]}]}");
        reply("POST", "api.service.example", "QuestionPaper/answerSubmissionForAPP", "{\"status\":true}");
        StudentDashboardActivity home = Robolectric.buildActivity(StudentDashboardActivity.class).setup().get();
        waitUntil(() -> screen(home).contains("Unit Test 2"));
        // settle() runs pending work after the row appears, before any test starts clicking.
        settle();
        return home;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeRowUploadsAPickedPdfAndReloads() throws Exception {
        StudentDashboardActivity home = home();
        ShadowActivity.IntentForResult chooser = chooseUpload(home, home.getWindow().getDecorView(), 0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Feeding the picked file back as the chooser's result brings up a confirmation dialog,
        // and its positive button starts the upload.
        Shadows.shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, picked("sheet.pdf"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A second subjectsWithDetails request shows the dashboard reloaded after the successful
        // upload.
        waitUntil(() -> requests("subjectsWithDetails").size() == 2);
        assertEquals(home.getString(R.string.answer_sheet_uploaded), ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> parts = (List<Map<String, Object>>) requests("answerSubmissionForAPP").get(0).get("parts");
        // The multipart parts carry the paper id 320 and the user id 25.
        assertTrue(parts.toString(), parts.toString().contains("value=320") && parts.toString().contains("value=25"));
    }

    @Test
    public void homeRowRefusesAFileThatIsNotAPdf() throws Exception {
        StudentDashboardActivity home = home();
        ShadowActivity.IntentForResult chooser = chooseUpload(home, home.getWindow().getDecorView(), 0);
        Shadows.shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, picked("photo.jpg"));
        assertEquals(home.getString(R.string.select_valid_pdf), ShadowToast.getTextOfLatestToast());
        // The non-PDF is refused with select_valid_pdf before any upload request is sent.
        assertTrue(requests("answerSubmissionForAPP").isEmpty());
    }

    @Test
    public void homeRowRefusalByTheServerShowsSelectValidPdf() throws Exception {
        StudentDashboardActivity home = home();
        // Registered after home(), so for this test only it replaces the success reply. A false
        // status shows select_valid_pdf rather than the server's message.
        reply("POST", "api.service.example", "QuestionPaper/answerSubmissionForAPP", "{\"status\":false,\"message\":\"Corrupt file\"}");
        ShadowActivity.IntentForResult chooser = chooseUpload(home, home.getWindow().getDecorView(), 0);
        Shadows.shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, picked("sheet.pdf"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !requests("answerSubmissionForAPP").isEmpty()
                && home.getString(R.string.select_valid_pdf).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chapterPageUploadsAPdfOrOpensTheScanner() throws Exception {
        replySubjectDashboard();
        reply("GET", "api.learning.example", "assessment/getStudentGroupAssessment",
                "{\"status\":true,\"data\":[" + OPEN_PAPER + "]}");
        reply("POST", "api.service.example", "QuestionPaper/answerSubmissionForAPP", "{\"status\":true}");
        SubjectDetailDashboardActivity subject = Robolectric.buildActivity(SubjectDetailDashboardActivity.class, subjectIntent()).setup().get();
        waitUntil(() -> screen(subject).contains("Unit Test 2"));
        settle();
        // the "All Chapters" page, where the subject's assessments are listed
        View allChapters = null;
        // Picks the fragment whose "position" argument is 0, the all-chapters page; rows are then
        // searched only within its view.
        for (Fragment page : subject.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("position") == 0) {
                allChapters = page.getView();
            }
        }

        ShadowActivity.IntentForResult scan = chooseUpload(subject, allChapters, 1);
        // The scan option opens UploadAnswersheetActivity with the paper id 320 as "qid".
        assertEquals(UploadAnswersheetActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(320, scan.intent.getIntExtra("qid", 0));

        // The same row's menu is opened again for the pick option; the scan intent above has
        // already been consumed.
        ShadowActivity.IntentForResult chooser = chooseUpload(subject, allChapters, 0);
        Shadows.shadowOf(subject).receiveResult(chooser.intent, Activity.RESULT_OK, picked("sheet.pdf"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !requests("answerSubmissionForAPP").isEmpty()
                && subject.getString(R.string.answer_sheet_uploaded).equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> parts = (List<Map<String, Object>>) requests("answerSubmissionForAPP").get(0).get("parts");
        assertTrue(parts.toString(), parts.toString().contains("value=320"));
    }
}
