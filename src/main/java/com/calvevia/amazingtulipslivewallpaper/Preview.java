package com.calvevia.amazingtulipslivewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the system's live wallpaper preview for this wallpaper
 */
public class Preview extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		// Names this app's wallpaper service, so the system preview opens on it rather than on a
		// list.
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, LiveWallpaperService.class));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Older systems have only the chooser of live wallpapers
			startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
		}
		// Finishes at once, so this screen never shows on its own behind the preview.
		finish();
	}
}
