/*
 * Shows bookmarked videos from a PaperListData as rows of item_bookmark_videos with thumbnail,
 * rating and class details. Taps on the row or the delete icon go back to the owning
 * BookmarksFragment. The adapter shares data.papers with the fragment and uses the
 * application-wide image loader from AppController to fetch each thumbnail. Clicks report the
 * position captured at bind time, so that index must still match the fragment's list when the tap
 * arrives.
 */
package com.dalverix.studybuddy.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.BookmarksFragment;
import com.dalverix.studybuddy.student.model.PaperListData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookmarkVideosAdapter extends RecyclerView.Adapter<BookmarkVideosAdapter.BookmarkVideosViewHolder> {
    private final BookmarksFragment activity;
    private final List<PaperListData.PaperItem> videos;
    /**
     * Obtained once from the AppController singleton, so all rows share its caches and loading
     * threads.
     */
    private final ImageLoader imageLoader;

    public BookmarkVideosAdapter(BookmarksFragment activity, PaperListData data) {
        this.videos = data.papers;
        this.activity = activity;
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public BookmarkVideosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bookmark_videos, parent, false);
        return new BookmarkVideosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookmarkVideosViewHolder holder, int position) {
        holder.name.setText(videos.get(position).assetName);
        // "Standard" in standardName becomes "Grade" and the board name follows after a space, for
        // example "Standard 6" with board "B" gives "Grade 6 B". standardName must be non-null.
        holder.standard.setText(videos.get(position).standardName.replace("Standard", "Grade") + " " + videos.get(position).boardName);
        holder.chapterCount.setText(String.format(activity.getString(R.string.analytics_ch), videos.get(position).chapterNumber));
        holder.chapter.setText(videos.get(position).chapterName);
        holder.subject.setText(videos.get(position).subjectName);
        // The item's rating is converted through AppUtility.parseFloatSafe before it is set on the
        // bar, so the rating is passed in its raw model form.
        holder.ratingBar.setRating(AppUtility.parseFloatSafe(videos.get(position).rating));
        holder.time.setText(AppUtility.timeAgoText(videos.get(position).createdDate.date));
        // Universal Image Loader fetches the thumb URL and sets it on this ImageView
        // asynchronously. It is keyed to the view, so a recycled row gets the new row's image.
        imageLoader.displayImage(videos.get(position).thumb, holder.thumbnail);
        // The lambdas close over the bind-time position, not holder.getAdapterPosition(). A row's
        // reported index stays the same until it is rebound.
        holder.mainLayout.setOnClickListener(view -> onItemClicked(position, view));
        holder.deleteButton.setOnClickListener(view -> onDeleteClicked(position, view));
    }

    /**
     * The fragment opens the video at this index of its own list.
     */
    private void onItemClicked(int position, View view) {
        activity.openItem(position);
    }

    private void onDeleteClicked(int position, View view) {
        activity.removeBookmark(position);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    public class BookmarkVideosViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView thumbnail;
        final TextView standard;
        final LinearLayout mainLayout;
        final TextView chapterCount;
        final TextView chapter;
        final TextView subject;
        final TextView time;
        final ImageView deleteButton;
        final RatingBar ratingBar;

        BookmarkVideosViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txtName);
            thumbnail = view.findViewById(R.id.imgVideoThumb);
            standard = view.findViewById(R.id.txtStandard);
            mainLayout = view.findViewById(R.id.lnrMain);
            chapterCount = view.findViewById(R.id.txtChapterCount);
            chapter = view.findViewById(R.id.txtChapter);
            subject = view.findViewById(R.id.txtSubject);
            time = view.findViewById(R.id.txtTime);
            deleteButton = view.findViewById(R.id.btnDelete);
            ratingBar = view.findViewById(R.id.ratingBar);
        }
    }
}
