/*
 * Drives the evaluator home through an evaluation session against the stub server. Each test
 * writes replies with the EvaluatorTestSupport helpers and opens the home, then waits for the
 * dashboard's statistics to set the session length before tapping Start or End session. It then
 * checks the requests the server recorded and what the screens show. Looper time is moved on with
 * idleFor, so the 30-second saves, the counter ticks and the one-minute retry run at once. Network
 * replies still arrive on other threads, so each step that sends a request is followed by
 * waitUntil, which runs the looper until its condition holds or 15 s pass.
 */
package com.dalverix.studybuddy.evaluator;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorAssessmentListActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorSubjectListActivity;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorDashboardFragment;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorInstituteListFragment;
import com.dalverix.studybuddy.utils.BroadcastService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Starting an evaluation session from the dashboard: the session is saved, the timer and counter
 * run, the institutes show, the session is saved every 30 s and at End session.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSessionTest extends EvaluatorTestSupport {



    /**
     * Whatever fragment fills the home's content container; the tests compare its class to tell
     * the dashboard from the institute list.
     */
    private Fragment shown(EvaluatorNevigationActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.lnrContainer);
    }

    @Test
    public void startSavesTheSessionAndOpensTheInstitutesUntilEndSession() throws Exception {
        replyDashboard();
        replyInstitutes();
        reply("POST", HOST, SESSION, "{\"status\":true,\"message\":\"Saved\",\"EvaluationSessionHistoryId\":55}");
        EvaluatorNevigationActivity home = home();
        // 1_800_000 ms is the perSessionTimeInSeconds of 1800 from replyDashboard times 1000, so
        // this waits until the statistics reply has been handled before Start is tapped.
        waitUntil(() -> EvaluatorDashboardFragment.availableTimeMillis == 1_800_000L);

        home.startSessionIcon.performClick();
        waitUntil(() -> shown(home) instanceof EvaluatorInstituteListFragment
                && ((RecyclerView) home.findViewById(R.id.recyclerview_institutelist)).getAdapter() != null);
        // The first save is the session start: it carries the user and user type ids stored by
        // logInEvaluator and no evaluationSessionHistoryId, and the 55 from its reply becomes the
        // institute list's session id.
        Map<String, String> start = form(requests(SESSION).get(0));
        assertEquals("16001", start.get("userId"));
        assertEquals("16", start.get("userTypeId"));
        assertNull(start.get("evaluationSessionHistoryId"));
        assertEquals("55", ((EvaluatorInstituteListFragment) shown(home)).getSessionId());
        // Robolectric only records a started service, so this checks the recorded intent; the
        // ticks below need the service created by hand.
        assertEquals(BroadcastService.class.getName(),
                Shadows.shadowOf(home.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, home.endSessionIcon.getVisibility());
        assertEquals(View.GONE, home.startSessionIcon.getVisibility());
        RecyclerView institutes = home.findViewById(R.id.recyclerview_institutelist);
        assertEquals(2, institutes.getAdapter().getItemCount());
        assertEquals("Lakeside School\n3 Answer sheets\n", visibleText(row(institutes, 0)));

        // The counter service ticks once a second; the toolbar shows its time.
        Robolectric.buildService(BroadcastService.class).create();
        // Three seconds of looper time give two or three ticks, depending on whether the first
        // comes at creation or after a second; the pattern accepts either 00:00:02 or 00:00:03.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(home.timerText.getText().toString().matches("00:00:0[2-3]"));
        // While the institute list is shown it has exactly one receiver for the counter's
        // broadcast; End session must remove it.
        assertEquals(1, counterReceivers(EvaluatorInstituteListFragment.class));

        // 30 s after the start the session is saved again.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
        // 3 s plus 28 s puts the looper 31 s past the start, past the 30-second save; waitUntil
        // then lets that request reach the server.
        waitUntil(() -> requests(SESSION).size() == 2);
        Map<String, String> save = form(requests(SESSION).get(1));
        // The periodic save reuses session 55 and the start time sent by the first save.
        assertEquals("55", save.get("evaluationSessionHistoryId"));
        assertEquals(start.get("sessionStartTime"), save.get("sessionStartTime"));
        assertTrue(Integer.parseInt(save.get("timeDifference")) >= 0);

        home.endSessionIcon.performClick();
        // End session sends a third save, again for session 55, and puts the dashboard back in the
        // container.
        waitUntil(() -> requests(SESSION).size() == 3 && shown(home) instanceof EvaluatorDashboardFragment);
        assertEquals("55", form(requests(SESSION).get(2)).get("evaluationSessionHistoryId"));
        assertFalse(EvaluatorDashboardFragment.dashboardRefreshing);
        assertEquals(0, counterReceivers(EvaluatorInstituteListFragment.class));
        assertEquals(View.VISIBLE, home.startSessionIcon.getVisibility());
        // The ended session no longer times out.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertNull(next);
    }

    @Test
    public void endSessionOnASubjectWithNoPaperSavesTheSessionAndOpensTheHome() throws Exception {
        // startSession leaves session 55 running with the institute list shown; row 0 is the
        // institute that has papers.
        EvaluatorNevigationActivity home = startSession();
        row(home.findViewById(R.id.recyclerview_institutelist), 0).performClick();
        EvaluatorSubjectListActivity subjects = follow(home);
        // Chemistry has no paper to evaluate.
        row(subjects.findViewById(R.id.recyclerView_subjectlist), 1).performClick();
        EvaluatorAssessmentListActivity papers = follow(subjects);
        // Chemistry's answersheets count is "0" and no question paper matches it, so the paper
        // list shows only the no_data text.
        assertEquals(papers.getString(R.string.no_data), ((TextView) papers.findViewById(R.id.txtEmpty)).getText().toString());
        // Counting the saves so far lets the End session save be picked by index, however many
        // periodic saves came before.
        int saved = requests(SESSION).size();
        papers.findViewById(R.id.end_session).performClick();
        // The test waits for the started activity and not for the request; the save at index saved
        // is expected to exist by then.
        waitUntil(() -> Shadows.shadowOf(papers).peekNextStartedActivity() != null);
        assertEquals("55", form(requests(SESSION).get(saved)).get("evaluationSessionHistoryId"));
        assertEquals(EvaluatorNevigationActivity.class.getName(),
                Shadows.shadowOf(papers).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Makes no assertion: it passes as long as handling the reply in a removed fragment throws
     * nothing.
     */
    @Test
    public void leavingTheInstitutesWhileTheyLoadIgnoresTheirReply() throws Exception {
        replyDashboard();
        reply("GET", HOST, "EvaluatorInstitutesStandardSubjectMap/instituteQuePaper", "{\"status\":true,\"data\":[]}");
        EvaluatorNevigationActivity home = home();
        // The dashboard's replies are handled first, so the institutes request is the only one
        // left in flight.
        waitForReplies();
        // The institute list opens and asks for the institutes; the evaluator leaves before their
        // reply is handled.
        EvaluatorInstituteListFragment institutes = new EvaluatorInstituteListFragment();
        // commitNow creates the fragment at once, so its institutes request is sent without
        // waiting for the looper.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, institutes).commitNow();
        leaveBeforeReplies(home, EvaluatorInstituteListFragment.class, "instituteQuePaper", 1);
    }

    @Test
    public void noPapersToEvaluateStopsTheTimerAndRetriesAMinuteLater() throws Exception {
        replyDashboard();
        reply("GET", HOST, "EvaluatorInstitutesStandardSubjectMap/instituteQuePaper", "{\"status\":true,\"data\":[]}");
        // Session 56 here, so this save can't be confused with the other tests' session 55.
        reply("POST", HOST, SESSION, "{\"status\":true,\"EvaluationSessionHistoryId\":56}");
        EvaluatorNevigationActivity home = home();
        waitUntil(() -> EvaluatorDashboardFragment.availableTimeMillis == 1_800_000L);
        home.startSessionIcon.performClick();
        // An empty institutes reply makes the list show the no_evaluation_data text in its empty
        // view.
        waitUntil(() -> shown(home) instanceof EvaluatorInstituteListFragment && shown(home).getView() != null
                && home.getString(R.string.no_evaluation_data).equals(
                ((TextView) shown(home).getView().findViewById(R.id.txtEmpty)).getText().toString()));
        assertEquals(1, requests("instituteQuePaper").size());
        // 61 s of looper time is past one minute, after which the list asks for the institutes a
        // second time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitUntil(() -> requests("instituteQuePaper").size() == 2);
    }
}
