/*
 * Shows the students linked to the chosen subject ids, one tab per data entry from the server,
 * lets the teacher select them, and saves the group. The group fields arrive as extras from
 * AddGroupActivity. loadStudents fetches students by subjectMapIds, and onStudentsLoaded
 * optionally marks those listed in the "array" extra before setupTabs creates one StudentsFragment
 * per entry. The toolbar checkbox shows and toggles the selection of the current tab only. It is
 * recomputed on page changes and on student clicks reported by the fragments. onAddMembersClick
 * collects selected ids across all tabs and calls addGroup, using id 0 for a new group and the
 * existing group id when editing. On success the screen finishes with RESULT_OK.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.TabsPagerAdapter;
import com.dalverix.studybuddy.teacher.fragment.StudentsFragment;
import com.dalverix.studybuddy.teacher.model.GroupEditDetailResponse;
import com.dalverix.studybuddy.teacher.model.StudentData;
import com.dalverix.studybuddy.teacher.model.StudentsBySubResponse;
import com.dalverix.studybuddy.teacher.service.GroupApi;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.LogUtils;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class AddMembersActivity extends BaseActivity {
    /**
     * These values come from the intent extras and are sent unchanged to addGroup. subjectMapIds
     * is the comma-separated id list, for example "4,9".
     */
    private String groupName, displayName, subjectMapIds;
    private boolean editable;
    private AppCompatCheckBox selectAllCheckBox;
    private TextView toolbarTitle, emptyText;
    private LinearLayout contentLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabsPagerAdapter pagerAdapter;

    private StudentsBySubResponse studentsResponse;
    private GroupEditDetailResponse editResponse;

    private GroupApi groupApi;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_add_members;
    }

    @Override
    public void initViews() {
        editable = getIntent().getBooleanExtra("isEditable", true);
        groupApi = new GroupApi(this);
        emptyText = findViewById(R.id.txtEmpty);

        groupName = getIntent().getStringExtra("group_name");
        displayName = getIntent().getStringExtra("display_name");
        subjectMapIds = getIntent().getStringExtra("subject_map_ids");


        if (getIntent().hasExtra("edit")) {
            // When present, this is used to send the existing group's id instead of 0 when saving.
            editResponse = (GroupEditDetailResponse) getIntent().getSerializableExtra("edit");
        }
    }

    @Override
    public void setupListeners() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        selectAllCheckBox = findViewById(R.id.toolbar_checkbox);

        contentLayout = findViewById(R.id.lnrMain);
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    public void setupToolbar() {
        selectAllCheckBox.setClickable(true);
        // A click toggles the checkbox first, so onSelectAllClick reads the new checked state.
        selectAllCheckBox.setOnClickListener(view -> onSelectAllClick(view));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The checkbox reflects only the newly shown tab, so it is recomputed on every
                // page change.
                selectAllCheckBox.setChecked(isAllSelected());
                selectAllCheckBox.setText(selectAllCheckBox.isChecked() ? R.string.deselect_all : R.string.select_all);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void setupData() {
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().hasExtra("edit")) {
            Button button = findViewById(R.id.btnCreateGroup);
            button.setText(R.string.btn_edit_group);
            toolbarTitle.setText(R.string.title_edit_members);
        } else {
            toolbarTitle.setText(R.string.title_add_members);
        }
        loadStudents();
    }

    private void onSelectAllClick(View view) {
        selectAllCheckBox.setText(selectAllCheckBox.isChecked() ? R.string.deselect_all : R.string.select_all);
        selectAllCurrentTab(selectAllCheckBox.isChecked());
        AppUtility.styleTabs(tabLayout);
    }

    private void loadStudents() {
        showLoading();
        // instituteId comes from BaseActivity. The result arrives in onStudentsLoaded.
        groupApi.getStudentsBySubject(instituteId, subjectMapIds, this::onStudentsLoaded);
    }

    private void onStudentsLoaded(ApiResponse apiResponse) {
        hideLoading();
        // Status 1 with a non-null result is success. With non-null data but no "array" extra,
        // students keep whatever selected flags the server returned.
        if (apiResponse.status == 1 && apiResponse.result != null) {
            studentsResponse = (StudentsBySubResponse) apiResponse.result;

            if (studentsResponse.getData() != null) {
                // If user has already defined students, display them as already selected
                if (getIntent().hasExtra("array")) {
                    List<StudentData> existModel = (List<StudentData>) getIntent().getSerializableExtra("array");

                    // All flags are cleared first, so that only students whose ids appear in the
                    // array end up selected. Entries with null student lists are skipped.
                    for (int j = 0; j < studentsResponse.getData().size(); j++) {
                        for (int k = 0; studentsResponse.getData().get(j).getStudents() != null && k < studentsResponse.getData().get(j).getStudents().size(); k++) {
                            studentsResponse.getData().get(j).getStudents().get(k).setSelected(false);
                        }
                    }

                    for (int j = 0; j < studentsResponse.getData().size(); j++) {
                        if (studentsResponse.getData().get(j).getStudents() != null) {
                            for (int k = 0; k < studentsResponse.getData().get(j).getStudents().size(); k++) {
                                for (int i = 0; i < existModel.size(); i++) {
                                    // Ids are compared with ==, and every student is checked
                                    // against every element of the array.
                                    if (existModel.get(i).getId() == (studentsResponse.getData().get(j).getStudents().get(k).getId())) {
                                        studentsResponse.getData().get(j).getStudents().get(k).setSelected(true);
                                    }
                                }
                            }
                        }
                    }
                }
                // If getData() is null, no tabs are built and no message is shown.
                setupTabs();
            }
        } else {
            // On failure the content is hidden and the empty text is shown. The no-internet case
            // is recognised by comparing the message with the string resource and gets its own
            // display; any other message is shown as is.
            contentLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            if (apiResponse.message != null && apiResponse.message.equals(getString(R.string.no_internet_connection)))
                AppUtility.showNoInternet(emptyText);
            else showMessage(apiResponse.message);
        }
    }

    /**
     * Builds one tab per data entry, in response order, so the pager index equals the data index.
     * isAllSelected and selectAllCurrentTab rely on that.
     */
    private void setupTabs() {
        // One fragment is added per entry in data order, and each tab's title is that entry's
        // display name.
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < studentsResponse.getData().size(); i++) {
            StudentsFragment fragment = (StudentsFragment) StudentsFragment.newInstance(studentsResponse.getData().get(i).getStudents(), false, true, editable);
            // The fragment reports the clicked position within its own list. onStudentClicked
            // interprets it against the current pager item.
            fragment.setListener(position -> onStudentClicked(position));
            pagerAdapter.addFragment(fragment, studentsResponse.getData().get(i).getDisplayName());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
            viewPager.setOffscreenPageLimit(2);
        }
        tabLayout = findViewById(R.id.tablayout);
        // The tabs are bound only after the adapter holds every fragment.
        tabLayout.setupWithViewPager(viewPager);
        AppUtility.styleTabs(tabLayout);
        selectAllCheckBox.setChecked(isAllSelected());
    }

    private void onStudentClicked(int position) {
        // Indexing by viewPager.getCurrentItem() assumes the click came from the visible tab.
        LogUtils.log("item click", viewPager.getCurrentItem() + " " + position + " " + studentsResponse.getData().get(viewPager.getCurrentItem()).getStudents().get(position).isSelected());
        selectAllCheckBox.setChecked(isAllSelected());
        selectAllCheckBox.setText(selectAllCheckBox.isChecked() ? R.string.deselect_all : R.string.select_all);
    }

    public void onAddMembersClick(View view) {
        if (!AppUtility.isClickAllowed(this)) return;
        List<String> studentIds = new ArrayList<>();
        // Ids are gathered across every tab, not just the visible one. Entries with null student
        // lists are skipped.
        for (int i = 0; i < studentsResponse.getData().size(); i++) {
            if (studentsResponse.getData().get(i).getStudents() != null) {
                for (int j = 0; j < studentsResponse.getData().get(i).getStudents().size(); j++) {
                    if (studentsResponse.getData().get(i).getStudents().get(j).isSelected()) {
                        studentIds.add(studentsResponse.getData().get(i).getStudents().get(j).getId() + "");
                    }
                }
            }
        }
        if (studentIds.size() == 0) {
            showMessageRes(R.string.please_select_student);
        } else {
            showLoading();
            // A group id of 0 is sent for a new group. The "isActive" extra (default true) becomes
            // 1 or 0, and "thumb" is the asset path chosen on the previous screen.
            groupApi.addGroup(editResponse == null ? 0 : editResponse.getData().getGroup().getId(), instituteId, userId, groupName, displayName,
                    studentIds, subjectMapIds, getIntent().getBooleanExtra("isActive", true) ? 1 : 0,
                    getIntent().getStringExtra("thumb"), this::onGroupSaved);
        }
    }

    private void onGroupSaved(ApiResponse apiResponse) {
        hideLoading();
        // Status 1 means the save succeeded. The message wording depends on whether the "edit"
        // extra exists, and RESULT_OK lets AddGroupActivity finish as well.
        if (apiResponse.status == 1) {
            if (getIntent().hasExtra("edit")) {
                showMessageRes(R.string.success_edit_group);
            } else {
                showMessageRes(R.string.success_create_group);
            }
            setResult(RESULT_OK);
            finish();
        } else {
            // The server message may contain HTML, so it is converted to plain text and trimmed. A
            // null message stays null.
            showMessage(apiResponse.message == null ? null : Html.fromHtml(apiResponse.message).toString().trim());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When a click is not allowed, the item is passed to the superclass instead of handling Up
        // here.
        if (!AppUtility.isClickAllowed(this)) return super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false when there is no data or pager. Otherwise the result starts as true and the
     * loop stops at the first unselected student, so flags [true, false] give false. A tab with a
     * null or empty student list gives true.
     */
    private boolean isAllSelected() {
        boolean isAllSelected = false;
        if (studentsResponse == null || studentsResponse.getData() == null
                || studentsResponse.getData().size() == 0 || viewPager == null) {
            isAllSelected = false;
        } else {
            isAllSelected = true;
            for (int j = 0; studentsResponse.getData().get(viewPager.getCurrentItem()).getStudents() != null && j < studentsResponse.getData().get(viewPager.getCurrentItem()).getStudents().size(); j++) {
                if (!studentsResponse.getData().get(viewPager.getCurrentItem()).getStudents().get(j).isSelected()) {
                    isAllSelected = false;
                    break;
                } else {
                    isAllSelected = true;
                }
            }
        }
        return isAllSelected;
    }

    /**
     * Students with isLock set are skipped and keep their current flag. For example, clearing the
     * selection leaves a locked, selected student selected. The updated list is then pushed to the
     * visible fragment.
     */
    private void selectAllCurrentTab(boolean isSelect) {
        if (studentsResponse == null || studentsResponse.getData() == null
                || studentsResponse.getData().size() == 0 || viewPager == null) {
            return;
        } else {
            for (int j = 0; studentsResponse.getData().get(viewPager.getCurrentItem()).getStudents() != null && j < studentsResponse.getData().get(viewPager.getCurrentItem()).getStudents().size(); j++) {
                if (!studentsResponse.getData().get(viewPager.getCurrentItem()).getStudents().get(j).isLock())
                    studentsResponse.getData().get(viewPager.getCurrentItem()).getStudents().get(j).setSelected(isSelect);
            }

            // The fragment added at the current index in setupTabs is fetched and refreshed with
            // that entry's updated list.
            StudentsFragment fragment = (StudentsFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.setStudents(studentsResponse.getData().get(viewPager.getCurrentItem()).getStudents());
            }
        }
    }
}
