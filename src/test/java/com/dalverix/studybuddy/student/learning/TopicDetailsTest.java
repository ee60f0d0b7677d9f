/*
 * Opens the content screen for chapter 4 in package 8 and checks its video, note and test tabs,
 * its filter menu and its bookmark button. open gives answers for the details request, bookmark
 * add and bookmark delete. It then starts the activity inside beforeReplies and waits for the two
 * video rows of the default tab, so every test begins from that state. Row taps are checked
 * through the intent the activity starts next. Bookmark taps are checked through the forms the
 * server received and a repeated details request.
 */
package com.dalverix.studybuddy.student.learning;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.InstructionActivity;
import com.dalverix.studybuddy.student.activity.PdfViewActivity;
import com.dalverix.studybuddy.student.activity.TestAnalyticsActivity;
import com.dalverix.studybuddy.student.activity.TopicDatailsActivity;
import com.dalverix.studybuddy.student.activity.VideoPlayActivity;
import com.dalverix.studybuddy.student.model.Chapter_data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A chapter's content: videos, notes and tests, the filter menu and the bookmark toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailsTest extends StudentTestSupport {

    private TopicDatailsActivity open() throws Exception {
        loginStudent();
        // Video 21 is watched and has no bookmark (is_bookmarked 0), while video 22 is unwatched
        // and holds bookmark 55, the id a delete must send. Quiz 61 is new, and quiz 62 is
        // completed with result 91 given as a string.
        reply("GET", PORTAL, "topic/details/id/4/packageId/8/userId/7", "{\"status\":true,\"data\":{\"id\":4,\"name\":\"Motion\",\"number\":1,"
                + "\"package\":{\"id\":8,\"name\":\"Physics\",\"packageType\":{\"id\":1}},"
                + "\"videos\":[{\"id\":21,\"name\":\"Speed\",\"duration\":300,\"is_watched\":1,\"is_bookmarked\":0,\"number\":\"1\"},"
                + "{\"id\":22,\"name\":\"Velocity\",\"duration\":240,\"is_watched\":0,\"is_bookmarked\":55,\"number\":\"2\"}],"
                + "\"notes\":[{\"id\":41,\"name\":\"Motion notes\",\"pages\":6,\"chapter_id\":4}],"
                + "\"quizzes\":{\"all\":[{\"id\":61,\"name\":\"Motion quiz\",\"duration\":600,\"quiz_status\":\"new\",\"total_question\":10},"
                + "{\"id\":62,\"name\":\"Speed quiz\",\"duration\":600,\"quiz_status\":\"completed\",\"result_id\":\"91\",\"total_question\":10}]}}}");
        reply("POST", PORTAL, "bookmark/add", "{\"status\":true,\"message\":\"Bookmarked\"}");
        reply("DELETE", PORTAL, "bookmark/delete", "{\"status\":true,\"message\":\"Bookmark removed\"}");
        // Only id and name are set on the chapter. The details path is built from that id 4, the
        // package_id extra 8 and the 7 after userId.
        Chapter_data.Data chapter = new Chapter_data.Data();
        chapter.id = 4;
        chapter.name = "Motion";
        Intent intent = new Intent(context(), TopicDatailsActivity.class).putExtra("topic_data", chapter).putExtra("package_id", 8);
        ActivityController<TopicDatailsActivity> controller = Robolectric.buildActivity(TopicDatailsActivity.class, intent);
        beforeReplies(controller::setup);
        TopicDatailsActivity topic = controller.get();
        RecyclerView list = topic.findViewById(R.id.recyclerView_chapters);
        // Two rows mean the video list has arrived, and the tests index rows 0 and 1 on that
        // basis.
        waitUntil(() -> list.getChildCount() == 2);
        return topic;
    }

    @Test
    public void videoOpensThePlayerAndTheFilterShowsUnwatchedOnly() throws Exception {
        TopicDatailsActivity topic = open();
        RecyclerView list = topic.findViewById(R.id.recyclerView_chapters);
        assertTrue(visibleText(list).contains("Velocity"));
        // The count is compared loosely: punctuation is stripped and only the leading digits are
        // kept. So the text must start with 2, whatever words follow it.
        assertEquals("2 Videos", ((TextView) topic.findViewById(R.id.txtVideos)).getText().toString().replaceAll("[^0-9A-Za-z ]", "").trim()
                .replaceAll("^(\\d+).*", "$1") + " Videos");

        // Tapping the second row starts the player on video 22 at list position 1. package_id goes
        // out as the string 8, though it came in as an int.
        list.getChildAt(1).findViewById(R.id.lnrMain).performClick();
        Intent play = Shadows.shadowOf(topic).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(22, play.getIntExtra("video_id", 0));
        assertEquals(1, play.getIntExtra("video_pos", -1));
        assertEquals("8", play.getStringExtra("package_id"));

        // The menu item carries both an id and the unwatched title. After it is chosen, only video
        // 22, the one with is_watched 0, remains.
        RoboMenuItem unwatched = new RoboMenuItem(1);
        unwatched.setTitle(topic.getString(R.string.menu_video_unwatched));
        topic.onOptionsItemSelected(unwatched);
        waitUntil(() -> list.getChildCount() == 1);
        assertTrue(visibleText(list).contains("Velocity"));
        assertFalse(visibleText(list).contains("Speed"));
    }

    @Test
    public void bookmarkToggleAddsOrDeletes() throws Exception {
        TopicDatailsActivity topic = open();
        RecyclerView list = topic.findViewById(R.id.recyclerView_chapters);
        // Row 0 is video 21, which has no bookmark, so the tap adds one. The form sends refType V
        // with the video, package and chapter ids as strings.
        list.getChildAt(0).findViewById(R.id.btnBookmark).performClick();
        // The details load again after the bookmark call, so a second details request marks the
        // add as done.
        waitUntil(() -> requests("topic/details/id/4/packageId/8/userId/7").size() == 2);
        Map<?, ?> added = (Map<?, ?>) requests("bookmark/add").get(0).get("form");
        assertEquals("21", added.get("refid"));
        assertEquals("V", added.get("refType"));
        assertEquals("8", added.get("pid"));
        assertEquals("4", added.get("cid"));

        // Row 1 already holds bookmark 55, so the same button deletes it by that id, and the
        // details load a third time.
        list.getChildAt(1).findViewById(R.id.btnBookmark).performClick();
        waitUntil(() -> requests("topic/details/id/4/packageId/8/userId/7").size() == 3);
        assertEquals("55", String.valueOf(((Map<?, ?>) requests("bookmark/delete").get(0).get("form")).get("bookmarkid")));
    }

    @Test
    public void noteOpensTheViewerAndTestsOpenOrShowTheirResult() throws Exception {
        TopicDatailsActivity topic = open();
        RecyclerView list = topic.findViewById(R.id.recyclerView_chapters);
        // The notes tab refills the same list with note rows.
        topic.findViewById(R.id.lnrNotes).performClick();
        waitUntil(() -> visibleText(list).contains("Motion notes"));
        list.getChildAt(0).findViewById(R.id.txtStudioNow).performClick();
        Intent note = Shadows.shadowOf(topic).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(41, note.getIntExtra("note_id", 0));

        topic.findViewById(R.id.lnrTests).performClick();
        waitUntil(() -> visibleText(list).contains("Speed quiz"));
        // A quiz with status new opens the instructions, passing its id 61 and duration 600.
        list.getChildAt(0).findViewById(R.id.btnStart).performClick();
        Intent test = Shadows.shadowOf(topic).getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(61, test.getIntExtra("test_id", 0));
        assertEquals(600, test.getIntExtra("duration", 0));
        // A completed quiz opens its result instead, and the string result_id 91 is passed on as
        // an int.
        list.getChildAt(1).findViewById(R.id.btnStart).performClick();
        Intent result = Shadows.shadowOf(topic).getNextStartedActivity();
        assertEquals(TestAnalyticsActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(91, result.getIntExtra("result_id", 0));

        // Neither quiz carries a bookmark, so the bookmarked filter leaves the tests tab empty and
        // shows its empty-state text.
        RoboMenuItem bookmarked = new RoboMenuItem(2);
        bookmarked.setTitle(topic.getString(R.string.menu_bookmarked));
        topic.onOptionsItemSelected(bookmarked);
        assertEquals(View.VISIBLE, topic.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(topic.getString(R.string.no_bookmarked_tests), ((TextView) topic.findViewById(R.id.txtEmpty)).getText().toString());
    }
}
