/*
 * Lists the teacher's analytics groups in a RecyclerView. setupListeners binds the views, then
 * setupData sets the title and calls loadGroups, which asks TeacherAnalyticsService for the group
 * list. onGroupsLoaded then shows the list, a no-data placeholder or an error.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.adapter.GroupAnalyticsAdapter;
import com.dalverix.studybuddy.teacher.model.AnalyticGroupListData;
import com.dalverix.studybuddy.teacher.service.TeacherAnalyticsService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class GroupAnalyticsListActivity extends BaseActivity {
    private RecyclerView groupRecyclerView;
    private LinearLayoutManager layoutManager;
    private RelativeLayout emptyGroupLayout;
    private TextView emptyGroupText;

    @Override
    protected void initViews() {

    }

    @Override
    protected void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        groupRecyclerView = (RecyclerView) findViewById(R.id.recycle_group_list_analytics);
        emptyGroupLayout = (RelativeLayout) findViewById(R.id.txtEmptyGroupList);
        emptyGroupText = (TextView) findViewById(R.id.empty_data_subject);
        layoutManager = new LinearLayoutManager(this);
        groupRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.group_analytics_list);
        }
        // The request is sent each time setupData runs. It reads groupRecyclerView in its
        // callback, so setupListeners must already have run.
        loadGroups();
    }

    @Override
    protected void setupToolbar() {

    }

    private void loadGroups() {
        // Modal dialog that stays up until onGroupsLoaded dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // Uses the inherited instituteId and userId.
        new TeacherAnalyticsService(this).getGroupList(instituteId, userId, response -> onGroupsLoaded(progressDialog, response));
    }


    private void onGroupsLoaded(ProgressDialog progressDialog, ApiResponse response) {
        progressDialog.dismiss();
        // A status of 1 means success; a successful response can still lead to the no-data
        // placeholder below.
        if (response.status == 1) {
            AnalyticGroupListData analyticGroupModel = (AnalyticGroupListData) response.result;
            // A null model, null list or empty list all count as no groups and show the no-data
            // placeholder.
            if (analyticGroupModel != null && analyticGroupModel.getData() != null && analyticGroupModel.getData().size() != 0) {
                groupRecyclerView.setVisibility(View.VISIBLE);
                emptyGroupLayout.setVisibility(View.GONE);
                GroupAnalyticsAdapter adapter = new GroupAnalyticsAdapter(this, analyticGroupModel.getData());
                groupRecyclerView.setAdapter(adapter);
                // A new adapter is created on each successful load instead of updating an existing
                // one.
                adapter.notifyDataSetChanged();
            } else {
                groupRecyclerView.setVisibility(View.GONE);
                emptyGroupLayout.setVisibility(View.VISIBLE);
                emptyGroupText.setVisibility(View.VISIBLE);
                emptyGroupText.setText(R.string.no_data);
                emptyGroupText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
            }
        } else {
            // On failure only a no-internet message gets the placeholder text. Any other message
            // goes to showMessage and leaves emptyGroupText as it was.
            emptyGroupLayout.setVisibility(View.VISIBLE);
            groupRecyclerView.setVisibility(View.GONE);
            if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyGroupText);
            } else {
                showMessage(response.message);
            }
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_analytics_list;
    }
}
