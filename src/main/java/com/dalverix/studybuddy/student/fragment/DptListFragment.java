/*
 * Lists DPT tests in two tabs, in-progress and completed, backed by a DptListData that a caller
 * hands in through showData along with the subject id. showData stores the data, redraws the
 * selected tab through updateTabs and writes each tab's item count into its label. Tab clicks flip
 * inProgressSelected and call updateTabs again, which puts a new DptTestAdapter over the chosen
 * list or shows the empty text instead. openTest takes a row position in the selected tab and
 * either resumes an in-progress test in TestActivity or opens TestAnalyticsActivity for a
 * completed one.
 */
package com.dalverix.studybuddy.student.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.TestActivity;
import com.dalverix.studybuddy.student.activity.TestAnalyticsActivity;
import com.dalverix.studybuddy.student.adapter.DptTestAdapter;
import com.dalverix.studybuddy.student.model.DptListData;
import com.dalverix.studybuddy.utils.AppUtility;

public class DptListFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout progressTab, completedTab;
    private TextView inProgressText, completedText;
    public TextView emptyText;
    /**
     * Starts false, so the completed tab is the one drawn until the in-progress tab is tapped.
     */
    private boolean inProgressSelected = false;
    public RecyclerView recyclerView;
    /**
     * Null until showData runs; updateTabs checks for this and shows the empty text instead of
     * building an adapter.
     */
    private DptListData dptData;
    /**
     * Only used to pass on to TestActivity when resuming a test.
     */
    private int subjectId;

    @Override
    public void initData() {


    }

    @Override
    public void initViews(View view) {

        progressTab = (LinearLayout) view.findViewById(R.id.ln_progress);
        inProgressText = (TextView) view.findViewById(R.id.txt_inprogress);
        completedTab = (LinearLayout) view.findViewById(R.id.ln_completed);
        completedText = (TextView) view.findViewById(R.id.txt_completed);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_dpt);
        emptyText=(TextView) view.findViewById(R.id.txtEmpty);
    }

    @Override
    public void loadContent() {

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);

        // The layout manager is set even offline so any adapter attached later by showData still
        // has one; offline, the list is hidden and the empty text shows the no-internet message.
        if (!AppUtility.isNetworkAvailable(getActivity())) {
            recyclerView.setVisibility(View.GONE);
            AppUtility.showNoInternet(emptyText);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dpt;
    }

    @Override
    public void onReady() {

        progressTab.setOnClickListener(this);
        completedTab.setOnClickListener(this);
    }

    public void showData(DptListData data, int subjectId) {

        dptData = data;
        this.subjectId = subjectId;

        // Any exception while redrawing, such as calling this before the views exist or while
        // detached, is printed and swallowed, which can leave the labels partly updated.
        try {
            updateTabs();
            {
                if (data.data != null && data.data.inProgress != null) {

                    // The label is a format string filled with the list size, e.g. five
                    // in-progress tests put 5 into the in-progress label; a missing list counts as
                    // 0.
                    inProgressText.setText(String.format(getString(R.string.dpt_tab_inprogress), data.data.inProgress.size()));
                } else {

                    // updateTabs has already hidden the list in this case, and the adapter is also
                    // dropped when the in-progress tab is the selected one.
                    if (inProgressSelected)
                        recyclerView.setAdapter(null);
                    inProgressText.setText(String.format(getString(R.string.dpt_tab_inprogress), 0));
                }

                if (data.data != null && data.data.completed != null) {

                    completedText.setText(String.format(getString(R.string.dpt_tab_completed), data.data.completed.size()));
                } else {

                    completedText.setText(String.format(getString(R.string.dpt_tab_completed), 0));
                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    public void openTest(int position) {

        if (!AppUtility.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_internet_connection);
            return;
        }

        // The position indexes the list of whichever tab is selected, matching the adapter
        // updateTabs built for that tab.
        if (inProgressSelected) {

            // A time_spent that parseIntSafe turns into 0 falls back to the full duration; e.g.
            // with a duration of 30, a time_spent of "0" passes 30 while "12" passes 12.
            int time_spent = AppUtility.parseIntSafe(dptData.data.inProgress.get(position).time_spent) == 0 ? dptData.data.inProgress.get(position).duration :
                    AppUtility.parseIntSafe(dptData.data.inProgress.get(position).time_spent);

            TestActivity.launchFromContext(getActivity(), dptData.data.inProgress.get(position).id,
                    dptData.data.inProgress.get(position).total_question, time_spent, dptData.data.inProgress.get(position).duration,
                    dptData.data.inProgress.get(position).name, subjectId, 0);
        } else {

            // Completed tests open their analytics by result id rather than by test id.
            Intent intent = new Intent(getActivity(), TestAnalyticsActivity.class);
            intent.putExtra("result_id", dptData.data.completed.get(position).resultId);
            intent.putExtra("test_name", dptData.data.completed.get(position).name);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ln_progress:
                // Tapping the tab that is already selected still rebuilds its adapter, since
                // updateTabs runs every time.
                inProgressSelected = true;
                updateTabs();
                break;

            case R.id.ln_completed:
                inProgressSelected = false;
                updateTabs();
                break;
        }

    }

    /**
     * The two branches mirror each other: the selected tab gets the red background and white text,
     * and the other loses its background and turns gray. A non-null list gets a fresh adapter and
     * is shown even when it is empty; only a null list or missing data shows the empty text, with
     * the no-internet message when offline or the no-tests text and icon otherwise.
     */
    private void updateTabs() {

        if (inProgressSelected) {

            progressTab.setBackgroundResource(R.drawable.bg_left_tab_red);
            inProgressText.setTextColor(getResources().getColor(R.color.white));

            completedTab.setBackgroundResource(0);
            completedText.setTextColor(getResources().getColor(R.color.gray_text));

            if (dptData != null && dptData.data != null && dptData.data.inProgress != null) {

                // inProgressSelected tells the adapter which of the two kinds of rows it is
                // holding.
                recyclerView.setAdapter(new DptTestAdapter(this, dptData.data.inProgress, inProgressSelected));
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                if (!AppUtility.isNetworkAvailable(getActivity())) {
                    AppUtility.showNoInternet(emptyText);
                } else {
                    emptyText.setText(getString(R.string.no_dpt_tests));
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_test), null, null);
                }
            }
        } else {
            progressTab.setBackgroundResource(0);
            inProgressText.setTextColor(getResources().getColor(R.color.gray_text));

            completedTab.setBackgroundResource(R.drawable.bg_right_tab_red);
            completedText.setTextColor(getResources().getColor(R.color.white));

            if (dptData != null && dptData.data != null && dptData.data.completed != null) {

                recyclerView.setAdapter(new DptTestAdapter(this, dptData.data.completed, inProgressSelected));
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                if (!AppUtility.isNetworkAvailable(getActivity())) {
                    AppUtility.showNoInternet(emptyText);
                } else {
                    emptyText.setText(getString(R.string.no_dpt_tests));
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_test), null, null);
                }
            }
        }
    }

}
