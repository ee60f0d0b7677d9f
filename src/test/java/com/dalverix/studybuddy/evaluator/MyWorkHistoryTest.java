/*
 * Drives the evaluator's work history screen under Robolectric and checks both the requests it
 * sends and the text its rows show. openHistory reaches the screen through the dashboard's View
 * more link. item lays the expandable list out so its rows exist, and pickMonth sets the month
 * dialog's two pickers and confirms it. Each test registers its day and month replies before the
 * screen opens. The first test covers the unfiltered list, expanding a day and switching month;
 * the second covers a failing day and a month with no work.
 */
package com.dalverix.studybuddy.evaluator;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorMyWorkHistoryActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * My work history: all days, a month picked in the month picker, a day expanded into its papers.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWorkHistoryTest extends EvaluatorTestSupport {

    /**
     * Path of the month history; a reply meant for one month only appends the selected period to
     * it.
     */
    private static final String HISTORY = "EvaluatorInstitutesStandardSubjectMap/getEvaluaterWorkHistory";
    private static final String DAY = "EvaluatorInstitutesStandardSubjectMap/getQuestionPapersBasedOnDate";

    /** The history as the evaluator opens it from the dashboard's View more. */
    private EvaluatorMyWorkHistoryActivity openHistory() throws Exception {
        replyDashboard();
        EvaluatorNevigationActivity home = home();
        // View more is clicked only once it is visible, which is taken as the sign that the
        // dashboard's data has arrived.
        waitUntil(() -> home.findViewById(R.id.lnr_text_more).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.txtViewMore).performClick();
        EvaluatorMyWorkHistoryActivity history = follow(home);
        // Returning before the adapter exists would leave item() with no rows to lay out.
        waitUntil(() -> ((ExpandableListView) history.findViewById(R.id.expandableListView)).getExpandableListAdapter() != null);
        return history;
    }

    /**
     * An ExpandableListView creates child views only during layout, so this drains the main looper
     * and then measures and lays out the list at a fixed 1080 by 1920 before reading a view. Flat
     * positions count group and child rows together, so once group 0 is expanded its two papers
     * sit at positions 1 and 2. Subtracting the first visible position turns the flat position
     * into a child index, and a position outside the laid-out window gives null.
     */
    private static View item(ExpandableListView list, int flatPosition) {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(flatPosition - list.getFirstVisiblePosition());
    }

    /**
     * Idling the looper after the first click lets the dialog show, and idling it after the
     * positive button (button1) lets the picked month's reload start.
     */
    private void pickMonth(EvaluatorMyWorkHistoryActivity history, int month, int year) {
        history.findViewById(R.id.txtMonthPicker).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The latest dialog is taken to be the month picker, so nothing else may open a dialog
        // between the click and this line.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.picker_month)).setValue(month);
        ((NumberPicker) picker.findViewById(R.id.picker_year)).setValue(year);
        picker.findViewById(android.R.id.button1).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void allDaysThenAPickedMonthWithADayExpanded() throws Exception {
        // Two papers come back for any day requested; both rows are later looked for under the
        // expanded day.
        reply("GET", HOST, DAY, "{\"status\":true,\"data\":["
                + "{\"subject\":\"Physics\",\"evaluationTime\":\"10:30 AM\",\"marks\":\"18\",\"amount\":\"50\",\"timeTaken\":\"00:12:00\"},"
                + "{\"subject\":\"Chemistry\",\"evaluationTime\":\"11:15 AM\",\"marks\":\"22\",\"amount\":\"50\",\"timeTaken\":\"00:09:30\"}]}");
        // Answers only the picked month: a single day with AmountAsPerBaseRate true, which adds a
        // base rate line to that row.
        reply("GET", HOST, HISTORY + "@selectedPeriod=2026-11", "{\"status\":true,\"data\":["
                + "{\"evaluationDate\":\"20-11-2026\",\"totalEvaluation\":\"2\",\"totalMarks\":\"40\",\"totalEvaluationAmount\":\"0\","
                + "\"finalAmount\":\"150\",\"AmountAsPerBaseRate\":true}]}");
        EvaluatorMyWorkHistoryActivity history = openHistory();
        ExpandableListView list = history.findViewById(R.id.expandableListView);
        // All days: no limit is asked for, and the first day's papers are fetched in advance.
        assertFalse(query(requests("getEvaluaterWorkHistory").get(1)).containsKey("limit"));
        assertEquals("2026-12-14", query(requests("getQuestionPapersBasedOnDate").get(0)).get("selectedDate"));
        // Row text joins the visible TextViews with newlines: date, paper count, marks, and the
        // amount with a rupee sign; no base rate line follows, unlike the picked-month row below.
        assertEquals("14-12-2026\n4\n80\n\u20b9 200\n", visibleText(item(list, 0)));
        assertFalse(list.isGroupExpanded(0));

        // Clicking the group fetches its papers again, so the day request count reaches 2 before
        // the group counts as expanded.
        list.performItemClick(item(list, 0), 0, 0);
        waitUntil(() -> requests("getQuestionPapersBasedOnDate").size() == 2 && list.isGroupExpanded(0));
        // The order of the paper rows is not asserted, so both are joined and searched. Each reads
        // serial number, subject, time, marks, the amount with a rupee sign and the time taken.
        String papers = visibleText(item(list, 1)) + visibleText(item(list, 2));
        assertTrue(papers, papers.contains("1\nPhysics\n10:30 AM\n18\n\u20b9 50\n00:12:00\n"));
        assertTrue(papers, papers.contains("2\nChemistry\n11:15 AM\n22\n\u20b9 50\n00:09:30\n"));

        // After the pick, the label shows the year and month, and a third day request fetches the
        // new first day's papers in advance.
        pickMonth(history, 11, 2026);
        waitUntil(() -> "2026-11".equals(((TextView) history.findViewById(R.id.txtMonthPicker)).getText().toString())
                && requests("getQuestionPapersBasedOnDate").size() == 3);
        assertEquals("2026-11", query(requests("getEvaluaterWorkHistory").get(2)).get("selectedPeriod"));
        // The history gives dates as day-month-year, and the papers request sends the same day
        // back as year-month-day.
        assertEquals("2026-11-20", query(requests("getQuestionPapersBasedOnDate").get(2)).get("selectedDate"));
        waitUntil(() -> visibleText(item(list, 0)).startsWith("20-11-2026"));
        // The row shows finalAmount rather than totalEvaluationAmount, which is 0 here. The true
        // base rate flag appends the base_rate string in brackets as a fifth line.
        assertEquals("20-11-2026\n2\n40\n\u20b9 150\n(" + history.getString(R.string.base_rate) + " )\n", visibleText(item(list, 0)));
    }

    @Test
    public void aMonthWithoutWorkAndADayThatFailsAreShown() throws Exception {
        // A false status for every day makes the expanded group show the no record message as its
        // only child.
        reply("GET", HOST, DAY, "{\"status\":false,\"message\":\"Not available\"}");
        reply("GET", HOST, HISTORY + "@selectedPeriod=2026-01", "{\"status\":true,\"data\":[]}");
        EvaluatorMyWorkHistoryActivity history = openHistory();
        ExpandableListView list = history.findViewById(R.id.expandableListView);
        list.performItemClick(item(list, 0), 0, 0);
        waitUntil(() -> list.isGroupExpanded(0));
        assertTrue(visibleText(item(list, 1)).contains(history.getString(R.string.no_record_found)));

        pickMonth(history, 1, 2026);
        // An empty data array hides the list entirely and shows the empty-month message in its
        // place.
        waitUntil(() -> list.getVisibility() == View.GONE);
        assertEquals(history.getString(R.string.no_paper_available_for_selected_month),
                ((TextView) history.findViewById(R.id.empty_data)).getText().toString());
    }
}
