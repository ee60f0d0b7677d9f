/*
 * Lists the most committed errors of an assessment from data handed over in the "data" intent
 * extra, without fetching anything. setupListeners sets up the RecyclerView with dividers and the
 * empty-state views. setupData binds an AssessmentErrorAdapter to the whole data object, then
 * chooses between the list and the empty layout by the size of its error-info list.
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
import com.dalverix.studybuddy.teacher.adapter.AssessmentErrorAdapter;
import com.dalverix.studybuddy.teacher.model.AssessmentAnalyticsData;

public class AllAssessmentMostErrorsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AssessmentErrorAdapter adapter;
    /**
     * Stays null when the intent lacks the "data" extra.
     */
    private AssessmentAnalyticsData data;
    private RelativeLayout emptyLayout;
    private TextView emptyText;

    @Override
    protected void initViews() {
        if (getIntent().hasExtra("data")) {
            data = (AssessmentAnalyticsData) getIntent().getSerializableExtra("data");
        }
    }

    @Override
    protected void setupListeners() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyle_most_error);
        emptyLayout = (RelativeLayout) findViewById(R.id.txtEmptyMostError);
        emptyText = (TextView) findViewById(R.id.empty_most_error);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        addItemDivider(recyclerView, layoutManager);

    }

    @Override
    protected void setupToolbar() {

    }

    @Override
    protected void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.most_committed_errors);
        }
        adapter = new AssessmentErrorAdapter(this, data.getData(), true);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        // Emptiness is judged by getErrorInfo(): the list shows only when data, its inner data and
        // that list are all non-null and the list has at least one entry.
        if (data != null && data.getData() != null && data.getData().getErrorInfo() != null && data.getData().getErrorInfo().size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // The adapter still receives the whole getData() object, not just the error list that
            // was checked.
            adapter = new AssessmentErrorAdapter(this, data.getData(), true);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {

            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Only the text and its top icon are set here; the empty text's own visibility is left
            // as the layout defines it.
            emptyText.setText(R.string.no_data);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_all_most_commited_error;
    }
}
