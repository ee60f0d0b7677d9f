/*
 * Lists the groups a student can be placed in and hands the ticked ones to AddStudentMainActivity
 * before moving its pager to page 3. Loading starts each time the page becomes visible. In edit
 * mode the student's current groups are fetched first and kept in preselectedGroups. Then the
 * group list for the activity's label is fetched, and its items are ticked from preselectedGroups
 * and from selectedGroupIds. Once Next has been pressed, only selectedGroupIds decides later
 * ticks.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.teacher.activity.AddStudentMainActivity;
import com.dalverix.studybuddy.teacher.adapter.AssignGroupAdapter;
import com.dalverix.studybuddy.teacher.model.IdListResponse;
import com.dalverix.studybuddy.teacher.model.NamedItemsResponse;
import com.dalverix.studybuddy.teacher.service.GroupApi;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class AssignGroupsFragment extends BaseFragment {

    private AssignGroupAdapter groupAdapter;
    private ArrayList<Integer> selectedGroupIds;
    private boolean isEditMode;
    private List<IdListResponse.IdItem> preselectedGroups;
    /**
     * Becomes true on the first Next press. From then on preselectedGroups no longer ticks items,
     * so a group the user unticked stays unticked on reload.
     */
    private boolean selectionChosen;

    private RecyclerView groupRecycler;
    private TextView emptyTextView;
    private RelativeLayout emptyLayout;

    @Override
    public int getLayoutId() {
        return R.layout.assign_groups;
    }

    @Override
    public void initViews(View view)
    {

        groupRecycler = (RecyclerView) view.findViewById(R.id.assigngrouplist);
        emptyTextView = (TextView) view.findViewById(R.id.txtEmpty);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.relative_empty);
        groupRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        Intent intent = getActivity().getIntent();
        if (intent != null)
        {
            if (intent.hasExtra("isedit"))
            {
                // Read only when the extra exists and otherwise stays false, which skips fetching
                // the student's current groups.
                isEditMode = intent.getBooleanExtra("isedit", false);
            }
        }

        // Starts empty, so a Next press before any list arrives still hands the activity an empty
        // list.
        selectedGroupIds = new ArrayList<>();
        view.findViewById(R.id.assigngroupnext).setOnClickListener(v->onNextClicked(v));
    }

    private void onNextClicked(View view) {
        if(!AppUtility.ensureInternet(getActivity())){
            return;
        }

        // Without an adapter, the previous selectedGroupIds is sent unchanged and selectionChosen
        // stays false.
        if (getActivity() != null && groupAdapter != null)
        {
            List<NamedItemsResponse.NamedItem> groups = groupAdapter.getItems();
            selectedGroupIds = new ArrayList<>();
            selectionChosen = true;
            for (NamedItemsResponse.NamedItem currentGroup : groups)
            {
                if (currentGroup.isSelected())
                {
                    selectedGroupIds.add(currentGroup.getId());
                }
            }
        }

        ((AddStudentMainActivity) getActivity()).setSelectedIds(selectedGroupIds);
        ((AddStudentMainActivity) getActivity()).viewPager.setCurrentItem(3);
    }

    @Override
    public void initData() {

    }

    @Override
    public void loadContent() {
    }

    private void loadGroups(int standardId)
    {
        // The progress dialog is shown before the activity check and is dismissed only in the
        // response callback.
        ProgressDialog pd = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

        if (getActivity() != null)
        {
            // Fetches the groups the student already belongs to; the value passed in, the
            // student's id from setUserVisibleHint, is sent as a string.
            new GroupApi(getActivity()).getStudentGroups(((AddStudentMainActivity) getActivity()).instituteId,
                    ((AddStudentMainActivity) getActivity()).userId,
                    ((AddStudentMainActivity) getActivity()).userType, ""+standardId,
                    response -> onGroupsLoaded(pd, response));
        }
    }

    private void onGroupsLoaded(ProgressDialog pd, ApiResponse response)
    {
        pd.dismiss();

        // On failure or missing data, preselectedGroups keeps its earlier value; the group list is
        // loaded either way.
        if (response.status == 1 && response.result != null) {
            IdListResponse list = (IdListResponse) response.result;
            if (list.getData() != null) {
                preselectedGroups = list.getData();
            }
        }
        loadStudents(((AddStudentMainActivity) getActivity()).label);
    }

    private void loadStudents(String standardSubjectIds)
    {
        ProgressDialog pd = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

        if (getActivity() != null)
        {
            new GroupApi(getActivity()).getStandardSubjectGroups(((AddStudentMainActivity) getActivity()).instituteId,
                    ((AddStudentMainActivity) getActivity()).userId,
                    ((AddStudentMainActivity) getActivity()).userType, standardSubjectIds,
                    response -> onStudentsLoaded(pd, response));
        }
    }

    private void onStudentsLoaded(ProgressDialog pd, ApiResponse response)
    {
        pd.dismiss();
        if (response.status == 1)
        {

            // A success status with no result shows the empty state, and the ticking and adapter
            // steps below are skipped.
            if (response.result == null) {
                groupRecycler.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTextView.setText(R.string.no_data);
                emptyTextView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
            } else {
                groupRecycler.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }


            NamedItemsResponse response1 = (NamedItemsResponse) response.result;
            if (response1 != null && response1.getData() != null)
            {
                // Two passes tick items: the stored preselected ids, applied only before the first
                // Next, then the ids confirmed by the last Next. Ticks made without pressing Next
                // are not kept, because a fresh adapter is built from the new response.
                if (preselectedGroups != null && !selectionChosen)
                {
                    for (IdListResponse.IdItem currentItem1 : preselectedGroups)
                    {
                        for (NamedItemsResponse.NamedItem currentGroup : response1.getData())
                        {
                            if (currentItem1.getId() == currentGroup.getId())
                            {
                                currentGroup.setSelected(true);
                            }
                        }
                    }
                }
                if (selectedGroupIds != null)
                {
                    for (NamedItemsResponse.NamedItem currentGroup : response1.getData())
                    {
                        if (selectedGroupIds.contains(currentGroup.getId()))
                        {
                            currentGroup.setSelected(true);
                        }
                    }
                }
                groupAdapter = new AssignGroupAdapter(getActivity(), response1.getData());
                groupRecycler.setAdapter(groupAdapter);
            }
        }
        else
        {
            groupRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Only the no-internet message gets the special no-internet view; other failures show
            // the empty layout with its text unchanged.
            if (response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyTextView);
            }
        }
    }

    @Override
    public void onReady() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs every time the page becomes visible to the user, so the list is fetched again each
        // time they return to this page.
        if (isVisibleToUser && getActivity() != null)
        {
            if (isEditMode)
            {
                loadGroups(((AddStudentMainActivity) getActivity()).studentModel.getData().getId());
            }
            else
            {
                loadStudents(((AddStudentMainActivity) getActivity()).label);
            }

        }

    }
}
