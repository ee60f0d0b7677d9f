/*
 * Lists every re-evaluation record with a coloured action badge whose label, colour and tap
 * behaviour depend on the record's re-evaluation status. onBindViewHolder fills the text fields
 * and treats status 1 as review, 2 as in progress and anything else as completed. It then tints
 * the badge's GradientDrawable background and decides whether the listener stays attached. For
 * status 1 a tap first logs the re-evaluation through EvaluatorApi and opens
 * TeacherReEvaluateActivity only when the response status is 1; status 2 opens that screen
 * directly. The context is cast to BaseActivity to read userId and userType, so any host that is
 * not a BaseActivity throws ClassCastException when those paths run.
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
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.api.EvaluatorApi;
import com.dalverix.studybuddy.evaluator.model.EvaluatorReEvaluateListDataModel;
import com.dalverix.studybuddy.teacher.activity.TeacherReEvaluateActivity;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class EvaluatorReEvaluateListAdapter extends RecyclerView.Adapter<EvaluatorReEvaluateListAdapter.ReEvaluateViewHolder> {

    private Context context;
    private List<EvaluatorReEvaluateListDataModel.ReEvaluation> students;

    /**
     * @return Item Count
     */
    @Override
    public int getItemCount() {
        // No cap here: every record in the list gets a row.
        return students.size();
    }

    public EvaluatorReEvaluateListAdapter(Context context, List<EvaluatorReEvaluateListDataModel.ReEvaluation> students) {
        this.students = students;
        this.context = context;
    }

    /**
     * initialize xml elements here
     */
    public class ReEvaluateViewHolder extends RecyclerView.ViewHolder {
        private TextView instituteName;
        private TextView subjectName;
        private TextView marksText;
        private TextView submittedDateText;
        private TextView evaluationDateText;
        private TextView actionText;

        public ReEvaluateViewHolder(View view) {
            super(view);

            instituteName = (TextView) view.findViewById(R.id.item_institute_name);
            subjectName = (TextView) view.findViewById(R.id.item_subject_name);
            marksText = (TextView) view.findViewById(R.id.item_txt_marks);
            submittedDateText = (TextView) view.findViewById(R.id.item_txt_submitted_date);
            evaluationDateText = (TextView) view.findViewById(R.id.item_txt_evaluation_date);
            actionText = (TextView) view.findViewById(R.id.item_txt_action);
        }
    }

    @Override
    public ReEvaluateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_evaluator_revaluate_student_list, parent,
                        false);
        return new ReEvaluateViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ReEvaluateViewHolder holder, final int position) {
        View.OnClickListener onClickListener= null;
        int actionStatus = 0;
        holder.instituteName.setText(this.students.get(position).getInstitute());
        holder.subjectName.setText(this.students.get(position).getSubject());
        holder.marksText.setText(this.students.get(position).getMarksObtained() + "/" +
                this.students.get(position).getTotalMarks());
        holder.submittedDateText.setText(this.students.get(position).getSubmittedDate().getDate());
        holder.evaluationDateText.setText(this.students.get(position).getEvaluationDate().getDate());
        // The cast requires the badge background to be a GradientDrawable shape, because setColor
        // and setAlpha below change that drawable.
        GradientDrawable bgShapeActionText = (GradientDrawable) holder.actionText.getBackground();
        switch (this.students.get(position).getReEvaluationStatus()){
            case 1:
                actionStatus = R.color.red_main;
                holder.actionText.setText(R.string.review);
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Returns without any server call when ensureInternet returns false.
                        if (!AppUtility.ensureInternet(context)) {
                            return;
                        }
                        // Sends the submission id together with the current user's id and type as
                        // strings. The lambda runs when the response arrives: it starts the review
                        // screen only when response.status is 1 and otherwise shows
                        // response.message in a short toast.
                        new EvaluatorApi(context).logReEvaluate(students.get(position).getReEvaluationSubmissionId(),
                                        ((BaseActivity) context).userId + "",
                                        ((BaseActivity) context).userType + "",
                                        response -> {
                                            if (response.status == 1) {
                                                // student_id is sent as a string and qid as the
                                                // assessment id. view_re_evaluate set to true
                                                // selects review mode, and examType is fixed to
                                                // Default.
                                                context.startActivity(new Intent(context, TeacherReEvaluateActivity.class)
                                                        .putExtra("student_id", students.get(position).getStudentId() + "")
                                                        .putExtra("qid", students.get(position).getAssesmentId())
                                                        .putExtra("view_re_evaluate", true)
                                                        .putExtra("examType", "Default"));
                                            } else {
                                                Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                    }
                };
                holder.actionText.setOnClickListener(onClickListener);
                break;
            case 2:
                actionStatus = R.color.orange;
                holder.actionText.setText(R.string.inprogress);
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!AppUtility.ensureInternet(context)) {
                            return;
                        }
                        // Opens the screen directly with no server call. It passes the current
                        // status and the inprogress flag instead of view_re_evaluate.
                        context.startActivity(new Intent(context, TeacherReEvaluateActivity.class)
                                .putExtra("student_id", students.get(position).getStudentId() + "")
                                .putExtra("qid", students.get(position).getAssesmentId())
                                .putExtra("evaluation_status", students.get(position).getReEvaluationStatus())
                                .putExtra("inprogress", true)
                                .putExtra("examType", "Default"));
                    }
                };
                holder.actionText.setOnClickListener(onClickListener);
                break;
            default:
                holder.actionText.setText(R.string.completed);
                actionStatus = R.color.green_dark;
                break;
        }
        // actionStatus holds the colour resource id chosen above, and getColor resolves it to the
        // colour used to fill the badge.
        bgShapeActionText.setColor(context.getResources().getColor(actionStatus));

        // Only the user who initiated the re-evaluation may act on it
        if (students.get(position).getInitiatedBy() != null && !students.get(position).getInitiatedBy().equalsIgnoreCase(((BaseActivity)context).userId + "")) {
            holder.actionText.setOnClickListener(null);
            // Alpha 100 out of 255 dims the badge to show it is inactive. The else branch restores
            // full opacity, which is needed because holders are reused across rows.
            bgShapeActionText.setAlpha(100);
        } else {
            holder.actionText.setOnClickListener(onClickListener);
            bgShapeActionText.setAlpha(255);
        }
    }
}
