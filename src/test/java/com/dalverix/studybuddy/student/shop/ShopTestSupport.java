/*
 * Gives the shop tests three shared pieces: a student login written straight into shared
 * preferences, a way to find a view by its exact text in an activity or in the latest dialog, and
 * the form fields of a recorded request. Subclasses call loginStudent before building an activity,
 * so the activity finds the stored user when it is created.
 */
package com.dalverix.studybuddy.student.shop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.AppTestSupport;

import java.util.Map;

import static org.junit.Assert.assertNotNull;

/**
 * What the shop tests share: a logged-in student, finding a shown text to tap, and the form a
 * request carried.
 */
public abstract class ShopTestSupport extends AppTestSupport {

    static final String LEARNING = "api.learning.example";

    /** A logged-in student, user 5, as login stores it. */
    protected void loginStudent() {
        // Writes the keys the app reads for a logged-in user. It must run before the activity is
        // built, because the activity reads these values on creation.
        preferences().edit().putString("is_login", "true").putString("Userid", "5").putString("Usertypeid", "4")
                .putString("session_id", "s-5").putInt("organizationSessionId", 1)
                .putString("Shared_user_data", "{\"status\":true,\"data\":{\"user_id\":5,\"first_name\":\"Ravi\",\"user_type_id\":4}}")
                .apply();
    }

    /** The shown view whose text is exactly the given text. */
    protected static View withText(View root, String text) {
        View found = findText(root, text);
        // Failing here with the missing text in the message means callers can call performClick on
        // the result without a null check.
        assertNotNull("no view shows " + text, found);
        return found;
    }

    /** A button of the showing dialog on top, by its label, or null. */
    protected static View shownButton(String label) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A latest dialog that has already been dismissed counts as no dialog, so a label from a
        // closed dialog is never found.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return findText(dialog.getWindow().getDecorView(), label);
    }

    @SuppressWarnings("unchecked")
    protected Map<String, String> form(String pathEnd, int index) {
        // The index counts requests whose path ends in pathEnd in the order they were sent, so 0
        // is the first one. The cast is unchecked because the recorded request keeps its form as
        // an untyped value.
        return (Map<String, String>) requests(pathEnd).get(index).get("form");
    }
}
