/*
 * Callback through which a payment screen hands the chosen authentication type to its host.
 */
package com.dalverix.studybuddy.listener;

/**
 * Implemented by the activity that hosts PaymentAuthFragment: receives the chosen bank
 * authentication, "password" or "smsOtp".
 */
public interface BankAuthListener {

    void onAuthSelected(String authType);
}
