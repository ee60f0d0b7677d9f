/*
 * Covers the role branches of the email-first login: the user-types reply leads to the password
 * field, the role picker, or a refusal. typeEmail builds the screen and starts the lookup, and
 * typePassword waits for the password field and submits. Replies come from two hosts. A second
 * login reply is written as a file keyed by forceLogin=y, so the first attempt and the forced
 * retry get different answers.
 */
package com.dalverix.studybuddy.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.activity.StudentDashboardActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The login steps LoginTest leaves out: a student's products before the login, the role picker for
 * several roles, no supported role, and the force-login dialog of errorcode "1".
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRolesTest extends LoginTestSupport {

    /**
     * Path of the role lookup that the login button sends for the typed email.
     */
    private static final String TYPES = "user/getUserTypes";

    /**
     * The TYPES reply must be registered before this runs, since the lookup starts on this click.
     */
    private MainLoginActivity typeEmail(String email) {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_emial_login)).setText(email);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    private void typePassword(MainLoginActivity login, String password) {
        EditText field = login.findViewById(R.id.edt_pass_login);
        // The field stays hidden until the role reply is handled, so this wait puts the password
        // step after the lookup.
        waitUntil(() -> field.getVisibility() == View.VISIBLE);
        field.setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void studentProductsAreCheckedBeforeTheLogin() throws Exception {
        reply("GET", "api.learnapp.example", TYPES,
                "{\"status\":true,\"data\":[{\"id\":5,\"name\":\"Student\",\"userType\":4}]}");
        // A student login calls user/product on a second host before auth/login; a productCount of
        // 0 still lets the login go on.
        reply("GET", "api.studyportal.example", "user/product", "{\"status\":true,\"data\":{\"productCount\":0}}");
        reply("POST", "api.learnapp.example", "auth/login",
                "{\"status\":true,\"data\":{\"id\":50,\"user_id\":5,\"first_name\":\"Ravi\",\"user_type_id\":4,"
                        + "\"sessionId\":\"s-5\",\"instituteId\":3}}");
        MainLoginActivity login = typeEmail("ravi@school.example");
        typePassword(login, "secret1");

        waitUntil(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        // userId 5 goes out before auth/login is sent, so it comes from the Student role entry and
        // not from the login reply.
        assertEquals("5", query(requests("user/product").get(0)).get("userId"));
        Map<String, String> sent = form(requests("auth/login").get(0));
        assertEquals("4", sent.get("userType"));
        // A normal login sends forceLogin empty; only the retry sets it to y.
        assertEquals("", sent.get("forceLogin"));
        assertEquals("1", sent.get("appType"));
        Intent home = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(StudentDashboardActivity.class.getName(), home.getComponent().getClassName());
        // The user type and user id are stored as strings, and the whole login reply is stored
        // under Shared_user_data.
        assertEquals("4", preferences().getString("Usertypeid", ""));
        assertEquals("5", preferences().getString("Userid", ""));
        assertTrue(preferences().getString("Shared_user_data", "").contains("Ravi"));
    }

    @Test
    public void severalRolesOpenTheRolePicker() throws Exception {
        // Three roles, one of them Parent with type 5: the picker shows only two tiles, student
        // first and then teacher.
        reply("GET", "api.learnapp.example", TYPES, "{\"status\":true,\"data\":["
                + "{\"id\":5,\"name\":\"Student\",\"userType\":4},{\"id\":7,\"name\":\"Teacher\",\"userType\":10},"
                + "{\"id\":9,\"name\":\"Parent\",\"userType\":5}]}");
        reply("POST", "api.learnapp.example", "auth/login",
                "{\"status\":true,\"data\":{\"id\":70,\"user_id\":7,\"first_name\":\"Asha\",\"user_type_id\":10,\"sessionId\":\"s-7\"}}");
        MainLoginActivity login = typeEmail("asha@school.example");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.choose_role_frame) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup tiles = picker.findViewById(R.id.choose_role_frame);
        assertEquals(2, tiles.getChildCount());
        // Each tile's text is the role name followed by a newline.
        assertEquals(login.getString(R.string.student) + "\n", visibleText(tiles.getChildAt(0)));
        assertEquals(login.getString(R.string.teacher) + "\n", visibleText(tiles.getChildAt(1)));

        // Submitting with no tile chosen only shows a toast.
        picker.findViewById(R.id.role_submit).performClick();
        assertEquals(login.getString(R.string.choose_your_role), ShadowToast.getTextOfLatestToast());
        // Choosing a tile shows the password field inside the picker, and the login is then sent
        // from the picker's own submit button.
        tiles.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_password).getVisibility());
        ((EditText) picker.findViewById(R.id.edt_pass_login)).setText("secret1");
        picker.findViewById(R.id.role_submit).performClick();

        waitUntil(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        // A teacher login skips the product check that students get.
        assertTrue(requests("user/product").isEmpty());
        assertEquals("10", form(requests("auth/login").get(0)).get("userType"));
        assertEquals(TeacherDashboardActivity.class.getName(),
                Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noSupportedRoleIsRefused() throws Exception {
        // Only type 5 comes back, so no role is supported: a toast appears and the password field
        // stays gone.
        reply("GET", "api.learnapp.example", TYPES, "{\"status\":true,\"data\":[{\"id\":9,\"name\":\"Parent\",\"userType\":5}]}");
        MainLoginActivity login = typeEmail("parent@school.example");
        waitUntil(() -> login.getString(R.string.user_not_supported).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, login.findViewById(R.id.edt_pass_login).getVisibility());
    }

    @Test
    public void errorCodeOneOffersToLogInAgainByForce() throws Exception {
        reply("GET", "api.learnapp.example", TYPES,
                "{\"status\":true,\"data\":[{\"id\":7,\"name\":\"Teacher\",\"userType\":10}]}");
        // Status false with errorcode "1" starts no screen. It opens an alert with the server's
        // message.
        reply("POST", "api.learnapp.example", "auth/login",
                "{\"status\":false,\"errorcode\":\"1\",\"message\":\"You are logged in on another device.\"}");
        // Reply file for the retry, chosen when the form carries forceLogin=y, while the plain
        // auth/login reply answers the first attempt.
        Path forced = data.resolve("POST").resolve("api.learnapp.example").resolve("auth/login@forceLogin=y.json");
        Files.write(forced, ("{\"status\":true,\"data\":{\"id\":70,\"user_id\":7,\"first_name\":\"Asha\","
                + "\"user_type_id\":10,\"sessionId\":\"s-8\"}}").getBytes(StandardCharsets.UTF_8));
        MainLoginActivity login = typeEmail("asha@school.example");
        typePassword(login, "secret1");

        String message = "You are logged in on another device.";
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.contentEquals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Shadows.shadowOf(login).peekNextStartedActivity() == null);
        // The negative button is the one that retries the login by force.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        waitUntil(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        // The first request is the refused one and the second is the retry, which resends the same
        // password; session s-8 comes from the forced reply.
        assertEquals(2, requests("auth/login").size());
        assertEquals("y", form(requests("auth/login").get(1)).get("forceLogin"));
        assertEquals("secret1", form(requests("auth/login").get(1)).get("password"));
        assertEquals("s-8", preferences().getString("session_id", ""));
    }
}
