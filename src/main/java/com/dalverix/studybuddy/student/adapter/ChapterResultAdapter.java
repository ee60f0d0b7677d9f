/*
 * Shows a per-chapter result table from TestResultData.Data.Chapters. Each row holds one chapter's
 * number and name, its right, wrong, unanswered and total question counts, and its total marks.
 * Every row layout carries the column labels, but only the first row displays them, so they act as
 * the table's header.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.TestResultData;

import java.util.List;

public class ChapterResultAdapter extends RecyclerView.Adapter<ChapterResultAdapter.ChapterViewHolder> {
    private final Context context;
    private final List<TestResultData.Data.Chapters> chapters;

    public ChapterResultAdapter(Context context, List<TestResultData.Data.Chapters> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the XML root's size attributes are dropped; the following
        // params give match-parent width and wrap-content height.
        View view = LayoutInflater.from(context).inflate(R.layout.analytics_dpt_item, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ChapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, int position) {
        // name is passed to setText unchanged, while each field below is appended to "" so it
        // becomes a String before setText and is not taken as a resource id.
        holder.chapterNameView.setText(chapters.get(position).name);
        holder.chapterNumberView.setText(chapters.get(position).chapterNumber + "");
        holder.rightView.setText(chapters.get(position).TotalRightQuestion + "");
        holder.wrongView.setText(chapters.get(position).TotalWrongQuestion + "");
        holder.unansweredView.setText(chapters.get(position).TotalUnansweredQuestion + "");
        holder.totalView.setText(chapters.get(position).TotalQuestion + "");
        holder.marksView.setText(chapters.get(position).TotalMark + "");
        // Only position 0 shows the labels; the else branch is needed because a holder first used
        // for row 0 may be recycled for a later row and would otherwise keep them visible.
        if (position == 0) {
            holder.labelsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.labelsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    /**
     * Caches the row's views, including the label block that only the first row shows.
     */
    public class ChapterViewHolder extends RecyclerView.ViewHolder {
        private final TextView chapterNumberView;
        private final TextView chapterNameView;
        private final TextView rightView;
        private final TextView wrongView;
        private final TextView unansweredView;
        private final TextView totalView;
        private final TextView marksView;
        private final LinearLayout labelsLayout;

        ChapterViewHolder(View view) {
            super(view);
            chapterNumberView = view.findViewById(R.id.txtChapterNo);
            chapterNameView = view.findViewById(R.id.txtName);
            rightView = view.findViewById(R.id.txtRight);
            wrongView = view.findViewById(R.id.txtWrong);
            unansweredView = view.findViewById(R.id.txtUnanswered);
            totalView = view.findViewById(R.id.txtTotal);
            marksView = view.findViewById(R.id.txtMarks);
            labelsLayout = view.findViewById(R.id.lnrLabels);
        }
    }
}
