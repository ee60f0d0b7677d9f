/*
 * Drives the teacher's group analytics screens under Robolectric and checks both what they show
 * and what they ask the server for. Each test queues canned replies by method, host and path,
 * signs the teacher in, then builds a screen. The paths carry instituteId 12 and teacherId 7, the
 * ids the signed-in teacher's requests must contain. The first test walks from the group list into
 * a dashboard and then into its full lists, so its clicks must happen in that order. The other
 * tests cover a refused section, an empty list, and the details tabs with search.
 */
package com.dalverix.studybuddy.teacher.groups;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.GroupAnalyticsDashboardActivity;
import com.dalverix.studybuddy.teacher.activity.GroupAnalyticsDetailsActivity;
import com.dalverix.studybuddy.teacher.activity.GroupAnalyticsListActivity;
import com.dalverix.studybuddy.teacher.activity.GroupwiseAllAssessment;
import com.dalverix.studybuddy.teacher.activity.GroupwiseAllStudentList;
import com.dalverix.studybuddy.teacher.model.AnalyticGroupListData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Group analytics: the list of groups, a group's dashboard with its full lists, and the details
 * tabs of recent tests and student performance.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAnalyticsTest extends TeacherTestSupport {

    /**
     * One group as the analytics list returns it. The dashboard test parses the same string into
     * the screen's "data" extra, so the name, the 64 average and the 6 students feed both the list
     * row and the dashboard header. Counts and averages are strings here and the screens add the
     * percent sign, as "64" becoming "64%" shows.
     */
    private static final String GROUP = "{\"groupId\":31,\"group_name\":\"Physics 8A\",\"subject\":\"Physics\",\"standard\":\"Standard - 8th\","
            + "\"avg_result\":\"64\",\"total_students\":\"6\",\"total_teachers\":\"2\",\"total_tests\":\"6\"}";

    @Test
    @Config(qualifiers = "h1600dp") // lists inside the dashboard's scroll view are as tall as the room left on screen
    public void listOpensADashboardWhoseSectionsAndFullListsShowTheGroup() throws Exception {
        // The list screen requests this path as soon as it starts, so the reply must be queued
        // before the activity is built.
        reply("GET", ANALYTICS, "TeacherSbPerformance/getGroupList/instituteId/12/teacherId/7", "{\"status\":true,\"data\":[" + GROUP + "]}");
        StringBuilder students = new StringBuilder();
        StringBuilder tests = new StringBuilder();
        // Six students and six tests give each five-row card one item to leave out. Student i gets
        // id 40+i and average 90−i, so 89 down to 84. Test i gets id 700+i and average 60+i, so 61
        // up to 66.
        for (int i = 1; i <= 6; i++) {
            // Every item after the first is prefixed with a comma, which keeps the joined text a
            // valid JSON array.
            students.append(i > 1 ? "," : "").append("{\"user_id\":").append(40 + i).append(",\"user_name\":\"Student ").append(i)
                    .append("\",\"badge\":{\"thumb\":\"http://127.0.0.1:9/badge.png\"},\"total_test_assigned\":\"6\",\"attempted_tests\":\"5\",\"avg_result\":\"").append(90 - i).append("\"}");
            // The fixed zero placed before i only yields a two-digit day while the loop stays
            // below 10.
            tests.append(i > 1 ? "," : "").append("{\"id\":").append(700 + i).append(",\"name\":\"Test ").append(i)
                    .append("\",\"total_students\":\"6\",\"avg_result\":\"").append(60 + i).append("\",\"status\":\"Evaluated\",")
                    .append("\"updatedDate\":{\"date\":\"2026-12-0").append(i).append(" 10:00:00\"}}");
        }
        // Both dashboard sections read this one reply: the students from studentList and the tests
        // from testList.
        reply("GET", ANALYTICS, "TeacherSbPerformance/quePaperStudentGroupWise/instituteId/12/teacherId/7/groupId/31",
                "{\"status\":true,\"data\":{\"studentList\":[" + students + "],\"testList\":[" + tests + "]}}");
        signInTeacher();
        GroupAnalyticsListActivity list = Robolectric.buildActivity(GroupAnalyticsListActivity.class).setup().get();
        RecyclerView groups = list.findViewById(R.id.recycle_group_list_analytics);
        // The row appears only after the reply is parsed, so the test polls for it before reading
        // it.
        waitUntil(() -> visibleText(groups).contains("Physics 8A"));
        assertTrue(visibleText(groups).contains("64%"));
        // The click goes to the row's lnr_main layout, which must start the dashboard that the
        // next line takes over.
        groups.getLayoutManager().findViewByPosition(0).findViewById(R.id.lnr_main).performClick();

        GroupAnalyticsDashboardActivity dashboard = follow(list);
        assertEquals("Physics 8A", text(dashboard, R.id.tv_group_name));
        assertEquals("64%", text(dashboard, R.id.tv_average_result));
        assertEquals("6", text(dashboard, R.id.total_students));

        // Opening the top-performing section starts its load. Students 1 to 5 come first in the
        // reply and also have the higher averages, so either order leaves student 6 out of the
        // five-row card.
        dashboard.findViewById(R.id.lnr_top_performing_student).performClick();
        View top = dashboard.findViewById(R.id.recyle_top_student);
        waitUntil(() -> visibleText(top).contains("Student 5"));
        assertFalse("the card shows five rows", visibleText(top).contains("Student 6"));
        // The "more" link opens the full list, which must include the student that the card
        // dropped.
        dashboard.findViewById(R.id.lnr_more_student).performClick();
        GroupwiseAllStudentList allStudents = follow(dashboard);
        assertTrue(screen(allStudents).contains("Student 6"));

        dashboard.findViewById(R.id.lnr_assessment_list).performClick();
        View assessments = dashboard.findViewById(R.id.recyle_assessment_list);
        waitUntil(() -> visibleText(assessments).contains("Test 1"));
        // Two requests for the same path show that each opened section fetches its own data
        // instead of reusing the first section's.
        assertEquals(2, requests("quePaperStudentGroupWise/instituteId/12/teacherId/7/groupId/31").size());
        dashboard.findViewById(R.id.lnr_more_assessment).performClick();
        GroupwiseAllAssessment allTests = follow(dashboard);
        assertTrue(screen(allTests).contains("Test 6"));
        // Test 6 has average 60+6, so the full list shows "66%".
        assertTrue(screen(allTests).contains("66%"));
    }

    /**
     * A false status with a message must show the message as a toast and replace the section's
     * list with its empty view.
     */
    @Test
    public void refusedDashboardSectionShowsTheMessage() throws Exception {
        reply("GET", ANALYTICS, "TeacherSbPerformance/quePaperStudentGroupWise/instituteId/12/teacherId/7/groupId/31",
                "{\"status\":false,\"message\":\"No tests for this group\"}");
        signInTeacher();
        // The dashboard is built directly with the group parsed into the "data" extra, so no
        // group-list reply is needed.
        GroupAnalyticsDashboardActivity dashboard = Robolectric.buildActivity(GroupAnalyticsDashboardActivity.class,
                new Intent().putExtra("data", new Gson().fromJson(GROUP, AnalyticGroupListData.Data.class))).setup().get();
        // The high-scoring section uses the same group-wise path as the other sections, so the
        // refused reply reaches it.
        dashboard.findViewById(R.id.lnr_high_scoring_tests).performClick();
        waitUntil(() -> "No tests for this group".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.txtEmptyHighScoring).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.rec_high_scoring_test).getVisibility());
    }

    @Test
    public void emptyGroupListShowsNoData() throws Exception {
        reply("GET", ANALYTICS, "TeacherSbPerformance/getGroupList/instituteId/12/teacherId/7", "{\"status\":true,\"data\":[]}");
        signInTeacher();
        GroupAnalyticsListActivity list = Robolectric.buildActivity(GroupAnalyticsListActivity.class).setup().get();
        waitUntil(() -> list.findViewById(R.id.txtEmptyGroupList).getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.no_data), text(list, R.id.empty_data_subject));
    }

    @Test
    public void detailsTabsShowRecentTestsAndSearchableStudentPerformance() throws Exception {
        reply("GET", BACKEND, "Assessment/getGroupRecentTest/teacherId/7/groupId/31/limit/5",
                "{\"status\":true,\"data\":[{\"id\":701,\"name\":\"Motion quiz\",\"status\":\"Evaluated\"}]}");
        reply("GET", BACKEND, "InstituteGroupStudentMap/topPerformingStudents/teacherId/7/groupId/31/limit/5",
                "{\"status\":true,\"data\":[{\"studentId\":41,\"name\":\"Ravi\",\"percentage\":\"91\"}]}");
        reply("GET", BACKEND, "InstituteGroupStudentMap/studentList/teacherId/7/groupId/31/instituteId/12",
                "{\"status\":true,\"data\":{\"student\":[{\"id\":41,\"name\":\"Ravi\",\"tests\":\"4\",\"percentage\":\"91\"},"
                        + "{\"id\":42,\"name\":\"Meena\",\"tests\":\"3\",\"percentage\":\"72\"}]}}");
        signInTeacher();
        // The group id arrives as "gid" and the title as "title", and the title goes straight into
        // the action bar.
        GroupAnalyticsDetailsActivity details = Robolectric.buildActivity(GroupAnalyticsDetailsActivity.class,
                new Intent().putExtra("gid", 31).putExtra("title", "Physics 8A")).setup().get();
        assertEquals("Physics 8A", details.getSupportActionBar().getTitle());
        waitUntil(() -> screen(details).contains("Motion quiz"));
        ViewPager pager = details.findViewById(R.id.pager);
        // Moving to the second tab and idling lets that tab load both student lists before
        // anything is read from them.
        pager.setCurrentItem(1);
        idle();
        View all = details.findViewById(R.id.all_Student_Recycler);
        waitUntil(() -> visibleText(all).contains("Meena"));
        // Name and percentage sit in adjacent text views, so the joined visible text reads the
        // name, a newline, then "91%".
        assertTrue(visibleText(details.findViewById(R.id.topStudent_Recycler)).contains("Ravi\n91%"));

        // The search field is the action view of the toolbar menu's search item.
        SearchView search = (SearchView) ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // With submit false, the filter follows the typed text. "mee" matches only the second
        // student, and any query also hides the top-student card.
        search.setQuery("mee", false);
        idle();
        assertFalse(visibleText(all).contains("Ravi"));
        assertTrue(visibleText(all).contains("Meena"));
        assertEquals(View.GONE, details.findViewById(R.id.top_student_card).getVisibility());

        // A query that matches no one empties the adapter, which must show the empty view and hide
        // the list's card. The next query must then bring the card back.
        search.setQuery("zzz", false);
        waitUntil(() -> ((RecyclerView) all).getAdapter().getItemCount() == 0);
        assertTrue(details.findViewById(R.id.all_student_Empty).isShown());
        assertEquals(View.GONE, details.findViewById(R.id.all_Student_card).getVisibility());
        search.setQuery("rav", false);
        waitUntil(() -> visibleText(all).contains("Ravi"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.all_Student_card).getVisibility());
    }

    /**
     * Reads a TextView's text by id. The cast fails if the id belongs to some other kind of view.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
