/*
 * Shows the subjects of a custom test pack, each with a thumbnail, rating, computed price and one
 * row per question paper template that has a quantity and minus and plus buttons. The buttons
 * change the quantity in the shared subject list itself, call notifyItemChanged so the subject's
 * card is bound again with a new price and new rows, and then call updateTotal on the hosting
 * activity. The context must therefore be a CustomTestPackActivity, which also supplies the layout
 * inflater for the inner rows. A subject whose template list is null shows a price of 0 and no
 * rows.
 */
package com.dalverix.studybuddy.student.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.CustomTestPackActivity;
import com.dalverix.studybuddy.student.model.CustomTestPack;
import com.dalverix.studybuddy.utils.AppUtility;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomTestPackAdapter extends RecyclerView.Adapter<CustomTestPackAdapter.CustomTestPackViewHolder> {

    /**
     * Held by reference and edited in place by the quantity buttons, so the activity sees the
     * changed quantities through the same objects.
     */
    private List<CustomTestPack.Subjects> subjects;
    private Context context;

    public CustomTestPackAdapter(Context context, List<CustomTestPack.Subjects> subjects) {
        this.subjects = subjects;
        this.context = context;
    }

    @Override
    public CustomTestPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customize_test_pack, parent, false);
        return new CustomTestPackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomTestPackViewHolder holder, final int position) {
        holder.nameText.setText(subjects.get(position).getSubjectName());
        // Price is the sum of quantity times parsed price-with-evaluation across the templates,
        // e.g. quantities 2 and 1 at prices "50" and "30" give 2 × 50 + 1 × 30 = 130, which shows
        // as the rupee string, a space and "130.0", since a float is joined to the string.
        float totalPrice = 0;
        if (subjects.get(position).getQuestionPaperTemplate() != null) {
            for (int k = 0; k < subjects.get(position).getQuestionPaperTemplate().size(); k++) {
                float total = subjects.get(position).getQuestionPaperTemplate().get(k).getQuantity() * AppUtility.parseFloatSafe(subjects.get(position).getQuestionPaperTemplate().get(k).getPriceWithEvaluation());
                totalPrice += total;
            }
        }
        holder.priceText.setText(context.getString(R.string.rupee) + " " + totalPrice);

        holder.ratingBar.setRating(AppUtility.parseFloatSafe(subjects.get(position).getRating()));

        // The container belongs to a reused holder, so its old rows are cleared first; without
        // this each rebind, including those set off by the plus and minus buttons, would append
        // another full set of rows.
        holder.container.removeAllViews();
        if (subjects.get(position).getQuestionPaperTemplate() != null) {
            for (int i = 0; i < subjects.get(position).getQuestionPaperTemplate().size(); i++) {
                addTestRow(position, i, holder);
            }
        }

        // Picasso loads the thumbnail asynchronously and shows the launcher icon both while
        // loading and if the load fails.
        Picasso.with(context)
                .load(subjects.get(position).getPackageThumb())
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(holder.thumbnail);


    }

    /**
     * Builds one template row for subject position and template index i; the click handlers
     * capture both indexes, so they edit that template when tapped.
     */
    private void addTestRow(final int position, final int i, CustomTestPackViewHolder holder) {
        // Inflated with no parent, so the inner layout's root layout_ attributes are not applied;
        // the container's default layout params are used when it is added.
        View child = ((Activity) context).getLayoutInflater().inflate(R.layout.item_custom_test_pack_inner, null);
        TextView testNameText = (TextView) child.findViewById(R.id.txt_test_name);
        TextView unitCountText = (TextView) child.findViewById(R.id.txtUnitCount);
        // The row label reads as the template name followed by its marks in brackets, e.g. "Unit
        // test (20 Marks)".
        testNameText.setText(subjects.get(position).getQuestionPaperTemplate().get(i).getName() + " (" + subjects.get(position).getQuestionPaperTemplate().get(i).getMarks() + " Marks)");
        unitCountText.setText("" + subjects.get(position).getQuestionPaperTemplate().get(i).getQuantity());
        child.findViewById(R.id.imgUnitMinus).setOnClickListener(view -> decrementMarks(position, i, view));
        child.findViewById(R.id.imgUnitPlus).setOnClickListener(view -> incrementMarks(position, i, view));
        holder.container.addView(child);
    }

    /**
     * Quantity stops at zero: at 0 this returns before notifying or updating the total, so this
     * path never makes it negative.
     */
    private void decrementMarks(int position, int i, View view) {
        if (subjects.get(position).getQuestionPaperTemplate().get(i).getQuantity() == 0) {
            return;
        }
        subjects.get(position).getQuestionPaperTemplate().get(i).setQuantity(subjects.get(position).getQuestionPaperTemplate().get(i).getQuantity() - 1);
        // Rebinding the item recomputes the subject's price and rebuilds its rows with the new
        // quantity; updateTotal then lets the activity refresh its overall total from the changed
        // list.
        notifyItemChanged(position);
        ((CustomTestPackActivity) context).updateTotal();
    }

    /**
     * Unlike decrementMarks, there is no upper bound; each tap adds one, then rebinds the item and
     * refreshes the activity total the same way.
     */
    private void incrementMarks(int position, int i, View view) {
        subjects.get(position).getQuestionPaperTemplate().get(i).setQuantity(subjects.get(position).getQuestionPaperTemplate().get(i).getQuantity() + 1);
        notifyItemChanged(position);
        ((CustomTestPackActivity) context).updateTotal();
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    public class CustomTestPackViewHolder extends RecyclerView.ViewHolder {


        ImageView thumbnail;
        TextView nameText;
        TextView priceText;
        LinearLayout container;
        RatingBar ratingBar;


        CustomTestPackViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.imgThumb);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            priceText = (TextView) itemView.findViewById(R.id.txt_price);
            // Rows from addTestRow are added to this layout.
            container = (LinearLayout) itemView.findViewById(R.id.lnrMain);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
        }
    }
}
