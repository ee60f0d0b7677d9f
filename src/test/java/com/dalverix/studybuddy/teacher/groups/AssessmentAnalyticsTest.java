/*
 * Checks the assessment analytics screens against queued replies: the dashboard summary, its
 * sections with their short lists, the full-list screens those sections open, and the per-student
 * menu that opens a timeline or a detail screen. Replies are queued before signInTeacher and
 * activity setup, because the screens make their requests on start. follow opens the screen the
 * last tap started, and visibleText and screen give the shown text, with a newline between views,
 * for contains checks.
 */
package com.dalverix.studybuddy.teacher.groups;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.AllAssessmentChapterPerformance;
import com.dalverix.studybuddy.teacher.activity.AllAssessmentMostErrorsActivity;
import com.dalverix.studybuddy.teacher.activity.AllAssessmentStudentResultActivity;
import com.dalverix.studybuddy.teacher.activity.AnalyticsTimlineActivity;
import com.dalverix.studybuddy.teacher.activity.AssessmentAnalyticsDashboardActivity;
import com.dalverix.studybuddy.teacher.activity.StudentAssessmentDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Assessment analytics: the dashboard of one assessment, its full lists of errors, chapters and
 * students, and a student's timeline from there.
 */
@RunWith(RobolectricTestRunner.class)
public class AssessmentAnalyticsTest extends TeacherTestSupport {

    /**
     * Host for the timeline and final-review replies, which are not served from the analytics
     * host.
     */
    private static final String TIMELINE_HOST = "api.service.example";

    @Test
    @Config(qualifiers = "h1600dp") // lists inside the dashboard's scroll view are as tall as the room left on screen
    public void dashboardShowsTheAssessmentAndItsFullLists() throws Exception {
        StringBuilder errors = new StringBuilder();
        StringBuilder chapters = new StringBuilder();
        StringBuilder students = new StringBuilder();
        // Six rows each, one more than the dashboard lists show, so the sixth row appears only on
        // the full-list screens.
        for (int i = 1; i <= 6; i++) {
            String comma = i > 1 ? "," : "";
            // Error i has 10 - i errors, so Error 6 has 4, which the full-list check expects.
            errors.append(comma).append("{\"error\":\"Error ").append(i).append("\",\"total_errors\":\"").append(10 - i).append("\"}");
            // Chapter i scores the string 5 followed by i, so chapter 3 scores 53.
            chapters.append(comma).append("{\"chapterId\":").append(500 + i).append(",\"chapterNo\":").append(i)
                    .append(",\"chapterName\":\"Chapter ").append(i).append("\",\"obtainedPercent\":\"5").append(i).append("\"}");
            // Student i scores 8 followed by i, so Student 5 shows 85% and Student 6 shows 86%.
            students.append(comma).append("{\"id\":").append(i).append(",\"userId\":").append(40 + i).append(",\"user_name\":\"Student ")
                    .append(i).append("\",\"percentage\":\"8").append(i).append("\",\"badge\":{\"thumb\":\"http://127.0.0.1:9/badge.png\"}}");
        }
        reply("GET", ANALYTICS, "TeacherSbPerformance/assessmentAnalytics/assessmentId/702", "{\"status\":true,\"data\":{"
                + "\"assessmentStatistics\":{\"avg_result\":\"71\",\"exam_type\":\"Default\",\"quePaper_type\":\"Objective\","
                + "\"total_chapters\":\"6\",\"total_students\":\"20\"},\"assigned_date\":{\"date\":\"2026-11-02 10:00:00\"},"
                + "\"marksRange\":[{\"min_percentage\":0,\"max_percentage\":40,\"total_students\":3},"
                + "{\"min_percentage\":41,\"max_percentage\":100,\"total_students\":17}],\"errorInfo\":[" + errors + "]}}");
        reply("GET", ANALYTICS, "TeacherSbPerformance/chapterAnalytics/assessmentId/702", "{\"status\":true,\"data\":[" + chapters + "]}");
        // The teacher's id goes where the path names the institute.
        reply("GET", ANALYTICS, "TeacherSbPerformance/studentResultInfo/instituteId/7/assessmentId/702", "{\"status\":true,\"data\":[" + students + "]}");
        signInTeacher();
        AssessmentAnalyticsDashboardActivity dashboard = Robolectric.buildActivity(AssessmentAnalyticsDashboardActivity.class,
                new Intent().putExtra("assessmentId", 702)).setup().get();
        // The average arrives as the string 71 and is shown with a percent sign.
        waitUntil(() -> "71%".equals(text(dashboard, R.id.tv_average_result)));
        assertEquals("6", text(dashboard, R.id.txt_total_chapters));
        assertEquals("20", text(dashboard, R.id.tv_total_student));
        assertEquals("Objective", text(dashboard, R.id.txt_type_test));
        // examType is a field filled from the summary and later passed on to the full student
        // list.
        assertEquals("Default", dashboard.examType);

        // Tapping a section header shows that section's list, which is then waited for.
        dashboard.findViewById(R.id.lnr_mark_range).performClick();
        View ranges = dashboard.findViewById(R.id.recyle_mark_range);
        // A range row shows min-max followed by the student count, so the 41-100 band reads 17.
        waitUntil(() -> visibleText(ranges).contains("41-100\n17"));

        dashboard.findViewById(R.id.lnr_most_committed_error).performClick();
        View errorList = dashboard.findViewById(R.id.recyle_most_error);
        waitUntil(() -> visibleText(errorList).contains("Error 5"));
        // The dashboard caps the errors list at five rows.
        assertFalse(visibleText(errorList).contains("Error 6"));
        dashboard.findViewById(R.id.lnr_more_most_error).performClick();
        AllAssessmentMostErrorsActivity allErrors = follow(dashboard);
        assertTrue(screen(allErrors).contains("Error 6\n4"));

        dashboard.findViewById(R.id.lnr_chapter_performance).performClick();
        View chapterList = dashboard.findViewById(R.id.recyle_chp_performance);
        waitUntil(() -> visibleText(chapterList).contains("Chapter 5"));
        dashboard.findViewById(R.id.lnr_more_chp_performance).performClick();
        AllAssessmentChapterPerformance allChapters = follow(dashboard);
        assertTrue(screen(allChapters).contains("Chapter 6"));

        dashboard.findViewById(R.id.lnr_student_list).performClick();
        View studentList = dashboard.findViewById(R.id.recyle_student_list);
        waitUntil(() -> visibleText(studentList).contains("Student 5\n85%"));
        dashboard.findViewById(R.id.lnr_more_student).performClick();
        // peek leaves the intent in place, so follow can still start the full student list from
        // it.
        Intent full = Shadows.shadowOf(dashboard).peekNextStartedActivity();
        assertEquals(702, full.getIntExtra("assessmentId", 0));
        assertEquals("Default", full.getStringExtra("examType"));
        AllAssessmentStudentResultActivity allStudents = follow(dashboard);
        assertTrue(screen(allStudents).contains("Student 6\n86%"));
    }

    @Test
    @Config(qualifiers = "h1600dp") // room for the whole timeline
    public void studentRowOpensTheTimelineAndTheStudentsDetail() throws Exception {
        // The final-review totals appear on the timeline as obtained OUT OF total, here 31 out of
        // 40.
        reply("GET", TIMELINE_HOST, "QuestionPaperEvaluation/finalReviewData", "{\"status\":true,\"data\":{"
                + "\"questionPaperTotalMarks\":40,\"obtainedMarksTotal\":31}}");
        reply("GET", TIMELINE_HOST, "assessment/getStudentAssessmentTimeline", "{\"status\":true,\"data\":["
                + "{\"id\":1,\"action\":\"ASSIGNED\",\"item\":\"Motion quiz\",\"timeline_status_description\":\"Assigned to the group\","
                + "\"created_date\":\"2026-11-02 10:00:00\"},{\"id\":2,\"action\":\"PUBLISHED\",\"item\":\"Motion quiz\","
                + "\"timeline_status_description\":\"Result published\",\"created_date\":\"2026-11-09 10:00:00\"}]}");
        reply("GET", ANALYTICS, "TeacherSbPerformance/getGroupId/assessmentId/702", "{\"status\":true,\"data\":[{\"id\":31}]}");
        signInTeacher();
        // The student list takes its rows from the dataStudent extra, a parsed result object, so
        // no list request is needed.
        AllAssessmentStudentResultActivity students = Robolectric.buildActivity(AllAssessmentStudentResultActivity.class,
                new Intent().putExtra("assessmentId", 702).putExtra("examType", "Default").putExtra("dataStudent",
                        new com.google.gson.Gson().fromJson("{\"data\":[{\"id\":1,\"userId\":41,\"user_name\":\"Ravi\",\"percentage\":\"77\","
                                + "\"badge\":{\"thumb\":\"http://127.0.0.1:9/badge.png\"}}]}",
                                com.dalverix.studybuddy.teacher.model.AnayticsStudentResultInfo.class))).setup().get();
        RecyclerView rows = students.findViewById(R.id.recyle_student_list);
        // findViewByPosition returns null unless row 0 is laid out, which setup has already done.
        View row = rows.getLayoutManager().findViewByPosition(0);
        assertTrue(visibleText(row).contains("Ravi\n77%"));

        row.findViewById(R.id.imgMore).performClick();
        clickPopupItem(students.getString(R.string.timeline));
        Intent open = Shadows.shadowOf(students).peekNextStartedActivity();
        // The row's userId, 41, is passed as the student id, not its id, 1.
        assertEquals(41, open.getIntExtra("studentId", 0));
        AnalyticsTimlineActivity timeline = follow(students);
        waitUntil(() -> screen(timeline).contains("Result published"));
        assertTrue(screen(timeline).contains("31\nOUT OF 40"));
        // query reads a recorded request's query parameters; the timeline request asks by
        // assessment and user.
        Map<String, String> asked = query(requests("assessment/getStudentAssessmentTimeline").get(0));
        assertEquals("702", asked.get("assessment_id"));
        assertEquals("41", asked.get("user_id"));
        assertEquals("41", query(requests("QuestionPaperEvaluation/finalReviewData").get(0)).get("studentId"));
        // Opening the timeline also sends one old-result request, which is counted here without a
        // queued reply.
        assertEquals(1, requests("QuestionPaperReEvaluation/oldResult").size());

        row.findViewById(R.id.imgMore).performClick();
        clickPopupItem(students.getString(R.string.details));
        // The detail screen may start only after the group-id reply arrives, so the test waits for
        // the started intent.
        waitUntil(() -> Shadows.shadowOf(students).peekNextStartedActivity() != null);
        Intent detail = Shadows.shadowOf(students).getNextStartedActivity();
        assertEquals(StudentAssessmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the student id as a string and group id 31 from the getGroupId
        // reply.
        assertEquals("41", detail.getStringExtra("studentId"));
        assertEquals(31, detail.getIntExtra("groupId", 0));
    }

    @Test
    public void refusedSummaryShowsDashes() throws Exception {
        // With a false status, the summary fields show a dash instead of values.
        reply("GET", ANALYTICS, "TeacherSbPerformance/assessmentAnalytics/assessmentId/702", "{\"status\":false,\"message\":\"Not evaluated yet\"}");
        signInTeacher();
        AssessmentAnalyticsDashboardActivity dashboard = Robolectric.buildActivity(AssessmentAnalyticsDashboardActivity.class,
                new Intent().putExtra("assessmentId", 702)).setup().get();
        waitUntil(() -> "-".equals(text(dashboard, R.id.tv_average_result)));
        assertEquals("-", text(dashboard, R.id.txt_total_chapters));
    }

    /**
     * Reads a TextView's text by id; a missing view or one that is not a TextView fails with a
     * null or cast error.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
