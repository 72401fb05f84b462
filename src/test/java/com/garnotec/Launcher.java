/*
 * Plays the game in real time under Robolectric. Each 100 ms tick idles the main looper so posted
 * work runs. From tick 20 on, it taps each active enemy at its last drawn spot, one remaining tap
 * each, until taps run out or the game is over. The last frame is then drawn into a bitmap, and
 * ShadowCanvas's description and text history are printed.
 */
package com.garnotec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part: starts CameraActivity as the launcher would (-Dlevel=2 or 3 gives the extra
 * "Level"), plays the phone's surface and camera, runs the game for -Dseconds (3 unless given),
 * tapping -Dtaps enemies after the first two seconds, then prints what the overlay draws.
 * Run: mvn -q test -Dtest=Launcher -Dlevel=3
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void play() throws Exception {
		// Sends Log output, including the achievement and score lines, to standard output.
		ShadowLog.stream = System.out;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
		if (System.getProperty("level") != null) {
			intent.putExtra("Level", System.getProperty("level"));
		}
		CameraActivity a = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		a.surfaceCreated(a.mSurfaceHolder);
		// mCamera can be null after surfaceCreated, so the effect list is set only when a camera
		// was opened.
		if (a.mCamera != null) {
			Camera.Parameters p = a.mCamera.getParameters();
			p.set("effect-values", "none,solarize,posterize");
			a.mCamera.setParameters(p);
		}
		a.surfaceChanged(a.mSurfaceHolder, PixelFormat.RGBA_8888, 320, 470);
		int taps = Integer.getInteger("taps", 0);
		for (int tick = 0; tick < 10 * Integer.getInteger("seconds", 3); tick++) {
			// The overlay's timer is not cancelled here, so its ticks run on their own during the
			// real sleep, unlike in CameraActivityTest.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; tick >= 20 && taps > 0 && i < a.mDraw.enemies.length && !a.mDraw.gOver; i++) {
				if (a.mDraw.enemies[i].isActive()) {
					taps--;
					long now = SystemClock.uptimeMillis();
					float x = a.mDraw.enemies[i].screenPosX, y = a.mDraw.enemies[i].screenPosY;
					a.mDraw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
					// A down followed by an up, so both the kill and any release handling run.
					a.mDraw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
				}
			}
		}
		Canvas canvas = new Canvas(Bitmap.createBitmap(a.mDraw.getWidth(), a.mDraw.getHeight(), Bitmap.Config.ARGB_8888));
		a.mDraw.draw(canvas);
		ShadowCanvas frame = shadowOf(canvas);
		System.out.println("Frame:\n" + frame.getDescription());
		for (int i = 0; i < frame.getTextHistoryCount(); i++) {
			System.out.println("Text: " + frame.getDrawnTextEvent(i).text);
		}
	}
}
