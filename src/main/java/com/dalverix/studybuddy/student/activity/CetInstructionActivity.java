/*
 * Shows a CET or MQP instruction image, chosen by the "isMqp" extra, and on click starts
 * CetTestActivity with this screen's own intent and extras.
 */
package com.dalverix.studybuddy.student.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.utils.AppUtility;

public class CetInstructionActivity extends BaseActivity {
  private ImageView instructionImage;

  @Override public int getLayoutResource() {
    return R.layout.activity_cet_instruction;
  }

  @Override public void setupListeners() {
    instructionImage = (ImageView) findViewById(R.id.imgInstruction);
  }

  @Override public void initViews() {

  }

  @Override public void setupData() {
    if (getIntent().getBooleanExtra("isMqp", false)) {
      instructionImage.setImageResource(R.mipmap.introduction_screen_mqp);
    } else {
      instructionImage.setImageResource(R.mipmap.instruction_cet);
    }
  }

  /**
   * The test starts only with a network connection; request code 5 ties the returned result to
   * onActivityResult.
   */
  public void onClick(View v) {
    if (AppUtility.isNetworkAvailable(this)) {
      Intent intent = getIntent();
      intent.setClass(this, CetTestActivity.class);
      startActivityForResult(intent, 5);
    } else {
      showMessageRes(R.string.no_internet_connection);
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A successful test is passed up to this screen's caller as RESULT_OK; the screen finishes
    // after any returned result, including a cancelled test, so the user never comes back to it.
    if (resultCode == RESULT_OK && requestCode == 5) {
      setResult(RESULT_OK);
    }
    finish();
  }

  @Override public void setupToolbar() {

  }

}
