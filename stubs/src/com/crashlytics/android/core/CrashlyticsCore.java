// Stand-in for com.crashlytics.android.core.CrashlyticsCore of the old Crashlytics SDK (com.crashlytics.sdk.android), which no registry serves.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

/**
 * Records only the disabled flag; no crash is reported, whatever its value.
 */
public class CrashlyticsCore extends Kit {
    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            this.disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
