/*
 * Runs a timed multiple-choice test screen. Questions are fetched from the server, then the time
 * already used is fetched; the options are shuffled and the questions shown one per page in a
 * ViewPager, with a horizontal strip of question numbers above. A one-second Handler loop counts
 * down the remaining time and adds a second to the current question's counters. Each answer is
 * saved to the server when it is picked, when the user pages away, or when the user leaves through
 * the pause dialog. Finishing asks the server for a result id and opens the analytics screen. The
 * `questions` list and `currentIndex` are shared by the pager listener, the answer listener, the
 * timer and the finish dialog.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.QuestionPaperAdapter;
import com.dalverix.studybuddy.student.adapter.TestGridAdapter;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.fragment.BookmarksFragment;
import com.dalverix.studybuddy.student.fragment.TestContentFragment;
import com.dalverix.studybuddy.student.model.TestData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TestActivity extends BaseActivity {

    /**
     * Total seconds spent on each question, one entry per question by index. The number strip
     * adapter reads this list and is redrawn every tick.
     */
    private final List<Integer> attemptCounts = new ArrayList<>();
    /**
     * Seconds spent on each question since its last save. saveAnswer sends this value and then
     * resets it to 0, so each save reports only the time added since the one before.
     */
    private final List<Integer> questionTimes = new ArrayList<>();
    private final boolean timerEnabled = true;
    private final Handler handler = new Handler();
    /**
     * testId defaults to 1 and is replaced only when the launching intent carries "test_id".
     */
    private int packageId, totalDuration, testId = 1;
    private ViewPager viewPager;
    private List<TestData.Data> questions = new ArrayList<>();
    private QuestionPagerAdapter pagerAdapter;
    private int currentIndex = 0;
    private Dialog questionPaperDialog;
    private RecyclerView recyclerView;
    private TestGridAdapter numberAdapter;
    private LinearLayoutManager layoutManager;
    private MenuItem flagMenuItem;
    private TextView timerText, attemptedText;
    private StudentApi testService;
    /**
     * Called by each TestContentFragment when an option is picked. It writes to the question at
     * currentIndex, which is the page last reported by onPageSelected, and not to the fragment's
     * own position. `answer` holds the picked position as text, and `ans` holds the option text.
     * An empty option text also removes the flag. The answer is saved at once.
     */
    private final TestContentFragment.OptionSelectListener answerListener = new TestContentFragment.OptionSelectListener() {
        @Override
        public void onOptionSelected(int position, String optionText) {
            questions.get(currentIndex).answer = position + "";
            questions.get(currentIndex).ans = (optionText);
            questions.get(currentIndex).isSkipped = ("false");
            if (TextUtils.isEmpty(questions.get(currentIndex).ans) && questions.get(currentIndex).isFlagged != null && questions.get(currentIndex).isFlagged.equals("true")) {
                questions.get(currentIndex).isFlagged = ("false");
                flagMenuItem.setIcon(R.drawable.flag);
                numberAdapter.notifyDataSetChanged();
            }
            saveAnswer(currentIndex);
        }
    };
    /**
     * Countdown in seconds. The default of 600 is replaced by the "duration" extra. When that
     * extra leaves it at 0, onDeactivated sets it from the server's time taken.
     */
    private int remainingSeconds = 600;
    /**
     * Self-rescheduling one-second loop on the main-thread handler. Because run already executes
     * on the UI thread, runOnUiThread runs tick at once, before the remaining time is checked. For
     * example, with remainingSeconds at 1, tick brings it to 0, the loop stops and the time-out
     * dialog opens. Otherwise the loop posts itself again after 1000 ms.
     */
    private final Runnable timerTask = new Runnable() {
        public void run() {
            runOnUiThread(this::tick);
            if (remainingSeconds <= 0) {
                handler.removeCallbacks(timerTask);
                showTimeOutDialog();
            } else {
                handler.postDelayed(this, 1000);
            }
        }

        // Adds one second to both per-question counters for the current question, then lowers the
        // countdown and shows the new value. The per-question counters must already have one entry
        // per question, which onDeactivated provides before it first posts the loop.
        private void tick() {
            attemptCounts.set(currentIndex, attemptCounts.get(currentIndex) + 1);
            questionTimes.set(currentIndex, questionTimes.get(currentIndex) + 1);
            numberAdapter.notifyDataSetChanged();
            remainingSeconds -= 1;
            timerText.setText(AppUtility.formatDuration(remainingSeconds));
        }

    };
    /**
     * Number of questions requested from the server. The default of 20 is used only when there is
     * no "que_size" extra.
     */
    private int queSize = 20;

    /**
     * Launch from Fragment
     */
    public static void launchFromFragment(BookmarksFragment f, int testId, int queSize, int testDuration, int totalDuration, String testName, int packageId, int requestCode) {
        Intent intent = new Intent(f.getActivity(), InstructionActivity.class);
        intent.putExtra("test_id", testId);
        intent.putExtra("que_size", queSize);
        intent.putExtra("duration", testDuration);
        intent.putExtra("total_duration", totalDuration);
        intent.putExtra("test_name", testName);
        intent.putExtra("package_id", packageId);
        if (requestCode == 0) {
            f.startActivity(intent);
        } else {
            f.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Launch from Context
     */
    public static void launchFromContext(Context context, int testId, int queSize, int testDuration, int totalDuration, String testName, int packageId, int requestCode) {
        Intent intent = new Intent(context, InstructionActivity.class);
        intent.putExtra("test_id", testId);
        intent.putExtra("que_size", queSize);
        intent.putExtra("duration", testDuration);
        intent.putExtra("total_duration", totalDuration);
        intent.putExtra("test_name", testName);
        intent.putExtra("package_id", packageId);
        if (requestCode == 0) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void initViews() {
        testService = new StudentApi(this);
        if (getIntent().hasExtra("test_id")) {
            testId = getIntent().getIntExtra("test_id", 0);
        }
        if (getIntent().hasExtra("que_size")) {
            queSize = getIntent().getIntExtra("que_size", 0);
        }
        if (getIntent().hasExtra("duration")) {
            remainingSeconds = getIntent().getIntExtra("duration", 0);
        }

        if (getIntent().hasExtra("total_duration")) {
            totalDuration = getIntent().getIntExtra("total_duration", 0);
        }
        packageId = getIntent().getIntExtra("package_id", 0);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_test;
    }

    @Override
    public void setupListeners() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        timerText = findViewById(R.id.txtTimer);
        viewPager = findViewById(R.id.viewPager);
        recyclerView = findViewById(R.id.listView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        attemptedText = findViewById(R.id.txtAttempted);
    }

    @Override
    public void setupData() {
        if ((getIntent().hasExtra("test_name"))) {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(getIntent().getStringExtra("test_name"));
        }
        viewPager.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        numberAdapter = new TestGridAdapter(this, attemptCounts, questions);
        recyclerView.setAdapter(numberAdapter);
        numberAdapter.setOnItemClickListener(TestActivity.this::scrollToQuestion);
        loadQuestions();
        setResult(RESULT_OK);
        sendAssessmentRequest(testId + "", "0", getIntent().getIntExtra("package_id", 0) + "", "Test");
    }

    private void scrollToQuestion(int index) {
        viewPager.setCurrentItem(index, true);
    }

    /**
     * Fetch questions from Server
     */
    private void loadQuestions() {
        showLoading();
        testService.getQuestions(testId, 1, queSize, getStoredString("Userid"), this::onQuestionsFetched);
    }

    /**
     * On success, it chains a second request for the time already spent, and passes both responses
     * to onDeactivated. On failure, it only hides the loader, so the test never starts.
     */
    private void onQuestionsFetched(ApiResponse response) {
        if (response.status == 1) {
            testService.getQuizTimeTaken(testId + "", getStoredString("Userid"), timeResponse -> onDeactivated(response, timeResponse));
        } else {
            hideLoading();
        }
    }

    /**
     * Sets up the test once both responses are in. The remaining time is recomputed only when no
     * usable duration came from the intent. For example, with totalDuration 1200 and a reported
     * 300 seconds taken, 900 seconds remain. A result of zero falls back to the full
     * totalDuration.
     */
    private void onDeactivated(ApiResponse questionsResponse, ApiResponse timeResponse) {
        hideLoading();
        if (timeResponse.status == 1 && remainingSeconds == 0) {
            if (AppUtility.parseIntSafe((String) timeResponse.result) != 0) {
                remainingSeconds = totalDuration - AppUtility.parseIntSafe((String) timeResponse.result);
            }
            if (remainingSeconds == 0) {
                remainingSeconds = totalDuration;
            }
        }
        try {
            TestData data = (TestData) questionsResponse.result;
            if (data != null && data.data != null) {
                // The field now points to a new list object. The number adapter built in setupData
                // still holds the old list, so a new adapter is built below.
                questions = data.data;
                shuffleOptions();
                pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager());
                // Adds one zero counter per question to both timing lists, so that tick and
                // saveAnswer can index them by question position.
                for (int i = 0; i < questions.size(); i++) {
                    attemptCounts.add(0);
                    questionTimes.add(0);
                }
                numberAdapter = new TestGridAdapter(this, attemptCounts, questions);
                recyclerView.setAdapter(numberAdapter);
                viewPager.setAdapter(pagerAdapter);
                // Starts the countdown only after the lists, adapters and pager are ready.
                handler.post(timerTask);
                numberAdapter.setOnItemClickListener(TestActivity.this::scrollToQuestionOnLoad);
                attemptedText.setText("Attempted : " + (currentIndex + 1) + "/" + questions.size());
                if (questions.get(currentIndex).isFlagged != null && questions.get(currentIndex).isFlagged.equals("true")) {
                    flagMenuItem.setIcon(R.drawable.flag_h);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollToQuestionOnLoad(int index) {
        viewPager.setCurrentItem(index, true);
    }

    private void shuffleOptions() {
        // For each question, shuffles the four option texts and then finds the correct letter and
        // the saved answer again by matching text. For example, if the correct option "C" held
        // "Paris" and "Paris" moves to the first slot, correctOption becomes "A". A previous
        // answer text is mapped to its new position, "1" to "4". When two options have the same
        // text, the first slot that matches is chosen.
        String answerText;
        List<String> options = new ArrayList<>();

        // Any letter other than A, B or C is treated as D.
        for (int i = 0; i < questions.size(); i++) {
            switch (questions.get(i).correctOption) {
                case "A":
                    answerText = questions.get(i).optionOne;
                    break;
                case "B":
                    answerText = questions.get(i).optionTwo;
                    break;
                case "C":
                    answerText = questions.get(i).optionThree;
                    break;
                default:
                    answerText = questions.get(i).optionFour;
                    break;
            }

            // The same list is reused for every question, so it is cleared first.
            options.clear();
            options.add(questions.get(i).optionOne);
            options.add(questions.get(i).optionTwo);
            options.add(questions.get(i).optionThree);
            options.add(questions.get(i).optionFour);
            Collections.shuffle(options);

            questions.get(i).optionOne = options.get(0);
            questions.get(i).optionTwo = options.get(1);
            questions.get(i).optionThree = options.get(2);
            questions.get(i).optionFour = options.get(3);

            if (answerText.equals(questions.get(i).optionOne)) {
                questions.get(i).correctOption = "A";
            } else if (answerText.equals(questions.get(i).optionTwo)) {
                questions.get(i).correctOption = "B";
            } else if (answerText.equals(questions.get(i).optionThree)) {
                questions.get(i).correctOption = "C";
            } else {
                questions.get(i).correctOption = "D";
            }
            // Only questions that already had an answer text, for example from an earlier session,
            // get their position index rebuilt.
            if (!TextUtils.isEmpty(questions.get(i).ans)) {
                if (questions.get(i).ans.equals(questions.get(i).optionOne)) {
                    questions.get(i).answer = "1";
                } else if (questions.get(i).ans.equals(questions.get(i).optionTwo)) {
                    questions.get(i).answer = "2";
                } else if (questions.get(i).ans.equals(questions.get(i).optionThree)) {
                    questions.get(i).answer = ("3");
                } else {
                    questions.get(i).answer = ("4");
                }
            }
        }
    }

    private void finishTest() {
        // Closes the test on the server. The response carries the result id that onResultReceived
        // needs.
        showLoading();
        testService.finishQuiz(testId, packageId, getStoredString("Userid"), this::onResultReceived);
    }

    private void onResultReceived(ApiResponse response) {
        hideLoading();
        if (response.status == 1) {
            // The result is expected to be an Integer id. The analytics screen loads its data from
            // that id, and this activity finishes so it is not left in the back stack.
            int resultId = (Integer) response.result;
            Intent intent = new Intent(this, TestAnalyticsActivity.class);
            intent.putExtra("result_id", resultId);
            intent.putExtra("test_name", getIntent().getStringExtra("test_name"));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends one question's state to the server and resets its time counter first, so time is never
     * counted twice. The correct letter is sent as 1–4 using the A–D order. If the letter is not
     * one of A–D, indexOf gives -1, so 0 is sent. The server reply is discarded.
     */
    private void saveAnswer(int index) {
        int spentTime = questionTimes.get(index);
        questionTimes.set(index, 0);

        List<String> answerOptions = new ArrayList<>(Arrays.asList("A", "B", "C", "D"));
        int answerIndex = answerOptions.indexOf(questions.get(index).correctOption);

        testService.saveAnswer(testId, questions.get(index).id, getStoredString("Userid"),
                spentTime, AppUtility.parseIntSafe(questions.get(index).answer), AppUtility.parseBooleanSafe(questions.get(index).isFlagged),
                AppUtility.parseBooleanSafe(questions.get(index).isSkipped), answerIndex + 1, questions.get(index).ans,
                TestActivity::ignoreResponse);
    }

    private static void ignoreResponse(ApiResponse response) {
        // The save result is not used
    }

    @Override
    public void setupToolbar() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                if ((questions.get(currentIndex).isFlagged == null
                        || questions.get(currentIndex).isFlagged.equals("false"))
                        && TextUtils.isEmpty(questions.get(currentIndex).ans)) {
                    questions.get(currentIndex).isSkipped = ("true");
                    questions.get(currentIndex).isFlagged = ("false");
                    questions.get(currentIndex).ans = ("");
                    questions.get(currentIndex).answer = ("0");
                } else {
                    questions.get(currentIndex).isSkipped = ("false");
                }
                saveAnswer(currentIndex);
                currentIndex = arg0;
                // Scrolls the number strip so the current number sits one item-width from the left
                // edge. The width is taken from the strip's first visible child.
                layoutManager.scrollToPositionWithOffset(arg0, recyclerView.getChildAt(0).getWidth());
                numberAdapter.setSelectedIndex(currentIndex);
                numberAdapter.notifyDataSetChanged();
                attemptedText.setText(String.format(getString(R.string.attempted), currentIndex + 1, questions.size()));
                numberAdapter.setOnItemClickListener(index -> scrollToPage(index));
                // Any flag value other than null or "false" counts as flagged for the icon.
                if (questions.get(currentIndex).isFlagged != null
                        && !questions.get(currentIndex).isFlagged.equals("false")) {
                    flagMenuItem.setIcon(R.drawable.flag_h);
                } else {
                    flagMenuItem.setIcon(R.drawable.flag);
                }
            }

            private void scrollToPage(int index) {
                viewPager.setCurrentItem(index, true);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Inflate Test Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_test, menu);
        flagMenuItem = menu.findItem(R.id.flag);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Without a connection, the menu action is passed to the base class instead of being
        // handled here.
        if (!AppUtility.ensureInternet(this))
            return super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.flag:
                if (questions.isEmpty()) {
                    return true;
                }
                if (AppUtility.isNetworkAvailable(this)) {
                    // A question can be flagged only once an answer text exists. Toggling the flag
                    // does not save right away; the new state goes to the server on the next page
                    // change, option pick or leave.
                    if (!TextUtils.isEmpty(questions.get(currentIndex).ans)) {
                        if (questions.get(currentIndex).isFlagged != null && !questions.get(currentIndex).isFlagged.equals("false")) {
                            flagMenuItem.setIcon(R.drawable.flag);
                            questions.get(currentIndex).isFlagged = ("false");
                            questions.get(currentIndex).isSkipped = ("false");
                        } else {
                            flagMenuItem.setIcon(R.drawable.flag_h);
                            questions.get(currentIndex).isFlagged = ("true");
                            questions.get(currentIndex).isSkipped = ("false");
                        }
                    } else {
                        showMessage(getString(R.string.please_select_answer));
                    }
                } else {
                    showMessageRes(R.string.no_internet_connection);
                }
                return true;

            case R.id.questions:
                showQuestionPaper();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a full-screen list of all questions, with four coloured dots shown as the legend for
     * the attempted, skipped, flagged and unattempted states.
     */
    private void showQuestionPaper() {
        questionPaperDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        questionPaperDialog.setContentView(R.layout.dialog_question_paper);
        RecyclerView recyclerView = questionPaperDialog.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new QuestionPaperAdapter(this, questions));
        questionPaperDialog.findViewById(R.id.imgAttempted).setBackground(AppUtility.createColorDot(getResources().getColor(R.color.green_)));
        questionPaperDialog.findViewById(R.id.imgSkipped).setBackground(AppUtility.createColorDot(getResources().getColor(R.color.blue_dark)));
        questionPaperDialog.findViewById(R.id.imgFlagged).setBackground(AppUtility.createColorDot(getResources().getColor(R.color.yellow)));
        questionPaperDialog.findViewById(R.id.imgUnattempted).setBackground(AppUtility.createColorDot(getResources().getColor(R.color.pink)));
        questionPaperDialog.show();
    }

    /**
     * Moves to a question and closes the question-paper dialog if it is showing.
     */
    public void jumpToQuestion(int position) {
        viewPager.setCurrentItem(position, true);
        if (questionPaperDialog != null && questionPaperDialog.isShowing())
            questionPaperDialog.dismiss();
    }

    /**
     * Does not call super, so the back key does nothing. The test can only be left through pause,
     * finish or the time-out dialog.
     */
    @Override
    public void onBackPressed() {
        // Disallowed
    }

    /**
     * Finish needs a connection because it ends with a server call. Pause works offline.
     */
    public void onClick(View v) {
        if ((v.getId() == R.id.btnFinish)) {
            if (AppUtility.isNetworkAvailable(this)) {
                setResult(RESULT_OK);
                showFinishDialog();
            } else {
                showMessageRes(R.string.no_internet_connection);
            }
        } else if (v.getId() == R.id.btnPause) {
            pauseTest();
        }
    }

    private void showTimeOutDialog() {
        // The dialog cannot be cancelled, so the only way on is OK, which finishes the test on the
        // server.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.test_time_out);
        builder.setPositiveButton(R.string.ok, this::onTimeOutConfirmed);
        builder.create().show();
    }

    /**
     * Callback for Time Out Dialog Ok button
     */
    private void onTimeOutConfirmed(DialogInterface dialog, int which) {
        finishTest();
    }

    /**
     * Method to Pause the Test
     */
    private void pauseTest() {
        if (questions == null || questions.size() == 0) {
            finish();
        } else {
            handler.removeCallbacks(timerTask);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(R.string.alert_pause_test);
            builder.setPositiveButton(R.string.yes, this::leaveTest);
            builder.setNegativeButton("NO", this::resumeTest);
            builder.create().show();
        }

    }

    /**
     * Saves the current answer and leaves the test.
     *
     * @param dialog clicked dialog
     * @param id     clicked button id
     */
    private void leaveTest(DialogInterface dialog, int id) {
        dialog.dismiss();
        if (AppUtility.isNetworkAvailable(this)) {
            showLoading();
            int spentTime = questionTimes.get(currentIndex);
            questionTimes.set(currentIndex, 0);

            List<String> answerOptions = new ArrayList<>(Arrays.asList("A", "B", "C", "D"));
            int answerIndex = answerOptions.indexOf(questions.get(currentIndex).correctOption);

            testService.saveAnswer(testId, questions.get(currentIndex).id, getStoredString("Userid"),
                    spentTime, AppUtility.parseIntSafe(questions.get(currentIndex).answer), AppUtility.parseBooleanSafe(questions.get(currentIndex).isFlagged),
                    AppUtility.parseBooleanSafe(questions.get(currentIndex).isSkipped), answerIndex + 1, questions.get(currentIndex).ans,
                    this::onAnswerSavedOnLeave);
        } else {
            showMessageRes(R.string.no_internet_connection);
            setResult(RESULT_OK);
            finish();
        }
    }

    private void onAnswerSavedOnLeave(ApiResponse response) {
        hideLoading();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Resumes the test timer.
     *
     * @param dialog clicked dialog
     * @param id     clicked button id
     */
    private void resumeTest(DialogInterface dialog, int id) {
        dialog.dismiss();
        if (questions != null && questions.size() != 0) {
            handler.removeCallbacks(timerTask);
            handler.post(timerTask);
        }
    }

    /**
     * Start Finish Dialog
     */
    private void showFinishDialog() {
        final Dialog dialog = new Dialog(this, R.style.theme_dialog);
        dialog.setContentView(R.layout.dialog_finish_test);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView txtFlagged = dialog.findViewById(R.id.txtFlagged);
        TextView txtSkipped = dialog.findViewById(R.id.txtSkipped);
        TextView txtUnanswered = dialog.findViewById(R.id.txtUnanswered);
        TextView btnFlagged = dialog.findViewById(R.id.btnFlagged);
        TextView btnSkipped = dialog.findViewById(R.id.btnSkipped);
        TextView btnUnanswered = dialog.findViewById(R.id.btnUnanswered);
        TextView btnFinish = dialog.findViewById(R.id.btnFinish);
        TextView btnNo = dialog.findViewById(R.id.btnNo);

        int flagged = 0;
        int skipped = 0;
        int unanswered = 0;
        for (int i = 0; i < questions.size(); i++) {
            if (AppUtility.parseBooleanSafe(questions.get(i).isSkipped)) {
                skipped++;
            } else if (AppUtility.parseBooleanSafe(questions.get(i).isFlagged)) {
                flagged++;
            } else {
                if (TextUtils.isEmpty(questions.get(i).ans)) {
                    unanswered++;
                }
            }
        }
        txtFlagged.setText(String.format(getString(R.string.flagged_que), flagged));
        txtSkipped.setText(String.format(getString(R.string.skipped_que), skipped));
        txtUnanswered.setText(String.format(getString(R.string.unanswered_que), unanswered));

        if (flagged == 0) {
            txtFlagged.setVisibility(View.GONE);
            btnFlagged.setVisibility(View.GONE);
        }
        if (skipped == 0) {
            txtSkipped.setVisibility(View.GONE);
            btnSkipped.setVisibility(View.GONE);
        }
        if (unanswered == 0) {
            txtUnanswered.setVisibility(View.GONE);
            btnUnanswered.setVisibility(View.GONE);
        }
        if (flagged == 0 && skipped == 0 && unanswered == 0) {
            finishTest();
        } else {
            dialog.show();
        }
        btnNo.setOnClickListener(v -> dismissDialog(dialog, v));
        btnFlagged.setOnClickListener(v -> jumpToFlagged(dialog, v));
        btnSkipped.setOnClickListener(v -> jumpToSkipped(dialog, v));
        btnUnanswered.setOnClickListener(v -> jumpToUnanswered(dialog, v));
        btnFinish.setOnClickListener(v -> closeDialog(dialog, v));
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Goes to the first flagged question by index.
     */
    private void jumpToFlagged(Dialog dialog, View v) {
        dialog.dismiss();
        for (int i = 0; i < questions.size(); i++) {
            if (AppUtility.parseBooleanSafe(questions.get(i).isFlagged)) {
                viewPager.setCurrentItem(i, true);
                break;
            }
        }

    }

    /**
     * Goes to the first skipped question by index.
     */
    private void jumpToSkipped(Dialog dialog, View v) {
        dialog.dismiss();
        for (int i = 0; i < questions.size(); i++) {
            if (AppUtility.parseBooleanSafe(questions.get(i).isSkipped)) {
                viewPager.setCurrentItem(i, true);
                break;
            }
        }
    }

    /**
     * Goes to the first question with no answer text, whether or not it is flagged or skipped.
     */
    private void jumpToUnanswered(Dialog dialog, View v) {
        dialog.dismiss();
        for (int i = 0; i < questions.size(); i++) {
            if (TextUtils.isEmpty(questions.get(i).ans)) {
                viewPager.setCurrentItem(i, true);
                break;
            }
        }
    }

    /**
     * Confirms finishing from the summary dialog. It needs a connection because finishTest calls
     * the server.
     */
    private void closeDialog(Dialog dialog, View v) {
        dialog.dismiss();
        if (AppUtility.isNetworkAvailable(this)) {
            finishTest();
        } else {
            showMessageRes(R.string.no_internet_connection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (questions != null && questions.size() != 0) {
            handler.post(timerTask);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(timerTask);
    }

    /**
     * Adapter to show Questions
     */
    public class QuestionPagerAdapter extends FragmentPagerAdapter {
        QuestionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = TestContentFragment.newInstance(position, questions.get(position));
            ((TestContentFragment) fragment).setOptionSelectListener(answerListener);
            return fragment;
        }

        @Override
        public int getCount() {
            // Follows the `questions` field, which is empty until onDeactivated sets the loaded
            // list and attaches this adapter.
            return questions.size();
        }
    }

}
