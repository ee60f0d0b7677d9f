/*
 * Shows one of two tables on a subject analytics screen, both taken from the same
 * AnalyticsAssessmentData.Data: a list of assessments or a list of students, chosen by
 * assessmentMode. The flag picks the row layout in onCreateViewHolder, the view ids the holder
 * looks up, and the fields onBindViewHolder fills, so all three must see the same value. Tapping a
 * row opens the assessment analytics screen or the student detail screen with that row's id. When
 * showAll is false, getItemCount caps the list at five rows and shows or hides the matching "more"
 * link on the hosting dashboard activity.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.AssessmentAnalyticsDashboardActivity;
import com.dalverix.studybuddy.teacher.activity.StudentAssessmentDetailActivity;
import com.dalverix.studybuddy.teacher.activity.SubjectAnalyticsDashboardActivity;
import com.dalverix.studybuddy.teacher.model.AnalyticsAssessmentData;
import com.squareup.picasso.Picasso;

public class AssessmentAdapter extends RecyclerView.Adapter<AssessmentAdapter.AssessmentViewHolder> {

    private Context context;
    private AnalyticsAssessmentData.Data data;
    /**
     * Both flags are read afresh on every create, bind and count call rather than being fixed at
     * construction, so holders created under one assessmentMode value have only that mode's views
     * looked up.
     */
    public boolean assessmentMode, showAll;

    public AssessmentAdapter(Context context, AnalyticsAssessmentData.Data data, boolean assessmentMode, boolean showAll) {
        this.context = context;
        this.data = data;
        this.assessmentMode = assessmentMode;
        this.showAll = showAll;
    }

    @Override
    public AssessmentAdapter.AssessmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (assessmentMode) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_assessment_list, parent, false);
            return new AssessmentViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_student_list, parent, false);
            return new AssessmentViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(AssessmentViewHolder holder, int position) {
        if (assessmentMode) {
            // Row numbers are 1-based display positions, not ids, so position 0 shows "1".
            holder.number.setText("" + (position + 1));
            holder.name.setText(data.getAssessmentInfo().get(position).getQuePaperName());
            holder.group.setText(data.getAssessmentInfo().get(position).getGroupName());
            holder.student.setText(data.getAssessmentInfo().get(position).getTotalStudents());
            holder.average.setText(data.getAssessmentInfo().get(position).getAvgResult() + "%");

            // The click opens the assessment dashboard with the assessment's id under the
            // "assessmentId" extra, started from the adapter's context.
            holder.mainContainer.setOnClickListener(view -> {
                Intent intent = new Intent(context, AssessmentAnalyticsDashboardActivity.class);
                intent.putExtra("assessmentId", data.getAssessmentInfo().get(position).getId());
                context.startActivity(intent);
            });

        } else {
            holder.studentNumber.setText("" + (position + 1));
            holder.studentName.setText(data.getStudentList().get(position).getUserName());
            holder.studentTest.setText(data.getStudentList().get(position).getTotalTests());
            holder.studentAverage.setText(data.getStudentList().get(position).getAvgResult() + "%");
            // Picasso loads the badge thumbnail asynchronously into this holder's ImageView.
            Picasso.with(context).load(data.getStudentList().get(position).getBadge().getThumb()).into(holder.badge);

            holder.studentContainer.setOnClickListener(view -> {
                Intent intent = new Intent(context, StudentAssessmentDetailActivity.class);
                // The user id is sent as a String by prefixing an empty string, while the group id
                // is passed with whatever type its getter returns.
                intent.putExtra("studentId", "" + data.getStudentList().get(position).getUserId());
                intent.putExtra("groupId", data.getStudentList().get(position).getGroupId());
                context.startActivity(intent);
            });
        }
    }

    @Override
    public int getItemCount() {
        // Unless all rows are requested, show at most five and toggle the "more" link
        if (assessmentMode) {
            if (showAll)
                return data.getAssessmentInfo().size();
            else {
                // The cast means this branch needs context to be a
                // SubjectAnalyticsDashboardActivity. Example: 8 assessments give a count of 5 with
                // lnrMoreAssessment visible, 3 give 3 with it hidden, and an empty list gives 0
                // and hides it.
                if (data.getAssessmentInfo().size() > 5) {
                    ((SubjectAnalyticsDashboardActivity) context).lnrMoreAssessment.setVisibility(View.VISIBLE);
                    return 5;

                } else {
                    ((SubjectAnalyticsDashboardActivity) context).lnrMoreAssessment.setVisibility(View.GONE);
                    return data.getAssessmentInfo().size();
                }

            }

        } else {
            if (showAll)
                return data.getStudentList().size();
            else {
                // The same rule applies to students, toggling lnrMoreStudent instead: 6 students
                // show 5 rows with the link visible, and exactly 5 show all 5 with the link
                // hidden.
                if (data.getStudentList().size() > 5) {
                    ((SubjectAnalyticsDashboardActivity) context).lnrMoreStudent.setVisibility(View.VISIBLE);
                    return 5;

                } else {
                    ((SubjectAnalyticsDashboardActivity) context).lnrMoreStudent.setVisibility(View.GONE);
                    return data.getStudentList().size();
                }
            }

        }
    }

    public class AssessmentViewHolder extends RecyclerView.ViewHolder {

        TextView number, name, group, student, average;
        LinearLayout mainContainer;

        TextView studentNumber, studentName, studentTest, studentAverage;
        ImageView badge;
        LinearLayout studentContainer;

        public AssessmentViewHolder(View view) {
            super(view);

            // The inner holder reads the adapter's current assessmentMode, so only one of the two
            // field groups is looked up and the other stays null.
            if (assessmentMode) {
                number = view.findViewById(R.id.txtNo);
                name = view.findViewById(R.id.txt_name);
                group = view.findViewById(R.id.txtGroup);
                student = view.findViewById(R.id.txtStudent);
                average = view.findViewById(R.id.txtAvg);
                mainContainer = view.findViewById(R.id.lnrMain);
            } else {
                studentNumber = view.findViewById(R.id.txtNos);
                studentName = view.findViewById(R.id.txtStuName);
                studentTest = view.findViewById(R.id.txtStuTest);
                studentAverage = view.findViewById(R.id.txtStuAvg);
                badge = view.findViewById(R.id.imgBadge);
                studentContainer = view.findViewById(R.id.lnrMainS);
            }
        }
    }

}
