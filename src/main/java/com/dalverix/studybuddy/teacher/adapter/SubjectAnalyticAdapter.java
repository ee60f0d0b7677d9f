/*
 * Fills a table of per-subject analytics rows, one per item in the given list. Each row shows a
 * 1-based serial number, the standard, the subject, the group count, the evaluated-test count and
 * the average result. Values are turned into text by concatenating them with an empty string, so
 * numbers and other objects show in their string form.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.AnalyticSubjectListData;
import com.dalverix.studybuddy.teacher.fragment.TeacherAnalyticsFragment;

import java.util.List;

public class SubjectAnalyticAdapter extends RecyclerView.Adapter<SubjectAnalyticAdapter.SubjectAnalyticViewHolder> {

    private TeacherAnalyticsFragment presenter;
    private List<AnalyticSubjectListData.Data> items;

    public SubjectAnalyticAdapter(TeacherAnalyticsFragment presenter, List<AnalyticSubjectListData.Data> items) {
        this.presenter = presenter;
        this.items = items;
    }

    @Override
    public SubjectAnalyticAdapter.SubjectAnalyticViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_analytic_list_adapter, parent, false);
        return new SubjectAnalyticViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubjectAnalyticViewHolder holder, int position) {
        // Position 0 is shown as "1"; the number tracks the row's place in the list, not any id
        // from the data.
        holder.number.setText("" + (position+1));
        holder.standard.setText(""+items.get(position).getStandard());
        holder.subject.setText(""+items.get(position).getSubject());
        holder.groupCount.setText(""+items.get(position).getAllGroups());
        holder.testCount.setText(""+items.get(position).getTotalEvaluatedTests());
        // The average gets a space before the percent sign, so a value of 72.5 shows as "72.5 %".
        holder.average.setText(items.get(position).getAvgResult()+" %");

    }

    @Override
    public int getItemCount() {
        // Every item is shown, with no five-row cap.
        return items.size();
    }

    public class SubjectAnalyticViewHolder extends RecyclerView.ViewHolder {

        TextView number,standard, subject, groupCount, testCount, average;

        public SubjectAnalyticViewHolder(View view) {
            super(view);
            number = view.findViewById(R.id.txt_sr_no);
            standard = view.findViewById(R.id.txt_standard);
            subject = view.findViewById(R.id.txt_subject);
            groupCount = view.findViewById(R.id.txt_no_of_group);
            testCount = view.findViewById(R.id.txt_no_of_test);
            average = view.findViewById(R.id.txt_avg);
        }
    }

}
