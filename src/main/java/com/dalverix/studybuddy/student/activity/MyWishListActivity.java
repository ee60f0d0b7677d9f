/*
 * Shows the student's wish list and lets them remove an item or open its course. Each successful
 * load saves the raw JSON body under "wish_list" in preferences and parses it with Gson into
 * wishList. The adapter's positions index wishList's data in removeItem and openCourse. A failed
 * load stores an empty string and shows the empty view; a removal or an OK result from course
 * detail reloads the whole list.
 */
package com.dalverix.studybuddy.student.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.WishListAdapter;
import com.dalverix.studybuddy.student.api.AccountApi;
import com.dalverix.studybuddy.student.model.WishListData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

public class MyWishListActivity extends BaseActivity {

	private AccountApi wishListService;
	private RecyclerView recyclerView;
	private WishListData wishList;


	@Override
	public int getLayoutResource() {
		return R.layout.activity_my_wish_list;
	}


	@Override
	public void setupToolbar() {

	}


	@Override
	public void setupListeners() {
		setSupportActionBar(findViewById(R.id.toolbar));
		recyclerView = findViewById(R.id.recyclerView);
	}


	@Override
	public void initViews() {
		// Created here so that it exists before setupData calls loadWishList.
		wishListService = new AccountApi(this);
	}


	@Override
	public void setupData() {

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		recyclerView.setHasFixedSize(true);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(manager);

		loadWishList();
	}


	private void loadWishList() {
		showLoading();
		wishListService.getWishlist(preferences.getString("Userid", ""), this::onWishListLoaded);
	}


	private void onWishListLoaded(ApiResponse response) {

		hideLoading();

		// Cleared first so a failed load leaves no old list for removeItem or openCourse to index.
		wishList = null;

		if (response.status == 1 && response.rawBody != null) {
			// Kept as raw JSON; the failure branch overwrites it with an empty string.
			saveString("wish_list", response.rawBody);

			wishList = new Gson().fromJson(response.rawBody, WishListData.class);

			WishListAdapter wishListAdapter = new WishListAdapter(this, wishList);
			recyclerView.setAdapter(wishListAdapter);

		} else {
			findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			saveString("wish_list", "");

			// No-internet is detected by comparing the message text with the string resource.
			if (response.message.equals(getString(R.string.no_internet_connection))) {
				AppUtility.showNoInternet((TextView) findViewById(R.id.txtEmpty));
			}
		}
	}


	public void removeItem(int selectedIndex) {
		if (AppUtility.isNetworkAvailable(this)) {
			showLoading();
			// Removes by the package id, as a string, of the entry at the position the adapter
			// passed in.
			wishListService.removeFromWishlist(preferences.getString("Userid", ""), wishList.getData()
				.get(selectedIndex)
				.getPackageData()
				.getId() + "", this::onItemRemoved);
		} else {
			showMessageRes(R.string.no_internet_connection);
		}
	}


	private void onItemRemoved(ApiResponse apiResponse) {
		hideLoading();

		// On failure only the loader is hidden; no message is shown and the list stays as it was.
		if (apiResponse.status == 1) {
			loadWishList();
			showMessageRes(R.string.wish_list_removed);
		}
	}


	public void openCourse(int selectedIndex) {
		if (AppUtility.isNetworkAvailable(this)) {
			Intent intent = new Intent(this, CourseDetailActivity.class);
			intent.putExtra("subject_vo", wishList.getData()
				.get(selectedIndex)
				.getPackageData());
			startActivityForResult(intent, 200);
		} else {
			showMessageRes(R.string.no_internet_connection);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any OK result, from any request code, reloads the list.
		if (resultCode == RESULT_OK) {
			loadWishList();
		}
	}
}
