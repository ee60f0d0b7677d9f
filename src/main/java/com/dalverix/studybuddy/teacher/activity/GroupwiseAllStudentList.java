/*
 * Lists a group's students from a data object passed in the intent, with no network call. A
 * non-empty student list goes into an AnalyticsAdapter, and a null or empty one shows an
 * empty-state message. It works like the assessment list screen but reads the dataForStudent extra
 * and uses its own layout and view ids.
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

public class GroupwiseAllStudentList extends BaseActivity {

    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private LinearLayoutManager layoutManager;
    private AnalyticGroupWiseTestAndStudent.Data studentData;
    private AnalyticsAdapter adapter;
    /**
     * showHeader stays true for the life of the screen; isForStudent comes from the intent,
     * defaults to false, and both go to the adapter unchanged.
     */
    private boolean isForStudent, showHeader = true;

    @Override
    protected int getLayoutResource() {
        return R.layout.group_wise_all_student;
    }

    @Override
    protected void initViews() {
        isForStudent = getIntent().getBooleanExtra("isForStudent", false);
        // This extra is required, because setupData reads it without a null check.
        studentData = (AnalyticGroupWiseTestAndStudent.Data) getIntent().getSerializableExtra("dataForStudent");
    }

    @Override
    protected void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        recyclerView = (RecyclerView) findViewById(R.id.recyle_student_list);
        emptyLayout = (RelativeLayout) findViewById(R.id.txtEmptyStudentList);
        emptyText = (TextView) findViewById(R.id.empty_data_student);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        addItemDivider(recyclerView, layoutManager);

    }

    @Override
    protected void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.student_list);
        }
        // A null student list and a list of size zero both fall to the no_data state.
        if (studentData.getStudentList() != null && studentData.getStudentList().size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // The adapter receives the whole data object rather than only the student list, with a
            // final argument of false.
            adapter = new AnalyticsAdapter(this, studentData, isForStudent, showHeader,false);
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
