/*
 * Tests activation from the login screen and from the details screen behind it. The first test
 * opens the activation dialog by its label and checks that an empty code is stopped locally with a
 * toast. It then checks that a typed code is trimmed before the verification request, whose
 * refusal message is toasted while no screen opens. The second test builds the details screen from
 * an ActivationCodeResponse extra and checks the local password rules before the activation form
 * is posted. It then checks that a refusal keeps that screen open.
 */
package com.dalverix.studybuddy.login;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.login.activity.SetActivationDetailsActivity;
import com.dalverix.studybuddy.teacher.model.ActivationCodeResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Activation codes: the stand-in refuses every code and every activation, and the app shows the
 * refusal; the details screen behind the check shows the code's institute and contact and checks
 * the two passwords before it sends the activation.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeTest extends LoginTestSupport {

    @Test
    public void theCodeCheckIsRefusedAndShown() {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        // The activation entry is found by its visible text.
        tapText(login.getWindow().getDecorView(), login.getString(R.string.activation_code));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnSubmitActivationCode).performClick();
        // An empty code is stopped before any request is sent.
        assertEquals(login.getString(R.string.enter_activation_code), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("otp/verification").isEmpty());

        ((EditText) dialog.findViewById(R.id.enterActivationCode)).setText(" AB12CD ");
        dialog.findViewById(R.id.btnSubmitActivationCode).performClick();
        waitUntil(() -> "Invalid activation code.".equals(ShadowToast.getTextOfLatestToast()));
        // Surrounding spaces are trimmed from the code before it is sent.
        assertEquals("AB12CD", query(requests("otp/verification").get(0)).get("code"));
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theDetailsScreenChecksThePasswordsAndShowsTheRefusedActivation() {
        // Parsed with Gson, so the extra is a real ActivationCodeResponse passed as
        // activationData.
        ActivationCodeResponse code = new Gson().fromJson("{\"status\":true,\"data\":{\"id\":88,\"code\":\"AB12CD\","
                + "\"userTypeId\":10,\"institute\":{\"id\":12,\"name\":\"Green Hill School\"},\"organization\":{\"id\":4},"
                + "\"user\":{\"id\":7,\"firstName\":\"Asha\",\"lastName\":\"Rao\",\"phone\":\"9800000001\","
                + "\"email\":\"asha@school.example\"}}}", ActivationCodeResponse.class);
        SetActivationDetailsActivity details = Robolectric.buildActivity(SetActivationDetailsActivity.class,
                new Intent().putExtra("activationData", code)).setup().get();
        String shown = screen(details);
        // The screen shows institute name, full name, phone and email from the code's nested
        // parts.
        assertTrue(shown, shown.contains("Green Hill School\nAsha Rao\n9800000001\nasha@school.example\n"));

        EditText password = details.findViewById(R.id.password);
        EditText confirm = details.findViewById(R.id.confirmpasword);
        // Five characters fail the six-character minimum; six characters with a different
        // confirmation fail the match check, and neither case posts.
        password.setText("abc12");
        details.findViewById(R.id.btnGetstarted).performClick();
        assertEquals(details.getString(R.string.password_six_char), ShadowToast.getTextOfLatestToast());
        password.setText("abc123");
        confirm.setText("abc124");
        details.findViewById(R.id.btnGetstarted).performClick();
        assertEquals(details.getString(R.string.confirm_password_not_match), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("otp/activation").isEmpty());

        confirm.setText("abc123");
        details.findViewById(R.id.btnGetstarted).performClick();
        waitUntil(() -> "Activation refused.".equals(ShadowToast.getTextOfLatestToast()));
        // The activation form takes its ids from the code's nested parts: user, the code itself,
        // user type, organization and institute.
        Map<String, String> sent = form(requests("otp/activation").get(0));
        assertEquals("abc123", sent.get("password"));
        assertEquals("7", sent.get("userId"));
        assertEquals("88", sent.get("activatiionCodeId"));
        assertEquals("10", sent.get("userTypeId"));
        assertEquals("4", sent.get("organizationId"));
        assertEquals("12", sent.get("instituteId"));
        // A refused activation leaves the screen open for another try.
        assertFalse(details.isFinishing());
    }
}
