/*
 * Starts the video player and the note viewer straight from intents and checks what each sends to
 * the server. The player fetches a signed URL for the package and video ids, sets it on the
 * VideoView and logs a Video event. When playback completes it posts usage for the finished video
 * and loads the next one from the list it was given. The viewer fetches the note's URL, loads it
 * into a bundled viewer page and logs a Note event, but it reports usage only once the page has
 * finished. A refusal from the server ends in a toast with nothing loaded.
 */
package com.dalverix.studybuddy.student.learning;

import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.PdfViewActivity;
import com.dalverix.studybuddy.student.activity.VideoPlayActivity;
import com.dalverix.studybuddy.student.model.Topic_data;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Watching a topic video (signed URL, "Video" event, usage at the end, next video) and reading a
 * note in the viewer page ("Note" event, content usage when the page has loaded).
 */
@RunWith(RobolectricTestRunner.class)
public class WatchVideoAndNoteTest extends StudentTestSupport {

    @Test
    public void videoPlaysFromItsSignedUrlThenTheNextOneLoads() throws Exception {
        loginStudent();
        reply("GET", PORTAL, "video/getSignedUrl/pid/8/id/21", "{\"status\":true,\"data\":{\"id\":21,\"url\":\"https://cdn.example/v21.mp4\"}}");
        reply("GET", PORTAL, "video/getSignedUrl/pid/8/id/22", "{\"status\":true,\"data\":{\"id\":22,\"url\":\"https://cdn.example/v22.mp4\"}}");
        reply("POST", PORTAL, "log/event", "{\"status\":true}");
        reply("POST", PORTAL, "chapter/addContentUsage", "{\"status\":true}");
        // Only id and name are given for each video. This list and video_pos 0 tell the player
        // that video 22 follows video 21.
        List<Topic_data.Videos> videos = Arrays.asList(new Gson().fromJson(
                "[{\"id\":21,\"name\":\"Speed\"},{\"id\":22,\"name\":\"Velocity\"}]", Topic_data.Videos[].class));
        // chapter_id and package_id travel as strings, and the signed-URL path is built from
        // package 8 and video 21.
        Intent intent = new Intent(context(), VideoPlayActivity.class).putExtra("video_id", 21).putExtra("video_name", "Speed")
                .putExtra("chapter_id", "4").putExtra("package_id", "8")
                .putExtra("video_data", (Serializable) videos).putExtra("video_pos", 0);
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.videoView);
        ShadowVideoView shadow = Shadows.shadowOf(video);
        // The test waits for both the path on the VideoView and the logged event, since either may
        // come after the other.
        waitUntil(() -> "https://cdn.example/v21.mp4".equals(shadow.getVideoPath()) && !requests("log/event").isEmpty());
        Map<?, ?> event = (Map<?, ?>) requests("log/event").get(0).get("form");
        assertEquals("Video", event.get("event"));
        assertEquals("7", event.get("userId"));
        assertEquals("Ravi Kumar", event.get("userName"));
        // The reference is a JSON string whose three ids are all quoted strings, taken from the
        // video id and the chapter and package extras.
        assertEquals("{\"id\":\"21\",\"chapterId\":\"4\",\"packageId\":\"8\"}", event.get("reference"));

        // Completion is fired by hand with no MediaPlayer, so the listener must work without one.
        // It moves to position 1, video 22, and reports the video that just ended.
        shadow.getOnCompletionListener().onCompletion((MediaPlayer) null);
        waitUntil(() -> "https://cdn.example/v22.mp4".equals(shadow.getVideoPath()) && !requests("chapter/addContentUsage").isEmpty());
        Map<?, ?> usage = (Map<?, ?>) requests("chapter/addContentUsage").get(0).get("form");
        assertEquals("21", usage.get("assetId"));
        assertEquals("v", usage.get("asset"));
        // A fully watched video is reported as usage 100 under asset v, with its id 21.
        assertEquals("100", usage.get("usage"));
    }

    @Test
    public void refusedVideoShowsTheServerMessage() throws Exception {
        loginStudent();
        reply("GET", PORTAL, "video/getSignedUrl/pid/8/id/21", "{\"status\":false,\"message\":\"Video not available\"}");
        Intent intent = new Intent(context(), VideoPlayActivity.class).putExtra("video_id", 21).putExtra("video_name", "Speed")
                .putExtra("chapter_id", "4").putExtra("package_id", "8");
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        waitUntil(() -> "Video not available".equals(ShadowToast.getTextOfLatestToast()));
        // A refused URL leaves the VideoView with no path at all.
        assertEquals(null, Shadows.shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
    }

    @Test
    public void noteOpensInTheViewerPageAndCountsAsRead() throws Exception {
        loginStudent();
        reply("GET", PORTAL, "note/key/id/41", "{\"status\":true,\"data\":{\"id\":41,\"name\":\"Motion notes\",\"url\":\"https://cdn.example/n41.pdf?k=1\"}}");
        reply("POST", PORTAL, "log/event", "{\"status\":true}");
        reply("POST", PORTAL, "chapter/addContentUsage", "{\"status\":true}");
        Intent intent = new Intent(context(), PdfViewActivity.class).putExtra("note_name", "Motion notes").putExtra("note_id", 41)
                .putExtra("chapter_id", "4").putExtra("package_id", "8");
        PdfViewActivity viewer = Robolectric.buildActivity(PdfViewActivity.class, intent).setup().get();
        WebView page = viewer.findViewById(R.id.webView);
        // The note's URL is URL-encoded into the file parameter, so its own ? and = stay inside
        // that value instead of splitting the viewer's query. ismobile=true follows.
        String expected = "file:///android_asset/newpdf/web/viewer.html?file="
                + URLEncoder.encode("https://cdn.example/n41.pdf?k=1", "utf-8") + "&ismobile=true";
        waitUntil(() -> expected.equals(Shadows.shadowOf(page).getLastLoadedUrl()) && !requests("log/event").isEmpty());
        assertEquals("Note", ((Map<?, ?>) requests("log/event").get(0).get("form")).get("event"));
        // Loading alone logs the event but must not yet count as reading.
        assertTrue(requests("chapter/addContentUsage").isEmpty());

        // The usage post is triggered by finishing the page through the viewer's own
        // WebViewClient.
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, expected);
        waitUntil(() -> !requests("chapter/addContentUsage").isEmpty());
        Map<?, ?> usage = (Map<?, ?>) requests("chapter/addContentUsage").get(0).get("form");
        assertEquals("n", usage.get("asset"));
        assertEquals("41", usage.get("assetId"));
        // The viewer also sets RESULT_OK for the screen that opened it.
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(viewer).getResultCode());
    }

    @Test
    public void missingNoteShowsTheServerMessage() throws Exception {
        loginStudent();
        reply("GET", PORTAL, "note/key/id/41", "{\"status\":false,\"message\":\"Note removed\"}");
        Intent intent = new Intent(context(), PdfViewActivity.class).putExtra("note_name", "Motion notes").putExtra("note_id", 41)
                .putExtra("chapter_id", "4").putExtra("package_id", "8");
        PdfViewActivity viewer = Robolectric.buildActivity(PdfViewActivity.class, intent).setup().get();
        waitUntil(() -> "Note removed".equals(ShadowToast.getTextOfLatestToast()));
        // For a refused note the WebView loads nothing, not even the viewer page.
        assertEquals(null, Shadows.shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
