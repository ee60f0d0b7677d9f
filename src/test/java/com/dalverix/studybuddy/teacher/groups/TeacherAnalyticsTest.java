package com.dalverix.studybuddy.teacher.groups;

import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.SubjectAnalyticsListActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The teacher's analytics overview, opened from the drawer: five counters and four cards that
 * load their lists when opened.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherAnalyticsTest extends TeacherTestSupport {

    @Test
    public void countersAndCardsShowTheTeachersFigures() throws Exception {
        reply("GET", ANALYTICS, "TeacherSbPerformance/sBTeacherInfo/instituteId/12/teacherId/7",
                "{\"status\":true,\"data\":{\"all_groups\":4,\"total_tests\":9,\"total_evaluated_tests\":6,"
                        + "\"testCompleted\":7,\"avg_result\":72.5}}");
        reply("GET", ANALYTICS, "TeacherSbPerformance/topGroupStudentOfTeacher/instituteId/12/teacherId/7",
                "{\"status\":true,\"data\":{\"studentList\":[{\"student_id\":\"41\",\"student_name\":\"Ravi\","
                        + "\"standard\":\"8th\",\"avg_result\":\"88\"}],\"groupList\":[]}}");
        reply("GET", ANALYTICS, "TeacherSbPerformance/sBTeacherSubjectInfo/instituteId/12/teacherId/7",
                "{\"status\":true,\"data\":[{\"subject_id\":\"5\",\"standard_id\":\"8\",\"subject\":\"Physics\","
                        + "\"standard\":\"8th\",\"all_groups\":\"2\",\"avg_result\":\"64\",\"total_evaluated_tests\":3}]}");
        reply("GET", ANALYTICS, "TeacherSbPerformance/upComingTest/instituteId/12/quePaperStatus/4/teacherId/7/limit/5",
                "{\"status\":true,\"data\":[{\"id\":703,\"name\":\"Motion quiz\",\"availableFrom\":{\"date\":\"2026-12-20 10:00:00\"}}]}");
        TeacherDashboardActivity home = openAnalytics();
        View page = home.findViewById(R.id.lnrContainer);
        // Waiting on the total-test counter means the counters reply has been handled; the other
        // four counters come from the same reply, so they are checked straight after without
        // waiting again.
        waitUntil(() -> "9".equals(text(home, R.id.tv_total_test)));
        // The reply's avg_result of 72.5 is shown with a percent sign added.
        assertEquals("72.5%", text(home, R.id.tv_average_result));
        assertEquals("4", text(home, R.id.tv_total_group));
        assertEquals("7", text(home, R.id.tv_completed_test));
        assertEquals("6", text(home, R.id.tv_paper_evaluated));

        home.findViewById(R.id.lnr_top_performing_student).performClick();
        waitUntil(() -> visibleText(page).contains("Ravi"));
        assertTrue(visibleText(page).contains("88%"));

        home.findViewById(R.id.lnr_top_performing_group).performClick();
        // The reply's groupList is empty, so the group card shows its no-data text and hides its
        // more link instead of listing rows.
        waitUntil(() -> home.findViewById(R.id.txtEmptyTopGroup).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.no_data), text(home, R.id.empty_data_top_group));
        assertEquals(View.GONE, home.findViewById(R.id.lnr_more_top_group).getVisibility());

        home.findViewById(R.id.lnr_upcoming_test).performClick();
        waitUntil(() -> visibleText(page).contains("Motion quiz"));

        home.findViewById(R.id.lnr_subject_list).performClick();
        waitUntil(() -> visibleText(page).contains("Physics"));
        // The subject's avg_result "64" is shown as "64 %", with a space, unlike the counter
        // above.
        assertTrue(visibleText(page).contains("64 %"));
        // Only the activity this tap starts is checked; follow is not called, so the list screen
        // is never built.
        home.findViewById(R.id.lnr_more_subject).performClick();
        assertEquals(SubjectAnalyticsListActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedCountersReadZeroAndTheMessageIsShown() throws Exception {
        // Only the counters reply is written, since this test opens no card.
        reply("GET", ANALYTICS, "TeacherSbPerformance/sBTeacherInfo/instituteId/12/teacherId/7",
                "{\"status\":false,\"message\":\"No analytics yet\"}");
        TeacherDashboardActivity home = openAnalytics();
        waitUntil(() -> "No analytics yet".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the counters keep reading 0.
        assertEquals("0", text(home, R.id.tv_total_test));
        assertEquals("0", text(home, R.id.tv_average_result));
    }

    private TeacherDashboardActivity openAnalytics() {
        signInTeacher();
        TeacherDashboardActivity home = openTeacherHome();
        // Calls the activity's drawer listener directly instead of opening the drawer; idle then
        // runs the work that the selection posts.
        home.onNavigationItemSelected(menuItem(home, R.id.nav_analytics));
        idle();
        // The action bar title shows that the analytics page is the one on screen before any test
        // waits on its data.
        assertEquals(home.getString(R.string.title_analytics), home.getSupportActionBar().getTitle());
        return home;
    }

    private static String text(TeacherDashboardActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
