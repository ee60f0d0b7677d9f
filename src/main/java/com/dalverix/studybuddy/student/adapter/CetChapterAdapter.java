/*
 * Lists CET chapters as numbered rows whose number badge cycles through three colours. A tap on a
 * row's generate button calls the owning CetChapterFragment's openChapter with that row's
 * position. Names come from the shared chapter list, which this adapter only reads.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.CetChapterFragment;
import com.dalverix.studybuddy.student.model.Chapter_data;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class CetChapterAdapter extends RecyclerView.Adapter<CetChapterAdapter.CetChapterViewHolder> {

    /**
     * Owning fragment; it supplies colour resources and receives chapter clicks.
     */
    private final CetChapterFragment context;
    private final List<Chapter_data.Data> chapters;


    public CetChapterAdapter(CetChapterFragment context, List<Chapter_data.Data> chapters) {
        this.chapters = chapters;
        this.context = context;
    }

    @NonNull
    @Override
    public CetChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cet_chapters, parent, false);
        return new CetChapterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CetChapterViewHolder holder, final int position) {

        holder.name.setText(chapters.get(position).name);

        // Badge numbers are 1-based, so position 0 shows "1".
        holder.count.setText((position + 1) + "");

        // Badge colour repeats every three rows: red, light_blue, green_dark. For example,
        // position 4 gives 4 % 3 = 1, so it shows light_blue with the number 5.
        switch (position % 3) {
            case 0:
                holder.count.setBackground(AppUtility.createColorDot(context.getResources().getColor(R.color.red)));
                break;
            case 1:
                holder.count.setBackground(AppUtility.createColorDot(context.getResources().getColor(R.color.light_blue)));
                break;
            case 2:
                holder.count.setBackground(AppUtility.createColorDot(context.getResources().getColor(R.color.green_dark)));
                break;
        }

        // Only the generate button opens the chapter; no other part of the row gets a click
        // listener here.
        holder.generateButton.setOnClickListener((View.OnClickListener) v -> onChapterClicked(position, v));

    }

    private void onChapterClicked(final int position, View view) {
        context.openChapter(position);
    }


    @Override
    public int getItemCount() {
        return chapters.size();
    }

    public class CetChapterViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final TextView count;
        final CardView cardView;
        final LinearLayout mainLayout;
        final AppCompatButton generateButton;

        CetChapterViewHolder(@NonNull View view) {
            super(view);
            count = view.findViewById(R.id.txtCount);
            name = view.findViewById(R.id.txtName);
            cardView = view.findViewById(R.id.card_view);
            mainLayout = view.findViewById(R.id.lnrMain);
            generateButton = view.findViewById(R.id.btnGenerate);
            // A colour state list with one empty state set matches every state, so the button
            // keeps the same tint whether pressed, focused or disabled. It is set once per holder
            // because it does not vary by row.
            generateButton.setSupportBackgroundTintList(new ColorStateList(new int[][]{new int[]{}}, new int[]{0xFF00C100}));
        }

    }
}
