/*
 * Lets a student pick a board, a medium and a standard from server-loaded grids, optionally apply
 * a coupon, and then continue to course selection, signup, a special start screen or checkout. The
 * chosen positions are not kept in fields but read back from the host activity's stored ints, and
 * every lookup indexes boardData's board, medium and standard lists with them. A coupon passes
 * through a chain of asynchronous callbacks: validate the code, find a matching package, compute
 * the discount, then make sure a server cart holds the package. The chain ends either in a free
 * order or in the cart screen. The fields couponInfo, discount, cartData and selectedPackage carry
 * state between those callbacks.
 */
package com.dalverix.studybuddy.student.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.login.activity.SignUpActivity;
import com.dalverix.studybuddy.student.adapter.BoardAdapter2;
import com.dalverix.studybuddy.student.adapter.MediumAdapter;
import com.dalverix.studybuddy.student.adapter.StandardButtonAdapter;
import com.dalverix.studybuddy.student.activity.CartActivity;
import com.dalverix.studybuddy.student.activity.CetStartActivity;
import com.dalverix.studybuddy.student.activity.HomeActivity;
import com.dalverix.studybuddy.student.api.StudentApiClient;
import com.dalverix.studybuddy.student.api.StudentContentService;
import com.dalverix.studybuddy.student.model.AddCartData;
import com.dalverix.studybuddy.student.model.BoardData;
import com.dalverix.studybuddy.student.model.CartData;
import com.dalverix.studybuddy.student.model.Course_data;
import com.dalverix.studybuddy.student.model.Create_CartData;
import com.dalverix.studybuddy.student.model.CouponResponse;
import com.dalverix.studybuddy.student.model.OrderType;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.student.model.Standard;
import com.dalverix.studybuddy.student.model.User;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.CouponCalculator;
import com.dalverix.studybuddy.utils.LogUtils;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The views and animations set up in initData and initViews are used unguarded by loadContent,
 * onReady and every callback, so those setup methods must have run before any of them.
 */
public class MarketPlaceFragment extends BaseFragment {

    private RecyclerView boardRecycler, mediumRecycler, standardRecycler;
    private BoardAdapter2 boardAdapter;
    private MediumAdapter mediumAdapter;
    private StandardButtonAdapter standardAdapter;
    /**
     * Board list taken from the loaded boardData and handed to the board adapter.
     */
    private List<BoardData.Board> boards;
    /**
     * Mediums of the stored board, or of the first board when no board position is stored.
     */
    private List<BoardData.Mediums> mediums;
    /**
     * Standards of the stored board and medium, or of the first board's first medium when either
     * position is unset.
     */
    private List<Standard> standards;
    private Button continueButton, applyButton;
    private EditText couponEditText, promoCodeEdit;
    /**
     * Whole board/medium/standard tree from the server. It stays null until onBoardDataLoaded
     * succeeds, and onContinueClicked refuses to go on while it or its data is null.
     */
    private BoardData boardData;
    private View couponMessageLayout;
    private View bottomLayout, closeButton;
    private Animation slideUpAnimation, slideDownAnimation;
    private NestedScrollView scrollView;
    /**
     * Starts as the grade_id argument (0 when it is missing or empty). Before each navigation it
     * is overwritten with the selected standard's id.
     */
    private int gradeId;
    /**
     * Makes onBoardDataLoaded open the course list straight away, but only on the first successful
     * load and only when gradeId is above 0.
     */
    private boolean isLandingPage;
    private boolean isSignupPage;
    private StudentApiClient webService;
    /**
     * Validated coupon from onCouponValidated. It is read by the coupon type check, onCartLoaded,
     * recalculateTotal and openTerms, and cleared by clearCouponState and resetPromoState.
     */
    private CouponResponse couponInfo;
    /**
     * Amount from CouponCalculator. A nonzero value marks an accepted coupon and sends
     * onContinueClicked down the cart path instead of normal navigation.
     */
    private float discount;
    /**
     * Server cart for the logged-in user, filled by onCartLoaded and onCartFetched and checked in
     * onCartChecked for duplicates.
     */
    private CartData cartData;
    /**
     * Package picked in onPackageLoaded for the current standard. Its id is the one added to the
     * server cart later.
     */
    private PackageData selectedPackage;
    private TextView emptyText, termsText, promoCodeText, successCouponText;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_market_place;
    }

    /**
     * Reads the launch arguments and builds the API client and animations. Without arguments,
     * gradeId stays 0 and both page flags stay false.
     */
    @Override
    protected void initData() {

        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setScreenName(getString(R.string.ga_marketplace_selection));
        }

        hideKeyboard();
        if (getArguments() != null) {
            // An empty or missing grade_id gives 0; otherwise parseIntSafe turns, for example,
            // "12" into 12.
            if (!TextUtils.isEmpty(getArguments().getString("grade_id"))) {
                gradeId = AppUtility.parseIntSafe(getArguments().getString("grade_id", "0"));
            } else {
                gradeId = 0;
            }
            // is_landing_page triggers the one-time jump to the course list once boards load;
            // is_signup_page switches the screen to signup mode.
            isLandingPage = getArguments().getBoolean("is_landing_page", false);
            isSignupPage = getArguments().getBoolean("is_signup_page", false);
        }
        webService = new StudentApiClient(getActivity());

        // Both animations are loaded here because onReady attaches the shared visibility listener
        // to these same instances.
        slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
    }

    @Override
    public void initViews(View view) {
        boardRecycler = (RecyclerView) view.findViewById(R.id.recyclerView_board);
        mediumRecycler = (RecyclerView) view.findViewById(R.id.recyclerView_medium);
        standardRecycler = (RecyclerView) view.findViewById(R.id.recyclerView_standerd);
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        emptyText = (TextView) view.findViewById(R.id.txtEmpty);
        successCouponText = (TextView) view.findViewById(R.id.txtSuccessCoupon);
        bottomLayout = view.findViewById(R.id.lnrBottom);
        // The coupon bottom bar stays hidden until showPromoInput slides it up.
        bottomLayout.setVisibility(View.GONE);
        applyButton = (Button) view.findViewById(R.id.btnApply);
        closeButton = view.findViewById(R.id.btnClose);
        termsText = (TextView) view.findViewById(R.id.txtTerms);
        couponMessageLayout = view.findViewById(R.id.lnrCouponMessage);
        couponMessageLayout.setVisibility(View.GONE);
        promoCodeText = (TextView) view.findViewById(R.id.txt_promocode);
        // Nested scrolling is turned off so the three grids scroll with the outer NestedScrollView
        // instead of on their own.
        ViewCompat.setNestedScrollingEnabled(boardRecycler, false);
        ViewCompat.setNestedScrollingEnabled(mediumRecycler, false);
        ViewCompat.setNestedScrollingEnabled(standardRecycler, false);
        continueButton = (Button) view.findViewById(R.id.btn_continue);
        couponEditText = (EditText) view.findViewById(R.id.edtCoupon);
        promoCodeEdit = (EditText) view.findViewById(R.id.edt_promocode);

        // The promo field starts hidden in both cases; in offer mode onContinueClicked still reads
        // its text as the coupon code.
        if (getArguments() != null && getArguments().getBoolean("offer")) {
            promoCodeEdit.setVisibility(View.GONE);
            promoCodeText.setVisibility(View.GONE);
        } else {
            promoCodeEdit.setVisibility(View.GONE);
            promoCodeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadContent() {
        // Without a network only the no-internet message is shown; the board request below is
        // still made.
        if (!AppUtility.isNetworkAvailable(getActivity())) {
            AppUtility.showNoInternet(emptyText);
        }

        // In signup mode the host's toolbar is shown and the continue button is relabelled as
        // sign-up.
        if (isSignupPage && (SignUpActivity) getActivity() != null) {
            ((SignUpActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
            continueButton.setText(R.string.sign_up);
        }

        // Boards and standards use three columns and mediums two. showMediums later switches
        // mediums to three columns when there is only one.
        boardRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mediumRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        standardRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        loadBoardData();

        SpannableString content = new SpannableString("Terms & Conditions");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        termsText.setText(content);
    }

    /**
     * Wires the click handlers and the bottom-bar animation listener.
     */
    @Override
    public void onReady() {
        promoCodeText.setOnClickListener(this::showPromoInput);
        applyButton.setOnClickListener(this::onApplyClicked);
        continueButton.setOnClickListener(this::onContinueClicked);

        // One listener serves both animations and tells them apart by identity. The bar becomes
        // visible when the slide-up starts, so it is seen while moving, and goes away when the
        // slide-down ends.
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (animation == slideUpAnimation) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animation == slideDownAnimation) {
                    bottomLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        slideDownAnimation.setAnimationListener(animationListener);
        slideUpAnimation.setAnimationListener(animationListener);

        closeButton.setOnClickListener(this::hideBottomBar);
    }

    /**
     * A board counts as unselected only when both board_array_position and board_position are -1.
     * The medium needs its array position, and the standard is unselected only when both of its
     * keys are -1. The coupon bar opens only once all three pass.
     */
    private void showPromoInput(View view) {
        if (((BaseActivity) getActivity()).getStoredInt("board_array_position") == -1
                && ((BaseActivity) getActivity()).getStoredInt("board_position") == -1) {
            showToast(R.string.select_board);
        } else if (((BaseActivity) getActivity()).getStoredInt("medium_array_position") == -1) {
            showToast(R.string.select_medium);
        } else if (((BaseActivity) getActivity()).getStoredInt("standerd_array_position") == -1
                && ((BaseActivity) getActivity()).getStoredInt("standerd_position") == -1) {
            showToast(R.string.select_grade);
        } else {
            bottomLayout.startAnimation(slideUpAnimation);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * discount is zeroed first, so any rejection or failure below leaves onContinueClicked on the
     * non-coupon path.
     */
    private void onApplyClicked(View view) {
        discount = 0f;

        // The "Remove" label is set by onPackageLoaded after a coupon succeeds, so a second press
        // undoes that coupon instead of applying a new one.
        if (applyButton.getText().equals("Remove")) {
            resetCoupon();
        } else if (((BaseActivity) getActivity()).getStoredInt("board_array_position") == -1
                && ((BaseActivity) getActivity()).getStoredInt("board_position") == -1) {
            showToast(R.string.select_board);
        } else if (((BaseActivity) getActivity()).getStoredInt("medium_array_position") == -1) {
            showToast(R.string.select_medium);
        } else if (((BaseActivity) getActivity()).getStoredInt("standerd_array_position") == -1
                && ((BaseActivity) getActivity()).getStoredInt("standerd_position") == -1) {
            showToast(R.string.select_grade);
        } else if (couponEditText.getText().toString().trim().length() == 0) {
            showToast(R.string.enter_coupon_code);
        } else {
            // The terms link is detached until the new coupon succeeds, because openTerms reads
            // couponInfo's conditions.
            termsText.setOnClickListener(null);
            hideKeyboard();
            applyCoupon();
        }
    }

    /**
     * The checks run in order: network, loaded data, board, medium and standard selection. After
     * that the first matching mode wins: offer, accepted coupon, signup, then plain navigation.
     */
    private void onContinueClicked(View view) {
                if (!AppUtility.isNetworkAvailable(getActivity())) {
                    showToast(R.string.no_internet_connection);
                    return;
                }

        if (boardData == null || boardData.data == null) {
            showToast(R.string.no_data_found);
        } else if (((BaseActivity) getActivity()).getStoredInt("board_array_position") == -1
                && ((BaseActivity) getActivity()).getStoredInt("board_position") == -1) {
            showToast(R.string.select_board);
        } else if (((BaseActivity) getActivity()).getStoredInt("medium_array_position") == -1) {
            showToast(R.string.select_medium);
        } else if (((BaseActivity) getActivity()).getStoredInt("standerd_array_position") == -1
                && ((BaseActivity) getActivity()).getStoredInt("standerd_position") == -1) {
            showToast(R.string.select_grade);
        } else if (getArguments() != null && getArguments().getBoolean("offer")) {
            if (promoCodeEdit.getText().toString().trim().length() == 0) {
                showToast(R.string.enter_coupon_code);
            } else {
                termsText.setOnClickListener(null);
                hideKeyboard();
                couponEditText.setText(promoCodeEdit.getText().toString());
                applyCoupon();
            }
        } else if (discount != 0) {
            if (getStringPreference("is_login").equals("true")) {
                loadUserCart();
            } else {
                // The three stored array positions index the tree as board → medium → standard.
                // For example, positions 0, 1, 2 take the third standard of the second medium of
                // the first board.
                gradeId = boardData.data.board.get(((BaseActivity) getActivity()).getStoredInt("board_array_position")).mediums.get(
                        ((BaseActivity) getActivity()).getStoredInt("medium_array_position")).standards.get(
                        ((BaseActivity) getActivity()).getStoredInt("standerd_array_position")).getId();

                startActivityForResult(new Intent(getActivity(), MainLoginActivity.class)
                                .putExtra("standard_id", gradeId)
                                .putExtra("offer", true),
                        100);
            }
        } else if (isSignupPage && getActivity() instanceof SignUpActivity) {

            ((SignUpActivity) getActivity()).onStandardSelected(boardData,
                    ((BaseActivity) getActivity()).getStoredInt("board_array_position"),
                    ((BaseActivity) getActivity()).getStoredInt("medium_array_position"),
                    ((BaseActivity) getActivity()).getStoredInt("standerd_array_position"));
        } else {
            // The selected standard's grade id (as a string) and its standard id are stored for
            // later screens before navigating.
            Standard standard = (boardData.data.board.get(((BaseActivity) getActivity()).getStoredInt("board_array_position"))
                    .mediums.get(((BaseActivity) getActivity()).getStoredInt("medium_array_position"))
                    .standards.get(((BaseActivity) getActivity()).getStoredInt("standerd_array_position")));
            gradeId = standard.getId();
            ((BaseActivity) getActivity()).saveString("grade_id", standard.getGradeId() + "");
            ((BaseActivity) getActivity()).saveInt("standard_id", standard.getId());
            // A grade id of 57 or a board id of 6 opens CetStartActivity with the board id,
            // standard id and standard name. Every other selection opens the course list.
            if (gradeId == 57 || boardData.data.board.get(((BaseActivity) getActivity()).getStoredInt("board_array_position")).id == 6) {
                Intent intent = new Intent(getActivity(), CetStartActivity.class);
                intent.putExtra("board_id", boardData.data.board.get(((BaseActivity) getActivity()).getStoredInt("board_array_position")).id);
                intent.putExtra("standard_id", boardData.data.board.get(((BaseActivity) getActivity()).getStoredInt("board_array_position"))
                        .mediums.get(((BaseActivity) getActivity()).getStoredInt("medium_array_position"))
                        .standards.get(((BaseActivity) getActivity()).getStoredInt("standerd_array_position")).getId());
                intent.putExtra("name", boardData.data.board.get(((BaseActivity) getActivity()).getStoredInt("board_array_position"))
                        .mediums.get(((BaseActivity) getActivity()).getStoredInt("medium_array_position"))
                        .standards.get(((BaseActivity) getActivity()).getStoredInt("standerd_array_position")).getName());
                startActivity(intent);
            } else
                openCourseList();
        }
    }

    /**
     * Starts the slide-down and hides the bar and keyboard right away.
     */
    private void hideBottomBar(View view) {
        bottomLayout.startAnimation(slideDownAnimation);
        bottomLayout.setVisibility(View.GONE);
        hideKeyboard();
    }

    /**
     * Reset coupon
     */
    private void resetCoupon() {
        applyButton.setText("Apply");
        couponMessageLayout.setVisibility(View.GONE);
        couponEditText.setText("");
        couponEditText.setEnabled(true);

        promoCodeText.setText(R.string.have_promo_code);
        promoCodeText.setTextColor(getResources().getColor(R.color.btn_purple));
        promoCodeText.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                getResources().getDrawable(R.drawable.shape_line));

        putPreference("coupon_info_response", "");
    }

    /**
     * Position 1 scrolls to the medium grid and 2 to the standard grid, animating scrollY from
     * where it is now over 1000 ms. Any other value does nothing.
     */
    public void scrollToSection(int position) {
        if (position == 1) {
            ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getScrollY(), mediumRecycler.getTop());
            anim.setDuration(1000).start();
        } else if (position == 2) {
            ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getScrollY(), standardRecycler.getTop());
            anim.setDuration(1000).start();
        }
    }

    /**
     * The adapter is always built, but it is attached only for a non-null list; null empties the
     * grid.
     */
    public void showStandards(List<Standard> standardList) {
        standardAdapter = new StandardButtonAdapter(this, standardList);
        if (standardList != null)
            standardRecycler.setAdapter(standardAdapter);
        else
            standardRecycler.setAdapter(null);

        // Any change of standards makes an earlier coupon result invalid, so the coupon state is
        // cleared.
        clearCouponState();
    }

    /**
     * Shows the mediums and then the standards of the stored medium position, or of the first
     * medium when that position is -1. A null list empties both the medium and standard grids.
     */
    public void showMediums(List<BoardData.Mediums> mediumList) {
        mediumAdapter = new MediumAdapter(this, mediumList);
        if (mediumList != null) {
            // A single medium gets three columns, matching the other grids; two or more get two
            // columns.
            if (mediumList.size() == 1)
                mediumRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            else mediumRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            mediumRecycler.setAdapter(mediumAdapter);

            // With no stored medium position the first medium's standards are shown, so mediumList
            // must hold at least one entry.
            if (((BaseActivity) getActivity()).getStoredInt("medium_array_position") == -1) {
                showStandards(mediumList.get(0).standards);
            } else {
                showStandards(mediumList.get(((BaseActivity) getActivity()).getStoredInt("medium_array_position")).standards);
            }
        } else {
            mediumRecycler.setAdapter(null);
            standardRecycler.setAdapter(null);
        }

        clearCouponState();
    }

    /**
     * Unlike resetCoupon, this also drops couponInfo and discount and hides the promo link. It
     * does not change the apply button's label or the stored coupon response.
     */
    private void clearCouponState() {
        promoCodeText.setText(R.string.have_promo_code);
        promoCodeText.setTextColor(getResources().getColor(R.color.btn_purple));
        promoCodeText.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                getResources().getDrawable(R.drawable.shape_line));

        promoCodeText.setVisibility(View.GONE);
        discount = 0;
        couponEditText.setText("");
        couponMessageLayout.setVisibility(View.GONE);
        couponInfo = null;
    }

    // Load board data
    private void loadBoardData() {
        // The installed app's version code is sent with the board request.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int versionCode = packageInfo.versionCode;

        if (getActivity() == null) return;

        // The dialog is passed to the callback so the callback can dismiss it whatever the
        // outcome.
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        new StudentContentService(getActivity()).loadStandardBoard(versionCode, response -> onBoardDataLoaded(dialog, response));
    }

    /**
     * Dismisses the dialog first, then returns early if the fragment is detached or its activity
     * is destroyed (isDestroyed exists from API 17; older versions check isFinishing).
     */
    private void onBoardDataLoaded(ProgressDialog dialog, ApiResponse response) {
        dismissDialog(dialog);
        if (getActivity() == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity().isDestroyed()) return;
        } else if (getActivity().isFinishing()) return;

        // Nothing is rebuilt unless status is 1 and the result is non-null.
        if (response.status == 1) {
            try {
                boardData = (BoardData) response.result;
                if (boardData != null) {
                    ((BaseActivity) getActivity()).saveString("BOARDDATA", new Gson().toJson(boardData));
                    // Landing-page mode opens the course list once, then clears the flag so later
                    // reloads do not navigate again.
                    if (gradeId > 0 && isLandingPage) {
                        openCourseList();
                        isLandingPage = false;
                    }

                    boards = boardData.data.board;
                    // With exactly one board, board_position is stored as 1. That alone passes the
                    // board check, which fails only when both board keys are -1.
                    if (boards != null && boards.size() == 1) {
                        ((BaseActivity) getActivity()).saveInt("board_position", 1);
                    }

                    if (((BaseActivity) getActivity()).getStoredInt("board_array_position") == -1) {
                        mediums = boardData.data.board.get(0).mediums;
                    } else {
                        mediums = boardData.data.board.get(((BaseActivity) getActivity()).getStoredInt("board_array_position")).mediums;
                    }

                    LogUtils.log("position", getIntPreference("board_array_position") + " - "
                            + getIntPreference("board_position"));
                    // Stored standards are used only when both the board and medium positions are
                    // set; otherwise the first board's first medium is used.
                    if (((BaseActivity) getActivity()).getStoredInt("board_array_position") != -1
                            && ((BaseActivity) getActivity()).getStoredInt("medium_array_position") != -1) {
                        standards = boardData.data.board.get(((BaseActivity) getActivity()).getStoredInt("board_array_position")).mediums.get(
                                ((BaseActivity) getActivity()).getStoredInt("medium_array_position")).standards;
                    } else {
                        standards = boardData.data.board.get(0).mediums.get(0).standards;
                    }

                    boardAdapter = new BoardAdapter2(this, boards);
                    boardRecycler.setAdapter(boardAdapter);
                    // showMediums already shows its own standards; the call below then replaces
                    // them with the list picked above when that list is not null.
                    showMediums(mediums);
                    if (standards != null)
                        showStandards(standards);


                    // In signup mode the promo link is hidden. When all three positions are
                    // stored, it is hidden unless the offer argument is true.
                    if (isSignupPage && getActivity() instanceof SignUpActivity) {
                        promoCodeText.setVisibility(View.GONE);
                    } else if (((BaseActivity) getActivity()).getStoredInt("board_array_position") != -1
                            && ((BaseActivity) getActivity()).getStoredInt("medium_array_position") != -1
                            && ((BaseActivity) getActivity()).getStoredInt("standerd_array_position") != -1) {
                        if (getArguments() != null) {
                            if (!getArguments().getBoolean("offer")) {
                                promoCodeText.setVisibility(View.GONE);
                            }
                        } else {
                            promoCodeText.setVisibility(View.GONE);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The progress indicator stays up across the validation and package search; hideProgress is
     * called on each ending branch.
     */
    private void applyCoupon() {
        showProgress();
        webService.fetchCouponInfo(couponEditText.getText().toString().trim(),
                response -> onCouponValidated(response));
    }

    /**
     * On success the coupon is kept, and the packages for the current board, medium and grade are
     * searched. The standard's grade id string is parsed, so a non-numeric value throws.
     */
    private void onCouponValidated(ApiResponse response) {
        if (response.status == 1) {
            couponInfo = (CouponResponse) response.result;
            BoardData.Board board = boardData.data.board.get(((BaseActivity) getActivity()).getStoredInt("board_array_position"));
            BoardData.Mediums mediums = board.mediums.get(((BaseActivity) getActivity()).getStoredInt("medium_array_position"));
            Standard standard = mediums.standards.get(((BaseActivity) getActivity()).getStoredInt("standerd_array_position"));

            new StudentContentService(getActivity()).searchCourseData(board.id, mediums.id,
                    Integer.parseInt(standard.getGradeId()), result -> onPackageLoaded(response, result));

        } else {
            hideProgress();
            showHtmlToast(response.message);
        }
    }

    /**
     * Walks the packages in order and takes the first whose package type id is 1 or 9. With none,
     * the coupon flow stops with a toast.
     */
    private void onPackageLoaded(ApiResponse response, ApiResponse result) {
        if (result.status == 1) {
            if (result.result != null) {
                Course_data course = (Course_data) result.result;

                selectedPackage = null;
                for (int i = 0; i < course.getData().size(); i++) {
                    if (course.getData().get(i).getPackageType().getId() == 1
                            || course.getData().get(i).getPackageType().getId() == 9) {
                        selectedPackage = course.getData().get(i);
                        break;
                    }
                }

                if (selectedPackage == null) {
                    showToast(R.string.no_standard_combo);
                    hideProgress();

                } else {
                    hideProgress();

                    // For coupon type 8, every source id must parse to 4. For example, ["4","4"]
                    // passes, while ["4","2"] shows the not-valid message at the second entry and
                    // stops.
                    if (couponInfo.data.couponType.id == 8) {
                        boolean andCoupon = true;
                        for (int j = 0; j < couponInfo.data.sourceIds.size(); j++) {
                            if (Integer.parseInt(couponInfo.data.sourceIds.get(j)) != 4) {
                                showHtmlToast(getResources().getString(R.string.coupon_not_valid));
                                andCoupon = false;
                                break;
                            }
                        }
                        if (!andCoupon) {
                            return;
                        }
                    }

                    // Logged-in users skip the local calculation and go to their server cart; the
                    // discount is then worked out in recalculateTotal.
                    if (getStringPreference("is_login").equals("true")) {
                        loadUserCart();
                    } else {
                        // Copies the nested medium, board and grade ids into the flat id fields of
                        // the selected package before it is priced.
                        selectedPackage.getStandard().setMediumId(selectedPackage.getStandard().getMedium().getId());
                        selectedPackage.getStandard().setBoardId(selectedPackage.getStandard().getBoard().getId());
                        selectedPackage.getGrade().setGradeId(selectedPackage.getGrade().getId());

                        // A local one-item cart is built only so the calculator has a cart to
                        // price against.
                        CartData cart_data = new CartData();
                        cart_data.data = new CartData.Data();
                        cart_data.data.items = new ArrayList<>();
                        cart_data.data.items.add(selectedPackage);

                        if (cart_data.data.items != null && cart_data.data.items.size() == 1) {
                            // An item with no order type gets order type 4, and the cart total
                            // becomes its sell price. For example, a sell price of 499 gives a
                            // total of 499.
                            if (cart_data.data.items.get(0).getOrderType() == null) {
                                OrderType orderType = new OrderType();
                                orderType.setId(4);
                                cart_data.data.items.get(0).setOrderType(orderType);
                                cart_data.data.total = selectedPackage.getSellPrice();
                            }
                        }

                        // A stored non-empty Userid is attached as the cart's user.
                        // Integer.parseInt throws if that value is not numeric.
                        if (cart_data.data.user == null && !TextUtils.isEmpty(preferences.getString("Userid", "0"))) {
                            User user = new User();
                            user.setId(Integer.parseInt(preferences.getString("Userid", "0")));
                            cart_data.data.user = user;
                        }

                        // The calculator returns the discount and may write into
                        // successCouponText; 0 means the coupon does not apply to this package.
                        discount = CouponCalculator.calculateDiscount(getActivity(), cart_data, couponInfo, successCouponText);

                        // On success the field is locked, the button changes to Remove, the texts
                        // turn green, and the raw validation response is stored under
                        // "coupon_info_response".
                        if (discount != 0) {
                            couponMessageLayout.setVisibility(View.VISIBLE);
                            applyButton.setText("Remove");
                            couponEditText.setEnabled(false);

                            showToast(R.string.promo_code_success);
                            successCouponText.setText(R.string.promo_code_success);
                            successCouponText.setTextColor(getResources().getColor(R.color.green_));

                            promoCodeText.setText(R.string.promo_code_applied);
                            promoCodeText.setTextColor(getResources().getColor(R.color.green_));
                            promoCodeText.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    null,
                                    getResources().getDrawable(R.drawable.shape_line_green));
                            ((BaseActivity) getActivity()).saveString("coupon_info_response", response.rawBody);

                            // In offer mode, success continues at once into the cart flow, or into
                            // login for users who are not logged in.
                            if (getArguments() != null && getArguments().getBoolean("offer")) {
                                if (getStringPreference("is_login").equals("true")) {
                                    loadUserCart();
                                } else {
                                    gradeId = boardData.data.board.get(((BaseActivity) getActivity()).getStoredInt("board_array_position")).mediums.get(
                                            ((BaseActivity) getActivity()).getStoredInt("medium_array_position")).standards.get(
                                            ((BaseActivity) getActivity()).getStoredInt("standerd_array_position")).getId();

                                    startActivityForResult(new Intent(getActivity(), MainLoginActivity.class)
                                                    .putExtra("standard_id", gradeId)
                                                    .putExtra("offer", true),
                                            100);
                                }
                            }

                            // The terms link is re-enabled only now that couponInfo holds
                            // conditions to show.
                            termsText.setOnClickListener(this::openTerms);
                        } else {
                            showToast(R.string.coupon_code_not_applicable);
                        }
                    }
                }

            } else {
                hideProgress();
            }
        } else {
            hideProgress();
            showHtmlToast(result.message);
        }
    }

    /**
     * Shows the conditions of the coupon currently held in couponInfo.
     */
    private void openTerms(View view) {
        AppUtility.showTermsDialog(getActivity(), couponInfo.data.conditions);
    }

    private void loadUserCart() {
        showProgress();
        webService.fetchUserCart(getStringPreference("Userid"), response -> onCartLoaded(response));
    }

    /**
     * Any non-success status is followed by creating a new cart. On success, an empty result hides
     * progress and does nothing more.
     */
    private void onCartLoaded(ApiResponse response) {
        if (response.status == 1) {
            hideProgress();
            if (response.result != null) {
                cartData = (CartData) response.result;
                // A coupon with applyOn "C" (case-insensitive) is refused when the cart already
                // holds items. Otherwise the cart id is stored and the selected package is added.
                if (couponInfo.data.applyOn.equalsIgnoreCase("C") && cartData.data != null
                        && cartData.data.items != null && cartData.data.items.size() > 0) {
                    showToast(R.string.couponcode_for_one_item);
                } else {
                    ((BaseActivity) getActivity()).saveString("cart_id", cartData.data.id + "");
                    addPackageToCart(selectedPackage.getId());
                }
            }
        } else {
            webService.createCart(getStringPreference("Userid"), result -> onCartCreated(result));
        }
    }

    /**
     * A newly created cart's id replaces the stored cart_id before the selected package is added
     * to it.
     */
    private void onCartCreated(ApiResponse response) {
        hideProgress();
        if (response.status == 1) {
            if (response.result != null) {
                int cartId = ((Create_CartData) response.result).data.id;
                ((BaseActivity) getActivity()).saveString("cart_id", cartId + "");
                addPackageToCart(selectedPackage.getId());
            }
        } else {
            showHtmlToast(response.message);
        }
    }

    /**
     * The first attempt sends confirm "n"; only the repurchase dialog resends with "y".
     */
    private void addPackageToCart(int id) {
        addToCart(id, "n");
    }

    /**
     * Asks the server whether this user already ordered the package, always with order type "4"
     * and the given confirm flag.
     */
    private void addToCart(int id, String confirm) {
        showProgress();
        webService.checkOrdered(getStringPreference("Userid"), "" + id, "4",
                result -> onCartChecked(id, result), confirm);
    }

    private void onCartChecked(int id, ApiResponse response) {
        // check error
        if (response.status == 1) {
            // A result of "0" lets the add go ahead. Any other result opens a yes/no dialog, and
            // yes repeats the check with confirm "y".
            if (response.result != null && response.result.toString().equals("0")) {
                // When the package is already the only item, or anywhere in the cart, nothing is
                // added and the total is recalculated from the cart as it is.
                if (cartData != null && cartData.data != null && cartData.data.items != null && cartData.data.items.size() == 1
                        && id == cartData.data.items.get(0).getId()) {
                    hideProgress();
                    recalculateTotal();
                } else if (cartData != null && cartData.data != null && cartData.data.items != null) {
                    boolean isCartdataChanged = false;
                    for (int i = 0; i < cartData.data.items.size(); i++) {
                        if (id == cartData.data.items.get(i).getId()) {
                            isCartdataChanged = true;
                            break;
                        }
                    }
                    if (isCartdataChanged) {
                        hideProgress();
                        recalculateTotal();
                    } else {
                        String cartId = getStringPreference("cart_id");
                        webService.addProductToCart(AppUtility.parseIntSafe(cartId), "" + id, "4",
                                null, result -> onAddedToCart(result));
                    }
                } else {
                    // Without a usable cartData (for example, after a fresh createCart) the
                    // package is added to the stored cart_id directly.
                    String cartId = getStringPreference("cart_id");
                    webService.addProductToCart(AppUtility.parseIntSafe(cartId), "" + id, "4",
                            null, result -> onAddedToCart(result));
                }
            } else {
                hideProgress();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.already_purchase_package);
                builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> onPurchaseConfirmed(id, dialog, which));
                builder.setNegativeButton(getString(R.string.no), (dialog, which) -> onNegativeClicked(dialog, which));
                builder.show();
            }
        } else {
            hideProgress();
            showHtmlToast(response.message);
        }
    }

    /**
     * After a successful add, the cart is fetched again after 500 ms. A false status or a missing
     * result only hides progress.
     */
    private void onAddedToCart(ApiResponse response) {
        if (response.status == 1) {
            if (response.result != null) {
                if (((AddCartData) response.result).isStatus()) {
                    new Handler().postDelayed(() -> reloadCart(), 500);
                } else {
                    hideProgress();
                }
            } else {
                hideProgress();
            }
        } else {
            hideProgress();
            showHtmlToast(response.message);
        }
    }

    private void reloadCart() {
        webService.fetchUserCart(getStringPreference("Userid"), result -> onCartFetched(result));
    }

    /**
     * Progress is always hidden here. The cart is replaced and re-totalled only on a successful,
     * non-null response.
     */
    private void onCartFetched(ApiResponse response) {
        hideProgress();

        if (response.status == 1 && response.result != null) {
            cartData = (CartData) response.result;
            recalculateTotal();
        }
    }

    /**
     * Repeats the purchase check with confirm "y" for the same package id.
     */
    private void onPurchaseConfirmed(int id, DialogInterface dialog, int which) {
        addToCart(id, "y");
    }

    /**
     * Left empty; the dialog closes on its own.
     */
    private static void onNegativeClicked(DialogInterface dialog, int which) {
    }

    /**
     * Sums each item's price by order type: 4 uses the sell price, 5 the offline USB price, 6 the
     * offline SD price, and any other type adds nothing. For example, a type-4 item at 500 and a
     * type-5 item at 300 give 800.
     */
    private void recalculateTotal() {
        if (cartData.data.items == null) return;
        {
            float total = 0;
            for (int i = 0; i < cartData.data.items.size(); i++) {
                if (cartData.data.items.get(i).getOrderType().getId() == 4) {
                    total += cartData.data.items.get(i).getSellPrice();
                } else if (cartData.data.items.get(i).getOrderType().getId() == 5) {
                    total += cartData.data.items.get(i).getOfflineUsbPrice();
                } else if (cartData.data.items.get(i).getOrderType().getId() == 6) {
                    total += cartData.data.items.get(i).getOfflineSdPrice();
                }
            }
            cartData.data.total = total;
            // With a coupon, a zero discount or zero total only shows the message. A discount that
            // covers the total, such as 800 off 800, places a free order. A smaller one, such as
            // 200 off 800, stores the coupon JSON and opens the cart screen.
            if (couponInfo != null) {
                discount = CouponCalculator.applyCoupon(getActivity(), cartData, couponInfo, successCouponText,
                        null, null, null, null, null);

                if (discount == 0 || cartData.data.total == 0) {
                    couponMessageLayout.setVisibility(View.VISIBLE);
                } else if (cartData.data.total - discount <= 0) {
                    cartData.data.discount = discount;
                    checkout(couponInfo.data.code);
                } else {
                    ((BaseActivity) getActivity()).saveString("coupon_info_response", new Gson().toJson(couponInfo));
                    startActivity(new Intent(getActivity(), CartActivity.class));
                }
            }
        }
    }

    /**
     * Sends a free coupon order for the stored cart. The grand total field carries the discount
     * amount, with main total 0, an empty transaction id and the local IP.
     */
    private void checkout(String couponCode) {
        showProgress();

        // call create order service
        String userId = preferences.getString("Userid", "");
        String mCartId = getStringPreference("cart_id");
        String mGrandTotal = cartData.data.discount + "";
        String mainTotal = "0";
        String txnID = "";
        String ip = AppUtility.getLocalIpAddress();
        String source = getString(R.string.mobile_webview);
        webService.createFreeCouponOrder(userId, mCartId, mGrandTotal, Integer.parseInt(mainTotal), txnID, source, ip,
                couponCode, result -> onCheckoutComplete(result));
    }

    /**
     * On success the stored coupon is cleared, a purchase is recorded, Home opens and the host
     * activity finishes so it is not left underneath.
     */
    private void onCheckoutComplete(ApiResponse response) {
        hideProgress();
        if (response.status == 1) {
            putPreference("coupon_info_response", "");
            putPreference("is_item_purchased", "true");
            startActivity(new Intent(getActivity(), HomeActivity.class));
            getActivity().finish();
        } else {
            showHtmlToast(response.message);
        }
    }

    /**
     * Opens pack selection for the selected standard in place of this fragment, with a back-stack
     * entry so Back returns here. The same is done whether or not a Userid is stored, and any
     * lookup exception is printed and ignored.
     */
    private void openCourseList() {
        try {
            Standard standard = (boardData.data.board.get(((BaseActivity) getActivity()).getStoredInt("board_array_position")).mediums.get(
                    ((BaseActivity) getActivity()).getStoredInt("medium_array_position")).standards.get(
                    ((BaseActivity) getActivity()).getStoredInt("standerd_array_position")));

            if (getStringPreference("Userid").equalsIgnoreCase("")) {
                PackSelectionFragment fragment = PackSelectionFragment.newInstance(standard.getId());
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.lnrContainer, fragment, getString(R.string.select_course));
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                PackSelectionFragment fragment = PackSelectionFragment.newInstance(standard.getId());
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.lnrContainer, fragment, getString(R.string.select_course));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a successful return from the login screen opened with request code 100 resumes the
     * coupon cart flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            loadUserCart();
        }
    }

    /**
     * In signup mode or on a board with id 5, it only hides the promo link and keeps any coupon.
     * Otherwise it drops the coupon, zeroes discount and resets the coupon UI. boardData must
     * already be loaded, because the board id is read through it.
     */
    public void resetPromoState() {
        if (isSignupPage && getActivity() instanceof SignUpActivity
                || boardData.data.board.get(((BaseActivity) getActivity()).getStoredInt("board_array_position")).id == 5) {
            promoCodeText.setVisibility(View.GONE);
        } else {
            if (getArguments() != null) {
                if (!getArguments().getBoolean("offer")) {
                    promoCodeText.setVisibility(View.GONE);
                }
            } else {
                promoCodeText.setVisibility(View.GONE);
            }

            discount = 0;
            couponInfo = null;

            resetCoupon();
        }
    }
}
