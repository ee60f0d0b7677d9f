/*
 * Shows bookmarked tests from a PaperListData as rows of item_bookmark_tests, with duration,
 * question count, class, chapter and age. It labels and colours a start button from the item's
 * quiz status. The list is data.papers held by reference and shared with the owning
 * BookmarksFragment. Delete and start taps are forwarded to the fragment's removeBookmark and
 * openItem with the position captured when the row was bound.
 */
package com.dalverix.studybuddy.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.BookmarksFragment;
import com.dalverix.studybuddy.student.model.PaperListData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class BookmarkTestsAdapter extends RecyclerView.Adapter<BookmarkTestsAdapter.BookmarkTestsViewHolder> {
    /**
     * The fragment's own list, not a copy. It must be notified through the adapter after the
     * fragment changes it.
     */
    private final List<PaperListData.PaperItem> tests;
    private final BookmarksFragment activity;

    public BookmarkTestsAdapter(BookmarksFragment activity, PaperListData data) {
        tests = data.papers;
        this.activity = activity;
    }

    @Override
    public BookmarkTestsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bookmark_tests, parent, false);
        return new BookmarkTestsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookmarkTestsViewHolder holder, int position) {
        holder.name.setText(tests.get(position).assetName);
        // The localized format strings take the item's duration and totalQuestions. The standard
        // label below turns "Standard" into "Grade" and appends the board name, for example
        // "Standard 10" with board "B" gives "Grade 10 B".
        holder.mins.setText(String.format(activity.getString(R.string.mins), tests.get(position).duration));
        holder.questions.setText(String.format(activity.getString(R.string.questions), tests.get(position).totalQuestions));
        holder.standard.setText(tests.get(position).standardName.replace("Standard", "Grade") + " " + tests.get(position).boardName);
        holder.chapterCount.setText(String.format(activity.getString(R.string.analytics_ch), tests.get(position).chapterNumber));
        holder.chapter.setText(tests.get(position).chapterName);
        holder.subject.setText(tests.get(position).subjectName);
        holder.time.setText(AppUtility.timeAgoText(tests.get(position).createdDate.date));
        // "n": not started yet, "i": started but not finished
        switch (tests.get(position).quizStatus) {
            case "n":
                holder.startButton.setText(R.string.btn_start);
                holder.startButton.setBackgroundColor(activity.getResources().getColor(R.color.green_));
                break;
            case "i":
                holder.startButton.setText(R.string.btn_resume);
                holder.startButton.setBackgroundColor(activity.getResources().getColor(R.color.tomato));
                break;
            default:
                holder.startButton.setText(R.string.evaluate);
                holder.startButton.setBackgroundColor(activity.getResources().getColor(R.color.tomato));
        }
        // These lambdas capture the position passed to this bind. It changes only when
        // RecyclerView rebinds the row, unlike holder.getAdapterPosition(), which is read at click
        // time.
        holder.deleteButton.setOnClickListener(view -> onDeleteClicked(position, view));
        holder.startButton.setOnClickListener(view -> onStartClicked(position, view));
    }

    /**
     * Hands the captured index to the fragment, which resolves it against its own list.
     */
    private void onDeleteClicked(int position, View view) {
        activity.removeBookmark(position);
    }

    /**
     * Starting or resuming a test is left to the fragment, keyed by the bound index.
     */
    private void onStartClicked(int position, View view) {
        activity.openItem(position);
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    /**
     * deleteButton and startButton are private, but the enclosing adapter can still read them
     * because this is an inner class.
     */
    public class BookmarkTestsViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final LinearLayout mainLayout;
        private final ImageView deleteButton;
        final TextView mins;
        final TextView questions;
        private final Button startButton;
        final TextView standard;
        final TextView chapterCount;
        final TextView chapter;
        final TextView subject;
        final TextView time;

        BookmarkTestsViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txtName);
            mainLayout = view.findViewById(R.id.lnrMain);
            deleteButton = view.findViewById(R.id.btnDelete);
            mins = view.findViewById(R.id.txtMins);
            questions = view.findViewById(R.id.txtQuestions);
            startButton = view.findViewById(R.id.btnStart);
            standard = view.findViewById(R.id.txtStandard);
            chapterCount = view.findViewById(R.id.txtChapterCount);
            chapter = view.findViewById(R.id.txtChapter);
            subject = view.findViewById(R.id.txtSubject);
            time = view.findViewById(R.id.txtTime);
        }
    }
}
