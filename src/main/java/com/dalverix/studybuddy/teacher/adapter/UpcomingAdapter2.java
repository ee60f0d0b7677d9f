/*
 * Lists the entries of an UpcomingResponse with name and status, the status styled by
 * AppUtility.setStatusBackground from its status id. Tapping a row opens the question paper, and
 * the more button shows the assessment menu. Both go through methods of the hosting BaseActivity,
 * so the Context must be a BaseActivity. The RefreshCallback is only handed on to that menu.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.fragment.RecentTestFragment2;
import com.dalverix.studybuddy.teacher.model.UpcomingResponse;
import com.dalverix.studybuddy.utils.AppUtility;

public class UpcomingAdapter2 extends RecyclerView.Adapter<UpcomingAdapter2.UpcomingViewHolder> {

    /**
     * Rows are read through upcoming.getData() on every bind and count, so changes to that list
     * show after the adapter is notified.
     */
    private final UpcomingResponse upcoming;
    private final Context context;
    private final RecentTestFragment2.RefreshCallback listener;

    public UpcomingAdapter2(final Context context, final UpcomingResponse upcoming,
                            final RecentTestFragment2.RefreshCallback listener) {
        this.context = context;
        this.upcoming = upcoming;
        this.listener = listener;
    }

    @Override
    public UpcomingViewHolder onCreateViewHolder(final ViewGroup parent,
                                                 final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.recent_list_item, parent, false);

        return new UpcomingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UpcomingViewHolder holder, final int position) {
        holder.nameText.setText(upcoming.getData().get(position).getName());

        holder.statusText.setText(upcoming.getData().get(position).getStatus());

        // The background is chosen from the numeric status id, independent of the status text.
        AppUtility.setStatusBackground(context, holder.statusText, upcoming.getData().get
                (position).getStatusId());

        // Ordered items cannot be opened
        if (upcoming.getData().get(position).getStatus() != null && upcoming.getData().get
                (position).getStatus().equalsIgnoreCase("Ordered")) {
            // The status comparison ignores case, so "ORDERED" also matches; a null status goes to
            // the else branch.
            holder.itemView.setClickable(false);

        } else {
            holder.itemView.setOnClickListener(view -> openUpcomingDetail(position, view));
        }

        // Status id 3 hides the more button with INVISIBLE, which keeps its space. It also turns
        // off row clicks; because setOnClickListener makes a view clickable, this
        // setClickable(false) must come after it to take effect.
        if (upcoming.getData().get(position).getStatusId() == 3) {
            holder.moreButton.setVisibility(View.INVISIBLE);
            holder.itemView.setClickable(false);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
            // findViewById on a view returns that view itself when its own id matches, so this
            // sets the listener on moreButton when it carries imgMore.
            holder.moreButton.findViewById(R.id.imgMore).setOnClickListener(view -> showItemMenu(position, view));
        }
    }

    private void openUpcomingDetail(final int position, final View view) {

        ((BaseActivity) context).openQuestionPaper(upcoming.getData(), position);
    }

    private void showItemMenu(final int position, final View view) {
        ((BaseActivity) context).showAssessmentMenu(view, position, upcoming.getData(),
                listener);
    }

    @Override
    public int getItemCount() {
        return upcoming.getData().size();
    }

    public class UpcomingViewHolder extends RecyclerView.ViewHolder {

        final TextView statusText;

        final TextView nameText;

        final ImageView moreButton;


        UpcomingViewHolder(final View v) {
            super(v);

            statusText = v.findViewById(R.id.student_status_txt);
            nameText = v.findViewById(R.id.student_name_txt);
            moreButton = (ImageView) v.findViewById(R.id.imgMore);
        }
    }
}
