/*
 * Checks the discussion comment screen. open logs in, serves the comments reply for topic 3,
 * starts DiscussCommentActivity with that topic and waits until the list request has gone out.
 * Each test registers the addComment reply before submitting, then reads the list's visible text
 * or the recorded form.
 */
package com.dalverix.studybuddy.student.learning;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.DiscussCommentActivity;
import com.dalverix.studybuddy.student.model.DiscussData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A discussion topic's comments: listed, and one added.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussCommentsTest extends StudentTestSupport {

    /**
     * Only the comments reply differs between tests. The request having gone out does not mean
     * rows are drawn, so callers wait on the list text.
     */
    private DiscussCommentActivity open(String comments) throws Exception {
        loginStudent();
        reply("GET", PORTAL, "discuss/key/id/3", comments);
        DiscussData.Data topic = new Gson().fromJson("{\"id\":3,\"discussPoint\":\"Why is speed scalar?\"}", DiscussData.Data.class);
        Intent intent = new Intent(context(), DiscussCommentActivity.class).putExtra("data", topic);
        DiscussCommentActivity discuss = Robolectric.buildActivity(DiscussCommentActivity.class, intent).setup().get();
        waitUntil(() -> !requests("discuss/key/id/3").isEmpty());
        return discuss;
    }

    @Test
    public void commentsAreListedAndOneIsAdded() throws Exception {
        // Comment text arrives form-encoded, with + for spaces, and must be shown decoded. The row
        // shows By followed by the author's first and last name.
        DiscussCommentActivity discuss = open("{\"status\":true,\"data\":{\"comments\":["
                + "{\"user\":{\"first_name\":\"Asha\",\"last_name\":\"Rao\"},\"comment\":\"Because+it+has+no+direction\",\"date_created\":{\"date\":\"2026-12-14 09:00:00\"}}]}}");
        reply("POST", PORTAL, "discuss/addComment", "{\"status\":true,\"data\":{\"user\":{\"first_name\":\"Ravi\"},"
                + "\"comment\":\"Thanks%21\",\"date_created\":{\"date\":\"2026-12-15 03:00:00\"}}}");
        RecyclerView list = discuss.findViewById(R.id.recyclerView);
        waitUntil(() -> visibleText(list).contains("Because it has no direction"));
        assertTrue(visibleText(list).contains("By Asha Rao"));

        ((EditText) discuss.findViewById(R.id.edtComment)).setText("Thanks!");
        discuss.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> visibleText(list).contains("Thanks!"));
        // The typed Thanks! is sent encoded as Thanks%21, together with discussId 3 and userId 7.
        // The comment box is empty again once the reply is shown.
        Map<?, ?> form = (Map<?, ?>) requests("discuss/addComment").get(0).get("form");
        assertEquals("Thanks%21", form.get("comment"));
        assertEquals("3", form.get("discussId"));
        assertEquals("7", form.get("userId"));
        assertEquals("", ((EditText) discuss.findViewById(R.id.edtComment)).getText().toString());
    }

    @Test
    public void firstCommentOnAnEmptyTopicAndAnEmptyComment() throws Exception {
        DiscussCommentActivity discuss = open("{\"status\":true,\"data\":{\"comments\":[]}}");
        reply("POST", PORTAL, "discuss/addComment", "{\"status\":true,\"data\":{\"user\":{\"first_name\":\"Ravi\"},"
                + "\"comment\":\"First\",\"date_created\":{\"date\":\"2026-12-15 03:00:00\"}}}");
        // An empty comments list shows the empty view. A blank submit only toasts enter_comment
        // and sends no request.
        assertEquals(View.VISIBLE, discuss.findViewById(R.id.viewEmpty).getVisibility());
        discuss.findViewById(R.id.btnSubmit).performClick();
        assertEquals(discuss.getString(R.string.enter_comment), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("discuss/addComment").isEmpty());

        ((EditText) discuss.findViewById(R.id.edtComment)).setText("First");
        discuss.findViewById(R.id.btnSubmit).performClick();
        RecyclerView list = discuss.findViewById(R.id.recyclerView);
        // A reply whose user has only a first name still gives a By line built from that name.
        waitUntil(() -> visibleText(list).contains("By Ravi"));
    }
}
