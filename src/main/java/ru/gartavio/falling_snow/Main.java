/*
 * Shows or hides a full-width translucent system overlay that holds the shared SnowView, and
 * starts or stops SnowService along with it. The state lives in static fields: mActive records
 * whether the overlay is up, and mContext is stored on each toggle because Renderer inflates the
 * view from it. toggleOverlay must set mContext before createOverlay runs, since both window
 * creation and first-time inflation read it.
 */
package ru.gartavio.falling_snow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.WindowManager;

public class Main {
	public static Context mContext;
	private static boolean mActive;
	
	private static void createOverlay() {
		// These flags leave focus and touches outside the window to the windows beneath, and let
		// the window extend past the screen bounds.
		int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		
		flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | 
				 WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
				 WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				 WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		
		int height = mContext.getResources().getDisplayMetrics().heightPixels;
		
		// On Honeycomb and later the window is 256 pixels taller than the display, which
		// LAYOUT_NO_LIMITS permits.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			height += 256;
		
		WindowManager manager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT, 
						height,
						WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
						flags,
						PixelFormat.TRANSLUCENT);
		
		// Anchored at the top-left, so any extra height hangs below the bottom edge.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		
		manager.addView(Renderer.getSnowView(), params);
	}
	
	private static void destroyOverlay() {
		WindowManager manager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		
		// Removes the same cached view that createOverlay added, so the overlay must currently be
		// attached.
		manager.removeView(Renderer.getSnowView());
	}
	
	public static void toggleOverlay(Context context) {
		mContext = context;
		
		if (!mActive) {
			createOverlay();
			
			context.startService(new Intent(context, SnowService.class));
			
			PowerManager manager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
			
			// Snow animates only if the screen is on now; the service's receiver follows later
			// screen changes.
			Renderer.getSnowView().setActive(manager.isScreenOn());
			
			mActive = true;
		} else {
			destroyOverlay();
			Renderer.getSnowView().setActive(false);
			
			context.stopService(new Intent(context, SnowService.class));
			
			mActive = false;
		}
	}
}
