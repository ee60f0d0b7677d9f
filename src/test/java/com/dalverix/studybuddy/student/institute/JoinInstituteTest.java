/*
 * Drives the join-institute dialog of the student dashboard. openJoinDialog selects the drawer
 * item and checks that the newest dialog shows the join title; each test then enters a code or
 * leaves it empty and presses submit. The first test checks that the code goes out in the
 * verification query and that a refused code is toasted, keeps the dialog open and sends no join
 * request. The second checks that an empty code stops at a toast with no request.
 */
package com.dalverix.studybuddy.student.institute;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.StudentDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Joining an institute with an activation code from the student drawer. The stand-in backend
 * refuses every code, and the app shows the refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinInstituteTest extends InstituteTestSupport {

    private Dialog openJoinDialog(StudentDashboardActivity home) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Calls the selection listener directly with the menu item, so no drawer has to be opened
        // or animated.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_join_institute));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text is gathered from the decor view, so the title is found wherever the dialog lays
        // it out.
        assertTrue(visibleText(dialog.getWindow().getDecorView()).contains(home.getString(R.string.join_institute)));
        return dialog;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCodeIsCheckedAndTheRefusalShown() throws Exception {
        loginStudent();
        replyDashboard();
        StudentDashboardActivity home = Robolectric.buildActivity(StudentDashboardActivity.class).setup().get();
        Dialog dialog = openJoinDialog(home);
        ((EditText) dialog.findViewById(R.id.enterActivationCode)).setText("SUN-4821");
        dialog.findViewById(R.id.btnSubmitActivationCode).performClick();
        // The refusal toast appears only after the verification reply arrives, so the request log
        // is read after waiting for it.
        waitUntil(() -> "Invalid activation code.".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> query = (Map<String, String>) requests("otp/verification").get(0).get("query");
        assertEquals("SUN-4821", query.get("code"));
        // refused: the dialog stays for another try and nothing is unlocked
        assertTrue(dialog.isShowing());
        assertTrue(requests("changeJoinInstitute").isEmpty());
    }

    @Test
    public void anEmptyCodeIsNotSent() throws Exception {
        loginStudent();
        replyDashboard();
        StudentDashboardActivity home = Robolectric.buildActivity(StudentDashboardActivity.class).setup().get();
        Dialog dialog = openJoinDialog(home);
        // No text was entered, so the button must stop at the enter-code toast without calling the
        // server.
        dialog.findViewById(R.id.btnSubmitActivationCode).performClick();
        assertEquals(home.getString(R.string.enter_activation_code), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("otp/verification").isEmpty());
    }
}
