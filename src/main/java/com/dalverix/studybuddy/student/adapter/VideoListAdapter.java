/*
 * Lists a chapter's videos with a numbered title, thumbnail, rating, duration, bookmark icon and
 * watched badge. Tapping a row when the network is available starts VideoPlayActivity for a
 * result. It passes the video's id and name, the chapter and package ids as strings, the whole
 * video list and the tapped position. Bookmark taps go by position to the owning
 * TopicDatailsActivity, which also supplies packageId and shows the offline message.
 */
package com.dalverix.studybuddy.student.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.TopicDatailsActivity;
import com.dalverix.studybuddy.student.activity.VideoPlayActivity;
import com.dalverix.studybuddy.student.model.Topic_data;
import com.dalverix.studybuddy.utils.AppUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder>
{
    public class VideoHolder extends RecyclerView.ViewHolder
    {
        /* card view */
        private final CardView cardView;

        /* root layout */
        private final LinearLayout rowLayout;

        /* image view */
        private final ImageView thumbImage;

        /* text view */
        private final TextView nameText;

        /* bookmark btn */
        private final ImageView bookmarkButton;

        private final RatingBar ratingBar;
        private final TextView watchedText; // is_watched
        private final TextView durationText;

        VideoHolder ( View itemView )
        {
            super(itemView);

            /* card view */
            cardView = (CardView)itemView.findViewById(R.id.card_view);

            /* layouts */
            rowLayout = (LinearLayout)itemView.findViewById(R.id.lnrMain);

            /* image view */
            thumbImage = (ImageView)itemView.findViewById(R.id.imgVideoThumb);

            /* text views */
            nameText = (TextView)itemView.findViewById(R.id.txtVideoName);

            /* image view */
            bookmarkButton = (ImageView)itemView.findViewById(R.id.btnBookmark);

            ratingBar = (RatingBar)itemView.findViewById(R.id.ratingBar);

            watchedText = (TextView)itemView.findViewById(R.id.tvWatched);

            durationText = (TextView)itemView.findViewById(R.id.video_duration);
        }
    }

    /**
     * Taken from the application-wide AppController once per adapter and used for every thumbnail.
     */
    private final ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /* video topics */
    private final List<Topic_data.Videos> topics;

    /* chapter id */
    private final int chapterId;

    /**
     * Prefix of each title; combined with the video's own number it gives labels such as 3.2.
     */
    private final int chapterNumber;

    private final TopicDatailsActivity activity;

    public VideoListAdapter ( TopicDatailsActivity activity, List<Topic_data.Videos> topics, int chapterId, int chapterNumber )
    {
        /* set video topics */
        this.topics = topics;

        this.activity = activity;

        /* chapter id */
        this.chapterId = chapterId;

        /* chapter number */
        this.chapterNumber = chapterNumber;
    }

    @Override
    public VideoHolder onCreateViewHolder ( ViewGroup parent, int viewType )
    {
        /* inflate view */
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videos, parent, false);

        return new VideoHolder(view);
    }

    /**
     * The title is the chapter number, a dot, the video number, then the name: chapter 3, number 2
     * and name Optics give 3.2 Optics. Both listeners capture posi as bound, not the adapter
     * position at click time.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder ( VideoHolder hld, final int posi )
    {
        /* set video name */
        hld.nameText.setText(chapterNumber + "." + topics.get(posi).number + " " + topics.get(posi).name);

        /* thumb image */
        imageLoader.displayImage(topics.get(posi).thumb, hld.thumbImage);
        hld.ratingBar.setRating(AppUtility.parseFloatSafe(topics.get(posi).rating));
        // formatElapsedTime takes seconds: 125 gives 02:05 and 3725 gives 1:02:05.
        hld.durationText.setText(DateUtils.formatElapsedTime((long) topics.get(posi).duration) + "");
        // Any nonzero is_bookmarked counts as bookmarked.
        if(topics.get(posi).is_bookmarked!=0){
            hld.bookmarkButton.setImageResource(R.drawable.bookmark_h);
        }else {
            hld.bookmarkButton.setImageResource(R.drawable.bookmark);
        }

        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
        // between watched and unwatched videos.
        if(topics.get(posi).is_watched==0){
            hld.watchedText.setVisibility(View.INVISIBLE);
        }else {
            hld.watchedText.setVisibility(View.VISIBLE);
        }
        hld.rowLayout.setOnClickListener(view -> onVideoClick(posi, view));
        hld.bookmarkButton.setOnClickListener(view -> onBookmarkClick(posi, view));
    }
    private void onVideoClick ( int posi, View view )
    {
        // Offline, no activity is started and the owner shows a message instead.
        if ( AppUtility.isNetworkAvailable(activity) ) {
            Intent intent = new Intent(activity, VideoPlayActivity.class);

            intent.putExtra("video_id", topics.get(posi).id);
            intent.putExtra("video_name", topics.get(posi).name);
            intent.putExtra("chapter_id", chapterId + "");
            intent.putExtra("package_id", activity.packageId + "");
            // The full list goes along with video_pos so the player can find the tapped entry in
            // it; the cast requires the list object to be Serializable.
            intent.putExtra("video_data", (Serializable)topics);
            intent.putExtra("video_pos", posi);
            // Started for a result, so the owning activity receives it in onActivityResult with
            // request code 50.
            activity.startActivityForResult(intent, 50);
        }
        else {
            activity.showMessageRes(R.string.no_internet_connection);
        }
    }

    private void onBookmarkClick(int posi, View view){
        activity.toggleBookmark(posi);
    }

    @Override
    public int getItemCount ( )
    {
        return topics.size();
    }
}
