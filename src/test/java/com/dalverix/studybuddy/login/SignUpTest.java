/*
 * Drives a student sign-up from the login screen to the student home, using canned server replies.
 * openSignUp fills a valid form, requestCode taps Next and waits for the code dialog, and sentCode
 * reads the six-digit code back out of the recorded SMS request so the test can type it in. The
 * full path checks the terms page, the code check, the standard list, the posted form and the
 * stored session. The other tests stop early, at a wrong code or a short number. The gateway reply
 * is registered inside openSignUp, so every test can reach the SMS step.
 */
package com.dalverix.studybuddy.login;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.login.activity.SignUpActivity;
import com.dalverix.studybuddy.student.activity.StudentDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Signing up a new student: the form, the terms page, the code the app sends by SMS and checks on
 * the device, the standard, and the new session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignUpTest.LastWebView.class)
public class SignUpTest extends LoginTestSupport {

    /** A WebView whose pages finish loading (as the platform reports it) and that is kept for the test. */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        /**
         * Overwritten on every loadUrl of any WebView, so it holds whichever WebView loaded a page
         * last.
         */
        static WebView last;
        @RealObject
        private WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Fires the successful page-load client callbacks before the real load, so whatever
            // the page's client does on a finished load also runs in the test.
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
            last = real;
        }
    }

    /**
     * Registers the SMS gateway reply before anything can send, then opens sign-up through the
     * login screen's Sign up text. It fills every field with valid values and ticks the terms box,
     * so a test can change one field to reach a single check.
     */
    private SignUpActivity openSignUp() throws Exception {
        reply("GET", "sms-gateway.example", "httpmsgid/SMSSenders.aspx", "{\"status\":true}");
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        tapText(login.getWindow().getDecorView(), login.getString(R.string.sign_up));
        // Sign-up must be started for a result with request code 1; follow then turns that start
        // into the SignUpActivity under test.
        assertEquals(1, Shadows.shadowOf(login).peekNextStartedActivityForResult().requestCode);
        SignUpActivity signUp = follow(login);
        // Runs the work that creation posted to the main thread before the fields are filled.
        ShadowLooper.idleMainLooper();
        ((EditText) signUp.findViewById(R.id.edt_firstname_signup)).setText("Meera");
        ((EditText) signUp.findViewById(R.id.edt_lastname_signup)).setText("Nair");
        ((EditText) signUp.findViewById(R.id.edt_email_signup)).setText("meera@home.example");
        ((EditText) signUp.findViewById(R.id.edt_mobile)).setText("9800000005");
        ((EditText) signUp.findViewById(R.id.edt_password_signup)).setText("secret1");
        ((EditText) signUp.findViewById(R.id.edt_confirm_password_signup)).setText("secret1");
        ((CheckBox) signUp.findViewById(R.id.turms_chk)).setChecked(true);
        return signUp;
    }

    /** Taps Next and returns the code dialog with the code the SMS gateway was asked to send. */
    private Dialog requestCode(SignUpActivity signUp) {
        signUp.findViewById(R.id.btn_next).performClick();
        // The wait needs the code field inside the dialog, not just any latest dialog. In the full
        // test the closed terms dialog would otherwise satisfy it.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edt_opt) != null);
        return ShadowDialog.getLatestDialog();
    }

    private String sentCode() {
        // Takes the first recorded gateway request and parses its query. The message must be
        // exactly six digits followed by the fixed sentence, so its first six characters are the
        // code: a message starting 482913 yields 482913.
        Map<String, String> sms = query(requests("SMSSenders.aspx").get(0));
        assertEquals("9800000005", sms.get("MobileNo"));
        String message = sms.get("Message");
        assertTrue(message, message.matches("\\d{6} is your OTP to complete your registration\\."));
        return message.substring(0, 6);
    }

    @Test
    public void newStudentSignsUpWithTheCodeAndAStandard() throws Exception {
        // One board with one medium holding three standards, ids 11 to 13. The list shows them by
        // grade_id, so row index 1 is Grade 8 with id 12.
        reply("GET", "api.example", "board/standardSB", "{\"status\":true,\"data\":{\"board\":[{\"id\":2,\"name\":\"State\","
                + "\"mediums\":[{\"id\":1,\"name\":\"English\",\"standards\":[{\"id\":11,\"name\":\"Standard 7\",\"grade_id\":\"7\"},"
                + "{\"id\":12,\"name\":\"Standard 8\",\"grade_id\":\"8\"},{\"id\":13,\"name\":\"Standard 9\",\"grade_id\":\"9\"}]}]}]}}");
        // The reply's user_id 9 and sessionId s-9 are what the end of the test expects in
        // preferences, and user type 4 goes with the student home.
        reply("POST", "api.learnapp.example", "user/signup", "{\"status\":true,\"data\":{\"id\":90,\"user_id\":9,"
                + "\"first_name\":\"Meera\",\"user_type_id\":4,\"sessionId\":\"s-9\",\"standard_id\":12}}");
        SignUpActivity signUp = openSignUp();
        // The terms text opens the terms page in a WebView inside a dialog, which is closed again
        // before the code step.
        signUp.findViewById(R.id.txt_turms).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://www.learning.example/tc/app", Shadows.shadowOf(LastWebView.last).getLastLoadedUrl());
        Dialog terms = ShadowDialog.getLatestDialog();
        assertEquals(signUp.getString(R.string.terms_conditions_title),
                ((TextView) terms.findViewById(R.id.txt_title_turms)).getText().toString());
        terms.findViewById(R.id.iv_close).performClick();

        Dialog code = requestCode(signUp);
        assertEquals("An OTP has been sent to 9800000005. Please enter it below.",
                ((TextView) code.findViewById(R.id.otp_tv)).getText().toString());
        ((EditText) code.findViewById(R.id.edt_opt)).setText(sentCode());
        // The code is checked on the device: the success toast is read right after the click, with
        // no wait for any server reply.
        code.findViewById(R.id.generateotp).performClick();
        assertEquals("Mobile number verified successfully", ShadowToast.getTextOfLatestToast());

        ShadowLooper.idleMainLooper();
        RecyclerView standards = signUp.findViewById(R.id.recyclerView_standerd);
        // The standards arrive asynchronously, so the test waits for the adapter and all three
        // rows before indexing into them.
        waitUntil(() -> standards.getAdapter() != null && standards.getChildCount() == 3);
        TextView grade8 = standards.getChildAt(1).findViewById(R.id.txt_standerd);
        assertEquals("Grade 8", grade8.getText().toString());
        // Picking the second row and continuing must post standard 12, the id behind Grade 8.
        grade8.performClick();
        signUp.findViewById(R.id.btn_continue).performClick();

        // The home screen starts only after the signup reply, so once it appears the signup
        // request has been recorded and can be read.
        waitUntil(() -> Shadows.shadowOf(signUp).peekNextStartedActivity() != null);
        Map<String, String> sent = form(requests("user/signup").get(0));
        assertEquals("Meera", sent.get("firstName"));
        assertEquals("Nair", sent.get("lastName"));
        assertEquals("meera@home.example", sent.get("email"));
        assertEquals("9800000005", sent.get("phone"));
        assertEquals("secret1", sent.get("password"));
        assertEquals("12", sent.get("standard"));
        // Sent as 1, with the terms box ticked in openSignUp.
        assertEquals("1", sent.get("termsAndCondition"));
        Intent home = Shadows.shadowOf(signUp).getNextStartedActivity();
        assertEquals(StudentDashboardActivity.class.getName(), home.getComponent().getClassName());
        // The session is kept as strings: is_login holds the text true, and the ids are the
        // reply's values as text.
        assertEquals("true", preferences().getString("is_login", ""));
        assertEquals("9", preferences().getString("Userid", ""));
        assertEquals("s-9", preferences().getString("session_id", ""));
    }

    @Test
    public void aWrongCodeIsRefusedOnTheDevice() throws Exception {
        SignUpActivity signUp = openSignUp();
        Dialog code = requestCode(signUp);
        String right = sentCode();
        ((EditText) code.findViewById(R.id.edt_opt)).setText(right.equals("111111") ? "222222" : "111111");
        code.findViewById(R.id.generateotp).performClick();
        assertEquals(signUp.getString(R.string.error_otp_compare), ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the dialog open and never posts the sign-up.
        assertTrue(code.isShowing());
        assertTrue(requests("user/signup").isEmpty());
    }

    @Test
    public void aShortMobileNumberIsCaughtBeforeAnySms() throws Exception {
        SignUpActivity signUp = openSignUp();
        ((EditText) signUp.findViewById(R.id.edt_mobile)).setText("98000");
        signUp.findViewById(R.id.btn_next).performClick();
        assertEquals(signUp.getString(R.string.enter_valid_phone), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertTrue(requests("SMSSenders.aspx").isEmpty());
    }
}
