/*
 * Drives an evaluator through one submission, from the Evaluate tap to the return home, and then
 * checks the Resume, View and refused paths from the same list. Each test first writes canned
 * replies for every endpoint the screens call. It then reaches the submission list through
 * openSubmissions, taps a row's action and inspects the recorded requests and started intents. The
 * marking screen's spinners fill asynchronously, so each step waits on adapter counts before
 * picking. The static session timer is shared with the other evaluator tests and is reset here
 * before the home is reopened.
 */
package com.dalverix.studybuddy.evaluator;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorInstituteStudentListActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorInstituteListFragment;
import com.dalverix.studybuddy.teacher.activity.FinalReviewActivity;
import com.dalverix.studybuddy.teacher.activity.PdfViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Evaluating a submission: Evaluate logs the start and opens the marking screen for the student;
 * the marks are saved there and the evaluator comes back to the session's institute list. Resume
 * and View open the same screen in their modes.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateSubmissionTest extends EvaluatorTestSupport {

    /**
     * Host of the evaluation endpoints; the submission list itself is served from HOST.
     */
    private static final String SERVICE = "api.service.example";

    /**
     * Selects without animation, then drains the main looper so the posted selection callback runs
     * and any request it starts is made before the next check.
     */
    private static void pick(AppCompatSpinner spinner, int position) {
        spinner.setSelection(position, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void evaluateMarksTheSheetAndReturnsToTheSession() throws Exception {
        reply("GET", HOST, SubmissionListsTest.SUBMISSIONS, SubmissionListsTest.submissions(SubmissionListsTest.ROWS));
        reply("POST", SERVICE, "QuestionPaperEvaluation/logEvaluate", "{\"status\":true}");
        reply("GET", SERVICE, "QuestionPaper/answerSheet",
                "{\"status\":true,\"data\":{\"answerSheetUrl\":\"https://cdn.example/sheet-801.pdf\",\"keyName\":\"k801\"}}");
        reply("GET", SERVICE, "QuestionPaper/questionNumbers",
                "{\"status\":true,\"data\":[{\"questionPaperTemplateDetailId\":11,\"questionNumber\":\"1\",\"hasSubQuestion\":false}]}");
        // The two child numbers, 111 worth 2 marks and 112 worth 1, fix the sizes of the number
        // and marks spinners checked below.
        reply("GET", SERVICE, "QuestionPaper/questionDetailNumbers",
                "{\"status\":true,\"data\":[{\"id\":111,\"mark\":2,\"questionNumber\":\"1\"},{\"id\":112,\"mark\":1,\"questionNumber\":\"2\"}]}");
        reply("GET", SERVICE, "QuestionPaperEvaluation/getEvaluatedData", "{\"status\":true,\"data\":null}");
        reply("GET", SERVICE, "QuestionPaper/tcQuestionMessageTypes", "{\"status\":true,\"data\":["
                + "{\"msg_id\":1,\"error_type\":\"Concept error\"},{\"msg_id\":2,\"error_type\":\"Calculation error\"}]}");
        reply("POST", SERVICE, "QuestionPaperEvaluation/save", "{\"status\":true,\"message\":\"Saved\"}");
        EvaluatorInstituteStudentListActivity students = openSubmissions();

        // The start is logged before anything opens, so the test waits for the started intent
        // instead of checking it right after the click.
        row(students.findViewById(R.id.recyclerView_studentlist), 0).findViewById(R.id.item_txt_action).performClick();
        waitUntil(() -> Shadows.shadowOf(students).peekNextStartedActivity() != null);
        Map<String, String> log = form(requests("QuestionPaperEvaluation/logEvaluate").get(0));
        assertEquals("1", log.get("submission_id"));
        assertEquals("0", log.get("external"));
        // initiated_by and user_type_id match the Userid and Usertypeid stored by logInEvaluator.
        assertEquals("16001", log.get("initiated_by"));
        assertEquals("16", log.get("user_type_id"));
        Intent open = Shadows.shadowOf(students).peekNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), open.getComponent().getClassName());
        // 301 is the paper openSubmissions opens, and 55 is the session id from startSession's
        // reply.
        assertEquals(301, open.getIntExtra("qid", 0));
        assertEquals("801", open.getStringExtra("student_id"));
        assertEquals("Default", open.getStringExtra("examType"));
        assertEquals("55", open.getStringExtra("EvaluationSessionHistoryId"));
        assertTrue(open.getBooleanExtra("evaluate", false));

        PdfViewActivity marking = follow(students);
        AppCompatSpinner question = marking.findViewById(R.id.que_no);
        // One question is served but the count is 2, so the spinner leads with one entry before
        // the real items and position 1 is the first real question.
        waitUntil(() -> question.getAdapter() != null && question.getAdapter().getCount() == 2);
        assertEquals("801", query(requests("QuestionPaper/answerSheet").get(0)).get("userId"));
        // Saving before a question is picked is refused on the screen.
        marking.findViewById(R.id.save_next).performClick();
        assertEquals(marking.getString(R.string.please_select_question), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("QuestionPaperEvaluation/save").isEmpty());

        pick(question, 1);
        AppCompatSpinner number = marking.findViewById(R.id.sub_que_no);
        // Three entries: the leading one plus numbers 1 and 2, so position 1 below is number 1, id
        // 111.
        waitUntil(() -> number.getAdapter().getCount() == 3);
        pick(number, 1);
        AppCompatSpinner marks = marking.findViewById(R.id.marks);
        // Marks run from 0 to the question's 2 in half steps.
        waitUntil(() -> marks.getAdapter().getCount() == 6 && !requests("tcQuestionMessageTypes").isEmpty());
        // Correct gives the full marks.
        pick(marking.findViewById(R.id.answer), 1);
        marking.findViewById(R.id.save_next).performClick();
        // Save & Next moves on to number 2, whose lists hold each item once, however often it loads.
        waitUntil(() -> number.getSelectedItemPosition() == 2);
        waitForReplies();
        // Two error types are served; with the leading entry that gives 3, and a repeat load that
        // appended items would raise the count.
        assertEquals(3, ((AppCompatSpinner) marking.findViewById(R.id.error_text)).getAdapter().getCount());
        // Number 2 is worth 1, so 0, 0.5 and 1 plus the leading entry give 4, where number 1 gave
        // 6.
        assertEquals(4, marks.getAdapter().getCount());
        pick(marking.findViewById(R.id.answer), 1);
        marking.findViewById(R.id.save_next).performClick();
        // The second save is on the last number, so the screen starts another activity instead of
        // moving on.
        waitUntil(() -> Shadows.shadowOf(marking).peekNextStartedActivity() != null);

        // The first save belongs to number 1: mainQuestionId 11 is its
        // questionPaperTemplateDetailId, childQuestionId 111 its detail id, and marks 2.0 the full
        // 2 given for Correct.
        Map<String, String> save = form(requests("QuestionPaperEvaluation/save").get(0));
        assertEquals("301", save.get("questionPaperId"));
        assertEquals("801", save.get("studentId"));
        assertEquals("11", save.get("mainQuestionId"));
        assertEquals("111", save.get("childQuestionId"));
        assertEquals("1", save.get("answer"));
        assertEquals("2.0", save.get("marks"));
        assertEquals("16001", save.get("created_by"));
        // The last question saved leads to the final review; its save returns RESULT_OK.
        Intent review = Shadows.shadowOf(marking).getNextStartedActivity();
        assertEquals(FinalReviewActivity.class.getName(), review.getComponent().getClassName());
        Shadows.shadowOf(marking).receiveResult(review, Activity.RESULT_OK, null);
        assertTrue(marking.isFinishing());

        // The static timer still runs from startSession. Cancelling and clearing it lets the
        // assertNotNull below show that the home reached from marking starts its own timer.
        BaseActivity.sessionTimer.cancel();
        BaseActivity.sessionTimer = null;
        EvaluatorNevigationActivity home = follow(marking);
        assertEquals("PDFViewActivity", home.comeFrom);
        // Drains the fragment transaction the returning home commits, so findFragmentById sees the
        // institute list.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        EvaluatorInstituteListFragment institutes = (EvaluatorInstituteListFragment)
                home.getSupportFragmentManager().findFragmentById(R.id.lnrContainer);
        // The list is still tied to session 55 and the End icon shows, so the session carries on
        // after marking.
        assertEquals("55", institutes.getSessionId());
        assertNotNull(BaseActivity.sessionTimer);
        assertEquals(View.VISIBLE, home.endSessionIcon.getVisibility());
    }

    @Test
    public void resumeAndViewOpenTheSheetInTheirModes() throws Exception {
        // String.replace changes every row with status 1 into status 2, started by the logged-in
        // user 16001, which the list shows as in progress.
        String rows = SubmissionListsTest.ROWS.replace("\"evaluation_status\":\"1\",\"is_active\":true",
                "\"evaluation_status\":\"2\",\"is_active\":true,\"initiated_by\":\"16001\"");
        reply("GET", HOST, SubmissionListsTest.SUBMISSIONS, SubmissionListsTest.submissions(rows));
        EvaluatorInstituteStudentListActivity students = openSubmissions();
        RecyclerView list = students.findViewById(R.id.recyclerView_studentlist);
        assertEquals(students.getString(R.string.status_inprogress),
                ((android.widget.TextView) row(list, 0).findViewById(R.id.item_txt_action)).getText().toString());

        // Resume opens the sheet with inprogress set and evaluate unset.
        row(list, 0).findViewById(R.id.item_txt_action).performClick();
        Intent resume = Shadows.shadowOf(students).getNextStartedActivity();
        assertTrue(resume.getBooleanExtra("inprogress", false));
        assertFalse(resume.getBooleanExtra("evaluate", false));
        assertEquals("801", resume.getStringExtra("student_id"));

        // The second row, 802, opens read-only, with both view_evaluate and isNoteditable set.
        row(list, 1).findViewById(R.id.item_txt_action).performClick();
        Intent view = Shadows.shadowOf(students).getNextStartedActivity();
        assertTrue(view.getBooleanExtra("view_evaluate", false));
        assertTrue(view.getBooleanExtra("isNoteditable", false));
        assertEquals("802", view.getStringExtra("student_id"));
        // Only Evaluate logs a start; neither Resume nor View calls logEvaluate.
        assertTrue(requests("logEvaluate").isEmpty());
    }

    @Test
    public void aSheetTakenByAnotherEvaluatorOrARefusedStartOpensNothing() throws Exception {
        // Rows with status 3 become status 1 started by 16999, another evaluator, so their action
        // gets no click listener at all.
        String rows = SubmissionListsTest.ROWS.replace("\"evaluation_status\":\"3\",\"is_active\":true",
                "\"evaluation_status\":\"1\",\"is_active\":true,\"initiated_by\":\"16999\"");
        reply("GET", HOST, SubmissionListsTest.SUBMISSIONS, SubmissionListsTest.submissions(rows));
        // The start is refused with a message, which the list is expected to show as a toast.
        reply("POST", SERVICE, "QuestionPaperEvaluation/logEvaluate",
                "{\"status\":false,\"message\":\"This sheet is being evaluated\"}");
        EvaluatorInstituteStudentListActivity students = openSubmissions();
        RecyclerView list = students.findViewById(R.id.recyclerView_studentlist);

        View taken = row(list, 1).findViewById(R.id.item_txt_action);
        assertFalse(taken.hasOnClickListeners());
        row(list, 0).findViewById(R.id.item_txt_action).performClick();
        waitUntil(() -> "This sheet is being evaluated".equals(ShadowToast.getTextOfLatestToast()));
        // A refused log leaves the list without starting anything.
        assertNull(Shadows.shadowOf(students).peekNextStartedActivity());
    }
}
