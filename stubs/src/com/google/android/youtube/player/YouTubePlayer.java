// Stand-in for com.google.android.youtube.player.YouTubePlayer of the YouTube Android Player API, which no registry serves.
package com.google.android.youtube.player;

/** The player handed to OnInitializedListener once a Provider has initialized. */
public interface YouTubePlayer {

    /** Loads the video's thumbnail and waits for the user to start playback. */
    void cueVideo(String videoId);

    /** Something that can be initialized into a player, such as YouTubePlayerView. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /** Told whether a Provider's initialization gave a player. */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
