/*
 * Shows the evaluator's institutes in a RecyclerView: name, answer-paper count and a thumbnail
 * loaded with Picasso. Tapping a row checks connectivity and, when the institute has at least one
 * question paper, opens EvaluatorSubjectListActivity with the institute object, its name and the
 * fragment's session id. The owning fragment supplies the resources, the activity context and the
 * session id, so the adapter reads them from the fragment at bind and click time.
 */
package com.dalverix.studybuddy.evaluator.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorSubjectListActivity;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorInstituteListFragment;
import com.dalverix.studybuddy.evaluator.model.EvaluatorDataModel;
import com.dalverix.studybuddy.utils.AppUtility;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InstituteAdapter extends RecyclerView.Adapter<InstituteAdapter.InstituteViewHolder> {
    private final List<EvaluatorDataModel.Data> institutes;
    private final EvaluatorInstituteListFragment fragment;


    public InstituteAdapter(EvaluatorInstituteListFragment fragment, List<EvaluatorDataModel.Data> institutes) {
        this.institutes = institutes;
        this.fragment = fragment;
    }

    @Override
    public InstituteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluator_institutelist, parent, false);
        return new InstituteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InstituteViewHolder holder, final int position) {
        holder.nameText.setText("" + institutes.get(position).getName());
        // The count comes first, then a space, then the answer_sheet string; for example, 12
        // papers shows "12 " followed by that string.
        holder.questionText.setText(institutes.get(position).getTotalAnswerPapers() + " " + fragment.getResources().getString(R.string.answer_sheet));

        // Thumbnail URLs containing "default.jpg" or "logo_SB.png" are treated as having no
        // picture, and the launcher icon is set directly instead of starting a network load; a
        // null thumb would throw here.
        if (!institutes.get(position).getThumb().contains("default.jpg") && !institutes.get(position).getThumb().contains("logo_SB.png")) {
            // Picasso loads the image asynchronously and shows the launcher icon until the image
            // arrives.
            Picasso.with(fragment.getActivity())
                    .load(institutes.get(position).getThumb())
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.instituteImage);
        } else {
            holder.instituteImage.setImageResource(R.mipmap.ic_launcher);
        }

        // The row's position is captured at bind time and passed into the click handler.
        holder.itemView.setOnClickListener(v ->
                openSubjectList(position, v));
    }

    private void openSubjectList(int position, View v) {
        // With no connection the tap does nothing further here.
        if (!AppUtility.ensureInternet(fragment.getActivity())) {
            return;
        }

        // only institutes with question papers open the subject list
        if (institutes.get(position).getQuePapers() != null && institutes.get(position).getQuePapers().size() != 0) {

            Intent intent = new Intent(fragment.getActivity(), EvaluatorSubjectListActivity.class);
            // The whole institute object goes under the "position" key, which works with putExtra
            // only because the Data type is Serializable or Parcelable.
            intent.putExtra("position", institutes.get(position));
            intent.putExtra("instituteName", "" + institutes.get(position).getName());
            // The session id comes from the fragment at click time, not at bind time.
            intent.putExtra("EvaluationSessionHistoryId", fragment.getSessionId());
            fragment.startActivity(intent);
            fragment.getActivity().stopService(intent);
        }
    }

    @Override
    public int getItemCount() {
        return institutes.size();
    }

    public class InstituteViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView questionText;
        final CircleImageView instituteImage;

        InstituteViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.institute_name_text);
            questionText = (TextView) v.findViewById(R.id.institute_question_txt);
            instituteImage = (CircleImageView) v.findViewById(R.id.institute_img);
        }
    }
}
