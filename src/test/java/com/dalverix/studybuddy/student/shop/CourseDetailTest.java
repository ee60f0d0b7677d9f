/*
 * Robolectric tests of the store page for a package. `open` deserializes package JSON into the
 * PackageData extra, builds CourseDetailActivity and waits until its two tabs exist. COMBO is a
 * standard-10 combo with online, USB and SD prices and a YouTube preview; SUBJECT is a Physics
 * subject package. Tests register replies for the package lookup, cart, order check, trial and
 * wishlist requests, click the page's buttons, and check the forms sent, stored preferences,
 * toasts and the activities started.
 */
package com.dalverix.studybuddy.student.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.activity.CheckoutActivity;
import com.dalverix.studybuddy.student.activity.ComboSubjectDetailActivity;
import com.dalverix.studybuddy.student.activity.CourseDetailActivity;
import com.dalverix.studybuddy.student.activity.HomeActivity;
import com.dalverix.studybuddy.student.activity.VideoViewActivity;
import com.dalverix.studybuddy.student.model.CartData;
import com.dalverix.studybuddy.student.model.PackageData;
import com.google.android.youtube.player.StandInPlayer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A package's page in the store: About, Contents, Buy, Try and the wishlist.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest extends ShopTestSupport {

    /**
     * Combo 301 has sellPrice 1000, USB 1200 and SD 1100; the v parameter of its youtubeUrl,
     * abc123, is the id the player cues.
     */
    static final String COMBO = "{\"id\":301,\"name\":\"Std 10 Combo\",\"description\":\"All subjects of standard 10\","
            + "\"sellPrice\":1000,\"offlineUsbPrice\":1200,\"offlineSdPrice\":1100,\"averageRating\":4.5,\"totalMinutes\":90,"
            + "\"totalPages\":40,\"totalQuestions\":300,\"youtubeUrl\":\"https://www.youtube.com/watch?v=abc123\","
            + "\"packageType\":{\"id\":1,\"name\":\"Combo\"},\"standard\":{\"id\":10,\"name\":\"Standard 10\"},\"children\":[]}";
    /**
     * Subject package 302 for subject 7 in standard 10, priced 400.
     */
    static final String SUBJECT = "{\"id\":302,\"name\":\"Physics 10\",\"sellPrice\":400,\"packageType\":{\"id\":2,\"name\":\"Subject\"},"
            + "\"standard\":{\"id\":10,\"name\":\"Standard 10\"},\"subject\":{\"id\":7,\"name\":\"Physics\"}}";

    private CourseDetailActivity open(String packageJson) {
        PackageData data = new Gson().fromJson(packageJson, PackageData.class);
        CourseDetailActivity page = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent().putExtra("subject_vo", data)).setup().get();
        waitUntil(() -> ((TabLayout) page.findViewById(R.id.tabs)).getTabCount() == 2);
        return page;
    }

    @Test
    public void aboutShowsThePackageAndPlaysItsPreviewFullScreen() throws Exception {
        reply("GET", "api.example", "package/key", "{\"status\":true,\"data\":" + COMBO + "}");
        CourseDetailActivity page = open(COMBO);
        String shown = screen(page);
        assertTrue(shown, shown.contains("Std 10 Combo"));
        assertTrue(shown.contains(page.getString(R.string.rupee) + " 1000"));
        assertTrue(shown.contains("All subjects of standard 10"));
        // The package lookup asks by the package's id, 301.
        assertEquals("301", ((Map<?, ?>) requests("package/key").get(0).get("query")).get("id"));

        page.findViewById(R.id.imgPlay).performClick();
        Fragment playerFragment = page.getSupportFragmentManager().findFragmentById(R.id.fragment_youtube_player);
        // The player is read by reflection from the fragment's "player" field.
        Field field = playerFragment.getClass().getDeclaredField("player");
        field.setAccessible(true);
        StandInPlayer player = (StandInPlayer) field.get(playerFragment);
        assertEquals("abc123", player.getCuedVideoId());

        // Going full screen hands the preview to VideoViewActivity, which is started for a result.
        player.setFullscreen(true);
        Intent full = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(VideoViewActivity.class.getName(), full.getComponent().getClassName());
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, full).setup().get();
        // The video screen loads the preview URL with t=0 appended as its start time.
        assertEquals("https://www.youtube.com/watch?v=abc123&t=0",
                Shadows.shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsThePackageAgainAfterTheScreenIsRecreated() throws Exception {
        reply("GET", "api.example", "package/key", "{\"status\":true,\"data\":" + COMBO + "}");
        ActivityController<CourseDetailActivity> controller = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent().putExtra("subject_vo", new Gson().fromJson(COMBO, PackageData.class))).setup();
        waitUntil(() -> ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabCount() == 2);
        // recreate destroys the activity and builds a new one; the new instance must show the
        // price and description again.
        controller.recreate();
        CourseDetailActivity page = controller.get();
        waitUntil(() -> ((TabLayout) page.findViewById(R.id.tabs)).getTabCount() == 2);
        String shown = screen(page);
        assertTrue(shown, shown.contains(page.getString(R.string.rupee) + " 1000"));
        assertTrue(shown.contains("All subjects of standard 10"));
    }

    @Test
    public void contentsListAComboPackagesAndOneOpensItsChapters() throws Exception {
        reply("GET", "api.example", "package/key", "{\"status\":true,\"data\":{\"id\":301,\"name\":\"Std 10 Combo\","
                + "\"children\":[{\"id\":302,\"name\":\"Physics 10\"},{\"id\":303,\"name\":\"Chemistry 10\"}]}}");
        reply("GET", "api.example", "package/detail", "{\"status\":true,\"data\":[{\"id\":1,\"name\":\"Motion\",\"number\":1,"
                + "\"subject_id\":\"7\",\"standard_id\":\"10\",\"videos\":3,\"notes\":2,\"quizes\":1,\"topics\":[]}]}");
        CourseDetailActivity page = open(COMBO);
        ((TabLayout) page.findViewById(R.id.tabs)).getTabAt(1).select();
        // Idling the main looper binds the Contents tab's rows before the text check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(page).contains("Physics 10"));

        // The click is made on the lnrMain ancestor of the "Physics 10" title, so the walk assumes
        // such an ancestor exists.
        View row = withText(page.getWindow().getDecorView(), "Physics 10");
        while (row.getId() != R.id.lnrMain) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ComboSubjectDetailActivity.class.getName(), next.getComponent().getClassName());
        // package_id is the first child's id, 302, and the combo subject screen then requests
        // package/detail for it.
        assertEquals(302, next.getIntExtra("package_id", 0));
        ComboSubjectDetailActivity subject = Robolectric.buildActivity(ComboSubjectDetailActivity.class, next).setup().get();
        waitUntil(() -> screen(subject).contains("Motion"));
        assertEquals("302", ((Map<?, ?>) requests("package/detail").get(0).get("query")).get("id"));
    }

    @Test
    public void buyingOnUsbAddsItToTheCartAndGoesToCheckout() throws Exception {
        loginStudent();
        reply("GET", "api.example", "package/key", "{\"status\":true,\"data\":" + COMBO + "}");
        // The cart already holds the combo as order type 5 and the subject as type 4; replace
        // inserts an orderType object just before each packageType key.
        reply("GET", LEARNING, "cart/user", "{\"status\":true,\"data\":{\"id\":44,\"items\":["
                + COMBO.replace("\"packageType\"", "\"orderType\":{\"id\":5},\"packageType\"") + ","
                + SUBJECT.replace("\"packageType\"", "\"orderType\":{\"id\":4},\"packageType\"") + "]}}");
        reply("POST", LEARNING, "cart/addProduct", "{\"status\":true,\"data\":{\"id\":1,\"cart_id\":44,\"package_id\":301,\"order_type_id\":5}}");
        CourseDetailActivity page = open(COMBO);
        waitUntil(() -> !requests("cart/user").isEmpty());

        page.findViewById(R.id.btn_buy).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        // The type dialog lists the USB price, 1200, with no space after the rupee sign.
        assertTrue(visibleText(types.getWindow().getDecorView()), visibleText(types.getWindow().getDecorView()).contains(page.getString(R.string.rupee) + "1200"));
        types.findViewById(R.id.lnrUsb).performClick();

        waitUntil(() -> !requests("cart/addProduct").isEmpty());
        // Choosing USB first checks for an earlier order of package 301 as type 5 for user 5
        // without forcing, then adds the package to cart 44 from the cart reply.
        assertEquals(1, requests("orders/isordered/userId/5/packageId/301/orderTypeId/5/forceAdd/n").size());
        assertEquals("5", form("cart/addProduct", 0).get("order_type_id"));
        assertEquals("44", form("cart/addProduct", 0).get("cart_id"));
        waitUntil(() -> shownButton(page.getString(R.string.go_to_check_out)) != null);
        shownButton(page.getString(R.string.go_to_check_out)).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent checkout = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        // The checkout total, 1600, equals the combo's USB price 1200 plus the subject's sell
        // price 400.
        assertEquals(1600f, ((CartData) checkout.getSerializableExtra("cart")).data.total, 0.01);
    }

    @Test
    public void aFailedCartRefreshAfterAddingStillClosesTheWait() throws Exception {
        loginStudent();
        reply("GET", "api.example", "package/key", "{\"status\":true,\"data\":" + COMBO + "}");
        reply("GET", LEARNING, "cart/user", "{\"status\":true,\"data\":{\"id\":44,\"items\":[]}}");
        reply("POST", LEARNING, "cart/addProduct", "{\"status\":true,\"data\":{\"id\":1,\"cart_id\":44,\"package_id\":301,\"order_type_id\":4}}");
        CourseDetailActivity page = open(COMBO);
        waitUntil(() -> !requests("cart/user").isEmpty());
        // The first cart reply finishes before it is swapped for a failing one, so only the
        // refresh after adding fails.
        waitForReplies();
        reply("GET", LEARNING, "cart/user", "{\"status\":false,\"message\":\"Cart unavailable\"}");

        page.findViewById(R.id.btn_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lnrOnline).performClick();
        waitUntil(() -> requests("cart/user").size() == 2);
        waitForReplies();
        // The latest dialog, the wait shown while adding, must be closed despite the failed
        // refresh.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alreadyBoughtAsksBeforeAddingAgainAndLoggedOutBuyAsksForLogin() throws Exception {
        reply("GET", "api.example", "package/detail", "{\"status\":true,\"data\":[]}");
        CourseDetailActivity loggedOut = open(SUBJECT);
        loggedOut.findViewById(R.id.btn_buy).performClick();
        // When logged out, Buy opens login for a result with request code 123 instead of adding to
        // the cart.
        ShadowActivity.IntentForResult login = Shadows.shadowOf(loggedOut).getNextStartedActivityForResult();
        assertEquals(MainLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(123, login.requestCode);

        loginStudent();
        reply("GET", LEARNING, "cart/user", "{\"status\":true,\"data\":{\"id\":44,\"items\":[]}}");
        // An order count of 1 marks the subject as bought, which isPurchased reports once this
        // check returns.
        reply("GET", LEARNING, "orders/isordered/userId/5/packageId/302/orderTypeId/4/forceAdd/n", "{\"status\":true,\"data\":{\"cnt\":\"1\"}}");
        reply("POST", LEARNING, "cart/addProduct", "{\"status\":true,\"data\":{\"id\":1,\"cart_id\":44,\"package_id\":302,\"order_type_id\":4}}");
        CourseDetailActivity page = open(SUBJECT);
        waitUntil(() -> page.isPurchased());
        page.findViewById(R.id.btn_buy).performClick();
        // Buying a bought package asks first: nothing is added until Yes is clicked.
        waitUntil(() -> shownButton(page.getString(R.string.yes)) != null);
        assertTrue(requests("cart/addProduct").isEmpty());
        shownButton(page.getString(R.string.yes)).performClick();
        waitUntil(() -> !requests("cart/addProduct").isEmpty());
        // After Yes, the order check repeats with forceAdd y before the package is added.
        assertEquals(1, requests("orders/isordered/userId/5/packageId/302/orderTypeId/4/forceAdd/y").size());
    }

    @Test
    public void tryingASubjectStartsItsTrialAndOpensHome() throws Exception {
        loginStudent();
        reply("GET", "api.example", "package/detail", "{\"status\":true,\"data\":[]}");
        reply("POST", "api.example", "subject/try", "{\"status\":true,\"message\":\"Trial started\"}");
        CourseDetailActivity page = open(SUBJECT);
        page.findViewById(R.id.btn_try).performClick();
        waitUntil(() -> Shadows.shadowOf(page).peekNextStartedActivity() != null);
        // The trial form carries subject 7 and standard 10 from SUBJECT, user 5, and semester 0.
        Map<String, String> trial = form("subject/try", 0);
        assertEquals("7", trial.get("subject"));
        assertEquals("10", trial.get("standard"));
        assertEquals("5", trial.get("user"));
        assertEquals("0", trial.get("semester"));
        // A started trial stores is_item_purchased as "true" before Home opens.
        assertEquals("true", preferences().getString("is_item_purchased", ""));
        assertEquals(HomeActivity.class.getName(), Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedTrialIsShown() throws Exception {
        loginStudent();
        reply("GET", "api.example", "package/key", "{\"status\":true,\"data\":" + COMBO + "}");
        // A combo's trial goes to standard/try rather than subject/try, and it is refused here.
        reply("POST", "api.example", "standard/try", "{\"status\":false,\"message\":\"Trial already used\"}");
        reply("GET", LEARNING, "cart/user", "{\"status\":true,\"data\":{\"id\":44,\"items\":[]}}");
        CourseDetailActivity page = open(COMBO);
        page.findViewById(R.id.btn_try).performClick();
        waitUntil(() -> "Trial already used".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10", form("standard/try", 0).get("standard"));
        // The refused trial must not store is_item_purchased as "true".
        assertTrue(!"true".equals(preferences().getString("is_item_purchased", "")));
    }

    @Test
    public void wishlistToggles() throws Exception {
        loginStudent();
        // This wishlist reply, containing the subject, is what the first toggle stores under
        // wish_list.
        String listed = "{\"status\":true,\"data\":[{\"id\":1,\"package\":" + SUBJECT + "}]}";
        reply("GET", "api.example", "package/detail", "{\"status\":true,\"data\":[]}");
        reply("POST", "api.learnapp.example", "wishlist/create", "{\"status\":true}");
        reply("GET", LEARNING, "cart/user", "{\"status\":true,\"data\":{\"id\":44,\"items\":[]}}");
        reply("GET", "api.learnapp.example", "wishlist/user", listed);
        reply("DELETE", "api.learnapp.example", "wishlist/delete", "{\"status\":true}");
        CourseDetailActivity page = open(SUBJECT);

        // Adding posts packageId 302, fetches and stores the wishlist, toasts, and switches the
        // icon to wishlist_h.
        page.findViewById(R.id.btnWishList).performClick();
        waitUntil(() -> preferences().getString("wish_list", "").equals(listed));
        assertEquals(page.getString(R.string.wish_list_added), ShadowToast.getTextOfLatestToast());
        assertEquals("302", form("wishlist/create", 0).get("packageId"));
        assertEquals(R.drawable.wishlist_h, Shadows.shadowOf(((android.widget.ImageView) page.findViewById(R.id.imgWishList)).getDrawable()).getCreatedFromResId());

        // The second click removes the package with a DELETE carrying pack 302, then fetches the
        // wishlist a second time.
        page.findViewById(R.id.btnWishList).performClick();
        waitUntil(() -> !requests("wishlist/delete").isEmpty() && requests("wishlist/user").size() == 2);
        assertEquals("302", ((Map<?, ?>) requests("wishlist/delete").get(0).get("form")).get("pack"));
        assertEquals(page.getString(R.string.wish_list_removed), ShadowToast.getTextOfLatestToast());
    }
}
