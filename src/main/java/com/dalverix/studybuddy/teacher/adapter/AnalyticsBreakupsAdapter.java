/*
 * Shows one row per analytics breakup with its name, an icon picked from the breakup id and a star
 * rating, and lets the user re-rate a breakup in a modal dialog when rating is enabled. Rows and
 * saved scores are paired by list index: row N reads and writes the score of savedBreakups entry
 * N, if one exists. A tap goes through onItemClick to showRatingDialog. The dialog's OK button
 * calls saveRating, which writes the new score into the saved entry and rebinds every row. Cancel
 * only closes the dialog.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.model.AnalyticsBreakupsData;
import com.dalverix.studybuddy.teacher.model.FinalReviewData;

import java.util.List;

public class AnalyticsBreakupsAdapter extends RecyclerView.Adapter<AnalyticsBreakupsAdapter.AnalyticsBreakupsViewHolder>
{
    /**
     * When false, rows still show their saved scores, but tapping them opens no dialog.
     */
    private final boolean                         ratingEnabled;
    private final Context                         context;
    /**
     * Drives the row count; each entry supplies the row's name and the id that picks its icon.
     */
    private final List<AnalyticsBreakupsData.Data>          breakups;
    /**
     * Parallel to breakups by index and may be shorter; a row past its end shows a rating of 0.
     * Scores are changed in place on these entries, so anything else holding the same objects sees
     * the new values.
     */
    private final List<FinalReviewData.SavedAnalyticBreakUp> savedBreakups;

    public AnalyticsBreakupsAdapter(Context context, boolean ratingEnabled, List<AnalyticsBreakupsData.Data> breakups, List<FinalReviewData.SavedAnalyticBreakUp> savedBreakups)
    {
        this.context = context;
        this.breakups = breakups;
        this.ratingEnabled = ratingEnabled;
        this.savedBreakups = savedBreakups;
    }

    @Override
    public AnalyticsBreakupsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_analytics_breakups, parent, false);

        return new AnalyticsBreakupsViewHolder(view);
    }

    @Override
    final public void onBindViewHolder(AnalyticsBreakupsViewHolder holder, final int position)
    {
        // Set outside the try block, so a failure while reading the name is not caught by it.
        holder.nameText.setText(breakups.get(position)
                .getName());

        // An exception from the rating, icon or listener steps is printed, and the bind returns
        // without rethrowing.
        try
        {
            // Example: with 5 breakups and 3 saved entries, positions 0 to 2 show their saved
            // scores and positions 3 and 4 show 0.
            if (savedBreakups.size() > position)
            {
                holder.ratingBar.setRating((float) savedBreakups.get(position)
                        .getScore());
            }
            else
            {
                // Reset explicitly because holders are reused; otherwise a row without a saved
                // score would keep the stars of the row it showed before.
                holder.ratingBar.setRating(0f);
            }
            holder.iconImage.setImageResource(getIconResource(position));
            // The position is captured at bind time; the notifyDataSetChanged after a save rebinds
            // every row, so listeners get fresh positions.
            holder.itemView.setOnClickListener(view -> onItemClick(position, view));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the rating dialog for the tapped row only when ratingEnabled is true.
     */
    private void onItemClick(int position, View view)
    {

        if (ratingEnabled)
        {
            showRatingDialog(position);
        }
    }

    // Maps the breakup id to its icon
    private int getIconResource(int position)
    {
        // Ids with no case, such as 0 or anything above 24, fall back to the time-management icon
        // that ids 1 and 11 also use. Several ids share an icon, for example 6 and 24, 9 and 14,
        // or 13 and 15.
        switch (breakups.get(position).getId())
        {
            case 1:
                return R.mipmap.analytics_breakups_timemanagement;
            case 2:
                return R.mipmap.analytics_breakups_prose_preparation;
            case 3:
                return R.mipmap.analytics_breakups_poem_preparation;
            case 4:
                return R.mipmap.analytics_breakups_grammer;
            case 5:
                return R.mipmap.analytics_breakups_writing_skill;
            case 6:
                return R.mipmap.analytics_breakups_spelling;
            case 7:
                return R.mipmap.analytics_breakups_sensence_construction;
            case 8:
                return R.mipmap.analytics_breakups_concept_clarity;
            case 9:
                return R.mipmap.analytics_breakups_drawing_of_diagram;
            case 10:
                return R.mipmap.analytics_breakups_chemical;
            case 11:
                return R.mipmap.analytics_breakups_timemanagement;
            case 12:
                return R.mipmap.analytics_breakups_incomplete_answer;
            case 13:
                return R.mipmap.analytics_breakups_preparation;
            case 14:
                return R.mipmap.analytics_breakups_drawing_of_diagram;
            case 15:
                return R.mipmap.analytics_breakups_preparation;
            case 16:
                return R.mipmap.analytics_breakups_basic_mistake;
            case 17:
                return R.mipmap.analytics_breakups_formula;
            case 18:
                return R.mipmap.analytics_breakups_theaoram;
            case 19:
                return R.mipmap.analytics_breakups_objective;
            case 20:
                return R.mipmap.analytics_breakups_give_reason;
            case 21:
                return R.mipmap.analytics_breakups_short_answer;
            case 22:
                return R.mipmap.analytics_breakups_long_answer;
            case 23:
                return R.mipmap.analytics_breakups_hand_writing;
            case 24:
                return R.mipmap.analytics_breakups_spelling;
            default:
                return R.mipmap.analytics_breakups_timemanagement;
        }
    }

    /**
     * Builds a new dialog on every tap and fills it with the tapped breakup's name, icon and
     * current saved score. It is not cancelable, so only its OK and Cancel buttons close it.
     */
    private void showRatingDialog(final int position)
    {
        final AppCompatDialog dialog = new AppCompatDialog(context,
                R.style.theme_dialog);

        if (dialog.getWindow() != null)
        {
            // A transparent window background leaves only the dialog_rating layout's own
            // background visible.
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.setContentView(R.layout.dialog_rating);

        dialog.setTitle("");

        dialog.setCancelable(false);

        TextView txtName = (TextView) dialog.findViewById(R.id.txtName);

        RatingBar rating = (RatingBar) dialog.findViewById(R.id.rating);

        // Tint the filled stars
        LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();

        // Index 2 is the progress layer of the rating bar's layer list. The cast and the index
        // both need a LayerDrawable with at least three layers, or this line throws.
        stars.getDrawable(2)
                .setColorFilter(context.getResources()
                        .getColor(R.color.btn_purple), PorterDuff.Mode.SRC_ATOP);

        txtName.setText(breakups.get(position)
                .getName());

        ImageView image = (ImageView) dialog.findViewById(R.id.img);
        image.setImageResource(getIconResource(position));

        // Without a saved entry, the dialog starts at the layout's default rating.
        if (savedBreakups.size() > position)
        {
            rating.setRating((float) savedBreakups.get(position)
                    .getScore());
        }

        // The listener captures this dialog and this rating bar, so each dialog saves only its own
        // choice.
        dialog.findViewById(R.id.btnOk)
                .setOnClickListener(view -> saveRating(dialog, position, rating, view));

        dialog.findViewById(R.id.btnCancel)
                .setOnClickListener(view -> dismissDialog(dialog, view));

        dialog.show();
    }

    /**
     * Dismisses the dialog first, then stores the chosen rating only if the row has a saved entry.
     * For a row past the end of savedBreakups the choice is not kept, and the refreshed row shows
     * 0 again.
     */
    private void saveRating(AppCompatDialog dialog, int position, RatingBar rating, View view)
    {
        dialog.dismiss();

        if (savedBreakups.size() > position)
        {
            savedBreakups.get(position)
                    .setScore(rating.getRating());
        }

        // Rebinds all rows so the edited row's rating bar shows the new score.
        notifyDataSetChanged();
    }

    private static void dismissDialog(AppCompatDialog dialog, View view)
    {
        dialog.dismiss();
    }

    @Override
    public int getItemCount()
    {
        // Counts breakups, not savedBreakups, so the two lists may differ in length.
        return breakups.size();
    }

    /**
     * Holds the name, rating bar and icon views, looked up once for each inflated
     * item_analytics_breakups row.
     */
    public class AnalyticsBreakupsViewHolder extends RecyclerView.ViewHolder
    {
        final TextView    nameText;
        final RatingBar   ratingBar;
        private final ImageView iconImage;

        AnalyticsBreakupsViewHolder(View itemView)
        {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.txtName);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating);
            iconImage = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
