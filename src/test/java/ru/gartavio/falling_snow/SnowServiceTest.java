/*
 * Builds and creates SnowService before each test with Main.mContext set to the test application,
 * and pauses the shared SnowView after each one. One test reads the foreground notification's id,
 * icon and texts, turns the overlay on with Main.toggleOverlay, then follows the notification's
 * content intent into MainActivity, which must turn the overlay off. The other sends screen-off
 * and screen-on broadcasts and checks whether frames draw snow, and that destroying the service
 * leaves no receiver for the screen-on action.
 */
package ru.gartavio.falling_snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SnowServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<SnowService> service;

	@Before
	public void createService() {
		Main.mContext = app;
		service = Robolectric.buildService(SnowService.class).create();
	}

	@After
	public void pauseSnow() {
		// SnowView keeps its state in static fields that outlive a test, so snow left active here
		// would carry into the next test.
		Renderer.getSnowView().setActive(false);
	}

	@Test
	public void notificationKeepsServiceInForegroundAndTurnsOverlayOff() throws Exception {
		assertEquals(5, shadowOf(service.get()).getLastForegroundNotificationId());
		Notification n = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		assertEquals("Снегопад активирован.", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Нажмите для остановки.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Main.toggleOverlay(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Renderer.getSnowView().isAttachedToWindow());

		// Sending the pending intent only records the activity start on the shadow application, so
		// the test builds MainActivity from the recorded intent itself.
		n.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, opened).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Renderer.getSnowView().isAttachedToWindow());
		service.destroy();
	}

	@Test
	public void screenBroadcastsPauseAndResumeSnowUntilDestroyed() {
		Renderer.getSnowView().setActive(true);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// With the screen off, a 400 ms frame draws nothing even though snow was made active.
		assertEquals("", Frames.draw(400));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		// After the screen turns on again, the same frame length draws flake or corner bitmaps.
		assertTrue(Frames.draw(400).contains("Bitmap"));

		service.destroy();
		// Destroy must unregister the screen receiver, leaving no match for the screen-on intent.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());
	}
}
