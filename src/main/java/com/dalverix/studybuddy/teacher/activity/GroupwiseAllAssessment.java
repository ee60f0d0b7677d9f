/*
 * Lists a group's assessments from a data object passed in the intent, with no network call. A
 * non-empty test list goes into an AnalyticsAdapter; otherwise an empty-state message is shown.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.adapter.AnalyticsAdapter;
import com.dalverix.studybuddy.teacher.model.AnalyticGroupWiseTestAndStudent;

public class GroupwiseAllAssessment extends BaseActivity {

    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private LinearLayoutManager layoutManager;
    private AnalyticGroupWiseTestAndStudent.Data assessmentData;
    private AnalyticsAdapter adapter;
    /**
     * showHeader is never changed and reaches the adapter as true; isForStudent comes from the
     * intent and defaults to false.
     */
    private boolean isForStudent, showHeader = true;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_wise_all_assessment;
    }

    @Override
    protected void initViews() {
        isForStudent = getIntent().getBooleanExtra("isForStudent", false);
        // May be null when the dataForAssessment extra is missing; setupData checks for that
        // before use.
        assessmentData = (AnalyticGroupWiseTestAndStudent.Data) getIntent().getSerializableExtra("dataForAssessment");
    }

    @Override
    protected void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        recyclerView = (RecyclerView) findViewById(R.id.recyle_assessment_list);
        emptyLayout = (RelativeLayout) findViewById(R.id.txtEmptyAssessmentList);
        layoutManager = new LinearLayoutManager(this);
        emptyText = (TextView) findViewById(R.id.empty_data_assessment);
        recyclerView.setLayoutManager(layoutManager);
        addItemDivider(recyclerView, layoutManager);
    }

    @Override
    protected void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.group_assessment_list);
        }
        // A null data object, a null test list and an empty test list all lead to the same no_data
        // state.
        if (assessmentData != null && assessmentData.getTestList() != null && assessmentData.getTestList().size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // The adapter receives the whole data object, not just the test list, along with the
            // two flags and a final false.
            adapter = new AnalyticsAdapter(this, assessmentData, isForStudent, showHeader,false);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_data);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
        }
    }

    @Override
    protected void setupToolbar() {

    }
}
