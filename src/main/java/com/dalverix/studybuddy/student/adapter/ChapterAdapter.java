/*
 * Lists a subject's chapters as numbered rows showing video, note and test counts, a lock marker
 * and a read-only progress bar. onBindViewHolder uses viewMode to pick which count lines appear
 * and pageType to decide which rows are locked. Each row's progress comes from matching the
 * chapter id against the optional progress list. Tapping a row calls the owning ChapterFragment's
 * openChapter with that row's position.
 */
package com.dalverix.studybuddy.student.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.ChapterFragment;
import com.dalverix.studybuddy.student.model.Chapter_data;
import com.dalverix.studybuddy.student.model.PercentageListResponse;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {

    private final ChapterFragment context;
    private final List<Chapter_data.Data> chapters;
    /**
     * May be null, in which case every bar stays at 0.
     */
    private final List<PercentageListResponse.PercentageItem> progressList;
    /**
     * A value of 3 shows only the tests line; any other value shows each count line whose count is
     * non-zero.
     */
    private final int viewMode;
    /**
     * Only a value of 5 locks rows, and then it locks every row except the first.
     */
    private final int pageType;

    public ChapterAdapter(@NonNull ChapterFragment context, List<Chapter_data.Data> chapters, List<PercentageListResponse.PercentageItem> progressList, int viewMode, int pageType) {
        this.chapters = chapters;
        this.context = context;
        this.progressList = progressList;
        this.viewMode = viewMode;
        this.pageType = pageType;
    }

    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapters, parent, false);
        return new ChapterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterViewHolder holder, final int position) {

        holder.name.setText(chapters.get(position).name);

        holder.count.setText((position + 1) + "");
        // Each count fills a format string resource, so that resource must take one argument
        // matching the field's type.
        holder.videos.setText(String.format(context.getString(R.string.videos), chapters.get(position).videos));
        holder.pages.setText(String.format(context.getString(R.string.notes), chapters.get(position).notes));
        holder.questions.setText(String.format(context.getString(R.string.tests), chapters.get(position).quizes));


        if (viewMode == 3) {
            holder.videos.setVisibility(View.GONE);
            holder.pages.setVisibility(View.GONE);
            holder.questions.setVisibility(View.VISIBLE);
        } else {

            // A chapter with 0 videos hides that line; notes and tests follow the same rule below.
            if (chapters.get(position).videos == 0)
                holder.videos.setVisibility(View.GONE);
            else
                holder.videos.setVisibility(View.VISIBLE);
            if (chapters.get(position).notes == 0)
                holder.pages.setVisibility(View.GONE);
            else
                holder.pages.setVisibility(View.VISIBLE);

            if (chapters.get(position).quizes == 0)
                holder.questions.setVisibility(View.GONE);
            else
                holder.questions.setVisibility(View.VISIBLE);
        }

        // The lock is hidden unless pageType is 5, and under 5 only row 0 stays unlocked. For
        // example, pageType 5 at position 2 shows the lock.
        if (pageType == 5 && position == 0 || pageType != 5)
            holder.lock.setVisibility(View.GONE);
        else
            holder.lock.setVisibility(View.VISIBLE);


        // Same three-colour badge cycle: position 0 is red, 1 light_blue, 2 green_dark, and 3
        // wraps back to red.
        switch (position % 3) {
            case 0:
                holder.count.setBackground(AppUtility.createColorDot(context.getResources().getColor(R.color.red)));
                break;
            case 1:
                holder.count.setBackground(AppUtility.createColorDot(context.getResources().getColor(R.color.light_blue)));
                break;
            case 2:
                holder.count.setBackground(AppUtility.createColorDot(context.getResources().getColor(R.color.green_dark)));
                break;
        }

        holder.mainLayout.setOnClickListener((View.OnClickListener) v -> onChapterClicked(position, v));
        holder.seekBar.setOnTouchListener((view, event) -> ChapterAdapter.consumeTouch(view, event));

        // Reset first so a recycled holder never keeps an earlier chapter's progress when no entry
        // matches.
        holder.seekBar.setProgress(0);
        if (progressList != null) {
            // Scans the whole list, so if several entries share the chapter id, the last one wins.
            // The cast truncates a percentage of 72.9 to 72.
            for (int i = 0; i < progressList.size(); i++) {
                if (chapters.get(position).id == progressList.get(i).id)
                    holder.seekBar.setProgress((int) progressList.get(i).percentage);
            }
        }
    }

    // The seek bar only displays progress, so user touches are swallowed
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    private void onChapterClicked(final int position, View view) {
        context.openChapter(position);
    }


    @Override
    public int getItemCount() {
        return chapters.size();
    }

    public class ChapterViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;
        final CardView cardView;
        final LinearLayout mainLayout;
        final TextView videos;
        final TextView pages;
        final TextView questions;
        final SeekBar seekBar;

        /**
         * Shown only on locked rows under pageType 5.
         */
        private final ImageView lock;

        ChapterViewHolder(@NonNull View view) {
            super(view);
            count = view.findViewById(R.id.txtCount);
            name = view.findViewById(R.id.txtName);
            cardView = view.findViewById(R.id.card_view);
            mainLayout = view.findViewById(R.id.lnrMain);
            videos = view.findViewById(R.id.txtVideos);
            pages = view.findViewById(R.id.txtPages);
            questions = view.findViewById(R.id.txtQuestions);
            seekBar = view.findViewById(R.id.chapter_seekbar);
            lock = view.findViewById(R.id.lock);
        }

    }
}
