/*
 * Lists per-subject analytics rows, filters them by text, and opens a dashboard for the tapped
 * row. subjects holds the full list and filteredSubjects the visible one; both start as the same
 * list. performFiltering builds a new list from subjects, and publishResults swaps it into
 * filteredSubjects, toggles the host's empty view and redraws. Publishing results requires the
 * context to be a SubjectAnalyticsListActivity, because it is cast to reach emptyText and
 * subjectRecycler.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.AnalyticSubjectListData;
import com.dalverix.studybuddy.teacher.activity.SubjectAnalyticsDashboardActivity;
import com.dalverix.studybuddy.teacher.activity.SubjectAnalyticsListActivity;

import java.util.ArrayList;
import java.util.List;

public class SubjectAnalyticsAdapter extends RecyclerView.Adapter implements Filterable {
    private Context context;
    private List<AnalyticSubjectListData.Data> subjects, filteredSubjects;

    public SubjectAnalyticsAdapter(Context context, List<AnalyticSubjectListData.Data> subjects) {
        this.context = context;
        this.subjects = subjects;
        // Both fields refer to the same list until the first filter result replaces
        // filteredSubjects.
        this.filteredSubjects = subjects;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only one view type is inflated, so every holder can be cast to SubjectViewHolder.
        bindSubject((SubjectViewHolder) holder, position);
    }

    public SubjectViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_subject_analytic_list_adapter, parent, false);
        return new SubjectViewHolder(layoutView);
    }

    public void bindSubject(SubjectViewHolder holder, final int position) {
        // The number is the 1-based position in the filtered list, so position 0 shows "1", and
        // rows are renumbered after filtering.
        holder.numberView.setText(position + 1 + "");
        holder.subjectView.setText(filteredSubjects.get(position).getSubject() + "");

        // The header showing the standard depends on the row's own isFirst flag, not on its
        // position. After filtering, a header may therefore appear mid-list or be missing for a
        // standard's first visible row.
        if (filteredSubjects.get(position).isFirst()) {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.headerView.setText(filteredSubjects.get(position).getStandard() + "");
        } else {
            holder.headerView.setVisibility(View.GONE);
        }

        holder.groupsView.setText(filteredSubjects.get(position).getAllGroups() + "");
        holder.testView.setText(filteredSubjects.get(position).getTotalEvaluatedTests() + "");
        holder.averageView.setText(filteredSubjects.get(position).getAvgResult() + " %");

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener looks up the row by the position captured at bind time and passes
                // standardId and subjectId as extras.
                context.startActivity(new Intent(context, SubjectAnalyticsDashboardActivity.class)
                        .putExtra("standardId", filteredSubjects.get(position).getStandardId())
                        .putExtra("subjectId", filteredSubjects.get(position).getSubjectId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the filtered list, which is empty after a search with no matches.
        return filteredSubjects.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<AnalyticSubjectListData.Data> result;
                // An empty query restores the full list. Otherwise each row is kept when its
                // subject or standard contains the query, ignoring case, so "bio" keeps a row with
                // subject "Biology".
                if (charString.isEmpty()) {
                    result = subjects;
                } else {
                    List<AnalyticSubjectListData.Data> filtered = new ArrayList<>();
                    for (AnalyticSubjectListData.Data row : subjects) {
                        if (row.getSubject().toLowerCase().contains(charString.toLowerCase()) ||
                                row.getStandard().toLowerCase().contains(charString.toLowerCase())) {
                            filtered.add(row);
                        }
                    }
                    result = filtered;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the visible list with the list produced by performFiltering.
                filteredSubjects = (List<AnalyticSubjectListData.Data>) filterResults.values;
                // No matches shows the host's empty text and hides the recycler; any match
                // reverses this before the refresh.
                if (filteredSubjects.size() < 1) {
                    ((SubjectAnalyticsListActivity) context).emptyText.setVisibility(View.VISIBLE);
                    ((SubjectAnalyticsListActivity) context).subjectRecycler.setVisibility(View.GONE);
                } else {
                    ((SubjectAnalyticsListActivity) context).emptyText.setVisibility(View.GONE);
                    ((SubjectAnalyticsListActivity) context).subjectRecycler.setVisibility(View.VISIBLE);
                }
                notifyDataSetChanged();
            }
        };
    }

    public class SubjectViewHolder extends RecyclerView.ViewHolder {
        TextView numberView, subjectView, groupsView, testView, averageView, headerView;
        LinearLayout mainLayout;

        public SubjectViewHolder(final View itemView) {
            super(itemView);
            // Views are looked up once per holder, and bindSubject reuses them on every bind.
            numberView = itemView.findViewById(R.id.txtNo);
            subjectView = itemView.findViewById(R.id.txtSub);
            groupsView = itemView.findViewById(R.id.txtGroups);
            testView = itemView.findViewById(R.id.txtTest);
            averageView = itemView.findViewById(R.id.txtAvg);
            headerView = itemView.findViewById(R.id.txt_header);
            mainLayout = itemView.findViewById(R.id.lnrMain);
        }
    }
}
