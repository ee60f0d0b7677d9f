/*
 * Runs the sign-in screen in two steps. First the user's email is sent to the server, which
 * returns the roles tied to it. One supported role reveals a password field on the screen, while
 * several open a full-screen role picker dialog with its own password box. The chosen role code
 * and account id are kept in mUserType and mUserId. The login, retry and student product-count
 * calls all read them, so a role must be recorded before any password is submitted. Separate
 * dialog chains handle activation codes and forgotten passwords (role, security question, answer,
 * OTP by email or SMS, new password). Every server call is asynchronous and continues in a
 * matching response method.
 */
package com.dalverix.studybuddy.login.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDialog;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.login.response.ProfileListResponse;
import com.dalverix.studybuddy.student.activity.HomeActivity;
import com.dalverix.studybuddy.student.activity.StudentDashboardActivity;
import com.dalverix.studybuddy.student.api.AccountApi;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.ProductCountResponse;
import com.dalverix.studybuddy.student.model.QuestionResponse;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.student.model.UserTypeListResponse;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;
import com.dalverix.studybuddy.teacher.model.ActivationCodeResponse;
import com.dalverix.studybuddy.teacher.model.UserExistResponse;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppConstants;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Setup comes through BaseActivity's override hooks. Button taps arrive through the public methods
 * that take a View, the signature used by layout onClick attributes.
 */
public class MainLoginActivity extends BaseActivity {

    private Button mLoginButton;
    private EditText mEmailId;
    private EditText mPassword;
    private TextView mForgotPasswordText;

    /**
     * Supported roles (codes 4, 10 and 16) of the last email looked up. The list is replaced on
     * each successful lookup and also fills the forgot-password role spinner after its
     * placeholder.
     */
    private ArrayList<UserTypeListResponse.UserTypeItem> mRoleList = new ArrayList<>();
    /**
     * Side of one square role option in pixels (104dp converted for the screen). It is set each
     * time the role dialog is built and also sizes the frame that holds the options.
     */
    private int mRoleOptionSize;
    /**
     * Account id of the chosen role. It is sent as text to the student product-count request
     * before a student login.
     */
    private int mUserId;
    /**
     * Chosen role code. It stays 0 until a role is set, and submitRoleLogin reads 0 as no role
     * picked.
     */
    private int mUserType;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        mEmailId = (EditText) findViewById(R.id.edt_emial_login);
        mPassword = (EditText) findViewById(R.id.edt_pass_login);
        mForgotPasswordText = (TextView) findViewById(R.id.frgPassword);
        mLoginButton = (Button) findViewById(R.id.login_btn);
        // The password field's visibility marks which step the screen is on. onLoginClick and
        // onBackPressed both branch on mPassword.isShown(), so hiding or showing it switches the
        // step.
        mPassword.setVisibility(View.GONE);
        mForgotPasswordText.setVisibility(View.GONE);
    }

    @Override
    public void setupToolbar() {
        setScreenNameRes(R.string.ga_login);
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void setupData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the shared AppConstants.isActive flag every time this screen comes to the front,
        // whether or not a session is stored.
        AppConstants.isActive = false;
        // Already logged in: open the dashboard of the stored user type
        if (getStoredString("is_login").equals("true")) {
            Intent intent;
            // The stored role code picks the dashboard: 4 student, 10 teacher, 16 evaluator (with
            // a firstTime extra). Any other code, including 0, shows an invalid-user message and
            // leaves this screen open. This is the same userType field that
            // showForgotPasswordDialog resets and its spinner writes.
            switch (userType) {
                case 4:
                    intent = new Intent(MainLoginActivity.this, StudentDashboardActivity.class);
                    break;
                case 10:
                    intent = new Intent(MainLoginActivity.this, TeacherDashboardActivity.class);
                    break;
                case 16:
                    intent = new Intent(MainLoginActivity.this, EvaluatorNevigationActivity.class);
                    intent.putExtra("firstTime", true);
                    break;
                default:
                    intent = null;
                    showMessageRes(R.string.invalid_user_login);
                    break;
            }
            if (intent != null) {
                // If this activity was opened by a plain-text intent whose text is "fromTS" (any
                // letter case), that text is passed on to the dashboard in the same extra.
                if (getIntent() != null && "text/plain".equals(getIntent().getType())) {
                    String str = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                    if (str != null && str.equalsIgnoreCase("fromTS")) {
                        intent.putExtra(Intent.EXTRA_TEXT, "fromTS");
                    }
                }
                MainLoginActivity.this.startActivity(intent);
                // Finishing here removes the login screen from the back stack, so Back on the
                // dashboard does not return to it.
                finish();
            }
        }
    }

    public void onLoginClick(View view) {
        if (!AppUtility.ensureInternet(this)) {
            return;
        }

        hideKeyboard();

        // The visible password field means the role is already known, so this tap logs in.
        // Passwords need at least 6 characters: "abcde" (5) fails the length-greater-than-5 test
        // and "abcdef" passes. Otherwise the tap checks the email and asks the server for its
        // roles.
        if (mPassword.isShown()) {
            if (mPassword.getText().length() > 0) {
                if (mPassword.getText().length() > 5) {
                    loginWithCredentials("", mEmailId.getText().toString(), mPassword.getText().toString(), mUserType);
                } else {
                    showMessageRes(R.string.password_validation);
                }
            } else {
                showMessageRes(R.string.enter_password);
            }
        } else {
            if (mEmailId.getText().length() > 0) {
                // The whole text must match Android's EMAIL_ADDRESS pattern; a valid address with
                // extra text around it is rejected.
                if (android.util.Patterns.EMAIL_ADDRESS.matcher(mEmailId.getText().toString()).matches()) {
                    requestRoleListByEmail(mEmailId.getText().toString());
                } else {
                    showMessageRes(R.string.email_validation);
                }
            } else {
                showMessageRes(R.string.enter_emailid);
            }
        }
    }

    private void requestRoleListByEmail(String emailId) {
        // The blocking progress dialog is passed into the callback, so the response handler closes
        // the same instance that was opened here.
        final ProgressDialog progressDialog = ProgressDialog.show(MainLoginActivity.this, "",
                getString(R.string.loading));
        new AccountApi(this).getUserTypes(emailId, apiResponse -> onLoginRolesResponse(progressDialog, apiResponse));
    }

    private void onLoginRolesResponse(ProgressDialog progressDialog, ApiResponse apiResponse) {
        dismissDialog(progressDialog);

        // Status 1 means success. Any other status shows the server message with its HTML markup
        // flattened to text by Html.fromHtml, or a generic server error when the message is empty.
        if (apiResponse.status == 1) {
            UserTypeListResponse roleListResponse = (UserTypeListResponse) apiResponse.result;
            // A null response body or null data leaves the screen as it is and shows no message.
            if (roleListResponse != null && roleListResponse.getData() != null) {
                // A fresh list is built, so roles from an earlier lookup never mix with this one.
                mRoleList = new ArrayList<>();

                // Only codes 4, 10 and 16 are kept and all others are dropped. An email whose
                // roles are all unsupported ends with an empty list and the not-supported message.
                for (UserTypeListResponse.UserTypeItem role : roleListResponse.getData()) {
                    switch (role.getUserType()) {
                        case 4:
                            //Student
                            mRoleList.add(role);
                            break;
                        case 10:
                            //Teacher
                            mRoleList.add(role);
                            break;
                        case 16:
                            //Evaluator
                            mRoleList.add(role);
                            break;
                    }
                }
                // With exactly one role the picker is skipped. The email is locked so it cannot
                // change under the recorded role, and the password step is shown. Two or more
                // roles open the dialog instead.
                if (mRoleList.size() == 1) {
                    mEmailId.setEnabled(false);
                    mPassword.setVisibility(View.VISIBLE);
                    mForgotPasswordText.setVisibility(View.VISIBLE);
                    mLoginButton.setText(R.string.sign_in);
                    mUserType = mRoleList.get(0).getUserType();
                    mUserId = mRoleList.get(0).getId();
                } else if (mRoleList.size() > 1) {
                    showRoleDialog(mEmailId.getText().toString(), mRoleList);
                } else {
                    showMessageRes(R.string.user_not_supported);
                }
            }
        } else {
            if (!TextUtils.isEmpty(apiResponse.message)) {
                showMessage(Html.fromHtml(apiResponse.message).toString());
            } else {
                showMessageRes(R.string.internal_server_error);
            }
        }
    }

    /**
     * Builds the full-screen picker. Each role becomes a square option placed by its list index.
     * Tapping one records its role and id and reveals the dialog's password box, and submit then
     * logs in with that role.
     */
    private void showRoleDialog(String emailId, List<UserTypeListResponse.UserTypeItem> roleList) {
        final AppCompatDialog dialog = new AppCompatDialog(MainLoginActivity.this, R.style.full_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.select_role);
        EditText passwordEditText = (EditText) dialog.findViewById(R.id.edt_pass_login);
        LinearLayout passwordContainer = (LinearLayout) dialog.findViewById(R.id.ll_password);
        final TextView chooseRole = (TextView) dialog.findViewById(R.id.choose_role);
        Button submit = (Button) dialog.findViewById(R.id.role_submit);
        RelativeLayout roleLayout = (RelativeLayout) dialog.findViewById(R.id.choose_role_frame);
        // 104dp is converted to pixels here because the frame and option sizes below are pixel
        // values.
        mRoleOptionSize = (int) AppUtility.dpToPixels(104, MainLoginActivity.this);

        // Three roles get a taller frame so the third option, which is centred, fits between the
        // two top ones. With a 312 px option (104dp at 3x density), three roles give a 724 x 824
        // px frame and two give 674 x 412 px.
        if (roleList.size() > 2) {
            roleLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    (mRoleOptionSize * 2) + 100,
                    (mRoleOptionSize * 2) + 200));
        } else {
            roleLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    (mRoleOptionSize * 2) + 50,
                    mRoleOptionSize + 100));
        }

        // Clearing the frame first makes child index i the option for roleList index i.
        // selectRoleOption relies on this when it hides every child but the tapped one.
        roleLayout.removeAllViews();

        // The loop index is passed as the option position: 0 aligns to the start, 1 to the right,
        // 2 to the centre.
        for (int i = 0; i < roleList.size(); i++) {
            switch (roleList.get(i).getUserType()) {
                case 4:
                    //Student
                    addRoleOption(roleLayout, i, R.drawable.role_student, R.string.student, 4, passwordContainer,
                            roleList.get(i).getId());
                    break;
                case 10:
                    //Teacher
                    addRoleOption(roleLayout, i, R.drawable.role_teacher, R.string.teacher, 10, passwordContainer,
                            roleList.get(i).getId());
                    break;
                case 16:
                    //Evaluator
                    addRoleOption(roleLayout, i, R.drawable.role_evaluater, R.string.Evaluator, 16, passwordContainer,
                            roleList.get(i).getId());
                    break;
            }
        }

        // Submit reads this dialog's own password field, not mPassword. Tapping the choose-role
        // label builds a fresh dialog from the same list, so all options return to their starting
        // places. Any role already written to mUserType stays recorded.
        submit.setOnClickListener(view1 -> submitRoleLogin(passwordEditText, emailId, view1));
        chooseRole.setOnClickListener(view1 -> reopenRoleDialog(emailId, roleList, dialog, view1));
        dialog.show();
    }

    private void submitRoleLogin(EditText password, String emailId, View view1) {
        if (!AppUtility.ensureInternet(MainLoginActivity.this))
            return;
        // 0 is the field's starting value and means no role has been recorded, so no login request
        // is sent.
        if (mUserType == 0) {
            showMessageRes(R.string.choose_your_role);
            return;
        }

        if (password.getText().length() > 0) {
            if (password.getText().length() > 5) {
                // Copies the dialog password into the main field so that retryLogin, which
                // reads mPassword, can repeat this login later.
                mPassword.setText(password.getText().toString());
                loginWithCredentials("", emailId, password.getText().toString(), mUserType);
            } else {
                showMessageRes(R.string.password_validation);
            }
        } else {
            showMessageRes(R.string.enter_password);
        }
    }

    private void reopenRoleDialog(String emailId, List<UserTypeListResponse.UserTypeItem> roleList, AppCompatDialog dialog, View view1) {
        showRoleDialog(emailId, roleList);
        dialog.dismiss();
    }

    /**
     * Inflates one option, sizes it as a square of mRoleOptionSize and adds it to the frame. Its
     * click handler captures the role code and account id, so selecting needs no list lookup.
     */
    private void addRoleOption(RelativeLayout roleLayout, int option, int image, int role, final int value, LinearLayout passwordLayout,
                               int userId) {
        View optionView = LayoutInflater.from(MainLoginActivity.this).inflate(
                R.layout.choose_role_item, null);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mRoleOptionSize, mRoleOptionSize);

        ImageView roleImage;
        TextView roleText;

        // Position rules exist only for indexes 0 to 2; any other index gets no rule.
        switch (option) {
            case 0:
                rlp.addRule(RelativeLayout.ALIGN_PARENT_START);
                break;
            case 1:
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 2:
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
        }

        // The item layout's view ids are reused for every role, whatever the role shown.
        roleImage = (ImageView) optionView.findViewById(R.id.img_teacher);
        roleText = (TextView) optionView.findViewById(R.id.tv_teacher);

        roleImage.setImageResource(image);
        roleText.setText(role);

        optionView.setOnClickListener(view -> selectRoleOption(roleLayout, option, optionView, value, userId, passwordLayout, view));

        roleLayout.addView(optionView, rlp);
    }

    /**
     * Shrinks the frame to its two-option size and slides the tapped option towards the centre. It
     * then records the role and id, fades and disables the other options, and reveals the password
     * box.
     */
    private void selectRoleOption(RelativeLayout roleLayout, int option, View optionView, int value, int userId, LinearLayout passwordLayout,
                                  View view) {
        roleLayout.setLayoutParams(new LinearLayout.LayoutParams(
                (mRoleOptionSize * 2) + 50,
                mRoleOptionSize + 100));

        // getWidth and getHeight still return the frame's current measured size, because the new
        // layout params take effect only at the next layout pass. For a 724 x 824 frame and 312 px
        // options, moveLeft is 362 - 156 = 206 and moveRight is 412 - 156 = 256. Option 0 then
        // moves 206 right and 64 down, and option 2 moves 64 up.
        int moveLeft = (roleLayout.getWidth() / 2) - (mRoleOptionSize / 2);
        int moveRight = (roleLayout.getHeight() / 2) - (mRoleOptionSize / 2);
        switch (option) {
            case 0:
                optionView.animate().setDuration(300).translationX(moveLeft)
                        .translationY(moveRight / 4);
                break;
            case 1:
                optionView.animate().setDuration(300).translationX(-moveLeft)
                        .translationY(moveRight / 4);
                break;
            case 2:
                optionView.animate().setDuration(300).translationY(-(moveRight / 4));
                break;
        }
        // These fields are what submitRoleLogin and loginWithCredentials read. A later tap on
        // another option overwrites them.
        mUserType = value;
        mUserId = userId;

        // Every child except the tapped index is faded and disabled. The indexes line up because
        // showRoleDialog emptied the frame before adding options in list order.
        for (int i = 0; i < roleLayout.getChildCount(); i++) {
            if (!(option == i)) {
                hideView(roleLayout.getChildAt(i));
            }
        }

        passwordLayout.setEnabled(true);
        passwordLayout.setVisibility(View.VISIBLE);
        // The password box fades to full opacity while rising by a sixth of moveRight, e.g. 256 /
        // 6 = 42 px.
        passwordLayout.animate().translationY(-(moveRight / 6)).setDuration(300).alpha(1);
    }

    private void hideView(View view) {
        // The fade is animated, but the view is disabled at once, so a fading option stops
        // reacting to taps straight away.
        view.animate().alpha(0).setDuration(300);
        view.setEnabled(false);
    }

    public void onForgotPasswordClick(View view) {
        if (!AppUtility.ensureInternet(this)) {
            return;
        }
        showForgotPasswordDialog();
    }

    /**
     * Opens the activation-code dialog. Its submit button checks the network again before sending,
     * because the dialog can stay open for some time.
     */
    public void onActivationCodeClick(View view) {
        if (!AppUtility.ensureInternet(MainLoginActivity.this))
            return;

        Button btnActivationCode;
        final AppCompatDialog dialogActivationCode = new AppCompatDialog(MainLoginActivity.this, R.style.theme_dialog);
        dialogActivationCode.setContentView(R.layout.activation_code_dialog);
        if (dialogActivationCode.getWindow() != null)
            dialogActivationCode.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
        final EditText enterActivationCode = (EditText) dialogActivationCode.findViewById(R.id.enterActivationCode);
        btnActivationCode = (Button) dialogActivationCode.findViewById(R.id.btnSubmitActivationCode);
        if (null != btnActivationCode) {
            btnActivationCode.setOnClickListener(paramAnonymousView -> submitActivationCode(enterActivationCode, dialogActivationCode, paramAnonymousView));
        }
        dialogActivationCode.show();
    }

    private void submitActivationCode(EditText enterActivationCode, AppCompatDialog dialogActivationCode, View paramAnonymousView) {
        if (!AppUtility.ensureInternet(MainLoginActivity.this))
            return;

        // The code is trimmed before both the emptiness check and the request, so a code of only
        // spaces counts as empty.
        if (enterActivationCode.getText().toString().trim().length() > 0) {
            requestActivationCode(enterActivationCode.getText().toString().trim(), dialogActivationCode);
        } else {
            showMessageRes(R.string.enter_activation_code);
        }
    }

    private void requestActivationCode(String otpCode, AppCompatDialog dialog) {
        final ProgressDialog progressDialog = ProgressDialog.show(MainLoginActivity.this, "",
                getString(R.string.loading));
        progressDialog.show();
        // The activation dialog stays open while the code is checked. Only later success paths in
        // onActivateUserResponse close it.
        new TeacherWebService(this).verifyOtp(otpCode, apiResponse -> onActivationCodeResponse(progressDialog, dialog, apiResponse));
    }

    private void onActivationCodeResponse(ProgressDialog progressDialog, AppCompatDialog dialogActivationCode, ApiResponse apiResponse) {
        dismissDialog(progressDialog);

        // Routing depends on the code's user type. 16 activates directly. For 4 and 10 the license
        // flag decides: flags 0 and 1 hand off through AppUtility.shareText with a fixed string,
        // and flags 2 and 3 activate here. Other flag values do nothing. Other user types get a
        // message. Missing data or user shows nothing.
        if (apiResponse.status == 1) {
            if (apiResponse.result != null) {
                ActivationCodeResponse activationCodeResponse = (ActivationCodeResponse) apiResponse.result;

                if (activationCodeResponse.getData() != null && activationCodeResponse.getData().getUser() != null) {
                    if (activationCodeResponse.getData().getUserTypeId() == 16) {
                        activateUser(activationCodeResponse, dialogActivationCode);
                    } else if (activationCodeResponse.getData().getUserTypeId() == 4 ||
                            activationCodeResponse.getData().getUserTypeId() == 10) {
                        switch (activationCodeResponse.getData().getLicenseAccessFlag()) {
                            case 0:
                                AppUtility.shareText(MainLoginActivity.this, "com.topscorerstudent.app.activity.MainLoginActivity");
                                break;
                            case 1:
                                AppUtility.shareText(MainLoginActivity.this, "com.topscorerstudent.app.activity.MainLoginActivity");
                                break;
                            case 2:
                                activateUser(activationCodeResponse, dialogActivationCode);
                                break;
                            case 3:
                                activateUser(activationCodeResponse, dialogActivationCode);
                                break;
                        }
                    } else {
                        showMessageRes(R.string.non_teacher_student_activation);
                    }
                }
            } else {
                showMessageRes(R.string.invaliddata);
            }
        } else {
            // Unlike the role lookup, the server message is shown as it is, with no HTML
            // flattening or fallback text.
            showMessage(apiResponse.message);
        }
    }

    /**
     * Checks whether the code's user already has an account; the code's record id is sent as text.
     */
    private void activateUser(ActivationCodeResponse activationCodeResponse, AppCompatDialog dialogActivationCode) {
        // showLoading is paired with hideLoading at the start of onActivateUserResponse.
        showLoading();
        new TeacherWebService(this).changeJoinInstitute(
                activationCodeResponse.getData().getUser().getId(),
                activationCodeResponse.getData().getCode(),
                activationCodeResponse.getData().getUserTypeId(),
                activationCodeResponse.getData().getId() + "",
                apiResponse -> onActivateUserResponse(activationCodeResponse, dialogActivationCode, apiResponse));
    }

    private void onActivateUserResponse(ActivationCodeResponse activationCodeResponse, AppCompatDialog dialogActivationCode, ApiResponse apiResponse) {
        hideLoading();
        if (apiResponse.status == 1) {
            if (apiResponse.result != null) {
                UserExistResponse userExistResponse = (UserExistResponse) apiResponse.result;

                if (userExistResponse.isStatus() && userExistResponse.getData() != null) {
                    // The getFirstApp() == 1 case must be tested before the plain existing-user
                    // case, or its own message would never show. A new user is sent to
                    // SetActivationDetailsActivity, and the activation dialog is left open behind
                    // it.
                    if (userExistResponse.getData().isUserExist() && (activationCodeResponse.getData().getFirstApp() == 1)) {
                        dialogActivationCode.dismiss();
                        showMessageRes(R.string.user_activated_successfully_existing_user);
                    } else if (userExistResponse.getData().isUserExist()) {
                        dialogActivationCode.dismiss();
                        showMessageRes(R.string.user_activated_successfully_existing_sb_user);
                    } else {
                        Intent intent = new Intent(MainLoginActivity.this, SetActivationDetailsActivity.class);
                        // The whole response object travels as an intent extra. This only compiles
                        // because ActivationCodeResponse matches one of putExtra's Serializable or
                        // Parcelable overloads.
                        intent.putExtra("activationData", activationCodeResponse);
                        startActivity(intent);
                    }
                }
            }
        } else {
            showMessage(apiResponse.message);
        }
    }

    private void requestSecurityQuestion(String emailId, int userType, AppCompatDialog dialog) {
        showLoading();
        // The role dialog is handed to the callback, so it closes only when the server accepts the
        // email and role.
        new AccountApi(this)
                .getForgotPasswordDetails(emailId, userType,
                        (apiResponse) -> onSecurityQuestionResponse(
                                dialog, emailId, userType, apiResponse));
    }

    private void onSecurityQuestionResponse(AppCompatDialog dialog, String emailId, int userType, ApiResponse apiResponse) {
        hideLoading();
        if (apiResponse.status == 1) {
            // The role dialog closes on any success status. If no question comes back, the server
            // message is shown in an alert instead.
            dialog.dismiss();
            QuestionResponse questionResponse = (QuestionResponse) apiResponse.result;
            if (questionResponse != null && questionResponse.getData() != null) {
                showSecurityQuestionDialog(questionResponse, emailId, userType);
            } else {
                AppUtility.showAlert(MainLoginActivity.this, apiResponse.message);
            }
        } else {
            showMessage(apiResponse.message + "");
        }
    }

    /**
     * Reuses the forgotpassdailog layout. The enterEmailId field shows the question read-only,
     * Enter_email_id takes the answer, and the radio group picks email or SMS delivery.
     */
    private void showSecurityQuestionDialog(final QuestionResponse question, final String emailId, int userType) {
        final AppCompatDialog dialog = new AppCompatDialog(MainLoginActivity.this, R.style.theme_dialog);
        dialog.setContentView(R.layout.forgotpassdailog);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
        TextView titleText = (TextView) dialog.findViewById(R.id.frg_dialog_title);
        titleText.setText(R.string.forgot_password);
        LinearLayout spinnerContainer = (LinearLayout) dialog.findViewById(R.id.forgot_user_spinner_ll);
        spinnerContainer.setVisibility(View.GONE);
        final EditText emailEditText = (EditText) dialog.findViewById(R.id.enterEmailId);
        emailEditText.setText(question.getData().getQuestion());
        emailEditText.setEnabled(false);
        final EditText questionEditText = (EditText) dialog.findViewById(R.id.Enter_email_id);
        questionEditText.setHint(R.string.enter_your_answer);
        final Button submit = (Button) dialog.findViewById(R.id.btnSubmit_userDetails);
        final TextView errorText = (TextView) dialog.findViewById(R.id.wrongtext);
        errorText.setText(R.string.answer_your_security_question);
        errorText.setVisibility(View.VISIBLE);
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.security_radio_group);
        radioGroup.setVisibility(View.VISIBLE);
        // The AtomicBoolean is a mutable holder that both lambdas can share. It ends up true, so
        // email delivery is the default until the radio group changes it.
        final AtomicBoolean isEmailOption = new AtomicBoolean(false);
        isEmailOption.set(true);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> updateContactMode(isEmailOption, group, checkedId));

        submit.setOnClickListener(v -> submitSecurityAnswer(questionEditText, isEmailOption, emailId, userType, radioGroup, emailEditText, submit, errorText, dialog, spinnerContainer, titleText, v));

        dialog.show();
    }

    /**
     * Radio ids other than the email and mobile buttons leave the flag unchanged.
     */
    private static void updateContactMode(AtomicBoolean isEmailOption, RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_email:
                isEmailOption.set(true);
                break;
            case R.id.radio_mobile:
                isEmailOption.set(false);
                break;
        }
    }

    void submitSecurityAnswer(EditText questionEditText, AtomicBoolean isEmailOption, String emailId, int userType,
                                      RadioGroup radioGroup, EditText emailEditText, Button submit, TextView errorText,
                                      AppCompatDialog dialog, LinearLayout spinnerContainer, TextView titleText, View v) {
        if (!AppUtility.ensureInternet(MainLoginActivity.this))
            return;

        String otpType;
        // The profile id is empty on this first request. It is filled only when the user later
        // picks one of several mobile numbers.
        String otpElementId = "";

        // Answer length rules: empty asks for an answer, 1 or 2 characters asks for a proper
        // answer, and 3 or more sends the request.
        if (questionEditText.getText().toString().length() == 0) {
            Toast.makeText(this, R.string.enter_your_answer, Toast.LENGTH_SHORT).show();
        } else if (questionEditText.getText().toString().length() < 3) {
            Toast.makeText(this, R.string.enter_proper_answer, Toast.LENGTH_SHORT).show();
        } else {
            showLoading();
            // Email delivery treats the server reply as the end of the flow. SMS delivery may
            // return a list of profiles that first needs a mobile number picked.
            if (isEmailOption.get()) {
                otpType = "email";
                new AccountApi(this)
                        .forgotPassword(emailId, questionEditText.getText().toString(), userType + "", otpType, otpElementId, apiResponse -> onSecurityAnswerResponse(radioGroup, emailEditText, questionEditText, submit, errorText, apiResponse));
            } else {
                otpType = "sms";
                new AccountApi(this)
                        .forgotPassword(emailId, questionEditText.getText().toString(), userType + "", otpType, otpElementId, apiResponse -> onSecurityLookupResponse(dialog, spinnerContainer, radioGroup, questionEditText, emailEditText, submit, errorText, new String[]{otpElementId}, emailId, userType, new String[]{otpType}, titleText, apiResponse));
            }
        }
    }

    /**
     * On success the inputs and the submit button are hidden and the server message becomes the
     * dialog's final text. On failure the message is shown and the inputs stay for another
     * attempt.
     */
    private void onSecurityAnswerResponse(RadioGroup radioGroup, EditText emailEditText, EditText questionEditText, Button submit, TextView errorText, ApiResponse paramAnonymousApiResponse) {
        hideLoading();

        if (paramAnonymousApiResponse.status == 1) {
            radioGroup.setVisibility(View.GONE);
            emailEditText.setVisibility(View.GONE);
            questionEditText.setVisibility(View.GONE);
            submit.setText(R.string.done);
            errorText.setText(paramAnonymousApiResponse.message + "");
            errorText.setVisibility(View.VISIBLE);
            submit.setVisibility(View.GONE);
        } else {
            errorText.setText(paramAnonymousApiResponse.message + "");
            errorText.setVisibility(View.VISIBLE);
        }
    }

    private void onSecurityLookupResponse(AppCompatDialog dialog, LinearLayout spinnerContainer, RadioGroup radioGroup,
                                          EditText questionEditText, EditText emailEditText, Button submit,
                                          TextView errorText, String[] otpElementId, String emailId, int userType,
                                          String[] otpType, TextView titleText, ApiResponse apiResponse) {
        hideLoading();
        ProfileListResponse profileListResponse;

        if (apiResponse.status == 1) {
            profileListResponse = (ProfileListResponse) apiResponse.result;
            if ((profileListResponse != null) && (profileListResponse.getData() != null)) {
                // Several mobile numbers: let the user pick the one that gets the OTP
                if (profileListResponse.getData().size() > 1) {
                    final Spinner spinner = (Spinner) dialog.findViewById(R.id.Forgot_User_Name_spinner);
                    spinnerContainer.setVisibility(View.VISIBLE);
                    spinner.setAdapter(createMobileAdapter(profileListResponse.getData()));
                    radioGroup.setVisibility(View.GONE);
                    questionEditText.setVisibility(View.GONE);
                    emailEditText.setVisibility(View.GONE);
                    submit.setText(R.string.done);
                    errorText.setText(R.string.select_mobile_no_to_get_otp);
                    errorText.setVisibility(View.VISIBLE);
                    submit.setVisibility(View.VISIBLE);

                    // Replacing the click listener changes what submit does. The next tap sends
                    // the OTP to the chosen number instead of sending the answer again.
                    submit.setOnClickListener(v -> sendOtpToSelectedMobile(otpElementId, profileListResponse, spinner, emailId, questionEditText, userType, otpType, emailEditText, spinnerContainer, radioGroup, errorText, submit, titleText, dialog, v));
                } else {
                    showOtpEntry(questionEditText, emailEditText, spinnerContainer, radioGroup, errorText, submit, titleText, apiResponse, dialog);
                }
            } else {
                showOtpEntry(questionEditText, emailEditText, spinnerContainer, radioGroup, errorText, submit, titleText, apiResponse, dialog);
            }
        } else {
            errorText.setText(apiResponse.message + "");
            errorText.setVisibility(View.VISIBLE);
        }
    }

    void sendOtpToSelectedMobile(String[] otpElementId, ProfileListResponse profileListResponse,
                                         Spinner mobileNumberSpinner, String emailId, EditText questionEditText,
                                         int userType, String[] otpType, EditText emailEditText,
                                         LinearLayout spinnerContainer, RadioGroup radioGroup, TextView errorText,
                                         Button submit, TextView titleText, AppCompatDialog dialog, View v1) {
        if (!AppUtility.ensureInternet(MainLoginActivity.this))
            return;
        // The spinner position indexes straight into the profile list, because createMobileAdapter
        // shows the same list in the same order.
        otpElementId[0] = profileListResponse.getData().get(mobileNumberSpinner.getSelectedItemPosition()).getProfileId() + "";
        // Repeats the forgot-password request with the same answer, the "sms" type and the chosen
        // profile id, so the server knows which number gets the OTP.
        new AccountApi(this)
                .forgotPassword(emailId, questionEditText.getText().toString(), userType + "", otpType[0], otpElementId[0], apiResponse -> onOtpRequestResponse(questionEditText, emailEditText, spinnerContainer, radioGroup, errorText, submit, titleText, apiResponse, dialog));
    }

    private void onOtpRequestResponse(EditText questionEditText, EditText emailEditText, LinearLayout spinnerContainer, RadioGroup radioGroup, TextView errorText, Button submit, TextView titleText, ApiResponse paramAnonymousApiResponse, AppCompatDialog dialog) {
        hideLoading();
        if (paramAnonymousApiResponse.status == 1) {
            showOtpEntry(questionEditText, emailEditText, spinnerContainer, radioGroup, errorText, submit, titleText, paramAnonymousApiResponse, dialog);
        } else {
            showMessage(paramAnonymousApiResponse.message + "");
        }
    }

    // Reuses the answer field for entering the OTP
    private void showOtpEntry(EditText questionEditText, EditText emailEditText, LinearLayout spinnerContainer,
                              RadioGroup radioGroup, TextView errorText, Button submit, TextView titleText,
                              ApiResponse apiResponse, AppCompatDialog dialog) {
        // Clearing the answer lets the same field take the OTP. The listener is replaced below, so
        // submit now verifies the OTP.
        questionEditText.setText("");
        questionEditText.setVisibility(View.VISIBLE);
        spinnerContainer.setVisibility(View.GONE);
        emailEditText.setVisibility(View.GONE);
        radioGroup.setVisibility(View.GONE);
        questionEditText.setHint(R.string.otp_text);
        errorText.setText(apiResponse.message + "");
        submit.setText(R.string.otp_submit);
        titleText.setText(R.string.otp_title);
        submit.setOnClickListener(view -> submitOtp(questionEditText, dialog, view));
    }

    private void submitOtp(EditText otpEditText, AppCompatDialog dialog, View view) {
        if (!AppUtility.ensureInternet(MainLoginActivity.this))
            return;
        // Any non-empty OTP is sent; there is no length or digit check here.
        if (otpEditText.getText().length() > 0) {
            requestOtp(otpEditText.getText().toString(), dialog);
        } else {
            showMessageRes(R.string.otp_text);
        }
    }

    private void requestOtp(String otp, AppCompatDialog dialog) {
        // The OTP is carried forward because the reset dialog sends it again with the new
        // password.
        new AccountApi(this).validateForgotPasswordOtp(otp, apiResponse -> onOtpVerifyResponse(dialog, otp, apiResponse));
    }

    private void onOtpVerifyResponse(AppCompatDialog dialog, String otp, ApiResponse apiResponse) {
        // The OTP dialog closes only on success, so a wrong OTP can be retyped in the same dialog.
        if (apiResponse.status == 1) {
            dialog.dismiss();
            showResetPasswordDialog(otp);
        } else {
            showMessage(apiResponse.message + "");
        }
    }

    /**
     * Each row inflates a new view and ignores convertView. A null phone leaves the row with the
     * layout's default text. getItem returns null and getItemId returns 0, so callers must work
     * from the selected position.
     */
    private SpinnerAdapter createMobileAdapter(final List<ProfileListResponse.ProfileEntry> profileList) {
        return new BaseAdapter() {

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View spinnerView = LayoutInflater.from(MainLoginActivity.this)
                        .inflate(R.layout.spinner_item, null);
                if (profileList.get(position).getPhone() != null) {
                    ((TextView) spinnerView).setText(profileList.get(position)
                            .getPhone()
                            + "");
                }
                return spinnerView;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return profileList.size();
            }
        };
    }

    /**
     * Reuses the same layout a third time: enterEmailId becomes the new password and
     * Enter_email_id the confirmation. Both are masked, since the password variation takes effect
     * together with TYPE_CLASS_TEXT.
     */
    private void showResetPasswordDialog(final String otp) {
        final AppCompatDialog dialog = new AppCompatDialog(MainLoginActivity.this,
                R.style.theme_dialog);
        dialog.setContentView(R.layout.forgotpassdailog);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
        final LinearLayout spinnerContainer = (LinearLayout) dialog
                .findViewById(R.id.forgot_user_spinner_ll);
        spinnerContainer.setVisibility(View.GONE);
        final TextView titleText = (TextView) dialog
                .findViewById(R.id.frg_dialog_title);
        titleText.setText(R.string.reset_your_password);
        final EditText newPassword = (EditText) dialog
                .findViewById(R.id.enterEmailId);
        newPassword.setHint(R.string.new_password);
        newPassword
                .setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final EditText confirmPassword = (EditText) dialog
                .findViewById(R.id.Enter_email_id);
        confirmPassword.setHint(R.string.confirm_password);
        confirmPassword
                .setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final Button submit = (Button) dialog
                .findViewById(R.id.btnSubmit_userDetails);
        submit.setText(R.string.reset);
        final TextView errorText = (TextView) dialog
                .findViewById(R.id.wrongtext);
        errorText.setVisibility(View.GONE);
        submit.setOnClickListener(v -> submitPasswordReset(newPassword, confirmPassword, otp, dialog, v));
        dialog.show();
    }

    private void submitPasswordReset(EditText newPassword, EditText confirmPassword, String otp, AppCompatDialog dialog, View v) {
        if (!AppUtility.ensureInternet(MainLoginActivity.this))
            return;

        // The checks run in order: new password at least 6 characters, confirmation at least 6,
        // then equal. For "secret1" and "secret2", both lengths of 7 pass and the mismatch message
        // shows. Both values are sent to the server.
        if (newPassword.getText().length() >= 6) {
            if (confirmPassword.getText().length() >= 6) {
                if (newPassword.getText().toString()
                        .equals(confirmPassword.getText().toString())) {
                    new AccountApi(this).changePasswordViaOtp(otp,
                            newPassword.getText().toString(),
                            confirmPassword.getText().toString(),
                            apiResponse -> onPasswordResetResponse(dialog, apiResponse));
                } else {
                    showMessageRes(R.string.confirm_password_not_match);
                }
            } else {
                showMessageRes(R.string.confirm_password_six_char);
            }
        } else {
            showMessageRes(R.string.password_six_char);
        }
    }

    private void onPasswordResetResponse(AppCompatDialog dialog, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            // The reset dialog stays open after a failure, so the user can correct the passwords
            // and resubmit with the same OTP.
            dialog.dismiss();
            AppUtility.showSuccessDialog(MainLoginActivity.this, R.string.congratulations,
                    R.string.password_reset, 3000);
        } else {
            showMessage(apiResponse.message + "");
        }
    }

    /**
     * Builds the forgot-password dialog. The email is copied from the main field, locked and
     * dimmed. The spinner lists a placeholder and then mRoleList. Picking a role writes userType,
     * and submit refuses while it is 0.
     */
    private void showForgotPasswordDialog() {

        final AppCompatDialog dialog = new AppCompatDialog(MainLoginActivity.this,
                R.style.theme_dialog);
        dialog.setContentView(R.layout.forgotpassdailog);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
        final EditText emailId = (EditText) dialog
                .findViewById(R.id.Enter_email_id);
        final EditText emailIDedit = (EditText) dialog
                .findViewById(R.id.enterEmailId);

        final TextView textViewDes = (TextView) dialog
                .findViewById(R.id.wrongtext);

        textViewDes.setVisibility(View.VISIBLE);
        textViewDes.setText(R.string.forgot_pass_description);
        emailIDedit.setVisibility(View.GONE);
        final Spinner spinner = (Spinner) dialog
                .findViewById(R.id.Forgot_User_Name_spinner);
        // First entry is a placeholder, real roles follow it
        final ArrayList<UserTypeListResponse.UserTypeItem> roles = new ArrayList<UserTypeListResponse.UserTypeItem>();
        roles.add(new UserTypeListResponse.UserTypeItem().setName("Choose Your Role *"));
        final Button submit = (Button) dialog
                .findViewById(R.id.btnSubmit_userDetails);
        // Resetting to 0 makes the placeholder count as no choice. This is the same field onResume
        // uses to pick a dashboard for a stored session.
        userType = 0;
        emailId.setText(mEmailId.getText().toString());
        emailId.setEnabled(false);
        emailId.setAlpha(0.5f);
        submit.setOnClickListener(view -> submitForgotPassword(emailId, dialog, view));
        dialog.show();

        // The roles from the last email lookup follow the placeholder. If that lookup never
        // succeeded, only the placeholder is offered.
        roles.addAll(mRoleList);

        spinner.setAdapter(createRoleAdapter(roles));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> paramAnonymousAdapterView,
                    View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                // Position 0 is the placeholder and is ignored. Going back to it after picking a
                // role keeps the earlier role.
                if (paramAnonymousInt > 0) {
                    userType = roles.get(paramAnonymousInt).getUserType();
                }
            }

            @Override
            public void onNothingSelected(
                    AdapterView<?> paramAnonymousAdapterView) {
            }
        });
    }

    private void submitForgotPassword(EditText emailIDedit, AppCompatDialog dialog, View view) {
        if (!AppUtility.ensureInternet(MainLoginActivity.this))
            return;

        // The role is checked before the email. The email is only checked for being empty, with no
        // format check, since it was copied from the main field.
        if (userType == 0) {
            Toast.makeText(MainLoginActivity.this, R.string.choose_your_role,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (emailIDedit.getText().toString().length() == 0) {

            Toast.makeText(MainLoginActivity.this, R.string.enter_emailid,
                    Toast.LENGTH_SHORT).show();

        } else {
            // The field passed in is the locked copy of the main email, so this sends the address
            // the user typed on the main screen.
            requestSecurityQuestion(emailIDedit.getText().toString(), userType, dialog);
        }

    }

    /**
     * Same row pattern as the mobile adapter. The placeholder's name is the text shown until a
     * real role is picked.
     */
    private SpinnerAdapter createRoleAdapter(final ArrayList<UserTypeListResponse.UserTypeItem> roles) {
        return new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View spinnerView = LayoutInflater.from(MainLoginActivity.this).inflate(R.layout.spinner_item,
                        null);
                if (roles.get(position).getName() != null) {
                    ((TextView) spinnerView).setText(roles.get(position).getName() + "");
                }
                return spinnerView;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return roles.size();
            }
        };
    }

    /**
     * Branches on the mUserType field, not the userType parameter; the callers in this file pass
     * mUserType, so they match. Students (4) have their product count checked by mUserId first.
     * Other roles log in directly with the device id from AppUtility.getDeviceImei. browser_change
     * is "" on a first attempt and "y" on a retry.
     */
    private void loginWithCredentials(String browser_change, String email, String password, int userType) {
        final ProgressDialog progressDialog;

        // Students get their product count checked before logging in
        if (mUserType == 4) {
            progressDialog = ProgressDialog.show(MainLoginActivity.this, "", getString(R.string.loading));
            new StudentApi(this).getUserProducts(mUserId + "",
                    apiResponse -> onStudentStatusResponse(progressDialog, browser_change, email, password, userType, apiResponse));
        } else {
            progressDialog = ProgressDialog.show(MainLoginActivity.this, "", getString(R.string.loading));

            new AccountApi(this).login(browser_change, email, password, userType, AppUtility.getDeviceImei(MainLoginActivity.this), apiResponse -> onAccountLoginResponse(progressDialog, apiResponse));
        }
    }

    private void onStudentStatusResponse(ProgressDialog progressDialog, String browser_change, String email, String password, int userType, ApiResponse apiResponse) {
        // The progress dialog is closed before the second request. A status other than 1 ends here
        // with no message.
        dismissDialog(progressDialog);

        if (apiResponse.status == 1) {
            ProductCountResponse productCountResponse = (ProductCountResponse) apiResponse.result;
            if (productCountResponse.getData().getProductCount() > 0) {
                if (productCountResponse.getData().getProductCount() > 0) {
                    loginStudent(browser_change, email, password, userType, progressDialog);
                } else {
                    showRedirectDialog(getResources().getString(R.string.redirect_topscorer_msg));
                }
            } else {
                loginStudent(browser_change, email, password, userType, progressDialog);
            }
        }
    }

    /**
     * On success the result goes to AppUtility.onLoginSuccess. Its third argument is false only
     * for a student (type 4) when the launching intent has a "from" extra, and true otherwise.
     */
    private void onAccountLoginResponse(ProgressDialog progressDialog, ApiResponse apiResponse) {
        if (apiResponse.status == 1) {
            UserData loginData = (UserData) apiResponse.result;

            if (loginData != null) {
                dismissDialog(progressDialog);
                AppUtility.onLoginSuccess(MainLoginActivity.this, apiResponse, (loginData.getData().getUserTypeId() == 4 ? !getIntent().hasExtra("from") : true));
            }
        } else {
            dismissDialog(progressDialog);

            try {
                // errorCode "1" (any letter case) opens the dialog that offers a retry with the
                // "y" flag. The catch falls back to the plain message path if anything in the
                // first path throws.
                if (!TextUtils.isEmpty(apiResponse.errorCode) && apiResponse.errorCode.equalsIgnoreCase("1")) {
                    showTopscorerRedirectDialog(apiResponse.message);
                } else if (!TextUtils.isEmpty(apiResponse.message)) {
                    showMessage(Html.fromHtml(apiResponse.message).toString());
                } else {
                    showMessageRes(R.string.internal_server_error);
                }
            } catch (Exception e) {
                if (!TextUtils.isEmpty(apiResponse.message)) {
                    showMessage(Html.fromHtml(apiResponse.message).toString());
                } else {
                    showMessageRes(R.string.internal_server_error);
                }
            }
        }
    }

    private void loginStudent(String browser_change, String email, String password, int userType, ProgressDialog progressDialog) {
        // Second step of the student path: the same login request as for other roles, sent after
        // the product-count check.
        new AccountApi(this).login(browser_change, email, password, userType, AppUtility.getDeviceImei(MainLoginActivity.this), apiResponse -> onStudentLoginResponse(progressDialog, apiResponse));
    }

    private void onStudentLoginResponse(ProgressDialog progressDialog, ApiResponse apiResponse) {
        // Handles the reply like onAccountLoginResponse, except that the progress dialog is closed
        // first on every path.
        dismissDialog(progressDialog);

        if (apiResponse.status == 1) {
            UserData loginData = (UserData) apiResponse.result;

            if (loginData != null) {
                AppUtility.onLoginSuccess(MainLoginActivity.this, apiResponse, (loginData.getData().getUserTypeId() == 4 ? !getIntent().hasExtra("from") : true));
            }
        } else {
            try {
                if (!TextUtils.isEmpty(apiResponse.errorCode) && apiResponse.errorCode.equalsIgnoreCase("1")) {
                    showTopscorerRedirectDialog(apiResponse.message);
                } else if (!TextUtils.isEmpty(apiResponse.message)) {
                    showMessage(Html.fromHtml(apiResponse.message).toString());
                } else {
                    showMessageRes(R.string.internal_server_error);
                }
            } catch (Exception e) {
                if (!TextUtils.isEmpty(apiResponse.message)) {
                    showMessage(Html.fromHtml(apiResponse.message).toString());
                } else {
                    showMessageRes(R.string.internal_server_error);
                }
            }
        }
    }

    /**
     * Yes hands off through AppUtility.shareText with a fixed string, and No only dismisses the
     * dialog.
     */
    public void showRedirectDialog(String msg) {
        new AlertDialog.Builder(MainLoginActivity.this).setMessage(msg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                        AppUtility.shareText(MainLoginActivity.this, "com.topscorerstudent.app.activity.MainLoginActivity");
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                paramAnonymousDialogInterface.dismiss();
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        // On the password step, Back returns to the email step instead of leaving: the password
        // and link are hidden, the email is unlocked and the button reads "next" again. mUserType
        // and mUserId keep their values.
        if (mPassword.isShown()) {
            mPassword.setVisibility(View.GONE);
            mForgotPasswordText.setVisibility(View.GONE);
            mEmailId.setEnabled(true);
            mLoginButton.setText(R.string.next);
        } else {
            super.onBackPressed();
        }
    }

    public void onSignUpClick(View view) {
        // The standard_id, offer and from extras are passed on so sign-up works in the same
        // context. Request code 1 is matched in onActivityResult.
        Intent i = new Intent(MainLoginActivity.this, SignUpActivity.class);
        if (getIntent().hasExtra("standard_id")) {
            i.putExtra("standard_id", getIntent().getIntExtra("standard_id", 0));
        }

        if (getIntent().hasExtra("offer")) {
            i.putExtra("offer", true);
        }

        if (getIntent().hasExtra("from")) {
            i.putExtra("from", getIntent().getStringExtra("from"));
        }

        startActivityForResult(i, 1);
    }

    public void onExploreClick(View view) {
        if (AppUtility.isNetworkAvailable(MainLoginActivity.this)) {
            // Opens the student dashboard without logging in. CLEAR_TOP and finish() keep this
            // screen off the back stack.
            Intent intent = new Intent(MainLoginActivity.this, StudentDashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            showMessageRes(R.string.no_internet_connection);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 1) {
            // After a successful sign-up with no "from" extra, or "from" equal to "dashboard" in
            // any case, and no "offer" extra, the flags are saved and HomeActivity starts as a
            // fresh task. Otherwise RESULT_OK is returned to the caller. Both paths finish this
            // screen.
            if ((!getIntent().hasExtra("from") || getIntent().getStringExtra("from").equalsIgnoreCase("dashboard")) && !getIntent().hasExtra("offer")) {
                Intent intent = new Intent(MainLoginActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                saveString("is_item_purchased", "true");
                saveString("is_login", "true");
                saveString("is_logged_in", "true");
                startActivity(intent);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    /**
     * The dialog cannot be cancelled. The "yes" button retries the login through retryLogin,
     * and the "no" button only closes the dialog.
     */
    private void showTopscorerRedirectDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.create().getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton(getString(R.string.yes), (dialog, which) -> retryLogin(dialog, which));
        alertDialog.setPositiveButton(getString(R.string.no), (dialog, which) -> onRedirectDeclined(dialog, which));
        alertDialog.show();
    }

    private void retryLogin(DialogInterface dialog, int which) {
        // Repeats the login with the "y" flag and the current fields. mPassword holds the dialog
        // password too, because submitRoleLogin copies it in before logging in.
        loginWithCredentials("y", mEmailId.getText().toString(), mPassword.getText().toString(), mUserType);
    }

    private static void onRedirectDeclined(DialogInterface dialog, int which) {
    }
}
