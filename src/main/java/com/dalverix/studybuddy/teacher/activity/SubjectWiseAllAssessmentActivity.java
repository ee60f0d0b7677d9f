/*
 * Shows the full assessment list for one subject, using the data object and flag that the
 * dashboard put in the launching Intent; it sends no network request of its own. initViews reads
 * the extras, setupListeners binds the list, and setupData shows either the list or the empty
 * view.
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
import com.dalverix.studybuddy.teacher.adapter.AssessmentAdapter;
import com.dalverix.studybuddy.teacher.model.AnalyticsAssessmentData;

public class SubjectWiseAllAssessmentActivity extends BaseActivity {
    private RecyclerView assessmentRecycler;
    private RelativeLayout emptyContainer;
    private TextView emptyText;
    private AssessmentAdapter assessmentAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Always true here; the adapter receives it in the position where the dashboard preview passes
     * false.
     */
    private boolean isFullList = true;
    private boolean isForAssessment;
    private AnalyticsAssessmentData.Data assessmentData;


    @Override
    protected void initViews() {
        // Defaults to false when the extra is missing; the dashboard's assessment "more" button
        // always sends true.
        isForAssessment = getIntent().getBooleanExtra("isForAssessment", false);
        // Null when no data extra was sent, which setupData treats as an empty list.
        assessmentData = (AnalyticsAssessmentData.Data) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void setupListeners() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        assessmentRecycler = (RecyclerView) findViewById(R.id.recyle_assessment_list);
        emptyContainer = (RelativeLayout) findViewById(R.id.txtEmptyAssessmentList);
        emptyText = (TextView) findViewById(R.id.empty_data_assessment);
        layoutManager = new LinearLayoutManager(this);
        assessmentRecycler.setLayoutManager(layoutManager);
        addItemDivider(assessmentRecycler, layoutManager);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void setupData() {
        // Set up the toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.assessment_list);
        }

        // Only the assessment entries are counted, whatever value isForAssessment holds.
        if (assessmentData != null && assessmentData.getAssessmentInfo().size() != 0) {
            assessmentRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            assessmentAdapter = new AssessmentAdapter(this, assessmentData, isForAssessment, isFullList);
            assessmentRecycler.setAdapter(assessmentAdapter);
            assessmentAdapter.notifyDataSetChanged();
        } else {
            assessmentRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_data);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
        }

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subject_wise_all_assessment;
    }


    @Override
    protected void setupToolbar() {
    }
}
