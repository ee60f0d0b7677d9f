/*
 * Shows bookmarked notes from a PaperListData as rows of item_bookmark_notes and reports row taps
 * and delete taps back to the owning BookmarksFragment. The adapter keeps the data's papers list
 * itself, not a copy. Any change the fragment makes to that list shows up in getItemCount and
 * binding, but only after the adapter is notified. Clicks send the row's current adapter position,
 * which the fragment uses as an index into the same list.
 */
package com.dalverix.studybuddy.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.BookmarksFragment;
import com.dalverix.studybuddy.student.model.PaperListData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class BookmarkNotesAdapter extends RecyclerView.Adapter<BookmarkNotesAdapter.BookmarkNotesViewHolder> {
    private final BookmarksFragment activity;
    /**
     * This is the same list object as data.papers, so its size is the row count and its order is
     * the index space the fragment receives.
     */
    private final List<PaperListData.PaperItem> notes;

    public BookmarkNotesAdapter(BookmarksFragment activity, PaperListData data) {
        this.notes = data.papers;
        this.activity = activity;
    }

    @Override
    public BookmarkNotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bookmark_notes, parent, false);
        return new BookmarkNotesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookmarkNotesViewHolder holder, int position) {
        // Every field is read from the item at this position. standardName, createdDate and
        // createdDate.date are dereferenced, so they must be non-null. For the standard label,
        // "Standard" becomes "Grade" and the board name is appended after a space. For example,
        // "Standard 8" with board "B" gives "Grade 8 B".
        holder.name.setText(notes.get(position).assetName);
        holder.totalPages.setText(String.format(activity.getString(R.string.pages_count), notes.get(position).pages));
        holder.standard.setText(notes.get(position).standardName.replace("Standard", "Grade") + " " + notes.get(position).boardName);
        holder.chapterCount.setText(String.format(activity.getString(R.string.analytics_ch), notes.get(position).chapterNumber));
        holder.chapter.setText(notes.get(position).chapterName);
        holder.subject.setText(notes.get(position).subjectName);
        holder.time.setText(AppUtility.timeAgoText(notes.get(position).createdDate.date));
        // The listeners read holder.getAdapterPosition() when the tap happens, not the bound
        // position. After earlier rows are removed, the fragment still gets the row's current
        // index. That index is RecyclerView.NO_POSITION (-1) while the row has no valid adapter
        // position.
        holder.mainLayout.setOnClickListener(view -> onItemClicked(holder, view));
        holder.deleteButton.setOnClickListener(view -> onDeleteClicked(holder, view));
    }

    private void onItemClicked(BookmarkNotesViewHolder holder, View view) {
        activity.openItem(holder.getAdapterPosition());
    }

    private void onDeleteClicked(BookmarkNotesViewHolder holder, View view) {
        activity.removeBookmark(holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row only sets text
     * and listeners.
     */
    public class BookmarkNotesViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView deleteButton;
        final LinearLayout mainLayout;
        final TextView totalPages;
        final TextView standard;
        final TextView chapterCount;
        final TextView chapter;
        final TextView subject;
        final TextView time;

        BookmarkNotesViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txtName);
            deleteButton = view.findViewById(R.id.btnDelete);
            mainLayout = view.findViewById(R.id.lnrMain);
            totalPages = view.findViewById(R.id.txtTotalPages);
            standard = view.findViewById(R.id.txtStandard);
            chapterCount = view.findViewById(R.id.txtChapterCount);
            chapter = view.findViewById(R.id.txtChapter);
            subject = view.findViewById(R.id.txtSubject);
            time = view.findViewById(R.id.txtTime);
        }
    }

}
