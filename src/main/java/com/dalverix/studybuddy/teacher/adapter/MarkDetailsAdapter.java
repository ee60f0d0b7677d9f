/*
 * Shows one row per evaluated question with its number, the marks obtained and the total marks,
 * read by position from a FinalReviewData.EvaluatedMarks list held by reference.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.model.FinalReviewData;

import java.util.List;

public class MarkDetailsAdapter extends RecyclerView.Adapter<MarkDetailsAdapter.MarkViewHolder> {


    private final List<FinalReviewData.EvaluatedMarks> marks;

    /**
     * The Context argument is ignored; inflation uses the parent's context.
     */
    public MarkDetailsAdapter(final Context ignored, final List<FinalReviewData
            .EvaluatedMarks> marks) {
        this.marks = marks;
    }

    @Override
    public MarkViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_mark_details, parent, false);

        return new MarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MarkViewHolder holder, final int position) {
        // Concatenating with "" makes each value a CharSequence, so setText never treats a number
        // as a string resource id; a null object would show as "null".
        holder.questionNoText.setText("" + marks.get(position).getQuestionNumber());
        holder.obtainedMarksText.setText("" + marks.get(position).getObtainedMarks());
        holder.outOfMarksText.setText("" + marks.get(position).getTotalMarks());

    }


    @Override
    public int getItemCount() {
        // One row per entry, with nothing filtered out.
        return marks.size();
    }

    public class MarkViewHolder extends RecyclerView.ViewHolder {

        final TextView questionNoText;
        final TextView obtainedMarksText;
        final TextView outOfMarksText;


        MarkViewHolder(final View v) {
            super(v);

            questionNoText = v.findViewById(R.id.quation_no);
            obtainedMarksText = v.findViewById(R.id.obtained_marks);
            outOfMarksText = v.findViewById(R.id.out_of_markes);
        }
    }
}
