/*
 * A preference screen whose headers come from pref_headers, with three fragments: general, storage
 * and account settings; serial port settings; and file editor settings. Each listed preference
 * gets the shared PreferenceSummaryListener through bindPreferenceSummary, which also runs it once
 * with the stored value. The static validateBaudRate and validateStorage checks refuse non-default
 * choices when the unlimited version is not purchased, and show a purchase prompt instead.
 * onCreate fills the static prefs and settingsHelper fields, which the nested fragments and the
 * static checks read.
 */
package cz.alvevo.cncdatatransfer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import java.util.List;

public class SettingsActivity extends DelegatingPreferenceActivity {

    /**
     * Static so that the static validators and the nested static fragments can reach them; they
     * stay null until onCreate assigns them.
     */
    private static PurchaseManager settingsHelper;
    static AppSettings prefs;
    /**
     * One listener instance is shared by every preference bound through bindPreferenceSummary.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new PreferenceSummaryListener();

    /**
     * Without the unlimited purchase, only "300" in any letter case passes. For example, "9600"
     * shows the baud-limit prompt and returns false in the limited version, and returns true in
     * the unlimited one.
     */
    static boolean validateBaudRate(Activity activity, String baudRate) {
        if (!baudRate.equalsIgnoreCase("300")
                && !settingsHelper.isUnlimitedVersionPurchased()) {
            settingsHelper.showBaudLimitPrompt(activity);
            return false;
        }
        return true;
    }

    /**
     * The first entry of pref_storage_values, compared ignoring case, is the only location allowed
     * without the purchase; any other location shows the non-local prompt and returns false.
     */
    static boolean validateStorage(Activity activity, String location) {
        String[] storageTypes = activity.getResources().getStringArray(R.array.pref_storage_values);
        if (!location.equalsIgnoreCase(storageTypes[0]) && !settingsHelper.isUnlimitedVersionPurchased()) {
            settingsHelper.showNonLocalPrompt(activity);
            return false;
        }
        return true;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || COMPortPreferenceFragment.class.getName().equals(fragmentName)
                || FileEditorPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log(this, "onActivityResult: START", true);

        //dialog box is cancelled (e.g back button was pressed)
        if (resultCode == 0) return;
        // The result goes to settingsHelper first and reaches the superclass only when
        // settingsHelper reports it unhandled. While settingsHelper is still null, nothing handles
        // the result.
        if (settingsHelper != null && !settingsHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        prefs = AppSettings.getInstance();
        settingsHelper = PurchaseManager.getInstance();
    }

    @Override
    public boolean onIsMultiPane() {
        return isMultiPane(this);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        // Home is offered to the superclass first. If the superclass does not handle it, NavUtils
        // navigates up to the declared parent activity. Either way the item counts as handled.
        if (id == android.R.id.home) {
            if (!super.onMenuItemSelected(featureId, item)) {
                android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
            }
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private static boolean isMultiPane(Context context) {
        // multi-pane layout on extra-large screens only
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Attaches the shared listener, then calls it once with the stored string, or "" if unset, so
     * the summary shows the current value before any change. getString means the preference must
     * be stored as a string.
     */
    private static void bindPreferenceSummary(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        preferenceChangeListener.onPreferenceChange(
                preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    private void setupActionBar() {
        final android.support.v7.app.ActionBar actionBar = getActionBarCompat();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The zoom and file-size warning preferences get bound summaries. The charset list is filled
     * by CharsetList.setupCharsetPreference from the static prefs.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class FileEditorPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_file_editor);
            setHasOptionsMenu(true);

            bindPreferenceSummary(findPreference(getString(R.string.default_zoom_id)));
            bindPreferenceSummary(findPreference(getString(R.string.file_size_warning_id)));
            // The charset preference gets CharsetPreferenceListener instead of the shared summary
            // listener.
            ListPreference charsetListPref = (ListPreference) findPreference(getString(R.string.default_charset_id));
            CharsetList.setupCharsetPreference(charsetListPref, prefs);
            charsetListPref.setOnPreferenceChangeListener(new CharsetPreferenceListener(this, charsetListPref));

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // Home starts SettingsActivity again with a new intent, which brings back the header
            // list, and the item counts as handled.
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Serial port settings; each of the seven preferences gets its summary bound to its stored
     * value.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class COMPortPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_com_port);
            setHasOptionsMenu(true);

            bindPreferenceSummary(findPreference(getString(R.string.baud_rate_id)));
            bindPreferenceSummary(findPreference(getString(R.string.parity_id)));
            bindPreferenceSummary(findPreference(getString(R.string.data_bits_id)));
            bindPreferenceSummary(findPreference(getString(R.string.stop_bits_id)));
            bindPreferenceSummary(findPreference(getString(R.string.flow_control_id)));
            bindPreferenceSummary(findPreference(getString(R.string.eof_character_id)));
            bindPreferenceSummary(findPreference(getString(R.string.timeout_id)));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // Home handling is the same as in the editor fragment: SettingsActivity is started
            // again.
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * General settings: storage type, default file extension, folder and action, FTP host, port,
     * user and folder, and the Google Drive account.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        /**
         * Request code 22 carries an account name in the "authAccount" extra. It is stored in
         * fileSettings.googleDriveSettings, and the Google Drive email summary is rebound to show it.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            DebugLog.log(this, "requestCode: " + requestCode, true);
            switch (requestCode) {
                case 22:
                    if (data != null && data.getStringExtra("authAccount") != null) {
                        prefs.fileSettings.googleDriveSettings.setEmail(data.getStringExtra("authAccount"));
                        bindPreferenceSummary(findPreference(getString(R.string.google_drive_email_id)));
                    }
                    break;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);

            bindPreferenceSummary(findPreference(getString(R.string.storage_type_id)));
            // Setting this listener after bindPreferenceSummary replaces the shared summary
            // listener, so changes to the storage type go to StoragePreferenceListener.
            Preference storageLocation = findPreference(getString(R.string.storage_type_id));
            storageLocation.setOnPreferenceChangeListener(new StoragePreferenceListener(this));
            bindPreferenceSummary(findPreference(getString(R.string.default_file_ext_id)));
            bindPreferenceSummary(findPreference(getString(R.string.default_local_folder_id)));
            bindPreferenceSummary(findPreference(getString(R.string.default_file_action_id)));
            bindPreferenceSummary(findPreference(getString(R.string.host_name_id)));
            bindPreferenceSummary(findPreference(getString(R.string.port_id)));
            bindPreferenceSummary(findPreference(getString(R.string.user_name_id)));
            bindPreferenceSummary(findPreference(getString(R.string.default_ftp_folder_id)));
            bindPreferenceSummary(findPreference(getString(R.string.google_drive_email_id)));
            // A tap on the Google Drive email preference is handled by
            // GoogleDriveAccountClickListener, not by the preference's own editor.
            findPreference(getString(R.string.google_drive_email_id)).setOnPreferenceClickListener(new GoogleDriveAccountClickListener(this));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Home handling is the same as in the other two fragments.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }
}
