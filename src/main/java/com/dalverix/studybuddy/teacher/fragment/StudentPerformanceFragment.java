/*
 * Shows a teacher how one group's students are performing, in two cards: a top-performer list and
 * a full student list that a toolbar search can filter. loadContent starts both fetches at once,
 * and each has its own non-cancelable progress dialog. Each callback dismisses its dialog, caches
 * the result in a field and draws it through a show method. setUserVisibleHint and the search
 * close listener redraw both lists from these cached results without a new request. initViews must
 * have bound the views before loadContent runs, because the callbacks use them directly.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.app.ProgressDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.teacher.adapter.StudentPerformanceAdapter;
import com.dalverix.studybuddy.teacher.adapter.TopPerformingStudentAdapter;
import com.dalverix.studybuddy.teacher.model.GroupAllStudentTestList;
import com.dalverix.studybuddy.teacher.model.StudentPerformance;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class StudentPerformanceFragment extends BaseFragment {
    private RecyclerView topStudentRecycler, allStudentRecycler;
    private CardView topStudentCard, allStudentCard;
    private RelativeLayout emptyLayout, topStudentEmpty, allStudentEmpty;
    private TextView emptyDataText, topStudentEmptyText, allStudentEmptyText;
    /**
     * Stays null until showAllStudents builds an adapter, so onQueryTextChange does no filtering
     * before data arrives.
     */
    private StudentPerformanceAdapter allStudentsAdapter;
    /**
     * Last successful all-students result. It is null until the first fetch succeeds and keeps its
     * old value when a later fetch fails.
     */
    private GroupAllStudentTestList allStudentTestList;
    /**
     * Last successful top-students result, kept unchanged when a later fetch fails, so redraws can
     * reuse it.
     */
    private StudentPerformance topStudentsData;

    /**
     * Group whose students are shown; it is sent with both requests and passed to both adapters.
     */
    private int groupId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_top_performing_students_tab_fragment_details;
    }

    @Override
    public void initData() {
        // A missing "gid" key yields 0, and that 0 is then sent as the group id. getArguments()
        // must be non-null, so the fragment has to be created with an arguments bundle.
        groupId = getArguments().getInt("gid", 0);
    }

    @Override
    public void initViews(View view) {
        topStudentCard = (CardView) view.findViewById(R.id.top_student_card);
        allStudentCard = (CardView) view.findViewById(R.id.all_Student_card);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.txtEmpty);
        topStudentEmpty = (RelativeLayout) view.findViewById(R.id.top_student_Empty);
        allStudentEmpty = (RelativeLayout) view.findViewById(R.id.all_student_Empty);
        topStudentEmptyText = (TextView) view.findViewById(R.id.top_student_txtEmpty);
        allStudentEmptyText = (TextView) view.findViewById(R.id.txt_all_empty);
        emptyDataText = (TextView) view.findViewById(R.id.empty_data);
        topStudentRecycler = (RecyclerView) view.findViewById(R.id.topStudent_Recycler);
        topStudentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        topStudentRecycler.setHasFixedSize(true);
        allStudentRecycler = (RecyclerView) view.findViewById(R.id.all_Student_Recycler);
        allStudentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        allStudentRecycler.setHasFixedSize(true);

    }

    @Override
    public void onReady() {

    }

    @Override
    public void loadContent() {
        // Enabling the options menu here is what makes onCreateOptionsMenu add the search view.
        setHasOptionsMenu(true);
        // The two requests run independently and each shows its own dialog, so two dialogs can be
        // stacked until both callbacks arrive.
        loadTopStudents((BaseActivity) getActivity());
        loadAllStudents((BaseActivity) getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The allStudentCard check skips calls that arrive before initViews has bound the views.
        if (isVisibleToUser && allStudentCard != null) {
            // When online, both cards come back and any cached results are redrawn, with no new
            // request. When offline, the all-students placeholder shows the no-connection text and
            // both cards are hidden.
            if (AppUtility.isNetworkAvailable(getActivity())) {
                allStudentEmpty.setVisibility(View.GONE);
                allStudentCard.setVisibility(View.VISIBLE);
                topStudentCard.setVisibility(View.VISIBLE);
                if (topStudentsData != null) {
                    showTopStudents(topStudentsData);
                }
                if (allStudentTestList != null) {
                    showAllStudents(allStudentTestList);
                }
            }
            else {
                allStudentEmptyText.setText(getString(R.string.no_internet_connection));

                AppUtility.showNoInternet(allStudentEmptyText);
                allStudentEmpty.setVisibility(View.VISIBLE);
                allStudentCard.setVisibility(View.GONE);
                topStudentCard.setVisibility(View.GONE);
            }
        }
    }

    private void loadTopStudents(BaseActivity activity) {
        // The last argument, false, makes the dialog non-cancelable, so it stays until
        // onTopStudentsLoaded dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), false, false);
        TeacherWebService teacherWebService = new TeacherWebService(getActivity());
        teacherWebService.getTopPerformingStudents(activity.userId, groupId, response -> onTopStudentsLoaded(progressDialog, response));
    }

    private void onTopStudentsLoaded(ProgressDialog progressDialog, ApiResponse response) {
        progressDialog.dismiss();
        // Success needs status 1 and a non-null result. Any other response hides the list and
        // shows the top-student placeholder, leaving topStudentsData as it was.
        if (response.status == 1 && response.result != null) {
            topStudentsData = (StudentPerformance) response.result;
            showTopStudents(topStudentsData);
        }
        else {
            topStudentRecycler.setVisibility(View.GONE);
            topStudentEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void showTopStudents(StudentPerformance studentPerformance) {
        // There are three cases. An empty list shows the no-data text and icon, and a non-empty
        // list gets a fresh TopPerformingStudentAdapter. A null list matches neither branch, so
        // the card keeps whatever it showed before.
        if (studentPerformance.getData() != null && studentPerformance.getData().size() == 0) {
            topStudentRecycler.setVisibility(View.GONE);
            topStudentEmptyText.setVisibility(View.VISIBLE);
            topStudentEmptyText.setText(R.string.no_data);
            topStudentEmptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
        }
        else if (topStudentRecycler != null && studentPerformance.getData() != null && studentPerformance != null) {
            TopPerformingStudentAdapter topStudentAdapter = new TopPerformingStudentAdapter(getActivity(), studentPerformance.getData(), groupId);
            topStudentRecycler.setAdapter(topStudentAdapter);
            topStudentAdapter.notifyDataSetChanged();
        }
    }

    private void loadAllStudents(BaseActivity activity) {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), false, false);
        TeacherWebService teacherWebService = new TeacherWebService(getActivity());
        // Unlike the top-students call, this request also sends the activity's instituteId.
        teacherWebService.getStudentList(activity.userId, groupId, activity.instituteId, response -> onAllStudentsLoaded(progressDialog, response));
    }

    private void onAllStudentsLoaded(ProgressDialog progressDialog, ApiResponse response) {
        progressDialog.dismiss();
        // On failure the shared emptyLayout is shown, not allStudentEmpty, which is the
        // placeholder the search and visibility code switch.
        if (response.status == 1 && response.result != null) {
            allStudentTestList = (GroupAllStudentTestList) response.result;
            showAllStudents(allStudentTestList);
        }
        else {
            allStudentRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showAllStudents(GroupAllStudentTestList allStudentTestList) {
        // Only a null data object counts as empty here. Data whose student list is empty still
        // gets an adapter, so the card shows an empty list instead of the no-data text.
        if (allStudentTestList.getData() == null) {
            allStudentRecycler.setVisibility(View.GONE);
            emptyDataText.setVisibility(View.VISIBLE);
            emptyDataText.setText(R.string.no_data);
            emptyDataText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
        }
        else if (allStudentTestList != null && allStudentRecycler != null && allStudentTestList.getData() != null) {
            // allStudentsAdapter is reassigned, so later search queries filter the list that is on
            // screen.
            allStudentsAdapter = new StudentPerformanceAdapter(getActivity(), allStudentTestList.getData().getStudents(), groupId);
            allStudentRecycler.setAdapter(allStudentsAdapter);
            allStudentsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.top_student_topperformance_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        // Integer.MAX_VALUE lifts the width cap so the expanded search view can fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // happens on each text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (allStudentsAdapter != null)
                {
                    // A cleared query brings back the list and hides the no-data text. A non-empty
                    // query hides the top-student card so that only matches remain.
                    if (TextUtils.isEmpty(s)) {
                        emptyDataText.setVisibility(View.GONE);
                        allStudentRecycler.setVisibility(View.VISIBLE);

                    }
                    else {
                        topStudentCard.setVisibility(View.GONE);
                        allStudentRecycler.setVisibility(View.VISIBLE);
                    }
                    // The filter runs on every change.
                    if (allStudentRecycler != null) {
                        allStudentsAdapter.getFilter().filter(s, count -> {
                            // The decision reads the adapter's item count after filtering rather
                            // than the count argument. Zero matches swap the all-students card for
                            // its placeholder, and one or more swap it back.
                            if (allStudentsAdapter.getItemCount() < 1) {
                                allStudentEmpty.setVisibility(View.VISIBLE);
                                allStudentCard.setVisibility(View.GONE);
                            }
                            else {
                                allStudentEmpty.setVisibility(View.GONE);
                                allStudentCard.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                // Returning true marks the text change as handled.
                return true;
            }
        });
        searchView.setOnCloseListener(this::onSearchClosed);
    }

    /**
     * Undoes the search layout: both cards become visible and the placeholder is hidden. Both
     * cached results are then redrawn, which also rebuilds the all-students adapter unfiltered.
     * Returning false lets SearchView carry out its own close behaviour of clearing and dismissing
     * the field.
     */
    private boolean onSearchClosed() {
        topStudentCard.setVisibility(View.VISIBLE);
        allStudentEmpty.setVisibility(View.GONE);
        allStudentCard.setVisibility(View.VISIBLE);
        if (topStudentsData != null) {
            showTopStudents(topStudentsData);
        }
        if (allStudentTestList != null) {
            showAllStudents(allStudentTestList);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
