/*
 * Lists the teacher's upcoming assessments with name and creation date and time. A tap on the row
 * asks TeacherDashboardActivity to open the question paper, and the more button asks it to show
 * the assessment menu, passing the RefreshCallback so the list can be refreshed afterwards. Items
 * with status 3 hide the more button and make the row unclickable.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;
import com.dalverix.studybuddy.teacher.fragment.RecentTestFragment2;
import com.dalverix.studybuddy.teacher.model.UpcomingResponse;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class UpcomingAdapter extends RecyclerView.Adapter<UpcomingAdapter.UpcomingViewHolder> {

    private final List<UpcomingResponse.Data> upcomingItems;
    private final TeacherDashboardActivity activity;
    /**
     * Not used by this adapter itself; it is passed on to the activity's assessment menu.
     */
    private final RecentTestFragment2.RefreshCallback listener;

    public UpcomingAdapter(TeacherDashboardActivity activity, List<UpcomingResponse.Data> upcomingItems, RecentTestFragment2.RefreshCallback listener) {
        this.activity = activity;
        this.upcomingItems = upcomingItems;
        this.listener = listener;
    }

    @NonNull
    @Override
    public UpcomingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_list_item, parent, false);
        return new UpcomingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull UpcomingViewHolder holder, final int position) {
        holder.nameText.setText(upcomingItems.get(position).getName());
        // The creation date is formatted with AM/PM by AppUtility.toDateTimeAmPm.
        holder.dateText.setText(AppUtility.toDateTimeAmPm(upcomingItems.get(position).getCreatedDate().getDate()));
        // Setting a click listener also makes the view clickable, so each bind restores
        // clickability on a recycled row before the status check.
        holder.rowView.setOnClickListener(view -> showMenu(position, view));
        // For status 3, setClickable(false) runs after setOnClickListener, so it wins and the row
        // ignores taps.
        if (upcomingItems.get(position).getStatusId() == 3) {
            // INVISIBLE keeps the button's space so row layouts stay aligned.
            holder.moreButton.setVisibility(View.INVISIBLE);
            holder.rowView.setClickable(false);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
            // The listener is set on each bind so a recycled button always points at the current
            // position.
            holder.moreButton.setOnClickListener(view -> openItem(position, view));
        }
    }

    private void showMenu(int position, View view) {
        // Passes the whole list and the position, leaving the activity to look up the item.
        activity.openQuestionPaper(upcomingItems, position);
    }

    private void openItem(int position, View view) {
        // Hands over the tapped more button along with the list, the position and the refresh
        // callback.
        activity.showAssessmentMenu(view, position, upcomingItems, listener);
    }

    @Override
    public int getItemCount() {
        return upcomingItems.size();
    }

    public class UpcomingViewHolder extends RecyclerView.ViewHolder {

        final TextView nameText;
        final TextView dateText;
        private final ImageView moreButton;
        private final View rowView;

        UpcomingViewHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.imgMore);
            nameText = itemView.findViewById(R.id.name);
            dateText = itemView.findViewById(R.id.date_time);
            rowView = itemView.findViewById(R.id.lnrMain);
        }

    }

}
