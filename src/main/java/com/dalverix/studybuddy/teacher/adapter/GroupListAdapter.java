/*
 * Lists the teacher's groups with name, student count and thumbnail, and supports search through a
 * Filter. The Filter replaces filteredGroups with the groups whose display name contains the
 * query, ignoring case. Rows are bound from filteredGroups, and a tap maps the row back to its
 * index in groups before calling fragment.openGroupDetail. The fragment's toast is shown when a
 * search matches nothing and cancelled otherwise.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.teacher.activity.GroupListFragment;
import com.dalverix.studybuddy.teacher.model.GroupData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupViewHolder> implements Filterable {
    /**
     * The full list. Filtering reads it but never changes it, and clicks resolve indexes against
     * it.
     */
    private final List<GroupData> groups;
    private List<GroupData> filteredGroups;
    private final GroupListFragment fragment;
    private final ImageLoader imageLoader;

    public GroupListAdapter(GroupListFragment fragment, List<GroupData> groups) {
        this.fragment = fragment;
        this.groups = groups;
        // Starts as the same list object, so until a search runs each position maps to the same
        // index in groups.
        filteredGroups = groups;
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates through the fragment's activity rather than the parent's context.
        View v = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_group_list, parent, false);
        return new GroupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        // Forced visible on every bind so that a recycled row is always shown.
        holder.groupRow.setVisibility(View.VISIBLE);
        holder.nameText.setText(filteredGroups.get(position).getDisplayName());
        // The count is shown with a fixed suffix, e.g. 12 gives "12 Students".
        holder.countText.setText(filteredGroups.get(position).getTotalStudents() + " Students");
        imageLoader.displayImage(filteredGroups.get(position).getThumb(), holder.imageView);
        // Groups whose status is false are drawn at half opacity but stay clickable.
        if (filteredGroups.get(position).getStatus()) {
            holder.rowView.setAlpha(1);
        } else {
            holder.rowView.setAlpha((float) 0.5);
        }
        // The index is a position in filteredGroups; the click maps it back to the group's index
        // in groups.
        holder.rowView.setOnClickListener(v -> onGroupClick(position, v));
    }

    private void onGroupClick(int position, View view) {
        // Example: with groups [A, B, C] and the search "c" matching only C, position 0 resolves
        // to index 2.
        fragment.openGroupDetail(groups.indexOf(filteredGroups.get(position)));
    }

    @Override
    public int getItemCount() {
        return filteredGroups.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filter calls this off the main thread. filteredGroups is assigned only in
                // publishResults on the main thread.
                String charString = charSequence.toString();
                List<GroupData> resultList;
                // An empty query restores the full list object itself, not a copy.
                if (charString.isEmpty()) {
                    resultList = groups;
                } else {
                    List<GroupData> filteredList = new ArrayList<>();
                    for (GroupData row : groups) {
                        // Both sides are lower-cased, so "Mat" and "mat" both match "Math".
                        if (row.getDisplayName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    resultList = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                // An empty result shows the fragment's toast, and any match cancels it.
                if (resultList.size() == 0) {
                    fragment.toast.show();
                } else {
                    fragment.toast.cancel();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The values are always the list built in performFiltering; the adapter then
                // redraws every row.
                filteredGroups = (List<GroupData>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * rowView takes the click and the status alpha; groupRow is only forced visible.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView imageView;
        private final TextView nameText;
        private final TextView countText;
        private final View rowView;
        private final View groupRow;

        GroupViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txtName);
            countText = itemView.findViewById(R.id.txtCount);
            imageView = itemView.findViewById(R.id.imgProfile);
            rowView = itemView.findViewById(R.id.lnrMain);
            groupRow = itemView.findViewById(R.id.lnrGroup);
        }


    }
}
