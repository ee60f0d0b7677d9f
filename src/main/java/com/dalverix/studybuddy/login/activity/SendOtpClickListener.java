/*
 * Click handler that holds the state of a one-time-code request from the moment it is built until
 * a tap, then passes all of it, plus the tapped view, to
 * MainLoginActivity.sendOtpToSelectedMobile. Every value is fixed in the constructor and never
 * changed, so each tap sends the same arguments. Any choice that depends on current input has to
 * be read from the held widgets, such as the spinner or the edit texts, inside the activity
 * method.
 */
package com.dalverix.studybuddy.login.activity;

import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalverix.studybuddy.login.response.ProfileListResponse;

public final class SendOtpClickListener implements View.OnClickListener {
    private final MainLoginActivity activity;
    private final String[] values;
    private final ProfileListResponse response;
    private final Spinner spinner;
    private final String text;
    private final EditText firstEditText;
    private final int number;
    private final String[] otherValues;
    private final EditText secondEditText;
    private final LinearLayout layout;
    private final RadioGroup radioGroup;
    private final TextView firstTextView;
    private final Button button;
    private final TextView secondTextView;
    private final AppCompatDialog dialog;

    /**
     * Stores the arguments unchanged, in the order the activity method expects them. If any of
     * these references should change, a new listener must be created.
     */
    public SendOtpClickListener(MainLoginActivity activity, String[] values, ProfileListResponse response, Spinner spinner, String text, EditText firstEditText, int number, String[] otherValues, EditText secondEditText, LinearLayout layout, RadioGroup radioGroup, TextView firstTextView, Button button, TextView secondTextView, AppCompatDialog dialog) {
        this.activity = activity;
        this.values = values;
        this.response = response;
        this.spinner = spinner;
        this.text = text;
        this.firstEditText = firstEditText;
        this.number = number;
        this.otherValues = otherValues;
        this.secondEditText = secondEditText;
        this.layout = layout;
        this.radioGroup = radioGroup;
        this.firstTextView = firstTextView;
        this.button = button;
        this.secondTextView = secondTextView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The arguments follow the field order exactly, with the clicked view added last.
        this.activity.sendOtpToSelectedMobile(this.values, this.response, this.spinner, this.text, this.firstEditText, this.number, this.otherValues, this.secondEditText, this.layout, this.radioGroup, this.firstTextView, this.button, this.secondTextView, this.dialog, view);
    }
}
