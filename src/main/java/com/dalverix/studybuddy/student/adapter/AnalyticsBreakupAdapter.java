/*
 * Shows each report-card breakdown entry as a row with its name, a star rating taken from its
 * score, and an icon chosen by the entry's numeric id. The list passed in is kept by reference and
 * read on every bind and count. The caller therefore owns it, and must notify the adapter after
 * changing its contents so the rows match.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.ReportCardData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

/**
 * Each row is bound independently from the entry at its position, so the number of rows always
 * equals the size of the list held by reference.
 */
public class AnalyticsBreakupAdapter extends RecyclerView.Adapter<AnalyticsBreakupAdapter.BreakupViewHolder> {
    private final List<ReportCardData.Data> items;
    public AnalyticsBreakupAdapter(Context context, List<ReportCardData.Data> items) {
        this.items = items;
    }

    @Override
    public BreakupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot set to false, so the row picks up the layout
        // params of the RecyclerView without being added to it twice.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_analytics_breakups, parent, false);
        return new BreakupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BreakupViewHolder holder, int position) {
        // The name is set outside the try block, so it is still shown when the rating or the icon
        // step throws.
        holder.nameText.setText(items.get(position).getName());
        try {
            // The score passes through AppUtility.parseFloatSafe before it reaches the rating bar.
            // Because the icon is set after it inside the same try block, any exception is caught
            // and printed, and the icon step is skipped if the rating step throws.
            holder.ratingBar.setRating(AppUtility.parseFloatSafe(items.get(position).getScore()));
            holder.iconImage.setImageResource(getIconResId(position));
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Maps the entry's id, not its list position, to a mipmap icon; the position is used only to
     * fetch the entry. Several ids share an icon. For example, 1, 11 and any id outside 1 to 24
     * all give the time-management icon; 9 and 14 give the diagram icon; 6 and 24 give the
     * spelling icon; and 13 and 15 give the preparation icon.
     */
    private int getIconResId(int position){
        switch (items.get(position).getId()){
            case 1:return R.mipmap.analytics_breakups_timemanagement;
            case 2:return R.mipmap.analytics_breakups_prose_preparation;
            case 3:return R.mipmap.analytics_breakups_poem_preparation;
            case 4:return R.mipmap.analytics_breakups_grammer;
            case 5:return R.mipmap.analytics_breakups_writing_skill;
            case 6:return R.mipmap.analytics_breakups_spelling;
            case 7:return R.mipmap.analytics_breakups_sensence_construction;
            case 8:return R.mipmap.analytics_breakups_concept_clarity;
            case 9:return R.mipmap.analytics_breakups_drawing_of_diagram;
            case 10:return R.mipmap.analytics_breakups_chemical;
            case 11:return R.mipmap.analytics_breakups_timemanagement;
            case 12:return R.mipmap.analytics_breakups_incomplete_answer;
            case 13:return R.mipmap.analytics_breakups_preparation;
            case 14:return R.mipmap.analytics_breakups_drawing_of_diagram;
            case 15:return R.mipmap.analytics_breakups_preparation;
            case 16:return R.mipmap.analytics_breakups_basic_mistake;
            case 17:return R.mipmap.analytics_breakups_formula;
            case 18:return R.mipmap.analytics_breakups_theaoram;
            case 19:return R.mipmap.analytics_breakups_objective;
            case 20:return R.mipmap.analytics_breakups_give_reason;
            case 21:return R.mipmap.analytics_breakups_short_answer;
            case 22:return R.mipmap.analytics_breakups_long_answer;
            case 23:return R.mipmap.analytics_breakups_hand_writing;
            case 24:return R.mipmap.analytics_breakups_spelling;
            default:return R.mipmap.analytics_breakups_timemanagement;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three views of item_analytics_breakups once per holder, so each rebind only
     * sets values and does not search the view tree again.
     */
    public class BreakupViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final RatingBar ratingBar;
        private final ImageView iconImage;

        BreakupViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.txtName);
            this.ratingBar = (RatingBar) itemView.findViewById(R.id.rating);
            this.iconImage = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
