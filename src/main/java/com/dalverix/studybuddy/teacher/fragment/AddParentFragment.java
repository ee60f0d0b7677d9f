/*
 * Collects father, mother and guardian contact details for a student and submits them, together
 * with the student fields held by AddStudentFragment, as an add or an update request. onCreateView
 * binds the form and, when the host intent carries isedit set to true, fills each section from the
 * activity's studentModel parents and keeps their ids. Save checks connectivity and runs
 * validateForm; submitForm then reads the student fragment's fields and calls sendAddRequest or
 * sendUpdateRequest. Each send opens a non-cancelable progress dialog held in a field, and the
 * matching handle method dismisses it, shows a toast and on success sets RESULT_OK and finishes
 * the activity. The host is always cast to AddStudentMainActivity.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.AddStudentMainActivity;
import com.dalverix.studybuddy.teacher.model.UserProfileResponse;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddParentFragment extends Fragment{
	/**
	 * Four inputs per section (first name, last name, email, phone); validateForm treats each
	 * section on its own and submitForm sends all twelve values.
	 */
	private EditText fatherFirstName;

	private EditText fatherLastName;
	private EditText fatherEmail;
	private EditText fatherPhone;
	private EditText motherFirstName;
	private EditText motherLastName;
	private EditText motherEmail;
	private EditText motherPhone;
	private EditText guardianFirstName;
	private EditText guardianLastName;
	private EditText guardianEmail;
	private EditText guardianPhone;

	/**
	 * Set from the isedit intent extra in onCreateView; it selects the update path in submitForm
	 * and the Update label on the save button.
	 */
	private boolean isEdit;
	/**
	 * The activity's studentModel, kept only in edit mode; submitForm reads its student id and
	 * address id from it.
	 */
	private UserProfileResponse studentInfo;

	/**
	 * Ids of parents found during edit prefill; each stays null when no parent of that type was
	 * loaded, and then submitForm sends no id key for it.
	 */
	private Integer fatherId;
	private Integer motherId;
	private Integer guardianId;
	private TeacherWebService apiClient;
	/**
	 * Shown by a send method and dismissed by the matching handle method, so a handle method must
	 * only run after its send created the dialog.
	 */
	private ProgressDialog progressDialog;


	/**
	 * Inflates the form, wires save, and in edit mode copies existing parent records into the
	 * matching section.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_add_parents,container,false);
		fatherFirstName = v.findViewById(R.id.father_first_name);
		fatherLastName = v.findViewById(R.id.father_last_name);
		fatherEmail = v.findViewById(R.id.father_add_Email);
		fatherPhone = v.findViewById(R.id.father_add_contect);

		motherFirstName = v.findViewById(R.id.mother_first_name);
		motherLastName = v.findViewById(R.id.mother_last_name);
		motherEmail = v.findViewById(R.id.mother_add_email);
		motherPhone = v.findViewById(R.id.mother_add_contect);

		guardianFirstName = v.findViewById(R.id.guardian_first_name);
		guardianLastName = v.findViewById(R.id.guardian_last_name);
		guardianPhone = v.findViewById(R.id.guardian_add_contect);
		guardianEmail = v.findViewById(R.id.guardian_add_email);

		Button btnSave = v.findViewById(R.id.btn_Save);
		btnSave.setOnClickListener(view -> {
			onSaveClicked(view);
		});

		// Prefill only happens when the extra is present and true; a missing extra leaves isEdit
		// false and the form empty.
		Intent intent = getActivity().getIntent();
		if (intent != null && intent.hasExtra("isedit")) {
			isEdit = intent.getBooleanExtra("isedit", false);
			if (isEdit) {
				btnSave.setText(getString(R.string.update));
				studentInfo = ((AddStudentMainActivity) getActivity()).studentModel;
				// Each parent is routed by its user type id: 11 fills the father section, 12 the
				// mother section and 13 the guardian section; other ids are skipped, and a second
				// parent with the same id overwrites the first one's fields and id.
				if(studentInfo.getData()!=null &&studentInfo.getData().getParents()!=null) {
					for (int i = 0; i < studentInfo.getData().getParents().size(); i++) {
						switch (studentInfo.getData().getParents().get(i).getUserTypeId()) {
							case 11:
								fatherFirstName.setText(studentInfo.getData().getParents().get(i).getFirstName());
								fatherId = studentInfo.getData().getParents().get(i).getId();
								fatherLastName.setText(studentInfo.getData().getParents().get(i).getLastName());
								fatherEmail.setText(studentInfo.getData().getParents().get(i).getEmail());
								fatherPhone.setText(studentInfo.getData().getParents().get(i).getPhone());
								break;
							case 12:
								motherFirstName.setText(studentInfo.getData().getParents().get(i).getFirstName());
								motherId = studentInfo.getData().getParents().get(i).getId();
								motherLastName.setText(studentInfo.getData().getParents().get(i).getLastName());
								motherEmail.setText(studentInfo.getData().getParents().get(i).getEmail());
								motherPhone.setText(studentInfo.getData().getParents().get(i).getPhone());
								break;
							case 13:
								guardianFirstName.setText(studentInfo.getData().getParents().get(i).getFirstName());
								guardianId = studentInfo.getData().getParents().get(i).getId();
								guardianLastName.setText(studentInfo.getData().getParents().get(i).getLastName());
								guardianEmail.setText(studentInfo.getData().getParents().get(i).getEmail());
								guardianPhone.setText(studentInfo.getData().getParents().get(i).getPhone());
								break;
						}

					}
				}
			}
		}
		return v;
	}

	/**
	 * Nothing is sent without connectivity, and nothing is sent unless validateForm returns true.
	 */
	private void onSaveClicked(View v) {
		if (!AppUtility.ensureInternet(getActivity())) {
			return;
		}
		if (validateForm()) {
			submitForm();
		}

	}
	/**
	 * Returns true when at least one section is complete and every other section is either
	 * complete or untouched, or when all three sections are empty. Example: father fully valid and
	 * mother with only "Al" typed gives isFormValid true from father, but isMotherValid false, so
	 * the mother toast is shown and false is returned.
	 */
	private boolean validateForm() {
		// becomes true once any section is filled in completely and correctly
		boolean isFormValid = false;
		boolean isFatherValid = true;
		boolean isMotherValid = true;
		boolean isGuardianValid = true;

		// A section is only checked when at least one of its four trimmed fields has text.
		if (fatherFirstName.getText().toString().trim().length() > 0 || fatherLastName.getText().toString().trim().length() > 0 || fatherEmail.getText().toString().trim().length() > 0 || fatherPhone.getText().toString().trim().length() > 0) {
			// The checks run in a fixed order and stop at the first failure, so only one field per
			// section shows an error at a time: first name 2 to 250 chars, last name 3 to 250
			// chars, a non-empty email that passes AppUtility.isValidEmail, then a phone of at
			// least 10 chars.
			if(fatherFirstName.getText().toString().trim().length() == 0){
				fatherFirstName.setError(getString(R.string.please_enter_fisrt_name));
				isFatherValid = false;
			}else if (fatherFirstName.getText().toString().trim().length() < 2) {
				fatherFirstName.setError(getString(R.string.enter_atleast_2_chars_firstname));
				isFatherValid = false;
			}else if(fatherFirstName.getText().toString().trim().length() > 250){
				fatherFirstName.setError(getString(R.string.name_cannot_exceed2));
				isFatherValid = false;
			}else if (fatherLastName.getText().toString().trim().length() == 0){
				fatherLastName.setError(getString(R.string.please_enter_last_name));
				isFatherValid = false;
			}
			else if(fatherLastName.getText().toString().trim().length() < 3) {
				fatherLastName.setError(getString(R.string.enter_atleast_3_chars_lastname));
				isFatherValid = false;
			}else if(fatherLastName.getText().toString().trim().length() > 250){
				fatherLastName.setError(getString(R.string.name_cannot_exceed2));
				isFatherValid = false;
			}else if (fatherEmail.getText().toString().trim().length() == 0){
				fatherEmail.setError(getString(R.string.enter_emailid));
				isFatherValid = false;
			}else if(!AppUtility.isValidEmail(fatherEmail.getText().toString().trim())){
				fatherEmail.setError(getString(R.string.email_validation));
				isFatherValid = false;
			}else if (fatherPhone.getText().toString().trim().length() == 0) {
				fatherPhone.setError(getString(R.string.enter_phone_no));
				isFatherValid = false;
			}else if (fatherPhone.getText().toString().trim().length() < 10) {
				fatherPhone.setError(getString(R.string.enter_valid_phone));
				isFatherValid = false;
			}else {
				isFormValid = true;
			}
		}

		// The mother section repeats the father rules with its own flag.
		if (motherFirstName.getText().toString().trim().length() > 0 ||
				motherLastName.getText().toString().trim().length() > 0 ||
				motherEmail.getText().toString().trim().length() > 0 ||
				motherPhone.getText().toString().trim().length() > 0)

		{
			if (motherFirstName.getText().toString().length() == 0) {
				motherFirstName.setError(getString(R.string.please_enter_fisrt_name));
				isMotherValid = false;
			} else if (motherFirstName.getText().toString().trim().length() < 2) {
				motherFirstName.setError(getString(R.string.enter_atleast_2_chars_firstname));
				isMotherValid = false;
			}else if(motherFirstName.getText().toString().trim().length() > 250){
				motherFirstName.setError(getString(R.string.name_cannot_exceed2));
				isMotherValid = false;
			}else if (motherLastName.getText().toString().trim().length() == 0) {
				motherLastName.setError(getString(R.string.please_enter_last_name));
				isMotherValid = false;
			} else if (motherLastName.getText().toString().trim().length() < 3) {
				motherLastName.setError(getString(R.string.enter_atleast_3_chars_lastname));
				isMotherValid = false;
			}else if(motherLastName.getText().toString().trim().length() > 250){
				motherLastName.setError(getString(R.string.name_cannot_exceed2));
				isMotherValid = false;
			}else if (motherEmail.getText().toString().trim().length() == 0) {
				motherEmail.setError(getString(R.string.enter_emailid));
				isMotherValid = false;
			}else if(!AppUtility.isValidEmail(motherEmail.getText().toString().trim())){
				motherEmail.setError(getString(R.string.email_validation));
				isMotherValid = false;
			} else if (motherPhone.getText().toString().trim().length() == 0) {
				motherPhone.setError(getString(R.string.enter_phone_no));
				isMotherValid = false;
			} else if (motherPhone.getText().toString().trim().length() < 10) {
				motherPhone.setError(getString(R.string.enter_valid_phone));
				isMotherValid = false;
			} else {
				isFormValid = true;
			}
		}

		// when any guardian field is not empty

			if (guardianFirstName.getText().toString().trim().length() > 0 || guardianLastName.getText().toString().trim().length() > 0 || guardianEmail.getText().toString().trim().length() > 0 || guardianPhone.getText().toString().trim().length() > 0) {
				// The guardian section repeats the same rules with its own flag.
				if(guardianFirstName.getText().toString().trim().length() == 0){
					guardianFirstName.setError(getString(R.string.please_enter_fisrt_name));
					isGuardianValid = false;
				}else if (guardianFirstName.getText().toString().trim().length() < 2) {
					guardianFirstName.setError(getString(R.string.enter_atleast_2_chars_firstname));
					isGuardianValid = false;
				} else if(guardianFirstName.getText().toString().trim().length() > 250){
					guardianFirstName.setError(getString(R.string.name_cannot_exceed2));
					isGuardianValid = false;
				}else if (guardianLastName.getText().toString().trim().length() == 0){
					guardianLastName.setError(getString(R.string.please_enter_last_name));
					isGuardianValid = false;
				}
				else if(guardianLastName.getText().toString().trim().length() < 3) {
					guardianLastName.setError(getString(R.string.enter_atleast_3_chars_lastname));
					isGuardianValid = false;
				}else if(guardianLastName.getText().toString().trim().length() > 250){
					guardianLastName.setError(getString(R.string.name_cannot_exceed2));
					isGuardianValid = false;
				}else if (guardianEmail.getText().toString().trim().length() == 0){
					guardianEmail.setError(getString(R.string.enter_emailid));
					isGuardianValid = false;
				}else if(!AppUtility.isValidEmail(guardianEmail.getText().toString().trim())){
					guardianEmail.setError(getString(R.string.email_validation));
					isGuardianValid = false;
				}else if (guardianPhone.getText().toString().trim().length() == 0) {
					guardianPhone.setError(getString(R.string.enter_phone_no));
					isGuardianValid = false;
				}else if (guardianPhone.getText().toString().trim().length() < 10) {
					guardianPhone.setError(getString(R.string.enter_valid_phone));
					isGuardianValid = false;
				}else {
					isFormValid = true;
				}

			}


		// at least one section was filled in completely
		if(isFormValid){
			// validation for father
			if(!isFatherValid && isFormValid){
				isFormValid = false;
				showToast(R.string.enter_father_detail);
			}

			// validation for mother

			if(!isMotherValid && isFormValid){
				isFormValid = false;
				showToast(R.string.enter_mother_detail);
			}

			// valdation for gardiean

			if(!isGuardianValid && isFormValid){
				isFormValid = false;
				showToast(R.string.enter_gaurdian_detail);
			}
		}else{
			// no section completed: valid only when every section was left empty
			if(isFatherValid && isMotherValid && isGuardianValid){
				// Reached when every section is empty, so the form is submitted with all parent
				// values blank.
				isFormValid = true;
			}else{
				showToast(R.string.perential_msg);
			}
		}
		return isFormValid;
	}

	/**
	 * Builds the parent map from the untrimmed field text and sends it with the student fields
	 * read straight from the AddStudentFragment instance, so that fragment must exist alongside
	 * this one.
	 */
	private void submitForm() {

		AddStudentFragment fragment = (AddStudentFragment) getActivity()
				.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:2131362644:0");
				ArrayList<Integer> courseId = new ArrayList<>();
				// The course ids come from the activity; the empty list created above is replaced.
				courseId = ((AddStudentMainActivity) getActivity()).getSelectedCourseIds();

				// Every key is always added, so empty sections are sent as empty strings rather
				// than left out.
				HashMap<String, String > parentModel = new HashMap<>();
				parentModel.put("father_fname", fatherFirstName.getText().toString());
				parentModel.put("father_lname", fatherLastName.getText().toString());
				parentModel.put("father_email", fatherEmail.getText().toString());
				parentModel.put("father_phone", fatherPhone.getText().toString());

				parentModel.put("mother_fname", motherFirstName.getText().toString());
				parentModel.put("mother_lname", motherLastName.getText().toString());
				parentModel.put("mother_email", motherEmail.getText().toString());
				parentModel.put("mother_phone", motherPhone.getText().toString());

				parentModel.put("gardian_fname", guardianFirstName.getText().toString());
				parentModel.put("gardian_lname", guardianLastName.getText().toString());
				parentModel.put("gardian_email", guardianEmail.getText().toString());
				parentModel.put("gardian_phone", guardianPhone.getText().toString());


		// In edit mode only ids captured during prefill are added, so a section first filled
		// during this edit carries no id.
		if (isEdit) {
			if(fatherId != null){
				parentModel.put("father_id", fatherId+"");
			}
			if(guardianId !=null){
				parentModel.put("gardian_id", guardianId+"");
			}
			if(motherId != null){
				parentModel.put("mother_id", motherId+"");
			}
			// Edit mode needs studentInfo data with an address, since its id is read here.
			sendUpdateRequest(((AddStudentMainActivity) getActivity()).organizationSessionId + "", ((AddStudentMainActivity) getActivity()).instituteId + "", studentInfo.getData().getId() + ""
					,fragment.firstNameField.getText().toString(),
					fragment.lastNameField.getText().toString(),
					fragment.emailField.getText().toString(),
					fragment.contactField.getText().toString(),
					fragment.genderSpinner.getSelectedItem().toString(),
					fragment.addressLine1Field.getText().toString(),
					fragment.addressLine2Field.getText().toString(),fragment.stateId,fragment.cityId,
					fragment.rollNumberField.getText().toString(),fragment.pincodeField.getText().toString()
		,((AddStudentMainActivity) getActivity()).label,((AddStudentMainActivity) getActivity()).userId+"",
					studentInfo.getData().getAddress().getId()+""
					,parentModel, courseId);
		} else {
			// The add request takes no session id or address id here; sendAddRequest reads the
			// session id from the activity's stored ints.
			sendAddRequest(((AddStudentMainActivity) getActivity()).instituteId + "",
					fragment.firstNameField.getText().toString(),
					fragment.lastNameField.getText().toString(),
					fragment.emailField.getText().toString(),
					fragment.contactField.getText().toString(),
					fragment.genderSpinner.getSelectedItem().toString(),
					fragment.addressLine1Field.getText().toString(),

					fragment.addressLine2Field.getText().toString(),fragment.stateId,fragment.cityId,
					fragment.rollNumberField.getText().toString(),
					fragment.pincodeField.getText().toString(),((AddStudentMainActivity) getActivity()).label,
					((AddStudentMainActivity) getActivity()).userId+"", parentModel, courseId);
		}
	}


	/**
	 * Opens the progress dialog, replaces apiClient with a new TeacherWebService, and passes every
	 * value through to addStudent with handleAddResponse as the callback.
	 */
	private void sendAddRequest( String instituteId,
								 String firstName, String lastName, String email, String contact, String gender
			, String addressLine1, String addressLine2, String stateId, String cityId, String rollNumber, String pincode,
								 String label, String userId, HashMap<String, String> parentModel, ArrayList<Integer> courseId) {

		// Indeterminate and cancelable are both false, so the user cannot dismiss the dialog until
		// the response handler does.
		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading),
				false, false);

		apiClient = new TeacherWebService(getActivity());

		apiClient.addStudent(((AddStudentMainActivity)  getActivity()).getStoredInt("organizationSessionId"),
				instituteId,firstName,lastName,email,contact,gender,addressLine1,addressLine2,stateId,cityId,rollNumber,pincode,label,userId,parentModel, courseId, count -> {
					handleAddResponse(count);
				});
	}

	/**
	 * Success needs status 1, a non-null result and a raw body containing the literal text
	 * {"status":true, with no spaces; if status is 1 but the body lacks it, the dialog closes and
	 * the screen stays open.
	 */
	private void handleAddResponse(ApiResponse count) {
		progressDialog.dismiss();
		if (count.status == 1) {
			if (count.result != null) {
				Log.d("data", count.rawBody);
				if (count.rawBody.contains("{\"status\":true,")) {
					try {
						JSONObject jsonObject = new JSONObject(count.rawBody);
						if(jsonObject.has("extra_message")){
							// When the body has extra_message, it is appended to a fixed success
							// sentence instead of using the string resource.
							Toast.makeText(getContext(), "Student added Successfully."+ jsonObject.getString("extra_message"), Toast.LENGTH_SHORT).show();
						}else{
							showToast(R.string.student_added_successfully);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}



					boolean isAddstudent = getActivity().getIntent().hasExtra("isAddstudent");
					Log.d("data", count.rawBody);
					// RESULT_OK lets the starting screen learn that the student was saved before
					// this activity closes.
					getActivity().setResult(Activity.RESULT_OK);

					getActivity().finish();

				}

			}
		} else {
			// Any other status shows the server message as plain text, with HTML tags removed by
			// Html.fromHtml and trimmed, and only if the message is non-empty.
			if (!TextUtils.isEmpty(count.message)) {
				Toast.makeText(getActivity(), Html.fromHtml(count.message)
						.toString().trim(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Mirrors sendAddRequest but takes the session id, student id and the address id (passed as
	 * profileImgId) explicitly and calls updateStudent.
	 */
	private void sendUpdateRequest( String organiSessionId, String instituteId,String studentID,
									String firstName, String lastName, String email, String contactNo, String gender
			, String addressLine1, String addressLine2, String stateId, String cityId, String rollNumber, String pincode,
									String label, String userId, String profileImgId, HashMap<String, String> parentModel,
									ArrayList<Integer> courseId  ) {
		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading),
				false, false);
		apiClient = new TeacherWebService(getActivity());

		apiClient.updateStudent(organiSessionId, instituteId,studentID,firstName,lastName,email,contactNo,gender,addressLine1,addressLine2,stateId,cityId,rollNumber,pincode,label
			,userId,profileImgId,parentModel,courseId ,data -> handleUpdateResponse(data));
	}



	/**
	 * Handles status 1 only; for any other status the dialog is dismissed and nothing else
	 * happens.
	 */
	private void handleUpdateResponse(ApiResponse data) {
		progressDialog.dismiss();
		if (data.status == 1) {
			Log.d("data", data.rawBody);
			// Success is detected by the same raw text match as in handleAddResponse.
			if (data.rawBody.contains("{\"status\":true,")) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(data.rawBody);
					// A non-empty extra_message is appended to a fixed update sentence; an empty
					// one falls back to the string resource.
					if (!(jsonObject.getString("extra_message").equals(""))) {
						Toast.makeText(getContext(), "Student has been updated successfully." + jsonObject.getString("extra_message"), Toast.LENGTH_SHORT).show();
					} else {
						showToast(R.string.student_updated_successfully);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.d("data", data.rawBody);
				// Sets RESULT_OK and finishes, as after a successful add.
				getActivity().setResult(Activity.RESULT_OK);

				getActivity().finish();

			}
		}
	}


	/**
	 * Takes a string resource id and shows it as a short toast on the fragment's context.
	 */
	private void showToast(int msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
