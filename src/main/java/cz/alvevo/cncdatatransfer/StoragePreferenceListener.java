/*
 * Validates a newly chosen storage type before it is saved, requests a Google account when the
 * third option is chosen without a stored email, and updates the preference summary to the
 * matching title.
 */
package cz.alvevo.cncdatatransfer;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

import com.google.android.gms.common.AccountPicker;

class StoragePreferenceListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity.GeneralPreferenceFragment fragment;

    StoragePreferenceListener(SettingsActivity.GeneralPreferenceFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        Activity activity = (Activity) preference.getContext();
        String stringValue = (String) value;
        boolean validated = SettingsActivity.validateStorage(activity, stringValue);
        // Returning false rejects the change, so the stored preference keeps its old value.
        if (!validated) { return false; }

        String storageValues[] = preference.getContext().getResources().getStringArray(R.array.pref_storage_values);
        // the third storage option needs a Google account
        if(stringValue.equalsIgnoreCase(storageValues[2])) {
            if(SettingsActivity.prefs.fileSettings.googleDriveSettings.getEmail().isEmpty())
            {
                Intent accountPicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
                // The account picker's answer comes back to the fragment under request code 22.
                fragment.startActivityForResult(accountPicker, 22);
            }
        }

        // The summary title is taken from pref_storage_titles at the value's index in
        // pref_storage_values, so both arrays must list the options in the same order.
        int index = -1;
        for(int i =0; i<storageValues.length;i++)
        {
            if(storageValues[i].equals(stringValue)) {index = i;break;}
        }
        String storageTitles[] = preference.getContext().getResources().getStringArray(R.array.pref_storage_titles);
        preference.setSummary(storageTitles[index]);
        return true;
    }
}
