/*
 * Runs a timed multiple-choice test screen: it fetches the questions and any time already spent,
 * shuffles each question's options, shows one question per ViewPager page, and shows a horizontal
 * strip of per-question tiles. A main-thread Handler ticks once a second, charging time to the
 * visible question and counting down the remaining test time. Answers given in a fragment are
 * written into the shared questions list through answerListener and sent to the server when the
 * user leaves that page. Finishing, either from the finish dialog or on timeout, saves the current
 * answer if any, closes the quiz and opens the analytics screen with the returned result id.
 */
package com.dalverix.studybuddy.student.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.TestGridAdapter;
import com.dalverix.studybuddy.student.fragment.CetQuestionFragment;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.CetChapterTest;
import com.dalverix.studybuddy.student.model.TestData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.LogUtils;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The questions list, times list, currentQuestion and timeSpent are shared by the pager adapter,
 * the tile adapter, the timer and the save calls, and all of them are read and written on the main
 * thread.
 */
public class CetTestActivity extends BaseActivity {


    /**
     * Builds an intent that carries the test, package id and MQP flag under the keys initViews
     * reads, and targets CetInstructionActivity rather than this class.
     */
    public static void start2(int packageId, Context context, CetChapterTest cetChapterTest, boolean isMqp) {
        Intent intent = new Intent(context, CetInstructionActivity.class);
        intent.putExtra("test_data", cetChapterTest);
        intent.putExtra("package_id", packageId);
        intent.putExtra("isMqp", isMqp);
        context.startActivity(intent);
    }

    private StudentApi testService;
    private TextView timerText;
    private RecyclerView questionList;
    private ViewPager viewPager;
    private TextView attemptedText;
    private CetTestActivity.QuestionPagerAdapter pagerAdapter;
    private TestGridAdapter questionAdapter;
    /**
     * Created on the main thread, so the timer Runnable posted to it also runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Index of the page on screen; answers and ticking time are always recorded against this
     * index, so it must match the page before any answer arrives.
     */
    private int currentQuestion = 0;
    /**
     * Seconds spent since the last answered save. Unanswered pages do not reset it, so their time
     * is added to the next saved answer.
     */
    private int timeSpent = 0;
    private  int packageId;
    /**
     * The defaults of testId and remainingTime stay in use only when neither the intent extra nor
     * a saved state supplies a value.
     */
    private int testId = 1;
    private int queSize = 0;
    /**
     * Remaining test time in seconds; the timer counts it down and shows the timeout dialog when
     * it reaches zero.
     */
    private int remainingTime = 600;
    private int totalDuration;
    /**
     * Cached pixel width of one tile in the strip, used as the scroll offset; zero means it has
     * not been measured yet.
     */
    private int viewWidth = 0;
    /**
     * Kept so onTimeTakenLoaded can tell a fresh start from a restore and avoid zeroing restored
     * per-question times.
     */
    private Bundle savedState;
    /**
     * Seconds spent on each question, one entry per question at the same index, shared with
     * TestGridAdapter for display.
     */
    private ArrayList<Integer> times = new ArrayList<>();
    private List<TestData.Data> questions = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private CetChapterTest testData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // Restores the counters, timers and questions put there by onSaveInstanceState. The keys
        // must stay identical in both methods, and a missing key yields zero or null.
        if (savedInstanceState != null) {
            LogUtils.log("state",savedInstanceState.toString());
            currentQuestion = savedInstanceState.getInt("currentQue");
            viewWidth = savedInstanceState.getInt("viewWidth");
            timeSpent = savedInstanceState.getInt("timeSpent");
            testId = savedInstanceState.getInt("testId");
            queSize = savedInstanceState.getInt("queSize");
            remainingTime = savedInstanceState.getInt("duration");
            totalDuration = savedInstanceState.getInt("totalDuration");
            packageId = savedInstanceState.getInt("packageId");
            times = savedInstanceState.getIntegerArrayList("times");
            // The list comes back as whatever Serializable was stored; the cast is unchecked.
            questions = (List<TestData.Data>) savedInstanceState.getSerializable("questions");
            LogUtils.log("questions", questions.size()+" size");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves every piece of test progress, including per-question times and the answered
        // question objects, so a recreated activity continues the same attempt.
        outState.putIntegerArrayList("times", times);
        outState.putInt("viewWidth", viewWidth);
        outState.putInt("currentQue", currentQuestion);
        outState.putInt("timeSpent", timeSpent);
        outState.putInt("testId", testId);
        outState.putInt("queSize", queSize);
        outState.putInt("duration", remainingTime);
        outState.putInt("totalDuration", totalDuration);
        outState.putInt("packageId", packageId);
        // Requires the list and its TestData.Data elements to be Serializable, otherwise saving
        // the state fails.
        outState.putSerializable("questions", (Serializable) questions);
        super.onSaveInstanceState(outState);
    }
    @Override
    public int getLayoutResource() {
        return R.layout.activity_cet_test;
    }

    @Override
    public void initViews() {
        testService = new StudentApi(this);
        // Without the "test_data" extra, testData stays null and setupData and the result screen
        // would fail when they read its name.
        if (getIntent().hasExtra("test_data")) {
            testData = (CetChapterTest) getIntent().getSerializableExtra("test_data");
            testId = testData.getData().getId();
            queSize = testData.getData().getTotalQuestion();
            // Duration arrives in minutes and is kept in seconds, e.g. 30 minutes gives 1800 for
            // both remainingTime and totalDuration.
            remainingTime = testData.getData().getDuration() * 60;
            totalDuration = testData.getData().getDuration() * 60;
            packageId = getIntent().getIntExtra("package_id",0);
        }
        LogUtils.log("initialization", "curque=" + currentQuestion + " duration=" + remainingTime);
    }

    @Override
    public void setupListeners() {
        // Keeps the display awake while the test is running.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        timerText = findViewById(R.id.txtTimer);
        viewPager = findViewById(R.id.viewPager);
        questionList = findViewById(R.id.listView);
        // Horizontal layout, so scrollToPositionWithOffset in onPageSelected moves the strip
        // sideways to the current question.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        questionList.setLayoutManager(layoutManager);
        attemptedText = findViewById(R.id.txtAttempted);
    }

    @Override
    public void setupData() {
        // Needs testData from initViews and the views found in setupListeners, so it must run
        // after both.
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(testData.getData().getName());
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Binds the tile strip to the current times and questions lists; onTimeTakenLoaded
        // replaces this adapter once the questions have loaded.
        questionAdapter = new TestGridAdapter(this, times, questions);
        questionList.setAdapter(questionAdapter);
        questionAdapter.setOnItemClickListener(position -> jumpToPage(position));
        loadQuestions();
        // Sets RESULT_OK before any submit, so the caller receives OK however this screen later
        // closes.
        setResult(RESULT_OK);
    }
    private void jumpToPage(int position) {
        viewPager.setCurrentItem(position, true);
    }
    private void loadQuestions() {
        showLoading();
        // Requests questions 1 through queSize for this test and user; the loading indicator stays
        // visible until the second request returns.
        testService.getQuestions(testId, 1, queSize, getStoredString("Userid"), this::onQuestionsFetched);
    }

    private void onQuestionsFetched(ApiResponse resource) {
        // On success, the question response is held in the closure while the time already spent is
        // fetched, so both results are handled together in onTimeTakenLoaded.
        if (resource.status == 1) {
            testService.getQuizTimeTaken("" + testId, getStoredString("Userid"), response -> onTimeTakenLoaded(resource, response));
        } else {
            showMessage(resource.message);
            setResult(RESULT_OK);
            hideLoading();
            finish();
        }
    }

    private void onTimeTakenLoaded(ApiResponse resource, ApiResponse response) {
        hideLoading();
        // Only applies when the status is 1 and remainingTime is already zero. Example:
        // totalDuration 1800 with a result of "300" gives 1500 seconds left. A result of "0" skips
        // the subtraction, and a result equal to the total resets the timer to the full 1800.
        if (response.status == 1 && remainingTime == 0) {
            if (AppUtility.parseIntSafe((String) response.result) != 0)
                remainingTime = totalDuration - AppUtility.parseIntSafe((String) response.result);
            if (remainingTime == 0)
                remainingTime = totalDuration;
        }
        // Any cast or data error here is only printed, leaving the screen empty and the timer
        // stopped.
        try {
            TestData testData = (TestData) resource.result;
            if (testData != null && testData.data != null) {
                questions = testData.data;
                // Must run before any fragment is created, so the pages and the saved answers use
                // the shuffled option order.
                shuffleOptions();
                pagerAdapter = new CetTestActivity.QuestionPagerAdapter(getSupportFragmentManager());
                // Seeds one zero per question on a fresh start; after a restore, the saved times
                // are kept and stay index-aligned with the questions.
                if (savedState == null || times.isEmpty()) {
                    for (int i = 0; i < questions.size(); i++)
                        times.add(0);
                    timeSpent = 0;
                }
                questionAdapter = new TestGridAdapter(this, times, questions);
                questionList.setAdapter(questionAdapter);
                viewPager.setAdapter(pagerAdapter);
                // Removing before posting keeps the timer to one pending tick; two would count
                // down two seconds every second.
                handler.removeCallbacks(timerTask);
                handler.post(timerTask);
                questionAdapter.setOnItemClickListener(position -> jumpToPageFromAdapter(position));
                // Shows the position of the current page, 1-based, out of the total number of
                // questions.
                attemptedText.setText("ATTEMPTED : " + (currentQuestion + 1) + "/" + questions.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpToPageFromAdapter(int position) {
        viewPager.setCurrentItem(position, true);
    }

    // Shuffles the options of every question and remaps the correct option and the given answer.
    private void shuffleOptions() {
        String ans;
        List<String> arrayList = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            // Takes the text of the correct option before shuffling; any code other than A, B or C
            // is treated as the fourth option.
            switch (questions.get(i).correctOption) {

                case "A":
                    ans = questions.get(i).optionOne;
                    break;
                case "B":
                    ans = questions.get(i).optionTwo;
                    break;
                case "C":
                    ans = questions.get(i).optionThree;
                    break;
                default:
                    ans = questions.get(i).optionFour;
                    break;
            }

            // One scratch list is reused for every question, so it is cleared first.
            arrayList.clear();
            arrayList.add(questions.get(i).optionOne);
            arrayList.add(questions.get(i).optionTwo);
            arrayList.add(questions.get(i).optionThree);
            arrayList.add(questions.get(i).optionFour);
            Collections.shuffle(arrayList);
            questions.get(i).optionOne = arrayList.get(0);
            questions.get(i).optionTwo = arrayList.get(1);
            questions.get(i).optionThree = arrayList.get(2);
            questions.get(i).optionFour = arrayList.get(3);

            // Finds the correct text in the new order, e.g. correct "B" = "Paris" moved to the
            // third slot becomes "C". With duplicate option texts the first match wins, and any
            // text not found in the first three slots maps to "D".
            if (ans.equals(questions.get(i).optionOne))
                questions.get(i).correctOption = "A";
            else if (ans.equals(questions.get(i).optionTwo))
                questions.get(i).correctOption = "B";
            else if (ans.equals(questions.get(i).optionThree))
                questions.get(i).correctOption = "C";
            else
                questions.get(i).correctOption = "D";

            // Remaps an existing chosen answer text to its new 1-based slot in the same way, with
            // a fallback of "4". Questions with no answer are left as they are.
            if (!TextUtils.isEmpty(questions.get(i).ans)) {
                if (questions.get(i).ans.equals(questions.get(i).optionOne))
                    questions.get(i).answer = "1";
                else if (questions.get(i).ans.equals(questions.get(i).optionTwo))
                    questions.get(i).answer = "2";
                else if (questions.get(i).ans.equals(questions.get(i).optionThree))
                    questions.get(i).answer = "3";
                else
                    questions.get(i).answer = "4";
            }
        }
    }

    /**
     * Builds one fragment per entry of questions. The state adapter lets off-screen fragments be
     * destroyed and recreated through getItem.
     */
    public class QuestionPagerAdapter extends FragmentStatePagerAdapter {

        QuestionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int currentQue) {
            // Each new fragment gets the shared answerListener, so answers flow back into
            // questions.
            Fragment fragment = CetQuestionFragment.newInstance(currentQue, questions.get(currentQue));
            ((CetQuestionFragment) fragment).setAnswerListener(answerListener);
            return fragment;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

    }

    /**
     * Saves the current question's answer first if it has one and finishes the quiz only after
     * that save returns; otherwise it finishes the quiz directly.
     */
    private void submitTest() {
        showLoading();
        String[] options = {"A", "B", "C", "D"};
        List<String> list = new ArrayList<>(Arrays.asList(options));
        // Converts the letter code to a 1-based number, e.g. "C" becomes 3; a code outside A to D
        // gives -1 and so sends 0.
        int position = list.indexOf(questions.get(currentQuestion).correctOption);
        int duration = timeSpent;
        // timeSpent is copied before it is zeroed, so the save carries the seconds accumulated for
        // this answer.
        if (!TextUtils.isEmpty(questions.get(currentQuestion).ans)) {
            timeSpent = 0;
            testService.saveAnswer(testId, questions.get(currentQuestion).id, getStoredString("Userid"), duration, AppUtility.parseIntSafe(questions.get(currentQuestion).answer),
                    AppUtility.parseBooleanSafe(questions.get(currentQuestion).isFlagged), false, (position + 1), questions.get(currentQuestion).ans,response -> onAnswerSaved(response));
        } else
            testService.finishQuiz(testId, packageId, getStoredString("Userid"), response -> openResultAnalytics( response));

    }

    /**
     * Chains the finish call after the save, so the last answer is recorded before the result is
     * computed.
     */
    private void onAnswerSaved(ApiResponse response) {
        testService.finishQuiz(testId, packageId, getStoredString("Userid"), response2 -> openResultAnalyticsAfterSave(response2));
    }

    private void openResultAnalyticsAfterSave(ApiResponse response) {
        hideLoading();
        if (response.status == 1) {
            // The server result is expected to be an Integer result id; on a non-1 status nothing
            // happens and the activity stays open.
            int resultId = (Integer) response.result;
            Intent intent = new Intent(this, CetTestAnalyticsActivity.class);
            intent.putExtra("result_id", resultId);
            intent.putExtra("test_name", testData.getData().getName());
            startActivity(intent);
            finish();
        }
    }

    private void openResultAnalytics(ApiResponse response) {
        hideLoading();
        if (response.status == 1) {
            int resultId = (Integer) response.result;
            Intent intent = new Intent(this, CetTestAnalyticsActivity.class);
            intent.putExtra("result_id", resultId);
            intent.putExtra("test_name", testData.getData().getName());
            startActivity(intent);
            finish();
        }
    }

    /**
     * Called when the user leaves a page. It sends that page's answer with its elapsed time and
     * the correct option number, and ignores the reply. Unanswered pages send nothing and keep
     * timeSpent running.
     */
    private void saveAnswerForQuestion(int currentQue) {
        int duration = timeSpent;
        String[] options = {"A", "B", "C", "D"};
        List<String> list = new ArrayList<>(Arrays.asList(options));
        int position = list.indexOf(questions.get(currentQue).correctOption);
        if (!TextUtils.isEmpty(questions.get(currentQue).ans)) {
            timeSpent = 0;
            testService.saveAnswer(testId, questions.get(currentQue).id, getStoredString("Userid"), duration, AppUtility.parseIntSafe(questions.get(currentQue).answer),
                    AppUtility.parseBooleanSafe(questions.get(currentQue).isFlagged), false, (position + 1), questions.get(currentQue).ans,response -> ignoreResponse(response));
        }
    }


    /**
     * Writes the picked option number and text into the current question and clears its skipped
     * and flagged flags, then refreshes the tiles so the question shows as answered.
     */
    public final CetQuestionFragment.AnswerListener answerListener = (option, option_val) -> {
        questions.get(currentQuestion).answer = option+"";
        questions.get(currentQuestion).ans = option_val;
        questions.get(currentQuestion).isSkipped = "false";
        questions.get(currentQuestion).isFlagged = "false";
        questionAdapter.notifyDataSetChanged();
    };


    @Override
    public void setupToolbar() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float heightOffset, int heightOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Saves the page being left before currentQuestion moves to the new index.
                saveAnswerForQuestion(currentQuestion);
                currentQuestion = i;
                // Measures the first visible tile only once, then reuses that width for every
                // later scroll.
                if (viewWidth == 0) {
                    viewWidth = questionList.getChildAt(0).getWidth();
                }
                // Scrolls the strip so the new question's tile sits one tile width from the start.
                layoutManager.scrollToPositionWithOffset(currentQuestion, viewWidth);
                questionAdapter.setSelectedIndex(currentQuestion);
                questionAdapter.notifyDataSetChanged();
                attemptedText.setText(String.format(getString(R.string.attempted), (currentQuestion + 1), questions.size()));
                // Replaces the tile click handler on every page change; each version just moves
                // the pager to the tapped index.
                questionAdapter.setOnItemClickListener(this::selectPage);
            }

            private void selectPage(int queNo) {
                viewPager.setCurrentItem(queNo, true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Only the finish button is handled; the finish flow needs a network connection because it
        // submits to the server.
        switch (v.getId()) {
            case R.id.btnFinish:
                if (AppUtility.isNetworkAvailable(this)) {
                    setResult(RESULT_OK);
                    showFinishDialog();
                } else
                    showMessageRes(R.string.no_internet_connection);
                break;
        }
    }

    private void showTimeOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so on timeout the only way out is OK, which submits the test.
        builder.setCancelable(false);
        builder.setMessage(R.string.test_time_out);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> onTimeOutConfirmed(dialog, which));
        builder.create().show();
    }

    private void onTimeOutConfirmed(DialogInterface dialog, int which) {
        submitTest();
    }


    private void showFinishDialog() {
        final Dialog dialog = new Dialog(this, R.style.theme_dialog);
        dialog.setContentView(R.layout.dialog_finish_cet_test);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView unansweredText = dialog.findViewById(R.id.txtUnanswered);
        TextView submitButton = dialog.findViewById(R.id.btnYes);
        TextView cancelButton = dialog.findViewById(R.id.btnNo);
        // Counts questions that have no answer and are neither skipped nor flagged.
        int count = 0;
        for (int i = 0; i < questions.size(); i++) {
            // parseBooleanSafe reads the string flags, so these values are stored as text such as
            // "false".
            if (!AppUtility.parseBooleanSafe(questions.get(i).isSkipped) &&
                    !AppUtility.parseBooleanSafe(questions.get(i).isFlagged) &&
                    TextUtils.isEmpty(questions.get(i).ans))
                count++;
        }
        unansweredText.setText(String.format(getString(R.string.unanswered_que), count));
        // With nothing unanswered, it submits at once without showing the dialog; the button
        // listeners are still set but never shown.
        if (count == 0)
            submitTest();
        else
            dialog.show();
        cancelButton.setOnClickListener(v -> dismissDialog(dialog, v));
        submitButton.setOnClickListener(v -> closeDialog(dialog, v));
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void closeDialog(Dialog dialog, View v) {
        dialog.dismiss();
        if (AppUtility.isNetworkAvailable(CetTestActivity.this))
            submitTest();
        else
            showMessageRes(R.string.no_internet_connection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts ticking only when questions exist; before they load, onTimeTakenLoaded starts
        // the timer.
        if (!(questions == null || questions.size() == 0))
            handler.post(timerTask);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown while the screen is not visible, so background time is not charged
        // to the test.
        handler.removeCallbacks(timerTask);
    }


    /**
     * Each run first ticks, then either stops with the timeout dialog at zero or schedules itself
     * again after one second.
     */
    private final Runnable timerTask = new Runnable() {
        public void run() {
            // The Runnable already runs on the main thread, so runOnUiThread executes tickTimer
            // immediately and remainingTime is decremented before the zero check below.
            runOnUiThread(this::tickTimer);
            if (remainingTime == 0) {
                handler.removeCallbacks(timerTask);
                showTimeOutDialog();
            } else {
                handler.postDelayed(this, 1000);
            }
        }

        private void tickTimer() {
            // Adds one second to the current question's entry, which requires times to be at least
            // as long as questions.
            times.set(currentQuestion, times.get(currentQuestion) + 1);
            timeSpent++;
            questionAdapter.notifyDataSetChanged();
            remainingTime = remainingTime - 1;
            timerText.setText(AppUtility.formatDuration(remainingTime));
            LogUtils.log("handler", "curque=" + currentQuestion + " duration=" + remainingTime);
        }
    };


    @Override
    public void onBackPressed() {
        // Back is only handled when there is no network connection, by asking whether to leave;
        // with a connection, pressing back does nothing.
        if (!AppUtility.isNetworkAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(R.string.alert_exit_test);
            builder.setPositiveButton(R.string.yes, (dialog, which) -> leaveTest(dialog, which));
            builder.setNegativeButton(R.string.no, (dialog, which) -> stayInTest(dialog, which));
            builder.create().show();
        }
    }

    private void leaveTest(DialogInterface dialog, int which) {
        dialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    private static void stayInTest(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Used as the callback for per-page answer saves, whose replies are not needed.
     */
    private static void ignoreResponse(ApiResponse response) {

    }
}
