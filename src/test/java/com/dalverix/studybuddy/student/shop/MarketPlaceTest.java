/*
 * Drives the marketplace inside HomeActivity, and once inside SignUpActivity, from the canned
 * board list. Board, medium and standard are picked by tapping their visible text, and Continue
 * then routes to pack selection, the CET start screen or login. The coupon tests register one
 * combo package priced 1000 and a coupon reply built by coupon(). They then follow what the device
 * does with the discount: refuse it, send a logged-out user to login, place a free order when the
 * coupon covers the whole price, or open the cart with the coupon saved when it covers part.
 */
package com.dalverix.studybuddy.student.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.activity.CartActivity;
import com.dalverix.studybuddy.student.activity.CetStartActivity;
import com.dalverix.studybuddy.student.activity.HomeActivity;
import com.dalverix.studybuddy.student.fragment.MarketPlaceFragment;
import com.dalverix.studybuddy.student.fragment.PackSelectionFragment;
import com.dalverix.studybuddy.login.activity.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The marketplace: board, medium and standard, Continue, and a coupon worked out on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketPlaceTest extends ShopTestSupport {

    /**
     * Board 2 has an English medium with two standards and a Marathi medium with one. Board 1 has
     * no mediums, and the first test expects it not to be offered at all.
     */
    static final String BOARDS = "{\"status\":true,\"data\":{\"board\":[{\"id\":2,\"label\":\"State\",\"name\":\"State Board\",\"mediums\":["
            + "{\"id\":1,\"name\":\"English\",\"standards\":[{\"id\":10,\"name\":\"Standard 10\",\"grade_id\":\"10\"},{\"id\":57,\"name\":\"MHT-CET\",\"grade_id\":\"12\"}]},"
            + "{\"id\":3,\"name\":\"Marathi\",\"standards\":[{\"id\":11,\"name\":\"Standard 9\",\"grade_id\":\"9\"}]}]},"
            + "{\"id\":1,\"label\":\"Other\",\"name\":\"Other Board\",\"mediums\":[]}]}}";
    /**
     * A single combo package, id 301, priced 1000 for standard 10 on medium 1 and board 2. A 1000
     * coupon covers it fully; a 100 coupon leaves 900 to pay.
     */
    static final String COMBO = "{\"status\":true,\"data\":[{\"id\":301,\"name\":\"Std 10 Combo\",\"sellPrice\":1000,"
            + "\"packageType\":{\"id\":1,\"name\":\"Combo\"},\"standard\":{\"id\":10,\"name\":\"Standard 10\",\"medium\":{\"id\":1},\"board\":{\"id\":2}},"
            + "\"grade\":{\"id\":10}}]}";
    /**
     * The same combo as a cart item with order type 4, used where a cart reply should already hold
     * it.
     */
    static final String CART_ITEM = "{\"id\":301,\"name\":\"Std 10 Combo\",\"sellPrice\":1000,\"packageType\":{\"id\":1,\"name\":\"Combo\"},"
            + "\"orderType\":{\"id\":4},\"standard\":{\"id\":10,\"name\":\"Standard 10\"}}";

    /**
     * Builds a coupon/info reply in which only code, type, discount and source_id vary;
     * max_discount, conditions, coupon_type, products and apply_on stay fixed. The tests pair
     * source_id "4" with acceptance and "5" with refusal, while the cart uses order type 4.
     */
    static String coupon(String code, String type, String discount, String sourceId) {
        return "{\"status\":true,\"data\":{\"code\":\"" + code + "\",\"type\":\"" + type + "\",\"discount\":\"" + discount
                + "\",\"max_discount\":\"0\",\"conditions\":\"Once per user\",\"source_id\":[\"" + sourceId + "\"],"
                + "\"coupon_type\":{\"id\":8},\"products\":[],\"apply_on\":\"A\"}}";
    }

    /**
     * Seeing "English" means the board list has arrived and been drawn.
     */
    private HomeActivity openMarketplace() throws Exception {
        reply("GET", "api.example", "board/standardSB", BOARDS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> screen(home).contains("English"));
        return home;
    }

    /**
     * Each tap is followed by idling the main looper, so the screen it changes has settled before
     * the next text is looked up.
     */
    private void pick(HomeActivity home, String... texts) {
        for (String text : texts) {
            withText(home.getWindow().getDecorView(), text).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Mirrors what a user does: open the promo field, type the code, then press Apply.
     */
    private void applyCoupon(HomeActivity home, String code) {
        home.findViewById(R.id.txt_promocode).performClick();
        ((EditText) home.findViewById(R.id.edtCoupon)).setText(code);
        home.findViewById(R.id.btnApply).performClick();
    }

    @Test
    public void continueOpensPackSelectionOnceBoardMediumAndStandardArePicked() throws Exception {
        HomeActivity home = openMarketplace();
        // Standard 10 appears as "Grade 10", so the picks use that label rather than the
        // standard's name.
        assertTrue(screen(home).contains("Grade 10"));
        assertTrue("only board 2 is offered", !screen(home).contains("Other"));

        // Continue checks the choices in order and toasts the first one missing: medium first,
        // then grade.
        pick(home, "State", "Continue");
        assertEquals(home.getString(R.string.select_medium), ShadowToast.getTextOfLatestToast());
        pick(home, "English", "Continue");
        assertEquals(home.getString(R.string.select_grade), ShadowToast.getTextOfLatestToast());
        pick(home, "Grade 10", "Continue");

        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.lnrContainer) instanceof PackSelectionFragment);
        // Continue stores the standard id, 10, and its grade_id, "10".
        assertEquals(10, preferences().getInt("standard_id", 0));
        assertEquals("10", preferences().getString("grade_id", ""));
    }

    @Test
    public void signUpTakesTheChosenStandardBack() throws Exception {
        // The signup reply is a failure. Its toast only shows that the request went out, which
        // lets the test read the form.
        reply("GET", "api.example", "board/standardSB", BOARDS);
        reply("POST", "api.learnapp.example", "user/signup", "{\"status\":false,\"message\":\"Email already registered\"}");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The fragment is opened with is_signup_page set, and its last button then reads Sign Up.
        // It is placed in the sign-up screen's container.
        MarketPlaceFragment marketPlace = new MarketPlaceFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("is_signup_page", true);
        marketPlace.setArguments(arguments);
        signUp.getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, marketPlace).addToBackStack(null).commit();
        waitUntil(() -> screen(signUp).contains("English"));
        for (String text : new String[]{"State", "English", "Grade 10", signUp.getString(R.string.sign_up)}) {
            // Searching only the fragment's view stops a matching text elsewhere in the sign-up
            // screen from being tapped.
            withText(marketPlace.getView(), text).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        waitUntil(() -> "Email already registered".equals(ShadowToast.getTextOfLatestToast()));
        // The chosen standard reaches the signup form as standard "10".
        assertEquals("10", form("user/signup", 0).get("standard"));
    }

    @Test
    public void mhtCetStandardOpensCetStart() throws Exception {
        HomeActivity home = openMarketplace();
        // MHT-CET, standard 57, skips pack selection. It starts CetStartActivity with the standard
        // id and name.
        pick(home, "State", "English", "MHT-CET", "Continue");
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(CetStartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(57, next.getIntExtra("standard_id", 0));
        assertEquals("MHT-CET", next.getStringExtra("name"));
    }

    @Test
    public void couponWorkedOutOnTheDeviceLeadsALoggedOutUserToLogin() throws Exception {
        reply("POST", "api.example", "search/getData", COMBO);
        reply("GET", LEARNING, "coupon/info", coupon("SAVE100", "F", "100", "4"));
        HomeActivity home = openMarketplace();
        pick(home, "State", "English", "Grade 10");
        // A code made only of spaces counts as empty and is refused.
        applyCoupon(home, "  ");
        assertEquals(home.getString(R.string.enter_coupon_code), ShadowToast.getTextOfLatestToast());

        applyCoupon(home, "SAVE100");
        TextView apply = home.findViewById(R.id.btnApply);
        // The button changes from Apply to Remove once the coupon is accepted. The code goes out
        // as the code query of coupon/info, and the combo lookup carries board 2 and grade 10.
        waitUntil(() -> "Remove".contentEquals(apply.getText()));
        assertEquals(home.getString(R.string.promo_code_success), ShadowToast.getTextOfLatestToast());
        assertEquals("SAVE100", ((Map<?, ?>) requests("coupon/info").get(0).get("query")).get("code"));
        assertEquals("2", form("search/getData", 0).get("board"));
        assertEquals("10", form("search/getData", 0).get("grade"));

        // A logged-out user pressing Continue with a coupon goes to login, carrying standard 10
        // and the offer flag.
        pick(home, "Continue");
        Intent login = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(10, login.getIntExtra("standard_id", 0));
        assertTrue(login.getBooleanExtra("offer", false));
    }

    @Test
    public void couponForOtherOrderTypesIsRefused() throws Exception {
        reply("POST", "api.example", "search/getData", COMBO);
        // Same flow with source_id "5", which the test expects to be refused, leaving the button
        // on Apply.
        reply("GET", LEARNING, "coupon/info", coupon("USB50", "F", "50", "5"));
        HomeActivity home = openMarketplace();
        pick(home, "State", "English", "Grade 10");
        applyCoupon(home, "USB50");
        waitUntil(() -> home.getString(R.string.coupon_not_valid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Apply", ((TextView) home.findViewById(R.id.btnApply)).getText().toString());
    }

    @Test
    public void couponCoveringTheTotalPlacesAFreeOrder() throws Exception {
        loginStudent();
        reply("POST", "api.example", "search/getData", COMBO);
        // A flat 1000 off the 1000 combo leaves 0 to pay, so the device places a free order
        // itself.
        reply("GET", LEARNING, "coupon/info", coupon("FREE1000", "F", "1000", "4"));
        reply("GET", LEARNING, "cart/user", "{\"status\":true,\"data\":{\"id\":44,\"total\":0,\"items\":[]}}");
        reply("POST", LEARNING, "cart/addProduct", "{\"status\":true,\"data\":{\"id\":1,\"cart_id\":44,\"package_id\":301,\"order_type_id\":4}}");
        reply("POST", LEARNING, "orders/create", "{\"status\":true,\"message\":\"Order placed\"}");
        HomeActivity home = openMarketplace();
        pick(home, "State", "English", "Grade 10");
        applyCoupon(home, "FREE1000");

        // First the combo, 301, is added to cart 44.
        waitUntil(() -> !requests("cart/addProduct").isEmpty());
        assertEquals("44", form("cart/addProduct", 0).get("cart_id"));
        assertEquals("301", form("cart/addProduct", 0).get("package_id"));
        // From here on, cart/user returns the cart holding the combo at 1000, as it would after
        // the add, for the reads that follow.
        reply("GET", LEARNING, "cart/user", "{\"status\":true,\"data\":{\"id\":44,\"total\":1000,\"items\":[" + CART_ITEM + "]}}");
        // Each poll moves the looper's clock on 100 ms, so work posted with a delay gets to run
        // before orders/create is checked.
        waitUntil(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !requests("orders/create").isEmpty();
        });
        Map<String, String> order = form("orders/create", 0);
        // The order is sent with payment method Free, the coupon code and the cart id.
        assertEquals("Free", order.get("payment_method"));
        assertEquals("FREE1000", order.get("coupon_code"));
        assertEquals("44", order.get("cart_id"));
        // After the order, the purchase flag is stored as the string "true" and HomeActivity is
        // started again.
        waitUntil(() -> "true".equals(preferences().getString("is_item_purchased", "")));
        assertEquals(HomeActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void partialCouponOpensTheCartWithTheCouponSaved() throws Exception {
        loginStudent();
        reply("POST", "api.example", "search/getData", COMBO);
        // 100 off 1000 leaves 900 to pay, so the cart is opened instead, with the coupon reply
        // stored under coupon_info_response.
        reply("GET", LEARNING, "coupon/info", coupon("SAVE100", "F", "100", "4"));
        reply("GET", LEARNING, "cart/user", "{\"status\":true,\"data\":{\"id\":44,\"total\":1000,\"items\":[" + CART_ITEM + "]}}");
        HomeActivity home = openMarketplace();
        pick(home, "State", "English", "Grade 10");
        applyCoupon(home, "SAVE100");

        waitUntil(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(CartActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preferences().getString("coupon_info_response", "").contains("SAVE100"));
        // The cart reply here already holds the combo, and neither an add nor an order request is
        // made.
        assertTrue(requests("cart/addProduct").isEmpty());
        assertTrue(requests("orders/create").isEmpty());
    }
}
