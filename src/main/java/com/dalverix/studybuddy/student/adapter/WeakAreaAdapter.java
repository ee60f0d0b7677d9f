/*
 * Lists weak areas in one of two row styles fixed at construction: an overview row showing a
 * chapter heading with all its topics, or a single-topic row with an icon. In overview mode, the
 * class level given to setClassLevel switches topic lines between a numbered and a bulleted
 * format.
 */
package com.dalverix.studybuddy.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.TestResultData;

import java.util.List;

public class WeakAreaAdapter extends RecyclerView.Adapter<WeakAreaAdapter.WeakAreaViewHolder> {
    /**
     * Stays -1 until setClassLevel is called, which gives the bulleted format.
     */
    private int classLevel = -1;
    private final List<TestResultData.Data.Weak_area> weakAreas;
    private final boolean showChapter;

    public WeakAreaAdapter(List<TestResultData.Data.Weak_area> topics, boolean isOverview) {
        weakAreas = topics;
        showChapter = isOverview;
    }

    @Override
    public WeakAreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_strength, parent, false);
        return new WeakAreaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WeakAreaViewHolder holder, int position) {
        if (showChapter) {
            holder.iconView.setVisibility(View.GONE);
            holder.chapterText.setVisibility(View.VISIBLE);
            holder.chapterText.setText("Ch " + weakAreas.get(position).chapter.number + ": " + weakAreas.get(position).chapter.name);
            String topics = "";
            // Joins the topics with newlines. Topics 1 Atoms and 2 Ions give "1: Atoms" and "2:
            // Ions" on separate lines at class level 4, and "- Atoms" and "- Ions" otherwise; an
            // empty topic list leaves the text empty.
            for (int i = 0; i < weakAreas.get(position).topics.size(); i++) {
                if (classLevel == 4) {
                    if (i == 0)
                        topics = weakAreas.get(position).topics.get(i).number + ": " + weakAreas.get(position).topics.get(i).name;
                    else
                        topics += "\n" + weakAreas.get(position).topics.get(i).number + ": " + weakAreas.get(position).topics.get(i).name;
                } else {
                    if (i == 0)
                        topics = "- " + weakAreas.get(position).topics.get(i).name;
                    else
                        topics += "\n- " + weakAreas.get(position).topics.get(i).name;
                }
            }
            holder.nameText.setText(topics);
        } else {
            // Chapter 3 with topic 2 named Force gives "3.2 Force".
            holder.nameText.setText(weakAreas.get(position).chapter.number + "." + weakAreas.get(position).topic.number + " " + weakAreas.get(position).topic.name);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.chapterText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return weakAreas.size();
    }

    /**
     * Returns this for chaining; it does not notify the adapter, so rows already bound keep their
     * old format until they are rebound.
     */
    public WeakAreaAdapter setClassLevel(int level) {
        classLevel = level;
        return this;
    }

    public class WeakAreaViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final ImageView iconView;
        final TextView chapterText;
        WeakAreaViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txtName);
            iconView = view.findViewById(R.id.img);
            chapterText = view.findViewById(R.id.txtChap);
        }
    }
}
