/*
 * Exercises the Google Drive storage mode through MainActivity without a Drive server: toDrive
 * launches the app, marks it paid and switches the storage type, and each test then works the
 * list, dialogs and activity results as the user and system would. Results from worker threads
 * reach the main looper, so assertions wait through AppHost.waitFor or FtpStorageTest.waitRows.
 */
package cz.alvevo.cncdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 22: Google Drive storage (paid). No Drive server or Google sign-in here: the parts that run
 * without them (root list, account picker, colour and star reaching the file system, failure path).
 */
@RunWith(RobolectricTestRunner.class)
public class DriveStorageTest {

    /**
     * Runs after every test and clears the paid flag that toDrive sets, so the next test starts
     * unpaid.
     */
    @After
    public void unpaid() throws Exception {
        FtpStorageTest.paid(false);
    }

    /**
     * AppHost.launch resets the settings before paying and choosing Google Drive;
     * FtpStorageTest.settingsReturn then lets the activity react to the changed storage type.
     */
    private static MainActivity toDrive() throws Exception {
        MainActivity a = AppHost.launch().get();
        FtpStorageTest.paid(true);
        AppSettings.getInstance().fileSettings.setStorageType(AppSettings.StorageType.GOOGLE_DRIVE);
        FtpStorageTest.settingsReturn(a);
        return a;
    }

    @Test
    public void accountPickerThenRootListAndFailingConnection() throws Exception {
        MainActivity a = toDrive();
        // no account stored: the picker is asked for with request code 3
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(3, picker.requestCode);
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.intent.getAction());
        // the four roots, sorted by name; the top has no ".." (it is the root), its path is "/"
        FtpStorageTest.waitRows(a, "Computers", "My Drive", "Shared with me", "Starred");
        assertEquals("/", ((TextView) a.findViewById(R.id.currentFolder)).getText().toString());
        assertTrue(a.fileAdapter.isAtRoot());

        // the picked account is one of the device's accounts
        shadowOf(AccountManager.get(a)).addAccount(new Account("cnc.user@example.com", "com.google"));
        // Kept so the check below can show that the account result builds a new file system rather
        // than reusing this one.
        FileSystem before = a.fileAdapter.fileSystem;
        // Delivered with the picker's own intent, so Robolectric matches it to request code 3, and
        // the chosen name is read from KEY_ACCOUNT_NAME.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "cnc.user@example.com"));
        assertEquals("cnc.user@example.com", AppSettings.getInstance().fileSettings.googleDriveSettings.getEmail());
        assertNotSame(before, a.fileAdapter.fileSystem);
        // the file system is built for the account; connecting fails here and is reported
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only the start of the toast is compared, because any text after that prefix is not fixed
        // by this test.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("googledrive connFail"));
        FtpStorageTest.waitRows(a, "Computers", "My Drive", "Shared with me", "Starred");

        // into My Drive without a connection: empty and disconnected, its path shown
        a.<android.widget.ListView>findViewById(R.id.fileListView).performItemClick(null, 1, 0);
        // Index 1 is My Drive because the sorted top list has no ".." row; waitRows with no names
        // expects an empty list.
        FtpStorageTest.waitRows(a);
        assertEquals("/My Drive", ((TextView) a.findViewById(R.id.currentFolder)).getText().toString());
        Button newButton = a.findViewById(R.id.newFileOrDirectory);
        // While disconnected, the new-file button carries the disconnected string as its label.
        assertEquals(a.getString(R.string.filesystem_disconnected), newButton.getText().toString());
    }

    @Test
    public void colourAndStarReachTheFileSystemForTheRow() throws Exception {
        MainActivity a = toDrive();
        List<Object[]> calls = new ArrayList<>();
        // The adapter's file system is swapped for one whose applyColor and applyStarred only
        // record their arguments, so the menu actions can be checked without Drive.
        a.fileAdapter.fileSystem = new GoogleDriveFileSystem(a, (SwipeRefreshLayout) a.findViewById(R.id.swipeContainer),
                AppSettings.getInstance(), a.fileAdapter) {
            @Override
            protected void applyColor(Item item, int color) {
                calls.add(new Object[]{item.getName(), color});
            }

            @Override
            protected void applyStarred(Item item, Boolean star) {
                calls.add(new Object[]{item.getName(), star});
            }
        };
        FtpStorageTest.waitRows(a, "Computers", "My Drive", "Shared with me", "Starred");

        // Row 2 of the sorted list is Shared with me; the colour dialog is a fragment shown on the
        // main looper, hence the idle before it is looked up by tag.
        FtpStorageTest.context(a, R.id.change_color, 2);
        ShadowLooper.idleMainLooper();
        DialogFragment colour = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialogTagColor");
        ((AlertDialog) colour.getDialog()).getListView().performItemClick(null, 7, 0);
        // applyColor is reached from a worker thread, so the test waits until the call is
        // recorded; list entry 7 is expected to give the value asserted below.
        AppHost.waitFor(() -> calls.size() == 1);
        assertEquals("Shared with me", calls.get(0)[0]);
        assertEquals(0xFF4CAF50, calls.get(0)[1]);

        // Row 0 is Computers; adding a star passes true to applyStarred.
        FtpStorageTest.context(a, R.id.add_star, 0);
        AppHost.waitFor(() -> calls.size() == 2);
        assertEquals("Computers", calls.get(1)[0]);
        assertEquals(true, calls.get(1)[1]);
    }

    @Test
    public void saveWhileDisconnectedKeepsTheEditsAndSaysSo() throws Exception {
        MainActivity a = toDrive();
        FtpStorageTest.waitRows(a, "Computers", "My Drive", "Shared with me", "Starred");
        // A real file in the cache dir is set as the item's path, and the last assertion checks
        // that it still exists after the failed save.
        java.io.File work = java.io.File.createTempFile("cnc", "temp", a.getCacheDir());
        FileItem file = new FileItem(new Folder(null, "PARTS", "id1", 0), "O1000.MPF", "id2", 0, 0);
        file.setPath(work.getAbsolutePath());
        // the editor returns the file while Drive is not connected
        a.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("FS_FILE", file));
        // Both the toast and the end of the file system's task are awaited, so the assertions see
        // the finished save attempt.
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !AppHost.busy(a));
        assertEquals(a.getString(R.string.filesystem_disconnected), ShadowToast.getTextOfLatestToast());
        assertTrue(work.exists());
    }

    @Test
    public void drivePaths() {
        RootFolder root = new RootFolder(null, RootFolder.RootKind.ROOT);
        RootFolder myDrive = new RootFolder(root, RootFolder.RootKind.MY_DRIVE_ROOT);
        Folder parts = new Folder(myDrive, "PARTS", "id1", 0);
        assertEquals("/", root.getPathFor(AppSettings.StorageType.GOOGLE_DRIVE));
        // Each level adds its name after a slash, starting from My Drive under the root.
        assertEquals("/My Drive/PARTS", parts.getPathFor(AppSettings.StorageType.GOOGLE_DRIVE));
        // ".." of a root kind lists the top again
        assertEquals(RootFolder.RootKind.ROOT, ((RootFolder) new ParentFolderItem(myDrive).getParentFolder()).getRootKind());
    }
}
