/*
 * Stand-in for the YouTube Android Player API, which the build cannot fetch. Written from the app's
 * calls only: initialize() always succeeds, and the player plays nothing but keeps what it is told.
 */
package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

/** The player's fragment. initialize() reports success at once, with a StandInPlayer. */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final StandInPlayer player = new StandInPlayer();

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // The real fragment reports later, once the YouTube service connects, and can fail.
        listener.onInitializationSuccess(this, player, false);
    }
}
