// Stand-in for com.google.android.youtube.player.YouTubeBaseActivity of the YouTube Android Player API, which no registry serves.
package com.google.android.youtube.player;

import android.app.Activity;

/** The activity a YouTubePlayerView must live in; the stand-in is a plain Activity. */
public class YouTubeBaseActivity extends Activity {
}
