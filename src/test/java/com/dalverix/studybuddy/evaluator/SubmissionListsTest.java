/*
 * Walks the evaluator from the institute list down through subjects, a subject's question papers
 * and a paper's submissions, as activities started one from another with startSession and follow.
 * The getSubmissions reply is written before the walk, since the submissions screen requests it as
 * soon as it opens. Checks cover what each list shows and the submissions request's query. They
 * also cover the session saves that every open list sends, and the counter receivers each list
 * registers on resume and drops on pause. Finally they check how End session, or a paper with no
 * submissions left, unwinds the lists.
 */
package com.dalverix.studybuddy.evaluator;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorAssessmentListActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorInstituteStudentListActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorSubjectListActivity;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorDashboardFragment;
import com.dalverix.studybuddy.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From an institute to its subjects, a subject's question papers and a paper's submissions, each
 * list keeping the session saved and ending it on request.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmissionListsTest extends EvaluatorTestSupport {

    static final String SUBMISSIONS = "EvaluatorAssessmentMap/getSubmissions";

    /**
     * Wraps submission rows in the reply shape for assessment 301; an empty string gives a paper
     * with no submissions.
     */
    static String submissions(String rows) {
        return "{\"status\":true,\"data\":{\"assessment\":{\"id\":301,\"created_by\":77},\"submissions\":[" + rows + "]}}";
    }

    /**
     * Submission 1 is pending (status "1", no evaluation date), 2 is evaluated (status "3", 18 of
     * 25), and 3 has no evaluation_status, so only the first two are listed.
     */
    static final String ROWS = "{\"submission_id\":1,\"assesment_id\":301,\"user_id\":\"801\",\"submitted_date\":\"2026-12-01 10:00:00\","
            + "\"evaluation_status\":\"1\",\"is_active\":true},"
            + "{\"submission_id\":2,\"assesment_id\":301,\"user_id\":\"802\",\"submitted_date\":\"2026-12-01 11:00:00\","
            + "\"evaluation_date\":\"2026-12-03 09:00:00\",\"marks_obtained\":\"18\",\"total_marks\":25,\"evaluation_status\":\"3\",\"is_active\":true},"
            + "{\"submission_id\":3,\"assesment_id\":301,\"user_id\":\"803\",\"submitted_date\":\"2026-12-02 10:00:00\",\"is_active\":true}";


    @Test
    public void institutesLeadToSubjectsPapersAndSubmissions() throws Exception {
        reply("GET", HOST, SUBMISSIONS, submissions(ROWS));
        EvaluatorNevigationActivity home = startSession();
        RecyclerView institutes = home.findViewById(R.id.recyclerview_institutelist);

        // An institute without papers opens nothing.
        row(institutes, 1).performClick();
        // The second institute has zero answer papers and no question papers, and tapping it
        // starts no activity.
        assertNull(Shadows.shadowOf(home).peekNextStartedActivity());
        row(institutes, 0).performClick();
        EvaluatorSubjectListActivity subjects = follow(home);
        assertEquals("Lakeside School", ((android.widget.TextView) subjects.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView subjectList = subjects.findViewById(R.id.recyclerView_subjectlist);
        assertEquals(2, subjectList.getAdapter().getItemCount());
        // A subject row shows the subject, then the medium, then "board - standard", then the
        // answer sheet count.
        assertTrue(visibleText(row(subjectList, 0)).startsWith("Physics\nEnglish\nCBSE - X\n3\nAnswer sheets"));

        row(subjectList, 0).performClick();
        Intent toPapers = Shadows.shadowOf(subjects).peekNextStartedActivityForResult().intent;
        // Papers are opened for a result under ASSESSMENT_REQUEST, which lets a finished paper
        // list report back to the subjects.
        assertEquals(AppConstants.ASSESSMENT_REQUEST, Shadows.shadowOf(subjects).peekNextStartedActivityForResult().requestCode);
        EvaluatorAssessmentListActivity papers = follow(subjects);
        RecyclerView paperList = papers.findViewById(R.id.recyclerView_assessmentlist);
        // Only the paper of the subject's own board, medium, standard and subject is listed.
        assertEquals(1, paperList.getAdapter().getItemCount());
        assertEquals("Physics Unit Test\n3 Answer sheets\n", visibleText(row(paperList, 0)));
        // The session id from startSession is handed down to the paper list.
        assertEquals("55", papers.getSessionHistoryId());

        row(paperList, 0).performClick();
        Intent toStudents = Shadows.shadowOf(papers).peekNextStartedActivity();
        EvaluatorInstituteStudentListActivity students = follow(papers);
        RecyclerView studentList = students.findViewById(R.id.recyclerView_studentlist);
        waitUntil(() -> studentList.getAdapter() != null);
        // The query carries the evaluator id from the stored Userid, the question paper id 301 and
        // an examTypeId of "0".
        Map<String, String> query = query(requests(SUBMISSIONS).get(0));
        assertEquals("16001", query.get("evaluatorId"));
        assertEquals("301", query.get("id"));
        assertEquals("0", query.get("examTypeId"));
        // Only rows with an evaluation status are listed.
        assertEquals(2, studentList.getAdapter().getItemCount());
        // Dates come out as dd-MM-yyyy, e.g. "2026-12-01 10:00:00" shows as 01-12-2026. A pending
        // row shows Pending for evaluation date and marks and offers Evaluate, while the evaluated
        // row shows 18/25 and View.
        assertEquals("1\n01-12-2026\nPending\nPending\nEvaluate\n", visibleText(row(studentList, 0)));
        assertEquals("2\n01-12-2026\n03-12-2026\n18/25\nView\n", visibleText(row(studentList, 1)));

        // Each list saves the running session every 30 s (the screens under this one are never
        // stopped here, so all four save).
        int saved = requests(SESSION).size();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> requests(SESSION).size() > saved);
        // Every save sent in these 30 s names session 55.
        for (Map<String, Object> request : requests(SESSION).subList(saved, requests(SESSION).size())) {
            assertEquals("55", form(request).get("evaluationSessionHistoryId"));
        }

        // Each list listens to the counter only while it is in front.
        for (Activity list : new Activity[] {subjects, papers, students}) {
            // Pause and resume go through instrumentation; after resume the count is back to one,
            // so resuming doesn't add a second receiver.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
            assertEquals(0, counterReceivers(list.getClass()));
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
            assertEquals(1, counterReceivers(list.getClass()));
        }

        // End session on the submissions returns to the evaluator home in a new task.
        waitUntil(() -> requests(SESSION).size() == saved + 4);
        // The institute list, subjects, papers and submissions each send one periodic save, hence
        // saved + 4; End session then adds exactly one more.
        students.findViewById(R.id.end_session).performClick();
        waitUntil(() -> Shadows.shadowOf(students).peekNextStartedActivity() != null);
        assertEquals(saved + 5, requests(SESSION).size());
        Intent back = Shadows.shadowOf(students).getNextStartedActivity();
        assertEquals(EvaluatorNevigationActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the task the lists stacked up, so the home opens alone.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(EvaluatorDashboardFragment.dashboardRefreshing);
    }

    @Test
    public void aPaperWithNoSubmissionsLeftClosesTheListsBackToTheInstitutes() throws Exception {
        reply("GET", HOST, SUBMISSIONS, submissions(""));
        EvaluatorNevigationActivity home = startSession();
        row(home.findViewById(R.id.recyclerview_institutelist), 0).performClick();
        EvaluatorSubjectListActivity subjects = follow(home);
        row(subjects.findViewById(R.id.recyclerView_subjectlist), 0).performClick();
        Intent toPapers = Shadows.shadowOf(subjects).peekNextStartedActivity();
        EvaluatorAssessmentListActivity papers = follow(subjects);
        row(papers.findViewById(R.id.recyclerView_assessmentlist), 0).performClick();
        Intent toStudents = Shadows.shadowOf(papers).peekNextStartedActivity();
        EvaluatorInstituteStudentListActivity students = follow(papers);

        // With no submissions the list finishes itself and reports RESULT_OK.
        waitUntil(students::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(students).getResultCode());
        // Robolectric doesn't deliver results between activities, so each result is handed on by
        // hand; the paper list and then the subject list finish in turn, leaving the home's
        // institute list.
        Shadows.shadowOf(papers).receiveResult(toStudents, Activity.RESULT_OK, null);
        assertTrue(papers.isFinishing());
        Shadows.shadowOf(subjects).receiveResult(toPapers, Activity.RESULT_OK, null);
        assertTrue(subjects.isFinishing());
    }
}
