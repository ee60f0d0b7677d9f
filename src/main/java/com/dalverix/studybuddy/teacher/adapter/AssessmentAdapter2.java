/*
 * Binds a list of StudentGroupAssesmentData.Data rows into assessment cards that show the paper
 * name, action text, subject and a score. Any row whose qpStatus is below 7 is bound as a hidden
 * card. Each visible card's more button opens a popup menu. configureMenu switches its entries on
 * from the row's marks, action and timeline id, and onPopupMenuItemClick launches
 * QuestionPaperActivity or AssessmentResultActivity with that row's paper id and status as extras.
 * The fragment given at construction supplies the Context and receives the question-paper result.
 * The list is kept by reference, so the caller changes it and then notifies the adapter.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.activity.AssessmentResultActivity;
import com.dalverix.studybuddy.student.activity.QuestionPaperActivity;
import com.dalverix.studybuddy.student.model.StudentGroupAssesmentData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class AssessmentAdapter2 extends RecyclerView.Adapter<AssessmentAdapter2.AssessmentViewHolder> {


    /**
     * Backing rows, indexed by adapter position both in binding and in every menu handler,
     * including positions captured by the click lambdas.
     */
    private final List<StudentGroupAssesmentData.Data> assessments;

    private final Context context;
    private Activity activity;
    /**
     * Receives startActivityForResult for the question paper, so its onActivityResult sees request
     * code 111.
     */
    private final Fragment fragment;

    public AssessmentAdapter2(final Fragment fragment, final List<StudentGroupAssesmentData.Data> assessments) {
        this.fragment = fragment;
        // The Context is taken from the fragment once, so the fragment must be attached to an
        // activity when the adapter is built; it is then used for the popup menu, the internet
        // check and every launch intent.
        context = fragment.getActivity();
        this.assessments = assessments;
    }

    @Override
    public AssessmentViewHolder onCreateViewHolder(final ViewGroup parent, final int
            viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_subject_detail_assessment, parent, false);

        return new AssessmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AssessmentViewHolder holder, final int position) {

        // Assessments below status 7 are hidden
        if (assessments.get(position).getQpStatus() < 7) {
            // GONE collapses the card, but the row still counts in getItemCount, so it keeps a
            // position with no visible space.
            holder.mainLayout.setVisibility(View.GONE);
        } else {
            holder.mainLayout.setVisibility(View.VISIBLE);
            // Prefixing "" turns the name into text, so a null name shows as "null" instead of
            // being passed to setText as null.
            holder.nameText.setText("" + assessments.get(position).getQName());
            // For qpStatus 9 the obtained marks are parsed by AppUtility.parseFloatSafe, divided
            // by total marks and multiplied by 100, then truncated by the int cast: 18 of 20 gives
            // "90%", and 17 of 30 gives 56.66, shown as "56%".
            if (assessments.get(position).getQpStatus() == 9) {
                holder.percentageText.setVisibility(View.VISIBLE);
                final float countPercentage = (AppUtility.parseFloatSafe(assessments.get(position).getMarksObtained()) / assessments.get(position).getMarks()) * 100;
                holder.percentageText.setText((int) countPercentage + "%");
            } else {
                holder.percentageText.setVisibility(View.GONE);
            }
            // This check runs after the status branch and sets the same view, so it decides the
            // final state: a null mark hides the text, otherwise the text becomes obtained over
            // total, such as "18/20".
            if (assessments.get(position).getMarksObtained() == null) {
                holder.percentageText.setVisibility(View.GONE);
            } else {
                holder.percentageText.setVisibility(View.VISIBLE);
                holder.percentageText.setText(assessments.get(position).getMarksObtained() + "/" + assessments.get(position).getMarks());
            }
            holder.statusText.setText(assessments.get(position).getAction());
            if (!TextUtils.isEmpty(assessments.get(position).getSubject())) {
                holder.subjectText.setVisibility(View.VISIBLE);
                holder.subjectText.setText(assessments.get(position).getSubject());
            } else {
                holder.subjectText.setVisibility(View.GONE);
            }

            // The lambda captures the position at bind time, and the menu handlers later read
            // assessments at that index.
            holder.moreButton.setOnClickListener(view -> onMoreClick(position, view));
        }
    }

    private void onMoreClick(final int position, final View v) {
        showPopupMenu(v, position);
    }

    private void showPopupMenu(final View v, final int position) {

        // With no connection, AppUtility.ensureInternet returns false and no menu is built or
        // shown.
        if (!AppUtility.ensureInternet(context)) return;

        final PopupMenu popup = new PopupMenu(this.context, v);


        //Populating the Menu items from Menu XML
        popup.getMenuInflater().inflate(R.menu.menu_student_assessment, popup.getMenu());

        // Must run after inflation, because it looks items up by id in the inflated menu.
        configureMenu(popup.getMenu(), position);

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(item -> onPopupMenuItemClick(position, item));

        popup.show(); //showing popup menu
    }

    private boolean onPopupMenuItemClick(final int position, final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.question_paper:
                if (fragment != null) {
                    // Launched through the fragment with request code 111 so the result comes back
                    // to the fragment; the extras carry the paper id, the action text and
                    // qpStatus.
                    fragment.startActivityForResult(new Intent(context,
                                    QuestionPaperActivity.class)
                                    .putExtra("qid", assessments.get(position).getQPaperId())
                                    .putExtra("status", assessments.get(position).getAction())
                                    .putExtra("qp_status", assessments.get(position).getQpStatus()),
                            111);
                } else {
                    activity.startActivityForResult(new Intent(context,
                                    QuestionPaperActivity.class)
                                    .putExtra("qid", assessments.get(position).getQPaperId())
                                    .putExtra("status", assessments.get(position).getAction())
                                    .putExtra("qp_status", assessments.get(position).getQpStatus()),
                            111);
                }
                break;

            case R.id.answer_paper:
                // Opens the same activity in answer-paper mode for the logged-in user with
                // isTeacherSide set; plain startActivity means no result comes back.
                context.startActivity(new Intent(context,
                        QuestionPaperActivity.class)
                        .putExtra("qid", assessments.get(position).getQPaperId())
                        .putExtra("answer_paper", true)
                        .putExtra("studentId", "" + BaseActivity.loggedInUserId)
                        .putExtra("isTeacherSide", true)
                        .putExtra("qp_status", assessments.get(position).getQpStatus())
                        .putExtra("status", assessments.get(position).getAction()));
                break;

            case R.id.model_answer_paper:
                // Model-answer mode passes only the paper id and the action text, with no qpStatus
                // or student id.
                context.startActivity(new Intent(context,
                        QuestionPaperActivity.class)
                        .putExtra("qid", assessments.get(position).getQPaperId())
                        .putExtra("model_answer_paper", true)
                        .putExtra("status", assessments.get(position).getAction()));
                break;

            case R.id.view_details:
                // Uses the same percentage formula as binding, so 45 of 50 is sent as "90%",
                // together with the group id and the paper name.
                final float countPercentage = (AppUtility.parseFloatSafe(assessments.get(position).getMarksObtained()) / assessments.get(position).getMarks()) * 100;
                context.startActivity(new Intent(context,
                        AssessmentResultActivity.class)
                        .putExtra("qid", assessments.get(position).getQPaperId())
                        .putExtra("gid", assessments.get(position).getGroupId())
                        .putExtra("studentId", "" + BaseActivity.loggedInUserId)
                        .putExtra("isTeacherSide", true)
                        .putExtra("name", assessments.get(position).getQName())
                        .putExtra("percentage", (int) countPercentage + "%"));
            default:
                break;
        }
        return false;
    }

    /**
     * Only ever sets entries visible, so any entry not switched on here keeps the visibility the
     * menu resource gives it. A row with no marks and the action "PUBLISHED RESULT", in any case,
     * gets only the answer paper switched on.
     */
    private void configureMenu(final Menu menu, final int position) {


        if (assessments.get(position).getMarksObtained() == null
                && assessments.get(position).getAction() != null
                && assessments.get(position).getAction().equalsIgnoreCase("PUBLISHED RESULT")) {
            menu.findItem(R.id.answer_paper).setVisible(true);
        } else {
            // Both checks need a non-null assessment id. Timeline id 2 turns on the answer paper;
            // timeline id 3 passes both checks and turns on all three entries.
            if (assessments.get(position).getAssessmentId() != null && assessments.get(position)
                    .getAssessmentTimelineId() >= 2) {
                menu.findItem(R.id.answer_paper).setVisible(true);
            }
            if (assessments.get(position).getAssessmentId() != null && assessments.get(position)
                    .getAssessmentTimelineId() >= 3) {
                menu.findItem(R.id.model_answer_paper).setVisible(true);
                menu.findItem(R.id.view_details).setVisible(true);
            }
        }

    }

    /**
     * Example: with no fragment, 5 rows return 5 and 6 rows return 2.
     */
    @Override
    public int getItemCount() {
        // Without a fragment a long list is cut down to two items
        if (fragment == null && assessments.size() > 5) {
            return 2;
        } else {
            return assessments.size();
        }
    }

    /**
     * Holds the views of one assessment card, looked up once so binding does not search the view
     * tree again.
     */
    public class AssessmentViewHolder extends RecyclerView.ViewHolder {

        final TextView nameText;

        final TextView subjectText;

        final TextView startDateText;

        /**
         * The whole card's visibility is set on this layout for each row.
         */
        public LinearLayout mainLayout;
        final TextView endDateText;

        final TextView statusText;

        final TextView percentageText;

        final View moreButton;


        /**
         * AssessmentViewHolder
         *
         * @param v {@link View} of Item.
         */
        AssessmentViewHolder(final View v) {
            super(v);

            nameText = v.findViewById(R.id.txtName);
            subjectText = v.findViewById(R.id.txtSubjectName);
            startDateText = v.findViewById(R.id.txtStartDate);
            mainLayout = v.findViewById(R.id.lnrMain);
            endDateText = v.findViewById(R.id.txtEndDate);
            statusText = v.findViewById(R.id.txtStatus);
            percentageText = v.findViewById(R.id.txtPercentage);
            moreButton = v.findViewById(R.id.imgMore);
        }
    }
}
