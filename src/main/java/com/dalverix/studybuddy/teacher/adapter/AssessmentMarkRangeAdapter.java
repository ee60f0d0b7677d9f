/*
 * Feeds each band from the analytics data's marks range list into the item_assessment_mark_range
 * layout. analyticsData and its marks range list must both be non-null before the list is laid
 * out, because getItemCount reads the size without a check.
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
import com.dalverix.studybuddy.teacher.model.AssessmentAnalyticsData;

/**
 * Shows one row per mark band, giving the range and how many students fall in it. The row count is
 * the size of getMarksRange().
 */
public class AssessmentMarkRangeAdapter extends RecyclerView.Adapter<AssessmentMarkRangeAdapter.MarkRangeViewHolder> {

    /**
     * Read on every bind and count; the adapter keeps this reference, so changes made to it show
     * once the caller notifies the adapter.
     */
    private AssessmentAnalyticsData.Data analyticsData;
    private Context context;

    public AssessmentMarkRangeAdapter(Context context, AssessmentAnalyticsData.Data analyticsData) {
        this.analyticsData = analyticsData;
        this.context = context;
    }

    @NonNull
    @Override

    public AssessmentMarkRangeAdapter.MarkRangeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_assessment_mark_range, parent, false);
        return new MarkRangeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MarkRangeViewHolder holder, int position) {
        // The label joins the band's two percentages with a hyphen and no percent sign, so 40 and
        // 60 give "40-60".
        holder.rangeText.setText(analyticsData.getMarksRange().get(position).getMinPercentage() + "-" + analyticsData.getMarksRange().get(position).getMaxPercentage());
        // The count is shown as plain text.
        holder.countText.setText(analyticsData.getMarksRange().get(position).getTotalStudents() + "");

    }

    @Override
    public int getItemCount() {
        return analyticsData.getMarksRange().size();
    }

    public class MarkRangeViewHolder extends RecyclerView.ViewHolder {
        TextView rangeText;
        TextView countText;

        public MarkRangeViewHolder(@NonNull View itemView) {
            super(itemView);

            rangeText = itemView.findViewById(R.id.txt_range);
            countText = itemView.findViewById(R.id.txt_no_student);
        }
    }
}
