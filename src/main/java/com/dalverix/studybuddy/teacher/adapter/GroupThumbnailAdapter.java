/*
 * Shows a list of circular group thumbnails built from image file names and lets the user pick
 * one. Each bind loads the image from a fixed remote folder plus the array entry, and gives the
 * row a blue background when its position equals selectedPosition. A tap stores the new position
 * and redraws every row, so only that row stays highlighted.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.squareup.picasso.Picasso;

public class GroupThumbnailAdapter extends RecyclerView.Adapter<GroupThumbnailAdapter.ThumbnailViewHolder> {

    /**
     * Public so the caller can read the chosen index. It starts at 10, so before any tap a row is
     * highlighted only if the array has at least 11 entries.
     */
    public int selectedPosition = 10;
    private final Context context;
    private final String[] thumbnailUrls;



    public GroupThumbnailAdapter(Context context, String[] thumbnailUrls) {
        this.context = context;
        this.thumbnailUrls = thumbnailUrls;
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_group_thumbnail, parent, false);
        return new ThumbnailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder thumbnailViewHolder, int position) {
        Picasso.with(context).load("https://www.lms-assets.example/lms/assets/thumb/" + thumbnailUrls[position]).into(thumbnailViewHolder.thumbnail);

        if (selectedPosition == position) {
            thumbnailViewHolder.container.setBackgroundResource(R.drawable.bg_blue_selected);
        } else {
            // A background of 0 clears any highlight a recycled holder still carries from an
            // earlier row.
            thumbnailViewHolder.container.setBackgroundResource(0);
        }

        thumbnailViewHolder.container.setOnClickListener(v -> selectPosition(position, v));
    }

    private void selectPosition(int position, View v) {
        selectedPosition = position;
        // A full refresh rebinds the previously selected row too, so it loses its highlight.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return thumbnailUrls.length;
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        private final CircleImageView thumbnail;
        private final View container;

        ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imgProfile);
            container = itemView.findViewById(R.id.lnrMain);
        }
    }
}
