/*
 * Shows a teacher's upcoming tests in a list, fetched through TeacherWebService with the hosting
 * TeacherDashboardActivity's institute and user ids. loadContent sets up the RecyclerView and
 * fills it from the last stored response, or shows a "no data" placeholder if there is none. It
 * then always starts a new request, and handleUpcomingResponse stores the result in the response
 * field and switches between the list container and the empty text. Each UpcomingAdapter gets
 * refreshListener so it can trigger a reload. loadContent and the response handler use the view
 * fields that initViews assigns. The "add new test" button opens RequestQuestionPaperActivity, but
 * only after an internet check.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.teacher.activity.RequestQuestionPaperActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;
import com.dalverix.studybuddy.teacher.adapter.UpcomingAdapter;
import com.dalverix.studybuddy.teacher.model.UpcomingResponse;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.DividerItemDecoration;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class UpcomingTestFragment extends BaseFragment implements View.OnClickListener {
    private TextView emptyText;
    private RecyclerView upcomingList;
    /**
     * Last successful result, kept between loadContent calls so the list can be shown at once
     * while a fresh request is still running.
     */
    private UpcomingResponse response;

    /**
     * Passed to every UpcomingAdapter this fragment creates; when the adapter invokes it, the
     * whole list is fetched again.
     */
    private final RecentTestFragment2.RefreshCallback refreshListener = () -> {
        //Refresh
        reloadIfAttached();
    };

    private View dataContainer;

    /**
     * getActivity returns null once the fragment is detached, so a late refresh does nothing
     * instead of failing on the cast.
     */
    private void reloadIfAttached() {
        if (getActivity() != null)
            loadUpcomingTests((TeacherDashboardActivity) getActivity());
    }

    public static UpcomingTestFragment newInstance() {
        return new UpcomingTestFragment();
    }

    public UpcomingTestFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.upcoming_test_frg;
    }

    @Override
    public void initViews(View view) {
        upcomingList = view.findViewById(R.id.upcoming_list);
        dataContainer = view.findViewById(R.id.lnr_data);
        emptyText = view.findViewById(R.id.txtEmpty);
        view.findViewById(R.id.addnewtest).setOnClickListener(this);
        // The dashboard's isRunning flag alone decides whether the add button is visible; it is
        // read once, when the views are created.
        if (((TeacherDashboardActivity) getActivity()).isRunning)
            view.findViewById(R.id.addnewtest).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.addnewtest).setVisibility(View.GONE);
    }

    @Override
    public void initData() {

    }

    @Override
    public void loadContent() {
        upcomingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        upcomingList.addItemDecoration(new DividerItemDecoration(getActivity()));
        upcomingList.setHasFixedSize(true);

        // A response with null data is treated the same as no response and shows the placeholder
        // instead of the list.
        if (response != null && response.getData() != null) {
            UpcomingAdapter adapter = new UpcomingAdapter((TeacherDashboardActivity) getActivity(), response.getData(), refreshListener);
            upcomingList.setAdapter(adapter);
            dataContainer.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            dataContainer.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_data);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
        }

        // Runs even when stored data was just shown, so a cached list is always replaced by fresh
        // server data.
        loadUpcomingTests((TeacherDashboardActivity) getActivity());
    }

    public void loadUpcomingTests(TeacherDashboardActivity activity) {
        // A finishing activity gets no dialog and no request.
        if (activity.isFinishing())
            return;

        // The last two arguments make the dialog determinate and non-cancelable, so it stays until
        // handleUpcomingResponse dismisses it; the lambda captures this dialog and the activity
        // for that purpose.
        ProgressDialog dialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading), false, false);
        new TeacherWebService(activity).getUpcomingTests(activity.instituteId, activity.userId, apiResponse -> handleUpcomingResponse(activity, dialog, apiResponse));
    }

    private void handleUpcomingResponse(TeacherDashboardActivity activity, ProgressDialog dialog, ApiResponse apiResponse) {
        // Returns before dismissing the dialog or touching any view when the activity is
        // finishing.
        if (activity.isFinishing())
            return;

        dialog.dismiss();
        // Success needs both status 1 and a non-null result; the result is assumed to be an
        // UpcomingResponse.
        if (apiResponse.status == 1 && apiResponse.result != null) {
            response = (UpcomingResponse) apiResponse.result;
            // An empty list shows the same placeholder as loadContent, with the drawable taken
            // from the activity's resources.
            if (response.getData().size() == 0) {
                dataContainer.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.no_data);
                emptyText.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources().getDrawable(R.mipmap.no_data), null, null);
            } else if (upcomingList != null && response != null && response.getData() != null) {
                dataContainer.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                UpcomingAdapter adapter = new UpcomingAdapter(activity, response.getData(), refreshListener);
                upcomingList.setAdapter(adapter);
            }
        } else {
            if (upcomingList != null)
                dataContainer.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            // Only a message equal to the no-internet string gets the special no-internet view; a
            // null message throws here and is caught, leaving just the visible empty text.
            try {
                if (apiResponse.message.equals(activity.getString(R.string.no_internet_connection))) {
                    AppUtility.showNoInternet(emptyText);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // If ensureInternet returns false, the click is ignored entirely, whatever view was
        // clicked.
        if (!AppUtility.ensureInternet(getActivity()))
            return;

        if (view.getId() == R.id.addnewtest) {
            startActivity(new Intent(getActivity(), RequestQuestionPaperActivity.class));
        }
    }

    @Override
    public void onReady() {

    }
}
