// Stand-in for com.crashlytics.android.Crashlytics of the old Crashlytics SDK (com.crashlytics.sdk.android), which no registry serves.
// Reports go to the Android log instead of the Crashlytics service.
package com.crashlytics.android;

import android.util.Log;
import com.crashlytics.android.core.CrashlyticsCore;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static volatile String userName;
    private static volatile String userIdentifier;
    private static volatile String userEmail;

    private final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public CrashlyticsCore getCore() {
        return core;
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception (user " + userIdentifier + ")", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * The name and the email are only stored here and never reported, whereas the Crashlytics SDK
     * attaches them to crash reports.
     */
    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
