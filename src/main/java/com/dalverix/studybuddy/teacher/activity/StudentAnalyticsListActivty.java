/*
 * Fetches the teacher's student analytics list once, then shows only the students whose group,
 * board, medium and standard match one combination at a time. When the response arrives, the list
 * starts at the first entry's combination. The overflow dialog's four spinners pick another
 * combination, and the search box filters whatever list the current adapter holds. Three fields
 * carry state between these paths: analyticsData holds the full response, filteredList the current
 * combination's students, and adapter the list on screen. The load callback reads recyclerView and
 * emptyView, so setupListeners must have found them before the response comes back.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.adapter.StudentAnalyticsAdapter;
import com.dalverix.studybuddy.teacher.model.AnalyticStudentListData;
import com.dalverix.studybuddy.teacher.service.TeacherAnalyticsService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity which displays Student analytics details based on Group, Standard information
 */
public class StudentAnalyticsListActivty extends BaseActivity {

    /**
     * Full, unfiltered response; the filter dialog builds its spinner choices from it and filters
     * it again on each OK.
     */
    private AnalyticStudentListData analyticsData;
    public RecyclerView recyclerView;
    public TextView emptyView;
    private StudentAnalyticsAdapter adapter;
    /**
     * Assigned anew each time the filter dialog opens, since each dialog inflates its own
     * spinners.
     */
    private AppCompatSpinner mediumSpinner, boardSpinner, standardSpinner, groupSpinner;
    /**
     * Spinner indexes kept across dialog openings, so the dialog reopens on the last chosen
     * values. For example, picking board index 2 and pressing OK makes the next dialog start at
     * board index 2.
     */
    private int boardPosition, mediumPosition, standardPosition, groupPosition;
    /**
     * Students of the current combination; the search reset and search close both rebuild the
     * adapter from this list, so it is null until the first successful load.
     */
    private List<AnalyticStudentListData.Data> filteredList;
    private LinearLayoutManager layoutManager;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_student_all_analytics_list;
    }

    @Override
    protected void initViews() {
        //intentional empty
    }

    @Override
    protected void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = (TextView) findViewById(R.id.txtEmpty);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        addItemDivider(recyclerView, layoutManager);
    }

    @Override
    protected void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.student_analytics_list);
        }
        loadStudentAnalytics();

    }

    /**
     * Loads the analytics list of the students
     */
    private void loadStudentAnalytics() {
        // The callback passed below dismisses this dialog on every response, success or not.
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
        new TeacherAnalyticsService(this).getStudentsOfTeacher(instituteId, userId, response -> StudentAnalyticsListActivty.this.onStudentAnalyticsLoaded(dialog, response));
    }

    private void onStudentAnalyticsLoaded(final ProgressDialog dialog, ApiResponse apiResponse) {

        dialog.dismiss();
        // A status of 1 is treated as success; any other value takes the error branch at the
        // bottom.
        if (apiResponse.status == 1) {
            analyticsData = (AnalyticStudentListData) apiResponse.result;


            if (analyticsData != null && analyticsData.getData() != null && analyticsData.getData().size() != 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // This adapter over the full list is replaced a few lines down by one over
                // filteredList, which is what stays on screen.
                adapter = new StudentAnalyticsAdapter(this, analyticsData.getData());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // Initially show only the students matching the first entry's group, board, medium and standard
                filteredList = new ArrayList<>();
                // Worked example: with entries A(Science, CBSE, English, 10), B(Science, CBSE,
                // English, 10) and C(Commerce, CBSE, English, 11), the first entry A sets the keys
                // and filteredList becomes [A, B]. A null group, board, medium or standard on any
                // entry, or on the first entry, throws a NullPointerException in this comparison.
                for (AnalyticStudentListData.Data data : analyticsData.getData()) {

                    if (data.getGroupName().toLowerCase().equalsIgnoreCase(analyticsData.getData().get(0).getGroupName().toLowerCase()) &&
                            data.getBoard().toLowerCase().equalsIgnoreCase(analyticsData.getData().get(0).getBoard().toLowerCase()) &&
                            data.getMedium().toLowerCase().equalsIgnoreCase(analyticsData.getData().get(0).getMedium().toLowerCase()) &&
                            data.getStandard().toLowerCase().equalsIgnoreCase(analyticsData.getData().get(0).getStandard().toLowerCase())) {
                        filteredList.add(data);

                    }
                }

                // An empty result shows the shared "no data" text and image instead of the list.
                if (filteredList.size() != 0) {

                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter = new StudentAnalyticsAdapter(StudentAnalyticsListActivty.this, filteredList);
                    recyclerView.setAdapter(adapter);

                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.no_data);
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);

                }
            } else {
                // Reached when the response succeeded but carried no entries.
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.no_data);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
            }
        } else {
            // Failure path: a message equal to the no-internet string shows the offline view
            // inside emptyView, and any other message is shown through showMessage.
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            if (apiResponse.message != null && apiResponse.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyView);
            } else
                showMessage(apiResponse.message);
        }
    }

    @Override
    protected void setupToolbar() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a network connection no menu is inflated, so neither search nor the filter
        // dialog is offered.
        if (!AppUtility.isNetworkAvailable(this)) {
            return false;
        } else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.student_analyitcs_list_menu, menu);

            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setMaxWidth(Integer.MAX_VALUE); // Consume the maximum width
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                    // An empty query rebuilds the adapter from filteredList, which undoes earlier
                    // searches. The filter call below then runs with the empty string on that
                    // fresh adapter.
                    if (s.length() == 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        if (filteredList != null) {
                            adapter = new StudentAnalyticsAdapter(StudentAnalyticsListActivty.this, filteredList);
                            recyclerView.setAdapter(adapter);
                        }
                    }
                    //Invoke filter if Student analytics response is having data
                    if (recyclerView != null && analyticsData != null && analyticsData.getData() != null && adapter != null)
                        adapter.getFilter().filter(s);

                    // Returning false leaves the SearchView's own default handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;

                }
            });

            // Closing the search view restores the unsearched filteredList, the same as clearing
            // the query.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (filteredList != null) {
                        adapter = new StudentAnalyticsAdapter(StudentAnalyticsListActivty.this, filteredList);
                        recyclerView.setAdapter(adapter);
                    }
                    return false;
                }
            });
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Offline, neither item is handled here and the dialog is not opened.
        if (!AppUtility.ensureInternet(this))
            return super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.imgMore) {

            Dialog more_menu = new Dialog(this, R.style.theme_dialog);
            more_menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
            more_menu.setContentView(R.layout.dailog_student_analytics_layout);
            // One-element arrays let the anonymous spinner listeners write values that the OK
            // handler reads later. The OK handler reads them only; these listeners are the only
            // code that fills them.
            final String[] selectedBoard = new String[1];
            final String[] selectedMedium = new String[1];
            final String[] selectedStandard = new String[1];
            final String[] selectedGroup = new String[1];
            Window window = more_menu.getWindow();
            if (window != null)
                more_menu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            boardSpinner = (AppCompatSpinner) more_menu.findViewById(R.id.spinner_board);
            mediumSpinner = (AppCompatSpinner) more_menu.findViewById(R.id.spinner_medium);
            standardSpinner = (AppCompatSpinner) more_menu.findViewById(R.id.spinner_standerd);
            groupSpinner = (AppCompatSpinner) more_menu.findViewById(R.id.spinner_group);
            Button okButton = (Button) more_menu.findViewById(R.id.btn_ok);

            // If no data has loaded, the dialog still opens, but its spinners are empty and the OK
            // button gets no listener.
            if (analyticsData != null && analyticsData.getData() != null) {

                // HashSet removes duplicate boards but gives no defined order, so a stored
                // position is an index into whatever order this list comes out in.
                Set<String> boardSet = new HashSet<>();
                for (int i = 0; i < analyticsData.getData().size(); i++) {
                    boardSet.add(analyticsData.getData().get(i).getBoard());
                }

                final List<String> boardNames = new ArrayList<>();
                boardNames.addAll(boardSet);
                ArrayAdapter<String> analytics_spinner = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1, boardNames);

                analytics_spinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                boardSpinner.setAdapter(analytics_spinner);

                // Restoring a stored index is skipped for an empty list, where there is no item to
                // select.
                if (analytics_spinner.getCount() != 0)
                    boardSpinner.setSelection(boardPosition);


                Set<String> standardSet = new HashSet<>();
                for (int i = 0; i < analyticsData.getData().size(); i++) {
                    standardSet.add(analyticsData.getData().get(i).getStandard());
                }

                final List<String> standardNames = new ArrayList<>();
                standardNames.addAll(standardSet);
                ArrayAdapter<String> standard_spinner = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1, standardNames);

                standard_spinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                standardSpinner.setAdapter(standard_spinner);

                if (standard_spinner.getCount() != 0)
                    standardSpinner.setSelection(standardPosition);


                Set<String> mediumSet = new HashSet<>();
                for (int i = 0; i < analyticsData.getData().size(); i++) {
                    mediumSet.add(analyticsData.getData().get(i).getMedium());
                }

                final List<String> mediumNames = new ArrayList<>();
                mediumNames.addAll(mediumSet);
                ArrayAdapter<String> medium_spinner = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1, mediumNames);

                medium_spinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mediumSpinner.setAdapter(medium_spinner);

                if (medium_spinner.getCount() != 0)
                    mediumSpinner.setSelection(mediumPosition);

                // Unlike the other three sets, a LinkedHashSet keeps group names in order of first
                // appearance in the response.
                Set<String> groupSet = new LinkedHashSet<>();
                for (int i = 0; i < analyticsData.getData().size(); i++) {
                    groupSet.add(analyticsData.getData().get(i).getGroupName());
                }

                final List<String> groupNames = new ArrayList<>();
                groupNames.addAll(groupSet);
                ArrayAdapter<String> group_spinner = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1, groupNames);

                group_spinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                groupSpinner.setAdapter(group_spinner);

                if (group_spinner.getCount() != 0)
                    groupSpinner.setSelection(groupPosition);

                // Each spinner listener records both the chosen name, which the OK handler uses,
                // and the index, which the next dialog restores.
                boardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selectedBoard[0] = boardNames.get(i);
                        boardPosition = i;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                standardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selectedStandard[0] = standardNames.get(i);
                        standardPosition = i;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });


                mediumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selectedMedium[0] = mediumNames.get(i);
                        mediumPosition = i;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        selectedGroup[0] = groupNames.get(i);
                        groupPosition = i;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Rebuilds filteredList from the full response using the four values
                        // picked in the spinners, compared without regard to case.
                        if (recyclerView != null && analyticsData != null && analyticsData.getData() != null && analyticsData.getData().size() != 0) {

                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            filteredList = new ArrayList<>();
                            for (AnalyticStudentListData.Data data : analyticsData.getData()) {

                                if (data.getGroupName().toLowerCase().equalsIgnoreCase(selectedGroup[0].toLowerCase()) && data.getBoard().toLowerCase().equalsIgnoreCase(selectedBoard[0].toLowerCase()) &&
                                        data.getMedium().toLowerCase().equalsIgnoreCase(selectedMedium[0].toLowerCase()) &&
                                        data.getStandard().toLowerCase().equalsIgnoreCase(selectedStandard[0].toLowerCase())) {
                                    filteredList.add(data);

                                }
                            }

                            // The result replaces the adapter, so any search text typed earlier no
                            // longer applies to what is shown.
                            if (filteredList.size() != 0) {

                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter = new StudentAnalyticsAdapter(StudentAnalyticsListActivty.this, filteredList);
                                recyclerView.setAdapter(adapter);

                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setText(R.string.no_data);
                                emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(R.string.no_data);
                            emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                        }

                        // The dialog closes after OK whether or not any students matched.
                        more_menu.dismiss();
                    }
                });
            }


            more_menu.show();

        }
        // Every item, including the one that opened the dialog, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
