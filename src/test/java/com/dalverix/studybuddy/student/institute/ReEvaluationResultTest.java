/*
 * Builds ReEvaluationResultActivity for paper 301 from intent extras and checks the rows it draws
 * from QuestionPaperReEvaluation/requestedQuestions. The reply lists each requested question with
 * its marks and acceptance; the test reads the recycler's visible text to see how each field is
 * shown, then checks the query sent.
 */
package com.dalverix.studybuddy.student.institute;

import android.content.Intent;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.ReEvaluationResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The re-evaluation result, as the timeline's "view more" opens it: each requested question,
 * whether it was accepted, and its new marks or the reason it was declined.
 */
@RunWith(RobolectricTestRunner.class)
public class ReEvaluationResultTest extends InstituteTestSupport {

    @Test
    @SuppressWarnings("unchecked")
    public void requestedQuestionsShowTheirOutcome() throws Exception {
        loginStudent();
        // The first item is accepted and has all three numbers; the second is declined and has
        // only a main number and a reason.
        reply("GET", "api.example", "QuestionPaperReEvaluation/requestedQuestions",
                "{\"status\":true,\"data\":[{\"main_question_number\":1,\"sub_question_number\":\"a\",\"child_question_number\":2,"
                        + "\"obtained_marks\":\"4.5\",\"is_accepted\":1},"
                        + "{\"main_question_number\":3,\"obtained_marks\":\"2\",\"is_accepted\":0,"
                        + "\"declined_description\":\"The first marking stands\"}]}");
        Intent intent = new Intent().putExtra("qid", 301).putExtra("studentId", "25").putExtra("isTeacherSide", true);
        ReEvaluationResultActivity result = Robolectric.buildActivity(ReEvaluationResultActivity.class, intent).setup().get();
        waitUntil(() -> screen(result).contains("The first marking stands"));
        String rows = visibleText(result.findViewById(R.id.revalution_result_recycler));
        // Numbers 1, a and 2 are shown as 1a-2, is_accepted 1 as Yes, and obtained_marks 4.5 as it
        // came.
        assertTrue(rows, rows.startsWith("1a-2\n Yes \n4.5\n"));
        // In the declined row the marks 2 give way to a dash and the reason follows; with no sub
        // or child number only 3 is shown.
        assertTrue(rows, rows.contains("3\n No \n - \nThe first marking stands"));
        assertEquals(result.getString(R.string.request_revaluation_result), result.getSupportActionBar().getTitle().toString());
        // Both values match the extras, qid 301 and studentId "25".
        Map<String, String> query = (Map<String, String>) requests("requestedQuestions").get(0).get("query");
        assertEquals("301", query.get("questionPaperId"));
        assertEquals("25", query.get("studentId"));
    }

    @Test
    public void aRefusedRequestLeavesTheListEmpty() throws Exception {
        loginStudent();
        // A false status leaves the recycler with nothing visible.
        reply("GET", "api.example", "QuestionPaperReEvaluation/requestedQuestions", "{\"status\":false,\"message\":\"Not found\"}");
        ReEvaluationResultActivity result = Robolectric.buildActivity(ReEvaluationResultActivity.class,
                new Intent().putExtra("qid", 301)).setup().get();
        // The screen asks twice in this case; waiting for the second request keeps the check from
        // running before the screen has finished asking.
        waitUntil(() -> requests("requestedQuestions").size() == 2);
        assertEquals("", visibleText(result.findViewById(R.id.revalution_result_recycler)));
    }
}
