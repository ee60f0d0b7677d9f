/*
 * Shows the students in a serialized "data" extra as a divided list, or a "no data" placeholder
 * when the list is null or empty. initViews reads the extras, setupListeners finds the views and
 * sets up the recycler, and setupData chooses between the list and the placeholder. setupData
 * needs both earlier hooks to have run.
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

public class SubjectWiseAllStudentActivity extends BaseActivity {

    private RecyclerView recyclerView ;
    private RelativeLayout emptyLayout ;
    private TextView emptyText ;
    private LinearLayoutManager layoutManager ;
    private AssessmentAdapter adapter ;
    private AnalyticsAssessmentData.Data data ;
    /**
     * Read from the "isForAssessment" extra, false when absent, and passed straight to the
     * adapter.
     */
    private boolean isForAssessment ;
    /**
     * Never changed in this class, so the adapter always receives true.
     */
    private boolean showAll = true;

    @Override
    protected void initViews() {
        isForAssessment = getIntent().getBooleanExtra("isForAssessment", false);
        // Read without a hasExtra check, and setupData calls data.getStudentList() without a null
        // test, so this screen expects the extra to be present.
        data = (AnalyticsAssessmentData.Data ) getIntent().getSerializableExtra("data");
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subject_wise_all_student;
    }

    @Override
    protected void setupToolbar() {

    }

    @Override
    protected void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        recyclerView = findViewById(R.id.recyle_student_list);
        emptyLayout = findViewById(R.id.txtStudentList);
        emptyText = findViewById(R.id.empty_data_student);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        addItemDivider(recyclerView,layoutManager);
    }

    @Override
    protected void setupData() {
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.student_list);
        }

        if (data.getStudentList() != null && data.getStudentList().size() != 0 ) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // The adapter gets the whole data object rather than only the student list, along with
            // both flags.
            adapter =  new AssessmentAdapter(SubjectWiseAllStudentActivity.this,data,isForAssessment,showAll);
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
}
