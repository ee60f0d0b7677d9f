/*
 * Binds a list of discussion comments to rows showing the author's name, the URL-decoded comment
 * text, a relative time and the author's avatar. The constructor stores the list by reference, and
 * the image loader comes from the AppController singleton. Changes to the list therefore need an
 * adapter notification before they appear.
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
import com.dalverix.studybuddy.student.model.CommentsResponse;
import com.dalverix.studybuddy.utils.AppUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {

    private final List<CommentsResponse.CommentItem> comments;
    private final Context context;
    private final ImageLoader imageLoader;


    public CommentsAdapter(Context context, List<CommentsResponse.CommentItem> comments) {
        this.comments = comments;
        this.context = context;
        imageLoader = AppController.getInstance().getImageLoader();
    }

    //  inflate the layout and initialize the view holder
    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_discuss_comments, parent, false);
        return new CommentViewHolder(view);
    }

    //  assign data to views
    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // The author line is the comment_by string plus the first name. A space and the last name
        // are added only when the last name is non-empty, so a missing last name leaves no
        // trailing space.
        String userName = context.getString(R.string.comment_by) + comments.get(position).user.getFirstName();
        if (!TextUtils.isEmpty(comments.get(position).user.getLastName())) {
            userName += " " + comments.get(position).user.getLastName();
        }
        holder.userName.setText(userName);
        try {
            // The text is URL-decoded as UTF-8, so "Nice%20work%21" shows as "Nice work!" and a
            // plus sign becomes a space. Every Java platform must support UTF-8, so the catch
            // below only logs.
            String comment = URLDecoder.decode(comments.get(position).comment, "UTF-8");
            holder.commentText.setText(comment);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // AppUtility.timeAgoText turns the stored creation date into relative text for the row.
        holder.timeText.setText(AppUtility.timeAgoText(comments.get(position).dateCreated.date));
        imageLoader.displayImage(comments.get(position).user.getDp(), holder.avatar);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    // view holder class
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        final TextView commentText;
        final TextView timeText;
        final LinearLayout mainLayout;
        TextView userName;
        final CircleImageView avatar;
        final ImageView bookmarkButton;

        /**
         * Each view is looked up once per holder, so binding a recycled row does not search the
         * layout again.
         */
        CommentViewHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.txtUserName);
            userName = (TextView) itemView.findViewById(R.id.txtUserName);
            commentText = (TextView) itemView.findViewById(R.id.txtComment);
            bookmarkButton = (ImageView) itemView.findViewById(R.id.btnBookmark);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.lnrMain);
            timeText = (TextView) itemView.findViewById(R.id.txtTime);
            avatar = (CircleImageView) itemView.findViewById(R.id.imageView);
        }
    }
}
