/*
 * Shows the institute's top- and poor-performing students in one list, switched by two tab labels,
 * and offers an add-student button. loadContent selects the top tab and draws any cached top
 * students. It then chains two requests, top students and then poor students, under one progress
 * dialog that the second callback dismisses. Results stay in topStudents and poorStudents, and tab
 * clicks rebuild the adapter from those fields without refetching. A successful return from the
 * add-student screen replaces the container with a StudentListFragment.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.teacher.adapter.TopPerformingAdapter;
import com.dalverix.studybuddy.teacher.activity.AddStudentMainActivity;
import com.dalverix.studybuddy.teacher.activity.StudentListFragment;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;
import com.dalverix.studybuddy.teacher.model.PercentageResponse;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.DividerItemDecoration;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class TopPerformingStudentsFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView topStudentList;
    private TextView topStudentTab, poorStudentTab;
    /**
     * Last successful result for each tab. Null until loaded, and kept unchanged when a fetch
     * fails.
     */
    private PercentageResponse topStudents, poorStudents;
    private RelativeLayout emptyLayout;
    private LinearLayout dataLayout;
    private TextView emptyDataText;

    public TopPerformingStudentsFragment() {
        // Required empty public constructor
    }

    public static TopPerformingStudentsFragment newInstance() {
        return new TopPerformingStudentsFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.top_perfoming_student_frg;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews(View view) {
        topStudentTab = (TextView) view.findViewById(R.id.topstudenttab);
        emptyDataText = (TextView) view.findViewById(R.id.empty_data);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.txtEmpty);
        dataLayout = (LinearLayout) view.findViewById(R.id.lnr_data);
        poorStudentTab = (TextView) view.findViewById(R.id.poorstudenttab);
        topStudentList = (RecyclerView) view.findViewById(R.id.top_student_list);
        poorStudentTab.setOnClickListener(this);
        topStudentTab.setOnClickListener(this);
        view.findViewById(R.id.addstudent).setOnClickListener(this);
        // The add-student button shows when the dashboard is either running or paused.
        if(((TeacherDashboardActivity)getActivity()).isRunning || ((TeacherDashboardActivity) getActivity()).isPaused) {
            view.findViewById(R.id.addstudent).setVisibility(View.VISIBLE);
        }
        else
            view.findViewById(R.id.addstudent).setVisibility(View.GONE);
    }


    @Override
    public void onReady() {
    }

    @Override
    public void onClick(View view) {
        // Offline clicks return here without any change, including the performClick calls made by
        // loadContent and the load callbacks.
        if (!AppUtility.ensureInternet(getActivity())) {
            return;
        }
        switch (view.getId()) {
            case R.id.addstudent: {
                Intent i = new Intent(getActivity(), AddStudentMainActivity.class);
                // The extra marks the add-student mode. Request code 5 is the one onActivityResult
                // checks.
                i.putExtra("isAddstudent", true);
                startActivityForResult(i, 5);
                return;
            }
            case R.id.poorstudenttab: {
                poorStudentTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_line));
                poorStudentTab.setTextColor(getResources().getColor(R.color.btn_purple));
                topStudentTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                topStudentTab.setTextColor(getResources().getColor(R.color.black));
                // A null result, null data or an empty list show the no-data placeholder, and the
                // return skips the adapter.
                if (poorStudents == null || poorStudents.getData() == null || poorStudents.getData().size() == 0) {
                    topStudentList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.GONE);
                    emptyDataText.setText(R.string.no_data);
                    emptyDataText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                    return;
                }
                topStudentList.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
                TopPerformingAdapter topperformingadapter = new TopPerformingAdapter(getActivity(), poorStudents.getData());
                topStudentList.setAdapter(topperformingadapter);
                break;
            }
            case R.id.topstudenttab: {

                topStudentTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_line));
                topStudentTab.setTextColor(getResources().getColor(R.color.btn_purple));
                poorStudentTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                poorStudentTab.setTextColor(getResources().getColor(R.color.black));
                if (topStudents == null || topStudents.getData() == null || topStudents.getData().size() == 0) {
                    topStudentList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.GONE);
                    emptyDataText.setText(R.string.no_data);
                    emptyDataText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                    return;
                }

                // A fresh adapter is built on every top-tab click, so the list always reflects the
                // current topStudents field.
                TopPerformingAdapter topperformingadapter = new TopPerformingAdapter(getActivity(), topStudents.getData());
                topStudentList.setAdapter(topperformingadapter);
                dataLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                topStudentList.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void loadContent() {
        topStudentTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_line));
        topStudentTab.setTextColor(getResources().getColor(R.color.btn_purple));
        poorStudentTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        poorStudentTab.setTextColor(getResources().getColor(R.color.black));
        // This click runs before any fetch completes. With no cached data it shows the no-data
        // placeholder, provided ensureInternet passes.
        topStudentTab.performClick();
        // The list setup follows the click, so an adapter attached by that click gets its layout
        // manager afterwards.
        topStudentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        topStudentList.addItemDecoration(new DividerItemDecoration(getActivity()));
        topStudentList.setHasFixedSize(true);
        // Unlike the click handler, this check lets an empty cached list through, which then shows
        // as an empty list instead of the placeholder.
        if (topStudentList != null && topStudents != null && topStudents.getData() != null) {
            TopPerformingAdapter topperformingadapter = new TopPerformingAdapter(getActivity(), topStudents.getData());
            topStudentList.setAdapter(topperformingadapter);
            topStudentList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else {
            topStudentList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyDataText.setText(R.string.no_data);
            emptyDataText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
        }
        loadTopStudents((TeacherDashboardActivity) getActivity());
    }


    public void loadTopStudents(TeacherDashboardActivity activity) {
        // A finishing activity gets no dialog and no request. Otherwise one non-cancelable dialog
        // opens and stays until onPoorStudentsLoaded dismisses it.
        if (activity.isFinishing()) {
            return;
        }
        final ProgressDialog dialog = ProgressDialog.show(activity, "", activity
                .getString(R.string.loading), false, false);
        new TeacherWebService(activity).getRecentByPath("Student/TopPerforming", activity.instituteId, activity.userId,
                response -> onTopStudentsLoaded(activity, dialog, response));
    }

    private void onTopStudentsLoaded(TeacherDashboardActivity activity, ProgressDialog dialog, ApiResponse response) {
        // A failed response keeps the previous topStudents, and the poor-students request is made
        // either way.
        if (response.status == 1 && response.result != null) {
            topStudents = (PercentageResponse) response.result;

        }
        new TeacherWebService(activity).getRecentByPath("Student/PoorPerforming", activity.instituteId, activity.userId,
                response1 -> onPoorStudentsLoaded(activity, dialog, response1));
    }

    private void onPoorStudentsLoaded(TeacherDashboardActivity activity, ProgressDialog dialog, ApiResponse response) {
        // A finishing activity gets no updates in this callback.
        if (activity.isFinishing()) {
            return;
        }
        dialog.dismiss();
        if (response.status == 1 && response.result != null) {
            poorStudents = (PercentageResponse) response.result;
            // Here the top students only need non-null data. After performClick restyles the tabs,
            // the next two lines make the list visible and hide the placeholder, whatever the
            // click showed.
            if (topStudentList != null && topStudents != null && topStudents.getData() != null) {
                TopPerformingAdapter topperformingadapter = new TopPerformingAdapter(getActivity(), topStudents.getData());
                topStudentList.setAdapter(topperformingadapter);
                topStudentTab.performClick();
                topStudentList.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
        else {
            // On failure poorStudents keeps its old value. The list is made visible, and the
            // top-tab click redraws it from cached data or the placeholder.
            if (topStudentList != null) {
                topStudentList.setVisibility(View.VISIBLE);
                topStudentTab.performClick();
            }
            // The try block guards against a null message. Only an exact match with the
            // no_internet_connection string shows the offline notice.
            try {
                if(response.message.equals(getResources().getString(R.string.no_internet_connection))){
                    AppUtility.showNoInternet(emptyDataText);
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 5 swaps R.id.lnrContainer to a new
        // StudentListFragment. commit schedules the replacement rather than running it at once.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                final StudentListFragment fragment = new StudentListFragment();
                getFragmentManager().beginTransaction().replace(R.id.lnrContainer, fragment).commit();
            }
        }
    }
}
