/*
 * Lists, in a three-column grid, the institutes that have question papers during an evaluation
 * session, and keeps that session reported to the server. On creation it reads the session id from
 * its arguments and schedules a poll. Every 30 seconds the poll posts a session stop with the
 * current date and time, the session start time and the session id, then schedules itself again.
 * While attached, it runs BroadcastService and shows each broadcast counter in the host's timer
 * text. An empty institute list cancels the shared session timer and retries after 60 seconds. The
 * end-session icon posts a final stop and swaps the dashboard back in, and onDestroy removes both
 * pending callbacks.
 */
package com.dalverix.studybuddy.evaluator.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.adapter.InstituteAdapter;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.evaluator.api.EvaluatorApi;
import com.dalverix.studybuddy.evaluator.model.EvaluatorDataModel;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.BroadcastService;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

public class EvaluatorInstituteListFragment extends BaseFragment {

    private InstituteAdapter instituteAdapter;
    private TextView txtEmpty;
    private RecyclerView recyclerviewInstituteList;
    /**
     * Id of the evaluation session started on the dashboard, sent with every session stop and
     * poll.
     */
    private String evaluation_session_id;
    private EvaluatorApi api;
    /**
     * reloadHandler schedules the 60-second retry of an empty institute list, and pollHandler
     * schedules the 30-second session poll.
     */
    private Handler reloadHandler, pollHandler;
    private Intent serviceIntent;

    @Override
    public void initData() {
        Bundle bundle = this.getArguments();
        reloadHandler = new Handler();
        pollHandler = new Handler();
        // The first poll runs 30 seconds after initData. Each poll then schedules the next one, as
        // long as the fragment still has an activity.
        pollHandler.postDelayed(pollRunnable, 30000L);

        if (bundle != null) {
            // "1" is used only when the bundle lacks the key. Without any arguments the id stays
            // null.
            evaluation_session_id = bundle.getString("EvaluationSessionHistoryId", "1");
        }
        ((BaseActivity) getActivity()).setScreenNameRes(R.string.ga_evaluator_institute_list);
        Intent intent = getActivity().getIntent();
        String isFromTS = intent.getStringExtra(Intent.EXTRA_TEXT);
        // When the launching intent's EXTRA_TEXT equals "fromTS", ignoring case, it parses the
        // stored user JSON with Gson and warns the user which account is signed in.
        if (isFromTS != null && isFromTS.equalsIgnoreCase("fromTS")) {
            String data = getStringPreference("Shared_user_data");
            Gson gson = new Gson();
            UserData userData = gson.fromJson(data, UserData.class);
            AppUtility.showAlert(getActivity(), "Currently you are logged in with " +
                    userData.getData().getFirstName() + " " + userData.getData().getLastName() +
                    ", If you would like to register with activation code, please logout first. ");
        }
        api = new EvaluatorApi(getActivity());
    }


    @Override
    public void initViews(View rootView) {
        recyclerviewInstituteList = (RecyclerView) rootView.findViewById(R.id.recyclerview_institutelist);
        txtEmpty = (TextView) rootView.findViewById(R.id.txtEmpty);
        recyclerviewInstituteList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerviewInstituteList.setHasFixedSize(true);
    }

    @Override
    public void loadContent() {

        // Switches the host toolbar to its in-session state: the end-session icon, the clock and
        // the timer text are shown, and the start icon is hidden.
        if(getActivity()!=null) {
            ((EvaluatorNevigationActivity) getActivity()).titleText.setText("Dashboard" );
        }
        ((EvaluatorNevigationActivity) getActivity()).endSessionIcon.setVisibility(View.VISIBLE);
        ((EvaluatorNevigationActivity) getActivity()).startSessionIcon.setVisibility(View.GONE);
        ((EvaluatorNevigationActivity) getActivity()).clockIcon.setVisibility(View.VISIBLE);
        ((EvaluatorNevigationActivity) getActivity()).timerText.setVisibility(View.VISIBLE);
        ((EvaluatorNevigationActivity) getActivity()).endSessionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stop request is sent, but the dashboard replaces this fragment at once,
                // without waiting for the response.
                startEvaluation();
                EvaluatorDashboardFragment fragment = new EvaluatorDashboardFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The container id is read from this fragment's own parent view, so the dashboard
                // takes its place in the same container.
                transaction.replace(((ViewGroup)getView().getParent()).getId(), fragment);
                transaction.commit();
            }
        });
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onResume() {
        super.onResume();
        loadInstitutes();

    }

    /**
     * After super.onAttach the host activity is available. The service is started on each attach,
     * and the receiver shows its counter broadcasts in the toolbar.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        serviceIntent = new Intent(getActivity(), BroadcastService.class);
        getActivity().startService(serviceIntent);
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("com.websmithing.broadcasttest.displayevent"));
    }

    @Override
    public void onDetach() {
        // Matches the registration in onAttach, so the receiver is registered only while this
        // fragment is attached.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDetach();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluator_institute_list;
    }


    private void loadInstitutes() {
        if (getActivity() != null) {
            final ProgressDialog progress = ProgressDialog.show(getActivity(),
                    "", getString(R.string.loading));
            api.getInstituteQuePapers(((BaseActivity) getActivity()).userId,
                    (ApiResponse response) -> onInstitutesLoaded(progress, response));
        }
    }

    /**
     * The dialog is dismissed first, and a response that arrives after the fragment is detached is
     * then dropped without touching the views.
     */
    private void onInstitutesLoaded(ProgressDialog progress, ApiResponse response) {
        progress.dismiss();
        if (getActivity() == null) {
            return;
        }
        if (response.status == 1 && response.result != null) {
            EvaluatorDataModel result = (EvaluatorDataModel) response.result;
            if (result.getData() != null && result.getData().size() != 0) {
                instituteAdapter = new InstituteAdapter(this, result.getData());
                recyclerviewInstituteList.setAdapter(instituteAdapter);
                instituteAdapter.notifyDataSetChanged();
                recyclerviewInstituteList.setVisibility(View.VISIBLE);
                txtEmpty.setVisibility(View.GONE);
            } else {
                // An empty list cancels the shared session timer and schedules loadInstitutes
                // again in 60 seconds, until papers appear.
                if(BaseActivity.sessionTimer!=null) {
                    BaseActivity.sessionTimer.cancel();
                }
                recyclerviewInstituteList.setVisibility(View.GONE);
                txtEmpty.setVisibility(View.VISIBLE);
                // A new Handler replaces the field, so onDestroy removes the pending retry from
                // this latest handler.
                reloadHandler = new Handler();
                reloadHandler.postDelayed(reloadInstitutesRunnable, 60000L);
                txtEmpty.setText(R.string.no_evaluation_data);
                txtEmpty.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.mipmap.no_data),
                        null, null);
            }
        } else {
            recyclerviewInstituteList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);

            if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(txtEmpty);
            } else {
                showHtmlToast(response.message);
                txtEmpty.setText(R.string.no_evaluation_data);
            }
        }
    }

    private Runnable reloadInstitutesRunnable = new Runnable() {

        @Override
        public void run() {
            loadInstitutes();
        }
    };


    /**
     * Ends the session, despite its name. It cancels the shared timer, clears the dashboard flag
     * and posts a session stop with the start time, today's date and the current time.
     * formatTimeParts gives the date at index 0 and the time at index 1. The response is only
     * logged.
     */
    private void startEvaluation() {
        if(BaseActivity.sessionTimer!=null)
        BaseActivity.sessionTimer.cancel();
        EvaluatorDashboardFragment.dashboardRefreshing= false;
        final ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        if (getActivity() != null) {
            String[] timeParts = ((BaseActivity) getActivity()).formatTimeParts(System.currentTimeMillis());
            final String timeOnly = timeParts[1];
            final String dateOnly = timeParts[0];
            new EvaluatorApi(getActivity()).saveSessionStop(((BaseActivity) getActivity()).userId,
                    ((BaseActivity) getActivity()).userType,
                    AppUtility.formatTimestamp(BaseActivity.serverTimeOffset),
                    dateOnly, timeOnly, evaluation_session_id,
                    (ApiResponse response) -> {
                        progress.dismiss();
                        if (response.status == 1) {
                            Log.e("Done", response.message);
                        } else {
                            Log.e("somthing went wrong", "somthing went wrong");
                        }
                    });
        }
    }

    public String getSessionId() {
        return evaluation_session_id;
    }

    /**
     * Sends the same stop request as startEvaluation, without a dialog. Posting itself again after
     * each request keeps the 30-second cycle going.
     */
    public void pollSession() {
        if (getActivity() != null) {
            String[] timeParts = ((BaseActivity) getActivity()).formatTimeParts(System.currentTimeMillis());
            final String timeOnly = timeParts[1];
            final String dateOnly = timeParts[0];
            new EvaluatorApi(getActivity()).saveSessionStop(((BaseActivity) getActivity()).userId,
                    ((BaseActivity) getActivity()).userType,
                    AppUtility.formatTimestamp(BaseActivity.serverTimeOffset),
                    dateOnly, timeOnly, evaluation_session_id,
                    (ApiResponse response) -> {
                        if (response.status == 1) {
                            Log.e("Done", response.message);
                        } else {
                            Log.e("somthing went wrong", "somthing went wrong");
                        }
                    });
            pollHandler.postDelayed(pollRunnable, 30000L);
        }
    }

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollSession();
        }
    };

    /**
     * Removes the retry and the poll still waiting in their handlers, so neither runs after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        reloadHandler.removeCallbacks(reloadInstitutesRunnable);
        pollHandler.removeCallbacks(pollRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCounter(intent);
        }
    };

    /**
     * Shows the broadcast's "counter" extra unchanged in the host's timer text. The "time" extra
     * is only logged.
     */
    private void updateCounter(Intent intent) {
        String counter = intent.getStringExtra("counter");
        String currentTime = intent.getStringExtra("time");
        Log.d("System out", "Counter : In side of Evalutor Navigation : " + counter);
        Log.d("System out", "Time : " + currentTime);
        if(getActivity()!=null) {
            ((EvaluatorNevigationActivity) getActivity()).timerText.setText(counter);
        }
    }
}
