/*
 * Drives MainActivity end to end against an in-process FakeFtpServer, whose UnixFakeFileSystem the
 * tests read and change directly to check or disturb what the app does on the server. Each test
 * first calls toFtp, which launches the app, sets the purchase flag by reflection, writes the
 * connection values into the default shared preferences and then simulates a return from the
 * settings screen so the app builds an FtpFileSystem. App work is asynchronous, so the tests poll
 * with AppHost.waitFor, waitRows and refused until the app is idle and shows the expected rows or
 * a new toast. startServer must run before toFtp because the port is only known after start, and
 * stopServer clears the purchase flag again.
 */
package cz.alvevo.cncdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.AbstractFileSystemEntry;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Job 21: FTP storage (paid) against a fake FTP server on 127.0.0.1, user cnc with home /cnc. */
@RunWith(RobolectricTestRunner.class)
public class FtpStorageTest {
    /**
     * Created and started anew for each test in startServer, stopped in stopServer.
     */
    private FakeFtpServer server;
    /**
     * Shared with the tests, so they can check what the app wrote and delete or lock entries
     * behind its back, as in the tests that remove P1.MPF or make /cnc read-only.
     */
    private UnixFakeFileSystem disk;

    @Before
    public void startServer() throws Exception {
        disk = new UnixFakeFileSystem();
        // This tree gives the home listing "..", "PARTS", "O1000.MPF" that the tests wait for,
        // with P1.MPF as the single file inside PARTS.
        disk.add(new DirectoryEntry("/cnc/PARTS"));
        disk.add(new FileEntry("/cnc/O1000.MPF", "G0 X1\n"));
        disk.add(new FileEntry("/cnc/PARTS/P1.MPF", "M30\n"));
        server = new FakeFtpServer();
        // Port 0 lets the server pick a free port; toFtp reads the actual one back through
        // getServerControlPort.
        server.setServerControlPort(0);
        // The home folder matches the default folder toFtp stores, and the password is the one the
        // login tests vary from.
        server.addUserAccount(new UserAccount("cnc", "secret", "/cnc"));
        server.setFileSystem(disk);
        server.start();
        // Polls isStarted so that toFtp does not run before the server reports it has started.
        AppHost.waitFor(() -> server.isStarted());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Clears the flag toFtp set on the PurchaseManager instance, so it does not stay set for
        // whatever runs next.
        paid(false);
    }

    @Test
    public void browseOpenSaveAndSetDefaultFolder() throws Exception {
        MainActivity a = toFtp("secret");
        // Folders come before files, and ".." is row 0 in every folder below the server root.
        waitRows(a, "..", "PARTS", "O1000.MPF");
        // Row 1 is PARTS; tapping row 0 afterwards climbs back to /cnc.
        tap(a, 1);
        waitRows(a, "..", "P1.MPF");
        tap(a, 0);
        waitRows(a, "..", "PARTS", "O1000.MPF");

        // view: the file is downloaded into the viewer's working copy
        context(a, R.id.view, 2);
        // The download runs in the background, so wait until the editor start has been recorded.
        AppHost.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent editor = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(EditFileActivity.class.getName(), editor.getComponent().getClassName());
        // The item in FS_FILE points at the local working copy, not at the server path, so the
        // test can read and rewrite it on disk.
        FileItem copy = (FileItem) editor.getSerializableExtra("FS_FILE");
        File work = new File(copy.getPath());
        assertEquals("G0 X1\n", new String(Files.readAllBytes(work.toPath()), StandardCharsets.UTF_8));
        // the editor wrote its change and returns the file: it is stored back on the server
        Files.write(work.toPath(), "G1 X2\n".getBytes(StandardCharsets.UTF_8));
        // Returning RESULT_OK with the same item starts the upload; polling content on the fake
        // disk shows when the new text has arrived.
        shadowOf(a).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("FS_FILE", copy));
        AppHost.waitFor(() -> "G1 X2\n".equals(content("/cnc/O1000.MPF")));
        AppHost.idle(a);

        // set PARTS as default: the next file system built for FTP opens it
        context(a, R.id.set_as_default, 1);
        // Confirming the dialog stores the folder; idling the main looper lets that run before
        // AppSettings is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The stored value is the full server path, home folder plus subfolder name.
        assertEquals("/cnc/PARTS", AppSettings.getInstance().fileSettings.ftpSettings.getDefaultFolder());
        // A settings return rebuilds the file system, which now opens /cnc/PARTS instead of /cnc.
        settingsReturn(a);
        waitRows(a, "..", "P1.MPF");
        // ".." climbs above the stored folder up to the server root
        tap(a, 0);
        waitRows(a, "..", "PARTS", "O1000.MPF");
        tap(a, 0);
        // Above /cnc the server root lists only the home folder and has no ".." row, which
        // isAtRoot confirms.
        waitRows(a, "cnc");
        assertTrue(a.fileAdapter.isAtRoot());
    }

    @Test
    public void createRenameCopyAndDelete() throws Exception {
        MainActivity a = toFtp("secret");
        waitRows(a, "..", "PARTS", "O1000.MPF");
        // Goes through the new button, its popup and the name prompt.
        newEntry(a, R.id.createNewFile, "NEW.MPF");
        // The new file sorts by name among the files, after every folder.
        waitRows(a, "..", "PARTS", "NEW.MPF", "O1000.MPF");
        assertTrue(disk.isFile("/cnc/NEW.MPF"));
        newEntry(a, R.id.createNewFolder, "DIR2");
        // DIR2 sorts before PARTS, so PARTS moves from row 1 to row 2.
        waitRows(a, "..", "DIR2", "PARTS", "NEW.MPF", "O1000.MPF");
        assertTrue(disk.isDirectory("/cnc/DIR2"));

        // rename and copy inside a subfolder act on that folder
        tap(a, 2);
        // Row 2 tapped above was PARTS, shifted by DIR2.
        waitRows(a, "..", "P1.MPF");
        // Row 1 is P1.MPF; the rename must land in /cnc/PARTS, not in the home folder.
        context(a, R.id.rename, 1);
        input("P2.MPF");
        waitRows(a, "..", "P2.MPF");
        assertTrue(disk.isFile("/cnc/PARTS/P2.MPF"));
        // The copy keeps P2.MPF and adds P3.MPF with the same bytes.
        context(a, R.id.copy, 1);
        input("P3.MPF");
        waitRows(a, "..", "P2.MPF", "P3.MPF");
        assertEquals("M30\n", content("/cnc/PARTS/P3.MPF"));

        // delete a folder with its files
        tap(a, 0);
        waitRows(a, "..", "DIR2", "PARTS", "NEW.MPF", "O1000.MPF");
        // Row 2 is PARTS again; deleting it removes the folder along with P2.MPF and P3.MPF
        // inside.
        context(a, R.id.delete, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitRows(a, "..", "DIR2", "NEW.MPF", "O1000.MPF");
        assertFalse(disk.exists("/cnc/PARTS"));
    }

    @Test
    public void wrongPasswordShowsServerReplyAndDisconnected() throws Exception {
        // Any password other than the account's one is refused by the fake server.
        MainActivity a = toFtp("wrong");
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the server's reply, checked by its leading code; the message argument
        // prints the full text if it differs.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("530"));
        // A failed login leaves no rows at all, not even "..".
        assertEquals(0, list(a).getAdapter().getCount());
        Button newButton = a.findViewById(R.id.newFileOrDirectory);
        // Without a session the new button is disabled and relabelled with the disconnected text.
        assertFalse(newButton.isEnabled());
        assertEquals(a.getString(R.string.filesystem_disconnected), newButton.getText().toString());
        // the rejected settings are kept; once corrected, the return from settings connects again
        prefs(R.string.password_id, "secret");
        // Only the password was rewritten; host, port, user and folder from toFtp are still
        // stored, so a settings return alone reconnects.
        settingsReturn(a);
        waitRows(a, "..", "PARTS", "O1000.MPF");
        assertTrue(newButton.isEnabled());
    }

    @Test
    public void rejectedLoginIsNotReusedAndACaseFixLogsIn() throws Exception {
        // "Secret" differs from the account's password only in letter case.
        MainActivity a = toFtp("Secret");
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // a refresh logs in again and is refused again: nothing is listed on the rejected session
        a.fileAdapter.refreshFolder();
        // With no names given, waitRows waits for an idle, empty list.
        waitRows(a);
        assertFalse(a.findViewById(R.id.newFileOrDirectory).isEnabled());
        // correcting only the letter case of the password counts as a change
        prefs(R.string.password_id, "secret");
        // The stored password now differs from the rejected one in case alone, and that return
        // still logs in.
        settingsReturn(a);
        waitRows(a, "..", "PARTS", "O1000.MPF");
    }

    @Test
    public void fileGoneFromTheServerIsReported() throws Exception {
        MainActivity a = toFtp("secret");
        waitRows(a, "..", "PARTS", "O1000.MPF");
        tap(a, 1);
        waitRows(a, "..", "P1.MPF");
        // Taken from the adapter before the server file is deleted, so the app still holds an
        // entry for a file that is gone.
        Item p1 = (Item) a.fileAdapter.getItem(1);
        disk.delete("/cnc/PARTS/P1.MPF");
        // Each refused call waits for one toast more than the count it is given; the
        // post-increment passes the current count and then raises it for the next step.
        int shown = ShadowToast.shownToastCount();
        // Calls the file system directly, without going through menus or dialogs.
        a.fileAdapter.fileSystem.startRename(p1, "P2.MPF");
        refused(a, shown++);
        a.fileAdapter.fileSystem.startCopy(p1, "P3.MPF");
        refused(a, shown++);
        // A copy of a missing source leaves no target file behind.
        assertFalse(disk.exists("/cnc/PARTS/P3.MPF"));
        a.fileAdapter.fileSystem.startDelete(p1);
        refused(a, shown);
    }

    @Test
    public void folderDeletedOnTheServerListsNothing() throws Exception {
        MainActivity a = toFtp("secret");
        waitRows(a, "..", "PARTS", "O1000.MPF");
        // The file is deleted before its folder, leaving /cnc/PARTS absent while the app still
        // shows its row.
        disk.delete("/cnc/PARTS/P1.MPF");
        disk.delete("/cnc/PARTS");
        // Tapping the stale PARTS row lists a folder that no longer exists, which shows only the
        // ".." row.
        tap(a, 1);
        waitRows(a, "..");
    }

    @Test
    public void refusedWritesAreReportedAndTheEditsKept() throws Exception {
        MainActivity a = toFtp("secret");
        waitRows(a, "..", "PARTS", "O1000.MPF");
        context(a, R.id.view, 2);
        AppHost.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent editor = shadowOf(a).getNextStartedActivityForResult().intent;
        FileItem copy = (FileItem) editor.getSerializableExtra("FS_FILE");
        // Lets the app finish opening the editor before the server entries are locked.
        AppHost.idle(a);
        ((AbstractFileSystemEntry) disk.getEntry("/cnc")).setPermissionsFromString("r-xr-xr-x");
        ((AbstractFileSystemEntry) disk.getEntry("/cnc/O1000.MPF")).setPermissionsFromString("r--r--r--");
        // From here /cnc and O1000.MPF are read-only, so each of the four writes below is expected
        // to be refused.
        int shown = ShadowToast.shownToastCount();
        // Returning from the editor starts the upload, which the server refuses.
        shadowOf(a).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("FS_FILE", copy));
        refused(a, shown++);
        // The local working copy is still there, so the user's edits are not lost.
        assertTrue(new File(copy.getPath()).exists());
        // Row 1 is PARTS; removing it needs write access to /cnc.
        context(a, R.id.delete, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        refused(a, shown++);
        newEntry(a, R.id.createNewFile, "NEW.MPF");
        refused(a, shown++);
        newEntry(a, R.id.createNewFolder, "DIR2");
        refused(a, shown);
        // After the four refusals the listing is the same as before.
        waitRows(a, "..", "PARTS", "O1000.MPF");
    }

    /** Waits for a toast after the given count and an idle app: the toast shows the server's refusal. */
    private static void refused(MainActivity a, int shown) {
        // Also waiting for an idle app keeps the next step from starting while the refused
        // operation is still running.
        AppHost.waitFor(() -> ShadowToast.shownToastCount() > shown && !AppHost.busy(a));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("55"));
    }

    /** Starts the app, makes billing paid (the test's own call) and chooses FTP in the settings screen. */
    private MainActivity toFtp(String password) throws Exception {
        // Launches on the default storage; FTP is chosen only by the steps below.
        MainActivity a = AppHost.launch().get();
        // Set before the storage type is switched, as FTP is the paid storage.
        paid(true);
        AppSettings.getInstance().fileSettings.setStorageType(AppSettings.StorageType.FTP);
        prefs(R.string.host_name_id, "127.0.0.1");
        // The port is only known once the server has started, which startServer waits for.
        prefs(R.string.port_id, String.valueOf(server.getServerControlPort()));
        prefs(R.string.user_name_id, "cnc");
        prefs(R.string.password_id, password);
        prefs(R.string.default_ftp_folder_id, "/cnc");
        // The simulated return from settings is what makes the app read these preferences and
        // build the FTP file system.
        settingsReturn(a);
        // Waits only for the file system type; listing and login are still in progress, so callers
        // wait for rows or a toast.
        AppHost.waitFor(() -> a.fileAdapter.fileSystem instanceof FtpFileSystem);
        return a;
    }

    /**
     * Writes the private unlimitedVersionPurchased field by reflection; package-private and
     * static, so it needs no test instance.
     */
    static void paid(boolean paid) throws Exception {
        java.lang.reflect.Field f = PurchaseManager.class.getDeclaredField("unlimitedVersionPurchased");
        f.setAccessible(true);
        f.setBoolean(PurchaseManager.getInstance(), paid);
    }

    private static void prefs(int key, String value) {
        // commit writes synchronously, so the value is stored before settingsReturn makes the app
        // read it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(key), value).commit();
    }

    /** Menu settings, then back from the settings screen (request 5). */
    static void settingsReturn(MainActivity a) {
        // Opens the settings screen through the options menu, recording its start for result.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        // A cancelled result with no data, as the back button gives; the app still rereads its
        // settings on this return.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Runs the app's pending work from that return.
        AppHost.idle(a);
    }

    private String content(String path) throws Exception {
        // Returns null for a missing path or a folder, so a waitFor that polls content keeps
        // polling instead of failing.
        if (!disk.isFile(path)) {
            return null;
        }
        try (InputStream in = ((FileEntry) disk.getEntry(path)).createInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies byte by byte until read returns -1, then decodes the whole buffer as UTF-8.
            for (int b; (b = in.read()) != -1; ) {
                out.write(b);
            }
            return out.toString("UTF-8");
        }
    }

    private static ListView list(MainActivity a) {
        return a.findViewById(R.id.fileListView);
    }

    /**
     * Reads the adapter, not the ListView; any row that is not an Item is written as "..".
     */
    static List<String> rows(MainActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.fileAdapter.getCount(); i++) {
            Object row = a.fileAdapter.getItem(i);
            names.add(row instanceof Item ? ((Item) row).getName() : "..");
        }
        return names;
    }

    static void waitRows(MainActivity a, String... expected) {
        try {
            // Rows are compared only once the app is idle, so a list still being filled is not
            // accepted early.
            AppHost.waitFor(() -> !AppHost.busy(a) && rows(a).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            // Replaces the timeout failure with one naming the rows shown and the busy state.
            throw new AssertionError("rows " + rows(a) + " busy " + AppHost.busy(a));
        }
    }

    private static void tap(MainActivity a, int position) {
        // Clicks by position with a null view; only the position and the list's click listener are
        // used.
        list(a).performItemClick(null, position, 0);
    }

    static void context(MainActivity a, int id, int position) {
        // Calls onContextItemSelected directly with an item whose menu info carries the row
        // position, the info a long press would normally supply.
        a.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
    }

    /** Types into the app's latest name prompt and presses its positive button. */
    private static void input(String text) {
        // The prompt is an AlertDialog with an EditText whose id is editTextDialogUserInput.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** New button, popup entry, name prompt. */
    private static void newEntry(MainActivity a, int entry, String name) {
        a.findViewById(R.id.newFileOrDirectory).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the entry's menu item, as a tap on that
        // entry would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(entry));
        input(name);
    }
}
