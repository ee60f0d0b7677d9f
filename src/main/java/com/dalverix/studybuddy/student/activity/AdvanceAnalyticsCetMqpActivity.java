/*
 * Shows advanced analytics for a subject's quiz results, read from the intent under "cet_test". It
 * draws one bar per quiz at that quiz's percentage and fills two lists in quiz mode. setupData
 * either shows the empty view or feeds the chart and both adapters from the same unsorted data
 * list, so bar i and row i always refer to the same quiz. Both lists consume their touch events.
 */
package com.dalverix.studybuddy.student.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.QuizSummaryAdapter;
import com.dalverix.studybuddy.student.adapter.TestWiseAdapter;
import com.dalverix.studybuddy.student.model.SubjectCET;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public class AdvanceAnalyticsCetMqpActivity extends BaseActivity implements View.OnClickListener {


    private SubjectCET subject;
    private BarChart barChart;
    private RecyclerView questionList,summaryList;


    private Toolbar toolbar;

    @Override
    public void setupListeners() {
        // Looks up the chart, the toolbar and the two lists. setupData and setupToolbar use these
        // fields afterwards.
        barChart = findViewById(R.id.chart1);
        toolbar = findViewById(R.id.toolbar);
        questionList = findViewById(R.id.recyclerView2);
        questionList.setHasFixedSize(true);
        questionList.setLayoutManager(new LinearLayoutManager(this));
        summaryList = findViewById(R.id.recyclerView3);
        summaryList.setHasFixedSize(true);
        summaryList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initViews() {
    }

    @Override
    public void setupData() {
        subject = (SubjectCET) getIntent().getSerializableExtra("cet_test");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_advance_analytics);
            getSupportActionBar().setDisplayHomeAsUpEnabled (true);
        }
        // A null subject, a null list or an empty list hides the analytics and shows the empty
        // text instead.
        if (subject == null || subject.getData() == null || subject.getData().size() == 0) {
            findViewById(R.id.lnrAnalytics).setVisibility(View.GONE);

            findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
        } else {
            setupQuizBarChart();
            // setQuizMode is chained onto each adapter, so its return value is what setAdapter
            // receives.
            questionList.setAdapter(new TestWiseAdapter(this, subject.getData()).setQuizMode(true));
            summaryList.setAdapter(new QuizSummaryAdapter(this, subject.getData()).setQuizMode(true));
        }
    }



    private void setupQuizBarChart() {
        barChart.setDescription("");
        barChart.setDrawBorders(false);
        barChart.setPinchZoom(false);
        YAxis leftAxis = barChart.getAxisLeft();
        // The axis is fixed to the range 0 to 100 because each bar is a percentage.
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setAxisMinValue(0f);
        barChart.setDrawGridBackground(false);
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);
        Legend l = barChart.getLegend();
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);

        l.setTextSize(11f);
        l.setXEntrySpace(4f);

        List<BarEntry> entries = new ArrayList<>();
        List<String> label = new ArrayList<>();
        // Bar i takes quiz i's percentage cast to float, keeps the raw value as its data object,
        // and uses the quiz name as its x label.
        for(int i=0;subject.getData().size()>i;i++) {
            entries.add(new BarEntry((float) subject.getData().get(i).getPercentage(), i, subject.getData().get(i).getPercentage()));
            label.add(subject.getData().get(i).getQuizName());
        }

        BarDataSet barSet = new BarDataSet(entries, "Quiz");
        barSet.setColor(getResources().getColor(R.color.blue_dark));
        List<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(barSet);
        BarData data = new BarData(label, dataSets);
        barChart.setData(data);
        // At most six quizzes are visible at once, and the rest scroll horizontally.
        barChart.setVisibleXRangeMaximum(6f);
        barChart.setPinchZoom(false);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setLabelsToSkip(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getXAxis().setDrawLabels(true);
        barChart.invalidate();

    }

    @Override
    public void setupToolbar() {
        // Both list fields must already be assigned by setupListeners. Each handler returns true,
        // so the lists consume their touches.
        questionList.setOnTouchListener((view, motionEvent) -> onQuestionListTouch(view, motionEvent));
        summaryList.setOnTouchListener((view, motionEvent) -> onSummaryListTouch(view, motionEvent));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    // The touch handlers consume every event.
    private static boolean onQuestionListTouch(View v, MotionEvent event) {
        return true;
    }
    private static boolean onSummaryListTouch(View v, MotionEvent event) {
        return true;
    }
    @Override
    public int getLayoutResource() {
        return R.layout.advance_anaytics_cet_mqp;
    }
}
