/*
 * Shows one row per submission with a name and an "obtained/total" marks label, and opens
 * TimelineActivity for that submission when the row's status button is tapped. The list and exam
 * type passed to the constructor are kept for the adapter's whole life. onBindViewHolder reads the
 * list by position and wires the button to openTimeline, which checks connectivity before starting
 * the activity. The exam type decides both the name shown on the row and an extra passed to the
 * next screen.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.TimelineActivity;
import com.dalverix.studybuddy.teacher.model.EvaluateData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

/**
 * Adapter for list of assessment with student details
 */
public class AssessmentTimelineAdapter extends RecyclerView.Adapter<AssessmentTimelineAdapter.AssessmentHolder> {
    private final Context context;
    private final List<EvaluateData.Submissions> submissions;
    private final String examType;

    public AssessmentTimelineAdapter(Context context, List<EvaluateData.Submissions> submissions, String examType) {
        this.context = context;
        this.submissions = submissions;
        this.examType = examType;
    }

    @NonNull
    @Override
    public AssessmentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AssessmentHolder(LayoutInflater.from(context).inflate(R.layout.item_assessment_timeline, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AssessmentHolder holder, int position) {
        // Exam types whose text contains "External" show the submission's unique id instead of the
        // user. The check is case-sensitive, so "external" falls through to the user branch.
        if (examType.contains("External")) {
            holder.nameText.setText(submissions.get(position).getUniqueId());
        } else {
            holder.nameText.setText(submissions.get(position).getUser());
        }
        // Marks are joined as text, so an obtained value of 18 and a total of 25 show as "18/25".
        holder.marksText.setText(submissions.get(position).getMarksObtained() + "/" + submissions.get(position).getTotalMarks());
        final AssessmentTimelineAdapter self = this;
        // The listener is replaced on every bind, so a recycled holder opens the submission bound
        // at this position, not the one it showed before.
        holder.statusButton.setOnClickListener(v -> self.openTimeline(position, v));


    }

    private void openTimeline(int position, View vii) {
        // Without internet the method returns without starting the activity.
        if (!AppUtility.ensureInternet(context))
            return;
        // The whole submission goes under "data", and its unique id is also sent on its own under
        // "uniqueId".
        context.startActivity(new Intent(context, TimelineActivity.class)
                .putExtra("data", submissions.get(position))
                .putExtra("examType", examType)
                .putExtra("uniqueId", submissions.get(position).getUniqueId()));
    }

    @Override
    public int getItemCount() {
        return submissions.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated so that each bind can reuse
     * them.
     */
    public class AssessmentHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView marksText;
        private final Button statusButton;
        private final View rowLayout;

        AssessmentHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txtName);
            marksText = view.findViewById(R.id.txtMarks);
            statusButton = view.findViewById(R.id.btnStatus);
            rowLayout = view.findViewById(R.id.lnrMain);
        }
    }
}
