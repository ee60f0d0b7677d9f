/*
 * Renders the user's wish list of course packages from a WishListData wrapper. Each row shows a
 * thumbnail, the name, video minutes, note pages, test questions, a rating, the price and a
 * grade-and-board label. Which counts and whether a ribbon appears depend on the package type id
 * and on zero totals. Row taps go to MyWishListActivity.openCourse and delete taps to removeItem,
 * both by position, so the context must be that activity. The image loader comes from
 * AppController and is not configured here.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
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
import com.dalverix.studybuddy.student.activity.MyWishListActivity;
import com.dalverix.studybuddy.student.model.WishListData;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.WishListViewHolder> {
    /**
     * Holds the wrapper rather than its list, so getData is called again on every bind and count
     * and always sees the wrapper's current list.
     */
    private final WishListData wishListData;
    private final ImageLoader imageLoader;
    private final Context context;


    public WishListAdapter(Context context, WishListData wishListData) {
        this.wishListData = wishListData;
        this.context = context;
        // Uses the application-wide loader as configured elsewhere, without re-initialising it.
        this.imageLoader=AppController.getInstance().getImageLoader();
    }

    @Override
    public WishListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_wish_list, parent, false);
        return new WishListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(WishListViewHolder holder, final int position) {
        holder.subjectName.setText(wishListData.getData().get(position).getPackageData().getName());
        // Each count is inserted into its own format string. The videos, notes and tests strings
        // must each hold one placeholder that matches the getter's type, or String.format throws.
        holder.minutesText.setText(String.format(context.getString(R.string.videos),wishListData.getData().get(position).getPackageData().getTotalMinutes()));
        holder.pagesText.setText(String.format(context.getString(R.string.notes),wishListData.getData().get(position).getPackageData().getTotalPages()));
        holder.questionsText.setText(String.format(context.getString(R.string.tests),wishListData.getData().get(position).getPackageData().getTotalQuestions()));
        // The rating is turned into text and then parsed back, so whatever numeric type getRating
        // returns reaches setRating as a float. For example, 3.5 becomes "3.5" and then 3.5f.
        holder.ratingBar.setRating(Float.parseFloat(wishListData.getData().get(position).getPackageData().getRating()+ ""));
        // The price is prefixed with the rupee string and no space.
        holder.priceText.setText(context.getString(R.string.rupee) + wishListData.getData().get(position).getPackageData().getSellPrice());
        // Every occurrence of Standard in the standard's name is replaced with Grade before the
        // board name is appended after a dash. A standard named Standard 10 on a board named State
        // therefore gives "Grade 10 - State".
        String boardName = wishListData.getData().get(position).getPackageData().getStandard().getName().replace("Standard","Grade") + " - " +
                wishListData.getData().get(position).getPackageData().getStandard().getBoard().getName();
        holder.boardText.setText(  boardName);
        // Package type 3 has no videos or notes to show
        if (wishListData.getData().get(position).getPackageData().getPackageType().getId() == 3) {
            holder.minutesText.setVisibility(View.GONE);
            holder.pagesText.setVisibility(View.GONE);
            holder.questionsText.setVisibility(View.VISIBLE);
        } else {
            // For other package types, minutes always show, while pages and questions each hide
            // when their total is 0. A package with 0 pages and 20 questions therefore shows
            // minutes and questions only.
            holder.minutesText.setVisibility(View.VISIBLE);
            if (wishListData.getData().get(position).getPackageData().getTotalPages() == 0){
                holder.pagesText.setVisibility(View.GONE);
            }
            else{
                holder.pagesText.setVisibility(View.VISIBLE);
            }
            if (wishListData.getData().get(position).getPackageData().getTotalQuestions() == 0){
                holder.questionsText.setVisibility(View.GONE);
            }
            else {
                holder.questionsText.setVisibility(View.VISIBLE);
            }
        }
        // The ribbon is shown only for package type id 1. Both branches set visibility so a
        // recycled row does not keep the previous package's ribbon state.
        if (wishListData.getData().get(position).getPackageData().getPackageType().getId() == 1)
            holder.ribbonImage.setVisibility(View.VISIBLE);
        else
            holder.ribbonImage.setVisibility(View.GONE);
        // Loads the thumbnail by URL through the shared loader into the row's subject image.
        imageLoader.displayImage(wishListData.getData().get(position).getPackageData().getThumb(), holder.subjectImage);
        // Both listeners capture the position from this bind and send it to the activity, which
        // must index the same list.
        holder.mainLayout.setOnClickListener(view -> onItemClicked(position, view));
        holder.deleteButton.setOnClickListener(view -> onDeleteClicked(position, view));
    }

    /**
     * The cast throws ClassCastException if the adapter was created with any context other than
     * MyWishListActivity.
     */
    private void onItemClicked(int position, View view) {
        ((MyWishListActivity) context).openCourse(position);
    }

    private void onDeleteClicked(int position, View view) {
        ((MyWishListActivity) context).removeItem(position);
    }

    @Override
    public int getItemCount() {
        return wishListData.getData().size();
    }


    /**
     * Static nested holder that looks up all eleven row views of item_my_wish_list once.
     */
    public static class WishListViewHolder extends RecyclerView.ViewHolder {
        final ImageView subjectImage;
        final TextView subjectName;
        final LinearLayout mainLayout;
        final TextView minutesText;
        final TextView pagesText;
        final TextView questionsText;
        final TextView priceText;
        final RatingBar ratingBar;
        final ImageView deleteButton;
        final TextView boardText;
        final ImageView ribbonImage;
        WishListViewHolder(View itemView) {
            super(itemView);
            this.subjectImage = (ImageView) itemView.findViewById(R.id.imgSubject);
            this.subjectName = (TextView) itemView.findViewById(R.id.txtSubject);
            this.mainLayout = (LinearLayout) itemView.findViewById(R.id.lnrMain);
            this.minutesText = (TextView) itemView.findViewById(R.id.txtMinutes);
            this.pagesText = (TextView) itemView.findViewById(R.id.txtPages);
            this.questionsText = (TextView) itemView.findViewById(R.id.txtQuestions);
            this.priceText = (TextView) itemView.findViewById(R.id.txtPrice);
            this.ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            this.deleteButton = (ImageView) itemView.findViewById(R.id.btnDelete);
            this.boardText = (TextView) itemView.findViewById(R.id.txtBoard);
            this.ribbonImage = (ImageView) itemView.findViewById(R.id.imgRibbon);
        }
    }
}
