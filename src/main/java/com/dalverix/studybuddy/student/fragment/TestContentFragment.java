/*
 * Shows one multiple-choice test question with four HTML options in web views and lets the student
 * select or clear one. The question comes from the arguments, and loadContent renders it and
 * highlights any answer already stored. Taps on an option row, or on its web view through
 * touchListener, reach onClick and selectOption, which update testData.answer, re-highlight
 * through highlightSelectedOption and report the choice to the OptionSelectListener. Long presses
 * on all five web views are consumed.
 */
package com.dalverix.studybuddy.student.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.TestData;
import com.dalverix.studybuddy.utils.AppUtility;

public class TestContentFragment extends BaseFragment implements View.OnClickListener {
    private TextView questionCountText, optionALabel, optionBLabel, optionCLabel, optionDLabel;
    private WebView questionWebView, option1WebView, option2WebView, option3WebView, option4WebView;
    private LinearLayout option1Layout, option2Layout, option3Layout, option4Layout;
    private TestData.Data testData;
    /**
     * selectOption calls this on every accepted tap, so it must be set before the option rows can
     * be clicked.
     */
    private OptionSelectListener optionSelectListener;

    /**
     * position is the question's zero-based index, shown to the user as that number plus one.
     */
    public static Fragment newInstance(int position, TestData.Data data) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("data", data);
        TestContentFragment fragment = new TestContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOptionSelectListener(OptionSelectListener optionSelectListener) {
        this.optionSelectListener = optionSelectListener;
    }

    private int getPosition() {
        return getArguments().getInt("position");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_test_content;
    }

    @Override
    public void initData() {
        testData = (TestData.Data) getArguments().getSerializable("data");
    }

    @Override
    public void initViews(View parentView) {
        questionCountText = parentView.findViewById(R.id.txtQuestionCount);
        questionWebView = parentView.findViewById(R.id.webQuestion);
        option1WebView = parentView.findViewById(R.id.webOption1);
        option2WebView = parentView.findViewById(R.id.webOption2);
        option3WebView = parentView.findViewById(R.id.webOption3);
        option4WebView = parentView.findViewById(R.id.webOption4);
        setupWebView(questionWebView);
        setupWebView(option1WebView);
        setupWebView(option2WebView);
        setupWebView(option3WebView);
        setupWebView(option4WebView);
        optionALabel = parentView.findViewById(R.id.txtOptionA);
        optionBLabel = parentView.findViewById(R.id.txtOptionB);
        optionCLabel = parentView.findViewById(R.id.txtOptionC);
        optionDLabel = parentView.findViewById(R.id.txtOptionD);
        option1Layout = parentView.findViewById(R.id.lnrOption1);
        option2Layout = parentView.findViewById(R.id.lnrOption2);
        option3Layout = parentView.findViewById(R.id.lnrOption3);
        option4Layout = parentView.findViewById(R.id.lnrOption4);
    }

    /**
     * Applied to the question and all four options: JavaScript on, scrollbars hidden, and text
     * drawn at 75 percent zoom.
     */
    private void setupWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setTextZoom(75);
    }

    @Override
    public void loadContent() {
        // E.g. position 0 shows "Question 1".
        questionCountText.setText("Question " + (getPosition() + 1));
        // Each block is wrapped by wrapHtml and loaded as UTF-8 HTML with no base URL.
        questionWebView.loadDataWithBaseURL(null,
                AppUtility.wrapHtml(testData.question), "text/html", "UTF-8", null);
        option1WebView.loadDataWithBaseURL(null,
                AppUtility.wrapHtml(testData.optionOne), "text/html", "UTF-8", null);
        option2WebView.loadDataWithBaseURL(null,
                AppUtility.wrapHtml(testData.optionTwo), "text/html", "UTF-8", null);
        option3WebView.loadDataWithBaseURL(null,
                AppUtility.wrapHtml(testData.optionThree), "text/html", "UTF-8", null);
        option4WebView.loadDataWithBaseURL(null,
                AppUtility.wrapHtml(testData.optionFour), "text/html", "UTF-8", null);
        // Shows the highlight for any answer already stored on testData.
        highlightSelectedOption();
    }

    @Override
    public void onReady() {
        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        option3Layout.setOnClickListener(this);
        option4Layout.setOnClickListener(this);
        // The web views would otherwise take taps meant for the rows, so touchListener passes the
        // finger lift on as a click on the row.
        option1WebView.setOnTouchListener(touchListener);
        option2WebView.setOnTouchListener(touchListener);
        option3WebView.setOnTouchListener(touchListener);
        option4WebView.setOnTouchListener(touchListener);
        questionWebView.setOnLongClickListener(longClickListener);
        option1WebView.setOnLongClickListener(longClickListener);
        option2WebView.setOnLongClickListener(longClickListener);
        option3WebView.setOnLongClickListener(longClickListener);
        option4WebView.setOnLongClickListener(longClickListener);
    }

    @Override
    public void onClick(View view) {
        if (view == option1Layout) {
            selectOption(1);
        } else if (view == option2Layout) {
            selectOption(2);
        } else if (view == option3Layout) {
            selectOption(3);
        } else if (view == option4Layout) {
            selectOption(4);
        }
    }

    private void selectOption(int id) {
        // Without network the answer is left unchanged and only a toast is shown.
        if (AppUtility.isNetworkAvailable(getActivity())) {
            // Tapping the already selected option clears the answer
            if (!TextUtils.isEmpty(testData.answer)) {
                // E.g. with answer "2", tapping 2 sets "0" and the listener gets 0 and ""; tapping
                // 3 sets "3" and it gets 3 and the HTML of optionThree.
                if (AppUtility.parseIntSafe(testData.answer) == id) {
                    testData.answer = "0";
                } else {
                    testData.answer = id + "";
                }
            } else {
                testData.answer = id + "";
            }
            String answer = highlightSelectedOption();
            optionSelectListener.onOptionSelected(AppUtility.parseIntSafe(testData.answer), answer);
        } else {
            showToast(R.string.no_internet_connection);
        }
    }

    /**
     * Resets all four rows and labels to gray, then turns green the one matching an answer of 1 to
     * 4 and returns that option's HTML. "0", empty or any other value leaves all four gray and
     * returns "".
     */
    private String highlightSelectedOption() {
        String answer = "";
        option1Layout.setBackgroundResource(R.drawable.bg_gray_rounded);
        option2Layout.setBackgroundResource(R.drawable.bg_gray_rounded);
        option3Layout.setBackgroundResource(R.drawable.bg_gray_rounded);
        option4Layout.setBackgroundResource(R.drawable.bg_gray_rounded);
        optionALabel.setBackgroundResource(R.drawable.ans_gray_circle);
        optionBLabel.setBackgroundResource(R.drawable.ans_gray_circle);
        optionCLabel.setBackgroundResource(R.drawable.ans_gray_circle);
        optionDLabel.setBackgroundResource(R.drawable.ans_gray_circle);
        if (!TextUtils.isEmpty(testData.answer)) {
            switch (AppUtility.parseIntSafe(testData.answer)) {
                case 1:
                    option1Layout.setBackgroundResource(R.drawable.bg_gray_rounded_green);
                    optionALabel.setBackgroundResource(R.drawable.ans_green_circle);
                    answer = testData.optionOne;
                    break;
                case 2:
                    option2Layout.setBackgroundResource(R.drawable.bg_gray_rounded_green);
                    optionBLabel.setBackgroundResource(R.drawable.ans_green_circle);
                    answer = testData.optionTwo;
                    break;
                case 3:
                    option3Layout.setBackgroundResource(R.drawable.bg_gray_rounded_green);
                    optionCLabel.setBackgroundResource(R.drawable.ans_green_circle);
                    answer = testData.optionThree;
                    break;
                case 4:
                    option4Layout.setBackgroundResource(R.drawable.bg_gray_rounded_green);
                    optionDLabel.setBackgroundResource(R.drawable.ans_green_circle);
                    answer = testData.optionFour;
                    break;
            }
        }
        return answer;
    }

    // Forwards a tap on an option's web view to its enclosing option row
    private static final View.OnTouchListener touchListener = (v, event) -> {
        // Only ACTION_UP triggers the click, and returning false lets the web view still handle
        // the event. The web view's direct parent must be the option row for onClick to recognise
        // it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                ((View) v.getParent()).performClick();
                break;
        }
        return false;
    };

    /**
     * Returning true marks each long press as handled, so the web views get no default long-press
     * action.
     */
    private static boolean consumeLongClick(View v){
        return true;
    }

    private final View.OnLongClickListener longClickListener = (v) -> consumeLongClick(v);

    public interface OptionSelectListener {
        void onOptionSelected(int id, String answer);
    }
}
