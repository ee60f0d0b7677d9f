/*
 * Lists re-evaluation records on an evaluator dashboard, showing at most the first ten entries of
 * the supplied list. onCreateViewHolder inflates one row layout, and DashboardViewHolder looks up
 * its text views and container once per row. onBindViewHolder then fills them from the record at
 * the bound position. Tapping a row opens EvaluatorReEvaluateActivty with no extras, so every row
 * leads to the same screen.
 */
package com.dalverix.studybuddy.evaluator.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorReEvaluateActivty;
import com.dalverix.studybuddy.evaluator.model.EvaluatorReEvaluateListDataModel;

import java.util.List;

public class EvaluatorReEvaluateDashboardAdapter extends RecyclerView.Adapter<EvaluatorReEvaluateDashboardAdapter.DashboardViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, and read directly by getItemCount and onBindViewHolder, so
     * later changes to this list appear only after a notify call on the adapter.
     */
    private List<EvaluatorReEvaluateListDataModel.ReEvaluation> students;

    /**
     * @return Item Count
     */
    @Override
    public int getItemCount() {
        // Caps the visible rows: a list of 25 records shows 10 rows and a list of 4 shows 4. Only
        // positions 0 to 9 are ever bound, so records past the tenth are never displayed.
        if (students.size() > 10) {
            return 10;
        } else {
            return students.size();
        }
    }

    public EvaluatorReEvaluateDashboardAdapter(Context context, List<EvaluatorReEvaluateListDataModel.ReEvaluation> students) {
        this.students = students;
        this.context = context;
    }

    /**
     * initialize xml elements here
     */
    public class DashboardViewHolder extends RecyclerView.ViewHolder {
        private TextView instituteName;
        private TextView subjectName;
        private TextView marksText;
        private TextView submittedDateText;
        private TextView evaluationDateText;
        private LinearLayout itemContainer;

        public DashboardViewHolder(View view) {
            super(view);

            instituteName = (TextView) view.findViewById(R.id.item_institute_name);
            subjectName = (TextView) view.findViewById(R.id.item_subject_name);
            marksText = (TextView) view.findViewById(R.id.item_txt_marks);
            submittedDateText = (TextView) view.findViewById(R.id.item_txt_submitted_date);
            evaluationDateText = (TextView) view.findViewById(R.id.item_txt_evaluation_date);
            itemContainer = (LinearLayout) view.findViewById(R.id.lnrTop);
        }
    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_evaluator_revaluate_student_list_dashboard, parent,
                        false);
        return new DashboardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DashboardViewHolder holder, final int position) {

        holder.instituteName.setText(students.get(position).getInstitute());
        holder.subjectName.setText(students.get(position).getSubject());
        // Marks show as obtained over total, e.g. 42 and 50 give "42/50".
        holder.marksText.setText(students.get(position).getMarksObtained()+"/"+
                students.get(position).getTotalMarks());
        // Both dates come from nested date objects, and their getDate() text is shown as is.
        holder.submittedDateText.setText(students.get(position).getSubmittedDate().getDate());
        holder.evaluationDateText.setText(students.get(position).getEvaluationDate().getDate());

        // The listener is set on every bind, replacing the one left on a recycled row; the intent
        // it sends carries no record data.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, EvaluatorReEvaluateActivty.class));
            }
        });
    }
}
