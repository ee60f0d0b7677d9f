/*
 * Lists a test result's chapters as a plain numbered list. Each row shows a chapter title built
 * from the analytics_ch string resource and the chapter's name. The adapter has no click handling
 * and only reads the list it is given.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.TestResultData;

import java.util.List;

public class ChapterNameAdapter2 extends RecyclerView.Adapter<ChapterNameAdapter2.ChapterNameViewHolder> {

    private final Context context;
    private final List<TestResultData.Data.Chapters> chapters;


    public ChapterNameAdapter2(Context context, List<TestResultData.Data.Chapters> chapters) {
        this.context = context;
        this.chapters = chapters;

    }

    @NonNull
    @Override
    public ChapterNameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.analytics_chaptername_list_item, null);
        return new ChapterNameViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterNameViewHolder holder, int position) {
        // Numbers are 1-based, so position 0 is formatted with 1.
        holder.title.setText(String.format(context.getString(R.string.analytics_ch), position + 1));
        // Concatenating with "" turns a null name into the text "null" instead of throwing.
        holder.chapterName.setText(chapters.get(position).name + "");
    }


    @Override
    public int getItemCount() {
        return chapters.size();
    }

    public class ChapterNameViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView chapterName;

        ChapterNameViewHolder(@NonNull View view) {
            super(view);
            title = view.findViewById(R.id.chapter_title);
            chapterName = view.findViewById(R.id.chapterName);
        }

    }
}
