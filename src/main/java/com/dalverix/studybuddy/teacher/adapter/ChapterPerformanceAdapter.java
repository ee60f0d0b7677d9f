/*
 * Lists chapter-performance rows showing the chapter number, the chapter name and the obtained
 * percentage. The list is capped at five rows unless the adapter was built with showAllItems.
 * Computing the count also shows or hides the host AssessmentAnalyticsDashboardActivity's "more"
 * layout, so the adapter's context must be that activity.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.AssessmentAnalyticsDashboardActivity;
import com.dalverix.studybuddy.teacher.model.AnalyticsChapterPerformance;

import java.util.List;

public class ChapterPerformanceAdapter extends RecyclerView.Adapter<ChapterPerformanceAdapter.ChapterPerformanceViewHolder>
{
    private List<AnalyticsChapterPerformance.Data> chapters;
    private Context context;
    /**
     * Set only in the constructor, so showing every chapter takes an adapter built with true.
     */
    private boolean showAllItems;

    public ChapterPerformanceAdapter(Context context, List<AnalyticsChapterPerformance.Data> chapters, boolean showAllItems)
    {
        this.chapters = chapters;
        this.context = context;
        this.showAllItems = showAllItems;
    }

    @Override
    public ChapterPerformanceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_assessment_chapter_list, viewGroup, false);

        return new ChapterPerformanceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChapterPerformanceViewHolder viewHolder, int position)
    {
        // Joining with "" turns a numeric or null value into text; a null name shows as "null".
        viewHolder.chapterNoText.setText("" + chapters.get(position)
                .getChapterNo());
        viewHolder.chapterNameText.setText("" + chapters.get(position)
                .getChapterName());
        viewHolder.scoreText.setText(chapters.get(position)
                .getObtainedPercent() + "%");
    }

    // Shows at most five chapters until expanded and toggles the "more" layout accordingly
    @Override
    public int getItemCount()
    {
        // Example: 3 chapters give 3 rows with the "more" layout hidden. 8 chapters give 5 rows
        // with the layout shown, or all 8 with showAllItems. Casting the context throws
        // ClassCastException for any other host.
        if (chapters.size() <= 5)
        {
            ((AssessmentAnalyticsDashboardActivity) context).moreChpPerformanceLayout.setVisibility(View.GONE);
            return chapters.size();
        }

        if (showAllItems)
        {
            return chapters.size();
        }

        ((AssessmentAnalyticsDashboardActivity) context).moreChpPerformanceLayout.setVisibility(View.VISIBLE);
        return 5;
    }

    public class ChapterPerformanceViewHolder extends RecyclerView.ViewHolder
    {
        TextView chapterNoText;
        TextView chapterNameText;
        TextView scoreText;

        public ChapterPerformanceViewHolder(View view)
        {
            super(view);

            chapterNoText = (TextView) view.findViewById(R.id.txt_chapter_no);
            chapterNameText = (TextView) view.findViewById(R.id.txt_chapter_name);
            scoreText = (TextView) view.findViewById(R.id.txt_score);
        }
    }
}
