/*
 * Shared setup for the student institute screen tests, built on AppTestSupport's preferences,
 * reply files, request log and context. loginStudent writes the preferences a logged-in student
 * needs. The reply helpers fill canned responses for the home and subject dashboards, and
 * replyWhen stores one keyed by request parameters. The remaining helpers read the UI back:
 * popupItems and tapPopupItem find the last popup window's list, shownViews collects visible views
 * by id, and settle runs the main looper until the request count stops changing.
 */
package com.dalverix.studybuddy.student.institute;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalverix.studybuddy.AppTestSupport;
import com.dalverix.studybuddy.student.model.StudentSubjectList;
import com.google.gson.Gson;

import org.robolectric.Shadows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * What the student institute screen tests share: a logged-in student (user 25 of institute 12)
 * and replies narrowed by parameters.
 */
public abstract class InstituteTestSupport extends AppTestSupport {

    protected void loginStudent() {
        // User id 25 is what the screens send back, for example user_id in the question-paper
        // forms and in the answer-sheet upload. commit writes synchronously, so an activity built
        // right after reads these values.
        preferences().edit()
                .putString("is_login", "true")
                .putString("Userid", "25")
                .putString("Usertypeid", "4")
                .putString("institute_id", "12")
                .putInt("organizationSessionId", 3)
                .putString("session_id", "s-25")
                .putString("is_item_purchased", "true")
                .putString("Shared_user_data", "{\"status\":true,\"data\":{\"id\":25,\"user_id\":25,\"first_name\":\"Ravi\","
                        + "\"last_name\":\"Kale\",\"email\":\"ravi@school.example\",\"phone\":\"9800000000\","
                        + "\"user_type_id\":4,\"instituteName\":\"Sunrise School\"}}")
                .commit();
    }

    /** Writes a reply used only when the request carries the given parameters ("k=v&k2=v2"). */
    protected void replyWhen(String method, String host, String path, String params, String json) throws IOException {
        // The parameter string becomes part of the file name after "@". For example, method GET,
        // host h, path a/b and params id=5 give <data>/GET/h/a/b@id=5.json, and a path with
        // slashes adds folders.
        Path file = data.resolve(method).resolve(host).resolve(path + "@" + params + ".json");
        // The parent folders are created first so nested paths can be written. Files.write then
        // creates the file, or overwrites it if a reply was already stored there.
        Files.createDirectories(file.getParent());
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One standard holding one Mathematics subject. Its orders, packages and packages_type lists
     * carry the same ids (901, 77, 16) that subjectIntent and the question-paper tests use.
     */
    protected static final String SUBJECTS = "{\"status\":true,\"data\":[{\"standard_id\":8,\"standard_name\":\"Standard - 8\",\"subjects\":["
            + "{\"subjectname\":\"Mathematics\",\"subjectid\":\"31\",\"group_id\":5,\"total_test\":4,\"percentage\":72.5,"
            + "\"gained_marks\":29,\"total_marks\":40,\"orders\":[\"901\"],\"packages\":[\"77\"],\"packages_type\":[\"16\"]}]}]}";

    /** The student home's four lists: one standard, one subject, a recent and an upcoming test. */
    protected void replyDashboard() throws Exception {
        reply("GET", "api.learning.example", "InstituteGroup/subjectsWithDetails", SUBJECTS);
        reply("GET", "api.learning.example", "Assessment/studentOverAllPercent",
                "{\"status\":true,\"data\":[{\"standard_id\":8,\"standard_name\":\"Standard - 8\",\"percentage\":\"82.47\","
                        + "\"badgeDetail\":{\"title\":\"Gold Learner\",\"thumb\":\"https://cdn.example/gold.png\"}}]}");
        // The second recent test carries only its name, id and qpStatus 2, a sparse entry next to
        // the fully filled published one.
        reply("GET", "api.learning.example", "Assessment/getUserRecentTest",
                "{\"status\":true,\"data\":[{\"userRecentTests\":["
                        + "{\"q_name\":\"Unit Test 1\",\"q_paper_id\":301,\"group_id\":5,\"qpStatus\":7,\"marks\":25,\"marks_obtained\":\"20\","
                        + "\"action\":\"PUBLISHED RESULT\",\"subject\":\"Mathematics\",\"time_in_minutes\":45,\"assessment_id\":\"301\","
                        + "\"assessment_timeline_id\":3,\"qp_detail\":{\"id\":301}},"
                        + "{\"q_name\":\"Draft paper\",\"q_paper_id\":302,\"qpStatus\":2}]}]}");
        reply("GET", "api.learning.example", "assessment/getUserUpcomingTest",
                "{\"status\":true,\"data\":[{\"userUpcomingTests\":[{\"q_name\":\"Weekly Algebra\",\"q_paper_id\":310,"
                        + "\"subject\":\"Mathematics\",\"chapters\":\"Algebra\",\"start_date\":\"2026-12-20 10:00:00\"}]}]}");
    }

    /** The items of the popup menu shown last (support PopupMenu shows them in a popup window list). */
    protected List<String> popupItems() {
        // Each call reads the adapter afresh, so it reflects the popup shown at the time of the
        // call.
        ListView list = popupList();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf turns each adapter item into text, so tapPopupItem can match titles
            // with indexOf.
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    /** Taps the item with the given title in the popup menu shown last. */
    protected void tapPopupItem(String title) {
        ListView list = popupList();
        // indexOf gives -1 when the title is missing, and the assertion then reports the whole
        // item list.
        int position = popupItems().indexOf(title);
        assertTrue(title + " not in " + popupItems(), position >= 0);
        // The row view is built from the adapter and passed with its position as both position and
        // id. Idling afterwards runs whatever the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView popupList() {
        // Takes the most recent popup window from the context's shadow. A null window fails here
        // with a message rather than with a NullPointerException further on.
        PopupWindow window = Shadows.shadowOf(context()).getLatestPopupWindow();
        assertNotNull("no popup shown", window);
        // The list can sit anywhere inside the popup's content view, so it is found by a tree
        // search. The result is null when there is none.
        return find(window.getContentView(), ListView.class);
    }

    /**
     * Searches depth-first and pre-order: the view itself is checked before its children, and the
     * first match in child order wins. The result is null when no view of the type is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The views with the given id that are shown under a view, in layout order. */
    protected static List<View> shownViews(View view, int id) {
        List<View> found = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so nothing below an invisible or
        // gone parent is collected, even a visible child.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are visited in index order, so a parent comes before its descendants
                // and siblings keep their layout order.
                found.addAll(shownViews(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    /**
     * Six error types, each with an error count and a marks deduction, all given as strings.
     */
    protected static final String ERRORS = "{\"status\":true,\"data\":["
            + "{\"error_type\":\"Sign slip\",\"noof_errors\":\"2\",\"marks_deducted\":\"1.5\"},"
            + "{\"error_type\":\"Units\",\"noof_errors\":\"1\",\"marks_deducted\":\"1\"},"
            + "{\"error_type\":\"Copying\",\"noof_errors\":\"1\",\"marks_deducted\":\"0.5\"},"
            + "{\"error_type\":\"Steps\",\"noof_errors\":\"3\",\"marks_deducted\":\"2\"},"
            + "{\"error_type\":\"Graph\",\"noof_errors\":\"1\",\"marks_deducted\":\"1\"},"
            + "{\"error_type\":\"Reading\",\"noof_errors\":\"4\",\"marks_deducted\":\"3\"}]}";

    /** The subject dashboard's lists: two groups, one chapter, reports, errors and assessments. */
    protected void replySubjectDashboard() throws Exception {
        reply("GET", "api.learning.example", "InstituteGroup/getGroupInfo",
                "{\"status\":true,\"data\":[{\"groupid\":6,\"displayName\":\"Morning Batch\",\"standardid\":8,\"semesterid\":2,"
                        + "\"standard_name\":\"Standard 8\",\"group_status\":true},"
                        + "{\"groupid\":5,\"displayName\":\"Evening Batch\",\"standardid\":8,\"semesterid\":2,"
                        + "\"standard_name\":\"Standard 8 (E)\",\"group_status\":true}]}");
        reply("GET", "api.learning.example", "chapter/getChaptersWithColorCodes",
                "{\"status\":true,\"buttonDisplay\":true,\"data\":[{\"id\":41,\"name\":\"Algebra\",\"number\":1,"
                        + "\"assessments_flag\":true,\"chapterPercentDetail\":{\"avgPercent\":\"70\",\"colorcode\":\"#2E7D32\"}}]}");
        reply("GET", "api.learning.example", "UserBadgeDetails/detail", "{\"status\":true,\"data\":{\"title\":\"Silver Star\"}}");
        reply("GET", "api.learning.example", "Analytical/overallBreakUp",
                "{\"status\":true,\"data\":[{\"id\":1,\"name\":\"Accuracy\",\"score\":\"80\"}]}");
        reply("GET", "api.learning.example", "chapter/getStudentChapterMarksheet",
                "{\"status\":true,\"data\":[{\"obtained_marks\":\"8\",\"max_marks\":\"10\"},{\"obtained_marks\":\"7.5\",\"max_marks\":\"10\"}]}");
        reply("GET", "api.learning.example", "chapter/getStudentErrorAnalysis", ERRORS);
        reply("GET", "api.learning.example", "assessment/getStudentGroupAssessment",
                "{\"status\":true,\"data\":[{\"q_name\":\"Unit Test 1\",\"q_paper_id\":301,\"qpStatus\":7,\"action\":\"PUBLISHED RESULT\","
                        + "\"marks\":25,\"marks_obtained\":\"20\",\"qp_detail\":{\"id\":301}}]}");
        reply("GET", "api.learning.example", "assessment/studentChapterAvgPercentDetail",
                "{\"status\":true,\"data\":{\"thumb\":\"https://cdn.example/chapter-badge.png\"}}");
        reply("GET", "api.learning.example", "assessment/getStudentGroupChapAssessment",
                "{\"status\":true,\"data\":[{\"q_name\":\"Algebra Quiz\",\"q_paper_id\":305,\"qpStatus\":5,\"qp_detail\":{\"id\":305}}]}");
    }

    /** What the home's subject card sends to the subject dashboard. */
    protected Intent subjectIntent() {
        // Parsed through Gson from JSON, so the subject is built the same way the home list parses
        // one. Its ids and percentage match the entry in SUBJECTS.
        StudentSubjectList.Subjects subject = new Gson().fromJson(
                "{\"subjectname\":\"Mathematics\",\"subjectid\":\"31\",\"percentage\":72.5,\"packages\":[\"77\"],"
                        + "\"packages_type\":[\"16\"],\"orders\":[\"901\"]}", StudentSubjectList.Subjects.class);
        // Standard id 8 matches the standard in SUBJECTS.
        return new Intent().putExtra("data", subject).putExtra("standardId", 8);
    }

    /** Runs the app until no request has gone out for a while and the main looper is idle. */
    protected void settle() {
        int sent;
        // Each round notes the request count, runs the looper, sleeps so background calls can
        // land, then drains the main looper. The loop ends only after a whole round sends no new
        // request, and it keeps going while requests keep arriving.
        do {
            sent = server.requests().size();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion error, so the test fails instead of going on
                // half-settled.
                throw new AssertionError(e);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } while (sent != server.requests().size());
    }
}
