/*
 * Stand-in for the crash-reporting SDK's start-up entry point (shrunk name d.a.a.a.f_2, the
 * "start these kits" call). Plain stand-in: it starts nothing and writes one line to
 * android.util.Log naming the kits it was given. Only the member the app calls
 * (Application.initCrashlytics).
 */
package d.a.a.a;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class f_2 {

    private f_2() {
    }

    /** Starts crash reporting with the given kits; here it only logs them. */
    public static void a(Context context, Object... kits) {
        Log.i("CrashReporting", "crash reporting started (stand-in, nothing is sent), kits: "
                + Arrays.toString(kits));
    }
}
