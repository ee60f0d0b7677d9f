/*
 * Drives the teacher's re-evaluation of assessment 41 under Robolectric, from the request list,
 * through the review and re-marking screen, to closing the re-evaluation. Each test registers
 * canned server replies with reply before the step that needs them, opens TeacherRevaluateList
 * through open, and then clicks through the real views. waitUntil bridges the asynchronous loads.
 * requests(...) yields the recorded calls, whose "form" or "query" maps are checked field by
 * field. follow(list) turns the list's last started intent into the next screen. That screen must
 * be followed before its own replies are awaited.
 */
package com.dalverix.studybuddy.teacher.assessment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.FinalReviewActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherReEvaluateActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherRevaluateList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 11: re-evaluation of assessment 41 (menu "revaluate" opens TeacherRevaluateList) — the
 * students' requests reviewed (accept, decline, proceed), a sheet re-marked in
 * TeacherReEvaluateActivity and sent to the final review, and the re-evaluation completed.
 */
@RunWith(RobolectricTestRunner.class)
public class ReEvaluationTest extends PaperJobsSupport {

    /**
     * Builds one request row for assessment 41 that always carries marks 28 of 40 and submission
     * id "r-" plus the user id, so row(31, …, 1) yields id "r-31". The status is the only field
     * that changes the row's action: 1 shows the review label, 2 opens the sheet for re-marking,
     * and 3 shows completed.
     */
    private static String row(int userId, String name, int status) {
        return "{\"assesment_id\":41,\"user_id\":" + userId + ",\"user\":\"" + name + "\",\"total_marks\":\"40\","
                + "\"marks_obtained\":\"28\",\"re_evaluation_status\":" + status + ",\"group_status\":1,"
                + "\"re_evaluation_submission_id\":\"r-" + userId + "\"}";
    }

    /**
     * Logs in and serves the request rows and the schedule end date before the activity starts,
     * because both are fetched while it is being set up. It then opens the list for assessment 41
     * with exam type "Default".
     */
    private TeacherRevaluateList open(String endDate, String... rows) throws Exception {
        loginTeacher();
        reply("GET", PAPERS, "assessment/re_evaluation_submissions", "{\"status\":true,\"data\":[" + String.join(",", rows) + "]}");
        reply("GET", PAPERS, "QuestionPaperReEvaluation/schedule", "{\"status\":true,\"data\":{\"reEvaluationEndDate\":\"" + endDate + "\"}}");
        TeacherRevaluateList list = Robolectric.buildActivity(TeacherRevaluateList.class,
                new Intent(context(), TeacherRevaluateList.class).putExtra("id", 41).putExtra("examType", "Default")).setup().get();
        // The schedule request and a RecyclerView child count equal to the number of rows passed
        // in must both hold before any test reads the buttons, since the publish button's state
        // depends on both replies.
        waitUntil(() -> !requests("QuestionPaperReEvaluation/schedule").isEmpty()
                && ((RecyclerView) list.findViewById(R.id.re_evaluate_student)).getChildCount() == rows.length);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.getChildAt(position);
    }

    /**
     * setSelection alone does not deliver onItemSelected under Robolectric's paused looper, so
     * idling the main looper makes the spinner's listener run before the next assertion.
     */
    private void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void teacherAcceptsAndDeclinesTheRequestedQuestions() throws Exception {
        // An end date far ahead plus one row still at status 1 keeps the publish button disabled,
        // while the status-3 row already reads completed.
        TeacherRevaluateList list = open("2099-12-31 23:59:59", row(31, "Ravi", 1), row(32, "Meena", 3));
        RecyclerView students = list.findViewById(R.id.re_evaluate_student);
        assertEquals(list.getString(R.string.review), ((TextView) row(students, 0).findViewById(R.id.student_action)).getText().toString());
        assertEquals(list.getString(R.string.completed), ((TextView) row(students, 1).findViewById(R.id.student_action)).getText().toString());
        assertFalse(list.findViewById(R.id.btn_publish_result).isEnabled());

        // The log call is registered on its own host rather than PAPERS, and the review screen is
        // only started after it has been answered.
        reply("POST", "api.studyportal.example", "QuestionPaperReEvaluation/logReEvaluate", "{\"status\":true}");
        reply("GET", PAPERS, "QuestionPaper/answerSheet", "{\"status\":true,\"data\":{\"answerSheetUrl\":"
                + "\"https://files.example/sheets/ravi.pdf\",\"keyName\":\"key-31\"}}");
        reply("GET", PAPERS, "QuestionPaperReEvaluation/requestedQuestions", "{\"status\":true,\"data\":["
                + "{\"qp_evaluation_id\":901,\"main_question_number\":2,\"sub_question_number\":\"b\",\"child_question_number\":1,"
                + "\"obtained_marks\":1.5,\"student_remark\":\"Please recheck the working\"},"
                + "{\"qp_evaluation_id\":902,\"main_question_number\":3,\"child_question_number\":2,\"obtained_marks\":0,"
                + "\"student_remark\":\"My answer is right\"}]}");
        row(students, 0).findViewById(R.id.student_action).performClick();
        waitUntil(() -> Shadows.shadowOf(list).peekNextStartedActivity() != null);
        // The log form names the row's submission id and 7 as initiated_by, the same id later sent
        // as userId, which comes from the teacher logged in by loginTeacher.
        Map<String, String> log = (Map<String, String>) requests("QuestionPaperReEvaluation/logReEvaluate").get(0).get("form");
        assertEquals("r-31", log.get("re_evaluation_submission_id"));
        assertEquals("7", log.get("initiated_by"));
        TeacherReEvaluateActivity review = follow(list);
        RecyclerView requested = review.findViewById(R.id.teacher_recycler_view);
        waitUntil(() -> requested.getChildCount() == 2);
        // Opening the drawer and tapping the first question's description shows that question's
        // student remark only, so the second remark must stay hidden. Question numbers are joined
        // with " - ", and a missing sub number is left out ("3 - 2").
        review.findViewById(R.id.drawer_btn).performClick();
        row(requested, 0).findViewById(R.id.question_list_description).performClick();
        String shown = visibleText(requested);
        assertTrue(shown, shown.contains("2 - b - 1") && shown.contains("3 - 2") && shown.contains("Please recheck the working")
                && !shown.contains("My answer is right"));

        // Proceed is refused with a toast while any requested question is still neither accepted
        // nor declined.
        review.findViewById(R.id.btn_proceed).performClick();
        assertEquals(review.getString(R.string.select_accept_or_decline), ShadowToast.getTextOfLatestToast());

        reply("POST", PAPERS, "QuestionPaperReEvaluation/teacher_review", "{\"status\":true}");
        // Accepting posts at once, and the wait holds until exactly one teacher_review call is
        // recorded before the decline begins, so the two forms keep their order.
        row(requested, 0).findViewById(R.id.btn_accept).performClick();
        waitUntil(() -> requests("teacher_review").size() == 1);
        row(requested, 1).findViewById(R.id.btn_decline).performClick();
        Dialog decline = ShadowDialog.getLatestDialog();
        // Submitting the decline dialog with an empty description leaves it open and sends
        // nothing. The text typed next ends in a space, which the sent form must not carry.
        decline.findViewById(R.id.btn_submit).performClick();
        assertTrue(decline.isShowing());
        ((EditText) decline.findViewById(R.id.edt_decline_description)).setText("Step 2 is still wrong ");
        decline.findViewById(R.id.btn_submit).performClick();
        // The status image of the declined row becomes visible only after the second review call
        // completes, so both conditions are awaited together.
        waitUntil(() -> requests("teacher_review").size() == 2
                && row(requested, 1).findViewById(R.id.question_list_status_image).getVisibility() == View.VISIBLE);
        List<Map<String, Object>> reviews = requests("teacher_review");
        Map<String, String> accepted = (Map<String, String>) reviews.get(0).get("form");
        // The accepted question's form carries its evaluation id 901 and its old mark 1.5 from the
        // requestedQuestions reply.
        assertEquals("901", accepted.get("qp_evaluation_id"));
        assertEquals("1", accepted.get("is_accepted"));
        assertEquals("1.5", accepted.get("old_marks"));
        Map<String, String> declined = (Map<String, String>) reviews.get(1).get("form");
        assertEquals("0", declined.get("is_accepted"));
        assertEquals("Step 2 is still wrong", declined.get("declined_description"));

        // With every question decided, proceed posts teacher, student and assessment ids (7, 31,
        // 41) and the screen finishes.
        reply("POST", PAPERS, "QuestionPaperReEvaluation/proceed", "{\"status\":true,\"data\":{\"re_evaluation_status\":3}}");
        review.findViewById(R.id.btn_proceed).performClick();
        waitUntil(review::isFinishing);
        Map<String, String> proceed = (Map<String, String>) requests("QuestionPaperReEvaluation/proceed").get(0).get("form");
        assertEquals("7", proceed.get("userId"));
        assertEquals("31", proceed.get("studentId"));
        assertEquals("41", proceed.get("assessmentId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSheetInProgressIsReMarkedAndGoesToTheFinalReview() throws Exception {
        // A single row at status 2 opens the sheet itself. The empty requestedQuestions list means
        // the screen goes straight to marking.
        TeacherRevaluateList list = open("2099-12-31 23:59:59", row(31, "Ravi", 2));
        reply("GET", PAPERS, "QuestionPaper/answerSheet", "{\"status\":true,\"data\":{\"answerSheetUrl\":"
                + "\"https://files.example/sheets/ravi.pdf\",\"keyName\":\"key-31\"}}");
        reply("GET", PAPERS, "QuestionPaperReEvaluation/requestedQuestions", "{\"status\":true,\"data\":[]}");
        // One main question and one child question worth 2 marks are served. The evaluated data
        // already stores answer "3" and 0 marks against child 801 with evaluation id 77.
        reply("GET", PAPERS, "QuestionPaper/questionNumbers", "{\"status\":true,\"data\":[{\"questionPaperTemplateDetailId\":501,"
                + "\"questionNumber\":\"1\",\"hasSubQuestion\":false}]}");
        reply("GET", PAPERS, "QuestionPaper/questionDetailNumbers", "{\"status\":true,\"data\":[{\"id\":801,\"mark\":2,\"questionNumber\":\"1\"}]}");
        reply("GET", PAPERS, "QuestionPaperEvaluation/getEvaluatedData", "{\"status\":true,\"data\":{\"id\":77,\"answer\":\"3\","
                + "\"marks\":0,\"question_paper_id\":41,\"main_question_id\":\"501\",\"child_question_id\":801,\"remarks\":\"\"}}");
        reply("GET", PAPERS, "QuestionPaper/tcQuestionMessageTypes", "{\"status\":true,\"data\":[]}");
        ((RecyclerView) list.findViewById(R.id.re_evaluate_student)).getChildAt(0).findViewById(R.id.student_action).performClick();
        TeacherReEvaluateActivity sheet = follow(list);
        Spinner question = sheet.findViewById(R.id.que_no);
        // The question spinner counts 2 for one served question, so position 1 is question 1.
        waitUntil(() -> question.getCount() == 2);
        // The PDF viewer is loaded with the answer sheet URL URL-encoded as its file parameter.
        assertTrue(Shadows.shadowOf((WebView) sheet.findViewById(R.id.webView_pdf)).getLastLoadedUrl()
                .contains("file=https%3A%2F%2Ffiles.example%2Fsheets%2Fravi.pdf"));

        // While the sheet is open the screen tells the server every 30 s that the review goes on.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitUntil(() -> !requests("QuestionPaperReEvaluation/checkReviewStarted").isEmpty());
        // The periodic check is asked for the student whose sheet is open, 31, not the teacher.
        assertEquals("31", ((Map<String, String>) requests("checkReviewStarted").get(0).get("query")).get("user_id"));

        select(question, 1);
        Spinner number = sheet.findViewById(R.id.sub_que_no);
        waitUntil(() -> number.getCount() == 2);
        select(number, 1);
        Spinner marks = sheet.findViewById(R.id.marks);
        // The marks spinner fills only after the child number is picked, and the message-type
        // lookup follows that choice. Both are awaited before the answer is changed.
        waitUntil(() -> marks.getCount() == 6 && !requests("tcQuestionMessageTypes").isEmpty());
        Spinner answer = sheet.findViewById(R.id.answer);
        // The answer spinner starts at position 3, matching the stored answer "3". Choosing
        // position 1 sets the mark to 2.0, the child question's full mark of 2.
        assertEquals(3, answer.getSelectedItemPosition());
        select(answer, 1);
        assertEquals("2.0", marks.getSelectedItem().toString());

        reply("POST", PAPERS, "QuestionPaperEvaluation/save", "{\"status\":true}");
        // Save posts the stored evaluation id 77, child id 801 and the new answer and mark. With
        // the only question saved, the screen starts FinalReviewActivity with evaluation 1 and the
        // student id as a string.
        sheet.findViewById(R.id.save_next).performClick();
        waitUntil(() -> Shadows.shadowOf(sheet).peekNextStartedActivity() != null);
        Map<String, String> saved = (Map<String, String>) requests("QuestionPaperEvaluation/save").get(0).get("form");
        assertEquals("77", saved.get("evaluatedId"));
        assertEquals("801", saved.get("childQuestionId"));
        assertEquals("1", saved.get("answer"));
        assertEquals("2.0", saved.get("marks"));
        Intent review = Shadows.shadowOf(sheet).getNextStartedActivity();
        assertEquals(FinalReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(1, review.getIntExtra("evaluation", 0));
        assertEquals("31", review.getStringExtra("studentId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reEvaluationIsCompletedOnceEverySheetIsDoneAfterTheEndDate() throws Exception {
        // An end date already past with every row at status 3 enables the publish button. Clicking
        // it PUTs assessment 41 as completed and closes the list.
        TeacherRevaluateList list = open("2020-01-31 18:00:00", row(31, "Ravi", 3), row(32, "Meena", 3));
        assertTrue(list.findViewById(R.id.btn_publish_result).isEnabled());
        reply("PUT", PAPERS, "QuestionPaperReEvaluation/completed", "{\"status\":true}");
        list.findViewById(R.id.btn_publish_result).performClick();
        waitUntil(list::isFinishing);
        assertEquals("41", ((Map<String, String>) requests("QuestionPaperReEvaluation/completed").get(0).get("form")).get("assessmentId"));
    }
}
