/*
 * Checks the subject analytics screens under Robolectric: the list of the teacher's subjects, one
 * subject's dashboard with short group, assessment and student lists, and the full lists these
 * lead to. Each test registers the analytics answers, signs the teacher in, starts a screen and
 * then waits for the text that shows the answer was bound. Taps are checked through the intent
 * they start and the ids it carries, so the path from the list to the dashboard to the detail
 * screens runs through extras. The dashboard's endpoints share SUBJECT_PATH and differ only in the
 * endpoint name.
 */
package com.dalverix.studybuddy.teacher.groups;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.AssessmentAnalyticsDashboardActivity;
import com.dalverix.studybuddy.teacher.activity.StudentAssessmentDetailActivity;
import com.dalverix.studybuddy.teacher.activity.SubjectAnalyticsDashboardActivity;
import com.dalverix.studybuddy.teacher.activity.SubjectAnalyticsListActivity;
import com.dalverix.studybuddy.teacher.activity.SubjectWiseAllAssessmentActivity;
import com.dalverix.studybuddy.teacher.activity.SubjectWiseAllGroupList;
import com.dalverix.studybuddy.teacher.activity.SubjectWiseAllStudentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Subject analytics: the subjects by standard with search, a subject's dashboard with its groups,
 * assessments and students, and their full lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectAnalyticsTest extends TeacherTestSupport {

    /**
     * Institute 12 and teacher 7 come from the signed-in teacher, and standard 8 and subject 5
     * come from the extras the dashboard tests pass; %s takes the endpoint name.
     */
    private static final String SUBJECT_PATH = "TeacherSbPerformance/%s/instituteId/12/teacherId/7/standardId/8/subjectId/5";

    @Test
    public void listIsGroupedByStandardAndSearchable() throws Exception {
        // Three subjects across two standards, Physics and Chemistry in 8th and Biology in 9th, so
        // one standard has two rows.
        reply("GET", ANALYTICS, "TeacherSbPerformance/sBTeacherSubjectInfo/instituteId/12/teacherId/7", "{\"status\":true,\"data\":["
                + "{\"subject_id\":\"5\",\"standard_id\":\"8\",\"subject\":\"Physics\",\"standard\":\"8th\",\"all_groups\":\"2\",\"avg_result\":\"64\"},"
                + "{\"subject_id\":\"6\",\"standard_id\":\"8\",\"subject\":\"Chemistry\",\"standard\":\"8th\",\"all_groups\":\"1\",\"avg_result\":\"58\"},"
                + "{\"subject_id\":\"7\",\"standard_id\":\"9\",\"subject\":\"Biology\",\"standard\":\"9th\",\"all_groups\":\"1\",\"avg_result\":\"70\"}]}");
        signInTeacher();
        SubjectAnalyticsListActivity list = Robolectric.buildActivity(SubjectAnalyticsListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil(() -> visibleText(rows).contains("Biology"));
        // Each standard's name shows only on its first row: row 0 shows 8th, row 1 does not, and
        // row 2 shows 9th.
        assertTrue(visibleText(rows.getLayoutManager().findViewByPosition(0)).contains("8th"));
        assertFalse("a standard's header shows once", visibleText(rows.getLayoutManager().findViewByPosition(1)).contains("8th"));
        assertTrue(visibleText(rows.getLayoutManager().findViewByPosition(2)).contains("9th"));

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // "chem" leaves only Chemistry, which is then at position 0.
        search.setQuery("chem", false);
        idle();
        assertFalse(visibleText(rows).contains("Physics"));
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.lnrMain).performClick();
        Intent open = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(SubjectAnalyticsDashboardActivity.class.getName(), open.getComponent().getClassName());
        // Both ids go out as strings taken from the tapped row's subject_id and standard_id, here
        // 6 and 8.
        assertEquals("6", open.getStringExtra("subjectId"));
        assertEquals("8", open.getStringExtra("standardId"));
    }

    @Test
    @Config(qualifiers = "h1600dp") // lists inside the dashboard's scroll view are as tall as the room left on screen
    public void dashboardShowsTheSubjectAndItsFullLists() throws Exception {
        StringBuilder groups = new StringBuilder();
        StringBuilder tests = new StringBuilder();
        StringBuilder students = new StringBuilder();
        // Six of each are built so that the dashboard's short lists and the full lists differ:
        // groups get ids 31 to 36 and averages "61" to "66", tests ids 701 to 706 and "71" to
        // "76", students ids 41 to 46 and "81" to "86".
        for (int i = 1; i <= 6; i++) {
            String comma = i > 1 ? "," : "";
            groups.append(comma).append("{\"groupId\":").append(30 + i).append(",\"group_name\":\"Group ").append(i)
                    .append("\",\"total_tests\":\"3\",\"total_teachers\":\"1\",\"total_students\":\"20\",\"avg_result\":\"6").append(i).append("\"}");
            tests.append(comma).append("{\"id\":").append(700 + i).append(",\"quePaper_name\":\"Test ").append(i)
                    .append("\",\"group_name\":\"Group 1\",\"total_students\":\"20\",\"avg_result\":\"7").append(i).append("\"}");
            students.append(comma).append("{\"user_id\":").append(40 + i).append(",\"user_name\":\"Student ").append(i)
                    .append("\",\"group_id\":31,\"total_tests\":\"3\",\"avg_result\":\"8").append(i)
                    .append("\",\"badge\":{\"thumb\":\"http://127.0.0.1:9/badge.png\"}}");
        }
        reply("GET", ANALYTICS, String.format(SUBJECT_PATH, "sBSubjectInfo"), "{\"status\":true,\"data\":{\"panelInfo\":{\"standard\":\"8th\","
                + "\"subject\":\"Physics\",\"avg_result\":\"64\",\"total_student\":\"40\",\"total_evaluated_tests\":\"6\",\"all_groups\":\"6\"},"
                + "\"groupListOfSubject\":[" + groups + "]}}");
        reply("GET", ANALYTICS, String.format(SUBJECT_PATH, "sBSubjectAssessment"),
                "{\"status\":true,\"data\":{\"assessmentInfo\":[" + tests + "],\"studentList\":[" + students + "]}}");
        signInTeacher();
        SubjectAnalyticsDashboardActivity dashboard = Robolectric.buildActivity(SubjectAnalyticsDashboardActivity.class,
                new Intent().putExtra("standardId", "8").putExtra("subjectId", "5")).setup().get();
        waitUntil(() -> "Physics".equals(text(dashboard, R.id.tv_subject_name)));
        // The avg_result "64" is shown with a percent sign.
        assertEquals("64%", text(dashboard, R.id.tv_average_result));
        assertEquals("40", text(dashboard, R.id.total_students));
        assertEquals("6", text(dashboard, R.id.tv_total_groups));

        dashboard.findViewById(R.id.lnr_group_list_student).performClick();
        View groupList = dashboard.findViewById(R.id.recyle_group_list);
        // The dashboard lists stop at five rows: Group 5 shows, and Group 6 appears only on the
        // full list opened through lnr_more_group.
        waitUntil(() -> visibleText(groupList).contains("Group 5"));
        assertFalse(visibleText(groupList).contains("Group 6"));
        dashboard.findViewById(R.id.lnr_more_group).performClick();
        assertTrue(screen(follow(dashboard)).contains("Group 6"));

        dashboard.findViewById(R.id.lnr_assessment_list).performClick();
        RecyclerView testList = dashboard.findViewById(R.id.recyle_assessment_list);
        waitUntil(() -> visibleText(testList).contains("Test 5"));
        dashboard.findViewById(R.id.lnr_more_assessment).performClick();
        SubjectWiseAllAssessmentActivity allTests = follow(dashboard);
        // A full-list row reads name, group, students and average; for the sixth test the loop
        // gives Test 6, Group 1, 20 and "76", shown as "76%".
        assertTrue(screen(allTests).contains("Test 6\nGroup 1\n20\n76%"));
        // Row 1 is the second test, id 702, which is passed as the int extra assessmentId.
        testList.getLayoutManager().findViewByPosition(1).findViewById(R.id.lnrMain).performClick();
        Intent assessment = Shadows.shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AssessmentAnalyticsDashboardActivity.class.getName(), assessment.getComponent().getClassName());
        assertEquals(702, assessment.getIntExtra("assessmentId", 0));

        dashboard.findViewById(R.id.lnr_student_list).performClick();
        RecyclerView studentList = dashboard.findViewById(R.id.recyle_student_list);
        waitUntil(() -> visibleText(studentList).contains("Student 5"));
        dashboard.findViewById(R.id.lnr_more_student).performClick();
        SubjectWiseAllStudentActivity allStudents = follow(dashboard);
        assertTrue(screen(allStudents).contains("Student 6"));
        // Row 0 is Student 1, whose user_id 41 goes out as a string and whose group 31 goes out as
        // an int.
        studentList.getLayoutManager().findViewByPosition(0).findViewById(R.id.lnrMainS).performClick();
        Intent student = Shadows.shadowOf(dashboard).getNextStartedActivity();
        assertEquals(StudentAssessmentDetailActivity.class.getName(), student.getComponent().getClassName());
        assertEquals("41", student.getStringExtra("studentId"));
        assertEquals(31, student.getIntExtra("groupId", 0));
        // Exactly two requests reach the assessment endpoint over the whole test, although it
        // feeds both the assessment list and the student list.
        assertEquals(2, requests(String.format(SUBJECT_PATH, "sBSubjectAssessment")).size());
    }

    @Test
    public void refusedSummaryShowsDashes() throws Exception {
        // A false status leaves the summary fields at "-".
        reply("GET", ANALYTICS, String.format(SUBJECT_PATH, "sBSubjectInfo"), "{\"status\":false,\"message\":\"No data\"}");
        signInTeacher();
        SubjectAnalyticsDashboardActivity dashboard = Robolectric.buildActivity(SubjectAnalyticsDashboardActivity.class,
                new Intent().putExtra("standardId", "8").putExtra("subjectId", "5")).setup().get();
        waitUntil(() -> "-".equals(text(dashboard, R.id.tv_subject_name)));
        assertEquals("-", text(dashboard, R.id.tv_average_result));
    }

    @Test
    public void groupListWithoutGroupsShowsNoData() throws Exception {
        signInTeacher();
        // The full group list is opened with a Data object parsed by Gson and passed as the data
        // extra, so no request is involved, and its group list is empty.
        SubjectWiseAllGroupList groups = Robolectric.buildActivity(SubjectWiseAllGroupList.class, new Intent().putExtra("data",
                new com.google.gson.Gson().fromJson("{\"groupListOfSubject\":[]}", com.dalverix.studybuddy.teacher.model.AnalyticsSubjectWiseData.Data.class)))
                .setup().get();
        // With no groups, the empty text shows and the top-student label reads no_data.
        assertEquals(View.VISIBLE, groups.findViewById(R.id.txtEmptyGroupList).getVisibility());
        assertEquals(groups.getString(R.string.no_data), text(groups, R.id.empty_data_top_student));
    }

    /**
     * Reads a TextView's text by id as a plain string.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
