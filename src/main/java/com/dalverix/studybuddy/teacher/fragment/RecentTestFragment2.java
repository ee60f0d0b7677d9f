/*
 * Shows the teacher's recent quizzes in a list, or an empty-state message when there are none, and
 * offers a button to start a new question paper request. loadUpcoming fetches quizzes for the
 * dashboard activity's institute and user. onUpcomingLoaded then switches between the list and the
 * empty view. loadContent renders whatever was already fetched when the view is built. The adapter
 * receives a RefreshCallback that reruns loadUpcoming while the fragment is attached.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.teacher.activity.RequestQuestionPaperActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;
import com.dalverix.studybuddy.teacher.adapter.UpcomingAdapter2;
import com.dalverix.studybuddy.teacher.model.UpcomingResponse;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.DividerItemDecoration;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class RecentTestFragment2 extends BaseFragment implements View.OnClickListener{
    /**
     * Latest quiz response, kept so loadContent can render it when the view is rebuilt after a
     * load.
     */
    private UpcomingResponse upcoming;

    private RecyclerView recyclerView;
    /**
     * Passed to each adapter so a row action can reload the list. It does nothing once the
     * fragment has no activity.
     */
    private final RefreshCallback refreshCallback =  () -> onRefreshRequested();

    private  void onRefreshRequested(){
        if (getActivity() != null) {
            loadUpcoming((TeacherDashboardActivity) getActivity());
        }
    }
    public static RecentTestFragment2 newInstance(){
        return new RecentTestFragment2();
    }

    private TextView emptyView;
    @Override
    public int getLayoutId() {
        return R.layout.recent_test_frg;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recent_list);

        emptyView = (TextView) view.findViewById(R.id.txtEmpty);
        // The new-test button shows only while the dashboard's isRunning flag is set. The cast
        // requires a TeacherDashboardActivity host.
        if(((TeacherDashboardActivity) getActivity()).isRunning){
            view.findViewById(R.id.addnewtest).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.addnewtest).setVisibility(View.GONE);
        }
        view.findViewById(R.id.addnewtest).setOnClickListener(this);
    }

    @Override
    public void loadContent() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        recyclerView.setHasFixedSize(true);

        // Before any load, or when the data is null, the empty view is shown instead of the list.
        if(upcoming==null||upcoming.getData()==null){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.no_data);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
        }else{
            UpcomingAdapter2 adapter = new UpcomingAdapter2(getActivity(), upcoming,refreshCallback);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onReady() {

    }

    public void loadUpcoming(TeacherDashboardActivity activity) {
        // Skips the request when the activity is finishing. The dialog cannot be cancelled, so it
        // stays until onUpcomingLoaded dismisses it.
        if(activity.isFinishing())return;
        ProgressDialog dialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading), false, false);
        TeacherWebService webService = new TeacherWebService(activity);
        webService.getRecentQuizzes(activity.instituteId, activity.userId,
                result -> onUpcomingLoaded(dialog, result));
    }

    private void onUpcomingLoaded(ProgressDialog dialog, ApiResponse result) {
        dialog.dismiss();
        if (result.status == 1 && result.result!=null) {
            upcoming = (UpcomingResponse) result.result;
            // An empty list shows the empty view. A null list falls to the else branch, whose
            // guard leaves the views as they were.
            if(upcoming.getData()!=null && upcoming.getData().size()==0){
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.no_data);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
            }else {
                if (recyclerView != null && upcoming != null && upcoming.getData() != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    UpcomingAdapter2 adapter = new UpcomingAdapter2(getActivity(), upcoming, refreshCallback);
                    recyclerView.setAdapter(adapter);
                }

            }
        } else {
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            emptyView.setVisibility(View.VISIBLE);
            // The message may be null, so the comparison sits in a try block. The no-internet view
            // appears only when the message matches the no_internet_connection text.
            try {
                if(result.message.equals(getString(R.string.no_internet_connection))) {
                    AppUtility.showNoInternet(emptyView);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.addnewtest) {
            // Opening a new request needs a connection first.
            if (!AppUtility.ensureInternet(getActivity())) return;
            Intent intent = new Intent(getActivity(), RequestQuestionPaperActivity.class);
            startActivity(intent);
        }

    }

    public  interface RefreshCallback {
        void onRefresh();
    }
}
