/*
 * Lists subjects for analytics. The list is fetched once when the screen starts and grouped by
 * standard through an isFirst flag set on the first entry of each standard. A search box in the
 * toolbar, added only when the network is available, filters the adapter as the user types.
 * Clearing the text or closing the box rebuilds the adapter from the unfiltered list kept in
 * subjectListData.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.model.AnalyticSubjectListData;
import com.dalverix.studybuddy.teacher.adapter.SubjectAnalyticsAdapter;
import com.dalverix.studybuddy.teacher.service.TeacherAnalyticsService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class SubjectAnalyticsListActivity extends BaseActivity {
    public RecyclerView subjectRecycler;
    public TextView emptyText;
    private SubjectAnalyticsAdapter subjectListAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Keeps the unfiltered reply so that search resets can rebuild the adapter from it.
     */
    private AnalyticSubjectListData subjectListData;


    /**
     * Nothing is read from the Intent; this screen needs no extras.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void setupListeners() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        subjectRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        emptyText = (TextView) findViewById(R.id.txtEmpty);
        setSupportActionBar(toolbar);
        layoutManager = new LinearLayoutManager(this);
        subjectRecycler.setLayoutManager(layoutManager);
        addItemDivider(subjectRecycler, layoutManager);
    }

    @Override
    protected void setupData() {
        // Set up the toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.subject_analytics_list);
        }

        loadSubjects();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subject_analytics_list;
    }

    @Override
    protected void setupToolbar() {

    }

    private void loadSubjects() {
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // Unlike the dashboard requests, this one sends no standard or subject id.
        new TeacherAnalyticsService(this)
                .getTeacherSubjectInfo(instituteId, userId, response -> {
                    onSubjectsLoaded(dialog, response);
                });
    }

    private void onSubjectsLoaded(ProgressDialog dialog, ApiResponse response) {
        dialog.dismiss();
        if (response.status == 1) {
            subjectListData = (AnalyticSubjectListData) response.result;
            if (subjectListData != null && subjectListData.getData() != null && subjectListData.getData().size() != 0) {
                // Mark the first subject of every standard.
                List<String> stdName = new ArrayList<>();
                // Example: standards X, X, Y, X set isFirst to true at indexes 0 and 2 only. Flags
                // are only ever set to true here, and List.contains compares standards with
                // equals.
                for (int i = 0; i < subjectListData.getData().size(); i++) {
                    if (!stdName.contains(subjectListData.getData().get(i).getStandard())) {
                        stdName.add(subjectListData.getData().get(i).getStandard());
                        subjectListData.getData().get(i).setIsFirst(true);
                    }
                }
                subjectRecycler.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                subjectListAdapter = new SubjectAnalyticsAdapter(this, subjectListData.getData());
                subjectRecycler.setAdapter(subjectListAdapter);
                subjectListAdapter.notifyDataSetChanged();
            } else {
                subjectRecycler.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.no_data);
                emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
            }
        } else {
            emptyText.setVisibility(View.VISIBLE);
            subjectRecycler.setVisibility(View.GONE);
            // The no-internet message gets the offline view in emptyText; any other message goes
            // to showMessage.
            if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyText);
            } else {
                showMessage(response.message);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu, and with it the search box, from being shown
        // while offline.
        if (!AppUtility.isNetworkAvailable(this)) {
            return false;
        }
        getMenuInflater().inflate(R.menu.top_student_topperformance_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        // Getting the 'search view' from the menu as an 'action view'
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Integer.MAX_VALUE removes the width cap so the expanded search box can span the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query restores the full list by building a new adapter over
                // subjectListData, which discards any filtered state.
                if (s.length() == 0) {
                    emptyText.setVisibility(View.GONE);
                    subjectRecycler.setVisibility(View.VISIBLE);
                    if (subjectListData != null && subjectListData.getData() != null) {
                        subjectListAdapter = new SubjectAnalyticsAdapter(SubjectAnalyticsListActivity.this, subjectListData.getData());
                        subjectRecycler.setAdapter(subjectListAdapter);
                    }
                }
                // Checked before the new query is filtered, so it reflects the adapter's contents
                // at that moment.
                if (subjectListAdapter != null && subjectListAdapter.getItemCount() < 1) {
                    emptyText.setVisibility(View.VISIBLE);
                    subjectRecycler.setVisibility(View.GONE);
                }
                if (subjectRecycler != null && subjectListAdapter != null && subjectListData != null && subjectListData.getData() != null) {
                    subjectListAdapter.getFilter().filter(s);
                }
                // Returning false lets SearchView apply its default handling.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search box restores the full list the same way an empty query does.
                emptyText.setVisibility(View.GONE);
                subjectRecycler.setVisibility(View.VISIBLE);
                if (subjectListData != null && subjectListData.getData() != null) {
                    subjectListAdapter = new SubjectAnalyticsAdapter(SubjectAnalyticsListActivity.this, subjectListData.getData());
                    subjectRecycler.setAdapter(subjectListAdapter);
                }
                // False keeps SearchView's default close behaviour of clearing the text and
                // collapsing the view.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
