/*
 * Lists standards as coloured cards whose label reads GRADE in place of Standard, and forwards
 * card taps by position to the static SelectStandardFragment.onItemSelected. A card's colour
 * depends only on its position, cycling through a fixed list of colour resources.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.SelectStandardFragment;
import com.dalverix.studybuddy.student.model.Standard;

import java.util.List;

public class StandardAdapter extends RecyclerView.Adapter<StandardAdapter.StandardViewHolder> {

    /**
     * Indexed by position modulo the array length, so the colours repeat after every 11 standards.
     */
    private final int[] gradientColors = {
            R.color.grad1, R.color.grad2, R.color.grad3,
            R.color.grad4, R.color.grad5, R.color.grad6, R.color.grad7, R.color.grad8,
            R.color.grad9, R.color.grad10, R.color.cet
    };
    private final List<Standard> standards;
    private final Context context;

    public StandardAdapter(Context context, List<Standard> standards) {
        this.standards = standards;
        this.context = context;
    }

    @Override
    public StandardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_standard, parent, false);
        return new StandardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StandardViewHolder holder, int position) {
        // Position 12 gives 12 % 11 = 1, so the thirteenth card reuses the second colour.
        holder.colorLayout.setBackgroundColor(context.getResources().getColor(gradientColors[position % gradientColors.length]));
        // Only the exact, case-sensitive word Standard is replaced before upper-casing: "Standard
        // 10" becomes "GRADE 10", while "standard 10" becomes "STANDARD 10".
        holder.primaryText.setText("" + standards.get(position).getName().replace("Standard", "GRADE").toUpperCase());
        // Reports the list index as it was at bind time; this adapter keeps no selection of its
        // own.
        holder.cardView.setOnClickListener(v -> onStandardClick(position, v));
    }

    private static void onStandardClick(int position, View v) {
        SelectStandardFragment.onItemSelected(position);
    }

    @Override
    public int getItemCount() {
        return standards.size();
    }

    public static class StandardViewHolder extends RecyclerView.ViewHolder {
        final TextView primaryText;
        final TextView secondaryText;
        final LinearLayout colorLayout;
        private final CardView cardView;

        StandardViewHolder(View view) {
            super(view);
            primaryText = (TextView) view.findViewById(R.id.txtPrimary);
            secondaryText = (TextView) view.findViewById(R.id.txtSecondary);
            // The colour is painted on this inner layout rather than on the card itself.
            colorLayout = (LinearLayout) view.findViewById(R.id.lnrMain1);
            cardView = view.findViewById(R.id.card_view);
        }
    }
}
