/*
 * Ranks students' results for an assessment: each row gives a number, name, percentage and a badge
 * image loaded with Picasso. A row's more icon opens a popup menu. Timeline starts
 * AnalyticsTimlineActivity for that student. Details first asks TeacherAnalyticsService for the
 * assessment's groups and then opens StudentAssessmentDetailActivity with the first group's id.
 * The context is treated as AssessmentAnalyticsDashboardActivity when it is one and as
 * AllAssessmentStudentResultActivity otherwise, and assessmentId and examType are read from it.
 * getItemCount caps the list at five unless showAll is set and, on the dashboard, toggles
 * moreStudentLayout.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.AllAssessmentStudentResultActivity;
import com.dalverix.studybuddy.teacher.activity.AnalyticsTimlineActivity;
import com.dalverix.studybuddy.teacher.activity.AssessmentAnalyticsDashboardActivity;
import com.dalverix.studybuddy.teacher.activity.StudentAssessmentDetailActivity;
import com.dalverix.studybuddy.teacher.model.AnayticsStudentResultInfo;
import com.dalverix.studybuddy.teacher.model.AssessmentGroupIdData;
import com.dalverix.studybuddy.teacher.service.TeacherAnalyticsService;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StudentResultAdapter extends RecyclerView.Adapter<StudentResultAdapter.StudentResultViewHolder> {

    /**
     * Must be non-null, since getItemCount reads its size without a check.
     */
    private List<AnayticsStudentResultInfo.Data> students;
    private Context context;
    /**
     * When true, every student is listed and the more link is left alone for lists longer than
     * five.
     */
    private boolean showAll;

    public StudentResultAdapter(Context context, List<AnayticsStudentResultInfo.Data> analyticsData, boolean showAll) {
        this.students = analyticsData;
        this.context = context;
        this.showAll=showAll;
    }

    @NonNull
    @Override
    public StudentResultAdapter.StudentResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_assessment_student_list, parent, false);
        return new StudentResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final StudentResultViewHolder holder, final int position) {
        // The rank shown is one-based, so position 0 displays "1".
        holder.numberText.setText((position+1)+"");
        holder.nameText.setText(students.get(position).getUserName());
        // The percentage gets a trailing percent sign, so 72 shows as "72%".
        holder.resultText.setText(students.get(position).getPercentage()+"%");

        // getBadge() must be non-null for each student, because getThumb is called on it.
        Picasso.with(context)
                .load(students.get(position).getBadge().getThumb())
                .into(holder.badgeImage);
        holder.moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The popup is anchored to the badge image, not to the more icon that was tapped.
                PopupMenu popup = new PopupMenu(context, holder.badgeImage);
                popup.getMenuInflater().inflate(R.menu.assessment_timeline_student_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        Intent intent;
                        int id;
                        switch (menuItem.getItemId()) {
                            case R.id.timeline:
                                intent = new Intent(context, AnalyticsTimlineActivity.class);
                                // Only the dashboard is tested for; any other context is cast to
                                // the all-results screen to read the same two fields.
                                if (context instanceof AssessmentAnalyticsDashboardActivity){
                                    intent.putExtra("assessmentId", ((AssessmentAnalyticsDashboardActivity)context).assessmentId );
                                } else {
                                    intent.putExtra("assessmentId", ((AllAssessmentStudentResultActivity)context).assessmentId );
                                }
                                if (context instanceof  AssessmentAnalyticsDashboardActivity){
                                    intent.putExtra("examType", ((AssessmentAnalyticsDashboardActivity)context).examType);
                                } else {
                                    intent.putExtra("examType", ((AllAssessmentStudentResultActivity)context).examType);
                                }

                                // The student id goes in unconverted here, while the details path
                                // below sends it as a string.
                                intent.putExtra("studentId", students.get(position).getUserId());
                                context.startActivity(intent);
                                return true;
                            case R.id.details:

                                if (context instanceof AssessmentAnalyticsDashboardActivity){
                                    id = ((AssessmentAnalyticsDashboardActivity)context).assessmentId;
                                } else {
                                    id = ((AllAssessmentStudentResultActivity)context).assessmentId;
                                }
                                TeacherAnalyticsService teacherAnalyticsService = new TeacherAnalyticsService(context);
                                // The detail screen opens only after the group lookup replies,
                                // using the row position captured when the menu item was picked.
                                teacherAnalyticsService.getGroupIdByAssessment(id, response -> onGroupsLoaded(position, response));
                                return true;
                            default:
                                return false;
                        }
                    }

                    private void onGroupsLoaded(int position, ApiResponse response) {
                        // A status of 1 with a non-null result counts as success; any other reply
                        // shows the server's message as a toast.
                        if (response.status==1 && response.result!=null){
                            AssessmentGroupIdData assessmentGroupIdData = (AssessmentGroupIdData) response.result;
                            // A missing or empty group list ends the flow with no screen and no
                            // message.
                            if (!(assessmentGroupIdData.getData()!=null && assessmentGroupIdData.getData().size()!=0)){
                                return;
                            }

                            if (context instanceof AssessmentAnalyticsDashboardActivity){
                                Intent intent = new Intent(context, StudentAssessmentDetailActivity.class);
                                intent.putExtra("studentId", students.get(position).getUserId()+"");
                                // Only the first group's id is passed on.
                                intent.putExtra("groupId", assessmentGroupIdData.getData().get(0).getId());
                                ((AssessmentAnalyticsDashboardActivity)context).startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, StudentAssessmentDetailActivity.class);
                                intent.putExtra("studentId", students.get(position).getUserId()+"");
                                intent.putExtra("groupId", assessmentGroupIdData.getData().get(0).getId());

                                ((AllAssessmentStudentResultActivity)context).startActivity(intent);
                            }

                        } else {
                            Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                popup.show();

            }
        });

    }



    // Shows at most five rows unless all were requested
    @Override
    public int getItemCount() {

        // Five or fewer students are always listed in full; on the dashboard the more link is also
        // hidden, and other hosts are left untouched.
        if (students.size()<=5){
            if (context instanceof AssessmentAnalyticsDashboardActivity) {
                ((AssessmentAnalyticsDashboardActivity)context).moreStudentLayout.setVisibility(View.GONE);
            }
            return students.size();
        }

        // For example, twelve students give twelve rows with showAll; otherwise they give five
        // rows and, on the dashboard, a visible more link.
        if (showAll)
        {
            return students.size();
        }
        if (context instanceof AssessmentAnalyticsDashboardActivity) {
            ((AssessmentAnalyticsDashboardActivity)context).moreStudentLayout.setVisibility(View.VISIBLE);
        }
        return 5;
    }

    public class StudentResultViewHolder extends RecyclerView.ViewHolder {

        TextView numberText;
        TextView nameText;
        TextView resultText;
        ImageView badgeImage;
        ImageView moreImage;

        public StudentResultViewHolder(@NonNull View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.txtNo);
            nameText = itemView.findViewById(R.id.txtName);
            resultText = itemView.findViewById(R.id.txtResult);
            badgeImage = itemView.findViewById(R.id.imgBadge);
            moreImage = itemView.findViewById(R.id.imgMore);
        }
    }
}
