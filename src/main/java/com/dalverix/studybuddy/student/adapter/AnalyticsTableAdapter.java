/*
 * Fills a RecyclerView with one analytics table row per entry. Each row comes from either a list
 * of Chapter_Analitics.Data or a list of Testwise_Analitics.Data, chosen by a flag fixed at
 * construction. The flag sets both the item count and which list each bind reads, so only the
 * selected list is ever dereferenced. The holder constructor looks up each row's sixteen TextViews
 * once. onBindViewHolder then writes a numbered title, a name, and the counts and class statistics
 * into both the q-prefixed and s-prefixed views.
 */
package com.dalverix.studybuddy.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.AdvanceAnalyticsActivity;
import com.dalverix.studybuddy.student.model.Chapter_Analitics;
import com.dalverix.studybuddy.student.model.Testwise_Analitics;

import java.util.List;

public class AnalyticsTableAdapter extends RecyclerView.Adapter<AnalyticsTableAdapter.TableViewHolder> {
    private final AdvanceAnalyticsActivity activity;
    /**
     * Held by reference, not copied, and the adapter never calls a notify method, so a caller that
     * changes this list must notify the adapter itself.
     */
    private final List<Chapter_Analitics.Data> chapters;
    private final List<Testwise_Analitics.Data> testwiseList;
    /**
     * Final, so switching between chapter and test data needs a new adapter instance.
     */
    private final boolean chapterMode;

    public AnalyticsTableAdapter(AdvanceAnalyticsActivity activity,
                                 List<Chapter_Analitics.Data> chapters,
                                 List<Testwise_Analitics.Data> testwiseList,
                                 boolean chapterMode) {
        this.activity = activity;
        this.chapters = chapters;
        this.testwiseList = testwiseList;
        this.chapterMode = chapterMode;
    }

    @Override
    public TableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the XML root's layout_width and layout_height are not
        // applied; the next statement supplies match-parent width and wrap-content height in their
        // place.
        View view = LayoutInflater.from(activity).inflate(R.layout.analytics_table_item, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return new TableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TableViewHolder holder, int position) {
        // Chapter mode reads chapters and test mode reads testwiseList at the same position; the
        // row shape is identical and only the title resource and the source of each value differ.
        if (chapterMode) {
            // The string resource is used as a format pattern with the 1-based row index, so
            // position 0 is shown as 1 and position 4 as 5.
            holder.chapterTitleView.setText(String.format(activity.getString(R.string.analytics_ch), position + 1));
            // Appending "" turns each value into a String, so a numeric field is shown as text
            // instead of reaching the setText(int) overload that looks up a resource by id; a null
            // reference shows as the text "null".
            holder.chapterNameView.setText(chapters.get(position).name + "");
            holder.qRightView.setText(chapters.get(position).TotalRightQuestion + "");
            holder.qWrongView.setText(chapters.get(position).TotalWrongQuestion + "");
            holder.qUnansweredView.setText(chapters.get(position).TotalUnansweredQuestion + "");
            holder.qTotalView.setText(chapters.get(position).TotalQuestion + "");
            // classAverage is printed as it stands here, while test mode rounds it to two
            // decimals.
            holder.qClassAvgView.setText(chapters.get(position).classAverage + "");
            holder.qClassMaxView.setText(chapters.get(position).classMax + "");
            holder.qClassMinView.setText(chapters.get(position).classMin + "");
            // The s-prefixed views receive exactly the same values as the q-prefixed ones above.
            holder.sRightView.setText(chapters.get(position).TotalRightQuestion + "");
            holder.sWrongView.setText(chapters.get(position).TotalWrongQuestion + "");
            holder.sUnansweredView.setText(chapters.get(position).TotalUnansweredQuestion + "");
            holder.sTotalView.setText(chapters.get(position).TotalQuestion + "");
            holder.sClassAvgView.setText(chapters.get(position).classAverage + "");
            holder.sClassMaxView.setText(chapters.get(position).classMax + "");
            holder.sClassMinView.setText(chapters.get(position).classMin + "");
        } else {
            holder.chapterTitleView.setText(String.format(activity.getString(R.string.analytics_test), position + 1));
            holder.chapterNameView.setText(testwiseList.get(position).getName() + "");
            holder.qRightView.setText(testwiseList.get(position).getTotalRightQuestion() + "");
            holder.qWrongView.setText(testwiseList.get(position).getTotalWrongQuestion() + "");
            holder.qUnansweredView.setText(testwiseList.get(position).getTotalUnansweredQuestion() + "");
            holder.qTotalView.setText(testwiseList.get(position).getTotalQuestion() + "");
            // %.2f rounds to two decimals, so 7.456 becomes 7.46, using the default locale's
            // decimal separator; the getter must return a floating-point or BigDecimal value, or
            // String.format throws IllegalFormatConversionException.
            holder.qClassAvgView.setText(String.format("%.2f", testwiseList.get(position).getClassAverage()) + "");
            holder.qClassMaxView.setText(testwiseList.get(position).getClassMax() + "");
            holder.qClassMinView.setText(testwiseList.get(position).getClassMin() + "");
            holder.sRightView.setText(testwiseList.get(position).getTotalRightQuestion() + "");
            holder.sWrongView.setText(testwiseList.get(position).getTotalWrongQuestion() + "");
            holder.sUnansweredView.setText(testwiseList.get(position).getTotalUnansweredQuestion() + "");
            holder.sTotalView.setText(testwiseList.get(position).getTotalQuestion() + "");
            holder.sClassAvgView.setText(String.format("%.2f", testwiseList.get(position).getClassAverage()) + "");
            holder.sClassMaxView.setText(testwiseList.get(position).getClassMax() + "");
            holder.sClassMinView.setText(testwiseList.get(position).getClassMin() + "");
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the list selected by chapterMode, which keeps every bind inside that list's
        // bounds.
        if (chapterMode) {
            return chapters.size();
        }
        return testwiseList.size();
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row rather than on every bind;
     * although it is an inner class, it reads no adapter state.
     */
    public class TableViewHolder extends RecyclerView.ViewHolder {
        private final TextView chapterTitleView;
        private final TextView chapterNameView;
        private final TextView qRightView;
        private final TextView qWrongView;
        private final TextView qUnansweredView;
        private final TextView qTotalView;
        private final TextView qClassAvgView;
        private final TextView qClassMaxView;
        private final TextView qClassMinView;
        private final TextView sRightView;
        private final TextView sWrongView;
        private final TextView sUnansweredView;
        private final TextView sTotalView;
        private final TextView sClassAvgView;
        private final TextView sClassMaxView;
        private final TextView sClassMinView;

        TableViewHolder(View view) {
            super(view);
            chapterTitleView = view.findViewById(R.id.chapter_title);
            chapterNameView = view.findViewById(R.id.chapterName);
            qRightView = view.findViewById(R.id.q_right);
            qWrongView = view.findViewById(R.id.q_wrong);
            qUnansweredView = view.findViewById(R.id.q_unanswer);
            qTotalView = view.findViewById(R.id.q_total);
            qClassAvgView = view.findViewById(R.id.q_class_avg);
            qClassMaxView = view.findViewById(R.id.q_class_max);
            qClassMinView = view.findViewById(R.id.q_class_min);
            sRightView = view.findViewById(R.id.s_right);
            sWrongView = view.findViewById(R.id.s_wrong);
            sUnansweredView = view.findViewById(R.id.s_unanswer);
            sTotalView = view.findViewById(R.id.s_total);
            sClassAvgView = view.findViewById(R.id.s_class_avg);
            sClassMaxView = view.findViewById(R.id.s_class_max);
            sClassMinView = view.findViewById(R.id.s_class_min);
        }
    }
}
