/*
 * Drives the camera screen from the top screen's Camera button through to the photo editor, on a
 * fake device whose cameras each test registers with addCamera before calling openCamera. The
 * DeviceCamera shadow focuses at once and hands over a 40 x 30 JPEG that setUp paints one colour
 * per quarter. From four corner samples, assertCorners can then tell how the saved temp picture
 * was turned, mirrored or cropped. shoot taps the shutter and drains the main looper, and setUp
 * makes async tasks run inline, so the saved file and the editor intent are both ready when shoot
 * returns. surface(true) stands for the app going away and coming back.
 */
package net.velridor.decoblend2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;

import net.velridor.decoblend2.camera.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Registers DeviceCamera for the whole class, so every Camera the activity opens gets the
 * behaviour defined below rather than plain ShadowCamera's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port", shadows = CameraActivityTest.DeviceCamera.class)
public class CameraActivityTest {

	/**
	 * Facing values passed to addCamera and compared in DeviceCamera.open.
	 */
	private static final int BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
	private static final int FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;
	// corners of the landscape picture the sensor gives
	private static final int TL = Color.RED, TR = Color.GREEN, BL = Color.BLUE, BR = Color.YELLOW;

	/**
	 * The device's camera: open() gives the first back-facing camera, it focuses at once, hands
	 * {@link #picture} to the JPEG callback and, unlike ShadowCamera, keeps its sensor orientation
	 * when the display orientation is set.
	 */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * JPEG bytes given to every jpeg callback; static so that setUp can fill it before any
		 * Camera or shadow instance exists.
		 */
		static byte[] picture;
		/**
		 * The Camera this shadow stands for, handed back to the focus and picture callbacks.
		 */
		@RealObject private Camera camera;

		@Implementation
		protected static Camera open() {
			// Walks the ids in order and opens the first one registered as back facing: with front
			// at id 0 and back at id 1 it opens 1, and with no back camera it returns null.
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
				Camera.getCameraInfo(id, info);
				if (info.facing == BACK) {
					return Camera.open(id);
				}
			}
			return null;
		}

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			// Reports success synchronously, inside the autoFocus call itself, so a
			// focus-then-shoot sequence needs no looper time for the focus step.
			callback.onAutoFocus(true, camera);
		}

		@Implementation
		protected void setDisplayOrientation(int degrees) {
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// Null for the JPEG callback, so the base shadow handles only shutter and raw; the
			// preview is stopped next, and only then is this class's own picture delivered.
			super.takePicture(shutter, raw, null);
			stopPreview();
			jpeg.onPictureTaken(picture, camera);
		}
	}

	private Context context;
	private CameraActivity activity;

	@Before
	public void setUp() throws Exception {
		context = Device.setUp();
		// Camera infos live in ShadowCamera statics; clearing them keeps one test's cameras out of
		// the next.
		ShadowCamera.clearCameraInfo();
		// Async tasks run inline on the calling thread, so work started by the shutter finishes
		// within shoot's own call.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// 40 x 30 landscape, one colour to each quarter
		Bitmap sensor = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(sensor);
		// Each entry is {left, top, colour} of a 20 x 15 quarter.
		int[][] quarters = { { 0, 0, TL }, { 20, 0, TR }, { 0, 15, BL }, { 20, 15, BR } };
		Paint paint = new Paint();
		for (int[] q : quarters) {
			paint.setColor(q[2]);
			canvas.drawRect(q[0], q[1], q[0] + 20, q[1] + 15, paint);
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Quality 100 keeps the quarter colours close, yet assertCorners still allows 40 per
		// channel for JPEG drift.
		sensor.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		DeviceCamera.picture = jpeg.toByteArray();
	}

	/**
	 * Each test calls this before openCamera, since openCamera opens the screen straight away.
	 */
	private static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** Top screen's Camera button, then the camera screen with its preview surface made. */
	private void openCamera() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageViewCamera).performClick();
		// Built from the intent the top screen started, so the camera screen receives whatever the
		// button put in it.
		activity = Robolectric.buildActivity(CameraActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		surface(false);
	}

	/** The preview surface is made (after it was destroyed, when the app was away). */
	private void surface(boolean again) {
		CameraView view = (CameraView) activity.findViewById(R.id.cameraView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (again) {
				// Destroyed before created, so the activity goes through the same teardown and
				// setup as after a trip away.
				callback.surfaceDestroyed(holder);
			}
			callback.surfaceCreated(holder);
		}
		// Format 0 and the view's laid-out size; the idle then runs whatever these callbacks
		// posted.
		holder.emitSurfaceChanged(0, view.getWidth(), view.getHeight());
		Device.idle();
	}

	/** Taps the shutter (a touch, as a finger) and returns the editor intent, or null. */
	private Intent shoot() {
		View shutter = activity.findViewById(R.id.buttonShutter);
		long t = SystemClock.uptimeMillis();
		float x = shutter.getWidth() / 2f, y = shutter.getHeight() / 2f;
		// Raw touch events, as a finger sends, rather than performClick: the up comes 50 ms after
		// the down.
		shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Device.idle();
		// Null when nothing was started, as happens when storage is missing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertCorners(Bitmap saved, int w, int h, int tl, int tr, int bl, int br) {
		assertEquals(w, saved.getWidth());
		assertEquals(h, saved.getHeight());
		// Samples sit 3 pixels in from each corner, inside that corner's quarter and clear of the
		// border.
		int[][] points = { { 3, 3, tl }, { w - 4, 3, tr }, { 3, h - 4, bl }, { w - 4, h - 4, br } };
		for (int[] p : points) {
			int c = saved.getPixel(p[0], p[1]);
			String at = "pixel " + p[0] + "," + p[1] + " " + Integer.toHexString(c);
			assertTrue(at, Math.abs(Color.red(c) - Color.red(p[2])) < 40);
			assertTrue(at, Math.abs(Color.green(c) - Color.green(p[2])) < 40);
			assertTrue(at, Math.abs(Color.blue(c) - Color.blue(p[2])) < 40);
		}
	}

	@Test
	public void shutterSavesTheTempPictureAndOpensTheEditor() throws Exception {
		addCamera(0, BACK, 90);
		openCamera();
		assertEquals(View.GONE, activity.findViewById(R.id.imageViewMulti).getVisibility());
		Device.screenshot(activity.getWindow().getDecorView(), "camera");

		Intent edit = shoot();
		assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
		File temp = new File(Environment.getExternalStorageDirectory(),
				context.getString(R.string.app_name) + "/temp/temp.png");
		assertEquals(temp.getPath(), edit.getStringExtra("temp_filepath"));
		// the landscape picture turned upright (a quarter turn clockwise)
		assertCorners(BitmapFactory.decodeFile(temp.getPath()), 30, 40, BL, TL, BR, TR);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void squareKeepsTheTopSquareAndBackGoesHome() {
		addCamera(0, BACK, 90);
		openCamera();
		Button aspect = (Button) activity.findViewById(R.id.buttonAspect);
		View finder = activity.findViewById(R.id.linearLayoutFinder);
		// Each press switches the aspect, and the finder frame shows only while square is chosen.
		aspect.performClick();
		assertEquals(context.getString(R.string.dialog_aspect_square), aspect.getText().toString());
		assertTrue(finder.isShown());
		aspect.performClick();
		assertEquals(context.getString(R.string.dialog_aspect_full), aspect.getText().toString());
		assertFalse(finder.isShown());
		// A third press goes back to square, as the 30 x 30 picture below requires.
		aspect.performClick();

		// Square keeps the top 30 rows of the upright 30 x 40 picture: the top corners stay BL and
		// TL, and the bottom samples at row 26 fall in the BR and TR half, which starts at row 20.
		assertCorners(BitmapFactory.decodeFile(shoot().getStringExtra("temp_filepath")), 30, 30, BL, TL, BR, TR);

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}

	@Test
	public void frontCameraPictureIsMirrored() {
		// a device whose front camera comes first
		addCamera(0, FRONT, 270);
		addCamera(1, BACK, 90);
		openCamera();
		// DeviceCamera.open skipped the front camera at id 0.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertCorners(BitmapFactory.decodeFile(shoot().getStringExtra("temp_filepath")), 30, 40, BL, TL, BR, TR);

		openCamera();
		View multi = activity.findViewById(R.id.imageViewMulti);
		// Shown here because the device has two cameras; in the one-camera first test it is gone.
		assertEquals(View.VISIBLE, multi.getVisibility());
		multi.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		// upright (three quarter turns) and mirrored left to right
		assertCorners(BitmapFactory.decodeFile(shoot().getStringExtra("temp_filepath")), 30, 40, BR, TR, BL, TL);
		// away and back: the back camera again, its pictures not mirrored
		surface(true);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertCorners(BitmapFactory.decodeFile(shoot().getStringExtra("temp_filepath")), 30, 40, BL, TL, BR, TR);

		multi.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void withoutExternalStorageTheShutterTakesNothing() {
		addCamera(0, BACK, 90);
		// Unmounted before the screen opens, so the check happens on arrival.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		openCamera();
		assertEquals(context.getString(R.string.msg_error_no_external_storage), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findViewById(R.id.buttonShutter).isClickable());
		assertNull(shoot());

		// storage gone only while shooting: nothing is saved, and the shutter works again after
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openCamera();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertNull(shoot());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(PhotoEditActivity.class.getName(), shoot().getComponent().getClassName());
	}
}
