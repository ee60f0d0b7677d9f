/*
 * Base for the teacher-home and question-paper tests. It supplies a stored teacher login, canned
 * replies for common requests, and helpers that find views Robolectric gives no direct handle for.
 * Each test writes the login with loginTeacher, registers replies, opens the activity under test
 * and drives it. Popup menus are found by walking the window roots from the newest and taking the
 * first list whose items are menu items. Real spinner selection is switched on before each test
 * and off after it, so the spinner-driven flows behave as on a device without affecting other test
 * classes.
 */
package com.dalverix.studybuddy.teacher.assessment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalverix.studybuddy.AppTestSupport;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A logged-in teacher (user 7, type 10, institute 12) for the teacher-home and question-paper
 * job tests, and the views and replies those tests share.
 * A tall screen keeps every row of the short lists laid out.
 */
@Config(qualifiers = "w480dp-h1600dp")
abstract class PaperJobsSupport extends AppTestSupport {

    /**
     * The host under which replies for the question-paper endpoints are registered and requests
     * matched.
     */
    static final String PAPERS = "api.service.example";

    /** Spinners report a pick once, on layout, as on a device. */
    @Before
    public void realSpinnerSelection() {
        // The property is read by Robolectric's spinner shadow, so it must be set before any
        // activity with a spinner is built.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void clearSpinnerSelection() {
        // Cleared after every test because a system property outlives the test class.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    void loginTeacher() {
        // commit() writes at once, so an activity built right afterwards sees the login. Userid
        // "7" is the value the tests expect as created_by, updated_by and initiated_by in posted
        // forms.
        preferences().edit()
                .putString("is_login", "true")
                .putString("Userid", "7")
                .putString("Usertypeid", "10")
                .putString("institute_id", "12")
                .putInt("organizationSessionId", 3)
                .putString("session_id", "s-77")
                .putString("Shared_user_data", "{\"status\":true,\"data\":{\"id\":70,\"user_id\":7,\"first_name\":\"Asha\","
                        + "\"last_name\":\"Rao\",\"email\":\"asha@school.example\",\"phone\":\"9800012345\","
                        + "\"user_type_id\":10,\"instituteId\":12,\"instituteName\":\"Hill School\",\"main_status\":true}}")
                .commit();
    }

    /** The user status check passes; the licence detail that follows is refused by the stand-in. */
    void replyActiveTeacher() throws IOException {
        // Registered on the user-service host, not on PAPERS.
        reply("GET", "api.portal.example", "Institutes/getUser",
                "{\"status\":true,\"data\":{\"user_id\":7,\"status\":true,\"main_status\":true,\"is_deleted\":false}}");
    }

    /** The teacher's home with the assessment list opened from the drawer, as it shows the given papers. */
    TeacherDashboardActivity openAssessmentList(String papers) throws IOException {
        loginTeacher();
        reply("GET", PAPERS, "questionPaper/all", "{\"status\":true,\"data\":[" + papers + "]}");
        TeacherDashboardActivity home = Robolectric.buildActivity(TeacherDashboardActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_assessment));
        // The add button shows that the assessment screen is in place. The two requests show that
        // both the list fetch and the user check went out.
        waitUntil(() -> home.findViewById(R.id.add_assesment) != null && !requests("questionPaper/all").isEmpty()
                && !requests("Institutes/getUser").isEmpty());
        // With an empty paper list no row ever appears, so the second condition keeps the wait
        // from hanging.
        waitUntil(() -> ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildCount() > 0 || papers.isEmpty());
        return home;
    }

    /** Opens the row menu of the given list row. */
    static void openRowMenu(TeacherDashboardActivity home, int row) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The row must already be laid out, or the holder lookup returns null; the tall screen in
        // @Config keeps short lists fully laid out.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgMore).performClick();
    }

    /** The items the popup menu shown last offers, by title. */
    static List<String> popupItems() {
        ListAdapter adapter = popupList().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Popup menu adapters hold MenuItem objects, so each title is read from the item
            // rather than from a view.
            titles.add(String.valueOf(((MenuItem) adapter.getItem(i)).getTitle()));
        }
        return titles;
    }

    static void tapPopupItem(String title) {
        ListView list = popupList();
        int position = popupItems().indexOf(title);
        // The item is clicked through the list with a null view, which is enough to deliver the
        // click for that position.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        // Idling lets the click's handler and any dialog it opens run before the caller looks for
        // the result.
        waitUntil0();
    }

    private static ListView popupList() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Window roots are searched from last to first, so the most recently shown popup is found
        // before older windows.
        for (int i = names.length - 1; i >= 0; i--) {
            ListView found = findList(windows.getRootView(names[i]));
            if (found != null) {
                return found;
            }
        }
        // An AssertionError makes a missing menu fail the test with a clear message instead of a
        // null pointer later.
        throw new AssertionError("no popup menu shown");
    }

    private static ListView findList(View view) {
        // Only a list whose first adapter item is a MenuItem counts, which keeps ordinary lists in
        // the activity from matching.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null && ((ListView) view).getAdapter().getCount() > 0
                && ((ListView) view).getAdapter().getItem(0) instanceof MenuItem) {
            return (ListView) view;
        }
        // Depth-first search that returns the first match in child order, or null when the subtree
        // has none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitUntil0() {
        // Runs the main looper's queued work once, with no condition to wait for.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A reply used only when the request carries the given parameters ("k=v&k2=v2"). */
    void replyWhen(String method, String host, String path, String params, String json) throws IOException {
        // The file sits under data at method, then host, then path followed by "@", the parameters
        // and ".json". For example, GET with path "a/b" and params "k=v" gives
        // GET/host/a/b@k=v.json.
        Path file = data.resolve(method).resolve(host).resolve(path + "@" + params + ".json");
        Files.createDirectories(file.getParent());
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    /** The first shown view under root whose text is the given one (buttons bound by onClick have no id). */
    static View withText(View root, String text) {
        // contentEquals compares against any CharSequence, so styled text still matches. The
        // search is depth-first, returns the first match in child order, or null when nothing
        // matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
