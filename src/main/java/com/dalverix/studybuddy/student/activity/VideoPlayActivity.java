/*
 * Activity that reads a video and its chapter's list from the intent, fetches a signed stream URL
 * through StudentApi and plays it in a VideoView with media controls. Each load also sends an
 * assessment request for the video. Usage is saved as a percentage on pause and as 100 when a
 * video ends, after which playNext loads the following list entry through the same loadVideo path.
 */
package com.dalverix.studybuddy.student.activity;

import android.support.v7.widget.Toolbar;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.Topic_data;
import com.dalverix.studybuddy.student.model.VideoData;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.List;

/**
 * Plays a topic video. Callers pass video_id, video_name, chapter_id and package_id (ids as
 * strings), and optionally video_data (the chapter's video list) with video_pos, the index of the
 * video in that list. The stream is the signed URL the server gives for the package and video.
 * Leaving the screen records the watched share as content usage (asset "v"); at the end of a video
 * the next one of the list plays. RESULT_OK tells the caller to reload its progress.
 */
public class VideoPlayActivity extends BaseActivity {

	private int videoId;
	private String videoName;
	private String chapterId;
	private String packageId;
	private List<Topic_data.Videos> videos;
	private int videoPos;
	private VideoView videoView;
	private StudentApi videoService;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_video_play;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void initViews() {
		// video_id is read as an int and falls back to 0 when absent; video_pos falls back to the
		// first entry.
		videoId = getIntent().getIntExtra("video_id", 0);
		videoName = getIntent().getStringExtra("video_name");
		chapterId = getIntent().getStringExtra("chapter_id");
		packageId = getIntent().getStringExtra("package_id");
		videos = (List<Topic_data.Videos>) getIntent().getSerializableExtra("video_data");
		videoPos = getIntent().getIntExtra("video_pos", 0);
		videoService = new StudentApi(this);
	}

	@Override
	public void setupListeners() {
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		videoView = findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		// Completion drives the autoplay chain; without this listener the next video never loads.
		videoView.setOnCompletionListener(mediaPlayer -> playNext());
	}

	@Override
	public void setupData() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Set before any playback, so every way of leaving the screen reports RESULT_OK.
		setResult(RESULT_OK);
		loadVideo();
	}

	@Override
	public void setupToolbar() {

	}

	private void loadVideo() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(videoName);
		}
		sendAssessmentRequest(videoId + "", chapterId, packageId, "Video");
		showLoading();
		// Asynchronous: the answer arrives in onVideoUrlLoaded, which needs videoView already set
		// by setupListeners.
		videoService.getSignedVideoUrl(packageId, videoId, this::onVideoUrlLoaded);
	}

	private void onVideoUrlLoaded(ApiResponse response) {
		// Loading is hidden on both outcomes; a failure shows the server's message and plays
		// nothing.
		hideLoading();
		if (response.status == 1 && response.result != null && ((VideoData) response.result).getData() != null) {
			videoView.setVideoPath(((VideoData) response.result).getData().getUrl());
			videoView.start();
		} else {
			showMessage(response.message);
		}
	}

	private void playNext() {
		// Saved before advancing, so the 100 is recorded against the video that just finished.
		saveUsage(100);
		// Stops at the last entry: with 3 videos, position 1 moves to 2, and at 2 nothing more
		// loads.
		if (videos != null && videoPos < videos.size() - 1) {
			videoPos++;
			videoId = videos.get(videoPos).id;
			videoName = videos.get(videoPos).name;
			loadVideo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView.getDuration() > 0) {
			// Integer percentage: 45000 ms into 180000 ms saves 25. The duration check skips
			// saving when no length is known, which also avoids dividing by zero.
			saveUsage(videoView.getCurrentPosition() * 100 / videoView.getDuration());
		}
		videoView.pause();
	}

	private void saveUsage(int percentage) {
		videoService.addContentUsage(getStoredString("Userid"), "v", videoId, percentage + "", VideoPlayActivity::onUsageSaved);
	}

	private static void onUsageSaved(ApiResponse apiResponse) {

	}
}
