/*
 * Lists the tests of a topic, showing name, question count, duration in minutes, bookmark state
 * and a start button whose text and color follow quiz_status. Bookmark taps go back to the owning
 * TopicDatailsActivity by position. Start taps need a network: they open TestActivity for new or
 * in-progress tests, and TestAnalyticsActivity with the result id for any other status. The
 * handlers read the holder's adapter position at click time, not the bound position.
 */
package com.dalverix.studybuddy.student.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.TestActivity;
import com.dalverix.studybuddy.student.activity.TestAnalyticsActivity;
import com.dalverix.studybuddy.student.activity.TopicDatailsActivity;
import com.dalverix.studybuddy.student.model.Topic_data;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.TestHolder>
{
    protected class TestHolder extends RecyclerView.ViewHolder
    {
        /* root layout */
        private final LinearLayout rowLayout;

        /* text-views */
        private final TextView nameText;
        private final TextView minsText;
        private final TextView questionCountText;

        /* bookmark btn */
        private final ImageView bookmarkButton;

        /* start btn */
        final TextView startButton;

        TestHolder ( View itemView )
        {
            super(itemView);

            /* layouts */
            rowLayout = (LinearLayout)itemView.findViewById(R.id.lnrMain);

            /* text-views */
            nameText = (TextView)itemView.findViewById(R.id.txtName);
            minsText = (TextView)itemView.findViewById(R.id.txtMins);
            questionCountText = (TextView)itemView.findViewById(R.id.txtQuestionCount);

            /* image-views */
            bookmarkButton = (ImageView)itemView.findViewById(R.id.btnBookmark);

            /* buttons */
            startButton = (TextView)itemView.findViewById(R.id.btnStart);
        }
    }

    /* test list */
    private final List<Topic_data.Quizzes.Tests> tests;

    /**
     * Owning screen: it supplies strings and colors, handles bookmark toggling and messages, and
     * provides packageId for launching a test.
     */
    private final TopicDatailsActivity activity;

    public TestListAdapter ( TopicDatailsActivity activity, List<Topic_data.Quizzes.Tests> tests )
    {
        /* set test-list */
        this.tests = tests;

        this.activity = activity;
    }

    @Override
    public TestHolder onCreateViewHolder ( ViewGroup parent, int viewType )
    {
        /* inflate view */
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_detail_test, parent, false);

        return new TestHolder(view);
    }

    /**
     * Binds the test at the holder's adapter position. Both counts are formatted into string
     * resources and uppercased. The duration is divided by 60 with integer division, so a duration
     * of 1830 shows 30 in the minutes text.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder ( final TestHolder holder, int posi )
    {
        /* name */
        holder.nameText.setText(tests.get(holder.getAdapterPosition()).name);

        /* total_question */
        holder.questionCountText.setText(String.format(activity.getString(R.string.questions), tests.get(holder.getAdapterPosition()).total_question).toUpperCase());

        /* min */
        holder.minsText.setText(String.format(activity.getString(R.string.mins), tests.get(holder.getAdapterPosition()).duration / 60).toUpperCase());

        // Any non-empty is_bookmarked value counts as bookmarked; null or empty shows the outline
        // icon.
        if ( !TextUtils.isEmpty(tests.get(holder.getAdapterPosition()).is_bookmarked) ) {
            holder.bookmarkButton.setImageResource(R.drawable.bookmark_h);
        }
        else {
            holder.bookmarkButton.setImageResource(R.drawable.bookmark);
        }

        // Only the exact strings inprogress and new get Resume and Start; every other status shows
        // Evaluate.
        switch ( tests.get(holder.getAdapterPosition()).quiz_status ) {
            case "inprogress":
                holder.startButton.setText(R.string.btn_resume);
                holder.startButton.setBackgroundColor(activity.getResources().getColor(R.color.tomato));
                break;

            case "new":
                holder.startButton.setText(R.string.btn_start);
                holder.startButton.setBackgroundColor(activity.getResources().getColor(R.color.green_));
                break;

            default:
                holder.startButton.setText(R.string.evaluate);
                holder.startButton.setBackgroundColor(activity.getResources().getColor(R.color.tomato));
        }

        /* set click listeners */
        holder.bookmarkButton.setOnClickListener(view -> onBookmarkClick(holder, view));
        holder.startButton.setOnClickListener(view -> onStartClick(holder, view));
    }

    /**
     * Toggling the bookmark and refreshing the row are left to the activity.
     */
    private void onBookmarkClick ( TestHolder holder, View view )
    {
        activity.toggleBookmark(holder.getAdapterPosition());
    }

    private void onStartClick ( TestHolder holder, View view )
    {
        // Without a network nothing is launched and the activity shows a message instead.
        if ( AppUtility.isNetworkAvailable(activity) ) {
            if ( tests.get(holder.getAdapterPosition()).quiz_status.equals("new") || tests.get(holder.getAdapterPosition()).quiz_status.equals("inprogress") ) {
                // A parsed time_spent of 0 falls back to the full duration: time_spent 0 with
                // duration 1800 passes 1800, while time_spent 600 passes 600.
                int time_spent = (AppUtility.parseIntSafe(tests.get(holder.getAdapterPosition()).time_spent) == 0) ? tests.get(holder.getAdapterPosition()).duration : (AppUtility.parseIntSafe(tests.get(holder.getAdapterPosition()).time_spent));

                TestActivity.launchFromContext(activity, tests.get(holder.getAdapterPosition()).id,
                        tests.get(holder.getAdapterPosition()).total_question, time_spent,
                        tests.get(holder.getAdapterPosition()).duration, tests.get(holder.getAdapterPosition()).name,
                        activity.packageId, 50);
            }
            else {
                // Statuses other than new and inprogress open analytics; result_id goes through
                // Integer.parseInt, so it must hold a plain integer string.
                Intent intent = new Intent(activity, TestAnalyticsActivity.class);
                intent.putExtra("result_id", Integer.parseInt(tests.get(holder.getAdapterPosition()).result_id));
                intent.putExtra("test_name", tests.get(holder.getAdapterPosition()).name);

                activity.startActivity(intent);
            }
        }
        else {
            activity.showMessageRes(R.string.no_internet_connection);
        }
    }

    @Override
    public int getItemCount ( )
    {
        return tests.size();
    }
}
