/*
 * Shows a student's assessments in a RecyclerView with name, subject, action text, duration and,
 * for some statuses, obtained marks, plus an overflow button per row that opens a popup menu of
 * actions. bindItem fills a row and wires the button; showPopupMenu checks connectivity, inflates
 * the assessment menu and lets updateMenuItems choose actions from the paper detail, status,
 * timeline id and assessment id. onMenuItemClick starts the matching screen, hands answer-sheet
 * upload back to the host fragment, or runs an asynchronous re-evaluation check whose result
 * onReEvaluateResult handles. The fragment's activity is the Context and is cast to BaseActivity
 * for user ids, dialogs and messages.
 */
package com.dalverix.studybuddy.student.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.student.activity.AssessmentResultActivity;
import com.dalverix.studybuddy.student.activity.QuestionPaperActivity;
import com.dalverix.studybuddy.student.activity.ReEvaluate;
import com.dalverix.studybuddy.student.api.ReEvaluationService;
import com.dalverix.studybuddy.student.fragment.DashboardFragment;
import com.dalverix.studybuddy.student.fragment.SubjectDetailChapterFragment;
import com.dalverix.studybuddy.student.model.ReEvaluationResponse;
import com.dalverix.studybuddy.student.model.StudentGroupAssesmentData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.List;

public class SubjectAssessmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries are read by adapter position on every bind and on every menu action.
     */
    private final List<StudentGroupAssesmentData.Data> assessments;
    /**
     * The host activity, taken from the fragment at construction; the BaseActivity casts below
     * require the host to be one.
     */
    private final Context context;
    /**
     * Used to start the question paper for a result and, for upload, checked against two fragment
     * types to decide which one receives the paper id.
     */
    private final Fragment fragment;

    /**
     * getActivity() is read once here, so the fragment must be attached when the adapter is
     * created.
     */
    public SubjectAssessmentAdapter(final Fragment fragment, List<StudentGroupAssesmentData.Data> assessments) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.assessments = assessments;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SubjectAssessmentViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Without a fragment the list is only a short preview
        if (fragment == null && assessments.size()>5)
                return 2;
        return assessments.size();
    }

    public SubjectAssessmentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_detail_assessment, parent, false);
        return new SubjectAssessmentViewHolder(itemView);
    }

    /**
     * Binds one row from the entry at this position; the marks and subject views are switched both
     * ways, so a recycled row never keeps a stale visibility for them.
     */
    public void bindItem(SubjectAssessmentViewHolder holder, final int position) {

        // Concatenating with "" turns a null name into the text "null" instead of throwing.
        holder.name.setText("" + assessments.get(position).getQName());

        // Marks appear only for status 9, 7 or 8 and only when obtained marks exist, as obtained
        // over total, e.g. "18/24"; every other case hides the field.
        if (assessments.get(position).getQpStatus() == 9 || assessments.get(position).getQpStatus() == 7 ||assessments.get(position).getQpStatus() == 8) {
            if (assessments.get(position).getMarksObtained() == null) {
                holder.percentage.setVisibility(View.GONE);
            } else {
                holder.percentage.setVisibility(View.VISIBLE);
                holder.percentage.setText(assessments.get(position).getMarksObtained() + "/" + assessments.get(position).getMarks());
            }
        }  else {
            holder.percentage.setVisibility(View.GONE);
        }

        // The raw action text from the entry is shown as the row status.
        holder.status.setText(assessments.get(position).getAction());
        // The duration reads as the minutes followed by the localized min string, e.g. 30 gives
        // "30 min" when that string is "min".
        if (!TextUtils.isEmpty(""+ assessments.get(position).getTimeInMinutes()))
            holder.totalTime.setText(assessments.get(position).getTimeInMinutes() + " " +context.getResources().getString(R.string.min));

        // An empty or null subject hides the subject label.
        if (!TextUtils.isEmpty(assessments.get(position).getSubject())) {
            holder.subjectName.setVisibility(View.VISIBLE);
            holder.subjectName.setText(assessments.get(position).getSubject());
        } else {
            holder.subjectName.setVisibility(View.GONE);
        }

        // The listener captures this bind's position; the menu later reads the list at that index.
        holder.moreButton.setOnClickListener((View v) -> SubjectAssessmentAdapter.this.onMoreClicked(position, v));
    }

    private void onMoreClicked(int position, View view) {
        showPopupMenu( view, position);
    }

    /**
     * Returns without showing a menu when AppUtility.ensureInternet reports no connection.
     */
    private void showPopupMenu(View view, int position) {
        if (!AppUtility.ensureInternet(context)) {
            return;
        }
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_student_assessment, popup.getMenu());
        // Visibility is set after inflation and before show(), so only the actions chosen for this
        // entry appear.
        updateMenuItems(popup.getMenu() , position);
        popup.setOnMenuItemClickListener(menuItem -> SubjectAssessmentAdapter.this.onMenuItemClick(position, menuItem));
        popup.show();
    }

    /**
     * Every action reads the entry again by the captured position; the method returns false for
     * every item.
     */
    private boolean onMenuItemClick(int position, MenuItem item) {

        switch (item.getItemId()) {
            // Started through the fragment with request code 111 so the result reaches the
            // fragment's onActivityResult; with no fragment nothing happens.
            case R.id.question_paper:
                if (fragment!=null)
                fragment.startActivityForResult(new Intent(context, QuestionPaperActivity.class).putExtra("qid", assessments.get(position).getQPaperId()).putExtra("status", assessments.get(position).getAction()).putExtra("name", assessments.get(position).getQName()).putExtra("qp_status", assessments.get(position).getQpStatus()),111);
                break;

            // Answer-paper mode here always sends isTeacherSide false and no student id, along
            // with paper status and action text.
            case R.id.answer_paper:
                context.startActivity(new Intent(context, QuestionPaperActivity.class).putExtra("qid", assessments.get(position).getQPaperId()).putExtra("name",assessments.get(position).getQName()).putExtra("answer_paper", true).putExtra("isTeacherSide",false).putExtra
                ("qp_status", assessments.get(position).getQpStatus()).putExtra("status", assessments.get(position).getAction()));
                break;

            case R.id.model_answer_paper:
                context.startActivity(new Intent(context, QuestionPaperActivity.class).putExtra("qid", assessments.get(position).getQPaperId()).putExtra("name", assessments.get(position).getQName()).putExtra("model_answer_paper", true).putExtra("status", assessments.get(position).getAction()));
                break;

            // Upload is delegated by fragment type: a DashboardFragment receives the paper id
            // through setGroupId, a SubjectDetailChapterFragment through requestAnswerSheet, and
            // any other host ignores the action.
            case R.id.upload_ansheet:
                if (fragment!=null && fragment instanceof DashboardFragment)
                ((DashboardFragment)fragment).setGroupId(assessments.get(position).getQPaperId());
                else if (fragment!=null && fragment instanceof SubjectDetailChapterFragment)
                ((SubjectDetailChapterFragment)fragment).requestAnswerSheet(assessments.get(position).getQPaperId());
                break;

            // A loading dialog is shown, then ReEvaluationService is asked about this paper for
            // the user and institute; the dialog goes to the callback so it can be dismissed
            // there.
            case R.id.reevaluate: {
                final ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.loading));
                new ReEvaluationService(context).checkReEvaluation(assessments.get(position).getQPaperId(), ""+((BaseActivity) context).userId, ((BaseActivity) context).instituteId, new ResponseCallback() {
                    @Override
                    public void onCallComplete(ApiResponse response) {
                        onReEvaluateResult(dialog,position, response);
                    }
                });

                break;
            }

            // Obtained over total marks times 100, truncated to int: "18" of 24 gives 75, sent as
            // "75%". Total marks of 0 give Infinity or NaN, which the cast turns into
            // Integer.MAX_VALUE or 0. No student id or teacher flag is sent.
            case R.id.view_details:
                float number = (AppUtility.parseFloatSafe(assessments.get(position).getMarksObtained()) / (float) assessments.get(position).getMarks()) * 100;

                context.startActivity(new Intent(context, AssessmentResultActivity.class).putExtra("qid", assessments.get(position).getQPaperId()).putExtra("gid", assessments.get(position).getGroupId()).putExtra("percentage", (int) number + "%")
                        .putExtra("name",assessments.get(position).getQName()));
                break;
        }
        return false;
    }


    /**
     * The dialog is always dismissed first. Only status 1 with a result continues: ReEvaluate
     * opens when re-evaluation is available and not already requested, otherwise a
     * cannot_reevaluate message appears. Other statuses end without a message.
     */
    private void onReEvaluateResult(ProgressDialog dialog, int position, ApiResponse response) {
        ((BaseActivity) context).dismissDialog(dialog);
        if (response.status == 1 && response.result != null) {
            ReEvaluationResponse res = (ReEvaluationResponse) response.result;
            if (res.getData() != null && res.getData().isReEvaluationAvailable() && !res.getData().isReEvaluationExist()) {
                context.startActivity(new Intent(context, ReEvaluate.class).putExtra("qid", assessments.get(position).getQPaperId()));
            } else {
                ((BaseActivity)context).showMessageRes(R.string.cannot_reevaluate);
            }
        }
    }


    /**
     * Runs two independent checks, the first deciding upload and the second the paper, model
     * answer, details and re-evaluate items. Neither hides anything, so items not turned on keep
     * the visibility the menu resource gives them.
     */
    private void updateMenuItems(Menu menu, int position) {
        // Upload is offered only when the paper's upload option is exactly "on" and its detail
        // status is 5 or 6. getQpDetail() and getIsSubmition() must be non-null here, or opening
        // the menu throws.
        if (assessments.get(position).getQpDetail().getIsSubmition().equals("on") && (assessments.get(position).getQpDetail().getQuestionPaperStatus() == 5 || assessments.get(position).getQpDetail().getQuestionPaperStatus() == 6)) {
            // Assign type 4 also requires the paper's student id to match the signed-in user's
            // userId. Type 1 has no owner check. Either way the answer sheet must exist and be
            // enabled, unblocked and unexpired.
            if(assessments.get(position).getQpDetail().getAssignType() == 4 && assessments.get(position).getQpDetail().getUserId() == ((BaseActivity)context).userId) {
                // Both branches test the same four answer-sheet conditions; e.g. a type 1 paper
                // whose sheet is enabled but expired keeps upload hidden.
                if (assessments.get(position).getQpDetail().getAnswerSheetStatus()!=null && ! assessments.get(position).getQpDetail().getAnswerSheetStatus().isBlocked() && !assessments.get(position).getQpDetail().getAnswerSheetStatus().isExpired() && assessments.get(position).getQpDetail().getAnswerSheetStatus().isEnabled())
                menu.findItem(R.id.upload_ansheet).setVisible(true);
            } else if(assessments.get(position).getQpDetail().getAssignType() == 1) {
                if (assessments.get(position).getQpDetail().getAnswerSheetStatus()!=null && ! assessments.get(position).getQpDetail().getAnswerSheetStatus().isBlocked() && !assessments.get(position).getQpDetail().getAnswerSheetStatus().isExpired() && assessments.get(position).getQpDetail().getAnswerSheetStatus().isEnabled())
                menu.findItem(R.id.upload_ansheet).setVisible(true);
            }
        }

        // A published result without obtained marks offers the answer paper and skips the timeline
        // checks; upload may still have been turned on above.
        if (assessments.get(position).getMarksObtained() == null && (assessments.get(position).getAction() != null && assessments.get(position).getAction().equalsIgnoreCase("PUBLISHED RESULT"))) {
            menu.findItem(R.id.answer_paper).setVisible(true);
        } else {
            // An assessment id with timeline id 2 or more shows the answer paper.
            if ( assessments.get(position).getAssessmentId() != null && assessments.get(position).getAssessmentTimelineId() >= 2) {
                menu.findItem(R.id.answer_paper).setVisible(true);
            }
            // Timeline id 3 or more adds model answers and details; status 7 also adds
            // re-evaluate, with no teacher-side check here.
            if (assessments.get(position).getAssessmentTimelineId() >= 3  && assessments.get(position).getAssessmentId() != null) {
                menu.findItem(R.id.model_answer_paper).setVisible(true);
                menu.findItem(R.id.view_details).setVisible(true);
                if(assessments.get(position).getQpStatus() == 7) {
                    menu.findItem(R.id.reevaluate).setVisible(true);
                }
            }
        }
    }

    /**
     * Looks up the row's views once per inflated layout so binding avoids repeated findViewById
     * calls.
     */
    public class SubjectAssessmentViewHolder extends RecyclerView.ViewHolder {
        final TextView subjectName;
        final TextView status;
        final TextView percentage;
        final TextView totalTime;
        final TextView name;
        final TextView startDate;
        final TextView endDate;
        final View moreButton;

        SubjectAssessmentViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.txtName);
            subjectName = (TextView) view.findViewById(R.id.txtSubjectName);
            totalTime = (TextView) view.findViewById(R.id.txt_total_time);
            startDate = (TextView) view.findViewById(R.id.txtStartDate);
            endDate = (TextView) view.findViewById(R.id.txtEndDate);
            status = (TextView) view.findViewById(R.id.txtStatus);
            percentage = (TextView) view.findViewById(R.id.txtPercentage);
            moreButton = view.findViewById(R.id.imgMore);
        }
    }
}
