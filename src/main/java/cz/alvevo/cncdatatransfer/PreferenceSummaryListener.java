package cz.alvevo.cncdatatransfer;

import android.app.Activity;
import android.preference.ListPreference;
import android.preference.Preference;

/**
 * A preference value change listener that updates the preference's summary
 * to reflect its new value.
 */
final class PreferenceSummaryListener implements Preference.OnPreferenceChangeListener {

    public boolean onPreferenceChange(Preference preference, Object value) {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;

            // A baud rate that fails validation is rejected by returning false, so the value is
            // not stored and the summary keeps its old text.
            if (listPreference.getKey().equalsIgnoreCase(preference.getContext().getString(R.string.baud_rate_id))) {
                // The cast requires the preference's context to be an Activity.
                if (!SettingsActivity.validateBaudRate((Activity) preference.getContext(), stringValue)) {
                    return false;
                }
            }

            // A value not among the list's values gives -1, and the summary is then cleared to
            // null.
            int index = listPreference.findIndexOfValue(stringValue);

            // Set the summary to reflect the new value.
            preference.setSummary(
                    index >= 0
                            ? listPreference.getEntries()[index]
                            : null);

        } else {
            // For all other preferences, set the summary to the value's
            // simple string representation.
            preference.setSummary(stringValue);
        }
        return true;
    }
}
