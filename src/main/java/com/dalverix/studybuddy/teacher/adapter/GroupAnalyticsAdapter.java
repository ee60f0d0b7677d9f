/*
 * Lists analytics groups with their name, subject, average result, standard, and counts of
 * students, teachers and tests. Tapping a group opens GroupAnalyticsDashboardActivity. The tapped
 * group's data object travels in the intent as a Serializable extra under the "data" key.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.GroupAnalyticsDashboardActivity;
import com.dalverix.studybuddy.teacher.model.AnalyticGroupListData;

import java.io.Serializable;
import java.util.List;

public class GroupAnalyticsAdapter extends RecyclerView.Adapter<GroupAnalyticsAdapter.GroupAnalyticsViewHolder>
{
    private Context context;
    /**
     * Read by position in every bind and click; the adapter keeps the caller's list rather than a
     * copy.
     */
    private List<AnalyticGroupListData.Data> groups;

    public GroupAnalyticsAdapter(Context context, List<AnalyticGroupListData.Data> groups)
    {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public GroupAnalyticsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_group_analytics_list, viewGroup, false);

        return new GroupAnalyticsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(GroupAnalyticsViewHolder viewHolder, final int position)
    {
        viewHolder.groupNameText.setText(groups.get(position)
                .getGroupName());
        viewHolder.subjectNameText.setText(groups.get(position)
                .getSubject());
        // Example: an average of 72.5 formats as "72.5%", since "%%" is a literal percent sign.
        // The standard text that follows replaces "Standard - " with a single space, so "Standard
        // - 7" shows as " 7" with a leading space.
        viewHolder.avgPercentageText.setText(String.format("%s%%", groups.get(position).getAvgResult()));

        // Only the grade itself is shown, without its "Standard - " prefix
        viewHolder.standardText.setText(groups.get(position)
                .getStandard()
                .replace("Standard - ", " "));

        // Counts are joined with "" to make text, because an int passed straight to setText is
        // read as a string resource id.
        viewHolder.studentCountText.setText("" + groups.get(position)
                .getTotalStudents());

        viewHolder.teacherCountText.setText("" + groups.get(position)
                .getTotalTeachers());
        viewHolder.testCountText.setText("" + groups.get(position)
                .getTotalTests());


        // Each bind installs a new listener that captures this bind's position, so a recycled row
        // opens the group it now shows.
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The cast throws ClassCastException unless the group data class implements
                // Serializable.
                context.startActivity(
                        new Intent(context, GroupAnalyticsDashboardActivity.class).putExtra("data",
                                (Serializable) groups.get(position)));
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return groups.size();
    }

    /**
     * Caches the row's eight views, found once for each inflated item_group_analytics_list row.
     */
    public class GroupAnalyticsViewHolder extends RecyclerView.ViewHolder
    {
        TextView     groupNameText;
        TextView     subjectNameText;
        TextView     avgPercentageText;
        TextView     standardText;
        TextView     studentCountText;
        TextView     teacherCountText;
        TextView     testCountText;
        LinearLayout mainLayout;

        public GroupAnalyticsViewHolder(View view)
        {
            super(view);

            groupNameText = (TextView) view.findViewById(R.id.tv_group_name);
            subjectNameText = (TextView) view.findViewById(R.id.tv_subject_name);
            avgPercentageText = (TextView) view.findViewById(R.id.tv_avg_percantage);
            standardText = (TextView) view.findViewById(R.id.txt_standard);
            studentCountText = (TextView) view.findViewById(R.id.txt_student);
            teacherCountText = (TextView) view.findViewById(R.id.tv_total_teacher);
            testCountText = (TextView) view.findViewById(R.id.tv_total_test);
            mainLayout = (LinearLayout) view.findViewById(R.id.lnr_main);
        }
    }
}
