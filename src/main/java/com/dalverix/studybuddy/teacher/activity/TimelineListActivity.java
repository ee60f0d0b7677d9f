/*
 * Lists the submissions of one assessment. The adapter is created in initViews over the items
 * list, attached in setupData, and then loadSubmissions refills that same list and notifies the
 * adapter. The response decides which of two views is visible: the lnrData container holding the
 * list, or the txtEmpty text view used for empty results and errors. The assessment id comes from
 * the int "id" extra, and "examType" is passed to both the adapter and the request.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.adapter.AssessmentTimelineAdapter;
import com.dalverix.studybuddy.teacher.model.EvaluateData;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class TimelineListActivity extends BaseActivity {

    private QuestionPaperService teacherService;
    private AssessmentTimelineAdapter adapter;
    /**
     * Shared by reference with the adapter, so it must be changed in place with clear and addAll
     * rather than replaced.
     */
    private List<EvaluateData.Submissions> items;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private String examType;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_assessment_timeline;
    }

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_timeline_list);
        teacherService = new QuestionPaperService(this);

        items = new ArrayList<>();

        // Without the extra, examType stays null and is handed to the adapter and the service as
        // null.
        if (getIntent().hasExtra("examType")) {
            examType = getIntent().getStringExtra("examType");
        }

        adapter = new AssessmentTimelineAdapter(this, items, examType);
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = (TextView) findViewById(R.id.txtEmpty);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list container stays visible while the first response is awaited.
        findViewById(R.id.lnrData).setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_timeline);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        recyclerView.setAdapter(adapter);

        loadSubmissions();
    }

    private void loadSubmissions() {
        showLoading();

        // A missing "id" extra gives 0. The value is sent as text, so 15 becomes "15", as the
        // first argument of getSubmissions.
        int assessmentId = getIntent().getIntExtra("id", 0);
        String userId = assessmentId + "";

        teacherService.getSubmissions(userId, examType, apiResponse -> {
            hideLoading();

            if (apiResponse.status == 1 && apiResponse.result != null) {
                EvaluateData e = (EvaluateData) apiResponse.result;
                items.clear();
                items.addAll(e.getData().getSubmissions());

                // A successful but empty result swaps the list for the no_data text, drawn with
                // the no_data image above it.
                if (items.size() == 0) {
                    findViewById(R.id.lnrData).setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.no_data);
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                } else {
                    findViewById(R.id.lnrData).setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            } else {
                findViewById(R.id.lnrData).setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                if (apiResponse.message != null && apiResponse.message.equals(getString(R.string.no_internet_connection))) {
                    AppUtility.showNoInternet(emptyView);
                } else {
                    showMessage(apiResponse.message);
                }
            }

        });
    }
}
