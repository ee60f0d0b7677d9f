/*
 * Shows the evaluator's re-evaluation list in a RecyclerView and reloads it from EvaluatorApi
 * every time the screen resumes. Each load shows a ProgressDialog that is also remembered in
 * loadingDialog. The callback drops the response if its dialog is no longer showing, and onDestroy
 * dismisses the dialog, so a response arriving after teardown leaves the views alone. Success with
 * items fills a new adapter; an empty result or a failure shows the empty layout with a message.
 */
package com.dalverix.studybuddy.evaluator.activity;

import android.app.ProgressDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.adapter.EvaluatorReEvaluateListAdapter;
import com.dalverix.studybuddy.evaluator.api.EvaluatorApi;
import com.dalverix.studybuddy.evaluator.model.EvaluatorReEvaluateListDataModel;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class EvaluatorReEvaluateActivty extends BaseActivity {
    private RecyclerView reEvaluateList;
    private Toolbar toolbar;
    private EvaluatorReEvaluateListAdapter reEvaluateAdapter;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * Dialog of the latest load, so onDestroy can dismiss whatever is still on screen.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_evalauator_revaluate_list;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setupListeners() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        reEvaluateList = (RecyclerView) findViewById(R.id.re_evaluate_student);
        emptyLayout = (RelativeLayout) findViewById(R.id.txtEmpty);
        emptyText = (TextView) findViewById(R.id.empty_data);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.re_evaluate);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        reEvaluateList.setLayoutManager(layoutManager);
        // list items divider to recyclerView list item
        DividerItemDecoration itemDecoration = new DividerItemDecoration(reEvaluateList.getContext(),
                new LinearLayoutManager(this).getOrientation());
        reEvaluateList.addItemDecoration(itemDecoration);
    }

    @Override
    protected void setupData() {

    }

    @Override
    protected void setupToolbar() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in setupData refreshes the list each time the screen returns to
        // the foreground.
        loadReEvaluations();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before the activity goes away avoids a leaked window; clearing the
        // field drops the reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        super.onDestroy();
    }

    private void loadReEvaluations() {
        final ProgressDialog progressDialog;
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        loadingDialog = progressDialog;
        new EvaluatorApi(EvaluatorReEvaluateActivty.this).getReEvaluations(userId, response -> {
            onReEvaluationsLoaded(progressDialog, response);

        });
    }

    private void onReEvaluationsLoaded(ProgressDialog progressDialog, ApiResponse response) {
        // A dialog no longer showing has already been dismissed, for example by onDestroy, so the
        // response is ignored.
        if (!progressDialog.isShowing()) {
            return;
        }
        progressDialog.dismiss();
        if (response.status == 1 && response.result != null) {
            final EvaluatorReEvaluateListDataModel evaluatorReEvaluateListDataModel = (EvaluatorReEvaluateListDataModel) response.result;
            if (evaluatorReEvaluateListDataModel.getData() != null && evaluatorReEvaluateListDataModel.getData().size() != 0) {
                reEvaluateList.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                // A new adapter is created for each load, so the list mirrors the latest response.
                reEvaluateAdapter = new EvaluatorReEvaluateListAdapter(this, evaluatorReEvaluateListDataModel.getData());
                reEvaluateList.setAdapter(reEvaluateAdapter);
                reEvaluateAdapter.notifyDataSetChanged();
            } else {
                reEvaluateList.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.no_data_found);
                emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
            }
        } else {
            reEvaluateList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            // A failure carrying the no-internet message gets the dedicated no-internet display;
            // any other message goes to showMessage.
            if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyText);
            } else {
                showMessage(response.message);
            }
        }
    }

}
