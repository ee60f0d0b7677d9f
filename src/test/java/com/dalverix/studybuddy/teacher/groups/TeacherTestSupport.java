package com.dalverix.studybuddy.teacher.groups;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.AppTestSupport;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import android.support.design.widget.NavigationView;

import java.util.Map;

/**
 * A signed-in teacher (user 7 of institute 12), as a teacher login leaves the preferences.
 */
public abstract class TeacherTestSupport extends AppTestSupport {

    protected static final String PORTAL = "api.portal.example";
    protected static final String BACKEND = "backend.example";
    protected static final String ANALYTICS = "api.school.example";

    protected void signInTeacher() {
        preferences().edit()
                .putString("is_login", "true")
                .putString("Userid", "7")
                .putString("Usertypeid", "10")
                .putString("institute_id", "12")
                .putInt("organizationSessionId", 3)
                .putString("session_id", "s-77")
                .putString("Shared_user_data", "{\"status\":true,\"data\":{\"id\":70,\"user_id\":7,\"first_name\":\"Asha\","
                        + "\"last_name\":\"Rao\",\"email\":\"asha@school.example\",\"user_type_id\":10,\"instituteId\":12,"
                        + "\"organizationSessionId\":3,\"sessionId\":\"s-77\"}}")
                .commit();
    }

    /** Lets a second pass, so the next tap is not taken for a double tap. */
    protected void pause() {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1100));
    }

    /** The institute's answer that the teacher is an active user; the licence check that follows is refused. */
    protected void activeTeacher() throws java.io.IOException {
        reply("GET", PORTAL, "Institutes/getUser",
                "{\"status\":true,\"data\":{\"main_status\":true,\"user_id\":7,\"status\":true,\"is_deleted\":false}}");
    }

    /** The stand-in's reply for a request that carries the given parameters (e.g. "chapterid=all"). */
    protected void replyWhere(String method, String host, String path, String params, String json) throws java.io.IOException {
        reply(method, host, path + "@" + params, json);
    }

    /** The teacher's home screen, as a signed-in start opens it. */
    protected TeacherDashboardActivity openTeacherHome() {
        return Robolectric.buildActivity(TeacherDashboardActivity.class).setup().get();
    }

    /** A drawer item of the teacher's home screen. */
    protected MenuItem menuItem(TeacherDashboardActivity home, int id) {
        NavigationView drawer = home.findViewById(com.dalverix.studybuddy.R.id.nav_view);
        return drawer.getMenu().findItem(id);
    }

    /** Taps the row that shows the given text, as a user taps a list or tree entry. */
    protected void clickText(View under, String text) {
        View found = findText(under, text);
        org.junit.Assert.assertNotNull("no \"" + text + "\" shown", found);
        while (found != null && !found.isClickable()) {
            found = (View) found.getParent();
        }
        found.performClick();
        idle();
    }

    /** Taps the entry with the given title in the popup menu shown last, as a user picks it. */
    @SuppressWarnings("unchecked")
    protected void clickPopupItem(String title) throws Exception {
        idle();
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        java.util.List<View> windows = (java.util.List<View>) views.get(instance);
        for (int w = windows.size() - 1; w >= 0; w--) {
            android.widget.ListView list = findList(windows.get(w));
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup entry " + title);
    }

    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected Map<String, String> query(Map<String, Object> request) {
        return (Map<String, String>) request.get("query");
    }

    @SuppressWarnings("unchecked")
    protected Map<String, String> form(Map<String, Object> request) {
        return (Map<String, String>) request.get("form");
    }
}
