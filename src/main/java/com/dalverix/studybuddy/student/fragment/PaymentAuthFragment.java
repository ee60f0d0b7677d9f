/*
 * Offers two bank authentication methods, password or SMS one-time code, as buttons. A tap reports
 * "password" or "smsOtp" to the host activity through BankAuthListener, then removes this fragment
 * through the activity's platform fragment manager. The callback is taken in onActivityCreated, so
 * a click can only be handled after that point.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.listener.BankAuthListener;

public class PaymentAuthFragment extends Fragment implements View.OnClickListener {
    private BankAuthListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.city_bank_layout, container, false);

        Button passwordBtn = (Button) view.findViewById(R.id.password);
        Button smsBtn = (Button) view.findViewById(R.id.smsOtp);

        passwordBtn.setOnClickListener(this);
        smsBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement BankAuthListener, or this cast throws
        // ClassCastException.
        callback = (BankAuthListener)getActivity();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.password) {
            callback.onAuthSelected("password");
            // The removal is committed after the callback returns, so the listener runs while this
            // fragment is still attached.
            getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        }
        else if (v.getId() == R.id.smsOtp) {
            callback.onAuthSelected("smsOtp");
            getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
