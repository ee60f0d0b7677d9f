/*
 * Drives the chapter weightage screen for paper 42 with canned replies. A logged-in teacher opens
 * the activity with the paper id as the "qid" extra, and the activity fetches the chapter-wise
 * marks for that id. The tests check three cases: a full reply fills an expandable list that keeps
 * one chapter open at a time, an empty data object shows the no-data text, and no reply at all
 * gives a toast with the list hidden.
 */
package com.dalverix.studybuddy.teacher.assessment;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.ChapterWiseWeightageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Chapter-wise weightage of a question paper, opened from the assessment menu with "qid".
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterWiseWeightageTest extends PaperJobsSupport {

    /**
     * The login preferences are written before the activity is built, so they are in place while
     * setup() runs it through create, start and resume; the id is sent as the string "42", which
     * the request paths below repeat.
     */
    private ChapterWiseWeightageActivity open() {
        loginTeacher();
        Intent intent = new Intent(context(), ChapterWiseWeightageActivity.class).putExtra("qid", "42");
        return Robolectric.buildActivity(ChapterWiseWeightageActivity.class, intent).setup().get();
    }

    @Test
    public void chaptersShowTheirMarksAndOneOpensAtATime() throws Exception {
        // The reply's figures agree with each other: Motion has 5×3 + 2×5 = 25 marks, which is
        // 25/40 = 62.5%, and Force has 3×5 = 15, which is 37.5%; together they make the 40 total.
        reply("GET", PAPERS, "QuestionPaper/chapterWiseMarksCount/questionPaperId/42",
                "{\"status\":true,\"data\":{\"total_marks\":\"40\",\"result_chapter_wise\":["
                        + "{\"chapter_no\":1,\"chapter_name\":\"Motion\",\"chapter_wise_total\":\"25\",\"chapter_wise_weightage\":\"62.5\","
                        + "\"counts\":[{\"marks\":\"5\",\"total_question\":\"3\"},{\"marks\":\"2\",\"total_question\":\"5\"}]},"
                        + "{\"chapter_no\":2,\"chapter_name\":\"Force\",\"chapter_wise_total\":\"15\",\"chapter_wise_weightage\":\"37.5\","
                        + "\"counts\":[{\"marks\":\"3\",\"total_question\":\"5\"}]}]}}");
        ChapterWiseWeightageActivity activity = open();
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        // The adapter is set only once the reply has been parsed, so waiting for it stands in for
        // waiting on the fetch.
        waitUntil(() -> list.getExpandableListAdapter() != null);
        // Exactly one request is expected, so a repeated fetch on setup would fail here.
        assertEquals(1, requests("chapterWiseMarksCount/questionPaperId/42").size());
        String shown = screen(activity);
        assertTrue(shown, shown.contains("Motion") && shown.contains("62.5") && shown.contains("Force") && shown.contains("37.5"));

        // Opening the second chapter must close the first, which makes the list an accordion.
        list.expandGroup(0);
        list.expandGroup(1);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
    }

    @Test
    public void paperWithoutChaptersShowsNoData() throws Exception {
        // The reply succeeds but has no chapter array at all, which the screen must treat the same
        // as an empty one.
        reply("GET", PAPERS, "QuestionPaper/chapterWiseMarksCount/questionPaperId/42", "{\"status\":true,\"data\":{}}");
        ChapterWiseWeightageActivity activity = open();
        // The request is awaited first so the no-data check below cannot pass on an initial empty
        // screen before the reply is handled.
        waitUntil(() -> !requests("chapterWiseMarksCount/questionPaperId/42").isEmpty());
        waitUntil(() -> screen(activity).contains(activity.getString(R.string.no_data_found)));
    }

    @Test
    public void serverRefusalIsShown() {
        // No reply is registered for the chapter path here, so the fetch fails. The activity must
        // then toast a message containing "No reply" and set the list to GONE.
        ChapterWiseWeightageActivity activity = open();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No reply"));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.expandableListView).getVisibility());
    }
}
