/*
 * Shows the standards of the chosen medium as selectable buttons labelled Grade instead of
 * Standard, and stores the pick in the host BaseActivity's stored integers. It adds the same extra
 * hidden slot as the board buttons when the count leaves one over after groups of three. A tap
 * counts only after both a board index and a medium index are stored. Tapping a different slot
 * first asks the fragment to reset its promo state; the adapter then stores the list index and the
 * slot position and rebinds all rows. Unlike the board and medium buttons, it neither shows a
 * further list nor scrolls.
 */
package com.dalverix.studybuddy.student.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.fragment.MarketPlaceFragment;
import com.dalverix.studybuddy.student.model.Standard;

import java.util.List;

public class StandardButtonAdapter extends RecyclerView.Adapter<StandardButtonAdapter.StandardButtonViewHolder> {

    public int selectedPosition = -1;
    private final MarketPlaceFragment fragment;
    private final List<Standard> standards;

    public StandardButtonAdapter(MarketPlaceFragment fragment, List<Standard> standards) {
        this.fragment = fragment;
        this.standards = standards;
    }

    @Override
    public StandardButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_standerds, parent, false);
        return new StandardButtonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StandardButtonViewHolder holder, int position) {
        // Visibility is restored first because a recycled holder may have been the hidden slot.
        holder.standardButton.setVisibility(View.VISIBLE);
        // The highlight compares standerd_position with the slot position, not with the list
        // index.
        if (((BaseActivity) fragment.getActivity()).getStoredInt("standerd_position") ==
                holder.getAdapterPosition()) {
            holder.standardButton.setBackgroundResource(R.drawable.round_rect_shape_blue_new);
            holder.standardButton.setTypeface(Typeface.createFromAsset(fragment.getActivity().getAssets(),
                    "fonts/MuktaVaani-Medium.ttf"));
        } else {
            holder.standardButton.setBackgroundResource(R.drawable.round_rect_shape_new);
            holder.standardButton.setTypeface(Typeface.createFromAsset(fragment.getActivity().getAssets(),
                    "fonts/MuktaVaani-Light.ttf"));
        }
        holder.standardButton.setOnClickListener(v -> selectStandard(holder, v));
        // With 7 standards there are 8 slots: slots 0 to 5 show standards 0 to 5, slot 6 is
        // hidden, and slot 7 shows standard 6.
        if (standards.size() % 3 == 1) {
            if (standards.size() == holder.getAdapterPosition()) {
                holder.standardButton.setText(standards.get(holder.getAdapterPosition() - 1).getName().replace("Standard", "Grade"));
                holder.standardButton.setVisibility(View.VISIBLE);
            } else if ((standards.size() - 1) == holder.getAdapterPosition()) {
                holder.standardButton.setVisibility(View.INVISIBLE);
            } else {
                holder.standardButton.setText(standards.get(holder.getAdapterPosition()).getName().replace("Standard", "Grade"));
                holder.standardButton.setVisibility(View.VISIBLE);
            }
        } else {
            holder.standardButton.setText(standards.get(holder.getAdapterPosition()).getName().replace("Standard", "Grade"));

        }
    }

    private void selectStandard(StandardButtonViewHolder holder, View v) {
        if (((BaseActivity) fragment.getActivity()).getStoredInt("board_array_position") != -1 &&
                ((BaseActivity) fragment.getActivity()).getStoredInt("medium_array_position") != -1) {
            // Promo state is reset only when the tapped slot differs from the stored one, so
            // tapping the current standard again keeps it.
            if (((BaseActivity) fragment.getActivity()).getStoredInt("standerd_position") != holder.getAdapterPosition()) {
                fragment.resetPromoState();
            }

            // Uses the same slot-to-index mapping as the labels; the hidden slot leaves
            // standerd_array_position as it was, while standerd_position is still written below.
            if (standards.size() % 3 == 1) {
                if (standards.size() == holder.getAdapterPosition()) {
                    ((BaseActivity) fragment.getActivity()).saveInt("standerd_array_position", (holder.getAdapterPosition() - 1));
                } else if (!((standards.size() - 1) == holder.getAdapterPosition())) {
                    ((BaseActivity) fragment.getActivity()).saveInt("standerd_array_position", holder.getAdapterPosition());
                }
            } else {
                ((BaseActivity) fragment.getActivity()).saveInt("standerd_array_position", (holder.getAdapterPosition()));
            }
            ((BaseActivity) fragment.getActivity()).saveInt("standerd_position", holder.getAdapterPosition());
            // Rebinding moves the highlight to the newly tapped slot.
            notifyDataSetChanged();
        }
    }

    // One extra, hidden slot is added when the last row of three would hold a single standard.
    @Override
    public int getItemCount() {
        if (standards.size() % 3 == 1) {
            return (standards.size() + 1);
        } else {
            return standards.size();
        }
    }


    public class StandardButtonViewHolder extends RecyclerView.ViewHolder {
        final AppCompatButton standardButton;

        public StandardButtonViewHolder(View view) {
            super(view);
            standardButton = view.findViewById(R.id.txt_standerd);
        }
    }
}
