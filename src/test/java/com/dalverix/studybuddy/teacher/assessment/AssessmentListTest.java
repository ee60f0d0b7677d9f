/*
 * Exercises the teacher's assessment list loaded with three papers in different statuses. The
 * tests check the row order and fields, the institute id in the list query, search narrowing and
 * its no-match toast, and which row-menu items each paper status and the teacher's account state
 * allow. Each test stubs the account, through replyActiveTeacher or a direct Institutes/getUser
 * reply, before the list is opened. Checks that depend on the licence reply wait for the licence
 * request first. rowMore finds the overflow icon of a given adapter row.
 */
package com.dalverix.studybuddy.teacher.assessment;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.ChangePaperActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The teacher's assessment list (drawer "Assessments"): rows, search, and the row menu whose items
 * the status rules show.
 */
@RunWith(RobolectricTestRunner.class)
public class AssessmentListTest extends PaperJobsSupport {

    /**
     * The reply lists ids 41, 42 and 43 in that order, and the screen shows them reversed. So row
     * 0 is Term exam (status 9), row 1 is Weekly quiz (status 3) and row 2 is Unit test 1 (status
     * 2).
     */
    static final String PAPER_LIST = "{\"id\":41,\"name\":\"Unit test 1\",\"exam_type\":\"Default\",\"marks\":\"20\",\"status\":\"Generated\",\"status_id\":2},"
            + "{\"id\":42,\"name\":\"Weekly quiz\",\"exam_type\":\"Default\",\"marks\":\"10\",\"status\":\"Requested\",\"status_id\":3},"
            + "{\"id\":43,\"name\":\"Term exam\",\"exam_type\":\"External\",\"marks\":\"80\",\"status\":\"Completed\",\"status_id\":9}";

    @Test
    public void listShowsNewestFirstAndSearchNarrowsIt() throws Exception {
        replyActiveTeacher();
        TeacherDashboardActivity home = openAssessmentList(PAPER_LIST);
        String shown = screen(home);
        assertTrue(shown, shown.indexOf("Term exam") < shown.indexOf("Weekly quiz") && shown.indexOf("Weekly quiz") < shown.indexOf("Unit test 1"));
        assertTrue(shown.contains("80") && shown.contains("Completed") && shown.contains("External"));
        // String.valueOf turns the recorded instituteId into text whatever type it was stored as,
        // so the comparison with "12" holds either way.
        assertEquals("12", String.valueOf(((java.util.Map<?, ?>) requests("questionPaper/all").get(0).get("query")).get("instituteId")));
        // The licence is refused, so no new paper can be requested from here.
        waitUntil(() -> !requests("Licenses/get_user_license_detail_for_sb").isEmpty());
        assertEquals(View.GONE, home.findViewById(R.id.add_assesment).getVisibility());
        // A requested paper (status 3) has no row menu.
        assertEquals(View.INVISIBLE, rowMore(home, 1).getVisibility());

        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // The upper-case "QUIZ" still matches "Weekly quiz", so the search ignores case.
        search.setQuery("QUIZ", false);
        waitUntil(() -> !screen(home).contains("Term exam"));
        assertTrue(screen(home).contains("Weekly quiz"));
        search.setQuery("nothing like this", false);
        waitUntil(() -> !screen(home).contains("Weekly quiz"));
        // The no-match toast is checked right after a second query that also matches nothing.
        search.setQuery("nothing like this either", false);
        assertEquals(home.getString(R.string.no_matching_records_found), ShadowToast.getTextOfLatestToast());
        // Clearing the query brings back every row, including both ends of the list.
        search.setQuery("", false);
        waitUntil(() -> screen(home).contains("Term exam") && screen(home).contains("Unit test 1"));
    }

    @Test
    public void rowMenuFollowsTheStatusRules() throws Exception {
        replyActiveTeacher();
        TeacherDashboardActivity home = openAssessmentList(PAPER_LIST);
        waitUntil(() -> !requests("Licenses/get_user_license_detail_for_sb").isEmpty());
        openRowMenu(home, 2);
        // Row 2 is the Generated paper 41, and the test expects exactly these items in this order.
        assertEquals(Arrays.asList(home.getString(R.string.details), home.getString(R.string.schedule), home.getString(R.string.change_paper),
                home.getString(R.string.model_answer_paper), home.getString(R.string.chapter_wise_details), home.getString(R.string.copy),
                home.getString(R.string.deactivate)), popupItems());
        tapPopupItem(home.getString(R.string.change_paper));
        Intent change = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ChangePaperActivity.class.getName(), change.getComponent().getClassName());
        // Change paper opens ChangePaperActivity with the paper's id passed as the int extra "id".
        assertEquals(41, change.getIntExtra("id", 0));

        openRowMenu(home, 0);
        // Row 0 is the Completed paper, so its menu offers the result, the report and
        // re-evaluation, and not Change paper.
        assertTrue(popupItems().containsAll(Arrays.asList(home.getString(R.string.view_result), home.getString(R.string.download_report),
                home.getString(R.string.re_evaluate))));
        assertFalse(popupItems().contains(home.getString(R.string.change_paper)));
    }

    @Test
    public void inactiveTeacherGetsDetailsOnly() throws Exception {
        // A user status of false marks the teacher as inactive: a toast appears, the row menu
        // holds only Details, and the licence is never requested.
        reply("GET", "api.portal.example", "Institutes/getUser",
                "{\"status\":true,\"data\":{\"user_id\":7,\"status\":false,\"main_status\":true,\"is_deleted\":false}}");
        TeacherDashboardActivity home = openAssessmentList(PAPER_LIST);
        waitUntil(() -> home.getString(R.string.user_inactive_or_delete_msg).equals(ShadowToast.getTextOfLatestToast()));
        openRowMenu(home, 2);
        assertEquals(Collections.singletonList(home.getString(R.string.details)), popupItems());
        assertTrue(requests("Licenses/get_user_license_detail_for_sb").isEmpty());
    }

    @Test
    public void failedLoadShowsTheEmptyView() throws Exception {
        replyActiveTeacher();
        loginTeacher();
        // This test skips openAssessmentList and stubs no list reply, opening the list through the
        // drawer's assessment item instead.
        TeacherDashboardActivity home = org.robolectric.Robolectric.buildActivity(TeacherDashboardActivity.class).setup().get();
        home.onNavigationItemSelected(((android.support.design.widget.NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_assessment));
        waitUntil(() -> !requests("questionPaper/all").isEmpty() && home.findViewById(R.id.txtEmpty) != null
                && home.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE);
        // When the load fails, the data layout is hidden and only txtEmpty is shown.
        assertEquals(View.GONE, home.findViewById(R.id.lnrData).getVisibility());
    }

    private static View rowMore(TeacherDashboardActivity home, int row) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, and
        // that would cause a null error here.
        return ((android.support.v7.widget.RecyclerView) home.findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgMore);
    }
}
