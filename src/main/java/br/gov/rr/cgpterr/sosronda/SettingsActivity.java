/*
 * Builds the settings screen from pref_general; MenuTest checks the defaults (ax empty, lx pt_BR,
 * rx 20) and that each edit reaches the open map.
 */
package br.gov.rr.cgpterr.sosronda;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// Settings read by MainActivity.ApplySettings: ax (sector filter), lx (language), rx (reload delay in minutes)
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
    }
}
