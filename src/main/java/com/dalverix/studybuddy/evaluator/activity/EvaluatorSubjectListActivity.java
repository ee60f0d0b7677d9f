/*
 * Shows the subject entries of one evaluator data record handed in by the launching screen, and
 * opens the assessment list for a chosen entry along with the question papers that match it. While
 * the screen is resumed, it reports session time to the server every 30 seconds through
 * EvaluatorApi.saveSessionStop, and a broadcast receiver copies a counter string into the toolbar
 * timer. The end-session button stops the shared session timer and posts a final stop. On success
 * it restarts the evaluator navigation screen in a cleared task. A RESULT_OK coming back from the
 * assessment list is passed on to this screen's caller.
 */
package com.dalverix.studybuddy.evaluator.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.adapter.EvaluatorSubjectListAdapter;
import com.dalverix.studybuddy.evaluator.api.EvaluatorApi;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorDashboardFragment;
import com.dalverix.studybuddy.evaluator.model.EvaluatorDataModel;
import com.dalverix.studybuddy.utils.AppConstants;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.BroadcastService;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EvaluatorSubjectListActivity extends BaseActivity {
    private RecyclerView subjectList;
    private TextView emptyView;
    private Handler handler;
    /**
     * Comes from the "position" extra. setupData feeds its getBoardMedStdSub list to the adapter,
     * and openAssessmentList reads both of its lists again.
     */
    private EvaluatorDataModel.Data subjectData;
    private EvaluatorSubjectListAdapter adapter;
    /**
     * Both are read from intent extras and are null when an extra is absent. sessionHistoryId goes
     * out with every session-stop request and to the assessment list.
     */
    private String instituteName, sessionHistoryId;


    private Toolbar toolbar;
    private TextView timerText, titleText;
    private ImageView endSessionButton;
    private Intent serviceIntent;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_evaluator_subject_list;
    }

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_evaluator_subjects_list);
        handler = new Handler();
        // The "position" extra carries a whole Data object, not an index; a missing extra leaves
        // subjectData null.
        subjectData = (EvaluatorDataModel.Data) getIntent().getSerializableExtra("position");
        instituteName = getIntent().getStringExtra("instituteName");
        sessionHistoryId = getIntent().getStringExtra("EvaluationSessionHistoryId");
        serviceIntent = new Intent(this, BroadcastService.class);
    }

    @Override
    public void setupListeners() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        timerText = (TextView) toolbar.findViewById(R.id.toolbar_timer);
        titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        endSessionButton = (ImageView) toolbar.findViewById(R.id.end_session);
        setSupportActionBar(toolbar);

        subjectList = (RecyclerView) findViewById(R.id.recyclerView_subjectlist);
        emptyView = (TextView) findViewById(R.id.txtEmpty);

        subjectList.setLayoutManager(new LinearLayoutManager(EvaluatorSubjectListActivity.this));
    }

    @Override
    public void setupData() {
        // The title goes to both the custom toolbar TextView and the action bar, but only once
        // setSupportActionBar in setupListeners has installed the toolbar.
        if (getSupportActionBar() != null) {
            titleText.setText(instituteName);
            getSupportActionBar().setTitle(instituteName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // An empty subject list swaps the RecyclerView for the empty-state text, and no adapter is
        // created.
        if (subjectData.getBoardMedStdSub().size() == 0) {
            subjectList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.no_data);
        } else {
            subjectList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            adapter = new EvaluatorSubjectListAdapter(EvaluatorSubjectListActivity.this, subjectData.getBoardMedStdSub());
            subjectList.setAdapter(adapter);
        }

    }

    @Override
    public void setupToolbar() {
        // Needs endSessionButton, which setupListeners looks up. Before the stop request goes out,
        // the click cancels the static timer held by BaseActivity and sets the static
        // EvaluatorDashboardFragment.dashboardRefreshing flag to false.
        endSessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.sessionTimer != null) {
                    BaseActivity.sessionTimer.cancel();
                }
                EvaluatorDashboardFragment.dashboardRefreshing = false;
                final ProgressDialog progressDialog = ProgressDialog.show(EvaluatorSubjectListActivity.this, "", getString(R.string.loading));
                // Element 0 of formatTimeParts is sent as the stop time and element 1 as the time
                // difference. The start-time field gets AppUtility.formatTimestamp of the shared
                // server time offset.
                String[] times = formatTimeParts(System.currentTimeMillis());
                String timeSpent = times[1];
                String currentTime = times[0];
                new EvaluatorApi(EvaluatorSubjectListActivity.this).saveSessionStop(userId, userType, AppUtility.formatTimestamp(BaseActivity.serverTimeOffset), currentTime, timeSpent, sessionHistoryId, response -> handleSubjectResponse(progressDialog, response));
            }

            // The dialog is dismissed before the status is checked, so it closes on failure too.
            // Status 1 starts the navigation screen with NEW_TASK and CLEAR_TASK, which removes
            // this activity and the rest of the back stack. Any other status only logs and leaves
            // the user here.
            private void handleSubjectResponse(ProgressDialog progressDialog, ApiResponse response) {

                progressDialog.dismiss();
                if (response.status == 1) {
                    Intent intent = new Intent(EvaluatorSubjectListActivity.this, EvaluatorNevigationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Log.e("somthing went wrong", "somthing went wrong");
                }
            }
        });
    }

    /**
     * Returns without doing anything when AppUtility.ensureInternet reports no connection.
     * position indexes getBoardMedStdSub, so it must lie in 0..size-1.
     */
    public void openAssessmentList(int position) {
        if (!AppUtility.ensureInternet(this)) {
            return;
        }
        Intent intent = new Intent(EvaluatorSubjectListActivity.this, EvaluatorAssessmentListActivity.class);
        intent.putExtra("position", (Serializable) subjectData.getBoardMedStdSub().get(position));
        intent.putExtra("EvaluationSessionHistoryId", sessionHistoryId);
        // Collect the question papers of the chosen board, medium, standard and subject
        List<EvaluatorDataModel.QuePapers> list = new ArrayList<>();
        // A paper is kept only when all four ids equal the chosen entry's. With an entry of board
        // 2, medium 1, standard 10 and subject 5, a paper with subject 6 is dropped. An empty list
        // is still sent.
        for (int i = 0; i < subjectData.getQuePapers().size(); i++) {
            if (subjectData.getQuePapers().get(i).getBoardId() == subjectData.getBoardMedStdSub().get(position).getBoardId() &&
                    subjectData.getQuePapers().get(i).getMediumId() == subjectData.getBoardMedStdSub().get(position).getMediumId() &&
                    subjectData.getQuePapers().get(i).getStandardId() == subjectData.getBoardMedStdSub().get(position).getStandardId() &&
                    subjectData.getQuePapers().get(i).getSubjectId() == subjectData.getBoardMedStdSub().get(position).getSubjectId()) {
                list.add(subjectData.getQuePapers().get(i));
            }
        }
        intent.putExtra("array", (Serializable) list);
        intent.putExtra("subjectName", subjectData.getBoardMedStdSub().get(position).getSubject());
        startActivityForResult(intent, AppConstants.ASSESSMENT_REQUEST);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_logout, menu);
        // The shared logout menu is inflated with all three of its items hidden, which leaves the
        // toolbar ImageView as the visible end-session control.
        menu.findItem(R.id.logout).setVisible(false);
        menu.findItem(R.id.end_session).setVisible(false);
        menu.findItem(R.id.clock_session).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both paths end in the same super call, since the logout case does nothing here.
        if (!AppUtility.ensureInternet(this)) {
            return super.onOptionsItemSelected(item);
        }
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.logout:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the reporting cycle. reportSessionTime reposts refreshRunnable on every run, so
        // reporting continues until onStop removes the pending callback. The receiver is
        // unregistered in onPause, so timer updates arrive only while the screen is resumed.
        handler.postDelayed(refreshRunnable, 30000L);
        registerReceiver(counterReceiver, new IntentFilter("com.websmithing.broadcasttest.displayevent"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(counterReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(refreshRunnable);

    }

    // Saves the current session state and schedules the next run
    public void reportSessionTime() {
        // Sends the same fields as the end-session request, but it neither cancels the timer nor
        // leaves the screen, and the reply is only logged.
        String[] times = formatTimeParts(System.currentTimeMillis());
        String timeSpent = times[1];
        String currentTime = times[0];
        new EvaluatorApi(this).saveSessionStop(userId, userType, AppUtility.formatTimestamp(serverTimeOffset), currentTime, timeSpent, sessionHistoryId, response -> onSessionTimeReported(response));
        handler.postDelayed(refreshRunnable, 30000L);
    }

    /**
     * Status 1 logs the server message; any other status logs a fixed text.
     */
    private static void onSessionTimeReported(ApiResponse response) {
        if (response.status == 1) {
            Log.e("Done", response.message);
        } else {
            Log.e("somthing went wrong", "somthing went wrong");
        }
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {

            reportSessionTime();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the requestCode, is passed upward and closes this screen, so a
        // completed assessment flow unwinds through here as well.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private BroadcastReceiver counterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTimer(intent);
        }
    };

    private void updateTimer(Intent intent) {
        // Only the counter extra reaches the toolbar, while time is just logged. A missing counter
        // passes null to setText, which shows empty text.
        String counter = intent.getStringExtra("counter");
        String time = intent.getStringExtra("time");
        Log.d("System out", "Counter : In side of Evalutor Subject : " + counter);
        Log.d("System out", "Time : " + time);
        timerText.setText(counter);
    }
}
