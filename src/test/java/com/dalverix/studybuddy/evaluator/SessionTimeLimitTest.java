/*
 * Checks the session time limit while the Robolectric main looper is paused and advanced by hand.
 * startSession begins a session whose available time the dashboard has set. The test then moves to
 * the subject list, so the limit must fire while another screen is in front. Advancing 29 minutes
 * starts nothing. The 30th minute shows the timeout toast and relaunches the evaluator home with
 * CLEAR_TASK, which opens on its dashboard.
 */
package com.dalverix.studybuddy.evaluator;

import android.content.Intent;
import android.os.Looper;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorSubjectListActivity;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorDashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The session time limit from the dashboard: when it runs out the timeout message shows and the
 * evaluator home opens afresh on its dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeLimitTest extends EvaluatorTestSupport {

    @Test
    public void theSessionEndsWhenItsTimeRunsOut() throws Exception {
        EvaluatorNevigationActivity home = startSession();
        // 1,800,000 ms is 30 minutes, the figure the timeout toast reports.
        assertEquals(1_800_000L, EvaluatorDashboardFragment.availableTimeMillis);
        // The evaluator goes on to the subjects; the limit keeps counting there.
        row(home.findViewById(R.id.recyclerview_institutelist), 0).performClick();
        EvaluatorSubjectListActivity subjects = follow(home);

        // Advancing 29 and then 1 minute shows that the limit does not fire early.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertNull(Shadows.shadowOf(home).peekNextStartedActivity());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        // The toast puts the limit in minutes between two message strings.
        assertEquals(home.getString(R.string.base_sesstion_timeout_msg1) + " 30 minutes "
                + home.getString(R.string.base_sesstion_timeout_msg2), ShadowToast.getTextOfLatestToast());
        Intent next = Shadows.shadowOf(home).peekNextStartedActivity();
        assertEquals(EvaluatorNevigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The static flag outlives the relaunch, so it is checked as false here.
        assertFalse(EvaluatorDashboardFragment.dashboardRefreshing);
        EvaluatorNevigationActivity fresh = follow(home);
        assertTrue(fresh.getSupportFragmentManager().findFragmentById(R.id.lnrContainer) instanceof EvaluatorDashboardFragment);
    }
}
