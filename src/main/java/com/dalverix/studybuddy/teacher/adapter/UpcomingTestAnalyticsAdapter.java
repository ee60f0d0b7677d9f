/*
 * Shows upcoming tests as numbered rows, each with the test name and a short form of its
 * available-from date, read from a list given at construction.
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
import com.dalverix.studybuddy.student.model.AnalyticUpcomingListData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class UpcomingTestAnalyticsAdapter extends RecyclerView.Adapter<UpcomingTestAnalyticsAdapter.UpcomingTestHolder> {
    private Context context;
    private List<AnalyticUpcomingListData.Data> items;

    public UpcomingTestAnalyticsAdapter(Context context, List<AnalyticUpcomingListData.Data> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public UpcomingTestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UpcomingTestHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upcoming_test_analytics, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UpcomingTestHolder holder, int position) {
        // Numbering starts at 1, so position 0 shows "1".
        holder.numberText.setText(position + 1 + "");
        holder.nameText.setText(items.get(position).getName());
        // Every item must have a non-null available-from value, because its date is read directly
        // and passed to AppUtility.toShortDate for display.
        holder.dateTimeText.setText(AppUtility.toShortDate(items.get(position).getAvailableFrom().getDate()));
    }

    @Override
    public int getItemCount() {
        // The row count follows the list, so an empty list shows no rows.
        return items.size();
    }

    public class UpcomingTestHolder extends RecyclerView.ViewHolder {
        TextView numberText, nameText, dateTimeText;

        public UpcomingTestHolder(View view) {
            super(view);
            numberText = view.findViewById(R.id.txt_no);
            nameText = view.findViewById(R.id.txt_name);
            dateTimeText = view.findViewById(R.id.txt_date_time);
        }
    }
}
