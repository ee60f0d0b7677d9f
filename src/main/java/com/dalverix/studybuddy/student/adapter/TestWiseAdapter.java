/*
 * Lists test or quiz results from SubjectCET.Data, showing each one's title, chapter, a formatted
 * creation date, and the score as correct over total with a percentage. A quiz flag, set through
 * the chainable setQuizMode, swaps the hard-coded English labels and hides the chapter row. The
 * header block appears on the first row only. Dates arrive as text and are parsed again on every
 * bind with the adapter's own SimpleDateFormat fields.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.SubjectCET;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TestWiseAdapter extends RecyclerView.Adapter<TestWiseAdapter.TestWiseViewHolder> {
    /**
     * The input pattern expects a date, a space, and a 24-hour time with seconds; all three
     * formats use the default locale, so month names and the AM/PM marker follow the device
     * language.
     */
    private final SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm aaa");
    private final Context context;
    private final List<SubjectCET.Data> items;
    /**
     * False unless setQuizMode is called, and changing it does not rebind rows already shown.
     */
    private boolean quizMode;

    public TestWiseAdapter(Context context, List<SubjectCET.Data> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public TestWiseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.analytics_cet_test_wise, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return new TestWiseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TestWiseViewHolder holder, int position) {
        // Both branches set the labels and the visibility, because a recycled holder keeps
        // whatever the previous bind left.
        if (quizMode) {
            holder.titleLabel.setText("Quiz Title");
            holder.dateLabel.setText("Quiz Date");
            holder.chapterText.setVisibility(View.GONE);
            holder.chapterLabel.setVisibility(View.GONE);
        } else {
            holder.titleLabel.setText("Test Title");
            holder.dateLabel.setText("Test Date");
            holder.chapterText.setVisibility(View.VISIBLE);
            holder.chapterLabel.setVisibility(View.VISIBLE);
        }
        // The header block is shown for position 0 and explicitly hidden for every other position.
        if (position == 0) {
            holder.headerLayout.setVisibility(View.VISIBLE);
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }
        holder.titleText.setText(items.get(position).getQuizName());
        // Built even in quiz mode, where the view is hidden; a chapter number 3 and the name
        // Optics give "Ch 3: Optics".
        holder.chapterText.setText("Ch " + items.get(position).getChapterNumber() + ": " + items.get(position).getChapterName());
        holder.dateText.setText(formatDate(items.get(position).getCreatedDate()));
        // Two lines: correct 18, total 20 and percentage 90 give "18/20" and then "(90%)".
        String marksText = items.get(position).getCorrectMark() + "/" + items.get(position).getTotalMarks() +
                "\n(" + items.get(position).getPercentage() + "%)";
        holder.totalText.setText(marksText);
    }

    /**
     * Returns the date on one line and the time in parentheses on the next, so a time of 14:07
     * shows as (2:07 PM) in an English locale. On ParseException it prints the trace and returns
     * an empty string instead of failing the bind.
     */
    private String formatDate(String dateString) {
        try {
            Date date = inputDateFormat.parse(dateString);
            return dateFormat.format(date) + "\n(" + timeFormat.format(date) + ")";
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Chainable setter that returns this; call it before the list is displayed.
     */
    public TestWiseAdapter setQuizMode(boolean quizMode) {
        this.quizMode = quizMode;
        return this;
    }

    /**
     * Caches the value views, their label views, and the header block, so each bind only sets text
     * and visibility.
     */
    public class TestWiseViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView chapterText;
        private final TextView dateText;
        private final TextView totalText;
        private final TextView titleLabel;
        private final TextView chapterLabel;
        private final TextView dateLabel;
        private final View headerLayout;

        TestWiseViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.txtTestTitle);
            titleLabel = view.findViewById(R.id.textTestTitle);
            chapterText = view.findViewById(R.id.txtChapter);
            chapterLabel = view.findViewById(R.id.textChapter);
            dateText = view.findViewById(R.id.txtDate);
            dateLabel = view.findViewById(R.id.textDate);
            totalText = view.findViewById(R.id.txtTotal);
            headerLayout = view.findViewById(R.id.lnrTop);
        }
    }
}
