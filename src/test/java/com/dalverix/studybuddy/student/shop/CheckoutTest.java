/*
 * Drives the two-page checkout under Robolectric. Page 0 lists the student's addresses with the
 * default preselected; page 1 summarises the cart, takes a coupon and pays. The shared checkout
 * field is set by open, which every test must call first because page and toSummary read it; open
 * also waits until the default address is rendered. Payment takes one of three routes: a gateway
 * activity for order type 4, cash on delivery confirmed by a texted code for type 5, or a free
 * order when a coupon brings the total to zero.
 */
package com.dalverix.studybuddy.student.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.ChangeAddressActivity;
import com.dalverix.studybuddy.student.activity.CheckoutActivity;
import com.dalverix.studybuddy.student.activity.MyOrderActivity;
import com.dalverix.studybuddy.student.activity.WebViewActivity;
import com.dalverix.studybuddy.student.model.AddressData;
import com.dalverix.studybuddy.student.model.CartData;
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

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Checkout: the address page, the summary, a coupon, and the three ways to pay.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends ShopTestSupport {

    /**
     * Two addresses with 12 as the default, so the default is the second row. It renders as both
     * lines, then city-zip, the text open waits for.
     */
    static final String ADDRESSES = "{\"status\":true,\"data\":{\"defaultAddressId\":12,\"Addresses\":["
            + "{\"id\":11,\"person\":\"Ravi\",\"lineOne\":\"4 Hill Road\",\"lineTwo\":\"Bandra\",\"zip\":400050,\"phone\":\"9876500011\","
            + "\"country\":{\"id\":1,\"name\":\"India\"},\"state\":{\"id\":21,\"name\":\"Maharashtra\"},\"city\":{\"id\":7,\"name\":\"Mumbai\"}},"
            + "{\"id\":12,\"person\":\"Ravi\",\"lineOne\":\"9 Lake View\",\"lineTwo\":\"Kothrud\",\"zip\":411038,\"phone\":\"9876500012\","
            + "\"country\":{\"id\":1,\"name\":\"India\"},\"state\":{\"id\":21,\"name\":\"Maharashtra\"},\"city\":{\"id\":8,\"name\":\"Pune\"}}]}}";

    /**
     * Parses a 280 cart (Physics 220, Chemistry 60, tax 0) whose user phone receives the
     * cash-on-delivery code. Both items are moved to the given order type; the replace hits only
     * the order type, the one object written exactly as {"id":4}.
     */
    static CartData cart(int orderType) {
        return new Gson().fromJson("{\"status\":true,\"data\":{\"id\":44,\"total\":280,\"tax\":0,\"user\":{\"id\":5,\"phone\":\"9876500012\"},\"items\":["
                + CartTest.customItem(401, "Physics", 220).replace("{\"id\":4}", "{\"id\":" + orderType + "}") + ","
                + CartTest.customItem(402, "Chemistry", 60).replace("{\"id\":4}", "{\"id\":" + orderType + "}") + "]}}", CartData.class);
    }

    /**
     * Set by open and read by page and toSummary.
     */
    private CheckoutActivity checkout;

    private CheckoutActivity open(CartData cart) throws Exception {
        loginStudent();
        reply("GET", LEARNING, "address/user/id/5", ADDRESSES);
        checkout = Robolectric.buildActivity(CheckoutActivity.class, new Intent().putExtra("cart", cart)).setup().get();
        waitUntil(() -> screen(checkout).contains("9 Lake View Kothrud, Pune-411038"));
        return checkout;
    }

    /**
     * Finds a page by fragment type rather than by pager position: 0 is the address page, and any
     * other index is the summary. If no such fragment is attached, it throws an AssertionError
     * naming the index.
     */
    private View page(int index) {
        for (Fragment fragment : checkout.getSupportFragmentManager().getFragments()) {
            if (index == 0 ? fragment instanceof CheckoutActivity.AddressFragment : fragment instanceof CheckoutActivity.OrderSummaryFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + index);
    }

    private void toSummary() {
        page(0).findViewById(R.id.btn_save_address_continue).performClick();
        // Idling lets the pager's page change run before its position is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) checkout.findViewById(R.id.pager)).getCurrentItem());
    }

    private RecyclerView addressRows() {
        return page(0).findViewById(R.id.recyclerView);
    }

    @Test
    public void theDefaultAddressIsPreselectedAndOthersCanBeEditedAddedOrDeleted() throws Exception {
        reply("DELETE", LEARNING, "address/delete", "{\"status\":true,\"data\":true}");
        open(cart(4));
        // Rows follow the reply order, so row 0 is address 11 and row 1 is the default, 12.
        View first = addressRows().findViewHolderForAdapterPosition(0).itemView;
        View chosen = addressRows().findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, chosen.findViewById(R.id.txtDefault).getVisibility());
        assertEquals("default address cannot be deleted", View.GONE, chosen.findViewById(R.id.imgDeleteAddress).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgDeleteAddress).getVisibility());

        // Edit opens ChangeAddressActivity for a result, carrying the chosen address.
        chosen.findViewById(R.id.txtEdit).performClick();
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(ChangeAddressActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(12, ((AddressData.Addresses) edit.intent.getSerializableExtra("address")).getId());
        // Position 2, after the two addresses, is the add-address card. Scrolling and idling lay
        // it out so its view holder can be found.
        addressRows().scrollToPosition(2);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        addressRows().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_add_address).performClick();
        Intent add = Shadows.shadowOf(checkout).getNextStartedActivityForResult().intent;
        // Add starts an activity for a result with no address extra.
        assertTrue(!add.hasExtra("address"));

        first.findViewById(R.id.imgDeleteAddress).performClick();
        shownButton(checkout.getString(R.string.yes)).performClick();
        waitUntil(() -> checkout.getString(R.string.address_deleted).equals(ShadowToast.getTextOfLatestToast()));
        // Only the non-default row offers delete. After Yes, its id 11 is posted and the address
        // list is fetched a second time.
        assertEquals("11", ((Map<?, ?>) requests("address/delete").get(0).get("form")).get("id"));
        waitUntil(() -> requests("address/user/id/5").size() == 2);
        // Moving on to the summary still works after the list reloads.
        toSummary();
    }

    @Test
    public void onlinePaymentStaysUnpaidAndOffersRetry() throws Exception {
        open(cart(4));
        toSummary();
        // Without a coupon the summary shows the full 280.
        assertTrue(visibleText(page(1)).contains(checkout.getString(R.string.rupee) + " 280.00"));
        page(1).findViewById(R.id.btnPay).performClick();
        // Pay on an online cart opens the gateway for a result, passing the selected default
        // address and the whole cart.
        ShadowActivity.IntentForResult pay = Shadows.shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(12, ((AddressData.Addresses) pay.intent.getSerializableExtra("selected_address")).getId());
        assertEquals(44, ((CartData) pay.intent.getSerializableExtra("cart")).data.id);

        // Built from the same intent, the gateway is already finishing after setup. Its result
        // code is handed back to checkout as the payment outcome.
        ActivityController<WebViewActivity> gateway = Robolectric.buildActivity(WebViewActivity.class, pay.intent).setup();
        assertTrue(gateway.get().isFinishing());
        Shadows.shadowOf(checkout).receiveResult(pay.intent, Shadows.shadowOf(gateway.get()).getResultCode(), null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // That outcome brings up the transaction-failed dialog and leaves the purchase flag unset.
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(checkout.getString(R.string.transaction_failed)));
        assertNotEquals("true", preferences().getString("is_item_purchased", ""));

        // Retry opens the gateway again, and this route never posts orders/create.
        shownButton(checkout.getString(R.string.retry)).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WebViewActivity.class.getName(),
                Shadows.shadowOf(checkout).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(requests("orders/create").isEmpty());
    }

    @Test
    public void cashOnDeliveryNeedsTheCodeSentByTextMessage() throws Exception {
        reply("POST", LEARNING, "orders/create", "{\"status\":true,\"message\":\"Order placed\"}");
        // Order type 5 takes the cash-on-delivery route.
        open(cart(5));
        toSummary();
        page(1).findViewById(R.id.btnPay).performClick();
        // Pay first offers a choice of method. Picking cash on delivery opens the code dialog,
        // which names the phone from the cart's user.
        ShadowDialog.getLatestDialog().findViewById(R.id.cod).performClick();
        Dialog otp = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(otp.getWindow().getDecorView()).contains("An OTP has been sent to 9876500012 to confirm"));
        // The first press of generateotp texts the code and reveals the code field; later presses
        // check what was typed.
        otp.findViewById(R.id.generateotp).performClick();
        waitUntil(() -> !requests("SMSSenders.aspx").isEmpty());
        waitUntil(() -> otp.findViewById(R.id.edt_opt).getVisibility() == View.VISIBLE);
        Map<?, ?> sms = (Map<?, ?>) requests("SMSSenders.aspx").get(0).get("query");
        assertEquals("9876500012", sms.get("MobileNo"));
        // The code is the six digits at the start of the texted message, read back from the
        // recorded request.
        Matcher code = Pattern.compile("^(\\d{6}) is your OTP").matcher(String.valueOf(sms.get("Message")));
        assertTrue(String.valueOf(sms.get("Message")), code.find());

        EditText typed = otp.findViewById(R.id.edt_opt);
        // Picks a value certain to differ from the sent code: 111111, or 222222 when the code
        // itself is 111111.
        typed.setText(code.group(1).equals("111111") ? "222222" : "111111");
        otp.findViewById(R.id.generateotp).performClick();
        // A mismatch shows its toast at once and posts no order.
        assertEquals(checkout.getString(R.string.error_otp_compare), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("orders/create").isEmpty());

        typed.setText(code.group(1));
        otp.findViewById(R.id.generateotp).performClick();
        waitUntil(() -> Shadows.shadowOf(checkout).peekNextStartedActivity() != null);
        // The matching code places the order with method id 3, cart id 44 and the full 280 paid.
        // My Orders then opens with from set to checkout.
        Map<String, String> order = form("orders/create", 0);
        assertEquals("3", order.get("payment_method_id"));
        assertEquals("44", order.get("cart_id"));
        assertEquals("280", order.get("amount_paid"));
        Intent orders = Shadows.shadowOf(checkout).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("checkout", orders.getStringExtra("from"));
    }

    @Test
    public void aCouponCoveringTheTotalPlacesAFreeOrder() throws Exception {
        // A fixed 500 coupon against a 280 cart.
        reply("GET", LEARNING, "coupon/info", "{\"status\":true,\"data\":{\"code\":\"FULL\",\"type\":\"F\",\"discount\":\"500\","
                + "\"max_discount\":\"0\",\"conditions\":\"One use\",\"source_id\":[],\"coupon_type\":{\"id\":2},\"products\":[],\"apply_on\":\"A\"}}");
        reply("POST", LEARNING, "orders/create", "{\"status\":true,\"message\":\"Order placed\"}");
        open(cart(4));
        toSummary();
        View summary = page(1);
        // Apply with nothing typed only shows a toast.
        summary.findViewById(R.id.txtCoupon).performClick();
        summary.findViewById(R.id.btnApply).performClick();
        assertEquals(checkout.getString(R.string.enter_coupon_code), ShadowToast.getTextOfLatestToast());

        ((EditText) summary.findViewById(R.id.edtCoupon)).setText("full");
        // The code goes out upper-cased, so the typed full is sent as FULL.
        summary.findViewById(R.id.btnApply).performClick();
        TextView discount = summary.findViewById(R.id.txtDiscount);
        // The discount is capped at the cart total, so it shows 280.00 and the payable total is
        // 280 - 280 = 0.00.
        waitUntil(() -> discount.getText().toString().endsWith("280.00"));
        assertEquals("FULL", ((Map<?, ?>) requests("coupon/info").get(0).get("query")).get("code"));
        assertTrue(((TextView) summary.findViewById(R.id.txtTotalPrice)).getText().toString().endsWith(" 0.00"));

        // With nothing to pay, Pay posts a free order directly, carrying the coupon code and 0
        // paid, and opens My Orders.
        summary.findViewById(R.id.btnPay).performClick();
        waitUntil(() -> Shadows.shadowOf(checkout).peekNextStartedActivity() != null);
        Map<String, String> order = form("orders/create", 0);
        assertEquals("Free", order.get("payment_method"));
        assertEquals("FULL", order.get("coupon_code"));
        assertEquals("0", order.get("amount_paid"));
        assertEquals(MyOrderActivity.class.getName(), Shadows.shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCouponForOtherPackagesGivesNoDiscount() throws Exception {
        // The coupon matches order type 4, but it is limited to product 999, which is neither item
        // 401 nor 402.
        reply("GET", LEARNING, "coupon/info", "{\"status\":true,\"data\":{\"code\":\"OTHER\",\"type\":\"F\",\"discount\":\"50\","
                + "\"max_discount\":\"0\",\"conditions\":\"\",\"source_id\":[\"4\"],\"coupon_type\":{\"id\":2},\"products\":[\"999\"],\"apply_on\":\"A\"}}");
        open(cart(4));
        toSummary();
        View summary = page(1);
        summary.findViewById(R.id.txtCoupon).performClick();
        ((EditText) summary.findViewById(R.id.edtCoupon)).setText("OTHER");
        summary.findViewById(R.id.btnApply).performClick();
        TextView message = summary.findViewById(R.id.txtSuccessCoupon);
        waitUntil(() -> checkout.getString(R.string.coupon_code_not_applicable).contentEquals(message.getText()));
        // The not-applicable message appears, the total stays at 280.00, and the coupon is not
        // saved to preferences.
        assertTrue(((TextView) summary.findViewById(R.id.txtTotalPrice)).getText().toString().endsWith(" 280.00"));
        assertEquals("", preferences().getString("coupon_info_response", ""));
    }
}
