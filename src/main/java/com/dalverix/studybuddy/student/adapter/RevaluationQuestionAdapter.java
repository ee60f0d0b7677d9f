/*
 * Shows the questions chosen for re-evaluation. Each row displays a TextFields entry's first value
 * next to a delete icon. Deleting removes the entry directly from the list passed in, so the
 * caller's own list shrinks too, and then every row is redrawn.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.TextFields;

import java.util.ArrayList;

public class RevaluationQuestionAdapter extends RecyclerView.Adapter<RevaluationQuestionAdapter.QuestionListViewHolder> {

    private final ArrayList<TextFields> questions;

    public RevaluationQuestionAdapter(Context context, ArrayList<TextFields> questions) {
        this.questions = questions;
    }

    @Override
    public RevaluationQuestionAdapter.QuestionListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.revluation_question_list, parent, false);
        return new RevaluationQuestionAdapter.QuestionListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuestionListViewHolder holder, final int position) {
        holder.numberText.setText(questions.get(position).getFirstValue());
        // The listener captures the position from this bind. Removal relies on the full rebind
        // that follows a delete to give each remaining row's listener its new index.
        holder.deleteImage.setOnClickListener(view -> onRemoveClicked(position, view));
    }

    private void onRemoveClicked(int position, View view) {
        questions.remove(position);
        // notifyDataSetChanged makes every visible row rebind, which refreshes the captured
        // positions. After index 1 of three rows is removed, the row that was at index 2 rebinds
        // as index 1.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }



    /**
     * Caches the number text and the delete icon of revluation_question_list.
     */
    public class QuestionListViewHolder extends RecyclerView.ViewHolder {
        final TextView numberText;
        final ImageView deleteImage;

        QuestionListViewHolder(View itemView) {
            super(itemView);
            this.numberText = (TextView) itemView.findViewById(R.id.question_list_num);
            this.deleteImage = (ImageView) itemView.findViewById(R.id.question_list_image);
        }
    }
}
