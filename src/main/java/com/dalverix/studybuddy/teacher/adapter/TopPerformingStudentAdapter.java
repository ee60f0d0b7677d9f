/*
 * Lists top-performing students as rows of name and percentage, striped white and grey by
 * position. Tapping a row goes through openStudentDetail, which checks connectivity and then opens
 * StudentAssessmentDetailActivity for that student. The group id given at construction is sent
 * with every tap.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.StudentAssessmentDetailActivity;
import com.dalverix.studybuddy.teacher.model.StudentPerformance;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class TopPerformingStudentAdapter extends RecyclerView.Adapter<TopPerformingStudentAdapter.TopStudentHolder> {
    private final Context context;
    private final List<StudentPerformance.TopStudentItem> students;
    private final int groupId;

    /**
     * The FragmentActivity is kept as a plain Context and used for colour lookups and for starting
     * the detail screen.
     */
    public TopPerformingStudentAdapter(android.support.v4.app.FragmentActivity context, List<StudentPerformance.TopStudentItem> students, int groupId) {
        this.context = context;
        this.groupId = groupId;
        this.students = students;
    }

    @NonNull
    @Override
    public TopStudentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TopStudentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.top_performing_student_percentage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TopStudentHolder holder, int position) {
        holder.nameText.setText(students.get(position).getName());
        // The percentage gets a percent sign, so 85 shows as "85%".
        holder.percentageText.setText(students.get(position).getPercentage() + "%");

        final TopPerformingStudentAdapter composition = this;
        // The listener is replaced on every bind, so a recycled row opens the student it currently
        // shows.
        holder.topLinear.setOnClickListener(v -> composition.openStudentDetail(position, v));

        // Even positions (0, 2, ...) are white and odd ones are grey. Both branches set a colour,
        // so a recycled row never keeps the other stripe.
        if (position % 2 == 0) {
            holder.topLinear.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.topLinear.setBackgroundColor(context.getResources().getColor(R.color.white_gray));
        }
    }

    private void openStudentDetail(int position, View view) {
        if (!AppUtility.ensureInternet(context))
            return;

        Intent intent = new Intent(context, StudentAssessmentDetailActivity.class);
        // The student id is sent as a string, so 42 becomes "42", while groupId stays an int. The
        // receiving screen must read each extra with the matching getter.
        intent.putExtra("studentId", students.get(position).getStudentId() + "");
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    public class TopStudentHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView percentageText;
        final LinearLayout topLinear;

        TopStudentHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.student_name_txt);
            percentageText = view.findViewById(R.id.student_percentage_txt);
            topLinear = view.findViewById(R.id.student_top_linear);
        }
    }
}
