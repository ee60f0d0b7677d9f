/*
 * Lists the user's activity log. setupData sets up the RecyclerView and requests the log for the
 * stored "Userid". On success, onUserActivityLoaded builds a MyActivityAdapter over the whole
 * response and shows the list. On failure it shows the empty text, and switches that text to the
 * no-internet display when the message equals the localized no-internet string.
 */
package com.dalverix.studybuddy.student.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.MyActivityAdapter;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.AccessLogResponse;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class MyActivityActivity extends BaseActivity {

	private RecyclerView recyclerView;
	private LinearLayout listLayout;
	private AccessLogResponse activityData;
	private StudentApi service;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_my_activity;
	}

	@Override
	public void initViews() {
		service = new StudentApi(this);
	}

	@Override
	public void setupListeners() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		listLayout = (LinearLayout) findViewById(R.id.lnrList);
	}

	@Override
	public void setupData() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Each row is laid out in a single vertical column by LinearLayoutManager.
		recyclerView.setHasFixedSize(true);
		RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(manager);
		loadUserActivity();
		// The list container stays hidden until a successful response makes it visible.
		listLayout.setVisibility(View.GONE);
	}

	@Override
	public void setupToolbar() {

	}

	private void loadUserActivity() {
		showLoading();
		service.getUserActivity(preferences.getString("Userid", ""), response -> onUserActivityLoaded(response));
	}

	private void onUserActivityLoaded(ApiResponse response) {
		hideLoading();
		// Needs both status 1 and a raw body. Any other response shows the empty text.
		if (response.status == 1 && response.rawBody != null) {
			activityData = (AccessLogResponse) response.result;
			MyActivityAdapter adapter = new MyActivityAdapter(this,
					activityData);
			recyclerView.setAdapter(adapter);
			listLayout.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			// The failure message is compared with the localized string to tell a lost connection
			// apart from other errors.
			if (response.message.equals(getString(R.string.no_internet_connection))) {
				AppUtility.showNoInternet((TextView) findViewById(R.id.txtEmpty));
			}
		}

	}

}
