/*
 * Shows the mediums of the chosen board as selectable buttons and records the pick in the host
 * BaseActivity's stored integers. A lone medium is placed in the second of two slots, after a
 * hidden one, and is handled by selectSingleMedium, which highlights by the stored list index. A
 * longer list maps slots to indexes one to one and is handled by selectMedium, which highlights by
 * the stored slot position. Both click paths act only after a board has been chosen; each clears
 * the stored standard choice, passes the medium's standards to the fragment and rebinds every row.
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
import com.dalverix.studybuddy.student.model.BoardData;

import java.util.List;

public class MediumAdapter extends RecyclerView.Adapter<MediumAdapter.MediumViewHolder> {

    private final MarketPlaceFragment fragment;
    private final List<BoardData.Mediums> mediums;


    public MediumAdapter(MarketPlaceFragment fragment, List<BoardData.Mediums> mediums) {
        this.fragment = fragment;
        this.mediums = mediums;
    }

    @Override
    public MediumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_mediums, parent, false);
        return new MediumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MediumViewHolder holder, int position) {
        // In the single-medium case, slot 1 shows mediums.get(0), while slot 0 stays invisible but
        // gets the same click handler.
        if (mediums.size() == 1) {
            if (mediums.size() == holder.getAdapterPosition()) {
                holder.mediumButton.setVisibility(View.VISIBLE);
                holder.mediumButton.setText(mediums.get(holder.getAdapterPosition() - 1).name);
                // The highlight here keys on medium_array_position being 0, because
                // selectSingleMedium stores the index and not medium_position.
                if (((BaseActivity) fragment.getActivity()).getStoredInt("medium_array_position") == 0) {
                    holder.mediumButton.setBackgroundResource(R.drawable.round_rect_shape_blue_new);
                    holder.mediumButton.setTypeface(Typeface.createFromAsset(fragment.getActivity().getAssets(),
                            "fonts/MuktaVaani-Medium.ttf"));
                } else {
                    holder.mediumButton.setBackgroundResource(R.drawable.round_rect_shape_new);
                    holder.mediumButton.setTypeface(Typeface.createFromAsset(fragment.getActivity().getAssets(),
                            "fonts/MuktaVaani-Light.ttf"));
                }
            } else {
                // The hidden slot is also given the plain style, since it may reuse a holder that
                // was drawn highlighted.
                holder.mediumButton.setBackgroundResource(R.drawable.round_rect_shape_new);
                holder.mediumButton.setTypeface(Typeface.createFromAsset(fragment.getActivity().getAssets(),
                        "fonts/MuktaVaani-Light.ttf"));
                holder.mediumButton.setVisibility(View.INVISIBLE);
            }
            holder.mediumButton.setOnClickListener(v -> selectSingleMedium(holder, v));
        } else {
            // With two or more mediums the slot position equals the list index, and the highlight
            // compares it with medium_position.
            if (((BaseActivity) fragment.getActivity()).getStoredInt("medium_position") == holder.getAdapterPosition()) {
                holder.mediumButton.setBackgroundResource(R.drawable.round_rect_shape_blue_new);
                holder.mediumButton.setTypeface(Typeface.createFromAsset(fragment.getActivity().getAssets(),
                        "fonts/MuktaVaani-Medium.ttf"));
            } else {
                holder.mediumButton.setBackgroundResource(R.drawable.round_rect_shape_new);
                holder.mediumButton.setTypeface(Typeface.createFromAsset(fragment.getActivity().getAssets(),
                        "fonts/MuktaVaani-Light.ttf"));
            }

            holder.mediumButton.setText(mediums.get(holder.getAdapterPosition()).name);
            holder.mediumButton.setOnClickListener(v -> selectMedium(holder, v));
        }
    }

    private void selectSingleMedium(MediumViewHolder holder, View v) {
        // A stored board index of -1 means no board is chosen yet, so the click is ignored.
        if (((BaseActivity) fragment.getActivity()).getStoredInt("board_array_position") != -1) {
            // Reached only from the single-medium layout, where index 0 is the only entry
            // whichever slot was tapped; the else branch would store the slot position as the
            // index.
            if (mediums.size() == 1) {
                ((BaseActivity) fragment.getActivity()).saveInt("medium_array_position", 0);
            } else {
                ((BaseActivity) fragment.getActivity()).saveInt("medium_array_position",
                        holder.getAdapterPosition());
            }
            ((BaseActivity) fragment.getActivity()).saveInt("standerd_position", -1);
            ((BaseActivity) fragment.getActivity()).saveInt("standerd_array_position", -1);
            // Standards are fetched by the index stored just above; the standard choice cleared
            // before it belonged to the previous medium.
            fragment.showStandards(mediums.get(((BaseActivity) fragment.getActivity()).getStoredInt("medium_array_position")).standards);
            // scrollToSection(2) follows showStandards, in the same order the board click uses
            // before calling section 1.
            fragment.scrollToSection(2);
            notifyDataSetChanged();
        }
    }

    private void selectMedium(MediumViewHolder holder, View v) {
        if (((BaseActivity) fragment.getActivity()).getStoredInt("board_array_position") != -1) {
            ((BaseActivity) fragment.getActivity()).saveInt("standerd_position", -1);
            ((BaseActivity) fragment.getActivity()).saveInt("standerd_array_position", -1);
            ((BaseActivity) fragment.getActivity()).saveInt("medium_position", holder.getAdapterPosition());
            ((BaseActivity) fragment.getActivity()).saveInt("medium_array_position",
                    holder.getAdapterPosition());
            // Slot and index are equal here, so both stored values hold the same number and the
            // standards come straight from the tapped slot.
            fragment.showStandards(mediums.get(holder.getAdapterPosition()).standards);
            fragment.scrollToSection(2);
            notifyDataSetChanged();
        }
    }

    // A single medium gets a hidden leading slot so that it is shown in the second position.
    @Override
    public int getItemCount() {
        if (mediums.size() == 1) {
            return (mediums.size() + 1);
        } else {
            return mediums.size();
        }
    }


    public class MediumViewHolder extends RecyclerView.ViewHolder {
        final AppCompatButton mediumButton;

        public MediumViewHolder(View view) {
            super(view);
            mediumButton = view.findViewById(R.id.txt_medium);
        }
    }
}
