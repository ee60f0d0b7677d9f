/*
 * Shows the evaluator's dashboard: the earnings and paper statistics, a work history tab, a paper
 * history tab and the re-evaluation list. Each list or figure is loaded by its own request, which
 * shows a progress dialog that its callback dismisses before it fills the views or shows an
 * empty-state panel. The start-session icon in the host EvaluatorNevigationActivity starts the
 * shared session timer and records the start time in BaseActivity.serverTimeOffset. It then posts
 * the session start and, on success, replaces this screen with EvaluatorInstituteListFragment,
 * passing the session id the server returned. The static fields are shared state:
 * dashboardRefreshing is set here and cleared by the institute list when a session ends, and the
 * two time limits come from the dashboard statistics.
 */
package com.dalverix.studybuddy.evaluator.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.adapter.EvaluatorReEvaluateDashboardAdapter;
import com.dalverix.studybuddy.evaluator.adapter.EvaluatorWorkHistoryAdapter;
import com.dalverix.studybuddy.evaluator.adapter.PaperHistoryAdapter;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorMyWorkHistoryActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.evaluator.api.EvaluatorApi;
import com.dalverix.studybuddy.evaluator.model.EvaluatorDashboardDetailsDataModel;
import com.dalverix.studybuddy.evaluator.model.EvaluatorPaperHistoryModel;
import com.dalverix.studybuddy.evaluator.model.EvaluatorReEvaluateListDataModel;
import com.dalverix.studybuddy.evaluator.model.EvaluatorWorkHistoryModel;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.BroadcastService;
import com.dalverix.studybuddy.webservice.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluatorDashboardFragment extends BaseFragment {

    private RecyclerView reEvaluateList;

    private RelativeLayout emptyPaperContainer;
    /**
     * Reassigned for each of the three lists in initViews, so every list gets its own divider
     * instance.
     */
    private DividerItemDecoration itemDecoration;


    private TextView txtWorkReport, txtPaperAvailable, txtAvgTime;
    private LinearLayout lnrWorkHistory, lnrPaperHistory, lnrViewMore;
    private TextView txtViewMore;
    private RecyclerView recycleWorkHistory = null;
    private RecyclerView recyclePaperHistory = null;
    private EvaluatorWorkHistoryAdapter workHistoryAdapter;
    private PaperHistoryAdapter paperHistoryAdapter;
    private RelativeLayout lnrEpty;
    private TextView txtEmptyData;
    /**
     * Holds the most recent work history model returned by the server, kept after its adapter is
     * built.
     */
    private EvaluatorWorkHistoryModel workHistory;

    private TextView txtAmountEarn;
    private TextView txtEvaluatorToady, txtEarnToday;
    private TextView txtWorkHistory, txtPaperHistory;
    private RelativeLayout lnrEptyReEavaluate;
    private TextView txtEmptyReDataEvaluate;
    private EvaluatorReEvaluateDashboardAdapter reEvaluateAdapter;
    private TextView txtEmpty2;
    /**
     * Session id taken from the session start response and handed on to the institute list as a
     * fragment argument.
     */
    private String evaluation_session_id;
    /**
     * Set to true when a session start is requested here and reset to false by the institute list
     * when the session ends.
     */
    public static boolean dashboardRefreshing=false;
    /**
     * Millisecond limits derived from the dashboard statistics: a per-question limit of 90 seconds
     * becomes 90000 here.
     */
    public static long evaluationTimeMillis, availableTimeMillis;
    private Intent serviceIntent;

    @Override
    protected void initData() {
        // Starting the service and, when it resolves to a component, stopping it at once leaves
        // BroadcastService stopped while the dashboard is shown. The institute list screen starts
        // it again in its onAttach.
        serviceIntent = new Intent(getActivity(), BroadcastService.class);
        if (getActivity().startService(serviceIntent) != null) {
            getActivity().stopService(serviceIntent);
        }

    }

    @Override
    protected void initViews(View rootView) {

        //dashboard
        txtAmountEarn = (TextView) rootView.findViewById(R.id.tv_amountearned);
        txtEvaluatorToady = (TextView) rootView.findViewById(R.id.tv_evaluatedtoday);
        txtEarnToday = (TextView) rootView.findViewById(R.id.tv_earnedtoday);

        txtWorkHistory = (TextView) rootView.findViewById(R.id.txt_work_history);
        txtPaperHistory = (TextView) rootView.findViewById(R.id.txt_paper_history);

        lnrWorkHistory = (LinearLayout) rootView.findViewById(R.id.lnr_work_history);
        lnrPaperHistory = (LinearLayout) rootView.findViewById(R.id.lnr_paper_history);


        new LinearLayoutManager(getActivity());

        txtWorkReport = (TextView) rootView.findViewById(R.id.tv_evaluated_paper);
        txtPaperAvailable = (TextView) rootView.findViewById(R.id.tv_paper_avaliable);
        txtAvgTime = (TextView) rootView.findViewById(R.id.tv_avg_time);
        recycleWorkHistory = (RecyclerView) rootView.findViewById(R.id.recyle_work_history);
        txtViewMore = (TextView) rootView.findViewById(R.id.txtViewMore);
        lnrViewMore = (LinearLayout) rootView.findViewById(R.id.lnr_text_more);
        lnrEpty = (RelativeLayout) rootView.findViewById(R.id.txtEmpty);
        txtEmptyData = (TextView) rootView.findViewById(R.id.empty_data);

        // Of the layout managers set on this list, the one set last is the one the list uses.
        recycleWorkHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleWorkHistory.setHasFixedSize(true);
        // With nested scrolling off, the enclosing scroll container moves this list along with the
        // rest of the page.
        ViewCompat.setNestedScrollingEnabled(recycleWorkHistory, false);
        LinearLayoutManager workLayoutManager = new LinearLayoutManager(getActivity());
        recycleWorkHistory.setLayoutManager(workLayoutManager);
        recycleWorkHistory.setNestedScrollingEnabled(false);
        // A freshly built LinearLayoutManager defaults to vertical, so the divider runs between
        // rows of the vertical list.
        itemDecoration = new DividerItemDecoration(recycleWorkHistory.getContext(),
                new LinearLayoutManager(getActivity()).getOrientation());
        recycleWorkHistory.addItemDecoration(itemDecoration);

        recyclePaperHistory = (RecyclerView) rootView.findViewById(R.id.recyle_paper_history);
        emptyPaperContainer = (RelativeLayout) rootView.findViewById(R.id.txtEmpty2);
        txtEmpty2 = (TextView) rootView.findViewById(R.id.empty_data2);

        recyclePaperHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclePaperHistory.setHasFixedSize(true);
        LinearLayoutManager paperLayoutManager = new LinearLayoutManager(getActivity());
        recyclePaperHistory.setLayoutManager(paperLayoutManager);
        itemDecoration = new DividerItemDecoration(recyclePaperHistory.getContext(),
                new LinearLayoutManager(getActivity()).getOrientation());
        recyclePaperHistory.addItemDecoration(itemDecoration);

        // The re-evaluation list gets a layout manager and a divider only. Its data is loaded from
        // onResume.
        reEvaluateList = (RecyclerView) rootView.findViewById(R.id.re_evaluate_student);
        lnrEptyReEavaluate = (RelativeLayout) rootView.findViewById(R.id.txtEmpty3);
        txtEmptyReDataEvaluate = (TextView) rootView.findViewById(R.id.empty_data3);
        LinearLayoutManager reEvaluateLayoutManager = new LinearLayoutManager(getActivity());
        reEvaluateList.setLayoutManager(reEvaluateLayoutManager);

        itemDecoration = new DividerItemDecoration(reEvaluateList.getContext(),
                new LinearLayoutManager(getActivity()).getOrientation());
        reEvaluateList.addItemDecoration(itemDecoration);

    }

    /**
     * Puts the host toolbar into its out-of-session state: only the start-session icon is shown,
     * and the clock and timer are hidden. It then loads the statistics and the first tab's
     * history.
     */
    @Override
    protected void loadContent() {

        if(getActivity()!=null) {
            ((EvaluatorNevigationActivity) getActivity()).titleText.setText("Dashboard" );
        }
        ((EvaluatorNevigationActivity) getActivity()).endSessionIcon.setVisibility(View.GONE);
        ((EvaluatorNevigationActivity) getActivity()).startSessionIcon.setVisibility(View.VISIBLE);
        ((EvaluatorNevigationActivity) getActivity()).clockIcon.setVisibility(View.GONE);
        ((EvaluatorNevigationActivity) getActivity()).timerText.setVisibility(View.GONE);

        loadDashboard();
        loadWorkHistory();
    }

    @Override
    protected void onReady() {

        if(getActivity()!=null) {
            ((EvaluatorNevigationActivity) getActivity()).startSessionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog covers the screen until the session-start response arrives, and
                    // the callback dismisses it whatever the status.
                    final ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).startSessionTimer();
                        // At this point serverTimeOffset holds the local wall-clock start time.
                        // The institute list later formats it and sends it with every session stop
                        // and poll.
                        BaseActivity.serverTimeOffset = System.currentTimeMillis();
                        dashboardRefreshing = true;
                        new EvaluatorApi(getActivity()).saveSessionStart(((BaseActivity) getActivity()).userId,
                                ((BaseActivity) getActivity()).userType,
                                AppUtility.formatTimestamp(BaseActivity.serverTimeOffset),
                                (ApiResponse response) -> {
                                    progress.dismiss();
                                    // Only status 1 moves on to the institute list. Any other
                                    // status just dismisses the dialog, and the timer started
                                    // above keeps running.
                                    if (response.status == 1) {
                                        try {
                                            JSONObject jsonArray = new JSONObject(response.rawBody);
                                            // The server returns the id as an integer, which is
                                            // turned into a string: 42 becomes "42".
                                            evaluation_session_id = jsonArray.getInt("EvaluationSessionHistoryId") + "";
                                            EvaluatorInstituteListFragment fragment = new EvaluatorInstituteListFragment();
                                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("EvaluationSessionHistoryId", evaluation_session_id + "");
                                            fragment.setArguments(bundle);
                                            // Replacing lnrContainer removes this dashboard. The
                                            // institute list's end-session icon brings a new
                                            // dashboard back.
                                            transaction.replace(R.id.lnrContainer, fragment);
                                            transaction.commit();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        //open list of institute account
                    }
                }
            });

        }
        // Tab switch: the chosen tab gets the underline drawable at its bottom and the purple
        // text, and the other tab is reset to black with no drawable. The work history is fetched
        // again on every tap.
        txtWorkHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtWorkHistory.setCompoundDrawablesWithIntrinsicBounds(null,null,null,getResources().getDrawable(R.drawable.shape_line));
                txtWorkHistory.setTextColor(getResources().getColor(R.color.btn_purple));
                txtPaperHistory.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                txtPaperHistory.setTextColor(getResources().getColor(R.color.black));
                lnrWorkHistory.setVisibility(View.VISIBLE);
                lnrPaperHistory.setVisibility(View.GONE);
                loadWorkHistory();
            }
        });
        // Mirror of the work history tab. The paper history is fetched only when this tab is
        // tapped, not when the screen loads.
        txtPaperHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtPaperHistory.setCompoundDrawablesWithIntrinsicBounds(null,null,null,getResources().getDrawable(R.drawable.shape_line));
                txtPaperHistory.setTextColor(getResources().getColor(R.color.btn_purple));
                txtWorkHistory.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                txtWorkHistory.setTextColor(getResources().getColor(R.color.black));
                lnrWorkHistory.setVisibility(View.GONE);
                lnrPaperHistory.setVisibility(View.VISIBLE);
                loadPaperHistory();
            }
        });
        // Opens the full work history screen; this dashboard shows only the short list.
        txtViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EvaluatorMyWorkHistoryActivity.class);
                startActivity(intent);
            }
        });

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_evaluator_dashboard_activity;
    }


    /**
     * The end-session and clock menu items belong to an active session, so they are hidden on the
     * dashboard.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_logout, menu);
        MenuItem item = menu.findItem(R.id.end_session);
        MenuItem item2 = menu.findItem(R.id.clock_session);
        item.setVisible(false);
        item2.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }
    /**
     * Requests the statistics for the signed-in user id held by BaseActivity, and hands the result
     * to onDashboardLoaded.
     */
    private void loadDashboard() {
        final ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        if (getActivity() != null) {
            new EvaluatorApi(getActivity()).getDashboardStatics(
                    ((BaseActivity) getActivity()).userId,
                    (ApiResponse response) -> onDashboardLoaded(progress, response));
        }
    }

    /**
     * On status 1, it fills each counter from the data object. Each value is set as returned,
     * except the average time, which goes through AppUtility.formatSeconds. A null result or data
     * object leaves the counters untouched. Any other status shows the server message as an HTML
     * toast.
     */
    private void onDashboardLoaded(ProgressDialog progress, ApiResponse response) {
        progress.dismiss();
        if (response.status == 1) {
            EvaluatorDashboardDetailsDataModel result = (EvaluatorDashboardDetailsDataModel) response.result;
            if (result != null) {
                if (result.getData() != null) {
                    txtAmountEarn.setText(result.getData().getTotalEarned());
                    txtEvaluatorToady.setText(result.getData().getPapers());
                    // Today's amount is prefixed by the rupee sign and a space, so an amount of
                    // "250" shows as "₹ 250".
                    txtEarnToday.setText("\u20b9" + " " + result.getData().getAmount());
                    txtWorkReport.setText(result.getData().getTotalEvaluated());
                    txtPaperAvailable.setText(result.getData().getAvailablePapers());
                    String timeSec = result.getData().getAverageTimeTaken();
                    txtAvgTime.setText(AppUtility.formatSeconds(timeSec));

                    // Multiplying by 1000L keeps the product in long arithmetic before it is
                    // stored in the shared static fields.
                    evaluationTimeMillis = result.getData().getPerQuestionTimeInSeconds() * 1000L;
                    availableTimeMillis = result.getData().getPerSessionTimeInSeconds() * 1000L;

                }
            }
        } else {
            showHtmlToast("" + response.message);
        }
    }


    /**
     * Requests the paper-wise history for the signed-in user, and onPaperHistoryLoaded handles the
     * result.
     */
    private void loadPaperHistory() {

        final ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        if (getActivity() != null) {
            new EvaluatorApi(getActivity()).getPaperWiseHistory(
                    ((BaseActivity) getActivity()).userId,
                    (ApiResponse response) -> onPaperHistoryLoaded(progress, response));
        }
    }

    /**
     * There are three outcomes. A non-empty list gets a new adapter on each load. An empty or null
     * list shows the no-data text with its icon. A failed request shows the empty panel, with the
     * no-internet view when the message matches that string resource and an HTML toast otherwise.
     */
    private void onPaperHistoryLoaded(ProgressDialog progress, ApiResponse response) {
        progress.dismiss();

        if (response.status == 1 &&
                response.result != null) {

            EvaluatorPaperHistoryModel result = (EvaluatorPaperHistoryModel) response.result;
            if (result.getData() != null &&
                    result.getData().size() != 0) {
                recyclePaperHistory.setVisibility(View.VISIBLE);
                emptyPaperContainer.setVisibility(View.GONE);
                txtEmpty2.setVisibility(View.GONE);
                paperHistoryAdapter = new PaperHistoryAdapter(getActivity(), result.getData());
                recyclePaperHistory.setAdapter(paperHistoryAdapter);
                paperHistoryAdapter.notifyDataSetChanged();
            } else {
                recyclePaperHistory.setVisibility(View.GONE);
                txtEmpty2.setVisibility(View.VISIBLE);
                emptyPaperContainer.setVisibility(View.VISIBLE);
                txtEmpty2.setText(R.string.no_data_found);
                txtEmpty2.setCompoundDrawablesWithIntrinsicBounds(null,
                        txtEmpty2.getContext().getResources().getDrawable(R.mipmap.no_data),
                        null, null);
            }
        } else {
            recyclePaperHistory.setVisibility(View.GONE);
            txtEmpty2.setVisibility(View.VISIBLE);
            emptyPaperContainer.setVisibility(View.VISIBLE);

            if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(txtEmpty2);
            } else {
                showHtmlToast(response.message);
            }
        }
    }

    /**
     * Requests the work history for the signed-in user. onWorkHistoryLoaded fills the list or the
     * empty panel.
     */
    private void loadWorkHistory() {
        final ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        if (getActivity() != null) {
            new EvaluatorApi(getActivity()).getEvaluatorWorkHistory(
                    ((BaseActivity) getActivity()).userId, 10,
                    (ApiResponse response) -> onWorkHistoryLoaded(progress, response));
        }
    }

    /**
     * It follows the same three outcomes as the paper history. The "view more" link is shown only
     * when the returned list has entries.
     */
    private void onWorkHistoryLoaded(ProgressDialog progress, ApiResponse response) {

        progress.dismiss();

        if (response.status == 1 &&
                response.result != null) {
            workHistory = (EvaluatorWorkHistoryModel) response.result;
            if (workHistory.getData() != null &&
                    workHistory.getData().size() != 0) {
                recycleWorkHistory.setVisibility(View.VISIBLE);
                txtEmptyData.setVisibility(View.GONE);
                lnrEpty.setVisibility(View.GONE);
                lnrViewMore.setVisibility(View.VISIBLE);
                workHistoryAdapter = new EvaluatorWorkHistoryAdapter(getActivity(), workHistory.getData());
                recycleWorkHistory.setAdapter(workHistoryAdapter);
                workHistoryAdapter.notifyDataSetChanged();
            } else {
                recycleWorkHistory.setVisibility(View.GONE);
                txtEmptyData.setVisibility(View.VISIBLE);
                lnrEpty.setVisibility(View.VISIBLE);
                lnrViewMore.setVisibility(View.GONE);
                txtEmptyData.setText(R.string.no_data_found);
                txtEmptyData.setCompoundDrawablesWithIntrinsicBounds(null,
                        txtEmptyData.getContext().getResources().getDrawable(R.mipmap.no_data),
                        null, null);
            }
        } else {
            recycleWorkHistory.setVisibility(View.GONE);
            txtEmptyData.setVisibility(View.VISIBLE);
            lnrEpty.setVisibility(View.VISIBLE);
            lnrEpty.setVisibility(View.VISIBLE);
            // The no-internet case is detected by comparing the message text with the string
            // resource, so only that exact text switches to the no-internet view.
            if (response.message != null && response.message.equals(txtEmptyData.getContext().getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(txtEmptyData);
            } else {
                showHtmlToast(response.message);
            }
        }
    }


    /**
     * Called only from onResume, so the re-evaluation list is fetched again each time the
     * dashboard comes back to the foreground.
     */
    private void loadReEvaluateList() {
        if (getActivity() != null) {
            final ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
            new EvaluatorApi(getActivity()).getReEvaluations(((BaseActivity) getActivity()).userId,
                    (ApiResponse response) -> onReEvaluateLoaded(progress, response));
        }
    }

    /**
     * Unlike the two history handlers, a failed request shows no toast. Only the no-internet
     * message changes the empty panel's text.
     */
    private void onReEvaluateLoaded(ProgressDialog progress, ApiResponse response) {

        progress.dismiss();

        if (response.status == 1 &&
                response.result != null) {

            EvaluatorReEvaluateListDataModel result = (EvaluatorReEvaluateListDataModel) response.result;
            if (result.getData() != null &&
                    result.getData().size() != 0) {
                reEvaluateList.setVisibility(View.VISIBLE);
                lnrEptyReEavaluate.setVisibility(View.GONE);
                txtEmptyReDataEvaluate.setVisibility(View.GONE);
                reEvaluateAdapter = new EvaluatorReEvaluateDashboardAdapter(getActivity(), result.getData());
                reEvaluateList.setAdapter(reEvaluateAdapter);
                reEvaluateAdapter.notifyDataSetChanged();
            } else {
                reEvaluateList.setVisibility(View.GONE);
                txtEmptyReDataEvaluate.setVisibility(View.VISIBLE);
                lnrEptyReEavaluate.setVisibility(View.VISIBLE);
                txtEmptyReDataEvaluate.setText(R.string.no_data_found);
                txtEmptyReDataEvaluate.setCompoundDrawablesWithIntrinsicBounds(null,
                        txtEmptyReDataEvaluate.getContext().getResources().getDrawable(R.mipmap.no_data),
                        null, null);
            }
        } else {
            reEvaluateList.setVisibility(View.GONE);
            txtEmptyReDataEvaluate.setVisibility(View.VISIBLE);
            lnrEptyReEavaluate.setVisibility(View.VISIBLE);

            if (response.message != null && response.message.equals(getActivity().getResources().getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(txtEmptyReDataEvaluate);
            }
        }
    }

    /**
     * A detached fragment has no activity to build the request or dialog, so the reload is skipped
     * then.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            loadReEvaluateList();
        }
    }
}
