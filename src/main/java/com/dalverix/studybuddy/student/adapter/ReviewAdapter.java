/*
 * Lists subject reviews in a RecyclerView, each row showing the reviewer's name after a localized
 * prefix, the comment text, a relative time and an avatar. getItemCount caps the row count, so
 * bindItem only reads entries from the start of the list. Images come from the app-wide
 * ImageLoader obtained once in the constructor.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.student.model.ReviewList;
import com.dalverix.studybuddy.utils.AppUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and read by position on each bind.
     */
    private final List<ReviewList.SubjectReview> reviews;

    /**
     * Shared loader from AppController, fetched once per adapter instead of per row.
     */
    private final ImageLoader imageLoader;
    private final Context context;

    public ReviewAdapter(final Context context, List<ReviewList.SubjectReview> reviews) {
        this.reviews = reviews;
        this.context = context;
        this.imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ReviewViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Show at most five reviews
        if (reviews.size()>5)
            return 5;
        return reviews.size();
    }

    public ReviewViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_review, parent, false);
        return new ReviewViewHolder(itemView);
    }

    /**
     * The label is the comment_by string followed by the first name, with the last name appended
     * after a space only when it is non-empty.
     */
    public void bindItem(ReviewViewHolder holder, final int position) {

        String comments = context.getString(R.string.comment_by) + reviews.get(position).getFirstName();

        if (!TextUtils.isEmpty(reviews.get(position).getLastName())) {
            comments += " " + reviews.get(position).getLastName();
        }

        holder.userName.setText(comments);

        try {
            holder.comment.setText(reviews.get(position).getComment());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getCreatedAt() must be non-null; its timestamp becomes relative text through
        // AppUtility.timeAgoText.
        holder.time.setText(AppUtility.timeAgoText(reviews.get(position).getCreatedAt().getTimestamp()));

        // The loader fetches the picture and sets it on the avatar asynchronously, so binding does
        // not wait for the download.
        this.imageLoader.displayImage(reviews.get(position).getProfilePic(), holder.avatar);
    }

    /**
     * Caches the row's views, looked up once when the row is inflated.
     */
    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        TextView userName;
        final TextView comment;
        final ImageView bookmark;
        final LinearLayout mainLayout;
        final TextView time;
        final CircleImageView avatar;

        ReviewViewHolder(View view) {
            super(view);
            userName = (TextView) view.findViewById(R.id.txtUserName);
            userName = (TextView) view.findViewById(R.id.txtUserName);
            comment = (TextView) view.findViewById(R.id.txtComment);
            bookmark = (ImageView) view.findViewById(R.id.btnBookmark);
            mainLayout = (LinearLayout) view.findViewById(R.id.lnrMain);
            time = (TextView) view.findViewById(R.id.txtTime);
            avatar = (CircleImageView) view.findViewById(R.id.imageView);
        }
    }
}
