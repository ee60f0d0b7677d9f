/*
 * Shows a full-screen introduction image that the "from" extra picks: "1" shows intro_1 and any
 * other value shows intro_2. Tapping the image closes the screen.
 */
package com.dalverix.studybuddy.student.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalverix.studybuddy.R;

public class IntroductionMarketPlaceActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, which is why these calls come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction_new);
		ImageView mImageView=(ImageView) findViewById(R.id.image);
		String s=getIntent().getStringExtra("from");
		if(s.equalsIgnoreCase("1")){
			mImageView.setImageResource(R.drawable.intro_1);
		}else{
			mImageView.setImageResource(R.drawable.intro_2);
		}
		mImageView.setOnClickListener(v -> closeActivity(v));
	}

	/**
	 * Closes the introduction when the image is tapped.
	 */
	private void closeActivity(View vk) {
		finish();
	}

	
}
