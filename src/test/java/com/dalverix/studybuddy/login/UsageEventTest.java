/*
 * Opens a note screen and then a test screen with a stored student login, and checks the first
 * usage event each one posts. The event carries the user fields, the event name, the source, a
 * numeric session id and a JSON reference holding the item's ids. event waits for the request,
 * checks the host it went to, and returns the decoded form body.
 */
package com.dalverix.studybuddy.login;

import android.content.Intent;

import com.dalverix.studybuddy.student.activity.PdfViewActivity;
import com.dalverix.studybuddy.student.activity.TestActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Opening a note or a test sends a usage event with the fields BaseActivity builds (the logout
 * event is in LogoutTest).
 */
@RunWith(RobolectricTestRunner.class)
public class UsageEventTest extends LoginTestSupport {

    private Map<String, String> event() {
        waitUntil(() -> !requests("log/event").isEmpty());
        Map<String, Object> request = requests("log/event").get(0);
        assertEquals("api.studyportal.example", request.get("host"));
        return form(request);
    }

    @Test
    public void openingANoteSendsItsEvent() throws Exception {
        // The stored type-4 login supplies userId 7 and the user name that the event must carry.
        storeSession(4);
        Robolectric.buildActivity(PdfViewActivity.class, new Intent().putExtra("note_id", 41)
                .putExtra("note_name", "Cells").putExtra("chapter_id", "6").putExtra("package_id", "2")).setup();
        Map<String, String> sent = event();
        assertEquals("7", sent.get("userId"));
        assertEquals("Asha Rao", sent.get("userName"));
        assertEquals("Note", sent.get("event"));
        assertEquals("Mobile", sent.get("source"));
        // Only the form of the session id is fixed: it must be all digits.
        assertTrue(sent.get("sessionId").matches("\\d+"));
        JSONObject reference = new JSONObject(sent.get("reference"));
        assertEquals("41", reference.getString("id"));
        assertEquals("6", reference.getString("chapterId"));
        assertEquals("2", reference.getString("packageId"));
    }

    @Test
    public void openingATestSendsItsEventWithoutAChapter() throws Exception {
        storeSession(4);
        Robolectric.buildActivity(TestActivity.class, new Intent().putExtra("test_id", 9)
                .putExtra("package_id", 2).putExtra("test_name", "Unit test")).setup();
        Map<String, String> sent = event();
        assertEquals("Test", sent.get("event"));
        JSONObject reference = new JSONObject(sent.get("reference"));
        assertEquals("9", reference.getString("id"));
        assertEquals("2", reference.getString("packageId"));
        // The test's extras carry no chapter id, so the reference must not contain a chapterId key
        // at all.
        assertFalse(reference.has("chapterId"));
    }
}
