/*
 * Shows the user's cart grouped by package type and standard, with the payable total after any
 * stored coupon, and leads to checkout or deletes a group of items. Each resume fetches the cart
 * when userId is nonzero, and onCartLoaded rebuilds groupedItems, the adapter and the totals from
 * the response. Deleting a group or a set of package ids asks for confirmation, calls the delete
 * API and reloads the cart when the call succeeds. The coupon comes from stored JSON under
 * "coupon_info_response" and is reapplied both on load and on resume.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.student.adapter.CartAdapter2;
import com.dalverix.studybuddy.student.api.StudentApiClient;
import com.dalverix.studybuddy.student.model.CartData;
import com.dalverix.studybuddy.student.model.CouponResponse;
import com.dalverix.studybuddy.student.model.Delete_cart;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.CouponCalculator;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced on every successful load. Its data.total and data.discount are rewritten here
     * before the total is shown and before the cart is passed to checkout.
     */
    public CartData cartData;
    public TextView totalPriceText;
    public CartAdapter2 cartAdapter;
    public ListView cartListView;
    public View cartTotalCard;
    private View emptyView;
    private View checkoutButton;
    private RecyclerView cartRecyclerView;
    /**
     * Holds one map per package-type and standard group, with the keys PackageTypeId,
     * PackageTypeName, standard and items. confirmDeleteGroup looks groups up by their adapter
     * position in this list.
     */
    private List<HashMap<String, Object>> groupedItems;
    /**
     * Adds up each item's price for its order type on every load.
     */
    private int totalCount = 0;

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        totalPriceText = findViewById(R.id.mycart_total_price_tv);
        cartTotalCard = findViewById(R.id.card_carttotal);
        cartListView = findViewById(R.id.cart_listview);
        // The same list_empty view is the ListView's empty view and is also toggled by hand
        // against the RecyclerView in onCartLoaded.
        cartListView.setEmptyView(findViewById(R.id.list_empty));
        cartRecyclerView = findViewById(R.id.recyclerView);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = findViewById(R.id.list_empty);
    }

    @Override
    public void initViews() {
        setScreenName(getString(R.string.ga_cart));
        checkoutButton = findViewById(R.id.btn_checkout);
        // Setting RESULT_OK up front means the caller receives OK however this screen is closed.
        setResult(RESULT_OK);
    }

    @Override
    public void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_my_cart);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void loadCartItems() {
        ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.loading));
        // The request uses the stored "Userid" string. The progress dialog is passed along so that
        // onCartLoaded can close it.
        new StudentApiClient(this).fetchUserCart(getStoredString("Userid"), response -> onCartLoaded(pd, response));
    }

    private void onCartLoaded(ProgressDialog pd, ApiResponse response) {
        // The dialog is dismissed before any branch, so it also closes on failures and on empty
        // carts.
        dismissDialog(pd);
        if (response.status == 1) {
            if (response.result != null) {
                cartData = (CartData) response.result;
                // The discount is zeroed first, so a discount from an earlier load or coupon is
                // never carried into this one.
                cartData.data.discount = 0;
                // groupKeys runs parallel to groupedItems: the key at index i belongs to the group
                // map at index i. A key is the package type id and the standard id joined by "-", e.g. "3-7".
                List<Object> groupKeys = new ArrayList<>();
                groupedItems = new ArrayList<>();
                if (cartData.data.items != null) {
                    float totalPrice = 0;
                    // Example: items A and B with type 3 and standard 7, then C with type 2 and
                    // standard 7, give the keys "3-7" and "2-7". The groups are then [A, B] and
                    // [C], and every item's extra total goes into totalPrice.
                    for (int i = 0; i < cartData.data.items.size(); i++) {
                        if (groupKeys.contains(cartData.data.items.get(i).getPackageType().getId() + "-" + cartData.data.items.get(i).getStandard().getId())) {
                            HashMap<String, Object> groupObj = groupedItems.get(
                                    groupKeys.indexOf(cartData.data.items.get(i).getPackageType().getId() + "-" + cartData.data.items.get(i).getStandard().getId())
                            );
                            List<Object> productList = (List<Object>) groupObj.get("items");
                            productList.add(cartData.data.items.get(i));
                            groupObj.put("items", productList);
                            // An item without extra adds nothing to the total.
                            if (cartData.data.items.get(i).getExtra() != null) {
                                totalPrice += cartData.data.items.get(i).getExtra().getTotal();
                            }
                        } else {
                            groupKeys.add(cartData.data.items.get(i).getPackageType().getId() + "-" + cartData.data.items.get(i).getStandard().getId());
                            HashMap<String, Object> groupObj = new HashMap<>();
                            groupObj.put("PackageTypeId", cartData.data.items.get(i).getPackageType().getId() + "");
                            groupObj.put("PackageTypeName", cartData.data.items.get(i).getPackageType().getName());
                            // The group label is the board name and the standard name joined by "
                            // - ".
                            groupObj.put("standard", cartData.data.items.get(i).getStandard().getBoardName() + " - " + cartData.data.items.get(i).getStandard().getName());
                            List<Object> productList = new ArrayList<>();
                            productList.add(cartData.data.items.get(i));
                            groupObj.put("items", productList);
                            if (cartData.data.items.get(i).getExtra() != null) {
                                totalPrice += cartData.data.items.get(i).getExtra().getTotal();
                            }
                            groupedItems.add(groupObj);
                        }
                        // Adds the online, USB or SD price as the order type id is 4, 5 or 6; any
                        // other value adds nothing.
                        if (cartData.data.items.get(i).getOrderType().getId() == 4) {
                            totalCount += cartData.data.items.get(i).getSellPrice();
                        } else if (cartData.data.items.get(i).getOrderType().getId() == 5) {
                            totalCount += cartData.data.items.get(i).getOfflineUsbPrice();
                        } else if (cartData.data.items.get(i).getOrderType().getId() == 6) {
                            totalCount += cartData.data.items.get(i).getOfflineSdPrice();
                        }
                    }
                    if (groupedItems.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        cartRecyclerView.setVisibility(View.GONE);
                    } else {
                        cartRecyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        cartAdapter = new CartAdapter2(this, groupedItems, false);
                        cartRecyclerView.setAdapter(cartAdapter);
                    }
                    // The total is the sum of the extra totals, not totalCount.
                    cartData.data.total = totalPrice;
                    // A stored coupon is parsed from JSON and applied to cartData. Whatever
                    // applyCoupon writes to the label, it is set again just below from the total
                    // minus the discount.
                    if (!getStoredString("coupon_info_response").equals("")) {
                        Log.d("coupaninfo", getStoredString("coupon_info_response"));
                        CouponResponse info = new Gson().fromJson(getStoredString("coupon_info_response"), CouponResponse.class);
                        Log.d("info.data.type :  ", info.data.type + "");
                        CouponCalculator.applyCoupon(this, cartData, info, null, totalPriceText, null, null, null, null);
                    } else {
                        cartData.data.discount = 0;
                    }
                    // The payable amount is never negative. For example, a total of 500 with a
                    // discount of 600 shows as 0.00. The format follows the default locale.
                    float payable = cartData.data.total - cartData.data.discount;
                    if (payable < 0) {
                        payable = 0;
                    }
                    totalPriceText.setText(getString(R.string.rupee) + " " + String.format("%.2f", payable));
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    cartRecyclerView.setVisibility(View.GONE);
                    cartAdapter = null;
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                cartRecyclerView.setVisibility(View.GONE);
                cartAdapter = null;
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            cartRecyclerView.setVisibility(View.GONE);
            cartAdapter = null;
            // The no-internet notice replaces the empty text only when the message matches the
            // no_internet_connection string exactly.
            if (response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet((TextView) findViewById(R.id.txtEmpty));
            }
        }
        // The total card is visible only when there is an adapter holding at least one group.
        if (cartAdapter == null || cartAdapter.getItemCount() == 0) {
            cartTotalCard.setVisibility(View.GONE);
        } else {
            cartTotalCard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupToolbar() {
        checkoutButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_checkout) {
            if (!AppUtility.isNetworkAvailable(this)) {
                showMessageRes(R.string.no_internet_connection);
                return;
            }
            // When userId is 0, checkout does nothing. onResume likewise skips loading in that
            // case, so cartData stays empty.
            if (userId == 0) {
                return;
            }
            // Checkout receives the whole CartData, including the total and discount worked out on
            // the last load.
            if (cartData != null && cartData.data != null && cartData.data.items != null && cartData.data.items.size() > 0) {
                startActivity(new Intent(this, CheckoutActivity.class).putExtra("cart", cartData));
            } else {
                showMessageRes(R.string.empty_cart);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the cart when the user comes back, for example from
        // checkout.
        if (userId != 0) {
            loadCartItems();
        }

        // This runs right after the request is sent, so it acts on the cart from the previous
        // load, if there is one. The new response applies the coupon again in onCartLoaded.
        if (cartData != null && cartData.data != null && !getStoredString("coupon_info_response").equals("")) {
            CouponResponse info = new Gson().fromJson(getStoredString("coupon_info_response"), CouponResponse.class);
            CouponCalculator.applyCoupon(this, cartData, info, null, totalPriceText, null, null, null, null);
        }
    }

    /**
     * Joins the group's package ids with commas, for example 11 and 12 become "11,12," and then
     * "11,12". An empty group returns without showing a dialog.
     */
    public void confirmDeleteGroup(int position) {
        List<PackageData> carts = (List<PackageData>) groupedItems.get(position).get("items");
        String packageIds = "";
        for (int i = 0; i < carts.size(); i++) {
            packageIds += carts.get(i).getId() + ",";
        }
        if (packageIds.length() == 0) {
            return;
        }
        packageIds = packageIds.substring(0, packageIds.length() - 1);
        Log.e("packages", packageIds);
        final String finalIds = packageIds;
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.message_cart_delete);
        dialogBuilder.setPositiveButton(getString(R.string.yes), (dialog1, which) -> onConfirmDelete(finalIds, dialog1, which));
        dialogBuilder.setNegativeButton(getString(R.string.no), (dialog, which) -> onCancelDeleteGroup(dialog, which));
        dialogBuilder.show();
    }

    private void onConfirmDelete(String finalIds, DialogInterface dialog1, int which) {
        deleteCartItems(finalIds);
    }

    /**
     * The spinner hides whatever the result. A reload and message follow only when the status is 1
     * and the Delete_cart result reports status true; any other outcome is dropped without notice.
     */
    private void deleteCartItems(String packageIds) {
        showLoading();
        new StudentApiClient(this).deleteCartProducts(getStoredString("Userid"), packageIds, 4, new ResponseCallback() {
            @Override
            public void onCallComplete(ApiResponse response) {
                hideLoading();
                if (response.status == 1) {
                    if (response.result != null && ((Delete_cart) response.result).status) {
                        showMessageRes(R.string.cart_item_removed);
                        loadCartItems();
                    }
                }
            }
        });
    }

    /**
     * Works like confirmDeleteGroup for ids the caller has already joined. Confirming also closes
     * the caller's dialog before deleting.
     */
    public void showDeleteConfirm(final String packageIds, final android.support.v7.app.AppCompatDialog dialog) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setMessage(R.string.message_cart_delete);
        dialogBuilder.setPositiveButton(getString(R.string.yes), (dialog1, which) -> dismissAndDelete(dialog, packageIds, dialog1, which));
        dialogBuilder.setNegativeButton(getString(R.string.no), (dialog2, which) -> onCancelDelete(dialog2, which));
        dialogBuilder.show();
    }

    private void dismissAndDelete(android.support.v7.app.AppCompatDialog dialog, String packageIds, DialogInterface dialog1, int which) {
        // Once the activity is destroyed, confirming does nothing, so no dialog is dismissed and
        // no request is sent for a screen that is gone.
        if (destroyed) {
            return;
        }
        // Any exception from dismissing or deleting is printed and swallowed, so the confirm tap
        // cannot crash the screen.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            deleteCartItems(packageIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The AlertDialog buttons close the dialog on their own, so this negative handler and the next
     * one add nothing.
     */
    private static void onCancelDelete(DialogInterface dialog, int which) {
    }

    private static void onCancelDeleteGroup(DialogInterface dialog, int which) {
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_cart;
    }

}
