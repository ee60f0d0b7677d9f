/*
 * Drives CustomTestPackActivity against canned server replies, building a test pack for standard
 * 10 and checking what reaches the cart. Each test registers its replies before the activity
 * starts, and waits for the total to settle because the package list arrives asynchronously;
 * open() does both and waits for the starting total of 230.0. At checkout the selection is sent to
 * the cart subject by subject, and the cart screen is opened only after that. The second test
 * shows one failed subject undoing the additions already made. The third covers the guards: the
 * first-visit introduction, login before checkout, and refusing an empty selection.
 */
package com.dalverix.studybuddy.student.shop;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.activity.CartActivity;
import com.dalverix.studybuddy.student.activity.CustomTestPackActivity;
import com.dalverix.studybuddy.student.activity.IntroductionMarketPlaceActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Building a custom test pack for a standard and checking it out through the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTestPackTest extends ShopTestSupport {

    // Physics has no chapters (added to the cart); Chemistry has chapters (its cart entry updated).
    static final String PACKAGES = "{\"status\":true,\"data\":[{\"package_type\":16,\"package_name\":\"Custom\",\"subjects\":["
            + "{\"subject_name\":\"Physics\",\"package_id\":401,\"chapters\":[],\"questionPaperTemplate\":["
            + "{\"name\":\"Unit Test\",\"marks\":20,\"package_template_unit_id\":1,\"priceWithEvaluation\":\"50\"},"
            + "{\"name\":\"Prelim\",\"marks\":80,\"package_template_unit_id\":2,\"priceWithEvaluation\":\"120\"}]},"
            + "{\"subject_name\":\"Chemistry\",\"package_id\":402,\"chapters\":[{\"id\":9,\"extra\":{\"total\":60,\"template\":[]}}],"
            + "\"questionPaperTemplate\":[{\"name\":\"Unit Test\",\"marks\":20,\"package_template_unit_id\":3,\"priceWithEvaluation\":\"60\"}]}]}]}";
    /**
     * An empty cart with id 44. That id comes back as cart_id in every add or update the checkout
     * sends.
     */
    static final String CART = "{\"status\":true,\"data\":{\"id\":44,\"total\":0,\"items\":[]}}";

    /**
     * With every template at one unit, the starting total is 50 + 120 for Physics plus 60 for
     * Chemistry, which is 230.0. Seeing that text therefore means the packages reply has been
     * loaded and drawn. The reply is registered before setup() so it is already in place for the
     * activity's first request.
     */
    private CustomTestPackActivity open() throws Exception {
        reply("GET", LEARNING, "Subject/getPackagesByStandardSemester", PACKAGES);
        CustomTestPackActivity pack = Robolectric.buildActivity(CustomTestPackActivity.class,
                new Intent().putExtra("standardId", 10)).setup().get();
        TextView total = pack.findViewById(R.id.txt_total_amount);
        waitUntil(() -> total.getText().toString().endsWith("230.0"));
        return pack;
    }

    /**
     * The list holds one row per subject: Physics first, then Chemistry.
     */
    private RecyclerView rows(CustomTestPackActivity pack) {
        return pack.findViewById(R.id.rcyCustomPackList);
    }

    @Test
    public void quantitiesSetTheTotalAndCheckoutFillsTheCart() throws Exception {
        loginStudent();
        // Marks the custom-pack introduction as seen, so no introduction screen is started. The
        // third test leaves this flag unset and gets one.
        preferences().edit().putBoolean("is_new_introduction2", true).apply();
        reply("GET", LEARNING, "cart/user", CART);
        // Physics has no chapters, so it goes through addProduct. Chemistry has a chapter, so its
        // entry goes through updateCartDetails instead.
        reply("POST", LEARNING, "cart/addProduct", "{\"status\":true,\"data\":{\"id\":7,\"cart_id\":44,\"package_id\":401,\"order_type_id\":4}}");
        reply("PUT", LEARNING, "cart/updateCartDetails", "{\"status\":true,\"data\":{\"id\":8,\"cart_id\":44,\"package_id\":402,\"order_type_id\":4}}");
        CustomTestPackActivity pack = open();
        // The standardId extra, 10, is sent as the standardId query of the package request.
        assertEquals("10", ((Map<?, ?>) requests("getPackagesByStandardSemester").get(0).get("query")).get("standardId"));
        assertTrue(screen(pack).contains("Prelim (80 Marks)"));

        // Adds a second Unit Test to Physics, the first row: 230 + 50 gives 280.0.
        rows(pack).getChildAt(0).findViewById(R.id.imgUnitPlus).performClick();
        assertTrue(((TextView) pack.findViewById(R.id.txt_total_amount)).getText().toString().endsWith("280.0"));

        pack.findViewById(R.id.btn_checkout).performClick();
        // The cart screen is started only after the checkout requests, so waiting for it also
        // waits for them.
        waitUntil(() -> Shadows.shadowOf(pack).peekNextStartedActivityForResult() != null);
        Map<String, String> added = form("cart/addProduct", 0);
        assertEquals("44", added.get("cart_id"));
        assertEquals("401", added.get("package_id"));
        assertEquals("4", added.get("order_type_id"));
        // bmp_package carries the subject's selection as JSON. Physics totals 2 × 50 + 120 = 220,
        // and its first template has qty 2.
        JSONObject physics = new JSONObject(added.get("bmp_package"));
        assertEquals(220.0, physics.getDouble("total"), 0.01);
        assertEquals(2, physics.getJSONArray("template").getJSONObject(0).getInt("qty"));
        Map<String, String> updated = form("cart/updateCartDetails", 0);
        assertEquals("402", updated.get("package_id"));
        // Chemistry keeps its single Unit Test, worth 60.
        assertEquals(60.0, new JSONObject(updated.get("bmp_package")).getDouble("total"), 0.01);
        Intent cart = Shadows.shadowOf(pack).getNextStartedActivityForResult().intent;
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
    }

    @Test
    public void aFailedSubjectRollsBackWhatWasAdded() throws Exception {
        loginStudent();
        preferences().edit().putBoolean("is_new_introduction2", true).apply();
        // With Chemistry's chapters emptied, both subjects go through addProduct, so one add can
        // succeed while the other fails.
        String packages = PACKAGES.replace("\"chapters\":[{\"id\":9,\"extra\":{\"total\":60,\"template\":[]}}]", "\"chapters\":[]");
        reply("GET", LEARNING, "cart/user", CART);
        reply("POST", LEARNING, "cart/addProduct", "{\"status\":true,\"data\":{\"id\":7,\"cart_id\":44,\"package_id\":401,\"order_type_id\":4}}");
        // Only the add for package 402 gets this failure reply. Physics, 401, gets the successful
        // reply registered above.
        reply("POST", LEARNING, "cart/addProduct@package_id=402", "{\"status\":false,\"message\":\"Chemistry is not on sale\"}");
        reply("DELETE", LEARNING, "cart/deleteProduct", "{\"status\":true,\"data\":\"deleted\"}");
        reply("GET", LEARNING, "Subject/getPackagesByStandardSemester", packages);
        CustomTestPackActivity pack = Robolectric.buildActivity(CustomTestPackActivity.class,
                new Intent().putExtra("standardId", 10)).setup().get();
        waitUntil(() -> ((TextView) pack.findViewById(R.id.txt_total_amount)).getText().toString().endsWith("230.0"));

        pack.findViewById(R.id.btn_checkout).performClick();
        // The rollback happens asynchronously, so the test waits for the delete request before
        // checking anything.
        waitUntil(() -> !requests("cart/deleteProduct").isEmpty());
        assertEquals("Chemistry is not on sale", ShadowToast.getTextOfLatestToast());
        // The delete lists the Physics package already added, 401, as package_id[0], for user 5.
        // The server's failure message is toasted, and no cart screen is opened.
        Map<?, ?> rollback = (Map<?, ?>) requests("cart/deleteProduct").get(0).get("form");
        assertEquals("401", rollback.get("package_id[0]"));
        assertEquals("5", rollback.get("user_id"));
        assertEquals(null, Shadows.shadowOf(pack).peekNextStartedActivityForResult());
    }

    @Test
    public void nothingChosenOrLoggedOutStopsCheckout() throws Exception {
        // Nobody is logged in here, and the introduction flag is unset.
        CustomTestPackActivity pack = open();
        // The introduction is started after a delay, so the main looper's clock is moved on 300 ms
        // before looking for it. A "from" value of "2" marks the custom-pack screen as its caller.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intro = Shadows.shadowOf(pack).getNextStartedActivity();
        assertEquals(IntroductionMarketPlaceActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("2", intro.getStringExtra("from"));

        // Checkout while logged out opens the login screen for a result, tagged custom_pack, and
        // never touches the cart.
        pack.findViewById(R.id.btn_checkout).performClick();
        Intent login = Shadows.shadowOf(pack).getNextStartedActivityForResult().intent;
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("custom_pack", login.getStringExtra("from"));

        loginStudent();
        // A RecyclerView only has view holders for rows it has bound. Each row is therefore
        // scrolled to and the looper idled first; otherwise findViewHolderForAdapterPosition would
        // return null.
        for (int row = 0; row < 2; row++) {
            rows(pack).scrollToPosition(row);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            List<View> minus = new ArrayList<>();
            // A row holds one minus button per template, all sharing one id, so findViewById would
            // return only the first. collect gathers every one, and each click takes a template
            // from one unit down to zero.
            collect(rows(pack).findViewHolderForAdapterPosition(row).itemView, R.id.imgUnitMinus, minus);
            for (View button : minus) {
                button.performClick();
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The leading space makes the match cover the whole amount, 0.0. A total such as 100.0
        // would also end in "0.0".
        assertTrue(((TextView) pack.findViewById(R.id.txt_total_amount)).getText().toString().endsWith(" 0.0"));
        pack.findViewById(R.id.btn_checkout).performClick();
        assertEquals(pack.getString(R.string.select_at_least_one_test), ShadowToast.getTextOfLatestToast());
        // With nothing selected, the checkout stops before it even reads the cart.
        assertTrue(requests("cart/user").isEmpty());
    }

    /**
     * Walks the tree depth-first and adds this view and every descendant with the id, in layout
     * order. A view that is not a ViewGroup ends the recursion.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
