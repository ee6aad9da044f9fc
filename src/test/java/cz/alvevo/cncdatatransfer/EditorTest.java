/*
 * Drives the file editor end to end: each test writes a program into the default local folder,
 * launches MainActivity, opens the file through the row's context menu, then runs EditFileActivity
 * from the intent the app started. Results go back through returnResult and files are then checked
 * byte by byte. Loading, saving and listing run off the main thread, so helpers wait on the
 * progress dialog or the file system's busy state before asserting.
 */
package cz.alvevo.cncdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12-14: view, edit and save, charset; opened from the file list as the user does. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Plain ASCII program; its US-ASCII bytes read back unchanged under ISO-8859-1, which read
     * uses.
     */
    private static final String TEXT = "%\nN10 G90 G0 X0 Y0\nN20 M30\n";

    /**
     * Writes into the storage root the launched app lists; tests call it before launch so the file
     * is in the first listing.
     */
    private static File write(String name, byte[] bytes) throws Exception {
        File f = new File(AppHost.storage(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    /**
     * ISO-8859-1 maps every byte to one char, so the string compares the exact bytes on disk.
     */
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
    }

    /**
     * Linear scan of the adapter rows by Item name; a missing name fails the test with that name
     * as message.
     */
    private static int position(MainActivity main, String name) {
        ListView list = main.findViewById(R.id.fileListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Item) list.getAdapter().getItem(i)).getName())) return i;
        }
        throw new AssertionError(name);
    }

    /** Long press on the row, then the context-menu item; returns the editor intent the app starts (or null). */
    private static Intent longPress(MainActivity main, String name, int itemId) {
        // The row is given by position alone, with no view and id 0.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position(main, name), 0);
        // getMenuInfo is overridden so onContextItemSelected finds the chosen row in it.
        main.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // The action may run as a file system task before anything is started, so wait for it to
        // finish.
        AppHost.idle(main);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Null means nothing was started, for example when a size warning dialog is shown instead.
        return started == null ? null : started.intent;
    }

    /** Starts the editor with the app's intent and waits until the file is loaded. */
    private static EditFileActivity editor(Intent intent) {
        assertEquals(EditFileActivity.class.getName(), intent.getComponent().getClassName());
        final EditFileActivity ed = Robolectric.buildActivity(EditFileActivity.class, intent).setup().get();
        // The file loads in the background behind a progress dialog; its closing marks the text as
        // loaded.
        AppHost.waitFor(() -> !ed.progressDialog.isShowing());
        return ed;
    }

    private static void press(int button) {
        // Works on the most recent dialog, which must still be showing.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(button).performClick();
        // Idling runs whatever the button's handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the editor's result back to the list screen, as the system does. */
    private static void returnResult(MainActivity main, EditFileActivity ed) {
        assertTrue(ed.isFinishing());
        // Passing the editor's starting intent lets the shadow match the result to MainActivity's
        // pending request.
        shadowOf(main).receiveResult(ed.getIntent(), shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
        // Handling the returned file runs as a file system task; idle waits for it.
        AppHost.idle(main);
    }

    @Test
    public void viewFromLongPressShowsTextWithCharsetAndBackLeavesNoPrompt() throws Exception {
        write("PART.MPF", TEXT.getBytes("US-ASCII"));
        MainActivity main = AppHost.launch().get();

        Intent intent = longPress(main, "PART.MPF", R.id.view);
        assertEquals("READ_ONLY", intent.getStringExtra("EDITING_MODE"));
        EditFileActivity ed = editor(intent);

        assertEquals(View.GONE, ed.editText.getVisibility());
        assertEquals(View.VISIBLE, ed.highlightView.getVisibility());
        // The viewer shows the text in a WebView as generated markup, so only containment of the
        // program lines is checked.
        assertTrue(shadowOf(ed.highlightView).getLastLoadDataWithBaseURL().data.contains("N10 G90 G0 X0 Y0\nN20 M30"));
        // Subtitle is the file name and the charset it was read with, joined by " - ".
        assertEquals("PART.MPF - ISO-8859-1", ed.getSupportActionBar().getSubtitle().toString());
        assertEquals(ed.getString(R.string.view), ed.getSupportActionBar().getTitle().toString());

        ed.onBackPressed();
        // Read-only mode has nothing to save, so Back leaves no dialog showing and returns no OK.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ed).getResultCode());
        assertTrue(ed.isFinishing());
    }

    @Test
    public void editChangeBackYesWritesFileBack() throws Exception {
        File f = write("PART.MPF", TEXT.getBytes("US-ASCII"));
        MainActivity main = AppHost.launch().get();
        // G functions in red, chosen in Settings -> File editor; the other words keep their default colours
        PreferenceFragment colors = SettingsTest.screen(SettingsTest.settings(SettingsTest.openSettings(main)), SettingsTest.FILE_EDITOR);
        SettingsTest.choose(colors, "gfunctions_id", "red");
        assertEquals("red", colors.findPreference("gfunctions_id").getSummary());

        Intent intent = longPress(main, "PART.MPF", R.id.edit);
        assertEquals("READ_WRITE", intent.getStringExtra("EDITING_MODE"));
        EditFileActivity ed = editor(intent);
        assertEquals(View.GONE, ed.highlightView.getVisibility());
        assertEquals(TEXT, ed.editText.getText().toString());

        // Replacing the leading "%" gives "%\nN5 G17\nN10 ...": N5 sits at indices 2-3 and G17 at
        // 5-7, the ranges the two colour checks below use.
        ed.editText.getText().replace(0, 1, "%\nN5 G17");
        // the edit is coloured as G-code, in the colours set
        android.text.Editable text = ed.editText.getText();
        assertEquals(0xFFFF0000, color(text, 5, 8));
        assertEquals(0xFF000080, color(text, 2, 4));
        ed.onBackPressed();
        // Positive on the save prompt writes the text and returns RESULT_OK.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(ed).getResultCode());
        returnResult(main, ed);

        assertEquals("%\nN5 G17\nN10 G90 G0 X0 Y0\nN20 M30\n", read(f));
    }

    @Test
    public void backNoLeavesFileAndLoadingIsNoEdit() throws Exception {
        File f = write("PART.MPF", TEXT.getBytes("US-ASCII"));
        MainActivity main = AppHost.launch().get();

        // loading (and reloading on return to the editor) is not an edit: Back closes without a prompt
        ActivityController<EditFileActivity> c = Robolectric.buildActivity(EditFileActivity.class,
                longPress(main, "PART.MPF", R.id.edit)).setup();
        EditFileActivity ed = c.get();
        AppHost.waitFor(() -> !ed.progressDialog.isShowing());
        // Leaving and returning reloads the file; the reload must not count as an edit, so
        // modified stays false.
        c.pause().stop().restart().start().resume();
        AppHost.waitFor(() -> !ed.progressDialog.isShowing());
        assertEquals(TEXT, ed.editText.getText().toString());
        assertFalse(ed.modified);

        // Appending is a real edit and sets modified, which later makes Back ask.
        ed.editText.append("M2\n");
        // returning to the editor keeps the unsaved edit
        c.pause().stop().restart().start().resume();
        AppHost.waitFor(() -> !ed.progressDialog.isShowing());
        assertEquals(TEXT + "M2\n", ed.editText.getText().toString());
        ed.onBackPressed();
        // Negative discards: the result is cancelled and the file on disk stays as written.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ed).getResultCode());
        returnResult(main, ed);
        assertEquals(TEXT, read(f));
    }

    @Test
    public void failedSaveKeepsEditorOpenWithItsText() throws Exception {
        write("PART.MPF", TEXT.getBytes("US-ASCII"));
        MainActivity main = AppHost.launch().get();
        EditFileActivity ed = editor(longPress(main, "PART.MPF", R.id.edit));
        ed.editText.append("M2\n");
        // the editor's file can no longer be written: a folder now stands under its name
        File f = new File(ed.file.getPath());
        // Deleting the file and making a folder under its path makes the write fail.
        assertTrue(f.delete() && f.mkdir());

        ed.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        // On a failed write the editor stays open, returns no OK, shows a toast and keeps the
        // edit.
        assertFalse(ed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ed).getResultCode());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(TEXT + "M2\n", ed.editText.getText().toString());
    }

    @Test
    public void largeFileAsksBeforeOpening() throws Exception {
        // 3072 zero bytes; with the warning threshold set to 2 below, this file triggers the size
        // prompt.
        write("BIG.MPF", new byte[3 * 1024]);
        MainActivity main = AppHost.launch().get();
        main.fileSource.viewSettings.setFileSizeWarning(2);

        // First attempt: the prompt appears instead of the editor, and Negative starts nothing.
        assertNull(longPress(main, "BIG.MPF", R.id.view));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Second attempt: Positive goes on and starts the viewer in read-only mode.
        assertNull(longPress(main, "BIG.MPF", R.id.view));
        press(DialogInterface.BUTTON_POSITIVE);
        AppHost.idle(main);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals("READ_ONLY", started.intent.getStringExtra("EDITING_MODE"));
    }

    @Test
    public void charsetMenuReloadsNonUtf8TextAndKeepsChoice() throws Exception {
        // Z with caron is 0x8E in windows-1250; read as UTF-8 it is no character at all
        File f = write("CZ.MPF", "(\u017D)\nN10 G0\n".getBytes("windows-1250"));
        MainActivity main = AppHost.launch().get();
        // UTF-8 is chosen first, so the windows-1250 byte cannot be decoded and becomes U+FFFD on
        // load.
        AppSettings.getInstance().viewSettings.setCharset("UTF-8");

        EditFileActivity ed = editor(longPress(main, "CZ.MPF", R.id.edit));
        assertEquals("(\uFFFD)\nN10 G0\n", ed.editText.getText().toString());

        // Picking a charset from the menu reloads the file with it in the background.
        ed.onOptionsItemSelected(charsetItem(ed, "windows-1250"));
        AppHost.waitFor(() -> !ed.progressDialog.isShowing());
        assertEquals("(\u017D)\nN10 G0\n", ed.editText.getText().toString());
        assertEquals("CZ.MPF - windows-1250", ed.getSupportActionBar().getSubtitle().toString());
        // The choice is stored in the view settings, not only in this editor.
        assertEquals("windows-1250", AppSettings.getInstance().viewSettings.getCharset());
        assertFalse(ed.modified);

        // saving writes the text back in the charset it was read with
        ed.editText.append("M30\n");
        ed.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        returnResult(main, ed);
        // Decoding with windows-1250 gives back the Z with caron, so the file was written in that
        // charset.
        assertEquals("(\u017D)\nN10 G0\nM30\n", new String(Files.readAllBytes(f.toPath()), "windows-1250"));

        // the choice is kept: the viewer opens with it
        EditFileActivity view = editor(longPress(main, "CZ.MPF", R.id.view));
        // Opened later for viewing, the file is read with the stored charset.
        assertEquals("CZ.MPF - windows-1250", view.getSupportActionBar().getSubtitle().toString());
        assertTrue(shadowOf(view.highlightView).getLastLoadDataWithBaseURL().data.contains("(\u017D)"));
    }

    /**
     * Expects exactly one ForegroundColorSpan overlapping the range and returns its colour.
     */
    private static int color(android.text.Editable text, int start, int end) {
        android.text.style.ForegroundColorSpan[] spans = text.getSpans(start, end, android.text.style.ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        return spans[0].getForegroundColor();
    }

    /** The charset entry of the editor's charset menu. */
    private static MenuItem charsetItem(EditFileActivity ed, String charset) {
        // A throwaway PopupMenu supplies a real Menu for the editor to fill through
        // onCreateOptionsMenu.
        Menu menu = new PopupMenu(ed, ed.editText).getMenu();
        ed.onCreateOptionsMenu(menu);
        SubMenu sub = menu.findItem(R.id.action_charset).getSubMenu();
        for (int i = 0; i < sub.size(); i++) {
            // Matches the submenu entry whose title is the charset name.
            if (charset.equals(sub.getItem(i).getTitle().toString())) return sub.getItem(i);
        }
        throw new AssertionError(charset);
    }
}
