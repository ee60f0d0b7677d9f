/*
 * Checks the student analytics list and one student's chapter-by-chapter detail against canned
 * replies on the analytics host. The list keeps only students of the first row's group. Clicking a
 * row passes studentId as a string and groupId as an int to the detail screen. That screen fetches
 * the student's info, a colour code for its chapters, and one marksheet per pager page. replyWhere
 * picks a reply by a query fragment, so the overall page and the chapter page get different
 * marksheets from the same path.
 */
package com.dalverix.studybuddy.teacher.groups;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.StudentAnalyticsListActivty;
import com.dalverix.studybuddy.teacher.activity.StudentAssessmentDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Student analytics: the list of the teacher's students, and one student's detail with a page per
 * chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentAnalyticsTest extends TeacherTestSupport {

    @Test
    public void listShowsTheFirstGroupsStudentsAndOpensOnesChapters() throws Exception {
        // Two students in group 31 come first and one in group 32 comes last. The second student's
        // average is null.
        reply("GET", ANALYTICS, "TeacherSbPerformance/getStudentOfTeacher/instituteId/12/teacherId/7", "{\"status\":true,\"data\":["
                + row(41, "Ravi", 31, "Physics 8A", "78") + "," + row(42, "Meena", 31, "Physics 8A", null) + ","
                + row(43, "Kiran", 32, "Chemistry 9", "55") + "]}");
        reply("GET", ANALYTICS, "InstituteGroupStudentMap/getStudentInfo", "{\"status\":true,\"data\":{\"group_student\":{"
                + "\"student_id\":41,\"student_name\":\"Ravi\",\"standard\":\"8th\",\"subject\":\"Physics\"},\"groupWisePercentage\":78.5,"
                + "\"badgeDetail\":{\"name\":\"Achiever\"},\"chapters\":[{\"id\":501,\"name\":\"Motion\",\"number\":3}]}}");
        reply("GET", ANALYTICS, "chapter/getstudentChapterAvgColorcode", "{\"status\":true,\"data\":[{\"colorcode\":\"#22AA44\"}]}");
        // The overall page: obtained 6 + 7.5 = 13.5 out of 8 + 10 = 18.0. q_marks play no part in
        // either total.
        replyWhere("GET", ANALYTICS, "QuestionPaper/anlytics", "chapterid=all", "{\"status\":true,\"data\":{\"marksheet\":["
                + "{\"q_marks\":2,\"obtained_marks\":\"6\",\"max_marks\":\"8\"},{\"q_marks\":5,\"obtained_marks\":\"7.5\",\"max_marks\":\"10\"}]}}");
        // The chapter with id 501: obtained 2 shows as "2.0", its 3 errors as "3.0", and its
        // deducted marks as "1.5".
        replyWhere("GET", ANALYTICS, "QuestionPaper/anlytics", "chapterid=501", "{\"status\":true,\"data\":{\"marksheet\":["
                + "{\"q_marks\":2,\"obtained_marks\":\"2\",\"max_marks\":\"4\"}],\"errorAnalytics\":[{\"error_type\":\"Units\","
                + "\"noof_errors\":\"3\",\"marks_deducted\":\"1.5\"}]}}");
        signInTeacher();
        StudentAnalyticsListActivty list = Robolectric.buildActivity(StudentAnalyticsListActivty.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil(() -> visibleText(rows).contains("Meena"));
        assertTrue(visibleText(rows).contains("Ravi\nPhysics 8A\n78%"));
        // A null average shows as "-" instead of a percentage.
        assertTrue(visibleText(rows).contains("Meena\nPhysics 8A\n-"));
        assertFalse("only the first row's group is listed", visibleText(rows).contains("Kiran"));

        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.lnrMain).performClick();
        Intent open = Shadows.shadowOf(list).peekNextStartedActivity();
        // studentId travels as a String and groupId as an int, so each must be read with the
        // matching getter.
        assertEquals("41", open.getStringExtra("studentId"));
        assertEquals(31, open.getIntExtra("groupId", 0));

        StudentAssessmentDetailActivity detail = follow(list);
        waitUntil(() -> ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter() != null);
        Map<String, String> asked = query(requests("InstituteGroupStudentMap/getStudentInfo").get(0));
        assertEquals("31", asked.get("groupId"));
        assertEquals("41", asked.get("studentId"));
        // The colour-code request carries the chapter ids taken from the student info, here 501.
        assertTrue(String.valueOf(requests("getstudentChapterAvgColorcode").get(0).get("query")).contains("501"));
        assertEquals("Ravi", text(detail, R.id.txt_student_name));
        assertEquals("Achiever", text(detail, R.id.txtTag));
        assertEquals("78.5%", text(detail, R.id.txtPercentage));
        ViewPager pages = detail.findViewById(R.id.viewpager);
        // One page covers all chapters, plus one page per chapter: 1 + 1 = 2.
        assertEquals(2, pages.getAdapter().getCount());
        // The first page's totals appear only after its own marksheet reply, so the test waits for
        // the sum.
        waitUntil(() -> "13.5".equals(text(pages.getChildAt(0), R.id.txtTotalObtained)));
        assertEquals("18.0", text(pages.getChildAt(0), R.id.txtTotalOutOf));

        RecyclerView strip = detail.findViewById(R.id.tab);
        // Position 1 of the strip is the chapter, labelled with its number 3 rather than its id
        // 501.
        assertEquals("3", text(strip.getLayoutManager().findViewByPosition(1), R.id.txtNumber));
        // Tapping a strip entry moves the pager to the same position.
        strip.getLayoutManager().findViewByPosition(1).performClick();
        idle();
        assertEquals(1, pages.getCurrentItem());
        // The page is found by its content because a ViewPager's child order need not follow page
        // positions.
        View chapter = pageShowing(pages, "Motion");
        waitUntil(() -> "3.0".equals(text(chapter, R.id.txtTotalNoOfError)));
        assertEquals("2.0", text(chapter, R.id.txtTotalObtained));
        assertEquals("1.5", text(chapter, R.id.txtTotalMarksDeducted));
        assertTrue(visibleText(chapter).contains("Units"));
    }

    @Test
    public void refusedStudentInfoShowsTheMessage() throws Exception {
        reply("GET", ANALYTICS, "InstituteGroupStudentMap/getStudentInfo", "{\"status\":false,\"message\":\"Student left the group\"}");
        signInTeacher();
        StudentAssessmentDetailActivity detail = Robolectric.buildActivity(StudentAssessmentDetailActivity.class,
                new Intent().putExtra("studentId", "41").putExtra("groupId", 31)).setup().get();
        waitUntil(() -> "Student left the group".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.viewpager).getVisibility());
    }

    @Test
    public void emptyListShowsNoData() throws Exception {
        reply("GET", ANALYTICS, "TeacherSbPerformance/getStudentOfTeacher/instituteId/12/teacherId/7", "{\"status\":true,\"data\":[]}");
        signInTeacher();
        StudentAnalyticsListActivty list = Robolectric.buildActivity(StudentAnalyticsListActivty.class).setup().get();
        waitUntil(() -> list.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE);
        // findViewById on a view returns the view itself when its own id matches, so this reads
        // the text of txtEmpty.
        assertEquals(list.getString(R.string.no_data), text(list.findViewById(R.id.txtEmpty), R.id.txtEmpty));
    }

    /**
     * A missing average is written as a JSON null rather than the string "null", which drives the
     * "-" display.
     */
    private static String row(int id, String name, int groupId, String group, String average) {
        return "{\"user_id\":" + id + ",\"user_name\":\"" + name + "\",\"group_id\":" + groupId + ",\"group_name\":\"" + group
                + "\",\"total_tests\":\"4\",\"avg_result\":" + (average == null ? "null" : "\"" + average + "\"")
                + ",\"standard\":\"8th\",\"medium\":\"English\",\"board\":\"CBSE\"}";
    }

    private static View pageShowing(ViewPager pages, String text) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (visibleText(pages.getChildAt(i)).contains(text)) {
                return pages.getChildAt(i);
            }
        }
        // Fails with the text that was looked for, so a missing page is reported instead of
        // surfacing later as a null.
        throw new AssertionError("no page shows " + text);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View under, int id) {
        return ((TextView) under.findViewById(id)).getText().toString();
    }
}
