/*
 * Lists students' re-evaluation requests and colours, labels and enables each row's action button
 * according to the request's re-evaluation status. Binding first picks a listener for the status,
 * then attaches it only when the student's group is active and the request was not started by
 * another evaluator. For status 1, a tap logs the re-evaluation through EvaluatorApi and opens
 * TeacherReEvaluateActivity only on a successful reply. For status 2, a tap opens the same
 * activity directly in in-progress mode. The context is cast to BaseActivity to read the current
 * user's id and type, so it must be a BaseActivity instance.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.api.EvaluatorApi;
import com.dalverix.studybuddy.teacher.activity.TeacherReEvaluateActivity;
import com.dalverix.studybuddy.teacher.model.ReEvaluationListResponse;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.List;

/**
 * Adapter for re-evaluation student list
 */
public class ReEvaluateStudentAdapter extends RecyclerView.Adapter<ReEvaluateStudentAdapter.ReEvaluateStudentHolder> {
    private final List<ReEvaluationListResponse.ReEvaluationSubmission> evaluations;
    private final Context context;
    private final String examType;

    public ReEvaluateStudentAdapter(Context context, List<ReEvaluationListResponse.ReEvaluationSubmission> evaluations, String examType) {
        this.evaluations = evaluations;
        this.context = context;
        this.examType = examType;
    }

    @NonNull
    @Override
    public ReEvaluateStudentAdapter.ReEvaluateStudentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReEvaluateStudentAdapter.ReEvaluateStudentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_techer_revaluate_student_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReEvaluateStudentAdapter.ReEvaluateStudentHolder holder, int position) {
        holder.studentNameText.setText(evaluations.get(position).getUser());
        holder.marksText.setText(evaluations.get(position).getMarksObtained() + "/" + evaluations.get(position).getTotalMarks());
        // The button background is cast to GradientDrawable, so the row layout must give the
        // button a shape drawable. Its colour and alpha are then changed on that drawable in
        // place.
        GradientDrawable background = (GradientDrawable) holder.actionButton.getBackground();
        int background_color;
        View.OnClickListener onClickListener = null;
        // Status 1 means review and status 2 means in progress. Any other value, including 0, is
        // treated as completed and gets no listener.
        switch (evaluations.get(position).getReEvaluationStatus()) {
            case 1:
                holder.actionButton.setText(R.string.review);
                background_color = R.color.red_main;
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A review tap first records the re-evaluation with the server, sending
                        // the current user's id and type as strings. The activity is opened only
                        // from the reply callback.
                        new EvaluatorApi(context).logReEvaluate(evaluations.get(position).getReEvaluationSubmissionId(), ((BaseActivity) context).userId + "", ((BaseActivity) context).userType + "", response -> onEvaluateResponse(position, response));
                    }

                    private void onEvaluateResponse(int position, ApiResponse response) {
                        // A reply status of 1 counts as success. Any other status shows the
                        // server's message as a toast and leaves the user on the list.
                        if (response.status == 1) {
                            context.startActivity(new Intent(context, TeacherReEvaluateActivity.class)
                                    .putExtra("student_id", evaluations.get(position).getUserId() + "")
                                    .putExtra("qid", evaluations.get(position).getAssesmentId())
                                    .putExtra("view_re_evaluate", true)
                                    .putExtra("examType", examType)
                            );
                        } else
                            Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                    }
                };
                break;
            case 2:
                holder.actionButton.setText(R.string.inprogress);
                background_color = R.color.orange;
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the review path, this path checks connectivity before opening. It
                        // sends the current status and an "inprogress" flag instead of
                        // "view_re_evaluate".
                        if (!AppUtility.ensureInternet(context))
                            return;
                        context.startActivity(new Intent(context, TeacherReEvaluateActivity.class)
                                .putExtra("qid", evaluations.get(position).getAssesmentId())
                                .putExtra("student_id", evaluations.get(position).getUserId() + "")
                                .putExtra("qid", evaluations.get(position).getAssesmentId())
                                .putExtra("evaluation_status", evaluations.get(position).getReEvaluationStatus())
                                .putExtra("inprogress", true)
                                .putExtra("examType", examType));
                    }
                };
                break;
            default:
                background_color = R.color.green_dark;
                holder.actionButton.setText(R.string.completed);
                onClickListener = null;
        }
        // Turns the colour resource chosen above into a colour int and paints the button
        // background with it.
        background.setColor(context.getResources().getColor(background_color));

        // A group counts as active only when it is not deleted, the student has not been removed
        // from it, and its status is 1. For example, deleted 0, removed 0 and status 2 make the
        // group inactive.
        boolean groupActive = evaluations.get(position).getGroupIsDeleted() == 0
                && evaluations.get(position).getStudentDeleteFromGroup() == 0
                && evaluations.get(position).getGroupStatus() == 1;
        if (groupActive) {
            holder.actionButton.setOnClickListener(onClickListener);
            background.setAlpha(255);
        } else {
            background.setAlpha(100);

        }
        // This block runs after the group check and sets the listener and alpha again in every
        // branch, keeping a row of an inactive group dimmed and without a listener.
        if (evaluations.get(position).getInitiatedBy() != null) {
            // The initiator is compared with the current user's id as text, ignoring case. A
            // request started by someone else loses its listener, is dimmed, and shows who started
            // it, whatever the group state.
            if (!evaluations.get(position).getInitiatedBy().equalsIgnoreCase(((BaseActivity) context).userId + "")) {
                holder.actionButton.setOnClickListener(null);
                holder.evaluatorIdText.setText("(By Evaluator : " + evaluations.get(position).getInitiatedBy() + ")");
                background.setAlpha(100);
            } else {
                // The request's own initiator gets the tap and full opacity only while the group
                // is active. Otherwise the button is dimmed to alpha 100 out of 255.
                holder.actionButton.setOnClickListener(groupActive ? onClickListener : null);
                background.setAlpha(groupActive ? 255 : 100);
                holder.evaluatorIdText.setText(" ");
            }
        } else {
            holder.actionButton.setOnClickListener(groupActive ? onClickListener : null);
            background.setAlpha(groupActive ? 255 : 100);
            // Writing a single space clears an evaluator label left behind by a recycled row.
            holder.evaluatorIdText.setText(" ");
        }
    }

    @Override
    public int getItemCount() {
        return evaluations.size();
    }

    public class ReEvaluateStudentHolder extends RecyclerView.ViewHolder {
        final TextView studentNameText;
        final TextView marksText;
        final TextView evaluatorIdText;
        final TextView actionButton;

        ReEvaluateStudentHolder(View view) {
            super(view);
            studentNameText = view.findViewById(R.id.student_name);
            marksText = view.findViewById(R.id.student_markes);
            evaluatorIdText = view.findViewById(R.id.evaluator_id);
            actionButton = view.findViewById(R.id.student_action);

        }
    }
}
