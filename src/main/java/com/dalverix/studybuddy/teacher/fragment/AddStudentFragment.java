/*
 * Collects a student's personal and address details on the first page of AddStudentMainActivity's
 * pager, and in edit mode fills them in from the activity's studentModel. The state and city
 * spinners are chained. Loading states fills the state spinner, each state selection event sets
 * stateId and fetches that state's cities, and each city selection sets cityId. In edit mode the
 * saved stateId and cityId are kept until the lists arrive, so the load callbacks can select the
 * matching entries. Next checks for a connection, runs validateForm, and only on success moves the
 * activity's pager to page 1.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.api.StudentApiClient;
import com.dalverix.studybuddy.student.model.NameListResponse;
import com.dalverix.studybuddy.student.model.OptionListResponse;
import com.dalverix.studybuddy.teacher.activity.AddStudentMainActivity;
import com.dalverix.studybuddy.teacher.model.UserProfileResponse;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.Collections;

public class AddStudentFragment extends Fragment {

    EditText firstNameField, lastNameField, contactField, pincodeField, rollNumberField, addressLine1Field, addressLine2Field, emailField;
    AppCompatSpinner genderSpinner;
    private AppCompatSpinner stateSpinner, citySpinner;
    /**
     * Both start as "1" and hold the chosen state and city ids as strings; in add mode, choosing
     * position 0 of either spinner sets its id back to "1".
     */
    public String stateId ="1";
    public String cityId ="1";
    /**
     * These lists back the spinners. The load callbacks set them and the selection listeners read
     * them by position, so adapter index and list index must match.
     */
    private NameListResponse cityList;
    private OptionListResponse stateList;
    /**
     * True only when the hosting activity's intent carries "isedit" as true; it changes how
     * position 0 is read and whether saved ids are selected again.
     */
    private boolean editMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_student, container, false);
        firstNameField = (EditText) view.findViewById(R.id.student_add_FristName);
        lastNameField = (EditText) view.findViewById(R.id.student_add_Lastname);
        rollNumberField = (EditText) view.findViewById(R.id.student_add_rollnumber);
        genderSpinner = (AppCompatSpinner) view.findViewById(R.id.spinner_Stugender);
        emailField = (EditText) view.findViewById(R.id.student_add_Email);
        contactField = (EditText) view.findViewById(R.id.student_add_Contact);
        addressLine1Field = (EditText) view.findViewById(R.id.student_address_line1);
        addressLine2Field = (EditText) view.findViewById(R.id.student_address_line2);
        citySpinner = (AppCompatSpinner) view.findViewById(R.id.spinner_addCity);
        stateSpinner = (AppCompatSpinner) view.findViewById(R.id.spinner_addState);
        pincodeField = (EditText) view.findViewById(R.id.student_add_pincode);
        Button nextBtn = (Button) view.findViewById(R.id.btn_next);

        // Gender choices come from string resources in this order, so a saved gender is matched
        // against the localized label text, not against a code.
        String[] genders = {getString(R.string.male), getString(R.string.female)};

        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, genders);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);

        nextBtn.setOnClickListener(v->onNextClicked(v));



        // The mode comes from the hosting activity's intent, not from fragment arguments; without
        // the extra, editMode keeps its default of false.
        Intent intent = getActivity().getIntent();
        if (intent != null)
        {
            if (intent.hasExtra("isedit"))
            {
                editMode = intent.getBooleanExtra("isedit", true);
            }
        }

        if (editMode)
        {
            // Edit mode needs the host to be AddStudentMainActivity with studentModel already set;
            // if its data is null, no field is filled and states are not loaded.
            UserProfileResponse student = ((AddStudentMainActivity) getActivity()).studentModel;
            if (student.getData() != null)
            {

                firstNameField.setText(student.getData().getFirstName());
                lastNameField.setText(student.getData().getLastName());
                rollNumberField.setText(student.getData().getEnrollmentNo());
                contactField.setText(student.getData().getPhone());
                emailField.setText(student.getData().getEmail());
                // Email stays visible but cannot be changed while editing; the alpha dims it to
                // show that.
                emailField.setEnabled(false);
                emailField.setAlpha(0.5f);
                addressLine1Field.setText(student.getData().getAddress().getLineOne());
                addressLine2Field.setText(student.getData().getAddress().getLineTwo());

                // Saved ids are stored before loadStates so that onStatesLoaded and onCitiesLoaded
                // can select the matching spinner entries when the lists arrive.
                stateId=student.getData().getAddress().getStateId();
                cityId= student.getData().getAddress().getCityId();
                Log.e("selected before",stateId);

                loadStates();
                // Compares case-insensitively against the two labels and stops at the first match;
                // with no match or a null gender, the spinner stays at position 0.
                for (int i = 0; i < genders.length; i++)
                {
                    if(student.getData().getGender()!=null) {//import to avoid crash
                        if (student.getData().getGender().equalsIgnoreCase("" + genders[i])) {
                            genderSpinner.setSelection(i);
                            break;
                        }
                    }
                }
                // Zero-pads the zip to six digits, e.g. 1234 becomes "001234", which also meets
                // the six-character pincode check in validateForm.
                pincodeField.setText(String.format("%06d", student.getData().getAddress().getZip()));
            }
        }
        else
        {
            loadStates();
        }

        // This listener drives city loading. Every selection event, including one caused by
        // setSelection in onStatesLoaded, refreshes stateId and calls loadCities. In edit mode,
        // selecting the saved state's index reads back the same id, so the saved state's cities
        // are fetched.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // In add mode position 0 is not read as a choice. In edit mode every position is
                // read, so the first entry can be chosen too.
                if (stateSpinner.getSelectedItemPosition() != 0 || editMode)
                {
                    if (stateList != null)
                    {
                        // stateList is null until onStatesLoaded runs, and until then stateId
                        // keeps its current value. The position indexes stateList.data because the
                        // adapter was built on that same list.
                        stateId = "" + stateList.data.get(position).id;
                    }
                }
                else if (!editMode)
                {
                    stateId = "1";
                }
                Log.e("setOnItemSelected",stateId);

                loadCities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same position rule as the state spinner; cityList is read at the selected
                // position because the city adapter wraps cityList.data.
                if (citySpinner.getSelectedItemPosition() != 0 || editMode)
                {
                    cityId = "" + cityList.data.get(position).id;
                }
                else if (!editMode)
                {
                    cityId = "1";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }

    /**
     * Returns without validating when AppUtility.ensureInternet reports no connection; otherwise
     * the pager advances only if every field check passes.
     */
    private void onNextClicked(View view) {
        if(!AppUtility.ensureInternet(getActivity())){
            return;
        }

        if (validateForm())
        {
            ((AddStudentMainActivity) getActivity()).viewPager.setCurrentItem(1);
        }
    }

    private void loadCities()
    {
        // Fetches cities for the current stateId; the answer goes to onCitiesLoaded, which
        // replaces the city adapter.
        new StudentApiClient(getContext()).fetchCities(stateId, response -> onCitiesLoaded(response));
    }

    private void onCitiesLoaded(ApiResponse response)
    {
        // Any exception while handling the city response is printed and not rethrown.
        try {
            if (response.status == 1) {
                if (response.result != null) {
                    cityList = (NameListResponse) response.result;
                    Collections.reverse(cityList.data);
                    Collections.reverse(cityList.data);
                    ArrayAdapter cityAdapter = new ArrayAdapter<>(getContext(),
                            android.R.layout.simple_spinner_item, cityList.data);
                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    citySpinner.setAdapter(cityAdapter);

                    // Add mode shows the first city. Edit mode looks for the entry whose id equals
                    // the saved cityId; if none matches, the spinner keeps the adapter's default
                    // position.
                    if (!editMode)
                    {
                        citySpinner.setSelection(0);
                    }
                    else if (cityId != null)
                    {


                        for (int i = 0; i < cityList.data.size(); i++)
                        {
                            if (cityId.equalsIgnoreCase("" + cityList.data.get(i).id))
                            {
                                citySpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                }
            } else {
                // A non-success status installs an empty list, so the previous state's cities are
                // not left on screen.
                cityList = new NameListResponse();
                cityList.data = new ArrayList<>();
                ArrayAdapter cityAdapter = new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_spinner_item, cityList.data);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                citySpinner.setAdapter(cityAdapter);
                if (!editMode)
                {
                    citySpinner.setSelection(0);
                }

            }
        }catch (Exception e){e.printStackTrace();}
    }

    private void loadStates()
    {
        // Requests states with the fixed argument "1"; onStatesLoaded receives the answer.
        new StudentApiClient(getContext()).fetchStates("1", response -> onStatesLoaded(response));
    }

    private void onStatesLoaded(ApiResponse response)
    {
        if (response.status == 1)
        {
            if (response.result != null)
            {
                stateList = (OptionListResponse) response.result;
                Collections.reverse(stateList.data);
                Collections.reverse(stateList.data);
                ArrayAdapter stateAdapter = new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_spinner_item, stateList.data);
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                stateSpinner.setAdapter(stateAdapter);

                // As with cities, add mode selects index 0. Edit mode selects the entry whose id
                // matches stateId, and that selection fires the state listener, which loads the
                // cities.
                if (!editMode)
                {
                    stateSpinner.setSelection(0);
                }
                else if (stateId != null)
                {


                    for (int i = 0; i < stateList.data.size(); i++)
                    {
                        if (stateId.equalsIgnoreCase("" + stateList.data.get(i).id))
                        {
                            stateSpinner.setSelection(i);
                            Log.e("selected isedit",""+editMode);
                            Log.e("selected stateId",stateId);
                            Log.e("selected",stateSpinner.getSelectedItem().toString());
                            Log.e("selected",stateList.data.get(i).id +" " +stateList.data.get(i).name);
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            // On failure the spinner gets an empty list, and stateList becomes non-null but empty.
            stateList = new OptionListResponse();
            stateList.data = new ArrayList<>();
            ArrayAdapter stateAdapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item, stateList.data);
            stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            stateSpinner.setAdapter(stateAdapter);

            if (!editMode)
            {
                stateSpinner.setSelection(0);
            }
        }
    }

    private boolean validateForm()
    {
        if (firstNameField.getText().toString().trim().length() == 0)
        { showToastRes(R.string.please_enter_fisrt_name); }
        else if (firstNameField.getText().toString().trim().length() < 2)
        { showToast(getString(R.string.enter_atleast_2_chars_firstname)); }
       else if (firstNameField.getText().toString().trim().length() > 250)
       {  showToast(getString(R.string.name_cannot_exceed2)); }
        else if (lastNameField.getText().toString().trim().length() == 0)
        {  showToastRes(R.string.please_enter_last_name); }
        else if (lastNameField.getText().toString().trim().length() < 3)
        {  showToast(getString(R.string.enter_atleast_3_chars_lastname)); }
        else if (lastNameField.getText().toString().trim().length() > 250)
        {  showToast(getString(R.string.name_cannot_exceed2)); }
        else if (rollNumberField.getText().toString().trim().length() == 0)
        {  showToastRes(R.string.please_enter_enrolmentno); }
        else if (rollNumberField.getText().toString().trim().length() < 3)
        { showToast(getString(R.string.enter_atleast_3_chars_enrollmentno)); }
        else if (rollNumberField.getText().toString().trim().length() > 15)
        {  showToast(getString(R.string.enrollment_number_not_more_them_15)); }
        else if (!emailField.getText().toString().trim().equals("") && !AppUtility.isValidEmail(emailField.getText().toString().trim()))
        { showToast(getString(R.string.enter_valid_email)); }
        else if (contactField.getText().toString().trim().length() == 0)
        { showToastRes(R.string.enter_contact_no); }
        else if (contactField.getText().toString().trim().length() < 10)
        {  showToastRes(R.string.phone_number_digit); }
        else if (addressLine1Field.getText().toString().trim().length() == 0)
        {  showToastRes(R.string.enter_address_line_1); }
        else if (addressLine1Field.getText().toString().trim().length() < 3)
        {  showToast(getString(R.string.enter_atleast_3_chars_addressline)); }
        else if (pincodeField.getText().toString().trim().length() == 0)
        {  showToastRes(R.string.enter_pin_code); }
        else if (pincodeField.getText().toString().trim().length() != 6)
        {  showToastRes(R.string.enter_valid_pin_code); }
        else
        {
            // Reached only when no branch above matched; each branch that matches shows a toast
            // and falls through to return false.
            return true;
        }

        return false;
    }

    /**
     * Takes a string resource id; showToast below takes ready text, used where the message is
     * fetched with getString.
     */
    private void showToastRes(int resid)
    {
            Toast.makeText(getContext(),resid,Toast.LENGTH_SHORT).show();
    }

    private void showToast(String s)
    {
          Toast.makeText(getContext(),s,Toast.LENGTH_SHORT).show();
    }

}
