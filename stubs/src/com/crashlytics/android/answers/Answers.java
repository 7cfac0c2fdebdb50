// Stand-in for com.crashlytics.android.answers.Answers of the old Crashlytics Answers SDK, which no registry serves.
// Events go to the Android log instead of the Answers service.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    /**
     * Always returns the same object, even before Fabric.with; the SDK instead looks up the kit
     * Fabric registered.
     */
    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "Logged custom event: " + event);
    }
}
