/*
 * Draws a looping snowfall: each dispatchDraw while active measures elapsed time, may spawn a
 * flake, drifts the wind, draws fading corner overlays, then advances, removes and draws each
 * flake and reposts itself 30 ms later. Nearly all state is static and shared with the inner
 * SnowFlake objects, which read the canvas size, the frame delta and the bitmaps. setActive(false)
 * stops the loop by making dispatchDraw skip its repost; setActive(true) resets the frame clock
 * and invalidates to restart it. Flakes spin and sway through a sine-driven horizontal scale, and
 * now and then one sticks in place and fades out.
 */
package ru.gartavio.falling_snow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SnowView extends View {
	private static List<SnowFlake> mFlakes = new ArrayList<SnowFlake>();
	private static List<Bitmap> mFlakeTypes = new ArrayList<Bitmap>();
	private static Bitmap mSnowFlakeHotspot;
	private static Paint mCornerOverlaysPaint;
	private static Bitmap mCornerOverlay;
	private static int PARTICLES_MAX_COUNT = 1000;
	/**
	 * Minimum milliseconds between spawns, so at most about three flakes appear per second.
	 */
	private static long GENERATE_DELAY = 350;
	private static long mLastDrawTime;
	private static long mLastGenerateTime;
	private static Random mRandom = new Random(System.currentTimeMillis());
	private static int mWidth;
	private static int mHeight;
	private static boolean mActive = true;
	/**
	 * Corner overlay opacity, ramping from 0 up to a cap of 0.6.
	 */
	private static float mCornerOverlaysAlpha = 0;
	private static float mCornerOverlaysAlphaSpeed = 0.01f;
	
	/**
	 * Seconds since the previous frame; frames 30 ms apart give 0.03, and the first frame after a
	 * reset uses 0.1.
	 */
	private static void calculateFramesDelta() {
		long cTime = SystemClock.elapsedRealtime();
		
		if (mLastDrawTime != 0)
			mFramesDelta = (cTime - mLastDrawTime)/1000f;
		else
			mFramesDelta = 0.1f;
		
		mLastDrawTime = cTime;
	}
	
	/**
	 * Seconds per frame; every motion rate is multiplied by it, so speeds are per second.
	 */
	public static float mFramesDelta;
	private float mWind;
	private float mWindChangeTime;
	private float mWindValue;
	
	/**
	 * Every 10 s it picks a new target wind in [-50, 50) and moves mWind toward it at 10 units per
	 * second, so going from 0 to 30 takes about 3 s.
	 */
	private void computeWind() {
		long time = SystemClock.elapsedRealtime();
		
		if (time - mWindChangeTime > 10000f) {
			mWindValue = -50 + mRandom.nextFloat()*100f;
			mWindChangeTime = time;
		}
		
		if (mWind < mWindValue)
			mWind += mFramesDelta*10f;
		
		if (mWind > mWindValue)
			mWind -= mFramesDelta*10f;
	}
	
	private static void drawCorners(Canvas canvas) {
		// Alpha is applied before it grows; at 0.01 per second it reaches the 0.6 cap after about
		// 60 s.
		mCornerOverlaysPaint.setAlpha((int)(255f*mCornerOverlaysAlpha));
		
		if (mCornerOverlaysAlpha > 0.6f)
			mCornerOverlaysAlpha = 0.6f;
		else
			mCornerOverlaysAlpha += mCornerOverlaysAlphaSpeed*mFramesDelta;
		
		canvas.drawBitmap(mCornerOverlay, 0, 0, mCornerOverlaysPaint);
		
		// The second copy is flipped horizontally about the right edge, so drawing at 0,0 lands in
		// the right corner.
		canvas.save();
		canvas.translate(mWidth, 0);
		canvas.scale(-1, 1);
		
		canvas.drawBitmap(mCornerOverlay, 0, 0, mCornerOverlaysPaint);
		
		canvas.restore();
	}
	
	/**
	 * Field initializers read mWidth and mFlakeTypes, so mWidth must be positive for nextInt;
	 * flakes are only spawned from dispatchDraw after it is set.
	 */
	private class SnowFlake {
		private Bitmap mFlake = mFlakeTypes.get(mRandom.nextInt(mFlakeTypes.size()));
		private int mFlakeHalfWidth = mFlake.getWidth()/2;
		private int mFlakeHalfHeight = mFlake.getHeight()/2;
		private float mAlpha;
		private Paint mPaint = new Paint();
		private float mScale = 0.3f + 0.5f*mRandom.nextFloat();
		private float mSideScale;
		private float mSideScaleSpeed = 10f + 5f*mRandom.nextFloat();
		private float mSelfTimer;
		private boolean mDrawHotspot;
		/**
		 * The spawn x spans -width/2 to 1.5*width, which is -540 to 1619 for width 1080.
		 */
		private float mX = -mWidth/2 + mRandom.nextInt(mWidth*2);
		private float mY = -200f;
		private float mRotate = mRandom.nextInt(360);
		/**
		 * Spin in degrees per second, from -90 to 90.
		 */
		private float mRotateSpeed = -90f + 180f * mRandom.nextFloat();
		private boolean mDestroyed;
		/**
		 * Peak opacity, 0.3 to 1.0; when a flake sticks, this value fades away.
		 */
		private float mProcAlpha = 0.3f + 0.7f*mRandom.nextFloat();
		private boolean mAttached;
		
		private void computeFrame() {
			if (mDestroyed)
				return;
			
			mSelfTimer += 1f*mFramesDelta;

			if (!mAttached) {
				
				mX += mWind*mScale*mFramesDelta;
				// Fall and drift scale with mScale, so a flake at scale 0.5 falls 50 px/s.
				mY += 100f*mScale*mFramesDelta;
				mRotate += mRotateSpeed*mFramesDelta;
			
				// A period of 360/mSideScaleSpeed seconds, 24 to 36 s; used as the horizontal
				// scale, it turns the flake edge-on and back.
				mSideScale = 1f*(float)Math.sin(mSelfTimer*mSideScaleSpeed*Math.PI/180);
				
				// A large, bright, on-screen flake near full width has a 1-in-400 chance per frame
				// of sticking.
				if (Math.abs(mSideScale) > 0.9f && mScale > 0.5f && mAlpha > 0.6f && mY > 0) {
					if (mRandom.nextInt(400) == 5)
						mAttached = true;
				}
				
				if (mRotate > 360f)
					mRotate -= 360f;
				
				// Removed 200 px below the bottom, matching the spawn margin above the top.
				if (mY > mHeight + 200)
					mDestroyed = true;
				
				mAlpha = mProcAlpha;
				
				// At its widest, within 0.0005 of full width, the flake shows the hotspot bitmap
				// and halves its own alpha.
				if (1f - Math.abs(mSideScale) < 0.0005) {
					mDrawHotspot = true;
					mAlpha /= 2;
				} else
					mDrawHotspot = false;
			} else {
				mDrawHotspot = false;
				
				// A stuck flake fades by 0.05 per second, so one at 0.8 disappears in 16 s.
				mProcAlpha -= 0.05f*mFramesDelta;
				
				if (mProcAlpha < 0)
					mDestroyed = true;
				
				mAlpha = mProcAlpha;
			}
			
			
		}

		private void draw(Canvas canvas) {
			if (mDestroyed)
				return;
			
			// Culling uses the unscaled half-size of the bitmap.
			if (mX + mFlakeHalfWidth < 0 || mY + mFlakeHalfHeight < 0)
				return;
			
			if (mX - mFlakeHalfWidth > mWidth || mY - mFlakeHalfHeight > mHeight)
				return;
			
			// Translate, then rotate, then scale, so the bitmap drawn centered on the origin turns
			// and stretches about the flake's center; the caller restores the canvas.
			canvas.translate(mX, mY);
			canvas.rotate(mRotate);
			canvas.scale(mScale*mSideScale, mScale);
			
			mPaint.setAlpha((int)(mAlpha*255f));
			canvas.drawBitmap(mFlake, -mFlakeHalfWidth, -mFlakeHalfHeight, mPaint);
			
			if (mDrawHotspot)
				canvas.drawBitmap(mSnowFlakeHotspot, -mSnowFlakeHotspot.getWidth()/2, -mSnowFlakeHotspot.getHeight()/2, null);
		}
	}
	
	private void generateFlake() {
		long ctime = SystemClock.elapsedRealtime();
		
		// The spawn timer resets even when the cap blocks a new flake.
		if (ctime - mLastGenerateTime > GENERATE_DELAY) {
			if (mFlakes.size() < PARTICLES_MAX_COUNT) {
				mFlakes.add(new SnowFlake());
			}
			
			mLastGenerateTime = ctime;
		}
	}
	
	public SnowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The bitmaps go into static fields shared by every instance; Renderer creates one.
		mFlakeTypes.add(getBitmap(R.drawable.snowflake_1));
		mFlakeTypes.add(getBitmap(R.drawable.snowflake_2));
		mFlakeTypes.add(getBitmap(R.drawable.snowflake_3));
		mFlakeTypes.add(getBitmap(R.drawable.snowflake_4));
		mFlakeTypes.add(getBitmap(R.drawable.snowflake_5));
		mFlakeTypes.add(getBitmap(R.drawable.snowflake_6));
		
		mSnowFlakeHotspot = getBitmap(R.drawable.snowflake_hotspot);
		
		mCornerOverlay = getBitmap(R.drawable.corner_overlay);
		mCornerOverlaysPaint = new Paint();
	}
	
	private Bitmap getBitmap(int res) {
		InputStream stream = getContext().getResources().openRawResource(res);
		Bitmap bmp = BitmapFactory.decodeStream(stream);
		
		try {
			stream.close();
		} catch (IOException e) {
		}
		
		// Assets are sized for density 3, so at density 2 a 90 px bitmap becomes 60 px.
		float scale = getContext().getResources().getDisplayMetrics().density/3f;
		
		return Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*scale), (int)(bmp.getHeight()*scale), true);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// Read again every frame because spawning and culling depend on the canvas size.
		mWidth = canvas.getWidth();
		mHeight = canvas.getHeight();
		
		if (mActive) {
			calculateFramesDelta();
			generateFlake();
			computeWind();
			
			drawCorners(canvas);
			
			int count = mFlakes.size();
				
			for (int i = 0; i < count; i++) {
				SnowFlake f = mFlakes.get(i);
				
				f.computeFrame();
					
				if (f.mDestroyed) {
					// After a removal, both count and i step back so the flake shifted into slot i
					// is not skipped; draw then returns at once for the removed flake.
					count--;
					mFlakes.remove(i--);
				}
				
				// Saving and restoring keeps one flake's transform from piling onto the next.
				int c = canvas.save();
				
				f.draw(canvas);
					
				canvas.restoreToCount(c);
			}
			
			// Schedules the next frame; while inactive nothing is posted, so the loop stops.
			postInvalidateDelayed(30);
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("SnowView", "onTouchEvent()");
		// Does not consume the touch.
		return false;
	}

	public void setActive(boolean active) {
		// Repeated screen-on broadcasts are ignored, so the loop is never started twice.
		if (mActive == active)
			return;
		
		mActive = active;
		
		if (active) {
			// Resets the frame clock so the first frame after a pause uses 0.1 s instead of the
			// whole pause, which would fling flakes far.
			mLastDrawTime = 0;
			invalidate();
			Log.e("SnowService", "Snow activated");
		} else
			Log.e("SnowService", "Snow deactivated");
	}
}
