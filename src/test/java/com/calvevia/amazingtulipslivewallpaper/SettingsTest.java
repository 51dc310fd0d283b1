/*
 * Robolectric tests that reach settings through the launcher's Settings button and check what
 * lands in the default shared preferences. tap opens a preference's dialog by clicking its row;
 * the tests then check the stored defaults, the image choice dialogs built with ImageArrayAdapter,
 * and the int stored by SeekBarPreference.
 */
package com.calvevia.amazingtulipslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Opens settings as the launcher screen's Settings button does. */
	private SettingsActivity open() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.settings_button).performClick();
		// Replays the intent the button started, so settings open as they do from the launcher.
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Taps the preference's row and returns the dialog it opens. */
	private AlertDialog tap(SettingsActivity settings, String key) {
		// Clicks at index i, so this relies on the list rows lining up with the screen's
		// preference order.
		PreferenceScreen screen = settings.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++)
			if (key.equals(screen.getPreference(i).getKey()))
				settings.getListView().performItemClick(null, i, i);
		// Idling lets the dialog show before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void settingsStoreEveryKeyTheWallpaperReadsWithItsTypeAndDefault() {
		SettingsActivity settings = open();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		// List preferences store strings, so even numeric defaults are compared as strings.
		String[][] strings = { { "listBackground", "-1" }, { "listOverlay", "-1" }, { "transition", "1" }, { "period", "10" } };
		for (String[] key : strings)
			assertEquals(key[0], key[1], prefs.getString(key[0], null));
		for (String key : new String[] { "slidingEnabled", "animationsEnabled", "seekBarEnabled1", "seekBarEnabled2",
				"seekBarEnabled3", "soundsEnabled", "double_tap" })
			assertTrue(key, prefs.getBoolean(key, false));
		// Ints come from SeekBarPreference's onGetDefaultValue reading the XML default.
		assertEquals(10, prefs.getInt("seekBar1", 0));
		assertEquals(10, prefs.getInt("seekBar2", 0));
		assertEquals(50, prefs.getInt("volumeLevel", 0));
	}

	@Test
	public void imageDialogsShowTheImagesAndStoreTheChosenOne() {
		SettingsActivity settings = open();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		// Each row is key, tapped row, expected stored value; in these cases the value is the row
		// minus one, so row 2 stores "1" and row 0 stores "-1".
		String[][] choices = { { "listBackground", "2", "1" }, { "listOverlay", "1", "0" }, { "listOverlay", "0", "-1" } };
		for (String[] choice : choices) {
			ListView rows = tap(settings, choice[0]).getListView();
			// A drawable means row 1's resource id is nonzero, since ImageArrayAdapter hides the
			// image for id 0.
			ImageView image = (ImageView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.image);
			assertNotNull(image.getDrawable());
			int row = Integer.parseInt(choice[1]);
			rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(choice[2], prefs.getString(choice[0], null));
		}
	}

	@Test
	public void seekBarStoresAnInt() {
		SettingsActivity settings = open();
		AlertDialog dialog = tap(settings, "volumeLevel");
		// SeekBarPreference returns the bar itself as the dialog view, which the dialog places as
		// the first child of the custom frame.
		SeekBar bar = (SeekBar) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		// 100 comes from android:max in the XML or from the constructor's default.
		assertEquals(100, bar.getMax());
		bar.setProgress(80);
		// OK runs onDialogClosed with true, which persists the bar's progress of 80.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(80, PreferenceManager.getDefaultSharedPreferences(settings).getInt("volumeLevel", 0));
	}
}
