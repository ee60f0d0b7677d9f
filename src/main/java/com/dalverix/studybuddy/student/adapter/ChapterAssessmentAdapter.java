/*
 * Shows a student's assessments for one chapter as RecyclerView rows with chapter marks and
 * overall marks, each row having an overflow button that opens a popup menu of actions. bindItem
 * fills a row from the list entry at its position and wires the button. showPopupMenu checks
 * connectivity, inflates the assessment menu and lets updateMenuItems pick the actions from the
 * entry's status, timeline id and assessment id. onMenuItemClick turns the chosen action into an
 * activity launch or, for re-evaluation, an asynchronous service check that onReEvaluateResult
 * answers. The host fragment's activity is the Context throughout and is cast to BaseActivity for
 * user ids, dialogs and messages.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.student.activity.AssessmentResultActivity;
import com.dalverix.studybuddy.student.activity.QuestionPaperActivity;
import com.dalverix.studybuddy.student.activity.ReEvaluate;
import com.dalverix.studybuddy.student.api.ReEvaluationService;
import com.dalverix.studybuddy.student.model.ReEvaluationResponse;
import com.dalverix.studybuddy.student.model.StudentGroupAssesmentData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.List;

public class ChapterAssessmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries are read by adapter position on every bind and on every menu action, so the list
     * order must match what the RecyclerView has been told.
     */
    private final List<StudentGroupAssesmentData.Data> assessments;
    /**
     * The host activity, taken from the fragment at construction; the BaseActivity casts further
     * down require the host to be one.
     */
    private final Context context;
    private final Fragment fragment;
    /**
     * When true, the re-evaluate action stays hidden and the answer-paper and details screens
     * receive isTeacherSide true.
     */
    private boolean teacherSide;

    /**
     * getActivity() is read once here, so the fragment must already be attached when the adapter
     * is built, or context stays null.
     */
    public ChapterAssessmentAdapter(final Fragment fragment, List<StudentGroupAssesmentData.Data> assessments, boolean teacherSide) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.assessments = assessments;
        this.teacherSide = teacherSide;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ChapterAssessmentViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Without a fragment the list is only a short preview
        if (fragment == null && assessments.size()>5)
                return 2;
        return assessments.size();
    }

    public ChapterAssessmentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_chapter_assessment, parent, false);
        return new ChapterAssessmentViewHolder(itemView);
    }

    /**
     * Holders are recycled, so each optional view is first made visible again; otherwise a view
     * hidden for an earlier entry would stay hidden for this one.
     */
    public void bindItem(ChapterAssessmentViewHolder holder, final int position) {
        holder.mainLayout.setVisibility(View.VISIBLE);
        holder.chapterMarks.setVisibility(View.VISIBLE);
        holder.allMarks.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(assessments.get(position).getQName())) {
            holder.name.setText(assessments.get(position).getQName());
        }

        // Status 6 puts "N/A" in both marks fields and skips the mark strings entirely.
        if (assessments.get(position).getQpStatus() == 6) {
            holder.allMarks.setText("N/A");
            holder.chapterMarks.setText("N/A");
        } else {
            // Chapter marks appear as obtained over total, e.g. "7" and 10 give "7/10"; with no
            // obtained chapter marks the whole chapter-marks block is hidden.
            if (!TextUtils.isEmpty(assessments.get(position).getObtainedChapMarks())) {
                holder.chapterMarks.setText(assessments.get(position).getObtainedChapMarks() + "/" + assessments.get(position).getTotalChapMarks());
            } else {
                holder.chapterMarks.setVisibility(View.GONE);
                holder.mainLayout.setVisibility(View.GONE);
            }

            // Same obtained/total form for the whole paper, e.g. "18/24"; an empty obtained value
            // hides this field only.
            if (!TextUtils.isEmpty(assessments.get(position).getMarksObtained()))
                holder.allMarks.setText(assessments.get(position).getMarksObtained() + "/" + assessments.get(position).getMarks());
            else
                holder.allMarks.setVisibility(View.GONE);
        }
        // The listener captures the position of this bind, and every later menu step reads the
        // list at that index.
        holder.moreButton.setOnClickListener((View v) -> ChapterAssessmentAdapter.this.onMoreClicked(position, v));
    }
    private void onMoreClicked(int position, View view) {
        showPopupMenu( view, position);
    }

    /**
     * Returns without showing anything when AppUtility.ensureInternet reports no connection.
     */
    private void showPopupMenu(View view, int position) {
        if (!AppUtility.ensureInternet(context)) {
            return;
        }
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_student_assessment, popup.getMenu());
        // Visibility is adjusted after inflation and before show(), so the user only sees the
        // actions chosen for this entry.
        updateMenuItems(popup.getMenu() , position);
        popup.setOnMenuItemClickListener(menuItem -> ChapterAssessmentAdapter.this.onMenuItemClick(position, menuItem));
        popup.show();
    }

    /**
     * Each action reads the entry again by the captured position; the method returns false for
     * every item.
     */
    private boolean onMenuItemClick(int position, MenuItem item) {

        switch (item.getItemId()) {
            // Started through the fragment with request code 111 so the result reaches the
            // fragment's onActivityResult; with no fragment this action does nothing.
            case R.id.question_paper:
                if (fragment!=null)
                fragment.startActivityForResult(new Intent(context, QuestionPaperActivity.class).putExtra("qid", assessments.get(position).getQPaperId()).putExtra("status", assessments.get(position).getAction()).putExtra("name", assessments.get(position).getQName()).putExtra("qp_status", assessments.get(position).getQpStatus()),111);
                break;

            // Opens the same screen in answer-paper mode for the signed-in user, whose
            // loggedInUserId is sent as a string, along with the teacher flag, paper status and
            // action text.
            case R.id.answer_paper:
                context.startActivity(new Intent(context, QuestionPaperActivity.class).putExtra("qid", assessments.get(position).getQPaperId()).putExtra("name",assessments.get(position).getQName()).putExtra("answer_paper", true).putExtra("studentId",""+((BaseActivity) context)
                        .loggedInUserId).putExtra("isTeacherSide",teacherSide).putExtra("qp_status", assessments.get(position).getQpStatus()).putExtra("status", assessments.get(position).getAction()));
                break;

            case R.id.model_answer_paper:
                context.startActivity(new Intent(context, QuestionPaperActivity.class).putExtra("qid", assessments.get(position).getQPaperId()).putExtra("name", assessments.get(position).getQName()).putExtra("model_answer_paper", true).putExtra("status", assessments.get(position).getAction()));
                break;


            // A loading dialog is shown, then ReEvaluationService is asked about this paper for
            // the user and institute; the dialog is handed to the callback so it can be closed
            // there.
            case R.id.reevaluate: {
                final ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.loading));
                new ReEvaluationService(context).checkReEvaluation(assessments.get(position).getQPaperId(), "" + ((BaseActivity) context).userId, ((BaseActivity) context).instituteId, new ResponseCallback() {
                    @Override
                    public void onCallComplete(ApiResponse response) {
                        onReEvaluateResult(dialog,position, response);
                    }
                });

                break;
            }

            case R.id.view_details:
                // Obtained over total marks times 100, truncated to int: "18" of 24 gives 0.75 *
                // 100 = 75, sent as "75%". Total marks of 0 make the float division give Infinity
                // or NaN, which the cast turns into Integer.MAX_VALUE or 0.
                float number = (AppUtility.parseFloatSafe(assessments.get(position).getMarksObtained()) / (float) assessments.get(position).getMarks()) * 100;
                context.startActivity(new Intent(context, AssessmentResultActivity.class).putExtra("qid", assessments.get(position).getQPaperId()).putExtra("gid", assessments.get(position).getGroupId()).putExtra("percentage", (int) number + "%")
                        .putExtra("studentId",""+((BaseActivity) context)
                        .loggedInUserId).putExtra("isTeacherSide",teacherSide).putExtra("name",assessments.get(position).getQName()));
                break;
        }
        return false;
    }

    /**
     * The dialog is dismissed first in every case. Only status 1 with a result goes on: the
     * ReEvaluate screen opens when re-evaluation is available and none exists yet, otherwise a
     * cannot_reevaluate message is shown. Any other response status ends silently.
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
     * Only turns items on, apart from upload_ansheet which it can also turn off; other items keep
     * the visibility the menu resource gives them.
     */
    private void updateMenuItems(Menu menu, int position) {

        // A published result without obtained marks offers the answer paper and skips every other
        // check.
        if (assessments.get(position).getMarksObtained() == null && (assessments.get(position).getAction() != null && assessments.get(position).getAction().equalsIgnoreCase("PUBLISHED RESULT"))) {
            menu.findItem(R.id.answer_paper).setVisible(true);
        } else {
            // Upload is shown for status 5 or 6 here, and the timeline block below may hide it
            // again, so the order of these two blocks matters.
            if (assessments.get(position).getQpStatus() == 5 || assessments.get(position).getQpStatus() ==  6) {
                menu.findItem(R.id.upload_ansheet).setVisible(true);
            }
            if ( assessments.get(position).getAssessmentId() != null && assessments.get(position).getAssessmentTimelineId() >= 2) {
                menu.findItem(R.id.answer_paper).setVisible(true);
            }
            // Timeline id 3 or more adds model answers and details and removes upload; e.g.
            // timeline 3, status 7, on the student side shows answer paper, model answer paper,
            // details and re-evaluate.
            if (assessments.get(position).getAssessmentTimelineId() >= 3 && assessments.get(position).getAssessmentId() != null) {
                menu.findItem(R.id.model_answer_paper).setVisible(true);
                menu.findItem(R.id.view_details).setVisible(true);
                menu.findItem(R.id.upload_ansheet).setVisible(false);
                if(assessments.get(position).getQpStatus() == 7 && !teacherSide) {
                    menu.findItem(R.id.reevaluate).setVisible(true);
                }
            }
        }
    }

    /**
     * Looks up the row's views once per inflated layout so binding avoids repeated findViewById
     * calls.
     */
    public class ChapterAssessmentViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        private final LinearLayout mainLayout;
        final TextView chapterMarks;
        final TextView allMarks;
        final View moreButton;

        ChapterAssessmentViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.txtName);
            mainLayout = (LinearLayout) view.findViewById(R.id.lnr_main);
            chapterMarks = (TextView) view.findViewById(R.id.txt_chap_marks);
            allMarks = (TextView) view.findViewById(R.id.txt_all_marks);
            moreButton = view.findViewById(R.id.imgMore);
        }
    }
}
