/*
 * Opens an assessment's details from the only row of the teacher's assessment list and checks the
 * dialog built from the QuestionPaper/info reply. The first tab shows the detail fields and the
 * Timeline tab shows the status dates; OK closes the dialog, and a reply without timeline data
 * gives a toast and no dialog. openDetails stubs an active teacher and the info reply, opens a
 * one-row list for paper 41, taps the row menu's Details item, and returns once the info request
 * has been sent.
 */
package com.dalverix.studybuddy.teacher.assessment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.TeacherDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * An assessment's details (row menu "Details"): the Detail and Timeline tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AssessmentDetailsTest extends PaperJobsSupport {

    private TeacherDashboardActivity openDetails(String info) throws Exception {
        replyActiveTeacher();
        reply("GET", PAPERS, "QuestionPaper/info", info);
        TeacherDashboardActivity home = openAssessmentList(
                "{\"id\":41,\"name\":\"Unit test 1\",\"exam_type\":\"Default\",\"marks\":\"20\",\"status\":\"Scheduled\",\"status_id\":4}");
        openRowMenu(home, 0);
        tapPopupItem(home.getString(R.string.details));
        // Returning only after the request is recorded means the tests can read its query without
        // racing the tap.
        waitUntil(() -> !requests("QuestionPaper/info").isEmpty());
        return home;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void detailAndTimelineTabsShowThePaper() throws Exception {
        TeacherDashboardActivity home = openDetails("{\"status\":true,\"data\":{\"id\":41,\"name\":\"Unit test 1\",\"marks\":20,\"examType\":1,"
                + "\"questionPaperType\":{\"name\":\"Objective\"},\"chapters\":[{\"number\":3},{\"number\":1}],"
                + "\"groupStudents\":[{\"group\":{\"display_name\":\"7-A\"},\"students\":[{},{},{}]},{\"group\":{\"display_name\":\"7-B\"},\"students\":[{},{}]}],"
                + "\"availableFrom\":\"2026-12-20 10:00:00\",\"availableTo\":\"2026-12-20 11:00:00\","
                + "\"all_dates\":[{\"statusId\":1,\"createdDate\":{\"date\":\"2026-12-10 09:00:00\"}},"
                + "{\"statusId\":4,\"createdDate\":{\"date\":\"2026-12-12 09:30:00\"}}]}}");
        // The details dialog is a fragment tagged "dialog" that is added only after the reply
        // arrives.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        // The group names are joined with ", ", and waiting for that text ensures the reply has
        // been bound to the views before any field is read.
        waitUntil(() -> dialog.getView() != null && visibleText(dialog.getView()).contains("7-A, 7-B"));
        assertEquals("41", ((Map<String, String>) requests("QuestionPaper/info").get(0).get("query")).get("id"));
        View detail = dialog.getView();
        assertEquals("Unit test 1", text(detail, R.id.txtName));
        // Chapters come in the reply as 3 then 1 and are shown as "1,3", sorted and joined by a
        // comma with no space.
        assertEquals("1,3", text(detail, R.id.txtChapters));
        assertEquals("20", text(detail, R.id.txtMarks));
        assertEquals("Objective", text(detail, R.id.txtType));
        // Members counts the students across all groups: 3 in 7-A plus 2 in 7-B gives 5.
        assertEquals("5", text(detail, R.id.txtMembers));

        ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(1).select();
        // The timeline views exist only after tab 1 has been selected, so the test waits until
        // txtOrdered can be found.
        waitUntil(() -> detail.findViewById(R.id.txtOrdered) != null);
        // The createdDate of the statusId 1 entry fills Ordered and the one for statusId 4 fills
        // Scheduled, in the form "hh:mm AM, dd MMM yyyy".
        assertEquals("09:00 AM, 10 Dec 2026", text(detail, R.id.txtOrdered));
        assertEquals("09:30 AM, 12 Dec 2026", text(detail, R.id.txtScheduled));
        // Schedule start is taken from availableFrom, not from all_dates.
        assertEquals("10:00 AM, 20 Dec 2026", text(detail, R.id.txtScheduleStart));
        // Steps with no matching all_dates entry show "Pending".
        assertEquals("Pending", text(detail, R.id.txtGenerated));
        assertEquals("Pending", text(detail, R.id.txtCompleted));

        detail.findViewById(R.id.btnOk).performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") == null);
    }

    @Test
    public void detailWithoutTimelineShowsNoData() throws Exception {
        // This reply has only an id and a name, with no all_dates, and the test expects a no-data
        // toast instead of a dialog.
        TeacherDashboardActivity home = openDetails("{\"status\":true,\"data\":{\"id\":41,\"name\":\"Unit test 1\"}}");
        waitUntil(() -> home.getString(R.string.no_data_found).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /**
     * Fails with a cast error if the id is not a TextView, and with a null error if the id is
     * absent from root.
     */
    private static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
