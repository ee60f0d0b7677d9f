/*
 * Shows a package's chapters in a CourseDetailFragment, fetching the package detail again each
 * time the activity resumes. The package and pack type ids come from intent extras (0 if absent),
 * and the toolbar title from the "name" extra. The fetch shows a progress dialog kept in a field,
 * so onDestroy can dismiss it if the activity closes before the response arrives. On success the
 * fragment in frmLayout is replaced; otherwise the server message is shown.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.api.StudentContentService;
import com.dalverix.studybuddy.student.fragment.CourseDetailFragment;
import com.dalverix.studybuddy.student.model.CourseDetailData;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class ComboSubjectDetailActivity extends BaseActivity {
    private int packageId;
    private int packTypeId;
    private CourseDetailData detail;
    private ProgressDialog progressDialog;
    @Override
    public int getLayoutResource() {
        return R.layout.activity_combo_subject_detail;
    }

    @Override
    public void setupListeners() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setupData reads the action bar, which is only non-null after this call.
        setSupportActionBar(toolbar);
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void initViews() {
        packageId = getIntent().getIntExtra("package_id", 0);
        packTypeId = getIntent().getIntExtra("pack_type_id", 0);
    }

    @Override
    public void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        }
    }

    private void loadDetail() {
        // Each load overwrites the field with the newest dialog; the callback dismisses the dialog
        // it was given.
        ProgressDialog showProgress = ProgressDialog.show(this, "", getString(R.string.loading));
        progressDialog = showProgress;
        new StudentContentService(this).getPackageDetail(packageId, response -> onDetailLoaded(showProgress, response));
    }

    private void onDetailLoaded(ProgressDialog showProgress, ApiResponse res) {
        showProgress.dismiss();
        if (res.status == 1) {
            if (res.result != null) {
                detail = (CourseDetailData) res.result;
                try {
                    // packTypeId goes to the fragment together with the chapters; exceptions from
                    // building or committing it are caught below.
                    Fragment courseDetailFragment = new CourseDetailFragment().setChapters(detail.getChapters(), packTypeId);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frmLayout, courseDetailFragment);
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            showMessage(res.message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of once at creation refreshes the chapters every time the user
        // returns to this screen.
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
