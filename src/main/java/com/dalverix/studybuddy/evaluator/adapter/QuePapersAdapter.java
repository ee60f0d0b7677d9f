/*
 * Lists question papers in a RecyclerView with each paper's name and a button showing its
 * answer-sheet count, alternating row backgrounds, and a case-insensitive name filter. allPapers
 * holds the full list and is never changed here, while filteredPapers is what is displayed; it
 * starts as the same list and is replaced whenever the filter publishes results. A tap on the row
 * or on the count button checks connectivity and then opens EvaluatorInstituteStudentListActivity
 * for a result under REQUEST_STUDENT_LIST. The context is cast to EvaluatorAssessmentListActivity
 * to read the session id and start that activity, so the adapter must be created with that
 * activity as its context.
 */
package com.dalverix.studybuddy.evaluator.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorAssessmentListActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorInstituteStudentListActivity;
import com.dalverix.studybuddy.evaluator.model.EvaluatorDataModel;
import com.dalverix.studybuddy.utils.AppConstants;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class QuePapersAdapter extends RecyclerView.Adapter<QuePapersAdapter.AssessmentViewHolder> implements Filterable {
    private final Context context;
    /**
     * Not final because publishResults swaps in a new list; every position-based read uses this
     * list, so positions refer to the filtered view.
     */
    private List<EvaluatorDataModel.QuePapers> filteredPapers;
    private final List<EvaluatorDataModel.QuePapers> allPapers;

    public QuePapersAdapter(Context context, List<EvaluatorDataModel.QuePapers> allPapers) {
        this.context = context;
        this.allPapers = allPapers;
        // Both fields start as the same list object; an empty filter string later restores that
        // same object.
        this.filteredPapers = allPapers;
    }

    @Override
    public AssessmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_evaluator_assessment, parent, false);
        return new AssessmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AssessmentViewHolder holder, final int position) {
        holder.nameText.setText(filteredPapers.get(position).getQuePaperName());
        holder.countButton.setText(filteredPapers.get(position).getAnswersheets() + " " + context.getResources().getString(R.string.answer_sheet));
        // The button opens the same screen with the same extras as openStudentList; because the
        // button takes its own click, a tap on it does not also fire the row's listener.
        holder.countButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtility.ensureInternet(context)) {
                    return;
                }

                Intent intent = new Intent(context, EvaluatorInstituteStudentListActivity.class);
                intent.putExtra("qid", filteredPapers.get(position).getQuePaperId());
                intent.putExtra("queName", filteredPapers.get(position).getQuePaperName());
                intent.putExtra("examType", filteredPapers.get(position).getExamType());
                // The cast fails with a ClassCastException if the context is any other activity.
                intent.putExtra("EvaluationSessionHistoryId", ((EvaluatorAssessmentListActivity) context).getSessionHistoryId());
                ((EvaluatorAssessmentListActivity) context).startActivityForResult(intent, AppConstants.REQUEST_STUDENT_LIST);
            }
        });

        // Even positions get white_gray and odd ones white, so position 0 is grey and 1 is white;
        // both branches set a colour because holders are recycled.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white_gray));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // The position captured here refers to filteredPapers at bind time.
        holder.itemView.setOnClickListener(v ->
                openStudentList(position, v));
    }

    private void openStudentList(int position, View v) {
        if (!AppUtility.ensureInternet(context)) {
            return;
        }

        Intent intent = new Intent(context, EvaluatorInstituteStudentListActivity.class);
        intent.putExtra("qid", filteredPapers.get(position).getQuePaperId());
        intent.putExtra("queName", filteredPapers.get(position).getQuePaperName());
        intent.putExtra("examType", filteredPapers.get(position).getExamType());
        intent.putExtra("EvaluationSessionHistoryId", ((EvaluatorAssessmentListActivity) context).getSessionHistoryId());
        ((EvaluatorAssessmentListActivity) context).startActivityForResult(intent, AppConstants.REQUEST_STUDENT_LIST);
    }

    @Override
    public int getItemCount() {
        return filteredPapers.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread, so the shown list is only replaced on the UI thread.
                String charString = constraint.toString();

                List<EvaluatorDataModel.QuePapers> resultList;
                // An empty string means no filter, and the full list is returned as it is.
                if (charString.isEmpty()) {
                    resultList = allPapers;
                } else {
                    List<EvaluatorDataModel.QuePapers> filteredList = new ArrayList<>();
                    for (EvaluatorDataModel.QuePapers paperName : allPapers) {

                        // Both sides are lower-cased, so "math" matches a paper named "Applied
                        // MATHEMATICS"; a paper with a null name would throw here.
                        if (paperName.getQuePaperName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(paperName);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                // Only values is set; publishResults reads nothing else from the results.
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredPapers = (List<EvaluatorDataModel.QuePapers>) results.values;
                // The whole list is rebound, since the old and new lists are not compared.
                notifyDataSetChanged();
            }
        };
    }

    public class AssessmentViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final Button countButton;

        AssessmentViewHolder(View v) {
            super(v);

            nameText = (TextView) v.findViewById(R.id.txt_name);
            countButton = (Button) v.findViewById(R.id.btn_count);
        }
    }
}
