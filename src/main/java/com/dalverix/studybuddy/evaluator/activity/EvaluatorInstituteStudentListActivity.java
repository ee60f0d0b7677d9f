/*
 * Lists the submissions for one question paper to an evaluator and keeps the evaluator's session
 * time reported while the screen is visible. initViews reads the paper name, exam type and session
 * history id from the intent, and setupListeners binds the views that setupData, setupToolbar and
 * loadSubmissions use later. On each resume, loadSubmissions fetches the submissions for the
 * intent's "qid", passes the ones that have an evaluation status to SubmissionsAdapter, and
 * finishes with RESULT_OK when the server returns none. A receiver updates the toolbar timer, a
 * runnable reports session time every 30 seconds until onStop, and the end-session button stops
 * the session.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.adapter.SubmissionsAdapter;
import com.dalverix.studybuddy.evaluator.api.EvaluatorApi;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorDashboardFragment;
import com.dalverix.studybuddy.evaluator.model.EvaluatorSubmissionsDataModel;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.BroadcastService;

import java.util.ArrayList;
import java.util.List;

public class EvaluatorInstituteStudentListActivity extends BaseActivity {

    private RecyclerView studentList;
    private TextView emptyView;
    private SubmissionsAdapter adapter;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView toolbarTimer;
    private LinearLayout dataLayout;
    private String queName;
    /**
     * Read from the intent with 0 as the default. Only the value 3 changes the filter that
     * loadSubmissions sends. The field is public, so code holding the activity can read it.
     */
    public int examType;
    private ImageView endSessionButton;

    private Handler handler;
    /**
     * Sent with every saveSessionStop call and exposed through getSessionHistoryId.
     */
    private String sessionHistoryId;
    /**
     * Posted in onResume and removed in onStop; each run posts itself again through
     * reportSessionTime.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            reportSessionTime();
        }
    };

    @Override
    public void initViews() {

        setScreenNameRes(R.string.ga_evaluator_students_list);
        handler = new Handler();

        queName = getIntent().getStringExtra("queName");
        examType = getIntent().getIntExtra("examType", 0);
        sessionHistoryId = getIntent().getStringExtra("EvaluationSessionHistoryId");

        serviceIntent = new Intent(this, BroadcastService.class);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logout, menu);
        menu.findItem(R.id.logout).setVisible(false);
        menu.findItem(R.id.end_session).setVisible(false);
        // All three items of the shared menu are hidden; ending the session goes through the
        // toolbar's own ImageView.
        menu.findItem(R.id.clock_session).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both branches return the base class result, so the connectivity check only decides which
        // of the two returns runs.
        if (!AppUtility.ensureInternet(this)) {
            return super.onOptionsItemSelected(item);
        }
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setupListeners() {

        emptyView = (TextView) findViewById(R.id.txtEmpty);
        dataLayout = (LinearLayout) findViewById(R.id.lnrData);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title goes on the toolbar before it becomes the action bar, and setupData later puts
        // the same text into the custom toolbarTitle view.
        toolbar.setTitle(queName);
        toolbarTimer = (TextView) toolbar.findViewById(R.id.toolbar_timer);
        endSessionButton = (ImageView) toolbar.findViewById(R.id.end_session);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        studentList = (RecyclerView) findViewById(R.id.recyclerView_studentlist);
        studentList.setLayoutManager(new LinearLayoutManager(this));
        // Declares that the list's own size does not depend on its contents, so item changes need
        // not re-measure the RecyclerView.
        studentList.setHasFixedSize(true);

    }

    @Override
    public void setupData() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setText(queName);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_evaluator_institute_student_list;
    }

    @Override
    public void setupToolbar() {

        // Same sequence as the subject screen: cancel sessionTimer, reset the dashboard flag, send
        // a final saveSessionStop, and on success clear the task and open
        // EvaluatorNevigationActivity.
        endSessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ( sessionTimer != null) {
                    sessionTimer.cancel();
                }
                // Reset before the request is sent, so it stays reset even when the stop fails.
                EvaluatorDashboardFragment.dashboardRefreshing = false;

                final ProgressDialog dialog = ProgressDialog.show(EvaluatorInstituteStudentListActivity.this, "", getString(R.string.loading));
                final String[] timestamp = formatTimeParts(System.currentTimeMillis());

                final String timeDate = timestamp[1];
                final String sessionDate = timestamp[0];

                new EvaluatorApi(EvaluatorInstituteStudentListActivity.this).saveSessionStop(userId, userType,
                        AppUtility.formatTimestamp(serverTimeOffset), sessionDate, timeDate, sessionHistoryId,
                        (response) -> {
                            // Dismissed whatever the status. On failure the user stays here with
                            // sessionTimer already cancelled.
                            dialog.dismiss();
                            if (response.status == 1) {

                                Intent intent = new Intent(EvaluatorInstituteStudentListActivity.this, EvaluatorNevigationActivity.class);
                                // Clearing the task removes this screen and those under it, so
                                // Back cannot reach the ended session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                            } else {
                                Log.e("somthing went wrong", "somthing went wrong");
                            }
                        });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than once at creation refreshes the list every time the screen comes
        // back to the front, for instance after a screen opened from here closes.
        loadSubmissions();

        // The first session report follows 30 seconds after resuming; reportSessionTime chains the
        // later ones.
        handler.postDelayed(pollRunnable, 30 * 1000);
        //------ initilaize broadcast--------
        registerReceiver(counterReceiver, new IntentFilter("com.websmithing.broadcasttest.displayevent"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        unregisterReceiver(counterReceiver);
    }

    // Loads the submissions of the question paper; an empty result closes the screen.
    private void loadSubmissions() {
        showLoading();

        int filter;
        // examType 3 requests filter 3. Every other type, including the default 0 when the extra
        // is missing, requests filter 0.
        if (examType == 3) {
            filter = 3;
        } else {
            filter = 0;
        }

        // "qid" defaults to 0 when the launching intent does not carry it.
        new EvaluatorApi(this).getSubmissions(userId, getIntent().getIntExtra("qid", 0), filter,
                (response) -> {
                    // The loading indicator is hidden before the status is checked, so it clears
                    // on success and on failure alike.
                    hideLoading();
                    if (response.status == 1) {

                        EvaluatorSubmissionsDataModel result = (EvaluatorSubmissionsDataModel) response.result;
                        try {
                            List<EvaluatorSubmissionsDataModel.Submissions> submissionsList = new ArrayList<>();

                            if (result.getData().getSubmissions() != null && result.getData().getSubmissions().size() != 0) {

                                for (int i = 0; i < result.getData().getSubmissions().size(); i++) {
                                    // Keeps only submissions whose evaluation status is set. Three
                                    // submissions with statuses set, null and set give a list of
                                    // two. If all are null, the adapter gets an empty list while
                                    // the list views stay visible.
                                    if (result.getData().getSubmissions().get(i).getEvaluationStatus() != null) {
                                        submissionsList.add(result.getData().getSubmissions().get(i));
                                    }
                                }

                                studentList.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                dataLayout.setVisibility(View.VISIBLE);
                                // The assessment's creator id is handed to the adapter as text.
                                adapter = new SubmissionsAdapter(this, submissionsList, "" + result.getData().getAssessment().getCreatedBy());
                                studentList.setAdapter(adapter);

                            } else {

                                // An empty list sets RESULT_OK and closes the screen, so a caller
                                // that finishes on RESULT_OK, as
                                // EvaluatorAssessmentListActivity.onActivityResult does, closes
                                // too. The view changes below still run before the finish takes
                                // effect.
                                if (result.getData().getSubmissions().size() == 0){
                                    setResult(RESULT_OK);
                                    finish();
                                }
                                studentList.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                dataLayout.setVisibility(View.GONE);

                            }
                        } catch (Exception e) {
                            // Any exception while reading the result is only printed, and the
                            // views keep whatever state they had.
                            e.printStackTrace();
                        }
                    } else {

                        // A status other than 1 switches to the empty state before the message is
                        // shown.
                        studentList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        dataLayout.setVisibility(View.GONE);

                        // A message equal to the localized no-internet text gets the dedicated
                        // notice on emptyView. Any other message, null included, goes to
                        // showMessage.
                        if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                            AppUtility.showNoInternet(emptyView);
                        } else {
                            showMessage(response.message);
                        }
                    }

                });
    }

    //----counter...
    private Intent serviceIntent;
    /**
     * Receives broadcasts on the action registered in onResume and passes each one to updateTimer.
     */
    private BroadcastReceiver counterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTimer(intent);
        }
    };


    // Reports the current session time to the server and schedules the next report.
    public void reportSessionTime() {
        final String[] timestamp = formatTimeParts(System.currentTimeMillis());
        final String timeDate = timestamp[1];
        final String sessionDate = timestamp[0];
        // Same request as ending the session, but with no dialog, and the response is only logged.
        new EvaluatorApi(EvaluatorInstituteStudentListActivity.this).saveSessionStop(userId, userType,
                AppUtility.formatTimestamp(serverTimeOffset), sessionDate, timeDate, sessionHistoryId,

                (response) -> {

                    if (response.status == 1) {
                        Log.e("Done", response.message);

                    } else {
                        Log.e("somthing went wrong", "somthing went wrong");
                    }
                });
        // Scheduled as soon as the request is sent, so reports stay 30 seconds apart whatever the
        // network delay. Only onStop ends the chain.
        handler.postDelayed(pollRunnable, 30 * 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending runnable breaks the chain; the next onResume restarts it.
        handler.removeCallbacks(pollRunnable);
    }

    public String getSessionHistoryId() {
        return sessionHistoryId;
    }

    private void updateTimer(Intent intent) {

        String counter = intent.getStringExtra("counter");
        String counter2 = intent.getStringExtra("time");
        Log.d("System out", "Counter : In side of Evalutor Subject : " + counter);
        Log.d("System out", "Time : " + counter2);

        // Only the "counter" extra reaches the toolbar, and "time" is just logged. A missing extra
        // yields null, which TextView shows as empty text.
        toolbarTimer.setText(counter);
    }
}
