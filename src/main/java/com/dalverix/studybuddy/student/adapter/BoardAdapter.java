/*
 * Lists education boards as coloured cards, each with a name, a logo and a text image, and reports
 * a tapped row to SelectStandardFragment by its adapter position. The constructor resets the
 * process-wide ImageLoader singleton and re-initialises it with memory and disk caching, then
 * keeps a reference to it. Any other code that uses that singleton afterwards therefore gets this
 * configuration. Both images load by URL through that loader, from each board's logo_url and
 * text_image_url fields.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.SelectStandardFragment;
import com.dalverix.studybuddy.student.model.BoardData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class BoardAdapter extends RecyclerView.Adapter<BoardAdapter.BoardViewHolder> {
    private final List<BoardData.Board> boards;
    private final ImageLoader imageLoader;

    public BoardAdapter(Context context, final List<BoardData.Board> boards) {
        this.boards = boards;
        // Re-initialise the shared image loader with this adapter's display options
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
        // These options become the loader's defaults, so the displayImage calls in
        // onBindViewHolder need no options of their own. They get no loading placeholder, because
        // resource id 0 means none in this library, and they cache in both memory and disk.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public BoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_board, parent, false);
        return new BoardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BoardViewHolder holder, final int position) {
        // Every field is read through getAdapterPosition rather than the position argument; during
        // a normal bind the two are the same index.
        holder.secondaryText.setText(boards.get(holder.getAdapterPosition()).name);
        holder.frame.setOnClickListener(view -> onBoardClicked(holder, view));
        // The board's color string must be a form Color.parseColor accepts, such as #RRGGBB or
        // #AARRGGBB; otherwise the call throws IllegalArgumentException.
        holder.frame.setBackgroundColor(Color.parseColor(boards.get(holder.getAdapterPosition()).color));
        imageLoader.displayImage(boards.get(holder.getAdapterPosition()).logo_url, holder.logoImage);
        imageLoader.displayImage(boards.get(holder.getAdapterPosition()).text_image_url, holder.textImage);
    }

    /**
     * Static, so it reaches the selection logic only through the static
     * SelectStandardFragment.onItemSelected. The position is read at tap time, so it reflects
     * where the row currently sits in the adapter.
     */
    private static void onBoardClicked(BoardViewHolder holder, View view) {
        SelectStandardFragment.onItemSelected(holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return boards.size();
    }

    /**
     * Static nested holder that keeps the card, its clickable frame, the name text and both image
     * views, looked up once from item_select_board.
     */
    public static class BoardViewHolder extends RecyclerView.ViewHolder {
        final TextView secondaryText;
        final CardView card;
        final LinearLayout frame;
        private final ImageView logoImage;
        private final ImageView textImage;

        BoardViewHolder(View itemView) {
            super(itemView);
            this.secondaryText = (TextView) itemView.findViewById(R.id.txtSecondary);
            this.card = (CardView) itemView.findViewById(R.id.card_view);
            this.frame = (LinearLayout) itemView.findViewById(R.id.frm);
            this.logoImage = (ImageView) itemView.findViewById(R.id.board_logo);
            this.textImage = (ImageView) itemView.findViewById(R.id.board_logo_name);
        }
    }
}
