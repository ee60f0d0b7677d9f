/*
 * Lists a student's re-evaluation requests for one exam so a teacher can accept or decline each.
 * Every row shows the question number, the obtained marks, the student's remark in a collapsible
 * panel, and an accepted or declined icon. Accept sends the review straight away, while decline
 * first opens a dialog that needs a non-blank reason. Both go through
 * QuestionPaperService.submitTeacherReview with examId. On a status of 1 the entry's isAccepted is
 * updated locally and the list is redrawn, so the icon comes from the model rather than from the
 * click.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.model.TeacherReEvaluateData;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class ReEvaluateAdapter extends RecyclerView.Adapter<ReEvaluateAdapter.ReEvaluateViewHolder> {

    private final Context context;
    private final List<TeacherReEvaluateData.ReEvaluateEntry> remarks;
    private final String examId;

    public ReEvaluateAdapter(Context context, List<TeacherReEvaluateData.ReEvaluateEntry> remarks, String examId) {
        this.context = context;
        this.remarks = remarks;
        this.examId = examId;
    }

    @Override
    public ReEvaluateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_revaluate, parent, false);
        return new ReEvaluateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReEvaluateViewHolder holder, int position) {

        // Builds the label from the main, optional sub and child numbers: main 3, sub "b" and
        // child "ii" give "3 - b - ii", while an empty sub gives "3 - ii".
        String question_number = "" + remarks.get(position).getMainQuestionNumber();
        if (!TextUtils.isEmpty(remarks.get(position).getSubQuestionNumber()))
            question_number = question_number + " - " + remarks.get(position).getSubQuestionNumber();
        question_number = question_number + " - " + remarks.get(position).getChildQuestionNumber();

        // An empty isAccepted means not yet reviewed, and INVISIBLE rather than GONE keeps the
        // icon's layout space. Otherwise any value ending in "1" shows the accept mark and every
        // other value shows the decline mark.
        if (TextUtils.isEmpty(remarks.get(position).getIsAccepted())) {
            holder.statusImage.setVisibility(View.INVISIBLE);
        } else {

            if (remarks.get(position).getIsAccepted().endsWith("1")) {
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusImage.setImageResource(R.drawable.accept_tick_mark);
            } else {
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusImage.setImageResource(R.drawable.decline_tick_mark);
            }
        }
        holder.number.setText(question_number);
        holder.marks.setText("" + remarks.get(position).getObtainedMarks());
        holder.description.setText(remarks.get(position).getStudentRemark());

        // The listeners capture this bind's holder and position, and they are replaced each time
        // the holder is rebound.
        holder.expandArrow.setOnClickListener(view -> {
            toggleRemark(holder, view);
        });

        holder.acceptButton.setOnClickListener(view -> {
            onAcceptClicked(holder, position, view);
        });

        holder.declineButton.setOnClickListener(view -> {
            showDeclineDialog(holder, position, view);
        });


    }

    /**
     * The remark panel's visibility and the arrow icon are kept in step: a down arrow when the
     * panel is open and a left arrow when it is closed.
     */
    private static void toggleRemark(ReEvaluateViewHolder holder, View view) {
        if (holder.remarkLayout.getVisibility() == View.VISIBLE) {
            holder.remarkLayout.setVisibility(View.GONE);
            holder.expandArrow.setImageResource(R.drawable.lefts_arrow);
        } else {
            holder.remarkLayout.setVisibility(View.VISIBLE);
            holder.expandArrow.setImageResource(R.drawable.down_arrow);
        }
    }


    private void onAcceptClicked(ReEvaluateViewHolder holder, int position, View v) {
        acceptQuestion(holder, position);
    }

    private void showDeclineDialog(ReEvaluateViewHolder holder, int position, View v) {
        // Resets the arrow to the collapsed look before the dialog opens; the remark panel itself
        // is left as it is.
        holder.expandArrow.setImageResource(R.drawable.lefts_arrow);
        final Dialog dialog = new Dialog(context, R.style.theme_dialog);
        dialog.setContentView(R.layout.dialog_decline_remarks);
        // A transparent window background leaves only the dialog layout's own drawing visible.
        if (dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        final Button submit = dialog.findViewById(R.id.btn_submit);
        final EditText descriptionEdit = dialog.findViewById(R.id.edt_decline_description);
        submit.setOnClickListener(view -> onDeclineSubmit(descriptionEdit,dialog,holder,position,view));

        dialog.show();

    }

    private void onDeclineSubmit(EditText descriptionEdit,Dialog dialog,ReEvaluateViewHolder holder, int position, View v) {
        // Blank or whitespace-only input does nothing and leaves the dialog open; otherwise the
        // trimmed text is sent, so "  late  " becomes "late".
        if (!(descriptionEdit.getText().toString().trim().length() == 0)){
            dialog.dismiss();
            declineQuestion(descriptionEdit.getText().toString().trim(), holder, position);
        }
    }

    private void acceptQuestion(ReEvaluateViewHolder holder, int position) {
        // Stops before showing the progress dialog when ensureInternet reports no connection.
        if (!AppUtility.ensureInternet(context))
            return;

        final ProgressDialog pd = ProgressDialog.show(context, "", context.getString(R.string.loading));
        new QuestionPaperService(context)
                .submitTeacherReview(remarks.get(position).getQpEvaluationId(), examId, 1, "", "" + remarks.get(position).getObtainedMarks(), apiResponse -> {
                    // The progress dialog is dismissed on every response, but the row changes only
                    // when status is 1; otherwise the list stays as it was.
                    pd.dismiss();
                    if (apiResponse.status == 1) {
                        holder.remarkLayout.setVisibility(View.GONE);
                        remarks.get(position).setIsAccepted("1");
                        // notifyDataSetChanged rebinds all rows, which redraws the status icon
                        // from the updated isAccepted value.
                        notifyDataSetChanged();
                        holder.expandArrow.setImageResource(R.drawable.lefts_arrow);
                    }
                });
    }


    private void declineQuestion(String decline_description, ReEvaluateViewHolder holder, int position) {
        if (!AppUtility.ensureInternet(context))
            return;

        final ProgressDialog pd = ProgressDialog.show(context, "", context.getString(R.string.loading));
        new QuestionPaperService(context)
                .submitTeacherReview(remarks.get(position).getQpEvaluationId(), examId, 0, decline_description, "" + remarks.get(position).getObtainedMarks(), apiResponse -> {
                    pd.dismiss();
                    if (apiResponse.status == 1) {
                        holder.remarkLayout.setVisibility(View.GONE);
                        // Setting "0" makes the next bind show the decline mark, since the value
                        // is non-empty and does not end in "1".
                        remarks.get(position).setIsAccepted("0");
                        notifyDataSetChanged();
                    }

                });

    }

    @Override
    public int getItemCount() {
        return remarks.size();
    }

    public class ReEvaluateViewHolder extends RecyclerView.ViewHolder {

        final TextView number;
        final TextView marks;
        final TextView description;
        final ImageView statusImage;
        final ImageView expandArrow;

        final Button acceptButton;
        final Button declineButton;

        final LinearLayout remarkLayout;

        ReEvaluateViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.question_list_num);
            marks = itemView.findViewById(R.id.question_list_marks);
            description = itemView.findViewById(R.id.txt_description);
            statusImage = itemView.findViewById(R.id.question_list_status_image);
            expandArrow = itemView.findViewById(R.id.question_list_description);
            acceptButton = itemView.findViewById(R.id.btn_accept);
            declineButton = itemView.findViewById(R.id.btn_decline);
            remarkLayout = itemView.findViewById(R.id.lnr_content_remark);

        }
    }
}
