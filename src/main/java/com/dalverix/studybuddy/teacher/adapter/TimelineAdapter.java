/*
 * Renders an assessment's timeline events. Each row shows the item, action and description, a
 * person label, and a date and a time taken from the event's creation timestamp. The action text
 * adds extras to a row: PUBLISHED rows get a paper icon and a marks card, SUBMITTED and ASSIGNED
 * rows get a paper icon, and Re-Evaluated rows get a "view more" link to the re-evaluation result.
 * Paper taps open QuestionPaperActivity with the assessment id, the user id, the exam type and a
 * flag named after the row's action. The marks text comes from the final review and the student
 * review passed in at construction, and either of these may be null.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.QuestionPaperActivity;
import com.dalverix.studybuddy.student.activity.ReEvaluationResultActivity;
import com.dalverix.studybuddy.student.model.StudentReviewData;
import com.dalverix.studybuddy.teacher.model.FinalReviewData;
import com.dalverix.studybuddy.teacher.model.TimelineData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter for assessment timeline
 */
public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineHolder> {
    private final Context context;
    private final ArrayList<TimelineData.Data> items;
    /**
     * qid and userId are fixed for the whole list and sent to every screen opened from it, while
     * the unique id is taken from each row.
     */
    private final int qid;
    private final int userId;
    /**
     * Parses timestamps in year-month-day hours:minutes:seconds form. formatDate and formatTime
     * share this one instance.
     */
    private final SimpleDateFormat dateFormat;
    private String examType;
    private FinalReviewData.Data finalReview;
    private StudentReviewData.ReviewDetail studentReview;

    public TimelineAdapter(Context context, ArrayList<TimelineData.Data> items, int qid, int userId, String examType, FinalReviewData.Data finalReview, StudentReviewData.ReviewDetail studentReview) {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.context = context;
        this.items = items;
        this.qid = qid;
        this.userId = userId;
        this.examType = examType;
        this.finalReview = finalReview;
        this.studentReview = studentReview;
    }

    @NonNull
    @Override
    public TimelineAdapter.TimelineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimelineAdapter.TimelineHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeline_details, parent, false));
    }

    @Override
    public void onBindViewHolder(TimelineAdapter.TimelineHolder holder, int position) {
        holder.itemTitleText.setText(items.get(position).getItem());
        holder.actionText.setText(items.get(position).getAction());
        holder.descriptionText.setText(items.get(position).getTimelineStatusDescription() + "");
        // External exams show the row's unique id. Other exams show the speaker's first and last
        // names, or a single space when either is null, which also clears text left by a recycled
        // row.
        if (examType.contains("External"))
            holder.nameText.setText(items.get(position).getUniqueId());

        else {
            if (items.get(position).getSpeakerFname() != null && items.get(position).getSpeakerLname() != null)
                holder.nameText.setText(items.get(position).getSpeakerFname() + " " + items.get(position).getSpeakerLname());
            else holder.nameText.setText(" ");
        }
        holder.dateText.setText(formatDate(items.get(position).getCreatedDate()));
        holder.timeText.setText(formatTime(items.get(position).getCreatedDate()));
        // The card is first shown only for "Result" actions. The PUBLISHED and Re-Evaluated
        // branches below then set it again.
        if (items.get(position).getAction().equalsIgnoreCase("Result"))
            holder.card.setVisibility(View.VISIBLE);
        else
            holder.card.setVisibility(View.GONE);
        if (items.get(holder.getAdapterPosition()).getAction().equalsIgnoreCase("PUBLISHED")) {
            holder.pdfIcon.setVisibility(View.VISIBLE);
            final TimelineAdapter self = this;
            holder.pdfIcon.setOnClickListener(v -> self.openQuestionPaper(position, v));
            // When both reviews exist, a PUBLISHED row uses the student's own obtained marks,
            // parsed with parseFloatSafe. The paper total is formatted by formatNumber and put on
            // a second line after "OUT OF".
            if (studentReview != null && studentReview.getObtainedMarks() != null && finalReview != null) {
                holder.marksText.setText(AppUtility.parseFloatSafe(studentReview.getObtainedMarks()) + "\nOUT OF " + AppUtility.formatNumber(finalReview.getQuestionPaperTotalMarks()));
                holder.card.setVisibility(View.VISIBLE);
            } else if (finalReview != null) {
                holder.marksText.setText(AppUtility.formatNumber(finalReview.getObtainedMarksTotal()) + "\nOUT OF " + AppUtility.formatNumber(finalReview.getQuestionPaperTotalMarks()));
                holder.card.setVisibility(View.VISIBLE);
            } else
                holder.card.setVisibility(View.GONE);
        } else if (items.get(position).getAction().equalsIgnoreCase("SUBMITTED") || items.get(position).getAction().equalsIgnoreCase("ASSIGNED")) {
            holder.pdfIcon.setVisibility(View.VISIBLE);
            final TimelineAdapter self = this;
            holder.pdfIcon.setOnClickListener(v -> self.onItemPaperClick(position, v));
        } else if (items.get(holder.getAdapterPosition()).getAction().equalsIgnoreCase("Re-Evaluated")) {
            // Re-Evaluated rows write the marks text but end with the card hidden in both
            // branches.
            if (finalReview != null) {
                holder.pdfIcon.setVisibility(View.GONE);
                holder.marksText.setText(finalReview.getObtainedMarksTotal() + "\nOUT OF " + AppUtility.formatNumber(finalReview.getQuestionPaperTotalMarks()));
                holder.card.setVisibility(View.GONE);
            } else
                holder.card.setVisibility(View.GONE);
        } else {
            // Other actions hide the icon and remove its listener, so a recycled row cannot open a
            // paper.
            holder.pdfIcon.setVisibility(View.GONE);
            holder.pdfIcon.setOnClickListener(null);
        }
        // A second pass over the action runs after the chain above, so the visibility it sets
        // wins. Re-Evaluated rows hide the icon and show the link; every other row hides the link.
        if (items.get(holder.getAdapterPosition()).getAction().equalsIgnoreCase("Re-Evaluated")) {
            holder.viewMoreText.setVisibility(View.VISIBLE);
            holder.pdfIcon.setVisibility(View.GONE);
            final TimelineAdapter self = this;
            // This tap does not depend on the row. It opens the result for the list's qid and
            // userId with the teacher-side flag set.
            holder.viewMoreText.setOnClickListener(self::openReEvaluationResult);
        } else {
            holder.viewMoreText.setVisibility(View.GONE);
        }

    }

    /**
     * The row's action in upper case becomes a boolean extra key; "Published" becomes "PUBLISHED"
     * set to true. This tells the paper screen which event it was opened from.
     */
    private void openQuestionPaper(int position, View viii) {
        if (!AppUtility.ensureInternet(context))
            return;
        context.startActivity(new Intent(context, QuestionPaperActivity.class)
                .putExtra("qid", qid)
                .putExtra("userId", userId + "")
                .putExtra("uniqueId", items.get(position).getUniqueId())
                .putExtra("examType", examType)
                .putExtra("timeline", true)
                .putExtra(items.get(position).getAction().toUpperCase(), true)
        );
    }

    /**
     * Builds the same intent as openQuestionPaper. Since it is wired only to SUBMITTED and
     * ASSIGNED rows, the action key is "SUBMITTED" or "ASSIGNED".
     */
    private void onItemPaperClick(int position, View v) {
        if (!AppUtility.ensureInternet(context))
            return;
        context.startActivity(new Intent(context, QuestionPaperActivity.class)
                .putExtra("qid", qid)
                .putExtra("userId", userId + "")
                .putExtra("uniqueId", items.get(position).getUniqueId())
                .putExtra("examType", examType)
                .putExtra("timeline", true)
                .putExtra(items.get(position).getAction().toUpperCase(), true)
        );
    }

    private void openReEvaluationResult(View vv) {
        if (!AppUtility.ensureInternet(context))
            return;
        context.startActivity(new Intent(context, ReEvaluationResultActivity.class)
                .putExtra("qid", qid)
                .putExtra("studentId", userId + "")
                .putExtra("isTeacherSide", true)
        );
    }

    /**
     * Returns the month abbreviation and the two-digit day on separate lines. A null or empty
     * string, or text that does not parse, returns an empty string.
     */
    private String formatDate(String time) {
        if (!TextUtils.isEmpty(time)) {
            try {
                Date date = dateFormat.parse(time);
                SimpleDateFormat format = new SimpleDateFormat("MMM\ndd");
                return format.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * Uses the same parsing and formats a 12-hour time with an AM/PM marker in the default locale,
     * so 14:05:00 becomes "02:05 PM". Null, empty or unparseable input returns an empty string.
     */
    private String formatTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            try {
                Date date = dateFormat.parse(time);
                SimpleDateFormat format = new SimpleDateFormat("hh:mm aaa");
                return format.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The name and action texts are made bold once, when the holder is created, so binds do not
     * repeat it.
     */
    public class TimelineHolder extends RecyclerView.ViewHolder {
        final TextView itemTitleText;
        final TextView actionText;
        final TextView nameText;
        final TextView marksText;
        final TextView dateText;
        final TextView timeText;
        final CardView card;
        final View pdfIcon;
        final TextView descriptionText;
        final TextView viewMoreText;

        TimelineHolder(View view) {
            super(view);
            itemTitleText = view.findViewById(R.id.txtItem);
            actionText = view.findViewById(R.id.txtAction);
            nameText = view.findViewById(R.id.txtName);
            nameText.setTypeface(nameText.getTypeface(), Typeface.BOLD);
            marksText = view.findViewById(R.id.txtMarks);
            dateText = view.findViewById(R.id.txtDate);
            timeText = view.findViewById(R.id.txtTime);
            actionText.setTypeface(actionText.getTypeface(), Typeface.BOLD);
            card = view.findViewById(R.id.card_view);
            pdfIcon = view.findViewById(R.id.imgPdf1);
            descriptionText = view.findViewById(R.id.txtDescription);
            viewMoreText = view.findViewById(R.id.view_more_txt);
        }
    }
}
