/*
 * Binds each package to a course card showing its name, content counts, rating, price and
 * thumbnail, and opens its detail screen on tap. Which count lines appear, and whether the ribbon
 * appears, depends on the package type id and on zero counts. A tap first checks network
 * availability. With a connection the whole PackageData object is passed to CourseDetailActivity
 * as the "subject_vo" extra; otherwise the context, which must be a BaseActivity, shows a
 * no-connection message.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.activity.CourseDetailActivity;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

    private final List<PackageData> courses;
    private final Context context;
    private final ImageLoader imageLoader;

    public CourseAdapter(Context context, List<PackageData> subject) {
        courses = subject;
        this.context = context;
        this.imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_course1, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {

        // Type id 3 shows only the questions line. Every other type shows minutes, and shows pages
        // or questions only when that count is non-zero; for example, 0 pages and 12 questions
        // hides pages and shows questions.
        if (courses.get(position).getPackageType().getId() == 3) {
            holder.minutesText.setVisibility(View.GONE);
            holder.pagesText.setVisibility(View.GONE);
            holder.questionsText.setVisibility(View.VISIBLE);
        } else {
            holder.minutesText.setVisibility(View.VISIBLE);
            if (courses.get(position).getTotalPages() == 0)
                holder.pagesText.setVisibility(View.GONE);
            else
                holder.pagesText.setVisibility(View.VISIBLE);

            if (courses.get(position).getTotalQuestions() == 0)
                holder.questionsText.setVisibility(View.GONE);
            else
                holder.questionsText.setVisibility(View.VISIBLE);
        }

        // Only type id 1 gets the ribbon; the else branch matters because holders are recycled.
        if (courses.get(position).getPackageType().getId() == 1)
            holder.ribbonImage.setVisibility(View.VISIBLE);
        else
            holder.ribbonImage.setVisibility(View.GONE);

        holder.subjectName.setText(courses.get(position).getName());
        // Each string resource is used as a format pattern filled with the matching count.
        holder.minutesText.setText(String.format(context.getString(R.string.videos), courses.get(position).getTotalMinutes()));
        holder.pagesText.setText(String.format(context.getString(R.string.notes), courses.get(position).getTotalPages()));
        holder.questionsText.setText(String.format(context.getString(R.string.tests), courses.get(position).getTotalQuestions()));

        // The rating goes through its string form before parsing, so a value whose text is not a
        // valid float throws NumberFormatException.
        holder.ratingBar.setRating(Float.parseFloat("" + courses.get(position).getAverageRating()));
        // The price text is the rupee string followed directly by the sell price, with no
        // separator or number formatting.
        holder.priceText.setText(context.getString(R.string.rupee) + courses.get(position).getSellPrice());
        // The image loader fetches the thumbnail asynchronously into the recycled ImageView.
        imageLoader.displayImage(courses.get(position).getThumb(), holder.subjectImage);

        // The lambda captures the position as it was at bind time, so it depends on the list not
        // changing without a rebind.
        holder.mainLayout.setOnClickListener(v ->
        {
            openCourse(position, v);
        });
    }

    private void openCourse(int course, View v) {
        // Without a connection no activity starts, and the cast requires the adapter to have been
        // built with a BaseActivity context.
        if (AppUtility.isNetworkAvailable(context)) {
            Intent subjectDetailsIntent = new Intent(context, CourseDetailActivity.class);
            // putExtra stores the package object itself, so PackageData has to be Serializable or
            // Parcelable.
            subjectDetailsIntent.putExtra("subject_vo", courses.get(course));
            context.startActivity(subjectDetailsIntent);
        } else {
            ((BaseActivity) context).showMessageRes(R.string.no_internet_connection);
        }
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        final ImageView subjectImage;
        final TextView subjectName;
        final LinearLayout mainLayout;
        final TextView minutesText;
        final TextView pagesText;
        final TextView questionsText;
        final TextView priceText;
        final RatingBar ratingBar;
        final ImageView ribbonImage;

        CourseViewHolder(View view) {
            super(view);
            subjectImage = view.findViewById(R.id.imgSubject);
            subjectName = view.findViewById(R.id.txtSubject);
            mainLayout = view.findViewById(R.id.lnrMain);
            minutesText = view.findViewById(R.id.txtMinutes);
            pagesText = view.findViewById(R.id.txtPages);
            questionsText = view.findViewById(R.id.txtQuestions);
            priceText = view.findViewById(R.id.txtPrice);
            ratingBar = view.findViewById(R.id.ratingBar);
            ribbonImage = view.findViewById(R.id.imgRibbon);
        }
    }
}
