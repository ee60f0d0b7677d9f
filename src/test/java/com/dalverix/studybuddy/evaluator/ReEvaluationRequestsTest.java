/*
 * Tests the evaluator's re-evaluation request list, opened by tapping a row of the dashboard
 * preview. openRequests replies with four requests that differ in their second and third
 * arguments, and the assertions show the effect. Row 0 has no owner and shows an active Review.
 * Rows 1 and 2 carry the evaluator's id and show In progress and Completed. Row 3 carries another
 * id and shows a Review with no listener. Review posts a log first and opens the re-evaluation
 * screen only when that post succeeds, while In progress opens the screen directly without
 * logging.
 */
package com.dalverix.studybuddy.evaluator;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorReEvaluateActivty;
import com.dalverix.studybuddy.teacher.activity.TeacherReEvaluateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Re-evaluation requests: Review logs the start and opens the re-evaluation screen, In progress
 * resumes it, completed rows have no action and rows another evaluator took are disabled.
 */
@RunWith(RobolectricTestRunner.class)
public class ReEvaluationRequestsTest extends EvaluatorTestSupport {

    /**
     * Posted when Review is pressed; the second test checks that no other action posts it.
     */
    private static final String LOG = "QuestionPaperReEvaluation/logReEvaluate";

    /** The requests as the evaluator opens them from a row of the dashboard's preview. */
    private EvaluatorReEvaluateActivty openRequests() throws Exception {
        replyDashboard();
        reply("GET", HOST, "EvaluatorInstitutesStandardSubjectMap/reEvaluations", "{\"status\":true,\"data\":["
                + reEvaluation(1, 1, null) + "," + reEvaluation(2, 2, "16001") + "," + reEvaluation(3, 3, "16001") + ","
                + reEvaluation(4, 1, "16999") + "]}");
        EvaluatorNevigationActivity home = home();
        RecyclerView preview = home.findViewById(R.id.re_evaluate_student);
        waitUntil(() -> preview.getAdapter() != null);
        // Tapping the top part of a preview row is what opens the full list.
        row(preview, 0).findViewById(R.id.lnrTop).performClick();
        EvaluatorReEvaluateActivty requests = follow(home);
        waitUntil(() -> ((RecyclerView) requests.findViewById(R.id.re_evaluate_student)).getAdapter() != null);
        return requests;
    }

    /**
     * Returns a list row's action TextView, whose text and click listener the tests inspect.
     */
    private static View action(EvaluatorReEvaluateActivty requests, int position) {
        return row(requests.findViewById(R.id.re_evaluate_student), position).findViewById(R.id.item_txt_action);
    }

    @Test
    public void reviewLogsTheStartAndOpensTheReEvaluation() throws Exception {
        // The log must succeed for the screen to open; the third test replies false to cover the
        // other path.
        reply("POST", HOST, LOG, "{\"status\":true}");
        // The asked questions come from a different host than HOST, so they need a reply of their
        // own.
        reply("GET", "api.service.example", "QuestionPaperReEvaluation/requestedQuestions", "{\"status\":true,\"data\":["
                + "{\"qp_evaluation_id\":41,\"main_question_number\":2,\"sub_question_number\":\"a\",\"child_question_number\":1,"
                + "\"obtained_marks\":1.5,\"student_remark\":\"Please check the diagram\"}]}");
        EvaluatorReEvaluateActivty requests = openRequests();
        // Row text: institute, paper name with its number, marks as obtained over total, two
        // dates, then the action.
        assertEquals("Lakeside School\nPhysics 1\n18/25\n01-12-2026\n05-12-2026\nReview\n",
                visibleText(row(requests.findViewById(R.id.re_evaluate_student), 0)));

        action(requests, 0).performClick();
        // The next activity starts only after the log reply, so this wait also covers the post.
        waitUntil(() -> Shadows.shadowOf(requests).peekNextStartedActivity() != null);
        // The log is a form post naming the submission and the evaluator starting it.
        Map<String, String> log = form(requests(LOG).get(0));
        assertEquals("901", log.get("re_evaluation_submission_id"));
        assertEquals("16001", log.get("initiated_by"));
        assertEquals("16", log.get("user_type_id"));
        Intent open = Shadows.shadowOf(requests).peekNextStartedActivity();
        // The student id travels as a string and the paper id as an int, so each must be read with
        // the matching getter.
        assertEquals("701", open.getStringExtra("student_id"));
        assertEquals(301, open.getIntExtra("qid", 0));
        // view_re_evaluate marks a fresh review; the resume path below sends inprogress instead.
        assertTrue(open.getBooleanExtra("view_re_evaluate", false));

        // The opened screen is the teacher's re-evaluation activity, used here for the evaluator.
        TeacherReEvaluateActivity review = follow(requests);
        assertEquals(review.getString(R.string.revaluate), review.getSupportActionBar().getTitle().toString());
        RecyclerView asked = review.findViewById(R.id.teacher_recycler_view);
        waitUntil(() -> asked.getAdapter() != null);
        assertEquals("701", query(requests("requestedQuestions").get(0)).get("studentId"));
        // One question was asked about, so the list holds exactly one row.
        assertEquals(1, asked.getAdapter().getItemCount());
        // The drawer lists the question the student asked about, with the marks given.
        assertTrue(visibleText(row(asked, 0)).contains("2 - a - 1\n1.5\n"));
    }

    @Test
    public void inProgressResumesCompletedAndTakenRowsHaveNoAction() throws Exception {
        EvaluatorReEvaluateActivty requests = openRequests();
        assertEquals(requests.getString(R.string.inprogress), ((TextView) action(requests, 1)).getText().toString());
        action(requests, 1).performClick();
        // getNextStartedActivity consumes the recorded intent, unlike the peek used elsewhere.
        Intent resume = Shadows.shadowOf(requests).getNextStartedActivity();
        assertEquals(TeacherReEvaluateActivity.class.getName(), resume.getComponent().getClassName());
        assertTrue(resume.getBooleanExtra("inprogress", false));
        assertEquals("702", resume.getStringExtra("student_id"));

        assertEquals(requests.getString(R.string.completed), ((TextView) action(requests, 2)).getText().toString());
        // Completed rows and rows taken by another evaluator have no click listener at all, not
        // merely a disabled look.
        assertFalse(action(requests, 2).hasOnClickListeners());
        assertEquals(requests.getString(R.string.review), ((TextView) action(requests, 3)).getText().toString());
        assertFalse(action(requests, 3).hasOnClickListeners());
        // None of the clicks in this test posted a log, so In progress resumes without logging.
        assertTrue(requests(LOG).isEmpty());
    }

    @Test
    public void aRefusedReviewShowsTheServerMessage() throws Exception {
        // A false status carries a message that the screen shows verbatim as a toast.
        reply("POST", HOST, LOG, "{\"status\":false,\"message\":\"Already under review\"}");
        EvaluatorReEvaluateActivty requests = openRequests();
        action(requests, 0).performClick();
        waitUntil(() -> "Already under review".equals(ShadowToast.getTextOfLatestToast()));
        // A refused log opens nothing.
        assertNull(Shadows.shadowOf(requests).peekNextStartedActivity());
    }
}
