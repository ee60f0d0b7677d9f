/*
 * Checks that the drawer's My Profile item puts the profile fragment into the evaluator home's
 * container and retitles the toolbar, while the session start icon and the timer stay hidden.
 * performIdentifierAction runs the item's action as a tap would, and idling the main looper lets
 * the fragment transaction finish before the assertions.
 */
package com.dalverix.studybuddy.evaluator;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.student.fragment.MyProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The drawer's My Profile item opens the profile screen inside the evaluator home (its own jobs
 * are tested with the student's screens).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFromDrawerTest extends EvaluatorTestSupport {

    @Test
    public void myProfileOpensTheProfileWithoutSessionControls() throws Exception {
        replyDashboard();
        EvaluatorNevigationActivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_myprofile_ev, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The fragment comes from the student package; only its placement inside the evaluator
        // home is checked here.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.lnrContainer) instanceof MyProfileFragment);
        assertEquals(home.getString(R.string.my_profile), home.titleText.getText().toString());
        assertEquals(View.GONE, home.startSessionIcon.getVisibility());
        assertEquals(View.GONE, home.timerText.getVisibility());
    }
}
