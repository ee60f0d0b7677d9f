/*
 * Helpers shared by the login-area tests on top of AppTestSupport. storeSession writes the
 * preferences a logged-in user leaves, so a screen can open already logged in. form and query pull
 * the posted fields or the URL query out of a recorded request. tapText clicks a view found by its
 * shown text and fails the test if none is found.
 */
package com.dalverix.studybuddy.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.AppTestSupport;

import java.util.Map;

import static org.junit.Assert.assertNotNull;

/**
 * What the login-area tests share besides AppTestSupport: a stored session as
 * AppUtility.navigateToDashboard writes it, and tapping a view by the text it shows.
 */
public abstract class LoginTestSupport extends AppTestSupport {

    /** A logged-in user of the given type (4, 10, 16) with user id 7 and session s-7. */
    protected void storeSession(int userType) {
        // commit writes synchronously, so the values are in place before the caller builds an
        // activity that reads them.
        preferences().edit()
                .putString("is_login", "true")
                .putString("Userid", "7")
                .putString("Usertypeid", String.valueOf(userType))
                .putString("institute_id", "12")
                .putInt("organizationSessionId", 3)
                .putString("session_id", "s-7")
                .putString("Shared_user_data", "{\"status\":true,\"data\":{\"id\":70,\"user_id\":7,\"first_name\":\"asha\","
                        + "\"last_name\":\"rao\",\"email\":\"asha@school.example\",\"user_type_id\":" + userType
                        + ",\"sessionId\":\"s-7\",\"instituteId\":12}}")
                .commit();
    }

    /** Taps the shown view under root whose text is the given text. */
    protected static void tapText(View root, String text) {
        View view = findText(root, text);
        // Fails with the searched text in the message instead of a NullPointerException on the
        // click.
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, String> form(Map<String, Object> request) {
        // Unchecked cast: a recorded request keeps its posted fields as a string map under "form".
        return (Map<String, String>) request.get("form");
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, String> query(Map<String, Object> request) {
        return (Map<String, String>) request.get("query");
    }
}
