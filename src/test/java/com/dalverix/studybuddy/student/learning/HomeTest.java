/*
 * Checks HomeActivity's drawer and course pages for a logged-out student, a logged-in one and one
 * who has bought nothing. courses registers the active-orders and progress replies that the home
 * screen fetches as it starts, so it runs before the activity is built. Each pager page loads its
 * own data when selected: page 1 loads bookmarks and page 2 past courses. Past courses are kept in
 * preferences after their first fetch. Starts of other screens are read from the shadow activity's
 * queue of started intents.
 */
package com.dalverix.studybuddy.student.learning;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.HomeActivity;
import com.dalverix.studybuddy.student.activity.MyActivityActivity;
import com.dalverix.studybuddy.student.activity.SubjectDetailActivity;
import com.dalverix.studybuddy.student.activity.VideoPlayActivity;
import com.dalverix.studybuddy.student.model.PackageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The student's home: the drawer, My courses (paid or free), Past courses and Bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StudentTestSupport {

    /**
     * Two active courses, made by course with types 1 and 5, and progress for package 8 only. The
     * type 1 course is listed at once, and the type 5 one only after try_now.
     */
    private void courses() throws Exception {
        reply("GET", PORTAL, "orders/active", "{\"status\":true,\"data\":[" + course(8, "Physics", 1) + ","
                + course(9, "Free Maths", 5) + "]}");
        // The my value 72.9 is shown as 72%, so the figure is cut to a whole number rather than
        // rounded to 73.
        reply("GET", PORTAL, "subject/progress/userId/7",
                "{\"status\":true,\"data\":[{\"pid\":8,\"my\":72.9,\"top\":90,\"class\":55}]}");
    }

    @Test
    public void studentOpensAPaidCourseThenSwitchesToFreeOnes() throws Exception {
        loginStudent();
        courses();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_home).isVisible());
        assertTrue(drawer.findItem(R.id.nav_myactivity).isVisible());
        assertFalse(drawer.findItem(R.id.nav_login).isVisible());
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        String shown = visibleText(list);
        assertTrue(shown, shown.contains("Physics") && shown.contains("Grade 10 - State Board") && shown.contains("72%"));
        assertFalse(shown.contains("Free Maths"));
        // The active-orders request carries the user as a query parameter, not in a form.
        assertEquals("7", ((Map<?, ?>) requests("orders/active").get(0).get("query")).get("user"));

        // Tapping a course row opens SubjectDetailActivity with that row's package, id 8, as
        // subject_vo.
        list.getChildAt(0).findViewById(R.id.lnrMain).performClick();
        Intent open = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(SubjectDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(8, ((PackageData) open.getSerializableExtra("subject_vo")).getId());

        // The try_now option switches the list to the free courses. Idling the main looper lets
        // the list redraw before its text is read.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.try_now));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(visibleText(list).contains("Free Maths"));

        home.onNavigationItemSelected(drawer.findItem(R.id.nav_myactivity));
        assertEquals(MyActivityActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutDrawerOffersOnlyLoginAndMarketplace() {
        // No login has been made, so only the logged-out entries are visible.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_login).isVisible());
        assertTrue(drawer.findItem(R.id.nav_marketplace).isVisible());
        assertFalse(drawer.findItem(R.id.nav_home).isVisible());
        assertFalse(drawer.findItem(R.id.nav_profile).isVisible());
        assertFalse(drawer.findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void boughtNothingHidesHomeAndActivity() {
        loginStudent();
        // Written after loginStudent and before the activity is built. The purchase flag is stored
        // as the string false, not as a boolean.
        preferences().edit().putString("is_item_purchased", "false").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertFalse(drawer.findItem(R.id.nav_home).isVisible());
        assertFalse(drawer.findItem(R.id.nav_lastactivity).isVisible());
        assertTrue(drawer.findItem(R.id.nav_profile).isVisible());
        assertTrue(drawer.findItem(R.id.nav_mywishlist).isVisible());
    }

    @Test
    public void pastCoursesAreFetchedOnceThenReadFromTheCache() throws Exception {
        loginStudent();
        courses();
        reply("GET", PORTAL, "orders/expired", "{\"status\":true,\"data\":[" + course(5, "Old Chemistry", 1) + "]}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Waits for the first page's progress request before switching pages.
        waitUntil(() -> !requests("subject/progress/userId/7").isEmpty());
        pager.setCurrentItem(2);
        // The first visit to page 2 fetches expired orders and stores them under
        // past_courses_data. Once that value is non-empty, the list can be read.
        waitUntil(() -> !preferences().getString("past_courses_data", "").isEmpty());
        assertTrue(screen(home).contains("Old Chemistry"));
        // Leaving the page and coming back reads the cached value, so orders/expired is still
        // requested only once.
        pager.setCurrentItem(0);
        pager.setCurrentItem(2);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, requests("orders/expired").size());
    }

    @Test
    public void bookmarkedVideoOpensAndIsRemoved() throws Exception {
        loginStudent();
        courses();
        String video = "{\"status\":true,\"data\":[{\"id\":31,\"package\":8,\"subjectname\":\"Physics\",\"standardname\":\"Standard 10\","
                + "\"boardname\":\"State Board\",\"chapterid\":4,\"chapternumber\":2,\"chaptername\":\"Motion\",\"asset_id\":21,"
                + "\"asset_name\":\"Speed and velocity\",\"created_date\":{\"date\":\"2026-12-01 10:00:00\"}}]}";
        // Page 1 asks for bookmarks of types V, N and T. Only V holds an item, and the wait below
        // is on the T request together with a drawn row.
        reply("GET", PORTAL, "bookmark/listing/id/7/reftype/V", video);
        reply("GET", PORTAL, "bookmark/listing/id/7/reftype/N", "{\"status\":true,\"data\":[]}");
        reply("GET", PORTAL, "bookmark/listing/id/7/reftype/T", "{\"status\":true,\"data\":[]}");
        reply("DELETE", PORTAL, "bookmark/delete", "{\"status\":true,\"message\":\"Bookmark removed\"}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        waitUntil(() -> !requests("subject/progress/userId/7").isEmpty());
        pager.setCurrentItem(1);
        RecyclerView list = home.findViewById(R.id.recyclerView_chapters);
        waitUntil(() -> !requests("reftype/T").isEmpty() && list.getChildCount() > 0);
        assertTrue(visibleText(list).contains("Speed and velocity"));

        list.getChildAt(0).findViewById(R.id.lnrMain).performClick();
        Intent open = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), open.getComponent().getClassName());
        // Opening a video bookmark passes asset_id 21 as video_id, and chapterid 4 as the string
        // chapter_id.
        assertEquals(21, open.getIntExtra("video_id", 0));
        assertEquals("4", open.getStringExtra("chapter_id"));

        // Delete sends bookmark id 31 with the DELETE method and then reloads, so the V list is
        // requested a second time.
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        waitUntil(() -> !requests("bookmark/delete").isEmpty() && requests("reftype/V").size() == 2);
        Map<?, ?> sent = requests("bookmark/delete").get(0);
        assertEquals("DELETE", sent.get("method"));
        assertEquals("31", String.valueOf(((Map<?, ?>) sent.get("form")).get("bookmarkid")));
    }
}
