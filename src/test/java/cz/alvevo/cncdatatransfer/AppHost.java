package cz.alvevo.cncdatatransfer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test host: plays the part of the system around the app. It creates UsbService when the app starts it and hands its
 * binder to bindService, launches the launcher activity and waits for the work the app does on its own threads.
 */
final class AppHost {
    private AppHost() {
    }

    /** The default local folder of the app (the external storage root under Robolectric). */
    static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** Creates the service as the system does on startService and answers bindService with its binder. */
    static UsbService startUsbService() {
        UsbService service = Robolectric.buildService(UsbService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UsbService.class), service.onBind(new Intent()));
        return service;
    }

    /** The user's answer to the app's permission requests: granted, as on a device set up for the app. */
    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * The app keeps its settings in a process-wide singleton; Robolectric gives each test a new application (a new
     * process, as far as the app can tell) but keeps static fields. Points the singleton at this test's application
     * and its empty preferences and runs the first-run defaults again, as a freshly installed app would.
     */
    static AppSettings freshSettings() {
        AppSettings settings = AppSettings.getInstance();
        try {
            java.lang.reflect.Field context = AppSettings.class.getDeclaredField("context");
            context.setAccessible(true);
            context.set(settings, RuntimeEnvironment.getApplication());
            java.lang.reflect.Field prefs = AppSettings.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            prefs.set(settings, android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
            java.lang.reflect.Method init = AppSettings.class.getDeclaredMethod("initDefaults");
            init.setAccessible(true);
            init.invoke(settings);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return settings;
    }

    /** Launches MainActivity as the launcher and waits until the file list is shown. */
    static ActivityController<MainActivity> launch() {
        freshSettings();
        return relaunch();
    }

    /** Launches MainActivity again, keeping the stored settings (the next start of the app). */
    static ActivityController<MainActivity> relaunch() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        grantPermissions();
        startUsbService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainActivity activity = controller.get();
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.fileListView);
            return list.getAdapter() != null && !busy(activity);
        });
        return controller;
    }

    /** True while the current file system runs a task on its worker thread. */
    static boolean busy(MainActivity activity) {
        try {
            java.lang.reflect.Field f = FileSystem.class.getDeclaredField("taskRunning");
            f.setAccessible(true);
            return activity.fileAdapter == null || activity.fileAdapter.fileSystem == null
                    || f.getBoolean(activity.fileAdapter.fileSystem);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the current file system has finished its task. */
    static void idle(MainActivity activity) {
        waitFor(() -> !busy(activity));
    }

    /** Idles the main looper until the condition holds (worker threads post their results to it). */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper for a while, letting worker threads finish. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
