/*
 * Drives the dashboard's QR scanner under Robolectric: a signed-in student's dashboard is built,
 * the scanner is reached from its QR icon, and a decoded result is handed straight to
 * handleResult. Replies registered with reply answer the network calls, and requests shows what
 * was sent, so each test checks both the screen and the outgoing query. The camera permission is
 * granted or denied on the application's shadow before the icon is clicked, and that decides
 * whether the scanner opens at all.
 */
package com.dalverix.studybuddy.student.institute;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.QRCodeScanActivity;
import com.dalverix.studybuddy.student.activity.StudentDashboardActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Scanning a question paper's QR code from the home dashboard: the camera permission, the decoded
 * paper id, the licence check and the paper's details.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeScanTest extends InstituteTestSupport {

    /**
     * Builds the dashboard for a signed-in student and returns only once the paper name from the
     * dashboard replies is on screen, so later clicks reach a fully loaded home.
     */
    private StudentDashboardActivity home() throws Exception {
        loginStudent();
        replyDashboard();
        StudentDashboardActivity home = Robolectric.buildActivity(StudentDashboardActivity.class).setup().get();
        waitUntil(() -> screen(home).contains("Unit Test 1"));
        return home;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scannedPaperShowsItsDetailsWhileTheRefusedLicenceHoldsBackSubmit() throws Exception {
        StudentDashboardActivity home = home();
        // The grant has to come before the click: with CAMERA held, the icon starts the scanner,
        // which follow then turns into the activity used below.
        Shadows.shadowOf(context()).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.imgQrCode).performClick();
        QRCodeScanActivity scan = follow(home);

        // Both replies must be registered before handleResult, because decoding the code is what
        // starts the getUser and paper-detail calls.
        reply("GET", "api.portal.example", "Institutes/getUser",
                "{\"status\":true,\"data\":{\"user_id\":99,\"status\":true,\"main_status\":true}}");
        reply("GET", "api.service.example", "questionPaper/detail",
                "{\"status\":true,\"data\":{\"id\":301,\"question_paper_name\":\"Unit Test 1\",\"total_marks\":25,\"time_in_minutes\":45,"
                        + "\"question_paper_status\":5,\"is_submition\":\"on\",\"is_submitted\":\"no\",\"assign_type\":4,\"user_id\":25,"
                        + "\"answer_sheet_status\":{\"is_enabled\":true}}}");
        // The code's text is JSON carrying questionPaperId 301, and that id reaches the detail
        // request as the questionPaperId query value checked below.
        scan.handleResult(new Result("{\"questionPaperId\":301}", null, null, BarcodeFormat.QR_CODE));
        // Waiting for a dialog that has btnok, rather than for any dialog, makes sure the latest
        // dialog is the one with the paper's details.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnok) != null);
        Dialog result = ShadowDialog.getLatestDialog();
        String shown = visibleText(result.getWindow().getDecorView());
        // From the detail reply, total_marks 25 and time_in_minutes 45 appear as "25" and "45
        // Minutes" under the name, one visible text per line.
        assertTrue(shown, shown.contains("Unit Test 1\n25\n45 Minutes"));
        assertEquals(View.GONE, result.findViewById(R.id.btnok).getVisibility());
        assertFalse(requests("get_user_license_detail_for_sb").isEmpty());
        Map<String, String> query = (Map<String, String>) requests("questionPaper/detail").get(0).get("query");
        assertEquals("301", query.get("questionPaperId"));
        // userId is 25, not the 99 of the getUser reply, so the id sent with the detail request is
        // not taken from that reply.
        assertEquals("25", query.get("userId"));

        // Cancel only dismisses the dialog and starts nothing else.
        result.findViewById(R.id.btnCancel).performClick();
        assertFalse(result.isShowing());
    }

    @Test
    public void aCodeThatIsNotAPaperIsRefused() throws Exception {
        loginStudent();
        QRCodeScanActivity scan = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
        // The text is not the JSON the scanner expects, so it is rejected with a toast before any
        // paper-detail request is made.
        scan.handleResult(new Result("https://example.org/not-a-paper", null, null, BarcodeFormat.QR_CODE));
        assertEquals(scan.getString(R.string.invalid_barcode), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("questionPaper/detail").isEmpty());
    }

    @Test
    public void withoutTheCameraTheScannerDoesNotOpen() throws Exception {
        StudentDashboardActivity home = home();
        // With CAMERA denied, the click asks the system for it instead of opening the scanner.
        Shadows.shadowOf(context()).denyPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.imgQrCode).performClick();
        // Robolectric does not answer the system's permission request, so the denied result is
        // delivered to the dashboard's callback by hand.
        home.onRequestPermissionsResult(1003, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(home.getString(R.string.allow_camera_for_scan), ShadowToast.getTextOfLatestToast());
        // only the system's permission request was started, no scanner
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Shadows.shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(null, Shadows.shadowOf(home).getNextStartedActivity());
    }
}
