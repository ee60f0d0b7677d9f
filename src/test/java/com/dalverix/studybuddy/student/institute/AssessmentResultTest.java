/*
 * Robolectric tests of the assessment result screen. `open` registers a reply for every request
 * the Report, Analytics and Timeline tabs make, then creates, starts and resumes
 * AssessmentResultActivity for paper 301. Those requests cover the review data, rank and class
 * average, performance summary, error types, licence chain, paper detail, timeline and
 * re-evaluation. Tests wait until a tab's text, read through `tab`, holds the expected values,
 * then check the text shown, the query parameters sent and the intents that clicks start. The
 * `reviewFails` field must be set before `open`, because the failing review reply is only
 * registered there. One test holds the shared Volley queue back so a timeline reply arrives after
 * its tab is gone.
 */
package com.dalverix.studybuddy.student.institute;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.AssessmentResultActivity;
import com.dalverix.studybuddy.student.activity.QuestionPaperActivity;
import com.dalverix.studybuddy.student.activity.ReEvaluationResultActivity;
import com.dalverix.studybuddy.student.fragment.AssessmentAnalyticsFragment;
import com.dalverix.studybuddy.student.fragment.AssessmentReportFragment;
import com.dalverix.studybuddy.student.fragment.AssessmentTimelineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An assessment's result: the Report, Analytics and Timeline tabs, as the assessment menu's
 * "view details" opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class AssessmentResultTest extends InstituteTestSupport {

    /**
     * Set only by withoutAReviewTheReportShowsNoBreakup, before it calls open; JUnit makes a new
     * instance for each test, so the field is false in every other test.
     */
    private boolean reviewFails;

    /**
     * errorTypes picks the error-type reply: true gives two types, and false gives a refusal that
     * the Analytics tab turns into its no-error message.
     */
    private AssessmentResultActivity open(boolean errorTypes) throws Exception {
        loginStudent();
        reply("GET", "api.service.example", "Analytical/assessmentBreakup",
                "{\"status\":true,\"data\":[{\"id\":1,\"name\":\"Knowledge\",\"breakupId\":1}]}");
        reply("GET", "api.service.example", "QuestionPaperEvaluation/finalReviewData",
                "{\"status\":true,\"data\":{\"questionPaperTotalMarks\":25,\"obtainedMarksTotal\":20,\"obtainedPercent\":\"80\","
                        + "\"assessmentFinalReviewMessage\":\"Well done, check units\","
                        + "\"evaluatedMarks\":[{\"question_number\":1,\"obtained_marks\":8,\"total_marks\":10}],"
                        + "\"errorAnalysis\":[{\"main_question_number\":2,\"error_message\":\"Sign slip\",\"description\":\"Recheck each sign\",\"marks_of_question\":5,\"obtained_marks\":3}],"
                        + "\"savedAnalyticBreakUp\":[{\"id\":1,\"name\":\"Knowledge\",\"score\":4.5}]}}");
        // Registered after the successful review reply for the same path; the test expecting an
        // empty breakdown relies on this later reply being the one served.
        if (reviewFails) {
            reply("GET", "api.service.example", "QuestionPaperEvaluation/finalReviewData",
                    "{\"status\":false,\"message\":\"Review not ready\"}");
        }
        reply("GET", "api.learning.example", "assessment/studentResultAvgDetail",
                "{\"status\":true,\"data\":{\"rank\":\"3\",\"classAverage\":\"64.5\"}}");
        reply("GET", "api.learning.example", "assessment/getStudentPerformanceSummary",
                "{\"status\":true,\"data\":[{\"type\":1,\"count\":6,\"marks_deducted\":\"0\"},"
                        + "{\"type\":3,\"count\":2,\"marks_deducted\":\"4\"},{\"type\":2,\"count\":1,\"marks_deducted\":\"1\"}]}");
        reply("GET", "api.learning.example", "assessment/getStudentAssessmentAnalytics", errorTypes
                ? "{\"status\":true,\"data\":[{\"noof_errors\":2,\"marks_deducted\":\"3\",\"error_type\":\"Sign errors\"},"
                        + "{\"noof_errors\":1,\"marks_deducted\":\"2\",\"error_type\":\"Units missing\"}]}"
                : "{\"status\":false,\"message\":\"No errors\"}");
        // the licence chain: the student and the institute admin are active; the licence is refused
        reply("GET", "api.portal.example", "Institutes/getUser",
                "{\"status\":true,\"data\":{\"user_id\":99,\"status\":true,\"main_status\":true}}");
        reply("GET", "api.service.example", "questionPaper/detail",
                "{\"status\":true,\"data\":{\"id\":301,\"question_paper_name\":\"Unit Test 1\",\"user_id\":25,\"assign_type\":4,"
                        + "\"answer_sheet_status\":{\"is_enabled\":true}}}");
        // Three rows in this order: assigned, published and Re-Evaluated. The timeline test picks
        // views by index in this order, so the published row owns the second shown paper icon.
        reply("GET", "api.example", "assessment/getStudentAssessmentTimeline",
                "{\"status\":true,\"data\":[{\"id\":1,\"action\":\"assigned\",\"item\":\"Question paper\",\"assignee\":\"Teacher\","
                        + "\"created_date\":\"2026-12-01 09:30:00\",\"timeline_status_description\":\"Paper assigned\"},"
                        + "{\"id\":2,\"action\":\"published\",\"item\":\"Result\",\"assignee\":\"Teacher\","
                        + "\"created_date\":\"2026-12-05 14:07:00\",\"timeline_status_description\":\"Result published\"},"
                        + "{\"id\":3,\"action\":\"Re-Evaluated\",\"item\":\"Result\",\"assignee\":\"Teacher\","
                        + "\"created_date\":\"2026-12-08 10:00:00\",\"timeline_status_description\":\"Marks changed\"}]}");
        reply("GET", "api.example", "QuestionPaperReEvaluation/oldResult", "{\"status\":true,\"data\":{\"obtained_marks\":\"18\"}}");
        reply("GET", "api.example", "QuestionPaperReEvaluation/check",
                "{\"status\":true,\"data\":{\"reEvaluationAvailable\":true,\"reEvaluationExist\":false}}");
        // qid 301 is the paper id that the re-evaluation check later sends as assessment_id.
        Intent intent = new Intent().putExtra("qid", 301).putExtra("gid", 5).putExtra("name", "Unit Test 1")
                .putExtra("percentage", "80%");
        return Robolectric.buildActivity(AssessmentResultActivity.class, intent).setup().get();
    }

    /**
     * Returns the visible text of the first attached fragment of the given class, or throws an
     * AssertionError when none is attached.
     */
    private String tab(AssessmentResultActivity result, Class<? extends Fragment> type) {
        for (Fragment fragment : result.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return visibleText(fragment.getView());
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reportAndAnalyticsShowTheMarksAndErrors() throws Exception {
        AssessmentResultActivity result = open(true);
        // The class average and the "Partially Correct" row come from different Analytics replies,
        // so both are awaited along with the report's review message.
        waitUntil(() -> tab(result, AssessmentReportFragment.class).contains("Well done")
                && tab(result, AssessmentAnalyticsFragment.class).contains("64.5%")
                && tab(result, AssessmentAnalyticsFragment.class).contains("Units missing")
                && tab(result, AssessmentAnalyticsFragment.class).contains("Partially Correct"));
        String report = tab(result, AssessmentReportFragment.class);
        // 80% matches both the review's obtainedPercent and the percentage extra; 20/25 is
        // obtainedMarksTotal over questionPaperTotalMarks.
        assertTrue(report, report.contains("80%"));
        assertTrue(report, report.contains("20/25"));
        assertTrue(report, report.contains("Sign slip"));
        assertTrue(report, report.contains("Knowledge"));
        Map<String, String> review = (Map<String, String>) requests("finalReviewData").get(0).get("query");
        assertEquals("25", review.get("studentId"));

        String analytics = tab(result, AssessmentAnalyticsFragment.class);
        // Rank 3, the student's 80% and the 64.5% class average appear one per line in that order.
        assertTrue(analytics, analytics.contains("3\n80%\n64.5%"));
        // Each performance row shows its label, count and deducted marks: type 1 (6, 0) reads as
        // Correct, type 3 (2, 4) as Incorrect, and type 2 (1, 1) as Partially Correct.
        assertTrue(analytics, analytics.contains("Correct\n6\n0"));
        assertTrue(analytics, analytics.contains("Incorrect\n2\n4"));
        assertTrue(analytics, analytics.contains("Partially Correct\n1\n1"));
        assertTrue(analytics, analytics.contains("Sign errors"));
        // 9 questions and 5 marks deducted over the three kinds; 3 errors and 5 marks over the types
        assertTrue(analytics, analytics.contains("9\n5.0"));
        assertTrue(analytics, analytics.contains("3\n5.0"));
    }

    @Test
    public void withoutErrorTypesAnalyticsSaysNoErrorFound() throws Exception {
        AssessmentResultActivity result = open(false);
        // The refused error-type reply from open(false) makes the Analytics tab show its no-error
        // message.
        waitUntil(() -> tab(result, AssessmentAnalyticsFragment.class).contains("Good !! No Error Found"));
    }

    @Test
    public void withoutAReviewTheReportShowsNoBreakup() throws Exception {
        reviewFails = true;
        AssessmentResultActivity result = open(true);
        // This only waits for the review request to go out; idling the main looper next runs the
        // posted reply handling before the empty-analytics view is checked.
        waitUntil(() -> !requests("finalReviewData").isEmpty());
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment fragment : result.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AssessmentReportFragment)
                assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.txtEmptyAnalytics).getVisibility());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTimelineArrivingAfterTheTabIsGoneLoadsNothingMore() throws Exception {
        // The screen starts with the request queue stopped, then the app runs one task at a time
        // until the timeline request is queued, so its reply waits.
        Method getQueue = AppController.class.getDeclaredMethod("getRequestQueue");
        getQueue.setAccessible(true);
        RequestQueue queue = (RequestQueue) getQueue.invoke(AppController.getInstance());
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<Request<?>> pending = (Set<Request<?>>) current.get(queue);
        // The queue is stopped before open so its dispatchers are off while the activity is set
        // up; starting it again afterwards lets requests go out while the test drives the main
        // looper itself.
        queue.stop();
        AssessmentResultActivity result = open(true);
        queue.start();
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        // Polling gives up with "timed out" after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Volley locks this set itself, so reading it under the same monitor keeps the scan
            // from racing network threads that add or remove requests.
            synchronized (pending) {
                if (pending.stream().anyMatch(r -> r.getUrl().contains("getStudentAssessmentTimeline")))
                    break;
            }
            // When the main looper is idle, the loop sleeps 10 ms so network threads can post;
            // otherwise it runs exactly one task, so it stops as soon as the timeline request is
            // queued.
            if (main.isIdle())
                Thread.sleep(10);
            else
                main.runOneTask();
        }
        // The timeline tab is removed before its one pending request replies; after that, the
        // re-evaluation old-result request must never be made.
        leaveBeforeReplies(result, AssessmentTimelineFragment.class, "getStudentAssessmentTimeline", 1);
        assertTrue(requests("QuestionPaperReEvaluation/oldResult").isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void timelineShowsMarksAndKeepsReEvaluationBehindTheLicence() throws Exception {
        AssessmentResultActivity result = open(true);
        // Waiting for both the re-evaluation check and the last row's text means all three
        // timeline rows are bound before they are read.
        waitUntil(() -> !requests("QuestionPaperReEvaluation/check").isEmpty()
                && tab(result, AssessmentTimelineFragment.class).contains("Marks changed"));
        String timeline = tab(result, AssessmentTimelineFragment.class);
        // Row actions are shown upper-cased, so "assigned" reads ASSIGNED.
        assertTrue(timeline, timeline.contains("ASSIGNED"));
        assertTrue(timeline, timeline.contains("PUBLISHED"));
        // The old result's obtained_marks "18" prints as the float 18.0 above OUT OF 25.
        assertTrue(timeline, timeline.contains("18.0\nOUT OF 25"));
        assertFalse(requests("get_user_license_detail_for_sb").isEmpty());
        Map<String, String> check = (Map<String, String>) requests("QuestionPaperReEvaluation/check").get(0).get("query");
        // assessment_id is the qid extra, 301.
        assertEquals("301", check.get("assessment_id"));
        assertEquals("12", check.get("instituteId"));
        // re-evaluation is available, but the refused licence keeps the button hidden
        View timelineView = result.getSupportFragmentManager().getFragments().get(2).getView();
        assertTrue(shownViews(timelineView, R.id.btn_revalute).isEmpty());

        // the paper icon of the published row opens the answer sheet with its key
        shownViews(timelineView, R.id.imgPdf1).get(1).performClick();
        Intent sheet = Shadows.shadowOf(result).getNextStartedActivity();
        assertEquals(QuestionPaperActivity.class.getName(), sheet.getComponent().getClassName());
        assertTrue(sheet.getBooleanExtra("PUBLISHED", false) && sheet.getBooleanExtra("answer_paper", false));
        assertEquals(301, sheet.getIntExtra("qid", 0));

        // "view more" on the re-evaluated row opens its result
        shownViews(timelineView, R.id.view_more_txt).get(0).performClick();
        assertEquals(ReEvaluationResultActivity.class.getName(),
                Shadows.shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }
}
