/*
 * Shows the groups carried by a serialized "data" extra as a divided vertical list, or a "no data"
 * placeholder when there are none. The base class hooks split the work: initViews reads the extra,
 * setupListeners looks up the views and attaches the layout manager, and setupData fills the list
 * or the placeholder. setupData uses both the field and the views, so it must run after the other
 * two hooks.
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
import com.dalverix.studybuddy.teacher.adapter.SubjectWiseGroupAdapter;
import com.dalverix.studybuddy.teacher.model.AnalyticsSubjectWiseData;

public class SubjectWiseAllGroupList extends BaseActivity {

    private RelativeLayout emptyGroupLayout;
    private TextView emptyText;
    private  SubjectWiseGroupAdapter adapter ;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null unless the intent carries a "data" extra.
     */
    private AnalyticsSubjectWiseData.Data data;
    @Override
    protected void initViews() {
        // Without the "data" extra the field stays null, and setupData shows the placeholder.
        if (getIntent().hasExtra("data"))
        data = (AnalyticsSubjectWiseData.Data) getIntent().getSerializableExtra("data");
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subject_wise_all_group;
    }

    @Override
    protected void setupToolbar() {

    }

    @Override
    protected void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        recyclerView = findViewById(R.id.recyle_group_list);
        emptyGroupLayout = findViewById(R.id.txtEmptyGroupList);
        emptyText = findViewById(R.id.empty_data_top_student);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        addItemDivider(recyclerView,layoutManager);
    }

    @Override
    protected void setupData() {
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.group_list);
        }

        // Three cases lead to the placeholder: no extra (null data), a null group list, or an
        // empty one. Only a list with at least one entry gets an adapter.
        if (data != null && data.getGroupListOfSubject() != null && data.getGroupListOfSubject().size() != 0 ) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyGroupLayout.setVisibility(View.GONE);
            // The adapter gets the group list directly, not the whole data object.
            adapter =  new SubjectWiseGroupAdapter(SubjectWiseAllGroupList.this,data.getGroupListOfSubject(),true);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyGroupLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_data);
            // Puts the "no data" image above the text. The other three positions are null, so they
            // stay blank.
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
        }
    }
}
