/*
 * Exercises the evaluator home's navigation drawer and its exits. The header is filled from the
 * Shared_user_data JSON stored by logInEvaluator. Drawer items are fired through the menu, and the
 * logout and exit dialogs are answered with their neutral (yes) or negative (no) button. The
 * logout test checks what logout clears: the login flags, the running session timer and the
 * background service. The photo test serves an image file from the reply directory and waits for
 * the loader to save it.
 */
package com.dalverix.studybuddy.evaluator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorDashboardFragment;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.utils.BroadcastService;

import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The evaluator home: the drawer with the user from Shared_user_data, logout from the drawer, and
 * Back on the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluatorHomeTest extends EvaluatorTestSupport {

    @Test
    public void drawerShowsTheUserAndLogoutEndsTheSession() throws Exception {
        // Logout is posted to its own host, separate from HOST.
        reply("POST", "api.learnapp.example", "auth/logout", "{\"status\":true,\"data\":{\"user_id\":16001}}");
        EvaluatorNevigationActivity home = home();
        // The stored first and last names are shown with capital initials; email and phone appear
        // as stored, and the institute name follows an "Institute: " prefix.
        assertEquals("Meera Iyer", ((TextView) home.findViewById(R.id.txt_navName)).getText().toString());
        assertEquals("meera@evaluate.example", ((TextView) home.findViewById(R.id.txt_navEmail)).getText().toString());
        assertEquals("9876500011", ((TextView) home.findViewById(R.id.txt_student_phone_number)).getText().toString());
        assertEquals("Institute: Lakeside School", ((TextView) home.findViewById(R.id.txt_navInstituteName)).getText().toString());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.lnrContainer) instanceof EvaluatorDashboardFragment);
        // A session is running when the evaluator logs out.
        EvaluatorDashboardFragment.availableTimeMillis = 60_000;
        home.startSessionTimer();

        drawer(home, R.id.nav_dash_logout_ev);
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView message = confirm.findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.message_logout), message.getText().toString());
        // button3 is the dialog's neutral button, which confirms here; button2, the negative one,
        // declines.
        confirm.findViewById(android.R.id.button3).performClick();
        waitUntil(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);

        Map<String, String> form = form(requests("auth/logout").get(0));
        // The logout form carries the stored Userid as id.
        assertEquals("16001", form.get("id"));
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), next.getComponent().getClassName());
        // Besides opening the login screen, logout stops BroadcastService.
        assertEquals(BroadcastService.class.getName(),
                Shadows.shadowOf(home.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals("false", preferences().getString("is_login", ""));
        // The "x" default tells a stored empty string from a missing key: Userid is blanked, not
        // removed.
        assertEquals("", preferences().getString("Userid", "x"));
        assertTrue(home.isFinishing());
        // The cancelled timer never times the (logged-out) session out.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
    }

    /**
     * Fires a drawer item as a tap would, then drains the main looper so the fragment switch or
     * dialog is done before the caller checks.
     */
    private static void drawer(EvaluatorNevigationActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headerPhotoIsShownAndKept() throws Exception {
        // The file sits under data at GET, then the host, then dp.png, matching the URL put into
        // Shared_user_data below.
        java.nio.file.Path photo = data.resolve("GET").resolve("cdn.example").resolve("dp.png");
        java.nio.file.Files.createDirectories(photo.getParent());
        java.nio.file.Files.write(photo, java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        String user = preferences().getString("Shared_user_data", "");
        // Adds a dp field just after user_type_id, pointing at that file on the test server,
        // before the home reads the header.
        preferences().edit().putString("Shared_user_data", user.replace("\"user_type_id\":16",
                "\"user_type_id\":16,\"dp\":\"" + System.getProperty("studybuddy.server") + "/cdn.example/dp.png\"")).commit();
        EvaluatorNevigationActivity home = home();
        // The loader keeps the fetched photo as profile_image.jpg in the app's files directory.
        java.io.File kept = new java.io.File(home.getFilesDir(), "profile_image.jpg");
        // The image loader hands its results over in batches after a short delay.
        waitUntil(() -> {
            // Each poll advances the main looper 250 ms so the delayed batch is delivered.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return kept.exists();
        });
        assertTrue(((android.widget.ImageView) home.findViewById(R.id.img_dashbord_pic)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void dashboardItemComesBackFromTheProfile() {
        EvaluatorNevigationActivity home = home();
        drawer(home, R.id.nav_myprofile_ev);
        drawer(home, R.id.nav_dashboard_ev);
        // From the profile, the Dashboard item restores the dashboard fragment, its Start icon and
        // its title.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.lnrContainer) instanceof EvaluatorDashboardFragment);
        assertEquals(android.view.View.VISIBLE, home.startSessionIcon.getVisibility());
        assertEquals(home.getString(R.string.dashboard), home.titleText.getText().toString());

        // Back on the profile does the same, without the exit prompt.
        drawer(home, R.id.nav_myprofile_ev);
        home.onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.lnrContainer) instanceof EvaluatorDashboardFragment);
        CharSequence latest = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        // The latest alert must not carry the exit message, and the activity stays open.
        assertFalse(home.getString(R.string.message_exit).equals(String.valueOf(latest)));
        assertFalse(home.isFinishing());
    }

    @Test
    public void answeringNoKeepsTheEvaluatorLoggedIn() {
        EvaluatorNevigationActivity home = home();
        drawer(home, R.id.nav_dash_logout_ev);
        // The negative button sends no logout request and leaves is_login at "true".
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requests("auth/logout").isEmpty());
        assertEquals("true", preferences().getString("is_login", ""));
        assertFalse(home.isFinishing());
    }

    @Test
    public void backOnTheDashboardAsksBeforeLeaving() {
        EvaluatorNevigationActivity home = home();
        home.onBackPressed();
        // Back on the dashboard itself raises the exit prompt instead of leaving.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.message_exit), Shadows.shadowOf(exit).getMessage().toString());
        assertFalse(home.isFinishing());
        // The negative button keeps the activity open; a second Back answered with the neutral
        // button finishes it.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
