/*
 * Shows the account details carried by an activation code and lets the user choose a password to
 * activate the account. initViews takes the ActivationCodeResponse from the intent extras,
 * setupListeners binds the toolbar and views, setupData fills the labels, and setupToolbar wires
 * the button. setupData and setupToolbar both use views found in setupListeners, so that hook must
 * run first. onSubmitClicked validates the two password fields and the activation data, then calls
 * TeacherWebService.activateAccount. onActivationResponse hides the loading indicator and, on
 * success, returns to MainLoginActivity with a cleared back stack.
 */
package com.dalverix.studybuddy.login.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.login.response.StatusResponse;
import com.dalverix.studybuddy.teacher.model.ActivationCodeResponse;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

/**
 * Set activation details activity
 */
public class SetActivationDetailsActivity extends BaseActivity {

    private TextView institutionNameView;
    private TextView contactNameView;
    private TextView mobileNameView;
    private TextView emailView;
    private Button getStartedButton;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    /**
     * Null if the intent carries no such extra; setupData and onSubmitClicked both check for that.
     */
    private ActivationCodeResponse activationData;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_set_details;
    }

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_activation);
        // getExtras() must be non-null, so the starting intent has to carry extras; the
        // "activationData" value is cast directly to ActivationCodeResponse.
        activationData = (ActivationCodeResponse) getIntent().getExtras().get("activationData");

    }

    @Override
    public void setupListeners() {

        // Must run before setupData, which calls getSupportActionBar().
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getStartedButton = (Button) findViewById(R.id.btnGetstarted);
        institutionNameView = (TextView) findViewById(R.id.inistitutename);
        contactNameView = (TextView) findViewById(R.id.contactname);
        mobileNameView = (TextView) findViewById(R.id.mobilename);
        emailView = (TextView) findViewById(R.id.email);
        passwordInput = (EditText) findViewById(R.id.password);
        confirmPasswordInput = (EditText) findViewById(R.id.confirmpasword);

    }

    @Override
    public void setupData() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.account_activation);

        // Each level is checked separately, so labels are filled from whichever parts are present
        // and the rest keep the layout's text.
        if (activationData != null) {
            if (activationData.getData() != null) {
                if (activationData.getData().getUser() != null) {
                    contactNameView.setText(activationData.getData().getUser().getFirstName() + " " + activationData.getData().getUser().getLastName());
                    // The "" prefix turns the value into text; a null phone or email is shown as
                    // the word null.
                    mobileNameView.setText("" + activationData.getData().getUser().getPhone());
                    emailView.setText("" + activationData.getData().getUser().getEmail());
                }
                if (activationData.getData().getInstitute() != null) {
                    institutionNameView.setText(activationData.getData().getInstitute().getName());
                }
            }
        }

    }

    @Override
    public void setupToolbar() {
        // getStartedButton is assigned in setupListeners, so this hook relies on that method
        // having run.
        getStartedButton.setOnClickListener(view -> onSubmitClicked(view));
    }

    private void onSubmitClicked(View view) {

        //Check internet connection
        if (!AppUtility.ensureInternet(SetActivationDetailsActivity.this)) {
            return;
        }

        // The checks run in this order and stop at the first failure, each with its own message.
        // Lengths count raw characters without trimming, so six spaces pass. For example, "abc123"
        // and "abc124" both pass the length checks and fail only the equality test, which gives
        // confirm_password_not_match.
        if (passwordInput.getText().toString().length() != 0) {

            if (passwordInput.getText().toString().length() >= 6) {
                if (confirmPasswordInput.getText().toString().length() != 0) {

                    if (confirmPasswordInput.getText().toString().length() >= 6) {

                        if (passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {

                            // The request needs ids from all of these objects, so any missing part
                            // stops here with invaliddata before loading starts.
                            if (activationData == null || activationData.getData() == null || activationData.getData().getUser() == null
                                    || activationData.getData().getInstitute() == null || activationData.getData().getOrganization() == null) {
                                showMessageRes(R.string.invaliddata);
                                return;
                            }
                            // The matching hideLoading call is in onActivationResponse.
                            showLoading();
                            TeacherWebService webService = new TeacherWebService(this);
                            // Requires data, institute, organization and user in activationData; every
                            // value is sent as a string.
                            webService.activateAccount("" + activationData.getData().getUserTypeId(), "" + activationData.getData().getInstitute().getId(), "" + activationData.getData().getOrganization().getId(), "" + passwordInput.getText().toString(), "" + activationData.getData().getUser().getId(), "" + activationData.getData().getId(), result -> onActivationResponse(result));
                        } else {
                            showMessageRes(R.string.confirm_password_not_match);
                        }
                    } else {
                        showMessage(getString(R.string.confirm_password_six_char));
                    }
                } else {
                    showMessage(getString(R.string.enter_confirm_password));
                }
            } else {
                showMessage(getString(R.string.password_six_char));
            }
        } else {
            showMessage(getString(R.string.enter_password));
        }
    }

    private void onActivationResponse(ApiResponse result) {

        //hide loading widget
        hideLoading();

        // Status 1 means a reply was received; the activation outcome itself is the boolean inside
        // StatusResponse.
        if (result.status == 1) {

            if (result.result != null) {
                // The cast assumes result holds a StatusResponse.
                StatusResponse verifyResponse = (StatusResponse) result.result;
                // When the flag is false, no message is shown and the user stays on this screen.
                if (verifyResponse.getStatus()) {

                    showMessageRes(R.string.user_activated_successfully);

                    Intent intent = new Intent(SetActivationDetailsActivity.this, MainLoginActivity.class);

                    // CLEAR_TOP removes the activities above an existing MainLoginActivity in the
                    // task, so pressing back does not return to this form.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            } else {
                showMessageRes(R.string.invaliddata);
            }
        } else {
            showMessage(result.message);
        }
    }
}
