/*
 * Checks app startup under Robolectric. It creates one folder and two files in the app's storage
 * folder, then launches the main screen. It then verifies that the custom Application is
 * installed, that the file list puts the folder ahead of the files, that the new-file button is
 * enabled, and that the USB service has been both started and bound to the activity.
 */
package cz.alvevo.cncdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the app starts from the manifest's launcher and lists the default local folder. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startListsDefaultFolderWithFoldersFirst() throws Exception {
        // The entries are created before launch because the list is filled when the activity
        // starts. The folder is named ZFOLDER so that it sorts last by name; seeing it in first
        // position therefore proves that folders come before files rather than that the list is
        // plain alphabetical.
        File root = AppHost.storage();
        new File(root, "ZFOLDER").mkdirs();
        assertTrue(new File(root, "A.MPF").createNewFile());
        assertTrue(new File(root, "B.SPF").createNewFile());

        MainActivity activity = AppHost.launch().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        assertNotNull(Application.getInstance());
        ListView list = activity.findViewById(R.id.fileListView);
        // Three rows are expected: the folder and the two files, so nothing else may appear in the
        // storage folder.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("ZFOLDER", ((Item) list.getAdapter().getItem(0)).getName());
        assertEquals("A.MPF", ((Item) list.getAdapter().getItem(1)).getName());
        assertEquals("B.SPF", ((Item) list.getAdapter().getItem(2)).getName());
        assertTrue(((Button) activity.findViewById(R.id.newFileOrDirectory)).isEnabled());
        // the USB service was started and bound
        boolean started = false;
        // Any started service intent whose component class is UsbService counts. An intent without
        // a component is skipped by the null check, so getClassName is never called on null.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            started |= i.getComponent() != null && UsbService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(started);
        assertNotNull(activity.usbService);
    }
}
