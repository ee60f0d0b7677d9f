/*
 * Robolectric tests of a subject screen for package 8. `open` registers replies for the chapter
 * list, chapter progress and practice tests, starts SubjectDetailActivity with a package of the
 * given type, and returns once the practice-test and progress requests have gone out. Tests move
 * the ViewPager to the practice (1), analytics (2) or discussion (3) page, wait on request counts
 * or screen text, then check the forms sent, the adapter contents and the activities that clicks
 * start. Replies a test needs beyond open's own are registered before open, so requests sent while
 * the activity is created find them.
 */
package com.dalverix.studybuddy.student.learning;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.AdvanceAnalyticsActivity;
import com.dalverix.studybuddy.student.activity.HomeActivity;
import com.dalverix.studybuddy.student.activity.InstructionActivity;
import com.dalverix.studybuddy.student.activity.SubjectDetailActivity;
import com.dalverix.studybuddy.student.activity.TestAnalyticsActivity;
import com.dalverix.studybuddy.student.activity.TopicDatailsActivity;
import com.dalverix.studybuddy.student.fragment.DiscussionFragment;
import com.dalverix.studybuddy.student.model.PackageData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A subject: chapters (free pack opens only the first), practice tests, analytics and discussion.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectDetailTest extends StudentTestSupport {

    /**
     * packageType 5 is the free pack whose second chapter is locked; the other tests pass 1.
     */
    private SubjectDetailActivity open(int packageType) throws Exception {
        loginStudent();
        reply("GET", PORTAL, "subject/detailForLMS/id/8", "{\"status\":true,\"data\":["
                + "{\"id\":4,\"standard_id\":\"10\",\"name\":\"Motion\",\"number\":1,\"videos\":3,\"notes\":2,\"quizes\":1},"
                + "{\"id\":5,\"standard_id\":\"10\",\"name\":\"Force\",\"number\":2,\"videos\":1,\"notes\":1,\"quizes\":1}]}");
        reply("GET", PORTAL, "subject/progressChapterWise/userId/7/packageId/8", "{\"status\":true,\"data\":[{\"id\":4,\"per\":50}]}");
        // The replies hold one in-progress test, 61, with 120 of its 600 seconds spent, and one
        // completed test, 62, whose result id is 91.
        reply("POST", PORTAL, "quiz/userDpt", "{\"status\":true,\"data\":{"
                + "\"inProgress\":[{\"id\":61,\"name\":\"Motion practice\",\"duration\":600,\"time_spent\":\"120\",\"total_question\":10,\"total_attempted\":4}],"
                + "\"completed\":[{\"id\":62,\"resultId\":91,\"name\":\"Force practice\",\"duration\":600,\"total_question\":10,\"marks_obtained\":\"7\"}]}}");
        PackageData pack = new Gson().fromJson(course(8, "Physics", packageType), PackageData.class);
        Intent intent = new Intent(context(), SubjectDetailActivity.class).putExtra("subject_vo", pack);
        SubjectDetailActivity subject = Robolectric.buildActivity(SubjectDetailActivity.class, intent).setup().get();
        waitUntil(() -> !requests("quiz/userDpt").isEmpty() && !requests("progressChapterWise/userId/7/packageId/8").isEmpty());
        return subject;
    }

    @Test
    public void freePackOpensOnlyItsFirstChapterAndOffersThePurchase() throws Exception {
        SubjectDetailActivity subject = open(5);
        RecyclerView chapters = subject.findViewById(R.id.recyclerView_chapters);
        // Two chapters arrive; the free pack leaves the first, Motion, open and locks the second,
        // Force.
        waitUntil(() -> chapters.getChildCount() == 2);
        assertTrue(visibleText(chapters).contains("Force"));
        assertEquals(View.VISIBLE, chapters.getChildAt(1).findViewById(R.id.lock).getVisibility());

        chapters.getChildAt(0).findViewById(R.id.lnrMain).performClick();
        Intent topic = Shadows.shadowOf(subject).getNextStartedActivity();
        assertEquals(TopicDatailsActivity.class.getName(), topic.getComponent().getClassName());
        // The topic screen gets package 8, the subject's own package.
        assertEquals(8, topic.getIntExtra("package_id", 0));

        chapters.getChildAt(1).findViewById(R.id.lnrMain).performClick();
        // Clicking the locked chapter shows a dialog instead of starting an activity; its purchase
        // button sends the student to Home to buy.
        Dialog paid = ShadowDialog.getLatestDialog();
        paid.findViewById(R.id.purchase_click).performClick();
        Intent market = Shadows.shadowOf(subject).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), market.getComponent().getClassName());
        assertTrue(market.getBooleanExtra("is_for_purchase", false));
        // grade_id "10" matches the standard_id in the chapter reply.
        assertEquals("10", market.getStringExtra("grade_id"));
    }

    @Test
    public void practiceTestsResumeOrShowTheirResult() throws Exception {
        SubjectDetailActivity subject = open(1);
        ((ViewPager) subject.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The practice page requests quiz/userDpt again when selected, so a count of 2 marks the
        // page's own load.
        waitUntil(() -> requests("quiz/userDpt").size() == 2);
        assertEquals("8", ((Map<?, ?>) requests("quiz/userDpt").get(0).get("form")).get("subject_id"));
        RecyclerView tests = subject.findViewById(R.id.recyclerView_dpt);
        // The header counts the single in-progress test.
        assertTrue(screen(subject).contains("In progress (1)"));
        // The list starts on completed tests: the first row's button opens the analytics for
        // result 91.
        tests.getChildAt(0).findViewById(R.id.btnStart).performClick();
        Intent result = Shadows.shadowOf(subject).getNextStartedActivity();
        assertEquals(TestAnalyticsActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(91, result.getIntExtra("result_id", 0));

        // Switching to in-progress tests rebinds the list, so the first row becomes test 61.
        subject.findViewById(R.id.ln_progress).performClick();
        waitUntil(() -> visibleText(tests).contains("Motion practice"));
        tests.getChildAt(0).findViewById(R.id.btnStart).performClick();
        Intent resume = Shadows.shadowOf(subject).getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals(61, resume.getIntExtra("test_id", 0));
        // duration is the time_spent string "120" read as an int, while total_duration is the
        // test's full 600 seconds.
        assertEquals(120, resume.getIntExtra("duration", 0));
        assertEquals(600, resume.getIntExtra("total_duration", 0));
    }

    @Test
    public void analyticsShowRankAveragesAndAreas() throws Exception {
        // From this reply, 62 and 55 show as percentages and 40 as the question total.
        reply("POST", LEARNING, "result/getPkgQACount", "{\"status\":true,\"data\":{\"TotalQuestion\":\"40\",\"TotalRight\":\"25\","
                + "\"TotalWrong\":\"10\",\"TotalUnAnswered\":\"5\",\"rank\":\"3\",\"myAverage\":\"62\",\"classAverage\":\"55\"}}");
        // Motion is marked strong ("s") and Force weak ("w"), which decides the list each appears
        // in.
        reply("POST", LEARNING, "result/getSubjectAnalysis", "{\"status\":true,\"data\":["
                + "{\"id\":\"4\",\"name\":\"Motion\",\"strongMarkup\":\"s\",\"myAverage\":80},{\"id\":\"5\",\"name\":\"Force\",\"strongMarkup\":\"w\",\"myAverage\":30}]}");
        reply("POST", LEARNING, "result/getSubjectQuizAnalysis", "{\"status\":true,\"data\":[{\"id\":61,\"name\":\"Motion practice\",\"myAverage\":70}]}");
        SubjectDetailActivity subject = open(1);
        ((ViewPager) subject.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The tab loads on creation and again when selected: both rounds end before the user reads it.
        waitUntil(() -> requests("result/getSubjectQuizAnalysis").size() == 2
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        String shown = screen(subject);
        assertTrue(shown, shown.contains("62%") && shown.contains("55%") && shown.contains("out of 40"));
        ListView areas = subject.findViewById(R.id.listview_analytics);
        // The area list shows strong chapters first; the weakness tab swaps it to Force.
        assertEquals("Motion", areas.getAdapter().getItem(0));
        subject.findViewById(R.id.weakness).performClick();
        assertEquals("Force", areas.getAdapter().getItem(0));
        // userId "7" is the same student id that appears in the progress path.
        assertEquals("7", ((Map<?, ?>) requests("result/getPkgQACount").get(0).get("form")).get("userId"));

        subject.findViewById(R.id.btn_new_test).performClick();
        Intent advance = Shadows.shadowOf(subject).getNextStartedActivity();
        assertEquals(AdvanceAnalyticsActivity.class.getName(), advance.getComponent().getClassName());
        // The advanced screen receives both chapter entries and the single quiz entry as
        // serializable lists.
        assertEquals(2, ((List<?>) advance.getSerializableExtra("chapterwise")).size());
        assertEquals(1, ((List<?>) advance.getSerializableExtra("testwise")).size());
    }

    @Test
    public void analyticsRefusalIsShown() throws Exception {
        reply("POST", LEARNING, "result/getPkgQACount", "{\"status\":false,\"message\":\"No tests taken yet\"}");
        SubjectDetailActivity subject = open(1);
        // The refusal message is toasted and ends the load, so the subject analysis request is
        // never sent.
        waitUntil(() -> "No tests taken yet".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(requests("result/getSubjectAnalysis").isEmpty());
    }

    @Test
    public void discussionsFailingAfterTheTabIsGoneAreIgnored() throws Exception {
        reply("POST", PORTAL, "discuss/all", "{\"status\":false,\"message\":\"No discussions\"}");
        SubjectDetailActivity subject = open(1);
        ((ViewPager) subject.findViewById(R.id.viewpager)).setCurrentItem(3);
        // The discussion page is removed before its one request replies; the failing reply must
        // then not lead to another discuss/all request.
        leaveBeforeReplies(subject, DiscussionFragment.class, "discuss/all", 1);
        assertEquals(1, requests("discuss/all").size());
    }

    @Test
    public void discussionTopicIsAddedWithoutEmoji() throws Exception {
        // One topic with two comments, whose author's first and last names show after "By".
        reply("POST", PORTAL, "discuss/all", "{\"status\":true,\"data\":[{\"id\":3,\"discussPoint\":\"Why is speed scalar?\","
                + "\"totalComments\":2,\"user\":{\"id\":7,\"first_name\":\"Ravi\",\"last_name\":\"Kumar\"}}]}");
        reply("POST", PORTAL, "discuss/create", "{\"status\":true,\"message\":\"Created\"}");
        SubjectDetailActivity subject = open(1);
        ((ViewPager) subject.findViewById(R.id.viewpager)).setCurrentItem(3);
        waitUntil(() -> screen(subject).contains("Why is speed scalar?"));
        assertTrue(screen(subject).contains("By Ravi Kumar"));

        subject.findViewById(R.id.btnAdd).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Submitting an empty topic only toasts a prompt, and nothing is sent.
        add.findViewById(R.id.btnAdd).performClick();
        assertEquals(subject.getString(R.string.enter_discuss_topic), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("discuss/create").isEmpty());

        ((EditText) add.findViewById(R.id.edtName)).setText("Units of force \uD83D\uDE00?");
        add.findViewById(R.id.btnAdd).performClick();
        // A created topic reloads the list, which makes the second discuss/all request.
        waitUntil(() -> requests("discuss/all").size() == 2);
        Map<?, ?> form = (Map<?, ?>) requests("discuss/create").get(0).get("form");
        assertEquals("Units of force ?", form.get("discuss_point"));
        // The topic is filed against package 8 for student 7.
        assertEquals("8", form.get("assetId"));
        assertEquals("package", form.get("asset"));
        assertEquals("7", form.get("user_id"));
    }
}
