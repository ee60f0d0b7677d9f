/*
 * Shows the question papers of one subject to an evaluator and keeps the evaluator's session time
 * reported to the server while the screen is visible. initViews reads the subject, the paper list,
 * the subject name and the session history id from the launching intent. setupListeners binds the
 * views that setupData and setupToolbar then fill and wire, so it has to run before them. Between
 * onResume and onPause a receiver shows broadcast timer text, and from onResume until onStop a
 * handler runnable calls saveSessionStop every 30 seconds. The end-session button makes the same
 * call once more and, on success, restarts at EvaluatorNevigationActivity with a cleared task.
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
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.evaluator.adapter.QuePapersAdapter;
import com.dalverix.studybuddy.evaluator.api.EvaluatorApi;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorDashboardFragment;
import com.dalverix.studybuddy.evaluator.model.EvaluatorDataModel;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.BroadcastService;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EvaluatorAssessmentListActivity extends BaseActivity {

    private RecyclerView assessmentList;
    private EvaluatorDataModel.BoardMedStdSub subjectInfo;
    private List<EvaluatorDataModel.QuePapers> papers;
    private TextView subjectView, mediumView, countView, boardView, emptyView,toolbarTimer;
    private QuePapersAdapter adapter;
    private CircleImageView profileImage;
    private Toolbar toolbar;
    private String subjectName;
    private TextView toolbarTitle;
    private ImageView endSessionButton;
    /**
     * Sent with every saveSessionStop call, so the periodic reports and the final stop all name
     * the same session. getSessionHistoryId also exposes it.
     */
    private String sessionHistoryId;
    /**
     * Created in initViews and bound to the looper of the thread that runs it. It must exist
     * before onResume posts pollRunnable.
     */
    private Handler handler;
    /**
     * Posted in onResume and removed in onStop. Each run posts itself again through
     * reportSessionTime, which keeps the 30-second cycle going.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            reportSessionTime();
        }
    };

    @Override
    public void initViews() {

        setScreenNameRes(R.string.ga_evaluator_assessment_list);
        handler = new Handler();

        // The extras "position" and "array" must hold Serializable values of these types.
        // setupData reads both without a check, so the launching screen has to supply them.
        subjectInfo = (EvaluatorDataModel.BoardMedStdSub) getIntent().getSerializableExtra("position");
        papers = (List<EvaluatorDataModel.QuePapers>) getIntent().getSerializableExtra("array");
        subjectName = getIntent().getStringExtra("subjectName");
        sessionHistoryId = getIntent().getStringExtra("EvaluationSessionHistoryId");
        serviceIntent = new Intent(this, BroadcastService.class);
    }

    @Override
    public void setupListeners() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTimer = (TextView) toolbar.findViewById(R.id.toolbar_timer);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        endSessionButton = (ImageView)  toolbar.findViewById(R.id.end_session);
        setSupportActionBar(toolbar);

        assessmentList = (RecyclerView) findViewById(R.id.recyclerView_assessmentlist);
        emptyView = (TextView) findViewById(R.id.txtEmpty);
        assessmentList.setLayoutManager(new LinearLayoutManager(this));

        subjectView = (TextView) findViewById(R.id.txt_subject);
        mediumView = (TextView) findViewById(R.id.txt_medium);
        boardView = (TextView) findViewById(R.id.txt_board);
        countView = (TextView) findViewById(R.id.txt_count);
        profileImage = (CircleImageView) findViewById(R.id.img);

    }

    @Override
    public void setupData() {

        toolbarTitle.setText(subjectName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        subjectView.setText(subjectInfo.getSubject());
        mediumView.setText(subjectInfo.getMedium());
        Picasso.with(this).load(subjectInfo.getSubThumb()).into(profileImage);
        // Board and standard share one line, so board "State" with standard "10" shows as "State -
        // 10".
        boardView.setText(subjectInfo.getBoard() + " - " + subjectInfo.getStandard());
        // Concatenating with "" turns the count into text. If getAnswersheets returns a number,
        // passing it bare would pick the resource-id overload of setText.
        countView.setText("" + subjectInfo.getAnswersheets());

        // An empty paper list hides the RecyclerView and shows the no-data text instead, and no
        // adapter is created.
        if (papers.size() == 0) {
            assessmentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.no_data);

        } else {

            assessmentList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter = new QuePapersAdapter(this, papers);
            assessmentList.setAdapter(adapter);
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_evaluator_assessment_list;
    }

    @Override
    public void setupToolbar() {

        // endSessionButton is found in setupListeners, so that method must run before this one.
        endSessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ( sessionTimer != null) {
                    sessionTimer.cancel();
                }
                // Resets the shared static flag on the dashboard fragment before the request is
                // sent, so it stays reset even if the stop later fails.
                EvaluatorDashboardFragment.dashboardRefreshing = false;

                final ProgressDialog dialog = ProgressDialog.show(EvaluatorAssessmentListActivity.this, "", getString(R.string.loading));
                // Index 0 is sent as the session date and index 1 as the time. Both come from one
                // call, so they describe the same instant.
                final String[] timestamp = formatTimeParts(System.currentTimeMillis());

                final String timeDate = timestamp[1];
                final String sessionDate = timestamp[0];

                new EvaluatorApi(EvaluatorAssessmentListActivity.this).saveSessionStop(userId, userType, AppUtility.formatTimestamp(serverTimeOffset),
                        sessionDate, timeDate, sessionHistoryId,
                        (response) -> {
                            // The dialog closes whatever the status. A failed stop leaves the user
                            // on this screen with sessionTimer already cancelled.
                            dialog.dismiss();
                            if (response.status == 1) {

                                Intent intent = new Intent(EvaluatorAssessmentListActivity.this, EvaluatorNevigationActivity.class);
                                // NEW_TASK together with CLEAR_TASK discards the whole back stack,
                                // this screen included, so Back cannot return into the ended
                                // session.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Log.e("somthing went wrong", "somthing went wrong");
                            }
                        });

            }
        });

    }

    /**
     * When a screen started from here returns RESULT_OK, the same result is passed up and this
     * screen closes. A chain of screens that all do this unwinds in one step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every item of the shared menu is hidden; the end-session control is the ImageView in the
        // toolbar layout instead.
        getMenuInflater().inflate(R.menu.menu_logout, menu);
        menu.findItem(R.id.logout).setVisible(false);
        menu.findItem(R.id.end_session).setVisible(false);
        menu.findItem(R.id.clock_session).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!AppUtility.ensureInternet(this)) {
            return super.onOptionsItemSelected(item);
        }
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    public String getSessionHistoryId() {
        return sessionHistoryId;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        unregisterReceiver(counterReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(counterReceiver, new IntentFilter("com.websmithing.broadcasttest.displayevent"));
        // The first report comes 30 seconds after the screen resumes, and later ones are chained
        // from reportSessionTime.
        handler.postDelayed(pollRunnable, 30 * 1000);
    }

    // Reports the current session time to the server and schedules the next report.
    public void reportSessionTime() {

        final String[] timestamp = formatTimeParts(System.currentTimeMillis());
        final String timeDate = timestamp[1];
        final String sessionDate = timestamp[0];
        // Uses the same saveSessionStop request as ending the session, but shows no dialog and
        // only logs the response.
        new EvaluatorApi(EvaluatorAssessmentListActivity.this).saveSessionStop(userId, userType,
                AppUtility.formatTimestamp(serverTimeOffset), sessionDate, timeDate,
                sessionHistoryId,
                (response) -> {

                    if (response.status == 1) {
                        Log.e("Done", response.message);

                    } else {
                        Log.e("somthing went wrong", "somthing went wrong");
                    }
                });
        // The next run is scheduled right after the request is sent, not when the server answers,
        // so network delay does not stretch the 30-second spacing. Only removeCallbacks in onStop
        // ends the chain.
        handler.postDelayed(pollRunnable, 30 * 1000);
    }

    //---------------------counter--------------
    private Intent serviceIntent;
    /**
     * Receives broadcasts on the action registered in onResume and hands each one to updateTimer.
     */
    private BroadcastReceiver counterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTimer(intent);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the pending runnable breaks the self-posting chain. The next onResume starts it
        // again after a fresh 30-second delay.
        handler.removeCallbacks(pollRunnable);
    }

    private void updateTimer(Intent intent) {

        String counter = intent.getStringExtra("counter");
        String counter2 = intent.getStringExtra("time");
        Log.d("System out", "Counter : In side of Evalutor Subject : " + counter);
        Log.d("System out", "Time : " + counter2);

        // Only the "counter" extra is shown; "time" is just logged. A missing extra yields null,
        // which TextView shows as empty text.
        toolbarTimer.setText(counter);
    }

}
