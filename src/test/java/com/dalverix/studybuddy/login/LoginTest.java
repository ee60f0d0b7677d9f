/*
 * Checks the two-step login on the main screen. The email first fetches the user's roles, and with
 * one role the password field opens. The password then posts auth/login, and on success the app
 * opens the dashboard for the role and stores the session in preferences. The other tests show
 * that bad input stops before any request and that a refusing role reply becomes a toast. Recorded
 * requests are maps with query, headers and form entries.
 */
package com.dalverix.studybuddy.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalverix.studybuddy.AppTestSupport;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Logging in by email, role and password against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /**
     * The unchecked warnings come from casting the query, headers and form entries of a recorded
     * request.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void teacherLogsInByEmailAndPassword() throws Exception {
        reply("GET", "api.learnapp.example", "user/getUserTypes",
                "{\"status\":true,\"data\":[{\"id\":7,\"name\":\"Teacher\",\"userType\":10}]}");
        reply("POST", "api.learnapp.example", "auth/login",
                "{\"status\":true,\"data\":{\"id\":70,\"user_id\":7,\"first_name\":\"Asha\",\"email\":\"asha@school.example\","
                        + "\"user_type_id\":10,\"organizationSessionId\":3,\"sessionId\":\"s-77\",\"instituteId\":12}}");
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.edt_emial_login);
        EditText password = login.findViewById(R.id.edt_pass_login);

        email.setText("asha@school.example");
        login.findViewById(R.id.login_btn).performClick();
        // The role lookup runs asynchronously, and the password field appears only once its reply
        // is handled.
        waitUntil(() -> password.getVisibility() == View.VISIBLE);
        Map<String, Object> roles = requests("user/getUserTypes").get(0);
        assertEquals("asha@school.example", ((Map<String, String>) roles.get("query")).get("email"));
        Map<String, String> headers = (Map<String, String>) roles.get("headers");
        // The API key from the app's resources is sent as the x-api-key header.
        assertEquals(login.getString(R.string.api_key), headers.get("x-api-key"));

        password.setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        Map<String, String> form = (Map<String, String>) requests("auth/login").get(0).get("form");
        assertEquals("asha@school.example", form.get("username"));
        assertEquals("secret1", form.get("password"));
        // userType 10 comes from the Teacher entry of the role reply, not from anything typed.
        assertEquals("10", form.get("userType"));
        Intent home = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(TeacherDashboardActivity.class.getName(), home.getComponent().getClassName());
        // These values come from the login reply's user_id, sessionId and user_type_id and are
        // stored as strings.
        assertEquals("true", preferences().getString("is_login", ""));
        assertEquals("7", preferences().getString("Userid", ""));
        assertEquals("s-77", preferences().getString("session_id", ""));
        assertEquals("10", preferences().getString("Usertypeid", ""));
    }

    @Test
    public void badEmailAndShortPasswordAreCaughtBeforeAnyRequest() throws Exception {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_emial_login)).setText("not-an-email");
        login.findViewById(R.id.login_btn).performClick();
        // The email check runs before any lookup, so the toast is there at once with no wait.
        assertEquals(login.getString(R.string.email_validation), ShadowToast.getTextOfLatestToast());

        // The reply is registered only after the bad email, because that click sent no request.
        reply("GET", "api.learnapp.example", "user/getUserTypes",
                "{\"status\":true,\"data\":[{\"id\":7,\"name\":\"Teacher\",\"userType\":10}]}");
        ((EditText) login.findViewById(R.id.edt_emial_login)).setText("asha@school.example");
        login.findViewById(R.id.login_btn).performClick();
        EditText password = login.findViewById(R.id.edt_pass_login);
        waitUntil(() -> password.getVisibility() == View.VISIBLE);
        // Three characters are refused as too short; the toast appears at once and no login is
        // posted.
        password.setText("123");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.password_validation), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("auth/login").isEmpty());
    }

    @Test
    public void serverRefusalIsShown() throws Exception {
        reply("GET", "api.learnapp.example", "user/getUserTypes",
                "{\"status\":false,\"message\":\"No account for this email\"}");
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_emial_login)).setText("nobody@school.example");
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> "No account for this email".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one lookup is recorded, so the refusal was not retried.
        List<Map<String, Object>> sent = requests("user/getUserTypes");
        assertEquals(1, sent.size());
    }
}
