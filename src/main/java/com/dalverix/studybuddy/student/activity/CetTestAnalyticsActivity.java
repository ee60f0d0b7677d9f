/*
 * Shows the analytics of one finished test: it fetches the result by id through StudentApi, then
 * fills a score summary, a strengths and weaknesses list and an answer key split into right, wrong
 * and skipped questions. setupListeners looks up every view, so it must run before setupData and
 * setupToolbar, which use those fields. setupData starts loadTestResult, and its callback
 * onTestResultLoaded stores testResult, rebuilds the answer lists and, when isDpt is set, the
 * chapter-grouped area lists, then calls showResultSummary to draw them. After that, onClick only
 * switches tabs and rebinds adapters from that stored state, and the advance button passes the
 * whole result to CetAdvanceTestAnalyticsActivity.
 */
package com.dalverix.studybuddy.student.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.WeakAreaAdapter;
import com.dalverix.studybuddy.student.adapter.AnswerKeyAdapter;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.TestResultData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One onClick method serves the four tabs, the three answer sub-tabs and the advance button,
 * choosing what to do by view id.
 */
public class CetTestAnalyticsActivity extends BaseActivity implements View.OnClickListener {

    private TextView strengthText;
    private TextView weaknessText;
    private TextView performanceText;
    private TextView answerKeyText;
    private TextView totalMarksGetText;
    private TextView totalMarksText;
    private TextView rightAnswersGetText;
    private TextView rightAnswersText;
    private TextView wrongAnswersGetText;
    private TextView wrongAnswersText;
    private TextView unansweredGetText;
    private TextView unansweredText;
    private LinearLayout bottomLayout;
    private LinearLayout dataLayout;
    private RelativeLayout answersLayout;
    private RecyclerView strengthRecycler;
    private RecyclerView answersRecycler;
    private TextView emptyText;
    private RelativeLayout emptyLayout;
    private TextView emptyAnswersText;
    /**
     * Built in initViews with this activity, and used for the first load and for every retry.
     */
    private StudentApi resultLoader;
    /**
     * Null until the first successful response. A failed reload leaves it unchanged, so onClick
     * still works from the last good result.
     */
    private TestResultData testResult;

    /**
     * Filled by prepareAnswerKey. initViews sets them to empty lists, so answer sub-tab clicks
     * that come before a load find empty lists rather than null.
     */
    private List<TestResultData.Data.AnswerKey> rightAnswers, wrongAnswers, skippedAnswers;

    private Button advanceButton;
    private LinearLayout strengthTab, weaknessTab, performanceTab, answerKeyTab;
    /**
     * Id sent with the result request. initViews replaces it when the intent carries a "result_id"
     * extra; otherwise this initial value is used.
     */
    private int resultId = 24;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_cet_test_analytics;
    }

    @Override
    public void initViews() {
        // Created here rather than at field declaration, because the activity is only a usable
        // context once its lifecycle has started.
        resultLoader = new StudentApi(this);


        // getIntExtra's default of 0 only applies if the extra exists but is not an int, because
        // hasExtra has already confirmed the key is present.
        if (getIntent().hasExtra("result_id"))
            resultId = getIntent().getIntExtra("result_id", 0);
        rightAnswers = new ArrayList<>();
        wrongAnswers = new ArrayList<>();
        skippedAnswers = new ArrayList<>();

    }

    @Override
    public void setupListeners() {
        // Installs the toolbar first, so that getSupportActionBar in setupData has an action bar
        // to return.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        strengthTab = (LinearLayout) findViewById(R.id.lnrStrength);
        weaknessTab = (LinearLayout) findViewById(R.id.lnrWeakness);
        performanceTab = (LinearLayout) findViewById(R.id.lnrPerformance);
        answerKeyTab = (LinearLayout) findViewById(R.id.lnrAnswerKey);
        bottomLayout = (LinearLayout) findViewById(R.id.lnrBottom);
        dataLayout = (LinearLayout) findViewById(R.id.lnrData);
        answersLayout = (RelativeLayout) findViewById(R.id.rlAnswers);
        strengthText = (TextView) findViewById(R.id.txtStrength);
        weaknessText = (TextView) findViewById(R.id.txtWeakness);
        performanceText = (TextView) findViewById(R.id.txtPerformance);
        answerKeyText = (TextView) findViewById(R.id.txtAnswerKey);
        totalMarksGetText = (TextView) findViewById(R.id.txtTotalGet);
        totalMarksText = (TextView) findViewById(R.id.txtTotal);
        rightAnswersGetText = (TextView) findViewById(R.id.txtRightAnsGet);
        rightAnswersText = (TextView) findViewById(R.id.txtRightAns);
        wrongAnswersGetText = (TextView) findViewById(R.id.txtWrongAnsGet);
        wrongAnswersText = (TextView) findViewById(R.id.txtWrongAns);
        unansweredGetText = (TextView) findViewById(R.id.txtUnansGet);
        unansweredText = (TextView) findViewById(R.id.txtUnans);
        strengthRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        answersRecycler = (RecyclerView) findViewById(R.id.recyclerViewAns);
        emptyText = (TextView) findViewById(R.id.txtEmpty);
        emptyLayout = (RelativeLayout) findViewById(R.id.rlEmpty);
        emptyAnswersText = (TextView) findViewById(R.id.txtEmptyAns);
        advanceButton = (Button) findViewById(R.id.btnAdvance);

        // Both lists use a vertical LinearLayoutManager. Each later tab switch only swaps the
        // adapter, never the layout manager.
        strengthRecycler.setHasFixedSize(true);
        answersRecycler.setHasFixedSize(true);
        strengthRecycler.setLayoutManager(new LinearLayoutManager(this));
        answersRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void setupData() {
        // The title comes from the "test_name" extra. If that extra is missing, the title is null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("test_name"));
        }
        // The starting layout matches the Performance tab's state in onClick: the summary is
        // visible, and the answer key and its sub-tabs are hidden.
        bottomLayout.setVisibility(View.VISIBLE);
        dataLayout.setVisibility(View.VISIBLE);
        answersLayout.setVisibility(View.GONE);

        findViewById(R.id.lnrAnsTab).setVisibility(View.GONE);
        findViewById(R.id.viewAnsTab).setVisibility(View.GONE);
        loadTestResult();
    }

    @Override
    public void setupToolbar() {
        strengthTab.setOnClickListener(this);
        weaknessTab.setOnClickListener(this);
        performanceTab.setOnClickListener(this);
        answerKeyTab.setOnClickListener(this);
        advanceButton.setOnClickListener(this);
        // The txtEmpty1 view shows the "Tap to refresh" text set by onTestResultLoaded, and
        // tapping it repeats the whole request.
        findViewById(R.id.txtEmpty1).setOnClickListener(this::onRetryClicked);
    }

    private void onRetryClicked(View view) {
        loadTestResult();
    }

    @Override
    public void onClick(View view) {
        // Each tab pair works as a two-way toggle: the chosen tab gets the red background and
        // white text, and its partner is reset to no background and gray text.
        switch (view.getId()) {
            case R.id.lnrStrength:
                strengthTab.setBackgroundResource(R.drawable.bg_left_tab_red);
                strengthText.setTextColor(getResources().getColor(R.color.white));
                weaknessTab.setBackgroundResource(0);
                weaknessText.setTextColor(getResources().getColor(R.color.gray_text));

                // Before the first successful load, the tab colours still change but the list
                // keeps its current contents.
                if (testResult != null) {
                    // Tests the raw strong_area list even when the grouped list is used below.
                    // This is sound because groupAreasByChapter makes strong_area1 non-empty
                    // exactly when strong_area is non-empty.
                    if (testResult.Data != null && testResult.Data.strong_area != null && testResult.Data.strong_area.size() != 0) {
                        emptyLayout.setVisibility(View.GONE);
                        strengthRecycler.setVisibility(View.VISIBLE);
                        // When isDpt is set, the adapter gets the chapter-grouped list and true.
                        // Otherwise it gets the raw list and false, so the adapter knows which
                        // shape it is showing.
                        if (testResult.Data.quiz.isDpt) {
                            strengthRecycler.setAdapter(new WeakAreaAdapter(testResult.Data.strong_area1, true).setClassLevel(testResult.Data.quiz.quizType));
                        } else {
                            strengthRecycler.setAdapter(new WeakAreaAdapter(testResult.Data.strong_area, false).setClassLevel(testResult.Data.quiz.quizType));
                        }
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.no_strengths);
                        emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_strength), null, null);
                        strengthRecycler.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.lnrWeakness:
                strengthTab.setBackgroundResource(0);
                strengthText.setTextColor(getResources().getColor(R.color.gray_text));
                weaknessTab.setBackgroundResource(R.drawable.bg_right_tab_red);
                weaknessText.setTextColor(getResources().getColor(R.color.white));

                if (testResult != null) {
                    // Mirrors the strength branch: the same recycler is reused, but fed from
                    // weak_area or the grouped weak_area1.
                    if (testResult.Data != null && testResult.Data.weak_area != null && testResult.Data.weak_area.size() != 0) {
                        emptyLayout.setVisibility(View.GONE);
                        strengthRecycler.setVisibility(View.VISIBLE);
                        if (testResult.Data.quiz.isDpt) {
                            strengthRecycler.setAdapter(new WeakAreaAdapter(testResult.Data.weak_area1, true).setClassLevel(testResult.Data.quiz.quizType));
                        } else {
                            strengthRecycler.setAdapter(new WeakAreaAdapter(testResult.Data.weak_area, false).setClassLevel(testResult.Data.quiz.quizType));
                        }
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.no_weaknesses);
                        emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_weekness), null, null);
                        strengthRecycler.setVisibility(View.GONE);
                    }
                }
                break;
            // Shows the score summary and hides the answer list together with its right, wrong and
            // skipped sub-tab row.
            case R.id.lnrPerformance:
                performanceTab.setBackgroundResource(R.drawable.bg_left_tab_red);
                performanceText.setTextColor(getResources().getColor(R.color.white));
                answerKeyTab.setBackgroundResource(0);
                answerKeyText.setTextColor(getResources().getColor(R.color.gray_text));
                bottomLayout.setVisibility(View.VISIBLE);
                dataLayout.setVisibility(View.VISIBLE);
                answersLayout.setVisibility(View.GONE);
                findViewById(R.id.lnrAnsTab).setVisibility(View.GONE);
                findViewById(R.id.viewAnsTab).setVisibility(View.GONE);
                break;
            // The reverse of the Performance case. The answer list keeps whichever sub-list was
            // last bound, which is the right answers after a load.
            case R.id.lnrAnswerKey:
                performanceTab.setBackgroundResource(0);
                performanceText.setTextColor(getResources().getColor(R.color.gray_text));
                answerKeyTab.setBackgroundResource(R.drawable.bg_right_tab_red);
                answerKeyText.setTextColor(getResources().getColor(R.color.white));
                bottomLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.GONE);
                answersLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.lnrAnsTab).setVisibility(View.VISIBLE);
                findViewById(R.id.viewAnsTab).setVisibility(View.VISIBLE);
                break;
            // Only the underline view of the chosen sub-tab stays visible. The other two are made
            // INVISIBLE rather than GONE, so the row layout does not shift.
            case R.id.lnrRightAnswer:
                findViewById(R.id.viewRightAnswer).setVisibility(View.VISIBLE);
                findViewById(R.id.viewWrongAnswer).setVisibility(View.INVISIBLE);
                findViewById(R.id.viewSkipAnswer).setVisibility(View.INVISIBLE);
                if (rightAnswers == null || rightAnswers.size() == 0) {
                    emptyAnswersText.setVisibility(View.VISIBLE);
                    answersRecycler.setVisibility(View.GONE);
                } else {
                    emptyAnswersText.setVisibility(View.GONE);
                    answersRecycler.setVisibility(View.VISIBLE);
                    // A new AnswerKeyAdapter is built on every click, with hints turned on, over
                    // the list that prepareAnswerKey filled.
                    answersRecycler.setAdapter(new AnswerKeyAdapter(this, rightAnswers).setHintsEnabled(true));
                }
                break;
            case R.id.lnrWrongAnswer:
                findViewById(R.id.viewRightAnswer).setVisibility(View.INVISIBLE);
                findViewById(R.id.viewWrongAnswer).setVisibility(View.VISIBLE);
                findViewById(R.id.viewSkipAnswer).setVisibility(View.INVISIBLE);
                // Has no null check, unlike the right-answer case. It relies on the lists always
                // being assigned, first in initViews and again in prepareAnswerKey.
                if (wrongAnswers.size() == 0) {
                    emptyAnswersText.setVisibility(View.VISIBLE);
                    answersRecycler.setVisibility(View.GONE);
                } else {
                    emptyAnswersText.setVisibility(View.GONE);
                    answersRecycler.setVisibility(View.VISIBLE);
                    answersRecycler.setAdapter(new AnswerKeyAdapter(this, wrongAnswers).setHintsEnabled(true));
                }
                break;
            case R.id.lnrSkipAnswer:
                findViewById(R.id.viewRightAnswer).setVisibility(View.INVISIBLE);
                findViewById(R.id.viewWrongAnswer).setVisibility(View.INVISIBLE);
                findViewById(R.id.viewSkipAnswer).setVisibility(View.VISIBLE);
                if (skippedAnswers.size() == 0) {
                    emptyAnswersText.setVisibility(View.VISIBLE);
                    answersRecycler.setVisibility(View.GONE);
                } else {
                    emptyAnswersText.setVisibility(View.GONE);
                    answersRecycler.setVisibility(View.VISIBLE);
                    answersRecycler.setAdapter(new AnswerKeyAdapter(this, skippedAnswers).setHintsEnabled(true));
                }
                break;
            case R.id.btnAdvance:
                // Both checks must pass: with no network, a message is shown; with no loaded data,
                // the click does nothing.
                if (AppUtility.isNetworkAvailable(this)) {
                    if (testResult != null && testResult.Data != null) {
                        Intent intent = new Intent(this, CetAdvanceTestAnalyticsActivity.class);
                        // The whole result is passed as the "data" extra, so TestResultData must
                        // be a type that this putExtra overload accepts, Serializable or
                        // Parcelable.
                        intent.putExtra("data", testResult);
                        startActivity(intent);
                    }
                } else {
                    showMessageRes(R.string.no_internet_connection);
                }
                break;
        }
    }

    /**
     * Shared by the first load in setupData and by the retry tap, and it always requests the
     * current resultId.
     */
    private void loadTestResult() {
        showLoading();
        // The loading indicator stays up until onTestResultLoaded handles the response.
        resultLoader.getTestResult(resultId, this::onTestResultLoaded);
    }

    /**
     * Handles both outcomes. A response only counts as success when status is 1 and result is
     * non-null; anything else takes the error branch.
     */
    private void onTestResultLoaded(ApiResponse response) {
        hideLoading();
        if (response.status == 1 && response.result != null) {
            testResult = (TestResultData) response.result;
            if (testResult.Data != null) {
                // A quizType of 4 forces isDpt on. isDpt can also arrive already set from the
                // server, and in either case the grouping below runs.
                if (testResult.Data.quiz.quizType == 4) {
                    testResult.Data.quiz.isDpt = true;
                }
                // Must run before showResultSummary, which reads the three answer lists and their
                // sizes. groupAreasByChapter must also finish first, because the summary reads
                // strong_area1.
                prepareAnswerKey();
                if (testResult.Data.quiz.isDpt) {
                    groupAreasByChapter();
                }
                showResultSummary();
            }
            // Shown even when Data is null. In that case the panels keep whatever they showed
            // before, and the advance button does nothing because of its null check.
            findViewById(R.id.lnrTop).setVisibility(View.VISIBLE);
            findViewById(R.id.lnrBottom).setVisibility(View.VISIBLE);
            advanceButton.setVisibility(View.VISIBLE);
            findViewById(R.id.viewEmpty).setVisibility(View.GONE);
        } else {
            // The server's message is shown if it has one; otherwise a generic
            // internal-server-error string is used.
            if (!TextUtils.isEmpty(response.message)) {
                showMessage(response.message);
            } else {
                showMessageRes(R.string.internal_server_error);
            }
            findViewById(R.id.lnrTop).setVisibility(View.GONE);
            findViewById(R.id.lnrBottom).setVisibility(View.GONE);
            advanceButton.setVisibility(View.GONE);

            findViewById(R.id.viewEmpty).setVisibility(View.VISIBLE);
            // Picks the empty-state text by comparing the message with the localized no-internet
            // and time-out strings. Any other message, including an empty one, falls through to
            // the no-analytics text.
            if (!TextUtils.isEmpty(response.message) && response.message.equals(getString(R.string.no_internet_connection))) {
                ((TextView) findViewById(R.id.txtEmpty1)).setText(getString(R.string.no_internet_connection) + " \nTap to refresh");
                emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_internet), null, null);
            } else if (!TextUtils.isEmpty(response.message) && response.message.equals(getString(R.string.time_out))) {
                ((TextView) findViewById(R.id.txtEmpty1)).setText(getString(R.string.time_out) + " \nTap to refresh");
                emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_internet), null, null);
            } else {
                ((TextView) findViewById(R.id.txtEmpty1)).setText(getString(R.string.no_analytics_data) + " \nTap to refresh");
                emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.analytics), null, null);
            }
        }
    }

    // Groups strong and weak areas by chapter, collecting their topics
    private void groupAreasByChapter() {
        // Holds the chapter ids as strings, kept index-parallel to the grouped list being built,
        // so indexOf on an id gives that chapter's position in strong_area1 or weak_area1.
        List<String> strings = new ArrayList<>();
        // Both grouped lists are rebuilt from scratch on every call. Each area entry needs a
        // non-null chapter, or reading chapter.id throws.
        testResult.Data.strong_area1 = new ArrayList<>();
        testResult.Data.weak_area1 = new ArrayList<>();
        for (int i = 0; testResult.Data.strong_area != null && i < testResult.Data.strong_area.size(); i++) {
            // For example, areas (chapter 5, topic a), (7, b), (5, c) give two grouped entries:
            // chapter 5 with topics [a, c] and chapter 7 with [b].
            if (strings.contains(testResult.Data.strong_area.get(i).chapter.id + "")) {
                int indexOf = strings.indexOf("" + testResult.Data.strong_area.get(i).chapter.id);
                TestResultData.Data.Weak_area weak_area = testResult.Data.strong_area1.get(indexOf);
                if (weak_area.topics == null) {
                    weak_area.topics = new ArrayList<>();
                }
                // A repeated chapter only adds its topic to the first entry's topics; the repeated
                // entry itself is dropped from the grouped list.
                weak_area.topics.add(testResult.Data.strong_area.get(i).topic);

            } else {
                strings.add("" + testResult.Data.strong_area.get(i).chapter.id);
                if (testResult.Data.strong_area.get(i).topics == null) {
                    testResult.Data.strong_area.get(i).topics = new ArrayList<>();
                }
                testResult.Data.strong_area.get(i).topics.add(testResult.Data.strong_area.get(i).topic);
                // The original entry object is added, not a copy, so the topics list built here
                // also becomes visible through strong_area.
                testResult.Data.strong_area1.add(testResult.Data.strong_area.get(i));
            }
        }
        // The id list is emptied so the weak pass indexes weak_area1 independently of
        // strong_area1.
        strings.clear();
        // Follows the same first-occurrence rule as the strong pass, applied to weak_area.
        for (int i = 0; testResult.Data.weak_area != null && i < testResult.Data.weak_area.size(); i++) {
            if (strings.contains(testResult.Data.weak_area.get(i).chapter.id + "")) {
                int indexOf = strings.indexOf("" + testResult.Data.weak_area.get(i).chapter.id);
                TestResultData.Data.Weak_area weak_area = testResult.Data.weak_area1.get(indexOf);
                if (weak_area.topics == null) {
                    weak_area.topics = new ArrayList<>();
                }
                weak_area.topics.add(testResult.Data.weak_area.get(i).topic);
            } else {
                strings.add("" + testResult.Data.weak_area.get(i).chapter.id);
                if (testResult.Data.weak_area.get(i).topics == null) {
                    testResult.Data.weak_area.get(i).topics = new ArrayList<>();
                }
                testResult.Data.weak_area.get(i).topics.add(testResult.Data.weak_area.get(i).topic);
                testResult.Data.weak_area1.add(testResult.Data.weak_area.get(i));
            }
        }
    }

    // Shuffles the options of each answer, keeps the correct option pointing at the right text
    // and sorts the answers into right, wrong and skipped
    private void prepareAnswerKey() {
        // New list objects are created instead of clearing the old ones, so an adapter still bound
        // to an earlier list is not changed underneath it.
        rightAnswers = new ArrayList<>();
        wrongAnswers = new ArrayList<>();
        skippedAnswers = new ArrayList<>();

        List<String> strings = new ArrayList<>();
        // answerKey must be non-null. An empty list leaves all three lists empty, so each sub-tab
        // shows its empty text.
        for (int i = 0; i < testResult.Data.answerKey.size(); i++) {
            String answer = "";
            // Saves the correct option's text before shuffling. A switch on a null letter throws,
            // and any letter other than A, B or C is read as option four.
            switch (testResult.Data.answerKey.get(i).correct_option) {
                case "A":
                    answer = testResult.Data.answerKey.get(i).option_one;
                    break;
                case "B":
                    answer = testResult.Data.answerKey.get(i).option_two;
                    break;
                case "C":
                    answer = testResult.Data.answerKey.get(i).option_three;
                    break;
                default:
                    answer = testResult.Data.answerKey.get(i).option_four;
                    break;
            }
            strings.clear();
            strings.add(testResult.Data.answerKey.get(i).option_one);
            strings.add(testResult.Data.answerKey.get(i).option_two);
            strings.add(testResult.Data.answerKey.get(i).option_three);
            strings.add(testResult.Data.answerKey.get(i).option_four);

            // The shuffle uses a new random order on every load, so a retry can show the options
            // in a different order.
            Collections.shuffle(strings);
            testResult.Data.answerKey.get(i).option_one = strings.get(0);
            testResult.Data.answerKey.get(i).option_two = strings.get(1);
            testResult.Data.answerKey.get(i).option_three = strings.get(2);
            testResult.Data.answerKey.get(i).option_four = strings.get(3);

            // Finds where the saved text ended up. For example, if C held "42" and the shuffle
            // moves "42" to the second slot, correct_option becomes "B". If two options have equal
            // text, the first match wins.
            if (answer.equals(testResult.Data.answerKey.get(i).option_one)) {
                testResult.Data.answerKey.get(i).correct_option = "A";
            } else if (answer.equals(testResult.Data.answerKey.get(i).option_two)) {
                testResult.Data.answerKey.get(i).correct_option = "B";
            } else if (answer.equals(testResult.Data.answerKey.get(i).option_three)) {
                testResult.Data.answerKey.get(i).correct_option = "C";
            } else {
                testResult.Data.answerKey.get(i).correct_option = "D";
            }

            // Numbers each question from 1 in the server's order, before the questions are split
            // into the three lists, so each sub-list keeps its original numbers.
            testResult.Data.answerKey.get(i).questionNumber = (i + 1);

            // Checks run in a fixed order. An explicit skip flag wins; then a positive mark means
            // right; then any given answer means wrong; a question with no answer counts as
            // skipped. For example, mark 0 with ans "B" is wrong, and mark 0 with an empty ans is
            // skipped.
            if (testResult.Data.answerKey.get(i).is_skipped == 1) {
                skippedAnswers.add(testResult.Data.answerKey.get(i));
            } else if (testResult.Data.answerKey.get(i).mark > 0) {
                rightAnswers.add(testResult.Data.answerKey.get(i));
            } else if (!TextUtils.isEmpty(testResult.Data.answerKey.get(i).ans)) {
                wrongAnswers.add(testResult.Data.answerKey.get(i));
            } else {
                skippedAnswers.add(testResult.Data.answerKey.get(i));
            }
        }
    }

    private void showResultSummary() {
        // Each summary figure is an achieved value plus an "out of" total. Right, wrong and
        // unanswered counts are all measured against totalQuestions.
        if (testResult.Data.quiz.quizType == 3) {
            totalMarksGetText.setText(testResult.Data.correctMark + "");
            // The out_of string is used as a format pattern, filled with the total through
            // String.format.
            totalMarksText.setText(String.format(getString(R.string.out_of), testResult.Data.totalMarks));
            rightAnswersGetText.setText(testResult.Data.totalCorrectAnswers + "");
            rightAnswersText.setText(String.format(getString(R.string.out_of), testResult.Data.totalQuestions));
            wrongAnswersGetText.setText(testResult.Data.totalWrongAnswers + "");
            wrongAnswersText.setText(String.format(getString(R.string.out_of), testResult.Data.totalQuestions));
            unansweredGetText.setText(testResult.Data.totalUnanswerd + "");
            unansweredText.setText(String.format(getString(R.string.out_of), testResult.Data.totalQuestions));
            ((TextView) findViewById(R.id.txtLabel1)).setText(R.string.total_marks);
            ((TextView) findViewById(R.id.txtLabel2)).setText(R.string.right_answers);
            ((TextView) findViewById(R.id.txtLabel3)).setText(R.string.wrong_answers);
            ((TextView) findViewById(R.id.txtLabel4)).setText(R.string.unanswered);
        }
        else {
            totalMarksGetText.setText(testResult.Data.correctMark + "");
            totalMarksText.setText(String.format(getString(R.string.out_of), testResult.Data.totalMarks));
            rightAnswersGetText.setText(testResult.Data.totalCorrectAnswers + "");
            rightAnswersText.setText(String.format(getString(R.string.out_of), testResult.Data.totalQuestions));
            wrongAnswersGetText.setText(testResult.Data.totalWrongAnswers + "");
            wrongAnswersText.setText(String.format(getString(R.string.out_of), testResult.Data.totalQuestions));
            unansweredGetText.setText(testResult.Data.totalUnanswerd + "");
            unansweredText.setText(String.format(getString(R.string.out_of), testResult.Data.totalQuestions));
            ((TextView) findViewById(R.id.txtLabel1)).setText(R.string.total_marks);
            ((TextView) findViewById(R.id.txtLabel2)).setText(R.string.right_answers);
            ((TextView) findViewById(R.id.txtLabel3)).setText(R.string.wrong_answers);
            ((TextView) findViewById(R.id.txtLabel4)).setText(R.string.unanswered);
        }

        // Stays null when the list the adapter would use is null, and the empty check below treats
        // that case the same as an empty list.
        WeakAreaAdapter adapter = null;
        if (testResult.Data.quiz.isDpt) {
            if (testResult.Data.strong_area1 != null) {
                adapter = new WeakAreaAdapter(testResult.Data.strong_area1, testResult.Data.quiz.isDpt);
                adapter.setClassLevel(testResult.Data.quiz.quizType);
                strengthRecycler.setAdapter(adapter);
            }
        } else {
            if (testResult.Data.strong_area != null) {
                adapter = new WeakAreaAdapter(testResult.Data.strong_area, testResult.Data.quiz.isDpt);
                adapter.setClassLevel(testResult.Data.quiz.quizType);
                strengthRecycler.setAdapter(adapter);
            }
        }
        // This only switches the empty state on. When the list has items, the visibility left from
        // setupData or the last tab click is kept.
        if (adapter == null || adapter.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_strengths);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_strength), null, null);
            strengthRecycler.setVisibility(View.GONE);
        }


        // The answer key starts on the right-answers sub-list, matching the counts shown on the
        // three sub-tab labels just after.
        if (rightAnswers == null || rightAnswers.size() == 0) {
            emptyAnswersText.setVisibility(View.VISIBLE);
            answersRecycler.setVisibility(View.GONE);
        } else {
            emptyAnswersText.setVisibility(View.GONE);
            answersRecycler.setVisibility(View.VISIBLE);
            answersRecycler.setAdapter(new AnswerKeyAdapter(this, rightAnswers).setHintsEnabled(true));
        }

        ((TextView) findViewById(R.id.txtRightAnswer)).setText(String.format(getString(R.string.right_answers_count), rightAnswers.size()));
        ((TextView) findViewById(R.id.txtWrongAnswer)).setText(String.format(getString(R.string.wrong_answers_count), wrongAnswers.size()));
        ((TextView) findViewById(R.id.txtUnanswer)).setText(String.format(getString(R.string.unanswered_answers_count), skippedAnswers.size()));
    }
}
