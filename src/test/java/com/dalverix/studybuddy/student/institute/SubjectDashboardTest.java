/*
 * Drives the subject detail dashboard under Robolectric against canned backend replies, then
 * checks what it shows and which requests it sent. Every test goes through open(), which logs in
 * the student, registers the subject dashboard replies and only then builds the activity. Replies
 * arrive asynchronously, so each check first polls with waitUntil on the rendered text or on the
 * recorded request count, and only then asserts.
 */
package com.dalverix.studybuddy.student.institute;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.AllErrorAnalyticsActivity;
import com.dalverix.studybuddy.student.activity.SubjectDetailDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A subject card's dashboard: groups, chapters with colour codes, the badge, the report card,
 * mark sheet, error analysis and assessments per chapter, the group filter and View more.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectDashboardTest extends InstituteTestSupport {

    /**
     * The replies must be registered before setup(), because setup() creates and starts the
     * activity and so fires its first requests.
     */
    private SubjectDetailDashboardActivity open() throws Exception {
        loginStudent();
        replySubjectDashboard();
        return Robolectric.buildActivity(SubjectDetailDashboardActivity.class, subjectIntent()).setup().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void subjectCardShowsChaptersAndTheirReports() throws Exception {
        SubjectDetailDashboardActivity dashboard = open();
        waitUntil(() -> screen(dashboard).contains("Unit Test 1") && screen(dashboard).contains("Silver Star")
                && screen(dashboard).contains("15.5"));
        String shown = screen(dashboard);
        assertTrue(shown, shown.contains("72.50%"));
        assertTrue(shown, shown.contains("Standard 8 (E)"));
        assertTrue(shown, shown.contains("Accuracy"));
        assertTrue(shown, shown.contains("20.0"));
        // errors and marks deducted over the first five rows
        assertTrue(shown, shown.contains("8.0") && shown.contains("6.0"));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.fab).getVisibility());
        // The chapter request carries each of the student's groups followed by a comma ("5,6,"),
        // the subject id 31 and the logged-in student's id 25.
        Map<String, String> chapters = (Map<String, String>) requests("getChaptersWithColorCodes").get(0).get("query");
        assertEquals("5,6,", chapters.get("groupId"));
        assertEquals("31", chapters.get("subject"));
        assertEquals("25", chapters.get("studentId"));

        // The chapter page: its number on the colour, its name and its own assessments.
        ViewPager pager = dashboard.findViewById(R.id.viewpager);
        // There are two pages: the all-chapters page at position 0 and one chapter. Moving to page
        // 1 makes that page fetch its own assessments, sent with chapterId 41.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        waitUntil(() -> screen(dashboard).contains("Algebra Quiz"));
        assertTrue(screen(dashboard).contains("Algebra"));
        Map<String, String> chapterQuery = (Map<String, String>) requests("getStudentGroupChapAssessment").get(0).get("query");
        assertEquals("41", chapterQuery.get("chapterId"));
    }

    @Test
    public void viewMoreOpensErrorAnalysisWithAllRowsSummed() throws Exception {
        SubjectDetailDashboardActivity dashboard = open();
        waitUntil(() -> screen(dashboard).contains("6.0"));
        View viewMore = dashboard.findViewById(R.id.view_more);
        assertEquals(View.VISIBLE, viewMore.getVisibility());
        viewMore.performClick();
        AllErrorAnalyticsActivity all = follow(dashboard);
        String shown = screen(all);
        assertTrue(shown, shown.contains("Sign slip"));
        // These totals sum every error row, so they exceed the 8.0 and 6.0 that the dashboard
        // shows for its first five rows.
        assertEquals("12.0", ((TextView) all.findViewById(R.id.txtTotalNoOfError)).getText().toString());
        assertEquals("9.0", ((TextView) all.findViewById(R.id.txtTotalMarksDeducted)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void groupFilterReloadsChaptersForOneGroup() throws Exception {
        SubjectDetailDashboardActivity dashboard = open();
        // Waiting for exactly one chapter request fixes the baseline, so the second request below
        // can only come from the filter.
        waitUntil(() -> requests("getChaptersWithColorCodes").size() == 1 && screen(dashboard).contains("Unit Test 1"));
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.menu1));
        // The popup lists All Groups first, then the group names in this order.
        assertEquals("[All Groups, Evening Batch, Morning Batch]", popupItems().toString());
        tapPopupItem("Morning Batch");
        waitUntil(() -> requests("getChaptersWithColorCodes").size() == 2);
        List<Map<String, Object>> sent = requests("getChaptersWithColorCodes");
        // Choosing one group sends only its id, 6, without the trailing comma used for the full
        // list.
        assertEquals("6", ((Map<String, String>) sent.get(1).get("query")).get("groupId"));
    }
}
