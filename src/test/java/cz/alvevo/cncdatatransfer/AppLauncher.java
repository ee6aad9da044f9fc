package cz.alvevo.cncdatatransfer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Start command (README): launches the app in Robolectric as the system would (the Application from the manifest,
 * then the activity that the manifest names as launcher) and prints what the main screen shows.
 * Not a test: surefire's default patterns do not pick it up; run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The example: a few programs and a folder in the default local folder, as on a device.
        File root = Environment.getExternalStorageDirectory();
        new File(root, "PROGRAMS").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "PART1.MPF"))) {
            out.write("%\nN10 G90 G0 X0 Y0\nN20 M30\n".getBytes("US-ASCII"));
        }
        try (FileOutputStream out = new FileOutputStream(new File(root, "PART2.MPF"))) {
            out.write("%\nN10 G1 X10 F100\nN20 M30\n".getBytes("US-ASCII"));
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        Class<?> launcher = Class.forName(found.get(0).activityInfo.name);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Launcher:    " + launcher.getName());

        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppHost.grantPermissions();
        AppHost.startUsbService();
        android.app.Activity activity = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch)
                .setup().get();
        // Billing, file system start and listing run on background threads and post back to the main looper.
        long end = System.currentTimeMillis() + 10000;
        ListView list = activity.findViewById(R.id.fileListView);
        while (System.currentTimeMillis() < end && (list.getAdapter() == null || list.getAdapter().getCount() == 0)) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar:     " + toolbar.getTitle());
        System.out.println("Folder:      " + ((TextView) activity.findViewById(R.id.currentFolder)).getText());
        for (int id : new int[]{R.id.newFileOrDirectory, R.id.receiveData}) {
            Button b = activity.findViewById(id);
            System.out.println("Button:      [" + b.getText() + "] " + (b.isEnabled() ? "enabled" : "disabled"));
        }
        System.out.println("Files:");
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.nameTextView)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.sizeTextView)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.lastModifiedTextView)).getText());
        }
    }
}
