/*
 * Lists DPT tests for a DptListFragment, showing each test's name, question count, duration, and
 * either its progress or its score. One inProgress flag, given at construction, sets the status,
 * button text and progress figure for every row. The start button passes the row position back to
 * the fragment's openTest.
 */
package com.dalverix.studybuddy.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.DptListFragment;
import com.dalverix.studybuddy.student.model.DptListData;

import java.util.List;

public class DptTestAdapter extends RecyclerView.Adapter<DptTestAdapter.DptTestViewHolder> {

    private final List<DptListData.DptTest> tests;
    private final DptListFragment host;
    private final boolean inProgress;

    public DptTestAdapter(DptListFragment host, List<DptListData.DptTest> tests,boolean inProgress) {
        this.tests = tests;
        this.host = host;
        this.inProgress = inProgress;
    }

    @Override
    public DptTestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_detail_dpt, parent, false);
        return new DptTestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DptTestViewHolder holder, int position) {
        holder.nameText.setText(tests.get(position).name);
        // Format strings come from the host fragment's resources, and the result is upper-cased in
        // the default locale.
        holder.questionCountText.setText(String.format(host.getString(R.string.questions), tests.get(position).total_question).toUpperCase());
        // duration is divided by 60 with integer division before formatting, so 150 gives 2 and
        // anything under 60 gives 0.
        holder.durationText.setText(String.format(host.getString(R.string.mins), (tests.get(position).duration/60)).toUpperCase());
        // In-progress rows show attempted over total questions, so 7 attempted of 20 reads "7/20".
        // Completed rows instead show marks obtained over the question count and use the evaluate
        // label.
        if (inProgress) {
            holder.statusText.setText(R.string.status_inprogress);
            if (tests.get(position).total_attempted==0) {
                holder.startButton.setText(R.string.btn_resume);
                holder.startButton.setBackgroundColor(host.getResources().getColor(R.color.tomato));
            } else {
                holder.startButton.setText(R.string.btn_resume);
                holder.startButton.setBackgroundColor(host.getResources().getColor(R.color.tomato));
            }
            holder.progressText.setText(tests.get(position).total_attempted + "/" + tests.get(position).total_question);
        } else {
            holder.statusText.setText(R.string.status_completed);
            holder.startButton.setText(R.string.evaluate);
            holder.startButton.setBackgroundColor(host.getResources().getColor(R.color.tomato));
            holder.progressText.setText(tests.get(position).marks_obtained + "/" + tests.get(position).total_question);
        }
        // The click passes the position captured when this row was bound to host.openTest;
        // rebinding the row replaces the listener with the new position.
        holder.startButton.setOnClickListener(v -> {
            host.openTest(position);
        });
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    public class DptTestViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final LinearLayout mainLayout;
        final TextView questionCountText;
        final TextView durationText;
        final TextView statusText;
        final TextView progressText;
        final Button startButton;

        DptTestViewHolder(View itemView) {
            super(itemView);
            questionCountText = (TextView) itemView.findViewById(R.id.txtQuestionCount);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.lnrMain);
            durationText = (TextView) itemView.findViewById(R.id.txtMins);
            statusText = (TextView) itemView.findViewById(R.id.txtStatus);
            progressText = (TextView) itemView.findViewById(R.id.txtCompletedQuestions);
            startButton = (Button) itemView.findViewById(R.id.btnStart);
        }
    }
}
