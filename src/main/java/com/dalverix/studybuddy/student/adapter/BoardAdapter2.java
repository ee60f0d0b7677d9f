/*
 * Shows the list of boards as selectable buttons on a marketplace screen and records the pick in
 * the hosting BaseActivity's stored integers. When the board count leaves one over after groups of
 * three, getItemCount adds a slot: the second-to-last slot is hidden and the last board is drawn
 * one slot later, so slot positions and list indexes can differ. A click stores both the slot
 * position, used for highlighting, and the list index, used to fetch mediums. It then clears every
 * stored medium and standard choice, hands the chosen board's mediums to the fragment and rebinds
 * all rows.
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

public class BoardAdapter2 extends RecyclerView.Adapter<BoardAdapter2.BoardViewHolder> {

    public int selectedPosition = -1;
    boolean selectionMade = false;

    private final MarketPlaceFragment fragment;
    private final List<BoardData.Board> boards;

    public BoardAdapter2(MarketPlaceFragment fragment, List<BoardData.Board> board) {
        this.fragment = fragment;
        boards = board;
    }

    @Override
    public BoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_boards, parent, false);
        return new BoardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BoardViewHolder holder, int position) {
        // Visibility is reset first because a recycled holder may have been the hidden slot.
        holder.boardButton.setVisibility(View.VISIBLE);
        // Highlighting compares the stored slot position, not the list index; with 4 boards the
        // last board sits in slot 4 and is highlighted when board_position is 4.
        if (((BaseActivity) fragment.getActivity()).getStoredInt("board_position") ==
                holder.getAdapterPosition()) {
            holder.boardButton.setBackgroundResource(R.drawable.round_rect_shape_blue_new);
            holder.boardButton.setTypeface(Typeface.createFromAsset(fragment.getActivity().getAssets(),
                    "fonts/MuktaVaani-Medium.ttf"));
        } else {
            holder.boardButton.setBackgroundResource(R.drawable.round_rect_shape_new);
            holder.boardButton.setTypeface(Typeface.createFromAsset(fragment.getActivity().getAssets(),
                    "fonts/MuktaVaani-Light.ttf"));
        }
        holder.boardButton.setOnClickListener(v ->
        {
            // Maps the tapped slot back to a list index: with 4 boards slot 4 stores index 3,
            // slots 0 to 2 store themselves, and the hidden slot 3 leaves board_array_position
            // unchanged.
            if (boards.size() % 3 == 1) {
                if (boards.size() == holder.getAdapterPosition()) {
                    ((BaseActivity) fragment.getActivity()).saveInt("board_array_position", (holder.getAdapterPosition() - 1));
                } else if (!((boards.size() - 1) == holder.getAdapterPosition())) {
                    ((BaseActivity) fragment.getActivity()).saveInt("board_array_position", holder.getAdapterPosition());
                }
            } else {
                ((BaseActivity) fragment.getActivity()).saveInt("board_array_position", holder.getAdapterPosition());
            }
            ((BaseActivity) fragment.getActivity()).saveInt("board_position", holder.getAdapterPosition());
            ((BaseActivity) fragment.getActivity()).saveInt("medium_position", -1);
            ((BaseActivity) fragment.getActivity()).saveInt("standerd_position", -1);
            ((BaseActivity) fragment.getActivity()).saveInt("standerd_array_position", -1);
            ((BaseActivity) fragment.getActivity()).saveInt("medium_array_position", -1);
            // Medium and standard choices were cleared above because they belonged to the previous
            // board; the mediums are looked up by the index just stored, so that save has to come
            // first.
            fragment.showMediums(boards.get(((BaseActivity) fragment.getActivity()).getStoredInt("board_array_position")).mediums);
            fragment.scrollToSection(1);
            // Rebinds every row so the old highlight is cleared and the new one is drawn.
            notifyDataSetChanged();
        });
        // Labels use the same slot-to-index mapping as the click handler.
        if (boards.size() % 3 == 1) {
            if (boards.size() == holder.getAdapterPosition()) {
                holder.boardButton.setVisibility(View.VISIBLE);
                holder.boardButton.setText(boards.get(holder.getAdapterPosition() - 1).label);
            } else if ((boards.size() - 1) == holder.getAdapterPosition()) {
                holder.boardButton.setVisibility(View.INVISIBLE);
            } else {
                holder.boardButton.setVisibility(View.VISIBLE);
                holder.boardButton.setText(boards.get(holder.getAdapterPosition()).label);
            }
        } else {
            holder.boardButton.setText(boards.get(holder.getAdapterPosition()).label);
        }
    }

    // One extra, hidden slot is added when the last row of three would hold a single board.
    @Override
    public int getItemCount() {
        if (boards.size() % 3 == 1) {
            return (boards.size() + 1);
        } else {
            return boards.size();
        }
    }

    public class BoardViewHolder extends RecyclerView.ViewHolder {
        final AppCompatButton boardButton;

        public BoardViewHolder(View view) {
            super(view);
            boardButton = view.findViewById(R.id.txt_board);
        }
    }
}
