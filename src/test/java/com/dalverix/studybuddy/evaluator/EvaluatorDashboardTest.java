/*
 * Checks the evaluator dashboard as the home first shows it: statistics from getStatics, the work
 * and paper history tabs, the re-evaluation preview and the buttons that lead away. Replies come
 * from replyDashboard, and some are written again before home() opens the screen. Because they
 * arrive on background calls, each test waits for the texts and adapters before asserting.
 */
package com.dalverix.studybuddy.evaluator;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorMyWorkHistoryActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorReEvaluateActivty;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorDashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The evaluator dashboard: statistics, the two history tabs, the re-evaluation preview and View
 * more.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluatorDashboardTest extends EvaluatorTestSupport {

    /**
     * Reads a TextView of the home's layout as a plain string.
     */
    private static String text(EvaluatorNevigationActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsStatisticsHistoriesAndTheFirstTenRequests() throws Exception {
        replyDashboard();
        List<String> rows = new ArrayList<>();
        // Twelve requests with ids 1 to 12 are served, so the preview's limit of ten shows.
        for (int i = 1; i <= 12; i++) {
            rows.add(reEvaluation(i, 1, null));
        }
        reply("GET", HOST, "EvaluatorInstitutesStandardSubjectMap/reEvaluations",
                "{\"status\":true,\"data\":[" + String.join(",", rows) + "]}");
        EvaluatorNevigationActivity home = home();
        RecyclerView requests = home.findViewById(R.id.re_evaluate_student);
        // Statistics and both lists come from separate replies, so the test waits until all three
        // have landed.
        waitUntil(() -> "1250".equals(text(home, R.id.tv_amountearned)) && requests.getAdapter() != null
                && ((RecyclerView) home.findViewById(R.id.recyle_work_history)).getAdapter() != null);

        assertEquals("4", text(home, R.id.tv_evaluatedtoday));
        // The rupee sign is prefixed to the served amount 200.
        assertEquals("\u20b9 200", text(home, R.id.tv_earnedtoday));
        assertEquals("57", text(home, R.id.tv_evaluated_paper));
        assertEquals("9", text(home, R.id.tv_paper_avaliable));
        // The average of 754 seconds becomes 00:12:34, since 754 = 12 × 60 + 34.
        assertEquals("00:12:34", text(home, R.id.tv_avg_time));
        // perSessionTimeInSeconds 1800 is kept as 1,800,000 milliseconds in the static
        // availableTimeMillis, which startSession waits on.
        assertEquals(1_800_000L, EvaluatorDashboardFragment.availableTimeMillis);
        assertEquals("16001", query(requests("getStatics").get(0)).get("user"));
        // The work history is requested ten rows at a time.
        assertEquals("10", query(requests("getEvaluaterWorkHistory").get(0)).get("limit"));
        assertEquals("16001", query(requests("reEvaluations").get(0)).get("user_id"));
        assertTrue(visibleText(row(home.findViewById(R.id.recyle_work_history), 0)).contains("14-12-2026"));
        // Only the first ten of the twelve requests are listed.
        assertEquals(10, requests.getAdapter().getItemCount());
        assertTrue(visibleText(row(requests, 0)).contains("Physics 1"));

        // Switching tabs shows the paper history and hides the work history.
        home.findViewById(R.id.txt_paper_history).performClick();
        RecyclerView papers = home.findViewById(R.id.recyle_paper_history);
        waitUntil(() -> papers.getAdapter() != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lnr_paper_history).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.lnr_work_history).getVisibility());
        // Collapsing doubled line breaks leaves just the row's totalPapers 12 and marks 25 to
        // compare.
        assertEquals("12\n25\n", visibleText(row(papers, 0)).replace("\n\n", "\n"));

        // Tapping a request opens the re-evaluation screen, and View more opens the full work
        // history.
        row(requests, 0).findViewById(R.id.lnrTop).performClick();
        assertEquals(EvaluatorReEvaluateActivty.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.txtViewMore).performClick();
        assertEquals(EvaluatorMyWorkHistoryActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedStatisticsAndAnEmptyHistoryAreShown() throws Exception {
        replyDashboard();
        // These replies take the place of replyDashboard's for the same paths, so the statistics
        // are refused and the history is empty.
        reply("GET", HOST, "EvaluatorInstitutesStandardSubjectMap/getStatics",
                "{\"status\":false,\"message\":\"Statistics are not ready\"}");
        reply("GET", HOST, "EvaluatorInstitutesStandardSubjectMap/getEvaluaterWorkHistory", "{\"status\":true,\"data\":[]}");
        EvaluatorNevigationActivity home = home();
        waitUntil(() -> "Statistics are not ready".equals(ShadowToast.getTextOfLatestToast())
                && home.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.no_data_found), text(home, R.id.empty_data));
        assertEquals(View.GONE, home.findViewById(R.id.lnr_text_more).getVisibility());
        // Refused statistics leave the earned amount blank.
        assertEquals("", text(home, R.id.tv_amountearned));
    }
}
