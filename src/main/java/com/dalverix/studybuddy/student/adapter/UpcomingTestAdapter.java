/*
 * Shows upcoming tests as rows of name, subject, chapter, and a start date split into a date text
 * and a time text. The start-date string is parsed separately for each field with one shared
 * yyyy-MM-dd HH:mm:ss parser and then reformatted. An empty or unparsable value leaves that field
 * blank.
 */
package com.dalverix.studybuddy.student.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.UpComingTestData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UpcomingTestAdapter extends RecyclerView.Adapter<UpcomingTestAdapter.UpcomingHolder>
{
    public class UpcomingHolder extends RecyclerView.ViewHolder
    {
        /* text-views */
        final TextView titleText;
        final TextView subjectText;
        final TextView dateText;
        final TextView timeText;
        final TextView chapterText;

        UpcomingHolder ( View itemView )
        {
            super(itemView);

            /* text-views */
            titleText = (TextView)itemView.findViewById(R.id.txtUpcomingTestTitle);
            subjectText = (TextView)itemView.findViewById(R.id.txtUpcomingTestSubject);
            dateText = (TextView)itemView.findViewById(R.id.txtUpcomingTestDate);
            timeText = (TextView)itemView.findViewById(R.id.txtUpcomingTestTime);
            chapterText = (TextView)itemView.findViewById(R.id.txtUpcomingTestChapter);
        }
    }

    /* upcoming tests */
    private List<UpComingTestData.Data> items;

    /**
     * Shared input pattern for both helpers, using the default locale and time zone.
     * SimpleDateFormat is not thread-safe, and here it is used only from binding on the main
     * thread.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public UpcomingTestAdapter ( Context context, List<UpComingTestData.Data> items )
    {
        /* set items */
        this.items = items;
    }

    @Override
    public UpcomingHolder onCreateViewHolder ( ViewGroup parent, int viewType )
    {
        /* inflate view */
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upcomming_test_data, parent, false);

        return new UpcomingHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder ( UpcomingHolder holder, int posi )
    {
        /* set data to fields */
        holder.titleText.setText(items.get(posi).getQName());
        holder.subjectText.setText(items.get(posi).getSubject());
        holder.dateText.setText(formatDate(items.get(posi).getStartDate()));
        holder.timeText.setText(formatTime(items.get(posi).getStartDate()));
        // Built by plain concatenation, so a chapters value of 4 shows Chapter - 4.
        holder.chapterText.setText("Chapter - " + items.get(posi).getChapters());
    }

    /**
     * Reformats a parsed value to a two-digit day, the month's abbreviated name in the default
     * locale, and a four-digit year.
     */
    private String formatDate ( String dateStr )
    {
        if ( !TextUtils.isEmpty(dateStr)) {
            try {
                /* parse date */
                Date date = dateFormat.parse(dateStr);

                // This local formatter shadows the field; the parse above has already used the
                // field.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

                return dateFormat.format(date);
            }
            catch ( ParseException e ) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Reformats to a 12-hour clock with a marker: a time part of 14:05:00 shows as 02:05 followed
     * by the default locale's PM marker.
     */
    private String formatTime ( String dateStr )
    {
        if ( !TextUtils.isEmpty(dateStr) ) {
            try {
                /* parse date */
                Date date = dateFormat.parse(dateStr);

                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aaa");

                return dateFormat.format(date);
            }
            catch ( ParseException e ) {
                e.printStackTrace();
            }
        }

        return "";
    }

    @Override
    public int getItemCount ( )
    {
        return items.size();
    }
}
