package ru.gartavio.falling_snow;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;

import java.time.Duration;

import org.robolectric.shadows.ShadowSystemClock;

/** Draws one frame of the shared SnowView and tells what Robolectric's canvas recorded. */
final class Frames {
	static final int WIDTH = 480;
	/** Tall enough that no flake falls out of it while a test runs. */
	private static final int HEIGHT = 4000;
	/**
	 * Robolectric sets the clock back for each test, but SnowView keeps its frame times in static
	 * fields that outlive a test, so frames are drawn on a clock that, like a device's, only goes on.
	 */
	private static long clock;

	/** Moves the clock on by the given milliseconds, then draws a frame on a new canvas. */
	static String draw(long millis) {
		// The clock only moves forward: with 5000 saved and Robolectric reset to 100, draw(400)
		// sets it to 5400, not 500.
		clock = Math.max(clock, SystemClock.elapsedRealtime()) + millis;
		// Robolectric's clock is moved up to match, always by at least the given milliseconds.
		ShadowSystemClock.advanceBy(Duration.ofMillis(clock - SystemClock.elapsedRealtime()));
		Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
		// The blank canvas's description is taken first, so only what the view draws is returned;
		// an empty string means nothing was drawn.
		String blank = shadowOf(canvas).getDescription();
		Renderer.getSnowView().dispatchDraw(canvas);
		return shadowOf(canvas).getDescription().substring(blank.length()).trim();
	}
}
