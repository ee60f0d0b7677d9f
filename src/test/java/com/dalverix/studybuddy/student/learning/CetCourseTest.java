/*
 * Drives the CET course screens under Robolectric against canned server replies. open builds
 * CetDetailActivity for package 8 and waits for its chapter rows. Each test registers its replies
 * with reply before the click that sends the request, and follows started activities one at a time
 * with follow. Checks cover both what the screens show and the form fields recorded by requests.
 * tab reaches a pager page's fragment view, so a page has to be selected before its view is looked
 * up. Waits poll with waitUntil because replies arrive off the main flow.
 */
package com.dalverix.studybuddy.student.learning;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.AdvanceAnalyticsCetCtActivity;
import com.dalverix.studybuddy.student.activity.AdvanceAnalyticsCetMqpActivity;
import com.dalverix.studybuddy.student.activity.CetAdvanceTestAnalyticsActivity;
import com.dalverix.studybuddy.student.activity.CetDetailActivity;
import com.dalverix.studybuddy.student.activity.CetInstructionActivity;
import com.dalverix.studybuddy.student.activity.CetTestActivity;
import com.dalverix.studybuddy.student.activity.CetTestAnalyticsActivity;
import com.dalverix.studybuddy.student.fragment.CetCtAnalyticsFragment;
import com.dalverix.studybuddy.student.fragment.CetMqpAnalyticsFragment;
import com.dalverix.studybuddy.student.fragment.ChapterTestFragment;
import com.dalverix.studybuddy.student.model.PackageData;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.PieData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The MHT-CET course: chapter tests and the model question paper (MQP), taken and analysed.
 */
@RunWith(RobolectricTestRunner.class)
public class CetCourseTest extends StudentTestSupport {

    /**
     * Canned test data shared by the chapter test and MQP generators, and used as test_data in
     * refusedQuestionsCloseTheTest. Its id 88 and total_question 2 reappear in the question path
     * quiz/getQuestions/id/88/qno/1/size/2, so changing either means changing those paths too.
     */
    private static final String TEST = "{\"status\":true,\"data\":{\"id\":88,\"name\":\"Motion CET\",\"duration\":10,\"total_question\":2}}";

    /**
     * Logs in, serves two chapters for subject 8, and opens the detail screen with package 8 as
     * subject_vo. It returns once the chapter list has rows, so callers can click into row 0
     * (chapter id 4) straight away.
     */
    private CetDetailActivity open() throws Exception {
        loginStudent();
        reply("GET", PORTAL, "subject/detailForLMS/id/8", "{\"status\":true,\"data\":["
                + "{\"id\":4,\"name\":\"Motion\",\"number\":1},{\"id\":5,\"name\":\"Force\",\"number\":2}]}");
        PackageData pack = new Gson().fromJson(course(8, "CET Physics", 6), PackageData.class);
        Intent intent = new Intent(context(), CetDetailActivity.class).putExtra("subject_vo", pack);
        CetDetailActivity cet = Robolectric.buildActivity(CetDetailActivity.class, intent).setup().get();
        RecyclerView chapters = cet.findViewById(R.id.recyclerView_chapters);
        waitUntil(() -> chapters.getChildCount() > 0);
        return cet;
    }

    /** The view of the course tab shown by the given fragment class. */
    private static View tab(CetDetailActivity cet, Class<?> type) {
        // Returns the view of the first attached fragment of the given type. A page the pager has
        // not yet created is not in the fragment manager, which is why callers switch pages first.
        // The lookup fails with an AssertionError rather than returning null.
        for (Fragment fragment : cet.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void chapterTestIsCreatedTakenAndAnalysed() throws Exception {
        CetDetailActivity cet = open();
        // Every reply for the whole flow is registered before the first click, because each screen
        // along the way sends its own requests as it opens.
        reply("POST", PORTAL, "quiz/createChapterMCQ", TEST);
        reply("GET", PORTAL, "quiz/getQuestions/id/88/qno/1/size/2/user/7", "{\"status\":true,\"data\":["
                + "{\"id\":401,\"question\":\"Q1\",\"optionOne\":\"a\",\"optionTwo\":\"b\",\"optionThree\":\"c\",\"optionFour\":\"d\",\"correctOption\":\"B\"},"
                + "{\"id\":402,\"question\":\"Q2\",\"optionOne\":\"a\",\"optionTwo\":\"b\",\"optionThree\":\"c\",\"optionFour\":\"d\",\"correctOption\":\"C\"}]}");
        reply("GET", PORTAL, "quiz/timeTaken/id/88/userId/7", "{\"status\":true,\"data\":{\"time_spent\":\"0\"}}");
        reply("POST", PORTAL, "quiz/saveAnswer", "{\"status\":true}");
        reply("POST", PORTAL, "quiz/finish", "{\"status\":true,\"data\":{\"newResultId\":95}}");
        // The result key holds correctMark 2 out of totalMarks 4, with one right and one
        // unanswered question, matching the answers given below. graphData is a single object
        // here, unlike the per-chapter array of an MQP result in the last test.
        reply("GET", PORTAL, "result/key/id/95", "{\"status\":true,\"data\":{\"id\":95,\"quiz\":{\"id\":88,\"quizType\":3,"
                + "\"chapter\":{\"id\":4,\"name\":\"Motion\",\"number\":1}},\"correctMark\":2,\"totalMarks\":4,\"totalCorrectAnswers\":1,"
                + "\"totalWrongAnswers\":0,\"totalUnanswerd\":1,\"totalQuestions\":2,\"totalTimeTaken\":60,"
                + "\"graphData\":{\"avgClassScore\":1,\"highScore\":2,\"lowScore\":0,\"classAvg\":\"25\",\"avgTimeTaken\":\"90\"},"
                + "\"answerKey\":[{\"id\":401,\"option_one\":\"a\",\"option_two\":\"b\",\"option_three\":\"c\",\"option_four\":\"d\",\"correct_option\":\"B\",\"ans\":\"b\",\"mark\":1},"
                + "{\"id\":402,\"option_one\":\"a\",\"option_two\":\"b\",\"option_three\":\"c\",\"option_four\":\"d\",\"correct_option\":\"C\",\"ans\":\"\",\"mark\":0}],"
                + "\"strong_area\":[],\"weak_area\":[]}}");
        RecyclerView chapters = cet.findViewById(R.id.recyclerView_chapters);
        // Generate on row 0 creates a chapter test for the first chapter. The form checked next
        // must carry cid 4 (that chapter's id), pid 8 (the package) and a fixed limit of 25.
        chapters.getChildAt(0).findViewById(R.id.btnGenerate).performClick();
        waitUntil(() -> Shadows.shadowOf(cet).peekNextStartedActivity() != null);
        Map<?, ?> form = (Map<?, ?>) requests("quiz/createChapterMCQ").get(0).get("form");
        assertEquals("4", form.get("cid"));
        assertEquals("8", form.get("pid"));
        assertEquals("25", form.get("limit"));
        // follow moves to the activity the previous screen started. For a chapter test, isMqp must
        // be false; the default of true is used so that a missing extra fails the check.
        CetInstructionActivity instructions = follow(cet);
        assertTrue(!instructions.getIntent().getBooleanExtra("isMqp", true));
        // Calls the instruction screen's click handler directly with no view, which starts the
        // test activity.
        instructions.onClick(null);
        CetTestActivity test = follow(instructions);
        ViewPager pager = test.findViewById(R.id.viewPager);
        waitUntil(() -> pager.getChildCount() > 0);
        // The action bar title comes from the name in the canned test data.
        assertEquals("Motion CET", test.getSupportActionBar().getTitle().toString());

        // Picks the third option of Q1 and leaves Q2 blank. Finishing therefore warns about one
        // unanswered question, and saveAnswer records answer 3 for question 401.
        pager.getChildAt(0).findViewById(R.id.lnrOption3).performClick();
        test.findViewById(R.id.btnFinish).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(confirm.getWindow().getDecorView()).contains("You have 1 unanswered questions."));
        // Confirming sends saveAnswer and then finish. The newResultId 95 in finish's reply is
        // what the analytics screen requests as result/key/id/95.
        confirm.findViewById(R.id.btnYes).performClick();
        waitUntil(() -> Shadows.shadowOf(test).peekNextStartedActivity() != null);
        Map<?, ?> saved = (Map<?, ?>) requests("quiz/saveAnswer").get(0).get("form");
        assertEquals("401", saved.get("questionId"));
        assertEquals("3", saved.get("answer"));
        // packageId 8 comes from the package the test was opened under.
        assertEquals("8", ((Map<?, ?>) requests("quiz/finish").get(0).get("form")).get("packageId"));

        CetTestAnalyticsActivity result = follow(test);
        TextView marks = result.findViewById(R.id.txtTotalGet);
        // Waits on the obtained-marks text as the sign the result has loaded. It shows correctMark
        // 2, not the count of right answers (1).
        waitUntil(() -> "2".equals(marks.getText().toString()));
        assertEquals(String.format(result.getString(R.string.unanswered_answers_count), 1),
                ((TextView) result.findViewById(R.id.txtUnanswer)).getText().toString());
        result.findViewById(R.id.btnAdvance).performClick();
        CetAdvanceTestAnalyticsActivity advance = follow(result);
        // The advanced chart labels the chapter bar ch 1: Motion, built from the number and name
        // of the chapter in the result's quiz. Its first and third data sets both read 1 at that
        // bar.
        BarData chart = ((BarChart) advance.findViewById(R.id.chart1)).getData();
        assertEquals("ch 1: Motion", chart.getXVals().get(0));
        assertEquals(1f, chart.getDataSets().get(0).getYVals().get(0).getVal(), 0.01f);
        assertEquals(1f, chart.getDataSets().get(2).getYVals().get(0).getVal(), 0.01f);
    }

    @Test
    public void mqpIsGeneratedFromItsTab() throws Exception {
        CetDetailActivity cet = open();
        reply("POST", PORTAL, "quiz/generateSubjectMCQ", TEST);
        ((ViewPager) cet.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Page 2 of the detail pager holds a ChapterTestFragment. Its generate button posts
        // generateSubjectMCQ for the whole package with a limit of 100, and the instructions then
        // open with isMqp true.
        tab(cet, ChapterTestFragment.class).findViewById(R.id.btnGenerate).performClick();
        waitUntil(() -> Shadows.shadowOf(cet).peekNextStartedActivity() != null);
        Map<?, ?> form = (Map<?, ?>) requests("quiz/generateSubjectMCQ").get(0).get("form");
        assertEquals("100", form.get("limit"));
        assertEquals("8", form.get("pid"));
        // getNextStartedActivity also removes the intent from the queue, unlike the peek used
        // while waiting.
        Intent instructions = Shadows.shadowOf(cet).getNextStartedActivity();
        assertEquals(CetInstructionActivity.class.getName(), instructions.getComponent().getClassName());
        assertTrue(instructions.getBooleanExtra("isMqp", false));
    }

    @Test
    public void refusedQuestionsCloseTheTest() throws Exception {
        // Starts the test screen directly with the TEST data and package 8, skipping the detail
        // and instruction screens. A questions reply with status false must close the screen and
        // show the server's message as a toast.
        loginStudent();
        reply("GET", PORTAL, "quiz/getQuestions/id/88/qno/1/size/2/user/7", "{\"status\":false,\"message\":\"Test expired\"}");
        Intent intent = new Intent(context(), CetTestActivity.class).putExtra("package_id", 8)
                .putExtra("test_data", new Gson().fromJson(TEST, com.dalverix.studybuddy.student.model.CetChapterTest.class));
        CetTestActivity test = Robolectric.buildActivity(CetTestActivity.class, intent).setup().get();
        waitUntil(test::isFinishing);
        assertEquals("Test expired", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two chapter results at 60 and 80 percent, with 6 and 8 right answers out of 10 each. The CT
     * tab and both advanced screens derive their figures from these, and the MQP tab reuses the
     * same list.
     */
    private static final String RESULTS = "{\"status\":true,\"data\":["
            + "{\"quiz_name\":\"CT 1\",\"chapter_name\":\"Motion\",\"chapter_number\":1,\"total_questions\":10,\"total_correct_answers\":6,"
            + "\"total_wrong_answers\":3,\"total_unanswerd\":1,\"percentage\":60,\"correct_mark\":12,\"created_date\":\"2026-12-01 10:00:00\"},"
            + "{\"quiz_name\":\"CT 2\",\"chapter_name\":\"Force\",\"chapter_number\":2,\"total_questions\":10,\"total_correct_answers\":8,"
            + "\"total_wrong_answers\":2,\"total_unanswerd\":0,\"percentage\":80,\"correct_mark\":16,\"created_date\":\"2026-12-02 10:00:00\"}]}";
    /**
     * Two area rows. The row with marker s is shown as topic number and topic (2: Speed) when the
     * list opens. The row with marker w (1: Newton) appears only after weakness is clicked.
     */
    private static final String AREAS = "{\"status\":true,\"data\":["
            + "{\"id\":1,\"chapter_id\":4,\"chapter_number\":1,\"topic_number\":2,\"topic\":\"Speed\",\"chapter\":\"Motion\",\"marker\":\"s\"},"
            + "{\"id\":2,\"chapter_id\":5,\"chapter_number\":2,\"topic_number\":1,\"topic\":\"Newton\",\"chapter\":\"Force\",\"marker\":\"w\"}]}";

    @Test
    @Config(qualifiers = "h1000dp") // a tall phone, so the areas list below the figures has room
    public void chapterTestAnalyticsAndTheirAdvancedCharts() throws Exception {
        CetDetailActivity cet = open();
        reply("POST", PORTAL, "result/subjectCET", RESULTS);
        reply("POST", PORTAL, "result/subjectAnalysisCET", "{\"status\":true,\"data\":[]}");
        reply("POST", PORTAL, "result/getSubjectCTMQP", AREAS);
        ((ViewPager) cet.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 is the CT analytics tab. It posts subjectCET, subjectAnalysisCET and
        // getSubjectCTMQP, the last with quizType 3.
        View tab = tab(cet, CetCtAnalyticsFragment.class);
        TextView average = tab.findViewById(R.id.txtMyAverage);
        // My average is the mean of the percentages: (60 + 80) / 2 = 70%. The wait also covers the
        // areas request, which can finish after the figures.
        waitUntil(() -> "70%".equals(average.getText().toString()) && !requests("result/getSubjectCTMQP").isEmpty());
        assertEquals("3", ((Map<?, ?>) requests("result/getSubjectCTMQP").get(0).get("form")).get("quizType"));
        // Right answers are summed across chapters: 6 + 8 = 14.
        assertEquals("14", ((TextView) tab.findViewById(R.id.txtRightAns)).getText().toString());
        RecyclerView areas = tab.findViewById(R.id.listView);
        waitUntil(() -> visibleText(areas).contains("2: Speed"));
        tab.findViewById(R.id.weakness).performClick();
        waitUntil(() -> visibleText(areas).contains("1: Newton"));

        // The advance button belongs to the activity, not the tab, and here it opens the CT
        // advanced analytics.
        cet.findViewById(R.id.btnAdvance).performClick();
        AdvanceAnalyticsCetCtActivity advance = follow(cet);
        PieData pie = ((PieChart) advance.findViewById(R.id.chart2)).getData();
        // The pie's right slice is 70, that is 14 right out of 20 questions. The bar chart has one
        // bar per chapter number, and Ch. 2 reads its 80 percent.
        assertEquals(Arrays.asList("Right", "Wrong", "Unanswered"), pie.getXVals());
        assertEquals(70f, pie.getDataSets().get(0).getYVals().get(0).getVal(), 0.01f);
        BarData bars = ((BarChart) advance.findViewById(R.id.chart1)).getData();
        assertEquals(Arrays.asList("Ch. 1", "Ch. 2"), bars.getXVals());
        assertEquals(80f, bars.getDataSets().get(0).getYVals().get(1).getVal(), 0.01f);
    }

    @Test
    public void mqpAnalyticsAndTheirAdvancedChart() throws Exception {
        CetDetailActivity cet = open();
        reply("POST", PORTAL, "result/subjectMQP", RESULTS);
        reply("POST", PORTAL, "result/getSubjectCTMQP", AREAS);
        ViewPager pager = cet.findViewById(R.id.viewpager);
        // Page 3 is the MQP tab. It posts subjectMQP and getSubjectCTMQP with quizType 4, and its
        // average is again (60 + 80) / 2 = 70%.
        pager.setCurrentItem(3);
        waitUntil(() -> !requests("result/subjectMQP").isEmpty() && !requests("result/getSubjectCTMQP").isEmpty());
        assertEquals("4", ((Map<?, ?>) requests("result/getSubjectCTMQP").get(0).get("form")).get("quizType"));
        TextView average = tab(cet, CetMqpAnalyticsFragment.class).findViewById(R.id.txtMyAverage);
        waitUntil(() -> "70%".equals(average.getText().toString()));

        cet.findViewById(R.id.btnAdvance).performClick();
        AdvanceAnalyticsCetMqpActivity advance = follow(cet);
        BarData bars = ((BarChart) advance.findViewById(R.id.chart1)).getData();
        // The MQP advanced chart labels its bars by quiz name rather than by chapter, so CT 1
        // reads 60.
        assertEquals(Arrays.asList("CT 1", "CT 2"), bars.getXVals());
        assertEquals(60f, bars.getDataSets().get(0).getYVals().get(0).getVal(), 0.01f);
    }

    @Test
    public void mqpResultGroupsByChapterAndChartsEachChapter() throws Exception {
        loginStudent();
        // An MQP result: quizType 4, with graphData as an array of one entry per chapter. Each
        // entry has its own counts and a percentage sent as a string.
        reply("GET", PORTAL, "result/key/id/96", "{\"status\":true,\"data\":{\"id\":96,\"quiz\":{\"id\":89,\"quizType\":4},"
                + "\"correctMark\":3,\"totalMarks\":6,\"totalCorrectAnswers\":3,\"totalWrongAnswers\":2,\"totalUnanswerd\":1,\"totalQuestions\":6,"
                + "\"graphData\":[{\"id\":4,\"chapterNumber\":1,\"name\":\"Motion\",\"TotalRightQuestion\":2,\"TotalWrongQuestion\":1,"
                + "\"TotalUnansweredQuestion\":0,\"TotalQuestion\":3,\"TotalMark\":\"2\",\"percentage\":\"66\"},"
                + "{\"id\":5,\"chapterNumber\":2,\"name\":\"Force\",\"TotalRightQuestion\":1,\"TotalWrongQuestion\":1,"
                + "\"TotalUnansweredQuestion\":1,\"TotalQuestion\":3,\"TotalMark\":\"1\",\"percentage\":\"33\"}],"
                + "\"answerKey\":[],\"strong_area\":[{\"id\":1,\"chapter\":{\"id\":4,\"name\":\"Motion\",\"number\":1},\"topic\":{\"id\":11,\"name\":\"Speed\",\"number\":2}}],"
                + "\"weak_area\":[]}}");
        Intent intent = new Intent(context(), CetTestAnalyticsActivity.class).putExtra("result_id", 96).putExtra("test_name", "MQP 1");
        // Opened directly by result id 96. The wrong count 2 is shown next to the out_of text
        // formatted with totalQuestions 6.
        CetTestAnalyticsActivity result = Robolectric.buildActivity(CetTestAnalyticsActivity.class, intent).setup().get();
        TextView wrong = result.findViewById(R.id.txtWrongAnsGet);
        waitUntil(() -> "2".equals(wrong.getText().toString()));
        assertEquals(String.format(result.getString(R.string.out_of), 6), ((TextView) result.findViewById(R.id.txtWrongAns)).getText().toString());
        result.findViewById(R.id.btnAdvance).performClick();
        CetAdvanceTestAnalyticsActivity advance = follow(result);
        BarData chart = ((BarChart) advance.findViewById(R.id.chart1)).getData();
        // One bar per graphData entry, labelled by chapterNumber. Ch. 2 reads 33, parsed from its
        // percentage string, and the bottom total shows totalQuestions 6.
        assertEquals(Arrays.asList("Ch. 1", "Ch. 2"), chart.getXVals());
        assertEquals(33f, chart.getDataSets().get(0).getYVals().get(1).getVal(), 0.01f);
        assertEquals("6", ((TextView) advance.findViewById(R.id.txtBottomTotal)).getText().toString());
    }
}
