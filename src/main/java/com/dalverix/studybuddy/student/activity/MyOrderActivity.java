/*
 * Shows the student's purchased orders in an expandable list, grouping each order's products into
 * exam packs. loadOrders fetches the orders and onOrdersLoaded builds the orders field, which both
 * the adapter and openRating index, so their positions must match. With a "from" extra the screen
 * also shows a start-learning bar, stores the first order's institute id, and opens the dashboard
 * on back. A RESULT_OK from the rating screen (request 5) reloads the list.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.MyOrderAdapter;
import com.dalverix.studybuddy.student.api.StudentApiClient;
import com.dalverix.studybuddy.student.model.MyOrderData;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity {

	private ExpandableListView orderListView;
	private TextView emptyView;
	/**
	 * Holds only orders whose product list is non-null. Null until the first successful load, and
	 * rebuilt on each one.
	 */
	private ArrayList<MyOrderData.Orders> orders;


	@Override
	public int getLayoutResource() {
		return R.layout.myorderlist;
	}


	@Override
	public void setupToolbar() {

	}


	@Override
	public void setupListeners() {
		orderListView = findViewById(R.id.order_summary_list);
		emptyView = findViewById(R.id.txtEmpty);
		setSupportActionBar(findViewById(R.id.toolbar));
		// Opens the dashboard and closes this screen only when ensureInternet passes.
		findViewById(R.id.btn_start_learning).setOnClickListener(this::onStartLearningClick);
	}


	private void onStartLearningClick(View view) {
		if (AppUtility.ensureInternet(this)) {
			startActivity(new Intent(this, StudentDashboardActivity.class));
			finish();
		}
	}


	@Override
	public void initViews() {
		setScreenName(getString(R.string.ga_my_orders));
	}


	@Override
	public void setupData() {

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.title_my_order);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		emptyView.setVisibility(View.GONE);

		// The load is asynchronous, so the bottom bar below is set before any results arrive.
		loadOrders();

		if (getIntent().hasExtra("from")) {
			findViewById(R.id.lnr_bottom).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.lnr_bottom).setVisibility(View.GONE);
		}
	}


	private void loadOrders() {
		ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), false, false);
		StudentApiClient orderService = new StudentApiClient(this);
		orderService.fetchMyOrders(getStoredString("Userid"), response -> this.onOrdersLoaded(progressDialog, response));
	}


	private void onOrdersLoaded(ProgressDialog progressDialog, ApiResponse response) {
		dismissDialog(progressDialog);

		if (response.status == 1) {

			if (response.result != null) {
				MyOrderData orderData = (MyOrderData) response.result;
				if (orderData.data.orders.size() > 0) {
					orders = new ArrayList<>();
					for (int i = 0; i < orderData.data.orders.size(); i++) {

						// Reset for each order, so products are never grouped across orders.
						List<String> examPackNames = new ArrayList<>();

						// Only order index 0 supplies the institute id, even if that order has no
						// products. It is saved in preferences and in instituteId.
						if (getIntent().hasExtra("from") && i == 0) {
							saveString("institute_id", orderData.data.orders.get(i).institute_id + "");
							instituteId = orderData.data.orders.get(i).institute_id;
						}

						// Orders without products are skipped, so orders can be shorter than the
						// server list, and adapter positions refer to the filtered list.
						if (orderData.data.orders.get(i).product != null) {

							MyOrderData.Orders orders = orderData.data.orders.get(i);
							List<MyOrderData.ExamPacks> examPacks = new ArrayList<>();

							// Group the order's products by package type and standard
							for (int k = 0; k < orders.product.size(); k++) {

								PackageData product = orders.product.get(k);


								// The key is package type id, a dash and the standard name, e.g.
								// "4-Class 10". examPackNames and examPacks are parallel lists, so
								// indexOf finds the matching pack. Products (4,"Class 10"),
								// (4,"Class 10") and (5,"Class 10") give two packs, and the first
								// holds two subjects.
								if (examPackNames.contains(product.getPackageType()
									.getId() + "-" + product.getStandard()
									.getName())) {
									examPacks.get(examPackNames.indexOf(product.getPackageType()
										.getId() + "-" + product.getStandard()
										.getName()))
										.addSubject(product);
								} else {
									examPackNames.add(product.getPackageType()
										.getId() + "-" + product.getStandard()
										.getName());

									MyOrderData.ExamPacks examPack = new MyOrderData.ExamPacks();
									examPack.setPackageTypeId(product.getPackageType()
										.getId());
									examPack.setPackageTypeName(product.getPackageType()
										.getName());
									examPack.addSubject(product);
									examPacks.add(examPack);
								}
							}

							// addAll appends, so packs already on the order object are kept.
							if (orders.examPacks == null) {
								orders.examPacks = new ArrayList<>();
							}

							orders.examPacks.addAll(examPacks);
							this.orders.add(orders);
						}
					}


					MyOrderAdapter orderAdapter = new MyOrderAdapter(this, orders);
					orderListView.setAdapter(orderAdapter);
					// Set whenever the server returned at least one order, even if every order was
					// skipped for having no products.
					saveString("is_item_purchased", "true");
				} else {
					orderListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				orderListView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}


		} else {


			orderListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			// No-internet is detected by comparing the message text with the string resource.
			if (response.message.equals(getString(R.string.no_internet_connection))) {
				AppUtility.showNoInternet(emptyView);
			}
		}
	}


	@Override
	public void onBackPressed() {
		// super closes this screen first; in the "from" flow the dashboard is then opened on top.
		super.onBackPressed();

		if (getIntent().hasExtra("from")) {
			startActivity(new Intent(this, StudentDashboardActivity.class));
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// Routing home through onBackPressed applies the same dashboard launch as the
				// hardware back key.
				onBackPressed();
				break;
		}

		return super.onOptionsItemSelected(item);
	}


	public void openRating(int orderIndex, int productIndex) {
		Intent intent = new Intent(this, SubjectRatingActivity.class);
		// orderIndex is a position in orders and productIndex a position in that order's product
		// list. The same productIndex is used to pick from examPacks.
		intent.putExtra("order_id", orders.get(orderIndex).id);
		intent.putExtra("product", orders.get(orderIndex).product.get(productIndex));
		intent.putExtra("exam_pack", orders.get(orderIndex).examPacks.get(productIndex));
		startActivityForResult(intent, 5);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the rating screen triggers a reload.
		if (resultCode == RESULT_OK && requestCode == 5) {
			loadOrders();
		}
	}
}
