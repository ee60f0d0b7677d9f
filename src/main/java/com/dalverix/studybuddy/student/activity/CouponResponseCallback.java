/*
 * Forwards the result of a web-service call to the checkout order summary. The constructor
 * captures a progress dialog, two views, an apply button and five text views. When the
 * ResponseCallback fires, onCallComplete hands all of them, with the ApiResponse, to
 * onCouponApplyResult, which does the actual work. The callback holds no state beyond these final
 * references and adds no logic of its own.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.webservice.ApiResponse;

public final class CouponResponseCallback implements ResponseCallback {
    private final TextView secondText;
    private final View secondView;
    private final TextView thirdText;
    private final CheckoutActivity.OrderSummaryFragment orderSummary;
    private final TextView firstText;
    private final TextView fifthText;
    private final ProgressDialog dialog;
    private final TextView fourthText;
    private final Button applyButton;
    private final View firstView;

    /**
     * Only stores the references, with no checks, so a null view reaches onCouponApplyResult as
     * null. The parameters here follow the same order as the arguments in that call.
     */
    public CouponResponseCallback(CheckoutActivity.OrderSummaryFragment orderSummary, ProgressDialog dialog,
                                  View firstView, View secondView,
                                  Button applyButton,
                                  TextView firstText, TextView secondText, TextView thirdText,
                                  TextView fourthText, TextView fifthText) {
        this.orderSummary = orderSummary;
        this.dialog = dialog;
        this.firstView = firstView;
        this.secondView = secondView;
        this.applyButton = applyButton;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
    }

    @Override
    public final void onCallComplete(ApiResponse response) {
        // The arguments must stay in onCouponApplyResult's parameter order. The five TextViews
        // share a type, so a swap still compiles but updates the wrong view.
        orderSummary.onCouponApplyResult(dialog, firstView, secondView, applyButton, firstText, secondText, thirdText, fourthText, fifthText, response);
    }
}
