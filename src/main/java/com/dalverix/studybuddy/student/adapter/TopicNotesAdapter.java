/*
 * Lists a topic's notes inside a TopicDatailsActivity, showing each note's name, page count,
 * bookmark state and read state. A study tap opens PdfViewActivity for a result when the network
 * is available; otherwise the activity shows a no-connection message. A bookmark tap is passed to
 * the activity's toggleBookmark by position. The adapter reads the notes list and the activity's
 * packageId, and both stay owned by the caller.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.PdfViewActivity;
import com.dalverix.studybuddy.student.activity.TopicDatailsActivity;
import com.dalverix.studybuddy.student.model.Topic_data;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class TopicNotesAdapter extends RecyclerView.Adapter<TopicNotesAdapter.NotesViewHolder> {
    private final List<Topic_data.Notes> notes;
    private final TopicDatailsActivity activity;

    public TopicNotesAdapter(TopicDatailsActivity activity, List<Topic_data.Notes> notes) {
        this.notes = notes;
        this.activity = activity;
    }

    @Override
    public NotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_course_detail_topic_notes, parent, false);
        return new NotesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotesViewHolder holder, final int position) {
        holder.nameText.setText(notes.get(position).name);
        // The page count is joined to the pages string with no separator, so 12 and a pages string
        // of " Pages" give "12 Pages".
        holder.pagesText.setText(notes.get(position).pages + activity.getString(R.string.pages));
        // Any non-zero is_bookmarked counts as bookmarked. Both branches set an image so a
        // recycled row never keeps the previous note's icon.
        if(notes.get(position).is_bookmarked!=0)
            holder.bookmarkButton.setImageResource(R.drawable.bookmark_h);
        else
            holder.bookmarkButton.setImageResource(R.drawable.bookmark);
        // Only an is_watched value of 0 counts as unread; any other value shows the read label and
        // the revise text.
        if(notes.get(position).is_watched==0) {
            holder.readText.setVisibility(View.GONE);
            holder.studyNowButton.setText(R.string.study_now);
        }
        else {
            holder.readText.setVisibility(View.VISIBLE);
            holder.studyNowButton.setText(R.string.revise);
        }
        // Both lambdas capture the position from this bind and pass it on when tapped.
        holder.studyNowButton.setOnClickListener(view -> onStudyClicked(position,view));
        holder.bookmarkButton.setOnClickListener(view -> onBookmarkClicked(position,view));
    }

    private void onStudyClicked(int position,View view) {
        // The network is checked before the viewer starts, so an offline tap produces a message
        // instead of opening the PDF screen.
        if(AppUtility.isNetworkAvailable(activity)) {
            final Intent intent1 = new Intent(activity, PdfViewActivity.class);
            intent1.putExtra("note_name",notes.get(position).name);
            intent1.putExtra("note_id",notes.get(position).id);
            // chapter_id and package_id are sent as strings by concatenating them with an empty
            // string, while note_id is sent with its own type. The receiving activity must read
            // each one with the matching getter.
            intent1.putExtra("chapter_id",""+ notes.get(position).chapter_id);

            intent1.putExtra("package_id",""+ activity.packageId);
            // Started for a result so the activity's onActivityResult can recognise this return by
            // request code 50.
            activity.startActivityForResult(intent1, 50);
        }
        else
            activity.showMessageRes(R.string.no_internet_connection);
    }

    private void onBookmarkClicked(int position, View view) {
        // Only the position is passed; the activity must apply it to the same list this adapter
        // shows.
        activity.toggleBookmark(position);
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }


    /**
     * Holds the views of item_course_detail_topic_notes. card and mainLayout are looked up but not
     * used during binding.
     */
    protected class NotesViewHolder extends RecyclerView.ViewHolder {
        private final CardView card;
        private final LinearLayout mainLayout;
        private final TextView nameText;
        private final ImageView bookmarkButton;
        private final TextView pagesText;
        private final TextView readText;
        private final TextView studyNowButton;
         NotesViewHolder(View itemView) {
            super(itemView);
            this.card = (CardView) itemView.findViewById(R.id.card_view);
            this.mainLayout = (LinearLayout) itemView.findViewById(R.id.lnrMain);
            this.nameText = (TextView) itemView.findViewById(R.id.txtnotes_name);
            this.bookmarkButton = (ImageView) itemView.findViewById(R.id.btnBookmark);
            this.pagesText = (TextView) itemView.findViewById(R.id.txtTotalPages);
            this.readText = (TextView) itemView.findViewById(R.id.txtRead);
            this.studyNowButton = (TextView) itemView.findViewById(R.id.txtStudioNow);
        }
    }
}
