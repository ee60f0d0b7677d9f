/*
 * Lists the groups studying one subject, showing for each its row number, name, test, teacher and
 * student totals, and average result. When showAll is false, getItemCount shows at most five
 * groups and shows or hides the hosting dashboard's "more" link for groups, so that path needs
 * context to be a SubjectAnalyticsDashboardActivity. With showAll true, every group is shown and
 * the activity is not touched.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.SubjectAnalyticsDashboardActivity;
import com.dalverix.studybuddy.teacher.model.AnalyticsSubjectWiseData;

import java.util.List;

public class SubjectWiseGroupAdapter extends RecyclerView.Adapter<SubjectWiseGroupAdapter.GroupViewHolder> {

    private Context context;
    private List<AnalyticsSubjectWiseData.GroupListOfSubject> groups;
    private boolean showAll;

    public SubjectWiseGroupAdapter(Context context, List<AnalyticsSubjectWiseData.GroupListOfSubject> groups, boolean showAll) {
        this.context = context;
        this.groups = groups;
        this.showAll = showAll;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_wise_group_list, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        // The row number is position plus one, so the first group shows "1".
        holder.number.setText("" + (position + 1));
        holder.groupName.setText(groups.get(position).getGroupName());
        holder.totalTest.setText(groups.get(position).getTotalTests());
        holder.totalTeacher.setText(groups.get(position).getTotalTeachers());
        holder.totalStudent.setText(groups.get(position).getTotalStudents());
        // The percent sign is appended with no space, so 80 shows as "80%".
        holder.average.setText(groups.get(position).getAvgResult() + "%");

    }

    @Override
    public int getItemCount() {
        // Unless all rows are requested, show at most five and toggle the "more" link
        if (showAll)
            return groups.size();
        else {
            // Example: 7 groups return 5 and make lnrMoreGroup visible, 5 groups return 5 and hide
            // it, and 0 groups return 0 and hide it. Because this runs whenever the RecyclerView
            // asks for the count, the link's state follows the list each time the data is
            // refreshed.
            if (groups.size() > 5) {
                ((SubjectAnalyticsDashboardActivity) context).lnrMoreGroup.setVisibility(View.VISIBLE);
                return 5;

            } else {
                groups.size();
                ((SubjectAnalyticsDashboardActivity) context).lnrMoreGroup.setVisibility(View.GONE);
                return groups.size();
            }
        }

    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView number, groupName, totalTest, totalTeacher, totalStudent, average;

        public GroupViewHolder(View view) {
            super(view);
            number = view.findViewById(R.id.txt_no);
            groupName = view.findViewById(R.id.txtGroupName);
            totalTest = view.findViewById(R.id.txtTotalTest);
            totalTeacher = view.findViewById(R.id.txtTotalTeacher);
            totalStudent = view.findViewById(R.id.txtTotalStudent);
            average = view.findViewById(R.id.txt_avg);
        }
    }

}
