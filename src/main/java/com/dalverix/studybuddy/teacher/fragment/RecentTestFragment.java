/*
 * Lists a group's recent tests in a RecyclerView, or shows an empty-state view when there are none
 * or the request fails. The BaseFragment hooks read the group id from the arguments, bind the
 * views and trigger the first fetch. Each fetch shows a progress dialog and hands the response to
 * onTestsLoaded. The adapter gets a refresh callback that runs the same fetch again.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.teacher.adapter.UpcomingAdapter2;
import com.dalverix.studybuddy.teacher.model.UpcomingResponse;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class RecentTestFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private int groupId;
    private UpcomingAdapter2 adapter;
    private UpcomingResponse upcomingResponse;
    private TextView emptyView;

    /**
     * Passed to the adapter so it can ask for a reload; reloadTests skips the fetch once
     * getActivity returns null.
     */
    private final RecentTestFragment2.RefreshCallback refreshListener = () -> reloadTests();
    private void reloadTests() {
        if (getActivity() != null) fetchTests((BaseActivity)getActivity());
    }

    @Override
    public void initData() {
        // A missing "gid" argument becomes 0, and that value is still sent to the service.
        groupId = getArguments().getInt("gid", 0);
    }

    @Override
    public void initViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recentest_Recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyView=(TextView)v.findViewById(R.id.txtEmpty);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void loadContent() {
        fetchTests((BaseActivity)getActivity());
    }
    private void fetchTests(BaseActivity activity) {
        // Created non-cancelable, so it stays on screen until onTestsLoaded dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), false, false);
        TeacherWebService service = new TeacherWebService(getActivity());
        service.getGroupRecentTests(activity.userId, groupId, (res) -> onTestsLoaded(progressDialog, res));
    }

    private void onTestsLoaded(ProgressDialog progressDialog, ApiResponse res) {
        progressDialog.dismiss();
        // A non-1 status and a null result both show the empty view. The message is compared with
        // the no-internet string to choose between AppUtility's offline display and an HTML toast
        // of the message.
        if (res.status != 1 || res.result == null) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (res.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyView);
            } else showHtmlToast(res.message);
            return;
        } else {
            upcomingResponse = (UpcomingResponse) res.result;
            // A successful response with null or empty data shows the no-data text and icon in
            // place of the list.
            if (upcomingResponse.getData() == null || upcomingResponse.getData().size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.no_data);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
            } else {
                if (recyclerView == null || upcomingResponse == null || upcomingResponse.getData() == null) return;
                // A new adapter is created on every load, including reloads requested through the
                // refresh callback.
                adapter = new UpcomingAdapter2(getActivity(), upcomingResponse, refreshListener);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_recent_test_tab;
    }

    @Override
    public void onReady() { }
}
