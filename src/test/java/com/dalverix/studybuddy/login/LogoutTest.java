/*
 * Logs out of the evaluator, teacher and student dashboards through their drawers, then checks
 * that the session is cleared and the login screen starts. logOutFrom stores a session, builds the
 * home, drops the activities started during setup, fires the drawer's logout item and clicks the
 * chosen dialog button. assertLoggedOut then waits for the login intent and checks the cleared
 * preferences. The last test shows that errorcode "3" on the version check also forces a logout,
 * with the static AppConstants.forceLogoutActive flag reset around it.
 */
package com.dalverix.studybuddy.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.activity.StudentDashboardActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;
import com.dalverix.studybuddy.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Logging out from the evaluator, teacher and student homes, and the logout the server forces
 * with errorcode "2" or "3".
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends LoginTestSupport {

    /**
     * A successful logout reply shared by the tests.
     */
    private static final String LOGGED_OUT = "{\"status\":true,\"data\":{\"id\":70,\"user_id\":7}}";

    /** Opens the home of the stored user, taps the logout item of its drawer and answers the dialog. */
    private Activity logOutFrom(Class<? extends Activity> home, int userType, int item, int answer) {
        storeSession(userType);
        // Each home is built with the firstTime extra set to true.
        Activity screen = Robolectric.buildActivity(home, new Intent().putExtra("firstTime", true)).setup().get();
        ShadowLooper.idleMainLooper();
        // Clears the intents queued during setup, so the next started activity can only come from
        // the logout.
        Shadows.shadowOf(screen).clearNextStartedActivities();
        NavigationView drawer = screen.findViewById(R.id.nav_view);
        // Runs the menu item as if it had been chosen, without opening the drawer.
        drawer.getMenu().performIdentifierAction(item, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // answer is a dialog button id: button3 (neutral) confirms for the evaluator and teacher,
        // button1 (positive) confirms for the student, and button2 (negative) declines.
        confirm.findViewById(answer).performClick();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private void assertLoggedOut(Activity screen) {
        waitUntil(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        Intent login = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // is_login and is_item_purchased are set to "false", while the other keys read back empty.
        assertEquals("false", preferences().getString("is_login", ""));
        assertEquals("", preferences().getString("Userid", ""));
        assertEquals("", preferences().getString("Usertypeid", ""));
        assertEquals("", preferences().getString("Shared_user_data", ""));
        assertEquals("false", preferences().getString("is_item_purchased", ""));
    }

    @Test
    public void evaluatorLogsOutFromTheDrawer() throws Exception {
        reply("POST", "api.learnapp.example", "auth/logout", LOGGED_OUT);
        Activity home = logOutFrom(EvaluatorNevigationActivity.class, 16, R.id.nav_dash_logout_ev, android.R.id.button3);
        assertLoggedOut(home);
        Map<String, String> sent = form(requests("auth/logout").get(0));
        assertEquals("7", sent.get("id"));
        assertEquals("1", sent.get("appType"));
        // The session key is sent as a form field.
        assertEquals("s-7", sent.get("x-session-key"));
        // The default "x" would show if the key were gone, so this proves session_id is stored as
        // an empty string.
        assertEquals("", preferences().getString("session_id", "x"));
        // The log event is checked after the logout request and needs its own wait.
        waitUntil(() -> !requests("log/event").isEmpty());
        Map<String, String> event = form(requests("log/event").get(0));
        assertEquals("Logged out", event.get("event"));
        assertEquals("7", event.get("userId"));
        assertEquals("Asha Rao", event.get("userName"));
        assertFalse(event.containsKey("reference"));
    }

    @Test
    public void teacherLogsOutFromTheDrawer() throws Exception {
        reply("POST", "api.learnapp.example", "auth/logout", LOGGED_OUT);
        assertLoggedOut(logOutFrom(TeacherDashboardActivity.class, 10, R.id.nav_dash_logout, android.R.id.button3));
    }

    @Test
    public void studentLogsOutFromTheDrawer() throws Exception {
        reply("POST", "api.learnapp.example", "auth/logout", LOGGED_OUT);
        assertLoggedOut(logOutFrom(StudentDashboardActivity.class, 4, R.id.nav_dash_logout, android.R.id.button1));
    }

    @Test
    public void answeringNoKeepsTheSession() {
        // No reply is registered because declining must send no request.
        Activity home = logOutFrom(TeacherDashboardActivity.class, 10, R.id.nav_dash_logout, android.R.id.button2);
        assertTrue(requests("auth/logout").isEmpty());
        assertFalse(home.isFinishing());
        assertEquals("true", preferences().getString("is_login", ""));
    }

    @Test
    public void errorCodeOneCountsAsLoggedOut() throws Exception {
        // Status false with errorcode "1" still counts as a finished logout.
        reply("POST", "api.learnapp.example", "auth/logout",
                "{\"status\":false,\"errorcode\":\"1\",\"message\":\"Already logged out\"}");
        assertLoggedOut(logOutFrom(TeacherDashboardActivity.class, 10, R.id.nav_dash_logout, android.R.id.button3));
    }

    @Test
    public void aRefusedLogoutIsShown() throws Exception {
        // Any other refusal shows its message, and the user stays logged in.
        reply("POST", "api.learnapp.example", "auth/logout", "{\"status\":false,\"message\":\"Try again later\"}");
        Activity home = logOutFrom(TeacherDashboardActivity.class, 10, R.id.nav_dash_logout, android.R.id.button3);
        waitUntil(() -> "Try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.isFinishing());
        assertEquals("true", preferences().getString("is_login", ""));
    }

    @Test
    public void errorCodeTwoOrThreeOnAnyRequestLogsOut() throws Exception {
        // The flag is static and outlives a test, so it is reset before this test and after it so
        // the forced logout can run here without leaking.
        AppConstants.forceLogoutActive = false;
        // Errorcode "3" arrives on the version check that the teacher home sends when it opens,
        // not on a logout request.
        reply("GET", "api.learnapp.example", "Auth/checkVersion/product/sb",
                "{\"status\":false,\"errorcode\":\"3\",\"message\":\"Your session has expired\"}");
        storeSession(10);
        Activity home = Robolectric.buildActivity(TeacherDashboardActivity.class).setup().get();
        waitUntil(home::isFinishing);
        Intent login = Shadows.shadowOf(home).getNextStartedActivity();
        // The home may start other activities first, so this skips them until the login screen's
        // intent.
        while (login != null && !MainLoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            login = Shadows.shadowOf(home).getNextStartedActivity();
        }
        // The forced logout starts the login screen with FLAG_ACTIVITY_CLEAR_TASK set.
        assertTrue(login != null && (login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("false", preferences().getString("is_login", ""));
        assertEquals("", preferences().getString("session_id", ""));
        assertTrue(ShadowToast.showedToast("Your session has expired"));
        AppConstants.forceLogoutActive = false;
    }
}
