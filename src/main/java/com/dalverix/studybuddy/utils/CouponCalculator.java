/*
 * calculateDiscount does the arithmetic through coveredAmount and writes the result into
 * cart.data.discount and AppUtility.cachedText. applyCoupon calls it first, then fills the
 * supplied views with the payable total, the discount and the terms visibility, and may store the
 * coupon reply. Amounts are floats shown with two decimals in Locale.US after the rupee string.
 * Both methods return the discount, so callers need not read it back from the cart.
 */
package com.dalverix.studybuddy.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.CartData;
import com.dalverix.studybuddy.student.model.CouponResponse;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.Locale;

/**
 * Works out a coupon's discount on a cart on the device. The coupon covers the cart items whose
 * order type is among its source ids and whose package is among its products (an empty list
 * covers all). Each item counts at the price of its order type: 4 the sell price, 5 the USB price,
 * 6 the SD card price; a custom test pack item counts at its extra total. A percentage coupon
 * (type starting with "p", or "%") takes that share of the covered amount, any other type takes
 * its discount as an amount; the result is capped by the coupon's max discount (when above 0) and
 * by the covered amount.
 */
public class CouponCalculator {

    /**
     * Computes the discount, stores it as the cart's discount and shows the outcome in
     * successText (may be null). AppUtility.cachedText keeps the success message, or "" when the
     * coupon gives nothing.
     */
    public static float calculateDiscount(Context context, CartData cart, CouponResponse coupon, TextView successText) {
        // Stays 0 when the cart, the coupon or the data of either is missing. In that case
        // cart.data.discount is not written, so any earlier discount on the cart stays.
        float discount = 0;
        if (cart != null && cart.data != null && coupon != null && coupon.data != null) {
            float covered = coveredAmount(cart, coupon.data);
            // Example: a covered amount of 1000 with type "Percent" and discount "10" gives 100,
            // and a maxDiscount of "50" then makes it 50. A flat type with discount "1500" is cut
            // to the covered 1000.
            float value = AppUtility.parseFloatSafe(coupon.data.discount);
            // Trimming and lower-casing let " Percentage " and "PERCENT" both pass the "p" test.
            String type = coupon.data.type == null ? "" : coupon.data.type.trim().toLowerCase(Locale.US);
            discount = type.startsWith("p") || type.equals("%") ? covered * value / 100f : value;
            float maxDiscount = AppUtility.parseFloatSafe(coupon.data.maxDiscount);
            // A max discount of 0 or less means no cap.
            if (maxDiscount > 0) {
                discount = Math.min(discount, maxDiscount);
            }
            // This last clamp keeps the discount between 0 and the covered amount, so a coupon
            // that covers no item gives 0 whatever its value.
            discount = Math.max(0, Math.min(discount, covered));
            cart.data.discount = discount;
        }
        // coupon.data is non-null here, because a positive discount is only reached through the
        // guarded branch above.
        if (discount > 0) {
            AppUtility.cachedText = context.getString(R.string.coupon_applied_saving, coupon.data.code,
                    context.getString(R.string.rupee) + " " + String.format(Locale.US, "%.2f", discount));
        } else {
            AppUtility.cachedText = "";
        }
        if (successText != null) {
            // The not-applicable message shows for any zero discount, including a missing cart or
            // coupon.
            successText.setText(discount > 0 ? AppUtility.cachedText : context.getString(R.string.coupon_code_not_applicable));
            successText.setVisibility(View.VISIBLE);
        }
        return discount;
    }

    /**
     * Applies the coupon to the cart and fills the given views (any may be null): the success
     * message, the payable total in both total views, the discount, and the terms link when the
     * coupon has terms. When it gives a discount and the coupon's reply is given, the reply is kept
     * as pref coupon_info_response so later screens apply it again. Returns the discount.
     */
    public static float applyCoupon(Context context, CartData cart, CouponResponse coupon, TextView successText,
                                    TextView totalText, TextView totalText2, TextView termsText,
                                    TextView discountText, ApiResponse response) {
        float discount = calculateDiscount(context, cart, coupon, successText);
        String rupee = context.getString(R.string.rupee) + " ";
        if (cart != null && cart.data != null) {
            // The payable amount is floored at 0 and shown with two decimals; a total of 950 less
            // 100 shows 850.00 after the rupee string.
            String payable = rupee + String.format(Locale.US, "%.2f", Math.max(0, cart.data.total - discount));
            if (totalText != null) {
                totalText.setText(payable);
            }
            if (totalText2 != null) {
                totalText2.setText(payable);
            }
        }
        if (discountText != null) {
            discountText.setText(rupee + String.format(Locale.US, "%.2f", discount));
        }
        // Visibility only changes when coupon data exists; otherwise the view keeps its current
        // state.
        if (termsText != null && coupon != null && coupon.data != null) {
            termsText.setVisibility(TextUtils.isEmpty(coupon.data.conditions) ? View.GONE : View.VISIBLE);
        }
        // Only a positive discount with a non-empty raw body is saved; a zero discount leaves any
        // earlier saved reply in place.
        if (discount > 0 && response != null && !TextUtils.isEmpty(response.rawBody)) {
            context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                    .edit().putString("coupon_info_response", response.rawBody).apply();
        }
        return discount;
    }

    /**
     * The summed price of the cart items the coupon covers.
     */
    private static float coveredAmount(CartData cart, CouponResponse.CouponData coupon) {
        // Each item passes through the two coupon filters before it is priced. An item that passes
        // both but has no extra and an order type other than 4, 5 or 6 adds nothing.
        float covered = 0;
        if (cart.data.items == null) {
            return covered;
        }
        for (PackageData item : cart.data.items) {
            // An item without an order type is a plain (type 4) purchase, as the marketplace sets it.
            int orderType = item.getOrderType() == null ? 4 : item.getOrderType().getId();
            // Ids are compared as text, so sourceIds must hold the decimal form of the order type
            // id, such as "5" for a USB order. A null or empty list lets every item through.
            if (coupon.sourceIds != null && !coupon.sourceIds.isEmpty() && !coupon.sourceIds.contains(String.valueOf(orderType))) {
                continue;
            }
            // Likewise, products must hold the package id as text.
            if (coupon.products != null && !coupon.products.isEmpty() && !coupon.products.contains(String.valueOf(item.getId()))) {
                continue;
            }
            // The extra is checked before the order type, so a custom test pack counts at its
            // extra total whatever its order type.
            if (item.getExtra() != null) {
                // A custom test pack is priced by its own total, as the cart shows it.
                covered += item.getExtra().getTotal();
            } else if (orderType == 4) {
                covered += item.getSellPrice();
            } else if (orderType == 5) {
                covered += item.getOfflineUsbPrice();
            } else if (orderType == 6) {
                covered += item.getOfflineSdPrice();
            }
        }
        return covered;
    }
}
