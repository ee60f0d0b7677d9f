/*
 * Shows one row per chapter in a RecyclerView, with the chapter name, the ratio of obtained to
 * out-of marks to two decimals, and the out-of marks. The three lists are read at the same
 * position, so they must line up index for index and be at least as long as chapterNames, which
 * sets the item count. Only the first row shows the top layout.
 */
package com.dalverix.studybuddy.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.AdvanceAnalyticsCetCtActivity;

import java.util.ArrayList;

public class ChapterAverageAdapter extends RecyclerView.Adapter<ChapterAverageAdapter.ChapterViewHolder>{

    private final AdvanceAnalyticsCetCtActivity activity;
    /**
     * These are parallel lists indexed by row position, held by reference as passed in.
     */
    private final ArrayList<String> chapterNames;
    private final ArrayList<Integer> obtainedMarks;
    private final ArrayList<Integer> outOfMarks;

    public ChapterAverageAdapter(AdvanceAnalyticsCetCtActivity activity, ArrayList<String> chapterNames, ArrayList<Integer> obtainedMarks, ArrayList<Integer> outOfMarks) {
        this.activity = activity;
        this.chapterNames = chapterNames;
        this.obtainedMarks = obtainedMarks;
        this.outOfMarks = outOfMarks;
    }

    @Override
    public ChapterAverageAdapter.ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the root's XML layout params are not applied.
        // The next line sets full width and wrapped height explicitly.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.analytics_cet_chapters, null);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ChapterAverageAdapter.ChapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChapterAverageAdapter.ChapterViewHolder holder, int position) {
        // The top layout acts as a header on row 0 only. Both branches set visibility because a
        // recycled holder may still carry the visible state from row 0.
        if (position == 0) {
            holder.topLayout.setVisibility(View.VISIBLE);
        } else {
            holder.topLayout.setVisibility(View.GONE);
        }
        holder.chapterName.setText(chapterNames.get(position));
        // The obtained value is cast to float before dividing so the result is not truncated: 7 of
        // 10 gives "0.70", not "0.00". Formatting uses the default locale, so the decimal
        // separator follows the device.
        holder.average.setText(String.format("%.2f",(float) obtainedMarks.get(position) / outOfMarks.get(position)));
        holder.number.setText("" + String.valueOf(outOfMarks.get(position)));
    }

    @Override
    public int getItemCount() {
        return chapterNames.size();
    }

    public class ChapterViewHolder extends RecyclerView.ViewHolder {
        private final TextView chapterName;
        private final TextView average;
        private final TextView number;
        private final View topLayout;

        ChapterViewHolder(View itemView) {
            super(itemView);
            chapterName = itemView.findViewById(R.id.txtChapter);
            average = itemView.findViewById(R.id.txtAverage);
            number = itemView.findViewById(R.id.txtNo);
            topLayout = itemView.findViewById(R.id.lnrTop);
        }
    }
}
