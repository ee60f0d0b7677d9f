/*
 * Exercises the MHT-CET start screen opened for standard 57: the self-advancing intro pager, the
 * enrol request sent by Start, and the login detour for a logged-out user. A successful enrol is
 * seen through the purchase flag in preferences and the Home activity it opens. A refusal is seen
 * through the server's message shown as a toast.
 */
package com.dalverix.studybuddy.student.shop;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.activity.CetStartActivity;
import com.dalverix.studybuddy.student.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The MHT-CET landing page: the intro pager, the subjects, and Start.
 */
@RunWith(RobolectricTestRunner.class)
public class CetStartTest extends ShopTestSupport {

    /**
     * Every test opens the screen with the same extras, and 57 is the standard the enrol request
     * must carry.
     */
    private CetStartActivity open() {
        return Robolectric.buildActivity(CetStartActivity.class,
                new Intent().putExtra("standard_id", 57).putExtra("name", "MHT-CET").putExtra("board_id", 2)).setup().get();
    }

    @Test
    public void theIntroTurnsAndStartEnrolsAndOpensHome() throws Exception {
        loginStudent();
        reply("POST", "api.example", "standard/mhtcet", "{\"status\":true,\"message\":\"Enrolled\"}");
        CetStartActivity cet = open();
        String shown = screen(cet);
        assertTrue(shown, shown.contains("MHT-CET"));
        assertTrue(shown.contains("CHEMISTRY"));
        ViewPager intro = cet.findViewById(R.id.viewPager);
        // The pager reaches page 1 without any swipe, so the intro turns on its own.
        waitUntil(() -> intro.getCurrentItem() == 1);

        cet.findViewById(R.id.btnStart).performClick();
        waitUntil(() -> Shadows.shadowOf(cet).peekNextStartedActivity() != null);
        // Start posts the standard from the launch extras together with the logged-in student's
        // id.
        assertEquals("57", form("standard/mhtcet", 0).get("standard"));
        assertEquals("5", form("standard/mhtcet", 0).get("user"));
        assertEquals("true", preferences().getString("is_item_purchased", ""));
        assertEquals(HomeActivity.class.getName(), Shadows.shadowOf(cet).getNextStartedActivity().getComponent().getClassName());
        // After a successful enrol the screen finishes itself.
        assertTrue(cet.isFinishing());
    }

    @Test
    public void startAsksALoggedOutUserToLogInAndARefusalIsShown() throws Exception {
        reply("POST", "api.example", "standard/mhtcet", "{\"status\":false,\"message\":\"Already enrolled\"}");
        CetStartActivity cet = open();
        cet.findViewById(R.id.btnStart).performClick();
        // With no logged-in student, Start opens login for a result instead of enrolling, passing
        // the origin "cet" and the standard.
        ShadowActivity.IntentForResult login = Shadows.shadowOf(cet).getNextStartedActivityForResult();
        assertEquals(MainLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("cet", login.intent.getStringExtra("from"));
        assertEquals(57, login.intent.getIntExtra("standard_id", 0));
        // No enrol request goes out before login.
        assertTrue(requests("standard/mhtcet").isEmpty());

        loginStudent();
        // Delivering RESULT_OK after logging in makes the screen send the enrol request it
        // skipped.
        Shadows.shadowOf(cet).receiveResult(login.intent, android.app.Activity.RESULT_OK, null);
        waitUntil(() -> "Already enrolled".equals(ShadowToast.getTextOfLatestToast()));
        // A status false reply leaves the purchase flag unset.
        assertTrue(!"true".equals(preferences().getString("is_item_purchased", "")));
    }
}
