/*
 * Lists the student submissions for one question paper: serial number, submitted date, evaluation
 * date and marks (or a pending text), an edited-by label, and an action button whose colour, text
 * and click behaviour depend on the submission's status, whether it is active, and who started its
 * evaluation. Status "1" first logs an evaluate call through QuestionPaperService and opens
 * PdfViewActivity in evaluate mode only when the response status is 1; "2" opens it in progress
 * mode; "3" opens it read-only. The context is cast both to BaseActivity, for the user id and
 * type, and to EvaluatorInstituteStudentListActivity, for its exam type, session history id and
 * messages, so the adapter must be created with that activity. A submission whose evaluation was
 * started by another user shows as in progress, dimmed and with no click action.
 */
package com.dalverix.studybuddy.evaluator.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorInstituteStudentListActivity;
import com.dalverix.studybuddy.evaluator.model.EvaluatorSubmissionsDataModel;
import com.dalverix.studybuddy.teacher.activity.PdfViewActivity;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.List;

public class SubmissionsAdapter extends RecyclerView.Adapter<SubmissionsAdapter.SubmissionViewHolder> {
    /**
     * Shared by all rows: each bind of an active row writes the label mapped from the activity's
     * exam type, and the click listeners read this field when tapped, not when bound.
     */
    private String examType = "";
    private final List<EvaluatorSubmissionsDataModel.Submissions> submissions;
    private final Context context;
    /**
     * Passed unchanged to PdfViewActivity as the "created_by" extra.
     */
    private String createdBy;

    public SubmissionsAdapter(Context context, List<EvaluatorSubmissionsDataModel.Submissions> submissions, String createdBy) {
        this.submissions = submissions;
        this.context = context;
        this.createdBy = createdBy;
    }

    @Override
    public SubmissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluator_institute_student_list, parent, false);
        return new SubmissionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubmissionViewHolder holder, final int position) {
        // Serial numbers start at 1, so position 0 shows "1"; "" + keeps the int from being read
        // as a resource id.
        holder.numberText.setText("" + (position + 1));

        // Pending is set first and then overwritten, so a recycled row never keeps another row's
        // date.
        holder.submittedDateText.setText(R.string.pending);
        if (submissions.get(position).getSubmittedDate() != null) {
            holder.submittedDateText.setText(
                    AppUtility.toShortDate(submissions.get(position).getSubmittedDate()));
        }

        holder.evaluationDateText.setText(R.string.pending);
        holder.marksText.setText(R.string.pending);
        if (submissions.get(position).getEvaluationDate() != null) {
            holder.evaluationDateText.setText(
                    AppUtility.toShortDate(submissions.get(position).getEvaluationDate()));

            // Marks appear only once an evaluation date exists, as obtained over total, for
            // example 18 and 25 give "18/25".
            holder.marksText.setText(submissions.get(position).getMarksObtained()
                    + "/" + submissions.get(position).getTotalMarks());
        }

        // Even positions get white_gray and odd ones white; both colours are set because holders
        // are recycled.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white_gray));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        if(submissions.get(position).getEditedBy()){
            holder.editedLabel.setVisibility(View.VISIBLE);
            holder.editedLabel.setText("(Edited By: Teacher)");
        }else {
            holder.editedLabel.setVisibility(View.GONE);
        }

        // The background is cast to GradientDrawable so that its colour and alpha can be changed
        // in place below.
        GradientDrawable drawable = (GradientDrawable) holder.actionButton.getBackground();

        // The listener is cleared first so a recycled holder never keeps another row's action.
        holder.actionButton.setOnClickListener(null);

        // Without a status the bind stops here and the button is not otherwise touched. Both
        // switches below need a non-null string.
        if (submissions.get(position).getEvaluationStatus() == null) {
            return;
        }

        // Stays null unless the submission is active and its status is "1", "2" or "3".
        View.OnClickListener onClickListener = null;

        if (submissions.get(position).isActive()) {
            // Without a connection the bind ends here, leaving the listener cleared and the
            // button's colour and text as they were.
            if (!AppUtility.ensureInternet(context)) {
                return;
            }

            // Exam type 1 maps to "Default", 2 to "In Class" and 3 to "External"; any other value
            // leaves the field as it was, which is "" before any match.
            if(((EvaluatorInstituteStudentListActivity)context).examType == 1){
                examType = "Default";
            } else if(((EvaluatorInstituteStudentListActivity)context).examType == 2){
                examType = "In Class";
            } else if(((EvaluatorInstituteStudentListActivity)context).examType == 3){
                examType = "External";
            }

            // Status strings other than "1", "2" and "3" match no case and leave the listener
            // null.
            switch (submissions.get(position).getEvaluationStatus()) {

//                Evaluate
                case "1":
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the "External" exam type sends flag "1"; every other type sends
                            // "0".
                            String evaluationFlag = "0";
                            if (examType.equals("External")) {
                                evaluationFlag = "1";
                            }

                            // The evaluate screen opens only from the callback, so it waits for
                            // the service response rather than opening straight away.
                            new QuestionPaperService(context).logEvaluate(
                                    "" + submissions.get(position).getSubmissionId()
                                    , evaluationFlag
                                    , ((BaseActivity) context).userId
                                    , ((BaseActivity) context).userType,
                                    this::openEvaluation
                            );
                        }

                        private void openEvaluation(ApiResponse response) {
                            if (response.status == 1) {

                                // The student's id is sent twice: as a string under "student_id"
                                // and unconverted under "student_user_id".
                                context.startActivity(new Intent(context, PdfViewActivity.class)
                                        .putExtra("qid", submissions.get(position).getAssesmentId())
                                        .putExtra("evaluate", true)
                                        .putExtra("student_id", "" + submissions.get(position).getUserId())
                                        .putExtra("examType", examType)
                                        .putExtra("EvaluationSessionHistoryId", ((EvaluatorInstituteStudentListActivity)context).getSessionHistoryId())
                                        .putExtra("created_by", createdBy)
                                        .putExtra("student_user_id", submissions.get(position).getUserId())
                                );

                            } else {
                                ((EvaluatorInstituteStudentListActivity) context)
                                        .showMessage(response.message);
                            }
                        }
                    };

                    break;

                    //In Progress
                case "2":
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AppUtility.ensureInternet(context)) {
                                return;
                            }

                            // Opens the PDF screen with the "inprogress" flag instead of
                            // "evaluate" and without calling the service first.
                            context.startActivity(new Intent(context, PdfViewActivity.class)
                                            .putExtra("qid", submissions.get(position).getAssesmentId())
                                            .putExtra("inprogress",true)
                                            .putExtra("student_id", "" + submissions.get(position).getUserId())
                                            .putExtra("examType", examType)
                                            .putExtra("EvaluationSessionHistoryId", ((EvaluatorInstituteStudentListActivity)context).getSessionHistoryId())
                                            .putExtra("created_by", createdBy)
                                            .putExtra("student_user_id", submissions.get(position).getUserId())
                            );
                        }
                    };
                    break;

                //View Evaluated Paper
                case "3":
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AppUtility.ensureInternet(context)) {
                                return;
                            }

                            // Opens the evaluated paper read-only, through the "view_evaluate" and
                            // "isNoteditable" flags.
                            context.startActivity(new Intent(context, PdfViewActivity.class)
                                    .putExtra("qid", submissions.get(position).getAssesmentId())
                                    .putExtra("student_id", "" + submissions.get(position).getUserId())
                                    .putExtra("view_evaluate", true)
                                    .putExtra("examType", examType)
                                    .putExtra("isNoteditable", true)
                                    .putExtra("EvaluationSessionHistoryId", ((EvaluatorInstituteStudentListActivity)context).getSessionHistoryId())
                                    .putExtra("created_by", createdBy)
                                    .putExtra("student_user_id", submissions.get(position).getUserId())
                            );
                        }
                    };
                    break;
            }

        } else {
            // Inactive submissions are dimmed to alpha 100 and get no listener from the status
            // switch.
            drawable.setAlpha(100);
        }

        // Set before the initiator check below, which may replace or remove it.
        holder.actionButton.setOnClickListener(onClickListener);

        // Colour and text follow the status even for inactive rows: "1" is green with the evaluate
        // text, "2" is chart_color14 with in progress, "3" is tomato with view.
        switch (submissions.get(position).getEvaluationStatus()) {
            case "1":
                drawable.setColor(context.getResources().getColor(R.color.green_));
                holder.actionButton.setText(R.string.evaluates);
                break;

            case "2":
                drawable.setColor(context.getResources().getColor(R.color.chart_color14));
                holder.actionButton.setText(R.string.status_inprogress);
                break;

            case "3":
                drawable.setColor(context.getResources().getColor(R.color.tomato));
                holder.actionButton.setText(R.string.view);
                break;
        }

        // This branch covers evaluations nobody has started and those started by the current user;
        // for example, with user id 42, an initiatedBy of "42" keeps the button usable.
        if (submissions.get(position).getInitiatedBy() == null ||
                submissions.get(position).getInitiatedBy().equals("" + ((BaseActivity) context).userId)) {
            // Here a non-null initiator can only be the current user, so the row is shown as in
            // progress whatever its status.
            if (submissions.get(position).getInitiatedBy() != null) {
                drawable.setColor(context.getResources().getColor(R.color.chart_color14));
                holder.actionButton.setText(R.string.status_inprogress);
            }

            if (onClickListener != null) {
                // Full opacity is restored only when there is an action, undoing a dimmed alpha
                // left by an earlier bind of this holder.
                drawable.setAlpha(255);
            }

            holder.actionButton.setOnClickListener(onClickListener);

        } else {
            // Reached only when another user has started the evaluation: the button is dimmed and
            // has no action.
            drawable.setAlpha(100);
            holder.actionButton.setOnClickListener(null);

            // In this branch initiatedBy is never null, so the in-progress colour and text always
            // apply here.
            if (submissions.get(position).getInitiatedBy() != null) {
                drawable.setColor(context.getResources().getColor(R.color.chart_color14));
                holder.actionButton.setText(R.string.status_inprogress);
            }
        }
    }

    @Override
    public int getItemCount() {
        return submissions.size();
    }

    public class SubmissionViewHolder extends RecyclerView.ViewHolder {
        final TextView numberText;
        final TextView submittedDateText;
        final TextView editedLabel;
        final TextView evaluationDateText;
        final TextView marksText;
        /**
         * Declared as a TextView; its background must be a GradientDrawable for the cast in
         * onBindViewHolder to work.
         */
        final TextView actionButton;

        SubmissionViewHolder(View v) {
            super(v);
            numberText = (TextView) v.findViewById(R.id.item_txt_no);
            submittedDateText = (TextView) v.findViewById(R.id.item_txt_submitted_date);
            editedLabel = (TextView) v.findViewById(R.id.teacher_edited);
            evaluationDateText = (TextView) v.findViewById(R.id.item_txt_evaluation_date);
            marksText = (TextView) v.findViewById(R.id.item_txt_marks);
            actionButton = (TextView) v.findViewById(R.id.item_txt_action);
        }
    }
}
