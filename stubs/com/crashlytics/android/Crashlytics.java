/*
 * Stand-in for the crash-reporting SDK's main kit (not served to this build).
 * Plain stand-in: nothing is reported anywhere; log lines go to android.util.Log.
 * Only the members the app calls: the Builder chain used by Application.initCrashlytics
 * and the static log(int, String, String) used by DebugLog.
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /** Adds a line to the crash-report log; here it is written to android.util.Log. */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    @Override
    public String toString() {
        return "Crashlytics(core=" + core + ")";
    }

    /** Builds the kit that io.fabric.sdk.android.Fabric.with(Context, ...) starts. */
    public static class Builder {
        private CrashlyticsCore core;

        /** Sets the core part of the kit. */
        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        /** Returns the kit. */
        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
