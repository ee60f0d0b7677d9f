/*
 * Shows the user's most recent video and test, fetched from the server. The record's video and
 * test entries each hold a URL-encoded JSON reference. The video reference leads to chapter
 * details, from which the matching video is picked and its watch progress fetched. The test
 * reference leads to quiz progress and then to the count of answered questions. currentVideoIndex
 * is the cursor that next and previous move across the chapter's videos. Results from the player
 * (code 5) and from the test (code 10) refresh the matching section.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.InvertedTextProgressbar;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.AssetUsageResponse;
import com.dalverix.studybuddy.student.model.QuizResultResponse;
import com.dalverix.studybuddy.student.model.Topic_data;
import com.dalverix.studybuddy.student.model.VideoTestResponse;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LastActivityActivity extends BaseActivity implements View.OnClickListener {

	private ImageView thumbImage, nextButton, previousButton;
	private StudentApi service;
	private ImageLoader imageLoader;
	private TextView topicText, chapterNumberText, chapterNameText, subjectText,
			timeText, chapterTestText, testTimeText, minText, questionsText,
			noVideoText, noTestText;
	/**
	 * Set only once chapter details load. Navigation and the video tap read it, and so does
	 * showVideo.
	 */
	private Topic_data topicData;
	/**
	 * Set in onTestLoaded. It decides whether the start button opens analytics or resumes the
	 * test.
	 */
	private QuizResultResponse testInfo;
	private LinearLayout videoLayout, testLayout;
	private InvertedTextProgressbar videoProgressBar, testProgressBar;
	private Button startButton;
	/**
	 * Both are parsed from the decoded test reference. packageId is only passed on to
	 * TestActivity.
	 */
	private String packageId, testId;
	private VideoTestResponse activityData;
	/**
	 * Position in topicData's video list. The bounds are checked in onClick.
	 */
	private int currentVideoIndex = 0;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_last_activity;
	}

	@Override
	public void initViews() {
		service = new StudentApi(this);
		imageLoader = AppController.getInstance().getImageLoader();
	}

	@Override
	public void setupListeners() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		videoProgressBar = (InvertedTextProgressbar) findViewById(R.id.progressVideo);
		testProgressBar = (InvertedTextProgressbar) findViewById(R.id.progressTest);
		thumbImage = (ImageView) findViewById(R.id.imgVideoThumb);
		chapterNumberText = (TextView) findViewById(R.id.txtChapterNumber);
		topicText = (TextView) findViewById(R.id.txtTopic);
		chapterNameText = (TextView) findViewById(R.id.txtChapterName);
		subjectText = (TextView) findViewById(R.id.txtSubject);
		timeText = (TextView) findViewById(R.id.txtTime);
		chapterTestText = (TextView) findViewById(R.id.txtChapterTest);
		testTimeText = (TextView) findViewById(R.id.txtTestTime);
		minText = (TextView) findViewById(R.id.txtMin);
		questionsText = (TextView) findViewById(R.id.txtQuestions);
		noVideoText = (TextView) findViewById(R.id.txtNoVideo);
		noTestText = (TextView) findViewById(R.id.txtNoTest);
		nextButton = (ImageView) findViewById(R.id.btnNext1);
		previousButton = (ImageView) findViewById(R.id.btnPrevious1);
		videoLayout = (LinearLayout) findViewById(R.id.lnrVideo);
		testLayout = (LinearLayout) findViewById(R.id.lnrTest);
		startButton = (Button) findViewById(R.id.btnStart);
		// Both sections start hidden, with their "no video" and "no test" texts showing, until the
		// data arrives.
		noVideoText.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.GONE);
		previousButton.setVisibility(View.GONE);
		videoLayout.setVisibility(View.GONE);
		noTestText.setVisibility(View.VISIBLE);
		testLayout.setVisibility(View.GONE);
	}

	@Override
	public void setupData() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		testProgressBar.setProgress(0);
		videoProgressBar.setProgress(0);
		loadLastActivity();
	}

	@Override
	public void setupToolbar() {
		// Uses views found in setupListeners, so setupListeners must already have run.
		nextButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		startButton.setOnClickListener(this);
	}

	private void loadLastActivity() {
		showLoading();
		service.getMyActivity(preferences
				.getString("Userid", ""), response -> onLastActivityLoaded(response));
	}

	private void onLastActivityLoaded(ApiResponse response) {
		hideLoading();
		// Needs status 1 and a raw body. Otherwise the empty state set in setupListeners stays.
		if (response.status == 1 && response.rawBody != null) {
			activityData = (VideoTestResponse) response.result;
			try {
				if (activityData.data.video != null) {
					// accessTime holds epoch seconds as text. Multiplying by 1000 gives
					// milliseconds, which timeAgo compares with the current time.
					String time = AppUtility.timeAgo(
							new Date(Long.parseLong(activityData.data.video.accessTime.value) * 1000)
									.getTime(), System.currentTimeMillis());
					timeText.setText(time);
					// This dialog cannot be cancelled. onVideoDataLoaded dismisses it.
					final ProgressDialog progress = ProgressDialog.show(this,
							"", getString(R.string.loading), false, false);
					// The decoded reference is JSON carrying chapterId, packageId and the video
					// id.
					JSONObject object = new JSONObject(
							URLDecoder.decode(activityData.data.video.reference.value, "utf-8"));
					service.getTopicDetails(object.getString("chapterId"), object
                            .getString("packageId"), "" + getStoredString("Userid"), response1 -> onVideoDataLoaded(progress, object, response1));
				} else {
					noVideoText.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.GONE);
					previousButton.setVisibility(View.GONE);
					videoLayout.setVisibility(View.GONE);
				}
				// The test section is loaded separately from the video section. Both share one try
				// block, so an exception in the video part skips this part.
				if (activityData.data.test != null) {
					JSONObject object = new JSONObject(
							URLDecoder.decode(activityData.data.test.reference.value, "utf-8"));
					packageId = object.getString("packageId");
					testId = object.getString("id");
					loadTest();
				} else {
					noTestText.setVisibility(View.VISIBLE);
					testLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}

	private void onVideoDataLoaded(final ProgressDialog progress, JSONObject object, ApiResponse response1) {
		progress.dismiss();
		if (response1.status == 1) {
			noVideoText.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
			previousButton.setVisibility(View.VISIBLE);
			videoLayout.setVisibility(View.VISIBLE);
			topicData = (Topic_data) response1.result;
			// Looks for the video whose id matches the reference's "id". If none matches,
			// currentVideoIndex keeps its current value.
			for (int i = 0; i < topicData.getData().getVideos().size(); i++) {
				try {
					if (((Topic_data.Videos) topicData.getData().getVideos().get(i)).id == AppUtility
                            .parseIntSafe(object.getString("id"))) {
						currentVideoIndex = i;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			showVideo();
		} else {
			noVideoText.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
			previousButton.setVisibility(View.GONE);
			videoLayout.setVisibility(View.GONE);
		}
	}

	private void loadTest() {
		final ProgressDialog progress = ProgressDialog.show(this, "",
				this.getString(R.string.loading), false, false);
		// The dialog is passed along the chain of calls. It is dismissed once test progress
		// arrives, or in onTestLoaded on failure.
		service.getQuizProgress("" + getStoredString("Userid"), testId, response -> onTestLoaded(progress, response));
	}

	private void onTestLoaded(ProgressDialog progress, ApiResponse response1) {
		if (response1.status == 1) {
			testInfo = (QuizResultResponse) response1.result;
			// A non-empty, non-zero resultId means the test has a result, so the button offers
			// evaluation. Otherwise it offers to resume.
			if (!TextUtils.isEmpty(testInfo.data.resultId)
					&& Integer.parseInt(testInfo.data.resultId) != 0) {
				startButton.setText(R.string.evaluate);
				startButton.setBackgroundColor(getResources().getColor(
						R.color.tomato));
			} else {
				startButton.setText(R.string.resume);
				startButton.setBackgroundColor(getResources().getColor(
						R.color.tomato));
			}
			// "t" asks for test usage; showVideo passes "v" for video usage.
			service.searchContentUsage("" + getStoredString("Userid"), "t", testInfo.data.id, response2 -> onTestProgressLoaded(progress, response2));
			noTestText.setVisibility(View.GONE);
			testLayout.setVisibility(View.VISIBLE);
			showTestInfo(activityData.data.test.accessTime.value);
		} else {
			progress.dismiss();
			noTestText.setVisibility(View.VISIBLE);
			testLayout.setVisibility(View.GONE);
		}
	}

	private void onTestProgressLoaded(final ProgressDialog progress, ApiResponse response2) {
		progress.dismiss();
		if (response2.status == 1) {
			AssetUsageResponse responseBean = (AssetUsageResponse) response2.result;
			// Answered count over total questions, as a rounded percentage. For example, 7 of 20
			// gives 35.
			float per = Math.round(AppUtility.parseFloatSafe(responseBean.data.assetUsage)
					/ testInfo.data.totalQuestion * 100);
			testProgressBar.setProgress((int) per);
			testProgressBar.setText(String.format(getString(R.string.per_completed),
                    (int) per));
		} else {
			testProgressBar.setProgress(0);
			testProgressBar.setText(String.format(getString(R.string.per_completed),
                    0));
		}
	}

	/**
	 * Fills the header from the current video and its chapter, then fetches that video's watch
	 * progress. It runs on first load, after next or previous, and when the player returns.
	 */
	private void showVideo() {
		topicText.setText(((Topic_data.Videos) topicData.getData().getVideos()
                .get(currentVideoIndex)).name);
		chapterNumberText.setText("Ch " + topicData.getData().getNumber()
				+ " :");
		chapterNameText.setText(topicData.getData().getName());
		imageLoader.displayImage(((Topic_data.Videos) topicData.getData().getVideos()
                .get(currentVideoIndex)).thumb, thumbImage);
		subjectText.setText(topicData.getData().getPackageData().getSubject().getName());
		final ProgressDialog progress = ProgressDialog.show(this, "",
				getString(R.string.loading), false, false);
		service.searchContentUsage("" + getStoredString("Userid"), "v", ((Topic_data.Videos) topicData.getData()
                .getVideos().get(currentVideoIndex)).id, response -> onVideoProgressLoaded(progress, response));
	}

	private void onVideoProgressLoaded(ProgressDialog progress, ApiResponse response) {
		progress.dismiss();
		if (response.status == 1) {
			AssetUsageResponse responseBean = (AssetUsageResponse) response.result;
			float currentTime = AppUtility.parseFloatSafe(responseBean.data.assetUsage);
			// The duration is scaled by 1000 to match the units of assetUsage. For example, a
			// duration of 120 with a usage of 60000 gives 50 percent.
			float completedTime = (float) ((Topic_data.Videos) topicData
                    .getData().getVideos().get(currentVideoIndex)).duration * 1000;
			// A zero duration shows 0 percent rather than dividing by zero.
			if (((Topic_data.Videos) topicData.getData().getVideos()
                    .get(currentVideoIndex)).duration != 0) {
				float per = Math.round(currentTime / completedTime * 100);
				videoProgressBar.setProgress((int) per);
				videoProgressBar.setText(String.format(getString(R.string.per_completed),
                        (int) per));
			} else {
				videoProgressBar.setProgress(0);
				videoProgressBar.setText(String.format(getString(R.string.per_completed),
                        0));
			}
		} else {
			videoProgressBar.setProgress(0);
			videoProgressBar.setText(String.format(getString(R.string.per_completed),
                    0));
		}
	}

	private void showTestInfo(String timestamp) {
		chapterTestText.setText(testInfo.data.name);
		minText.setText(String.format(getString(R.string.mins), testInfo.data.duration));
		questionsText.setText(String.format(getString(R.string.questions),
                testInfo.data.totalQuestion));
		testTimeText.setText(AppUtility.timeAgo(
				new Date(Long.parseLong(timestamp) * 1000).getTime(),
				System.currentTimeMillis()));
	}

	@Override
	public void onClick(View v) {
		if (v == nextButton) {
			// Stops at the last video with a message. Previous likewise stops at index 0.
			if (currentVideoIndex < topicData.getData().getVideos().size() - 1) {
				currentVideoIndex++;
				showVideo();
			} else {
				showMessageRes(R.string.last_video);
			}
		} else if (v == previousButton) {
			if (currentVideoIndex != 0) {
				currentVideoIndex--;
				showVideo();
			} else {
				showMessageRes(R.string.first_video);
			}
		} else if (v == videoLayout) {
			Intent intent = new Intent(this,
					VideoPlayActivity.class);
			intent.putExtra("video_id", ((Topic_data.Videos) topicData.getData().getVideos()
                    .get(currentVideoIndex)).id);
			intent.putExtra("video_name", ((Topic_data.Videos) topicData.getData().getVideos()
                    .get(currentVideoIndex)).name);
			intent.putExtra("chapter_id", ""
					+ topicData.getData().getId());
			// The whole video list goes to the player so it can move between videos. Request code
			// 5 brings control back here.
			intent.putExtra("video_data", (Serializable) topicData
                    .getData().getVideos());
			intent.putExtra("video_pos", currentVideoIndex);
			intent.putExtra("package_id", ""
					+ topicData.getData().getPackageData().getId());
			startActivityForResult(intent, 5);
		} else if (v == startButton) {
			if (!TextUtils.isEmpty(testInfo.data.resultId)
					&& Integer.parseInt(testInfo.data.resultId) != 0) {
				Intent intent = new Intent(this, TestAnalyticsActivity.class);
				intent.putExtra("result_id", Integer.parseInt(testInfo.data.resultId));
				intent.putExtra("test_name", testInfo.data.name);
				startActivity(intent);
			} else {
				// Remaining seconds are the duration in minutes times 60, minus the time already
				// spent. For example, 30 minutes with 600 seconds spent gives 1200 seconds left of
				// 1800. Request code 10 reloads the test section.
				TestActivity.launchFromContext(this, testInfo.data.id,
						testInfo.data.totalQuestion, testInfo.data.duration * 60
								- testInfo.data.timeSpent, testInfo.data.duration * 60,
						testInfo.data.name, AppUtility.parseIntSafe(packageId), 10);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10 reloads the test information and progress. 5 re-fetches the current video's progress.
		if (resultCode == RESULT_OK && requestCode == 10) {
			loadTest();
		} else if (resultCode == RESULT_OK && requestCode == 5) {
			showVideo();
		}
	}

}
