/*
 * Shows the detailed result of one finished test, passed in the "data" intent extra as a
 * TestResultData. setupListeners binds the views and styles the bar chart, initViews reads the
 * result, and setupData then picks one of two layouts by quiz type. One layout is a single-quiz
 * summary with score, percentage, time and a three-bar chart; the other is a per-chapter list with
 * one percentage bar per chapter and totals underneath. Both layouts draw into the same chart and
 * title view, and only one runs per setupData call. Touches on the lists, and on the chart in the
 * summary, are consumed so these views stay static inside the scrolling page.
 */
package com.dalverix.studybuddy.student.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.ChapterNameAdapter2;
import com.dalverix.studybuddy.student.adapter.ChapterResultAdapter;
import com.dalverix.studybuddy.student.model.TestResultData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;

import java.util.ArrayList;
import java.util.List;

public class CetAdvanceTestAnalyticsActivity extends BaseActivity{

    private TextView myScoreView;
    private TextView myPercentageView;
    private TextView myTimeView;
    private TextView sRightView;
    private TextView sWrongView;
    private TextView sUnansweredView;
    private TextView sTotalView;
    private TextView sPercentView;
    private RecyclerView recyclerView;
    /**
     * Set in initViews from the intent; setupData and both chart builders dereference its Data
     * straight away, so the "data" extra is required.
     */
    private TestResultData testResult;
    private BarChart chart;
    private Toolbar toolbar;
    private TextView titleView;
    /**
     * The q* views show question counts and the s* views show marks; both rows are filled only on
     * the quiz-summary path.
     */
    private TextView qRightView;
    private TextView qWrongView;
    private TextView qUnansweredView;
    private TextView qTotalView;

    @Override
    public int getLayoutResource() {
        return R.layout.advance_cet_test_anaytics;
    }

    @Override
    public void setupListeners() {
        // Every view is bound here because setupData and setupToolbar read these fields, so this
        // must run before either of them.
        chart = (BarChart) findViewById(R.id.chart1);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.txt_titlename);
        myScoreView = (TextView) findViewById(R.id.txtMyScore);
        myPercentageView = (TextView) findViewById(R.id.txtMyPercentage);
        myTimeView = (TextView) findViewById(R.id.txtMyTime);
        qRightView = (TextView) findViewById(R.id.q_right);
        qWrongView = (TextView) findViewById(R.id.q_wrong);
        qUnansweredView = (TextView) findViewById(R.id.q_unanswer);
        qTotalView = (TextView) findViewById(R.id.q_total);
        sRightView = (TextView) findViewById(R.id.s_right);
        sWrongView = (TextView) findViewById(R.id.s_wrong);
        sUnansweredView = (TextView) findViewById(R.id.s_unanswer);
        sTotalView = (TextView) findViewById(R.id.s_total);
        sPercentView = (TextView) findViewById(R.id.s_per);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The list's own size does not depend on its contents, which lets RecyclerView skip
        // re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        chart.setDescription("");    // Hide the description
        chart.setDrawBorders(false);   //hide the borders
        chart.setDrawGridBackground(false);
        chart.getAxisRight().setEnabled(false); // hide the right yAxis

//------------------------------------LEGEND-----------------------------------------------------
        Legend legend = chart.getLegend();

        // The legend sits above the chart at the right, with size 9 square forms, size 11 text and
        // 4 between entries; its entries come from the data set labels, such as the right, wrong
        // and unanswered sets of the summary chart.
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(9f);
        legend.setTextSize(11f);
        legend.setXEntrySpace(4f);
    }

    @Override
    public void initViews() {
        testResult = (TestResultData)getIntent().getSerializableExtra("data");
    }

    @Override
    public void setupData() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle(R.string.lbl_advance_analytics);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Quiz type 3 takes the single-quiz summary path and hides the chapter list, labels and
        // dividers; every other type shows the per-chapter breakdown.
        if (testResult.Data.quiz.quizType == 3) {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.lnrFinal).setVisibility(View.VISIBLE);
            findViewById(R.id.lnrLabels).setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
            findViewById(R.id.divider2).setVisibility(View.GONE);
            showQuizResult();
        }else{
            findViewById(R.id.lnrFinal).setVisibility(View.GONE);
            findViewById(R.id.lnrLabels).setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            findViewById(R.id.divider2).setVisibility(View.VISIBLE);
            findViewById(R.id.txtChapters).setVisibility(View.VISIBLE);
            findViewById(R.id.txtChaptersSummary).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            showChapterResults();
        }
    }

    @Override
    public void setupToolbar() {
        // Consumes every touch on the results list: returning true keeps the events from
        // RecyclerView's own handling, so the list never scrolls by itself and behaves as a fixed
        // block within the page.
        recyclerView.setOnTouchListener((v, event) -> ignoreListTouch(v, event));
    }

    private void showChapterResults() {

        // Both lists and the chart are built from the same chapters list, so row i of the results
        // list lines up with row i of the chapter-name list and with bar i of the chart.
        recyclerView.setAdapter(new ChapterResultAdapter(this, testResult.Data.chapters));

        setupChapterChart();

        RecyclerView rv = (RecyclerView)findViewById(R.id.recyclerViewChapters);
        rv.setVisibility(View.VISIBLE);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The chapter-name list ignores touches in the same way as the results list.
        rv.setOnTouchListener((v2, event) -> ignoreChaptersTouch(v2, event));
        rv.setAdapter(new ChapterNameAdapter2(this, testResult.Data.chapters));

        ((TextView)findViewById(R.id.txtBottomRight)).setText(testResult.Data.totalCorrectAnswers + "");
        ((TextView)findViewById(R.id.txtBottomWrong)).setText(testResult.Data.totalWrongAnswers + "");
        ((TextView)findViewById(R.id.txtBottomUnanswered)).setText(testResult.Data.totalUnanswerd + "");
        ((TextView)findViewById(R.id.txtBottomTotal)).setText(testResult.Data.totalQuestions + "");
        ((TextView)findViewById(R.id.txtBottomMarks)).setText(testResult.Data.correctMark + "");

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Posted rather than called directly so the jump to the top runs after the pending layout,
        // once the two lists and the chart have sized the scroll content.
        scrollView.post(() -> scrollToTop(scrollView));
    }

    private static void scrollToTop(ScrollView scrollView)
    {
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Returning true marks the event as handled, which keeps the view's own touch processing from
     * running.
     */
    private static boolean ignoreChaptersTouch(View v, MotionEvent e)
    {
        return true;
    }
    private static boolean ignoreListTouch(View v, MotionEvent e)
    {
        return true;
    }

    private void showQuizResult() {
        // Resets any zoom left on the chart and turns pinch zoom off, since the summary chart
        // holds a single group of bars.
        chart.fitScreen();
        chart.setPinchZoom(false);
        qRightView.setText("" + testResult.Data.totalCorrectAnswers);
        qWrongView.setText("" + testResult.Data.totalWrongAnswers);
        qUnansweredView.setText("" + testResult.Data.totalUnanswerd);
        qTotalView.setText("" + testResult.Data.totalQuestions);

        // The score row credits only correct answers: wrong and unanswered show a fixed 0, and the
        // total equals correctMark.
        sRightView.setText("" + testResult.Data.correctMark);
        sWrongView.setText("0");
        sUnansweredView.setText("0");
        sTotalView.setText("" + testResult.Data.correctMark);
        // Casting both values to float makes this a float division; the (int) casts below then
        // truncate, e.g. 37/50 gives 74.0 shown as "74%", and 2/3 gives 66.66 shown as "66%". A
        // totalMarks of 0 makes the ratio NaN (shown as 0%) or infinite (shown as
        // Integer.MAX_VALUE%).
        float percentage = ((float)testResult.Data.correctMark / (float)testResult.Data.totalMarks) * 100.0f;
        myScoreView.setText(testResult.Data.correctMark + "/" + testResult.Data.totalMarks);
        myPercentageView.setText((int)percentage + "%");
        sPercentView.setText((int)percentage + "%");
        myTimeView.setText(AppUtility.formatDuration(Integer.valueOf(testResult.Data.totalTimeTaken)) + " Mins");

        setupSummaryChart();
    }

    /**
     * Builds one bar per chapter: bar i sits at x index i and is labelled "Ch. " plus the chapter
     * number.
     */
    private void setupChapterChart() {
        {
            chart.setPinchZoom(true);
            List<BarEntry> valsComp1 = new ArrayList<BarEntry>();
            List<String> xVals = new ArrayList<String>();
            for(int i = 0; testResult.Data.chapters.size() > i; i++){
                // The bar's value and its data object both come from the same percentage string,
                // e.g. "62.5" gives a bar of height 62.5 carrying "62.5"; a non-numeric string
                // throws NumberFormatException.
                valsComp1.add(new BarEntry(Float.parseFloat(testResult.Data.chapters.get(i).percentage), i, testResult.Data.chapters.get(i).percentage));
                xVals.add("Ch. " + testResult.Data.chapters.get(i).chapterNumber);
                // Set inside the loop, so the title changes only when there is at least one
                // chapter; an empty list draws no bars and leaves the title as it was.
                titleView.setText(R.string.chapter);
            }
            BarDataSet averageDataSet = new BarDataSet(valsComp1, getString(R.string.my_avg_cet));
            averageDataSet.setColor(getResources().getColor(R.color.light_blue));
            // Half of each bar's slot is left as space between bars.
            averageDataSet.setBarSpacePercent(50f);

            List<BarDataSet> dataSets = new ArrayList<BarDataSet>();

            dataSets.add(averageDataSet); // add the datasets
            BarData data = new BarData(xVals, dataSets);
            chart.setData(data);
            // At most 8 x values fit in view at once, so a test with more chapters shows only part
            // of them at a time.
            chart.setVisibleXRangeMaximum(8);
            chart.setPinchZoom(false);
            XAxis x = chart.getXAxis();
            // A skip of 0 draws every chapter label, paired with the small text size set below.
            x.setLabelsToSkip(0);
            x.setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.getXAxis().setDrawLabels(true);
            chart.getXAxis().setTextSize(6f);
            chart.invalidate();
        }
    }

    /**
     * Draws one group of three bars at x index 0, one data set each for the right, wrong and
     * unanswered counts, under a single label built from the quiz chapter's number and name.
     */
    private void setupSummaryChart() {
        List<BarEntry> valsComp1 = new ArrayList<BarEntry>();
        List<BarEntry> valsComp2 = new ArrayList<BarEntry>();
        List<BarEntry> valsComp3 = new ArrayList<BarEntry>();
        List<String> xVals = new ArrayList<String>();

        valsComp1.add(new BarEntry(testResult.Data.totalCorrectAnswers, 0));
        valsComp2.add(new BarEntry(testResult.Data.totalWrongAnswers, 0));
        valsComp3.add(new BarEntry(testResult.Data.totalUnanswerd, 0));

        xVals.add("ch " + testResult.Data.quiz.chapter.number + ": " + testResult.Data.quiz.chapter.name);
        titleView.setText(R.string.performance_summary);

        BarDataSet comp1 = new BarDataSet(valsComp1, getString(R.string.right_answers));
        comp1.setColor(getResources().getColor(R.color.green_));
        BarDataSet comp2 = new BarDataSet(valsComp2, getString(R.string.wrong_answers));
        comp2.setColor(getResources().getColor(R.color.red_main));
        BarDataSet comp3 = new BarDataSet(valsComp3, getString(R.string.unanswered));
        comp3.setColor(getResources().getColor(R.color.blue));
        List<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(comp1);
        dataSets.add(comp2);
        dataSets.add(comp3);

        BarData data = new BarData(xVals, dataSets);
        chart.setData(data);
        XAxis x = chart.getXAxis();
        x.setLabelsToSkip(0);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setDrawLabels(true);
        chart.invalidate();
        // Set after the data, this consumes every touch on the chart, so it can't be zoomed,
        // dragged or highlighted.
        chart.setOnTouchListener((v, event) -> ignoreChartTouch(v, event));
    }

    private static boolean ignoreChartTouch(View v, MotionEvent e)
    {
        return true;
    }

}
