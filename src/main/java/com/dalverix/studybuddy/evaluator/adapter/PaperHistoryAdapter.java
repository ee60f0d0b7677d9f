/*
 * Shows one row per paper-history entry in a RecyclerView, with the marks value and the number of
 * papers evaluated at that mark. Binding only copies values into two text views.
 */
package com.dalverix.studybuddy.evaluator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.evaluator.model.EvaluatorPaperHistoryModel;

import java.util.List;

public class PaperHistoryAdapter extends RecyclerView.Adapter<PaperHistoryAdapter.PaperHistoryViewHolder> {
    private List<EvaluatorPaperHistoryModel.PaperHistory> papers;
    private final Context context;

    public PaperHistoryAdapter(Context context, List<EvaluatorPaperHistoryModel.PaperHistory> papers) {
        this.papers = papers;
        this.context = context;
    }

    @Override
    public PaperHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluator_paper_history, parent, false);
        return new PaperHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PaperHistoryViewHolder holder, final int position) {
        // Values are prefixed with "" + so numbers are shown as text rather than read as resource
        // ids.
        holder.marksText.setText("" + papers.get(position).getMarks());
        // This view receives the paper count, not a name.
        holder.paperNameText.setText("" + papers.get(position).getTotalPapers());
    }

    @Override
    public int getItemCount() {
        return papers.size();
    }

    public class PaperHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView marksText;
        final TextView paperNameText;

        PaperHistoryViewHolder(View v) {
            super(v);
            marksText = (TextView) v.findViewById(R.id.txt_marks);
            paperNameText = (TextView) v.findViewById(R.id.txt_evaluated_paper);
        }
    }
}
