/*
 * Checks the wishlist screen against a stubbed wishlist service. The tests cover a loaded list
 * being cached and shown, a row opening its course page for a result, a row being removed and the
 * list fetched again, and a failed reply showing the empty view and blanking the cache. Each test
 * logs in student 5 and registers the replies before it builds MyWishListActivity, because the
 * list is requested as the activity is set up.
 */
package com.dalverix.studybuddy.student.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.CourseDetailActivity;
import com.dalverix.studybuddy.student.activity.MyWishListActivity;
import com.dalverix.studybuddy.student.model.PackageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wishlist: listed, an item removed, an item opening its course page.
 */
@RunWith(RobolectricTestRunner.class)
public class WishListTest extends ShopTestSupport {

    static final String LEARNAPP = "api.learnapp.example";
    /**
     * Wraps the subject and combo packages from CourseDetailTest as wishlist entries 1 and 2. The
     * replace adds a board object only where the exact closing text of the "Standard 10" name
     * appears; if that text is missing, LIST is left unchanged and no error is raised.
     */
    static final String LIST = ("{\"status\":true,\"data\":[{\"id\":1,\"package\":" + CourseDetailTest.SUBJECT + "},"
            + "{\"id\":2,\"package\":" + CourseDetailTest.COMBO + "}]}")
            .replace("\"name\":\"Standard 10\"}", "\"name\":\"Standard 10\",\"board\":{\"id\":2,\"name\":\"State\"}}");

    @Test
    public void theListIsShownAndAnItemOpensItsCoursePage() throws Exception {
        loginStudent();
        reply("GET", LEARNAPP, "wishlist/user", LIST);
        MyWishListActivity wishes = Robolectric.buildActivity(MyWishListActivity.class).setup().get();
        RecyclerView rows = wishes.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getChildCount() > 0);
        assertTrue(screen(wishes).contains("Physics 10"));
        // The user id 5 stored by loginStudent is sent as the query parameter id.
        assertEquals("5", ((Map<?, ?>) requests("wishlist/user").get(0).get("query")).get("id"));
        // The reply body is cached under wish_list exactly as it was received.
        assertEquals(LIST, preferences().getString("wish_list", ""));

        // The click goes to lnrMain inside the row, not to the row view itself.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lnrMain).performClick();
        ShadowActivity.IntentForResult course = Shadows.shadowOf(wishes).getNextStartedActivityForResult();
        assertEquals(CourseDetailActivity.class.getName(), course.intent.getComponent().getClassName());
        assertEquals(200, course.requestCode);
        // Request code 200 and the package of the first row, whose id is 302, are passed to the
        // course page.
        assertEquals(302, ((PackageData) course.intent.getSerializableExtra("subject_vo")).getId());
    }

    @Test
    public void anItemIsRemoved() throws Exception {
        loginStudent();
        reply("GET", LEARNAPP, "wishlist/user", LIST);
        reply("DELETE", LEARNAPP, "wishlist/delete", "{\"status\":true}");
        MyWishListActivity wishes = Robolectric.buildActivity(MyWishListActivity.class).setup().get();
        RecyclerView rows = wishes.findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getChildCount() > 0);

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).performClick();
        waitUntil(() -> wishes.getString(R.string.wish_list_removed).equals(ShadowToast.getTextOfLatestToast()));
        // Removing row 0 sends its package id 302 together with the user id 5 as form fields.
        Map<?, ?> removed = (Map<?, ?>) requests("wishlist/delete").get(0).get("form");
        assertEquals("302", removed.get("pack"));
        assertEquals("5", removed.get("user"));
        // After the removal toast, the list is requested a second time, which gives two list
        // requests in all.
        waitUntil(() -> requests("wishlist/user").size() == 2);
    }

    @Test
    public void aFailedListShowsTheEmptyView() throws Exception {
        loginStudent();
        // A cached list is planted first so the test can see the failed reply clear it.
        preferences().edit().putString("wish_list", LIST).apply();
        reply("GET", LEARNAPP, "wishlist/user", "{\"status\":false,\"message\":\"No items\"}");
        MyWishListActivity wishes = Robolectric.buildActivity(MyWishListActivity.class).setup().get();
        waitUntil(() -> wishes.findViewById(R.id.txtEmpty).getVisibility() == View.VISIBLE);
        // The default "x" would come back if the key were missing, so getting "" proves a failed
        // reply stores an empty string rather than removing the key.
        assertEquals("", preferences().getString("wish_list", "x"));
    }
}
