/*
 * Shows a chapter-performance list passed in by the launching intent, with no network call.
 * initViews reads the serialized "dataChapter" extra, and setupListeners finds the views and gives
 * the RecyclerView a vertical layout with dividers. setupData then either fills the list through
 * ChapterPerformanceAdapter or swaps it for an empty-state layout.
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
import com.dalverix.studybuddy.teacher.adapter.ChapterPerformanceAdapter;
import com.dalverix.studybuddy.teacher.model.AnalyticsChapterPerformance;

public class AllAssessmentChapterPerformance extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ChapterPerformanceAdapter adapter;
    /**
     * Stays null when the intent lacks the "dataChapter" extra.
     */
    private AnalyticsChapterPerformance data;
    private RelativeLayout emptyLayout;
    private TextView emptyText;

    @Override
    protected void initViews() {
        if (getIntent().hasExtra("dataChapter")) {
            data = (AnalyticsChapterPerformance) getIntent().getSerializableExtra("dataChapter");
        }
    }

    @Override
    protected void setupListeners() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyle_chp_performance);
        emptyLayout = (RelativeLayout) findViewById(R.id.txtChpPerformance);
        emptyText = (TextView) findViewById(R.id.empty_chp_performance);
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
            getSupportActionBar().setTitle(R.string.chapter_performance);
        }
        // A null list and a zero-length list both lead to the empty state; otherwise the list is
        // visible and the empty layout is gone, so exactly one of the two shows.
        if (data.getData() != null && data.getData().size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter = new ChapterPerformanceAdapter(this, data.getData(), true);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {

            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // The empty text is made visible explicitly along with its parent layout before its
            // text and icon are set.
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_data);
            // Puts the no-data icon above the text; the three nulls leave the start, end and
            // bottom drawables empty.
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_all_assessment_chapter_performance;
    }
}
