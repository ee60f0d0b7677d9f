/*
 * Shows advanced analytics for one test result, read from the intent under "data". The quiz's
 * isDpt flag picks the mode. A DPT gets a per-chapter list and a bar chart of each chapter's
 * percentage. Any other result gets the right, wrong and unanswered counts, the score and
 * percentage next to the class averages, and a chart of my percentage beside the class average.
 * setupListeners finds the views and styles the chart, initViews reads the result, and setupData,
 * which needs both, picks the mode.
 */
package com.dalverix.studybuddy.student.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.ChapterResultAdapter;
import com.dalverix.studybuddy.student.model.TestResultData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdvanceTestAnalyticsActivity extends BaseActivity {

    /**
     * setupData reads testResult.Data.quiz directly, so the intent must carry a result with Data
     * and quiz set.
     */
    private TestResultData testResult;
    private TextView quizRightText, quizWrongText, quizUnansweredText, quizTotalText;
    private TextView sectionRightText, sectionWrongText, sectionUnansweredText, sectionTotalText, sectionPercentageText;
    private TextView myScoreText, myPercentageText, myTimeText, classScoreText, classPercentageText, classTimeText;
    private TextView titleText;

    private BarChart chart;
    private RecyclerView chapterList;

    private Toolbar toolbar;

    @Override
    public void setupListeners() {
        chart = findViewById(R.id.chart1);
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.txt_titlename);

        myScoreText = findViewById(R.id.txtMyScore);
        myPercentageText = findViewById(R.id.txtMyPercentage);
        myTimeText = findViewById(R.id.txtMyTime);
        classScoreText = findViewById(R.id.txtClassScore);
        classPercentageText = findViewById(R.id.txtClassPercentage);
        classTimeText = findViewById(R.id.txtClassTime);

        quizRightText = findViewById(R.id.q_right);
        quizWrongText = findViewById(R.id.q_wrong);
        quizUnansweredText = findViewById(R.id.q_unanswer);
        quizTotalText = findViewById(R.id.q_total);

        sectionRightText = findViewById(R.id.s_right);
        sectionWrongText = findViewById(R.id.s_wrong);
        sectionUnansweredText = findViewById(R.id.s_unanswer);
        sectionTotalText = findViewById(R.id.s_total);
        sectionPercentageText = findViewById(R.id.s_per);

        chapterList = findViewById(R.id.recyclerView);
        chapterList.setHasFixedSize(true);
        chapterList.setLayoutManager(new LinearLayoutManager(this));

        // The chart is styled once here and shared by both modes; later only its data and labels
        // change.
        chart.setDescription("");
        chart.setDrawBorders(false);
        chart.setPinchZoom(false);
        chart.fitScreen();
        chart.setDrawGridBackground(false);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
    }

    @Override
    public void initViews() {

        testResult = (TestResultData) getIntent().getSerializableExtra("data");
    }

    @Override
    public void setupData() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.lbl_advance_analytics);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The DPT branch hides the final-summary block and shows the chapter list, and the other
        // branch does the reverse, so only one of the two is visible.
        if (testResult.Data.quiz.isDpt) {
            findViewById(R.id.lnrFinal).setVisibility(View.GONE);
            chapterList.setVisibility(View.VISIBLE);
            showChapterResults();
        } else {
            chapterList.setVisibility(View.GONE);
            findViewById(R.id.lnrFinal).setVisibility(View.VISIBLE);
            showQuizResult();
        }
    }

    private void showChapterResults() {

        chapterList.setAdapter(new ChapterResultAdapter(this, testResult.Data.chapters));
        setupChapterChart();
    }

    private void showQuizResult() {

        quizRightText.setText("" + testResult.Data.totalCorrectAnswers);
        quizWrongText.setText("" + testResult.Data.totalWrongAnswers);
        quizUnansweredText.setText("" + testResult.Data.totalUnanswerd);
        quizTotalText.setText("" + testResult.Data.totalQuestions);

        // The section row shows correctMark as both right and total, and shares the wrong and
        // unanswered counts with the quiz row.
        sectionRightText.setText("" + testResult.Data.correctMark);
        sectionWrongText.setText("" + testResult.Data.totalWrongAnswers);
        sectionUnansweredText.setText("" + testResult.Data.totalUnanswerd);
        sectionTotalText.setText("" + testResult.Data.correctMark);
        // The percentage is correctMark over totalMarks times 100, computed in float and formatted
        // to two decimals in the device locale. For example, 18 of 25 gives 72.00.
        String per = String.format(Locale.getDefault(), "%.2f", (float) testResult.Data.correctMark / testResult.Data.totalMarks * 100);
        myScoreText.setText(testResult.Data.correctMark + "/" + testResult.Data.totalMarks);
        myPercentageText.setText(per);
        sectionPercentageText.setText(per);
        // formatElapsedTime takes seconds and returns MM:SS or H:MM:SS, so 125 seconds shows as
        // 02:05 Mins.
        myTimeText.setText(DateUtils.formatElapsedTime(testResult.Data.totalTimeTaken) + " Mins");

        classScoreText.setText(testResult.Data.graphData.avgClassScore + "/" + testResult.Data.totalMarks);
        classPercentageText.setText("" + testResult.Data.graphData.classAvg);
        // avgTimeTaken is parsed with AppUtility.parseFloatSafe and cast to long, which drops any
        // fraction of a second before formatting.
        classTimeText.setText(DateUtils.formatElapsedTime((long) AppUtility.parseFloatSafe(testResult.Data.graphData.avgTimeTaken)) + " Mins");
        setupScoreChart();

    }

    private void setupChapterChart() {
        List<BarEntry> entries = new ArrayList<>();
        List<String> label = new ArrayList<>();
        for (int i = 0; testResult.Data.chapters.size() > i; i++) {
            // Float.parseFloat throws NumberFormatException on a percentage string that is not a
            // number. The raw string is kept as the entry's data object.
            entries.add(new BarEntry(Float.parseFloat(testResult.Data.chapters.get(i).percentage), i, (testResult.Data.chapters.get(i).percentage)));
            label.add("Ch. " + testResult.Data.chapters.get(i).chapterNumber);
            // The title is set inside the loop, so it is set once per chapter and not at all when
            // there are no chapters.
            titleText.setText(R.string.chapter);
        }

        BarDataSet barSet = new BarDataSet(entries, getString(R.string.my_score));
        barSet.setColor(getResources().getColor(R.color.yellow_chart));

        List<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(barSet);
        BarData data = new BarData(label, dataSets);
        chart.setData(data);
        XAxis xAxis = chart.getXAxis();
        xAxis.setLabelsToSkip(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setDrawLabels(true);
        chart.invalidate();
    }

    private void setupScoreChart() {

        List<BarEntry> entriesMe = new ArrayList<>();
        List<BarEntry> entreisClass = new ArrayList<>();
        List<String> label = new ArrayList<>();
        // Uses the same formula and format as showQuizResult, and the bar takes the two-decimal
        // string parsed back.
        String per = String.format(Locale.getDefault(), "%.2f", (float) testResult.Data.correctMark / testResult.Data.totalMarks * 100);
        // My bar uses the percentage string parsed back through parseFloatSafe. The class bar
        // parses classAvg the same way, and both sit at x index 0.
        entriesMe.add(new BarEntry(AppUtility.parseFloatSafe(per), 0));
        entreisClass.add(new BarEntry(AppUtility.parseFloatSafe(testResult.Data.graphData.classAvg), 0));
        // The single x label combines the quiz's chapter number and name.
        label.add("ch " + testResult.Data.quiz.chapter.number +
                ": " + testResult.Data.quiz.chapter.name);
        titleText.setText(R.string.chapter);
        BarDataSet myScore = new BarDataSet(entriesMe, getString(R.string.my_score));
        myScore.setColor(getResources().getColor(R.color.yellow_chart));
        BarDataSet classScore = new BarDataSet(entreisClass, getString(R.string.class_avg_score));
        classScore.setColor(getResources().getColor(R.color.terques_chart));

        // Two data sets on one label draw as a grouped pair, with my score first and then the
        // class average.
        List<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(myScore);
        dataSets.add(classScore);
        BarData data = new BarData(label, dataSets);
        chart.setData(data);
        XAxis xAxis = chart.getXAxis();
        xAxis.setLabelsToSkip(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setDrawLabels(true);
        chart.invalidate();

    }

    @Override
    public void setupToolbar() {
        // The chart field must already be assigned by setupListeners. The handler returns true, so
        // the chart consumes every touch.
        chart.setOnTouchListener((view, motionEvent) -> onChartTouch(view, motionEvent));
    }

    // Consumes every touch event on the chart.
    private static boolean onChartTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.advance_test_anaytics;
    }
}
