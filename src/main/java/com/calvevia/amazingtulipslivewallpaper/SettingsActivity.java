/*
 * Inflates the wallpaper's preference screen from its XML resource on creation, through the
 * deprecated PreferenceActivity call.
 */
package com.calvevia.amazingtulipslivewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the wallpaper settings
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
