/*
 * Binds a list of course chapters into cards that show the chapter number, name and counts of
 * videos, notes and tests. onCreateViewHolder inflates one row layout and wraps it in a
 * ChapterViewHolder, and onBindViewHolder fills that holder from the chapter at the given
 * position. The mode passed to the constructor decides which count lines are visible, and it is
 * the same for every row. The list is held by reference, so it must not change size without the
 * adapter being notified.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.CourseDetailData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class CourseChapterAdapter extends RecyclerView.Adapter<CourseChapterAdapter.ChapterViewHolder> {

    private final List<CourseDetailData.ChapterData> chapters;
    private final Context context;
    /**
     * Display mode for every row; the value 3 switches each row to showing only the test count.
     */
    private final int mode;

    public CourseChapterAdapter(Context context, List<CourseDetailData.ChapterData> chapters, int mode) {
        this.chapters = chapters;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_detail_chapters, parent, false);
        return new ChapterViewHolder(view);
    }

    /**
     * RecyclerView reuses holders, so each branch sets visibility on every count view it depends
     * on; otherwise a row could keep a hidden or shown state left by an earlier chapter.
     */
    @Override
    public void onBindViewHolder(final ChapterViewHolder holder, final int position) {
        // Mode 3 shows only the test count
        if (mode == 3) {

            holder.videosText.setVisibility(View.GONE);
            holder.pagesText.setVisibility(View.GONE);
            holder.questionsText.setVisibility(View.VISIBLE);

        } else {

            holder.videosText.setVisibility(View.VISIBLE);
            holder.pagesText.setVisibility(View.VISIBLE);

            // Outside mode 3 the videos line always shows, while the notes and tests lines are
            // hidden (GONE, so they take no space) when their count is zero.
            if (chapters.get(position).getNotes() == 0) {
                holder.pagesText.setVisibility(View.GONE);
            } else {
                holder.pagesText.setVisibility(View.VISIBLE);
            }
            if (chapters.get(position).getQuizes() == 0) {
                holder.questionsText.setVisibility(View.GONE);
            } else {
                holder.questionsText.setVisibility(View.VISIBLE);
            }
        }

        holder.nameText.setText(chapters.get(position).getName());
        // Chapters are numbered from 1, so position 0 shows "1".
        holder.numberText.setText("" + (position + 1));

        // Each count is put into a format pattern read from string resources, so the wording and
        // placement of the number come from the resource, not from this code.
        holder.videosText.setText(String.format(context.getString(R.string.videos), chapters.get(position).getVideos()));
        holder.pagesText.setText(String.format(context.getString(R.string.notes), chapters.get(position).getNotes()));
        holder.questionsText.setText(String.format(context.getString(R.string.tests), chapters.get(position).getQuizes()));


        // The number dot's colour cycles through three colours by position: 0 is red, 1 light
        // blue, 2 dark green, 3 red again, and position 4 gives 4 % 3 = 1, light blue.
        switch (position % 3) {
            case 0:
                holder.numberText.setBackground(AppUtility.createColorDot(context.getResources().getColor(R.color.red)));
                break;
            case 1:
                holder.numberText.setBackground(AppUtility.createColorDot(context.getResources().getColor(R.color.light_blue)));
                break;
            case 2:
                holder.numberText.setBackground(AppUtility.createColorDot(context.getResources().getColor(R.color.green_dark)));
                break;
        }

        // The listener is attached on every bind because holders are reused across positions.
        holder.mainLayout.setOnClickListener(view -> onItemClick(view));
    }

    private static void onItemClick(View view) {
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    /**
     * Looks up the row's child views once when the row is inflated, so binding does not search the
     * view tree each time.
     */
    public static class ChapterViewHolder extends RecyclerView.ViewHolder {

        final TextView numberText;
        final TextView nameText;
        final CardView cardView;
        final LinearLayout mainLayout;
        final TextView videosText;
        final TextView pagesText;
        final TextView questionsText;

        ChapterViewHolder(View itemView) {
            super(itemView);

            numberText = (TextView) itemView.findViewById(R.id.txtCount);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.lnrMain);
            videosText = (TextView) itemView.findViewById(R.id.txtVideos);
            pagesText = (TextView) itemView.findViewById(R.id.txtPages);
            questionsText = (TextView) itemView.findViewById(R.id.txtQuestions);

        }
    }
}
