/*
 * Runs account sign-up as one activity that hosts a registration form fragment. The form checks
 * its fields, then proves the mobile number by sending a six-digit code and comparing the typed
 * reply on the device. Depending on intent extras, it either registers at once or first shows a
 * board fragment; onStandardSelected registers once a standard is chosen. The intent extras read
 * in initViews and the form's widgets live in static fields that the activity and its nested
 * fragment share. Because register reads these fields directly, the form must exist before any
 * registration call.
 */
package com.dalverix.studybuddy.login.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.api.AccountApi;
import com.dalverix.studybuddy.student.api.StudentApiClient;
import com.dalverix.studybuddy.student.fragment.MarketPlaceFragment;
import com.dalverix.studybuddy.student.model.BoardData;
import com.dalverix.studybuddy.student.model.Standard;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.utils.AppConstants;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.LogUtils;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.android.gms.common.util.NumberUtils;

import java.security.SecureRandom;

public class SignUpActivity extends BaseActivity  {

    /**
     * The form fields are static so that the nested static fragment can fill them in onViewCreated
     * and the activity's register can read them. They hold the most recently created form.
     */
    private static EditText firstNameField;

    private static EditText lastNameField;
    private static EditText passwordField;
    private static EditText confirmPasswordField;
    private static EditText emailField;
    private static EditText mobileField;
    public Toolbar toolbar;

    /**
     * Social sign-in ids taken from intent extras. initViews resets them to empty when the extra
     * is absent, so values from an earlier launch are not reused.
     */
    private static String gpid = "";
    private static String fbid = "";
    /**
     * True only when the "from" extra equals "cet", ignoring case. In that case the form registers
     * right after the code check instead of opening the board fragment.
     */
    private static boolean fromCet = false;
    /**
     * Set after a matching code. With the "offer" extra, it lets the next tap register without a
     * second code. onResume clears it.
     */
    private static boolean mobileVerified = false;
    /**
     * The activity itself, stored in initViews. The fragment casts it back to SignUpActivity for
     * messages, the toolbar, hideKeyboard and register.
     */
    private static Context context;

    /**
     * Standard id as text; empty means none is chosen yet. It is filled from the "standard_id" int
     * extra or by onStandardSelected.
     */
    private static String standardId = "";

    /**
     * Sends the form values, the current standardId and the social ids to the signup API. The
     * progress dialog stays up until onRegisterResponse dismisses it.
     */
    private void register()
    {
        final ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.loading));

        new AccountApi(context).signup(firstNameField.getText().toString(), "", lastNameField.getText().toString(), passwordField.getText().toString(),
                emailField.getText().toString(), mobileField.getText().toString(), standardId, gpid, fbid, "",
                AppConstants.DEVICE_TYPE, AppUtility.getDeviceImei(context), response -> onRegisterResponse(dialog, response));
    }
    /**
     * Dismisses the progress dialog before anything else, so it closes on both success and
     * failure.
     */
    private void onRegisterResponse(ProgressDialog dialog, ApiResponse response) {
        dialog.dismiss();
        // Status 1 counts as success. Any other status shows the server message as plain text,
        // with HTML markup removed through Html.fromHtml.
        if(response.status == 1)
        {
            final UserData data = (UserData) response.result;
            if(data != null)
            {
                // The third argument is true for every user type except 4. For type 4, it is true
                // only when the intent carries no "from" extra.
                AppUtility.onLoginSuccess(SignUpActivity.this, response, data.getData().getUserTypeId() == 4 ? !getIntent().hasExtra("from") : true);

            }
        }
        else Toast.makeText(context, Html.fromHtml(response.message.trim()).toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.app_bar_main;
    }

    @Override
    public void initViews()
    {
        setScreenName(getString(R.string.ga_signup));
        getStoredString("BOARDDATA");

        // The int extra is stored as text, so 12 becomes "12". Without the extra, the id is
        // cleared.
        if (getIntent().hasExtra("standard_id"))
            standardId = getIntent().getIntExtra("standard_id",0)+"";
        else standardId = "";

        // hasExtra is checked first so that equalsIgnoreCase is never called on a missing extra.
        fromCet = getIntent().hasExtra("from") && getIntent().getStringExtra("from").equalsIgnoreCase("cet");

        context = this;
        if (getIntent().hasExtra("gpid"))
            gpid = getIntent().getStringExtra("gpid");
        else gpid="";

        if (getIntent().hasExtra("fbid"))
            fbid = getIntent().getStringExtra("fbid");
        else fbid="";


    }

    @Override
    public void setupListeners()
    {
        // The form goes onto the back stack, so the back-stack count is 1 while only the form is
        // shown. onBackPressed relies on this count.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.lnrContainer, new RegisterFragment());

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.sign_up));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar is set up as the action bar with an up arrow but kept hidden. The fragments
        // hide it again when they are shown.
        toolbar.setVisibility(View.GONE);

    }

    @Override
    public void setupData() {

    }
    @Override
    public void onBackPressed() {
        // With only the form on the stack (count 1), popping would leave an empty container, so
        // the activity finishes instead. After the board fragment is pushed, the count is 2 and
        // back returns to the form.
        int marketPlace = getSupportFragmentManager().getBackStackEntryCount();
        if(marketPlace > 1)
            getSupportFragmentManager().popBackStack();
        else finish();
    }

    @Override
    public void setupToolbar() {

    }
    /**
     * b, m and s index the board, medium and standard lists in turn. For example, (0, 1, 2) takes
     * the third standard of the second medium of the first board. Registration starts right after
     * the id is stored.
     */
    public void onStandardSelected(BoardData boardData, int b, int m, int s) {

        standardId =  ((Standard) boardData.data.board.get(b).mediums.get(m).standards.get(s)).getId()+"";

        if(!TextUtils.isEmpty(standardId)) register();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back key and returns false after handling it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return false;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // Coming back to the activity clears verification, so the "offer" path needs a fresh code.
        super.onResume();
        mobileVerified = false;
    }


    /**
     * Registration form: name, email, mobile number (verified by OTP) and password.
     */

    public static class RegisterFragment extends Fragment implements View.OnClickListener {

        /**
         * Verify button, hidden once a code matches.
         */
        private View btnVerify;
        private CheckBox termsCheckBox;
        private TextView termsText;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent, so layout params from the container are not applied.
            return inflater.inflate(R.layout.activity_register, null);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ((SignUpActivity)context).toolbar.setVisibility(View.GONE);
            view.findViewById(R.id.btn_next).setOnClickListener(this);
            // For the cet and offer flows the button reads register, because those flows end in
            // registration after the code rather than in the board fragment.
            if (fromCet || getActivity().getIntent().hasExtra("offer"))
            ((Button)view.findViewById(R.id.btn_next)).setText(R.string.btn_register);

            firstNameField = (EditText) view.findViewById(R.id.edt_firstname_signup);
            lastNameField = (EditText) view.findViewById(R.id.edt_lastname_signup);
            passwordField = (EditText) view.findViewById(R.id.edt_password_signup);
            confirmPasswordField = (EditText) view.findViewById(R.id.edt_confirm_password_signup);
            emailField = (EditText) view.findViewById(R.id.edt_email_signup);

            btnVerify = view.findViewById(R.id.btn_verify);

            mobileField = (EditText) view.findViewById(R.id.edt_mobile);
            termsCheckBox = (CheckBox) view.findViewById(R.id.turms_chk);
            termsText = (TextView) view.findViewById(R.id.txt_turms);

            termsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTermsDialog();
                }
            });

            // With a social id, the names and the email come from extras. Each field stays
            // editable only when its value is empty, the text "null" or shorter than 3 characters.
            // For example, "Al" stays editable and "Alex" is locked.
            if (((SignUpActivity) context).getIntent().hasExtra("gpid") || ((SignUpActivity) context).getIntent().hasExtra("fbid")) {
                firstNameField.setText(((SignUpActivity) context).getIntent().getStringExtra("first_name"));
                lastNameField.setText(((SignUpActivity) context).getIntent().getStringExtra("last_name"));
                emailField.setText(((SignUpActivity) context).getIntent().getStringExtra("email"));

                if (firstNameField.getText().toString().equalsIgnoreCase("") || firstNameField.getText().toString().equalsIgnoreCase("null") ||  firstNameField.getText().length() < 3)
                    firstNameField.setEnabled(true);
                else firstNameField.setEnabled(false);

                if (lastNameField.getText().toString().equalsIgnoreCase("") || lastNameField.getText().toString().equalsIgnoreCase("null") ||  lastNameField.getText().length() < 3)
                    lastNameField.setEnabled(true);
                else lastNameField.setEnabled(false);

                if (emailField.getText().toString().equalsIgnoreCase("") || emailField.getText().toString().equalsIgnoreCase("null") ||  emailField.getText().length() < 3)
                    emailField.setEnabled(true);
                else emailField.setEnabled(false);

                // The password fields are hidden and both filled with the same timestamp text.
                // This keeps the equality check in onClick true and gives register a non-empty
                // password.
                passwordField.setVisibility(View.GONE);
                confirmPasswordField.setVisibility(View.GONE);

                String proID = ""+System.currentTimeMillis();
                passwordField.setText(proID);
                confirmPasswordField.setText(proID);
            }
        }

        private void showTermsDialog() {
            // Full-screen dialog without a title. FLAG_SECURE keeps its content out of screenshots
            // and the recent-apps view.
            final AppCompatDialog dialog = new AppCompatDialog(context, R.style.full_dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

            dialog.setContentView(R.layout.dialog_terms_conditions);

            WebView webView = (WebView) dialog.findViewById(R.id.wv_turms_condi);
            LogUtils.log("System out","T&C : https://www.learning.example/tc/app");
            webView.loadUrl("https://www.learning.example/tc/app");

            // This dialog cannot be cancelled and stays up until onPageFinished, which also shows
            // the terms dialog. As a result, the terms appear only after the page has loaded.
            final ProgressDialog loadingDialog = ProgressDialog.show(context, getString(R.string.please_wait), "", false, false);
            webView.setWebViewClient(new WebViewClient() {
                // Links open inside the same web view rather than in another app.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                public void onPageFinished(WebView view, String url) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        dialog.show();
                    }
                }
            });

            TextView tvTermsTitle = (TextView) dialog.findViewById(R.id.txt_title_turms);
            tvTermsTitle.setTypeface(Typeface.DEFAULT_BOLD);
            SpannableString content = new SpannableString(getText(R.string.terms_conditions_title));
            // Underlines the title over its full length.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            tvTermsTitle.setText(content);

            ((ImageView) dialog.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next: {
                    // The checks run in order and only the first failing one shows a message, so
                    // each tap reports one problem.
                    if (firstNameField.getText().length() == 0)
                        ((SignUpActivity)context).showMessage(getString(R.string.please_enter_first_name));

                    else if (firstNameField.getText().length() < 2 || NumberUtils.isNumeric(firstNameField.getText().toString()))
                        ((SignUpActivity)context).showMessage(getString(R.string.enter_valid_first_name));

                    else if (lastNameField.getText().length() == 0)
                        ((SignUpActivity)context).showMessage(getString(R.string.please_enter_last_name));

                    else if (lastNameField.getText().length() < 2 || NumberUtils.isNumeric(lastNameField.getText().toString()))
                        ((SignUpActivity)context).showMessage(getString(R.string.enter_valid_last_name));

                    else if (emailField.getText().toString().length() == 0)
                        ((SignUpActivity)context).showMessage(getString(R.string.enter_emailid));

                    else if (!AppUtility.isValidEmail(emailField.getText().toString()))
                        ((SignUpActivity)context).showMessage(getString(R.string.enter_valid_email));

                    else if (mobileField.getText().toString().length() == 0)
                        ((SignUpActivity)context).showMessage(getString(R.string.please_enter_phone_number));

                    else if (mobileField.getText().toString().length() < 10)
                        ((SignUpActivity)context).showMessage(getString(R.string.enter_valid_phone));

                    else if (!((SignUpActivity)context).getIntent().hasExtra("gpid") && !((SignUpActivity)context).getIntent().hasExtra("fbid") && passwordField.getText().length() == 0)
                        ((SignUpActivity)context).showMessage(getString(R.string.please_enter_password));

                    else if (!((SignUpActivity)context).getIntent().hasExtra("gpid") && !((SignUpActivity)context).getIntent().hasExtra("fbid") && passwordField.getText().length() < 6)
                        ((SignUpActivity)context).showMessage(getString(R.string.enter_six_char_password));

                    else if (!((SignUpActivity)context).getIntent().hasExtra("gpid") && !((SignUpActivity)context).getIntent().hasExtra("fbid") && confirmPasswordField.getText().length() == 0)
                        ((SignUpActivity)context).showMessage(getString(R.string.enter_confirm_password));

                    else if (!((SignUpActivity)context).getIntent().hasExtra("gpid") && !((SignUpActivity)context).getIntent().hasExtra("fbid") && !passwordField.getText().toString().equals(confirmPasswordField.getText().toString()))
                        ((SignUpActivity)context).showMessage(getString(R.string.confirm_password_not_match));

                    else if (!termsCheckBox.isChecked())
                        ((SignUpActivity)context).showMessage(getString(R.string.terms_condi_msg));

                    else if (getActivity().getIntent().hasExtra("offer") && mobileVerified)
                        ((SignUpActivity)context).register();

                    else if (fromCet || getActivity().getIntent().hasExtra("offer") || (getActivity().getIntent().hasExtra("from") && getActivity().getIntent().getExtras().getString("from").equalsIgnoreCase("course_detail"))) {

                        if (AppUtility.isNetworkAvailable((SignUpActivity)context)) {
                            ((SignUpActivity)context).hideKeyboard();
                            showOtpDialog(false);
                        } else ((SignUpActivity)context).showMessageRes(R.string.no_internet_connection);
                    }
                    else  if (AppUtility.isNetworkAvailable(((SignUpActivity) context))) {
                            ((SignUpActivity)context).hideKeyboard();
                            showOtpDialog(true);
                    } else ((SignUpActivity)context).showMessageRes(R.string.no_internet_connection);
                    break;
                }


                // A standalone verify: after the code matches, register runs, because goToBoard is
                // false.
                case R.id.btn_verify: {

                    if (mobileField.getText().length() == 0)
                        ((SignUpActivity)context).showMessage(getString(R.string.please_enter_phone_number));

                    else if (mobileField.getText().length() < 10)
                        ((SignUpActivity)context).showMessage(getString(R.string.enter_valid_phone));

                    else {
                        ((SignUpActivity)context).hideKeyboard();
                        showOtpDialog(false);
                    }
                    break;
                }

            }

        }

        private void showOtpDialog(final boolean goToBoard) {
            final Dialog opt_dailog;
            // The Material alert theme is used only from API 21, where it exists. Older versions
            // use the default dialog theme.
            if (Build.VERSION.SDK_INT >= 21) {
                opt_dailog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else opt_dailog = new Dialog(context);
            opt_dailog.setContentView(R.layout.cod_otp_dialog);
            opt_dailog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            // The dialog cannot be cancelled, so only the cancel button closes it.
            opt_dailog.setCancelable(false);
            TextView tv_opt = (TextView) opt_dailog.findViewById(R.id.otp_tv);
            final EditText edt_opt = (EditText) opt_dailog.findViewById(R.id.edt_opt);
            final Button btnotp = (Button) opt_dailog.findViewById(R.id.generateotp);
            final String mobileNO = mobileField.getText().toString();
            tv_opt.setText(getString(R.string.opt_msg) + mobileNO + getString(R.string.opt_msg2));

            // nextInt(900000) returns 0 to 899999, so the code falls between 100000 and 999999 and
            // always has six digits. It stays in memory for the comparison in verifyOtp.
            final int generededOTP = new SecureRandom().nextInt(900000) + 100000;
            // The progress dialog covers the send. The code dialog is shown only from onOtpSent,
            // once the API calls back.
            final ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.loading));
            new StudentApiClient(context).sendOtp(false ,mobileNO, generededOTP, response -> onOtpSent(opt_dailog, progressDialog, edt_opt, btnotp, generededOTP, goToBoard, response));

            opt_dailog.findViewById(R.id.cancleotp).setOnClickListener(view -> dismissOnCancel(opt_dailog, view));

        }

        private void onOtpSent(Dialog opt_dailog, ProgressDialog progressDialog, EditText edt_opt, Button btnotp, int generededOTP, boolean goToBoard, ApiResponse response) {
            // The response is not read here. Any callback opens the dialog and turns the button
            // into submit.
            opt_dailog.show();
            progressDialog.dismiss();
            edt_opt.setVisibility(View.VISIBLE);
            btnotp.setText(getString(R.string.otp_submit));
            btnotp.setOnClickListener(view -> verifyOtp(edt_opt, generededOTP, opt_dailog, goToBoard, view));

        }

        private void verifyOtp(EditText edt_opt, int generededOTP, Dialog opt_dailog, boolean goToBoard, View view) {
            final String compareOTP = edt_opt.getText().toString();

            // Length is checked before trimming, so input made only of spaces passes this check
            // and then fails the comparison.
            if (edt_opt.getText().toString().length() > 0) {
                // The trimmed input must equal the code in decimal: a generated 482913 accepts "
                // 482913 ".
                if ((String.valueOf(generededOTP)).equals(compareOTP.trim())) {
                    // The number is locked after a match, so the number that was verified is the
                    // one register sends.
                    mobileField.setEnabled(false);
                    opt_dailog.dismiss();
                    btnVerify.setVisibility(View.GONE);
                    Toast.makeText(context, "Mobile number verified successfully", Toast.LENGTH_SHORT).show();
                    mobileVerified = true;
                    ((SignUpActivity)context).hideKeyboard();
                    if(goToBoard)showBoardFragment();
                    else ((SignUpActivity)context).register();
                } else Toast.makeText(context, getString(R.string.error_otp_compare), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, getString(R.string.blanck_otp), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Static helper used as the cancel handler; the view argument is not used.
         */
        private static void dismissOnCancel(Dialog opt_dailog, View view) {
            opt_dailog.dismiss();
        }

        private void showBoardFragment() {
            ((SignUpActivity)context).toolbar.setVisibility(View.GONE);
            MarketPlaceFragment marketPlaceFragment = new MarketPlaceFragment();
            Bundle bundle = new Bundle();
            // Marks the board fragment as opened from sign-up. grade_id carries the incoming
            // standard_id as text, so 7 becomes "7".
            bundle.putBoolean("is_signup_page", true);
            if (getActivity().getIntent().hasExtra("standard_id")) {
                bundle.putString("grade_id", getActivity().getIntent().getIntExtra("standard_id", 0) + "");
            }
            marketPlaceFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // Pushed on top of the form, which raises the back-stack count to 2 so that back
            // returns to the form.
            fragmentTransaction.replace(R.id.lnrContainer, marketPlaceFragment);

            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
}
