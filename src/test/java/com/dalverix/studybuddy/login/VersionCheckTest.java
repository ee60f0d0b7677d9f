/*
 * Checks the version request the login screen sends, using canned replies whose version either
 * differs from the installed versionName or equals it. A different version raises a non-cancelable
 * dialog: the positive button opens the store details page for this package, and the negative
 * button finishes the screen. An equal version stores the check time under current_date_time and
 * shows nothing. A stored time two hours old lets the request go out again.
 */
package com.dalverix.studybuddy.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app version check on resume: another version asks for the update, the same one is noted
 * and not asked again within the hour.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends LoginTestSupport {

    private static final String CHECK = "Auth/checkVersion/product/sb";

    private void waitForUpdateDialog(MainLoginActivity screen) {
        // Waits for an alert carrying the update message, so an unrelated dialog cannot satisfy
        // the wait.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && screen.getString(R.string.app_update_msg)
                .contentEquals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void anotherVersionAsksForTheUpdate() throws Exception {
        reply("GET", "api.learnapp.example", CHECK, "{\"status\":true,\"data\":{\"version\":\"9.9\"}}");
        MainLoginActivity screen = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        waitForUpdateDialog(screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.app_update_msg), Shadows.shadowOf(dialog).getMessage().toString());
        // Not cancelable, so only its two buttons can close it.
        assertFalse(Shadows.shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + screen.getPackageName(), store.getDataString());
        // The check time is stored only when the versions match, so it stays empty on the update
        // path.
        assertEquals("", preferences().getString("current_date_time", ""));
    }

    @Test
    public void exitClosesTheScreen() throws Exception {
        reply("GET", "api.learnapp.example", CHECK, "{\"status\":true,\"data\":{\"version\":\"9.9\"}}");
        MainLoginActivity screen = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        waitForUpdateDialog(screen);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSameVersionIsNotedAndNotAskedAgainWithinTheHour() throws Exception {
        // Reads the installed versionName so the reply matches it, whatever the build sets.
        String installed = context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        reply("GET", "api.learnapp.example", CHECK, "{\"status\":true,\"data\":{\"version\":\"" + installed + "\"}}");
        ActivityController<MainLoginActivity> screen = Robolectric.buildActivity(MainLoginActivity.class).setup();
        waitUntil(() -> !preferences().getString("current_date_time", "").isEmpty());
        // Parsing proves the stored time uses month/day/year with 24-hour time; any other format
        // throws and fails the test.
        new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).parse(preferences().getString("current_date_time", ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A pause and resume inside the hour sends no further request, so the count stays at one.
        screen.pause().resume();
        assertEquals(1, requests(CHECK).size());
    }

    @Test
    public void aCheckOverAnHourAgoRunsAgain() throws Exception {
        String hoursAgo = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 2 * 3600 * 1000L));
        preferences().edit().putString("current_date_time", hoursAgo).commit();
        Robolectric.buildActivity(MainLoginActivity.class).setup();
        waitUntil(() -> requests(CHECK).size() == 1);
    }
}
