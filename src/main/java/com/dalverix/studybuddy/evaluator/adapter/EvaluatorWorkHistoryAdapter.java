/*
 * Renders one row for each daily work-history record, showing the date, papers evaluated, total
 * marks, the amount earned from evaluations and a final amount. getItemCount and onBindViewHolder
 * read the list by reference, and the context is used only to fetch the rupee string for the
 * amount labels.
 */
package com.dalverix.studybuddy.evaluator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.evaluator.model.EvaluatorWorkHistoryModel;

import java.util.List;

public class EvaluatorWorkHistoryAdapter extends RecyclerView.Adapter<EvaluatorWorkHistoryAdapter.WorkHistoryViewHolder> {

    private final Context context;
    /**
     * Held by reference, so changes made elsewhere show only after a notify call on this adapter.
     */
    private List<EvaluatorWorkHistoryModel.Data> workHistory;

    public EvaluatorWorkHistoryAdapter(Context context, List<EvaluatorWorkHistoryModel.Data> workHistory) {
        this.workHistory = workHistory;
        this.context = context;
    }

    /**
     * initialize xml elements here
     */
    public class WorkHistoryViewHolder extends RecyclerView.ViewHolder {

        final TextView dateText;
        final TextView paperEvaluatedText;
        final TextView totalMarksText;
        final TextView amountByEvaluationText;
        final TextView finalAmountText;

        WorkHistoryViewHolder(View view) {
            super(view);

            dateText = (TextView) view.findViewById(R.id.txt_date);
            paperEvaluatedText = (TextView) view.findViewById(R.id.txt_paper_evaluated);
            totalMarksText = (TextView) view.findViewById(R.id.txt_total_marks);
            amountByEvaluationText = (TextView) view.findViewById(R.id.txt_amount_by_evaluation);
            finalAmountText = (TextView) view.findViewById(R.id.txt_final_amount);
        }
    }

    @Override
    public WorkHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_evaluator_work_history, parent, false);
        return new WorkHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WorkHistoryViewHolder holder, final int position) {

        holder.dateText.setText(workHistory.get(position).getEvaluationDate());
        holder.paperEvaluatedText.setText(workHistory.get(position).getTotalEvaluation());
        holder.totalMarksText.setText(workHistory.get(position).getTotalMarks());
        // Each amount is built as the rupee string resource, a space, then the value.
        holder.amountByEvaluationText.setText(context.getResources().getString(R.string.rupee) + " " +
                workHistory.get(position).getTotalEvaluationAmount());
        // When the record says the amount follows the base rate, a second line reading Base Rate
        // is added under the final amount; otherwise only the amount is shown. Both branches set
        // the text, so a recycled row never keeps the old label.
        if (workHistory.get(position).getAmountAsPerBaseRate()) {
            holder.finalAmountText.setText(context.getResources().getString(R.string.rupee) + " " +
                    workHistory.get(position).getFinalAmount() + "\n" + "Base Rate");
        } else {
            holder.finalAmountText.setText(context.getResources().getString(R.string.rupee) + " " +
                    workHistory.get(position).getFinalAmount());
        }
    }

    /**
     * @return Item Count
     */
    @Override
    public int getItemCount() {
        return workHistory.size();
    }
}
