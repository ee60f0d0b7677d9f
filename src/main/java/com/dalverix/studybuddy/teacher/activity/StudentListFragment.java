/*
 * Lists students as one tab per standard, with a search box, a medium and subject filter, and an
 * add-student button whose visibility follows the evaluation status. Every resume, and every
 * applied or cleared filter, calls reloadStudents, which fetches students by standard for the
 * selected subjectId. onStandardsLoaded walks the board, medium and standard levels into the
 * standards list, and populateTabs builds a fresh pager with one StandardStudentsFragment per
 * entry. Selecting a tab records the fragment that search delegates to and loads that standard's
 * subjects into filterResponse for the filter dialog. The dialog writes mediumIndex, subjectIndex
 * and subjectId, which the next reload reads, and noStudents decides whether the dialog may open
 * at all.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatSpinner;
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
import com.dalverix.studybuddy.customviews.CustomViewPager;
import com.dalverix.studybuddy.student.adapter.TabsPagerAdapter;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.teacher.fragment.StandardStudentsFragment;
import com.dalverix.studybuddy.teacher.model.GetStudentsResponse;
import com.dalverix.studybuddy.teacher.model.ExpiryDateResponse;
import com.dalverix.studybuddy.teacher.model.NamedIdResponse;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class StudentListFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private TextView emptyView;
    private FloatingActionButton addStudentButton;
    private TeacherWebService presenter;
    private NamedIdResponse filterResponse;
    private ArrayList<String> mediumNames;
    /**
     * Set only in onTabSelected. Until a tab is selected it is null, and search shows a
     * no-matching toast instead.
     */
    private StandardStudentsFragment currentStudentFragment;
    /**
     * selectedTab follows the tab bar. pendingTab copies it when a reload starts, so the rebuilt
     * pager can go back to the same page.
     */
    private int selectedTab = 0, pendingTab = 0;
    /**
     * subjectId 0 means all subjects. mediumIndex and subjectIndex are spinner positions in the
     * filter dialog, where 0 is the All entry.
     */
    private int subjectId = 0, mediumIndex = 0, subjectIndex = 0;
    /**
     * While true, the filter dialog is blocked. It starts true and is set false by populateTabs
     * when there is at least one standard, or by an empty load while a subject filter is applied.
     */
    private boolean noStudents = true;
    /**
     * Tab i, pager page i and standards.get(i) all refer to the same standard.
     */
    private List<GetStudentsResponse.Standard> standards;
    public Toast toast;

    @Override
    public void initData() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setScreenNameRes(R.string.ga_students_list);
        }
        presenter = new TeacherWebService(getActivity());
        toast = Toast.makeText(getActivity(), R.string.no_matching_records_found, Toast.LENGTH_SHORT);
    }

    @Override
    public void initViews(View view) {
        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = view.findViewById(R.id.pager);
        addStudentButton = view.findViewById(R.id.fabAddStudent);
        emptyView = view.findViewById(R.id.txtEmpty);
        // Starts on the empty view; the pager is shown only after a load that returns data.
        emptyView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
    }

    @Override
    public void loadContent() {
        setHasOptionsMenu(true);
        ((BaseActivity) getActivity()).loadEvaluationStatus(new ResponseCallback() {
            @Override
            public void onCallComplete(ApiResponse response) {
                // Hidden first. Unlike the group list, status 0 also shows the button. Status 1
                // shows it only when an expiry date exists and is not past.
                addStudentButton.setVisibility(View.GONE);
                if (TextUtils.isEmpty(response.errorCode)) {
                    if (response.status == 1) {
                        ExpiryDateResponse expiryResponse = (ExpiryDateResponse) response.result;
                        if (expiryResponse != null && expiryResponse.getData() != null && expiryResponse.getData().getExpiryDate() != null)
                            if (!AppUtility.isDateInPast(expiryResponse.getData().getExpiryDate().getDate()))
                                addStudentButton.setVisibility(View.VISIBLE);
                    } else if (response.status == 2) {
                        showHtmlToast(getString(R.string.user_inactive_or_delete_msg));
                    } else if (response.status == 0) {
                        addStudentButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which also refreshes the list after coming back from the
        // add-student screen, started here without a request code.
        reloadStudents();
    }

    @Override
    public void onReady() {
        // The tab and button listeners are attached here rather than in initViews.
        tabLayout.addOnTabSelectedListener(this);
        addStudentButton.setOnClickListener(this::onAddStudentClick);
    }

    private void onAddStudentClick(View view) {
        if (!AppUtility.ensureInternet(getActivity())) {
            return;
        }
        startActivity(new Intent(getActivity(), AddStudentMainActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_student_list;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectedTab = tab.getPosition();
        viewPager.setCurrentItem(selectedTab);
        // The pager adapter must be the one populateTabs built from the current standards list,
        // because the same position indexes both its fragments and standards.
        currentStudentFragment = (StandardStudentsFragment) ((TabsPagerAdapter) viewPager.getAdapter()).getFragments().get(selectedTab);
        // The standard id is passed as a string to load the subjects offered for this tab.
        searchStudents("" + standards.get(selectedTab).id);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_student_list, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Search works per tab: only the selected standard's fragment filters its
                // students.
                if (currentStudentFragment != null) {
                    currentStudentFragment.filterStudents(newText);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_matching_records_found), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false keeps SearchView's default close behaviour.
                return false;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!AppUtility.ensureInternet(getActivity())) {
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.student_filter) {
            // The dialog opens only after a load produced at least one tab, or while a subject
            // filter leaves the list empty.
            if (!noStudents) showFilterDialog();
            else showToast(R.string.please_add_student);
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFilterDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.theme_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.student_filter_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        AppCompatSpinner mediumSpinner = (AppCompatSpinner) dialog.findViewById(R.id.spinner_medium);
        AppCompatSpinner subjectSpinner = (AppCompatSpinner) dialog.findViewById(R.id.spinner_subject);
        Button btnClear = (Button) dialog.findViewById(R.id.btn_clear);
        // Clear closes the dialog and reloads at once, without waiting for submit.
        btnClear.setOnClickListener(view -> onClearFilterClick(mediumSpinner, subjectSpinner, dialog, view));
        ArrayList<String> subjectNames = new ArrayList<>();
        // The All entry sits at position 0, so subject i of filterResponse is at position i + 1.
        subjectNames.add("All Subjects");
        if (filterResponse != null && filterResponse.getData() != null) {
            for (int j = 0; j < filterResponse.getData().size(); j++) {
                subjectNames.add(filterResponse.getData().get(j).getName());
            }
        }

        if (subjectNames.size() != 0) {
            ArrayAdapter<String> subjectAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, subjectNames);
            subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            subjectSpinner.setAdapter(subjectAdapter);
            // Restores the position chosen the last time the dialog was open.
            subjectSpinner.setSelection(subjectIndex);

            //Select Subject from filter
            subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    subjectIndex = position;
                    // Position 0 leaves subjectId untouched here; onApplyFilterClick resets it.
                    // With subjects [X, Y], position 2 reads get(1), the id of Y.
                    if (position != 0) {
                        subjectId = filterResponse.getData().get(position - 1).getId();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } else {
            subjectSpinner.setVisibility(View.GONE);
        }
        // mediumNames is built only by an unfiltered load, so this spinner gets no adapter before
        // the first successful reload.
        if (mediumNames != null && mediumNames.size() > 0) {
            ArrayAdapter<String> standardAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mediumNames);
            standardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mediumSpinner.setAdapter(standardAdapter);
            mediumSpinner.setSelection(mediumIndex);
        }

        //select medium from filter
        mediumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Only the position is kept. onStandardsLoaded later matches
                // mediumNames.get(mediumIndex) against the board and medium names.
                mediumIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        dialog.findViewById(R.id.btn_submit).setOnClickListener(view -> onApplyFilterClick(dialog, view));
        dialog.show();
    }

    /**
     * Resets both spinners, both indexes and subjectId, then closes the dialog and reloads with no
     * filter.
     */
    private void onClearFilterClick(AppCompatSpinner mediumSpinner, AppCompatSpinner subjectSpinner, Dialog dialog, View view) {
        mediumSpinner.setSelection(0);
        subjectSpinner.setSelection(0);
        subjectIndex = 0;
        mediumIndex = 0;
        dialog.dismiss();
        subjectId = 0;
        reloadStudents();
    }

    private void onApplyFilterClick(Dialog dialog, View view) {
        dialog.dismiss();
        // Picking All Subjects leaves the old subjectId in place, so it is cleared here before
        // reloading.
        if (subjectIndex == 0) {
            subjectId = 0;
        }
        reloadStudents();
    }

    public void searchStudents(String standard) {
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        // A new service object is created for each call, and both ids are sent as strings.
        new TeacherWebService(getActivity()).getSubjects("" + ((BaseActivity) getActivity()).instituteId, "" + ((BaseActivity) getActivity()).userId,
                standard, response -> onFilterOptionsLoaded(dialog, response));
    }

    /**
     * A failed load keeps the previous filterResponse, which may hold the subjects of another tab.
     */
    private void onFilterOptionsLoaded(ProgressDialog dialog, ApiResponse response) {
        dialog.dismiss();
        if (response.status == 1 && response.result != null) {
            filterResponse = (NamedIdResponse) response.result;
        }
    }

    public void reloadStudents() {
        // Captured before the request, so the rebuilt pager reopens the tab that was selected when
        // the reload began.
        pendingTab = selectedTab;
        // The last argument makes the dialog non-cancelable, so the screen stays blocked until the
        // response arrives.
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), false, false);
        presenter.getStudentsByStandard(((BaseActivity) getActivity()).instituteId, ((BaseActivity) getActivity()).userId,
                subjectId, response -> onStandardsLoaded(dialog, response));
    }

    private void onStandardsLoaded(ProgressDialog dialog, ApiResponse response) {
        GetStudentsResponse studentsResponse;
        dialog.dismiss();
        if (response.status == 1 && response.result != null) {
            studentsResponse = (GetStudentsResponse) response.result;
            // At least one board is needed to build tabs; otherwise the else branch below sets up
            // the empty state.
            if (studentsResponse.data != null && studentsResponse.data.board != null && studentsResponse.data.board.size() > 0) {
                standards = new ArrayList<>();
                // With a medium chosen, mediumNames is left unchanged. standards becomes the
                // standard list of the medium whose "board - medium" label matches, ignoring case;
                // the last match wins, and no match leaves it empty. Standards without students
                // are kept in this branch.
                if (mediumIndex != 0) {
                    for (int i = 0; i < studentsResponse.data.board.size(); i++) {
                        List<GetStudentsResponse.Medium> mediums = studentsResponse.data.board.get(i).medium;
                        if (mediums != null) {
                            for (int j = 0; j < mediums.size(); j++) {
                                List<GetStudentsResponse.Standard> standardList = mediums.get(j).standard;
                                // For example, board X with medium Y gives the label "X - Y", the
                                // same form the unfiltered branch stores in mediumNames.
                                if (mediumNames.get(mediumIndex).equalsIgnoreCase(studentsResponse.data.board.get(i).name + " - " + mediums.get(j).name)) {
                                    standards = standardList;
                                }
                            }
                        }
                    }
                } else {
                    // Without a medium filter, the label list is rebuilt with All Medium at
                    // position 0 and one label per medium, even a medium whose standards are all
                    // empty. Only standards with at least one student become tabs.
                    mediumNames = new ArrayList<>();
                    mediumNames.add("All Medium");
                    for (int i = 0; i < studentsResponse.data.board.size(); i++) {
                        List<GetStudentsResponse.Medium> mediums = studentsResponse.data.board.get(i).medium;
                        if (mediums != null) {
                            for (int j = 0; j < mediums.size(); j++) {
                                List<GetStudentsResponse.Standard> standardList = mediums.get(j).standard;
                                mediumNames.add(studentsResponse.data.board.get(i).name + " - " + mediums.get(j).name);
                                for (int k = 0; k < standardList.size(); k++) {
                                    ArrayList<GetStudentsResponse.Student> students = standardList.get(k).student;
                                    if (students != null && !students.isEmpty()) {
                                        GetStudentsResponse.Standard standard = standardList.get(k);
                                        standards.add(standard);
                                    }
                                }
                            }
                        }
                    }
                }
                emptyView.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                populateTabs();
            } else {
                // noStudents blocks the filter dialog, so it stays false while a subject filter is
                // applied and the filter can still be cleared. The tabs are detached and the empty
                // view is shown.
                noStudents = subjectId == 0;
                standards = new ArrayList<>();
                populateTabs();
            }
        } else {
            // A failed response, or one with no result, blocks the filter dialog and shows the
            // empty view. The no-internet look is used only when the message matches that string;
            // otherwise the message goes to showHtmlToast.
            noStudents = true;
            viewPager.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                emptyView.setText(getString(R.string.no_internet_connection));
                AppUtility.showNoInternet(emptyView);
            } else {
                showHtmlToast(response.message);
            }
        }
    }

    private void populateTabs() {
        // A new adapter is built each time, so the fragments from the previous load are replaced
        // rather than updated.
        TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getActivity().getSupportFragmentManager());
        // The stored user data supplies the id stamped on every standard as teacherId before its
        // fragment is created.
        UserData data = new Gson().fromJson(getStringPreference("Shared_user_data"), UserData.class);
        if (standards.size() != 0) {
            noStudents = false;
            for (int i = 0; i < standards.size(); i++) {
                GetStudentsResponse.Standard teacherStandard = standards.get(i);
                teacherStandard.teacherId = "" + data.getData().getUserId();
                // Each page gets this fragment as its callback and uses the standard name as its
                // tab title.
                pagerAdapter.addFragment(StandardStudentsFragment.newInstance(teacherStandard).setCallback(this), standards.get(i).name);
            }
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            // Goes back to the tab captured in pendingTab when the reload started.
            viewPager.setCurrentItem(pendingTab, true);
            AppUtility.styleTabs(tabLayout);
        } else {
            // With no standards, the pager and tab bar are detached and the empty view is shown.
            // noStudents is left as it was before this call.
            viewPager.setAdapter(null);
            tabLayout.setupWithViewPager(null);
            viewPager.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        }
    }


}
