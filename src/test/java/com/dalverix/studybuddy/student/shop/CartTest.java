/*
 * Drives the cart screen under Robolectric against canned replies: how loaded items are grouped
 * and priced, how a coupon saved in preferences lowers the total, how removing a group reaches the
 * server and reloads the cart, and that an empty cart cannot be checked out. Each test logs the
 * student in and stubs cart/user before building CartActivity. It then waits, because the screen
 * fills only after that request completes.
 */
package com.dalverix.studybuddy.student.shop;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.CartActivity;
import com.dalverix.studybuddy.student.activity.CheckoutActivity;
import com.dalverix.studybuddy.student.model.CartData;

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
 * The cart: items grouped by pack type and standard, the saved coupon, removing a group, checkout.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends ShopTestSupport {

    /**
     * Builds one cart item of package type 16 with order type 4 and standard 10, priced through
     * extra.total rather than sellPrice. The order type is the only object written exactly as
     * {"id":4}, so a plain string replace can change it.
     */
    static String customItem(int id, String subject, int total) {
        return "{\"id\":" + id + ",\"name\":\"" + subject + "\",\"packageType\":{\"id\":16,\"name\":\"Custom Test Pack\"},"
                + "\"orderType\":{\"id\":4},\"standard\":{\"id\":10,\"name\":\"Standard 10\",\"board_name\":\"State\"},"
                + "\"extra\":{\"total\":" + total + ",\"template\":[{\"marks\":20,\"qty\":2,\"package_template_unit_id\":1}]}}";
    }

    /**
     * Two custom items for standard 10 (220 + 60 = 280) and a free combo for standard 9, giving
     * two groups by pack type and standard.
     */
    static final String CART = "{\"status\":true,\"data\":{\"id\":44,\"items\":[" + customItem(401, "Physics", 220) + ","
            + customItem(402, "Chemistry", 60) + ",{\"id\":301,\"name\":\"Std 9 Combo\",\"sellPrice\":0,"
            + "\"packageType\":{\"id\":1,\"name\":\"Combo\"},\"orderType\":{\"id\":4},\"standard\":{\"id\":9,\"name\":\"Standard 9\",\"board_name\":\"State\"}}]}}";
    // Half off, at most 100, on online (type 4) items.
    static final String HALF_OFF = "{\"status\":true,\"data\":{\"code\":\"HALF\",\"type\":\"P\",\"discount\":\"50\",\"max_discount\":\"100\","
            + "\"conditions\":\"\",\"source_id\":[\"4\"],\"coupon_type\":{\"id\":2},\"products\":[],\"apply_on\":\"A\"}}";

    @Test
    public void itemsAreGroupedTheSavedCouponAppliesAndCheckoutOpens() throws Exception {
        loginStudent();
        // Saved before the activity is built, so the cart can read it during its first load.
        preferences().edit().putString("coupon_info_response", HALF_OFF).apply();
        reply("GET", LEARNING, "cart/user", CART);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        TextView total = cart.findViewById(R.id.mycart_total_price_tv);
        // Half of 280 is 140, capped at 100, so the total reads 280 - 100 = 180.00. Waiting on
        // this text also waits for the cart request.
        waitUntil(() -> total.getText().toString().endsWith("180.00"));
        String shown = screen(cart);
        assertTrue(shown, shown.contains("Custom Test Pack"));
        assertTrue(shown.contains("State - Standard 10"));
        assertTrue(shown.contains(cart.getString(R.string.rupee) + " 280.0"));
        // Both custom items share one group and are counted as two subjects.
        assertTrue(shown.contains("2 - Subjects"));
        // Two groups: the custom pack for standard 10 and the combo for standard 9.
        assertEquals(2, ((RecyclerView) cart.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The cart is fetched for the logged-in student's id, 5.
        assertEquals("5", ((Map<?, ?>) requests("cart/user").get(0).get("query")).get("id"));

        cart.findViewById(R.id.btn_checkout).performClick();
        Intent checkout = Shadows.shadowOf(cart).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        CartData sent = (CartData) checkout.getSerializableExtra("cart");
        // Checkout receives the undiscounted total and the capped discount as separate values.
        assertEquals(280f, sent.data.total, 0.01);
        assertEquals(100f, sent.data.discount, 0.01);
    }

    @Test
    public void aGroupIsRemovedAfterConfirmation() throws Exception {
        loginStudent();
        reply("GET", LEARNING, "cart/user", CART);
        reply("DELETE", LEARNING, "cart/deleteProduct", "{\"status\":true,\"data\":\"deleted\"}");
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        RecyclerView groups = cart.findViewById(R.id.recyclerView);
        waitUntil(() -> groups.getChildCount() > 0);
        // Row 0 is the custom-pack group, and its delete asks for confirmation before sending
        // anything.
        groups.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        shownButton(cart.getString(R.string.yes)).performClick();
        waitUntil(() -> cart.getString(R.string.cart_item_removed).equals(ShadowToast.getTextOfLatestToast()));
        Map<?, ?> removed = (Map<?, ?>) requests("cart/deleteProduct").get(0).get("form");
        // One delete covers every item of the group, indexed as package_id[n], with the group's
        // shared order type.
        assertEquals("401", removed.get("package_id[0]"));
        assertEquals("402", removed.get("package_id[1]"));
        assertEquals("4", removed.get("order_type_id"));
        // A second cart/user request shows the cart is reloaded after removal.
        waitUntil(() -> requests("cart/user").size() == 2);
    }

    @Test
    public void anEmptyCartCannotBeCheckedOut() throws Exception {
        loginStudent();
        reply("GET", LEARNING, "cart/user", "{\"status\":true,\"data\":{\"id\":44,\"items\":[]}}");
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // The request can be recorded before its reply is applied. Idling the main looper runs the
        // posted UI update before the empty view is checked.
        waitUntil(() -> !requests("cart/user").isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, cart.findViewById(R.id.list_empty).getVisibility());
        cart.findViewById(R.id.btn_checkout).performClick();
        // With no items, checkout shows a toast and starts no activity.
        assertEquals(cart.getString(R.string.empty_cart), ShadowToast.getTextOfLatestToast());
        assertEquals(null, Shadows.shadowOf(cart).getNextStartedActivity());
    }
}
