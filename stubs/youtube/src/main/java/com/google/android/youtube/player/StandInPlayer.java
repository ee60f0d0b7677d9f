/*
 * Stand-in for the YouTube Android Player API, which the build cannot fetch. Written from the app's
 * calls only: initialize() always succeeds, and the player plays nothing but keeps what it is told.
 */
package com.google.android.youtube.player;

/**
 * The player the stand-in fragment hands out. It keeps the cued video id, the fullscreen control
 * flags and the fullscreen state; a change of fullscreen state is told to the fullscreen listener.
 */
public class StandInPlayer implements YouTubePlayer {

    private String cuedVideoId;
    private int fullscreenControlFlags;
    private boolean fullscreen;
    private OnFullscreenListener fullscreenListener;

    @Override
    public void cueVideo(String videoId) {
        // The real player also loads the video's thumbnail; this stub only records the id.
        cuedVideoId = videoId;
    }

    /**
     * This getter and those below are not part of the real player interface.
     */
    public String getCuedVideoId() {
        return cuedVideoId;
    }

    @Override
    public void setFullscreenControlFlags(int flags) {
        fullscreenControlFlags = flags;
    }

    public int getFullscreenControlFlags() {
        return fullscreenControlFlags;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (this.fullscreen == fullscreen) return;
        this.fullscreen = fullscreen;
        if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /** Nothing plays, so the position is always the start. */
    @Override
    public int getCurrentTimeMillis() {
        return 0;
    }

    /** Nothing plays, so there is nothing to pause. */
    @Override
    public void pause() {
    }
}
