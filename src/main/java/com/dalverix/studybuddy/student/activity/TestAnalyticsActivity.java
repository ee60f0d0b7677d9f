/*
 * Shows a student's result for one test: it fetches the result by id through StudentApi, then
 * splits the answer key into right, wrong and skipped lists, groups strong and weak areas by
 * chapter for DPT quizzes, and fills the summary panel. Clicks on the tab views switch between the
 * strengths and weaknesses topic lists and between the performance summary and the answer key
 * panel. testResult and the three answer lists are shared state: onResultLoaded fills them, and
 * onClick reads them. The advance button passes the whole loaded result to
 * AdvanceTestAnalyticsActivity.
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
import com.dalverix.studybuddy.student.adapter.AnswerKeyAdapter;
import com.dalverix.studybuddy.student.adapter.WeakAreaAdapter;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.TestResultData;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestAnalyticsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The strength and weakness tabs share topicRecycler, while the performance and answer key
	 * tabs swap dataLayout and bottomLayout for answersLayout.
	 */
	private LinearLayout strengthTab, weaknessTab, performanceTab, answerKeyTab;
	private LinearLayout bottomLayout, dataLayout;
	private RelativeLayout answersLayout;
	private TextView strengthLabel, weaknessLabel, performanceLabel,
			answerKeyLabel;

	private TextView totalGetText, totalText, rightAnsGetText, rightAnsText,
			wrongAnsGetText, wrongAnsText, unansGetText, unansText;

	private Button advanceButton;

	private StudentApi presenter;

	/**
	 * Stays null until a response with status 1 arrives, so taps on the strength or weakness tab
	 * before then change only the tab styling.
	 */
	private TestResultData testResult;

	private RecyclerView topicRecycler, answerRecycler;
	private TextView emptyText, emptyAnswerText;
	private RelativeLayout emptyLayout;

	/**
	 * Filled by sortAnswers on each successful load; until then they are the empty lists from
	 * initViews.
	 */
	private List<TestResultData.Data.AnswerKey> rightAnswers, wrongAnswers, skippedAnswers;

	/**
	 * Used as the request id when the intent has no "result_id" extra.
	 */
	private int resultId = 24;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_test_analytics;
	}

	@Override
	public void initViews() {
		presenter = new StudentApi(this);

		// The hasExtra guard keeps the field's starting value when the caller passes no id.
		if (getIntent().hasExtra("result_id"))
			resultId = getIntent().getIntExtra("result_id", 0);

		// Created here so that onClick's size() checks on these lists cannot throw before a result
		// has loaded.
		rightAnswers = new ArrayList<>();
		wrongAnswers = new ArrayList<>();
		skippedAnswers = new ArrayList<>();
	}

	@Override
	public void setupListeners() {
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		strengthTab = (LinearLayout) findViewById(R.id.lnrStrength);
		weaknessTab = (LinearLayout) findViewById(R.id.lnrWeakness);
		performanceTab = (LinearLayout) findViewById(R.id.lnrPerformance);
		answerKeyTab = (LinearLayout) findViewById(R.id.lnrAnswerKey);

		bottomLayout = (LinearLayout) findViewById(R.id.lnrBottom);
		dataLayout = (LinearLayout) findViewById(R.id.lnrData);
		answersLayout = (RelativeLayout) findViewById(R.id.rlAnswers);

		strengthLabel = (TextView) findViewById(R.id.txtStrength);
		weaknessLabel = (TextView) findViewById(R.id.txtWeakness);
		performanceLabel = (TextView) findViewById(R.id.txtPerformance);
		answerKeyLabel = (TextView) findViewById(R.id.txtAnswerKey);

		totalGetText = (TextView) findViewById(R.id.txtTotalGet);
		totalText = (TextView) findViewById(R.id.txtTotal);
		rightAnsGetText = (TextView) findViewById(R.id.txtRightAnsGet);
		rightAnsText = (TextView) findViewById(R.id.txtRightAns);
		wrongAnsGetText = (TextView) findViewById(R.id.txtWrongAnsGet);
		wrongAnsText = (TextView) findViewById(R.id.txtWrongAns);
		unansGetText = (TextView) findViewById(R.id.txtUnansGet);
		unansText = (TextView) findViewById(R.id.txtUnans);

		topicRecycler = (RecyclerView) findViewById(R.id.recyclerView);
		answerRecycler = (RecyclerView) findViewById(R.id.recyclerViewAns);
		emptyText = (TextView) findViewById(R.id.txtEmpty);
		emptyLayout = (RelativeLayout) findViewById(R.id.rlEmpty);
		emptyAnswerText = (TextView) findViewById(R.id.txtEmptyAns);

		advanceButton = (Button) findViewById(R.id.btnAdvance);

		// Adapter swaps on these lists do not change the recycler's own size, so a full relayout
		// can be skipped.
		topicRecycler.setHasFixedSize(true);
		answerRecycler.setHasFixedSize(true);
		topicRecycler.setLayoutManager(new LinearLayoutManager(this));
		answerRecycler.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	public void setupData() {
		// The action bar exists only after setSupportActionBar in setupListeners, so
		// setupListeners must run before this method.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getIntent().getStringExtra("test_name"));
		}

		// Starts on the performance panel with the answer sub-tabs hidden, the same state the
		// lnrPerformance branch restores.
		bottomLayout.setVisibility(View.VISIBLE);
		dataLayout.setVisibility(View.VISIBLE);
		answersLayout.setVisibility(View.GONE);

		findViewById(R.id.lnrAnsTab).setVisibility(View.GONE);
		findViewById(R.id.viewAnsTab).setVisibility(View.GONE);

		// Only starts the request; the summary and lists are filled later in onResultLoaded.
		loadResult();
	}

	@Override
	public void setupToolbar() {
		// Registers clicks on the views found in setupListeners, so that method must have run
		// first.
		strengthTab.setOnClickListener(this);
		weaknessTab.setOnClickListener(this);
		performanceTab.setOnClickListener(this);
		answerKeyTab.setOnClickListener(this);

		advanceButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each pair of tabs highlights the tapped tab and clears the other one's background by
		// passing resource 0.
		switch (v.getId()) {
		case R.id.lnrStrength:
			strengthTab.setBackgroundResource(R.drawable.bg_left_tab_red);
			strengthLabel.setTextColor(getResources().getColor(R.color.white));
			weaknessTab.setBackgroundResource(0);
			weaknessLabel.setTextColor(getResources().getColor(
					R.color.gray_text));

			// The empty state is chosen from the ungrouped strong_area list. That list is enough
			// to decide, because groupAreasByChapter adds one grouped row for each distinct
			// chapter, so a non-empty strong_area gives a non-empty strong_area1.
			if (testResult != null) {
				if (testResult.Data == null || testResult.Data.strong_area == null || testResult.Data.strong_area.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText(R.string.no_strengths);
					emptyText.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(R.mipmap.no_strength),
							null, null);
					topicRecycler.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.GONE);
					topicRecycler.setVisibility(View.VISIBLE);
					// DPT results show the chapter-grouped list, and other results show the raw
					// per-topic list.
					if (testResult.Data.quiz.isDpt)
						topicRecycler.setAdapter(new WeakAreaAdapter(
								testResult.Data.strong_area1, true));
					else
						topicRecycler.setAdapter(new WeakAreaAdapter(
								testResult.Data.strong_area, false));
				}
			}
			break;

		case R.id.lnrWeakness:
			strengthTab.setBackgroundResource(0);
			strengthLabel.setTextColor(getResources().getColor(
					R.color.gray_text));
			weaknessTab.setBackgroundResource(R.drawable.bg_right_tab_red);
			weaknessLabel
					.setTextColor(getResources().getColor(R.color.white));

			if (testResult != null) {
				if (testResult.Data == null || testResult.Data.weak_area == null || testResult.Data.weak_area.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText(R.string.no_weaknesses);
					emptyText.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(R.mipmap.no_weekness),
							null, null);
					topicRecycler.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.GONE);
					topicRecycler.setVisibility(View.VISIBLE);
					if (testResult.Data.quiz.isDpt)
						topicRecycler.setAdapter(new WeakAreaAdapter(
								testResult.Data.weak_area1, true));
					else
						topicRecycler.setAdapter(new WeakAreaAdapter(
								testResult.Data.weak_area, false));
				}
			}
			break;

		// No adapter is set here, so answerRecycler keeps whichever answer list was shown last;
		// after a load that is the right answers set in bindSummary.
		case R.id.lnrAnswerKey:
			performanceTab.setBackgroundResource(0);
			performanceLabel.setTextColor(getResources().getColor(
					R.color.gray_text));
			answerKeyTab.setBackgroundResource(R.drawable.bg_right_tab_red);
			answerKeyLabel.setTextColor(getResources().getColor(R.color.white));

			bottomLayout.setVisibility(View.GONE);
			dataLayout.setVisibility(View.GONE);
			answersLayout.setVisibility(View.VISIBLE);

			findViewById(R.id.lnrAnsTab).setVisibility(View.VISIBLE);
			findViewById(R.id.viewAnsTab).setVisibility(View.VISIBLE);
			break;

		case R.id.lnrPerformance:
			performanceTab.setBackgroundResource(R.drawable.bg_left_tab_red);
			performanceLabel
					.setTextColor(getResources().getColor(R.color.white));
			answerKeyTab.setBackgroundResource(0);
			answerKeyLabel.setTextColor(getResources().getColor(
					R.color.gray_text));

			bottomLayout.setVisibility(View.VISIBLE);
			dataLayout.setVisibility(View.VISIBLE);
			answersLayout.setVisibility(View.GONE);

			findViewById(R.id.lnrAnsTab).setVisibility(View.GONE);
			findViewById(R.id.viewAnsTab).setVisibility(View.GONE);
			break;

		// The indicator views switch between VISIBLE and INVISIBLE rather than GONE, so the
		// sub-tab row keeps its layout when the selection moves.
		case R.id.lnrRightAnswer:
			findViewById(R.id.viewRightAnswer).setVisibility(View.VISIBLE);
			findViewById(R.id.viewWrongAnswer).setVisibility(View.INVISIBLE);
			findViewById(R.id.viewSkipAnswer).setVisibility(View.INVISIBLE);

			if (rightAnswers == null || rightAnswers.size() == 0) {
				emptyAnswerText.setVisibility(View.VISIBLE);
				answerRecycler.setVisibility(View.GONE);
			} else {
				emptyAnswerText.setVisibility(View.GONE);
				answerRecycler.setVisibility(View.VISIBLE);
				answerRecycler.setAdapter(new AnswerKeyAdapter(this,
						rightAnswers));
			}
			break;

		case R.id.lnrWrongAnswer:
			findViewById(R.id.viewRightAnswer).setVisibility(View.INVISIBLE);
			findViewById(R.id.viewWrongAnswer).setVisibility(View.VISIBLE);
			findViewById(R.id.viewSkipAnswer).setVisibility(View.INVISIBLE);

			if (wrongAnswers.size() == 0) {
				emptyAnswerText.setVisibility(View.VISIBLE);
				answerRecycler.setVisibility(View.GONE);
			} else {
				emptyAnswerText.setVisibility(View.GONE);
				answerRecycler.setVisibility(View.VISIBLE);
				answerRecycler.setAdapter(new AnswerKeyAdapter(this,
						wrongAnswers));
			}
			break;

		case R.id.lnrSkipAnswer:
			findViewById(R.id.viewRightAnswer).setVisibility(View.INVISIBLE);
			findViewById(R.id.viewWrongAnswer).setVisibility(View.INVISIBLE);
			findViewById(R.id.viewSkipAnswer).setVisibility(View.VISIBLE);

			if (skippedAnswers.size() == 0) {
				emptyAnswerText.setVisibility(View.VISIBLE);
				answerRecycler.setVisibility(View.GONE);
			} else {
				emptyAnswerText.setVisibility(View.GONE);
				answerRecycler.setVisibility(View.VISIBLE);
				answerRecycler.setAdapter(new AnswerKeyAdapter(this,
						skippedAnswers));
			}
			break;

		// Navigation happens only after a result with Data has loaded; putExtra accepts the result
		// object only if TestResultData is Serializable or Parcelable.
		case R.id.btnAdvance:
			if (testResult != null && testResult.Data != null)
				startActivity(new Intent(TestAnalyticsActivity.this,
						AdvanceTestAnalyticsActivity.class).putExtra("data",
						testResult));
			break;
		}
	}


	/**
	 * The loading indicator shown here is hidden at the start of onResultLoaded, which the lambda
	 * calls with the API response.
	 */
	private void loadResult() {
		showLoading();
		presenter.getTestResult(resultId,
				(ApiResponse response) -> onResultLoaded(response));
	}

	private void onResultLoaded(ApiResponse response) {
		hideLoading();

		// Success needs both status 1 and a non-null result, which is then cast to TestResultData.
		if (response.status == 1 && response.result != null) {
			testResult = (TestResultData) response.result;

			// sortAnswers and groupAreasByChapter must run before bindSummary, which reads the
			// answer list sizes and, for DPT results, strong_area1.
			if (testResult.Data != null) {
				sortAnswers();
				if (testResult.Data.quiz.isDpt)
					groupAreasByChapter();
				bindSummary();
			}

			// The panels and the advance button are shown even when Data is null; in that case the
			// summary is left unfilled.
			findViewById(R.id.lnrTop).setVisibility(View.VISIBLE);
			findViewById(R.id.lnrBottom).setVisibility(View.VISIBLE);
			advanceButton.setVisibility(View.VISIBLE);
			findViewById(R.id.viewEmpty).setVisibility(View.GONE);

		} else {
			// On failure the server message is shown when it has one, and otherwise a generic
			// error string is shown.
			if (!TextUtils.isEmpty(response.message))
				showMessage(response.message);
			else
				showMessageRes(R.string.internal_server_error);

			findViewById(R.id.lnrTop).setVisibility(View.GONE);
			findViewById(R.id.lnrBottom).setVisibility(View.GONE);
			advanceButton.setVisibility(View.GONE);
			findViewById(R.id.viewEmpty).setVisibility(View.VISIBLE);
			// The empty view picks its text by comparing the message with string resources; the
			// no-internet and time-out cases share one icon, and any other message falls back to
			// the no-data text.
			if (!TextUtils.isEmpty(response.message)
					&& response.message
							.equals(getString(R.string.no_internet_connection))) {
				((TextView) findViewById(R.id.txtEmpty1))
						.setText(R.string.no_internet_connection);
				emptyText
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.mipmap.no_internet), null, null);
			} else if (!TextUtils.isEmpty(response.message)
					&& response.message
							.equals(getString(R.string.time_out))) {
				((TextView) findViewById(R.id.txtEmpty1))
						.setText(R.string.time_out);
				emptyText
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.mipmap.no_internet), null, null);
			} else {
				((TextView) findViewById(R.id.txtEmpty1))
						.setText(R.string.no_analytics_data);
				emptyText.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.mipmap.analytics), null,
						null);
			}
		}
	}

	// Groups strong and weak areas by chapter, collecting their topics
	private void groupAreasByChapter() {
		// chapterId runs parallel to the grouped list: index pos in chapterId is the index of that
		// chapter's row. For example, the entries (chapter 5, topic a), (chapter 7, b), (chapter
		// 5, c) give chapterId ["5","7"] and two rows, with topics [a,c] and [b].
		List<String> chapterId = new ArrayList<String>();

		testResult.Data.strong_area1 = new ArrayList<TestResultData.Data.Weak_area>();
		testResult.Data.weak_area1 = new ArrayList<TestResultData.Data.Weak_area>();
		for (int i = 0; testResult.Data.strong_area != null && i < testResult.Data.strong_area.size(); i++) {
			// Chapter ids are compared as strings, built by appending "" to the id.
			if ((chapterId).contains(testResult.Data.strong_area.get(i).chapter.id + "")) {
				int pos = (chapterId).indexOf(testResult.Data.strong_area.get(i).chapter.id + "");
				if (testResult.Data.strong_area1.get(pos).topics == null)
					testResult.Data.strong_area1.get(pos).topics = new ArrayList<>();
				testResult.Data.strong_area1.get(pos).topics.add(testResult.Data.strong_area.get(i).topic);
			} else {
				// The first entry of each chapter becomes the grouped row itself, not a copy, so
				// its topics list also changes inside strong_area.
				chapterId.add(testResult.Data.strong_area.get(i).chapter.id + "");
				if (testResult.Data.strong_area.get(i).topics == null)
					testResult.Data.strong_area.get(i).topics = new ArrayList<>();
				testResult.Data.strong_area.get(i).topics.add(testResult.Data.strong_area.get(i).topic);
				testResult.Data.strong_area1.add(testResult.Data.strong_area.get(i));
			}
		}

		// The id list is cleared so that weak-area indices match positions in weak_area1, which
		// starts empty.
		chapterId.clear();
		for (int i = 0; testResult.Data.weak_area != null && i < testResult.Data.weak_area.size(); i++) {
			if ((chapterId).contains(testResult.Data.weak_area.get(i).chapter.id + "")) {
				int pos = (chapterId).indexOf(testResult.Data.weak_area.get(i).chapter.id + "");
				if (testResult.Data.weak_area1.get(pos).topics == null)
					testResult.Data.weak_area1.get(pos).topics = new ArrayList<>();
				testResult.Data.weak_area1.get(pos).topics.add(testResult.Data.weak_area.get(i).topic);
			} else {
				chapterId.add(testResult.Data.weak_area.get(i).chapter.id + "");
				if (testResult.Data.weak_area.get(i).topics == null)
					testResult.Data.weak_area.get(i).topics = new ArrayList<>();
				testResult.Data.weak_area.get(i).topics.add(testResult.Data.weak_area.get(i).topic);
				testResult.Data.weak_area1.add(testResult.Data.weak_area.get(i));
			}
		}
	}

	// Shuffles each question's options and sorts answers into right, wrong and skipped
	private void sortAnswers() {
		// Fresh lists mean a repeated load does not append duplicates to earlier results.
		rightAnswers = new ArrayList<>();
		wrongAnswers = new ArrayList<>();
		skippedAnswers = new ArrayList<>();

		int i = 0;
		String rightAns;
		List<String> list = new ArrayList<>();
		// Each question in answerKey is handled once, in order, and answerKey must be non-null.
		while (i < testResult.Data.answerKey.size()) {
			// The correct option's text is captured before the shuffle, so the letter can be found
			// again afterwards. A letter outside A to D is treated as option four.
			switch (testResult.Data.answerKey.get(i).correct_option) {
			case "A":
				rightAns = testResult.Data.answerKey.get(i).option_one;
				break;

			case "B":
				rightAns = testResult.Data.answerKey.get(i).option_two;
				break;

			case "C":
				rightAns = testResult.Data.answerKey.get(i).option_three;
				break;

			case "D":
				rightAns = testResult.Data.answerKey.get(i).option_four;
				break;

			default:
				rightAns = testResult.Data.answerKey.get(i).option_four;
			}

			// One list is reused for every question, so it is cleared before each question's four
			// options are added.
			list.clear();
			list.add(testResult.Data.answerKey.get(i).option_one);
			list.add(testResult.Data.answerKey.get(i).option_two);
			list.add(testResult.Data.answerKey.get(i).option_three);
			list.add(testResult.Data.answerKey.get(i).option_four);

			// After the shuffle the correct letter is rebuilt by matching text. For example,
			// correct "B" with text "Paris" and a shuffled order [Rome, Lyon, Paris, Nice] gives
			// option_three = "Paris" and correct_option "C".
			Collections.shuffle(list);
			testResult.Data.answerKey.get(i).option_one = list.get(0);
			testResult.Data.answerKey.get(i).option_two = list.get(1);
			testResult.Data.answerKey.get(i).option_three = list.get(2);
			testResult.Data.answerKey.get(i).option_four = list.get(3);

			// When two options share the same text, the earliest matching letter wins. rightAns
			// must be non-null, because equals is called on it.
			if(rightAns.equals(testResult.Data.answerKey.get(i).option_one))
				testResult.Data.answerKey.get(i).correct_option = "A";
			else if(rightAns.equals(testResult.Data.answerKey.get(i).option_two))
				testResult.Data.answerKey.get(i).correct_option = "B";
			else if(rightAns.equals(testResult.Data.answerKey.get(i).option_three))
				testResult.Data.answerKey.get(i).correct_option = "C";
			else
				testResult.Data.answerKey.get(i).correct_option = "D";

			// Question numbers are 1-based and follow the order of answerKey, not the shuffled
			// options.
			testResult.Data.answerKey.get(i).questionNumber = i+1;

			// Checks are made in order: a skip flag of 1 wins, then mark 1 counts as right, then a
			// non-empty ans counts as wrong. For example, mark 0 with an empty ans falls through
			// to skipped.
			if (testResult.Data.answerKey.get(i).is_skipped == 1)
				skippedAnswers.add(testResult.Data.answerKey.get(i));
			else if (testResult.Data.answerKey.get(i).mark == 1)
				rightAnswers.add(testResult.Data.answerKey.get(i));
			else if (!TextUtils.isEmpty(testResult.Data.answerKey.get(i).ans))
				wrongAnswers.add(testResult.Data.answerKey.get(i));
			else
				skippedAnswers.add(testResult.Data.answerKey.get(i));
			i++;
		}
	}

	/**
	 * DPT results show marks and answer counts, each out of the total. Other results reuse the
	 * same three slots for the class average, the highest score and the lowest score from
	 * graphData, and relabel them.
	 */
	private void bindSummary() {
		if (testResult.Data.quiz.isDpt) {
			totalGetText.setText("" + testResult.Data.correctMark);
			totalText.setText(String.format(getString(R.string.out_of),
					testResult.Data.totalMarks));

			rightAnsGetText.setText("" + testResult.Data.totalCorrectAnswers);
			rightAnsText.setText(String.format(getString(R.string.out_of),
					testResult.Data.totalQuestions));

			wrongAnsGetText.setText("" + testResult.Data.totalWrongAnswers);
			wrongAnsText.setText(String.format(getString(R.string.out_of),
					testResult.Data.totalQuestions));

			unansGetText.setText("" + testResult.Data.totalUnanswerd);
			unansText.setText(String.format(getString(R.string.out_of),
					testResult.Data.totalQuestions));

			((TextView) findViewById(R.id.txtLabel1))
					.setText(R.string.total_marks);
			((TextView) findViewById(R.id.txtLabel2))
					.setText(R.string.right_answers);
			((TextView) findViewById(R.id.txtLabel3))
					.setText(R.string.wrong_answers);
			((TextView) findViewById(R.id.txtLabel4))
					.setText(R.string.unanswered);
		} else {
			totalGetText.setText("" + testResult.Data.correctMark);
			totalText.setText(String.format(getString(R.string.out_of),
					testResult.Data.totalMarks));

			rightAnsGetText.setText("" + testResult.Data.graphData.avgClassScore);
			// The "out of" texts hidden here are never set visible again in this class.
			rightAnsText.setVisibility(View.GONE);

			wrongAnsGetText.setText("" + testResult.Data.graphData.highScore);
			wrongAnsText.setVisibility(View.GONE);

			unansGetText.setText("" + testResult.Data.graphData.lowScore);
			unansText.setVisibility(View.GONE);

			((TextView) findViewById(R.id.txtLabel1))
					.setText(R.string.my_score);
			((TextView) findViewById(R.id.txtLabel2))
					.setText(R.string.avg_class_score);
			((TextView) findViewById(R.id.txtLabel3))
					.setText(R.string.highest_score);
			((TextView) findViewById(R.id.txtLabel4))
					.setText(R.string.lowest_score);
		}

		// The strengths tab is the one selected by default, so its list fills topicRecycler first.
		// adapter stays null when the list it needs is missing, and that leads to the empty state
		// below.
		WeakAreaAdapter adapter=null;
			if (testResult.Data.quiz.isDpt) {
				if (testResult.Data.strong_area1 != null) {
					adapter =new WeakAreaAdapter(
							testResult.Data.strong_area1, testResult.Data.quiz.isDpt);
					topicRecycler.setAdapter(adapter);
				}
			} else {
				if (testResult.Data.strong_area != null) {
					adapter =new WeakAreaAdapter(
							testResult.Data.strong_area, testResult.Data.quiz.isDpt);
					topicRecycler.setAdapter(adapter);
				}
			}

			// A null adapter or one with zero rows shows the no-strengths message in place of the
			// list.
			if (adapter == null || adapter.getItemCount() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				emptyText.setText(R.string.no_strengths);
				emptyText
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.mipmap.no_strength), null, null);
				topicRecycler.setVisibility(View.GONE);
			}

		// The answer key panel opens on the right answers, the same list the lnrRightAnswer branch
		// shows.
		if (rightAnswers == null || rightAnswers.size() == 0) {
			emptyAnswerText.setVisibility(View.VISIBLE);
			answerRecycler.setVisibility(View.GONE);
		} else {
			emptyAnswerText.setVisibility(View.GONE);
			answerRecycler.setVisibility(View.VISIBLE);
			answerRecycler
					.setAdapter(new AnswerKeyAdapter(this, rightAnswers));
		}

		((TextView) findViewById(R.id.txtRightAnswer)).setText(String
				.format(getString(R.string.right_answers_count),
						rightAnswers.size()));
		((TextView) findViewById(R.id.txtWrongAnswer)).setText(String
				.format(getString(R.string.wrong_answers_count),
						wrongAnswers.size()));
		((TextView) findViewById(R.id.txtSkipAnswer)).setText(String
				.format(getString(R.string.skip_answers_count),
						skippedAnswers.size()));
	}
}
