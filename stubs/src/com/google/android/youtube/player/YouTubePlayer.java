/*
 * Declares only a few of the real player's methods; play and loadVideo are absent.
 */
package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's player.
 */
public interface YouTubePlayer {

    void cueVideo(String videoId);

    boolean isPlaying();

    void pause();

    void setShowFullscreenButton(boolean show);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
