/*
 * Exercises the settings screens as a user would under Robolectric: opening them from the main
 * menu, tapping headers and preferences, and returning to the main screen. It then checks the
 * stored AppSettings values, the summaries, and how the main screen acts on them. The helpers
 * chain together: openSettings captures the started intent, settings builds SettingsActivity from
 * it, and screen taps a header and returns the shown PreferenceFragment. After that, tap, choose
 * and type work a preference's dialog, and back finishes settings and delivers the result to the
 * main screen. The tests cover the default file action on a tap, stored values as summaries, the
 * storage switch to a FakeFtpServer after returning, and the account picker result.
 */
package cz.alvevo.cncdatatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 and 20: the settings screens, the default file action, the storage change on return. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * These are the header positions in the settings list, so reordering the headers changes what
     * each screen call opens.
     */
    static final int GENERAL = 0, COM_PORT = 1, FILE_EDITOR = 2;

    /**
     * Idling runs queued main-thread work such as dialog display and fragment commits, which must
     * finish before the results are checked.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Menu -> settings; returns the intent the main screen starts (request code 5). */
    static Intent openSettings(MainActivity main) {
        // Calling onOptionsItemSelected with a RoboMenuItem runs the main screen's own menu
        // handling without a real menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** A tap on one of the headers; returns the screen shown. */
    static PreferenceFragment screen(SettingsActivity settings, int header) {
        ListView headers = settings.getListView();
        // performItemClick needs only the position and id, so no header view is required. The
        // click is followed by an idle so the chosen fragment is attached.
        headers.performItemClick(null, header, headers.getItemIdAtPosition(header));
        idle();
        // This returns the first PreferenceFragment found and fails the test if the click showed
        // none.
        for (Fragment f : settings.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment) return (PreferenceFragment) f;
        }
        throw new AssertionError("no screen");
    }

    /**
     * Each call builds a new activity from the same intent, so the tests open one section per
     * fresh instance.
     */
    static SettingsActivity settings(Intent intent) { return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get(); }

    private static Preference pref(PreferenceFragment screen, int key) { return screen.findPreference(screen.getString(key)); }

    /** Taps the preference in the screen's list, as the user does; its dialog opens. */
    private static void tap(PreferenceFragment screen, Preference p) {
        ListView list = screen.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by identity with the preference object, so a category row or a
            // different preference with the same title never matches.
            if (list.getAdapter().getItem(i) == p) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        // A preference that is not in the list fails the test with its key as the message.
        throw new AssertionError(p.getKey());
    }

    /** Tap on a list preference, then on the entry with this title in its dialog. */
    private static void choose(PreferenceFragment screen, int key, String title) { choose(screen, screen.getString(key), title); }

    static void choose(PreferenceFragment screen, String key, String title) {
        ListPreference p = (ListPreference) screen.findPreference(key);
        tap(screen, p);
        // The title must be one of the entries the dialog shows; for example, "Odd parity" picks
        // that row's index, and a missing title fails the test.
        int i = java.util.Arrays.asList(p.getEntries()).indexOf(title);
        assertTrue(title, i >= 0);
        // Clicking the dialog row sets the list value through the same change-listener path a user
        // tap uses.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        idle();
    }

    private static void type(PreferenceFragment screen, int key, String text) {
        EditTextPreference p = (EditTextPreference) pref(screen, key);
        tap(screen, p);
        // The text goes into the dialog's EditText, and the positive button then stores it as the
        // preference value.
        p.getEditText().setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Back to the settings list, Back again: the main screen gets request 5 back, as from the system. */
    private static void back(MainActivity main, Intent settingsIntent, SettingsActivity settings) {
        // The first Back leaves the open section for the header list, and the second finishes the
        // activity.
        settings.onBackPressed();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // The system would deliver request 5 with RESULT_CANCELED and no data, and the main screen
        // applies the changed settings when it receives it.
        shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        AppHost.idle(main);
    }

    /** Tap on the named file in the main list. */
    private static void tapFile(MainActivity main, String name) {
        ListView list = main.findViewById(R.id.fileListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by the Item name, and the row position also serves as the click id.
            if (name.equals(((Item) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                AppHost.idle(main);
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void changedComPortValueAndFileActionAreReadAndUsedByMainScreen() throws Exception {
        // An empty file is enough for the name to appear in the main list.
        assertTrue(new File(AppHost.storage(), "PART.MPF").createNewFile());
        MainActivity main = AppHost.launch().get();
        Intent intent = openSettings(main);

        SettingsActivity settingsScreen = settings(intent);
        PreferenceFragment screen = screen(settingsScreen, COM_PORT);
        choose(screen, R.string.parity_id, "Odd parity");
        assertEquals("Odd parity", pref(screen, R.string.parity_id).getSummary());
        // Back inside the same activity returns to the header list, so the next screen call can
        // tap the general header.
        settingsScreen.onBackPressed();

        screen = screen(settingsScreen, GENERAL);
        choose(screen, R.string.default_file_action_id, "Edit");
        assertEquals("Edit", pref(screen, R.string.default_file_action_id).getSummary());
        back(main, intent, settingsScreen);

        AppSettings settings = AppSettings.getInstance();
        // Both choices were stored by the time the main screen got its result.
        assertEquals(AppSettings.Parity.ODD, settings.serialSettings.getParity());
        assertEquals(AppSettings.FileAction.EDIT, settings.fileSettings.getDefaultFileAction());
        // With Edit as the default action, a tap opens the editor in read-write mode.
        tapFile(main, "PART.MPF");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditFileActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("READ_WRITE", started.intent.getStringExtra("EDITING_MODE"));
    }

    @Test
    public void tapRunsViewSendOrNothingAsSet() throws Exception {
        assertTrue(new File(AppHost.storage(), "PART.MPF").createNewFile());
        // The fresh settings and a relaunch make the first-run default, View, apply.
        AppSettings settings = AppHost.freshSettings();
        org.robolectric.android.controller.ActivityController<MainActivity> c = AppHost.relaunch();
        MainActivity main = c.get();

        tapFile(main, "PART.MPF");   // first run default: VIEW
        assertEquals("READ_ONLY", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("EDITING_MODE"));
        // Pausing and resuming brings the main screen back to its list before the next tap.
        c.pause().resume();          // back on the list

        // The action is changed on the settings object directly, and the next tap uses the new
        // value.
        settings.fileSettings.setDefaultFileAction(AppSettings.FileAction.SEND_DATA);
        tapFile(main, "PART.MPF");
        // With no USB device attached, the send action only shows a toast and starts nothing.
        assertEquals(main.getString(R.string.no_usb_device_connected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        c.pause().resume();

        // The NONE action must neither start an activity nor show a toast, so the toast record is
        // cleared first.
        settings.fileSettings.setDefaultFileAction(AppSettings.FileAction.NONE);
        ShadowToast.reset();
        tapFile(main, "PART.MPF");
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void everyScreenShowsStoredValuesAsSummaries() throws Exception {
        MainActivity main = AppHost.launch().get();
        Intent intent = openSettings(main);

        PreferenceFragment screen = screen(settings(intent), GENERAL);
        assertEquals("Local storage", pref(screen, R.string.storage_type_id).getSummary());
        assertEquals("View", pref(screen, R.string.default_file_action_id).getSummary());
        assertEquals("mpf", pref(screen, R.string.default_file_ext_id).getSummary());
        // A typed port shows as the summary and is stored as an int.
        type(screen, R.string.port_id, "2121");
        assertEquals("2121", pref(screen, R.string.port_id).getSummary());
        assertEquals(2121, AppSettings.getInstance().fileSettings.ftpSettings.getPort());

        screen = screen(settings(intent), COM_PORT);
        // Each pair holds the expected summary and the preference key, checked against a fresh COM
        // port screen with default values.
        String[][] expected = {{"300 baud", main.getString(R.string.baud_rate_id)}, {"Even parity", main.getString(R.string.parity_id)},
                {"7 data bits", main.getString(R.string.data_bits_id)}, {"2 stop bits", main.getString(R.string.stop_bits_id)},
                {"Hardware (RTS/CTS)", main.getString(R.string.flow_control_id)}, {"1A", main.getString(R.string.eof_character_id)},
                {"0", main.getString(R.string.timeout_id)}};
        // The key is the failure message, and String.valueOf turns a missing summary into "null"
        // so it fails the comparison instead of throwing.
        for (String[] e : expected) assertEquals(e[1], e[0], String.valueOf(screen.findPreference(e[1]).getSummary()));
        choose(screen, R.string.stop_bits_id, "1.5 stop bits");
        // Choosing "1.5 stop bits" stores the short label "1.5".
        assertEquals("1.5", AppSettings.getInstance().serialSettings.getStopBitsLabel());

        screen = screen(settings(intent), FILE_EDITOR);
        // These are the editor section's default summaries: the zoom, the file size warning and
        // the charset.
        assertEquals("100", pref(screen, R.string.default_zoom_id).getSummary());
        assertEquals("200", pref(screen, R.string.file_size_warning_id).getSummary());
        assertEquals("ISO-8859-1", pref(screen, R.string.default_charset_id).getSummary());
        type(screen, R.string.file_size_warning_id, "5");
        // The typed text "5" is stored as the number 5.
        assertEquals(5, AppSettings.getInstance().viewSettings.getFileSizeWarning());
        // the charset list offers the charsets and keeps the pick for the viewer and editor
        choose(screen, R.string.default_charset_id, "windows-1250");
        assertEquals("windows-1250", pref(screen, R.string.default_charset_id).getSummary());
        assertEquals("windows-1250", AppSettings.getInstance().viewSettings.getCharset());
    }

    /** The store's cached record that the user owns the unlimited version (read by the billing library at start). */
    private static void ownedUnlimited() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The record is written with commit, so it is on disk before the relaunch reads it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(pkg + "_preferences.products.cache.v2_6", "unlimited>>>>>{\"productId\":\"unlimited\"}>>>>>sig").commit();
    }

    @Test
    public void storageChangeTakesEffectOnReturn() throws Exception {
        FakeFtpServer ftp = new FakeFtpServer();
        // Port 0 lets the server pick a free port, which is read back after start to fill in the
        // port setting.
        ftp.setServerControlPort(0);
        // The only account logs in to the root directory, which holds the single file the main
        // list must show.
        ftp.addUserAccount(new UserAccount("cnc", "pw", "/"));
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        fs.add(new FileEntry("/REMOTE.MPF", "N10 G0\n"));
        ftp.setFileSystem(fs);
        ftp.start();
        try {
            AppHost.freshSettings();
            // The unlimited version must be owned, because an unpaid user's FTP choice would be
            // refused.
            ownedUnlimited();
            MainActivity main = AppHost.relaunch().get();
            Intent intent = openSettings(main);
            SettingsActivity general = settings(intent);
            PreferenceFragment screen = screen(general, GENERAL);
            type(screen, R.string.host_name_id, "127.0.0.1");
            type(screen, R.string.port_id, String.valueOf(ftp.getServerControlPort()));
            type(screen, R.string.user_name_id, "cnc");
            type(screen, R.string.password_id, "pw");
            choose(screen, R.string.storage_type_id, "FTP server");
            assertEquals("FTP server", pref(screen, R.string.storage_type_id).getSummary());
            // Choosing FTP does not switch the main screen while settings are still open.
            assertTrue(main.fileAdapter.fileSystem instanceof LocalFileSystem);

            back(main, intent, general);
            // Only after the settings result arrives does the file adapter switch to FTP.
            assertTrue(main.fileAdapter.fileSystem instanceof FtpFileSystem);
            // The remote listing arrives asynchronously, so the list is polled until REMOTE.MPF
            // appears.
            AppHost.waitFor(() -> {
                ListView list = main.findViewById(R.id.fileListView);
                for (int i = 0; i < list.getAdapter().getCount(); i++)
                    if ("REMOTE.MPF".equals(((Item) list.getAdapter().getItem(i)).getName())) return true;
                return false;
            });
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            ftp.stop();
        }
    }

    @Test
    public void googleAccountPickerResultIsStoredAndUpButtonsNavigate() throws Exception {
        MainActivity main = AppHost.launch().get();
        Intent intent = openSettings(main);
        SettingsActivity general = settings(intent);
        PreferenceFragment screen = screen(general, GENERAL);

        // Tapping the email preference launches the account picker from the settings activity
        // instead of opening a text dialog.
        tap(screen, pref(screen, R.string.google_drive_email_id));
        ShadowActivity.IntentForResult picker = shadowOf(general).getNextStartedActivityForResult();
        assertEquals(22, picker.requestCode);
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.intent.getAction());
        // The picker's answer is simulated as RESULT_OK carrying the account name under
        // KEY_ACCOUNT_NAME.
        shadowOf(general).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
        idle();
        // The picked account is both stored and shown as the summary.
        assertEquals("user@example.com", AppSettings.getInstance().fileSettings.googleDriveSettings.getEmail());
        assertEquals("user@example.com", pref(screen, R.string.google_drive_email_id).getSummary());

        // Up in a screen starts the settings list again; Up in the list goes up to the main screen
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // The Up action in a section restarts SettingsActivity, and that restart is the activity
        // the shadow recorded.
        assertEquals(SettingsActivity.class.getName(), shadowOf(general).getNextStartedActivity().getComponent().getClassName());
        // (the system's navigateUpTo is not recorded here; NavUtils throws if no parent screen is declared)
        assertTrue(settings(intent).onMenuItemSelected(0, new RoboMenuItem(android.R.id.home)));
    }
}
