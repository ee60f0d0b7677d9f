/*
 * Shows the teacher dashboard: the teacher's name and photo from the user record stored as JSON in
 * preferences, three notification counters and a four-tab pager. On every resume with network,
 * loadStatus asks the host for the evaluation status and sets its isRunning and isPaused flags.
 * When no errorCode comes back, it rebuilds the pager, restores the tab saved in onPause, fetches
 * notification totals and starts loading three of the four tabs. The notification lists kept in
 * fields are handed to AssessmentListFragment when a counter is tapped.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.customviews.CustomViewPager;
import com.dalverix.studybuddy.student.adapter.TabsPagerAdapter;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.teacher.activity.AssessmentListFragment;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;
import com.dalverix.studybuddy.teacher.model.ExpiryDateResponse;
import com.dalverix.studybuddy.teacher.model.NotificationResponse;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TeacherDashboardFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private CircleImageView profileImage;
    private TextView nameText,
            assessmentCountText,
            submissionCountText,
            reevaluationCountText;
    private LinearLayout assessmentNotification, submissionNotification, reevaluationNotification;
    /**
     * Filled by loadNotifications. initData makes them empty lists, so counter taps before the
     * first response pass empty lists instead of null.
     */
    private ArrayList<Integer> assessmentIds;
    private ArrayList<NotificationResponse.Submission> submissions;
    private ArrayList<NotificationResponse.Reevaluation> reevaluations;
    /**
     * Tab index saved in onPause and reapplied after loadStatus rebuilds the pager; it starts at
     * 0, the first tab.
     */
    private int currentTab;

    @Override
    public void initData() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setScreenNameRes(R.string.ga_teacher_dashboard);
        }

        assessmentIds = new ArrayList<>();
        reevaluations = new ArrayList<>();
        submissions = new ArrayList<>();
    }

    @Override
    public void initViews(View rootView) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.pager);
        profileImage = (CircleImageView) rootView.findViewById(R.id.img_teacher_dashboard_pic);
        nameText = (TextView) rootView.findViewById(R.id.txt_teacher_name);
        assessmentNotification = (LinearLayout) rootView.findViewById(R.id.assessment_notification_linear);
        assessmentCountText = (TextView) rootView.findViewById(R.id.txt_assasemeent_count);
        submissionNotification = (LinearLayout) rootView.findViewById(R.id.submission_notification_linear);
        submissionCountText = (TextView) rootView.findViewById(R.id.txt_submission_count);
        reevaluationNotification = (LinearLayout) rootView.findViewById(R.id.reevolution_notification_linear);
        reevaluationCountText = (TextView) rootView.findViewById(R.id.txt_reevolution_count);
    }

    @Override
    public void loadContent() {
        // Reads the user record saved as JSON under "Shared_user_data"; nothing is shown if it
        // parses to null or has no data.
        UserData userData = new Gson().fromJson(getStringPreference("Shared_user_data"), UserData.class);
        if (userData != null && userData.getData() != null) {
            String name = "";
            if (userData.getData().getFirstName() != null) name = userData.getData().getFirstName();
            // Either part of the name may be missing: a null first name and last name "B" gives "
            // B", and a null last name gives just the first name.
            if (userData.getData().getLastName() != null) name += " " + userData.getData().getLastName();
            nameText.setText(name);
            if (userData.getData().getDp() != null) {
                // Picasso loads the dp URL into the round image only when a dp value is present.
                Picasso.with(getActivity()).load(userData.getData().getDp()).into(profileImage);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status and tabs reload on every resume, so returning to this screen rebuilds the pager.
        // Without network only a toast appears and the pager keeps its current contents.
        if (AppUtility.isNetworkAvailable(getActivity())) {
            loadStatus();
        } else {
            showHtmlToast(getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onReady() {
        tabLayout.addOnTabSelectedListener(this);
        assessmentNotification.setOnClickListener(this);
        submissionNotification.setOnClickListener(this);
        reevaluationNotification.setOnClickListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager in step with a tapped tab.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Evaluation status is requested through the host BaseActivity, and the callback casts the
     * host to TeacherDashboardActivity, so this fragment works only inside that activity.
     */
    public void loadStatus() {
        ((BaseActivity) getActivity()).loadEvaluationStatus(apiResponse -> {
            // The response can arrive after the fragment has lost its host; with no activity there
            // is nothing to update.
            if (getActivity() == null) return;
            ((TeacherDashboardActivity) getActivity()).isRunning = false;
            ((TeacherDashboardActivity) getActivity()).isPaused = false;

            // Both flags were just reset to false. Status 1 may set isRunning, 2 clears it and
            // shows the inactive-user message, 0 sets isPaused, and any other status leaves both
            // false.
            if (apiResponse.status == 1) {
                ExpiryDateResponse expiryDateResponse = (ExpiryDateResponse) apiResponse.result;
                UserData userData = new Gson().fromJson(getStringPreference("Shared_user_data"), UserData.class);
                if (expiryDateResponse != null && expiryDateResponse.getData() != null && expiryDateResponse.getData().getExpiryDate() != null) {
                    // isRunning becomes true only when the expiry date is not in the past and the
                    // stored user has main status set.
                    if (!AppUtility.isDateInPast(expiryDateResponse.getData().getExpiryDate().getDate()) && userData.getData().isMainStatus()) {
                        ((TeacherDashboardActivity) getActivity()).isRunning = true;
                    }
                }
            } else if (apiResponse.status == 2) {
                ((TeacherDashboardActivity) getActivity()).isRunning = false;
                showHtmlToast(getString(R.string.user_inactive_or_delete_msg));
            } else if (apiResponse.status == 0) {
                ((TeacherDashboardActivity) getActivity()).isPaused = true;
            }
            // Tabs are built only when errorCode is null or empty, whatever the status was.
            if (TextUtils.isEmpty(apiResponse.errorCode)) {
                // A new adapter and four new tab fragments are made on every call, replacing the
                // pager's previous contents.
                TabsPagerAdapter adapter = new TabsPagerAdapter(getFragmentManager());

                // tabs
                UpcomingTestFragment upcomingTestFragment = UpcomingTestFragment.newInstance();
                RecentTestFragment2 recentTestFragment = RecentTestFragment2.newInstance();
                TopPerformingGroupsFragment topPerformingGroupsFragment = TopPerformingGroupsFragment.newInstance();
                TopPerformingStudentsFragment topPerformingStudentsFragment = TopPerformingStudentsFragment.newInstance();

                adapter.addFragment(upcomingTestFragment, getString(R.string.upcoming_test));
                adapter.addFragment(recentTestFragment, getString(R.string.recent_test));
                adapter.addFragment(topPerformingGroupsFragment, getString(R.string.top_performing_groups));
                adapter.addFragment(topPerformingStudentsFragment, getString(R.string.top_performing_students));

                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
                AppUtility.styleTabs(tabLayout);
                // Restores the tab saved in onPause; setupWithViewPager links tab taps, and the
                // listener added in onReady also moves the pager.
                viewPager.setCurrentItem(currentTab);

                // Loads are started directly on the new fragment instances with the host activity;
                // the groups tab gets no load call here.
                loadNotifications((TeacherDashboardActivity) getActivity());
                upcomingTestFragment.loadUpcomingTests((TeacherDashboardActivity) getActivity());
                recentTestFragment.loadUpcoming((TeacherDashboardActivity) getActivity());
                topPerformingStudentsFragment.loadTopStudents((TeacherDashboardActivity) getActivity());

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Nothing happens unless ensureInternet passes. The action bar title then switches to the
        // assessment title for all three counters.
        if (AppUtility.ensureInternet(getActivity())) {
            ((TeacherDashboardActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_assessment));
            switch (v.getId()) {
                case R.id.assessment_notification_linear:
                    // Each counter opens AssessmentListFragment in lnrContainer with one list
                    // under its own key: "assessment" for ids, "evaluation" for submissions and
                    // "reevaluation" for reevaluations.
                    Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList("assessment", assessmentIds);
                    AssessmentListFragment assessmentListFragment = new AssessmentListFragment();
                    assessmentListFragment.setArguments(bundle);
                    // The replace is committed without being added to the back stack.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, assessmentListFragment).commit();
                    break;
                case R.id.submission_notification_linear:
                    bundle = new Bundle();
                    bundle.putSerializable("evaluation", submissions);
                    AssessmentListFragment assessmentListFragment1 = new AssessmentListFragment();
                    assessmentListFragment1.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, assessmentListFragment1).commit();
                    break;
                case R.id.reevolution_notification_linear:
                    bundle = new Bundle();
                    bundle.putSerializable("reevaluation", reevaluations);
                    AssessmentListFragment assessmentListFragment2 = new AssessmentListFragment();
                    assessmentListFragment2.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, assessmentListFragment2).commit();
                    break;
            }
        }
    }

    /**
     * Fetches notification totals for the activity's userId and updates the three counters.
     */
    private void loadNotifications(TeacherDashboardActivity activity) {
        // No dialog or request is started for an activity that is finishing.
        if (activity.isFinishing()) return;
        // The two false arguments make the dialog non-indeterminate and not cancelable, so it
        // stays up until the callback dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading), false, false);
        new TeacherWebService(activity).getNotificationTotal(activity.userId,
                apiResponse -> {
                    // If the activity is finishing by the time the response arrives, the callback
                    // returns before dismissing the dialog or touching views.
                    if (activity.isFinishing()) return;
                    progressDialog.dismiss();
                    // Counters change only on status 1 with a non-null result; otherwise they keep
                    // their earlier values.
                    if (apiResponse.status == 1 && apiResponse.result != null) {
                        NotificationResponse notificationResponse = (NotificationResponse) apiResponse.result;
                        if (notificationResponse.getData() != null) {
                            // A null list in the response keeps the previous list, so the size
                            // calls below always have a list.
                            if (notificationResponse.getData().getAssessments() != null) {
                                assessmentIds = notificationResponse.getData().getAssessments();
                            }
                            if (notificationResponse.getData().getSubmissions() != null) {
                                submissions = notificationResponse.getData().getSubmissions();
                            }
                            if (notificationResponse.getData().getReevaluations() != null) {
                                reevaluations = notificationResponse.getData().getReevaluations();
                            }
                        }
                        // Counts are list sizes, so three assessment ids show "3".
                        assessmentCountText.setText(assessmentIds.size() + "");
                        submissionCountText.setText(submissions.size() + "");
                        reevaluationCountText.setText(reevaluations.size() + "");
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here so the next rebuild in loadStatus reopens on the same tab.
        currentTab = viewPager.getCurrentItem();
    }

    @Override
    public int getLayoutId() {
        return R.layout.teacher_dashboard_frg;
    }
}
