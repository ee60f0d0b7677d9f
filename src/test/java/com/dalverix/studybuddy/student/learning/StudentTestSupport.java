/*
 * Gives the student learning tests a shared setup: course JSON shaped like the order lists, a
 * logged-in student written into preferences, and a way to start a screen while network replies
 * are held back. Tests call loginStudent before building a screen. They wrap a screen start in
 * beforeReplies when its menu must exist before any data arrives.
 */
package com.dalverix.studybuddy.student.learning;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.AppTestSupport;

import org.robolectric.Shadows;

import java.lang.reflect.Method;

/**
 * What the student learning tests share: a logged-in student with a bought course, and the
 * stand-in hosts the student screens call.
 */
public abstract class StudentTestSupport extends AppTestSupport {

    /**
     * These are the hosts the tests pass when registering replies and reading sent requests.
     * PORTAL carries the subject, quiz and discussion paths, and LEARNING carries the result
     * analytics paths.
     */
    static final String PORTAL = "api.studyportal.example";
    static final String LEARNING = "api.learning.example";

    /** A course as the order lists send it: package 8, "Physics", type 1 (paid) unless given. */
    static String course(int id, String name, int packageType) {
        // Only id, name and packageType vary, and name fills both the course and the subject name.
        // For example, course(8, "Physics", 1) gives a subject named Physics whose grade id and
        // standard id are both 10.
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"packageType\":{\"id\":" + packageType + ",\"name\":\"Pack\"},"
                + "\"totalMinutes\":40,\"totalPages\":12,\"totalQuestions\":30,\"validity\":{\"date\":\"2027-03-31 00:00:00\"},"
                + "\"standard\":{\"id\":10,\"name\":\"Standard 10\",\"board\":{\"id\":1,\"name\":\"State Board\"}},"
                + "\"grade\":{\"id\":10,\"name\":\"Grade 10\"},\"subject\":{\"id\":3,\"name\":\"" + name + "\"},"
                + "\"parent\":{\"id\":2,\"packageType\":{\"id\":1,\"name\":\"Pack\"}}}";
    }

    /** Prefs of a logged-in student (user 7) who has bought something. */
    void loginStudent() {
        // commit writes synchronously, so the screen built next reads these values at once. User
        // id 7 reappears in the request paths and forms the tests check.
        preferences().edit()
                .putString("is_login", "true")
                .putString("Userid", "7")
                .putString("Usertypeid", "4")
                .putString("institute_id", "12")
                .putInt("organizationSessionId", 3)
                .putString("session_id", "s-77")
                .putString("is_item_purchased", "true")
                .putString("Shared_user_data", "{\"status\":true,\"data\":{\"id\":70,\"user_id\":7,\"first_name\":\"ravi\","
                        + "\"last_name\":\"kumar\",\"email\":\"ravi@school.example\",\"phone\":\"9876543210\",\"gender\":\"M\","
                        + "\"date_of_birth\":{\"date\":\"2008-05-04 00:00:00\"},\"user_type_id\":4}}")
                .commit();
    }

    /**
     * Runs a screen's start with the app's request queue stopped, then lets the requests go: on a
     * device the first frame (which builds the options menu) comes before any network reply.
     */
    void beforeReplies(Runnable start) throws Exception {
        // The getter is found with getDeclaredMethod and made accessible so that it can be invoked
        // even if it is not public. This reaches the same queue the app's requests go through.
        Method getQueue = AppController.class.getDeclaredMethod("getRequestQueue");
        getQueue.setAccessible(true);
        RequestQueue queue = (RequestQueue) getQueue.invoke(AppController.getInstance());
        // A stopped Volley queue keeps new requests waiting. Idling the main looper then runs the
        // first frame and menu creation while no reply can arrive.
        queue.stop();
        try {
            start.run();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restarting in finally lets the held requests go out even if the start throws, so
            // later waits, and later tests, see a running queue.
            queue.start();
        }
    }
}
