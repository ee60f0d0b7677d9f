/*
 * Checks the teacher's result screens for assessment 41 under Robolectric. TimelineListActivity
 * lists each student's marks, and a row's status button opens TimelineActivity for that student.
 * open serves the submission list on an exam-type-specific path and waits for it to be requested.
 * Tests then serve the timeline calls, click a row and follow the started screen. The external
 * exam type switches the list and timeline to paths keyed by a unique id instead of the user id.
 */
package com.dalverix.studybuddy.teacher.assessment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.TimelineActivity;
import com.dalverix.studybuddy.teacher.activity.TimelineListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 12: the results of assessment 41 (menu "view_result" opens TimelineListActivity) — the
 * students' results and one student's timeline (TimelineActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ResultTimelineTest extends PaperJobsSupport {

    /**
     * The path must match the exam type: "assessment/getSubmissions" for Default and
     * "assessment/getExternalSubmissions" for External. The submissions text is placed inside a
     * JSON array, so an empty string gives an empty list.
     */
    private TimelineListActivity open(String examType, String path, String submissions) throws Exception {
        loginTeacher();
        reply("GET", PAPERS, path, "{\"status\":true,\"data\":{\"assessment\":{\"id\":41},\"submissions\":[" + submissions + "]}}");
        TimelineListActivity list = Robolectric.buildActivity(TimelineListActivity.class,
                new Intent(context(), TimelineListActivity.class).putExtra("id", 41).putExtra("examType", examType)).setup().get();
        waitUntil(() -> !requests(path).isEmpty());
        return list;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void teacherOpensOneStudentsResultTimeline() throws Exception {
        TimelineListActivity list = open("Default", "assessment/getSubmissions",
                "{\"assesment_id\":41,\"user_id\":31,\"user\":\"Ravi\",\"total_marks\":40,\"marks_obtained\":\"31\"},"
                        + "{\"assesment_id\":41,\"user_id\":32,\"user\":\"Meena\",\"total_marks\":40,\"marks_obtained\":\"35\"}");
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getChildCount() == 2);
        String shown = screen(list);
        // Each row shows the student name over marks_obtained/total_marks, for example 31 of 40 as
        // "31/40".
        assertTrue(shown, shown.contains("Ravi\n31/40") && shown.contains("Meena\n35/40"));

        reply("GET", PAPERS, "QuestionPaperEvaluation/finalReviewData", "{\"status\":true,\"data\":{\"questionPaperTotalMarks\":40,"
                + "\"obtainedMarksTotal\":31,\"obtainedPercent\":\"77.5\"}}");
        // The earlier-result lookup is served on a different host and answers status false. The
        // timeline must still load its two events.
        reply("GET", "api.example", "QuestionPaperReEvaluation/oldResult", "{\"status\":false,\"message\":\"No earlier result\"}");
        reply("GET", PAPERS, "assessment/getStudentAssessmentTimeline", "{\"status\":true,\"data\":["
                + "{\"id\":1,\"action\":\"ASSIGNED\",\"item\":\"Algebra unit test\",\"speaker_fname\":\"Asha\",\"speaker_lname\":\"Rao\","
                + "\"created_date\":\"2026-12-01 09:30:00\",\"timeline_status_description\":\"Paper assigned\"},"
                + "{\"id\":2,\"action\":\"PUBLISHED\",\"item\":\"Algebra unit test\",\"speaker_fname\":\"Asha\",\"speaker_lname\":\"Rao\","
                + "\"created_date\":\"2026-12-05 16:10:00\",\"timeline_status_description\":\"Result published\"}]}");
        rows.getChildAt(0).findViewById(R.id.btnStatus).performClick();
        TimelineActivity timeline = follow(list);
        RecyclerView events = timeline.findViewById(R.id.recyclerView);
        waitUntil(() -> events.getChildCount() == 2);
        // Opening the first row asks the final review data for student 31 and paper 41, asks the
        // earlier result for the same student, and asks the timeline with institute 12 from the
        // login and user 31.
        Map<String, String> review = (Map<String, String>) requests("finalReviewData").get(0).get("query");
        assertEquals("31", review.get("studentId"));
        assertEquals("41", review.get("questionPaperId"));
        assertEquals("31", ((Map<String, String>) requests("oldResult").get(0).get("query")).get("studentId"));
        Map<String, String> asked = (Map<String, String>) requests("getStudentAssessmentTimeline").get(0).get("query");
        assertEquals("12", asked.get("institute_id"));
        assertEquals("31", asked.get("user_id"));
        String events2 = visibleText(events);
        // An event shows its action, description, and speaker first and last name joined by a
        // space. Its created date is shown as a short month name over the two-digit day.
        assertTrue(events2, events2.contains("ASSIGNED") && events2.contains("Paper assigned") && events2.contains("Asha Rao")
                && events2.contains("Dec\n05"));
        // The second event's marks text ends with the paper total of 40 on its own line.
        assertTrue(events2, ((TextView) events.getChildAt(1).findViewById(R.id.txtMarks)).getText().toString().endsWith("\nOUT OF 40"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void externalResultsGoByUniqueId() throws Exception {
        // An external submission has user_id 0, so its row is labelled by unique_id and its
        // timeline query sends that unique id as user_id.
        TimelineListActivity list = open("External", "assessment/getExternalSubmissions",
                "{\"assesment_id\":41,\"user_id\":0,\"unique_id\":\"EXT-0042\",\"total_marks\":40,\"marks_obtained\":\"22\"}");
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getChildCount() == 1);
        assertTrue(screen(list).contains("EXT-0042\n22/40"));
        reply("GET", PAPERS, "assessment/getExternalStudentAssessmentTimeline", "{\"status\":true,\"data\":[]}");
        rows.getChildAt(0).findViewById(R.id.btnStatus).performClick();
        follow(list);
        waitUntil(() -> !requests("getExternalStudentAssessmentTimeline").isEmpty());
        assertEquals("EXT-0042", ((Map<String, String>) requests("getExternalStudentAssessmentTimeline").get(0).get("query")).get("user_id"));
    }

    @Test
    public void anAssessmentWithoutSubmissionsShowsNoData() throws Exception {
        // An empty submissions array leaves the list empty and shows the no-data text instead.
        TimelineListActivity list = open("Default", "assessment/getSubmissions", "");
        waitUntil(() -> list.findViewById(R.id.txtEmpty).isShown());
        assertEquals(list.getString(R.string.no_data), ((TextView) list.findViewById(R.id.txtEmpty)).getText().toString());
    }
}
