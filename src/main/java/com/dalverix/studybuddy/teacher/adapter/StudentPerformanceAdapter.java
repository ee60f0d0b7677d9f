/*
 * Lists the students of one group with their name, test status text, an optional badge thumbnail
 * and a percentage, in alternating row colours, with a name search. Rows that have a percentage
 * open StudentAssessmentDetailActivity for that student and the constructor's group id, once
 * AppUtility.ensureInternet approves. students holds the full set and filteredStudents the bound
 * subset, which the filter replaces on the main thread before rebinding.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.StudentAssessmentDetailActivity;
import com.dalverix.studybuddy.teacher.model.GroupAllStudentTestList;
import com.dalverix.studybuddy.utils.AppUtility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StudentPerformanceAdapter extends RecyclerView.Adapter<StudentPerformanceAdapter.StudentPerformanceViewHolder>
        implements Filterable
{
    private final Context context;
    /**
     * Sent as the groupId extra for every opened student; the student entries supply only the
     * studentId.
     */
    private final int groupId;
    private final List<GroupAllStudentTestList.Student> students;
    /**
     * Not final because publishResults replaces it; it starts as the same object as students.
     */
    private List<GroupAllStudentTestList.Student>       filteredStudents;

    public StudentPerformanceAdapter(Context context, List<GroupAllStudentTestList.Student> students, int groupId)
    {
        this.context = context;
        this.students = students;
        this.groupId = groupId;
        this.filteredStudents = students;
    }

    @Override
    public StudentPerformanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.all_student_performance_list, parent, false);

        return new StudentPerformanceViewHolder(view);
    }

    @Override
    final public void onBindViewHolder(StudentPerformanceViewHolder holder, final int position)
    {
        // Joining with "" turns a null name or status into the text "null" instead of failing.
        holder.nameText.setText("" + filteredStudents.get(position).getName());
        holder.statusText.setText("" + filteredStudents.get(position).getTests());

        if (filteredStudents.get(position).getBadge() != null)
        {
            // The badge's thumb value, as text, is the image URL; Picasso loads it asynchronously
            // into the row's image view.
            Picasso.with(context)
                    .load("" + filteredStudents.get(position)
                            .getBadge()
                            .getThumb())
                    .into(holder.statusImage);
        }
        else
        {
            // Cancelling and clearing matter because holders are recycled. Without them, a pending
            // load or the old badge of the previous student could appear on this row.
            Picasso.with(context).cancelRequest(holder.statusImage);
            holder.statusImage.setImageDrawable(null);
        }

        // Only students with a result can open the detail screen
        if (!TextUtils.isEmpty(filteredStudents.get(position)
                .getPercentage()))
        {
            holder.percentageText.setText(filteredStudents.get(position)
                    .getPercentage() + "%");
            // The position captured here indexes filteredStudents when the row is tapped.
            holder.rowLayout.setOnClickListener(view -> openStudentDetail(position, view));
        }
        else
        {
            holder.percentageText.setText("-");
            // Clears any listener a recycled holder still carries from a row that had a
            // percentage.
            holder.rowLayout.setOnClickListener(null);
        }

        // Striping follows the position in the filtered list: even rows are white and odd rows
        // white_gray, so colours shift when a search changes positions.
        if (position % 2 == 0)
        {
            holder.rowLayout.setBackgroundColor(context.getResources()
                    .getColor(R.color.white));
        }
        else
        {
            holder.rowLayout.setBackgroundColor(context.getResources()
                    .getColor(R.color.white_gray));
        }
    }

    private void openStudentDetail(int position, View view)
    {
        // When ensureInternet returns false, nothing opens.
        if (!AppUtility.ensureInternet(context))
        {
            return;
        }

        Intent intent = new Intent(context, StudentAssessmentDetailActivity.class);
        // studentId is sent as a String built from the student's id.
        intent.putExtra("studentId", "" + filteredStudents.get(position)
                .getId());
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount()
    {
        return filteredStudents.size();
    }

    @Override
    public Filter getFilter()
    {
        // Android's Filter runs performFiltering off the main thread and publishResults on it.
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence)
            {
                String charString = charSequence.toString();
                List<GroupAllStudentTestList.Student> result;

                // An empty query gives back students itself. Any other query builds a new list, in
                // original order, of the rows whose name contains it ignoring case. Example: "an"
                // keeps names containing "AN", "an" or "An".
                if (charString.isEmpty())
                {
                    result = students;
                }
                else
                {
                    List<GroupAllStudentTestList.Student> filterList = new ArrayList<>();
                    for (GroupAllStudentTestList.Student row : students)
                    {
                        if (row.getName()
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
                // No empty view is toggled here; an empty result just shows zero rows.
                filteredStudents = (List<GroupAllStudentTestList.Student>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the row's five views, found once for each inflated all_student_performance_list row.
     */
    public class StudentPerformanceViewHolder extends RecyclerView.ViewHolder
    {
        final TextView   nameText;
        final TextView   statusText;
        final TextView   percentageText;
        final ImageView  statusImage;
        final LinearLayout rowLayout;

        StudentPerformanceViewHolder(View itemView)
        {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.student_name_txt);
            statusText = (TextView) itemView.findViewById(R.id.student_status_txt);
            percentageText = (TextView) itemView.findViewById(R.id.student_percentage_txt);
            statusImage = (ImageView) itemView.findViewById(R.id.student_status_img);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.student_all_linear);
        }
    }
}
