/*
 * Runs a two-page checkout flow in a ViewPager: the first page lists the user's saved addresses
 * and picks one, and the second shows the cart grouped by package type and standard, handles a
 * coupon and starts payment. The cart comes in as the "cart" intent extra. The selected address,
 * the cart and the pager sit in static fields, so both fragments read and change the same values.
 * Payment ends in one of three ways: a free order when the discount covers the total, a
 * cash-on-delivery order confirmed by a six-digit code, or a WebViewActivity started with request
 * code 145. A successful order clears the stored coupon and opens MyOrderActivity on a fresh task.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.AddressAdapter;
import com.dalverix.studybuddy.student.adapter.CartAdapter2;
import com.dalverix.studybuddy.student.api.StudentApiClient;
import com.dalverix.studybuddy.student.model.AddressData;
import com.dalverix.studybuddy.student.model.CartData;
import com.dalverix.studybuddy.student.model.CouponResponse;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.CouponCalculator;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This activity contains fragments to perform following operations.<br>
 * <ul>
 * <li>Select or add new address.</li>
 * <li>Voucher apply and view</li>
 * <li>Make payment offline (COD) or online</li>
 * </ul>
 */
public class CheckoutActivity extends BaseActivity {

  /**
   * Static so that the fragments, which are static nested classes, can switch pages without a
   * reference to the activity instance.
   */
  private static ViewPager viewPager;
  /**
   * Shared between the two fragments: the address page writes it and the summary page reads it
   * before paying. It stays null until the address page selects one, and being static it keeps its
   * value across instances of this activity.
   */
  private static AddressData.Addresses selectedAddress;
  /**
   * Cart read from the "cart" intent extra. The summary page also stores the applied coupon
   * discount back into its data before placing an order.
   */
  private static CartData cartData;

  /**
   * Binds the toolbar and pager and reads the cart. setupData reads viewPager, so this must run
   * before it.
   */
  @Override
  public void setupListeners() {
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    viewPager = (ViewPager) findViewById(R.id.pager);
    cartData = (CartData) getIntent().getSerializableExtra("cart");
  }

  @Override
  public void initViews() {
    setScreenName(getString(R.string.ga_checkout));
  }

  /**
   * Attaches the pager adapter. This relies on viewPager having been set by setupListeners; the
   * assert only fires when assertions are enabled.
   */
  @Override
  public void setupData() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(R.string.title_checkout);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    assert viewPager != null;
    viewPager.setAdapter(new CheckoutPagerAdapter(getSupportFragmentManager()));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * From the second page (index 1), back returns to the address page instead of closing the
   * activity; from the first page it closes as usual.
   */
  @Override
  public void onBackPressed() {
    if (viewPager.getCurrentItem() == 1) {
      viewPager.setCurrentItem(0);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public int getLayoutResource() {
    return R.layout.activity_checkout;
  }

  /**
   * Left empty because setupListeners already installs the toolbar as the action bar.
   */
  @Override
  public void setupToolbar() {
  }

  /**
   * This fragment contains set of address cards of user and option to add
   * new address. User can select one of the address or add new address.
   */
  public static class AddressFragment extends Fragment {

    /**
     * Last address response. confirmDeleteAddress reads its default address id, so that method
     * needs loadAddresses to have succeeded first.
     */
    private AddressData addressData;
    private View addressLayout, addAddressCard;
    private RecyclerView addressList;

    public static Fragment newInstance() {
      return new AddressFragment();
    }

    /**
     * Starts with the "add address" card showing (showAddAddressCard) and then fetches addresses,
     * which swaps in the list if the fetch succeeds. A failed or empty fetch leaves only the add
     * card visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.billingfragment_page, container, false);
      addressList = (RecyclerView) view.findViewById(R.id.recyclerView);
      addAddressCard = view.findViewById(R.id.card_add_address);
      addressLayout = view.findViewById(R.id.address_ll);
      addressList.setLayoutManager(new LinearLayoutManager(getActivity()));
      showAddAddressCard();
      loadAddresses();
      // Continue is only allowed when the network is available and an address has been picked;
      // otherwise a toast explains which of the two is missing.
      view.findViewById(R.id.btn_save_address_continue).setOnClickListener(v -> {
        if (AppUtility.isNetworkAvailable(getActivity())) {
          if (selectedAddress != null) {
            //move on to the order summary page
            viewPager.setCurrentItem(2, true);
          } else {
            Toast.makeText(getActivity(), R.string.please_select_address, Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
      });
      return view;
    }

    /**
     * Asks for confirmation, then deletes the address. The default address cannot be deleted: when
     * its id equals the address id, a message is shown and no dialog opens.
     */
    public void confirmDeleteAddress(AddressData.Addresses address) {
      if (addressData.getData().getDefaultAddressId() == address.getId()) {
        ((CheckoutActivity) getActivity()).showMessageRes(R.string.cannot_delete_default_address);
        return;
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setMessage(R.string.message_delete_address);
      // The neutral button serves as "yes". A non-cancelable progress dialog covers the request
      // and is dismissed before the response is checked.
      builder.setNeutralButton(getString(R.string.yes), (dialogInterface, i) -> {
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
            "",
            getString(R.string.loading),
            false,
            false);
        StudentApiClient apiClient = new StudentApiClient(getActivity());
        apiClient.deleteAddress(address.getId(),
            apiResponse -> {
              progressDialog.dismiss();
              if (apiResponse.status == 1) {
                // Success is decided by finding this exact JSON text in the result's string form.
                // Any other result with status 1 shows nothing and does not reload.
                if (apiResponse.result != null && apiResponse.result.toString().contains("{\"status\":true,\"data\":true}")) {
                  ((CheckoutActivity) getActivity()).showMessageRes(R.string.address_deleted);
                  loadAddresses();
                  // Marks the hosting activity's result as OK so its caller can tell the address
                  // list changed.
                  getActivity().setResult(RESULT_OK);
                }
              } else {
                ((CheckoutActivity) getActivity()).showMessage(apiResponse.message);
              }
            });
      });
      builder.setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
        //close dialog
      });
      builder.show();
    }

    /**
     * Add and edit both use request code 1253, so onActivityResult reloads the list after either
     * one returns RESULT_OK. Edit also passes the address as the "address" extra.
     */
    public void openAddAddress() {
      Intent intent = new Intent(getActivity(), ChangeAddressActivity.class);
      startActivityForResult(intent, 1253);
    }

    public void openEditAddress(AddressData.Addresses address) {
      Intent intent = new Intent(getActivity(), ChangeAddressActivity.class);
      intent.putExtra("address", address);
      startActivityForResult(intent, 1253);
    }

    /**
     * Reloads only for request 1253 with RESULT_OK; a cancelled add or edit leaves the current
     * list as it is. Any exception from the reload is printed, not rethrown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (resultCode == RESULT_OK && requestCode == 1253) {
        try {
          loadAddresses();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * Fetches addresses for the stored "Userid" behind a blocking progress dialog. On success it
     * shows the list, chooses the address to preselect and binds a new AddressAdapter. The adapter
     * gets this fragment, presumably so its cards can call back into delete and edit.
     */
    public void loadAddresses() {
      ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
          "",
          getString(R.string.loading),
          false,
          false);
      new StudentApiClient(getActivity())
          .fetchAddresses(((BaseActivity) getActivity()).getStoredString("Userid"),
              apiResponse -> {
                progressDialog.dismiss();
                if (apiResponse.status == 1 && apiResponse.result != null) {
                  addressData = (AddressData) apiResponse.result;
                  addressLayout.setVisibility(View.VISIBLE);
                  addAddressCard.setVisibility(View.GONE);
                  int i = 0;
                  int selectedPosition = 0;
                  // With exactly one address it becomes the selection, whether or not it is the
                  // default.
                  if (addressData.getData().getAddresses().size() == 1) {
                    selectedAddress = addressData.getData().getAddresses().get(0);
                  } else {
                    // Otherwise the selection is the address whose id matches the default address
                    // id. If none matches, selectedAddress keeps whatever it held before and the
                    // highlighted position stays 0. An empty list runs no iterations.
                    for (; addressData.getData().getAddresses().size() > i; i++) {
                      if (addressData.getData().getDefaultAddressId() == addressData.getData().getAddresses().get(i).getId()) {
                        selectedAddress = addressData.getData().getAddresses().get(i);
                        selectedPosition = i;
                      }
                    }
                  }

                  // selectedPosition only controls which card looks selected; selectedAddress is
                  // set above, separately.
                  AddressAdapter adapter = new AddressAdapter(this, addressData.getData().getAddresses());
                  adapter.setSelectedPosition(selectedPosition);
                  addressList.setAdapter(adapter);
                }
              });
    }

    /**
     * Initial state before addresses load: the list is hidden and the add card opens
     * ChangeAddressActivity.
     */
    private void showAddAddressCard() {
      addressLayout.setVisibility(View.GONE);
      addAddressCard.setVisibility(View.VISIBLE);
      addAddressCard.setOnClickListener(v -> openAddAddress());
    }
  }

  /**
   * Show summary of user order.
   */
  public static class OrderSummaryFragment extends Fragment {

    private EditText couponEdit;
    /**
     * Becomes true when any cart item has order type id 4. That hides the cash-on-delivery/online
     * choice and sends payment straight to the web view.
     */
    private boolean onlinePaymentRequired = false;
    /**
     * Discount returned by CouponCalculator for the applied coupon. It is kept apart from
     * cartData.data.discount until a payment path copies it over, and reset to 0 when the coupon
     * is removed or rejected.
     */
    private float couponDiscount = 0;
    /**
     * The handler and runnable schedule the coupon panel to slide away 5 seconds after a coupon is
     * applied. Removing the coupon cancels the pending run.
     */
    private Handler handler;
    private Runnable couponRunnable;

    public static Fragment newInstance() {
      return new OrderSummaryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.ordersummeryfragment_page, container, false);
      RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerView);
      list.setLayoutManager(new LinearLayoutManager(getActivity()));

      View btnPay = view.findViewById(R.id.btnPay);
      TextView totalPrice = (TextView) view.findViewById(R.id.txtTotalPrice);
      TextView totalPrice2 = (TextView) view.findViewById(R.id.txtTotalPrice1);
      TextView discount = (TextView) view.findViewById(R.id.txtDiscount);
      couponEdit = (EditText) view.findViewById(R.id.edtCoupon);
      // Upper-cases coupon input as it is typed, so the code sent to fetchCouponInfo is always in
      // capitals.
      couponEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

      final Button apply = (Button) view.findViewById(R.id.btnApply);
      final View close = view.findViewById(R.id.btnClose);
      final View addCoupon = view.findViewById(R.id.txtCoupon);

      TextView termText = (TextView) view.findViewById(R.id.txtTerms);
      SpannableString termsText = new SpannableString("Terms & Conditions");
      termsText.setSpan(new UnderlineSpan(), 0, termsText.length(), 0);
      termText.setText(termsText);

      final View lnrDiscount = view.findViewById(R.id.lnrDiscount);
      final TextView couponSuccess = (TextView) view.findViewById(R.id.txtSuccessCoupon);
      final View bottom = view.findViewById(R.id.lnrBottom);

      final View couponMessage = view.findViewById(R.id.lnrCouponMessage);

      // The coupon panel, discount row and coupon message start hidden, with an empty code field,
      // before any stored coupon is restored.
      bottom.setVisibility(View.GONE);
      lnrDiscount.setVisibility(View.GONE);
      couponMessage.setVisibility(View.GONE);
      lnrDiscount.setVisibility(View.GONE);
      couponEdit.setText("");

      final Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
      final Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
      handler = new Handler();
      // The delayed auto-hide: it plays slideDown on the coupon panel, and the listener below sets
      // the panel to GONE when that animation ends.
      couponRunnable = () -> startAnimation(bottom, slideDown);
      // A non-empty stored "coupon_info_response" means a coupon was applied earlier. Its code is
      // parsed from the stored JSON and fetched again, so the restored discount comes from the
      // server's current answer.
      if (!((CheckoutActivity) getActivity()).getStoredString("coupon_info_response").equals("")) {
        Gson gson = new Gson();
        final CouponResponse couponResponse = gson.fromJson(((CheckoutActivity) getActivity())
            .getStoredString("coupon_info_response"), CouponResponse.class);

        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), false, false);
        //get coupon info
        StudentApiClient req = new StudentApiClient(getActivity());
        // The response goes to onCouponInfoLoaded along with every view it must update, since
        // those views are locals of this method and not fields.
        req.fetchCouponInfo(couponResponse.data.code, apiResponse ->
            onCouponInfoLoaded(progressDialog,
                lnrDiscount,
                couponMessage,
                apply,
                couponSuccess,
                totalPrice,
                totalPrice2,
                termText,
                discount,
                apiResponse));
      } else {

        // Without a stored coupon the total is shown right away. couponDiscount is still 0 here,
        // so it equals the cart total, floored at 0 and shown with two decimals, for example
        // 1250.5 becomes "1250.50".
        if (cartData.data != null) {
          float total = cartData.data.total - couponDiscount;
          if (total < 0) {
            total = 0;
          }
          totalPrice.setText(getString(R.string.rupee) + " " + String.format("%.2f", total));
          totalPrice2.setText(getString(R.string.rupee) + " " + String.format("%.2f", total));
        }
      }

      // One listener handles both animations: slideUp makes the panel visible when it starts, and
      // slideDown hides it when it ends, so the panel stays visible while it slides away.
      final Animation.AnimationListener listener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
          if (animation == slideUp) {
            bottom.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          if (animation == slideDown) {
            bottom.setVisibility(View.GONE);
          }
        }
      };
      slideDown.setAnimationListener(listener);
      slideUp.setAnimationListener(listener);
      // Close slides the panel down and hides the keyboard; it leaves an applied coupon in place.
      close.setOnClickListener(v -> animateAndRefresh(bottom, slideDown, v));

      apply.setOnClickListener(view2 -> onApplyCouponClicked(apply, totalPrice, totalPrice2, lnrDiscount,
          couponMessage, couponSuccess, termText, discount, view2));

      addCoupon.setOnClickListener(v -> showAndAnimate(bottom, slideUp, v));
      btnPay.setOnClickListener(this::onPayClicked);
      // A null cart hides the pay button. A cart with null data keeps the button but shows no
      // items and no total.
      if (cartData != null) {
        if (cartData.data != null) {
          // Stops at the first matching item. Any single item with order type id 4 forces online
          // payment for the whole order.
          for (int i = 0; cartData.data.items.size() > i; i++) {
            if (cartData.data.items.get(i).getOrderType().getId() == 4) {
              onlinePaymentRequired = true;
              break;
            }
          }
        }
        if (cartData.data != null && cartData.data.items != null) {
          // Clamped at zero, so a discount larger than the total shows 0.00. For example, total
          // 400 and discount 450 give -50, which shows as "0.00".
          float total = cartData.data.total - couponDiscount;
          if (total < 0) {
            total = 0;
          }
          totalPrice.setText(getString(R.string.rupee) + " " + String.format("%.2f", total));
          List<String> groupKeys = new ArrayList<>();
          List<HashMap<String, Object>> list2 = new ArrayList<>();

          // Groups items by the key "packageTypeId-standardId". groupKeys and list2 grow together,
          // so a key's index in groupKeys is the index of its group map in list2. For example, two
          // items with package type 3 and standard 7 both map to "3-7" and end up in one "items"
          // list, in cart order.
          for (int i = 0; i < cartData.data.items.size(); i++) {
            if (groupKeys.contains(cartData.data.items.get(i).getPackageType().getId() + "-"
                + cartData.data.items.get(i).getStandard().getId())) {
              // An existing group: the item is appended to that group's list. The put stores the
              // same list object again.
              Map<String, Object> hashMap = list2.get(groupKeys.indexOf(cartData.data.items.get(i).getPackageType().getId() + "-"
                  + cartData.data.items.get(i).getStandard().getId()));
              List<PackageData> tempList = (List<PackageData>) hashMap.get("items");
              tempList.add(cartData.data.items.get(i));
              hashMap.put("items", tempList);
            } else {
              // A new group: it records the package type id (as a string), the package type name,
              // a "board - standard" label and a one-item list.
              groupKeys.add(cartData.data.items.get(i).getPackageType().getId() + "-"
                  + cartData.data.items.get(i).getStandard().getId());
              HashMap<String, Object> map = new HashMap<>();
              map.put("PackageTypeId", "" + cartData.data.items.get(i).getPackageType().getId());
              map.put("PackageTypeName", cartData.data.items.get(i).getPackageType().getName());
              map.put("standard", cartData.data.items.get(i).getStandard().getBoardName() + " - "
                  + cartData.data.items.get(i).getStandard().getName());
              List<PackageData> list1 = new ArrayList<>();
              list1.add(cartData.data.items.get(i));
              map.put("items", list1);
              list2.add(map);
            }
          }
          // The adapter is only set when at least one group exists, so an empty cart leaves the
          // list without an adapter.
          if (list2.size() != 0)
            list.setAdapter(new CartAdapter2(getActivity(), list2, true));
        }
      } else {
        btnPay.setVisibility(View.GONE);
      }
      return view;
    }

    private static void startAnimation(View button, Animation slideDown) {
      button.startAnimation(slideDown);
    }

    /**
     * Restores a coupon that was applied before this page was created. On success it fills and
     * locks the code field, shows the discount views, sets the button to "Remove" and takes the
     * discount from CouponCalculator. On failure it clears the stored response so the next visit
     * does not try again. It does not schedule the 5-second auto-hide.
     */
    private void onCouponInfoLoaded(final ProgressDialog progressDialog, final View lnrDiscount,
                                    final View couponMessage, final Button apply,
                                    final TextView couponSuccess, final TextView totalPrice,
                                    final TextView totalPrice2, final TextView termText,
                                    final TextView discount, ApiResponse apiResponse) {
      progressDialog.dismiss();
      if (apiResponse.status == 1) {
        final CouponResponse couponResponse = (CouponResponse) apiResponse.result;
        couponEdit.setText(couponResponse.data.code);
        lnrDiscount.setVisibility(View.VISIBLE);
        couponMessage.setVisibility(View.VISIBLE);
        apply.setText("Remove");
        couponEdit.setEnabled(false);
        // CouponCalculator also receives the price, discount and terms views, so the totals shown
        // after a restore come from it, not from the code above.
        couponDiscount = CouponCalculator.applyCoupon(getActivity(), cartData, couponResponse, couponSuccess, totalPrice, totalPrice2, termText, discount, apiResponse);
        termText.setOnClickListener(v -> onTermsClicked(couponResponse, v));
      } else {
        ((CheckoutActivity) getActivity()).saveString("coupon_info_response", "");
      }
    }

    private void onTermsClicked(CouponResponse couponResponse, View v) {
      AppUtility.showTermsDialog(getActivity(), couponResponse.data.conditions);
    }

    /**
     * Hides the coupon section with animation and hides the keyboard.
     */
    private void animateAndRefresh(final View bottom, final Animation slideDown, final View v) {
      bottom.startAnimation(slideDown);
      ((CheckoutActivity) getActivity()).hideKeyboard();
    }

    /**
     * If a coupon is applied then remove it and reset the data, else apply
     * the entered coupon code.
     *
     * @param apply           Coupon button.
     * @param totalPrice      Total price view.
     * @param totalPrice2     Second total price view.
     * @param lnrDiscount     Discount view.
     * @param couponMessage   Coupon message view.
     * @param couponSuccess   Coupon success message.
     * @param termText        Coupon terms and conditions text.
     * @param discount        Discount view.
     * @param view2           Clicked view.
     */
    private void onApplyCouponClicked(Button apply, TextView totalPrice, TextView totalPrice2, View lnrDiscount,
                                      View couponMessage, TextView couponSuccess, TextView termText,
                                      TextView discount, View view2) {
      // The button text is the state flag: "Remove" means a coupon is applied. Changing these
      // literal strings elsewhere would break the toggle.
      if (apply.getText().equals("Remove")) {
        // Cancels a pending auto-hide so that the panel does not slide away after the coupon is
        // removed.
        if (handler != null) {
          handler.removeCallbacks(couponRunnable);
        }
        cartData.data.discount = 0;
        couponDiscount = 0;
        // Resets both totals to the cart total. Unlike the initial display, this writes the number
        // without the rupee prefix or two-decimal formatting.
        totalPrice.setText("" + cartData.data.total);
        totalPrice2.setText("" + cartData.data.total);
        apply.setText("Apply");
        lnrDiscount.setVisibility(View.GONE);
        couponMessage.setVisibility(View.GONE);
        couponEdit.setText("");
        couponEdit.setEnabled(true);
        ((CheckoutActivity) getActivity()).saveString("coupon_info_response", "");
      } else {
        // Applying checks the network first, then for an empty code, and only then calls
        // fetchCouponInfo with the typed code.
        if (!AppUtility.isNetworkAvailable(getActivity())) {
          ((CheckoutActivity) getActivity()).showMessageRes(R.string.no_internet_connection);
        } else if (couponEdit.getText().toString().equals("")) {
          ((CheckoutActivity) getActivity()).showMessageRes(R.string.enter_coupon_code);
        } else {
          ((CheckoutActivity) getActivity()).hideKeyboard();
          final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
          StudentApiClient req = new StudentApiClient(getActivity());
          req.fetchCouponInfo(couponEdit.getText().toString(), apiResponse ->
              onCouponApplyResult(progressDialog, lnrDiscount, couponMessage, apply, couponSuccess,
                  totalPrice, totalPrice2, termText, discount, apiResponse));
        }
      }

    }

    /**
     * Result of applying a typed coupon. It matches onCouponInfoLoaded but also starts the
     * 5-second auto-hide. On failure it zeroes both discounts, shows the server message and clears
     * the stored coupon response.
     */
    void onCouponApplyResult(final ProgressDialog progressDialog, final View lnrDiscount,
                                     final View couponMessage, final Button apply,
                                     final TextView couponSuccess, final TextView totalPrice,
                                     final TextView totalPrice2, final TextView termText,
                                     final TextView discount, ApiResponse apiResponse) {
      progressDialog.dismiss();
      if (apiResponse.status == 1) {
        //show coupon details.
        final CouponResponse couponResponse = (CouponResponse) apiResponse.result;
        lnrDiscount.setVisibility(View.VISIBLE);
        couponMessage.setVisibility(View.VISIBLE);
        apply.setText("Remove");
        couponEdit.setEnabled(false);
        // The returned discount is kept in couponDiscount only. cartData.data.discount is updated
        // later, when a payment path copies it.
        couponDiscount = CouponCalculator.applyCoupon(getActivity(), cartData, couponResponse, couponSuccess, totalPrice, totalPrice2, termText, discount, apiResponse);
        termText.setOnClickListener(v -> onCouponTermsClicked(couponResponse, v));
        // After 5000 ms couponRunnable slides the panel down, unless removal cancels it first.
        handler.postDelayed(couponRunnable, 5000);

      } else {
        // Both discounts are reset so a rejected code cannot leave an earlier discount in effect.
        cartData.data.discount = 0;
        couponDiscount = 0;

        ((CheckoutActivity) getActivity()).showMessage(apiResponse.message);
        ((CheckoutActivity) getActivity()).saveString("coupon_info_response", "");
      }
    }

    private void onCouponTermsClicked(CouponResponse couponResponse, View v) {
      AppUtility.showTermsDialog(getActivity(), couponResponse.data.conditions);
    }

    /**
     * Visibility is set right after the animation starts, as well as in the listener's
     * onAnimationStart.
     */
    private static void showAndAnimate(View bottom, Animation slideUp, View v) {
      bottom.startAnimation(slideUp);
      bottom.setVisibility(View.VISIBLE);
    }

    /**
     * Checks in order: network, then a selected address. It then copies any coupon discount into
     * the cart. If the discount covers the total, a free order is placed; otherwise the user picks
     * cash on delivery or online, or goes straight to online payment when onlinePaymentRequired is
     * set.
     */
    private void onPayClicked(View v) {
      if (!AppUtility.isNetworkAvailable(getActivity())) {
        Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
      } else {
        if (selectedAddress != null) {
          // A zero couponDiscount leaves cartData.data.discount as it was, for example a value set
          // earlier by CouponCalculator.
          if (couponDiscount != 0) {
            cartData.data.discount = couponDiscount;
          }
          // Uses >=, so a discount exactly equal to the total also counts as free. For example,
          // total 300 and discount 300 go to placeOrder with no payment step.
          if (cartData.data.discount >= cartData.data.total) {
            placeOrder(cartData);
          } else {
            if (!onlinePaymentRequired) {
              final Dialog paymentDialog = new Dialog(getActivity(), R.style.theme_dialog);
              paymentDialog.setContentView(R.layout.checkout_dialog);
              paymentDialog.show();
              paymentDialog.findViewById(R.id.cod).setOnClickListener(view -> onCodPayClicked(paymentDialog, view));
              paymentDialog.findViewById(R.id.online).setOnClickListener(view -> onOnlinePayClicked(paymentDialog, view));
            } else {
              // Repeats the copy and free-order check from above. Reaching here, the discount is
              // already below the total, so the web view branch is the one that runs.
              if (couponDiscount != 0) {
                cartData.data.discount = couponDiscount;
              }
              if (cartData.data.discount >= cartData.data.total) {
                placeOrder(cartData);
              } else {
                // Online payment passes the address, the cart and the trimmed coupon code. The
                // outcome returns to onActivityResult under request code 145.
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("selected_address", selectedAddress);
                i.putExtra("cart", cartData);
                i.putExtra("couponCode", couponEdit.getText().toString().trim());
                startActivityForResult(i, 145);
              }
            }
          }
        } else {
          Toast.makeText(getActivity(), R.string.select_one_address, Toast.LENGTH_SHORT).show();
        }
      }
    }

    /**
     * Replaces the payment choice dialog with a non-cancelable code dialog. The code goes to the
     * phone number of the selected address, not the cart user's phone.
     */
    private void onCodPayClicked(Dialog paymentDialog, View view) {
      paymentDialog.dismiss();
      final Dialog otpDialog;
      // On Lollipop and later the dialog uses the platform Material light alert theme; older
      // versions get the default dialog theme.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        otpDialog = new Dialog(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
      } else {
        otpDialog = new Dialog(getActivity());
      }
      otpDialog.setContentView(R.layout.cod_otp_dialog);
      otpDialog.setTitle(getString(R.string.otp_title));
      otpDialog.setCancelable(false);

      TextView optMsg = (TextView) otpDialog.findViewById(R.id.otp_tv);
      EditText otpEd = (EditText) otpDialog.findViewById(R.id.edt_opt);
      Button generateBt = (Button) otpDialog.findViewById(R.id.generateotp);
      // The phone is captured once, so a later change of address does not change where this dialog
      // sends the code.
      final String userName = selectedAddress.getPhone();
      otpDialog.show();
      optMsg.setText(getString(R.string.opt_msg)
          + userName
          + getString(R.string.opt_msg1));
      generateBt.setOnClickListener(view1 -> onRequestOtp(userName, otpEd, optMsg, generateBt, view1));
      otpDialog.findViewById(R.id.cancleotp).setOnClickListener(view2 -> dismissDialog(otpDialog, view2));
    }

    /**
     * Generates a code between 100000 and 999999 (nextInt(900000) gives 0–899999, then 100000 is
     * added). It sends the code with the phone through sendOtp and keeps the same value in the
     * callback for later comparison.
     */
    private void onRequestOtp(String userName, EditText otpEd, TextView optMsg, Button generateBt, View view1) {
      SecureRandom rand = new SecureRandom();
      // The offset guarantees exactly six digits: the lowest result, 0 + 100000, is 100000, and
      // the highest, 899999 + 100000, is 999999.
      final int otp = rand.nextInt(900000) + 100000;
      final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
      StudentApiClient req = new StudentApiClient(getActivity());
      req.sendOtp(true, userName, otp, apiResponse ->
          onOtpSentResult(progressDialog, otpEd, optMsg, generateBt, otp, apiResponse));
    }

    /**
     * Switches the dialog into entry mode: it shows the input, hides the message, relabels the
     * button and rebinds it to verify against this code. apiResponse is not read here.
     */
    private void onOtpSentResult(final ProgressDialog progressDialog, EditText otpEd,
                                 TextView optMsg, Button generateBt, final int otp,
                                 ApiResponse apiResponse) {
      progressDialog.dismiss();
      otpEd.setVisibility(View.VISIBLE);
      optMsg.setVisibility(View.GONE);
      generateBt.setText(getString(R.string.otp_submit));
      generateBt.setOnClickListener(view2 -> onVerifyOtp(otpEd, otp, view2));
    }

    /**
     * An empty field gets its own toast. Otherwise the trimmed input must equal the decimal string
     * of the code, so " 123456 " matches 123456; leading zeros cannot occur because the code is at
     * least 100000.
     */
    private void onVerifyOtp(EditText otpEd, int otp, View view2) {
      if (otpEd.getText().toString().length() > 0) {
        // On a match, any coupon discount is copied into the cart before the COD order is created.
        // The code dialog is not dismissed here.
        if (String.valueOf(otp).equals(otpEd.getText().toString().trim())) {
          if (couponDiscount != 0) {
            cartData.data.discount = couponDiscount;
          }
          placeCodOrder(cartData);
        } else {
          Toast.makeText(getActivity(), getString(R.string.error_otp_compare), Toast.LENGTH_SHORT).show();
        }
      } else {
        Toast.makeText(getActivity(), getString(R.string.blanck_otp), Toast.LENGTH_SHORT).show();
      }
    }

    private static void dismissDialog(Dialog otpDialog, View view2) {
      otpDialog.dismiss();
    }

    /**
     * Online choice from the payment dialog: the same free-order check, otherwise the web view
     * with request code 145.
     */
    private void onOnlinePayClicked(Dialog paymentDialog, View view) {
      paymentDialog.dismiss();
      if (couponDiscount != 0) {
        cartData.data.discount = couponDiscount;
      }
      if (cartData.data.discount >= cartData.data.total) {
        placeOrder(cartData);
      } else {
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("selected_address", selectedAddress);
        i.putExtra("cart", cartData);
        i.putExtra("couponCode", couponEdit.getText().toString().trim());
        startActivityForResult(i, 145);
      }
    }

    /**
     * Places the order without payment when the discount covers the total.
     */
    private void placeOrder(CartData cartData) {
      // Free order: the amount sent is total minus discount plus tax, cast to int, which drops the
      // fraction. For example, total 500.0, discount 120.5 and tax 9.0 give 388.5, sent as 388.
      // The billing address is always the fixed text "Mobile webview", and the coupon code is read
      // from the field at call time.
      StudentApiClient apiClient = new StudentApiClient(getActivity());
      int total_price = (int) (cartData.data.total - cartData.data.discount + cartData.data.tax);
      String ipAddress = AppUtility.getLocalIpAddress();
      String userName = cartData.data.user.getPhone() + "";
      final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
      apiClient.createFreeCouponOrder(cartData.data.user.getId() + "",
          cartData.data.id + "",
          cartData.data.discount + "",
          total_price,
          userName,
          "Mobile webview",
          ipAddress,
          couponEdit.getText().toString().trim(),
          apiResponse -> onFreeOrderResult(progressDialog, apiResponse));
    }

    /**
     * Success needs status 1, a non-null result and "\"status\":true" somewhere in its string
     * form. Status 1 with a null result shows the message. A status other than 1, or a result
     * without that text, only closes the progress dialog.
     */
    private void onFreeOrderResult(final ProgressDialog progressDialog, ApiResponse apiResponse) {
      progressDialog.dismiss();
      if (apiResponse.status == 1) {
        if (apiResponse.result != null) {
          if (apiResponse.result.toString().contains("\"status\":true")) {

            ((CheckoutActivity) getActivity()).saveString("coupon_info_response", "");
            Intent i = new Intent(getActivity(), MyOrderActivity.class);
            i.putExtra("from", "checkout");
            // The flags start MyOrderActivity in a cleared task, so back cannot return into
            // checkout; the extra "from" tells it the caller was checkout.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            getActivity().finish();
          }
        } else {
          Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
        }
      }
    }

    /**
     * Method place order and if there is discount then include it in place order api call.
     *
     * @param cartData Cart info.
     */
    private void placeCodOrder(CartData cartData) {
      //create api call here for cod order.
      final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
      // COD order: sends the user id, cart id, discount, trimmed coupon code and the same
      // truncated total as placeOrder, with the same fixed billing text.
      StudentApiClient apiClient = new StudentApiClient(getActivity());
      String userId = String.valueOf(cartData.data.user.getId());
      String orderId = String.valueOf(cartData.data.id);
      // The expiry sent is one year from now, as epoch milliseconds in decimal; for example, an
      // order placed at millisecond 1000000000000 sends about 1031536000000.
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.YEAR, 1);
      String expireDate = calendar.getTimeInMillis() + "";
      String discountAmount = cartData.data.discount + "";
      String couponNumber = couponEdit.getText().toString().trim();
      int total_price = (int) (cartData.data.total - cartData.data.discount + cartData.data.tax);
      String ipAddress = AppUtility.getLocalIpAddress();
      String userName = cartData.data.user.getPhone() + "";
      String billingAdress = "Mobile webview";
      apiClient.createCashOnDeliveryOrder(userId, orderId, expireDate, discountAmount, total_price, userName,
          billingAdress, ipAddress, couponNumber,
          apiResponse -> onCodOrderResult(progressDialog, apiResponse));
    }

    /**
     * Same success test and navigation as onFreeOrderResult, for the COD response.
     */
    private void onCodOrderResult(final ProgressDialog progressDialog, ApiResponse apiResponse) {
      progressDialog.dismiss();
      if (apiResponse.status == 1) {
        if (apiResponse.result != null) {
          if (apiResponse.result.toString().contains("\"status\":true")) {

            ((CheckoutActivity) getActivity()).saveString("coupon_info_response", "");
            Intent i = new Intent(getActivity(), MyOrderActivity.class);
            i.putExtra("from", "checkout");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            getActivity().finish();
          }
        } else {
          Toast.makeText(getActivity(), apiResponse.message, Toast.LENGTH_SHORT).show();
        }
      }
    }

    /**
     * Handles the web view's result for request 145. RESULT_OK records a purchase, clears the
     * stored coupon and shows a message whose id comes from the "payment_msg" extra or defaults to
     * the thanks text. A result code of 1 shows a failure dialog with cancel and retry. Any other
     * result code does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (resultCode == RESULT_OK && requestCode == 145) {
        // With a non-null intent the message id comes from its extras, and the default is used
        // when "payment_msg" is absent.
        int msgId = data != null ? data.getExtras().getInt("payment_msg",
            R.string.thanks_for_purchase)
            : R.string.thanks_for_purchase;
        ((CheckoutActivity) getActivity()).saveString("is_item_purchased", "true");
        ((CheckoutActivity) getActivity()).saveString("coupon_info_response", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msgId);
        builder.setNeutralButton(getString(R.string.ok),
            (dialog, which) -> goToOrders(dialog, which));
        builder.show();
      } else if (resultCode == 1) {
        //keep the user on the order summary page
        viewPager.setCurrentItem(2, true);
        // Failure dialog: cancel leaves the user where they are, and retry starts the web view
        // again with the current address, cart and coupon field.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
            android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setMessage(R.string.transaction_failed);
        builder.setNeutralButton(getString(R.string.cancel), (dialog, which) -> {
          //do nothing so we can retain user on payment page
            onDialogDismissed(dialog, which);
        });

        builder.setPositiveButton(getString(R.string.retry), (dialog, which) -> retryPayment(dialog, which));
        builder.show();
      }
    }

    /**
     * Intentionally empty: dismissing the dialog is all the cancel button needs to do.
     */
    private static void onDialogDismissed(DialogInterface dialog, int which) {

    }

    /**
     * Opens the order list in a cleared task and finishes checkout, with the same flags as the
     * order-success paths.
     */
    private void goToOrders(DialogInterface dialog, int which) {
      Intent i = new Intent(getActivity(), MyOrderActivity.class);
      i.putExtra("from", "checkout");
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(i);
      getActivity().finish();
    }

    /**
     * Retries with a new web view launch. Its result comes back through onActivityResult with code
     * 145, so several retries can follow one another.
     */
    private void retryPayment(DialogInterface dialog, int which) {
      Intent i = new Intent(getActivity(), WebViewActivity.class);
      i.putExtra("selected_address", selectedAddress);
      i.putExtra("cart", cartData);
      i.putExtra("couponCode", couponEdit.getText().toString().trim());
      startActivityForResult(i, 145);
    }
  }

  /**
   * Simple viewpager adapter for checkout screen
   */
  private static class CheckoutPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    public CheckoutPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Position 0 is the address list and position 1 the order summary. Any other position falls
     * back to a new address fragment.
     */
    @Override
    public Fragment getItem(int position) {
      switch (position) {
        case 0:
          return AddressFragment.newInstance();
        case 1:
          return OrderSummaryFragment.newInstance();
        default:
          return AddressFragment.newInstance();
      }
    }

    @Override
    public int getCount() {
      // Only two pages exist, so the valid page indices are 0 and 1.
      return 2;
    }
  }
}
