package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's initialization errors; the stand-in player never
 * fails.
 */
public enum YouTubeInitializationResult {
}
