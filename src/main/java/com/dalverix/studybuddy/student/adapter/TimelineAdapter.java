/*
 * Renders the evaluation timeline of one question paper as rows of item_timeline_details. The
 * row's action string ("PUBLISHED", "Re-Evaluated", "SUBMITTED", "ASSIGNED") decides whether it
 * shows a marks card, a paper icon, a re-evaluate button and a view-more link. Marks come from the
 * studentResult and reviewData given to the constructor. The re-evaluate button also depends on
 * evaluationEnabled from setEvaluationEnabled and on the user type of the hosting BaseActivity.
 * Clicks check for internet, then start QuestionPaperActivity, ReEvaluationResultActivity or
 * ReEvaluate with the paper id, so the context must be a BaseActivity.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.activity.QuestionPaperActivity;
import com.dalverix.studybuddy.student.activity.ReEvaluate;
import com.dalverix.studybuddy.student.activity.ReEvaluationResultActivity;
import com.dalverix.studybuddy.student.model.StudentReviewData;
import com.dalverix.studybuddy.teacher.model.FinalReviewData;
import com.dalverix.studybuddy.teacher.model.TimelineData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimelineAdapter
        extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder> {
    private final Context context;
    private final ArrayList<TimelineData.Data> timelineItems;
    private final StudentReviewData.ReviewDetail studentResult;
    private final int questionPaperId;
    private final FinalReviewData.Data reviewData;
    /**
     * Parses every created-date string before formatMonthDay and formatTime re-render it. Strings
     * not in "yyyy-MM-dd HH:mm:ss" fail to parse and show as empty.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Together with evaluationEnabled and a user type of 4, this decides whether a PUBLISHED row
     * offers re-evaluation. All three must hold.
     */
    private boolean allowRevaluation;
    private boolean evaluationEnabled;
    private boolean teacherView;

    public TimelineAdapter(Context context, ArrayList<TimelineData.Data> data,
                           FinalReviewData.Data reviewData,
                           StudentReviewData.ReviewDetail studentResult, int questionPaperId, boolean allowRevaluation, boolean isTeacherView) {
        this.context = context;
        this.timelineItems = data;
        this.studentResult = studentResult;
        this.questionPaperId = questionPaperId;
        this.allowRevaluation = allowRevaluation;
        this.reviewData = reviewData;
        this.teacherView = isTeacherView;
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_timeline_details, parent, false);
        return new TimelineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
        // Each value is read from the item at holder.getAdapterPosition(). The action string is
        // upper-cased or compared on every branch, so getAction() must be non-null.
        holder.item.setText(timelineItems.get(holder.getAdapterPosition()).getItem());
        holder.action.setText(timelineItems.get(holder.getAdapterPosition()).getAction().toUpperCase());
        // The speaker shows as "first last" only when both parts are non-null. Otherwise the name
        // is cleared, so a recycled row drops the previous speaker.
        if (timelineItems.get(holder.getAdapterPosition()).getSpeakerFname() != null && (timelineItems.get(holder.getAdapterPosition()).getSpeakerLname() != null))
            holder.name.setText(timelineItems.get(holder.getAdapterPosition()).getSpeakerFname() + " "+ timelineItems.get(holder.getAdapterPosition()).getSpeakerLname());
        else
            holder.name.setText("");
        holder.description.setText(timelineItems.get(holder.getAdapterPosition()).getTimelineStatusDescription());
        holder.date.setText(formatMonthDay(timelineItems.get(holder.getAdapterPosition()).getCreatedDate()));
        holder.time.setText(formatTime(timelineItems.get(holder.getAdapterPosition()).getCreatedDate()));
        // A PUBLISHED row prefers the student's own obtained marks when they and reviewData exist,
        // and otherwise uses reviewData's total. The first branch concatenates a float, so 42
        // prints as "42.0" and the text reads "42.0\nOUT OF " plus the formatted paper total.
        if (timelineItems.get(holder.getAdapterPosition()).getAction().equalsIgnoreCase("PUBLISHED")) {
            if (this.studentResult != null && this.studentResult.getObtainedMarks() != null && this.reviewData != null) {
                holder.marks.setText(AppUtility.parseFloatSafe(studentResult.getObtainedMarks()) + "\nOUT OF " + AppUtility.formatNumber((double) reviewData.getQuestionPaperTotalMarks()));
                holder.card.setVisibility(View.VISIBLE);
            }  else if (this.reviewData != null) {
                holder.marks.setText(AppUtility.formatNumber(reviewData.getObtainedMarksTotal()) + "\nOUT OF " + AppUtility.formatNumber((double) reviewData.getQuestionPaperTotalMarks()));
                holder.card.setVisibility(View.VISIBLE);
            } else
                holder.card.setVisibility(View.GONE);
        } else if (timelineItems.get(holder.getAdapterPosition()).getAction().equalsIgnoreCase("Re-Evaluated")) {
            // A Re-Evaluated row takes its marks from reviewData only and concatenates
            // getObtainedMarksTotal() without formatNumber. Without reviewData, the card is
            // hidden.
            if (this.reviewData != null) {
                holder.marks.setText(reviewData.getObtainedMarksTotal() + "\nOUT OF " + AppUtility.formatNumber((double) reviewData.getQuestionPaperTotalMarks()));
                holder.card.setVisibility(View.VISIBLE);
            } else
                holder.card.setVisibility(View.GONE);
        } else
            holder.card.setVisibility(View.GONE);
        // In teacher view the bound name is overwritten. ASSIGNED entries show "StudyBuddy", and
        // entries whose assignee equals "Teacher" show "Evaluator". All others keep the name set above.
        if (teacherView) {
            // For every non-ASSIGNED row in teacher view, getAssignee() is dereferenced, so it
            // must be non-null there.
            if (timelineItems.get(holder.getAdapterPosition()).getAction().equalsIgnoreCase("ASSIGNED"))
                holder.name.setText("StudyBuddy");
            else if (timelineItems.get(holder.getAdapterPosition()).getAssignee().equalsIgnoreCase("Teacher"))
                holder.name.setText("Evaluator");
        }
        // The paper icon is offered for submitted, assigned and published steps. Otherwise its
        // listener is removed too, so a recycled row cannot open a paper for the wrong step.
        if (timelineItems.get(holder.getAdapterPosition()).getAction().equalsIgnoreCase("SUBMITTED") || (timelineItems.get(holder.getAdapterPosition()).getAction().equalsIgnoreCase("ASSIGNED")) || timelineItems.get(holder.getAdapterPosition()).getAction().equalsIgnoreCase("PUBLISHED")) {
            holder.pdfImage.setVisibility(View.VISIBLE);
            holder.pdfImage.setOnClickListener(view -> {
                openQuestionPaper(holder, view);
            });
        } else {
            holder.pdfImage.setVisibility(View.GONE);
            holder.pdfImage.setOnClickListener(null);
        }
        // Hidden first on every bind so a recycled row never keeps a visible button. It is shown
        // only for PUBLISHED rows where all three nested conditions pass.
        holder.revaluateButton.setVisibility(View.GONE);
        if (timelineItems.get(holder.getAdapterPosition()).getAction().equalsIgnoreCase("PUBLISHED"))
            if (evaluationEnabled)
                if (allowRevaluation) {
                    if (((BaseActivity) context).userType == 4)
                        holder.revaluateButton.setVisibility(View.VISIBLE);
                }
        // Only Re-Evaluated rows get the view-more link. Others hide it but keep whatever listener
        // was set before, which does nothing while hidden.
        if (timelineItems.get(holder.getAdapterPosition()).getAction().equalsIgnoreCase("Re-Evaluated")) {
            holder.viewMore.setVisibility(View.VISIBLE);
            holder.viewMore.setOnClickListener(this::openReEvaluationResult);
        } else
            holder.viewMore.setVisibility(View.GONE);
        // Attached on every row, but it only fires where the button was made visible above.
        holder.revaluateButton.setOnClickListener(this::openReEvaluate);
    }

    /**
     * Without internet, nothing starts. ASSIGNED rows open the blank paper; other actions add
     * answer_paper. The upper-cased action is also added as a boolean extra key, for example
     * "SUBMITTED" set to true, so the paper screen can tell which step was tapped.
     */
    private void openQuestionPaper(TimelineViewHolder holder, View view) {
        if (!AppUtility.ensureInternet(context)) return;
        Intent intent = new Intent(context, QuestionPaperActivity.class);
        intent.putExtra("qid", questionPaperId);
        intent.putExtra("studentId", ((BaseActivity) context).loggedInUserId);
        intent.putExtra("isTeacherSide", true);
        if (!timelineItems.get(holder.getAdapterPosition()).getAction().equalsIgnoreCase("ASSIGNED"))
            intent.putExtra("answer_paper", true);
        intent.putExtra(timelineItems.get(holder.getAdapterPosition()).getAction().toUpperCase(), true);
        context.startActivity(intent);
    }

    /**
     * Opens the re-evaluation result for this paper and the logged-in user. The view is not used.
     */
    private void openReEvaluationResult(View view) {
        if (!AppUtility.ensureInternet(context)) return;
        context.startActivity(new Intent(context, ReEvaluationResultActivity.class)
                .putExtra("qid", questionPaperId)
                .putExtra("studentId", ((BaseActivity) context).loggedInUserId)
                .putExtra("isTeacherSide", true));
    }

    /**
     * Starts a re-evaluation request carrying only the paper id.
     */
    private void openReEvaluate(View view) {
        if (!AppUtility.ensureInternet(context)) return;
        context.startActivity(new Intent(context, ReEvaluate.class)
                .putExtra("qid", questionPaperId));
    }

    /**
     * Read only while binding, so a change affects rows on screen only after they are rebound, for
     * example through notifyDataSetChanged.
     */
    public void setEvaluationEnabled(boolean evaluationEnabled) {
        this.evaluationEnabled = evaluationEnabled;
    }

    /**
     * Gives the month abbreviation and day on two lines in the default locale. Empty, null or
     * unparseable input returns "", and parse errors are printed rather than thrown.
     */
    private String formatMonthDay(String dateString) {
        if (!TextUtils.isEmpty(dateString)) {
            Date date;
            try {
                date = dateTimeFormat.parse(dateString);
                return new SimpleDateFormat("MMM\ndd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Gives 12-hour time with an AM/PM marker, for example a stored 14:05 becomes "02:05 PM" in an
     * English locale. Empty or unparseable input yields "".
     */
    private String formatTime(String dateString) {
        if (!TextUtils.isEmpty(dateString)) {
            Date date;
            try {
                date = dateTimeFormat.parse(dateString);
                return new SimpleDateFormat("hh:mm aaa").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return timelineItems.size();
    }

    /**
     * Sets bold on the name and action text once per inflated row. Rebinding only changes their
     * text.
     */
    public class TimelineViewHolder extends RecyclerView.ViewHolder {
        final TextView item;
        final TextView action;
        final TextView name;
        final TextView description;
        final TextView marks;
        final Button revaluateButton;
        final TextView date;
        final TextView time;
        final CardView card;
        final View pdfImage;
        final TextView viewMore;

        TimelineViewHolder(View view) {
            super(view);
            item = view.findViewById(R.id.txtItem);
            action = view.findViewById(R.id.txtAction);
            name = view.findViewById(R.id.txtName);
            name.setTypeface(name.getTypeface(), Typeface.BOLD);
            description = view.findViewById(R.id.txtDescription);
            marks = view.findViewById(R.id.txtMarks);
            revaluateButton = view.findViewById(R.id.btn_revalute);
            date = view.findViewById(R.id.txtDate);
            time = view.findViewById(R.id.txtTime);
            card = view.findViewById(R.id.card_view);
            action.setTypeface(action.getTypeface(), Typeface.BOLD);
            pdfImage = view.findViewById(R.id.imgPdf1);
            viewMore=view.findViewById(R.id.view_more_txt);
        }
    }
}
