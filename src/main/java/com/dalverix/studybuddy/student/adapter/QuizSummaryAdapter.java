/*
 * Binds one row of per-quiz results (title, right, wrong, skipped, total questions, total marks)
 * into a RecyclerView for each entry of the supplied list. Only the first row shows the header
 * block. A mode flag set through setQuizMode chooses which header and title-label strings every
 * row uses. The adapter keeps the caller's list and reads it on each bind, so changes to that list
 * appear once the caller notifies the adapter.
 */
package com.dalverix.studybuddy.student.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.SubjectCET;

import java.util.List;

public class QuizSummaryAdapter extends RecyclerView.Adapter<QuizSummaryAdapter.SummaryHolder>
{
    private final Context context;

    /* subjects */
    private final List<SubjectCET.Data> subjects;

    /**
     * Read on every bind; it defaults to false, which selects the question-summary header and the
     * test-title label.
     */
    private boolean quizMode;

    public QuizSummaryAdapter ( Context context, List<SubjectCET.Data> subjects )
    {
        this.context = context;

        /* set subjects */
        this.subjects = subjects;
    }

    /**
     * Looks up the row's views once per inflated row, so a bind only sets text; the six labels are
     * made bold here rather than on every bind.
     */
    public class SummaryHolder extends RecyclerView.ViewHolder
    {
        private final TextView titleText;

        private final TextView rightText;
        private final TextView wrongText;
        private final TextView skipText;
        private final TextView totalQuestionsText;
        private final TextView totalMarksText;

        private final View topLayout;
        private final TextView topLabel;

        private final TextView label1;
        private final TextView label2;
        private final TextView label3;
        private final TextView label4;
        private final TextView label5;
        private final TextView label6;

        SummaryHolder ( View itemView )
        {
            super(itemView);

            /* text-views */
            titleText = (TextView)itemView.findViewById(R.id.txtTestTitle);
            rightText = (TextView)itemView.findViewById(R.id.txtRight);
            wrongText = (TextView)itemView.findViewById(R.id.txtWrong);
            skipText = (TextView)itemView.findViewById(R.id.txtSkip);
            totalQuestionsText = (TextView)itemView.findViewById(R.id.txtTotalQue);
            totalMarksText = (TextView)itemView.findViewById(R.id.txtTotalMarks);

            /* layouts */
            topLayout = itemView.findViewById(R.id.lnrTop);

            /* text-views (top) */
            topLabel = (TextView)itemView.findViewById(R.id.txtTop);

            /* labels */
            label1 = (TextView)itemView.findViewById(R.id.txt1);
            label2 = (TextView)itemView.findViewById(R.id.txt2);
            label3 = (TextView)itemView.findViewById(R.id.txt3);
            label4 = (TextView)itemView.findViewById(R.id.txt4);
            label5 = (TextView)itemView.findViewById(R.id.txt5);
            label6 = (TextView)itemView.findViewById(R.id.txt6);

            /* set typefaces to bold */
            label1.setTypeface(label1.getTypeface(), Typeface.BOLD);
            label2.setTypeface(label2.getTypeface(), Typeface.BOLD);
            label3.setTypeface(label3.getTypeface(), Typeface.BOLD);
            label4.setTypeface(label4.getTypeface(), Typeface.BOLD);
            label5.setTypeface(label5.getTypeface(), Typeface.BOLD);
            label6.setTypeface(label6.getTypeface(), Typeface.BOLD);
        }
    }

    @Override
    public SummaryHolder onCreateViewHolder ( ViewGroup parent, int viewType )
    {
        /* inflate view */
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.analytics_cet_que_summary, null);
        // Inflating with a null parent drops the layout root's own layout params, so the width
        // (match parent) and height (wrap content) are set here explicitly.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new SummaryHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder ( SummaryHolder holder, int posi )
    {
        // Both branches set the same two views, so a recycled row never keeps text from the other
        // mode.
        if ( quizMode ) {
            holder.topLabel.setText(R.string.summary);
            holder.label1.setText(R.string.quiz_title);
        }
        else {
            holder.topLabel.setText(R.string.question_summary);
            holder.label1.setText(R.string.test_title);
        }

        // Only position 0 carries the header. The GONE branch is needed because a recycled
        // first-row view can be rebound at another position with the header still visible.
        if ( posi == 0 ) {
            holder.topLayout.setVisibility(View.VISIBLE);
            holder.topLabel.setVisibility(View.VISIBLE);
        }
        else {
            holder.topLayout.setVisibility(View.GONE);
            holder.topLabel.setVisibility(View.GONE);
        }

        /* set data to fields */
        holder.titleText.setText(subjects.get(posi).getQuizName());
        // Appending an empty string makes setText receive a String; a number passed as an int
        // would be read as a string resource id.
        holder.rightText.setText(subjects.get(posi).getTotalCorrectAnswers() + "");
        holder.wrongText.setText(subjects.get(posi).getTotalWrongAnswers() + "");
        holder.skipText.setText(subjects.get(posi).getTotalUnanswered() + "");
        holder.totalQuestionsText.setText(subjects.get(posi).getTotalQuestions() + "");
        holder.totalMarksText.setText(subjects.get(posi).getTotalMarks() + "");
    }

    @Override
    public int getItemCount ( )
    {
        return subjects.size();
    }

    /* set quiz mode */
    public QuizSummaryAdapter setQuizMode ( boolean quizMode )
    {
        // Only stores the flag, so rows already bound keep their text until they are rebound.
        // Returning this allows the call to be chained after the constructor.
        this.quizMode = quizMode;

        return this;
    }
}
