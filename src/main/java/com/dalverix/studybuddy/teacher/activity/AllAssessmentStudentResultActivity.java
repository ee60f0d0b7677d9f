/*
 * Shows the per-student results of an assessment from a serialized "dataStudent" extra; no request
 * is made. initViews also reads the assessment id and exam type, which stay public on the
 * activity. setupListeners prepares the RecyclerView with dividers and the empty-state views.
 * setupData fills the list through StudentResultAdapter or shows the no-data layout.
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
import com.dalverix.studybuddy.teacher.adapter.StudentResultAdapter;
import com.dalverix.studybuddy.teacher.model.AnayticsStudentResultInfo;

public class AllAssessmentStudentResultActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StudentResultAdapter adapter;
    /**
     * Stays null when the intent lacks the "dataStudent" extra.
     */
    private AnayticsStudentResultInfo data;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * Null when the "examType" extra is absent.
     */
    public String examType;
    /**
     * Left at 0 when the "assessmentId" extra is absent.
     */
    public int assessmentId;

    @Override
    protected void initViews() {
        if (getIntent().hasExtra("dataStudent")) {
            data = (AnayticsStudentResultInfo) getIntent().getSerializableExtra("dataStudent");
        }

        if (getIntent().hasExtra("assessmentId"))
            assessmentId = getIntent().getIntExtra("assessmentId", 0);

        if (getIntent().hasExtra("examType"))
            examType = getIntent().getStringExtra("examType");
    }

    @Override
    protected void setupListeners() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyle_student_list);
        emptyLayout = (RelativeLayout) findViewById(R.id.txtStudentList);
        emptyText = (TextView) findViewById(R.id.empty_data_student);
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
            getSupportActionBar().setTitle(R.string.student_list);
        }
        // Null data, a null inner list and an empty list all fall through to the empty state.
        if (data != null && data.getData() != null && data.getData().size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter = new StudentResultAdapter(this, data.getData(), true);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {

            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // The empty text is made visible explicitly along with its parent layout before its
            // text and top icon are set.
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_data);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_all_assessment_student_result;
    }
}
