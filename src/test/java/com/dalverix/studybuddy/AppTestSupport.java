package com.dalverix.studybuddy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.RequestQueue;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorDashboardFragment;
import com.dalverix.studybuddy.utils.AppConstants;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * What the app's screen tests share: the stand-in backend on a free port with data the test
 * writes, the app pointed at it, the preference file, and ways to follow the app from screen to
 * screen and read what it shows.
 */
public abstract class AppTestSupport {

    protected StubServer server;
    protected Path data;

    @Before
    public void startServer() throws Exception {
        data = Files.createTempDirectory("studybuddy-data");
        server = new StubServer();
        int port = server.start(0, data);
        System.setProperty("studybuddy.server", "http://127.0.0.1:" + port);
        // ApiClient keeps the first context it is given; each test starts with its own app.
        Field instance = ApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The app keeps some state in static fields, which outlive one test's app.
        if (BaseActivity.sessionTimer != null) {
            BaseActivity.sessionTimer.cancel();
            BaseActivity.sessionTimer = null;
        }
        BaseActivity.loggedInUserId = null;
        BaseActivity.serverTimeOffset = 0;
        AppConstants.forceLogoutActive = false;
        AppConstants.isActive = false;
        AppUtility.cachedText = "";
        EvaluatorDashboardFragment.dashboardRefreshing = false;
        // AppUtility ignores a tap within a second of the last one; each test starts with no last tap.
        Field lastClickTime = AppUtility.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.set(null, -100000L);
    }

    @After
    public void stopServer() throws Exception {
        // Replies still on their way must not reach the next test's screens.
        Field queue = AppController.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        RequestQueue requests = (RequestQueue) queue.get(AppController.getInstance());
        if (requests != null) {
            requests.cancelAll(request -> true);
            requests.stop();
        }
        server.stop();
        System.clearProperty("studybuddy.server");
    }

    protected Application context() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences preferences() {
        return context().getSharedPreferences(context().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /** Writes the stand-in's reply for one method, host and path (name as StubServer reads it). */
    protected void reply(String method, String host, String path, String json) throws IOException {
        Path file = data.resolve(method).resolve(host).resolve(path + ".json");
        Files.createDirectories(file.getParent());
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    /** The requests the stand-in received for a path ending in the given text. */
    protected List<Map<String, Object>> requests(String pathEnd) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> request : server.requests()) {
            if (String.valueOf(request.get("path")).endsWith(pathEnd)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive from the network. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until every request the app has queued is answered and handled. */
    protected void waitForReplies() throws Exception {
        Field queue = AppController.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> pending = (Set<?>) current.get(queue.get(AppController.getInstance()));
        // Pending fragment transactions run first, so the requests they start are queued.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> {
            synchronized (pending) {
                return pending.isEmpty();
            }
        });
    }

    /**
     * Once the stand-in has received count requests for the path, removes the host's fragments of
     * the given type without running the main looper, then handles the replies: they reach a
     * detached fragment, as when the user leaves while a load is on its way.
     */
    protected void leaveBeforeReplies(FragmentActivity host, Class<? extends Fragment> type, String pathEnd, int count) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (requests(pathEnd).size() < count) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            }
        }
        waitForReplies();
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text a user sees under a view: every shown TextView's text, one per line. */
    protected static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                text.append(textView.getText()).append('\n');
            } else if (textView.getHint() != null) {
                text.append('[').append(textView.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /** The first shown view under view, depth-first, whose text is exactly the given text, or null. */
    protected static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String screen(Activity activity) {
        return visibleText(activity.getWindow().getDecorView());
    }
}
