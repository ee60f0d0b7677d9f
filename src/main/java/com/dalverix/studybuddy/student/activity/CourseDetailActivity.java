/*
 * Shows one study package passed in through the Intent, loads its detail tabs and drives the
 * add-to-cart, trial, wish-list and free-coupon checkout flows. setupData starts three independent
 * requests: package detail (which builds the ViewPager), the user's cart (when logged in) and a
 * purchase check, each behind its own ProgressDialog dismissed in its callback. Cart, cart id,
 * item count, wish list and saved coupon live both in fields and in stored strings ("cart_id",
 * "cart_item_count", "wish_list", "coupon_info_response"), so later screens and onResume read them
 * back. Logged-out actions go through MainLoginActivity, and onActivityResult resumes them by
 * request code (10 wish list, 123 buy, 20 trial).
 */
package com.dalverix.studybuddy.student.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.adapter.TabsPagerAdapter;
import com.dalverix.studybuddy.student.api.AccountApi;
import com.dalverix.studybuddy.student.api.StudentApiClient;
import com.dalverix.studybuddy.student.api.StudentContentService;
import com.dalverix.studybuddy.student.fragment.AboutCourseFragment;
import com.dalverix.studybuddy.student.fragment.CourseDetailFragment;
import com.dalverix.studybuddy.student.model.AddCartData;
import com.dalverix.studybuddy.student.model.CartData;
import com.dalverix.studybuddy.student.model.ComboDetailData;
import com.dalverix.studybuddy.student.model.CouponResponse;
import com.dalverix.studybuddy.student.model.CourseDetailData;
import com.dalverix.studybuddy.student.model.Create_CartData;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.student.model.WishListData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.CouponCalculator;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

/**
 * Handles its own button clicks through onClick, keyed on view id, so all four clickable views
 * registered in setupToolbar share one dispatcher.
 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set from the stored wish list by loadWishListState and flipped after each successful add or
     * remove round trip; decides both the heart icon and whether a click adds or removes.
     */
    private boolean inWishList = false;
    /**
     * The package being shown, read from the "subject_vo" extra; its package type id (1, 2 or 3)
     * chooses which detail request runs, whether the trial button shows and whether buying opens
     * the subscription chooser.
     */
    private PackageData packageData = null;
    private int courseId = 0;
    /**
     * Becomes true only when checkOrdered answers status 1 with a result other than "0"; read back
     * through isPurchased.
     */
    private boolean purchased = false;
    private AccountApi wishListApi = null;

    private ImageView wishListImage;
    private TextView titleText;
    private LinearLayout buyLayout;
    private LinearLayout tryLayout;
    private LinearLayout wishListLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Server id of the user's cart, filled by the cart fetch or cart creation and mirrored into
     * the "cart_id" stored string that checkout reads.
     */
    private int cartId = 0;
    private FrameLayout cartFrame;
    private TextView cartText;
    /**
     * Number of items in the last fetched cart; it is written to "cart_item_count", and the badge
     * text is always taken from that stored string rather than from this field.
     */
    private int cartItemCount = 0;
    /**
     * Last cart returned by fetchUserCart; null until a fetch succeeds, and addToCart,
     * onReportUrlFetched and checkout all read it.
     */
    private CartData cart;
    private StudentApiClient cartApi;
    private TextView termsText;
    private TextView couponText;
    /**
     * Order type sent to checkOrdered and addProductToCart: 4 by default, or 4, 5 or 6 as picked
     * in the subscription dialog, matching the sell, USB and SD prices summed in showCartSummary.
     */
    private int courseType;

    /**
     * Filled only by the package type 2 request; setupPager uses it to choose between the chapter
     * list and the combo view.
     */
    private CourseDetailData courseDetail;
    /**
     * Filled by the request made for every package type other than 2, and passed to the detail tab
     * even when still null.
     */
    private ComboDetailData comboDetail;

    private StudentContentService courseApi;


    @Override
    public int getLayoutResource() {
        return R.layout.activity_course_detail;
    }

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleText = (TextView) findViewById(R.id.title_tv);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        buyLayout = (LinearLayout) findViewById(R.id.btn_buy);
        tryLayout = (LinearLayout) findViewById(R.id.btn_try);
        wishListLayout = (LinearLayout) findViewById(R.id.btnWishList);
        cartFrame = (FrameLayout) findViewById(R.id.cart_course_detail);
        cartText = (TextView) findViewById(R.id.cart_course_tv);
        wishListImage = (ImageView) findViewById(R.id.imgWishList);
        termsText = (TextView) findViewById(R.id.txtTerms);
        couponText = (TextView) findViewById(R.id.txtSuccessCoupon);
    }

    @Override
    public void initViews() {
        // Builds the API helpers used by setupData and the click handlers, and resets courseType
        // to 4 so a plain buy adds the online order type.
        courseApi = new StudentContentService(this);
        wishListApi = new AccountApi(this);
        courseType = 4;

        // The "subject_vo" extra must be present: its id is read straight away, and packageData is
        // used throughout the screen.
        packageData = (PackageData) getIntent().getSerializableExtra("subject_vo");
        courseId = packageData.getId();

        // Computes inWishList from the stored list now, so setupData can draw the right heart icon
        // without a network call.
        loadWishListState();
    }

    @Override
    public void setupToolbar() {
        tryLayout.setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        wishListLayout.setOnClickListener(this);
        cartFrame.setOnClickListener(this);
    }

    @Override
    public void setupData() {
        // Relies on the views bound in setupListeners and on packageData from initViews already
        // being set.
        titleText.setText(packageData.getName());

        // Package type 3 has no trial. startTrial only handles types 1 and 2.
        if (packageData.getPackageType().getId() == 3)
            tryLayout.setVisibility(View.GONE);

        if (getSupportActionBar() != null) getSupportActionBar().setHomeButtonEnabled(true);
        cartText.setVisibility(View.GONE);

        // Offline, the pager is hidden and the empty text shown, but the requests below are still
        // started.
        if (!AppUtility.isNetworkAvailable(this)) {
            viewPager.setVisibility(View.GONE);
            findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
        }

        if (inWishList)
            wishListImage.setImageResource(R.drawable.wishlist_h);
        else
            wishListImage.setImageResource(R.drawable.wishlist);

        // Package type 2 loads the course detail, other types the combo detail
        if (packageData.getPackageType().getId() == 2) {
            // Each request gets its own ProgressDialog, captured by the lambda so the callback can
            // dismiss exactly that dialog.
            ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));
            courseApi.getPackageDetail(courseId, (ApiResponse response) -> onCourseDetailLoaded(progress, response));
        } else {
            ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));
            courseApi.getPackageKey(courseId, (ApiResponse response) -> onComboDetailLoaded(progress, response));
        }

        // cartApi must exist before loadCart and checkPurchase below, and before onResume, which
        // also calls loadCart.
        cartApi = new StudentApiClient(this);
        if (getStoredString("is_login").equals("true"))
            loadCart(false);
        // Runs whether or not the cart load ran; checkPurchase does its own login test.
        checkPurchase();
    }

    /**
     * Callback for getPackageDetail: closes the spinner, keeps the CourseDetailData and builds the
     * tabs.
     */
    private void onCourseDetailLoaded(ProgressDialog progress, ApiResponse response) {
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On status 1 the pager is built even when result is null; setupPager then falls back to
        // the combo tab with whatever comboDetail holds.
        if (response.status == 1) {
            if (response.result != null) {
                courseDetail = (CourseDetailData) response.result;
            }
            setupPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            showMessage(response.message);
        }
    }

    /**
     * Callback for getPackageKey, the combo counterpart of onCourseDetailLoaded; it stores a
     * ComboDetailData instead.
     */
    private void onComboDetailLoaded(ProgressDialog progress, ApiResponse response) {
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (response.status == 1) {
            if (response.result != null) {
                comboDetail = (ComboDetailData) response.result;
            }
            setupPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            showMessage(response.message);
        }
    }

    /**
     * Fetches the user's cart; openAfterFetch true makes the callback continue straight into
     * addToCart, which is how a buy resumes after login (request 123).
     */
    private void loadCart(boolean openAfterFetch) {
        ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));
        cartApi.fetchUserCart(getStoredString("Userid"), (ApiResponse response) -> onCartLoaded(progress, openAfterFetch, response));
    }

    /**
     * Either records the fetched cart or, on any non-1 status, creates a cart and hands the same
     * spinner and flag on to onCartCreated.
     */
    private void onCartLoaded(ProgressDialog progress, boolean openAfterFetch, ApiResponse response) {
        // On failure the spinner stays up on purpose: onCartCreated dismisses it once cart
        // creation answers.
        if (response.status == 1) {
            if (progress != null && progress.isShowing()) {
                try {
                    progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (response.result != null) {
                cart = (CartData) response.result;
                // An empty or null item list leaves the badge and stored count untouched; with 3
                // items the count becomes "3" and the badge shows.
                if (cart.data.items != null && cart.data.items.size() > 0) {
                    cartItemCount = cart.data.items.size();
                    saveString("cart_item_count", cartItemCount + "");
                    cartText.setVisibility(View.VISIBLE);
                }
                cartId = cart.data.id;
                saveString("cart_id", cartId + "");
                // Reads the stored count, so an empty cart shows whatever count was saved earlier,
                // or nothing if none was.
                cartText.setText(getStoredString("cart_item_count"));

                // Only a resumed buy continues here; ordinary loads just refresh the badge.
                if (openAfterFetch) {
                    addToCart(cartId);
                }
            }
        } else {  // otherwise create a new cart
            cartApi.createCart(getStoredString("Userid"), (ApiResponse createResponse) -> onCartCreated(progress, openAfterFetch, createResponse));
        }
    }

    /**
     * Records the new cart's id; cart stays null, so the duplicate checks in addToCart and
     * onReportUrlFetched find nothing.
     */
    private void onCartCreated(ProgressDialog progress, boolean openAfterFetch, ApiResponse response) {
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (response.status == 1) {
            if (response.result != null) {
                // The created-cart response is a Create_CartData, unlike the CartData of a fetch,
                // so the id comes from its own data field.
                cartId = ((Create_CartData) response.result).data.id;
                saveString("cart_id", cartId + "");
                if (openAfterFetch) {
                    addToCart(cartId);
                }
            }
        } else {
            showMessage(response.message);
        }
    }

    /**
     * Skipped for logged-out users; the login results for requests 10 and 123 call it again.
     */
    private void checkPurchase() {
        if (getStoredString("is_login").equals("true")) {
            ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));
            // Passes "n" as the final argument, the same value addPackageToCart sends on its first
            // try.
            cartApi.checkOrdered(preferences.getString("Userid", ""), courseId + "", courseType + "", (ApiResponse response) -> onPurchaseChecked(progress, response), "n");
        }
    }

    /**
     * Only a status 1 answer with a result other than "0" sets purchased; a failure or a "0"
     * leaves the earlier value in place.
     */
    private void onPurchaseChecked(ProgressDialog progress, ApiResponse response) {
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (response.status == 1 && !response.result.toString().equals("0")) {
            purchased = true;
        }
    }

    /**
     * For package types 2 and 3 the cart is scanned first, and the add is refused when it already
     * holds a type 1 package for the same standard. Example: a cart holding a type 1 package of
     * standard 7 blocks adding a type 2 package of standard 7.
     */
    private void addToCart(int cartId) {
        if (packageData.getPackageType().getId() == 2 || packageData.getPackageType().getId() == 3) {
            if (cart != null && cart.data != null && cart.data.items != null) {
                for (int i = 0; i < cart.data.items.size(); i++) {
                    // A null cart or null item list skips the scan, so the add goes ahead.
                    if (packageData.getStandard().getId() == cart.data.items.get(i).getStandard().getId() && cart.data.items.get(i).getPackageType().getId() == 1) {
                        showMessageRes(R.string.already_added_to_cart);
                        return;
                    }
                }
            }
        }

        // Stores the id passed in, which may come from a fresh fetch or creation rather than from
        // the field.
        saveString("cart_id", cartId + "");
        addPackageToCart(cartId, "n");
    }

    /**
     * First step of an add: asks checkOrdered about this course and order type, forwarding isForce
     * ("n" first, "y" after the user confirms), and hands the result to onReportUrlFetched.
     */
    private void addPackageToCart(int cartId, String isForce) {
        ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));
        cartApi.checkOrdered(preferences.getString("Userid", ""), courseId + "", courseType + "", (ApiResponse response) -> onReportUrlFetched(progress, cartId, response), isForce);
    }

    /**
     * A result of "0" goes on to the add, or to the already-in-cart message; any other result asks
     * the user to confirm and retries with "y"; a non-1 status just closes the spinner.
     */
    private void onReportUrlFetched(ProgressDialog progress, int cartId, ApiResponse response) {
        if (response.status == 1) {
            if (response.result.toString().equals("0")) {
                // The already-in-cart shortcut needs a cart of exactly one item whose id equals
                // this package's id and whose order type equals courseType; otherwise the add goes
                // ahead.
                if (cart != null && cart.data != null && cart.data.items != null && cart.data.items.size() == 1 && packageData.getId() == cart.data.items.get(0).getId() && courseType == cart.data.items.get(0).getOrderType().getId()) {
                    dismissDialog(progress);
                    showMessageRes(R.string.package_already_in_cart_);
                    // The already-in-cart text is also passed as the label, which tells
                    // showCartDialog not to offer checkout.
                    showCartSummary(cart, getString(R.string.package_already_in_cart_));
                } else {
                    // The spinner is not dismissed here; it passes on to onItemAddedToCart, which
                    // closes it.
                    cartApi.addProductToCart(cartId, courseId + "", courseType + "", null, (ApiResponse cartResponse) -> onItemAddedToCart(progress, cartResponse));
                }
            } else {
                dismissDialog(progress);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(R.string.already_purchase_package);
                // Yes reruns addPackageToCart with "y"; No does nothing and the dialog simply
                // closes.
                alertDialog.setPositiveButton(getString(R.string.yes), (DialogInterface dialog, int which) -> confirmAddToCart(cartId, dialog, which));
                alertDialog.setNegativeButton(getString(R.string.no), (DialogInterface dialog, int which) -> ignoreClick(dialog, which));
                alertDialog.show();
            }
        } else {
            dismissDialog(progress);
        }
    }

    /**
     * Used as the No listener, so picking No only closes the dialog.
     */
    private static void ignoreClick(DialogInterface dialog, int which) {
        // cancel flow
    }

    /**
     * After a successful add the cart is fetched again, so the summary and badge reflect the
     * server's cart.
     */
    private void onItemAddedToCart(ProgressDialog progress, ApiResponse response) {
        dismissDialog(progress);
        if (response.status == 1) {
            if (response.result != null) {
                // A status 1 answer with AddCartData status false means the item was not added,
                // and the badge is hidden.
                if (((AddCartData) response.result).isStatus()) {
                    ProgressDialog progress2 = ProgressDialog.show(this, "", getString(R.string.loading));
                    // A second spinner is opened because the first was dismissed at the top of
                    // this method.
                    cartApi.fetchUserCart(getStoredString("Userid"), (ApiResponse fetchResponse) -> onCartFetched(progress2, fetchResponse));
                } else {
                    showMessage(getString(R.string.not_added_to_cart));
                    cartText.setVisibility(View.GONE);
                }
            }
        } else {
            showMessage(response.message);
        }
    }

    /**
     * Replaces the cart field with the fresh cart and then shows the summary, which recounts items
     * and may check out at once.
     */
    private void onCartFetched(ProgressDialog progress, ApiResponse response) {
        dismissDialog(progress);
        if (response.status == 1) {
            if (response.result != null) {
                cart = (CartData) response.result;
                if (cart.data.items != null && cart.data.items.size() > 0) {
                    // The summary runs before the cart id is saved below, but cart_id was already
                    // stored by addToCart, so checkout still reads it.
                    showCartSummary(cart, getString(R.string.message_go_to_checkout));
                }
                cartId = cart.data.id;
                saveString("cart_id", cartId + "");
                cartText.setText(getStoredString("cart_item_count"));
            }
        }
    }

    /**
     * Confirming repeats the ordered check with "y" instead of "n".
     */
    private void confirmAddToCart(int cartId, DialogInterface dialog, int which) {
        addPackageToCart(cartId, "y");
    }

    /**
     * Recomputes the cart total from each item's price for its order type, updates the count and
     * badge, then either checks out for free or shows the cart dialog.
     */
    private void showCartSummary(CartData mCartData, String buttonLabel) {
        float total = 0.0F;

        // Type 4 adds the sell price, 5 the USB price and 6 the SD price; other types add nothing.
        // Example: one type 4 item at 500 and one type 5 item at 800 give 1300.
        if (mCartData.data.items != null) {
            for (int i = 0; i < mCartData.data.items.size(); i++) {
                if (mCartData.data.items.get(i).getOrderType().getId() == 4) {
                    total += (float) mCartData.data.items.get(i).getSellPrice();
                } else if (mCartData.data.items.get(i).getOrderType().getId() == 5) {
                    total += (float) mCartData.data.items.get(i).getOfflineUsbPrice();
                } else if (mCartData.data.items.get(i).getOrderType().getId() == 6) {
                    total += (float) mCartData.data.items.get(i).getOfflineSdPrice();
                }
            }
        }

        // The computed total is written back into the cart object, which CouponCalculator and the
        // dialog then use.
        mCartData.data.total = total;
        // Unlike the loop above, this line reads the item list without a null check.
        cartItemCount = mCartData.data.items.size();
        saveString("cart_item_count", cartItemCount + "");
        cartText.setVisibility(View.VISIBLE);

        // The saved coupon is kept as JSON in "coupon_info_response"; an empty string means no
        // coupon.
        if (!getStoredString("coupon_info_response").equals("")) {
            CouponResponse savedCoupon = new Gson().fromJson(getStoredString("coupon_info_response"), CouponResponse.class);
            if (savedCoupon != null) {
                float mPayable = CouponCalculator.applyCoupon(this, mCartData, savedCoupon, couponText, null, null, termsText, null, null);
                // When the total minus the value returned by applyCoupon is zero or below, the
                // order is placed at once with the coupon code. Example: total 1300 and a returned
                // 1300 give 0, so checkout runs and no dialog appears.
                if (mCartData.data.total - mPayable <= 0) {
                    checkout(savedCoupon.data.code);
                } else {
                    showCartDialog(mCartData, savedCoupon, buttonLabel);
                }
            } else {
                showCartDialog(mCartData, null, buttonLabel);
            }
        } else {
            showCartDialog(mCartData, null, buttonLabel);
        }
    }

    /**
     * Picks the cart dialog for the case: a coupon applied to the cart ("C"), the normal checkout
     * prompt, or the cart screen directly.
     */
    private void showCartDialog(CartData mCartData, CouponResponse savedCoupon, String buttonLabel) {
        assert mCartData.data.items != null;
        if (mCartData.data.items.size() >= 1) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(true);

            // A non-empty AppUtility.cachedText takes priority over buttonLabel as the dialog
            // message.
            if (!AppUtility.cachedText.equalsIgnoreCase("")) {
                alertDialog.setMessage(AppUtility.cachedText);
            } else {
                alertDialog.setMessage(buttonLabel);
            }

            // With a cart-wide coupon, a single item of an order type other than 4 gets a
            // modify-cart dialog, a single type 4 item (or one with no order type) opens the cart
            // screen directly, and several items get the modify-cart dialog.
            if (savedCoupon != null && savedCoupon.data.applyOn.equals("C")) {
                if (mCartData.data.items != null && mCartData.data.items.size() == 1) {
                    if (mCartData.data.items.get(0).getOrderType() != null && mCartData.data.items.get(0).getOrderType().getId() != 4) {
                        alertDialog.setPositiveButton(getString(R.string.modify_cart), (DialogInterface dialog, int which) -> openCartFromDialog(dialog, which));
                        alertDialog.show();
                    } else {
                        startActivity(new Intent(this, CartActivity.class));
                    }
                } else if (mCartData.data.items != null && mCartData.data.items.size() > 1) {
                    alertDialog.setPositiveButton(getString(R.string.modify_cart), (DialogInterface dialog, int which) -> openCart(dialog, which));
                    alertDialog.show();
                }
            } else {
                // When the label is the already-in-cart text, no dialog is shown here; the caller
                // has already shown the toast.
                if (!buttonLabel.equalsIgnoreCase(getString(R.string.package_already_in_cart_))) {
                    alertDialog.setPositiveButton(getString(R.string.go_to_check_out), (DialogInterface dialog, int which) -> openCheckout(mCartData, dialog, which));
                    alertDialog.setNegativeButton(getString(R.string.continue_shopping), (DialogInterface dialog, int which) -> continueShopping(dialog, which));
                    alertDialog.show();
                }
            }

            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            // An empty item list skips every dialog and opens the cart screen.
            startActivity(new Intent(this, CartActivity.class));
        }
    }

    private void openCartFromDialog(DialogInterface dialog, int which) {
        startActivity(new Intent(this, CartActivity.class));
    }

    private void openCart(DialogInterface dialog, int which) {
        startActivity(new Intent(this, CartActivity.class));
    }

    /**
     * Hands the whole cart, with the total set in showCartSummary, to CheckoutActivity as the
     * "cart" extra.
     */
    private void openCheckout(CartData mCartData, DialogInterface dialog, int which) {
        startActivity(new Intent(this, CheckoutActivity.class).putExtra("cart", mCartData));
    }

    private static void continueShopping(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Places the order for a cart the coupon fully covers, then onCheckoutResponse goes to the
     * home screen.
     */
    private void checkout(String couponCode) {
        ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));

        String userId = preferences.getString("Userid", "");
        String cartId = getStoredString("cart_id");
        // The amount sent is the cart field's discount; both callers of showCartSummary pass that
        // same cart object, so it matches the cart just summed.
        String totalAmount = cart.data.discount + "";
        String ip = AppUtility.getLocalIpAddress();

        // Sends 0 and an empty string in the fourth and fifth positions, with the webview label
        // and the local IP address.
        cartApi.createFreeCouponOrder(userId, cartId, totalAmount, 0, "", getString(R.string.mobile_webview), ip, couponCode,
                (ApiResponse response) -> onCheckoutResponse(progress, response));
    }

    /**
     * On success the saved coupon is cleared so it is not applied again, and the purchase flag is
     * set for the home screen.
     */
    private void onCheckoutResponse(ProgressDialog progress, ApiResponse response) {
        dismissDialog(progress);
        if (response.status == 1) {
            saveString("coupon_info_response", "");
            saveString("is_item_purchased", "true");
            Intent intent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with NEW_TASK brings the home screen back on top, and finish removes this
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            showMessage(response.message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getStoredString("is_login").equals("true"))
            loadCart(false);
        if (cart != null) {
            cartId = cart.data.id;
            saveString("cart_id", cartId + "");

            // A stored count of "0" hides the badge; any other value, including empty, becomes the
            // badge text.
            if (getStoredString("cart_item_count").equals("0")) {
                cartText.setVisibility(View.GONE);
            } else {
                cartText.setText(getStoredString("cart_item_count"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id of the four listeners set in setupToolbar.
        switch (v.getId()) {
            case R.id.btn_buy:
                if (AppUtility.isNetworkAvailable(this)) {
                    // Type 1 packages first choose online, USB or SD through the subscription
                    // dialog; other types add with the current courseType.
                    if (packageData.getPackageType().getId() == 1) {
                        showSubscriptionDialog();
                    } else {
                        if (getStoredString("is_login").equals("true")) {
                            addToCart(cartId);
                        } else {
                            Intent loginIntent = new Intent(this, MainLoginActivity.class);
                            loginIntent.putExtra("from", "course_detail");
                            loginIntent.putExtra("standard_id", packageData.getStandard().getId());
                            // Request 123 makes onActivityResult load the cart with openAfterFetch
                            // true, which finishes this add after login.
                            startActivityForResult(loginIntent, 123);
                        }
                    }
                } else {
                    showMessageRes(R.string.no_internet_connection);
                }
                break;

            // A logged-out trial goes through login with request 20, which reruns
            // startTrial.
            case R.id.btn_try:
                if (AppUtility.isNetworkAvailable(this)) {
                    if (getStoredString("is_login").equals("true")) {
                        startTrial();
                    } else {
                        Intent loginIntent = new Intent(this, MainLoginActivity.class);
                        loginIntent.putExtra("from", "course_detail");
                        loginIntent.putExtra("standard_id", packageData.getStandard().getId());
                        startActivityForResult(loginIntent, 20);
                    }
                } else {
                    showMessageRes(R.string.no_internet_connection);
                }
                break;

            case R.id.btnWishList:
                // An empty stored user id counts as logged out here, unlike the "is_login" test
                // used for buy and trial.
                if (preferences.getString("Userid", "").equalsIgnoreCase("")) {
                    Intent loginIntent = new Intent(this, MainLoginActivity.class);
                    loginIntent.putExtra("from", "course_detail");
                    loginIntent.putExtra("standard_id", packageData.getStandard().getId());
                    startActivityForResult(loginIntent, 10);
                } else {
                    if (AppUtility.isNetworkAvailable(this)) {
                        if (inWishList) {
                            removeFromWishList();
                        } else {
                            addToWishList();
                        }
                    } else {
                        showMessageRes(R.string.no_internet_connection);
                    }
                }
                break;

            case R.id.cart_course_detail:
                // isShown is true only when the badge and all its parents are visible, so an empty
                // or hidden badge gives the add-item message instead.
                if (cartText.isShown())
                    startActivity(new Intent(this, CartActivity.class));
                else
                    showMessage(getString(R.string.add_item_to_cart));
                break;
        }
    }

    /**
     * Requests a trial for the whole standard (type 1) or for one subject (type 2); on success it
     * marks an item purchased and returns to the home screen.
     */
    private void startTrial() {
        showLoading();

        switch (packageData.getPackageType().getId()) {
            case 1:
                courseApi.tryStandard(packageData.getStandard().getId(), preferences.getString("Userid", ""), new ResponseCallback() {
                    @Override
                    public void onCallComplete(ApiResponse response) {
                        hideLoading();
                        if (response.status == 1) {
                            saveString("is_item_purchased", "true");
                            Intent tryIntent = new Intent(CourseDetailActivity.this, HomeActivity.class);
                            tryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            tryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(tryIntent);
                            finish();
                        } else {
                            showMessage(response.message);
                        }
                    }
                });
                break;

            case 2:
                // A package without a semester sends semester id 0.
                int semesterId = packageData.getSemester() == null ? 0 : packageData.getSemester().getId();
                courseApi.trySubject(packageData.getSubject().getId(), packageData.getStandard().getId(),
                        preferences.getString("Userid", ""), semesterId, new ResponseCallback() {
                    @Override
                    public void onCallComplete(ApiResponse response) {
                        hideLoading();
                        if (response.status == 1) {
                            saveString("is_item_purchased", "true");
                            Intent tryIntent = new Intent(CourseDetailActivity.this, HomeActivity.class);
                            tryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            tryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(tryIntent);
                            finish();
                        } else {
                            showMessage(response.message);
                        }
                    }
                });
                break;

            // Any other package type only hides the loading shown at the start.
            default:
                hideLoading();
                break;
        }
    }

    /**
     * Shows the chooser between online, USB and SD-card subscriptions with each price; a choice
     * sets courseType from the array and continues the buy.
     */
    private void showSubscriptionDialog() {
        // online / usb / sdcard
        final int[] types = {4, 5, 6};

        final Dialog subscriptionDialog = new Dialog(this, R.style.theme_dialog);
        subscriptionDialog.setContentView(R.layout.dialog_subscription_type);
        if (subscriptionDialog.getWindow() != null)
            subscriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout onlineLayout    = subscriptionDialog.findViewById(R.id.lnrOnline);
        LinearLayout usbLayout       = subscriptionDialog.findViewById(R.id.lnrUsb);
        LinearLayout sdcardLayout    = subscriptionDialog.findViewById(R.id.lnrSdcard);
        TextView     subscribeOnline = subscriptionDialog.findViewById(R.id.txtOnline);
        TextView     subscribeUsb    = subscriptionDialog.findViewById(R.id.txtUsb);
        TextView     subscribeSd     = subscriptionDialog.findViewById(R.id.txtSdcard);

        // Each price is shown after the rupee symbol string, with no formatting.
        subscribeOnline.setText(getString(R.string.rupee) + packageData.getSellPrice());
        subscribeUsb.setText(getString(R.string.rupee) + packageData.getOfflineUsbPrice());
        subscribeSd.setText(getString(R.string.rupee) + packageData.getOfflineSdPrice());

        // Each row passes the same array; the handlers read index 0, 1 or 2, giving courseType 4,
        // 5 or 6.
        onlineLayout.setOnClickListener((View view) -> selectOnlineType(subscriptionDialog, types, view));
        usbLayout.setOnClickListener((View view) -> selectUsbType(subscriptionDialog, types, view));
        sdcardLayout.setOnClickListener((View view) -> selectSdcardType(subscriptionDialog, types, view));

        subscriptionDialog.show();
    }

    /**
     * Picks order type 4, then adds to the cart or, when logged out, goes through login with
     * request 123, which resumes the add.
     */
    private void selectOnlineType(Dialog subscriptionDialog, int[] types, View view) {
        subscriptionDialog.dismiss();
        courseType = types[0];
        if (getStoredString("is_login").equals("true")) {
            addToCart(cartId);
        } else {
            Intent loginIntent = new Intent(CourseDetailActivity.this, MainLoginActivity.class);
            loginIntent.putExtra("from", "course_detail");
            loginIntent.putExtra("standard_id", packageData.getStandard().getId());
            startActivityForResult(loginIntent, 123);
        }
    }

    private void selectUsbType(Dialog subscriptionDialog, int[] types, View view) {
        subscriptionDialog.dismiss();
        courseType = types[1];
        if (getStoredString("is_login").equals("true")) {
            addToCart(cartId);
        } else {
            Intent loginIntent = new Intent(CourseDetailActivity.this, MainLoginActivity.class);
            loginIntent.putExtra("from", "course_detail");
            loginIntent.putExtra("standard_id", packageData.getStandard().getId());
            startActivityForResult(loginIntent, 123);
        }
    }

    private void selectSdcardType(Dialog subscriptionDialog, int[] types, View view) {
        subscriptionDialog.dismiss();
        courseType = types[2];
        if (getStoredString("is_login").equals("true")) {
            addToCart(cartId);
        } else {
            Intent loginIntent = new Intent(CourseDetailActivity.this, MainLoginActivity.class);
            loginIntent.putExtra("from", "course_detail");
            loginIntent.putExtra("standard_id", packageData.getStandard().getId());
            startActivityForResult(loginIntent, 123);
        }
    }

    /**
     * Removes this course from the server's wish list, then reloads the list through
     * onWishListToggled.
     */
    private void removeFromWishList() {
        ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));
        wishListApi.removeFromWishlist(preferences.getString("Userid", ""), courseId + "", (ApiResponse response) -> onWishListRemoved(progress, response));
    }

    /**
     * The spinner stays up on success and passes to the list reload; a failure only dismisses it,
     * with no message.
     */
    private void onWishListRemoved(ProgressDialog progress, ApiResponse response) {
        if (response.status == 1) {
            setResult(RESULT_OK);
            showMessageRes(R.string.wish_list_removed);
            wishListApi.getWishlist(preferences.getString("Userid", ""), (ApiResponse listResponse) -> onWishListToggled(progress, listResponse));
        } else {
            if (progress != null && progress.isShowing()) {
                try {
                    progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Flips inWishList whatever the status of the list response, then caches the raw list for
     * loadWishListState.
     */
    private void onWishListToggled(ProgressDialog progress, ApiResponse response) {
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        inWishList = !inWishList;
        if (inWishList)
            wishListImage.setImageResource(R.drawable.wishlist_h);
        else
            wishListImage.setImageResource(R.drawable.wishlist);

        // Only a non-null raw body replaces the cached "wish_list" JSON.
        if (response.rawBody != null)
            saveString("wish_list", response.rawBody);
    }

    /**
     * Adds this course to the server's wish list, then reloads the list through
     * onWishListRefreshed.
     */
    private void addToWishList() {
        ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));
        wishListApi.addToWishlist(preferences.getString("Userid", ""), courseId + "", (ApiResponse response) -> onWishListAdded(progress, response));
    }

    /**
     * setResult(RESULT_OK) tells the calling screen the wish list changed.
     */
    private void onWishListAdded(ProgressDialog progress, ApiResponse response) {
        if (response.status == 1) {
            setResult(RESULT_OK);
            showMessageRes(R.string.wish_list_added);
            wishListApi.getWishlist(preferences.getString("Userid", ""), (ApiResponse listResponse) -> onWishListRefreshed(progress, listResponse));
        } else {
            if (progress != null && progress.isShowing()) {
                try {
                    progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            showMessage(response.message);
        }
    }

    /**
     * Same as onWishListToggled: the flag flips on any reload answer and the raw list is cached.
     */
    private void onWishListRefreshed(ProgressDialog progress, ApiResponse response) {
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        inWishList = !inWishList;
        if (inWishList)
            wishListImage.setImageResource(R.drawable.wishlist_h);
        else
            wishListImage.setImageResource(R.drawable.wishlist);

        if (response.rawBody != null)
            saveString("wish_list", response.rawBody);
    }

    /**
     * Always adds the About tab, then one detail tab: chapters when courseDetail is set and the
     * package type is 2, otherwise the combo view.
     */
    private void setupPager(ViewPager viewPager) {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AboutCourseFragment().newInstance(packageData), getString(R.string.fragment_about_course));

        // courseDetail is only filled by the type 2 request, so every other type takes the combo
        // branch.
        if (courseDetail != null) {
            if (packageData.getPackageType().getId() == 2) {
                adapter.addFragment(new CourseDetailFragment().setChapters(courseDetail.getChapters(), 0), getString(R.string.fragment_detail_course));
            } else {
                adapter.addFragment(new CourseDetailFragment().setComboDetail(comboDetail, packageData.getPackageType().getId()), getString(R.string.fragment_detail_course));
            }
        } else {
            adapter.addFragment(new CourseDetailFragment().setComboDetail(comboDetail, packageData.getPackageType().getId()), getString(R.string.fragment_detail_course));
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Reports the flag set by onPurchaseChecked; it stays false until a check succeeds.
     */
    public boolean isPurchased() {
        return purchased;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful login resumes the action; cancelling leaves the screen as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // After login from the wish-list button: reloads and caches the list, recomputes
                // inWishList and adds the course if it isn't already there.
                case 10:
                    ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));
                    wishListApi.getWishlist(preferences.getString("Userid", ""), new ResponseCallback() {
                        @Override
                        public void onCallComplete(ApiResponse response) {
                            if (progress != null && progress.isShowing()) {
                                try {
                                    progress.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (response.rawBody != null)
                                saveString("wish_list", response.rawBody);

                            // Recomputed from the freshly cached list, so a course already wished
                            // for on the server isn't added twice.
                            loadWishListState();
                            // addToWishList flips inWishList after its reload, taking it from
                            // false to true and showing the filled icon.
                            if (!inWishList)
                                addToWishList();
                            else {
                                hideLoading();
                                if (inWishList)
                                    wishListImage.setImageResource(R.drawable.wishlist_h);
                                else
                                    wishListImage.setImageResource(R.drawable.wishlist);
                            }
                        }
                    });
                    // Runs alongside the wish-list reload, since a fresh login may own this
                    // package.
                    checkPurchase();
                    break;

                // After login from a buy: loads the cart with openAfterFetch true, so onCartLoaded
                // or onCartCreated calls addToCart.
                case 123:
                    loadCart(true);
                    checkPurchase();
                    break;

                case 20:
                    startTrial();
                    break;
            }
        }
    }

    /**
     * Sets inWishList by searching the cached "wish_list" JSON for an entry whose package id
     * equals courseId.
     */
    private void loadWishListState() {
        inWishList = false;
        String json = getStoredString("wish_list");
        // No cached list means not in the wish list.
        if (json.length() == 0) return;

        // A list whose status is false is treated as empty, leaving inWishList false.
        WishListData list = new Gson().fromJson(json, WishListData.class);
        if (list.isStatus()) {
            for (int i = 0; i < list.getData().size(); i++) {
                // Stops at the first match; duplicate entries make no difference.
                if (list.getData().get(i).getPackageData().getId() == courseId) {
                    inWishList = true;
                    break;
                }
            }
        }
    }
}
