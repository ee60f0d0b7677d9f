/*
 * Taps the login screen's explore option and follows it to the student home, then checks that with
 * no active network the same tap shows a toast and starts nothing. Both tests find the option by
 * its shown text through tapText.
 */
package com.dalverix.studybuddy.login;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.activity.StudentDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Exploring the app without logging in opens the student home.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest extends LoginTestSupport {

    @Test
    public void exploreOpensTheStudentHome() {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        tapText(login.getWindow().getDecorView(), login.getString(R.string.explore));
        assertTrue(login.isFinishing());
        Intent next = Shadows.shadowOf(login).peekNextStartedActivity();
        // FLAG_ACTIVITY_CLEAR_TOP must be set; masking that bit lets the check pass whatever other
        // flags the intent carries.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Activity home = follow(login);
        assertTrue(home instanceof StudentDashboardActivity);
        // Exploring writes no login, so is_login is absent and the empty default comes back.
        assertEquals("", preferences().getString("is_login", ""));
    }

    @Test
    public void exploreNeedsANetwork() {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        ConnectivityManager manager = context().getSystemService(ConnectivityManager.class);
        // A null active network info makes the device look offline. It is set after setup, so the
        // screen is built normally first.
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        tapText(login.getWindow().getDecorView(), login.getString(R.string.explore));
        assertEquals(login.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null when nothing was started, so the tap stopped at the
        // toast.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }
}
