/*
 * Lists the submitted answer sheets for one assessment, each with an action button whose label,
 * color, opacity and click handler come from the submission's evaluation status, its active,
 * deleted and group flags, and who started its evaluation. A tap leads to requestEvaluate, which
 * logs the evaluation through QuestionPaperService and opens PdfViewActivity on success, or to
 * openInProgress or openViewEvaluate, which open PdfViewActivity directly. Submissions without a
 * status lead to onPendingClick instead. A type containing "External" identifies students by
 * unique id and skips the group checks. Each click handler first checks for an internet
 * connection.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.EvaluateActivity;
import com.dalverix.studybuddy.teacher.activity.PdfViewActivity;
import com.dalverix.studybuddy.teacher.model.EvaluateData;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.List;

public class EvaluateAdapter extends RecyclerView.Adapter<EvaluateAdapter.EvaluateViewHolder> {

    /**
     * Rows are read by position from this list on bind and again when a click fires.
     */
    private final List<EvaluateData.Submissions> submissions;
    /**
     * Provides the resources, the current userId and userType, and the navigation and message
     * helpers the click handlers call.
     */
    private final EvaluateActivity activity;
    /**
     * Only onPendingClick reads it, to allow an upload or to show the scheduled time lapse
     * message.
     */
    private final boolean canEvaluate;
    /**
     * Assessment type; a value containing "External" changes the name shown, the student id sent
     * and the checks that dim the button.
     */
    private final String type;

    public EvaluateAdapter(EvaluateActivity activity, List<EvaluateData.Submissions> submissions, String type, boolean canEvaluate) {
        this.activity = activity;
        this.submissions = submissions;
        this.type = type;
        this.canEvaluate = canEvaluate;
    }

    @NonNull
    @Override
    public EvaluateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluate_student, parent, false);
        return new EvaluateViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull EvaluateViewHolder holder, final int position) {
        // The evaluator line is filled only when an evaluator is set, and it is cleared otherwise
        // so that a recycled row does not keep an earlier name.
        if (submissions.get(position).getEvaluator() != null) {
            holder.evaluatorText.setText("(By Evaluator : " + submissions.get(position).getEvaluator() + ")");
        } else
            holder.evaluatorText.setText("");
        // External submissions are shown by unique id, and others by user name.
        if (type.contains("External")) {
            holder.nameText.setText(submissions.get(position).getUniqueId());
        } else {
            holder.nameText.setText(submissions.get(position).getUser());
        }
        if (submissions.get(position).getMarksObtained() != null)
            holder.marksText.setText(submissions.get(position).getMarksObtained() + "/" + submissions.get(position).getTotalMarks());
        else
            holder.marksText.setText("");

        // Every bind starts from the upload look with no listener, so a recycled holder carries no
        // earlier state. The background must be a GradientDrawable for the cast below.
        holder.actionButton.setBackgroundResource(R.drawable.red_round_button);
        holder.actionButton.setText(R.string.upload);
        GradientDrawable drawable = (GradientDrawable) holder.actionButton.getBackground();
        drawable.setColor(activity.getResources().getColor(R.color.teacher_appbar));
        holder.actionButton.setOnClickListener(null);
        // Chosen from the status below; it stays null when the submission is inactive or its
        // status is unknown.
        View.OnClickListener listener = null;
        if (submissions.get(position).getEvaluationStatus() != null) {
            if (submissions.get(position).getIsActive()) {
                // Maps status "1" to requesting an evaluation, "2" to the in-progress view and "3"
                // to the evaluated view. Any other status leaves the listener null.
                switch (submissions.get(position).getEvaluationStatus()) {
                    case "1":
                        listener = view -> requestEvaluate(position, view);
                        break;
                    case "2":
                        listener = view -> openInProgress(position, view);
                        break;
                    case "3":
                        listener = view -> openViewEvaluate(position, view);
                        break;
                    default:
                        listener = null;
                }
            } else {
                // An inactive submission gets a dimmed button and no listener.
                drawable.setAlpha(100);
            }

            // Label and color follow the status whether or not the submission is active. Any other
            // value keeps the upload label.
            switch (submissions.get(position).getEvaluationStatus()) {
                case "1":
                    drawable.setColor(activity.getResources().getColor(R.color.green_));
                    holder.actionButton.setText(R.string.evaluates);
                    break;
                case "2":
                    drawable.setColor(activity.getResources().getColor(R.color.chart_color14));
                    holder.actionButton.setText(R.string.status_inprogress);
                    break;
                case "3":
                    drawable.setColor(activity.getResources().getColor(R.color.tomato));
                    holder.actionButton.setText(R.string.view);
                    break;
            }
            // External rows are dimmed when deleted or inactive. Other rows are also dimmed when
            // the student left the group or the group status is not 1.
            if (type.contains("External")) {
                if (submissions.get(position).getIsDeleted() != 0 || !submissions.get(position).getIsActive()) {
                    drawable.setAlpha(100);
                } else {
                    drawable.setAlpha(255);
                    holder.actionButton.setOnClickListener(listener);
                }
            } else {
                if (submissions.get(position).getIsDeleted() != 0 || submissions.get(position).getStudentDeleteFromGroup() != 0 || submissions.get(position).getGroupStatus() != 1 || !submissions.get(position).getIsActive()) {
                    drawable.setAlpha(100);
                } else {
                    drawable.setAlpha(255);
                    holder.actionButton.setOnClickListener(listener);
                }
            }
            // initiatedBy is compared with the current user id as text, e.g. userId 42 gives "42".
            // When another user started the evaluation, the row always ends dimmed with no
            // listener, showing "In progress", or "View" when an evaluator is set and the status
            // is "3".
            if (submissions.get(position).getInitiatedBy() != null && !submissions.get(position).getInitiatedBy().equals(activity.userId + "")) {
                if (submissions.get(position).getInitiatedBy() != null) {
                    drawable.setColor(activity.getResources().getColor(R.color.chart_color14));
                    holder.actionButton.setText(R.string.status_inprogress);
                }
                if (submissions.get(position).getEvaluator() != null) {
                    if (submissions.get(position).getEvaluationStatus().equals("3")) {
                        drawable.setAlpha(255);
                        holder.actionButton.setText(R.string.view);
                        drawable.setColor(activity.getResources().getColor(R.color.tomato));
                        holder.actionButton.setOnClickListener(listener);
                    }
                }
                drawable.setAlpha(100);
                holder.actionButton.setOnClickListener(null);
                return;
            } else {
                // When no one or the current user started the evaluation, an existing initiator
                // shows "In progress". An evaluator with status "3" switches the row to "View" at
                // full opacity with its listener, overriding the dimming from the checks above.
                if (submissions.get(position).getInitiatedBy() != null) {
                    drawable.setColor(activity.getResources().getColor(R.color.chart_color14));
                    holder.actionButton.setText(R.string.status_inprogress);
                }
                if (submissions.get(position).getEvaluator() != null) {
                    if (submissions.get(position).getEvaluationStatus().equals("3")) {
                        drawable.setAlpha(255);
                        holder.actionButton.setText(R.string.view);
                        drawable.setColor(activity.getResources().getColor(R.color.tomato));
                        holder.actionButton.setOnClickListener(listener);
                    }
                }
            }
            // A non-null listener is attached only where the checks above left full opacity, so a
            // row dimmed by the deleted and group checks keeps no listener.
            if (listener != null && drawable.getAlpha() == 255) {
                holder.actionButton.setOnClickListener(listener);
            }
        } else {
            // With no evaluation status, a tap goes to onPendingClick. The same deleted and group
            // checks apply, but the active flag is not checked here.
            listener = view -> onPendingClick(position, view);
            if (type.contains("External")) {
                if (submissions.get(position).getIsDeleted() != 0) {
                    drawable.setAlpha(100);
                } else {
                    drawable.setAlpha(255);
                    holder.actionButton.setOnClickListener(listener);
                }
            } else {
                if (submissions.get(position).getIsDeleted() != 0 || submissions.get(position).getStudentDeleteFromGroup() != 0 || submissions.get(position).getGroupStatus() != 1) {
                    drawable.setAlpha(100);
                } else {
                    drawable.setAlpha(255);
                    holder.actionButton.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * Logs that evaluation is starting before opening the paper. Only a type exactly equal to
     * "External" sends paper type "1"; every other type sends "0".
     */
    private void requestEvaluate(int position, View view) {
        if (!AppUtility.ensureInternet(activity)) {
            return;
        }
        String papType = "0";
        if (type.equals("External")) {
            papType = "1";
        }
        // The response arrives through the callback, and onEvaluateResponse decides whether to
        // open the paper.
        new QuestionPaperService(activity).logEvaluate(submissions.get(position).getSubmissionId() + "", papType, activity.userId, activity.userType, response -> onEvaluateResponse(position, response));
    }

    /**
     * Status 1 opens the assessment in PdfViewActivity in evaluate mode. Any other status shows
     * the server's message and stays on this screen.
     */
    private void onEvaluateResponse(int position, ApiResponse response) {
        if (response.status == 1) {
            activity.startActivity(new Intent(activity, PdfViewActivity.class)
                    .putExtra("qid", submissions.get(position).getAssesmentId())
                    .putExtra("evaluate", true)
                    .putExtra("student_id", getStudentId(position))
                    .putExtra("examType", type));
        } else {
            activity.showMessage(response.message);
        }
    }

    /**
     * Opens the same viewer as requestEvaluate, but with the "inprogress" flag and without logging
     * first.
     */
    private void openInProgress(int position, View view) {
        if (!AppUtility.ensureInternet(activity)) {
            return;
        }
        activity.startActivity(new Intent(activity, PdfViewActivity.class)
                .putExtra("qid", submissions.get(position).getAssesmentId())
                .putExtra("inprogress", true)
                .putExtra("student_id", getStudentId(position))
                .putExtra("examType", type));
    }

    /**
     * Opens the viewer with the "view_evaluate" flag, used for submissions that have already been
     * evaluated.
     */
    private void openViewEvaluate(int position, View view) {
        if (!AppUtility.ensureInternet(activity)) {
            return;
        }
        activity.startActivity(new Intent(activity, PdfViewActivity.class)
                .putExtra("qid", submissions.get(position).getAssesmentId())
                .putExtra("student_id", getStudentId(position))
                .putExtra("view_evaluate", true)
                .putExtra("examType", type));
    }

    private void onPendingClick(int position, View view) {
        if (!AppUtility.ensureInternet(activity)) {
            return;
        }
        // canEvaluate chooses between uploading an answer sheet for this student and the scheduled
        // time lapse message.
        if (canEvaluate) {
            // Hands the student's user id to the activity so it can pick an upload source for the
            // answer sheet.
            activity.chooseUploadSource(submissions.get(position).getUserId());
        } else {
            activity.showMessageRes(R.string.paper_scheduled_time_lapse);
        }

    }

    /**
     * External students are identified by unique id. Others use the numeric user id turned into
     * text.
     */
    private String getStudentId(int position) {
        String deviceId;
        if (type.contains("External")) {
            deviceId = submissions.get(position).getUniqueId();
        } else {
            deviceId = submissions.get(position).getUserId() + "";
        }
        return deviceId;
    }

    @Override
    public int getItemCount() {
        return submissions.size();
    }

    /**
     * actionButton is a TextView whose background and label serve as the row's button.
     */
    public class EvaluateViewHolder extends RecyclerView.ViewHolder {

        final TextView nameText;
        final TextView evaluatorText;
        final TextView marksText;
        final TextView actionButton;

        EvaluateViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.student_name);
            evaluatorText = itemView.findViewById(R.id.evaluator_id);
            marksText = itemView.findViewById(R.id.student_markes);
            actionButton = itemView.findViewById(R.id.student_action);
        }

    }

}
