/*
 * Stand-in for the crash-reporting SDK's core part (not served to this build).
 * Plain stand-in: it only records whether reporting was switched off; nothing is sent.
 * Only the members the app calls (Application.initCrashlytics): the Builder chain.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {

    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public String toString() {
        return "CrashlyticsCore(disabled=" + disabled + ")";
    }

    /** Builds the core part handed to Crashlytics.Builder.core(...). */
    public static class Builder {
        private boolean disabled;

        /** Switches reporting off (true) or leaves it on (false). */
        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        /** Returns the core part. */
        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
