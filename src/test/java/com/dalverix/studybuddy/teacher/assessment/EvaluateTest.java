/*
 * Exercises the teacher's evaluation screen for assessment 41. open logs the teacher in, registers
 * a submissions reply whose schedule window sits around now plus an offset, starts
 * EvaluateActivity and waits until the list has one child per row. Each row is built by row. Tests
 * tap each row's action text (Evaluate, View or Upload) and then either follow the started
 * PdfViewActivity, where marks are chosen and saved and results published, or check the refusals:
 * for a deleted student, for publishing before every sheet is evaluated, and for uploading after
 * the window closes. Request forms, queries and multipart parts are read back from the recorded
 * request log.
 */
package com.dalverix.studybuddy.teacher.assessment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.EvaluateActivity;
import com.dalverix.studybuddy.teacher.activity.FinalReviewActivity;
import com.dalverix.studybuddy.teacher.activity.PdfViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 9: evaluating assessment 41 (menu "view" opens EvaluateActivity) — the submissions and their
 * states, one student's sheet marked in teacher.activity.PdfViewActivity, and the results
 * published. Also the per-student upload of a pending row (job 8).
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest extends PaperJobsSupport {

    /**
     * One day in milliseconds, 86,400,000, used to shift the schedule window.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Formats now plus offset as yyyy-MM-dd HH:mm:ss in Locale.US, so the digits stay ASCII
     * whatever the default locale is; when(-DAY) gives this time yesterday.
     */
    private static String when(long offset) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + offset));
    }

    /**
     * Builds one submission object. submission_id is "9" joined to the user id, so 31 gives "931".
     * A null status leaves out evaluation_status and marks_obtained, which gives a pending row.
     * Status "3" gets 31 marks, shown as "31/40"; any other status gets "0".
     */
    private static String row(int userId, String name, String status) {
        return "{\"submission_id\":\"9" + userId + "\",\"assesment_id\":41,\"user_id\":" + userId + ",\"user\":\"" + name + "\","
                + "\"is_active\":true,\"total_marks\":40,\"group_status\":1"
                + (status == null ? "" : ",\"evaluation_status\":\"" + status + "\",\"marks_obtained\":\"" + ("3".equals(status) ? "31" : "0") + "\"")
                + "}";
    }

    /**
     * The window runs from offset minus a day to offset plus a day. With offset 0 it is open now;
     * with -3*DAY it ran from four days ago to two days ago, so it has already closed.
     */
    private EvaluateActivity open(long windowOffset, String... rows) throws Exception {
        loginTeacher();
        reply("GET", PAPERS, "assessment/getSubmissions", "{\"status\":true,\"data\":{\"assessment\":{\"id\":41,"
                + "\"name\":\"Algebra unit test\",\"schedule_from\":\"" + when(windowOffset - DAY) + "\",\"schedule_to\":\""
                + when(windowOffset + DAY) + "\"},\"submissions\":[" + String.join(",", rows) + "]}}");
        EvaluateActivity activity = Robolectric.buildActivity(EvaluateActivity.class,
                new Intent(context(), EvaluateActivity.class).putExtra("id", 41).putExtra("examType", "Default")).setup().get();
        RecyclerView list = activity.findViewById(R.id.evaluate_student);
        waitUntil(() -> list.getChildCount() == rows.length);
        return activity;
    }

    /**
     * Takes the child view at index row, which matches the adapter position for these one- or
     * two-row lists.
     */
    private static TextView action(EvaluateActivity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.evaluate_student);
        return list.getChildAt(row).findViewById(R.id.student_action);
    }

    /**
     * Idling after setSelection lets the spinner's selection listener run and load the dependent
     * spinner before the next step.
     */
    private void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void teacherMarksASheetAndPublishesTheResults() throws Exception {
        EvaluateActivity evaluate = open(0, row(31, "Ravi", "1"), row(32, "Meena", "3"));
        String shown = screen(evaluate);
        // Ravi has status 1 and shows Evaluate; Meena has status 3 and shows her marks, so her
        // action reads View.
        assertTrue(shown, shown.contains("Ravi\n") && shown.contains("Evaluate") && shown.contains("Meena\n") && shown.contains("31/40"));
        assertEquals(evaluate.getString(R.string.view), action(evaluate, 1).getText().toString());

        reply("POST", PAPERS, "QuestionPaperEvaluation/logEvaluate", "{\"status\":true}");
        // Tapping Evaluate first logs the start of the evaluation: submission 931, started by the
        // logged-in teacher 7.
        action(evaluate, 0).performClick();
        // Peek rather than get, so the intent stays queued for follow below.
        waitUntil(() -> Shadows.shadowOf(evaluate).peekNextStartedActivity() != null);
        Map<String, String> log = (Map<String, String>) requests("QuestionPaperEvaluation/logEvaluate").get(0).get("form");
        assertEquals("931", log.get("submission_id"));
        assertEquals("7", log.get("initiated_by"));

        // These replies cover what the sheet screen loads: the sheet URL and key, one question
        // (501) with one detail number (801) worth 2 marks, no earlier evaluation, and one message
        // type.
        reply("GET", PAPERS, "QuestionPaper/answerSheet", "{\"status\":true,\"data\":{\"answerSheetUrl\":"
                + "\"https://files.example/sheets/ravi.pdf\",\"keyName\":\"key-31\"}}");
        reply("GET", PAPERS, "QuestionPaper/questionNumbers", "{\"status\":true,\"data\":[{\"questionPaperTemplateDetailId\":501,"
                + "\"questionNumber\":\"1\",\"hasSubQuestion\":false}]}");
        reply("GET", PAPERS, "QuestionPaper/questionDetailNumbers", "{\"status\":true,\"data\":[{\"id\":801,\"mark\":2,\"questionNumber\":\"1\"}]}");
        reply("GET", PAPERS, "QuestionPaperEvaluation/getEvaluatedData", "{\"status\":true,\"data\":null}");
        reply("GET", PAPERS, "QuestionPaper/tcQuestionMessageTypes", "{\"status\":true,\"data\":[{\"msg_id\":3,"
                + "\"error_type\":\"Calculation\",\"error_description\":\"Slip in arithmetic\"}]}");
        PdfViewActivity sheet = follow(evaluate);
        Spinner question = sheet.findViewById(R.id.que_no);
        // One question yields a count of 2, so position 0 is not a question; that is why save at
        // that point is refused.
        waitUntil(() -> question.getCount() == 2);
        // The sheet URL is URL-encoded into the viewer's file parameter, followed by the answer
        // key name.
        assertTrue(Shadows.shadowOf((WebView) sheet.findViewById(R.id.webView_pdf)).getLastLoadedUrl()
                .contains("viewer.html?file=https%3A%2F%2Ffiles.example%2Fsheets%2Fravi.pdf&anskeyname=key-31"));
        assertEquals("31", ((Map<String, String>) requests("QuestionPaper/answerSheet").get(0).get("query")).get("userId"));

        sheet.findViewById(R.id.save_next).performClick();
        assertEquals(sheet.getString(R.string.please_select_question), ShadowToast.getTextOfLatestToast());

        // Position 1 is question 501; choosing it loads the sub-number spinner, whose position 1
        // is detail 801.
        select(question, 1);
        Spinner number = sheet.findViewById(R.id.sub_que_no);
        waitUntil(() -> number.getCount() == 2);
        select(number, 1);
        Spinner marks = sheet.findViewById(R.id.marks);
        // Waits for both the marks list and the message types request before an answer is picked.
        waitUntil(() -> marks.getCount() == 6 && !requests("tcQuestionMessageTypes").isEmpty());
        select(sheet.findViewById(R.id.answer), 1);
        // Answer position 1 selects full marks, 2.0, the detail's mark.
        assertEquals("2.0", marks.getSelectedItem().toString());
        ((TextView) sheet.findViewById(R.id.remarks)).setText("Neat work");

        reply("POST", PAPERS, "QuestionPaperEvaluation/save", "{\"status\":true}");
        // With question, number, answer and remarks set, save posts the evaluation and then opens
        // the final review.
        sheet.findViewById(R.id.save_next).performClick();
        waitUntil(() -> Shadows.shadowOf(sheet).peekNextStartedActivity() != null);
        Map<String, String> saved = (Map<String, String>) requests("QuestionPaperEvaluation/save").get(0).get("form");
        // Each id in the saved form comes back from the replies above and the student's row: paper
        // 41, student 31, question 501, detail 801.
        assertEquals("41", saved.get("questionPaperId"));
        assertEquals("31", saved.get("studentId"));
        assertEquals("501", saved.get("mainQuestionId"));
        assertEquals("801", saved.get("childQuestionId"));
        assertEquals("1", saved.get("answer"));
        assertEquals("2.0", saved.get("marks"));
        assertEquals("Neat work", saved.get("remarks"));
        assertEquals("7", saved.get("created_by"));
        Intent review = Shadows.shadowOf(sheet).getNextStartedActivity();
        assertEquals(FinalReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(41, review.getIntExtra("qid", 0));
        assertEquals("31", review.getStringExtra("studentId"));

        reply("PUT", PAPERS, "QuestionPaperEvaluation/publishResult", "{\"status\":true}");
        // Publish asks for confirmation first; the positive button sends the PUT and finishes the
        // activity.
        evaluate.findViewById(R.id.btn_publish_result).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(evaluate::isFinishing);
        assertEquals("41", ((Map<String, String>) requests("QuestionPaperEvaluation/publishResult").get(0).get("form")).get("questionPaperId"));
    }

    @Test
    public void aDeletedStudentsSheetCannotBeEvaluated() throws Exception {
        // The row JSON has only one closing brace, so replace adds is_deleted inside the object.
        EvaluateActivity evaluate = open(0, row(31, "Ravi", "1").replace("}", ",\"is_deleted\":1}"));
        reply("POST", PAPERS, "QuestionPaperEvaluation/logEvaluate", "{\"status\":true}");
        action(evaluate, 0).performClick();
        // Waiting for outstanding replies ensures that a log request, if one had been sent, would
        // already be recorded before the emptiness check.
        waitForReplies();
        assertTrue(requests("QuestionPaperEvaluation/logEvaluate").isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anEvaluatedSheetOpensWithItsMarks() throws Exception {
        EvaluateActivity evaluate = open(0, row(32, "Meena", "3"));
        reply("GET", PAPERS, "QuestionPaper/answerSheet", "{\"status\":true,\"data\":{\"answerSheetUrl\":"
                + "\"https://files.example/sheets/meena.pdf\",\"keyName\":\"key-32\"}}");
        reply("GET", PAPERS, "QuestionPaperEvaluation/getEvaluatedDataAll", "{\"status\":true,\"data\":[{\"main_question_number\":1,"
                + "\"sub_question_number\":\"a\",\"child_question_number\":2,\"obtained_marks\":\"1.5\"}]}");
        action(evaluate, 0).performClick();
        PdfViewActivity sheet = follow(evaluate);
        // The label joins main number 1, sub number "a" and child number 2, then the obtained
        // marks 1.5.
        waitUntil(() -> screen(sheet).contains("Q-1(a)-2 : 1.5"));
        // An evaluated sheet opens read-only, with the marking panel hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.main_paper_ll).getVisibility());
        assertEquals("32", ((Map<String, String>) requests("getEvaluatedDataAll").get(0).get("query")).get("studentId"));
        String url = Shadows.shadowOf((WebView) sheet.findViewById(R.id.webView_pdf)).getLastLoadedUrl();
        // The answer key is left out of the viewer URL for an already evaluated sheet.
        assertTrue(url, url.contains("meena.pdf") && !url.contains("anskeyname"));
    }

    @Test
    public void nothingIsPublishedBeforeASheetIsEvaluatedNorUploadedAfterTheWindow() throws Exception {
        // The window closed two days ago; Kiran's row has no status, so its action is Upload.
        EvaluateActivity evaluate = open(-3 * DAY, row(31, "Ravi", "1"), row(33, "Kiran", null));
        assertEquals(evaluate.getString(R.string.upload), action(evaluate, 1).getText().toString());
        // Publishing is refused because Ravi's sheet still has status 1.
        evaluate.findViewById(R.id.btn_publish_result).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait, you can not publish"));
        // Uploading for Kiran is refused because the scheduled window has passed.
        action(evaluate, 1).performClick();
        assertEquals(evaluate.getString(R.string.paper_scheduled_time_lapse), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("publishResult").isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPendingStudentsSheetIsUploadedFromTheList() throws Exception {
        // Granting storage permission lets the first choice go straight to the file picker.
        Shadows.shadowOf(context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EvaluateActivity evaluate = open(0, row(33, "Kiran", null));
        action(evaluate, 0).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first entry of the choice dialog is the one that starts the picker intent captured
        // next.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent picker = Shadows.shadowOf(evaluate).getNextStartedActivity();
        File pdf = data.resolve("kiran.pdf").toFile();
        // A small file beginning with a PDF header is enough for the upload path to pick up.
        Files.write(pdf.toPath(), "%PDF-1.4 Kiran".getBytes());
        // Feeds the file's Uri back as the picker's result, as a real file chooser would.
        Shadows.shadowOf(evaluate).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        reply("POST", PAPERS, "QuestionPaper/answerSubmissionForAPP", "{\"status\":true}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> evaluate.getString(R.string.answer_sheet_uploaded).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> sent = requests("QuestionPaper/answerSubmissionForAPP").get(0);
        assertEquals("33", ((Map<String, String>) sent.get("form")).get("userid"));
        assertEquals("41", ((Map<String, String>) sent.get("form")).get("assessmentid"));
        // The sheet travels as a multipart part named studentanswer, next to the form fields.
        assertTrue(((List<Map<String, Object>>) sent.get("parts")).stream().anyMatch(p -> "studentanswer".equals(p.get("name"))));
        // A successful upload reloads the list, so submissions are requested a second time.
        waitUntil(() -> requests("assessment/getSubmissions").size() == 2);
    }
}
