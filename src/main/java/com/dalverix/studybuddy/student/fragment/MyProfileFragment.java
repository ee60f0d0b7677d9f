/*
 * Shows and edits the signed-in user's profile: name, phone, email, date of birth, gender, photo,
 * password and a default address. loadContent parses the user JSON cached in shared preferences
 * under "Shared_user_data", fills the views and fetches addresses. From then on, the single
 * onClick dispatcher toggles the edit and password panels, starts server calls or starts child
 * activities. Each successful profile or photo update writes the merged UserData back to that
 * preference. Camera, gallery and address screens return through onActivityResult with request
 * codes 102, 101 and 100, while fileName and isGallery carry state across those round trips.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.activity.ChangeAddressActivity;
import com.dalverix.studybuddy.student.activity.HomeActivity;
import com.dalverix.studybuddy.student.activity.MyAddressesActivity;
import com.dalverix.studybuddy.student.activity.StudentDashboardActivity;
import com.dalverix.studybuddy.student.api.AccountApi;
import com.dalverix.studybuddy.student.api.StudentApiClient;
import com.dalverix.studybuddy.student.model.AddressData;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every registered view sends its clicks to this fragment's onClick, which tells them apart by
 * comparing the clicked view against the stored fields.
 */
public class MyProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Formats the date picked in the calendar as day-month-year, so 5 March 2001 becomes
     * "05-03-2001"; submitProfileChanges sends this text exactly as it appears in dobTextView.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    /**
     * Used for the profile update, password change or set, and photo upload calls; it is created
     * in initData, so every click path depends on initData having run.
     */
    private AccountApi profileService;

    /**
     * Parsed copy of the cached user record; each successful update changes it and saves it back
     * to the preference.
     */
    private UserData userData;

    private ImageView profileImageView, editAddressBtn, calendarBtn;

    private EditText firstNameEditText, lastNameEditText, mobileEditText, currentPasswordEditText, passwordEditText, confirmPasswordEditText;
    private TextView nameTextView, phoneTextView, emailTextView, addressTextView, viewAllTextView, addressMobileTextView;
    private TextView dobTextView;
    private Button changePasswordButton, submitButton, cancelButton, editCancelButton, addNewAddressButton;
    private LinearLayout changePasswordLayout, passwordLayout, editProfileLayout, currentAddressLayout;
    /**
     * The image most recently picked from the gallery or decoded from the camera file;
     * uploadProfilePicture reads this field.
     */
    private Bitmap bitmap;
    /**
     * Records which photo source was chosen, so onRequestPermissionsResult can resume that source
     * once permission is granted.
     */
    private boolean isGallery;
    /**
     * Absolute path of the file the camera app writes into. It is saved in onSaveInstanceState
     * because the fragment may be recreated while the camera app is in front.
     */
    private String fileName;
    /**
     * Stays null until loadAddresses gets a successful reply. The address card stays hidden until
     * some reply arrives, so the address buttons can't be tapped earlier.
     */
    private AddressData addressData;
    private CardView cardView;
    private FloatingActionButton editProfileButton;
    private RadioButton maleRadioButton, femaleRadioButton;
    private ScrollView scrollView;

    @Override
    public int getLayoutId() {return R.layout.fragment_my_profile;}

    @Override
    public void initData() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setScreenNameRes(R.string.ga_my_profile);
        }

        profileService = new AccountApi(getActivity());
    }

    @Override
    public void initViews(View view){
        profileImageView = (ImageView) view.findViewById(R.id.profileImage);
        editAddressBtn = (ImageView) view.findViewById(R.id.btnEditAddress);
        calendarBtn = (ImageView) view.findViewById(R.id.btnCalendar);
        firstNameEditText = (EditText) view.findViewById(R.id.edtFirstName);
        lastNameEditText = (EditText) view.findViewById(R.id.edtLastName);
        mobileEditText = (EditText) view.findViewById(R.id.edtMobile);
        changePasswordButton = (Button) view.findViewById(R.id.btnChangePassword);
        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        editCancelButton = (Button) view.findViewById(R.id.btnEditCancel);
        addNewAddressButton = (Button) view.findViewById(R.id.btnAddNewAddress);
        editProfileButton = (FloatingActionButton) view.findViewById(R.id.fabEditProfile);
        currentPasswordEditText = (EditText) view.findViewById(R.id.edtCurrentPassword);
        passwordEditText = (EditText) view.findViewById(R.id.edtNewPassword);
        confirmPasswordEditText = (EditText) view.findViewById(R.id.edtConfirmPassword);
        changePasswordLayout = (LinearLayout) view.findViewById(R.id.lnrChangePassword);
        passwordLayout = (LinearLayout) view.findViewById(R.id.lnrPassword);
        editProfileLayout = (LinearLayout) view.findViewById(R.id.lnrEditProfile);
        LinearLayout notificationLayout = (LinearLayout) view.findViewById(R.id.lnrNotification);
        currentAddressLayout = (LinearLayout) view.findViewById(R.id.lnrCurrentAddress);
        nameTextView = (TextView) view.findViewById(R.id.txtName);
        phoneTextView = (TextView) view.findViewById(R.id.txtPhone);
        emailTextView = (TextView) view.findViewById(R.id.txtEmail);
        addressTextView = (TextView) view.findViewById(R.id.txtAddress);
        viewAllTextView = (TextView) view.findViewById(R.id.txtViewMore);
        addressMobileTextView = (TextView) view.findViewById(R.id.txtAddressPhone);
        dobTextView = (TextView) view.findViewById(R.id.txtDob);
        cardView = (CardView) view.findViewById(R.id.cardMyAddress);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        maleRadioButton = (RadioButton) view.findViewById(R.id.radioMale);
        femaleRadioButton = (RadioButton) view.findViewById(R.id.radioFemale);
    }

    /**
     * These eleven views are exactly the ones onClick has branches for; a view given a new branch
     * there must also be registered here.
     */
    @Override
    public void onReady() {
        changePasswordButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        profileImageView.setOnClickListener(this);

        passwordLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        editProfileButton.setOnClickListener(this);

        viewAllTextView.setOnClickListener(this);
        editAddressBtn.setOnClickListener(this);
        calendarBtn.setOnClickListener(this);
        editCancelButton.setOnClickListener(this);
        addNewAddressButton.setOnClickListener(this);
    }

    @Override
    public void loadContent(){
        Gson gson = new Gson();
        // The preference must already hold a serialized UserData with a non-null data section,
        // because this method and every later one call userData.getData() without a check.
        userData = gson.fromJson(preferences.getString("Shared_user_data", ""), UserData.class);
        firstNameEditText.setText(userData.getData().getFirstName());
        lastNameEditText.setText(userData.getData().getLastName());
        mobileEditText.setText(userData.getData().getPhone());

        // Uses Picasso's default caching; after an upload the photo is reloaded with caching
        // turned off.
        Picasso.with(getActivity()).load(userData.getData().getDp()).into(profileImageView);
        changePasswordLayout.setVisibility(View.GONE);
        // The card becomes visible only inside the loadAddresses callback, whether the fetch
        // succeeds or fails.
        cardView.setVisibility(View.GONE);
        fillProfileDetails();
        loadAddresses();
    }
    /**
     * Copies the cached profile into the read-only views, the gender radios and the password
     * panel. Besides loadContent, it runs when the edit panel opens and after a successful save.
     */
    private void fillProfileDetails(){
        String name = userData.getData().getFirstName();
        // The last name is appended only when it is non-null; "Sam" with last name null shows
        // "Sam", while an empty last name leaves a trailing space.
        if(userData.getData().getLastName() != null){
            name = name+ " "+ userData.getData().getLastName();
        }
        nameTextView.setText(name);
        emailTextView.setText(userData.getData().getEmail());
        // The date is set only when the server date string is non-empty; otherwise the view keeps
        // what it already shows, such as a date just picked.
        if(userData.getData().getDateOfBirth() != null && !TextUtils.isEmpty(userData.getData().getDateOfBirth().getDate())){
            dobTextView.setText(AppUtility.toShortDate(userData.getData().getDateOfBirth().getDate()));
        }
        // The phone view is hidden when the phone is null or empty, but its text is set either
        // way.
        if(!TextUtils.isEmpty(userData.getData().getPhone())){
            phoneTextView.setVisibility(View.VISIBLE);
        } else phoneTextView.setVisibility(View.GONE);
        phoneTextView.setText(userData.getData().getPhone());

        // A radio is checked only for the exact values "Male" or "Female"; any other value leaves
        // both as they were. This is why submitProfileChanges stores the capitalised form locally.
        if(!TextUtils.isEmpty(userData.getData().getGender())){
            if(userData.getData().getGender().equals("Male")){
                maleRadioButton.setChecked(true);
            } else if(userData.getData().getGender().equals("Female")){
                femaleRadioButton.setChecked(true);
            }
        }
        // The current-password field is hidden only when the account has a gpid or fbid and
        // isSocialLogin is true. Such accounts go through setPassword, which takes no old
        // password.
        if(!TextUtils.isEmpty(userData.getData().getGpid()) || !TextUtils.isEmpty(userData.getData().getFbid())) {
            if(userData.getData().isSocialLogin()){
                currentPasswordEditText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // When AppUtility.ensureInternet fails, every click is ignored, including purely local
        // ones such as cancel or the calendar.
        if (!AppUtility.ensureInternet(getActivity())) return;
        if (v == changePasswordButton) {
            // Because && binds tighter than ||, this passes when the account has neither gpid nor
            // fbid, when isSocialLogin is false, or when the new and confirm fields are both
            // filled. A social-login account with either field empty falls to the else branch and
            // gets the all-fields toast.
            if (TextUtils.isEmpty(userData.getData().getGpid()) && TextUtils.isEmpty(userData.getData().getFbid())
                    || !userData.getData().isSocialLogin()
                    || !passwordEditText.getText().toString().equals("") && !confirmPasswordEditText.getText().toString().equals("")) {
                // The rule that all three fields, current password included, must be filled
                // applies only to accounts with neither gpid nor fbid. After that, new and confirm
                // must match exactly: "abc1" against "abc2" gives the mismatch toast and sends no
                // request.
                if (TextUtils.isEmpty(userData.getData().getGpid()) && TextUtils.isEmpty(userData.getData().getFbid())
                        && (currentPasswordEditText.getText().toString().equals("") || passwordEditText.getText().toString().equals("") || confirmPasswordEditText.getText().toString().equals(""))) {
                    showToast(R.string.all_fields_required);
                } else if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                    showToast(R.string.confirm_password_not_match);
                } else {
                    submitPasswordChange();
                }
            } else {
                showToast(R.string.all_fields_required);
            }
        } else if (v == submitButton) {
            submitProfileChanges();
        } else if (v == profileImageView) {
            showPhotoSourceDialog();
        } else if (v == passwordLayout) {
            // The posted runnables run after the layout pass that follows the visibility change.
            // Focus leaves the confirm field, then a second post moves it to the current-password
            // field, and fullScroll sees the panel's new height so it can scroll it into view.
            if (changePasswordLayout.getVisibility() == View.GONE) {
                changePasswordLayout.setVisibility(View.VISIBLE);
                confirmPasswordEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        confirmPasswordEditText.clearFocus();
                        currentPasswordEditText.post(new Runnable() {
                            @Override
                            public void run() {
                                currentPasswordEditText.requestFocus();
                            }
                        });
                    }
                });
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            } else {
                // Collapsing the panel clears all three fields so that stale input can't be
                // submitted when it reopens.
                changePasswordLayout.setVisibility(View.GONE);
                currentPasswordEditText.setText("");
                passwordEditText.setText("");
                confirmPasswordEditText.setText("");
            }
        } else if (v == cancelButton) {
            changePasswordLayout.setVisibility(View.GONE);
            currentPasswordEditText.setText("");
            passwordEditText.setText("");
            confirmPasswordEditText.setText("");
        } else if (v == editProfileButton) {
            // Reopening re-runs fillProfileDetails, which resets the gender radios to the stored
            // value; the edit texts keep the text they have held since loadContent or the last
            // save.
            if (editProfileLayout.getVisibility() == View.GONE) {
                editProfileLayout.setVisibility(View.VISIBLE);
                fillProfileDetails();
            } else  {
                editProfileLayout.setVisibility(View.GONE);
            }
        } else if (v == editCancelButton) {
            editProfileLayout.setVisibility(View.GONE);
        } else if (v == viewAllTextView) {
            // This view is visible only after a successful reply with at least one address, so
            // addressData is set here. With one address the label reads ADD ANOTHER ADDRESS and
            // opens a blank editor through a null extra; with more it opens the list with the full
            // data and the phone.
            if (addressData.getData().getAddresses().size() == 1) {
                Intent intent = new Intent(getActivity(), ChangeAddressActivity.class);
                intent.putExtra("address", (Parcelable[]) null);
                // With request code 100, onActivityResult reloads the addresses when the child
                // activity finishes with RESULT_OK.
                startActivityForResult(intent, 100);
            } else {
                Intent intent = new Intent(getActivity(), MyAddressesActivity.class);
                intent.putExtra("from", "profile");
                intent.putExtra("address", addressData);
                intent.putExtra("phone", userData.getData().getPhone());
                startActivityForResult(intent, 100);
            }

        } else if (v == editAddressBtn) {

            // editAddressBtn follows the same visibility rules as viewAllTextView, so addressData
            // is non-null here too.
            openAddressEditor();
        } else if (v == calendarBtn) {
            // The picker opens on today's date. Calendar and DatePickerDialog both count months
            // from zero, so the values pass through unchanged.
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener dateSetListener = (DatePicker dp, int year, int month, int day) -> onDateSet(dp, year, month, day);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            datePickerDialog.show();
        } else if (v == addNewAddressButton) {
            Intent intent = new Intent(getActivity(), ChangeAddressActivity.class);
            intent.putExtra("address", (Parcelable[]) null);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Sets only the year, month and day on the current time and formats the date part. For
     * example, year 2001, month 2, day 5 shows "05-03-2001". Nothing is sent until the profile is
     * submitted.
     */
    private void onDateSet(DatePicker dp, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        dobTextView.setText(df.format(calendar.getTime()));
    }

    /**
     * Picks the address whose id equals getDefaultAddressId and falls back to the first one, the
     * same rule loadAddresses uses for the card. With an empty list the extra is null, so the
     * editor opens for a new address.
     */
    private void openAddressEditor() {
        AddressData.Addresses addresses = null;
        for (int i = 0; i < addressData.getData().getAddresses().size(); i++) {
            if (addressData.getData().getDefaultAddressId() == addressData.getData().getAddresses().get(i).getId()) {
                addresses = addressData.getData().getAddresses().get(i);
                break;
            }
        }

        if (addresses == null && addressData.getData().getAddresses().size() != 0) {
            addresses = addressData.getData().getAddresses().get(0);
        }

        Intent intent = new Intent(getActivity(), ChangeAddressActivity.class);
        intent.putExtra("address", addresses);
        startActivityForResult(intent, 100);
    }

    /**
     * Shows a blocking progress dialog and uploads the image for the stored "Userid"; a successful
     * reply is merged into the cached user record.
     */
    private void uploadProfilePicture(Bitmap bmp) {
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        profileService.changeProfilePicture(preferences.getString("Userid", ""), bitmap, (ApiResponse r) -> {
            dialog.dismiss();
            if (r.status == 1) {
                UserData responseData = (UserData) r.result;
                Gson gson = new Gson();
                // Re-reads the cached record from preferences rather than reusing the field. It
                // then overwrites only the name, email, username, phone, photo URL, user type and
                // status, so gender and date of birth keep their cached values.
                userData = gson.fromJson(getStringPreference("Shared_user_data"), UserData.class);

                if (responseData.getData() != null) {
                    userData.getData().setFirstName(responseData.getData().getFirstName());
                    userData.getData().setLastName(responseData.getData().getLastName());
                    userData.getData().setEmail(responseData.getData().getEmail());
                    userData.getData().setUsername(responseData.getData().getUsername());
                    userData.getData().setPhone(responseData.getData().getPhone());
                    userData.getData().setDp(responseData.getData().getDp());
                    userData.getData().setUserTypeId(responseData.getData().getUserTypeId());
                    userData.getData().setStatus(responseData.getData().getStatus());
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("Shared_user_data", gson.toJson(userData));
                editor.apply();

                // Invalidating the URL and loading with NO_CACHE memory and network policies makes
                // Picasso fetch the image again even when the server returns the same photo URL.
                Picasso.with(getActivity()).invalidate(userData.getData().getDp());
                Picasso.with(getActivity()).load(userData.getData().getDp()).memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[0]).networkPolicy(NetworkPolicy.NO_CACHE, new NetworkPolicy[0]).placeholder(R.drawable.profile_pic).into(profileImageView);
                showToast(R.string.profile_updated);
                // Each known host type refreshes its header or drawer through its own method; any
                // other host gets no refresh.
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).refreshDrawer();
                } else if (getActivity() instanceof TeacherDashboardActivity) {
                    ((TeacherDashboardActivity) getActivity()).bindUserData(userData);
                } else if (getActivity() instanceof StudentDashboardActivity) {
                    ((StudentDashboardActivity) getActivity()).bindNavHeader(userData);
                }
            } else {
                // Server messages may contain HTML, so they are converted to plain text before
                // being shown.
                showHtmlToast(Html.fromHtml(r.message).toString());
            }
        });
    }

    private void submitProfileChanges() {
        // Two checks run before any request: the first name needs at least 2 characters and the
        // phone 10 to 12 characters inclusive. "98765" (5) and "1234567890123" (13) are both
        // rejected; the last name and date of birth are not checked.
        if (firstNameEditText.getText().length() < 2) {
            ((BaseActivity) getActivity()).showMessage(getString(R.string.enter_valid_first_name));
        } else if (mobileEditText.getText().toString().length() < 10 ||
                mobileEditText.getText().toString().length() > 12) {
            ((BaseActivity) getActivity()).showMessage(getString(R.string.enter_valid_phone));
        } else {
            // If neither radio is checked, gender stays empty and is sent as an empty string.
            String gender = "";
            if (maleRadioButton.isChecked()) {
                gender = "Male";
            } else if (femaleRadioButton.isChecked()) {
                gender = "Female";
            }

            final String finalGender = gender;
            ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
            // The server gets the gender in lower case ("male") and the date of birth as the raw
            // text of dobTextView.
            profileService.updateProfile(preferences.getString("Userid", ""),
                    ((BaseActivity) getActivity()).instituteId,
                    ((BaseActivity) getActivity()).userType, ((BaseActivity) getActivity()).organizationSessionId,
                    firstNameEditText.getText().toString(),
                    lastNameEditText.getText().toString(),
                    mobileEditText.getText().toString(), dobTextView.getText().toString(), gender.toLowerCase(), (ApiResponse r) -> {
                        dialog.dismiss();
                        if (r.status == 1) {
                            showToast(R.string.profile_updated);
                            userData.getData().setFirstName(firstNameEditText.getText().toString());
                            userData.getData().setLastName(lastNameEditText.getText().toString());
                            userData.getData().setPhone(mobileEditText.getText().toString());
                            // The local copy keeps the capitalised value so that
                            // fillProfileDetails, which compares against "Male" and "Female",
                            // checks the right radio again.
                            userData.getData().setGender(finalGender);
                            // Creates a DateOfBirth holder when none exists so it can be filled.
                            // Its date is replaced only when dobTextView has text, after
                            // conversion with AppUtility.toServerDateTime.
                            if(userData.getData().getDateOfBirth() == null) {
                                userData.getData().setDateOfBirth(new UserData.Data.DateOfBirth());
                            }
                            if(!TextUtils.isEmpty(dobTextView.getText().toString())) {
                                userData.getData().getDateOfBirth().setDate(AppUtility.toServerDateTime(dobTextView.getText().toString()));
                            }
                            // Writing the JSON back keeps the preference in step with userData;
                            // the read-only views are then refreshed and the edit panel closed.
                            SharedPreferences.Editor editor = preferences.edit();
                            Gson gson = new Gson();
                            editor.putString("Shared_user_data", gson.toJson(userData));
                            editor.apply();
                            fillProfileDetails();
                            editProfileLayout.setVisibility(View.GONE);
                            if (getActivity() instanceof StudentDashboardActivity) {
                                ((StudentDashboardActivity) getActivity()).refreshNavHeader();
                            }
                        } else {
                            showHtmlToast(Html.fromHtml(r.message).toString());
                        }
                    });
        }
    }

    private void submitPasswordChange() {
        // Uses the same gpid, fbid and isSocialLogin test as onClick. Accounts with neither id, or
        // that are not social logins, call changePassword with the current password; social-login
        // accounts call setPassword with only the new value. The confirm text is sent because
        // onClick has already checked that it equals the new password.
        if (TextUtils.isEmpty(userData.getData().getGpid()) && TextUtils.isEmpty(userData.getData().getFbid()) ||
                !userData.getData().isSocialLogin()) {
            ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
            profileService.changePassword(preferences.getString("Userid", ""), preferences.getString("Usertypeid", ""), currentPasswordEditText.getText().toString(), confirmPasswordEditText.getText().toString(), (ApiResponse r) -> onPasswordChangeReply(dialog, r));
        } else {
            ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
            profileService.setPassword(preferences.getString("Userid", ""), confirmPasswordEditText.getText().toString(),
                    (ApiResponse r) -> onPasswordChangeResult(dialog, r));
        }
    }

    /**
     * On success hides the panel and clears all three fields; on failure the input stays in place
     * so the user can correct it.
     */
    private void onPasswordChangeResult(ProgressDialog dialog, ApiResponse r) {
        dialog.dismiss();
        if (r.status == 1) {
            showToast(R.string.password_changed);
            changePasswordLayout.setVisibility(View.GONE);
            currentPasswordEditText.setText("");
            passwordEditText.setText("");
            confirmPasswordEditText.setText("");
        } else {
            showHtmlToast(Html.fromHtml(r.message).toString());
        }
    }

    /**
     * Handles changePassword replies in the same way as setPassword replies.
     */
    private void onPasswordChangeReply(ProgressDialog dialog, ApiResponse r) {
        dialog.dismiss();
        if (r.status == 1) {
            showToast(R.string.password_changed);
            changePasswordLayout.setVisibility(View.GONE);
            currentPasswordEditText.setText("");
            passwordEditText.setText("");
            confirmPasswordEditText.setText("");
        } else {
            showHtmlToast(Html.fromHtml(r.message).toString());
        }
    }

    private void showPhotoSourceDialog() {
        // onPhotoSourceChosen matches on these exact labels, so changing a label here means
        // changing the matching comparison too.
        final CharSequence[] sources = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(sources, (DialogInterface dialog, int item) -> onPhotoSourceChosen(sources, dialog, item));
        builder.show();
    }

    private void onPhotoSourceChosen(final CharSequence[] sources, DialogInterface dialog, int item) {
        // The permission result is computed once for both branches. isGallery is set before the
        // result is checked, so onRequestPermissionsResult, for request code 123, resumes the
        // source the user chose.
        boolean result = AppUtility.checkStoragePermissions(getActivity());
        if (sources[item].equals("Take Photo")) {
            isGallery = false;
            if (result) {
                launchCamera();
            } else {
                AppUtility.checkStoragePermissions(getActivity());
            }
        } else if (sources[item].equals("Choose from Gallery")) {
            isGallery = true;
            if (result) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select File"), 101);
            }
        } else if (sources[item].equals("Cancel")) {
            dialog.dismiss();
        }
    }

    /**
     * Continues only if some activity can handle image capture and the temp file was created; if
     * file creation fails, the exception is printed and nothing launches. Because EXTRA_OUTPUT is
     * set, the photo is written to the file, and loadCapturedPhoto reads it from fileName.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared with that authority; otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext()
                                .getPackageName() + ".provider",
                        photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, 102);
            }
        }
    }

    private File createImageFile() throws IOException {
        // This formatter has no explicit locale, so it uses the default one.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile puts a unique string between prefix and suffix, giving
        // "JPEG_<yyyyMMdd_HHmmss>_<unique>.jpg" in the app's external Pictures folder.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // As a side effect, stores the path in fileName for loadCapturedPhoto and for state
        // saving.
        fileName = image.getAbsolutePath();
        return image;
    }

    /**
     * Fetches the addresses for the stored "Userid" behind a blocking dialog; it runs on load and
     * again when an address activity returns RESULT_OK. The controls shown depend on the count.
     * With 0, only the add-new button shows; with 1, the link reads "ADD ANOTHER ADDRESS"; with n
     * above 1 it reads "VIEW n-1 MORE", so 4 addresses give "VIEW 3 MORE".
     */
    private void loadAddresses() {
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        StudentApiClient api = new StudentApiClient(getActivity());
        api.fetchAddresses(getStringPreference("Userid"), (ApiResponse r) -> {

            dialog.dismiss();
            if (r.status == 1 && r.result != null) {
                addressData = (AddressData) r.result;
                cardView.setVisibility(View.VISIBLE);
                if(addressData.getData().getAddresses().size() == 0) {
                    viewAllTextView.setVisibility(View.GONE);
                    currentAddressLayout.setVisibility(View.GONE);
                    editAddressBtn.setVisibility(View.GONE);
                    addNewAddressButton.setVisibility(View.VISIBLE);
                } else if (addressData.getData().getAddresses().size() == 1) {
                    viewAllTextView.setVisibility(View.VISIBLE);
                    currentAddressLayout.setVisibility(View.VISIBLE);
                    addNewAddressButton.setVisibility(View.GONE);
                    editAddressBtn.setVisibility(View.VISIBLE);
                    viewAllTextView.setText("ADD ANOTHER ADDRESS");
                } else if(addressData.getData().getAddresses().size() > 1) {
                    viewAllTextView.setVisibility(View.VISIBLE);
                    currentAddressLayout.setVisibility(View.VISIBLE);
                    addNewAddressButton.setVisibility(View.GONE);
                    editAddressBtn.setVisibility(View.VISIBLE);
                    viewAllTextView.setText("VIEW " + (addressData.getData().getAddresses().size() - 1) + " MORE");
                }
                String address = "";
                AddressData.Addresses addresses = null;

                // Uses the same default-then-first choice as openAddressEditor, so the editor
                // opens on the address shown on the card.
                for (int i = 0; i < addressData.getData().getAddresses().size(); i++) {
                    if (addressData.getData().getDefaultAddressId() == addressData.getData().getAddresses().get(i).getId()) {
                        addresses = addressData.getData().getAddresses().get(i);
                        break;
                    }
                }
                if (addresses == null && addressData.getData().getAddresses().size() != 0) {
                    addresses = addressData.getData().getAddresses().get(0);
                }
                if(addresses != null) {
                    // Joins line one, a space, line two, a comma, the city name, a hyphen and the
                    // zip, as in "12 Main St Block B, Springfield-12345".
                    address = addresses.getLineOne() + " " + addresses.getLineTwo() + ", " + addresses.getCity().getName() + "-" + addresses.getZip();
                    addressTextView.setText(address);
                    // The phone text is cleared when empty so that a reload doesn't keep an
                    // earlier address's phone.
                    if(TextUtils.isEmpty(addresses.getPhone())) {
                        addressMobileTextView.setText("");
                    } else {
                        addressMobileTextView.setText(addresses.getPhone());
                    }
                }
            } else {
                // A failed or empty reply shows only the add-new button; addressData keeps any
                // earlier value.
                cardView.setVisibility(View.VISIBLE);
                viewAllTextView.setVisibility(View.GONE);
                currentAddressLayout.setVisibility(View.GONE);
                editAddressBtn.setVisibility(View.GONE);
                addNewAddressButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only for request code 123 when the first permission was granted, resuming the
        // camera or gallery according to isGallery. A denial does nothing.
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!isGallery) {
                launchCamera();
            } else {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)),
                        101);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file path so a photo taken while the fragment was recreated can
        // still be found.
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera, gallery or address screen leaves the
        // current state as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    loadAddresses();
                    break;
                case 102:
                    loadCapturedPhoto();
                    break;
                case 101:
                    onImagePicked(data);
                    break;
            }
        }
    }

    /**
     * If data is null or decoding throws, bitmap keeps its earlier value. The result is passed
     * through AppUtility.limitBitmapSize, shown, and uploaded only when it is non-null.
     */
    private void onImagePicked(Intent data) {
        if (data != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        bitmap = AppUtility.limitBitmapSize(bitmap);
        profileImageView.setImageBitmap(bitmap);
        if(bitmap != null) {
            uploadProfilePicture(bitmap);
        }
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds, reads only the dimensions;
     * the second decodes with a sample size. A 4000x3000 photo for a 400x300 view gives min(10,
     * 10) = 10, which the decoder rounds down to a power of two, 8, giving 500x375.
     */
    private void loadCapturedPhoto() {
        int targetWidth = profileImageView.getWidth();
        int targetHeight = profileImageView.getHeight();
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, bmOptions);
        int photoWidth = bmOptions.outWidth;
        int photoHeight = bmOptions.outHeight;

        // If the view hasn't been measured yet, the scale is 1 and the photo decodes at full size.
        // A photo smaller than the view gives 0 by integer division, which the decoder treats as
        // 1.
        int scaleFactor = (targetWidth > 0 && targetHeight > 0)
                ? Math.min(photoWidth / targetWidth, photoHeight / targetHeight) : 1;
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        bitmap = BitmapFactory.decodeFile(fileName, bmOptions);
        profileImageView.setImageBitmap(bitmap);
        if(bitmap != null) {
            uploadProfilePicture(bitmap);
        }
    }


}
