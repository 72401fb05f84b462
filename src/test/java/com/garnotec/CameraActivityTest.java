/*
 * Robolectric tests that drive CameraActivity and its DrawOnTop overlay by hand. start() builds
 * the activity from an intent, cancels the overlay's timer and rewinds every enemy's countdown.
 * Each test then steps the game itself: updateEn().run() advances one tick, touch() sends taps,
 * and drawTexts() renders a frame and collects the strings drawn. The in-memory Games sets and
 * maps are static, so they are cleared before every test; otherwise they would carry over from
 * earlier tests.
 */
package com.garnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	private CameraActivity a;
	private CameraActivity.DrawOnTop d;
	private Sensor orientation;

	@Before
	public void clearGames() {
		Games.Achievements.unlocked.clear();
		Games.Achievements.steps.clear();
		Games.Leaderboards.best.clear();
	}

	/** Starts the game as the launcher does, with the timer thread stopped and no time gone by. */
	private void start(String level, boolean sensor) {
		// Sensori looks the sensor up in its constructor, so the sensor must be added before the
		// activity is built.
		if (sensor) {
			orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
			shadowOf(sensorManager()).addSensor(orientation);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
		if (level != null) {
			intent.putExtra("Level", level);
		}
		a = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		d = a.mDraw;
		// With the timer cancelled, updateEn runs only when a test calls it, so ticks can be
		// counted exactly.
		d.t.cancel();
		// Undoes any countdown that ran during setup. Later checks, such as StartTimer - 0.2 after
		// one tick, count from StartTimer exactly.
		for (Enemy en : d.enemies) {
			en.timer = en.StartTimer;
		}
	}

	private SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private void touch(int action, float x, float y) {
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private List<String> drawTexts() {
		// The bitmap matches the view's size. draw() runs onDraw, which also updates each enemy's
		// screenPosX and screenPosY, so several tests call it only for that side effect.
		Canvas canvas = new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888));
		d.draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			texts.add(shadow.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	private Vibrator vibrator() {
		return (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void startSizesTheGameOnLevelAndSensor() {
		start(null, false);
		assertEquals(5, d.enemies.length);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNotSame(null, a.findViewById(R.id.surface_camera));
		start("3", false);
		assertEquals(15, d.enemies.length);
		// Adding the orientation sensor alone raises the enemy count from 5 to 10.
		start(null, true);
		assertEquals(10, d.enemies.length);
	}

	@Test
	public void cameraRunsInPortraitAndIsReleased() {
		start("3", false);
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		a.surfaceCreated(a.mSurfaceHolder);
		Camera camera = a.mCamera;
		assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		a.surfaceChanged(a.mSurfaceHolder, PixelFormat.RGBA_8888, 320, 470);
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Parameters p = camera.getParameters();
		// effect-values lists the colour effects the camera offers. The second surfaceChanged,
		// with solarize now on offer at level 3, is expected to pick it and to rotate the display
		// 90 degrees for portrait.
		p.set("effect-values", "none,solarize,posterize");
		camera.setParameters(p);
		a.surfaceChanged(a.mSurfaceHolder, PixelFormat.RGBA_8888, 320, 470);
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(Camera.Parameters.EFFECT_SOLARIZE, camera.getParameters().getColorEffect());
		// Destroying the surface is expected to release the camera and drop the reference.
		a.surfaceDestroyed(a.mSurfaceHolder);
		assertTrue(shadowOf(camera).isReleased());
		assertNull(a.mCamera);
	}

	@Test
	public void sensorReadingMovesEnemies() {
		start(null, true);
		Enemy en = d.enemies[0];
		// The first frame records the screen position while dir is still all zero.
		drawTexts();
		float before = en.screenPosX;
		shadowOf(sensorManager()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{10, 20, 30}).build());
		assertEquals(20, d.dir[1], 0);
		assertEquals(30, d.dir[2], 0);
		drawTexts();
		// An azimuth of 10 moves x by 90 pixels, and the expected y takes off 20 * 9 = 180 for the
		// pitch, so both axes scale by 9 pixels per degree.
		assertEquals(before - 90, en.screenPosX, 0.01);
		assertEquals(-en.position[1] * 9 - 180 + 120, en.screenPosY, 0.01);
	}

	@Test
	public void expiredTimersCostLifeAndEndTheGame() {
		start(null, false);
		Enemy en = d.enemies[0];
		// 0.1 is less than one tick's 0.2 decrement, so the next run() expires this enemy.
		en.timer = 0.1f;
		d.bonus = 3;
		d.new updateEn().run();
		// The expiry is expected to cost 10 life, reset the combo bonus from 3 to 1, set hit, swap
		// in a fresh active enemy and buzz for 50 ms.
		assertEquals(90, d.life);
		assertEquals(1, d.bonus);
		assertTrue(d.hit);
		assertNotSame(en, d.enemies[0]);
		assertTrue(d.enemies[0].isActive());
		assertEquals(50, shadowOf(vibrator()).getMilliseconds());
		// With only 10 life, one more expiry ends the game and plays a vibration pattern whose
		// sixth entry is 1300 ms.
		d.life = 10;
		d.enemies[1].timer = 0.1f;
		d.new updateEn().run();
		assertTrue(d.gOver);
		assertEquals(1300, shadowOf(vibrator()).getPattern()[5]);
	}

	@Test
	public void tapKillsAGrownEnemyAndScores() {
		start("2", false);
		Enemy en = d.enemies[0];
		// Setting the timer 10 below StartTimer ages the enemy, so a tap on it counts as a kill.
		en.timer = en.StartTimer - 10;
		en.speciale = true;
		d.bonus = 3;
		d.life = 50;
		// A tap 50 px right of and 50 px above the drawn spot still hits. The special enemy adds
		// 10 life (50 to 60) along with the kill, the combo step to 4 and 3 points.
		touch(MotionEvent.ACTION_DOWN, en.screenPosX + 50, en.screenPosY - 50);
		assertEquals(1, d.killed);
		assertEquals(4, d.bonus);
		assertEquals(3, d.punti);
		assertEquals(60, d.life);
		assertEquals(5, d.splat[0]);
		assertNotSame(en, d.enemies[0]);
		// The replacement has just been made, so even a tap 1 px from it is expected not to kill.
		touch(MotionEvent.ACTION_DOWN, d.enemies[0].screenPosX + 1, d.enemies[0].screenPosY);
		assertEquals(1, d.killed);
	}

	@Test
	public void radarDrainsEnergyWhileHeld() throws Exception {
		start(null, false);
		// Moves enemy 0 off screen, so the tap at the bottom centre can't land on it.
		d.enemies[0].screenPosX = -100;
		touch(MotionEvent.ACTION_DOWN, d.getWidth() / 2f, d.getHeight() - 20);
		assertTrue(d.radarOn);
		drawTexts();
		// One frame with the radar held takes 1 energy from 100.
		assertEquals(99, d.energy);
		touch(MotionEvent.ACTION_UP, d.getWidth() / 2f, d.getHeight() - 20);
		assertFalse(d.radarOn);
		// The 20 ms wait lets time pass before the next frame, which is expected to bring energy
		// back to 100 now that the radar is off.
		Thread.sleep(20);
		drawTexts();
		assertEquals(100, d.energy);
	}

	@Test
	public void hudShowsScoreAndGameOver() {
		start(null, false);
		d.killed = 2;
		d.punti = 3;
		List<String> texts = drawTexts();
		assertTrue(texts.contains("Killed: 2 -  3 Points"));
		assertTrue(texts.contains("Combo: 0X"));
		// A camera is needed so that the game-over frame can switch its colour effect. Only
		// posterize is offered, and that frame draws nothing but the totals line.
		a.surfaceCreated(a.mSurfaceHolder);
		Camera.Parameters p = a.mCamera.getParameters();
		p.set("effect-values", "none,posterize");
		a.mCamera.setParameters(p);
		d.gOver = true;
		assertEquals(List.of("TOT Killed: 2 POINTS: 3"), drawTexts());
		assertEquals(Camera.Parameters.EFFECT_POSTERIZE, a.mCamera.getParameters().getColorEffect());
	}

	@Test
	public void pauseFreezesTimersAndResumeRestartsTheSensor() {
		start(null, true);
		// Idling the main looper runs the posted onConnected, so Play Games calls can go through.
		shadowOf(Looper.getMainLooper()).idle();
		a.onPause();
		// onPause is expected to unregister the sensor and freeze the countdowns: a tick during
		// pause leaves the timer at StartTimer.
		assertFalse(shadowOf(sensorManager()).hasListener(a.sens));
		d.new updateEn().run();
		assertEquals(d.enemies[0].StartTimer, d.enemies[0].timer, 0);
		a.onResume();
		assertTrue(shadowOf(sensorManager()).hasListener(a.sens, orientation));
		d.new updateEn().run();
		assertEquals(d.enemies[0].StartTimer - 0.2f, d.enemies[0].timer, 0.001);
		// A destroyed activity cancels the overlay's java.util.Timer, and scheduling on a
		// cancelled Timer throws IllegalStateException.
		CameraActivity.DrawOnTop destroyed = Robolectric.buildActivity(CameraActivity.class).setup().destroy().get().mDraw;
		assertThrows(IllegalStateException.class, () -> destroyed.t.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));
	}

	@Test
	public void playGamesGetsAchievementsAndScore() {
		start(null, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Games.Achievements.unlocked.contains("startup"));
		Enemy en = d.enemies[0];
		// An aged enemy, so the tap kills and unlocks first_blood.
		en.timer = en.StartTimer - 10;
		touch(MotionEvent.ACTION_DOWN, en.screenPosX, en.screenPosY);
		assertTrue(Games.Achievements.unlocked.contains("first_blood"));
		d.bonus = 5;
		d.punti = 6000;
		// A bonus of 5 and 6000 points are expected to unlock both combo achievements on the next
		// frame.
		drawTexts();
		assertTrue(Games.Achievements.unlocked.contains("combotime"));
		assertTrue(Games.Achievements.unlocked.contains("cccombo_freak"));
		d.gOver = true;
		d.new updateEn().run();
		// Two ticks after game over add only one step to addicted, so the end-of-game report
		// happens once; it submits 6000 and unlocks highscore.
		d.new updateEn().run();
		assertEquals(Integer.valueOf(1), Games.Achievements.steps.get("addicted"));
		assertEquals(Long.valueOf(6000), Games.Leaderboards.best.get("leaderboard"));
		assertTrue(Games.Achievements.unlocked.contains("highscore"));
	}

	@Test
	public void failedConnectionShowsTheMessage() {
		start(null, false);
		a.onConnectionFailed(new ConnectionResult(4));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The field is private, hence reflection. After a failed connection shows its dialog, the
		// flag is expected to be false again.
		assertFalse((Boolean) ReflectionHelpers.getField(a, "mResolvingConnectionFailure"));
	}
}
