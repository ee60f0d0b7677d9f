/*
 * Shows advanced analytics for one subject's CET results, read from the launching intent under
 * "cet_test". It draws a bar chart of the average percentage per chapter, a pie of right, wrong
 * and unanswered shares, and a pie of each chapter's share of entries, and it fills three lists.
 * setupData reads the subject and either shows the empty view or drives the rest of the screen.
 * setupChapterBarChart sorts the data by chapter number and groups it, filling chapterCounts and
 * totalQuestions; setChapterPieData then reads those, so the call order matters. The answer pie is
 * built from separate integer extras rather than from the subject data, and all three lists
 * consume their touch events.
 */
package com.dalverix.studybuddy.student.activity;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.ChapterAverageAdapter;
import com.dalverix.studybuddy.student.adapter.QuizSummaryAdapter;
import com.dalverix.studybuddy.student.adapter.TestWiseAdapter;
import com.dalverix.studybuddy.student.model.SubjectCET;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdvanceAnalyticsCetCtActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The subject is deserialized in setupData, and setupChapterBarChart sorts its data list in
     * place.
     */
    private SubjectCET subject;
    private BarChart barChart;
    private RecyclerView chapterList, questionList, summaryList;
    private PieChart pieChart, chapterPieChart;

    /**
     * setupChapterBarChart fills chapterCounts and totalQuestions, and setChapterPieData reads them.
     * totalQuestions is the number of data entries, not a count of questions.
     */
    private ArrayList<Integer> chapterCounts;
    private int totalQuestions;


    private Toolbar toolbar;

    @Override
    public void setupListeners() {
        // The views are looked up by id, and each list gets a vertical LinearLayoutManager.
        // setupData and setupToolbar use these fields later, so they must already be assigned when
        // those methods run.
        barChart = findViewById(R.id.chart1);
        pieChart = findViewById(R.id.chart2);
        chapterPieChart = findViewById(R.id.chart3);
        toolbar = findViewById(R.id.toolbar);

        chapterList = findViewById(R.id.recyclerView1);
        chapterList.setHasFixedSize(true);
        chapterList.setLayoutManager(new LinearLayoutManager(this));
        questionList = findViewById(R.id.recyclerView2);
        questionList.setHasFixedSize(true);
        questionList.setLayoutManager(new LinearLayoutManager(this));
        summaryList = findViewById(R.id.recyclerView3);
        summaryList.setHasFixedSize(true);
        summaryList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initViews() {
        // setupChapterBarChart appends one count per distinct chapter to this list, in ascending
        // chapter order, and setChapterPieData reads it by the same index.
        chapterCounts = new ArrayList<>();
    }

    @Override
    public void setupData() {
        // getSerializableExtra returns null when the extra is absent, and that case falls into the
        // empty branch below.
        subject = (SubjectCET) getIntent().getSerializableExtra("cet_test");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_advance_analytics);
            getSupportActionBar().setDisplayHomeAsUpEnabled (true);
        }
        // A null subject, a null list or an empty list hides the analytics container and shows the
        // empty text. In that case no chart or list gets any data.
        if (subject == null || subject.getData() == null || subject.getData().size() == 0) {
            findViewById(R.id.lnrAnalytics).setVisibility(View.GONE);
            findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
        } else {
            // This copy is taken before setupChapterBarChart sorts subject.getData() in place. The two
            // adapters therefore keep the arrival order, while the bar chart uses chapter order.
            // The copy holds the same element objects.
            ArrayList<SubjectCET.Data> datas = new ArrayList<>(subject.getData());
            // This must run before setChapterPieData because it fills chapterCounts and
            // totalQuestions. If it ran later, the chapter pie would get no entries.
            setupChapterBarChart();

            // Both pies get the same styling before their data is set.
            setupPieChart(pieChart);
            setupPieChart(chapterPieChart);
            setAnswerPieData();
            setChapterPieData();
            questionList.setAdapter(new TestWiseAdapter(this, datas));
            summaryList.setAdapter(new QuizSummaryAdapter(this, datas));
        }
    }

    @Override
    public void setupToolbar() {
        // The list fields must already be assigned by setupListeners, or these calls dereference
        // null. Each listener forwards to a handler that returns true.
        chapterList.setOnTouchListener((view, motionEvent) -> onChapterListTouch(view, motionEvent));
        questionList.setOnTouchListener((view, motionEvent) -> onQuestionListTouch(view, motionEvent));
        summaryList.setOnTouchListener((view, motionEvent) -> onSummaryListTouch(view, motionEvent));
    }



    private void setupPieChart(PieChart pieChart) {
        // In percent mode each slice is drawn as its share of the sum of the entry values.
        pieChart.setUsePercentValues(true);
        pieChart.setDescription("");
        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(40f);
        pieChart.setTransparentCircleRadius(5f);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationAngle(0);
        // Rotation and per-tap highlighting are turned off. The selection listener below has empty
        // bodies.
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(false);

        pieChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, com.github.mikephil.charting.highlight.Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });
        // Animates the slices along Y over 1400 ms with an ease-in-out curve.
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = pieChart.getLegend();
        l.setWordWrapEnabled(true);
    }

    private void setAnswerPieData() {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<Integer> colors = new ArrayList<>();
        List<String> xVals = new ArrayList<>();

        // The counts come from integer extras that default to 0 and are widened to float, so the
        // divisions below keep their fractions. For example, right 7, wrong 2, unanswered 1 and
        // total 10 give 70, 20 and 10.
        float right = getIntent().getIntExtra("right", 0), wrong = getIntent().getIntExtra("wrong", 0), unanswer = getIntent().getIntExtra("unanswered", 0);
        float total = getIntent().getIntExtra("total", 0);
        float rightPer = right * 100 / total;
        // A category whose share is exactly zero gets no slice, no label and no color. This keeps
        // the entry, label and color lists the same length and in step.
        if (rightPer != 0) {
            yVals1.add(new Entry(rightPer, 1));
            xVals.add("Right");
            colors.add(getResources().getColor(R.color.blue));
        }
        float wrongPer = wrong * 100 / total;
        if (wrongPer != 0) {
            yVals1.add(new Entry(wrongPer, 1));
            xVals.add("Wrong");
            colors.add(getResources().getColor(R.color.black));
        }
        float unawnesPer = unanswer * 100 / total;
        if (unawnesPer != 0) {
            yVals1.add(new Entry(unawnesPer, 1));
            xVals.add("Unanswered");
            colors.add(getResources().getColor(R.color.green_));
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");

        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0f);
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        // PercentFormatter draws each value followed by a percent sign.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(12f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);
        // Clears any leftover highlight before the chart is redrawn.
        pieChart.highlightValues((com.github.mikephil.charting.highlight.Highlight[]) null);
        pieChart.invalidate();

    }

    private void setChapterPieData() {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        // There is one slice per distinct chapter, sized as that chapter's entry count times 100
        // over totalQuestions; counts 3 and 1 with a total of 4 give 75 and 25. Labels come from
        // the position, not the chapter number, so chapters 3 and 7 appear as Ch 1 and Ch 2.
        String xVals[] = new String[chapterCounts.size()];
        for (int i = 0; i < chapterCounts.size(); i++) {
            yVals1.add(new Entry(((float) chapterCounts.get(i) * 100 / totalQuestions), 1, ("Chapter" + (i + 1))));
            xVals[i] = ("Ch " + (i + 1));
        }
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0f);
        // The slice colors are taken in order from the chart_colors array resource.
        ArrayList colors = new ArrayList();
        int[] array = getResources().getIntArray(R.array.chart_colors);
        for (int color : array) {
            colors.add(color);
        }
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(8f);
        data.setValueTextColor(Color.WHITE);
        chapterPieChart.setData(data);
        chapterPieChart.highlightValues((com.github.mikephil.charting.highlight.Highlight[]) null);
        chapterPieChart.invalidate();

    }

    private void setupChapterBarChart() {
        barChart.setDescription("");
        barChart.setDrawBorders(false);
        barChart.setPinchZoom(false);
        YAxis leftAxis = barChart.getAxisLeft();
        // The left axis is fixed to the range 0 to 100 because the bars show average percentages.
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
        // Sorts the shared list in place by chapter number, so the chapters collected below come
        // out in ascending order.
        Collections.sort(subject.getData(), new ChapterNumberComparator());
        ArrayList<String> chapterNumber = new ArrayList<>();
        ArrayList<String> chapterLabel = new ArrayList<>();
        ArrayList<Integer> sumPercentage = new ArrayList<>();
        ArrayList<Integer> sumMarks = new ArrayList<>();
        // A single pass groups the entries by chapter number, using it as a string key. The
        // chapterNumber, chapterLabel, sumPercentage, sumMarks and chapterCounts lists stay
        // index-aligned, and a new slot is appended the first time a chapter is seen. Each
        // percentage is truncated to int before it is added.
        for (int i = 0; i < subject.getData().size(); i++) {
            if (chapterNumber.contains("" + subject.getData().get(i).getChapterNumber())) {
                int index = chapterNumber.indexOf("" + subject.getData().get(i).getChapterNumber());
                sumPercentage.set(index, sumPercentage.get(index) + (int) subject.getData().get(i).getPercentage());
                sumMarks.set(index, sumMarks.get(index) + subject.getData().get(i).getCorrectMark());
                chapterCounts.set(index, chapterCounts.get(index) + 1);
            } else {
                chapterNumber.add("" + subject.getData().get(i).getChapterNumber());
                chapterLabel.add("Ch " + subject.getData().get(i).getChapterNumber() + ": " + subject.getData().get(i).getChapterName());
                sumPercentage.add((int) subject.getData().get(i).getPercentage());
                sumMarks.add((subject.getData().get(i).getCorrectMark()));
                chapterCounts.add(1);
            }

        }
        // Replaces each sum with an integer average, which truncates, so 85 and 70 give 155 / 2 =
        // 77. Each chapter's count is also added to totalQuestions.
        for (int i = 0; i < sumPercentage.size(); i++) {
            sumPercentage.set(i, sumPercentage.get(i) / chapterCounts.get(i));
            int score = sumPercentage.get(i);
            totalQuestions += chapterCounts.get(i);
        }

        // The chapter list gets the labels, the summed correct marks and the entry counts, in the
        // same chapter order as the bars.
        chapterList.setAdapter(new ChapterAverageAdapter(this, chapterLabel, sumMarks, chapterCounts));
        List<BarEntry> entries = new ArrayList<>();
        List<String> label = new ArrayList<>();
        for (int i = 0; chapterNumber.size() > i; i++) {
            // Bar i holds chapter i's average percentage, which is also passed as the entry's data
            // object.
            entries.add(new BarEntry(sumPercentage.get(i), i, sumPercentage.get(i)));
            label.add("Ch. " + chapterNumber.get(i));
        }

        BarDataSet barSet = new BarDataSet(entries, getString(R.string.chapters));
        barSet.setColor(getResources().getColor(R.color.blue_dark));

        List<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(barSet);
        BarData data = new BarData(label, dataSets);
        barChart.setData(data);
        // At most six bars are visible at once, and further chapters scroll horizontally.
        barChart.setVisibleXRangeMaximum(6f);
        barChart.setPinchZoom(false);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setLabelsToSkip(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getXAxis().setDrawLabels(true);
        barChart.invalidate();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * A raw Comparator that casts both arguments to SubjectCET.Data, so any other element type
     * throws ClassCastException. It orders entries by ascending chapter number.
     */
    static class ChapterNumberComparator implements Comparator
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            int result = compareChapters((SubjectCET.Data) o1, (SubjectCET.Data) o2);
            return result;
        }

        public int compareChapters (SubjectCET.Data q1, SubjectCET.Data q2){
            // Comparing the values as Integer gives numeric order, so chapter 2 sorts before
            // chapter 10.
            return Integer.valueOf(q1.getChapterNumber()).compareTo(Integer.valueOf(q2.getChapterNumber()));
        }
    }

    // The touch handlers consume every event.
    private static boolean onChapterListTouch(View v, MotionEvent event) {
        return true;
    }

    private static boolean onQuestionListTouch(View v, MotionEvent event) {
        return true;
    }
    private static boolean onSummaryListTouch(View v, MotionEvent event) {
        return true;
    }
    @Override
    public int getLayoutResource() {
        // The layout must contain every view id that setupListeners and setupData look up.
        return R.layout.advance_anaytics_cet_ct;
    }
}
