/*
 * Builds a custom test pack and sends it to the server cart. fetchCustomPack loads the student's
 * packages and uses the first one of type 16. Its subjects become subjectList, which
 * CustomTestPackAdapter displays and updateTotal prices. On checkout, onClick checks the selection
 * and may route through login first. addSelectionToCart then finds or creates a cart, and
 * addNextPackToCart sends one subject per server round trip, driven by the shared fields
 * currentIndex and addedItemIds. When every subject is done it opens CartActivity, and returning
 * from the cart or from login triggers a reload.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.adapter.CustomTestPackAdapter;
import com.dalverix.studybuddy.student.api.StudentApiClient;
import com.dalverix.studybuddy.student.model.AddCartData;
import com.dalverix.studybuddy.student.model.CartData;
import com.dalverix.studybuddy.student.model.Create_CartData;
import com.dalverix.studybuddy.student.model.CustomTestPack;
import com.dalverix.studybuddy.student.model.Delete_cart;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomTestPackActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView packList;

    /**
     * The adapter is built on this same list object, and updateTotal, onClick and
     * addNextPackToCart all read quantities from it. It stays null until a fetch finds a matching
     * package.
     */
    private List<CustomTestPack.Subjects> subjectList;
    private TextView totalText;
    /**
     * Holds the last cart fetched in addSelectionToCart. cartId comes from it or from a newly
     * created cart, and is also saved under "cart_id".
     */
    private CartData cart;
    private int cartId;
    private Button checkoutButton;
    private View emptyView;
    private View cartTotalView;


    private StudentApiClient api;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_customize_test_pack;
    }

    @Override
    protected void initViews() {
        setScreenNameRes(R.string.ga_build_custom_pack);
        // fetchCustomPack and addSelectionToCart use this client, while the delete calls build
        // their own.
        api = new StudentApiClient(this);
    }

    @Override
    protected void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // RECYCLER VIEW
        packList = (RecyclerView) findViewById(R.id.rcyCustomPackList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        packList.setLayoutManager(mLayoutManager);

        // setupData and setupToolbar use the views bound here, so this method has to run before
        // both.
        checkoutButton = (Button) findViewById(R.id.btn_checkout);
        totalText = (TextView) findViewById(R.id.txt_total_amount);
        emptyView = findViewById(R.id.emptyView);
        cartTotalView = findViewById(R.id.view_cart_total);
    }

    @Override
    protected void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_custom_test_pack);
        }

        // Shows a zero total before the packages load. updateTotal replaces it once a non-empty
        // list is shown.
        totalText.setText(getString(R.string.rupee) + " 0");
        // On the first load there are no earlier choices to keep, and templates start with the
        // first-load default quantity.
        fetchCustomPack(false, true);
    }

    /**
     * Fetches packages for the "standardId" extra (0 if absent) and the stored user id, then
     * rebuilds the list. isRetain merges quantities from the current subjectList into the fresh
     * data, and isInitialData gives templates a default of 1. It is called with (false, true) from
     * setupData, (false, false) after the cart and (true, false) after login.
     */
    private void fetchCustomPack(final boolean isRetain, final boolean isInitialData) {
        showLoading();
        api.fetchPackages(getIntent().getIntExtra("standardId", 0), getStoredString("Userid"), response -> {
            hideLoading();
            CustomTestPackAdapter packAdapter = null;
            if (response.status == 1 && response.result != null) {
                CustomTestPack customTestPack = (CustomTestPack) response.result;
                if (customTestPack.getData() != null) {
                    for (int i = 0; i < customTestPack.getData().size(); i++) {
                        // Only the first package whose type is 16 is used. If none matches, the
                        // adapter stays null and the empty view shows.
                        if (customTestPack.getData().get(i).getPackageType() == 16) {
                            // Retaining needs an existing list. Without one, this path behaves
                            // like a fresh load.
                            if (isRetain && subjectList != null) {
                                applyTemplateQuantities(customTestPack.getData().get(i).getSubjects(), subjectList, isInitialData);
                            } else {
                                subjectList = customTestPack.getData().get(i).getSubjects();
                                applyTemplateQuantities(subjectList, null, isInitialData);
                            }
                            packAdapter = new CustomTestPackAdapter(CustomTestPackActivity.this, subjectList);
                            break;
                        }
                    }
                }
            }

            // This branch is taken on a failed response, when no package matches, or when the
            // adapter reports no rows.
            if (packAdapter == null || packAdapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                packList.setVisibility(View.GONE);
                cartTotalView.setVisibility(View.GONE);
            } else {
                packList.setAdapter(packAdapter);
                emptyView.setVisibility(View.GONE);
                packList.setVisibility(View.VISIBLE);
                cartTotalView.setVisibility(View.VISIBLE);
                updateTotal();
            }

            // Show the marketplace introduction once
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This delayed check runs after every fetch, including returns from the cart
                    // or login. The flag is set right after the launch, so later fetches skip it.
                    if (!getStoredBoolean("is_new_introduction2")) {
                        startActivity(new Intent(CustomTestPackActivity.this, IntroductionMarketPlaceActivity.class).putExtra("from", "2"));
                        saveBoolean("is_new_introduction2", true);
                    }
                }
            }, 300);
        });
    }

    /**
     * Sets each template's quantity on every subject, indexed by subject m and template n. When
     * previous is given it must list the same subjects and templates in the same order, because
     * quantities are read by position. At the end, subjects becomes subjectList, so on the retain
     * path the fresh list replaces the old one.
     */
    private void applyTemplateQuantities(List<CustomTestPack.Subjects> subjects, List<CustomTestPack.Subjects> previous, boolean isInitialData) {
        for (int m = 0; m < subjects.size(); m++) {
            for (int n = 0; n < subjects.get(m).getQuestionPaperTemplate().size(); n++) {
                int qty = 0;
                // For a subject without chapters, the quantity is the earlier one when retaining,
                // 1 on the first load, and 0 otherwise.
                if (subjects.get(m).getChapters() == null || subjects.get(m).getChapters().size() == 0) {
                    if (previous != null) {
                        qty = previous.get(m).getQuestionPaperTemplate().get(n).getQuantity();
                    } else if (isInitialData) {
                        qty = 1;
                    }
                } else {
                    // A subject with chapters starts at 1 on the first load, and then any chapter
                    // template with the same unit id overrides that value.
                    if (isInitialData) {
                        qty = 1;
                    }
                    // Every chapter is scanned, and the break below only leaves the template loop,
                    // so a match in a later chapter overwrites an earlier one. Example: a chapter
                    // qty of 2 plus a retained quantity of 1 gives 3.
                    for (int o = 0; o < subjects.get(m).getChapters().size(); o++) {
                        CustomTestPack.Extra extra = subjects.get(m).getChapters().get(o).getExtra();
                        if (extra != null && extra.getTemplate() != null) {
                            for (int k = 0; k < extra.getTemplate().size(); k++) {
                                if (extra.getTemplate().get(k).getPackageTemplateUnitId() ==
                                        subjects.get(m).getQuestionPaperTemplate().get(n).getPackageTemplateUnitId()) {
                                    qty = extra.getTemplate().get(k).getQty();
                                    if (previous != null) {
                                        qty = qty + previous.get(m).getQuestionPaperTemplate().get(n).getQuantity();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                subjects.get(m).getQuestionPaperTemplate().get(n).setQuantity(qty);
            }
        }

        subjectList = subjects;
    }

    @Override
    protected void setupToolbar() {
        checkoutButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_checkout:
                // Checks run in this order: network, loaded data, at least one non-zero quantity,
                // then a stored user id.
                if (!AppUtility.isNetworkAvailable(this)) {
                    showMessageRes(R.string.no_internet_connection);
                    return;
                }

                if (subjectList == null) {
                    showMessageRes(R.string.no_data_found);
                    return;
                }

                boolean isAnyTemplateSelected = false;
                // Stops at the first non-zero quantity. The inner break leaves the template loop
                // and the check below leaves the subject loop.
                for (int m = 0; m < subjectList.size(); m++) {
                    for (int n = 0; n < subjectList.get(m).getQuestionPaperTemplate().size(); n++) {
                        if (subjectList.get(m).getQuestionPaperTemplate().get(n).getQuantity() != 0) {
                            isAnyTemplateSelected = true;
                            break;
                        }
                    }

                    if (isAnyTemplateSelected) {
                        break;
                    }
                }

                if (isAnyTemplateSelected) {
                    // With an empty stored user id, login opens with request 1001, and
                    // onActivityResult then reloads while keeping these quantities.
                    if (getStoredString("Userid").equalsIgnoreCase("")) {
                        startActivityForResult(new Intent(CustomTestPackActivity.this, MainLoginActivity.class).putExtra("from", "custom_pack"), 1001);
                    } else {
                        addSelectionToCart();
                    }
                } else {
                    showMessageRes(R.string.select_at_least_one_test);
                }
                break;
        }
    }

    /**
     * Uses the user's cart, or creates one when the fetch status is not 1. It stores the cart id
     * under "cart_id", then starts addNextPackToCart at the first subject with a new loading
     * dialog.
     */
    private void addSelectionToCart() {
        final ProgressDialog dialog = ProgressDialog.show(CustomTestPackActivity.this, "", CustomTestPackActivity.this.getString(R.string.loading));
        api.fetchUserCart(getStoredString("Userid"), response -> {
            if (response.status == 1) {
                dismissDialog(dialog);
                if (response.result != null) {
                    cart = (CartData) response.result;
                    // The item count is stored only when the cart already holds items, so an empty
                    // cart leaves the earlier stored value in place.
                    if (cart.data.items != null && cart.data.items.size() > 0)
                        saveString("cart_item_count", cart.data.items.size() + "");
                    cartId = cart.data.id;
                    saveString("cart_id", cartId + "");

                    // Both fields keep their values from one checkout to the next and drive the
                    // chain, so they are reset before it starts.
                    currentIndex = 0;
                    addedItemIds = "";
                    ProgressDialog loadingDialog = ProgressDialog.show(CustomTestPackActivity.this, "", CustomTestPackActivity.this.getString(R.string.loading));
                    addNextPackToCart(cartId, loadingDialog);
                }
            } else {
                api.createCart(getStoredString("Userid"), createResponse -> {
                    dismissDialog(dialog);
                    if (createResponse.status == 1) {
                        if (createResponse.result != null) {
                            Create_CartData cartData = (Create_CartData) createResponse.result;
                            cartId = cartData.data.id;
                            saveString("cart_id", cartId + "");

                            currentIndex = 0;
                            addedItemIds = "";
                            ProgressDialog loadingDialog = ProgressDialog.show(CustomTestPackActivity.this, "", CustomTestPackActivity.this.getString(R.string.loading));
                            addNextPackToCart(cartId, loadingDialog);
                        }
                    } else {
                        showMessage(createResponse.message);
                    }
                });
            }
        });
    }

    /**
     * Index of the subject addNextPackToCart is sending. Each completed step increments it until
     * it equals subjectList.size().
     */
    private int currentIndex = 0;

    /**
     * Handles one subject per call and calls itself again from the response callback. Subjects
     * therefore reach the server strictly in order, and the dialog stays up until the last one
     * finishes or one fails. Requires a non-empty subjectList and currentIndex below its size.
     * Only templates with a non-zero quantity go into the "template" array.
     */
    private void addNextPackToCart(final int cartId, final ProgressDialog dialog) {
        JSONArray mTemplatesArray = new JSONArray();
        JSONObject mRequestObject = new JSONObject();
        String packageID = "";

        try {
            // totalAmount is shared with updateTotal; here it holds only the current subject's
            // total. Quantities 2 and 1 at prices "50" and "30" give 2*50 + 1*30 = 130.
            totalAmount = 0;
            for (int n = 0; n < subjectList.get(currentIndex).getQuestionPaperTemplate().size(); n++) {
                CustomTestPack.QuestionPaperTemplate templateUnitModel = subjectList.get(currentIndex).getQuestionPaperTemplate().get(n);
                packageID = subjectList.get(currentIndex).getPackageId() + "";

                if (templateUnitModel.getQuantity() != 0) {
                    JSONObject templateUnitObject = new JSONObject();
                    templateUnitObject.put("name", templateUnitModel.getName());
                    templateUnitObject.put("package_template_unit_id", templateUnitModel.getPackageTemplateUnitId());
                    templateUnitObject.put("qty", templateUnitModel.getQuantity());
                    templateUnitObject.put("marks", templateUnitModel.getMarks());
                    mTemplatesArray.put(templateUnitObject);

                    totalAmount += (templateUnitModel.getQuantity() * AppUtility.parseFloatSafe(templateUnitModel.getPriceWithEvaluation()));
                }
            }

            mRequestObject.put("template", mTemplatesArray);
            mRequestObject.put("total", totalAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A zero total means there is nothing to send for this subject. A subject without chapters
        // is skipped; one with chapters has its cart entry deleted by package id, and the chain
        // moves on once that call answers.
        if (totalAmount == 0) {
            LogUtils.log("packageId", packageID + "");
            if (subjectList.get(currentIndex).getChapters() == null || subjectList.get(currentIndex).getChapters().size() == 0) {
                currentIndex++;
                if (currentIndex == subjectList.size()) {
                    dismissDialog(dialog);
                    startActivityForResult(new Intent(CustomTestPackActivity.this, CartActivity.class), 100);
                } else {
                    addNextPackToCart(cartId, dialog);
                }
            } else {
                new StudentApiClient(this).deleteCartProducts(getStoredString("Userid"), packageID, 4, response -> {
                    currentIndex++;
                    if (currentIndex == subjectList.size()) {
                        dismissDialog(dialog);
                        startActivityForResult(new Intent(CustomTestPackActivity.this, CartActivity.class), 100);
                    } else {
                        addNextPackToCart(cartId, dialog);
                    }
                });
            }
        } else {
            Log.e("json", mRequestObject.toString());
            // A subject without chapters is added as a new product with type "4". A subject with
            // chapters updates its existing cart entry instead.
            if (subjectList.get(currentIndex).getChapters() == null || subjectList.get(currentIndex).getChapters().size() == 0) {
                api.addProductToCart(cartId, packageID, "4", mRequestObject.toString(), response -> {
                    if (response.status == 1) {
                        if (response.result != null) {
                            AddCartData addCartData = (AddCartData) response.result;
                            if (addCartData.getData() != null) {
                                // Each returned package id is appended with a trailing comma. For
                                // example, 12 then 15 give "12,15,", which is the list
                                // removeAddedItems sends.
                                addedItemIds += addCartData.getData().getPackageId() + ",";
                            }
                        }

                        currentIndex++;
                        if (currentIndex == subjectList.size()) {
                            dismissDialog(dialog);
                            startActivityForResult(new Intent(CustomTestPackActivity.this, CartActivity.class), 100);
                        } else {
                            addNextPackToCart(cartId, dialog);
                        }
                    } else {
                        // On failure the chain stops. Items already added in this checkout are
                        // removed, and then the server message is shown.
                        dismissDialog(dialog);
                        if (!TextUtils.isEmpty(addedItemIds)) {
                            removeAddedItems();
                        }
                        showMessage(response.message);
                    }
                });
            } else {
                api.updateCartDetails(cartId, packageID, mRequestObject.toString(), response -> {
                    if (response.status == 1) {
                        if (response.result != null) {
                            AddCartData addCartData = (AddCartData) response.result;
                            if (addCartData.getData() != null) {
                                addedItemIds += addCartData.getData().getPackageId() + ",";
                            }
                        }

                        currentIndex++;
                        if (currentIndex == subjectList.size()) {
                            dismissDialog(dialog);
                            startActivityForResult(new Intent(CustomTestPackActivity.this, CartActivity.class), 100);
                        } else {
                            addNextPackToCart(cartId, dialog);
                        }
                    } else {
                        dismissDialog(dialog);
                        if (!TextUtils.isEmpty(addedItemIds)) {
                            removeAddedItems();
                        }
                        showMessage(response.message);
                    }
                });
            }
        }
    }

    /**
     * Package ids added during the current checkout, joined with commas. It is cleared whenever a
     * checkout starts.
     */
    private String addedItemIds = "";

    /**
     * Deletes every package id in addedItemIds for the stored user in a single call, with a
     * loading indicator shown while it runs.
     */
    private void removeAddedItems() {
        showLoading();
        new StudentApiClient(this).deleteCartProducts(getStoredString("Userid"), addedItemIds, 4, response -> {
            hideLoading();
            if (response.status == 1) {
                if (response.result != null) {
                    Delete_cart data = (Delete_cart) response.result;
                    boolean isSuccess = data.status;
                }
            }
        });
    }

    /**
     * Price total. updateTotal fills it for the whole list, and addNextPackToCart overwrites it
     * with one subject's total.
     */
    private float totalAmount;


    /**
     * Sums quantity times parsed price over all subjects and templates, then shows the result
     * after the rupee string. Example: quantity 3 at "20" plus quantity 1 at "10.5" gives 70.5. A
     * whole total prints as a float, such as "70.0". subjectList must not be null.
     */
    public void updateTotal() {
        totalAmount = 0;
        for (int m = 0; m < subjectList.size(); m++) {
            for (int n = 0; n < subjectList.get(m).getQuestionPaperTemplate().size(); n++) {
                totalAmount += (subjectList.get(m).getQuestionPaperTemplate().get(n).getQuantity() * AppUtility.parseFloatSafe(subjectList.get(m)
                        .getQuestionPaperTemplate().get(n).getPriceWithEvaluation()));
            }
        }
        totalText.setText(getString(R.string.rupee) + " " + totalAmount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 (cart) reloads without keeping choices, so quantities fall back to 0 or to
        // chapter values. Request 1001 (login) reloads and keeps them.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                fetchCustomPack(false, false);
            } else if (requestCode == 1001) {
                fetchCustomPack(true, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
