/*
 * Shows the student's subjects on the dashboard as colored cards with name, percentage, test
 * count, a thumbnail and obtained over total marks. The owning DashboardFragment supplies the
 * activity, the resources for card colors and the selected id passed on when a card is tapped. A
 * tap checks connectivity and opens the subject's detail dashboard with the whole subject entry as
 * an extra.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.SubjectDetailDashboardActivity;
import com.dalverix.studybuddy.student.fragment.DashboardFragment;
import com.dalverix.studybuddy.student.model.StudentSubjectList;
import com.dalverix.studybuddy.utils.AppUtility;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SubjectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Card colors as resource ids, applied in turn by position.
     */
    private int[] colors = new int[]{R.color.yellow, R.color.orange, R.color.blue};
    /**
     * The fragment that owns the list, used for its activity, its resources and starting the
     * detail screen, so it must stay attached while rows are bound or tapped.
     */
    private DashboardFragment owner;

    public SubjectListAdapter(DashboardFragment owner, final List<StudentSubjectList.Subjects> subjects) {
        this.subjects = subjects;
        this.owner = owner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SubjectViewHolder) holder, position);
    }

    public SubjectViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newdashboard_subject_list, parent, false);
        return new SubjectViewHolder(itemView);
    }

    /**
     * Held by reference and read by position on each bind and click.
     */
    private List<StudentSubjectList.Subjects> subjects;

    public void bindItem(SubjectViewHolder holder, final int position) {

        holder.subjectName.setText(subjects.get(position).getSubjectName());
        // Two decimal places in the default locale, e.g. 87.456 becomes "87.46%".
        holder.percentage.setText(String.format("%.02f", subjects.get(position).getPercentage()) + "%");
        holder.totalTest.setText("" + subjects.get(position).getTotalTest());
        // Concatenating with "" hands Picasso the text "null" when the thumb is null; Picasso
        // loads the image into the trophy view asynchronously.
        Picasso.with(owner.getActivity()).load(subjects.get(position).getThumb() + "").into(holder.trophy);
        // Cycle the card background through the color list
        holder.container.setBackgroundColor(owner.getResources().getColor(colors[position % colors.length]));
        // Both values go through AppUtility.formatNumber and are joined as gained over total.
        holder.highestScore.setText(AppUtility.formatNumber(subjects.get(position).getGainedMarks()) + "/" + AppUtility.formatNumber(subjects.get(position).getTotalMarks()));

        holder.itemView.setOnClickListener((View v) -> SubjectListAdapter.this.onItemClicked(position, v));
    }

    /**
     * Returns without navigating when there is no connection; otherwise the subject entry is sent
     * under "data" and the owner's getSelectedSubjectId() under "standardId".
     */
    private void onItemClicked(int position, View view) {
        if(!AppUtility.ensureInternet(owner.getActivity())) {
            return;
        }
        owner.startActivity(new Intent(owner.getActivity(), SubjectDetailDashboardActivity.class).putExtra("data", subjects.get(position)).putExtra("standardId", owner.getSelectedSubjectId()));
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    public class SubjectViewHolder extends RecyclerView.ViewHolder {
        public TextView subjectName;
        public TextView percentage;
        public TextView totalTest;
        public View container;
        public ImageView trophy;
        public TextView badge;
        public TextView highestScore;

        public SubjectViewHolder(View view) {
            super(view);
            subjectName = (TextView) view.findViewById(R.id.txtSubjectName);
            percentage = (TextView) view.findViewById(R.id.txtPercentage);
            trophy = (ImageView) view.findViewById(R.id.imgTrophy);
            badge = (TextView) view.findViewById(R.id.txtBadge);
            totalTest = (TextView) view.findViewById(R.id.txtTotalTest);
            highestScore = (TextView) view.findViewById(R.id.txtHighestScore);
            container = view.findViewById(R.id.relative);
        }
    }
}
