/*
 * Covers the re-evaluation request screen, where three cascading spinners pick a main question,
 * its sub-question and the child part, and each saved pick is listed before one request carries
 * them all. The setup's replies build a small tree: questions 11 and 12 at the top, sub-question
 * 21 under 11, and children 31 and 32 under 21; replyWhen answers only requests whose query holds
 * the given pair, so the lower levels are served from the same paths. Each pick reloads the next
 * list, so tests move down the levels with pick, which waits for the next spinner's size before
 * going on.
 */
package com.dalverix.studybuddy.student.institute;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.ReEvaluate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Requesting a re-evaluation of chosen questions, with the answer sheet beside the pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class ReEvaluateTest extends InstituteTestSupport {

    @Before
    public void paper() throws Exception {
        loginStudent();
        reply("GET", "api.service.example", "QuestionPaper/answerSheet",
                "{\"status\":true,\"data\":{\"answerSheetUrl\":\"https://files.example/sheets/25-301.pdf?sig=s1\",\"keyName\":\"key-301\"}}");
        reply("GET", "api.service.example", "QuestionPaper/questionNumbers",
                "{\"status\":true,\"data\":[{\"questionPaperTemplateDetailId\":11,\"questionNumber\":\"1\",\"hasSubQuestion\":true},"
                        + "{\"questionPaperTemplateDetailId\":12,\"questionNumber\":\"2\",\"hasSubQuestion\":false}]}");
        replyWhen("GET", "api.service.example", "QuestionPaper/questionNumbers", "parentQuestion=11",
                "{\"status\":true,\"data\":[{\"questionPaperTemplateDetailId\":21,\"questionLable\":\"a\",\"hasSubQuestion\":false}]}");
        replyWhen("GET", "api.service.example", "QuestionPaper/questionDetailNumbers", "questionPaperTemplateDetailId=21",
                "{\"status\":true,\"data\":[{\"id\":31,\"mark\":2},{\"id\":32,\"mark\":3}]}");
        // The request reply is a bare success with no message.
        reply("POST", "api.service.example", "QuestionPaperReEvaluation/request", "{\"status\":true}");
    }

    /**
     * Three entries for two top-level questions: the spinner holds one entry besides the
     * questions, so the first question sits at position 1.
     */
    private ReEvaluate open() {
        ReEvaluate reEvaluate = Robolectric.buildActivity(ReEvaluate.class, new Intent().putExtra("qid", 301)).setup().get();
        AppCompatSpinner question = reEvaluate.findViewById(R.id.que_no);
        waitUntil(() -> question.getAdapter().getCount() == 3);
        return reEvaluate;
    }

    /**
     * nextSpinnerId 0 marks the last level, where there is no list to wait for; nextCount is the
     * size the next spinner reaches once its reply is in.
     */
    private void pick(ReEvaluate reEvaluate, int spinnerId, int position, int nextSpinnerId, int nextCount) {
        // lets pending layout passes (and the selection events they fire) run first, as on a device
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((AppCompatSpinner) reEvaluate.findViewById(spinnerId)).setSelection(position);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (nextSpinnerId != 0) {
            AppCompatSpinner next = reEvaluate.findViewById(nextSpinnerId);
            waitUntil(() -> next.getAdapter().getCount() == nextCount);
            // a pick may be reported twice, and each report reloads the next list: wait for the last
            settle();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void studentAsksForQuestionsToBeMarkedAgain() throws Exception {
        ReEvaluate reEvaluate = open();
        // The answer sheet is shown beside the pickers with its key name appended, as on the paper
        // screen.
        String sheet = Uri.decode(Shadows.shadowOf((WebView) reEvaluate.findViewById(R.id.webView_pdf)).getLastLoadedUrl());
        assertTrue(sheet, sheet.contains("file=https://files.example/sheets/25-301.pdf?sig=s1&anskeyname=key-301"));
        // The pickers sit in a drawer; a second of idle time lets it open before the first
        // selection.
        reEvaluate.findViewById(R.id.drawer_btn).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Position 1 of each list is its first real entry: question 11, then sub-question 21,
        // whose child list then holds 3 entries for its 2 children.
        pick(reEvaluate, R.id.que_no, 1, R.id.sub_que, 2);
        pick(reEvaluate, R.id.sub_que, 1, R.id.sub_que_no, 3);
        // Position 2 is the second child, id 32, which makes the saved row read Question 1-a-2.
        pick(reEvaluate, R.id.sub_que_no, 2, 0, 0);
        ((EditText) reEvaluate.findViewById(R.id.remarks_edt)).setText("Step two was right");
        reEvaluate.findViewById(R.id.save_next).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Question 1-a-2\n", visibleText(reEvaluate.findViewById(R.id.student_analytic_view)));

        // The same pick saved twice is refused, so the list keeps a single row.
        reEvaluate.findViewById(R.id.save_next).performClick();
        assertEquals(reEvaluate.getString(R.string.question_already_added), ShadowToast.getTextOfLatestToast());

        reEvaluate.findViewById(R.id.submit).performClick();
        waitUntil(reEvaluate::isFinishing);
        // Each saved row becomes questions[n][...] fields holding the ids from the setup's
        // replies; studentId 25 does not come from the intent, which carries only qid.
        Map<String, String> form = (Map<String, String>) requests("QuestionPaperReEvaluation/request").get(0).get("form");
        assertEquals("301", form.get("questionPaperId"));
        assertEquals("25", form.get("studentId"));
        assertEquals("11", form.get("questions[0][mainQuestion]"));
        assertEquals("21", form.get("questions[0][subQuestion]"));
        assertEquals("32", form.get("questions[0][childQuestion]"));
        assertEquals("Step two was right", form.get("questions[0][studentRemark]"));
        assertEquals(reEvaluate.getString(R.string.request_sent_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingIsSentWithoutAChosenQuestion() throws Exception {
        ReEvaluate reEvaluate = open();
        // Submit with nothing saved and Save with nothing picked each stop at a toast.
        reEvaluate.findViewById(R.id.submit).performClick();
        assertEquals(reEvaluate.getString(R.string.add_question), ShadowToast.getTextOfLatestToast());
        reEvaluate.findViewById(R.id.save_next).performClick();
        assertEquals(reEvaluate.getString(R.string.please_select_question), ShadowToast.getTextOfLatestToast());
        pick(reEvaluate, R.id.que_no, 1, R.id.sub_que, 2);
        // Stopping at the sub-question level leaves the child spinner on its leading entry, which
        // Save refuses.
        pick(reEvaluate, R.id.sub_que, 1, R.id.sub_que_no, 3);
        reEvaluate.findViewById(R.id.save_next).performClick();
        assertEquals(reEvaluate.getString(R.string.please_select_sub_question_no), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("QuestionPaperReEvaluation/request").isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void menuOpensTheModelAnswerPaper() throws Exception {
        // Registered before opening, since the model answer screen fetches its signed URL on
        // start.
        reply("GET", "api.service.example", "QuestionPaper/signedURL",
                "{\"status\":true,\"data\":{\"pdfPaperUrl\":\"https://files.example/papers/301.pdf\",\"pdfKeyUrl\":\"https://files.example/keys/301.pdf\"}}");
        ReEvaluate reEvaluate = open();
        // The menu item starts another ReEvaluate, which follow builds; it shows the key PDF asked
        // for with forTeacher 1.
        reEvaluate.onOptionsItemSelected(new RoboMenuItem(R.id.modelpaper));
        ReEvaluate model = follow(reEvaluate);
        waitUntil(() -> !requests("signedURL").isEmpty()
                && Shadows.shadowOf((WebView) model.findViewById(R.id.webView_pdf)).getLastLoadedUrl() != null);
        assertEquals("1", ((Map<String, String>) requests("signedURL").get(0).get("query")).get("forTeacher"));
        String shown = Uri.decode(Shadows.shadowOf((WebView) model.findViewById(R.id.webView_pdf)).getLastLoadedUrl());
        assertTrue(shown, shown.contains("file=https://files.example/keys/301.pdf"));
        assertEquals(model.getString(R.string.model_ans_paper), model.getSupportActionBar().getTitle().toString());
    }
}
