package cz.alvevo.cncdatatransfer;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class DebugLog {
    /**
     * Messages go to the Crashlytics log only when logToReports is true. Otherwise they are
     * dropped.
     */
    public static void log(Object o, String logThis, boolean logToReports) {
        if (logToReports) {
            // adds the message to the Crashlytics report log
            Crashlytics.log(Log.DEBUG, o.getClass().getName(), logThis);
        }
    }
}
