/*
 * Checks the advanced analytics screen, which is fed two intent lists: chapter-wise and test-wise
 * figures parsed from JSON with Gson. The first test reads the bar chart's labels and values,
 * flips to the table and back with the menu toggle, and switches to the test-wise figures. The
 * second test passes empty lists and expects the empty text, no analytics area and no toggle.
 */
package com.dalverix.studybuddy.student.learning;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.AdvanceAnalyticsActivity;
import com.dalverix.studybuddy.student.model.Chapter_Analitics;
import com.dalverix.studybuddy.student.model.Testwise_Analitics;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A subject's advanced analytics: chapter-wise and test-wise averages as a chart or a table.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectAdvanceAnalyticsTest extends StudentTestSupport {

    @Test
    public void chapterAndTestAveragesShowAsChartOrTable() {
        // Motion carries every field, while Force carries only its averages, so the screen is also
        // shown with a missing max, min and question counts.
        Chapter_Analitics.Data[] chapters = new Gson().fromJson("[{\"id\":\"4\",\"name\":\"Motion\",\"chapterNumber\":\"1\",\"myAverage\":80,"
                + "\"classAverage\":60,\"classMax\":95,\"classMin\":20,\"TotalRightQuestion\":\"8\",\"TotalQuestion\":\"10\"},"
                + "{\"id\":\"5\",\"name\":\"Force\",\"chapterNumber\":\"2\",\"myAverage\":30,\"classAverage\":45}]", Chapter_Analitics.Data[].class);
        Testwise_Analitics.Data[] tests = new Gson().fromJson("[{\"id\":61,\"name\":\"Motion practice\",\"myAverage\":70,\"classAverage\":55.5}]",
                Testwise_Analitics.Data[].class);
        Intent intent = new Intent(context(), AdvanceAnalyticsActivity.class)
                .putExtra("chapterwise", new ArrayList<>(Arrays.asList(chapters)))
                .putExtra("testwise", (Serializable) new ArrayList<>(Arrays.asList(tests)));
        AdvanceAnalyticsActivity analytics = Robolectric.buildActivity(AdvanceAnalyticsActivity.class, intent).setup().get();
        BarChart chart = analytics.findViewById(R.id.chart1);
        BarData data = chart.getData();
        // The X labels come from chapterNumber: "1" and "2" become "Ch. 1" and "Ch. 2".
        assertEquals(Arrays.asList("Ch. 1", "Ch. 2"), data.getXVals());
        // Data set 0 holds my averages, with Motion's 80 first. Data set 1 holds the class
        // averages: its second entry is Force's 45, and its label is the class-average string.
        assertEquals(80f, data.getDataSets().get(0).getYVals().get(0).getVal(), 0.01f);
        assertEquals(45f, data.getDataSets().get(1).getYVals().get(1).getVal(), 0.01f);
        assertEquals(analytics.getString(R.string.class_avg_score), data.getDataSets().get(1).getLabel());
        RecyclerView list = analytics.findViewById(R.id.recyclerView_subject_analytic);
        waitUntil(() -> visibleText(list).contains("Motion"));
        assertEquals(2, list.getAdapter().getItemCount());

        // The toggle hides the chart and shows the table, where Motion's classMax of 95 appears
        // with one decimal as "95.0".
        analytics.onOptionsItemSelected(new RoboMenuItem(R.id.analytic_toggle));
        assertEquals(View.GONE, chart.getVisibility());
        waitUntil(() -> visibleText(list).contains("95.0"));

        // Switching to test-wise figures rebuilds the table, and classAverage 55.5 shows with two
        // decimals as "55.50".
        analytics.findViewById(R.id.lnrTest_wise_analytics).performClick();
        waitUntil(() -> visibleText(list).contains("55.50") && visibleText(list).contains("Motion practice"));
        // Toggling back shows a chart rebuilt from the test-wise data: one entry labelled "Test 1"
        // with myAverage 70.
        analytics.onOptionsItemSelected(new RoboMenuItem(R.id.analytic_toggle));
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(Arrays.asList("Test 1"), chart.getData().getXVals());
        assertEquals(70f, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0.01f);
    }

    @Test
    public void noChapterFiguresShowTheEmptyText() {
        Intent intent = new Intent(context(), AdvanceAnalyticsActivity.class)
                .putExtra("chapterwise", new ArrayList<Chapter_Analitics.Data>())
                .putExtra("testwise", new ArrayList<Testwise_Analitics.Data>());
        AdvanceAnalyticsActivity analytics = Robolectric.buildActivity(AdvanceAnalyticsActivity.class, intent).setup().get();
        // With no chapter figures, the empty text replaces the analytics area. The menu is either
        // never built or lacks the toggle, and both cases are accepted.
        assertEquals(View.VISIBLE, analytics.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(View.GONE, analytics.findViewById(R.id.lnrAnalytics).getVisibility());
        assertTrue(org.robolectric.Shadows.shadowOf(analytics).getOptionsMenu() == null
                || org.robolectric.Shadows.shadowOf(analytics).getOptionsMenu().findItem(R.id.analytic_toggle) == null);
    }
}
