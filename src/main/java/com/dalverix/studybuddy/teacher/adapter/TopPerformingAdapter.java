/*
 * Lists top-performing students from PercentageResponse items, one row each with a name and a
 * percentage, bound in the order given from a list held by reference.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.model.PercentageResponse;

import java.util.List;

public class TopPerformingAdapter extends RecyclerView.Adapter<TopPerformingAdapter
        .TopStudentViewHolder> {



    private final List<PercentageResponse.PercentageItem> items;

    /**
     * The activity argument is ignored; inflation uses the parent's context.
     */
    public TopPerformingAdapter(final FragmentActivity ignored, final List<PercentageResponse
            .PercentageItem> items) {
        this.items = items;
    }

    @Override
    public TopStudentViewHolder onCreateViewHolder(final ViewGroup parent, final int
            viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.top_performing_student_percentage, parent, false);

        return new TopStudentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TopStudentViewHolder holder, final int position) {
        // The display name is preferred, and the plain name is used only when it is null; an empty
        // display name is still shown.
        if (items.get(position).getDisplayName() != null) {
            holder.nameText.setText(items.get(position).getDisplayName());
        } else {
            holder.nameText.setText(items.get(position).getName());
        }
        // The value goes through Java string conversion before "%" is appended, so its type
        // decides the text, such as "85%" for an int or "85.0%" for a double.
        holder.percentageText.setText(items.get(position).getPercentage() + "%");
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the name and percentage views of one row, looked up once per holder.
     */
    public class TopStudentViewHolder extends RecyclerView.ViewHolder {

        final TextView nameText;
        final TextView percentageText;

        final LinearLayout studentLayout;


        /**
         * TopStudentViewHolder
         *
         * @param v {@link View} of Item.
         */
        TopStudentViewHolder(final View v) {
            super(v);

            nameText = v.findViewById(R.id.student_name_txt);
            percentageText = v.findViewById(R.id.student_percentage_txt);
            studentLayout = v.findViewById(R.id.student_top_linear);
        }
    }

}
