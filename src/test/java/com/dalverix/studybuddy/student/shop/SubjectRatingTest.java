/*
 * Drives the rating screen for order 900, whose exam pack holds two subjects, against stubbed
 * portal replies. It checks the review-list request, the star rating post, the comment post, and
 * the toasts that block sending when either the rating or the comment is empty. open logs in,
 * builds the pack, and launches the activity with the order_id and exam_pack extras. Every reply
 * is registered before open, because the activity asks for reviews as soon as it is created.
 */
package com.dalverix.studybuddy.student.shop;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.SubjectRatingActivity;
import com.dalverix.studybuddy.student.model.MyOrderData;
import com.dalverix.studybuddy.student.model.PackageData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Rating and reviewing an exam pack from My orders.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectRatingTest extends ShopTestSupport {

    static final String PORTAL = "api.studyportal.example";

    private SubjectRatingActivity open() throws Exception {
        loginStudent();
        MyOrderData.ExamPacks pack = new MyOrderData.ExamPacks();
        // Subjects 401 and 402 are added in this order, which is what fixes the packageId[0] and
        // packageId[1] values the forms are checked against.
        pack.addSubject(new Gson().fromJson(MyOrderTest.product(401, "Physics", 16, "Custom Test Pack"), PackageData.class));
        pack.addSubject(new Gson().fromJson(MyOrderTest.product(402, "Chemistry", 16, "Custom Test Pack"), PackageData.class));
        return Robolectric.buildActivity(SubjectRatingActivity.class,
                new Intent().putExtra("order_id", 900).putExtra("exam_pack", pack)).setup().get();
    }

    @Test
    public void reviewsAreListedAndAStarRatingAndACommentAreSent() throws Exception {
        reply("POST", PORTAL, "package/reviewRatingSB", "{\"status\":true,\"data\":[{\"subject\":\"Physics\",\"firstName\":\"Meena\","
                + "\"lastName\":\"Joshi\",\"review\":\"Clear papers\",\"created_date\":{\"date\":\"2026-11-30 09:00:00\"}}]}");
        reply("POST", PORTAL, "package/ratingSB", "{\"status\":true}");
        reply("POST", PORTAL, "package/reviewSB", "{\"status\":true}");
        SubjectRatingActivity rating = open();
        // The review list loads asynchronously, so the test waits for the one stubbed review text
        // to be rendered before it reads anything.
        waitUntil(() -> screen(rating).contains("Clear papers"));
        Map<String, String> listed = form("package/reviewRatingSB", 0);
        // The list request names every subject of the pack, indexed in the order they were added.
        assertEquals("401", listed.get("packageId[0]"));
        assertEquals("402", listed.get("packageId[1]"));
        assertEquals(View.VISIBLE, rating.findViewById(R.id.lnrRating).getVisibility());

        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        // Submit posts to ratingSB, and the thank-you text becoming visible marks a successful
        // reply.
        rating.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> rating.findViewById(R.id.txtThankYou).getVisibility() == View.VISIBLE);
        Map<String, String> rated = form("package/ratingSB", 0);
        assertEquals("4", rated.get("rating"));
        // orderId 900 comes from the order_id extra, and the rating form also repeats both package
        // ids.
        assertEquals("900", rated.get("orderId"));
        assertEquals("create", rated.get("action"));
        assertEquals("402", rated.get("packageId[1]"));

        ((EditText) rating.findViewById(R.id.edtComment)).setText("Good practice");
        rating.findViewById(R.id.btnSend).performClick();
        // The send button is hidden once the comment has been accepted, which is the signal that
        // the review post finished.
        waitUntil(() -> rating.findViewById(R.id.btnSend).getVisibility() == View.GONE);
        assertEquals("Good practice", form("package/reviewSB", 0).get("review"));
        // Two list requests instead of one show that the reviews were fetched again after the
        // initial load, during rating or reviewing.
        assertEquals(2, requests("package/reviewRatingSB").size());
        // A successful review leaves RESULT_OK for whichever screen opened the rating.
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(rating).getResultCode());
    }

    @Test
    public void noStarsOrNoCommentSendNothing() throws Exception {
        // An empty data array is what brings up viewEmpty, and no replies are registered for the
        // two posts.
        reply("POST", PORTAL, "package/reviewRatingSB", "{\"status\":true,\"data\":[]}");
        SubjectRatingActivity rating = open();
        waitUntil(() -> rating.findViewById(R.id.viewEmpty).getVisibility() == View.VISIBLE);
        // With the rating bar still at zero stars, submitting only shows the rating_msg toast.
        rating.findViewById(R.id.btnSubmit).performClick();
        assertEquals(rating.getString(R.string.rating_msg), ShadowToast.getTextOfLatestToast());
        rating.findViewById(R.id.btnSend).performClick();
        assertEquals(rating.getString(R.string.please_enter_comment), ShadowToast.getTextOfLatestToast());
        // No rating or review requests were recorded, so both toasts stopped the sends before any
        // request went out.
        assertTrue(requests("package/ratingSB").isEmpty());
        assertTrue(requests("package/reviewSB").isEmpty());
    }
}
