package com.google.android.youtube.player;

import android.app.Fragment;

/**
 * Stand-in for the YouTube Android Player API's player fragment. It plays nothing: once started it
 * hands its listener a fresh player that keeps the cued video id.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private YouTubePlayer.OnInitializedListener listener;
    private String cuedVideoId;

    /**
     * The developer key is ignored here.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
    }

    public String getCuedVideoId() {
        return cuedVideoId;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener == null)
            return;
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void cueVideo(String videoId) {
                cuedVideoId = videoId;
            }

            @Override
            public boolean isPlaying() {
                return false;
            }

            @Override
            public void pause() {
            }

            @Override
            public void setShowFullscreenButton(boolean show) {
            }
        }, false);
        listener = null;
    }
}
