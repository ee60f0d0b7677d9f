/*
 * Shows one group's details to a teacher (name, subject, status, created date, teachers, thumbnail
 * and student list) with edit and delete actions in the options menu. Each onResume starts two
 * independent GroupApi requests. fetchGroupDetail fills the header views and the shared students
 * list. fetchEditDetail stores editDetail and then calls checkEditable, which sets isEditable from
 * an in-use check. The edit item hands editDetail, isEditable and students to AddGroupActivity,
 * while delete asks for confirmation, deletes the group and finishes with RESULT_OK.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.teacher.adapter.StudentListAdapter;
import com.dalverix.studybuddy.teacher.model.GroupData;
import com.dalverix.studybuddy.teacher.model.GroupDetailResponse;
import com.dalverix.studybuddy.teacher.model.GroupEditDetailResponse;
import com.dalverix.studybuddy.teacher.model.StudentData;
import com.dalverix.studybuddy.teacher.service.GroupApi;
import com.dalverix.studybuddy.utils.AppUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupDetailActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private StudentListAdapter studentAdapter;
    private TextView emptyView, groupName, subjectName, groupStatus, createdDate,teacherList;
    private CircleImageView groupImage;
    /**
     * The same list object is given to studentAdapter, so fetchGroupDetail clears and refills it
     * in place rather than replacing it. It is also passed to the edit screen.
     */
    private List<StudentData> students;
    private GroupApi groupController;
    private GroupData group;
    private ImageLoader imageLoader;
    /**
     * Stays null until a successful getEditGroupData response; the edit action passes whatever
     * value it holds at the moment of the tap.
     */
    private GroupEditDetailResponse editDetail;
    /**
     * isEditable starts true in initViews and is replaced only when checkGroupInUse answers.
     * isNotExpired comes from the intent, defaults to false, and decides whether the edit item is
     * visible.
     */
    private boolean isEditable,isNotExpired;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_group_detail;
    }

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_group_detail);
        groupController = new GroupApi(this);
        students = new ArrayList<>();
        isEditable = true;
        studentAdapter = new StudentListAdapter(this, students);
        // fetchGroupDetail, fetchEditDetail, checkEditable, onCreateOptionsMenu and the delete
        // dialog all call methods on group, so the caller must supply this extra.
        group = (GroupData) getIntent().getSerializableExtra("data");
        isNotExpired = getIntent().getBooleanExtra("isNotExpired", false);
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = (TextView) findViewById(R.id.txtEmpty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        groupName = (TextView) findViewById(R.id.group_Name);
        subjectName = (TextView) findViewById(R.id.subject_name);
        groupStatus = (TextView) findViewById(R.id.group_status);
        createdDate = (TextView) findViewById(R.id.group_created_date);
        teacherList = (TextView) findViewById(R.id.group_teacher_list);
        groupImage = (CircleImageView) findViewById(R.id.group_image);
    }

    @Override
    public void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_group_detail);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        recyclerView.setAdapter(studentAdapter);
    }

    @Override
    public void setupToolbar() {
    }

    /**
     * Loads the data the edit screen needs. Only a status of 1 stores it and goes on to
     * checkEditable, so a failed call keeps the earlier editDetail and leaves isEditable
     * unchanged.
     */
    private void fetchEditDetail() {
          final ProgressDialog dialog = ProgressDialog.show(GroupDetailActivity.this, "", getString(R.string.loading));
        dialog.show();
        groupController.getEditGroupData(group.getId(), response -> {
            // An exception while dismissing is printed and swallowed so the response is still
            // processed.
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (response.status == 1) {
                GroupEditDetailResponse detail = (GroupEditDetailResponse) response.result;
                editDetail = detail;
                checkEditable();
            }
        });
    }

    /**
     * Fills the header and student list from getGroup. Every non-success path hides the list and
     * shows emptyView. A null result or null data gets the no_data text and icon, while a failed
     * status shows either the no-internet state or the server message.
     */
    private void fetchGroupDetail() {
         final ProgressDialog dialog = ProgressDialog.show(GroupDetailActivity.this, "", getString(R.string.loading));
        dialog.show();
        groupController.getGroup(group.getId(), response -> {
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (response.status == 1) {
                if (response.result != null) {
                    GroupDetailResponse detail = (GroupDetailResponse) response.result;
                    // Cleared on every status-1 response before anything else, so students from an
                    // earlier load never remain mixed with new ones.
                    students.clear();
                    if (detail.getData() != null){
                        if(detail.getData().getGroup().isStatus()){
                            groupStatus.setText(getString(R.string.group_status) + " : " + getResources().getString(R.string.active));
                        }else{
                            groupStatus.setText(getString(R.string.group_status) + " : " + getResources().getString(R.string.inactive));
                            teacherList.setVisibility(View.GONE);
                        }
                        groupName.setText("" + detail.getData().getGroup().getDisplayName());
                        subjectName.setText("" + detail.getData().getSubjects());
                        createdDate.setText(getString(R.string.created_date) + " : " + AppUtility.toShortDate(detail.getData().getGroup().getCreatedDate().getDate()));
                        teacherList.setText(getString(R.string.teachers) + " : " + detail.getData().getTeachers());
                        imageLoader.displayImage(detail.getData().getGroup().getThumb(), groupImage);
                        students.addAll(detail.getData().getStudents());
                        // An empty student list shows the same no_data state as a missing result;
                        // otherwise the adapter is notified of the refilled list.
                        if (students.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(R.string.no_data);
                            emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                        } else {
                            studentAdapter.notifyDataSetChanged();
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                        imageLoader.displayImage(detail.getData().getGroup().getThumb(), groupImage);
                    }else {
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
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // The no-internet case is recognised by comparing the server message with the
                // app's own string, so the two must match exactly.
                if (getString(R.string.no_internet_connection).equals(response.message)) {
                    AppUtility.showNoInternet(emptyView);
                } else {
                    showMessage(response.message);
                }
            }
        });
    }

    /**
     * Asks whether the group is in use and records the answer in isEditable. The loading dialog is
     * dismissed when the response arrives, whatever its status.
     */
    private void checkEditable() {
        ProgressDialog dialog = ProgressDialog.show(GroupDetailActivity.this, "", getString(R.string.loading));
        groupController.checkGroupInUse(group.getId(), response -> {
            dialog.dismiss();
            // the group stays editable only when this request does not succeed
            isEditable = response.status != 1;
        });
    }

    /**
     * The edit item's visibility follows isNotExpired, and the menu stays only for the group's
     * creator. If getCreatedBy() differs from userId, for example 12 against 30, the loop hides
     * every item, edit and delete included.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_detail, menu);
        menu.findItem(R.id.edit).setVisible(isNotExpired);
        if (group.getCreatedBy() == userId)
            return super.onCreateOptionsMenu(menu);

        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When AppUtility.ensureInternet returns false the call goes straight to the superclass,
        // so neither edit nor delete runs.
        if (!AppUtility.ensureInternet(this)) return super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.edit:
                    Intent gotoEdit = new Intent(this, AddGroupActivity.class);
                    gotoEdit.putExtra("edit", editDetail);
                    gotoEdit.putExtra("isEditable", isEditable);
                    // ArrayList is Serializable, so the cast lets the student list travel as an
                    // intent extra; request code 1 tags the result from AddGroupActivity.
                    gotoEdit.putExtra("array", (Serializable) students);
                    startActivityForResult(gotoEdit, 1);
                return true;
            case R.id.delete:
                showDeleteDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both fetches run on every resume, including the return from the edit screen, so the view
     * reflects changes made there. Each opens its own loading dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchGroupDetail();
        fetchEditDetail();
    }

    /**
     * The confirming yes is set as the neutral button. On status 1 the result is set before finish
     * so the caller receives RESULT_OK; on failure the server message is shown and the screen
     * stays open.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.alert_delete_group);
        dialogBuilder.setNeutralButton(getString(R.string.yes), (dialog, which) -> {
            showLoading();
            groupController.deleteGroup(group.getId(), response -> {
                hideLoading();
                if (response.status == 1) {
                    setResult(RESULT_OK);
                    finish();
                    showMessageRes(R.string.group_delete);
                } else {
                    showMessage(response.message);
                }
            });
        });
        dialogBuilder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
        });
        dialogBuilder.show();
    }
}
