/*
 * Shows instructions and, on a tap with a network connection, forwards the received intent with
 * all its extras to TestActivity. When the test returns, this activity finishes and passes
 * RESULT_OK back only if the test reported it.
 */
package com.dalverix.studybuddy.student.activity;

import android.content.Intent;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.utils.AppUtility;

public class InstructionActivity extends BaseActivity {

	@Override
	public int getLayoutResource() {
		return R.layout.activity_instruction;
	}

	@Override
	public void setupToolbar() {
		
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void setupListeners() {
		
	}

	@Override
	public void setupData() {
		
	}

	/**
	 * The incoming intent is reused, so every extra reaches TestActivity unchanged. When offline,
	 * only a message is shown.
	 */
	public void onClick(View v) {
		
		if (!AppUtility.isNetworkAvailable(this)) {
			showMessageRes(R.string.no_internet_connection);
		} else {
			Intent intent = getIntent();
			intent.setClass(InstructionActivity.this, TestActivity.class);
			startActivityForResult(intent, 5);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 5) {
			setResult(RESULT_OK);
		}
		// Finishes after any result, including a cancelled test.
		finish();
	}

}
