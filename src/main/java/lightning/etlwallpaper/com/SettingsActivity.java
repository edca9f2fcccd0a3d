/*
 * Inflates the preference screen from R.xml.preferences. PreferenceActivity saves the choices to
 * the default SharedPreferences, where VideoWallpaperService reads pref_scaling_mode.
 */
package lightning.etlwallpaper.com;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Lets the user choose the video scaling mode, stored as pref_scaling_mode.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
