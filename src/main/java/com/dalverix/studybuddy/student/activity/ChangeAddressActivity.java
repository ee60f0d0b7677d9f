/*
 * Lets the user add a new postal address, or edit one passed in the "address" intent extra, using
 * a form with text fields and linked country, state and city spinners. Choosing a country fetches
 * its states, and choosing a state fetches its cities. Each response rebuilds the next spinner
 * with a prompt at position 0, and the chosen ids are kept as strings in countryId, stateId and
 * cityId. While the address field is non-null, the listeners take ids from the stored address
 * instead of the spinners; the city listener then clears it, so only the first pass through the
 * chain restores stored values. Submitting validates the form and sends an update or an add
 * request, finishing with RESULT_OK on success.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.ProgressDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.api.StudentApiClient;
import com.dalverix.studybuddy.student.model.AddressData;
import com.dalverix.studybuddy.student.model.NameListResponse;
import com.dalverix.studybuddy.student.model.OptionListResponse;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangeAddressActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText nameEdit;
    private EditText addressEdit;
    private EditText landmarkEdit;
    private EditText phoneEdit;
    private Spinner countrySpinner;
    private Spinner stateSpinner;
    /**
     * The address being edited, or null for a new one; the city listener sets it to null after its
     * first selection.
     */
    private AddressData.Addresses address;

    /**
     * Ids as strings, where "0" means the prompt entry is selected; validateInput rejects "0" and
     * empty values.
     */
    private String countryId;
    private String stateId;
    private String cityId;
    private String userId2;

    /**
     * Sent with add and update requests; it is only assigned in the add branch of saveAddress.
     */
    private boolean isNewAddress;
    /**
     * Id of the edited address, filled in setupData and passed first to updateAddress.
     */
    private String addressId;
    private EditText zipEdit;
    private Spinner citySpinner;
    /**
     * Server lists with a prompt item inserted at index 0, so a spinner position indexes straight
     * into data.
     */
    private NameListResponse cityList;
    private OptionListResponse stateList;

    @Override
    public int getLayoutResource() {
        return R.layout.address_dialog;
    }

    @Override
    public void setupListeners() {
        // The listeners wired in setupToolbar use these views, so these lookups must have run
        // before it.
        nameEdit = (EditText) findViewById(R.id.edt_name_address);
        addressEdit = (EditText) findViewById(R.id.edt_add_address);
        landmarkEdit = (EditText) findViewById(R.id.edt_landmark_address);
        phoneEdit = (EditText) findViewById(R.id.edt_phoneno);
        countrySpinner = (Spinner) findViewById(R.id.spn_country_add);
        stateSpinner = (Spinner) findViewById(R.id.spn_state_address);
        citySpinner = (Spinner) findViewById(R.id.spn_city_address);
        zipEdit = (EditText) findViewById(R.id.edt_zip_address);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public void setupToolbar() {
        findViewById(R.id.btn_address_submit).setOnClickListener(v -> {
            onSubmit(v);
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (address != null) {
                    if (address.getCountry() != null) {
                        // The country id is used as the spinner position; the list is [prompt,
                        // INDIA], so id 1 selects INDIA.
                        countrySpinner.setSelection(address.getCountry().getId());
                        countryId = address.getCountry().getId() + "";
                    }
                } else {
                    // With one country, position 1 maps to id "1" and the prompt at position 0
                    // maps to "0".
                    if (countrySpinner.getSelectedItemPosition() != 0) {
                        countryId = "1";
                    } else {
                        countryId = "0";
                    }

                }
                // States are fetched even for "0"; a failed response leaves a prompt-only state
                // list.
                loadStates();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (address != null) {
                    // In edit mode getState() must be non-null, or this line throws.
                    stateId = address.getState().getId() + "";
                } else {
                    if (stateSpinner.getSelectedItemPosition() != 0) {
                        if (stateList != null) {
                            // Position i matches stateList.data because the adapter was built from
                            // that same list. While stateList is still null, stateId keeps its
                            // previous value.
                            stateId = "" + stateList.data.get(i).id;
                        }
                    } else {
                        stateId = "0";
                    }
                }
                loadCities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (address != null) {
                    cityId = address.getCity().getId() + "";
                } else {
                    if (citySpinner.getSelectedItemPosition() != 0) {
                        // cityList is non-null here, because citySpinner only gets its adapter
                        // after cityList has been assigned.
                        cityId = cityList.data.get(i).id + "";
                    } else {
                        cityId = "0";
                    }
                }
                // After the first city selection, later country, state and city changes read the
                // spinners, not the stored address.
                address = null;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void initViews() {
        setScreenName(getString(R.string.ga_add_edit_address));
        // A present extra means edit mode; saveAddress checks this extra again to choose update or
        // add.
        address = (AddressData.Addresses) getIntent().getSerializableExtra("address");
        userId2 = getStoredString("Userid");
    }

    @Override
    public void setupData() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_add_address);
        }
        // Put the prompt entry in front of the country list
        List<String> list = new ArrayList<String>();
        list.add("INDIA");
        // Worked through: [INDIA] reversed stays [INDIA], then [INDIA, prompt], and reversing
        // again gives [prompt, INDIA].
        Collections.reverse(list);
        list.add(getString(R.string.select_country));
        Collections.reverse(list);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, list);
        countrySpinner.setAdapter(arrayAdapter);

        if (address == null) {
            countrySpinner.setSelection(0);
        }
        if (address != null) {
            getSupportActionBar().setTitle(R.string.title_edit_address);
            nameEdit.setText(address.getPerson());
            addressEdit.setText(address.getLineOne());
            landmarkEdit.setText(address.getLineTwo());
            if (address.getCountry() != null) {
                countrySpinner.setSelection(address.getCountry().getId());
            }
            // Pads the zip to six digits, e.g. 56001 becomes "056001", so it passes the
            // six-character check in validateInput.
            zipEdit.setText("" + String.format("%06d", Integer.valueOf(address.getZip())));
            phoneEdit.setText("" + address.getPhone());
            addressId = address.getId() + "";
        }
    }


    private void onSubmit(View v) {
        // With no connection the form is neither validated nor sent.
        if (!AppUtility.ensureInternet(this)) {
            return;
        }
        hideKeyboard();
        saveAddress();
    }

    private void loadStates() {

        // The fetch is asynchronous; onStatesLoaded receives the result.
        new StudentApiClient(this).fetchStates(countryId, this::onStatesLoaded);
    }

    private void onStatesLoaded(ApiResponse apiResponse) {
        // A status of 1 with a null result leaves the state spinner as it was.
        if (apiResponse.status == 1) {
            if (apiResponse.result != null) {
                stateList = (OptionListResponse) apiResponse.result;
                // Put the prompt entry in front of the states
                Collections.reverse(stateList.data);
                // For states [A, B, C]: reversed [C, B, A], prompt appended, then reversed again
                // to [prompt, A, B, C], keeping the server order.
                stateList.data.add(new OptionListResponse.OptionItem().setName(getString(R.string.select_state)));
                Collections.reverse(stateList.data);
                stateSpinner.setAdapter(createStateAdapter(stateList));
                // Setting the adapter makes the spinner report a selection, which runs the state
                // listener and so loads cities. In edit mode, if no id matches, no explicit
                // selection is made.
                if (address == null) {
                    stateSpinner.setSelection(0);
                } else {
                    // The stored state is found by id, as the city is.
                    for (int i = 0; i < stateList.data.size(); i++) {
                        if (stateList.data.get(i).id == address.getState().getId()) {
                            stateSpinner.setSelection(i);
                            break;
                        }
                    }
                }

            }
        } else {
            // On failure only the prompt is offered, so stateId stays "0" and validation asks for
            // a state.
            stateList = new OptionListResponse();
            stateList.data = new ArrayList<>();
            stateList.data.add(new OptionListResponse.OptionItem().setName(getString(R.string.select_state)));
            stateSpinner.setAdapter(createStateAdapter(stateList));
            if (address == null) {
                stateSpinner.setSelection(0);
            }
        }
    }

    private void loadCities() {
        // Uses stateId as set by the state listener; "0" is sent when the prompt is selected.
        new StudentApiClient(this).fetchCities(stateId, this::onCitiesLoaded);
    }

    private void onCitiesLoaded(ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            if (apiResponse.result != null) {
                cityList = (NameListResponse) apiResponse.result;
                // Put the prompt entry in front of the cities
                Collections.reverse(cityList.data);
                cityList.data.add(new NameListResponse.NameItem().setName(getString(R.string.select_city)));
                Collections.reverse(cityList.data);
                // The shared cityAdapter reads the cityList field on each call, so assigning
                // cityList before setAdapter is what changes the rows.
                citySpinner.setAdapter(cityAdapter);
                if (address != null) {
                    for (int i = 0; i < cityList.data.size(); i++) {
                        if (cityList.data.get(i).id == address.getCity().getId()) {
                            citySpinner.setSelection(i);
                            break;
                        }
                    }
                } else {
                    citySpinner.setSelection(0);
                }
            }
        } else {
            // Failure leaves only the prompt, keeping cityId at "0" until a valid list arrives.
            cityList = new NameListResponse();
            cityList.data = new ArrayList<>();
            cityList.data.add(new NameListResponse.NameItem().setName(getString(R.string.select_city)));
            citySpinner.setAdapter(cityAdapter);
            if (address == null) {
                citySpinner.setSelection(0);
            }
        }
    }

    /**
     * Parameters in order: address id, name, line one, landmark, zip, country, state, city and
     * phone, as built in saveAddress.
     */
    private void updateAddress(String s, String s1, String s2, String s3, String s4, String sCountry, String s5, String selectedCity, String s7, boolean newAddress) {
        // The dialog cannot be cancelled; onUpdateResponse dismisses it.
        ProgressDialog showProgress = ProgressDialog.show(this, "", getString(R.string.loading), false, false);
        new StudentApiClient(this).updateAddress(s, userId2, s1, s2, s3, s4, sCountry, s5, selectedCity, s7,
                newAddress, response -> onUpdateResponse(showProgress, response));
    }

    private void onUpdateResponse(ProgressDialog showProgress, ApiResponse res) {
        dismissDialog(showProgress);
        if (res.status == 1) {
            if (res.result != null) {
                // Success requires this exact JSON text in the result. Any other result closes the
                // dialog with no message and keeps the activity open.
                if (res.result.toString().contains("{\"status\":true,\"data\":true}")) {
                    showMessageRes(R.string.address_edited_successfully);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } else {
            // Server messages may hold HTML, so they are converted to plain text before display.
            showMessage(Html.fromHtml(res.message).toString().trim());
        }
    }

    private void addAddress(String name, String address, String landmark, String zip, String country, String state, String city, String phoneno, boolean newAddress) {
        ProgressDialog showProgress = ProgressDialog.show(this, "", getString(R.string.loading), false, false);
        // The zip goes after the city here, unlike the order this method receives it in.
        new StudentApiClient(this).addAddress(userId2, name, address, landmark,
                country, state, city, zip, phoneno, newAddress, response -> onAddResponse(showProgress, response));
    }

    private void onAddResponse(ProgressDialog showProgress, ApiResponse res) {
        dismissDialog(showProgress);
        if (res.status == 1) {
            // For adds, any non-null result counts as success.
            if (res.result != null) {
                if (res.result != null) {
                    showMessageRes(R.string.address_added_successfully);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } else {
            showMessage(Html.fromHtml(res.message).toString().trim());
        }
    }

    private void saveAddress() {
        if (!validateInput()) {
            return;
        }
        // Chooses by the intent extra rather than the address field, because the city listener has
        // already cleared that field.
        if (getIntent().getSerializableExtra("address") != null) {
            // isNewAddress still holds its default false here, since only the other branch assigns
            // it.
            updateAddress(
                addressId,
                nameEdit.getText().toString(),
                addressEdit.getText().toString(),
                landmarkEdit.getText().toString(),
                zipEdit.getText().toString(),
                countryId,
                stateId,
                cityId,
                phoneEdit.getText().toString(),
                isNewAddress
            );
        } else {
            // Without an address extra this is a new address
            isNewAddress = !getIntent().hasExtra("address");
            // isNewAddress is true unless the intent has an "address" key whose value is null.
            addAddress(
                nameEdit.getText().toString(),
                addressEdit.getText().toString(),
                landmarkEdit.getText().toString(),
                zipEdit.getText().toString(),
                countryId,
                stateId,
                cityId,
                phoneEdit.getText().toString(),
                isNewAddress
            );
        }
    }

    /**
     * Checks run in order, and only the first failing check shows its message; true is returned
     * only when all pass.
     */
    private boolean validateInput() {
        boolean validated = false;

        if (nameEdit.getText().toString().length() == 0) {
            showMessageRes(R.string.please_enter_name);
        } else if (nameEdit.getText().toString().length() < 2) {
            showMessageRes(R.string.name_2_characters);
        } else if (addressEdit.getText().toString().length() < 2) {
            showMessageRes(R.string.address_2_characters);
        } else if (nameEdit.getText().toString().length() > 50) {
            showMessageRes(R.string.name_cannot_exceed);
        } else if (addressEdit.getText().toString().length() == 0) {
            showMessageRes(R.string.enter_address_line_1);
        } else if (!addressEdit.getText().toString().matches(".*[a-zA-Z]+.*")) {
            showMessageRes(R.string.address_contain_char);
        }

        else if (addressEdit.getText().toString().charAt(addressEdit.getText().length() - 1) == '-') {
            showMessageRes(R.string.enter_valid_address);
        } else if (landmarkEdit.getText().toString().length() > 0 &&
            landmarkEdit.getText().toString().charAt(landmarkEdit.getText().length() - 1) == '-') {
            showMessageRes(R.string.enter_valid_address);
        } else if (!Character.isLetterOrDigit(addressEdit.getText().toString().charAt(0))) {
            showMessageRes(R.string.enter_valid_address);
        } else if (zipEdit.getText().toString().length() == 0) {
            showMessageRes(R.string.enter_pin_code);
        } else if (zipEdit.getText().toString().length() != 6) {
            showMessageRes(R.string.enter_valid_pin_code);
        } else if (AppUtility.parseIntSafe(zipEdit.getText().toString()) == 0){
            showMessageRes(R.string.enter_valid_pin_code);
        } else if (phoneEdit.getText().toString().length() == 0) {
            showMessageRes(R.string.enter_phone_no);
        } else if (phoneEdit.getText().toString().length() < 10 || phoneEdit.getText().toString().length() > 12) {
            showMessageRes(R.string.enter_valid_phone);
        } else if (TextUtils.isEmpty(countryId) || countryId.equals("0")) {
            showMessageRes(R.string.please_select_country);
        } else if (TextUtils.isEmpty(stateId) || stateId.equals("0")) {
            showMessageRes(R.string.please_select_state);
        } else if (TextUtils.isEmpty(cityId) || cityId.equals("0")) {
            showMessageRes(R.string.please_select_city);
        } else {
            validated = true;
        }
        return validated;
    }

    /**
     * getItem and getItemId return placeholders, so listeners rely on positions alone to index
     * cityList.data.
     */
    private final BaseAdapter cityAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return cityList.data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the layout's root is cast directly to
            // TextView.
            View inflate = LayoutInflater.from(ChangeAddressActivity.this).inflate(R.layout.simple_list_item_1, null);
            ((TextView) inflate).setText(cityList.data.get(i).name);
            return inflate;
        }
    };

    /**
     * Each state response gets a new adapter that holds the list passed in, rather than reading
     * the stateList field.
     */
    private SpinnerAdapter createStateAdapter(OptionListResponse stateItem) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return stateItem.data.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                View inflate = LayoutInflater.from(ChangeAddressActivity.this).inflate(R.layout.simple_list_item_1, null);
                // A failed lookup or cast is printed, and the row is returned without text.
                try {
                    ((TextView) inflate).setText(stateItem.data.get(i).name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return inflate;
            }
        };
    }
}
