package cz.alvevo.cncdatatransfer;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Keeps the charset list showing the value stored in the view settings.
 */
class CharsetPreferenceListener implements Preference.OnPreferenceChangeListener{
    final SettingsActivity.FileEditorPreferenceFragment fragment;
    final ListPreference preference;
    CharsetPreferenceListener(SettingsActivity.FileEditorPreferenceFragment fragment, ListPreference preference){
        this.fragment = fragment;
        this.preference = preference;
    }
    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        // Only the default-charset key is handled. Other keys are rejected without any change.
        if(pref.getKey().equalsIgnoreCase(fragment.getString(R.string.default_charset_id))) {
            if(pref instanceof ListPreference){
                // The choice is stored in the view settings, then shown from there.
                SettingsActivity.prefs.viewSettings.setCharset(newValue.toString());
                preference.setValue(SettingsActivity.prefs.viewSettings.getCharset());
                preference.setSummary(SettingsActivity.prefs.viewSettings.getCharset());
            }
        }
        // the new value is never stored by the preference itself
        return false;
    }
}
