/*
 * Drives MainActivity through the package's launch intent and checks the shared SnowView from
 * Renderer for attachment and window type, and the shadow application for the started or stopped
 * SnowService. Each launch goes through launch(), which requires the activity to finish itself
 * during create and then idles the main looper so posted work has run before any assertion. The
 * second test sets Main.mContext, activates snow and marks the screen non-interactive before
 * launching, then launches again.
 */
package ru.gartavio.falling_snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launches MainActivity as the launcher does: the first launch shows the overlay and starts
 * SnowService, the second removes it and stops the service.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// MainActivity must call finish inside onCreate, so a launch leaves no activity on screen.
		assertTrue(Robolectric.buildActivity(MainActivity.class, intent).create().get().isFinishing());
		// Runs work queued on the main looper, so the overlay is attached or removed before the
		// caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchTurnsOverlayOnThenOff() {
		launch();
		SnowView view = Renderer.getSnowView();
		assertTrue(view.isAttachedToWindow());
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				((WindowManager.LayoutParams)view.getLayoutParams()).type);
		assertEquals(SnowService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The same launch now toggles the overlay off, so the view that was attached must be
		// detached.
		launch();
		assertFalse(view.isAttachedToWindow());
		assertEquals(SnowService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void overlayTurnedOnWhileScreenOffStartsPaused() {
		Main.mContext = app;
		// Snow running before the launch, so that only the launch itself can pause it.
		Renderer.getSnowView().setActive(true);
		shadowOf((PowerManager)app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

		launch();
		assertTrue(Renderer.getSnowView().isAttachedToWindow());
		// Although snow was active, a 400 ms frame drawn while the screen is off records nothing
		// on the canvas.
		assertEquals("", Frames.draw(400));

		// A further launch turns the overlay off again.
		launch();
	}
}
