/*
 * Shows the groups for the current institute and user in a three-column grid, with a search box, a
 * filter by standard and subject, and screens to add a group or open one. initData builds the API
 * client, the list and its adapter. initViews binds the views. loadContent attaches the adapter
 * and uses the evaluation status to decide whether the add button appears. Each resume reloads the
 * standard and subject options, then loads either all groups or the groups matching the stored
 * standardId and subjectId, where zero on both means no filter. Both load paths refill the one
 * groups list in place and switch between the grid and the empty view. The filter dialog writes
 * the ids that the next fetch reads.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.teacher.adapter.GroupListAdapter;
import com.dalverix.studybuddy.teacher.model.ExpiryDateResponse;
import com.dalverix.studybuddy.teacher.model.GroupData;
import com.dalverix.studybuddy.teacher.model.GroupFilterDetailsResponse;
import com.dalverix.studybuddy.teacher.model.StandardsSubjectsResponse;
import com.dalverix.studybuddy.teacher.model.TeacherGroupResponse;
import com.dalverix.studybuddy.teacher.service.GroupApi;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GroupListFragment extends BaseFragment {
    /**
     * Reassigned each time the filter dialog is built, so onClearFilterClick acts on the spinners
     * of the most recently opened dialog.
     */
    private AppCompatSpinner standardSpinner, subjectSpinner;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private GroupListAdapter adapter;
    /**
     * Filled in place with clear and addAll by both load callbacks and indexed directly by
     * openGroupDetail, so its order is the order of the last loaded response.
     */
    private List<GroupData> groups;
    private GroupApi presenter;
    /**
     * Hold the last successful responses. filterOptions feeds the dialog spinners and keeps its
     * previous value when a reload fails, so the dialog can show options from an earlier load, or
     * none at all.
     */
    private GroupFilterDetailsResponse filterDetails;
    private TeacherGroupResponse groupResponse;
    private StandardsSubjectsResponse filterOptions;
    /**
     * Spinner positions kept between dialog openings so the previous choice is restored. Position
     * 0 is the placeholder entry, not a real standard or subject.
     */
    private int standardPosition, subjectPosition;
    /**
     * Zero means no filter on that field. onResume reads both to choose between the unfiltered and
     * the filtered fetch, and they keep their values across resumes until the dialog changes them.
     */
    private int standardId = 0, subjectId = 0;
    private View addGroupButton;
    /**
     * Set true only when the evaluation status carries an expiry date that is not in the past. It
     * is forwarded to GroupDetailActivity with each opened group.
     */
    public boolean isNotExpired;
    public Toast toast;

    @Override
    public void initData() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setScreenNameRes(R.string.ga_group_list);
        }
        presenter = new GroupApi(getActivity());
        groups = new ArrayList<>();
        adapter = new GroupListAdapter(this, groups);
        standardPosition = subjectPosition = 0;
        toast = Toast.makeText(getActivity(), R.string.no_matching_records_found, Toast.LENGTH_SHORT);
    }

    @Override
    public void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = (TextView) view.findViewById(R.id.txtEmpty);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        addGroupButton = view.findViewById(R.id.add_Group);
        addGroupButton.setOnClickListener(this::onAddGroupClick);
    }

    private void onAddGroupClick(View view) {
        if (!AppUtility.ensureInternet(getActivity())) {
            return;
        }
        // Request code 5 marks the add-group screen; onActivityResult reloads when it returns
        // RESULT_OK.
        startActivityForResult(new Intent(getActivity(), AddGroupActivity.class), 5);
    }


    @Override
    public void loadContent() {
        // Needed before onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        ((BaseActivity) getActivity()).loadEvaluationStatus(new ResponseCallback() {
            @Override
            public void onCallComplete(ApiResponse response) {
                // Hidden first, so it stays hidden on any error code, on status 2 or any other
                // status, and on status 1 when the expiry date is missing or already past.
                addGroupButton.setVisibility(View.GONE);
                if (TextUtils.isEmpty(response.errorCode)) {
                    if (response.status == 1) {
                        ExpiryDateResponse expiryResponse = (ExpiryDateResponse) response.result;
                        UserData data = new Gson().fromJson(getStringPreference("Shared_user_data"), UserData.class);
                        if (expiryResponse != null && expiryResponse.getData() != null && expiryResponse.getData().getExpiryDate() != null)
                            if (!AppUtility.isDateInPast(expiryResponse.getData().getExpiryDate().getDate())) {
                                addGroupButton.setVisibility(View.VISIBLE);
                                isNotExpired = true;
                            }
                    } else if (response.status == 2)
                        showHtmlToast(getString(R.string.user_inactive_or_delete_msg));
                    else if (!TextUtils.isEmpty(response.message)) {

                    }
                }
            }
        });
        // The adapter is attached only here, after the views exist; until then the recycler view
        // has no adapter.
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onReady() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the internet check, so the options request and its progress dialog start
        // even offline.
        fetchFilterOptions();
        if (!AppUtility.ensureInternet(getActivity()))
            return;
        // Both ids at zero means no filter was applied. Otherwise the last applied filter is run
        // again, so coming back to the screen keeps the narrowed list.
        if (standardId == 0 && subjectId == 0) {
            fetchGroups();
        } else {
            fetchFilteredGroups(standardId, subjectId);
        }
    }

    private void fetchGroups() {
        // Each fetch opens its own progress dialog and its callback dismisses it. On resume, this
        // dialog and the options dialog can be on screen together.
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        // Takes instituteId before userId, while getFilteredGroups takes userId first; keep the
        // argument order of each call.
        presenter.getAllGroups(((BaseActivity) getActivity()).instituteId, ((BaseActivity) getActivity()).userId,
                response -> onGroupsLoaded(dialog, response));
    }

    /**
     * Status 1 with a result replaces the list, then shows either the grid or the no-data empty
     * view. A null result shows the no-data view without clearing the list, so old items stay in
     * it but are hidden. Any other status hides the grid and shows the empty view with whatever
     * text it last had. It switches to the no-internet look only when the message equals that
     * string.
     */
    private void onGroupsLoaded(ProgressDialog dialog, ApiResponse response) {
        dialog.dismiss();
        if (response.status == 1) {
            if (response.result != null) {
                groupResponse = (TeacherGroupResponse) response.result;
                groups.clear();
                groups.addAll(groupResponse.getData());
                if (groups.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.no_data);
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.no_data);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (response.message.equals(getString(R.string.no_internet_connection)))
                AppUtility.showNoInternet(emptyView);
        }
    }

    private void fetchFilteredGroups(int standardId, int subjectId) {
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        presenter.getFilteredGroups(((BaseActivity) getActivity()).userId, ((BaseActivity) getActivity()).instituteId,
                standardId, subjectId, response -> onFilteredGroupsLoaded(dialog, response));
    }

    /**
     * Same display rules as onGroupsLoaded, but the items come from the filter response, which is
     * kept in filterDetails.
     */
    private void onFilteredGroupsLoaded(ProgressDialog dialog, ApiResponse response) {
        dialog.dismiss();
        if (response.status == 1) {
            if (response.result != null) {
                filterDetails = (GroupFilterDetailsResponse) response.result;
                groups.clear();
                groups.addAll(filterDetails.getData());
                if (groups.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.no_data);
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.no_data);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (response.message.equals(getString(R.string.no_internet_connection)))
                AppUtility.showNoInternet(emptyView);
        }
    }


    private void fetchFilterOptions() {
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        // Loads the standards and subjects offered in the filter dialog; only a status 1 response
        // with a result replaces filterOptions.
        presenter.getGroupSubjectStandards(((BaseActivity) getActivity()).userId, response -> onFilterOptionsLoaded(dialog, response));
    }


    private void onFilterOptionsLoaded(ProgressDialog dialog, ApiResponse response) {
        dialog.dismiss();
        if (response.status == 1 && response.result != null) {
            filterOptions = (StandardsSubjectsResponse) response.result;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_group_listing;
    }


    /**
     * The id is used as an index into groups, so it must be a position within the list most
     * recently loaded. Request code 6 marks the detail screen, which also receives the expiry
     * flag.
     */
    public void openGroupDetail(int id) {
        if (!AppUtility.ensureInternet(getActivity())) {
            return;
        }
        startActivityForResult(new Intent(getActivity(), GroupDetailActivity.class).putExtra("data", groups.get(id))
                .putExtra("isNotExpired", isNotExpired), 6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the add screen or a detail screen returns RESULT_OK, the unfiltered list and the
        // filter options are reloaded; standardId and subjectId are left as they were.
        if (resultCode == Activity.RESULT_OK && (requestCode == 5 || requestCode == 6)) {
            fetchGroups();
            fetchFilterOptions();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_group_list, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Lets the search field widen across the whole toolbar instead of keeping the default
        // capped width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query restores the grid and hides the empty view; a non-empty one only
                // makes the grid visible. The matching itself is done by the adapter's Filter,
                // which publishes its results asynchronously.
                if (TextUtils.isEmpty(newText)) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                }

                if (recyclerView != null && groups != null) {
                    adapter.getFilter().filter(newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves submission to SearchView's default handling, since the
                // list is already filtered on each keystroke.
                return false;

            }


        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Offline, every menu item, the filter included, falls straight through to the default
        // handling.
        if (!AppUtility.ensureInternet(getActivity())) {
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.group_filter) {

            // A new dialog and new spinners are built on every tap of the filter item.
            final Dialog dialog = new Dialog(getActivity(), R.style.theme_dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.group_filter_dialog);
            Window window = dialog.getWindow();
            if (window != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            standardSpinner = (AppCompatSpinner) dialog.findViewById(R.id.spinner_standerd);
            subjectSpinner = (AppCompatSpinner) dialog.findViewById(R.id.spinner_subject);
            Button btnClear = (Button) dialog.findViewById(R.id.btn_clear);
            btnClear.setOnClickListener(this::onClearFilterClick);

            //Spinner adapter
            if (filterOptions != null) {
                ArrayList<String> standardNames = new ArrayList<>();
                standardNames.add(getResources().getString(R.string.select_standard));
                for (int i = 0; i < filterOptions.getData().getStandards().size(); i++) {
                    standardNames.add(filterOptions.getData().getStandards().get(i).getStandardName());
                }
                ArrayAdapter<String> standardAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, standardNames);
                standardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                standardSpinner.setAdapter(standardAdapter);
                ArrayList<String> subjectNames = new ArrayList<>();
                subjectNames.add(getResources().getString(R.string.select_subject));
                for (int j = 0; j < filterOptions.getData().getSubjects().size(); j++) {
                    subjectNames.add(filterOptions.getData().getSubjects().get(j).getSubjectName());
                }
                ArrayAdapter<String> subjectAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, subjectNames);
                subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                subjectSpinner.setAdapter(subjectAdapter);
                // Restores the selection from the previous opening; for example, standardPosition
                // 2 selects the second real standard again.
                standardSpinner.setSelection(standardPosition);
                subjectSpinner.setSelection(subjectPosition);
            }


            //select standard from filter
            standardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    standardPosition = position;
                    // Position 0 sets the field back to 0; any other position maps back by one.
                    // With standards [A, B], position 2 reads get(1), the id of B.
                    if (standardSpinner.getSelectedItemPosition() != 0) {
                        standardId = filterOptions.getData().getStandards().get(position - 1).getStandardId();
                    } else {
                        standardId = 0;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            //Select Subject from filter
            subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    subjectPosition = position;
                    if (subjectSpinner.getSelectedItemPosition() != 0) {
                        // Same offset as for standards: position 1 is the first subject in the
                        // response.
                        subjectId = filterOptions.getData().getSubjects().get(position - 1).getSubjectId();
                    } else {
                        subjectId = 0;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            Button btnSubmit = (Button) dialog.findViewById(R.id.btn_submit);
            // The lambda captures this dialog so applying the filter can close it.
            btnSubmit.setOnClickListener(view -> onApplyFilterClick(dialog, view));


            dialog.show();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only moves both spinners to the placeholder, and their listeners then set both ids to 0.
     * Nothing is fetched, and the dialog stays open until submit.
     */
    private void onClearFilterClick(View view) {
        standardSpinner.setSelection(0);
        subjectSpinner.setSelection(0);
    }

    /**
     * Fetches with whatever ids the spinners left, both zero included, which still goes through
     * getFilteredGroups rather than fetchGroups. Offline, the dialog stays open.
     */
    private void onApplyFilterClick(Dialog dialog, View view) {
        if (!AppUtility.ensureInternet(getActivity())) {
            return;
        }
        fetchFilteredGroups(standardId, subjectId);
        dialog.dismiss();
    }

}
