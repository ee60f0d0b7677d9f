/*
 * Shows analytics rows for either students or groups from one data object, chosen by a flag fixed
 * at construction. The item count and each bind read the same list chosen by that flag, so
 * positions always fall inside that list. Each row shows a 1-based serial number, a name, the
 * standard and an average result with a percent sign. Group rows also show the subject.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.AnalyticStudentGroupListData;
import com.dalverix.studybuddy.teacher.fragment.TeacherAnalyticsFragment;

public class StudentGroupListAdapter extends RecyclerView.Adapter<StudentGroupListAdapter.StudentGroupHolder> {
    private TeacherAnalyticsFragment callback;
    private AnalyticStudentGroupListData.Data groupData;
    /**
     * When true, the adapter reads getStudentList; otherwise it reads getGroupList. The flag is
     * only set in the constructor.
     */
    private boolean showStudents;

    public StudentGroupListAdapter(TeacherAnalyticsFragment callback, AnalyticStudentGroupListData.Data groupData, boolean showStudents) {
        this.callback = callback;
        this.groupData = groupData;
        this.showStudents = showStudents;
    }

    @NonNull
    @Override
    public StudentGroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StudentGroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_group_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StudentGroupHolder holder, int position) {
        if (showStudents) {
            // Serial numbers start at 1, so position 0 shows "1".
            holder.serialNumberText.setText(position + 1 + "");
            // Appending "" turns the value into text, so a null name would show as the word null.
            holder.nameText.setText(groupData.getStudentList().get(position).getStudentName() + "");
            holder.standardText.setText(groupData.getStudentList().get(position).getStandard() + "");
            // The subject is hidden for student rows. Because one adapter only ever shows one kind
            // of row, a holder hidden here is never reused for a group row.
            holder.subjectText.setVisibility(View.GONE);
            // The average gets a percent sign, so 72.5 shows as "72.5%".
            holder.avgResultText.setText(groupData.getStudentList().get(position).getAvgResult() + "%");
        } else {
            holder.serialNumberText.setText(position + 1 + "");
            holder.nameText.setText(groupData.getGroupList().get(position).getGroupName() + "");
            holder.standardText.setText(groupData.getGroupList().get(position).getStandard() + "");
            holder.subjectText.setText(groupData.getGroupList().get(position).getSubject() + "");
            holder.avgResultText.setText(groupData.getGroupList().get(position).getAvgResult() + "%");
        }
    }

    @Override
    public int getItemCount() {
        // Returns the size of the list that onBindViewHolder reads, so an empty list shows no
        // rows.
        if (showStudents)
            return groupData.getStudentList().size();
        else
            return groupData.getGroupList().size();
    }

    public class StudentGroupHolder extends RecyclerView.ViewHolder {
        TextView serialNumberText, standardText, subjectText, avgResultText, nameText;

        public StudentGroupHolder(View view) {
            super(view);
            serialNumberText = view.findViewById(R.id.txt_sr_no);
            nameText = view.findViewById(R.id.txt_name);
            standardText = view.findViewById(R.id.txt_standard);
            subjectText = view.findViewById(R.id.txt_subject);
            avgResultText = view.findViewById(R.id.txt_avg_result);
        }
    }
}
