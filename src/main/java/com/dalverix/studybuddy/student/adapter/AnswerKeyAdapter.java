/*
 * Shows one answer-key card per TestResultData.Data.AnswerKey, rendering the question and its four
 * options as HTML in WebViews. It colours the A–D option markers by comparing the correct option
 * label with the submitted answer. Each bind resets the markers and the hint button before setting
 * them, because holders are reused for other rows. The hint button appears only when hints were
 * switched on through setHintsEnabled and the row has a non-empty answer_description; tapping it
 * opens a modal dialog that renders that description in another WebView. configureWebView holds
 * the settings shared by the card WebViews, applied once per holder, and by the dialog's WebView.
 */
package com.dalverix.studybuddy.student.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.TestResultData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnswerKeyAdapter extends RecyclerView.Adapter<AnswerKeyAdapter.AnswerKeyViewHolder> {
    private final Context context;
    private final List<TestResultData.Data.AnswerKey> answerKeys;
    /**
     * Off by default, and changing it does not rebind rows already shown, so it should be set
     * before the list is displayed.
     */
    private boolean hintsEnabled = false;
    /**
     * Returns true, marking each long press on the card WebViews as handled; one shared instance
     * serves all holders.
     */
    private final View.OnLongClickListener longClickListener = view -> true;

    public AnswerKeyAdapter(Context context, List<TestResultData.Data.AnswerKey> answerKeys) {
        this.context = context;
        this.answerKeys = answerKeys;
    }

    /**
     * Returns this so it can be chained straight after the constructor.
     */
    public AnswerKeyAdapter setHintsEnabled(boolean enabled) {
        this.hintsEnabled = enabled;
        return this;
    }

    @Override
    public AnswerKeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the XML root's layout params are
        // kept and RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_answers, parent, false);
        return new AnswerKeyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AnswerKeyViewHolder holder, int position) {
        // Set question number
        holder.questionCountView.setText("Q-" + answerKeys.get(position).questionNumber);

        // Load question and options
        holder.questionWebView.loadDataWithBaseURL(null, AppUtility.wrapHtml(answerKeys.get(position).question),
                "text/html", "UTF-8", null);
        holder.optionOneWebView.loadDataWithBaseURL(null, AppUtility.wrapHtml(answerKeys.get(position).option_one),
                "text/html", "UTF-8", null);
        holder.optionTwoWebView.loadDataWithBaseURL(null, AppUtility.wrapHtml(answerKeys.get(position).option_two),
                "text/html", "UTF-8", null);
        holder.optionThreeWebView.loadDataWithBaseURL(null, AppUtility.wrapHtml(answerKeys.get(position).option_three),
                "text/html", "UTF-8", null);
        holder.optionFourWebView.loadDataWithBaseURL(null, AppUtility.wrapHtml(answerKeys.get(position).option_four),
                "text/html", "UTF-8", null);

        // Determine correct and selected answers
        List<String> optionLabels = new ArrayList<>(Arrays.asList("A", "B", "C", "D"));
        // Option texts in the same A–D order as the labels, so an index found in either list names
        // the same marker.
        List<String> optionValues = new ArrayList<>(Arrays.asList(
                answerKeys.get(position).option_one,
                answerKeys.get(position).option_two,
                answerKeys.get(position).option_three,
                answerKeys.get(position).option_four));

        // The correct option is matched by label: "C" gives 2, while any other value, including
        // lower-case "c" or null, gives -1 and no marker turns green.
        int correctIndex = optionLabels.indexOf(answerKeys.get(position).correct_option);
        // The submitted answer is matched against each option's full text with equals, not by
        // label: if ans equals option_three the index is 2, if two options share a text the first
        // wins, and a text matching none gives -1.
        int selectedIndex = optionValues.indexOf(answerKeys.get(position).ans);

        // Handle different answer states
        if (answerKeys.get(position).is_skipped == 1 || selectedIndex == -1) {
            // Skipped rows, and answers that match no option, get only the green marker and no red
            // one.
            applyOptionColors(holder, correctIndex, -1);
        } else if (answerKeys.get(position).mark > 0) {
            // A positive mark also shows only the green marker.
            applyOptionColors(holder, correctIndex, -1);
        } else {
            // The chosen option is painted red after the correct one is painted green, so when
            // both indexes are equal the red marker wins.
            applyOptionColors(holder, correctIndex, selectedIndex);
        }

        // Show/hide hint button
        if (hintsEnabled) {
            // The button needs both the enabled flag and a non-empty description, and
            // TextUtils.isEmpty treats null and "" alike; visibility is set on every path so a
            // recycled holder does not keep the previous row's state.
            if(!TextUtils.isEmpty(answerKeys.get(position).answer_description)){
                holder.hintButton.setVisibility(View.VISIBLE);
            }else{
                holder.hintButton.setVisibility(View.GONE);
            }
        } else {
            holder.hintButton.setVisibility(View.GONE);
        }

        // The lambda captures the position passed to this bind, and the listener is replaced on
        // every bind, even when the button is hidden.
        holder.hintButton.setOnClickListener(v -> showAnswerDescription(position, v));
    }

    private void showAnswerDescription(int position, View view) {
        // Reads the description from the list at the tapped position and hands it to the dialog.
        showHintDialog(answerKeys.get(position).answer_description);
    }

    /**
     * Paints the four markers in three passes: all gray with black text, then green for
     * correctIndex, then red for selectedIndex. An index of -1 or above 3 matches no case and
     * leaves its pass without effect. The gray pass is required because a recycled holder still
     * carries the colours of the row it last showed.
     */
    private void applyOptionColors(AnswerKeyViewHolder holder, int correctIndex, int selectedIndex) {
        // Reset all options to default
        holder.optionATextView.setBackgroundResource(R.drawable.ans_gray_circle);
        holder.optionATextView.setTextColor(context.getResources().getColor(R.color.black));
        holder.optionBTextView.setBackgroundResource(R.drawable.ans_gray_circle);
        holder.optionBTextView.setTextColor(context.getResources().getColor(R.color.black));
        holder.optionCTextView.setBackgroundResource(R.drawable.ans_gray_circle);
        holder.optionCTextView.setTextColor(context.getResources().getColor(R.color.black));
        holder.optionDTextView.setBackgroundResource(R.drawable.ans_gray_circle);
        holder.optionDTextView.setTextColor(context.getResources().getColor(R.color.black));

        // Highlight correct answer
        switch (correctIndex) {
            case 0:
                holder.optionATextView.setBackgroundResource(R.drawable.green_circle);
                holder.optionATextView.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 1:
                holder.optionBTextView.setBackgroundResource(R.drawable.green_circle);
                holder.optionBTextView.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 2:
                holder.optionCTextView.setBackgroundResource(R.drawable.green_circle);
                holder.optionCTextView.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 3:
                holder.optionDTextView.setBackgroundResource(R.drawable.green_circle);
                holder.optionDTextView.setTextColor(context.getResources().getColor(R.color.white));
                break;
        }

        // Highlight selected answer in red
        switch (selectedIndex) {
            case 0:
                holder.optionATextView.setBackgroundResource(R.drawable.red_circle);
                holder.optionATextView.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 1:
                holder.optionBTextView.setBackgroundResource(R.drawable.red_circle);
                holder.optionBTextView.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 2:
                holder.optionCTextView.setBackgroundResource(R.drawable.red_circle);
                holder.optionCTextView.setTextColor(context.getResources().getColor(R.color.white));
                break;
            case 3:
                holder.optionDTextView.setBackgroundResource(R.drawable.red_circle);
                holder.optionDTextView.setTextColor(context.getResources().getColor(R.color.white));
                break;
        }
    }

    private void showHintDialog(String description) {
        // The title feature is removed before setContentView because Android rejects window
        // feature requests once content has been set.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hint);
        dialog.setTitle("");
        // Not cancelable, so back presses and outside taps do not close it; the close button wired
        // below is the only way to dismiss it.
        dialog.setCancelable(false);

        // The dialog layout reuses the id webQuestion; this lookup searches only the dialog's own
        // content.
        WebView webView = dialog.findViewById(R.id.webQuestion);
        configureWebView(webView);
        // The description goes through the same HTML wrapper as the question and options.
        webView.loadDataWithBaseURL(null, AppUtility.wrapHtml(description), "text/html", "UTF-8", null);

        View closeButton = dialog.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return answerKeys.size();
    }

    private void configureWebView(WebView webView) {
        // Enables JavaScript and zooms text to 75 percent of normal size; scrollbars are hidden in
        // both directions.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(75);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Looks up the card's views and configures its five WebViews once per inflated card, so each
     * bind only loads content and sets colours.
     */
    public class AnswerKeyViewHolder extends RecyclerView.ViewHolder {
        private final View hintButton;
        final TextView questionCountView;
        final WebView questionWebView;
        private final WebView optionOneWebView;
        private final WebView optionTwoWebView;
        private final WebView optionThreeWebView;
        private final WebView optionFourWebView;
        private final TextView optionATextView;
        private final TextView optionBTextView;
        private final TextView optionCTextView;
        private final TextView optionDTextView;

        AnswerKeyViewHolder(View itemView) {
            super(itemView);
            hintButton = itemView.findViewById(R.id.btnHint);
            questionCountView = itemView.findViewById(R.id.txtQueCount);
            questionWebView = itemView.findViewById(R.id.webQuestion);
            optionOneWebView = itemView.findViewById(R.id.webOption1);
            optionTwoWebView = itemView.findViewById(R.id.webOption2);
            optionThreeWebView = itemView.findViewById(R.id.webOption3);
            optionFourWebView = itemView.findViewById(R.id.webOption4);
            optionATextView = itemView.findViewById(R.id.txtOptionA);
            optionBTextView = itemView.findViewById(R.id.txtOptionB);
            optionCTextView = itemView.findViewById(R.id.txtOptionC);
            optionDTextView = itemView.findViewById(R.id.txtOptionD);

            configureWebView(optionOneWebView);
            configureWebView(optionTwoWebView);
            configureWebView(optionThreeWebView);
            configureWebView(optionFourWebView);
            configureWebView(questionWebView);

            // The shared long-click listener goes on the question WebView and each option WebView.
            questionWebView.setOnLongClickListener(longClickListener);
            optionOneWebView.setOnLongClickListener(longClickListener);
            optionTwoWebView.setOnLongClickListener(longClickListener);
            optionThreeWebView.setOnLongClickListener(longClickListener);
            optionFourWebView.setOnLongClickListener(longClickListener);
        }
    }
}
