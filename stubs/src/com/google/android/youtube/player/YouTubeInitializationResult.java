// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult of the YouTube Android Player API, which no registry serves.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Why a player could not be initialized. */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    INTERNAL_ERROR;

    /** True when the user can fix the cause, for example by installing the YouTube app. */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /** A dialog explaining the problem; closing it reports requestCode back to the activity. */
    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        // The requestCode is ignored and the dialog only shows the value's name, where the
        // library's dialog offers a fix.
        return new AlertDialog.Builder(activity)
                .setMessage(name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
