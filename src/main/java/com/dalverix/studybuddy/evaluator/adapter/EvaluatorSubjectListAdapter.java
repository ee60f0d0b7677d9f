/*
 * Shows a searchable list of evaluator subjects, each with its medium, board and standard,
 * answer-sheet count and a thumbnail loaded with Picasso. The adapter keeps the full list and a
 * filtered view of it. getItemCount and onBindViewHolder read only the filtered view, which the
 * Filter from getFilter replaces in publishResults before calling notifyDataSetChanged. A tap
 * hands the bound position to the hosting EvaluatorSubjectListActivity.
 */
package com.dalverix.studybuddy.evaluator.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorSubjectListActivity;
import com.dalverix.studybuddy.evaluator.model.EvaluatorDataModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EvaluatorSubjectListAdapter extends RecyclerView.Adapter<EvaluatorSubjectListAdapter.SubjectViewHolder> implements Filterable {

    /**
     * Full, unfiltered source that every filter pass searches.
     */
    private final List<EvaluatorDataModel.BoardMedStdSub> subjects;
    /**
     * Starts as the same list object as subjects, so before any filtering both hold identical
     * rows.
     */
    private List<EvaluatorDataModel.BoardMedStdSub> filteredSubjects;
    private final Context context;

    public EvaluatorSubjectListAdapter(Context context, List<EvaluatorDataModel.BoardMedStdSub> subjects) {
        this.context = context;
        this.subjects = subjects;
        filteredSubjects = subjects;
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_evaluator_subject, parent, false);
        return new SubjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, int position) {
        // Prefixing an empty string turns any value into text, so a null subject shows as "null"
        // and does not throw.
        holder.subjectName.setText("" + filteredSubjects.get(position).getSubject());
        holder.mediumText.setText("" + filteredSubjects.get(position).getMedium());
        holder.boardText.setText(filteredSubjects.get(position).getBoard() + " - " + filteredSubjects.get(position).getStandard());
        // Count and label sit on two lines, e.g. 12 sheets shows "12" above the answer sheet
        // string.
        holder.countText.setText("" + filteredSubjects.get(position).getAnswersheets() + "\n" + context.getResources().getString(R.string.answer_sheet));
        Picasso.with(context)
                .load(filteredSubjects.get(position).getSubThumb())
                .placeholder(R.drawable.default_placeholder)
                .into(holder.subjectImage);
        // The lambda captures the position given at bind time.
        holder.itemView.setOnClickListener(view -> onSubjectClick(position, view));
    }

    private static void onSubjectClick(int position, View view) {
        // The view's context is cast to the activity, so tapping a row inside any other host
        // throws ClassCastException.
        EvaluatorSubjectListActivity evaluatorSubjectListActivity = (EvaluatorSubjectListActivity) view.getContext();
        evaluatorSubjectListActivity.openAssessmentList(position);
    }

    @Override
    public int getItemCount() {
        return filteredSubjects.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filter runs this method off the UI thread, so it only builds a new list and
                // never touches the adapter's fields.
                String subjectName = charSequence.toString();
                List<EvaluatorDataModel.BoardMedStdSub> shown;
                // An empty query returns the full list itself rather than a filtered copy.
                if (subjectName.isEmpty()) {
                    shown = subjects;
                } else {
                    List<EvaluatorDataModel.BoardMedStdSub> filteredList = new ArrayList<>();
                    for (EvaluatorDataModel.BoardMedStdSub subject : subjects) {
                        // Case-insensitive substring match on the subject name only, e.g. the
                        // query "MAT" keeps "Mathematics" and "Applied Maths".
                        if (subject.getSubject().toLowerCase().contains(subjectName.toLowerCase())) {
                            filteredList.add(subject);
                        }
                    }
                    shown = filteredList;
                }

                FilterResults results = new FilterResults();
                results.values = shown;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This runs on the UI thread, so swapping the list and notifying here keeps
                // onBindViewHolder reading a consistent list.
                filteredSubjects = (List<EvaluatorDataModel.BoardMedStdSub>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class SubjectViewHolder extends RecyclerView.ViewHolder {

        private final TextView subjectName;
        private final TextView mediumText;
        private final TextView boardText;
        private final TextView countText;
        private final CircleImageView subjectImage;

        SubjectViewHolder(View view) {
            super(view);

            subjectName = (TextView)view.findViewById(R.id.txt_subject);
            mediumText = (TextView)view.findViewById(R.id.txt_medium);
            boardText = (TextView)view.findViewById(R.id.txt_board);
            countText = (TextView)view.findViewById(R.id.txt_count);
            subjectImage = (CircleImageView)view.findViewById(R.id.img);
        }
    }
}
