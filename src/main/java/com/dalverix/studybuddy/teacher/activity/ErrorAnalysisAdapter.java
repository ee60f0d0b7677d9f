/*
 * Binds each error-analysis entry of a final review to a row showing a question label, marks,
 * error message, remedy description and optional remarks. The first row's top area and the last
 * row's remarks area get their own drawables; the other rows get plain colors.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.model.FinalReviewData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class ErrorAnalysisAdapter extends RecyclerView.Adapter<ErrorAnalysisAdapter.ErrorQuestionViewHolder> {

    /**
     * Held as given and read at bind time; a null list yields zero rows.
     */
    private final List<FinalReviewData.ErrorAnalysis> errorAnalysisList;

    public ErrorAnalysisAdapter(List<FinalReviewData.ErrorAnalysis> errorAnalysisList) {
        this.errorAnalysisList = errorAnalysisList;
    }

    @Override
    public ErrorQuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.error_question_view, parent, false);
        ErrorQuestionViewHolder viewHolder = new ErrorQuestionViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ErrorQuestionViewHolder holder, int position) {
        // Label example: main 3, sub "b", child "ii" gives "Q-3(b)-ii". An empty part is left out,
        // e.g. "Q-3-ii".
        String que = "Q-" + errorAnalysisList.get(position).getMainQuestionNumber();
        if (!TextUtils.isEmpty(errorAnalysisList.get(position).getSubQuestionNumber())) {
            que = que + "(" + errorAnalysisList.get(position).getSubQuestionNumber() + ")";
        }
        if (!TextUtils.isEmpty(errorAnalysisList.get(position).getChildQuestionNumber())) {
            que = que + "-" + errorAnalysisList.get(position).getChildQuestionNumber();
        }
        holder.questionText.setText(que);
        // Both numbers go through AppUtility.formatNumber; the question's marks are cast to double
        // first.
        holder.marksText.setText("Marks : " + AppUtility.formatNumber(errorAnalysisList.get(position).getObtainedMarks()) + "/" + AppUtility.formatNumber((double) errorAnalysisList.get(position).getMarksOfQuestion()));
        // Html.fromHtml followed by toString keeps only the plain text, dropping tags and styling.
        holder.statusText.setText(Html.fromHtml(errorAnalysisList.get(position).getErrorMessage()).toString());
        holder.remediesText.setText(Html.fromHtml(errorAnalysisList.get(position).getDescription()).toString());
        // Visibility is set in both branches because a recycled holder keeps the state from its
        // previous row.
        if (!TextUtils.isEmpty(errorAnalysisList.get(position).getRemarks())) {
            holder.remarksText.setText(errorAnalysisList.get(position).getRemarks());
            holder.remarksLayout.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.remarksLayout.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
        }
        // Both branches set a background so a recycled top row does not carry the first-row
        // drawable into other positions.
        if (position == 0) {
            holder.topLayout.setBackgroundResource(R.drawable.bg_both_tab_blue);
        } else {
            holder.topLayout.setBackgroundColor(holder.remarksLayout.getContext().getResources().getColor(R.color.bg));
        }
        // With a single entry, row 0 gets both the top drawable and this bottom drawable.
        if (position == errorAnalysisList.size() - 1) {
            holder.remarksLayout.setBackgroundResource(R.drawable.bg_bottom_error);
        } else {
            holder.remarksLayout.setBackgroundColor(holder.remarksLayout.getContext().getResources().getColor(R.color.error_color));
        }
    }

    @Override
    public int getItemCount() {
        return (errorAnalysisList != null ? errorAnalysisList.size() : 0);
    }

    public class ErrorQuestionViewHolder extends RecyclerView.ViewHolder {
        private final TextView questionText;
        private final TextView statusText;
        private final TextView marksText;
        private final TextView remediesText;
        private final LinearLayout remarksLayout;
        private final TextView remarksText;
        private final View dividerView;
        private final View topLayout;

        ErrorQuestionViewHolder(View view) {
            super(view);
            questionText = view.findViewById(R.id.txtQuestion);
            statusText =view.findViewById(R.id.txtStatus);
            marksText = view.findViewById(R.id.txt_marks);
            remediesText = view.findViewById(R.id.txtRemedies);
            remarksLayout = view.findViewById(R.id.lnr_remarks);
            remarksText = view.findViewById(R.id.txtRemarks);
            dividerView =view.findViewById(R.id.divider);
            topLayout =view.findViewById(R.id.lnr_top);
        }
    }
}
