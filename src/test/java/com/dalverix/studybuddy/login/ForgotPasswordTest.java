/*
 * Walks the forgot-password dialogs of the login screen: role, security question and answer, then
 * either an emailed reset or an SMS with a chosen number, OTP and new password. Each step is
 * reached by clicking the form's submit button and then waiting with nextForm or on a view change.
 * Replies are registered with reply before the click that sends their request. What was sent is
 * read back from requests through query or form. openForgotPassword must run first, because the
 * forgot link appears only after the email's role lookup has answered.
 */
package com.dalverix.studybuddy.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Forgot password from the login screen: role, security question, answer, email or SMS (several
 * numbers: pick one), OTP, and the new password twice.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends LoginTestSupport {

    /**
     * Host the learn-app requests go to; both reply and the data folder are keyed by it.
     */
    private static final String HOST = "api.learnapp.example";

    /** Looks up the teacher's email, opens the forgot-password dialog and picks the role. */
    private Dialog openForgotPassword(MainLoginActivity login, boolean pickRole) throws Exception {
        // One role in the reply puts it at spinner index 1. Leaving index 0 selected makes submit
        // ask for a role, as the last test shows.
        reply("GET", HOST, "user/getUserTypes", "{\"status\":true,\"data\":[{\"id\":7,\"name\":\"Teacher\",\"userType\":10}]}");
        ((EditText) login.findViewById(R.id.edt_emial_login)).setText("asha@school.example");
        // This click starts the role lookup for the email; the forgot link becomes visible only
        // once that reply is handled, hence the wait.
        login.findViewById(R.id.login_btn).performClick();
        View link = login.findViewById(R.id.frgPassword);
        waitUntil(() -> link.getVisibility() == View.VISIBLE);
        link.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog carries over the email typed on the login screen.
        assertEquals("asha@school.example", ((EditText) dialog.findViewById(R.id.Enter_email_id)).getText().toString());
        if (pickRole) {
            ((Spinner) dialog.findViewById(R.id.Forgot_User_Name_spinner)).setSelection(1);
            // Runs the selection callback queued on the main looper, so the role is recorded
            // before the caller submits.
            ShadowLooper.idleMainLooper();
        }
        return dialog;
    }

    /** The next shown forgot-password dialog after the given one (loading dialogs come between). */
    private Dialog nextForm(Dialog previous) {
        // Loading dialogs lack btnSubmit_userDetails, so requiring it skips them; the identity
        // check keeps the previous form from matching again.
        waitUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit_userDetails) != null);
        return ShadowDialog.getLatestDialog();
    }

    private Dialog answerQuestion(MainLoginActivity login, Dialog roleDialog) throws Exception {
        // The reply must exist before the click below sends the request.
        reply("GET", HOST, "auth/getDetailsForgot", "{\"status\":true,\"data\":{\"question\":\"Name of your first school?\"}}");
        roleDialog.findViewById(R.id.btnSubmit_userDetails).performClick();
        Dialog question = nextForm(roleDialog);
        Map<String, String> asked = query(requests("auth/getDetailsForgot").get(0));
        assertEquals("asha@school.example", asked.get("useremail"));
        // Role 10 is the userType of the Teacher entry picked at index 1.
        assertEquals("10", asked.get("role"));
        // The question arrives in enterEmailId and the answer goes in Enter_email_id; each step
        // reuses these layout ids for its own fields.
        assertEquals("Name of your first school?", ((EditText) question.findViewById(R.id.enterEmailId)).getText().toString());
        ((EditText) question.findViewById(R.id.Enter_email_id)).setText("Green Hill");
        return question;
    }

    @Test
    public void resetBySmsToOneOfSeveralNumbers() throws Exception {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        Dialog question = answerQuestion(login, openForgotPassword(login, true));
        // Two numbers in the reply make the app show a number spinner instead of moving on.
        reply("POST", HOST, "auth/forgot", "{\"status\":true,\"data\":[{\"phone\":\"9800000001\",\"profileId\":31},"
                + "{\"phone\":\"9800000002\",\"profileId\":32}]}");
        // A second reply file named with @profileId=32 answers the follow-up request that picks
        // the second number, while the plain auth/forgot reply answers the first.
        Files.write(data.resolve("POST").resolve(HOST).resolve("auth/forgot@profileId=32.json"),
                "{\"status\":true,\"message\":\"OTP sent to 9800000002\"}".getBytes(StandardCharsets.UTF_8));
        ((RadioButton) question.findViewById(R.id.radio_mobile)).setChecked(true);
        question.findViewById(R.id.btnSubmit_userDetails).performClick();

        Spinner numbers = question.findViewById(R.id.Forgot_User_Name_spinner);
        // The number spinner reuses Forgot_User_Name_spinner. Its wrapper turning visible shows
        // that the first reply has been handled.
        waitUntil(() -> question.findViewById(R.id.forgot_user_spinner_ll).getVisibility() == View.VISIBLE);
        Map<String, String> first = form(requests("auth/forgot").get(0));
        assertEquals("sms", first.get("requestFrom"));
        assertEquals("Green Hill", first.get("securityAnswer"));
        assertEquals("10", first.get("role"));
        assertEquals(2, numbers.getAdapter().getCount());
        // Index 1 of the two entries is the second number, profile 32, which the second request is
        // checked for.
        numbers.setSelection(1);
        question.findViewById(R.id.btnSubmit_userDetails).performClick();

        TextView message = question.findViewById(R.id.wrongtext);
        // The OTP step stays in the same dialog, and the server's message is shown in wrongtext.
        waitUntil(() -> "OTP sent to 9800000002".contentEquals(message.getText()));
        assertEquals("32", form(requests("auth/forgot").get(1)).get("profileId"));
        reply("POST", HOST, "auth/validateForgotPasswordOtp", "{\"status\":true}");
        ((EditText) question.findViewById(R.id.Enter_email_id)).setText("424242");
        question.findViewById(R.id.btnSubmit_userDetails).performClick();

        Dialog reset = nextForm(question);
        assertEquals("424242", form(requests("auth/validateForgotPasswordOtp").get(0)).get("otp"));
        assertEquals(login.getString(R.string.reset_your_password),
                ((TextView) reset.findViewById(R.id.frg_dialog_title)).getText().toString());
        ((EditText) reset.findViewById(R.id.enterEmailId)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.Enter_email_id)).setText("newpass2");
        // The mismatch between newpass1 and newpass2 is reported by toast right after the click,
        // with no wait.
        reset.findViewById(R.id.btnSubmit_userDetails).performClick();
        assertEquals(login.getString(R.string.confirm_password_not_match), ShadowToast.getTextOfLatestToast());
        reply("POST", HOST, "auth/changePasswordViaOtp", "{\"status\":true,\"message\":\"Password changed\"}");
        ((EditText) reset.findViewById(R.id.Enter_email_id)).setText("newpass1");
        reset.findViewById(R.id.btnSubmit_userDetails).performClick();

        // There are two waits: first the change request must be recorded, then the congratulations
        // alert must be the latest alert.
        waitUntil(() -> !requests("auth/changePasswordViaOtp").isEmpty());
        waitUntil(() -> login.getString(R.string.congratulations).equals(
                String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        Map<String, String> changed = form(requests("auth/changePasswordViaOtp").get(0));
        // The OTP from the validate step is sent again together with the new password.
        assertEquals("424242", changed.get("otp"));
        assertEquals("newpass1", changed.get("password"));
        assertEquals("newpass1", changed.get("confirmPassword"));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.congratulations), Shadows.shadowOf(success).getTitle().toString());
        assertEquals(login.getString(R.string.password_reset), Shadows.shadowOf(success).getMessage().toString());
    }

    @Test
    public void resetByEmailShowsTheServerMessage() throws Exception {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        Dialog question = answerQuestion(login, openForgotPassword(login, true));
        reply("POST", HOST, "auth/forgot", "{\"status\":true,\"message\":\"A reset link was sent to your email\"}");
        // radio_mobile is left unchecked here, so the request goes out with requestFrom set to
        // email.
        question.findViewById(R.id.btnSubmit_userDetails).performClick();

        TextView message = question.findViewById(R.id.wrongtext);
        waitUntil(() -> "A reset link was sent to your email".contentEquals(message.getText()));
        assertEquals("email", form(requests("auth/forgot").get(0)).get("requestFrom"));
        // After an emailed reset the submit button is hidden, so the flow ends in this dialog.
        assertEquals(View.GONE, question.findViewById(R.id.btnSubmit_userDetails).getVisibility());
    }

    @Test
    public void noRoleOrAShortAnswerIsCaughtBeforeAnyRequest() throws Exception {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        Dialog roles = openForgotPassword(login, false);
        // With index 0 still selected, submit only shows a toast and no question request is sent.
        roles.findViewById(R.id.btnSubmit_userDetails).performClick();
        assertEquals(login.getString(R.string.choose_your_role), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("auth/getDetailsForgot").isEmpty());

        ((Spinner) roles.findViewById(R.id.Forgot_User_Name_spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        Dialog question = answerQuestion(login, roles);
        ((EditText) question.findViewById(R.id.Enter_email_id)).setText("Gr");
        question.findViewById(R.id.btnSubmit_userDetails).performClick();
        assertEquals(login.getString(R.string.enter_proper_answer), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("auth/forgot").isEmpty());
    }
}
