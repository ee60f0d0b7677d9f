/*
 * Click handler that passes a fixed set of form widgets, a text, a number, a dialog and a shared
 * flag to MainLoginActivity.submitSecurityAnswer, adding the tapped view last. Each tap sends the
 * same references, so the activity reads the current input from the held widgets.
 */
package com.dalverix.studybuddy.login.activity;

import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SubmitSecurityAnswerClickListener implements View.OnClickListener {
    private final MainLoginActivity activity;
    private final EditText firstEditText;
    /**
     * The AtomicBoolean is shared by reference. A value set elsewhere after construction is what
     * submitSecurityAnswer sees on the next tap, unlike text and number, which are fixed once.
     */
    private final AtomicBoolean flag;
    private final String text;
    private final int number;
    private final RadioGroup radioGroup;
    private final EditText secondEditText;
    private final Button button;
    private final TextView firstTextView;
    private final AppCompatDialog dialog;
    private final LinearLayout layout;
    private final TextView secondTextView;

    /**
     * Stores the arguments unchanged. Their order differs from SendOtpClickListener's, so callers
     * must follow this constructor's order.
     */
    public SubmitSecurityAnswerClickListener(MainLoginActivity activity, EditText firstEditText, AtomicBoolean flag, String text, int number, RadioGroup radioGroup, EditText secondEditText, Button button, TextView firstTextView, AppCompatDialog dialog, LinearLayout layout, TextView secondTextView) {
        this.activity = activity;
        this.firstEditText = firstEditText;
        this.flag = flag;
        this.text = text;
        this.number = number;
        this.radioGroup = radioGroup;
        this.secondEditText = secondEditText;
        this.button = button;
        this.firstTextView = firstTextView;
        this.dialog = dialog;
        this.layout = layout;
        this.secondTextView = secondTextView;
    }

    @Override
    public final void onClick(View view) {
        // Passes the fields in constructor order, with the clicked view added last.
        this.activity.submitSecurityAnswer(this.firstEditText, this.flag, this.text, this.number, this.radioGroup, this.secondEditText, this.button, this.firstTextView, this.dialog, this.layout, this.secondTextView, view);
    }
}
