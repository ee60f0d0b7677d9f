/*
 * Lists access-log entries, one row per element of activities.data, each showing the date, time,
 * source and event. The access time arrives as a string of epoch seconds. It is parsed, scaled to
 * milliseconds and formatted through two formatters that all instances share, using the device's
 * default locale and time zone.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.AccessLogResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyActivityAdapter extends RecyclerView.Adapter<MyActivityAdapter.MyActivityViewHolder> {

    private final AccessLogResponse activities;
    /**
     * These formatters are static, so every adapter instance shares them. The patterns give a
     * two-digit day-month-year date and a 24-hour hour:minute time.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public MyActivityAdapter(Context mContext , AccessLogResponse activities) {
        this.activities=activities;
        AppController.getInstance().initialize();

    }

    @Override
    public MyActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_activity, parent, false);
        return new MyActivityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyActivityViewHolder holder, int position) {
        // parseLong throws NumberFormatException on an empty or non-numeric value, which fails the
        // bind of that row.
        long timestamp = Long.parseLong(activities.data.get(position).accessTime.value);
        Date date = new Date(timestamp * 1000L); // *1000 is to convert seconds to milliseconds

        // SimpleDateFormat uses the default time zone, so the same timestamp shows different clock
        // times on devices set to different zones.
        holder.dateText.setText(dateFormat.format(date));
        holder.timeText.setText(timeFormat.format(date));
        // Source and event values are shown as given, with no formatting.
        holder.sourceText.setText(activities.data.get(position).source.value);
        holder.activityText.setText(activities.data.get(position).event.value);
    }

    @Override
    public int getItemCount() {
        return activities.data.size();
    }

    /**
     * The holder is a static nested class, so it keeps no reference to the adapter.
     */
    public static class MyActivityViewHolder extends RecyclerView.ViewHolder {
        final TextView dateText;
        final TextView timeText;
        final TextView sourceText;
        final TextView activityText;

        MyActivityViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.txtDate);
            timeText = itemView.findViewById(R.id.txtTime);
            sourceText = itemView.findViewById(R.id.txtSource);
            activityText = itemView.findViewById(R.id.txtActivity);
        }
    }
}
