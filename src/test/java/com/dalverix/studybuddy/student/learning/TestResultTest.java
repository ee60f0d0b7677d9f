/*
 * Drives the result screen through three server answers for result 91 and checks what it shows.
 * open logs the student in, gives the key request the JSON body passed to it, and starts the
 * activity with that result id, so each test builds its body before calling it. The first two
 * tests share KEY and AREAS but differ in the quiz's isDpt flag and in graphData. For a chapter
 * test graphData is an object of class figures, and for a practice test it is an array of
 * per-chapter rows. Each then presses the advanced button and follows into the second screen, and
 * the last test checks the refusal path.
 */
package com.dalverix.studybuddy.student.learning;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.AdvanceTestAnalyticsActivity;
import com.dalverix.studybuddy.student.activity.TestAnalyticsActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A test's result: score against the class, the answer key sorted into right, wrong and skipped,
 * strong and weak areas, and the advanced figures.
 */
@RunWith(RobolectricTestRunner.class)
public class TestResultTest extends StudentTestSupport {

    /**
     * Three questions share the same four options. 301 is answered right and carries mark 1, 302
     * is answered with the second option though the key says C, and 303 has no answer, so the
     * screen should count one right, one wrong and one skipped.
     */
    private static final String KEY = "\"answerKey\":["
            + "{\"id\":301,\"question\":\"Unit of speed?\",\"option_one\":\"m/s\",\"option_two\":\"kg\",\"option_three\":\"N\",\"option_four\":\"J\",\"correct_option\":\"A\",\"ans\":\"m/s\",\"mark\":1},"
            + "{\"id\":302,\"question\":\"Unit of force?\",\"option_one\":\"m/s\",\"option_two\":\"kg\",\"option_three\":\"N\",\"option_four\":\"J\",\"correct_option\":\"C\",\"ans\":\"kg\",\"mark\":0},"
            + "{\"id\":303,\"question\":\"Unit of work?\",\"option_one\":\"m/s\",\"option_two\":\"kg\",\"option_three\":\"N\",\"option_four\":\"J\",\"correct_option\":\"D\",\"ans\":\"\",\"mark\":0}]";
    /**
     * One strong and one weak area. Each label joins the chapter number and the topic number, so
     * the assertions below read 1.2 Speed and 2.1 Newton.
     */
    private static final String AREAS = "\"strong_area\":[{\"id\":1,\"chapter\":{\"id\":4,\"name\":\"Motion\",\"number\":1},\"topic\":{\"id\":11,\"name\":\"Speed\",\"number\":2}}],"
            + "\"weak_area\":[{\"id\":2,\"chapter\":{\"id\":5,\"name\":\"Force\",\"number\":2},\"topic\":{\"id\":13,\"name\":\"Newton\",\"number\":1}}]";

    /**
     * The result_id extra and the path given to reply both use 91, so change them together.
     */
    private TestAnalyticsActivity open(String json) throws Exception {
        loginStudent();
        reply("GET", PORTAL, "result/key/id/91", json);
        Intent intent = new Intent(context(), TestAnalyticsActivity.class).putExtra("result_id", 91).putExtra("test_name", "Motion quiz");
        return Robolectric.buildActivity(TestAnalyticsActivity.class, intent).setup().get();
    }

    @Test
    public void chapterTestScoreStandsAgainstTheClassAndOpensTheAdvancedFigures() throws Exception {
        // In a chapter test (isDpt false) the three count boxes carry class figures, not the
        // student's answer counts. So the 5, 9 and 2 below come from avgClassScore, highScore and
        // lowScore, not from the 1/1/1 totals.
        TestAnalyticsActivity result = open("{\"status\":true,\"data\":{\"id\":91,\"quiz\":{\"id\":77,\"isDpt\":false,"
                + "\"chapter\":{\"id\":4,\"name\":\"Motion\",\"number\":1}},\"correctMark\":7,\"totalMarks\":10,\"totalCorrectAnswers\":1,"
                + "\"totalWrongAnswers\":1,\"totalUnanswerd\":1,\"totalQuestions\":3,\"totalTimeTaken\":300,"
                + "\"graphData\":{\"avgClassScore\":5,\"highScore\":9,\"lowScore\":2,\"classAvg\":\"50\",\"avgTimeTaken\":\"240\"},"
                + KEY + "," + AREAS + "}}");
        TextView myScore = result.findViewById(R.id.txtTotalGet);
        // The result arrives after setup returns, so the test polls. The 7 shown is correctMark,
        // not a percentage.
        waitUntil(() -> "7".equals(myScore.getText().toString()));
        assertEquals("5", ((TextView) result.findViewById(R.id.txtRightAnsGet)).getText().toString());
        assertEquals("9", ((TextView) result.findViewById(R.id.txtWrongAnsGet)).getText().toString());
        assertEquals("2", ((TextView) result.findViewById(R.id.txtUnansGet)).getText().toString());
        assertEquals(result.getString(R.string.avg_class_score), ((TextView) result.findViewById(R.id.txtLabel2)).getText().toString());
        RecyclerView areas = result.findViewById(R.id.recyclerView);
        // The area list first shows strong areas. Pressing the weakness tab swaps in the weak
        // list, so 2.1 Newton appears only after the click.
        waitUntil(() -> visibleText(areas).contains("1.2 Speed"));
        result.findViewById(R.id.lnrWeakness).performClick();
        waitUntil(() -> visibleText(areas).contains("2.1 Newton"));

        // Opening the answer key formats the count strings with the tally from KEY: one right
        // (301) and one skipped (303).
        result.findViewById(R.id.lnrAnswerKey).performClick();
        assertEquals(String.format(result.getString(R.string.right_answers_count), 1),
                ((TextView) result.findViewById(R.id.txtRightAnswer)).getText().toString());
        assertEquals(String.format(result.getString(R.string.skip_answers_count), 1),
                ((TextView) result.findViewById(R.id.txtSkipAnswer)).getText().toString());
        RecyclerView answers = result.findViewById(R.id.recyclerViewAns);
        // The wrong filter leaves a single row, the second question, labelled by its position as
        // Q-2 rather than by its id 302.
        result.findViewById(R.id.lnrWrongAnswer).performClick();
        waitUntil(() -> answers.getChildCount() == 1 && visibleText(answers).contains("Q-2"));

        // On the advanced screen the student's score is 7 of totalMarks 10 and the class score is
        // 5 of 10, while the percentage text is copied from classAvg.
        result.findViewById(R.id.btnAdvance).performClick();
        AdvanceTestAnalyticsActivity advance = follow(result);
        assertEquals("7/10", ((TextView) advance.findViewById(R.id.txtMyScore)).getText().toString());
        assertEquals("5/10", ((TextView) advance.findViewById(R.id.txtClassScore)).getText().toString());
        assertEquals("50", ((TextView) advance.findViewById(R.id.txtClassPercentage)).getText().toString());
        BarData chart = ((BarChart) advance.findViewById(R.id.chart1)).getData();
        // There is one x entry per chapter, labelled with a lower-case ch in chapter mode. The
        // bars are percentages: 7/10 × 100 = 70 for the student, and 50 for the class, which
        // equals both classAvg and 5/10 × 100.
        assertEquals("ch 1: Motion", chart.getXVals().get(0));
        assertEquals(70f, chart.getDataSets().get(0).getYVals().get(0).getVal(), 0.01f);
        assertEquals(50f, chart.getDataSets().get(1).getYVals().get(0).getVal(), 0.01f);
    }

    @Test
    public void practiceTestShowsAnswersOutOfTheTotalAndChapterFigures() throws Exception {
        // In a practice test (isDpt true) the boxes go back to the student's own counts, and
        // graphData is a list of chapter rows. The second row has an empty TotalMark and 0
        // percent, and both screens must still build from it.
        TestAnalyticsActivity result = open("{\"status\":true,\"data\":{\"id\":91,\"quiz\":{\"id\":77,\"isDpt\":true},"
                + "\"correctMark\":1,\"totalMarks\":3,\"totalCorrectAnswers\":1,\"totalWrongAnswers\":1,\"totalUnanswerd\":1,\"totalQuestions\":3,"
                + "\"graphData\":[{\"id\":4,\"chapterNumber\":1,\"name\":\"Motion\",\"TotalRightQuestion\":1,\"TotalWrongQuestion\":0,"
                + "\"TotalUnansweredQuestion\":0,\"TotalQuestion\":1,\"TotalMark\":\"1\",\"percentage\":\"100\"},"
                + "{\"id\":5,\"chapterNumber\":2,\"name\":\"Force\",\"TotalRightQuestion\":0,\"TotalWrongQuestion\":1,"
                + "\"TotalUnansweredQuestion\":1,\"TotalQuestion\":2,\"TotalMark\":\"\",\"percentage\":\"0\"}],"
                + KEY + "," + AREAS + "}}");
        TextView wrong = result.findViewById(R.id.txtWrongAnsGet);
        waitUntil(() -> "1".equals(wrong.getText().toString()));
        // The wrong box shows totalWrongAnswers, 1, and its caption is the out_of string formatted
        // with totalQuestions, 3.
        assertEquals(String.format(result.getString(R.string.out_of), 3), ((TextView) result.findViewById(R.id.txtWrongAns)).getText().toString());
        assertEquals(result.getString(R.string.wrong_answers), ((TextView) result.findViewById(R.id.txtLabel3)).getText().toString());
        RecyclerView areas = result.findViewById(R.id.recyclerView);
        // In practice mode the first list is filled from the chapter rows, labelled Ch 1: Motion.
        waitUntil(() -> visibleText(areas).contains("Ch 1: Motion"));

        result.findViewById(R.id.btnAdvance).performClick();
        AdvanceTestAnalyticsActivity advance = follow(result);
        BarData chart = ((BarChart) advance.findViewById(R.id.chart1)).getData();
        // The practice chart labels the second chapter Ch. 2, with a different format from chapter
        // mode. The first bar takes that row's percentage, 100, as it stands.
        assertEquals("Ch. 2", chart.getXVals().get(1));
        assertEquals(100f, chart.getDataSets().get(0).getYVals().get(0).getVal(), 0.01f);
        RecyclerView chapters = advance.findViewById(R.id.recyclerView);
        // The advanced screen's list has one item per graphData row, two here. The test waits for
        // at least one child and then counts through the adapter.
        waitUntil(() -> chapters.getChildCount() > 0);
        assertEquals(2, chapters.getAdapter().getItemCount());
        assertTrue(visibleText(chapters).contains("Motion"));
    }

    @Test
    public void missingResultShowsTheServerMessage() throws Exception {
        // With status false and no data, the server's message goes to a toast and the empty-state
        // text fills txtEmpty1.
        TestAnalyticsActivity result = open("{\"status\":false,\"message\":\"Result not ready\"}");
        waitUntil(() -> "Result not ready".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(result.getString(R.string.no_analytics_data), ((TextView) result.findViewById(R.id.txtEmpty1)).getText().toString());
    }
}
