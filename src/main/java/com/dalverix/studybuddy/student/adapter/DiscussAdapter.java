/*
 * Lists discussion threads, showing for each one the author line, the discussion point and the
 * number of comments. The adapter reads resource strings through the hosting DiscussionFragment
 * and sends taps back to it through openComments with the tapped position, so the fragment and
 * this list must stay in the same order.
 */
package com.dalverix.studybuddy.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.DiscussionFragment;
import com.dalverix.studybuddy.student.model.DiscussData;

import java.util.List;

public class DiscussAdapter extends RecyclerView.Adapter<DiscussAdapter.DiscussViewHolder> {


    private final List<DiscussData.Data> discussions;
    private final DiscussionFragment listener;

    public DiscussAdapter(DiscussionFragment listener, List<DiscussData.Data> discussions) {
        this.discussions = discussions;
        this.listener = listener;
    }

    @Override
    public DiscussViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discuss_all, parent, false);

        return new DiscussViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DiscussViewHolder holder, final int position) {
        // The author line is the comment_by string plus the first name, with a space and the last
        // name added only when the last name is not null or empty, so a missing last name leaves
        // no trailing space.
        String finalText = listener.getString(R.string.comment_by) + discussions.get(position).user.getFirstName();
        if (!TextUtils.isEmpty(discussions.get(position).user.getLastName())) {
            finalText += " " + discussions.get(position).user.getLastName();
        }
        holder.userNameText.setText(finalText);

        holder.discussNameText.setText(discussions.get(position).discussPoint);

        // Counts above 2 are followed by the comment string, and counts of 0, 1 or 2 by the
        // comments string; e.g. 3 gives the comment string, while 2 gives comments.
        if (discussions.get(position).totalComments > 2) {
            holder.timeText.setText(discussions.get(position).totalComments + listener.getString(R.string.comment));

        } else {
            holder.timeText.setText(discussions.get(position).totalComments + listener.getString(R.string.comments));
        }

        // The position is captured when the row is bound, and openComments receives that index.
        holder.container.setOnClickListener(view -> onItemClick(position, view));
    }

    private void onItemClick(int position, View view) {
        listener.openComments(position);
    }

    @Override
    public int getItemCount() {
        return discussions.size();
    }

    public class DiscussViewHolder extends RecyclerView.ViewHolder {

        final TextView userNameText;
        final TextView discussNameText;
        final TextView timeText;
        final ImageView bookmarkButton;
        final LinearLayout container;

        DiscussViewHolder(View itemView) {
            super(itemView);

            userNameText = (TextView) itemView.findViewById(R.id.txtUserName);
            discussNameText = (TextView) itemView.findViewById(R.id.txtDiscussName);
            bookmarkButton = (ImageView) itemView.findViewById(R.id.btnBookmark);
            container = (LinearLayout) itemView.findViewById(R.id.lnrMain);
            timeText = (TextView) itemView.findViewById(R.id.txtTime);

        }
    }
}
