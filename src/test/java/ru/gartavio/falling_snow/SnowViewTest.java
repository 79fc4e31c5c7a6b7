package ru.gartavio.falling_snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnowViewTest {
	private List<?> flakes;

	@Before
	public void activateSnow() throws Exception {
		Main.mContext = RuntimeEnvironment.getApplication();
		Renderer.getSnowView().setActive(true);
		// mFlakes is static and read as the live list, so its size shows the flakes each frame
		// adds.
		Field field = SnowView.class.getDeclaredField("mFlakes");
		field.setAccessible(true);
		flakes = (List<?>)field.get(null);
	}

	@After
	public void pauseSnow() {
		Renderer.getSnowView().setActive(false);
	}

	@Test
	public void framesAddFlakesMoveThemIntoViewAndDrawCorners() {
		String frame = Frames.draw(400);
		// The corner overlay (192 px scaled by density/3) at the left edge, then mirrored at the right.
		assertTrue(frame, frame.startsWith("Bitmap scaled to 64 x 64 with filter true\n"
				+ "Bitmap scaled to 64 x 64 with filter true at (" + Frames.WIDTH + ",0)"));

		// Each 400 ms frame adds exactly one flake, while a 100 ms frame adds none.
		for (int i = 0; i < 20; i++) {
			int before = flakes.size();
			Frames.draw(400);
			assertEquals(before + 1, flakes.size());
		}
		int before = flakes.size();
		Frames.draw(100);
		assertEquals(before, flakes.size());

		// Flakes start 200 px above the top and are drawn (48 px scaled by density/3) once in view.
		assertTrue(Frames.draw(8000).contains("Bitmap scaled to 16 x 16"));

		// Once paused, a frame draws nothing, corners included.
		Renderer.getSnowView().setActive(false);
		assertEquals("", Frames.draw(400));
	}
}
