/*
 * Shows a full-screen camera preview with a shutter button, a toggle between full and square
 * framing, and a control that switches between the front and back cameras when the device has two
 * or more. onCreate wires the views, sizes the preview box to a 3:4 shape as wide as the screen,
 * and adds a hidden square finder overlay. When external storage is not mounted, all sizing is
 * skipped and the shutter is disabled. Clicks on the aspect button and the camera icon are handled
 * here, while the shutter goes straight to the CameraView listener.
 */
package net.velridor.decoblend2;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.velridor.decoblend2.camera.CameraView;

public class CameraActivity extends Activity implements OnClickListener{
	private CameraView cameraView;
	private Button buttonShutter;
	private Button buttonAspect;
	private ImageView imageViewMulti;
	private View viewOverlayAspect = null;
	/**
	 * Starts at 0, which is CAMERA_FACING_BACK, and records the facing last requested from
	 * cameraView.
	 */
	private int mWhichCamera = 0;
	private int mWidth;
	private int mHeight;
	private Display mDisplay;
	private LinearLayout linearLayoutCamera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.scrn_camera);
		cameraView = (CameraView) findViewById(R.id.cameraView);
		buttonShutter = (Button) findViewById(R.id.buttonShutter);
		buttonAspect = (Button) findViewById(R.id.buttonAspect);
		imageViewMulti = (ImageView) findViewById(R.id.imageViewMulti);
		linearLayoutCamera = (LinearLayout) findViewById(R.id.linearLayoutCamera);
		buttonShutter.setOnClickListener(cameraView.mButtonListener);
		buttonAspect.setOnClickListener(this);
		imageViewMulti.setOnClickListener(this);

		//サイズ
		String status = Environment.getExternalStorageState();
		// When storage is missing, initOverlayAspect never runs, so viewOverlayAspect stays null
		// and onClick ignores the aspect button.
		if (! Environment.MEDIA_MOUNTED.equals(status)) {
			Toast.makeText(this, R.string.msg_error_no_external_storage, Toast.LENGTH_LONG).show();
			buttonShutter.setClickable(false);
		} else {
			WindowManager wm = getWindowManager();
			mDisplay = wm.getDefaultDisplay();
			mWidth = mDisplay.getWidth();
			// The width is multiplied before the integer division: a 1080-pixel-wide display gives
			// 4320 / 3 = 1440.
			mHeight = mWidth * 4/3;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, mHeight);
			linearLayoutCamera.setLayoutParams(layoutParams);
			initOverlayAspect();
			//インカメラ用
			if(Camera.getNumberOfCameras() >= 2) {
				imageViewMulti.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(imageViewMulti)){
			if(Camera.getNumberOfCameras() >= 2) {
				if(mWhichCamera == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraView.switchCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
					mWhichCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
				} else {
					cameraView.switchCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
					mWhichCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
				}
			}
		} else if(v.equals(buttonAspect) && viewOverlayAspect != null) {
			//フルスクリーン か スクエアか
			if (viewOverlayAspect.getVisibility() != View.VISIBLE) {
				cameraView.setSquare(true);
				buttonAspect.setText(R.string.dialog_aspect_square);
				viewOverlayAspect.setVisibility(View.VISIBLE);
			} else {
				cameraView.setSquare(false);
				buttonAspect.setText(R.string.dialog_aspect_full);
				viewOverlayAspect.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * ハードキー処理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch(keyCode) {
			//バックキー
			case KeyEvent.KEYCODE_BACK:
				// CLEAR_TOP finishes any activities above an existing MainActivity in the task.
				// The back key is not passed to the superclass, and the method returns false for
				// it.
				Intent ie = new Intent(this, MainActivity.class);
				ie.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ie);
				flag = false;
				break;
			default:
				flag = super.onKeyDown(keyCode, event);
				break;
		}
		return flag;
	}

	private void initOverlayAspect() {
		viewOverlayAspect = getLayoutInflater().inflate(R.layout.overlay_camera, null);
		viewOverlayAspect.setVisibility(View.INVISIBLE);
		LinearLayout linearLayoutFinder = (LinearLayout) viewOverlayAspect.findViewById(R.id.linearLayoutFinder);
		// The finder is mWidth by mWidth, a square across the full preview width; for example,
		// 1080×1080 inside a 1080×1440 box.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mWidth);
		linearLayoutFinder.setLayoutParams(params);
		addContentView(viewOverlayAspect, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
