/*
 * Binds the subjects of a course into cards with name, thumbnail, rating and counts of videos,
 * notes and tests. The mode fixed at construction decides which count lines show, in the same way
 * for every row. Resource strings come from the hosting CourseDetailFragment, and a tap calls its
 * openSubject with the row's position, so the fragment's list must match this one's order.
 */
package com.dalverix.studybuddy.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.CourseDetailFragment;
import com.dalverix.studybuddy.student.model.ParentPackageData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SelectCourseAdapter extends RecyclerView.Adapter<SelectCourseAdapter.SelectCourseViewHolder> {


    private final List<ParentPackageData> subjects;
    private final int mode;
    private final CourseDetailFragment listener;
    private final ImageLoader imageLoader;

    public SelectCourseAdapter(CourseDetailFragment listener, List<ParentPackageData> subjects, int mode) {
        this.subjects = subjects;
        this.listener = listener;
        this.mode = mode;
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public SelectCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_course1, parent, false);

        return new SelectCourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectCourseViewHolder holder, final int position) {
        // Mode 3 shows only the test count
        if (mode == 3) {
            holder.minutesText.setVisibility(View.GONE);
            holder.pagesText.setVisibility(View.GONE);
            holder.questionsText.setVisibility(View.VISIBLE);

        } else {
            holder.minutesText.setVisibility(View.VISIBLE);
            holder.pagesText.setVisibility(View.VISIBLE);

            if (subjects.get(position).getTotalPages() == 0) {
                holder.pagesText.setVisibility(View.INVISIBLE);
            } else {
                holder.pagesText.setVisibility(View.VISIBLE);
            }
            if (subjects.get(position).getTotalQuestions() == 0) {
                holder.questionsText.setVisibility(View.INVISIBLE);
            } else {
                holder.questionsText.setVisibility(View.VISIBLE);
            }
        }

        holder.subjectText.setText(subjects.get(position).getName());

        holder.minutesText.setText(String.format(listener.getString(R.string.videos), subjects.get(position).getTotalMinutes()));
        holder.pagesText.setText(String.format(listener.getString(R.string.notes), subjects.get(position).getTotalPages()));
        holder.questionsText.setText(String.format(listener.getString(R.string.tests), subjects.get(position).getTotalQuestions()));

        // The rating is parsed from the string form of the average rating; a value whose string is
        // not a number makes Float.parseFloat throw NumberFormatException, which this method does
        // not catch.
        holder.ratingBar.setRating(Float.parseFloat("" + subjects.get(position).getAverageRating()));

        // The shared image loader from AppController loads the thumbnail into the reused
        // ImageView, replacing what the holder showed before.
        imageLoader.displayImage(subjects.get(position).getThumb(), holder.thumbnail);

        // The position is captured at bind time and passed to openSubject when the card is tapped.
        holder.container.setOnClickListener(view -> onItemClick(position, view));
    }

    private void onItemClick(int position, View view) {
        listener.openSubject(position);
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    /**
     * Looks up the card's views once per inflated row; the price line is hidden here, once per
     * row, and is never shown by onBindViewHolder.
     */
    public static class SelectCourseViewHolder extends RecyclerView.ViewHolder {

        final TextView subjectText;
        final LinearLayout container;
        final ImageView thumbnail;
        final TextView minutesText;
        final TextView pagesText;
        final TextView questionsText;

        private final TextView priceText;
        final RatingBar ratingBar;

        SelectCourseViewHolder(View itemView) {
            super(itemView);

            subjectText = (TextView) itemView.findViewById(R.id.txtSubject);
            container = (LinearLayout) itemView.findViewById(R.id.lnrMain);
            thumbnail = (ImageView) itemView.findViewById(R.id.imgSubject);
            minutesText = (TextView) itemView.findViewById(R.id.txtMinutes);
            pagesText = (TextView) itemView.findViewById(R.id.txtPages);
            questionsText = (TextView) itemView.findViewById(R.id.txtQuestions);
            priceText = (TextView) itemView.findViewById(R.id.txtPrice);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            priceText.setVisibility(View.GONE);
        }
    }
}
