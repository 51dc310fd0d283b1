package com.calvevia.amazingtulipslivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Holds the wallpaper's sprites and sounds, and scales its images
 */
public class Resources {
	private static Resources instance;
	public ArrayList<Bitmap> sprites;
	public ArrayList<SpriteParameters> spritesParameters;
	public SoundPool soundPool;
	public int[] soundsIDs;

	/**
	 * Created on first use; synchronized so that two threads can't each create one.
	 */
	public static synchronized Resources getAnInstance() {
		if (instance == null)
			instance = new Resources();
		return instance;
	}

	/**
	 * Builds the sprites for a display of width x height and loads the sounds once
	 * 
	 * @return true if everything loaded
	 */
	public boolean LoadResources(Context context, int width, int height) {
		// Sizes follow the display width: at 480 wide, the butterfly is 60 px wide, the raindrop 8
		// and the bird 80.
		try {
			ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
			ArrayList<SpriteParameters> parameters = new ArrayList<SpriteParameters>();
			// Entries are added in SpriteType order, and each sprite's parameters share its index.
			bitmaps.add(getSprite(context, R.drawable.butterfly, width / 8));
			// Speeds are at least 1, so nothing stands still. At 480x800, the butterfly moves 3 px
			// a frame, rain 13 and the bird 4.
			parameters.add(new SpriteParameters(SpriteType.BUTTERFLY, true, Math.max(1, width / 160)));
			bitmaps.add(getSprite(context, R.drawable.raindrop, width / 60));
			parameters.add(new SpriteParameters(SpriteType.RAIN, true, Math.max(1, height / 60)));
			bitmaps.add(getSprite(context, R.drawable.bird, width / 6));
			parameters.add(new SpriteParameters(SpriteType.BIRD, false, Math.max(1, width / 120)));
			// The lists are replaced only after all three sprites are built, so a failure leaves
			// the earlier ones in place.
			sprites = bitmaps;
			spritesParameters = parameters;
			// Sounds load on the first call only; later calls for a new size rebuild just the
			// sprites.
			if (soundPool == null) {
				soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
				// Every resource in R.raw becomes a sound, indexed in the order getFields lists
				// them.
				Field[] fields = R.raw.class.getFields();
				soundsIDs = new int[fields.length];
				// getInt(null) reads the static resource id; each sound loads with priority 1.
				for (int i = 0; i < fields.length; i++)
					soundsIDs[i] = soundPool.load(context, fields[i].getInt(null), 1);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including reflection or decoding, is reported as false rather than
			// thrown.
			return false;
		}
	}

	private Bitmap getSprite(Context context, int id, int width) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		// Keeps the aspect ratio, with integer division: a 100x50 image at width 60 becomes 60x30.
		return Bitmap.createScaledBitmap(bitmap, width, width * bitmap.getHeight() / bitmap.getWidth(), true);
	}

	/**
	 * @return the named drawable scaled to width x height
	 */
	public Bitmap getBitmap(Context context, String drawableName, int width, int height) {
		// Looks the drawable up by name at run time in this package.
		int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), id), width, height, true);
	}

	/**
	 * @return the index-th overlay, in the order the overlay list shows them, scaled to width x height
	 */
	public Bitmap getOverlay(Context context, int index, int width, int height) {
		ArrayList<String> overlays = new ArrayList<String>();
		// Overlays are all drawables whose name contains "overlay", indexed in the order getFields
		// lists them.
		for (Field field : R.drawable.class.getFields())
			if (field.getName().contains("overlay"))
				overlays.add(field.getName());
		// index must be below the number of overlays, or get throws IndexOutOfBoundsException.
		return getBitmap(context, overlays.get(index), width, height);
	}
}
