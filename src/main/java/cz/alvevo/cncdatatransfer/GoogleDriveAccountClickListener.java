package cz.alvevo.cncdatatransfer;

import android.content.Intent;
import android.preference.Preference;

import com.google.android.gms.common.AccountPicker;

/**
 * Opens the Google account picker for the Google Drive account. The choice comes back to the
 * fragment with request code 22.
 */
class GoogleDriveAccountClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity.GeneralPreferenceFragment fragment;

    GoogleDriveAccountClickListener(SettingsActivity.GeneralPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent accountPicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
        fragment.startActivityForResult(accountPicker, 22);
        return true;
    }
}
