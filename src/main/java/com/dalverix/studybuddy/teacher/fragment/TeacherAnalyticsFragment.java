/*
 * Shows a teacher's analytics screen with five headline counters loaded once and four collapsible
 * cards: top students, top groups, subjects and upcoming tests. Each card's list is fetched from
 * TeacherAnalyticsService every time that card is opened. Opening a card hides the other three
 * bodies, swaps the arrow icons and starts that card's request, while tapping an open card only
 * collapses it. The students and groups cards share one request, and the showStudents flag set by
 * the tapped card decides which half of the response is drawn. Each request shows a loading
 * dialog, and its callback fills either the list or an empty or no-internet placeholder.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.student.model.AnalyticStudentGroupListData;
import com.dalverix.studybuddy.student.model.AnalyticSubjectListData;
import com.dalverix.studybuddy.student.model.AnalyticUpcomingListData;
import com.dalverix.studybuddy.teacher.activity.GroupAnalyticsListActivity;
import com.dalverix.studybuddy.teacher.activity.StudentAnalyticsListActivty;
import com.dalverix.studybuddy.teacher.activity.SubjectAnalyticsListActivity;
import com.dalverix.studybuddy.teacher.adapter.StudentGroupListAdapter;
import com.dalverix.studybuddy.teacher.adapter.SubjectAnalyticAdapter;
import com.dalverix.studybuddy.teacher.adapter.UpcomingTestAnalyticsAdapter;
import com.dalverix.studybuddy.teacher.model.TeacherAnalyticsDashBoardStatictis;
import com.dalverix.studybuddy.teacher.service.TeacherAnalyticsService;
import com.dalverix.studybuddy.utils.AppUtility;

public class TeacherAnalyticsFragment extends BaseFragment {
    /**
     * One list per card. Each gets its own LinearLayoutManager and divider in initViews, and gets
     * an adapter only when its request returns non-empty data.
     */
    private RecyclerView topStudentRecycler, topGroupRecycler, subjectRecycler, upcomingRecycler;
    /**
     * Placeholders shown instead of the matching list when a response is empty or fails; the
     * TextViews below carry their message and icon.
     */
    private RelativeLayout topStudentEmpty, topGroupEmpty, subjectEmpty, upcomingEmpty;
    private TextView topStudentEmptyText, topGroupEmptyText, subjectEmptyText, upcomingEmptyText;
    /**
     * Holds the adapter last built by loadTopStudents, for either the students or the groups list;
     * it is replaced on every successful non-empty response.
     */
    private StudentGroupListAdapter studentGroupAdapter;
    private LinearLayoutManager topStudentLayoutManager, topGroupLayoutManager, subjectLayoutManager, upcomingLayoutManager;
    /**
     * Response of the shared top students/groups request, kept so the "more groups" link can
     * forward it. initData gives it an empty instance so that link has an object to send even
     * before any load.
     */
    private AnalyticStudentGroupListData groupListData;
    /**
     * Set true by the students card and false by the groups card just before loadTopStudents. It
     * is read when the response arrives to pick the student or group list, so each card must set
     * it before calling.
     */
    private boolean showStudents = false;

    /**
     * "More" links. Each is hidden when its list comes back empty or fails, and shown again on a
     * non-empty response.
     */
    public LinearLayout moreTopStudent, moreTopGroup, moreSubject;
    /**
     * Headline counters written only by loadDashboard.
     */
    private TextView totalTestText, averageResultText, totalGroupText, completedTestText, paperEvaluatedText;
    /**
     * Each card header (the Card fields) toggles the visibility of its body (the Child fields);
     * the body's current visibility is the only record of which card is open.
     */
    private LinearLayout topStudentCard, topStudentChild, topGroupCard, topGroupChild, subjectCard, subjectChild, upcomingCard, upcomingChild;
    /**
     * Arrow icons: icon_open on the open card, icon_close on the others.
     */
    private ImageView topStudentIcon, topGroupIcon, subjectIcon, upcomingIcon;

    @Override
    protected void initData() {
        groupListData = new AnalyticStudentGroupListData();
    }

    @Override
    protected void initViews(View view) {
        totalTestText = (TextView) view.findViewById(R.id.tv_total_test);
        averageResultText = (TextView) view.findViewById(R.id.tv_average_result);
        totalGroupText = (TextView) view.findViewById(R.id.tv_total_group);
        completedTestText = (TextView) view.findViewById(R.id.tv_completed_test);
        paperEvaluatedText = (TextView) view.findViewById(R.id.tv_paper_evaluated);

        topStudentCard = (LinearLayout) view.findViewById(R.id.lnr_top_performing_student);
        topStudentChild = (LinearLayout) view.findViewById(R.id.lnr_chlid_top_student);

        topGroupCard = (LinearLayout) view.findViewById(R.id.lnr_top_performing_group);
        topGroupChild = (LinearLayout) view.findViewById(R.id.lnr_chlid_top_group);

        subjectCard = (LinearLayout) view.findViewById(R.id.lnr_subject_list);
        subjectChild = (LinearLayout) view.findViewById(R.id.lnr_chlid_subject_list);

        upcomingCard = (LinearLayout) view.findViewById(R.id.lnr_upcoming_test);
        upcomingChild = (LinearLayout) view.findViewById(R.id.lnr_chlid_upcoming_test);

        topStudentIcon = (ImageView) view.findViewById(R.id.img_top_performing_student);
        topGroupIcon = (ImageView) view.findViewById(R.id.img_top_performing_group);
        subjectIcon = (ImageView) view.findViewById(R.id.img_subject_list);
        upcomingIcon = (ImageView) view.findViewById(R.id.img_upcoming_test);

        topStudentRecycler = (RecyclerView) view.findViewById(R.id.recyle_top_student);
        topGroupRecycler = (RecyclerView) view.findViewById(R.id.recyle_top_group);
        subjectRecycler = (RecyclerView) view.findViewById(R.id.recyle_subject_list);
        upcomingRecycler = (RecyclerView) view.findViewById(R.id.recyle_upcoming_test);

        topStudentEmpty = (RelativeLayout) view.findViewById(R.id.txtEmptyTopStudent);
        topGroupEmpty = (RelativeLayout) view.findViewById(R.id.txtEmptyTopGroup);
        subjectEmpty = (RelativeLayout) view.findViewById(R.id.reletive_subject_list);
        upcomingEmpty = (RelativeLayout) view.findViewById(R.id.relative_upcoming_test);

        topStudentEmptyText = (TextView) view.findViewById(R.id.empty_data_top_student);
        topGroupEmptyText = (TextView) view.findViewById(R.id.empty_data_top_group);
        subjectEmptyText = (TextView) view.findViewById(R.id.txtSubjectList);
        upcomingEmptyText = (TextView) view.findViewById(R.id.txtEmptyUpcomingTest);

        // Four separate managers are needed because a LinearLayoutManager can be attached to only
        // one RecyclerView at a time.
        topStudentLayoutManager = new LinearLayoutManager(getActivity());
        topGroupLayoutManager = new LinearLayoutManager(getActivity());
        subjectLayoutManager = new LinearLayoutManager(getActivity());
        upcomingLayoutManager = new LinearLayoutManager(getActivity());

        topStudentRecycler.setLayoutManager(topStudentLayoutManager);
        topGroupRecycler.setLayoutManager(topGroupLayoutManager);
        subjectRecycler.setLayoutManager(subjectLayoutManager);
        upcomingRecycler.setLayoutManager(upcomingLayoutManager);

        addDivider(topStudentRecycler, topStudentLayoutManager);
        addDivider(topGroupRecycler, topGroupLayoutManager);
        addDivider(subjectRecycler, subjectLayoutManager);
        addDivider(upcomingRecycler, upcomingLayoutManager);

        // Only three cards have a "more" link; the upcoming-tests card has none.
        moreTopStudent = (LinearLayout) view.findViewById(R.id.lnr_more_top_Student);
        moreTopGroup = (LinearLayout) view.findViewById(R.id.lnr_more_top_group);
        moreSubject = (LinearLayout) view.findViewById(R.id.lnr_more_subject);
    }

    @Override
    protected void loadContent() {
        // Only the counters load up front; the four card lists wait until their card is opened.
        loadDashboard();
    }

    @Override
    protected void onReady() {
        // All four card listeners follow one pattern. If the body is GONE it becomes the only
        // visible body, its icon switches to icon_open and the rest to icon_close, then its data
        // is requested. Otherwise the body is just hidden and no request is made.
        topStudentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topStudentChild.getVisibility() == View.GONE) {
                    // Must be set before loadTopStudents so the response is drawn into the
                    // students list.
                    showStudents = true;
                    topStudentChild.setVisibility(View.VISIBLE);
                    topGroupChild.setVisibility(View.GONE);
                    subjectChild.setVisibility(View.GONE);
                    upcomingChild.setVisibility(View.GONE);
                    topStudentIcon.setImageResource(R.drawable.icon_open);
                    subjectIcon.setImageResource(R.drawable.icon_close);
                    topGroupIcon.setImageResource(R.drawable.icon_close);
                    upcomingIcon.setImageResource(R.drawable.icon_close);
                    // A fresh request is made on every open, so reopening a card always refetches
                    // instead of reusing groupListData.
                    loadTopStudents();
                } else {
                    topStudentChild.setVisibility(View.GONE);
                    topStudentIcon.setImageResource(R.drawable.icon_close);
                }
            }
        });

        topGroupCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topGroupChild.getVisibility() == View.GONE) {
                    // Same request as the students card; false routes the shared response to the
                    // groups list.
                    showStudents = false;
                    topGroupChild.setVisibility(View.VISIBLE);
                    topStudentChild.setVisibility(View.GONE);
                    subjectChild.setVisibility(View.GONE);
                    upcomingChild.setVisibility(View.GONE);
                    topGroupIcon.setImageResource(R.drawable.icon_open);
                    subjectIcon.setImageResource(R.drawable.icon_close);
                    topStudentIcon.setImageResource(R.drawable.icon_close);
                    upcomingIcon.setImageResource(R.drawable.icon_close);
                    loadTopStudents();
                } else {
                    topGroupChild.setVisibility(View.GONE);
                    topGroupIcon.setImageResource(R.drawable.icon_close);
                }
            }
        });

        subjectCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subjectChild.getVisibility() == View.GONE) {
                    subjectChild.setVisibility(View.VISIBLE);
                    topStudentChild.setVisibility(View.GONE);
                    topGroupChild.setVisibility(View.GONE);
                    upcomingChild.setVisibility(View.GONE);
                    subjectIcon.setImageResource(R.drawable.icon_open);
                    topGroupIcon.setImageResource(R.drawable.icon_close);
                    topStudentIcon.setImageResource(R.drawable.icon_close);
                    upcomingIcon.setImageResource(R.drawable.icon_close);
                    // Subjects are refetched on each open, like the other cards.
                    loadSubjects();
                } else {
                    subjectChild.setVisibility(View.GONE);
                    subjectIcon.setImageResource(R.drawable.icon_close);
                }
            }
        });

        upcomingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (upcomingChild.getVisibility() == View.GONE) {
                    upcomingChild.setVisibility(View.VISIBLE);
                    topStudentChild.setVisibility(View.GONE);
                    topGroupChild.setVisibility(View.GONE);
                    subjectChild.setVisibility(View.GONE);
                    upcomingIcon.setImageResource(R.drawable.icon_open);
                    topGroupIcon.setImageResource(R.drawable.icon_close);
                    topStudentIcon.setImageResource(R.drawable.icon_close);
                    subjectIcon.setImageResource(R.drawable.icon_close);
                    // Upcoming tests come from their own request and have no "more" link to
                    // manage.
                    loadUpcoming();
                } else {
                    upcomingChild.setVisibility(View.GONE);
                    upcomingIcon.setImageResource(R.drawable.icon_close);
                }
            }
        });

        moreTopStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full student list with no extras.
                startActivity(new Intent(getActivity(), StudentAnalyticsListActivty.class));
            }
        });

        moreTopGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent groupAnalyticsListActivity = new Intent(getActivity(),
                        GroupAnalyticsListActivity.class);
                // Passes the last stored response of loadTopStudents under the key "data". Before
                // the first load this is the empty instance from initData, and after a failed load
                // it is whatever was stored before.
                groupAnalyticsListActivity.putExtra("data", groupListData);
                startActivity(groupAnalyticsListActivity);
            }
        });

        moreSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full subject list with no extras.
                startActivity(new Intent(getActivity(), SubjectAnalyticsListActivity.class));

            }
        });
    }

    /**
     * Fills the five counters from getTeacherInfo, using instituteId and userId read from the host
     * cast to BaseActivity, so the host must be a BaseActivity.
     */
    private void loadDashboard() {
        // The dialog is shown before the request and dismissed first thing in the callback,
        // whatever the status.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        if (getActivity() != null) {
            new TeacherAnalyticsService(getActivity()).getTeacherInfo(((BaseActivity) getActivity()).instituteId, ((BaseActivity) getActivity()).userId, apiResponse -> {
                progressDialog.dismiss();
                // Status 1 means success. Numbers become text by concatenating "", and the average
                // gets a percent sign, so an average of 72 shows "72%".
                if (apiResponse.status == 1) {
                    TeacherAnalyticsDashBoardStatictis teacherAnalyticsDashBoardStatictis = (TeacherAnalyticsDashBoardStatictis) apiResponse.result;
                    // A null result or null data leaves the counters as they were.
                    if (teacherAnalyticsDashBoardStatictis != null && teacherAnalyticsDashBoardStatictis.getData() != null) {
                        totalTestText.setText(teacherAnalyticsDashBoardStatictis.getData().getTotalTest() + "");
                        averageResultText.setText(teacherAnalyticsDashBoardStatictis.getData().getAvgResult() + "%");
                        totalGroupText.setText(teacherAnalyticsDashBoardStatictis.getData().getAllGroups() + "");
                        completedTestText.setText(teacherAnalyticsDashBoardStatictis.getData().getTestCompleted() + "");
                        paperEvaluatedText.setText(teacherAnalyticsDashBoardStatictis.getData().getTotalEvaluatedTests() + "");
                    }
                } else {
                    // Any status other than 1 resets all five counters to "0" (the average without
                    // "%") and toasts the server message.
                    totalTestText.setText("0");
                    averageResultText.setText("0");
                    totalGroupText.setText("0");
                    completedTestText.setText("0");
                    paperEvaluatedText.setText("0");
                    showHtmlToast(apiResponse.message);
                }
            });
        }
    }

    /**
     * Fetches students and groups together with getTopGroupStudentOfTeacher and draws only the
     * half chosen by showStudents into its card; the other card keeps whatever it last showed.
     */
    private void loadTopStudents() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        new TeacherAnalyticsService(getActivity()).getTopGroupStudentOfTeacher(((BaseActivity) getActivity()).instituteId, ((BaseActivity) getActivity()).userId, apiResponse -> {
            progressDialog.dismiss();
            if (apiResponse.status == 1) {
                // Overwrites the stored response so the "more groups" link forwards the latest
                // data, even when this call was made for the students card.
                groupListData = (AnalyticStudentGroupListData) apiResponse.result;
                if (groupListData != null && groupListData.getData() != null) {
                    if (showStudents) {
                        // A null or zero-size list counts as empty.
                        if (groupListData.getData().getStudentList() != null && groupListData.getData().getStudentList().size() != 0) {
                            topStudentRecycler.setVisibility(View.VISIBLE);
                            topStudentEmpty.setVisibility(View.GONE);
                            moreTopStudent.setVisibility(View.VISIBLE);
                            // Inside the lambda, this is the fragment, so the adapter receives the
                            // fragment together with the whole data object and the flag.
                            studentGroupAdapter = new StudentGroupListAdapter(this, groupListData.getData(), showStudents);
                            topStudentRecycler.setAdapter(studentGroupAdapter);
                            studentGroupAdapter.notifyDataSetChanged();
                        } else {
                            // Empty case: hide the list and its "more" link, then show the
                            // placeholder with the no_data text.
                            topStudentRecycler.setVisibility(View.GONE);
                            topStudentEmpty.setVisibility(View.VISIBLE);
                            topStudentEmptyText.setText(R.string.no_data);
                            moreTopStudent.setVisibility(View.GONE);
                            // The no_data image is placed above the text, in the top slot of the
                            // left, top, right, bottom arguments.
                            topStudentEmptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                        }
                    } else {
                        if (groupListData.getData().getGroupList() != null && groupListData.getData().getGroupList().size() != 0) {
                            topGroupRecycler.setVisibility(View.VISIBLE);
                            topGroupEmpty.setVisibility(View.GONE);
                            moreTopGroup.setVisibility(View.VISIBLE);
                            studentGroupAdapter = new StudentGroupListAdapter(this, groupListData.getData(), showStudents);
                            topGroupRecycler.setAdapter(studentGroupAdapter);
                            studentGroupAdapter.notifyDataSetChanged();
                        } else {
                            topGroupRecycler.setVisibility(View.GONE);
                            topGroupEmpty.setVisibility(View.VISIBLE);
                            topGroupEmptyText.setText(R.string.no_data);
                            moreTopGroup.setVisibility(View.GONE);
                            topGroupEmptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                        }
                    }
                }
            } else {
                // On failure both cards switch to their placeholders and both "more" links hide,
                // because the one response serves both cards.
                topGroupEmpty.setVisibility(View.VISIBLE);
                topStudentRecycler.setVisibility(View.GONE);
                topGroupRecycler.setVisibility(View.GONE);
                topStudentEmpty.setVisibility(View.VISIBLE);
                moreTopGroup.setVisibility(View.GONE);
                moreTopStudent.setVisibility(View.GONE);
                // The failure message is compared with the no_internet_connection string to choose
                // the placeholder treatment over a toast; any other message, null included, goes
                // to showHtmlToast.
                if (apiResponse.message != null && apiResponse.message.equals(getString(R.string.no_internet_connection))) {
                    AppUtility.showNoInternet(topGroupEmptyText);
                    AppUtility.showNoInternet(topStudentEmptyText);
                } else {
                    showHtmlToast(apiResponse.message);
                }
            }
        });
    }

    /**
     * Loads the subject list with getTeacherSubjectInfo, following the same dialog and placeholder
     * rules as the other cards.
     */
    private void loadSubjects() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        new TeacherAnalyticsService(getActivity()).getTeacherSubjectInfo(((BaseActivity) getActivity()).instituteId, ((BaseActivity) getActivity()).userId, apiResponse -> {
            progressDialog.dismiss();
            if (apiResponse.status == 1) {
                AnalyticSubjectListData analyticSubjectListData = (AnalyticSubjectListData) apiResponse.result;
                // Empty means a null result, null data or size 0; all three give the no_data
                // placeholder and hide the "more" link.
                if (analyticSubjectListData != null && analyticSubjectListData.getData() != null && analyticSubjectListData.getData().size() != 0) {
                    subjectRecycler.setVisibility(View.VISIBLE);
                    subjectEmpty.setVisibility(View.GONE);
                    moreSubject.setVisibility(View.VISIBLE);
                    // A new adapter is built for each response and given the fragment (this inside
                    // the lambda) and the subject list.
                    SubjectAnalyticAdapter subjectAnalyticAdapter = new SubjectAnalyticAdapter(this, analyticSubjectListData.getData());
                    subjectRecycler.setAdapter(subjectAnalyticAdapter);
                    subjectAnalyticAdapter.notifyDataSetChanged();
                } else {
                    subjectRecycler.setVisibility(View.GONE);
                    subjectEmpty.setVisibility(View.VISIBLE);
                    moreSubject.setVisibility(View.GONE);
                    subjectEmptyText.setText(R.string.no_data);
                    subjectEmptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                }
            } else {
                // Failure shows the placeholder and hides the "more" link before deciding between
                // the no-internet view and a toast.
                subjectEmpty.setVisibility(View.VISIBLE);
                moreSubject.setVisibility(View.GONE);
                if (apiResponse.message != null && apiResponse.message.equals(getString(R.string.no_internet_connection))) {
                    AppUtility.showNoInternet(subjectEmptyText);
                } else {
                    showHtmlToast(apiResponse.message);
                }
            }
        });
    }

    /**
     * Loads upcoming tests with getUpcomingTests. Unlike the other lists, its adapter is built
     * with the activity, and there is no "more" link to toggle.
     */
    private void loadUpcoming() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        new TeacherAnalyticsService(getActivity()).getUpcomingTests(((BaseActivity) getActivity()).instituteId, ((BaseActivity) getActivity()).userId, apiResponse -> {
            progressDialog.dismiss();
            if (apiResponse.status == 1) {
                AnalyticUpcomingListData analyticUpcomingListData = (AnalyticUpcomingListData) apiResponse.result;
                if (analyticUpcomingListData != null && analyticUpcomingListData.getData() != null && analyticUpcomingListData.getData().size() != 0) {
                    upcomingRecycler.setVisibility(View.VISIBLE);
                    upcomingEmpty.setVisibility(View.GONE);
                    UpcomingTestAnalyticsAdapter upcomingTestAnalyticsAdapter = new UpcomingTestAnalyticsAdapter(getActivity(), analyticUpcomingListData.getData());
                    upcomingRecycler.setAdapter(upcomingTestAnalyticsAdapter);
                    upcomingTestAnalyticsAdapter.notifyDataSetChanged();
                } else {
                    upcomingRecycler.setVisibility(View.GONE);
                    upcomingEmpty.setVisibility(View.VISIBLE);
                    upcomingEmptyText.setText(R.string.no_data);
                    upcomingEmptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                }
            } else {
                // Failure shows only the placeholder; the no-internet message gets the placeholder
                // treatment, and any other message is toasted.
                upcomingEmpty.setVisibility(View.VISIBLE);
                if (apiResponse.message != null && apiResponse.message.equals(getString(R.string.no_internet_connection))) {
                    AppUtility.showNoInternet(upcomingEmptyText);
                } else {
                    showHtmlToast(apiResponse.message);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Layout holding every counter, card, list and placeholder looked up in initViews.
        return R.layout.fragement_teacher_analytics;
    }
}
