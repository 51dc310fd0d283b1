package com.calvevia.amazingtulipslivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import promotion.PromotionServer;

/**
 * The app's start, with Robolectric as the host: shows the launcher screen and the wallpaper, and writes
 * both to target/launch. Run as mvn -B test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/** The host's part for the wallpaper: a surface backed by a Bitmap, shown or hidden. */
	static class Host {
		/**
		 * The engine draws onto this 480x800 bitmap, which is later written as wallpaper.png.
		 */
		final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		final LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
		/**
		 * Set by the host; the holder and isVisible read them.
		 */
		boolean sized;
		boolean visible;
		// As the system's, the holder gives no canvas until the surface has a size
		final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas") && sized ? new Canvas(bitmap) : null);
		// Created as onCreateEngine does; the host attaches it to the surface and tells its state
		final LiveWallpaperService.ImageEngine engine = service.new ImageEngine(service) {
			// Only lockCanvas answers. Any holder method with a primitive result would throw on
			// the null the proxy returns.
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return holder;
			}

			@Override
			public boolean isVisible() {
				return visible;
			}

			@Override
			public boolean isPreview() {
				// Not a preview, so the engine runs as the set wallpaper.
				return false;
			}
		};

		/** Creates, sizes and shows the engine in the system's order. */
		Host start() {
			// sized is set before onSurfaceChanged, so a draw made during it already gets a
			// canvas.
			engine.onCreate(holder);
			sized = true;
			engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, bitmap.getWidth(), bitmap.getHeight());
			show(true);
			return this;
		}

		void show(boolean shown) {
			visible = shown;
			engine.onVisibilityChanged(shown);
		}

		/** Runs frames of the draw loop, which posts itself again while shown. */
		Host frames(int count) {
			for (int i = 0; i < count; i++)
				shadowOf(Looper.getMainLooper()).runOneTask();
			return this;
		}
	}

	static void write(Bitmap bitmap, String name) throws IOException {
		File file = new File("target/launch", name);
		// Creates target/launch when missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file.getAbsolutePath());
	}

	@Test
	public void start() throws IOException {
		// Answers the app's promotion requests with this text and page until stopped.
		PromotionServer server = new PromotionServer("Spring promotion", "http://appmaker.example/resources/promotion/spring/");
		View window = Robolectric.setupActivity(MainActivity.class).getWindow().getDecorView();
		// Sized from the laid-out decor view, so the whole screen is captured.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		write(screen, "main.png");

		Host host = new Host().start().frames(30);
		write(host.bitmap, "wallpaper.png");
		// Hides first, so the draw loop stops posting before the surface and engine go away.
		host.show(false);
		host.engine.onSurfaceDestroyed(host.holder);
		host.engine.onDestroy();
		server.stop();
	}
}
