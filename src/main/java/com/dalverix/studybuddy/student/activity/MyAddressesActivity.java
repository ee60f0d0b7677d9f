/*
 * Lists the student's saved addresses and lets them add, edit or delete one, or pick one when the
 * screen is opened with a "from" extra. The first list comes from the "address" Serializable
 * extra. After an edit or delete, loadAddresses fetches the list again and rebuilds the adapter,
 * the count text and the add button from the new addressData. The adapter calls back into
 * showItemMenu and selectAddress with positions in addressData's address list, so that list and
 * the adapter must always hold the same entries in the same order.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.MyAddressesAdapter;
import com.dalverix.studybuddy.student.api.StudentApiClient;
import com.dalverix.studybuddy.student.model.AddressData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class MyAddressesActivity extends BaseActivity {

	private RecyclerView addressListView;
	private Button addAddressButton;
	private TextView addressCountView;
	/**
	 * Latest address payload, replaced on every successful fetch. If neither the intent extra nor
	 * a fetch has supplied it, setupData leaves the list without an adapter.
	 */
	private AddressData addressData;
	/**
	 * Becomes true only after the server accepts a chosen address, and lets onBackPressed through.
	 */
	private boolean addressSelected;


	@Override
	public int getLayoutResource() {
		return R.layout.activity_my_addresses;
	}

	@Override
	public void setupToolbar() {
		// Uses the button that setupListeners looks up, so setupListeners must already have run or
		// this throws a NullPointerException.
		addAddressButton.setOnClickListener(this::onAddClick);
	}

	@Override
	public void setupListeners() {
		setSupportActionBar(findViewById(R.id.toolbar));
		addressListView = findViewById(R.id.recyclerView);
		addAddressButton = findViewById(R.id.add_new_address);
		addressCountView = findViewById(R.id.txtAddressCount);
	}

	@Override
	public void initViews() {
		setScreenNameRes(R.string.ga_my_address);
		addressData = (AddressData) getIntent().getSerializableExtra("address");
	}

	@Override
	public void setupData() {

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The "from" extra puts the screen in chooser mode: it sets the title and count header
		// here, enables selectAddress and always allows back.
		if (getIntent().hasExtra("from")) {
			getSupportActionBar().setTitle(R.string.title_choose_address);
			findViewById(R.id.lnrTopCount).setVisibility(View.VISIBLE);
		} else {
			getSupportActionBar().setTitle(R.string.title_my_addresses);
			findViewById(R.id.lnrTopCount).setVisibility(View.GONE);
		}

		addressListView.setHasFixedSize(true);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		addressListView.setLayoutManager(manager);

		if (addressData != null) {

			// The "phone" extra is passed to the adapter as is and is null when absent.
			MyAddressesAdapter addressAdapter = new MyAddressesAdapter(this, addressData.getData()
				.getAddresses(), getIntent().getStringExtra("phone"));

			addressListView.setAdapter(addressAdapter);
			// Count text is the size followed by the saved_addresses string, so two addresses give
			// "2" and then that text.
			addressCountView.setText(addressData.getData()
				.getAddresses()
				.size() + getString(R.string.saved_addresses));

			// At most three addresses can be stored
			if (addressAdapter.getItemCount() == 3) {
				addAddressButton.setVisibility(View.GONE);
			} else {
				addAddressButton.setVisibility(View.VISIBLE);
			}
		}
	}


	private void onAddClick(View view) {

		if (!AppUtility.ensureInternet(this)) {
			return;
		}

		// Each level is null-checked because addressData may be missing or only partly filled when
		// the button is tapped.
		if (addressData != null && addressData.getData() != null && addressData.getData()
			.getAddresses() != null && addressData.getData()
			.getAddresses()
			.size() == 3) {
			showMessageRes(R.string.cannot_add_more_address);
			return;
		}

		// Null goes in as the "address" extra, unlike the edit path, which passes the chosen
		// entry.
		openEditAddress((AddressData.Addresses) null);
	}


	@Override
	public void onBackPressed() {
		// Back is allowed in chooser mode or after a selection succeeded; otherwise it is
		// swallowed and a toast is shown instead.
		if (addressSelected || getIntent().hasExtra("from")) {
			super.onBackPressed();
		} else {
			Toast.makeText(this, R.string.select_add_address, Toast.LENGTH_SHORT)
				.show();
		}
	}


	private void loadAddresses() {

		// Unlike the delete and submit dialogs, this overload leaves the dialog cancelable. The
		// callback dismisses it.
		ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));

		StudentApiClient addressService = new StudentApiClient(this);
		addressService.fetchAddresses(getStoredString("Userid"), response -> onAddressesLoaded(
			progressDialog, response));
	}


	private void onAddressesLoaded(ProgressDialog progressDialog, ApiResponse response) {

		progressDialog.dismiss();

		// On failure or an empty result the list and count are cleared, but addressData and the
		// add button keep their previous state.
		if (response.status == 1 && response.result != null) {
			addressData = (AddressData) response.result;
			MyAddressesAdapter addressAdapter = new MyAddressesAdapter(this, addressData.getData()
				.getAddresses(), getIntent().getStringExtra("phone"));
			addressListView.setAdapter(addressAdapter);
			addressCountView.setText(addressData.getData()
				.getAddresses()
				.size() + getString(R.string.saved_addresses));

			if (addressAdapter.getItemCount() == 3) {
				addAddressButton.setVisibility(View.GONE);
			} else {
				addAddressButton.setVisibility(View.VISIBLE);
			}

		} else {
			addressListView.setAdapter(null);
			addressCountView.setText("0" + getString(R.string.saved_addresses));
		}
	}


	public void showItemMenu(View view, final int selectedIndex) {
		PopupMenu deleteDialog = new PopupMenu(this, view);
		deleteDialog.getMenuInflater().inflate(R.menu.edit_address, deleteDialog.getMenu());

		// The default address cannot be deleted, so hide the delete entry
		if (addressData.getData()
			.getDefaultAddressId() == addressData.getData()
			.getAddresses()
			.get(selectedIndex)
			.getId()) {
			deleteDialog.getMenu()
				.getItem(1)
				.setVisible(false);
		}

		deleteDialog.setOnMenuItemClickListener(item -> onItemMenuClick(selectedIndex, deleteDialog, item));

		deleteDialog.show();
	}


	private boolean onItemMenuClick(int selectedIndex, PopupMenu deleteDialog, MenuItem item) {

		// The action is chosen by comparing the item title to the edit string, so any other item
		// deletes.
		if (item.getTitle()
			.equals(getString(R.string.edit))) {
			openEditAddress(addressData.getData()
				.getAddresses()
				.get(selectedIndex));
		} else {
			deleteAddress(addressData.getData()
				.getAddresses()
				.get(selectedIndex));
		}

		deleteDialog.dismiss();
		return true;
	}


	private void deleteAddress(AddressData.Addresses address) {

		// A second check on the default address, since deleteAddress can also be reached without
		// the menu hiding the item.
		if (addressData.getData()
			.getDefaultAddressId() == address.getId()) {
			showMessageRes(R.string.cannot_delete_default_address);
			return;
		}

		// Not cancelable, so the user cannot act on the list while the delete request is running.
		ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), false, false);

		StudentApiClient addressService = new StudentApiClient(this);
		addressService.deleteAddress(address.getId(), response -> onAddressDeleted(progressDialog, response));
	}


	private void onAddressDeleted(ProgressDialog progressDialog, ApiResponse response) {

		progressDialog.dismiss();

		if (response.status == 1) {

			if (response.result != null) {
				// Success needs both status 1 and result text containing this exact JSON fragment.
				// Otherwise the dialog closes silently and the list is not reloaded.
				if (response.result.toString()
					.contains("{\"status\":true,\"data\":true}")) {
					showMessageRes(R.string.address_deleted);
					loadAddresses();
					// Marks the result OK so the caller learns that addresses changed, even if the
					// user leaves later by pressing back.
					setResult(RESULT_OK);
				}
			}

		} else {
			showMessage(response.message);
		}
	}


	private void openEditAddress(AddressData.Addresses address) {
		Intent intent = new Intent(MyAddressesActivity.this, ChangeAddressActivity.class);
		intent.putExtra("address", address);
		// onActivityResult does not check request code 1254; any OK result reloads the list.
		startActivityForResult(intent, 1254);
	}


	public void selectAddress(AddressData.Addresses address) {

		if (!AppUtility.ensureInternet(this)) {
			return;
		}

		if (getIntent().hasExtra("from")) {
			// Only works in chooser mode. The chosen address is resubmitted as the default with
			// country id "1", and numeric fields become strings through + "".
			submitAddress(address.getId() + "", address.getPerson(), address.getLineOne(), address.getLineTwo(), address.getZip() + "", "1", address.getState()
				.getId() + "", address.getCity()
				.getId() + "", address.getPhone() + "", true, address);
		}
	}


	private void submitAddress(String addressId,
							   String receiver,
							   String lineOne,
							   String lineTwo,
							   String pinCode,
							   String countryId,
							   String stateId,
							   String cityId,
							   String phone,
							   boolean isDefault,
							   AddressData.Addresses address) {

		ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), false, false);

		StudentApiClient addressService = new StudentApiClient(this);
		addressService.updateAddress(addressId, getStoredString("Userid"), receiver, lineOne, lineTwo, pinCode, countryId, stateId, cityId, phone, isDefault, response -> onSubmitResult(progressDialog, address, response));
	}


	private void onSubmitResult(ProgressDialog progressDialog, AddressData.Addresses address, ApiResponse response) {

		progressDialog.dismiss();

		// On success the chosen address goes back to the caller as "selected_address" and the
		// screen closes. On failure the dialog just closes.
		if (response.status == 1) {
			Intent intentback = new Intent();
			addressSelected = true;
			intentback.putExtra("selected_address", address);
			setResult(RESULT_OK, intentback);
			finish();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any OK result, from any request code, reloads the list and passes OK on to this screen's
		// caller.
		if (resultCode == RESULT_OK) {
			loadAddresses();
			setResult(RESULT_OK);
		}
	}
}
