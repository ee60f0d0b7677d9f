/*
 * Lists students with their group, average result and test count. A search string filters them by
 * student or group name, and tapping a student opens StudentAssessmentDetailActivity. Two lists
 * are kept: students is the full set, and filteredStudents is what gets bound and counted. The
 * filter rebuilds filteredStudents from students, then toggles the host
 * StudentAnalyticsListActivty's empty view and list before rebinding. The context must therefore
 * be that activity whenever a filter result is published.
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
import com.dalverix.studybuddy.teacher.activity.StudentAnalyticsListActivty;
import com.dalverix.studybuddy.teacher.activity.StudentAssessmentDetailActivity;
import com.dalverix.studybuddy.teacher.model.AnalyticStudentListData;

import java.util.ArrayList;
import java.util.List;

public class StudentAnalyticsAdapter extends RecyclerView.Adapter<StudentAnalyticsAdapter.StudentAnalyticsViewHolder>
        implements Filterable
{
    private Context context;
    private List<AnalyticStudentListData.Data> students;
    /**
     * Starts as the same list object as students. Each filter result replaces it with either
     * students again or a new list of matches.
     */
    private List<AnalyticStudentListData.Data> filteredStudents;

    public StudentAnalyticsAdapter(Context context, List<AnalyticStudentListData.Data> students)
    {
        this.context = context;
        this.students = students;
        this.filteredStudents = students;
    }

    @Override
    public StudentAnalyticsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_student_analytics_list, viewGroup, false);

        return new StudentAnalyticsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StudentAnalyticsViewHolder viewHolder, final int position)
    {
        // Numbering follows the filtered list, so after a search the first match shows 1, whatever
        // its place in the full list.
        viewHolder.indexText.setText("" + (position + 1));
        viewHolder.nameText.setText(filteredStudents.get(position)
                .getUserName());
        viewHolder.groupText.setText(filteredStudents.get(position)
                .getGroupName());

        // A null average shows "-" rather than "null%".
        if (filteredStudents.get(position)
                .getAvgResult() != null)
        {
            viewHolder.averageText.setText(filteredStudents.get(position)
                    .getAvgResult() + "%");
        }
        else
        {
            viewHolder.averageText.setText("-");
        }

        viewHolder.testsText.setText(filteredStudents.get(position)
                .getTotalTests());

        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reads from filteredStudents at the position captured at bind time, so it opens
                // the student shown in that row.
                Intent intent = new Intent(context, StudentAssessmentDetailActivity.class);

                // studentId is sent as a String built from the user id; groupId is sent with
                // whatever type getGroupId returns.
                intent.putExtra("studentId", "" + filteredStudents.get(position)
                        .getUserId());

                intent.putExtra("groupId", filteredStudents.get(position)
                        .getGroupId());

                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return filteredStudents.size();
    }

    @Override
    public Filter getFilter()
    {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the main
        // thread, so only publishResults touches views and the bound list.
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence)
            {
                String charString = charSequence.toString();
                List<AnalyticStudentListData.Data> result;

                // An empty query restores the full list itself rather than a copy.
                if (charString.isEmpty())
                {
                    result = students;
                }
                else
                {
                    List<AnalyticStudentListData.Data> filterList = new ArrayList<>();
                    for (AnalyticStudentListData.Data row : students)
                    {
                        // Case-insensitive substring match on either name, with each row added at
                        // most once and in original order. Example: the query "7B" keeps a row
                        // whose group name is "Class 7b".
                        if (row.getUserName()
                                .toLowerCase()
                                .contains(charString.toLowerCase()) || row.getGroupName()
                                .toLowerCase()
                                .contains(charString.toLowerCase()))
                        {
                            filterList.add(row);
                        }
                    }
                    result = filterList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults)
            {
                // The Filter contract hands back the List stored in performFiltering, so this
                // unchecked cast matches it.
                filteredStudents = (List<AnalyticStudentListData.Data>) filterResults.values;

                // Show the empty view instead of the list when nothing matches
                if (filteredStudents.size() < 1)
                {
                    ((StudentAnalyticsListActivty) context).emptyView.setVisibility(View.VISIBLE);
                    ((StudentAnalyticsListActivty) context).recyclerView.setVisibility(View.GONE);
                }
                else
                {
                    ((StudentAnalyticsListActivty) context).emptyView.setVisibility(View.GONE);
                    ((StudentAnalyticsListActivty) context).recyclerView.setVisibility(View.VISIBLE);
                }

                // Rebinds every row after the swap, so row numbers and click targets follow the
                // new list.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the row's six views, found once for each inflated item_student_analytics_list row.
     */
    public class StudentAnalyticsViewHolder extends RecyclerView.ViewHolder
    {
        TextView     indexText;
        TextView     nameText;
        TextView     groupText;
        TextView     averageText;
        TextView     testsText;
        LinearLayout mainLayout;

        public StudentAnalyticsViewHolder(View view)
        {
            super(view);

            indexText = (TextView) view.findViewById(R.id.txt_no);
            nameText = (TextView) view.findViewById(R.id.txt_name);
            groupText = (TextView) view.findViewById(R.id.txt_group);
            averageText = (TextView) view.findViewById(R.id.txt_avg);
            testsText = (TextView) view.findViewById(R.id.txt_tests);
            mainLayout = (LinearLayout) view.findViewById(R.id.lnrMain);
        }
    }
}
