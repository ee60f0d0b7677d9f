/*
 * Activity that returns result code 1 to its caller and finishes as soon as setupData runs,
 * ignoring every extra.
 */
package com.dalverix.studybuddy.student.activity;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;

/**
 * Stand-in for the online payment gateway page. CheckoutActivity opens it for result 145 with the
 * extras selected_address, cart and couponCode. The real page belongs to a billing service that
 * cannot be had here, so this stand-in answers unpaid: it takes no payment and returns result code
 * 1, the failed-transaction result. It never returns RESULT_OK.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Equal to Activity.RESULT_FIRST_USER, so it differs from RESULT_OK (-1) and RESULT_CANCELED
     * (0).
     */
    private static final int RESULT_PAYMENT_FAILED = 1;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void setupData() {
        // The result is set before finish so the caller's onActivityResult receives it.
        setResult(RESULT_PAYMENT_FAILED);
        finish();
    }

    @Override
    protected void setupToolbar() {
    }
}
