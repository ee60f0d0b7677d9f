/*
 * Lists only the numbered title and the name of each entry, taken from either the chapter
 * analytics list or the test-wise list according to a flag fixed at construction. It uses the same
 * title resources and name fields as the analytics table adapter. The flag picks both the count
 * and the source of each bind, so the unselected list is never read.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.Chapter_Analitics;
import com.dalverix.studybuddy.student.model.Testwise_Analitics;

import java.util.List;

public class ChapterNameAdapter extends RecyclerView.Adapter<ChapterNameAdapter.ChapterNameViewHolder> {
    private final Context context;
    private final List<Chapter_Analitics.Data> chapters;
    private final List<Testwise_Analitics.Data> testwiseList;
    private final boolean chapterMode;

    public ChapterNameAdapter(Context context,
                              List<Chapter_Analitics.Data> chapters,
                              List<Testwise_Analitics.Data> testwiseList,
                              boolean chapterMode) {
        this.context = context;
        this.chapters = chapters;
        this.testwiseList = testwiseList;
        this.chapterMode = chapterMode;
    }

    @Override
    public ChapterNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent and given no explicit layout params, so the XML root's width
        // and height are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.analytics_chaptername_list_item, null);
        return new ChapterNameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChapterNameViewHolder holder, int position) {
        if (chapterMode) {
            // The title resource is formatted with the 1-based index, so position 2 shows 3;
            // appending "" turns the name into text and gives "null" for a null name.
            holder.titleView.setText(String.format(context.getString(R.string.analytics_ch), position + 1));
            holder.nameView.setText(chapters.get(position).name + "");
        } else {
            holder.titleView.setText(String.format(context.getString(R.string.analytics_test), position + 1));
            holder.nameView.setText(testwiseList.get(position).getName() + "");
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the list that this mode reads.
        if (chapterMode) {
            return chapters.size();
        }
        return testwiseList.size();
    }

    public class ChapterNameViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView nameView;

        ChapterNameViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.chapter_title);
            nameView = view.findViewById(R.id.chapterName);
        }
    }
}
