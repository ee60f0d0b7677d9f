/*
 * Lists the most frequent errors from one assessment's analytics. Each entry of getErrorInfo()
 * becomes a numbered row showing the error text and its total count. getItemCount sizes the list
 * and also shows or hides the host activity's moreMostErrorLayout, so the "more" link appears only
 * when the compact list is leaving rows out. With showAll false at most the first five entries are
 * bound; with showAll true every entry is.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.AssessmentAnalyticsDashboardActivity;
import com.dalverix.studybuddy.teacher.model.AssessmentAnalyticsData;

public class AssessmentErrorAdapter extends RecyclerView.Adapter<AssessmentErrorAdapter.ErrorViewHolder> {

    /**
     * May be null, or hold a null error list; getItemCount then reports zero rows, so
     * onBindViewHolder is never reached with missing data.
     */
    private AssessmentAnalyticsData.Data analyticsData;
    private Context context;
    /**
     * When true, the list is never cut at five, and moreMostErrorLayout is only touched when there
     * are five or fewer errors.
     */
    private boolean showAll;

    public AssessmentErrorAdapter(Context context, AssessmentAnalyticsData.Data analyticsData,boolean showAll) {
        this.analyticsData = analyticsData;
        this.context = context;
        this.showAll=showAll;
    }

    @NonNull
    @Override
    public AssessmentErrorAdapter.ErrorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_assessment_error_adapter, parent, false);
        return new ErrorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ErrorViewHolder holder, int position) {
        // The rank shown is one-based, so position 0 displays "1".
        holder.numberText.setText((position+1)+"");
        holder.errorNameText.setText(analyticsData.getErrorInfo().get(position).getError()+"");
        holder.errorCountText.setText(analyticsData.getErrorInfo().get(position).getTotalErrors()+"");
    }

    // Shows at most five rows unless all were requested
    @Override
    public int getItemCount() {
        if (analyticsData==null || analyticsData.getErrorInfo()==null){
            // The layout is hidden only in compact mode; with showAll the context is not cast on
            // this path.
            if (!showAll)
                ((AssessmentAnalyticsDashboardActivity)context).moreMostErrorLayout.setVisibility(View.GONE);
            return 0;
        }
        // For example, seven errors give five rows and a visible more link in compact mode, or
        // seven rows with showAll; three errors give three rows and hide the link in either mode.
        if (analyticsData!=null && analyticsData.getErrorInfo()!=null && analyticsData.getErrorInfo().size()<=5){
            ((AssessmentAnalyticsDashboardActivity)context).moreMostErrorLayout.setVisibility(View.GONE);
            return analyticsData.getErrorInfo().size();
        }
        if (showAll)
        {
            return analyticsData.getErrorInfo().size();
        }
        ((AssessmentAnalyticsDashboardActivity)context).moreMostErrorLayout.setVisibility(View.VISIBLE);
        return 5;
    }

    public class ErrorViewHolder extends RecyclerView.ViewHolder {

        TextView numberText;
        TextView errorNameText;
        TextView errorCountText;

        public ErrorViewHolder(@NonNull View itemView) {
            super(itemView);

            numberText = itemView.findViewById(R.id.txtNo);
            errorNameText = itemView.findViewById(R.id.txt_error_name);
            errorCountText = itemView.findViewById(R.id.txt_no_of_error);
        }
    }
}
