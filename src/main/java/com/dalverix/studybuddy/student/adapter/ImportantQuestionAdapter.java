/*
 * Shows a fixed five rows of expandable items, with at most one row expanded at a time. A tap
 * calls toggleExpanded, which updates expandedPosition and redraws every row. Binding then reads
 * that field to show or hide each row's bottom section and pick its arrow icon. The divider is
 * hidden under the last of the five rows.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.model.FinalReviewData;

import java.util.List;

public class ImportantQuestionAdapter extends RecyclerView.Adapter<ImportantQuestionAdapter.ImportantQuestionViewHolder> {

    /**
     * This holds the position of the row whose bottom layout is open, or -1 when none is.
     */
    private int expandedPosition = -1;

    public ImportantQuestionAdapter(Context mContext, List<FinalReviewData.EvaluatedMarks> evaluatedmarks) {
    }

    @Override
    public ImportantQuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_important_question, parent, false);
        return new ImportantQuestionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ImportantQuestionViewHolder holder, int position) {
        //Set Visibility
        if (position == 4) {
            // Position 4 is the last of the five rows from getItemCount, so it gets no divider.
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        //Expanded state and arrow
        if (expandedPosition == position) {
            // The expanded row shows arrow_down and collapsed rows show arrow_up. Both branches
            // set visibility and image because holders are recycled.
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.arrowImage.setImageResource(R.drawable.arrow_down);
        } else {
            holder.bottomLayout.setVisibility(View.GONE);
            holder.arrowImage.setImageResource(R.drawable.arrow_up);
        }

        // The listener captures the position being bound. It is replaced on every bind, and
        // notifyDataSetChanged rebinds all rows, so the captured value stays current.
        holder.itemView.setOnClickListener(view -> toggleExpanded(position,view));

    }

    /**
     * Tapping the open row closes it by setting -1. Tapping another row moves expansion there,
     * closing the old one. A full rebind refreshes both rows.
     */
    private void toggleExpanded(int position , View v){
        if (expandedPosition != position) {
            expandedPosition = position;
        } else {
            expandedPosition = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return 5;
    }

    public class ImportantQuestionViewHolder extends RecyclerView.ViewHolder {
         final TextView obtainedMarks;
         final TextView outOfMarks;
         final View divider;
         final View bottomLayout;
         final ImageView arrowImage;

        ImportantQuestionViewHolder(View itemView) {
            super(itemView);

            TextView txtTest = itemView.findViewById(R.id.txtTest);
            // Makes the test label bold while keeping its current typeface family, once per
            // holder.
            txtTest.setTypeface(txtTest.getTypeface(), Typeface.BOLD);
            obtainedMarks = itemView.findViewById(R.id.obtained_marks);
            outOfMarks= itemView.findViewById(R.id.out_of_markes);
            divider = itemView.findViewById(R.id.divider);
            bottomLayout = itemView.findViewById(R.id.rlBottom);
            arrowImage = itemView.findViewById(R.id.imgArrow);
        }
    }

}
