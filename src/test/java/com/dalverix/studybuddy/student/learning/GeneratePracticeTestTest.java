/*
 * Checks topic selection for a practice test. open logs in, serves two chapters for package 8
 * (Motion with topics of 20 and 10 questions, Force with one topic of 8) and waits until both
 * chapter rows are drawn. Ticking a chapter row ticks all its topics. Generate then posts
 * quiz/getDpt with the chapter and topic ids, and a good reply starts the instruction screen and
 * closes this one. The topic and count checks run before any request, so refused input never
 * reaches the server.
 */
package com.dalverix.studybuddy.student.learning;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.DptTopicSelectionActivity;
import com.dalverix.studybuddy.student.activity.InstructionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Generating a practice test from ticked topics, with a question count from 5 to 50 and no more
 * than the ticked topics hold.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneratePracticeTestTest extends StudentTestSupport {

    private DptTopicSelectionActivity open() throws Exception {
        loginStudent();
        reply("GET", PORTAL, "subject/chapterTopic/id/8", "{\"status\":true,\"data\":["
                + "{\"id\":4,\"name\":\"Motion\",\"questionCount\":30,\"topics\":[{\"id\":11,\"name\":\"Speed\",\"questionCount\":20},"
                + "{\"id\":12,\"name\":\"Velocity\",\"questionCount\":10}]},"
                + "{\"id\":5,\"name\":\"Force\",\"questionCount\":8,\"topics\":[{\"id\":13,\"name\":\"Newton\",\"questionCount\":8}]}]}");
        reply("POST", PORTAL, "quiz/getDpt", "{\"status\":true,\"data\":{\"id\":77,\"name\":\"Practice test\",\"duration\":15,\"total_question\":12}}");
        Intent intent = new Intent(context(), DptTopicSelectionActivity.class).putExtra("package_id", 8).putExtra("pack_type_id", 1);
        DptTopicSelectionActivity select = Robolectric.buildActivity(DptTopicSelectionActivity.class, intent).setup().get();
        ExpandableListView list = select.findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() == 2);
        return select;
    }

    @Test
    public void tickedTopicsMakeATestThatOpensItsInstructions() throws Exception {
        DptTopicSelectionActivity select = open();
        ExpandableListView list = select.findViewById(R.id.list);
        // A chapter row shows its name followed by its questionCount in parentheses.
        assertTrue(visibleText(list).contains("Motion (30)"));
        list.getChildAt(0).findViewById(R.id.chkName).performClick();
        ((EditText) select.findViewById(R.id.edtCount)).setText("12");
        select.findViewById(R.id.btnGenerate).performClick();
        waitUntil(() -> Shadows.shadowOf(select).peekNextStartedActivity() != null);

        // 12 questions fits within Motion's 30. The request therefore lists the chapter as
        // chapter[0] and both of its topics as topic[0] and topic[1], with user 7 and p_id 8.
        Map<?, ?> form = (Map<?, ?>) requests("quiz/getDpt").get(0).get("form");
        assertEquals("12", form.get("noOfQuestions"));
        assertEquals("8", form.get("p_id"));
        assertEquals("7", form.get("user"));
        assertEquals("4", form.get("chapter[0]"));
        assertEquals("11", form.get("topic[0]"));
        assertEquals("12", form.get("topic[1]"));
        Intent test = Shadows.shadowOf(select).getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), test.getComponent().getClassName());
        // The extras come from the reply: id 77 as test_id, total_question 12 as que_size, and the
        // duration of 15 converted to seconds, 15 × 60 = 900.
        assertEquals(77, test.getIntExtra("test_id", 0));
        assertEquals(12, test.getIntExtra("que_size", 0));
        assertEquals(900, test.getIntExtra("duration", 0));
        assertEquals("Practice test", test.getStringExtra("test_name"));
        assertTrue(select.isFinishing());
    }

    @Test
    public void topicsAndQuestionCountAreCheckedBeforeAnyRequest() throws Exception {
        DptTopicSelectionActivity select = open();
        ExpandableListView list = select.findViewById(R.id.list);
        EditText count = select.findViewById(R.id.edtCount);
        // With nothing ticked, the select_topic check comes first.
        select.findViewById(R.id.btnGenerate).performClick();
        assertEquals(select.getString(R.string.select_topic), ShadowToast.getTextOfLatestToast());

        list.getChildAt(1).findViewById(R.id.chkName).performClick();
        count.setText("10");
        // Force's one topic holds 8 questions, so asking for 10 is refused with
        // select_more_topics.
        select.findViewById(R.id.btnGenerate).performClick();
        assertEquals(select.getString(R.string.select_more_topics), ShadowToast.getTextOfLatestToast());

        count.setText("4");
        // 4 is below the minimum of 5, so it fails enter_valid_questions even though 8 questions
        // are available. None of the three attempts reaches quiz/getDpt.
        select.findViewById(R.id.btnGenerate).performClick();
        assertEquals(select.getString(R.string.enter_valid_questions), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("quiz/getDpt").isEmpty());
    }
}
