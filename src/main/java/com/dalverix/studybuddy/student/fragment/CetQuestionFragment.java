/*
 * Shows one multiple-choice question and four options, each rendered as HTML in its own WebView,
 * and records which option the student picks. newInstance stores the zero-based position and the
 * question data in the arguments, initData reads the data back, and initViews binds and configures
 * the views; loadContent needs both of those done first, because it fills the WebViews and colours
 * any stored answer. A tap on an option's WebView is passed to the parent layout's click, so it
 * reaches onClick and then submitAnswer. submitAnswer writes the choice into the shared
 * TestData.Data object, redraws the highlight and reports the choice through AnswerListener.
 */
package com.dalverix.studybuddy.student.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.CetTestActivity;
import com.dalverix.studybuddy.student.model.TestData;
import com.dalverix.studybuddy.utils.AppUtility;

public class CetQuestionFragment extends BaseFragment implements View.OnClickListener {
    private TextView questionCountView;
    private WebView questionView, option1WebView, option2WebView, option3WebView, option4WebView;
    private LinearLayout option1Layout, option2Layout, option3Layout, option4Layout;
    private TextView optionATextView, optionBTextView, optionCTextView, optionDTextView;
    private AnswerListener answerListener;
    /**
     * Holds the question HTML, the four option HTML strings and the chosen answer as a string from
     * "1" to "4"; submitAnswer changes answer on this same object.
     */
    private TestData.Data testData;
    /**
     * The one touchListener instance serves all four option WebViews and shares these fields; each
     * ACTION_DOWN resets them, so a gesture starts from its own values.
     */
    private float touchDownX, touchDownY;
    private boolean touchIsTap;

    // Forwards a tap on an option's WebView to the enclosing option layout
    private final View.OnTouchListener touchListener = (v, event) -> {
        // Touch slop is the movement in pixels, scaled for screen density, that still counts as a
        // tap; it is looked up again on every event.
        int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                touchIsTap = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 24 px, a press at x=100 that moves to x=130 is 30 px
                // away, so the gesture stops counting as a tap and cannot count again, even if the
                // finger comes back.
                if (Math.abs(event.getRawX() - touchDownX) > touchSlop
                        || Math.abs(event.getRawY() - touchDownY) > touchSlop) {
                    touchIsTap = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                // The release point is checked as well, so a gesture that ends out of range is not
                // a tap even if no ACTION_MOVE arrived to clear the flag.
                if (touchIsTap
                        && Math.abs(event.getRawX() - touchDownX) <= touchSlop
                        && Math.abs(event.getRawY() - touchDownY) <= touchSlop) {
                    ((View) v.getParent()).performClick();
                }
                break;

            default:
                break;
        }

        // Returning false leaves the event unconsumed, so the WebView still gets the touch and can
        // scroll. The click is only forwarded on ACTION_UP of a touch that stayed within the touch slop.
        return false;
    };

    // Swallows long presses so the WebView content cannot be selected
    private static boolean consumeLongClick(View view) {
        return true;
    }

    /**
     * One shared instance, attached to the question and to all four option WebViews in onReady.
     */
    private final View.OnLongClickListener longClickListener = CetQuestionFragment::consumeLongClick;

    /**
     * position is zero-based and is shown plus one; data goes into the Bundle as a Serializable.
     */
    public static Fragment newInstance(int position, TestData.Data data) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("data", data);
        Fragment fragment = new CetQuestionFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public void setAnswerListener(AnswerListener answerListener) {
        this.answerListener = answerListener;
    }

    private int getPosition() {
        // Assumes the fragment was built through newInstance; without arguments getArguments
        // returns null.
        return getArguments().getInt("position");
    }

    @Override
    public void initData() {
        testData = (TestData.Data) getArguments().getSerializable("data");
    }

    @Override
    public void initViews(View root) {
        questionCountView = (TextView) root.findViewById(R.id.txtQuestionCount);

        questionView = (WebView) root.findViewById(R.id.webQuestion);
        option1WebView = (WebView) root.findViewById(R.id.webOption1);
        option2WebView = (WebView) root.findViewById(R.id.webOption2);
        option3WebView = (WebView) root.findViewById(R.id.webOption3);
        option4WebView = (WebView) root.findViewById(R.id.webOption4);

        setupWebView(questionView);
        setupWebView(option1WebView);
        setupWebView(option2WebView);
        setupWebView(option3WebView);
        setupWebView(option4WebView);

        optionATextView = (TextView) root.findViewById(R.id.txtOptionA);
        optionBTextView = (TextView) root.findViewById(R.id.txtOptionB);
        optionCTextView = (TextView) root.findViewById(R.id.txtOptionC);
        optionDTextView = (TextView) root.findViewById(R.id.txtOptionD);
        option1Layout = (LinearLayout) root.findViewById(R.id.lnrOption1);
        option2Layout = (LinearLayout) root.findViewById(R.id.lnrOption2);
        option3Layout = (LinearLayout) root.findViewById(R.id.lnrOption3);
        option4Layout = (LinearLayout) root.findViewById(R.id.lnrOption4);
    }

    private void setupWebView(WebView webView) {
        // JavaScript is enabled for the HTML made by AppUtility.wrapHtml, and scroll bars are
        // hidden. A text zoom of 75 draws text at three quarters of the default size.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setTextZoom(75);
    }

    @Override
    public void loadContent() {
        // Position 0 shows "Question 1".
        questionCountView.setText("Question " + (getPosition() + 1));
        // A null base URL and a UTF-8 encoding are passed, so the wrapped HTML is loaded as inline
        // data.
        questionView.loadDataWithBaseURL(null, AppUtility.wrapHtml(testData.question), "text/html", "UTF-8", null);
        option1WebView.loadDataWithBaseURL(null, AppUtility.wrapHtml(testData.optionOne), "text/html", "UTF-8", null);
        option2WebView.loadDataWithBaseURL(null, AppUtility.wrapHtml(testData.optionTwo), "text/html", "UTF-8", null);
        option3WebView.loadDataWithBaseURL(null, AppUtility.wrapHtml(testData.optionThree), "text/html", "UTF-8", null);
        option4WebView.loadDataWithBaseURL(null, AppUtility.wrapHtml(testData.optionFour), "text/html", "UTF-8", null);

        // Colours an answer already stored in testData, so a question seen again shows the earlier
        // choice.
        highlightAnswer();
    }

    @Override
    public void onReady() {
        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);
        option3Layout.setOnClickListener(this);
        option4Layout.setOnClickListener(this);

        // onClick works by identity, so a forwarded tap only selects an option if each WebView's
        // direct parent is its matching option layout.
        option1WebView.setOnTouchListener(touchListener);
        option2WebView.setOnTouchListener(touchListener);
        option3WebView.setOnTouchListener(touchListener);
        option4WebView.setOnTouchListener(touchListener);

        // The question WebView takes only the long-press listener; it has no touch forwarding
        // because it is not an answer.
        questionView.setOnLongClickListener(longClickListener);
        option1WebView.setOnLongClickListener(longClickListener);
        option2WebView.setOnLongClickListener(longClickListener);
        option3WebView.setOnLongClickListener(longClickListener);
        option4WebView.setOnLongClickListener(longClickListener);
    }

    @Override
    public void onClick(View v) {
        // Maps the four layouts to answer numbers 1 to 4; any other view is ignored.
        if (v == option1Layout) {
            submitAnswer(1);
        }
        else if (v == option2Layout) {
            submitAnswer(2);
        }
        else if (v == option3Layout) {
            submitAnswer(3);
        }
        else if (v == option4Layout) {
            submitAnswer(4);
        }
    }

    private void submitAnswer(int ans) {
        // Offline, the tap is dropped: nothing is stored, the highlight stays and the listener is
        // not called.
        if (!AppUtility.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_internet_connection);
            return;
        }

        // Picking the option already stored leaves answer as it is, but the highlight is still
        // redrawn and the listener is still told.
        if (AppUtility.parseIntSafe(testData.answer) != ans) {
            testData.answer = "" + ans;
        }


        String fullAnswer = highlightAnswer();
        // If no listener was set, the one held by the host activity is used, so the host must be a
        // CetTestActivity or the cast throws ClassCastException.
        if (answerListener == null) {
            answerListener = ((CetTestActivity) getActivity()).answerListener;
        }
        // Sends the answer number and the chosen option's raw HTML, not the wrapped page.
        answerListener.onAnswerSelected(AppUtility.parseIntSafe(testData.answer), fullAnswer);
    }

    /**
     * Clears all four options back to gray first, then colours only the stored answer green, so
     * exactly one or none is marked. It returns that option's HTML, or an empty string when the
     * answer is not 1 to 4.
     */
    private String highlightAnswer() {
        String fullAnswer = "";
        option1Layout.setBackgroundResource(R.drawable.bg_gray_rounded);
        option2Layout.setBackgroundResource(R.drawable.bg_gray_rounded);
        option3Layout.setBackgroundResource(R.drawable.bg_gray_rounded);
        option4Layout.setBackgroundResource(R.drawable.bg_gray_rounded);
        optionATextView.setBackgroundResource(R.drawable.ans_gray_circle);
        optionBTextView.setBackgroundResource(R.drawable.ans_gray_circle);
        optionCTextView.setBackgroundResource(R.drawable.ans_gray_circle);
        optionDTextView.setBackgroundResource(R.drawable.ans_gray_circle);

        // Example: an answer of "3" turns option3Layout and circle C green and returns
        // optionThree.
        switch (AppUtility.parseIntSafe(testData.answer)) {
            case 1:
                option1Layout.setBackgroundResource(R.drawable.bg_gray_rounded_green);
                optionATextView.setBackgroundResource(R.drawable.ans_green_circle);
                fullAnswer = testData.optionOne;
                break;

            case 2:
                option2Layout.setBackgroundResource(R.drawable.bg_gray_rounded_green);
                optionBTextView.setBackgroundResource(R.drawable.ans_green_circle);
                fullAnswer = testData.optionTwo;
                break;

            case 3:
                option3Layout.setBackgroundResource(R.drawable.bg_gray_rounded_green);
                optionCTextView.setBackgroundResource(R.drawable.ans_green_circle);
                fullAnswer = testData.optionThree;
                break;

            case 4:
                option4Layout.setBackgroundResource(R.drawable.bg_gray_rounded_green);
                optionDTextView.setBackgroundResource(R.drawable.ans_green_circle);
                fullAnswer = testData.optionFour;
                break;

            default:
                break;
        }
        return fullAnswer;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cet_test_content;
    }

    /**
     * Receives the selected option number, 1 to 4, and that option's HTML.
     */
    public interface AnswerListener {
        void onAnswerSelected(int answer, String fullAnswer);
    }
}
