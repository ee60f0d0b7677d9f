/*
 * Shows a course package's details and its preview video. The package arrives as a Serializable
 * argument read in initData; initViews binds the views, loadContent fills them, and onReady
 * attaches the play-button click and rating-bar touch handlers. Each onResume puts a fresh YouTube
 * player fragment in the player container. Once it initializes, the play button cues the package
 * video there, and going fullscreen launches VideoViewActivity for request 500, whose return
 * collapses and pauses the inline player. Touching the rating bar of a purchased package opens
 * SubjectRatingActivity when the network is up.
 */
package com.dalverix.studybuddy.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.CourseDetailActivity;
import com.dalverix.studybuddy.student.activity.SubjectRatingActivity;
import com.dalverix.studybuddy.student.activity.VideoViewActivity;
import com.dalverix.studybuddy.student.model.MyOrderData;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.LogUtils;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutCourseFragment extends BaseFragment implements View.OnClickListener, YouTubePlayer.OnInitializedListener {

    private ImageView thumbnailView;
    private RatingBar ratingBar;
    private TextView priceText;
    private TextView minutesText;
    private TextView pagesText;
    private TextView questionsText;
    private TextView descriptionText;
    private PackageData packageData;
    private ImageLoader imageLoader;
    private ImageView playButton;
    private FrameLayout playerContainer;
    /**
     * Set only in onInitializationSuccess for a player that was not restored. While it is null,
     * the play button shows the install_youtube toast instead of cueing a video.
     */
    private YouTubePlayer youTubePlayer;
    private boolean videoOpened = false;

    private static String extractYouTubeId(String url) {
        String pattern = "^https?://.*(?:youtube.com/|v/|u/\\w/|embed/|watch\\?v=)([^#&?]*).*$";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.matches()) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    @Override
    public void initViews(View layout) {
        thumbnailView = layout.findViewById(R.id.iv_thumb_course_detail);
        ratingBar = layout.findViewById(R.id.ratingBar_coursedetail);
        priceText = layout.findViewById(R.id.price_coursedetail);
        minutesText = layout.findViewById(R.id.txtMinutes);
        pagesText = layout.findViewById(R.id.txtPages);
        questionsText = layout.findViewById(R.id.txtQuestions);
        descriptionText = layout.findViewById(R.id.content_discription);
        playButton = layout.findViewById(R.id.imgPlay);
        playerContainer = layout.findViewById(R.id.fragment_youtube_player);
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public void onResume() {
        // Every resume replaces the container's content with a new player fragment and starts its
        // initialization with the youtube_key string. The result reports back to this fragment's
        // onInitializationSuccess or onInitializationFailure. Any exception is only printed, and
        // no player is set up.
        super.onResume();
        try {
            YouTubePlayerSupportFragment playerFragment = new YouTubePlayerSupportFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_youtube_player, playerFragment);
            transaction.commit();
            playerFragment.initialize(getActivity().getString(R.string.youtube_key), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadContent() {
        try {
            // Posted to the view's message queue, so loadThumbnail runs after this method returns
            // rather than inside it.
            thumbnailView.post(() -> AboutCourseFragment.this.loadThumbnail());
            // Any exception in this block, such as a null packageData or a rating text that is not
            // a float, skips every update after it and is only printed.
            ratingBar.setRating(Float.parseFloat("" + packageData.getAverageRating()));
            priceText.setText(getString(R.string.rupee) + " " + packageData.getSellPrice());
            minutesText.setText(String.format(getString(R.string.videos), packageData.getTotalMinutes()));
            pagesText.setText(String.format(getString(R.string.notes), packageData.getTotalPages()));
            questionsText.setText(String.format(getString(R.string.tests), packageData.getTotalQuestions()));

            // Concatenating with an empty string turns a null description into the text null.
            descriptionText.setText("" + packageData.getDescription());
            // Type id 3 hides minutes and pages and leaves the questions view as it was. Other
            // types always show minutes and hide pages or questions whose count is 0. Example:
            // type 2 with 0 pages and 12 questions shows minutes and questions only.
            if (packageData.getPackageType().getId() == 3) {
                minutesText.setVisibility(View.GONE);
                pagesText.setVisibility(View.GONE);
            } else {
                minutesText.setVisibility(View.VISIBLE);
                if (packageData.getTotalPages() == 0) {
                    pagesText.setVisibility(View.GONE);
                } else {
                    pagesText.setVisibility(View.VISIBLE);
                }
                if (packageData.getTotalQuestions() == 0) {
                    questionsText.setVisibility(View.GONE);
                } else {
                    questionsText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadThumbnail() {
        try {
            imageLoader.displayImage(packageData.getThumb(), thumbnailView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReady() {
        playButton.setOnClickListener(this);
        ratingBar.setOnTouchListener((view, motionEvent) -> onTouchRating(view, motionEvent));
    }

    /**
     * Consumes every touch so the bar never changes its own rating. The rating screen opens only
     * on ACTION_UP, and only when the activity's isPurchased() returns true.
     */
    private boolean onTouchRating(View view, MotionEvent motionEvent) {
        int t = motionEvent.getAction();
        if (t == MotionEvent.ACTION_UP) {
            // The cast assumes the host is CourseDetailActivity; any other host throws
            // ClassCastException on the first ACTION_UP.
            if (((CourseDetailActivity) getActivity()).isPurchased()) {
                // open rating screen
                openRatingScreen();
            }
        }
        return true;
    }

    @Override
    public void initData() {
        // Needs the arguments Bundle set by newInstance; without it, getArguments returns null and
        // this line throws.
        packageData = (PackageData) getArguments().getSerializable("packageData");
    }

    /**
     * Stores the data on this same instance and in the arguments Bundle, so a recreated fragment
     * reads it back in initData, then returns this instance.
     */
    public Fragment newInstance(PackageData packageData) {
        this.packageData = packageData;
        Bundle args = new Bundle();
        args.putSerializable("packageData", packageData);
        setArguments(args);
        return this;
    }

    @Override
    public void onClick(View v) {
        // cueVideo loads the video without starting playback; the container is made visible before
        // the video is cued.
        if (v == playButton) {
            if (youTubePlayer != null) {
                if (packageData != null) {
                    playerContainer.setVisibility(View.VISIBLE);
                    youTubePlayer.cueVideo(extractYouTubeId(packageData.getYoutubeUrl()));
                }
            } else {
                showToast(R.string.install_youtube);
            }
        } else if (v == ratingBar) {
            if (((CourseDetailActivity) getActivity()).isPurchased()) {
                // open rating screen
                openRatingScreen();
            }
        }
    }

    private void openRatingScreen() {
        // Checks connectivity first. The package is sent both as its id under package_id and
        // wrapped as the only subject of a new ExamPacks under exam_pack.
        if (AppUtility.isNetworkAvailable(getActivity())) {
            Intent intent = new Intent(getActivity(), SubjectRatingActivity.class);
            intent.putExtra("package_id", packageData.getId());
            MyOrderData.ExamPacks examPack = new MyOrderData.ExamPacks();
            examPack.addSubject(packageData);
            intent.putExtra("exam_pack", examPack);
            startActivity(intent);
        } else {
            showToast(R.string.no_internet_connection);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // A restored player is not stored and gets no listener, so the field keeps its previous
        // value.
        if (!wasRestored) {
            this.youTubePlayer = youTubePlayer;
            this.youTubePlayer.setFullscreenControlFlags(8);
            // Every fullscreen change goes to openVideo, which acts only when the flag is true, on
            // entering fullscreen.
            this.youTubePlayer.setOnFullscreenListener(this::openVideo);
        }
    }

    private void openVideo(boolean restored) {
        // Passes the URL and the player's getCurrentTimeMillis() value to the video screen. Request code 500 is the
        // one onActivityResult checks.
        if (restored) {
            videoOpened = true;
            Intent intent = new Intent(getActivity(), VideoViewActivity.class);
            intent.putExtra("url", packageData.getYoutubeUrl());
            intent.putExtra("sec", youTubePlayer.getCurrentTimeMillis());
            startActivityForResult(intent, 500);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider arg0, YouTubeInitializationResult errorReason) {
        // Recoverable errors show the library's own error dialog with request code 1; any other
        // error is only logged.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(getActivity(), 1).show();
        } else {
            LogUtils.log("you tube log", errorReason.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored. youTubePlayer is non-null here because request 500 is
        // started only by openVideo, which runs from the listener on the stored player.
        if (requestCode == 500) {
            playerContainer.setVisibility(View.GONE);
            youTubePlayer.setFullscreen(false);
            youTubePlayer.pause();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about_course;
    }
}
