/*
 * Runs a practice test end to end. start logs the student in, registers replies for questions,
 * time taken, saving, finishing and event logging, opens the instruction screen, and follows it
 * into a test screen built while requests are held. The tests then answer, flag, jump, pause or
 * let the timer run out. They check the saveAnswer and finish forms and the screens started
 * afterwards. Time moves only when the main looper is idled for a duration, and that is how the
 * time spent and the time-out are produced.
 */
package com.dalverix.studybuddy.student.learning;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.InstructionActivity;
import com.dalverix.studybuddy.student.activity.TestActivity;
import com.dalverix.studybuddy.student.activity.TestAnalyticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Taking a practice test: instructions, questions with shuffled options, answers saved with their
 * time, flag, question paper, pause, time-out, the submit summary, finish and the result.
 */
@RunWith(RobolectricTestRunner.class)
public class TakePracticeTestTest extends StudentTestSupport {

    /**
     * Both questions share one set of four options. The right answer to 301 is m/s, which after
     * shuffling may sit at any of the four positions.
     */
    private static final String QUESTIONS = "{\"status\":true,\"data\":["
            + "{\"id\":301,\"question\":\"Unit of speed?\",\"optionOne\":\"m/s\",\"optionTwo\":\"kg\",\"optionThree\":\"N\",\"optionFour\":\"J\",\"correctOption\":\"A\"},"
            + "{\"id\":302,\"question\":\"Unit of force?\",\"optionOne\":\"m/s\",\"optionTwo\":\"kg\",\"optionThree\":\"N\",\"optionFour\":\"J\",\"correctOption\":\"C\"}]}";

    /**
     * The two arguments set the clock: a fresh test passes 600 and "0", a resumed one 0 and "120",
     * and the time-out test passes 2.
     */
    private TestActivity start(int duration, String timeSpent) throws Exception {
        loginStudent();
        reply("GET", PORTAL, "quiz/getQuestions/id/77/qno/1/size/2/user/7", QUESTIONS);
        reply("GET", PORTAL, "quiz/timeTaken/id/77/userId/7", "{\"status\":true,\"data\":{\"time_spent\":\"" + timeSpent + "\"}}");
        reply("POST", PORTAL, "quiz/saveAnswer", "{\"status\":true}");
        reply("POST", PORTAL, "quiz/finish", "{\"status\":true,\"data\":{\"newResultId\":91}}");
        reply("POST", PORTAL, "log/event", "{\"status\":true}");
        Intent intent = new Intent(context(), InstructionActivity.class).putExtra("test_id", 77).putExtra("que_size", 2)
                .putExtra("duration", duration).putExtra("total_duration", 600).putExtra("test_name", "Practice test").putExtra("package_id", 8);
        InstructionActivity instructions = Robolectric.buildActivity(InstructionActivity.class, intent).setup().get();
        // The instruction screen's click handler is called directly, with no view, to start the
        // test.
        instructions.onClick(null);
        // A one-element array lets the lambda hand the followed activity back out.
        TestActivity[] test = new TestActivity[1];
        // The test screen starts while the queue is stopped, so its menu exists before the
        // questions arrive.
        beforeReplies(() -> test[0] = follow(instructions));
        ViewPager pager = test[0].findViewById(R.id.viewPager);
        // The screen counts as ready once the pager has an adapter and at least one page laid out.
        waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        return test[0];
    }

    private static String option(View page, int id) {
        // Reads the HTML last loaded into an option's WebView, because the options are rendered as
        // web content.
        return Shadows.shadowOf((WebView) page.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void answersAreSavedWithTheirTimeThenTheTestIsSubmitted() throws Exception {
        TestActivity test = start(600, "0");
        ViewPager pager = test.findViewById(R.id.viewPager);
        View first = pager.getChildAt(0);
        int[] ids = {R.id.webOption1, R.id.webOption2, R.id.webOption3, R.id.webOption4};
        int correct = 0;
        // Because the options are shuffled, the loop finds the 1-based position that holds m/s.
        // The save form's test field is expected to carry that position.
        for (int i = 0; i < 4; i++) {
            if (option(first, ids[i]).contains("m/s")) correct = i + 1;
        }
        assertTrue(correct > 0);
        // Three seconds pass on the main looper before answering, so the recorded time is at least
        // 3.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Clicking option 2 saves the answer. The answer field is "2", ans is text found in that
        // option's HTML, and isSkipped is false.
        first.findViewById(R.id.lnrOption2).performClick();
        waitUntil(() -> !requests("quiz/saveAnswer").isEmpty());
        Map<?, ?> saved = (Map<?, ?>) requests("quiz/saveAnswer").get(0).get("form");
        assertEquals("301", saved.get("questionId"));
        assertEquals("2", saved.get("answer"));
        assertEquals(String.valueOf(correct), saved.get("test"));
        assertTrue(option(first, R.id.webOption2).contains((String) saved.get("ans")));
        // Time spent is read back from the mm:ss timer. For example, "09:56" gives 600 - (9*60 +
        // 56) = 4, which must equal the t field.
        String[] left = ((TextView) test.findViewById(R.id.txtTimer)).getText().toString().split(":");
        int spent = 600 - (Integer.parseInt(left[0]) * 60 + Integer.parseInt(left[1]));
        assertTrue(spent >= 3);
        assertEquals(String.valueOf(spent), saved.get("t"));
        assertEquals("false", saved.get("isSkipped"));

        // Flag marks the answered first question, and the question paper dialog then lists both
        // questions. Picking the second moves the pager to page 1 and triggers a second save whose
        // isFlagged is "true".
        test.onOptionsItemSelected(new RoboMenuItem(R.id.flag));
        test.onOptionsItemSelected(new RoboMenuItem(R.id.questions));
        RecyclerView paper = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        waitUntil(() -> paper.getChildCount() == 2);
        paper.getChildAt(1).findViewById(R.id.lnrMain).performClick();
        waitUntil(() -> requests("quiz/saveAnswer").size() == 2);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("true", ((Map<?, ?>) requests("quiz/saveAnswer").get(1).get("form")).get("isFlagged"));

        // The finish summary counts one flagged question and one unanswered question, since the
        // second was never answered.
        test.findViewById(R.id.btnFinish).performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        String shown = visibleText(summary.getWindow().getDecorView());
        assertTrue(shown, shown.contains("You have 1 flagged questions.") && shown.contains("You have 1 unanswered questions."));
        // Confirming sends quiz/finish with package id 8 from the intent. It then opens the result
        // screen with newResultId 91 and finishes the test screen.
        summary.findViewById(R.id.btnFinish).performClick();
        waitUntil(() -> Shadows.shadowOf(test).peekNextStartedActivity() != null);
        assertEquals("8", ((Map<?, ?>) requests("quiz/finish").get(0).get("form")).get("packageId"));
        Intent result = Shadows.shadowOf(test).getNextStartedActivity();
        assertEquals(TestAnalyticsActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(91, result.getIntExtra("result_id", 0));
        assertTrue(test.isFinishing());
    }

    @Test
    public void flagNeedsAnAnswerFirst() throws Exception {
        TestActivity test = start(600, "0");
        // With nothing selected, flagging is refused with a toast.
        test.onOptionsItemSelected(new RoboMenuItem(R.id.flag));
        assertEquals(test.getString(R.string.please_select_answer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausedTestSavesTheAnswerAndResumesWithTheTimeLeft() throws Exception {
        TestActivity test = start(600, "0");
        // Confirming the pause with the dialog's positive button saves once, finishes the test
        // screen and returns RESULT_OK.
        test.findViewById(R.id.btnPause).performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        pause.findViewById(android.R.id.button1).performClick();
        waitUntil(test::isFinishing);
        assertEquals(1, requests("quiz/saveAnswer").size());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(test).getResultCode());

        // A resumed test takes its time from the time-taken reply: 600 total minus 120 spent is
        // 480 seconds, which is 08:00. The expected 07:59 sits one tick below that.
        TestActivity resumed = start(0, "120");
        assertEquals("07:59", ((TextView) resumed.findViewById(R.id.txtTimer)).getText().toString());
    }

    @Test
    public void timeOutSubmitsTheTest() throws Exception {
        TestActivity test = start(2, "0");
        // Two seconds on the looper use up the two-second duration and raise the time-out dialog.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog timeOut = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(timeOut.getWindow().getDecorView()).contains(test.getString(R.string.test_time_out)));
        // While the dialog is still showing, no finish request may have gone out.
        assertFalse(timeOut.isShowing() && requests("quiz/finish").size() > 0);
        // Only confirming the dialog submits the test, and exactly one finish request is sent.
        timeOut.findViewById(android.R.id.button1).performClick();
        waitUntil(() -> Shadows.shadowOf(test).peekNextStartedActivity() != null);
        assertEquals(TestAnalyticsActivity.class.getName(), Shadows.shadowOf(test).getNextStartedActivity().getComponent().getClassName());
        List<Map<String, Object>> finished = requests("quiz/finish");
        assertEquals(1, finished.size());
    }
}
