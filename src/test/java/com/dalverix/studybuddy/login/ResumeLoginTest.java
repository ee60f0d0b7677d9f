/*
 * Checks what the login screen does at start-up when a login is already stored. A student, teacher
 * or evaluator type goes straight to that type's home and finishes the login screen. Type 5 leaves
 * the screen open with a refusal toast, and no stored login leaves it open with nothing started.
 * Each case builds a fresh MainLoginActivity through setup and reads the next started intent from
 * its shadow.
 */
package com.dalverix.studybuddy.login;

import android.content.Intent;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.activity.StudentDashboardActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A stored login: the login screen opens the home of the stored user type at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumeLoginTest extends LoginTestSupport {

    /**
     * Stores a login of the given type and then builds the screen. A non-null result must come
     * with the screen finishing, while a refusal returns null without any finish check.
     */
    private Intent resume(int userType) {
        storeSession(userType);
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        Intent home = Shadows.shadowOf(login).getNextStartedActivity();
        if (home != null) {
            assertTrue(login.isFinishing());
        }
        return home;
    }

    @Test
    public void storedLoginOpensTheHomeOfItsType() {
        assertEquals(StudentDashboardActivity.class.getName(), resume(4).getComponent().getClassName());
        assertEquals(TeacherDashboardActivity.class.getName(), resume(10).getComponent().getClassName());
        Intent evaluator = resume(16);
        assertEquals(EvaluatorNevigationActivity.class.getName(), evaluator.getComponent().getClassName());
        // Only the evaluator's home intent is checked for the firstTime extra, which must be true.
        assertTrue(evaluator.getBooleanExtra("firstTime", false));
    }

    @Test
    public void anotherStoredTypeIsRefused() {
        // Type 5 starts nothing, so the refusal is seen only through the latest toast text.
        assertNull(resume(5));
        assertEquals(context().getString(R.string.invalid_user_login), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noStoredLoginShowsTheLoginScreen() {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
