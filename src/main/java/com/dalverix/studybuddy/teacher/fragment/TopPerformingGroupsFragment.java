/*
 * Shows the institute's top- and poor-performing groups in one list, switched by two tab labels.
 * loadContent styles the top tab as selected and draws any cached top groups. It then fetches top
 * groups and, from that callback, poor groups, under one progress dialog that only the second
 * callback dismisses. Results stay in topGroups and poorGroups, and each tab click rebuilds the
 * adapter from the matching field, so switching tabs never refetches. The host must be a
 * TeacherDashboardActivity, because its flags and ids are read through a cast.
 */
package com.dalverix.studybuddy.teacher.fragment;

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
import com.dalverix.studybuddy.teacher.activity.AddGroupActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;
import com.dalverix.studybuddy.teacher.model.PercentageResponse;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.DividerItemDecoration;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class TopPerformingGroupsFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView topGroupList;
    private TextView topGroupTab, poorGroupTab;
    /**
     * Last successful result for each tab. Null means nothing has loaded yet, and a failed fetch
     * leaves the previous value in place.
     */
    private PercentageResponse topGroups, poorGroups;
    private RelativeLayout emptyLayout;
    private LinearLayout dataLayout;
    private TextView emptyDataText;

    public TopPerformingGroupsFragment() {
        // Required empty public constructor
    }

    public static TopPerformingGroupsFragment newInstance() {
        return new TopPerformingGroupsFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.top_perfoming_groups_frg;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews(View view) {
        topGroupList = (RecyclerView) view.findViewById(R.id.top_group_list);
        topGroupTab = (TextView) view.findViewById(R.id.topgrouptab);
        emptyDataText = (TextView) view.findViewById(R.id.empty_data);
        dataLayout = (LinearLayout) view.findViewById(R.id.lnr_data);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.txtEmpty);
        poorGroupTab = (TextView) view.findViewById(R.id.poorgrouptab);
        poorGroupTab.setOnClickListener(this);
        topGroupTab.setOnClickListener(this);
        view.findViewById(R.id.addgroup).setOnClickListener(this);
        // The add-group button is shown only while the dashboard's isRunning flag is set.
        if (((TeacherDashboardActivity) getActivity()).isRunning) {
            view.findViewById(R.id.addgroup).setVisibility(View.VISIBLE);
        }
        else
            view.findViewById(R.id.addgroup).setVisibility(View.GONE);
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onClick(View view) {
        // Every click stops here when the fragment is detached or ensureInternet fails. This
        // includes the performClick calls from the load callbacks, so an offline click changes
        // neither the tab styling nor the list.
        if (getActivity() == null) return;
        if (!AppUtility.ensureInternet(getActivity())) {
            return;
        }
        switch (view.getId()) {
            case R.id.addgroup: {
                // No result is requested, so the list is not refreshed when AddGroupActivity
                // returns.
                Intent intent = new Intent(getActivity(), AddGroupActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.poorgrouptab: {

                // The selected tab gets the shape_line drawable under its text and purple text,
                // and the other tab loses both. The top-tab case mirrors this.
                poorGroupTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_line));
                poorGroupTab.setTextColor(getResources().getColor(R.color.btn_purple));
                topGroupTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                topGroupTab.setTextColor(getResources().getColor(R.color.black));
                // A null result, null data or an empty list all show the no-data placeholder and
                // hide the data layout. The return skips the adapter code.
                if (poorGroups == null || poorGroups.getData() == null || poorGroups.getData().size() == 0) {
                    topGroupList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.GONE);
                    emptyDataText.setText(R.string.no_data);
                    emptyDataText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                    return;
                }
                topGroupList.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
                TopPerformingAdapter topperformingadapter = new TopPerformingAdapter(getActivity(), poorGroups.getData());
                topGroupList.setAdapter(topperformingadapter);
                break;
            }
            case R.id.topgrouptab: {
                topGroupTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_line));
                topGroupTab.setTextColor(getResources().getColor(R.color.btn_purple));
                poorGroupTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                poorGroupTab.setTextColor(getResources().getColor(R.color.black));
                if (topGroups == null || topGroups.getData() == null || topGroups.getData().size() == 0) {
                    topGroupList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.GONE);
                    emptyDataText.setText(R.string.no_data);
                    emptyDataText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                    return;
                }
                TopPerformingAdapter topperformingadapter = new TopPerformingAdapter(getActivity(), topGroups.getData());
                topGroupList.setAdapter(topperformingadapter);
                dataLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

                topGroupList.setVisibility(View.VISIBLE);
                break;
            }
        }

    }

    @Override
    public void loadContent() {
        topGroupTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_line));
        topGroupTab.setTextColor(getResources().getColor(R.color.btn_purple));
        poorGroupTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        poorGroupTab.setTextColor(getResources().getColor(R.color.black));
        // The layout manager and divider are set before the cached-data check, so any adapter
        // attached below has a layout to draw into.
        topGroupList.setLayoutManager(new LinearLayoutManager(getActivity()));
        topGroupList.addItemDecoration(new DividerItemDecoration(getActivity()));
        topGroupList.setHasFixedSize(true);
        // Cached top groups are drawn at once, before the fetch returns. An empty cached list
        // still passes this check and shows an empty list rather than the placeholder.
        if (topGroupList != null && topGroups != null && topGroups.getData() != null) {
            TopPerformingAdapter topperformingadapter = new TopPerformingAdapter(getActivity(), topGroups.getData());
            topGroupList.setAdapter(topperformingadapter);
            topGroupList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else {
            topGroupList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyDataText.setText(R.string.no_data);
            emptyDataText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);


        }
        // The fetch starts after the cached draw, so either cached groups or the placeholder show
        // while the requests run.
        loadTopGroups((TeacherDashboardActivity) getActivity());
    }

    private void loadTopGroups(TeacherDashboardActivity activity) {
        // For a finishing activity, neither a dialog nor a request is started.
        if (activity.isFinishing()) {
            return;
        }
        // One non-cancelable dialog spans both requests and is handed along to onPoorGroupsLoaded,
        // the only place it is dismissed.
        final ProgressDialog dialog = ProgressDialog.show(activity, "", getString(R.string.loading), false, false);
        new TeacherWebService(activity).getRecentByPath("TeacherGroup/TopPerforming", activity.instituteId,
                activity.userId, response -> onTopGroupsLoaded(activity, dialog, response));
    }

    private void onTopGroupsLoaded(TeacherDashboardActivity activity, ProgressDialog dialog, ApiResponse response) {
        // Only a status-1 response with a result replaces topGroups, and a failure keeps the older
        // value. The poor-groups request is made either way, so the dialog still gets dismissed.
        if (response.status == 1 && response.result != null) {
            topGroups = (PercentageResponse) response.result;

        }
        new TeacherWebService(activity).getRecentByPath("TeacherGroup/PoorPerforming", activity.instituteId, activity.userId,
                response1 -> onPoorGroupsLoaded(dialog, response1));
    }

    private void onPoorGroupsLoaded(ProgressDialog dialog, ApiResponse response) {
        // Any exception from dismiss is printed and ignored, so the view updates below still run.
        try {
            dialog.dismiss();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // On success the list shows top groups if the cache holds any; otherwise the placeholder
        // is shown.
        if (response.status == 1 && response.result != null) {
            if (topGroupList != null) {
                // poorGroups is stored only on this path, so a failed response keeps any earlier
                // poor-group data for the poor tab.
                poorGroups = (PercentageResponse) response.result;
                if (topGroups != null && topGroups.getData() != null && topGroups.getData().size() != 0) {
                    TopPerformingAdapter topperformingadapter = new TopPerformingAdapter(getActivity(), topGroups.getData());
                    topGroupList.setAdapter(topperformingadapter);
                    // performClick re-runs the top-tab branch of onClick, which restyles the tabs
                    // and builds the adapter again. If ensureInternet fails, the click does
                    // nothing, and the following lines still show the list.
                    topGroupTab.performClick();
                    topGroupList.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
                else {
                    topGroupList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                }
            }

            else {
                if (topGroupList != null) {
                    topGroupList.setVisibility(View.VISIBLE);
                }
                // The try block catches a null message, whose equals call would throw.
                try {
                if(response.message.equals(getResources().getString(R.string.no_internet_connection))){
                    AppUtility.showNoInternet(emptyDataText);
                }
                } catch(Exception e){
                    e.printStackTrace();
                }

            }
        }

        else if (topGroups != null && topGroups.getData() != null && topGroups.getData().size() != 0) {
            TopPerformingAdapter topperformingadapter = new TopPerformingAdapter(getActivity(), topGroups.getData());
            topGroupList.setAdapter(topperformingadapter);
            topGroupTab.performClick();
            topGroupList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else {
            // Apart from the offline notice, the placeholder text and icon are not reset; whatever
            // emptyDataText last held remains.
            topGroupList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // The message is null-checked first, and the offline notice appears only when it
            // exactly equals the no_internet_connection string.
            if (response.message != null && response.message.equals(emptyDataText.getResources().getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyDataText);
            }
        }
    }

}
