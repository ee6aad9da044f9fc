/*
 * Runs MainActivity on local storage under Robolectric, building a folder tree under
 * AppHost.storage for each test and then acting through the views, menus, dialogs and buttons a
 * user would use. Helpers turn user steps into calls: tap clicks a row by name, longPress opens
 * the window's real context menu, answer fills and confirms the latest dialog, newButton goes
 * through the popup, and expect polls until the app is idle and the names match. Relaunch tests
 * check that sort order and default folder persist across starts, and the last tests check rules
 * underneath: an item's trip through an Intent, a stored top-level folder, and receiver and
 * billing lifecycle.
 */
package cz.alvevo.cncdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-11 on local storage, each started where the user starts it, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set anew before each test by storage; file and dir create entries under it.
     */
    private File root;

    /** Read once Robolectric has set up this test's storage (a field initializer would see the previous test's). */
    @Before
    public void storage() throws Exception {
        root = AppHost.storage();
        // Robolectric may hand the next test the same folder before it has removed the last test's files
        org.apache.commons.io.FileUtils.cleanDirectory(root);
    }

    /**
     * Creates missing parent folders and writes text with FileWriter; returns the file so tests
     * can set its timestamp or check its length.
     */
    private File file(String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    private File dir(String path) {
        // mkdirs also creates any missing parents, so "DIR1/SUB" makes both folders.
        File f = new File(root, path);
        f.mkdirs();
        return f;
    }

    private static ListView list(MainActivity a) {
        return a.findViewById(R.id.fileListView);
    }

    /**
     * Reads the ListView's adapter; a row that is not an Item, the parent row, is named "..".
     */
    private static List<String> names(MainActivity a) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
            Object o = list(a).getAdapter().getItem(i);
            r.add(o instanceof Item ? ((Item) o).getName() : "..");
        }
        return r;
    }

    /** Waits until the list shows exactly these names, in this order. */
    private static void expect(MainActivity a, String... names) {
        try {
            // Names are compared only when the app is idle, so a list still being filled does not
            // pass early.
            AppHost.waitFor(() -> !AppHost.busy(a) && names(a).equals(Arrays.asList(names)));
        } catch (AssertionError e) {
            // On timeout, the assertEquals reports expected against actual names.
            assertEquals(Arrays.asList(names), names(a));
        }
    }

    private static void tap(MainActivity a, String name) {
        // The row index is found by name in the current listing.
        int i = names(a).indexOf(name);
        list(a).performItemClick(list(a).getChildAt(i), i, 0);
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long press on the row, then the context menu item, through the window's context menu. */
    private static void longPress(MainActivity a, String name, int itemId) throws Exception {
        ListView l = list(a);
        // Measures and lays out the list at 480 by 1600 so that it has child row views; getChildAt
        // needs them.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 1600);
        int i = names(a).indexOf(name);
        assertTrue(l.showContextMenuForChild(l.getChildAt(i)));
        // The window's private mContextMenu field holds the menu built when the context menu
        // opened; reflection reaches it.
        java.lang.reflect.Field f = a.getWindow().getClass().getDeclaredField("mContextMenu");
        f.setAccessible(true);
        Menu menu = (Menu) f.get(a.getWindow());
        // Fails if the item is hidden for this row, as a user could not pick it.
        assertTrue(menu.findItem(itemId).isVisible());
        // Picks the item as a user would, which reaches the activity's context item handler.
        menu.performIdentifierAction(itemId, 0);
        idle();
    }

    /** Types into the latest dialog's input field and presses the given button. */
    private static void answer(String text, int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        // With null text the field is left alone, as in confirmation dialogs that have no input.
        if (text != null) {
            ((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText(text);
        }
        // Dialogs may be framework or support-library AlertDialogs; the button is pressed through
        // whichever type this one is.
        if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(button).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) d).getButton(button).performClick();
        }
        idle();
    }

    private static void newButton(MainActivity a, int itemId) {
        a.findViewById(R.id.newFileOrDirectory).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Picks the entry through the popup's menu, not its listener.
        popup.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static boolean checked(MainActivity a, int itemId) {
        // Invalidating and then idling 100 ms lets the toolbar menu be rebuilt, so isChecked
        // reflects the current sort.
        a.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Menu m = ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        return m.findItem(itemId).isChecked();
    }

    private static String text(MainActivity a, int id) {
        TextView v = a.findViewById(id);
        // A hidden view counts as empty, so a cleared filter or search label compares equal to "".
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    @Test
    public void browseFoldersParentBackAndRefresh() throws Exception {
        dir("DIR1/SUB");
        file("DIR1/a.txt", "");
        file("B.TXT", "12345");
        MainActivity a = AppHost.launch().get();
        // At the storage root there is no ".." row; folders come before files.
        expect(a, "DIR1", "B.TXT");
        View row = list(a).getAdapter().getView(1, null, list(a));
        // The five characters of "12345" show as "5 B".
        assertEquals("5 B", ((TextView) row.findViewById(R.id.sizeTextView)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.lastModifiedTextView)).getText().toString().isEmpty());

        tap(a, "DIR1");
        expect(a, "..", "SUB", "a.txt");
        // The current folder is shown relative to the storage root.
        assertEquals("/DIR1", text(a, R.id.currentFolder));
        tap(a, "SUB");
        // An empty folder lists only "..".
        expect(a, "..");
        // Back climbs one folder instead of leaving the app.
        a.onBackPressed();
        expect(a, "..", "SUB", "a.txt");
        tap(a, "..");
        expect(a, "DIR1", "B.TXT");

        file("C.TXT", "");
        // Refresh rereads the folder, picking up C.TXT created after listing.
        a.onRefresh();
        expect(a, "DIR1", "B.TXT", "C.TXT");
    }

    @Test
    public void backAtRootNeedsSecondPressWithinTwoSeconds() throws Exception {
        MainActivity a = AppHost.launch().get();
        a.onBackPressed();
        // At the root the first press only shows the toast.
        assertEquals(a.getString(R.string.push_back_button_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // 2100 ms is past the two seconds, so the next press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // A second press within the window finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sortByNameDescendingIsCheckedAndKeptNextStart() throws Exception {
        dir("ZDIR");
        dir("adir");
        file("A.TXT", "");
        file("b.txt", "");
        MainActivity a = AppHost.launch().get();
        // The default is name ascending, ignoring case: adir before ZDIR and A.TXT before b.txt,
        // folders first.
        expect(a, "adir", "ZDIR", "A.TXT", "b.txt");
        assertTrue(checked(a, R.id.action_sort_by_name_asc));

        shadowOf(a).clickMenuItem(R.id.action_sort_by_name_desc);
        // Descending reverses folders and files separately; folders stay ahead of files.
        expect(a, "ZDIR", "adir", "b.txt", "A.TXT");
        assertTrue(checked(a, R.id.action_sort_by_name_desc));
        assertFalse(checked(a, R.id.action_sort_by_name_asc));

        // The relaunched activity keeps descending order and its menu check.
        MainActivity next = AppHost.relaunch().get();
        expect(next, "ZDIR", "adir", "b.txt", "A.TXT");
        assertTrue(checked(next, R.id.action_sort_by_name_desc));
    }

    @Test
    public void dateSortKeepsParentFirstThenFolders() throws Exception {
        // Times in ms: OLDDIR 1000000, old.txt 2000000, NEWDIR 3000000, new.txt 4000000.
        dir("D/OLDDIR").setLastModified(1000000L);
        dir("D/NEWDIR").setLastModified(3000000L);
        file("D/old.txt", "").setLastModified(2000000L);
        file("D/new.txt", "").setLastModified(4000000L);
        MainActivity a = AppHost.launch().get();
        tap(a, "D");
        // The opening order is by name, which happens to match newest first here.
        expect(a, "..", "NEWDIR", "OLDDIR", "new.txt", "old.txt");
        shadowOf(a).clickMenuItem(R.id.action_sort_by_date_asc);
        // Ascending by date gives OLDDIR, NEWDIR, then old.txt, new.txt: old.txt at 2000000 is
        // older than NEWDIR at 3000000 yet stays below every folder.
        expect(a, "..", "OLDDIR", "NEWDIR", "old.txt", "new.txt");
        shadowOf(a).clickMenuItem(R.id.action_sort_by_date_desc);
        expect(a, "..", "NEWDIR", "OLDDIR", "new.txt", "old.txt");
    }

    @Test
    public void filterDialogListsMatchesAndClearIconRestores() throws Exception {
        dir("DRILLS");
        file("MILL.NC", "");
        file("drill_01.nc", "");
        MainActivity a = AppHost.launch().get();
        shadowOf(a).clickMenuItem(R.id.action_filter);
        // "drill" matches DRILLS and drill_01.nc regardless of case, but not MILL.NC.
        answer("drill", DialogInterface.BUTTON_POSITIVE);
        expect(a, "DRILLS", "drill_01.nc");
        assertEquals(a.getString(R.string.list_is_filtered_to, "drill"), text(a, R.id.filteringTextView));

        // Clearing restores every entry in the usual sorted order.
        a.findViewById(R.id.clearFilterImageView).performClick();
        expect(a, "DRILLS", "drill_01.nc", "MILL.NC");
        assertEquals("", text(a, R.id.filteringTextView));
    }

    @Test
    public void filterKeepsParentRowAndFollowsIntoFolders() throws Exception {
        file("P/x1.mpf", "");
        file("P/y.mpf", "");
        file("x2.mpf", "");
        MainActivity a = AppHost.launch().get();
        tap(a, "P");
        expect(a, "..", "x1.mpf", "y.mpf");
        shadowOf(a).clickMenuItem(R.id.action_filter);
        // Upper-case "X" still matches x1.mpf, and the ".." row stays.
        answer("X", DialogInterface.BUTTON_POSITIVE);
        expect(a, "..", "x1.mpf");
        // The filter stays active in the parent folder: P is hidden, only x2.mpf matches.
        tap(a, "..");
        expect(a, "x2.mpf");
        shadowOf(a).clickMenuItem(R.id.action_filter);
        // Reopening the dialog shows the filter still in use.
        assertEquals("X", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextDialogUserInput)).getText().toString());
    }

    @Test
    public void searchFindsFilesInSubfoldersAndCloseIconRestores() throws Exception {
        file("A/B/PART1.MPF", "");
        file("A/other.txt", "");
        file("part2.mpf", "");
        MainActivity a = AppHost.launch().get();
        shadowOf(a).clickMenuItem(R.id.action_search);
        // The search looks into subfolders and ignores case: PART1.MPF in A/B and part2.mpf at the
        // root match, other.txt does not.
        answer("PART", DialogInterface.BUTTON_POSITIVE);
        expect(a, "PART1.MPF", "part2.mpf");
        assertEquals(a.getString(R.string.search_results, "PART"), text(a, R.id.searchTextView));

        a.findViewById(R.id.closeSearchImageView).performClick();
        // Closing the search returns to the root listing.
        expect(a, "A", "part2.mpf");
        assertEquals("", text(a, R.id.searchTextView));

        // a hit from a subfolder points at its own file
        shadowOf(a).clickMenuItem(R.id.action_search);
        answer("PART1", DialogInterface.BUTTON_POSITIVE);
        expect(a, "PART1.MPF");
        // The hit comes from A/B, so deleting it must remove A/B/PART1.MPF, not a file at the
        // root.
        longPress(a, "PART1.MPF", R.id.delete);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> !new File(root, "A/B/PART1.MPF").exists());
    }

    @Test
    public void newFileFromNewButtonPopup() throws Exception {
        MainActivity a = AppHost.launch().get();
        newButton(a, R.id.createNewFile);
        answer("NEW.MPF", DialogInterface.BUTTON_POSITIVE);
        expect(a, "NEW.MPF");
        // A new file is created empty.
        assertEquals(0, new File(root, "NEW.MPF").length());
    }

    @Test
    public void existingFileNameAsksOverwriteOrAnotherName() throws Exception {
        File old = file("OLD.MPF", "G1");
        MainActivity a = AppHost.launch().get();
        newButton(a, R.id.createNewFile);
        // The name is taken, so a prompt offers to overwrite or choose another name.
        answer("OLD.MPF", DialogInterface.BUTTON_POSITIVE);
        // Lets the app show that prompt before it is answered.
        AppHost.idle(a);
        // The negative button asks for another name.
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        answer("OTHER.MPF", DialogInterface.BUTTON_POSITIVE);
        expect(a, "OLD.MPF", "OTHER.MPF");
        // OLD.MPF still holds its two bytes "G1".
        assertEquals(2, old.length());

        newButton(a, R.id.createNewFile);
        answer("OLD.MPF", DialogInterface.BUTTON_POSITIVE);
        AppHost.idle(a);
        // This time the positive button overwrites, leaving OLD.MPF empty.
        answer(null, DialogInterface.BUTTON_POSITIVE);
        AppHost.waitFor(() -> old.length() == 0);
    }

    @Test
    public void newFolderFromNewButtonPopup() throws Exception {
        MainActivity a = AppHost.launch().get();
        newButton(a, R.id.createNewFolder);
        answer("NEWDIR", DialogInterface.BUTTON_POSITIVE);
        expect(a, "NEWDIR");
        assertTrue(new File(root, "NEWDIR").isDirectory());
    }

    @Test
    public void existingFolderNameGivesAlreadyExistsToast() throws Exception {
        dir("OLD");
        MainActivity a = AppHost.launch().get();
        newButton(a, R.id.createNewFolder);
        answer("OLD", DialogInterface.BUTTON_POSITIVE);
        // An existing folder name gives a toast instead of a prompt, and the list stays unchanged.
        AppHost.waitFor(() -> a.getString(R.string.folder_already_exist).equals(ShadowToast.getTextOfLatestToast()));
        expect(a, "OLD");
    }

    @Test
    public void renameFromContextMenu() throws Exception {
        file("A.MPF", "G1");
        MainActivity a = AppHost.launch().get();
        longPress(a, "A.MPF", R.id.rename);
        answer("B.MPF", DialogInterface.BUTTON_POSITIVE);
        expect(a, "B.MPF");
        // The renamed file keeps its content.
        assertEquals("G1", new String(Files.readAllBytes(new File(root, "B.MPF").toPath())));
    }

    @Test
    public void copyFromContextMenu() throws Exception {
        file("A.MPF", "G1");
        MainActivity a = AppHost.launch().get();
        longPress(a, "A.MPF", R.id.copy);
        answer("C.MPF", DialogInterface.BUTTON_POSITIVE);
        expect(a, "A.MPF", "C.MPF");
        // The copy has the same content, and the original stays listed.
        assertEquals("G1", new String(Files.readAllBytes(new File(root, "C.MPF").toPath())));
    }

    @Test
    public void deleteFolderWithContentsFromContextMenu() throws Exception {
        file("DIR/SUB/x.txt", "x");
        file("DIR/y.txt", "y");
        file("keep.txt", "");
        MainActivity a = AppHost.launch().get();
        longPress(a, "DIR", R.id.delete);
        // The folder goes with its nested subfolder and files.
        answer(null, DialogInterface.BUTTON_POSITIVE);
        expect(a, "keep.txt");
        assertFalse(new File(root, "DIR").exists());
    }

    @Test
    public void setAsDefaultFolderOpensItNextStart() throws Exception {
        file("JOBS/p.mpf", "");
        MainActivity a = AppHost.launch().get();
        longPress(a, "JOBS", R.id.set_as_default);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        MainActivity next = AppHost.relaunch().get();
        // The relaunch opens JOBS, so the listing starts with "..".
        expect(next, "..", "p.mpf");
        assertEquals("/JOBS", text(next, R.id.currentFolder));
    }

    @Test
    public void editOfAFileGoneSinceListingGetsNoEmptyStandInCopy() throws Exception {
        File f = file("GONE.MPF", "G1");
        MainActivity a = AppHost.launch().get();
        expect(a, "GONE.MPF");
        // The file disappears after it was listed, before the edit is chosen.
        assertTrue(f.delete());
        longPress(a, "GONE.MPF", R.id.edit);
        AppHost.idle(a);
        // The editor starts anyway; FS_FILE holds the item it was given.
        FileItem opened = (FileItem) shadowOf(a).getNextStartedActivityForResult().intent.getSerializableExtra("FS_FILE");
        // no empty temp copy stands in for the file, so saving cannot write one back over it
        assertFalse(opened.getPath(), opened.hasPath());
    }

    @Test
    public void myDriveRootIdSurvivesTheItemsTripThroughAnIntent() {
        // A MY_DRIVE_ROOT folder under a ROOT folder, as parent of the file.
        RootFolder myDrive = new RootFolder(new RootFolder(null, RootFolder.RootKind.ROOT), RootFolder.RootKind.MY_DRIVE_ROOT);
        Parcel p = Parcel.obtain();
        // writeToParcel serializes the extras, so the FileItem read back is a copy rebuilt from
        // bytes.
        new Intent().putExtra("FS_FILE", new FileItem(myDrive, "P.MPF", "", 0L, 0L)).writeToParcel(p, 0);
        p.setDataPosition(0);
        FileItem back = (FileItem) Intent.CREATOR.createFromParcel(p).getSerializableExtra("FS_FILE");
        // The parent's id "root" must survive that rebuild.
        assertEquals("root", back.getParent().getId());
    }

    @Test
    public void storedFolderDirectlyUnderTheRootOpensThatFolder() throws Exception {
        // For a storage root /a/b/c this is "/a", a folder directly under the file system root.
        String top = File.separator + root.toPath().getName(0);
        // Stored as the local folder before the relaunch reads it.
        AppHost.freshSettings().fileSettings.localSettings.setLocalFolder(top);
        MainActivity a = AppHost.relaunch().get();
        assertEquals(top, text(a, R.id.currentFolder));
    }

    @Test
    public void copyUnderItsOwnNameKeepsTheFile() throws Exception {
        File f = file("A.MPF", "G1");
        MainActivity a = AppHost.launch().get();
        longPress(a, "A.MPF", R.id.copy);
        // The new name equals the source's own name.
        answer("A.MPF", DialogInterface.BUTTON_POSITIVE);
        AppHost.idle(a);
        expect(a, "A.MPF");
        // The file keeps its content, not truncated by copying onto itself.
        assertEquals("G1", new String(Files.readAllBytes(f.toPath())));
    }

    @Test
    public void usbBroadcastHandledOnceAfterPauseAndResume() throws Exception {
        ActivityController<MainActivity> c = AppHost.launch();
        // Two pause and resume cycles; a receiver registered on each resume without being removed
        // would answer more than once.
        c.pause().resume().pause().resume();
        // Drops the toasts counted so far, so only the broadcast's toast is counted.
        ShadowToast.reset();
        c.get().sendBroadcast(new Intent("cz.alvevo.cncdatatransfer.USB_PERMISSION_NOT_GRANTED"));
        idle();
        // Exactly one toast: the broadcast was handled once.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void closingBeforeBillingIsReadyDoesNotCrash() {
        // Prepares settings, permissions and the USB service by hand, then builds the activity
        // without AppHost.launch.
        AppHost.freshSettings();
        AppHost.grantPermissions();
        AppHost.startUsbService();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // No file adapter exists yet at this point.
        assertNull(c.get().fileAdapter);
        // Tearing the activity down in this state must not throw.
        c.pause().stop().destroy();
    }
}
