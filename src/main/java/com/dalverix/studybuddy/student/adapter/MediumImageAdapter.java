/*
 * Shows one image per medium and reports taps by position to the static
 * SelectStandardFragment.onItemSelected. The image is chosen from the medium's id, not from its
 * position.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.SelectStandardFragment;
import com.dalverix.studybuddy.student.model.BoardData;

import java.util.List;

public class MediumImageAdapter extends RecyclerView.Adapter<MediumImageAdapter.MediumImageViewHolder> {

    private final List<BoardData.Mediums> mediums;

    public MediumImageAdapter(Context context, List<BoardData.Mediums> mediums) {
        this.mediums = mediums;
        context.getResources().getStringArray(R.array.medium_array);
    }

    @Override
    public MediumImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_medium, parent, false);
        return new MediumImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MediumImageViewHolder holder, int position) {

        // Only ids 1, 3 and 4 have a drawable; any other id sets nothing, so a recycled holder
        // keeps the image it showed before.
        switch (mediums.get(position).id) {
            case 1:
                holder.mediumImage.setImageResource(R.drawable.gujarati_medium);
                break;
            case 3:
                holder.mediumImage.setImageResource(R.drawable.english_medium);
                break;
            case 4:
                holder.mediumImage.setImageResource(R.drawable.marathi_medium);
                break;
        }

        // The value passed on is the list index, the same kind of value SelectStandardFragment
        // receives from StandardAdapter clicks.
        holder.mediumImage.setOnClickListener(v -> onMediumClick(position, v));
    }

    private static void onMediumClick(int position, View v) {
        SelectStandardFragment.onItemSelected(position);
    }

    @Override
    public int getItemCount() {
        return mediums.size();
    }

    public static class MediumImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView mediumImage;

        MediumImageViewHolder(View view) {
            super(view);
            // The view found under R.id.lnrMain is cast to ImageView, so the layout must use an
            // ImageView for that id.
            mediumImage = (ImageView) view.findViewById(R.id.lnrMain);
        }
    }
}
