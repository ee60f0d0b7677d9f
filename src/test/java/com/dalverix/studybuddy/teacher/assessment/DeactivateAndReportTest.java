/*
 * Covers two row-menu actions of the teacher's assessment list, each started by opening a row's
 * menu and tapping an item by its title. Deactivation goes through a confirm dialog: cancelling
 * sends nothing, while confirming posts the paper id and the teacher's user id and then reloads
 * the list. Report download needs storage permission and asks the server for a zip address. It
 * saves the fetched bytes under external storage, named after the paper id, and does not fetch the
 * file again once it exists. A denied permission or a refused report leaves no file.
 */
package com.dalverix.studybuddy.teacher.assessment;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 13: from the assessment list's row menu, deactivating an assessment (confirm, deactivate
 * request) and downloading an external exam's report (its address, the file saved, the saved
 * path shown).
 */
@RunWith(RobolectricTestRunner.class)
public class DeactivateAndReportTest extends PaperJobsSupport {

    /**
     * A default-type paper with id 41 in the generated state; the deactivate test expects this id
     * in its form.
     */
    private static final String GENERATED = "{\"id\":41,\"name\":\"Unit test 1\",\"exam_type\":\"Default\",\"marks\":\"20\","
            + "\"status\":\"Generated\",\"status_id\":2}";
    /**
     * A completed external paper with id 43; the report test expects this id in the query and in
     * the saved file name.
     */
    private static final String COMPLETED = "{\"id\":43,\"name\":\"Term exam\",\"exam_type\":\"External\",\"marks\":\"80\","
            + "\"status\":\"Completed\",\"status_id\":9}";

    @Test
    @SuppressWarnings("unchecked")
    public void teacherDeactivatesAnAssessmentAfterConfirming() throws Exception {
        // The user status check has to be answered before the list's wait in openAssessmentList
        // can finish.
        replyActiveTeacher();
        TeacherDashboardActivity home = openAssessmentList(GENERATED);
        openRowMenu(home, 0);
        tapPopupItem(home.getString(R.string.deactivate));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancelling must dismiss the dialog without any request; the deactivate reply is
        // registered only afterwards, so a stray request would be caught by the empty check.
        confirm.findViewById(R.id.btnCancel).performClick();
        assertTrue(!confirm.isShowing());
        assertTrue(requests("assessment/deactivate").isEmpty());

        reply("POST", PAPERS, "assessment/deactivate", "{\"status\":true,\"message\":\"Deactivated\"}");
        openRowMenu(home, 0);
        tapPopupItem(home.getString(R.string.deactivate));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // A second list request shows that a successful deactivation reloads the assessments.
        waitUntil(() -> requests("questionPaper/all").size() == 2);
        Map<String, String> form = (Map<String, String>) requests("assessment/deactivate").get(0).get("form");
        assertEquals("41", form.get("assessment_id"));
        // updated_by is the logged-in Userid "7" from loginTeacher, not a value from the row.
        assertEquals("7", form.get("updated_by"));
        assertEquals(home.getString(R.string.deactive_assessment_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reportIsDownloadedOnceAndItsPathShown() throws Exception {
        replyActiveTeacher();
        // Permission is granted up front so the download runs at once instead of stopping at a
        // permission prompt.
        Shadows.shadowOf(context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        reply("GET", PAPERS, "QuestionPaperEvaluation/externalReport",
                "{\"status\":true,\"zip_path\":\"https://files.example/reports/term-43.zip\"}");
        // The bytes begin like a zip header but are otherwise arbitrary; the test only compares
        // them byte for byte.
        byte[] zip = {'P', 'K', 3, 4, 1, 2, 3, 4, 5, 6};
        // The file is placed under data by method, host and path, the same layout replyWhen uses,
        // so a GET to the reply's zip address is answered with these bytes.
        Path served = data.resolve("GET/files.example/reports/term-43.zip");
        Files.createDirectories(served.getParent());
        Files.write(served, zip);
        TeacherDashboardActivity home = openAssessmentList(COMPLETED);
        openRowMenu(home, 0);
        tapPopupItem(home.getString(R.string.download_report));
        // The expected target is the StudyBuddy folder under external storage, named
        // External_Reports_ plus the paper id, so 43 gives External_Reports_43.zip.
        File saved = new File(Environment.getExternalStorageDirectory(), "StudyBuddy/External_Reports_43.zip");
        // The success message and the saved path are shown together, separated by a newline.
        waitUntil(() -> screen(home).contains(home.getString(R.string.report_download) + "\n" + saved.getPath()));
        assertEquals("43", ((Map<String, String>) requests("externalReport").get(0).get("query")).get("questionPaperId"));
        assertArrayEquals(zip, Files.readAllBytes(saved.toPath()));
        // The zip fetch count is noted so the second download can be shown not to fetch it again.
        int fetched = requests("reports/term-43.zip").size();

        openRowMenu(home, 0);
        tapPopupItem(home.getString(R.string.download_report));
        // On the second try the report address is requested again, but the existing file makes the
        // app toast already_downloaded and skip the fetch.
        waitUntil(() -> home.getString(R.string.already_downloaded).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, requests("externalReport").size());
        assertEquals(fetched, requests("reports/term-43.zip").size());
    }

    @Test
    public void deniedStorageOrARefusedReportSavesNothing() throws Exception {
        replyActiveTeacher();
        TeacherDashboardActivity home = openAssessmentList(COMPLETED);
        openRowMenu(home, 0);
        tapPopupItem(home.getString(R.string.download_report));
        // Without a grant, tapping the item asks for permission; the test then delivers a denial
        // for request code 1003 itself, and the app must toast and send no report request.
        home.onRequestPermissionsResult(1003, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(home.getString(R.string.grant_storage_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("externalReport").isEmpty());

        Shadows.shadowOf(context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The report request now succeeds at the transport level but the server refuses it. Its
        // message is toasted as given, and no file may appear.
        reply("GET", PAPERS, "QuestionPaperEvaluation/externalReport", "{\"status\":false,\"message\":\"Report not ready yet\"}");
        openRowMenu(home, 0);
        tapPopupItem(home.getString(R.string.download_report));
        waitUntil(() -> "Report not ready yet".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "StudyBuddy/External_Reports_43.zip").exists());
    }
}
