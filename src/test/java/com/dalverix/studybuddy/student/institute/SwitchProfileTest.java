/*
 * Opens the profile switcher from the student drawer and checks how it lists profiles, switches to
 * another one or is refused. Each test registers the getProfiles and setDefaultProfile replies
 * first. openFromDrawer then logs in, builds the home dashboard, selects the switch-profile drawer
 * item and follows the activity that was started. A successful switch is judged by the next
 * started activity and by the shared preferences the app rewrites. A refusal or an empty list is
 * judged by the toast and the visible views.
 */
package com.dalverix.studybuddy.student.institute;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.StudentDashboardActivity;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.teacher.activity.SwitchProfileActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Switching to another of the user's profiles from the student drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchProfileTest extends InstituteTestSupport {

    /**
     * These are two profiles of one person: the primary at Sunrise School (user 25), and a second
     * at Lakeside Academy (user 26, institute 14, organisation 5), which the switch test picks.
     */
    private static final String PROFILES = "{\"status\":true,\"message\":["
            + "{\"user_id\":25,\"user_type_id\":4,\"name\":\"Ravi Kale\",\"institute_id\":12,\"organization_id\":3,"
            + "\"institute_name\":\"Sunrise School\",\"is_primary\":1},"
            + "{\"user_id\":26,\"user_type_id\":4,\"name\":\"Ravi S Kale\",\"phone\":\"9811111111\",\"institute_id\":14,"
            + "\"organization_id\":5,\"institute_name\":\"Lakeside Academy\",\"is_primary\":0}]}";

    private SwitchProfileActivity openFromDrawer() throws Exception {
        loginStudent();
        replyDashboard();
        StudentDashboardActivity home = Robolectric.buildActivity(StudentDashboardActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Calls the drawer handler directly instead of opening the drawer; follow(home) then
        // returns the activity that handler started.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_switch_profile));
        return follow(home);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void studentSwitchesToTheirProfileAtAnotherInstitute() throws Exception {
        reply("GET", "backend.example", "user/getProfiles", PROFILES);
        reply("POST", "backend.example", "user/setDefaultProfile", "{\"status\":true,\"message\":\"Profile switched\"}");
        SwitchProfileActivity profiles = openFromDrawer();
        waitUntil(() -> screen(profiles).contains("Lakeside Academy"));
        // Rows show the name, then the institute, in the reply's order, so the list's second child
        // is the Lakeside profile.
        assertTrue(screen(profiles), screen(profiles).contains("Ravi Kale\nSunrise School\nRavi S Kale\nLakeside Academy"));
        Map<String, String> asked = (Map<String, String>) requests("user/getProfiles").get(0).get("query");
        // Profiles are requested with the logged-in user's id 25 and user type 4.
        assertEquals("25", asked.get("id"));
        assertEquals("4", asked.get("userTypeId"));

        View other = ((android.support.v7.widget.RecyclerView) profiles.findViewById(R.id.recyclerView)).getChildAt(1);
        other.performClick();
        waitUntil(() -> Shadows.shadowOf(profiles).peekNextStartedActivity() != null);
        // The switch posts the chosen profile's user, institute and organisation ids as form
        // fields.
        Map<String, String> form = (Map<String, String>) requests("user/setDefaultProfile").get(0).get("form");
        assertEquals("26", form.get("user_id"));
        assertEquals("14", form.get("institute_id"));
        assertEquals("5", form.get("organization_id"));

        Intent next = Shadows.shadowOf(profiles).getNextStartedActivity();
        assertEquals(StudentDashboardActivity.class.getName(), next.getComponent().getClassName());
        // After the switch, the user id and institute come from the new profile and the
        // organisation is stored as an int. The session id stays the one from logging in as user
        // 25.
        assertEquals("26", preferences().getString("Userid", ""));
        assertEquals("14", preferences().getString("institute_id", ""));
        assertEquals(5, preferences().getInt("organizationSessionId", 0));
        assertEquals("s-25", preferences().getString("session_id", ""));
        UserData user = new Gson().fromJson(preferences().getString("Shared_user_data", ""), UserData.class);
        assertEquals("Lakeside Academy", user.getData().getInstituteName());
        // The stored user data is rebuilt from the chosen profile, and the name "Ravi S Kale"
        // yields "S" as its last name.
        assertEquals("S", user.getData().getLastName());
    }

    @Test
    public void aRefusedSwitchKeepsTheSession() throws Exception {
        reply("GET", "backend.example", "user/getProfiles", PROFILES);
        reply("POST", "backend.example", "user/setDefaultProfile", "{\"status\":false,\"message\":\"Profile not active\"}");
        SwitchProfileActivity profiles = openFromDrawer();
        waitUntil(() -> screen(profiles).contains("Lakeside Academy"));
        ((android.support.v7.widget.RecyclerView) profiles.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        // A refusal shows the server's message as a toast and leaves the stored user id at 25.
        waitUntil(() -> "Profile not active".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("25", preferences().getString("Userid", ""));
    }

    @Test
    public void withoutOtherProfilesTheEmptyTextShows() throws Exception {
        reply("GET", "backend.example", "user/getProfiles", "{\"status\":false,\"message\":\"No profiles\"}");
        SwitchProfileActivity profiles = openFromDrawer();
        // A false status shows the empty text and hides the list.
        waitUntil(() -> profiles.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profiles.findViewById(R.id.recyclerView).getVisibility());
    }
}
