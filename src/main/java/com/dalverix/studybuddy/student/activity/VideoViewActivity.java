/*
 * Activity that shows the url in a full-screen WebView with JavaScript on and autoplay allowed,
 * appending the start second as a t parameter.
 */
package com.dalverix.studybuddy.student.activity;

import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;

/**
 * Full-screen preview of a package's video. AboutCourseFragment opens it when its player goes full
 * screen, with the video's url and sec, the player's position in milliseconds; playback goes on
 * from there.
 */
public class VideoViewActivity extends BaseActivity {

	private WebView webView;
	private String url;
	private int sec;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_video_view;
	}

	@Override
	public void initViews() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		url = getIntent().getStringExtra("url");
		sec = getIntent().getIntExtra("sec", 0);
	}

	@Override
	public void setupListeners() {
		webView = findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setMediaPlaybackRequiresUserGesture(false);
		// A plain WebViewClient keeps navigation inside this WebView instead of handing links to
		// another app.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void setupData() {
		if (url != null) {
			// sec is in milliseconds and divided as an int: a url ending /v/1 with sec 83500
			// becomes /v/1?t=83, or gets &t=83 if it already has a query.
			webView.loadUrl(url + (url.contains("?") ? "&" : "?") + "t=" + sec / 1000);
		}
	}

	@Override
	public void setupToolbar() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}
}
