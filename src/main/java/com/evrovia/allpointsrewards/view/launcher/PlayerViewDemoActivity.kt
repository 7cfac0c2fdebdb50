/*
 * Plays one YouTube video. createIntent stores the video id, onCreate inflates the layout and
 * initializes the player view found in it, and the initialization callback then cues that id.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.os.Bundle
import com.evrovia.allpointsrewards.view.getString
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.evrovia.ontherun.R

/**
 * Plays one YouTube video, full screen, from a deal or reward page.
 */
class PlayerViewDemoActivity : BaseYouTubeActivity() {

    /**
     * Looked up in the current layout each time it is read, so it can only be used after
     * setContentView.
     */
    override val playerProvider: YouTubePlayer.Provider
        get() = findViewById<YouTubePlayerView>(R.id.youtube_view)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.player_view_demo)
        playerProvider.initialize("YOUR_YOUTUBE_API_KEY", this)
    }

    /**
     * A restored player keeps its video, so the video is only cued on a fresh start.
     */
    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
        if (!wasRestored) {
            // cueVideo loads the video without starting playback.
            player.cueVideo(intent.getString("videoId"))
        }
    }

    companion object {
        fun createIntent(videoId: String): Intent =
            Intent(AllPointRewardsApplication.instance, PlayerViewDemoActivity::class.java)
                .putExtra("videoId", videoId)
    }
}
