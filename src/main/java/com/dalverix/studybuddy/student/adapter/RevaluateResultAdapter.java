/*
 * Lists the outcome of a re-evaluation request for each question. A row shows a composed question
 * number and whether the request was accepted, then the new marks if it was, or the decline reason
 * when one exists. Rows for declined questions get a light grey card. The context is used both for
 * inflation and for resource colours.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.AnswerEvaluationResponse;

import java.util.List;

public class RevaluateResultAdapter extends RecyclerView.Adapter<RevaluateResultAdapter.ResultViewHolder> {
  private Context context;
  private List<AnswerEvaluationResponse.AnswerEvaluation> results;
  /**
   * Scratch field shared by every bind; it is rebuilt from scratch each time a row has a non-zero
   * main question number.
   */
  String text;
  public RevaluateResultAdapter(Context context, List<AnswerEvaluationResponse.AnswerEvaluation> results) {
    this.context = context;
    this.results = results;
  }

  @Override
  public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(context).inflate(R.layout.item_revaluate_result, parent, false);
    return new ResultViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(RevaluateResultAdapter.ResultViewHolder holder, int position) {
    // The label is the main number, then the sub-question value appended directly, then the child
    // number after a dash. For example, main 3, sub b and child 2 give 3b-2, while main 3 with a
    // null sub and child 0 gives 3. When the main number is 0, the number text is not set during
    // this bind.
    if (results.get(position).getMainQuestionNumber() != 0) {
      text = "" + results.get(position).getMainQuestionNumber();
      if (results.get(position).getSubQuestionNumber() != null) {
        text = text + results.get(position).getSubQuestionNumber();
      }
      if (results.get(position).getChildQuestionNumber() != 0) {
        text = text + "-" + results.get(position).getChildQuestionNumber();
      }
      holder.numberText.setText(text);

    }
    // Only an isAccepted value of exactly 1 counts as accepted; any other value takes the declined
    // branch.
    if (results.get(position).getIsAccepted() == 1) {
      holder.statusText.setText(" Yes ");
      // The marks are converted to text by empty-string concatenation, so a numeric value is shown
      // rather than read as a resource id.
      holder.markesText.setText("" + results.get(position).getObtainedMarks());
      holder.declineLayout.setVisibility(View.GONE);
    } else {
      holder.statusText.setText(" No ");
      holder.markesText.setText(" - ");
      holder.card.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
      String description = results.get(position).getDeclinedDescription();
      // TextUtils.isEmpty treats null and an empty string alike, so the decline block appears only
      // when the description has text.
      if (!TextUtils.isEmpty(description)) {
        holder.declineText.setText(description);
        holder.declineLayout.setVisibility(View.VISIBLE);
      } else {
        holder.declineLayout.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public int getItemCount() {
    return results.size();
  }

  /**
   * Holds the views of item_revaluate_result. resultLayout is looked up but not read during
   * binding.
   */
  public class ResultViewHolder extends RecyclerView.ViewHolder {
    LinearLayout resultLayout;
    TextView numberText, statusText, markesText, declineText;
    LinearLayout declineLayout;
    CardView card;

    public ResultViewHolder(View itemView) {
      super(itemView);
      numberText = (TextView) itemView.findViewById(R.id.question_number_txt);
      statusText = (TextView) itemView.findViewById(R.id.question_status_txt);
      markesText = (TextView) itemView.findViewById(R.id.question_updated_markes);
      declineText = (TextView) itemView.findViewById(R.id.question_decline_txt);
      declineLayout = (LinearLayout) itemView.findViewById(R.id.decline_content_lnr);
      card = (CardView) itemView.findViewById(R.id.card_view);
      resultLayout = (LinearLayout) itemView.findViewById(R.id.lnr_content_result);
    }
  }
}
