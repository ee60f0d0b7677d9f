/*
 * Drives the teacher dashboard activity in a Robolectric run against canned server replies, then
 * checks what the screen shows and which requests go out. openHome is the shared setup for most
 * tests. It signs a teacher in and answers the upcoming, recent, notification and four ranking
 * lookups for teacher 7 and institute 12. It then builds the activity and waits for the assessment
 * counter to settle. Each test then works the screen: tabs, drawer sections, the counter shortcut,
 * the join-institute dialog and logout. The last test builds the activity itself to check a reply
 * that lands after its fragment has left. The tests expect the licence lookup to be refused, which
 * leaves isRunning false, isPaused true and licence-gated controls hidden.
 */
package com.dalverix.studybuddy.teacher.assessment;

import android.app.Dialog;
import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.fragment.MyProfileFragment;
import com.dalverix.studybuddy.teacher.activity.AssessmentListFragment;
import com.dalverix.studybuddy.teacher.activity.GroupListFragment;
import com.dalverix.studybuddy.teacher.activity.StudentListFragment;
import com.dalverix.studybuddy.teacher.fragment.TeacherAnalyticsFragment;
import com.dalverix.studybuddy.teacher.activity.SwitchProfileActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;
import com.dalverix.studybuddy.teacher.fragment.TeacherDashboardFragment;
import com.dalverix.studybuddy.teacher.fragment.UpcomingTestFragment;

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
 * The teacher's home: drawer, profile card, licence status, notification counters and the four
 * tabs, with the licence refused by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherHomeTest extends PaperJobsSupport {

    /**
     * Host key that the dashboard's GET lookups are answered on; the paths under it carry teacher
     * 7 and institute 12, and the screen must request exactly these paths to receive the replies.
     */
    static final String BACKEND = "backend.example";

    private TeacherDashboardActivity openHome() throws Exception {
        loginTeacher();
        replyActiveTeacher();
        // Upcoming and recent each carry one assessment, so the dashboard lists can later be
        // checked by name.
        reply("GET", BACKEND, "Quiz/Upcoming/teacherId/7/instituteId/12/limit/5", "{\"status\":true,\"data\":["
                + "{\"id\":31,\"name\":\"Unit test 1\",\"exam_type\":\"Default\",\"createdDate\":{\"date\":\"2026-12-20 10:00:00\"},"
                + "\"marks\":\"20\",\"status\":\"Scheduled\",\"status_id\":4}]}");
        reply("GET", BACKEND, "Quiz/Recent/teacherId/7/instituteId/12/limit/5", "{\"status\":true,\"data\":["
                + "{\"id\":32,\"name\":\"Weekly quiz\",\"exam_type\":\"Default\",\"createdDate\":{\"date\":\"2026-12-01 10:00:00\"},"
                + "\"marks\":\"10\",\"status\":\"Evaluated\",\"status_id\":7}]}");
        // The counters are array lengths: two assessment ids give 2, one submission entry gives 1,
        // and the empty reevaluation array gives 0.
        reply("GET", BACKEND, "notification/total/teacherId/7", "{\"status\":true,\"data\":{\"assessment\":[31,32],"
                + "\"submission\":[{\"assessment_id\":32,\"submission_id\":5}],\"reevaluation\":[]}}");
        reply("GET", BACKEND, "Student/TopPerforming/teacherId/7/instituteId/12/limit/5", "{\"status\":true,\"data\":[{\"name\":\"Ravi\",\"percentage\":\"91\"}]}");
        reply("GET", BACKEND, "Student/PoorPerforming/teacherId/7/instituteId/12/limit/5", "{\"status\":true,\"data\":[{\"name\":\"Meena\",\"percentage\":\"35\"}]}");
        reply("GET", BACKEND, "TeacherGroup/TopPerforming/teacherId/7/instituteId/12/limit/5", "{\"status\":true,\"data\":[{\"displayName\":\"Class 7-A\",\"percentage\":\"82\"}]}");
        reply("GET", BACKEND, "TeacherGroup/PoorPerforming/teacherId/7/instituteId/12/limit/5", "{\"status\":true,\"data\":[{\"displayName\":\"Class 7-C\",\"percentage\":\"41\"}]}");
        // setup() runs create, start and resume, so every lookup above is issued before the wait
        // begins.
        TeacherDashboardActivity home = Robolectric.buildActivity(TeacherDashboardActivity.class).setup().get();
        // Waiting on the counter text rather than a fixed delay guarantees the notification reply
        // has been applied before any test reads the screen.
        waitUntil(() -> "2".contentEquals(((TextView) home.findViewById(R.id.txt_assasemeent_count)).getText()));
        return home;
    }

    /** Opens a drawer section and lets its replies arrive, as a user reads each section. */
    private void select(TeacherDashboardActivity home, int itemId) throws Exception {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Calls the selection handler directly with the item taken from the drawer's own menu
        // instead of performing a tap on the drawer.
        home.onNavigationItemSelected(drawer.getMenu().findItem(itemId));
        waitForReplies();
    }

    @Test
    public void homeShowsProfileCountersAndTheFourTabs() throws Exception {
        TeacherDashboardActivity home = openHome();
        assertEquals("Asha Rao", ((TextView) home.findViewById(R.id.txt_teacher_name)).getText().toString());
        // The submission counter reads 1 from the single submission entry, and the empty
        // reevaluation array yields 0.
        assertEquals("1", ((TextView) home.findViewById(R.id.txt_submission_count)).getText().toString());
        assertEquals("0", ((TextView) home.findViewById(R.id.txt_reevolution_count)).getText().toString());
        // The drawer header shows the stored user.
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // getHeaderView(0) is the drawer's first header; gathering its visible text into one
        // string lets a single check cover name, email, phone and school.
        String header = visibleText(drawer.getHeaderView(0));
        assertTrue(header, header.contains("Asha Rao") && header.contains("asha@school.example")
                && header.contains("9800012345") && header.contains("Hill School"));

        // Counters being set does not mean the lists are drawn, so this waits again for the names
        // from the upcoming and recent replies.
        waitUntil(() -> screen(home).contains("Unit test 1") && screen(home).contains("Weekly quiz"));
        // The licence is refused: not running, paused; so the upcoming tab offers no new test.
        assertFalse(home.isRunning);
        assertTrue(home.isPaused);
        // At least one licence request must have been sent, so the paused state follows a real
        // round trip rather than a check that never ran.
        assertTrue(requests("Licenses/get_user_license_detail_for_sb").size() > 0);

        TabLayout tabs = home.findViewById(R.id.tabs);
        // Tab index 2 shows group rankings with the top list first; the add-group control stays
        // hidden under the refused licence, and poorgrouptab switches to the poor-performing
        // reply.
        tabs.getTabAt(2).select();
        waitUntil(() -> screen(home).contains("Class 7-A"));
        assertEquals(View.GONE, home.findViewById(R.id.addgroup).getVisibility());
        home.findViewById(R.id.poorgrouptab).performClick();
        waitUntil(() -> screen(home).contains("Class 7-C"));

        // Tab index 3 shows student rankings; the reply's percentage "91" is rendered with a
        // percent sign as "91%".
        tabs.getTabAt(3).select();
        waitUntil(() -> screen(home).contains("Ravi") && screen(home).contains("91%"));
        home.findViewById(R.id.poorstudenttab).performClick();
        waitUntil(() -> screen(home).contains("Meena"));
    }

    @Test
    public void drawerOpensEachSectionAndBackReturnsHome() throws Exception {
        TeacherDashboardActivity home = openHome();
        select(home, R.id.nav_assessment);
        assertEquals(home.getString(R.string.title_assessment), home.getSupportActionBar().getTitle().toString());
        // current reads whichever fragment sits in lnrContainer, so the instanceof check tells
        // which section is showing.
        assertTrue(current(home) instanceof AssessmentListFragment);
        // Back from a section must restore the dashboard fragment and its title; waitUntil allows
        // the fragment change to complete after the call returns.
        home.onBackPressed();
        waitUntil(() -> current(home) instanceof TeacherDashboardFragment);
        assertEquals(home.getString(R.string.dashboard), home.getSupportActionBar().getTitle().toString());

        // The three arrays are read in parallel: item i must open section i under title i, so they
        // must keep the same order and length.
        int[] items = {R.id.nav_groups, R.id.nav_students, R.id.nav_analytics, R.id.nav_myprofile};
        Class<?>[] sections = {GroupListFragment.class, StudentListFragment.class, TeacherAnalyticsFragment.class, MyProfileFragment.class};
        int[] titles = {R.string.title_groups, R.string.students, R.string.title_analytics, R.string.my_profile};
        for (int i = 0; i < items.length; i++) {
            select(home, items[i]);
            assertTrue(sections[i].isInstance(current(home)));
            assertEquals(home.getString(titles[i]), home.getSupportActionBar().getTitle().toString());
        }

        // Switch profile starts another activity instead of replacing the fragment, so the check
        // reads the next started intent.
        select(home, R.id.nav_switch_profile);
        assertEquals(SwitchProfileActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void counterOpensTheListWithItsUnreadAssessments() throws Exception {
        TeacherDashboardActivity home = openHome();
        // The list holds assessment 31, which is among the notification's unread ids, and 40,
        // which is not. The reply only has to exist before the counter is clicked.
        reply("GET", PAPERS, "questionPaper/all", "{\"status\":true,\"data\":["
                + "{\"id\":31,\"name\":\"Unit test 1\",\"exam_type\":\"Default\",\"marks\":\"20\",\"status\":\"Scheduled\",\"status_id\":4},"
                + "{\"id\":40,\"name\":\"Old test\",\"exam_type\":\"Default\",\"marks\":\"20\",\"status\":\"Completed\",\"status_id\":9}]}");
        home.findViewById(R.id.assessment_notification_linear).performClick();
        waitUntil(() -> current(home) instanceof AssessmentListFragment);
        assertEquals(home.getString(R.string.title_assessment), home.getSupportActionBar().getTitle().toString());
        waitUntil(() -> screen(home).contains("Old test"));
        TextView unread = (TextView) withText(home.getWindow().getDecorView(), "Unit test 1");
        TextView read = (TextView) withText(home.getWindow().getDecorView(), "Old test");
        // Unread marking is carried by typeface alone: 31 is drawn bold and 40 normal.
        assertEquals(Typeface.BOLD, unread.getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, read.getTypeface().getStyle());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void joinInstituteNeedsACodeAndTheStandInRefusesIt() throws Exception {
        TeacherDashboardActivity home = openHome();
        select(home, R.id.nav_join_institute);
        Dialog join = ShadowDialog.getLatestDialog();
        // Submitting with the field empty only raises a toast; no verification request is sent.
        join.findViewById(R.id.btnSubmitActivationCode).performClick();
        assertEquals(home.getString(R.string.enter_activation_code), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("otp/verification").isEmpty());

        ((EditText) join.findViewById(R.id.enterActivationCode)).setText(" AB12CD ");
        join.findViewById(R.id.btnSubmitActivationCode).performClick();
        // The server's refusal text is shown as a toast, and the dialog remains open afterwards.
        waitUntil(() -> "Invalid activation code.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("AB12CD", ((Map<String, String>) requests("otp/verification").get(0).get("query")).get("code"));
        assertTrue(join.isShowing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void logoutAsksThenClearsTheSession() throws Exception {
        TeacherDashboardActivity home = openHome();
        // Logout is a POST to a separate host; the reply's user_id matches the signed-in teacher
        // 7.
        reply("POST", "api.learnapp.example", "auth/logout", "{\"status\":true,\"data\":{\"id\":70,\"user_id\":7}}");
        select(home, R.id.nav_dash_logout);
        Dialog ask = ShadowDialog.getLatestDialog();
        // button2 is the dialog's negative button; choosing it must leave the logout path
        // untouched.
        ask.findViewById(android.R.id.button2).performClick();
        assertTrue(requests("auth/logout").isEmpty());

        select(home, R.id.nav_dash_logout);
        // button3 is the neutral button, which here confirms. Confirming finishes the activity,
        // posts id 7 as a form field, stores is_login as "false" and starts the login screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        waitUntil(home::isFinishing);
        assertEquals("7", ((Map<String, String>) requests("auth/logout").get(0).get("form")).get("id"));
        assertEquals("false", preferences().getString("is_login", ""));
        assertEquals(MainLoginActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUpcomingReplyAfterItsTabIsGoneIsHarmless() throws Exception {
        loginTeacher();
        replyActiveTeacher();
        String upcomingPath = "Quiz/Upcoming/teacherId/7/instituteId/12/limit/5";
        // An empty upcoming list suffices, because only the timing of the reply matters here.
        reply("GET", BACKEND, upcomingPath, "{\"status\":true,\"data\":[]}");
        TeacherDashboardActivity home = Robolectric.buildActivity(TeacherDashboardActivity.class).setup().get();
        waitForReplies();
        UpcomingTestFragment tab = upcoming(home);
        // Counts the upcoming requests so far, so the helper can wait for exactly one more: the
        // one loadUpcomingTests issues.
        int asked = requests(upcomingPath).size();
        // The load the dashboard starts once the licence check returns; its reply comes after the tab is gone.
        tab.loadUpcomingTests(home);
        // The helper receives the fragment class, the path and the expected request count.
        // Afterwards the activity must still be alive, meaning the late reply did no harm.
        leaveBeforeReplies(home, UpcomingTestFragment.class, upcomingPath, asked + 1);
        assertFalse(home.isFinishing());
    }

    /**
     * Scans every fragment in the activity's manager and returns the first UpcomingTestFragment.
     * It returns null when none is attached, which makes the caller fail on loadUpcomingTests.
     */
    private static UpcomingTestFragment upcoming(TeacherDashboardActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UpcomingTestFragment) {
                return (UpcomingTestFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Returns the fragment currently placed in lnrContainer, the container the drawer sections
     * replace.
     */
    private static Fragment current(TeacherDashboardActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.lnrContainer);
    }
}
