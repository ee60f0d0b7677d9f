/*
 * Shows one group's analytics as a list of either students or assessments. The showStudents flag
 * is fixed at construction, and onCreateViewHolder, the view holder constructor and
 * onBindViewHolder all read it to pick the layout, the views looked up and the fields filled.
 * isSummary hides the detail columns and hides rows that lack an average result. showAll lifts the
 * five-row cap in getItemCount, which also shows or hides the host activity's "more" button, so
 * the context passed in must be a GroupAnalyticsDashboardActivity.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.GroupAnalyticsDashboardActivity;
import com.dalverix.studybuddy.teacher.model.AnalyticGroupWiseTestAndStudent;
import com.dalverix.studybuddy.utils.AppUtility;
import com.squareup.picasso.Picasso;

/*
 * This Class contain adapter which holds the list
 * view of group analytics screen
 * The layout depends on whether students or assessments are shown
 * */
public class AnalyticsAdapter extends RecyclerView.Adapter<AnalyticsAdapter.AnalyticsViewHolder> {
    /**
     * Used to load badge images through Picasso and cast to GroupAnalyticsDashboardActivity in
     * getItemCount, so it must be that activity.
     */
    private Context context;
    /**
     * Holds both lists: getStudentList is read when showStudents is true, getTestList otherwise.
     */
    private AnalyticGroupWiseTestAndStudent.Data data;
    /**
     * Fixed for the adapter's lifetime, so every holder is built for the same layout and its view
     * fields match what onBindViewHolder reads.
     */
    private boolean showStudents;
    /**
     * When false, getItemCount caps the list at five rows and drives the matching "more" button.
     */
    private boolean showAll;
    /**
     * Selects the compact summary rows: detail columns hidden, average shown, and rows without an
     * average hidden.
     */
    private boolean isSummary;

    // AnalyticsAdapter class constructor
    public AnalyticsAdapter(Context context, AnalyticGroupWiseTestAndStudent.Data data, boolean showStudents, boolean showAll, boolean isSummary) {
        this.context = context;
        this.data = data;
        this.showStudents = showStudents;
        this.showAll = showAll;
        this.isSummary = isSummary;

    }


    @NonNull
    @Override
    public AnalyticsAdapter.AnalyticsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The two layouts have different view ids, which the holder constructor resolves with the
        // same showStudents test.
        if (showStudents) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_dashboard_students, parent, false);
            return new AnalyticsViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_dashboard_assessment, parent, false);
            return new AnalyticsViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AnalyticsAdapter.AnalyticsViewHolder holder, int position) {

        /*
         * this will bind data according to respective view
         * */
        if (showStudents) {
            // Gives a 1-based serial number, e.g. position 0 shows "1". Appending "" makes it a
            // string, since TextView.setText(int) would treat the number as a string resource id.
            holder.studentNumber.setText((position + 1) + "");
            holder.studentNameText.setText(data.getStudentList().get(position).getUserName());
            holder.assessmentCountText.setText(data.getStudentList().get(position).getTotalTestAssigned());
            holder.attemptedText.setText(data.getStudentList().get(position).getAttemptedTests());
            // Marks read as "obtained/total", e.g. 18 of 25 shows "18/25"; with no obtained marks
            // the cell shows " - ".
            if (data.getStudentList().get(position).getMarkObtained() != null)
                holder.marksText.setText(data.getStudentList().get(position).getMarkObtained() + "/" + data.getStudentList().get(position).getTotalMarks());
            else
                holder.marksText.setText(" - ");
            // The badge is loaded on every bind, including summary mode, where the image view is
            // then hidden.
            Picasso.with(context).load(data.getStudentList().get(position).getBadge().getThumb()).into(holder.badgeImage);
            // Holders are recycled, so each branch sets every view it toggles; here the row is
            // made visible again in case it was hidden for an earlier item.
            if (isSummary) {
                holder.assessmentCountText.setVisibility(View.GONE);
                holder.badgeImage.setVisibility(View.GONE);
                holder.marksText.setVisibility(View.GONE);
                holder.studentRow.setVisibility(View.VISIBLE);
                if (data.getStudentList().get(position).getAvgResult() != null)
                    holder.percentageText.setText(data.getStudentList().get(position).getAvgResult() + "%");
                else {
                    // A student with no average is hidden inside the row, but the item still
                    // counts toward getItemCount and keeps its position number.
                    holder.studentRow.setVisibility(View.GONE);
                }
            } else {
                // Re-shows the columns that a recycled holder may have hidden while binding in
                // summary mode.
                holder.assessmentCountText.setVisibility(View.VISIBLE);
                holder.badgeImage.setVisibility(View.VISIBLE);
                holder.marksText.setVisibility(View.VISIBLE);
                if (data.getStudentList().get(position).getAvgResult() != null)
                    holder.percentageText.setText(data.getStudentList().get(position).getAvgResult() + "%");
                else
                    holder.percentageText.setText("-");//it's a dash
            }
        } else {
            // Same 1-based numbering as the student rows, turned into a string for setText.
            holder.testNumber.setText((position + 1) + "");
            holder.assessmentNameText.setText(data.getTestList().get(position).getName());
            holder.studentText.setText(data.getTestList().get(position).getTotalStudents());

            // Summary rows drop the status and date columns and show only tests that have an
            // average result.
            if (isSummary) {
                holder.statusText.setVisibility(View.GONE);
                holder.dateText.setVisibility(View.GONE);
                holder.studentRow.setVisibility(View.VISIBLE);
                if (data.getTestList().get(position).getAvgResult() != null)
                    holder.averageText.setText(data.getTestList().get(position).getAvgResult() + "%");
                else {
                    // Hides the inner row of a test with no average; the item itself still
                    // occupies its position.
                    holder.studentRow.setVisibility(View.GONE);
                }

            } else {
                // Restores the columns that summary binding may have hidden on this recycled
                // holder.
                holder.statusText.setVisibility(View.VISIBLE);
                holder.dateText.setVisibility(View.VISIBLE);
                holder.statusText.setText(data.getTestList().get(position).getStatus());
                // The updated date is shortened by AppUtility.toShortDate before it is shown.
                holder.dateText.setText(AppUtility.toShortDate(data.getTestList().get(position).getUpdatedDate().getDate()));
                if (data.getTestList().get(position).getAvgResult() != null)
                    holder.averageText.setText(data.getTestList().get(position).getAvgResult() + "%");
                else
                    holder.averageText.setText(" - ");//it's a dash
            }
        }

    }

    /**
     * Each call also sets the visibility of the activity's "more" button. With showAll true the
     * button is not touched. Example: 7 students gives 5 rows and a visible button, and 3 students
     * gives 3 rows and a hidden button.
     */
    @Override
    public int getItemCount() {

        /*
         * these if condition "getItemCount" are helpful to return the count of list if user select
         * view more option ex.... if student list are 7 items than according to condition
         * we show only 5 and enable "view more" button
         * */
        if (showStudents) {
            if (showAll) {
                return data.getStudentList().size();
            } else {
                if (data.getStudentList().size() > 5) {
                    // enable show more student button
                    ((GroupAnalyticsDashboardActivity) context).moreStudentButton.setVisibility(View.VISIBLE);
                    return 5;
                } else {
                    // disable show more student button
                    ((GroupAnalyticsDashboardActivity) context).moreStudentButton.setVisibility(View.GONE);
                    return data.getStudentList().size();
                }
            }
        } else {
            if (showAll) {
                return data.getTestList().size();
            } else {
                if (data.getTestList().size() > 5) {
                    // enable show more Assessment button
                    ((GroupAnalyticsDashboardActivity) context).moreAssessmentButton.setVisibility(View.VISIBLE);
                    return 5;
                } else {
                    // disable show more Assessment button
                    ((GroupAnalyticsDashboardActivity) context).moreAssessmentButton.setVisibility(View.GONE);
                    return data.getTestList().size();
                }
            }
        }
    }

    /**
     * Holds the view fields of both layouts, but only the set matching showStudents is looked up,
     * so the other set stays null. studentRow is the row container in either layout.
     */
    public class AnalyticsViewHolder extends RecyclerView.ViewHolder {
        TextView testNumber, assessmentNameText, studentText, averageText, statusText, dateText;
        TextView studentNumber, studentNameText, assessmentCountText, attemptedText, marksText, percentageText;
        ImageView badgeImage;
        LinearLayout studentRow;

        public AnalyticsViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looks up the ids of the students layout; the else branch uses the assessment
            // layout's ids.
            if (showStudents) {
                studentNumber = itemView.findViewById(R.id.txt_no);
                studentNameText = itemView.findViewById(R.id.txt_nameS);
                assessmentCountText = itemView.findViewById(R.id.txt_totalAssessment);
                attemptedText = itemView.findViewById(R.id.txt_totalAttemted);
                marksText = itemView.findViewById(R.id.txt_totalMarks);
                percentageText = itemView.findViewById(R.id.txt_percentage);
                badgeImage = itemView.findViewById(R.id.img_badge);
                studentRow = itemView.findViewById(R.id.lnr_student_main);
            } else {
                testNumber = itemView.findViewById(R.id.txtNo);
                assessmentNameText = itemView.findViewById(R.id.txtAssessmentName);
                studentText = itemView.findViewById(R.id.txtStudent);
                averageText = itemView.findViewById(R.id.txtAvg);
                statusText = itemView.findViewById(R.id.txtStatus);
                dateText = itemView.findViewById(R.id.txtDate);
                studentRow = itemView.findViewById(R.id.lnr_assessment_main);
            }
        }
    }

}
