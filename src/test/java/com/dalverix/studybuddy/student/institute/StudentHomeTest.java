/*
 * Covers StudentDashboardActivity for an institute student: the dashboard replies fill the home
 * fragment, the drawer either starts other screens or swaps the fragment in lnrContainer, and
 * logout clears the saved login. Most tests sign in and register the dashboard replies before
 * building the activity, then wait for known text to appear. The standard-tab tests add a second
 * standard, whose lists in each reply are matched to tabs by their order. Signed-out and
 * not-purchased states are set up through the login and the preferences before the activity is
 * built.
 */
package com.dalverix.studybuddy.student.institute;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.activity.CartActivity;
import com.dalverix.studybuddy.student.activity.MyOrderActivity;
import com.dalverix.studybuddy.student.activity.StudentDashboardActivity;
import com.dalverix.studybuddy.student.activity.SubjectDetailDashboardActivity;
import com.dalverix.studybuddy.student.fragment.DashboardFragment;
import com.dalverix.studybuddy.student.fragment.MarketPlaceFragment;
import com.dalverix.studybuddy.student.fragment.MyProfileFragment;
import com.dalverix.studybuddy.teacher.activity.SwitchProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The student's institute home: the drawer and the dashboard with standards, badges, subjects,
 * recent assessments and upcoming tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentHomeTest extends InstituteTestSupport {

    @Test
    @SuppressWarnings("unchecked")
    public void studentSeesDashboardOfTheirStandard() throws Exception {
        loginStudent();
        replyDashboard();
        StudentDashboardActivity home = Robolectric.buildActivity(StudentDashboardActivity.class).setup().get();
        // Waits for text from three separate replies, since they arrive independently and the
        // checks below read all of them.
        waitUntil(() -> screen(home).contains("Weekly Algebra") && screen(home).contains("82.5%")
                && screen(home).contains("Unit Test 1"));

        String shown = screen(home);
        assertTrue(shown, shown.contains("Mathematics"));
        assertTrue(shown, shown.contains("72.50%"));
        assertTrue(shown, shown.contains("Congratulation Gold Learner"));
        assertTrue(shown, shown.contains("Grade - 8"));
        assertTrue(shown, shown.contains("20/25"));
        assertFalse("qpStatus 2 is left out", shown.contains("Draft paper"));
        // The drawer header names both the student and the institute.
        String header = visibleText(((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0));
        assertTrue(header, header.contains("Ravi Kale") && header.contains("Sunrise School"));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.lnrContainer) instanceof DashboardFragment);
        // Subjects are asked for with instituteId 12 and userId 25.
        Map<String, String> query = (Map<String, String>) requests("subjectsWithDetails").get(0).get("query");
        assertEquals("12", query.get("instituteId"));
        assertEquals("25", query.get("userId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void drawerOpensCartOrdersProfileSwitchAndLogsOut() throws Exception {
        loginStudent();
        replyDashboard();
        StudentDashboardActivity home = Robolectric.buildActivity(StudentDashboardActivity.class).setup().get();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Signed in, the last drawer item reads Logout; signed out it reads Login and opens the
        // login screen, as a later test shows.
        assertEquals(home.getString(R.string.menu_logout), drawer.findItem(R.id.nav_dash_logout).getTitle().toString());

        // Cart, orders and profile switching each start an activity, checked by taking the next
        // started intent off the queue.
        home.onNavigationItemSelected(drawer.findItem(R.id.nav_my_cart));
        assertEquals(CartActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onNavigationItemSelected(drawer.findItem(R.id.nav_my_orders));
        assertEquals(MyOrderActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onNavigationItemSelected(drawer.findItem(R.id.nav_switch_profile));
        assertEquals(SwitchProfileActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // My profile swaps the fragment instead, which takes effect only once the main looper has
        // run.
        home.onNavigationItemSelected(drawer.findItem(R.id.nav_myprofile));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.lnrContainer) instanceof MyProfileFragment);

        // Logout asks for confirmation first; the positive button sends the logout with the user
        // id 25.
        reply("POST", "api.learnapp.example", "auth/logout", "{\"status\":true,\"data\":{\"id\":25}}");
        home.onNavigationItemSelected(drawer.findItem(R.id.nav_dash_logout));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(home::isFinishing);
        assertEquals("25", ((Map<String, String>) requests("auth/logout").get(0).get("form")).get("id"));
        // is_login is stored as the text false and Userid as an empty string; the default "x"
        // would come back had the key been removed.
        assertEquals("false", preferences().getString("is_login", ""));
        assertEquals("", preferences().getString("Userid", "x"));
    }

    @Test
    public void loggedOutTheDrawerOffersLogin() throws Exception {
        StudentDashboardActivity home = Robolectric.buildActivity(StudentDashboardActivity.class).setup().get();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Signed out, the dashboard and join-institute items are hidden from the drawer.
        assertFalse(drawer.findItem(R.id.nav_dashboard).isVisible());
        assertFalse(drawer.findItem(R.id.nav_join_institute).isVisible());
        assertEquals(home.getString(R.string.menu_login), drawer.findItem(R.id.nav_dash_logout).getTitle().toString());
        home.onNavigationItemSelected(drawer.findItem(R.id.nav_dash_logout));
        Intent login = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told it was opened from the dashboard.
        assertEquals("dashboard", login.getStringExtra("from"));
    }

    /** A signed-in student with standards 8 (Mathematics) and 9 (Chemistry). */
    private void replyTwoStandards() throws Exception {
        loginStudent();
        replyDashboard();
        // Standard 8 holds Mathematics (31) and standard 9 Chemistry (44); the overall percentage
        // of standard 9 comes back as the text null.
        reply("GET", "api.learning.example", "InstituteGroup/subjectsWithDetails", "{\"status\":true,\"data\":["
                + "{\"standard_id\":8,\"standard_name\":\"Standard - 8\",\"subjects\":[{\"subjectname\":\"Mathematics\",\"subjectid\":\"31\"}]},"
                + "{\"standard_id\":9,\"standard_name\":\"Standard - 9\",\"subjects\":[{\"subjectname\":\"Chemistry\",\"subjectid\":\"44\"}]}]}");
        reply("GET", "api.learning.example", "Assessment/studentOverAllPercent", "{\"status\":true,\"data\":["
                + "{\"standard_id\":8,\"standard_name\":\"Standard - 8\",\"percentage\":\"82.47\"},"
                + "{\"standard_id\":9,\"standard_name\":\"Standard - 9\",\"percentage\":\"null\"}]}");
    }

    @Test
    public void tappingAStandardTabShowsThatStandardsSubjects() throws Exception {
        replyTwoStandards();
        // Recent tests are matched to standards by position: the first list, empty, belongs to
        // standard 8 and the second, with Acids Test, to standard 9.
        reply("GET", "api.learning.example", "Assessment/getUserRecentTest", "{\"status\":true,\"data\":["
                + "{\"userRecentTests\":[]},{\"userRecentTests\":[{\"q_name\":\"Acids Test\",\"q_paper_id\":330,\"qpStatus\":5,"
                + "\"qp_detail\":{\"id\":330}}]}]}");
        StudentDashboardActivity home = Robolectric.buildActivity(StudentDashboardActivity.class).setup().get();
        android.support.v7.widget.RecyclerView badges = home.findViewById(R.id.badge_list);
        waitUntil(() -> screen(home).contains("Mathematics") && badges.getAdapter() != null);
        // One badge and one tab for each of the two standards.
        assertEquals(2, badges.getAdapter().getItemCount());
        android.support.v7.widget.RecyclerView tabs = home.findViewById(R.id.tab);
        assertEquals(2, tabs.getAdapter().getItemCount());
        // A short idle lets the tab views be laid out before their text is read and one of them is
        // clicked.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("8\n9\n", visibleText(tabs));
        // Child 1 is standard 9; two seconds of idle time let the subject and recent-test lists
        // redraw for it.
        tabs.getChildAt(1).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        String shown = visibleText(home.findViewById(R.id.recycleview)) + visibleText(home.findViewById(R.id.listAssessment));
        assertTrue(shown, shown.contains("Chemistry") && shown.contains("Acids Test"));
        // Mathematics is gone, so the lists were replaced rather than added to.
        assertFalse(shown, shown.contains("Mathematics"));
        // the subject card opens its dashboard for the chosen standard
        ((android.view.ViewGroup) home.findViewById(R.id.recycleview)).getChildAt(0).performClick();
        Intent subject = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(SubjectDetailDashboardActivity.class.getName(), subject.getComponent().getClassName());
        // The chosen standard travels with the subject's intent as standardId 9.
        assertEquals(9, subject.getIntExtra("standardId", 0));
    }

    @Test
    public void tappingAStandardTabShowsThatStandardsUpcomingTests() throws Exception {
        replyTwoStandards();
        reply("GET", "api.learning.example", "Assessment/getUserRecentTest", "{\"status\":true,\"data\":["
                + "{\"userRecentTests\":[]},{\"userRecentTests\":[]}]}");
        // Upcoming tests, like recent ones, come as one list per standard in reply order.
        reply("GET", "api.learning.example", "assessment/getUserUpcomingTest", "{\"status\":true,\"data\":["
                + "{\"userUpcomingTests\":[{\"q_name\":\"Weekly Algebra\",\"q_paper_id\":310,\"subject\":\"Mathematics\",\"start_date\":\"2026-12-20 10:00:00\"}]},"
                + "{\"userUpcomingTests\":[{\"q_name\":\"Acids Quiz\",\"q_paper_id\":311,\"subject\":\"Chemistry\",\"start_date\":\"2026-12-21 10:00:00\"}]}]}");
        StudentDashboardActivity home = Robolectric.buildActivity(StudentDashboardActivity.class).setup().get();
        android.support.v7.widget.RecyclerView tabs = home.findViewById(R.id.tab);
        waitUntil(() -> screen(home).contains("Weekly Algebra") && tabs.getAdapter() != null);
        // All pending replies are answered before the tab is clicked, so the list checked
        // afterwards reflects the click.
        waitForReplies();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        tabs.getChildAt(1).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        String upcoming = visibleText(home.findViewById(R.id.rcyUpComingTestData));
        assertTrue(upcoming, upcoming.contains("Acids Quiz"));
        // Only the second standard's test is shown after the switch.
        assertFalse(upcoming, upcoming.contains("Weekly Algebra"));
    }

    @Test
    public void withoutPurchaseTheDashboardItemLeadsToTheMarketplace() throws Exception {
        loginStudent();
        // commit writes the flag synchronously, so it is in place before the activity is built and
        // reads it.
        preferences().edit().putString("is_item_purchased", "false").commit();
        StudentDashboardActivity home = Robolectric.buildActivity(StudentDashboardActivity.class).setup().get();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Without a purchase the dashboard item shows the marketplace fragment and title instead
        // of the dashboard.
        home.onNavigationItemSelected(drawer.findItem(R.id.nav_dashboard));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.lnrContainer) instanceof MarketPlaceFragment);
        assertEquals(home.getString(R.string.market_place), home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void startFromTeacherSideShowsWhoIsLoggedIn() throws Exception {
        loginStudent();
        replyDashboard();
        // EXTRA_TEXT fromTS marks a start from the teacher side, which shows a dialog naming the
        // signed-in user.
        Intent intent = new Intent().putExtra(Intent.EXTRA_TEXT, "fromTS");
        Robolectric.buildActivity(StudentDashboardActivity.class, intent).setup();
        StringBuilder shown = new StringBuilder();
        // Text from every dialog shown is gathered, as the one naming the user need not be the
        // latest.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown.append(visibleText(dialog.getWindow().getDecorView()));
        }
        assertTrue(shown.toString(), shown.toString().contains("Currently you are logged in with Ravi Kale"));
    }
}
