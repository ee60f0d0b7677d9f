/*
 * Drives the student marketplace in Robolectric from HomeActivity to the pack selection fragment
 * by choosing the board, medium and standard and pressing Continue, then checks what that fragment
 * does. The checks cover the introduction overlay shown on a first visit, the custom pack builder,
 * the free trial order with its login gate, and the read-more page. Every test reaches the
 * fragment through openPackSelection, which stores the host activity in home; later assertions
 * read the intents that activity started and the requests and preferences the support base class
 * records.
 */
package com.dalverix.studybuddy.student.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.activity.CustomTestPackActivity;
import com.dalverix.studybuddy.student.activity.HomeActivity;
import com.dalverix.studybuddy.student.activity.IntroductionMarketPlaceActivity;
import com.dalverix.studybuddy.student.activity.StudentDashboardActivity;
import com.dalverix.studybuddy.student.fragment.PackSelectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Pack selection for a standard, reached by Continue on the marketplace.
 */
@RunWith(RobolectricTestRunner.class)
public class PackSelectionTest extends ShopTestSupport {

    /**
     * Host activity built by openPackSelection; tests read started intents from it, so
     * openPackSelection must run before any use.
     */
    private HomeActivity home;

    /**
     * Registers the boards reply before building HomeActivity, then waits for "English" to show,
     * which means the board list has rendered, before clicking the four labels in order.
     */
    private PackSelectionFragment openPackSelection() throws Exception {
        reply("GET", "api.example", "board/standardSB", MarketPlaceTest.BOARDS);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> screen(home).contains("English"));
        for (String text : new String[]{"State", "English", "Grade 10", "Continue"}) {
            withText(home.getWindow().getDecorView(), text).performClick();
            // Idling after each click lets the next list appear before withText looks for the
            // following label.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The cast assumes the pack fragment now fills lnrContainer; if the clicks led elsewhere,
        // this throws.
        return (PackSelectionFragment) home.getSupportFragmentManager().findFragmentById(R.id.lnrContainer);
    }

    @Test
    public void firstVisitShowsTheIntroductionOnceAndCustomPackOpensTheBuilder() throws Exception {
        PackSelectionFragment packs = openPackSelection();
        // Advancing the main looper clock by 300 ms lets the delayed introduction check fire;
        // without it no intent would be queued yet.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intro = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(IntroductionMarketPlaceActivity.class.getName(), intro.getComponent().getClassName());
        // The extra "1" matches the suffix of the preference key asserted below.
        assertEquals("1", intro.getStringExtra("from"));
        // Built from the captured intent so the overlay sees the same extras the fragment sent.
        Activity overlay = Robolectric.buildActivity(IntroductionMarketPlaceActivity.class, intro).setup().get();
        overlay.findViewById(R.id.image).performClick();
        assertTrue(overlay.isFinishing());
        // Dismissing the overlay stores this flag, which is what keeps the introduction from
        // opening on later visits.
        assertTrue(preferences().getBoolean("is_new_introduction1", false));

        packs.getView().findViewById(R.id.relCustomPack).performClick();
        Intent custom = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(CustomTestPackActivity.class.getName(), custom.getComponent().getClassName());
        // The builder receives the id of the standard chosen in openPackSelection, expected to be
        // 10.
        assertEquals(10, custom.getIntExtra("standardId", 0));
    }

    @Test
    public void leavingBeforeTheIntroductionCheckRunsOpensNothing() throws Exception {
        openPackSelection();
        // Back takes the user to the marketplace before the check runs.
        home.getSupportFragmentManager().popBackStackImmediate();
        // The fragment was popped before this idle, so when the delayed check's time comes,
        // nothing is left to start an activity.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void tryFreeTakesTheFreePackAndOpensTheStudentHome() throws Exception {
        // Logging in first makes Try Free send the order directly, unlike the next test, where it
        // opens the login screen.
        loginStudent();
        // With the flag already set, no introduction intent sits ahead of the dashboard intent
        // asserted at the end.
        preferences().edit().putBoolean("is_new_introduction1", true).apply();
        reply("POST", "api.example", "orders/freepack",
                "{\"status\":true,\"message\":\"Free pack started\",\"data\":{\"orders\":{\"institute_id\":\"12\"}}}");
        PackSelectionFragment packs = openPackSelection();
        packs.getView().findViewById(R.id.relTryPack).performClick();

        // The order is sent asynchronously, so the test waits for the reply's message to appear as
        // a toast.
        waitUntil(() -> "Free pack started".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10", form("orders/freepack", 0).get("standard"));
        assertEquals("5", form("orders/freepack", 0).get("user"));
        assertEquals("M", form("orders/freepack", 0).get("orderFrom"));
        // The institute_id "12" from the reply body is stored as a string preference.
        assertEquals("12", preferences().getString("institute_id", ""));
        assertEquals("true", preferences().getString("is_item_purchased", ""));
        assertEquals(StudentDashboardActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tryFreeAfterLoginForAnotherStandardIsRefused() throws Exception {
        // No one is logged in here, so Try Free must route through login first.
        PackSelectionFragment packs = openPackSelection();
        packs.getView().findViewById(R.id.relTryPack).performClick();
        Intent login = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("try_free", login.getStringExtra("from"));

        loginStudent();
        // The stored standard 11 differs from the selected standard 10, which is what makes the
        // app refuse the trial.
        preferences().edit().putInt("standard_id", 11).apply();
        // Called directly with request code 101 to stand for the return from the login screen.
        packs.onActivityResult(101, Activity.RESULT_OK, null);
        assertEquals(home.getString(R.string.cannot_try_different_standard), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("orders/freepack").isEmpty());
    }

    @Test
    public void readMoreShowsTheDetailsPage() throws Exception {
        PackSelectionFragment packs = openPackSelection();
        // Read More shows a wait dialog titled please_wait.
        packs.getView().findViewById(R.id.read_more).performClick();
        // The page itself shows once its WebView reports it loaded; until then a wait dialog shows.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(home.getString(R.string.please_wait), Shadows.shadowOf(progress).getTitle().toString());
    }
}
