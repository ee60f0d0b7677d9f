/*
 * Draws the question navigator for a test: one cell per entry, labeled with the question number
 * and a formatted time, and colored by that question's state. The dot is yellow when the question
 * is flagged, else green when answered, else dark blue when skipped, else a gray outline. The cell
 * at the selected index shows the large icon and the time; every other cell shows only a small
 * icon. Taps reach the registered listener as the adapter position.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.TestData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class TestGridAdapter extends RecyclerView.Adapter<TestGridAdapter.GridHolder>
{
    protected class GridHolder extends RecyclerView.ViewHolder
    {
        /* root layout */
        private final LinearLayout rowLayout;

        /* text-views */
        private final TextView countText;
        private final TextView timeText;

        /* image-views */
        private final ImageView circleIcon;
        private final ImageView altIcon;

        GridHolder ( View itemView )
        {
            super(itemView);

            /* text-views */
            countText = itemView.findViewById(R.id.txtCount);
            timeText = itemView.findViewById(R.id.txtTime);

            /* layouts */
            rowLayout = itemView.findViewById(R.id.lnrMain);

            /* image-views */
            circleIcon = itemView.findViewById(R.id.img);
            altIcon = itemView.findViewById(R.id.img1);
        }
    }

    private final Context context;

    /* tests */
    private final List<TestData.Data> tests;

    /**
     * Each entry is passed to AppUtility.formatDuration for its cell's time text. This list's size
     * sets the item count, so tests must be at least as long.
     */
    private final List<Integer> questionNumbers;

    /* item click listener */
    private OnItemClickListener itemClickListener;

    /* selected index (posi) */
    private int selectedIndex = 0;

    public TestGridAdapter ( Context context, List<Integer> questionNumbers, List<TestData.Data> tests )
    {
        /* obtain layout inflater */
        LayoutInflater.from(context);

        /* tests */
        this.questionNumbers = questionNumbers;
        this.tests = tests;

        this.context = context;
    }

    /* set selected index (posi) */
    public void setSelectedIndex ( int selectedIndex )
    {
        // Only stores the index; the cells show the change after the caller notifies the adapter.
        this.selectedIndex = selectedIndex;
    }

    @Override
    public GridHolder onCreateViewHolder ( ViewGroup parent, int viewType )
    {
        /* inflate view */
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_left_bar2, parent, false);

        return new GridHolder(view);
    }

    @Override
    public void onBindViewHolder ( final GridHolder holder, int posi )
    {
        int color;

        /* marked Circle */
        Drawable markedCircle;

        // The checks run in order. A flagged question shows yellow even when it also has an answer
        // or is skipped, and an answered one shows green even when it is also marked skipped.
        if ( AppUtility.parseBooleanSafe(tests.get(holder.getAdapterPosition()).isFlagged) ) {
            markedCircle = AppUtility.createColorDot(context.getResources().getColor(R.color.yellow));

            /* set text color */
            color = context.getResources().getColor(R.color.white);
        }
        else {
            if ( !TextUtils.isEmpty(tests.get(holder.getAdapterPosition()).ans) ) {
                markedCircle = AppUtility.createColorDot(context.getResources().getColor(R.color.green_));

                /* set text color */
                color = context.getResources().getColor(R.color.white);
            }
            else {
                if ( AppUtility.parseBooleanSafe(tests.get(holder.getAdapterPosition()).isSkipped) ) {
                    markedCircle = AppUtility.createColorDot(context.getResources().getColor(R.color.blue_dark));  // blue

                    /* set text color */
                    color = context.getResources().getColor(R.color.white);
                }
                else {
                    // An untouched question gets a gray outline drawable with dark text instead of
                    // a filled dot with white text.
                    markedCircle = context.getResources().getDrawable(R.drawable.gray_border_circle);

                    /* set text color */
                    color = context.getResources().getColor(R.color.gray_dark_text);
                }
            }
        }

        /* number */
        holder.countText.setTextColor(color);

        /* time */
        holder.timeText.setTextColor(color);

        /* set data to fields */
        holder.countText.setText(context.getString(R.string.test_que) + (holder.getAdapterPosition() + 1));
        // The label above appends position plus one, so the first cell reads the test_que string
        // followed by 1. The time comes from the questionNumbers entry at the same position.
        holder.timeText.setText(AppUtility.formatDuration(questionNumbers.get(holder.getAdapterPosition())));

        // Both branches set the background, drawable and visibility of the icons, so a recycled
        // cell never keeps the selected look.
        if ( holder.getAdapterPosition() == selectedIndex ) {
            holder.circleIcon.setBackgroundResource(R.drawable.ans_green_circle);
            holder.circleIcon.setImageDrawable(markedCircle);

            holder.timeText.setVisibility(View.VISIBLE);
            holder.circleIcon.setVisibility(View.VISIBLE);

            holder.altIcon.setVisibility(View.GONE);
        }
        else {
            // Resource id 0 clears the green ring left by an earlier selected bind.
            holder.circleIcon.setBackgroundResource(0);
            holder.altIcon.setImageDrawable(markedCircle);

            holder.timeText.setVisibility(View.GONE);
            holder.circleIcon.setVisibility(View.GONE);

            holder.altIcon.setVisibility(View.VISIBLE);
        }

        /* set click listener */
        holder.rowLayout.setOnClickListener(view -> notifyItemClick(holder, view));
    }

    /**
     * Reads the position at click time, so it stays correct after items move; the listener must be
     * set before the first tap.
     */
    private void notifyItemClick ( GridHolder holder, View view )
    {
        itemClickListener.onItemClick(holder.getAdapterPosition());
    }

    public void setOnItemClickListener ( OnItemClickListener itemClickListener )
    {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount ( )
    {
        return questionNumbers.size();
    }

    /**
     * Receives the zero-based position of the tapped cell.
     */
    public interface OnItemClickListener
    {
        void onItemClick ( int q_no );
    }
}
