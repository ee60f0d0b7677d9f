/*
 * Opens the join-institute dialog from the teacher's drawer and checks how it handles the entered
 * activation code. Blank input is caught on the device, while a refused code shows the server's
 * message and leaves the dialog open.
 */
package com.dalverix.studybuddy.teacher.groups;

import android.app.Dialog;
import android.widget.EditText;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Joining an institute with an activation code from the teacher's drawer: the stand-in refuses
 * every code, and the app shows the refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinInstituteTest extends TeacherTestSupport {

    @Test
    public void refusedCodeIsShownAndEmptyCodeIsCaught() {
        signInTeacher();
        TeacherDashboardActivity home = openTeacherHome();
        // The drawer item opens a dialog rather than a screen, so the test reads it as the latest
        // dialog shown.
        home.onNavigationItemSelected(menuItem(home, R.id.nav_join_institute));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.enterActivationCode);

        // Spaces alone count as empty, so the code is trimmed before the check and no verification
        // request is sent.
        code.setText("   ");
        dialog.findViewById(R.id.btnSubmitActivationCode).performClick();
        assertEquals(home.getString(R.string.enter_activation_code), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("otp/verification").isEmpty());

        // Surrounding spaces are stripped before sending, so the request's code parameter is
        // "JOIN-42".
        code.setText(" JOIN-42 ");
        dialog.findViewById(R.id.btnSubmitActivationCode).performClick();
        waitUntil(() -> "Invalid activation code.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("JOIN-42", query(requests("otp/verification").get(0)).get("code"));
        assertTrue("the code dialog stays open to try again", dialog.isShowing());
    }
}
