/*
 * Stand-in for the YouTube Android Player API, which the build cannot fetch. Written from the app's
 * calls only: initialize() always succeeds, and the player plays nothing but keeps what it is told.
 */
package com.google.android.youtube.player;

/** A video player inside a YouTubePlayerSupportFragment. */
public interface YouTubePlayer {

    /** Whatever hands out players (the player fragment). */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    void cueVideo(String videoId);

    /**
     * The real interface also defines FULLSCREEN_FLAG constants to combine here; this stub has
     * none.
     */
    void setFullscreenControlFlags(int flags);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setFullscreen(boolean fullscreen);

    int getCurrentTimeMillis();

    void pause();
}
