package com.calvevia.amazingtulipslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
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

	private Launch.Host still() {
		prefs.edit().putBoolean("animationsEnabled", false).commit();
		return new Launch.Host().start().frames(3);
	}

	private static int pixel(Launch.Host host, int x, int y) {
		return host.bitmap.getPixel(x, y) | 0xff000000;
	}

	/** Runs frames until the pixel at x, y has the colour, and says whether it did. */
	private static boolean frameWith(Launch.Host host, int x, int y, int colour) {
		for (int i = 0; i < 20000 && pixel(host, x, y) != colour; i++)
			host.frames(1);
		return pixel(host, x, y) == colour;
	}

	private static void touch(Launch.Host host, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		host.engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void swipe(Launch.Host host, float fromX, float toX) {
		touch(host, MotionEvent.ACTION_DOWN, fromX, 100);
		touch(host, MotionEvent.ACTION_UP, toX, 100);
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
		for (int transition = 1; transition <= 3; transition++) {
			prefs.edit().putString("transition", String.valueOf(transition)).putString("period", "0").commit();
			Launch.Host host = still();
			int x = enters[transition - 1];
			int before = pixel(host, x, 400);
			for (int i = 0; i < 20000 && pixel(host, x, 400) == before; i++)
				host.frames(1);
			if (transition == 1) {
				assertNotEquals(before, pixel(host, x, 400));
				assertNotEquals(WHITE, pixel(host, x, 400));
				assertTrue(frameWith(host, x, 400, WHITE));
			} else {
				assertEquals(BLUE, pixel(host, x, 400));
				assertEquals(YELLOW, pixel(host, 479 - x, 400));
				assertTrue(frameWith(host, 479 - x, 400, BLUE));
			}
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
}
