/*
 * Shows the teacher's question papers in a searchable list. The list is fetched from
 * QuestionPaperService on every resume, and again when a child screen started with request code 20
 * returns RESULT_OK. Notification arguments ("assessment", "evaluation" or "reevaluation") set
 * assessmentType. After each load they flag matching rows as unread and give them a source id,
 * which loadSubmissions later reports as read. The adapter receives this fragment and calls the
 * public methods with a row position to deactivate, show details, view the PDF, schedule or mark
 * read. An evaluation-status check decides whether the add button shows and which report mode the
 * adapter uses.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.teacher.adapter.AssessmentListAdapter;
import com.dalverix.studybuddy.teacher.fragment.AssessmentDetailDialog;
import com.dalverix.studybuddy.teacher.fragment.RecentTestFragment2;
import com.dalverix.studybuddy.teacher.model.AssessmentDetail;
import com.dalverix.studybuddy.teacher.model.ExpiryDateResponse;
import com.dalverix.studybuddy.teacher.model.NotificationResponse;
import com.dalverix.studybuddy.teacher.model.TeacherAssessmentResponse;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssessmentListFragment extends BaseFragment {

    /**
     * Lets another screen trigger a fresh server load of this list.
     */
    public final RecentTestFragment2.RefreshCallback reloadAction = () -> loadAssessments();
    private RecyclerView recyclerView;
    private TextView emptyText;
    private LinearLayout dataLayout;
    private FloatingActionButton addButton;
    private QuestionPaperService api;
    /**
     * loadAssessments refills this same list with clear and addAll rather than assigning a new
     * one, and row positions coming from the adapter index into it.
     */
    private List<TeacherAssessmentResponse.Data> assessments;
    private AssessmentListAdapter adapter;
    /**
     * At most one of these three lists is used to flag rows: assessment ids first, then
     * submissions, then re-evaluations. A null list means that kind of notification was not
     * supplied.
     */
    private ArrayList<Integer> assessmentIds;
    private ArrayList<NotificationResponse.Submission> submissions;
    private ArrayList<NotificationResponse.Reevaluation> reevaluations;
    /**
     * Set once in initData from the first non-null argument list; while it is null,
     * loadSubmissions does nothing.
     */
    private String assessmentType;
    /**
     * Starts true and turns false when the evaluation status comes back as 2, which switches the
     * adapter's report mode.
     */
    private boolean showReevaluated = true;

    /**
     * Creates the service, the row list and the adapter before any view exists, then reads the
     * notification arguments.
     */
    @Override
    public void initData() {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).setScreenNameRes(R.string.ga_assessment_list);
        api = new QuestionPaperService(getActivity());
        assessments = new ArrayList<>();
        adapter = new AssessmentListAdapter(this, assessments, showReevaluated);

        // These non-null defaults survive only when there are no arguments. Bundle getters return
        // null for absent keys, so with arguments present any missing list becomes null.
        assessmentIds = new ArrayList<>();
        reevaluations = new ArrayList<>();
        submissions = new ArrayList<>();
        if (getArguments() != null) {
            assessmentIds = getArguments().getIntegerArrayList("assessment");
            submissions = (ArrayList<NotificationResponse.Submission>) getArguments().getSerializable("evaluation");
            reevaluations = (ArrayList<NotificationResponse.Reevaluation>) getArguments().getSerializable("reevaluation");
        }
        // Precedence runs assessment ids, then submissions, then re-evaluations. With no arguments
        // at all, the ids list is the empty default and not null, so this branch applies and the
        // type becomes "assessment".
        if (assessmentIds != null) {
            assessmentType = "assessment";
        } else if (submissions != null) {
            assessmentType = "evaluation";
            if (submissions.size() > 0) {
                // isEqual turns true when any submission names a different assessment than the
                // first one. For example, ids 7,7,9 set it true, while 7,7 leave it false.
                boolean isEqual = false;
                int assessmentId = submissions.get(0).getAssessmentId();
                for (int i = 0; i < submissions.size(); i++) {
                    if (assessmentId != submissions.get(i).getAssessmentId()) {
                        isEqual = true;
                    }
                }
                if (!isEqual) {
                    // The redirect needs the exam type of the first loaded assessment, so it is
                    // skipped when the list holds none.
                    if (assessments == null || assessments.size() < 1) {
                        return;
                    }
                    // Opens evaluation for the single assessment that every entry shares, then
                    // closes the host activity.
                    startActivity(new Intent(getActivity(), EvaluateActivity.class).putExtra("id", assessmentId).putExtra("examType", assessments.get(0).getExamType()));
                    getActivity().finish();

                }
            }
        } else if (reevaluations != null) {
            assessmentType = "reevaluation";
            if (reevaluations.size() > 0) {
                // Same single-assessment check as for submissions, applied to re-evaluation
                // entries.
                boolean isEqual = false;
                int assessmentId = reevaluations.get(0).getAssessmentId();

                for (int i = 0; i < reevaluations.size(); i++) {
                    if (assessmentId != reevaluations.get(i).getAssessmentId()) {
                        isEqual = true;
                    }
                }
                if (!isEqual) {
                    if (assessments == null || assessments.size() < 1) {
                        return;
                    }
                    startActivity(new Intent(getActivity(), EvaluateActivity.class).putExtra("id", assessmentId).putExtra("examType", assessments.get(0).getExamType()));
                    getActivity().finish();

                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_assessment_list;
    }

    @Override
    public void initViews(View view) {

        recyclerView = view.findViewById(R.id.recyclerView);
        emptyText = view.findViewById(R.id.txtEmpty);
        dataLayout = view.findViewById(R.id.lnrData);
        addButton = view.findViewById(R.id.add_assesment);
        // Vertical list with a divider between rows; the adapter itself is attached in
        // loadContent.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    /**
     * Attaches the adapter right away without waiting for the evaluation status; the status
     * callback changes the add button and report mode later.
     */
    @Override
    public void loadContent() {
        ((BaseActivity) getActivity()).loadEvaluationStatus(new ResponseCallback() {
            @Override
            public void onCallComplete(ApiResponse result) {
                // Hidden first, so an error code, status 2, or status 1 without a future expiry
                // date all leave the add button hidden.
                addButton.setVisibility(View.GONE);
                if (TextUtils.isEmpty(result.errorCode)) {
                    if (result.status == 1) {
                        ExpiryDateResponse status = (ExpiryDateResponse) result.result;
                        // The add button appears only when an expiry date exists and AppUtility
                        // does not report it as past.
                        if (status != null && status.getData() != null && status.getData().getExpiryDate() != null && !AppUtility.isDateInPast(status.getData().getExpiryDate().getDate())) {
                            addButton.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    } else if (result.status == 2) {
                        // Status 2 switches the adapter out of re-evaluated mode and redraws every
                        // row.
                        showReevaluated = false;
                        adapter.setReportMode(showReevaluated);
                        adapter.notifyDataSetChanged();
                    } else {
                        TextUtils.isEmpty(result.message);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // Needed for onCreateOptionsMenu to run and add the search view.
        setHasOptionsMenu(true);
    }

    @Override
    public void onReady() {
        addButton.setOnClickListener(this::openRequestQuestionPaper);
    }

    private void openRequestQuestionPaper(View view) {
        // Request code 20 is shared by every child screen opened here; any RESULT_OK return with
        // it reloads the list.
        startActivityForResult(new Intent(getActivity(), RequestQuestionPaperActivity.class), 20);
    }

    private void loadAssessments() {
        // Blocking loading dialog, dismissed first in the callback whatever the result.
        ProgressDialog pd = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        // The institute and user ids come from the host BaseActivity, which must be a BaseActivity
        // for this cast.
        api.getQuestionPapers(((BaseActivity) getActivity()).instituteId, ((BaseActivity) getActivity()).userId, result -> {
            pd.dismiss();
            if (result.status == 1 && result.result != null) {
                TeacherAssessmentResponse response = (TeacherAssessmentResponse) result.result;
                assessments.clear();
                assessments.addAll(response.getData());
                // Flags are matched by assessment id, so reversing afterwards does not affect
                // them. The reversal shows the server's last item first, e.g. A,B,C becomes C,B,A.
                applySubmissionFlags();
                Collections.reverse(assessments);
                // An empty successful result swaps the list for the no-data text and icon.
                if (assessments.size() == 0) {
                    dataLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.no_data);
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                } else {
                    dataLayout.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            } else {
                dataLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                if (result.message != null && result.message.equals(getString(R.string.no_internet_connection))) {
                    AppUtility.showNoInternet(emptyText);
                }
            }
        });
    }

    /**
     * When opened from a submission/re-evaluation/evaluation notification, flag the matching
     * assessment with the source id so the list can mark that notification read.
     */
    private void applySubmissionFlags() {
        // Compares every row with every notification entry. When several entries match one
        // assessment, the last one sets the source id; e.g. submissions 11 then 12 for assessment
        // 5 leave source id 12. For plain assessment ids, the source id is the assessment id
        // itself.
        if (assessmentIds != null) {
            for (TeacherAssessmentResponse.Data assement : assessments) {
                for (int id : assessmentIds) {
                    if (id == assement.getId()) {
                        assement.setRead(false);
                        assement.setSourceId(id);
                    }
                }
            }
        } else if (submissions != null) {
            for (TeacherAssessmentResponse.Data assement : assessments) {
                for (NotificationResponse.Submission submission : submissions) {
                    if (submission.getAssessmentId() == assement.getId()) {
                        assement.setRead(false);
                        assement.setSourceId(submission.getSubmissionId());
                    }
                }
            }
        } else if (reevaluations != null) {
            for (TeacherAssessmentResponse.Data assement : assessments) {
                for (NotificationResponse.Reevaluation reevaluation : reevaluations) {
                    if (reevaluation.getAssessmentId() == assement.getId()) {
                        assement.setRead(false);
                        assement.setSourceId(reevaluation.getReevaluationId());
                    }
                }
            }
        }
    }

    /**
     * Called by the adapter with a row position. It shows a confirmation dialog whose window
     * background is the fully transparent color 0, so only the layout's own shape is drawn.
     */
    public void showDeactivateDialog(int pos) {
        AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.theme_dialog);
        dialog.setContentView(R.layout.dialog_deactivate_assessment);
        if (dialog.getWindow() != null) {
            ColorDrawable color = new ColorDrawable(0);
            dialog.getWindow().setBackgroundDrawable(color);
        }

        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> dismissDialog(dialog, v));

        btnYes.setOnClickListener(v -> confirmDeactivate(dialog, pos, v));
        dialog.show();
    }

    private static void dismissDialog(AppCompatDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Without internet the dialog stays open. Otherwise the row at pos is deactivated by its id;
     * success reloads the list, and failure shows any server message as HTML.
     */
    private void confirmDeactivate(AppCompatDialog dialog, int pos, View v) {
        if (!AppUtility.ensureInternet(getActivity())) {
            return;
        }
        dialog.dismiss();
        showProgress();
        api.deactivateAssessment(assessments.get(pos).getId(), String.valueOf(((BaseActivity) getActivity()).userId), result -> {
            hideProgress();
            if (result.status == 1) {
                showToast(R.string.deactive_assessment_success);
                loadAssessments();
            } else if (!TextUtils.isEmpty(result.message)) {
                showHtmlToast(result.message);
            }
        });
    }

    /**
     * Called by the adapter. The detail dialog opens only when the response has data with
     * all_dates; otherwise a no-data message is shown.
     */
    public void loadAssessmentDetail(int pos) {
        showProgress();
        api.getAssessmentInfo(assessments.get(pos).getId(), result -> {
            hideProgress();
            if (result.status == 1) {
                AssessmentDetail response = (AssessmentDetail) result.result;
                if (response.data != null && response.data.all_dates != null) {
                    showDetailDialog(response, pos);
                } else {
                    showHtmlToast(getString(R.string.no_data_found));
                }
            } else if (!TextUtils.isEmpty(result.message)) {
                showHtmlToast(result.message);
            }
        });
    }

    /**
     * Any fragment tagged "dialog" is removed in the same transaction, so only one detail dialog
     * is on screen. The back-stack entry lets Back close it.
     */
    private void showDetailDialog(AssessmentDetail response, int pos) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack((String) null);
        AssessmentDetailDialog frag = AssessmentDetailDialog.newAssessmentInstance(response, assessments.get(pos));
        frag.show(ft, "dialog");
    }

    /**
     * Requires internet. Opens the paper in view mode, and a RESULT_OK return reloads the list
     * through request code 20.
     */
    public void openPdfViewer(int pos) {
        if (!AppUtility.ensureInternet(getActivity())) {
            return;
        }
        startActivityForResult(new Intent(getActivity(), PdfViewActivity.class).putExtra("qid", assessments.get(pos).getId()).putExtra("view_pdf", true).putExtra("examType", assessments.get(pos).getExamType()), 20);
    }

    /**
     * Runs on first display too, so this is the list's initial load.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadAssessments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20:
                    loadAssessments();
                    break;
            }
        }
    }

    /**
     * Opens scheduling for the row. The reschedule flag is added only when the status equals
     * "Scheduled" exactly, case included.
     */
    public void openScheduleAssessment(int pos) {
        Intent intent = new Intent(getActivity(), ScheduleAssessmentActivity.class);
        intent.putExtra("assessment_id", assessments.get(pos).getId());
        intent.putExtra("examType", assessments.get(pos).getExamType());
        if (assessments.get(pos).getStatus().equals("Scheduled"))
            intent.putExtra("reschedule", true);
        startActivityForResult(intent, 20);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.top_student_topperformance_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Integer.MAX_VALUE lets the expanded search view fill the toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Checks the rows currently shown, which come from the previous filtering.
                if (adapter.getItemCount() < 1) {
                    Toast.makeText(getActivity(), getString(R.string.no_matching_records_found), Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves SearchView to run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter.getItemCount() < 1) {
                    Toast.makeText(getActivity(), getString(R.string.no_matching_records_found), Toast.LENGTH_SHORT).show();
                }
                if (TextUtils.isEmpty(newText)) {
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                if (recyclerView != null && assessments != null) {
                    // The adapter's Filter receives the raw query text, including an empty string,
                    // which the adapter uses for its rows.
                    adapter.getFilter().filter(newText);
                }
                // True marks the text change as handled here.
                return true;
            }
        });
    }


    /**
     * Acts only when the fragment came from a notification and this row received a non-zero source
     * id in applySubmissionFlags. A successful server reply marks the row read and redraws the
     * list.
     */
    public void loadSubmissions(int pos) {
        if (assessmentType != null && assessments.get(pos).getSourceId() != 0) {
            api.setNotificationRead(assessments.get(pos).getSourceId(), assessmentType, result -> {
                if (result.status == 1 && result.result != null) {
                    assessments.get(pos).setRead(true);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
