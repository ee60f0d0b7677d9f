/*
 * Builds the question navigator of a test. Each row renders one question's HTML in a WebView,
 * shows a 1-based number, and colours a dot behind that number by the question's state. Tapping a
 * row, including a tap that lands on the WebView, calls TestActivity.jumpToQuestion with that
 * row's position, so the context passed in must be a TestActivity. The touch and long-click
 * listeners are created once per adapter and shared by all rows.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.TestActivity;
import com.dalverix.studybuddy.student.model.TestData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class QuestionPaperAdapter extends RecyclerView.Adapter<QuestionPaperAdapter.QuestionViewHolder> {

    /**
     * A single instance is reused for every row's WebView; it holds no per-row state and finds its
     * row through the view it receives.
     */
    private final View.OnTouchListener touchListener = (view, motionEvent) -> handleTouch(view, motionEvent);

    private final View.OnLongClickListener longClickListener = view -> handleLongClick(view);

    private final List<TestData.Data> questions;
    private final Context context;

    public QuestionPaperAdapter(Context context, List<TestData.Data> questions) {
        this.questions = questions;
        this.context = context;
    }

    // Consumes long presses so the WebView does not start text selection
    private static boolean handleLongClick(View o) {
        return true;
    }

    // Forwards a tap on the WebView to the row so its click listener fires
    private static boolean handleTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                ((View) view.getParent().getParent()).performClick();
                break;
        }

        // Returning false leaves the event unconsumed, so the WebView still handles the touch
        // itself and long-press detection still reaches the long-click listener.
        return false;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_question_paper, parent, false);
        return new QuestionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, final int position) {
        // The question is wrapped by AppUtility.wrapHtml and loaded as UTF-8 HTML with no base
        // URL, so relative links in it have nothing to resolve against.
        holder.questionWeb.loadDataWithBaseURL(null, AppUtility.wrapHtml(questions.get(position).question), "text/html", "UTF-8", null);
        // The display number is 1-based: position 0 shows the test_que string followed by 1.
        holder.countText.setText(context.getString(R.string.test_que) + (position + 1));

        // States are checked in priority order: flagged, then answered (non-empty ans), then
        // skipped, and pink otherwise. A question that is both flagged and answered therefore
        // shows yellow, and one that is answered and also marked skipped shows green.
        if (AppUtility.parseBooleanSafe(questions.get(position).isFlagged)) {
            holder.countText.setBackground(AppUtility.createColorDot(context.getResources().getColor(R.color.yellow)));
        } else if (!TextUtils.isEmpty(questions.get(position).ans)) {
            holder.countText.setBackground(AppUtility.createColorDot(context.getResources().getColor(R.color.green_)));
        } else if (AppUtility.parseBooleanSafe(questions.get(position).isSkipped)) {
            holder.countText.setBackground(AppUtility.createColorDot(context.getResources().getColor(R.color.blue_dark)));
        } else {
            holder.countText.setBackground(AppUtility.createColorDot(context.getResources().getColor(R.color.pink)));
        }
        // The lambda captures the position from this bind, and jumpToQuestion receives that value
        // when the row is tapped.
        holder.mainLayout.setOnClickListener(view -> onItemClicked(position, view));
        holder.questionWeb.setOnTouchListener(touchListener);
        holder.questionWeb.setOnLongClickListener(longClickListener);
    }

    /**
     * The cast throws ClassCastException if the adapter was built with any context other than a
     * TestActivity.
     */
    private void onItemClicked(int position, View view) {
        ((TestActivity) context).jumpToQuestion(position);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }


    /**
     * Sets up the WebView once per holder: JavaScript is enabled, a WebChromeClient is attached
     * and scrollbars are hidden. These settings carry over to every question the recycled holder
     * later shows.
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        final TextView countText;
        final WebView questionWeb;
        final LinearLayout mainLayout;

        QuestionViewHolder(View itemView) {
            super(itemView);
            this.countText = (TextView) itemView.findViewById(R.id.txtQuestionCount);
            this.questionWeb = (WebView) itemView.findViewById(R.id.webQuestion);
            this.mainLayout = (LinearLayout) itemView.findViewById(R.id.lnrMain);
            questionWeb.getSettings().setJavaScriptEnabled(true);
            questionWeb.setWebChromeClient(new WebChromeClient());
            questionWeb.setVerticalScrollBarEnabled(false);
            questionWeb.setHorizontalScrollBarEnabled(false);
        }
    }
}
