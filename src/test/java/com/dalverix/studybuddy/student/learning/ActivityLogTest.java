/*
 * Checks the activity log list and the last-activity screen against canned portal replies.
 * lastActivity() registers the whole chain the screen walks. myactivity names the last video and
 * test as URL-encoded JSON references; topic details give the chapter's videos and quiz progress
 * gives the test; contentUsage/search gives usage for each. It returns once both usage requests
 * have gone out and the topic is shown. The result id passed in decides whether the test is
 * offered for resuming ("0") or as evaluated.
 */
package com.dalverix.studybuddy.student.learning;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.customviews.InvertedTextProgressbar;
import com.dalverix.studybuddy.student.activity.InstructionActivity;
import com.dalverix.studybuddy.student.activity.LastActivityActivity;
import com.dalverix.studybuddy.student.activity.MyActivityActivity;
import com.dalverix.studybuddy.student.activity.TestAnalyticsActivity;
import com.dalverix.studybuddy.student.activity.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The student's activity log, and the last activity: the last video with its watched share, next
 * and previous, and the last test to resume or to see evaluated.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogTest extends StudentTestSupport {

    @Test
    public void activityLogListsWhatWasDone() throws Exception {
        loginStudent();
        reply("GET", PORTAL, "log/useractivity", "{\"status\":true,\"data\":[{\"source\":{\"S\":\"Mobile\"},"
                + "\"accesstime\":{\"S\":\"1765760400\"},\"event\":{\"S\":\"Video\"}},{\"source\":{\"S\":\"Web\"},"
                + "\"accesstime\":{\"S\":\"1765764000\"},\"event\":{\"S\":\"Note\"}}]}");
        MyActivityActivity log = Robolectric.buildActivity(MyActivityActivity.class).setup().get();
        RecyclerView list = log.findViewById(R.id.recyclerView);
        // Waits until both rows are bound before reading their text; each row shows its source and
        // event.
        waitUntil(() -> list.getChildCount() == 2);
        String shown = visibleText(list);
        assertTrue(shown, shown.contains("Video") && shown.contains("Note") && shown.contains("Web"));
        // The log is requested with the logged-in student's id, 7.
        assertEquals("7", ((Map<?, ?>) requests("log/useractivity").get(0).get("query")).get("id"));
    }

    @Test
    public void emptyActivityLogShowsTheEmptyText() throws Exception {
        loginStudent();
        reply("GET", PORTAL, "log/useractivity", "{\"status\":false,\"message\":\"No activity\"}");
        MyActivityActivity log = Robolectric.buildActivity(MyActivityActivity.class).setup().get();
        waitUntil(() -> log.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE);
        // A false status shows the empty text and hides the list container.
        assertEquals(View.GONE, log.findViewById(R.id.lnrList).getVisibility());
    }

    private LastActivityActivity lastActivity(String resultId) throws Exception {
        loginStudent();
        // The references are URL-encoded JSON, which the screen decodes to find video 22 in
        // chapter 4 of package 8, and test 61.
        String video = URLEncoder.encode("{\"id\":\"22\",\"chapterId\":\"4\",\"packageId\":\"8\"}", "utf-8");
        String test = URLEncoder.encode("{\"id\":\"61\",\"packageId\":\"8\"}", "utf-8");
        reply("GET", PORTAL, "log/myactivity/id/7", "{\"status\":true,\"data\":{"
                + "\"video\":{\"accesstime\":{\"S\":\"1765760400\"},\"reference\":{\"S\":\"" + video + "\"}},"
                + "\"test\":{\"accesstime\":{\"S\":\"1765764000\"},\"reference\":{\"S\":\"" + test + "\"}}}}");
        reply("GET", PORTAL, "topic/details/id/4/packageId/8/userId/7", "{\"status\":true,\"data\":{\"id\":4,\"name\":\"Motion\",\"number\":1,"
                + "\"package\":{\"id\":8,\"subject\":{\"id\":3,\"name\":\"Physics\"}},"
                + "\"videos\":[{\"id\":21,\"name\":\"Speed\",\"duration\":300},{\"id\":22,\"name\":\"Velocity\",\"duration\":240}]}}");
        reply("GET", PORTAL, "quiz/progress/user/7/id/61", "{\"status\":true,\"data\":{\"id\":61,\"name\":\"Motion quiz\",\"duration\":10,"
                + "\"totalQuestion\":10,\"resultId\":\"" + resultId + "\",\"time_spent\":120}}");
        reply("POST", PORTAL, "contentUsage/search", "{\"status\":true,\"data\":{\"asset_usage\":\"120000\"}}");
        // A second reply, filed for requests keyed by asset t, gives the test a usage of 5 where
        // the video gets 120000.
        write("POST", "contentUsage/search@asset=t", "{\"status\":true,\"data\":{\"asset_usage\":\"5\"}}");
        LastActivityActivity last = Robolectric.buildActivity(LastActivityActivity.class).setup().get();
        // Two usage requests, one for the video and one for the test, plus a filled topic, mark
        // the screen as loaded.
        waitUntil(() -> requests("contentUsage/search").size() == 2 && ((TextView) last.findViewById(R.id.txtTopic)).length() > 0);
        return last;
    }

    private void write(String method, String name, String json) throws Exception {
        // The file goes to data/method/PORTAL/name.json; parent folders are created first, so the
        // write does not fail on a missing directory.
        java.nio.file.Path file = data.resolve(method).resolve(PORTAL).resolve(name + ".json");
        java.nio.file.Files.createDirectories(file.getParent());
        java.nio.file.Files.write(file, json.getBytes("UTF-8"));
    }

    @Test
    public void lastVideoShowsItsWatchedShareAndStepsToThePreviousOne() throws Exception {
        LastActivityActivity last = lastActivity("0");
        TextView topic = last.findViewById(R.id.txtTopic);
        InvertedTextProgressbar watched = last.findViewById(R.id.progressVideo);
        // Both bars expect 50%: 120000 against Velocity's 240 duration, and 5 against the quiz's
        // 10 questions.
        waitUntil(() -> "50% completed".equals(watched.getText()));
        assertEquals("Velocity", topic.getText().toString());
        assertEquals("Physics", ((TextView) last.findViewById(R.id.txtSubject)).getText().toString());
        InvertedTextProgressbar tested = last.findViewById(R.id.progressTest);
        waitUntil(() -> "50% completed".equals(tested.getText()));

        // Velocity is the chapter's last video, so next only toasts last_video. Previous moves to
        // Speed and requests its usage with assetId 21.
        last.findViewById(R.id.btnNext1).performClick();
        assertEquals(last.getString(R.string.last_video), ShadowToast.getTextOfLatestToast());
        last.findViewById(R.id.btnPrevious1).performClick();
        assertEquals("Speed", topic.getText().toString());
        waitUntil(() -> requests("contentUsage/search").size() == 3);
        assertEquals("21", ((Map<?, ?>) requests("contentUsage/search").get(2).get("form")).get("assetId"));
        last.findViewById(R.id.btnPrevious1).performClick();
        // Speed is the first video, so another previous only toasts first_video and stays put.
        assertEquals(last.getString(R.string.first_video), ShadowToast.getTextOfLatestToast());

        last.findViewById(R.id.lnrVideo).performClick();
        Intent play = Shadows.shadowOf(last).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(21, play.getIntExtra("video_id", 0));
        // Tapping the video plays the one now shown, Speed, with id 21 at position 0.
        assertEquals(0, play.getIntExtra("video_pos", -1));
    }

    @Test
    public void unfinishedLastTestResumesWithItsTimeLeft() throws Exception {
        LastActivityActivity last = lastActivity("0");
        Button start = last.findViewById(R.id.btnStart);
        waitUntil(() -> last.getString(R.string.resume).equals(start.getText().toString()));
        assertEquals("Motion quiz", ((TextView) last.findViewById(R.id.txtChapterTest)).getText().toString());
        start.performClick();
        Intent resume = Shadows.shadowOf(last).getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), resume.getComponent().getClassName());
        // Resuming passes the time left in seconds: 10 minutes is 600, and less the 120 spent
        // gives 480.
        assertEquals(480, resume.getIntExtra("duration", 0));
        assertEquals(600, resume.getIntExtra("total_duration", 0));
        assertEquals(8, resume.getIntExtra("package_id", 0));
    }

    @Test
    public void evaluatedLastTestOpensItsResult() throws Exception {
        LastActivityActivity last = lastActivity("91");
        Button start = last.findViewById(R.id.btnStart);
        // A result id of 91 turns the button into evaluate, and tapping it opens the result with
        // that id.
        waitUntil(() -> last.getString(R.string.evaluate).equals(start.getText().toString()));
        start.performClick();
        Intent result = Shadows.shadowOf(last).getNextStartedActivity();
        assertEquals(TestAnalyticsActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(91, result.getIntExtra("result_id", 0));
    }
}
