/*
 * Shows error-analysis rows, each with an error type, its number of errors and the marks deducted.
 * The list is cut to its first five rows unless showAll is set.
 */
package com.dalverix.studybuddy.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.ChapterErrorAnalysis;

import java.util.List;

public class ErrorAnalysisAdapter extends RecyclerView.Adapter<ErrorAnalysisAdapter.ErrorAnalysisViewHolder> {

    private final List<ChapterErrorAnalysis.Data> items;

    /**
     * Set only at construction, so switching between the short and full list needs a new adapter.
     */
    private boolean showAll;

    public ErrorAnalysisAdapter(List<ChapterErrorAnalysis.Data> items, boolean showAll) {
        this.items = items;
        this.showAll = showAll;
    }

    @Override
    public ErrorAnalysisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_error_analysis, parent, false);
        return new ErrorAnalysisViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ErrorAnalysisViewHolder holder, int position) {
        // Concatenating with an empty string turns each value into text. That keeps a numeric
        // value from reaching the setText(int) overload, which treats it as a string resource id.
        holder.errorTypeText.setText("" + items.get(position).getErrorType());
        holder.errorCountText.setText("" + items.get(position).getNoofErrors());
        holder.deductedText.setText("" + items.get(position).getMarksDeducted());
    }

    @Override
    public int getItemCount() {
        // With showAll false the count is capped: 8 items give 5 rows, while 3 items give all 3.
        if (showAll) {
            return items.size();
        } else if (items.size() > 5) {
            return 5;
        } else {
            return items.size();
        }
    }

    public class ErrorAnalysisViewHolder extends RecyclerView.ViewHolder {

        final TextView errorTypeText;
        final TextView errorCountText;
        final TextView deductedText;

        ErrorAnalysisViewHolder(View itemView) {
            super(itemView);
            errorTypeText = (TextView) itemView.findViewById(R.id.txtErrorType);
            errorCountText = (TextView) itemView.findViewById(R.id.txtNoOfErrors);
            deductedText = (TextView) itemView.findViewById(R.id.txtDeducted);
        }
    }
}
