/*
 * Renders a free-layout collage into a new bitmap of the requested output size on a background
 * thread, saves it, tells the media scanner, and opens ShareActivity with the saved path.
 * saveCanvas fills the background from a frame resource or a solid color. It then draws each
 * TouchView's image with that view's matrix, reloading small images from their files at double
 * size so the output keeps detail. The progress dialog shown in onPreExecute is dismissed in
 * onPostExecute.
 */
package net.velridor.decoblend2.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.Map;

import net.velridor.decoblend2.Const;
import net.velridor.decoblend2.R;
import net.velridor.decoblend2.ShareActivity;
import net.velridor.decoblend2.touch.TouchView;
import net.velridor.decoblend2.util.ExifUtil;
import net.velridor.decoblend2.util.MediaScannerNotifier;
import net.velridor.decoblend2.util.Util;

public class SaveImageTaskFree extends AsyncTask<Void, Void, String> {

	// 保存中ダイアログ
	private ProgressDialog dialog;
	
	private Context context;
	private String filename;
	private Map<Integer, TouchView> views;
	private int width;
	private int height;
	private int frameId;
	private int color;
    private Bitmap bitmap;
    
	public SaveImageTaskFree(
			Context context,
			Map<Integer, TouchView> views,
			int width, int height,			// 出力サイズ
			int frameId, int color) {		// 背景フレームIDか背景色
		
		this.context = context;
		this.views = views;
		this.width = width;
		this.height = height;
		this.frameId = frameId;
		this.color = color;
		
		// ファイル名を作成
	    long time = SystemClock.elapsedRealtime();
	    // The filename is the count of milliseconds since boot, taken when the task is built.
	    this.filename = String.valueOf(time);
	}
	
	@Override
	protected void onPreExecute() {
		final String msg = context.getResources().getString(R.string.msg_save_doing);
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
	    // Viewのキャプチャを保存
	    bitmap = saveCanvas(views, width, height, frameId, color);
	    
	    // 画像をSDカードに保存
	    String filepath = Util.saveImageData(context, bitmap, filename);
	    
	    // ギャラリーに追加を通知
		new MediaScannerNotifier(context, filepath, null);
		
		return filepath;
	}

	@Override
	protected void onPostExecute(String filepath) {
		if (dialog != null) {
            dialog.dismiss();
        }
		
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("filepath", filepath);
		context.startActivity(intent);
	}

	/**
	 * キャンバスの画像を保存
	 */
	private Bitmap saveCanvas(
				Map<Integer, TouchView> views,
				int width, int height,			// 出力サイズ
				int frameId, int color)		// 背景フレームIDか背景色
	{
		Bitmap baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(baseBitmap);
		
		// 背景を描画
		int[] resFrees = Const.getFrees(context);
		if (frameId > 0) {
			// frameId indexes the array from Const.getFrees, so only ids of 1 and up select a
			// frame; 0 or less paints the plain color instead.
			int resourceId = resFrees[frameId];
			Bitmap bmpFrame = Util.loadImage(context, resourceId, width, height);
			canvas.drawBitmap(bmpFrame, 0, 0, null);
			canvas.save();
		} else {
			canvas.drawColor(color);
			canvas.save();
		}
		
		BitmapDrawable drawable;
		for (int i = 0; i < views.size(); i++) {
			Bitmap tmpBitmap;
			// Views are read by key from 0 up to size minus 1, so the map must hold exactly those
			// keys; a higher key is drawn over a lower one.
			TouchView view = views.get(i);
			
			Bitmap bitmapOld = view.getImage();
			Matrix matrix = view.getMatrix();
			
			// キャンバスの半分未満の幅の画像ならば、元画像から読み直して解像度を上げる
			if (bitmapOld.getWidth() < width / 2) {
				
				// Exifから回転角度を取得
				int degrees = ExifUtil.getDegrees(view.getFilepath());
				
				// 表示画像の2倍のサイズで開く
				if (degrees == 90 || degrees == 270) {
					// For an output 1080 wide the threshold is 540, so a 400-wide image is asked
					// for at 800 wide. With an EXIF turn of 90 or 270, the requested width and
					// height are swapped so that the rotated result has twice the displayed shape.
					tmpBitmap = Util.loadImage(context, view.getFilepath(), bitmapOld.getHeight() * 2, bitmapOld.getWidth() * 2);
				} else {
					tmpBitmap = Util.loadImage(context, view.getFilepath(), bitmapOld.getWidth() * 2, bitmapOld.getHeight() * 2);
				}
				
				// 回転角度に合わせて回転
				if (degrees > 0) {
					tmpBitmap = Util.rotateBitmap(tmpBitmap, degrees);
				}

				// 枠と影は表示中の画像のまま描き、その内側の写真だけを読み直した画像で描く
				drawable = new BitmapDrawable(bitmapOld);
				drawable.setBounds(0, 0, bitmapOld.getWidth(), bitmapOld.getHeight());
				canvas.setMatrix(matrix);
				// The displayed image, frame and shadow included, is drawn first with the view's
				// matrix, and the reloaded photo is then drawn over it with the same matrix
				// further down.
				drawable.draw(canvas);
				drawable = new BitmapDrawable(tmpBitmap);
				// The photo sits inside the frame and the shadow's margin, as on screen.
				int inset = (bitmapOld.getWidth() - view.getRawImage().getWidth()) / 2;
				// The inset is half the difference between the displayed and raw widths. A
				// 440-wide displayed image over a 400-wide raw one gives 20, so the photo fills 20
				// to 420 and the 20-pixel border stays visible.
				drawable.setBounds(inset, inset, bitmapOld.getWidth() - inset, bitmapOld.getHeight() - inset);
			} else {
				// 表示中の画像は枠と影を含む
				tmpBitmap = view.getImage();
				drawable = new BitmapDrawable(tmpBitmap);
				drawable.setBounds(0, 0, drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
			}
			
			canvas.setMatrix(matrix);
			// Anti-aliasing smooths edges when the matrix rotates or scales the drawable.
			drawable.setAntiAlias(true);
			drawable.draw(canvas);
			canvas.save();
		}
		
	    return baseBitmap;
	}
	
}
