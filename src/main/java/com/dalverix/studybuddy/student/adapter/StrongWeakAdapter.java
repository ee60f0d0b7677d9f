/*
 * Lists strong or weak topics, each as a topic line under an optional chapter heading, using the
 * same row layout as WeakAreaAdapter. The icon is hidden on every row.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.StrongWeakAreas;

import java.util.List;

public class StrongWeakAdapter extends RecyclerView.Adapter<StrongWeakAdapter.StrongWeakViewHolder> {

    private final List<StrongWeakAreas.Data> areas;

    public StrongWeakAdapter(Context context, List<StrongWeakAreas.Data> areas) {
        this.areas = areas;
    }

    @Override
    public StrongWeakViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_strength, parent, false);
        return new StrongWeakViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StrongWeakViewHolder holder, int position) {
        holder.iconView.setVisibility(View.GONE);
        // The heading reads "Ch <chapter number>: <chapter>" and the topic line reads "<topic
        // number>: <topic>".
        holder.chapterText.setText("Ch " + areas.get(position).getChapterNumber() + ": " + areas.get(position).getChapter());
        holder.nameText.setText(areas.get(position).getTopicNumber() + ": " + areas.get(position).getTopic());
        // The heading shows only on rows whose item is flagged first, so a run of topics from one
        // chapter gets a single heading; the else branch clears it on recycled holders.
        if (areas.get(position).isFirst())
            holder.chapterText.setVisibility(View.VISIBLE);
        else
            holder.chapterText.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    public class StrongWeakViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final ImageView iconView;
        final TextView chapterText;

        StrongWeakViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txtName);
            iconView = view.findViewById(R.id.img);
            chapterText = view.findViewById(R.id.txtChap);
            // Bold is applied once per holder rather than on every bind, since it does not vary by
            // row.
            chapterText.setTypeface(chapterText.getTypeface(), Typeface.BOLD);
        }
    }
}
