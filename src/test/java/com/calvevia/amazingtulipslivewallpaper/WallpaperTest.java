/*
 * Robolectric tests that check the live wallpaper by driving its engine through a Launch.Host and
 * reading pixels from the bitmap it draws into. Each test first writes the settings it needs with
 * commit, so they are stored before the host starts or the next touch arrives. The test then
 * advances frames and compares pixel colours, or sends MotionEvents straight to the engine's
 * onTouchEvent. Sound playbacks are read from the shadow SoundPool, started activities from the
 * shadow application, and sprite state through reflection.
 */
package com.calvevia.amazingtulipslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	// The placeholders' colours: the first and second portrait backgrounds, the second landscape one
	private static final int RED = Color.rgb(230, 40, 60);
	private static final int YELLOW = Color.rgb(250, 225, 120);
	private static final int WHITE = Color.rgb(250, 250, 250);
	private static final int BLUE = Color.rgb(40, 110, 200);
	private static final int PURPLE = Color.rgb(120, 50, 150);

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Turns animations off and then starts a host with three frames drawn, so the image tests see
	 * a frame that is already settled.
	 */
	private Launch.Host still() {
		prefs.edit().putBoolean("animationsEnabled", false).commit();
		return new Launch.Host().start().frames(3);
	}

	private static int pixel(Launch.Host host, int x, int y) {
		// Setting the alpha byte makes the read pixel opaque, so it can be compared with Color.rgb
		// values, which are always opaque: a read value of 0x00E6283C becomes 0xFFE6283C, which
		// equals RED.
		return host.bitmap.getPixel(x, y) | 0xff000000;
	}

	/** Runs frames until the pixel at x, y has the colour, and says whether it did. */
	private static boolean frameWith(Launch.Host host, int x, int y, int colour) {
		// The 20000-frame cap makes a colour that never appears fail the assertion instead of
		// hanging the test.
		for (int i = 0; i < 20000 && pixel(host, x, y) != colour; i++)
			host.frames(1);
		return pixel(host, x, y) == colour;
	}

	private static void touch(Launch.Host host, long time, int action, float x, float y) {
		host.engine.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	private static void swipe(Launch.Host host, float fromX, float toX) {
		touch(host, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, fromX, 100);
		touch(host, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, 100);
	}

	/** Runs what is queued, and says whether the draw loop has stopped posting itself. */
	private static boolean stopped(Launch.Host host) {
		// An idle main looper means no frame is queued, so the draw loop has stopped posting
		// itself; the 100-frame cap keeps a running loop from blocking the test.
		for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++)
			host.frames(1);
		return shadowOf(Looper.getMainLooper()).isIdle();
	}

	@Test
	public void frameDrawsBackgroundOverlayAndSprites() {
		prefs.edit().putString("listOverlay", "0").putInt("seekBar1", 0).putBoolean("seekBarEnabled2", false).commit();
		Launch.Host host = new Launch.Host().start().frames(30);
		assertEquals(RED, pixel(host, 240, 400));
		assertEquals(Color.rgb(20, 120, 30), pixel(host, 240, 790));
		boolean bird = false;
		for (int x = 0; x < 480; x++)
			bird |= pixel(host, x, 170) == Color.rgb(20, 20, 20);
		assertTrue(bird);
	}

	@Test
	public void imagesChangeWithTheChosenTransition() {
		// The fade blends at the centre; slide right brings the next image in from the right, slide left from the left
		int[] enters = { 240, 479, 0 };
		// Transitions 1 to 3 map to enters[0..2]. Period "0" makes the image change come without
		// any wait.
		for (int transition = 1; transition <= 3; transition++) {
			prefs.edit().putString("transition", String.valueOf(transition)).putString("period", "0").commit();
			Launch.Host host = still();
			int x = enters[transition - 1];
			int before = pixel(host, x, 400);
			// Waits for the first frame where the watched column changes, which is the moment the
			// transition starts.
			for (int i = 0; i < 20000 && pixel(host, x, 400) == before; i++)
				host.frames(1);
			if (transition == 1) {
				assertNotEquals(before, pixel(host, x, 400));
				assertNotEquals(WHITE, pixel(host, x, 400));
				assertTrue(frameWith(host, x, 400, WHITE));
			} else {
				assertEquals(BLUE, pixel(host, x, 400));
				// 479 - x is the opposite edge: when x is 479, this reads column 0, which should
				// still show the old yellow image while blue comes in.
				assertEquals(YELLOW, pixel(host, 479 - x, 400));
				assertTrue(frameWith(host, 479 - x, 400, BLUE));
			}
			// Hides this host before the next loop pass, so only the new host's frames run after
			// that.
			host.show(false);
		}
	}

	@Test
	public void swipesMoveToTheNextAndPreviousImage() {
		prefs.edit().putString("period", "60").commit();
		Launch.Host host = still();
		swipe(host, 400, 100);
		assertTrue(frameWith(host, 0, 400, BLUE));
		swipe(host, 100, 400);
		assertTrue(frameWith(host, 479, 400, YELLOW));
		assertEquals(RED, pixel(host, 240, 400));
	}

	@Test
	public void lifeCyclePicksTheImagesForTheSurfaceReloadsSettingsAndStopsTheLoop() {
		Launch.Host host = still();
		// Switches to an 800 by 480 landscape surface, so the engine has to pick the image set for
		// that size.
		host.engine.onSurfaceChanged(host.holder, PixelFormat.RGBA_8888, 800, 480);
		host.frames(3);
		assertEquals(Color.rgb(240, 120, 20), pixel(host, 400, 240));
		host.show(false);
		assertTrue(stopped(host));

		// A fixed background chosen meanwhile shows, and stays after the period
		prefs.edit().putString("listBackground", "1").putString("period", "0").commit();
		host.show(true);
		host.frames(500);
		assertEquals(PURPLE, pixel(host, 100, 240));
		host.engine.onSurfaceDestroyed(host.holder);
		assertTrue(stopped(host));
	}

	@Test
	public void centreTapPlaysASoundAtTheSetVolumeWhenSoundsAreOn() {
		Launch.Host host = still();
		ShadowSoundPool sounds = shadowOf(Resources.getAnInstance().soundPool);
		sounds.clearPlayed();
		// The first touch is in the corner, so it must play nothing; the size check below allows
		// exactly one playback, from the centre tap.
		touch(host, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10);
		touch(host, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 240, 400);
		List<ShadowSoundPool.Playback> played = new ArrayList<ShadowSoundPool.Playback>(sounds.getResourcePlaybacks(R.raw.tone1));
		played.addAll(sounds.getResourcePlaybacks(R.raw.tone2));
		assertEquals(1, played.size());
		AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
		// 50 / 10 is integer division and gives 5, which is then scaled by the stream's maximum
		// volume over 100: a maximum of 7 would give 0.35.
		assertEquals(50 / 10 * audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) / 100f, played.get(0).leftVolume, 0.001);

		sounds.clearPlayed();
		prefs.edit().putBoolean("soundsEnabled", false).commit();
		touch(host, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 240, 400);
		assertFalse(sounds.wasResourcePlayed(R.raw.tone1) || sounds.wasResourcePlayed(R.raw.tone2));
	}

	@Test
	public void touchPushesButterfliesAndNotRain() {
		prefs.edit().putBoolean("soundsEnabled", false).commit();
		Launch.Host host = new Launch.Host().start().frames(3);
		List<Sprite> sprites = ReflectionHelpers.getField(host.engine, "sprites");
		int[] before = new int[sprites.size()];
		for (int i = 0; i < before.length; i++)
			before[i] = sprites.get(i).getYPosition();
		// From the bottom right corner the reach takes in every sprite whose centre is below 159
		touch(host, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 479, 799);
		host.frames(3);
		int pushed = 0;
		for (int i = 0; i < before.length; i++) {
			Sprite sprite = sprites.get(i);
			// tempCounter greater than 0 marks a sprite that the touch pushed; a sprite outside
			// the reach, or rain, must stay at 0.
			int counter = ReflectionHelpers.getField(sprite, "tempCounter");
			if (sprite.getSpriteType() == SpriteType.BUTTERFLY && before[i] + sprite.getHeight() / 2 > 159) {
				assertTrue(counter > 0 && sprite.getYPosition() < before[i]);
				pushed++;
			} else
				assertEquals(0, counter);
		}
		// Makes sure at least one butterfly fell inside the reach, so the loop above really tested
		// the push.
		assertTrue(pushed > 0);
	}

	@Test
	public void doubleTapOpensSettingsWhenTurnedOn() {
		Launch.Host host = still();
		for (boolean on : new boolean[] { false, true }) {
			prefs.edit().putBoolean("double_tap", on).commit();
			// The second pass starts 1000 ms later, so its taps can't pair with the taps from the
			// first pass as a double tap.
			long time = SystemClock.uptimeMillis() + (on ? 1000 : 0);
			touch(host, time, MotionEvent.ACTION_DOWN, 100, 100);
			touch(host, time + 50, MotionEvent.ACTION_UP, 100, 100);
			// The second down comes 150 ms after the first, which makes these two taps a double
			// tap.
			touch(host, time + 150, MotionEvent.ACTION_DOWN, 100, 100);
			touch(host, time + 200, MotionEvent.ACTION_UP, 100, 100);
			Intent started = shadowOf(app).getNextStartedActivity();
			if (on)
				assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
			else
				assertNull(started);
		}
	}
}
