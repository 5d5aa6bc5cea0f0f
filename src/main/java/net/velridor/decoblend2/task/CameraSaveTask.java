/*
 * Turns captured camera image bytes into an upright, optionally square bitmap on a background
 * thread, writes it to a temporary file, and then opens PhotoEditActivity on that file. The
 * constructor fixes the temp path and onPreExecute shows a progress dialog. doInBackground
 * downsamples, rotates, mirrors front-camera shots and crops. onPostExecute dismisses the dialog,
 * passes the path as "temp_filepath" and finishes the calling activity.
 */
package net.velridor.decoblend2.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.AsyncTask;

import net.velridor.decoblend2.PhotoEditActivity;
import net.velridor.decoblend2.R;
import net.velridor.decoblend2.util.BitmapUtils;
import net.velridor.decoblend2.util.TempFile;
import net.velridor.decoblend2.util.Util;

public class CameraSaveTask extends AsyncTask<String, Void, Boolean> {
	private ProgressDialog mDialog;
	private Context mContext;
	private byte[] mData;
	private String mFilePath;
	private boolean mSquare;
	private int mCameraId = 0;
	private int mRotate;
	
	public CameraSaveTask(Context context, byte[] data, boolean square, int cameraId, int rotate) {
		mContext = context;
		mData = data;
		mSquare = square;
		mCameraId = cameraId;
		mRotate = rotate;
		
		// テンポラリーファイル
		TempFile tempFile = new TempFile(mContext);
		// The path is chosen up front so the background write and the later intent in
		// onPostExecute use the same file.
		mFilePath = tempFile.getPath();
	}
	
    @Override
    protected void onPreExecute() {
        mDialog = new ProgressDialog(mContext);
        mDialog.setMessage(mContext.getString(R.string.msg_save_doing));
        mDialog.show();
    }
    @Override
    protected Boolean doInBackground(String... path) {
    	// 画像サイズを取得
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight; no pixels are
        // decoded.
        BitmapFactory.decodeByteArray(mData, 0, mData.length, options);
        int h = options.outHeight;
        int w = options.outWidth;
        
        // 画像サイズを圧縮
        int inSampleSize = h / 960 + 1;
        options.inJustDecodeBounds = false;
        // inSampleSize is height / 960 + 1, so a 3000-pixel-tall image gives 4 and decodes about
        // 750 tall; a 959-tall one gets 1 and a 960-tall one gets 2.
        options.inSampleSize = inSampleSize;
        
        // 画像を読み込み
        Bitmap bitmap = BitmapFactory.decodeByteArray(mData, 0, mData.length, options);
        
        // 横画像になっていれば縦画像にする
        if (bitmap.getHeight() < bitmap.getWidth()) {
        	// 変更可能なBitmapにする
        	if(!bitmap.isMutable()){
        	    // rotateBitmap receives a mutable ARGB_8888 copy whenever the decoder returned an
        	    // immutable bitmap.
        	    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        	}
        	// 90度回転
        	bitmap = Util.rotateBitmap(bitmap, 90);
        }
        
        // 前面カメラのとき左右反転
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        	// 左右反転
        	int degrees = mRotate - 90;
        	// The mirror call is given mRotate minus 90, so a rotate of 270 passes 180 and a
        	// rotate of 90 passes 0.
        	bitmap = BitmapUtils.mirror(bitmap, degrees);
        }
        
        if (mSquare) {
	        // 正方形にする
	        Bitmap tmpBitmap = Bitmap.createBitmap(
	                		bitmap.getWidth(),
	                		bitmap.getWidth(),
	                		Bitmap.Config.ARGB_8888);
	        // The new bitmap is width by width and the source is drawn at its top-left corner, so
	        // only the top square is kept and rows below the width are dropped.
	        Canvas canvas = new Canvas(tmpBitmap);
	        canvas.drawBitmap(bitmap, 0, 0, null);
	        canvas.save();
	        bitmap = tmpBitmap;
        }
        
		// 画像をテンポラリーファイルに保存
		Util.saveImageData(mContext, mFilePath, bitmap);
		
        return true;
    }
    @Override
    protected void onPostExecute(Boolean result) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        
        Intent intent = new Intent(mContext, PhotoEditActivity.class);
        intent.putExtra("temp_filepath", mFilePath);
        // mContext must be an Activity, because it is cast in order to finish it after the editor
        // is launched.
        mContext.startActivity(intent);
        ((Activity)mContext).finish();
    }
}
