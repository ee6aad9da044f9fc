/*
 * Custom Android application object. When the base context is attached, it installs multidex
 * support. On creation it stores itself in a static field that getInstance returns, then starts
 * Crashlytics crash reporting through Fabric.
 */
package cz.alvevo.cncdatatransfer;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class Application extends android.app.Application {

    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    private void initCrashlytics() {
        CrashlyticsCore core = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();
        Fabric.with(this, new Crashlytics.Builder().core(core).build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // getInstance returns null until this assignment in onCreate has run.
        instance = this;
        initCrashlytics();

    }
}
