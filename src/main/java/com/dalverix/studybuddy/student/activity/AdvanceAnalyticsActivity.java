/*
 * Shows a student's chapter-wise or test-wise scores next to the class average, either as a
 * grouped bar chart with a list under it or as a table, from two lists passed in the launching
 * Intent. Two flags control every redraw: chapterMode picks the chapter or test data, and
 * detailedView picks chart or table. onClick and onOptionsItemSelected each change one flag, then
 * call showChartView or showTableView, which read both flags. setupListeners has to run before
 * setupData and setupToolbar, because both use the views it looks up. When the chapter list is
 * empty, the analytics area gives way to an empty-state view and the toggle menu is not inflated.
 */
package com.dalverix.studybuddy.student.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.AnalyticsTableAdapter;
import com.dalverix.studybuddy.student.adapter.ChapterNameAdapter;
import com.dalverix.studybuddy.student.model.Chapter_Analitics;
import com.dalverix.studybuddy.student.model.Testwise_Analitics;
import com.dalverix.studybuddy.utils.AppUtility;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

public class AdvanceAnalyticsActivity extends BaseActivity implements View.OnClickListener {
    private BarChart chart;
    private Toolbar toolbar;
    private FrameLayout chapterLayout;
    private TextView chapterWiseLabel;
    private FrameLayout testWiseLayout;
    private TextView testWiseLabel;
    private TextView titleText;
    private List<Chapter_Analitics.Data> chapterData;
    private List<Testwise_Analitics.Data> testData;
    private RecyclerView recyclerView;
    /**
     * Starts true, so the first chart built in setupData shows chapter data. drawChart and both
     * adapters read this flag, so it has to be set before they are called.
     */
    private boolean chapterMode = true;
    private View chapterDivider;
    private View testDivider;
    /**
     * False until the menu toggle is used, so the screen opens in chart view. The tab handlers
     * keep whatever view type is current when they switch data.
     */
    private boolean detailedView;

    @Override
    public void initViews() {

    }

    /**
     * Looks up every view that the other setup methods use; setupData and setupToolbar dereference
     * these fields, so calling either one earlier would throw a NullPointerException.
     */
    @Override
    public void setupListeners() {
        chart = (BarChart) findViewById(R.id.chart1);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        chapterLayout = (FrameLayout) findViewById(R.id.lnrchpterwise_analytics);
        chapterWiseLabel = (TextView) findViewById(R.id.txt_chapter_wise);
        testWiseLayout = (FrameLayout) findViewById(R.id.lnrTest_wise_analytics);
        testWiseLabel = (TextView) findViewById(R.id.txt_test_wise);
        titleText = (TextView) findViewById(R.id.txt_titlename);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_subject_analytic);
        chapterDivider = findViewById(R.id.txt_chapter_wise_divider);
        testDivider = findViewById(R.id.txt_test_wise_divider);
    }

    @Override
    public void setupData() {
        // getSerializableExtra returns null when an extra is absent, so a missing list is replaced
        // by an empty one.
        chapterData = (List<Chapter_Analitics.Data>) getIntent().getSerializableExtra("chapterwise");
        if (chapterData == null) chapterData = new ArrayList<>();
        testData = (List<Testwise_Analitics.Data>) getIntent().getSerializableExtra("testwise");
        if (testData == null) testData = new ArrayList<>();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_advance_analytics);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(AdvanceAnalyticsActivity.this));
        // On first setup chapterMode is true, so the chapter chart and list are built before the
        // empty check below decides whether the area stays visible.
        if (chapterMode) {
            showChartView(chapterData, testData);
        }
        // Only the chapter list decides the empty state: with no chapters the whole analytics area
        // is hidden even when test data exists, and onCreateOptionsMenu uses the same test.
        if (chapterData == null || chapterData.size() == 0) {
            findViewById(R.id.lnrAnalytics).setVisibility(View.GONE);
            findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Rebuilds the chart data on each call from two bar data sets, the student's average and the
     * class average. Both sets use one x index per chapter or test, so MPAndroidChart draws them
     * as side-by-side pairs under one label. Only the list that matches chapterMode is read.
     */
    private void drawChart(List<Chapter_Analitics.Data> chapter_data_obj, List<Testwise_Analitics.Data> test_data_obj) {
        List<BarEntry> myScoreChapter = new ArrayList<>();
        List<BarEntry> classAVgScoreChapter = new ArrayList<>();
        chart.setDescription("");
        chart.setDrawBorders(false);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.getAxisRight().setEnabled(false);
        // Legend Configuration
        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);

        List<com.github.mikephil.charting.data.BarDataSet> dataSets = new ArrayList<>();
        List labels = new ArrayList<String>();
        if (chapterMode) {
            for (int i = 0; chapter_data_obj.size() > i; i++) {
                /**
                 * x = index of position representing chapter
                 * y = score value for bar
                 * */
                myScoreChapter.add(new BarEntry(chapter_data_obj.get(i).myAverage, i));
                classAVgScoreChapter.add(new BarEntry(chapter_data_obj.get(i).classAverage, i));
                // Labels use the chapter's own number, not its position: chapters numbered 3 and 5
                // get x indexes 0 and 1, labelled "Ch. 3" and "Ch. 5".
                labels.add("Ch. " + chapter_data_obj.get(i).chapterNumber);
                titleText.setText(R.string.chapter);
            }
        } else {
            for (int i = 0; test_data_obj.size() > i; i++) {
                /**
                 * x = index of position representing test
                 * y = score value for bar
                 * */
                myScoreChapter.add(new BarEntry(test_data_obj.get(i).getMyAverage(), i));
                classAVgScoreChapter.add(new BarEntry(test_data_obj.get(i).getClassAverage(), i));
                // Tests are labelled by position only, so the first entry is "Test 1" whatever
                // test it holds.
                labels.add("Test " + (i + 1));
                titleText.setText(R.string.test);
            }
        }


        com.github.mikephil.charting.data.BarDataSet myScoreDataChapter = new com.github.mikephil.charting.data.BarDataSet(myScoreChapter, getString(R.string.my_score));
        myScoreDataChapter.setColor(getResources().getColor(R.color.yellow_chart));

        com.github.mikephil.charting.data.BarDataSet classAvgScoreDataChapter = new com.github.mikephil.charting.data.BarDataSet(classAVgScoreChapter, getString(R.string.class_avg_score));
        classAvgScoreDataChapter.setColor(getResources().getColor(R.color.terques_chart));

        dataSets.add(myScoreDataChapter);
        dataSets.add(classAvgScoreDataChapter);
        // BarData matches labels to bars by x index, so it needs one label per bar pair; each loop
        // adds exactly one label per item.
        com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(labels, dataSets);
        chart.setData(data);

        XAxis labelsAxis = chart.getXAxis();
        // Zero means no labels are skipped, so every chapter or test name is drawn even when they
        // crowd the axis.
        labelsAxis.setLabelsToSkip(0);
        labelsAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setDrawLabels(true);
        chart.invalidate();
    }


    @Override
    public void setupToolbar() {
        chapterLayout.setOnClickListener(this);
        testWiseLayout.setOnClickListener(this);
        // Returning true consumes every touch, so the chart ignores taps, drags and zoom gestures.
        chart.setOnTouchListener((View v, MotionEvent event) -> {
            return true;
        });
    }


    @Override
    public int getLayoutResource() {
        return R.layout.advance_anaytics;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lnrchpterwise_analytics:
                // If AppUtility.ensureInternet returns false, the handler returns before touching
                // chapterMode, colours or content, so the tab stays as it was.
                if (!AppUtility.ensureInternet(this)) return;
                chapterMode = true;
                chapterWiseLabel.setTextColor(getResources().getColor(R.color.black));
                testWiseLabel.setTextColor(getResources().getColor(R.color.gray));
                chapterDivider.setVisibility(View.VISIBLE);
                testDivider.setVisibility(View.GONE);
                // Keeps the current chart-or-table choice and only swaps the data source; both
                // lists are passed on, and the chart and adapters pick one by chapterMode.
                if (detailedView) {
                    showTableView(chapterData, testData);
                } else {
                    showChartView(chapterData, testData);
                }
                break;
            case R.id.lnrTest_wise_analytics:
                if (!AppUtility.ensureInternet(this)) return;
                chapterMode = false;
                chapterWiseLabel.setTextColor(getResources().getColor(R.color.gray));
                testWiseLabel.setTextColor(getResources().getColor(R.color.black));
                chapterDivider.setVisibility(View.GONE);
                testDivider.setVisibility(View.VISIBLE);
                if (detailedView) {
                    showTableView(chapterData, testData);
                } else {
                    showChartView(chapterData, testData);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The chart/table toggle is offered only when chapter data exists, the same condition
        // setupData uses to show the analytics area.
        if (chapterData != null && chapterData.size() != 0) {
            getMenuInflater().inflate(R.menu.menu_analytics, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without internet every item, the toggle included, goes to the superclass, so the view
        // type stays the same.
        if (!AppUtility.ensureInternet(this)) return super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.analytic_toggle:
                if (!detailedView) {
                    detailedView = true;
                    showTableView(chapterData, testData);
                    item.setIcon(R.drawable.analytics_icon_h);
                } else {
                    detailedView = false;
                    item.setIcon(R.drawable.analytics_icon_v);
                    showChartView(chapterData, testData);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showChartView(List<Chapter_Analitics.Data> chapterData, List<Testwise_Analitics.Data> testData) {
        // Detaches the previous adapter before the chart is redrawn, then attaches a new
        // ChapterNameAdapter built with the current chapterMode, so a mode switch replaces the
        // list instead of updating it.
        recyclerView.setAdapter(null);
        chart.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        drawChart(chapterData, testData);
        recyclerView.setAdapter(new ChapterNameAdapter(AdvanceAnalyticsActivity.this, chapterData, testData, chapterMode));
    }

    private void showTableView(List<Chapter_Analitics.Data> chapterData, List<Testwise_Analitics.Data> testData) {
        recyclerView.setAdapter(null);
        // Table view hides the chart and its title, leaving AnalyticsTableAdapter to show the
        // current chapterMode's data in the list alone.
        chart.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        recyclerView.setAdapter(new AnalyticsTableAdapter(AdvanceAnalyticsActivity.this, chapterData, testData, chapterMode));

    }
}
