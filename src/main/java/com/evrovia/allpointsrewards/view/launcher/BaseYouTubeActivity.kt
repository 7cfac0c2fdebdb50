/*
 * Base activity for YouTube players that handles a failed player initialization. A recoverable
 * error shows the library's error dialog under a private request code. When that request code
 * comes back to onActivityResult, the subclass's player provider is initialized again with this
 * activity as listener. An unrecoverable error only shows a long toast with the error text.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.widget.Toast
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.evrovia.ontherun.R

abstract class BaseYouTubeActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {

    /**
     * Supplied by subclasses, and initialized again with this activity as listener after the
     * recovery dialog.
     */
    protected abstract val playerProvider: YouTubePlayer.Provider

    override fun onInitializationFailure(provider: YouTubePlayer.Provider, errorReason: YouTubeInitializationResult) {
        if (errorReason.isUserRecoverableError) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show()
        } else {
            val error = getString(R.string.error_youtube, errorReason.toString())
            Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Retry the player initialization after the recovery dialog
        if (requestCode == RECOVERY_REQUEST) {
            playerProvider.initialize("YOUR_YOUTUBE_API_KEY", this)
        }
    }

    companion object {
        private const val RECOVERY_REQUEST = 1
    }
}
