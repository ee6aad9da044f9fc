/*
 * Stand-in for the crash-reporting platform's entry point, io.fabric.sdk.android.Fabric, and its
 * "start these kits" call, with(Context, kits...). Plain stand-in: it starts nothing and writes one
 * line to android.util.Log naming the kits it was given. Only the member the app calls
 * (Application.initCrashlytics).
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    private Fabric() {
    }

    /** Starts crash reporting with the given kits; here it only logs them. */
    public static void with(Context context, Object... kits) {
        Log.i("CrashReporting", "crash reporting started (stand-in, nothing is sent), kits: "
                + Arrays.toString(kits));
    }
}
