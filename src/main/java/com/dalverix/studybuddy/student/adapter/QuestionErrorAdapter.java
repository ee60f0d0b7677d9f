/*
 * Shows one row per assessment error item, giving its error type, how many times it occurred and
 * the marks deducted for it. The list is held by reference and read on every bind and every count.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.AssessmentAnalytics;

import java.util.List;

public class QuestionErrorAdapter extends RecyclerView.Adapter<QuestionErrorAdapter.ErrorViewHolder> {

    private final List<AssessmentAnalytics.ErrorItem> errors;

    public QuestionErrorAdapter(Context context, List<AssessmentAnalytics.ErrorItem> errors) {
        this.errors = errors;
    }


    @Override
    public ErrorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates quetion_error_analytics, whose three text views the holder looks up by id.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.quetion_error_analytics, parent, false);
        return new ErrorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ErrorViewHolder holder, final int position) {
        holder.typeText.setText(errors.get(position).getErrorType());
        // Concatenating with an empty string turns the number into text. An int passed straight to
        // setText would be read as a string resource id rather than shown as a number.
        holder.numberText.setText("" + errors.get(position).getErrorCount());
        // Uses the same empty-string conversion, so the deducted marks appear as written by the
        // getter's type, for example 2 or 2.5.
        holder.deductedText.setText("" + errors.get(position).getMarksDeducted());
    }

    @Override
    public int getItemCount() {
        return errors.size();
    }



    /**
     * Caches the type, count and deducted-marks text views of each row.
     */
    public class ErrorViewHolder extends RecyclerView.ViewHolder {
        final TextView typeText;
        final TextView numberText;
        final TextView deductedText;

        ErrorViewHolder(View itemView) {
            super(itemView);
            this.typeText = (TextView) itemView.findViewById(R.id.error_type);
            this.numberText = (TextView) itemView.findViewById(R.id.error_number);
            this.deductedText = (TextView) itemView.findViewById(R.id.error_mark_deducted);
        }
    }
}
