/*
 * Re-renders an edited photo at output scale on a background thread. It loads the source file at
 * the canvas size, applies EXIF rotation and an optional filter, then redraws each overlay
 * TouchView with its on-screen position scaled by ratio. The result is saved, announced to the
 * media scanner and opened in ShareActivity. If memory runs out or a null pointer surfaces while
 * rendering, the error flag makes onPostExecute show a toast instead.
 */
package net.velridor.decoblend2.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.ArrayList;

import net.velridor.decoblend2.R;
import net.velridor.decoblend2.ShareActivity;
import net.velridor.decoblend2.data.DataImage;
import net.velridor.decoblend2.filter.Filter;
import net.velridor.decoblend2.touch.TouchView;
import net.velridor.decoblend2.util.ExifUtil;
import net.velridor.decoblend2.util.MediaScannerNotifier;
import net.velridor.decoblend2.util.Util;

public class SaveImageTaskPhoto extends AsyncTask<Void, Void, String> {

	// 保存中ダイアログ
	private ProgressDialog dialog;
	
	private Context context;
	/**
	 * Written only in doInBackground and read in onPostExecute, which runs after it.
	 */
	private boolean error = false;
	private String filename;
	private String filepath;
	private ArrayList<TouchView> touchViews = new ArrayList<TouchView>();
	private boolean rotate;
	private int filterId;
	private int frameId;
	private int width;
	private int height;
	private float ratio;
	public SaveImageTaskPhoto(
			Context context,
			String filepath,
			ArrayList<TouchView> touchViews,
			boolean rotate,
			int filterId,
			int frameId,
			int width, int height,
			float ratio) {
		this.context = context;
		this.filepath = filepath;
		this.touchViews = touchViews;
		this.rotate = rotate;
		this.filterId = filterId;
		this.frameId = frameId;
		this.width = width;
		this.height = height;
		this.ratio = ratio;
		
		// ファイル名を作成
	    long time = SystemClock.elapsedRealtime();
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
		// Stays empty when rendering fails, because the assignment below is then skipped.
		String newFilepath = "";
		try {
		    // Viewのキャプチャを保存
			Bitmap bitmap = saveCanvas(
					context,
					filepath,
					touchViews,
					rotate,
					filterId,
					frameId,
					width, height,
					ratio);
		    
		    // 画像をSDカードに保存
		    newFilepath = Util.saveImageData(context, bitmap, filename);
		    
		    // ギャラリーに追加を通知
			new MediaScannerNotifier(context, newFilepath, null);
		} catch (OutOfMemoryError e) {
			error = true;
		} catch (NullPointerException e) {
			error = true;
		}
		
		return newFilepath;
	}

	@Override
	protected void onPostExecute(String filepath) {
		if (dialog != null) {
            dialog.dismiss();
        }
		
		if(error){
			// Both caught error types lead to the same out-of-memory message.
			Util.dispToastL(context, context.getString(R.string.msg_error_out_of_memory));
		}else{
			Intent intent = new Intent(context, ShareActivity.class);
			intent.putExtra("filepath", filepath);
			context.startActivity(intent);
		}
	}

	/**
	 * キャンバスの画像を保存
	 */
	private Bitmap saveCanvas(
			Context context,
			String filepath,
			ArrayList<TouchView> touchViews,
			boolean rotate,
			int filterId,
			int frameId,
			int width, int height,
			float ratio)
	{
		// 画像サイズを取得
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the header is read here, filling outWidth and outHeight for the landscape test
        // below.
        BitmapFactory.decodeFile(filepath, options);
        
        // Exifから回転角度を取得
		int degrees = ExifUtil.getDegrees(filepath);
		
		// キャンバスサイズを取得
		int sizeCanvasW = (int)(width * ratio);
		// On-screen width and height are multiplied by ratio; a 540 by 960 view with ratio 2.0
		// gives a 1080 by 1920 canvas.
		int sizeCanvasH = (int)(height * ratio);
        
		// 画像を開く
		Bitmap tmpBitmap;
		try {
			// A landscape file with an EXIF turn of 0 or 180 is loaded at the swapped size and, when
			// rotate is set, turned by that EXIF angle and 90 degrees more.
			if (options.outWidth > options.outHeight && (degrees == 0 || degrees == 180) && rotate) {
				// Width and height are swapped for the load so the bitmap is canvas-shaped after
				// the turn; an EXIF angle of 0 becomes a 90-degree turn and 180 becomes 270.
				tmpBitmap = Util.loadImage(context, filepath, sizeCanvasH, sizeCanvasW);
				tmpBitmap = Util.rotateBitmap(tmpBitmap, degrees + 90);
			} else {
				if (degrees == 90 || degrees == 270) {
					// A sideways EXIF angle also loads at the swapped size, and the rotation below
					// then restores the canvas orientation.
					tmpBitmap = Util.loadImage(context, filepath, sizeCanvasH, sizeCanvasW);
				} else {
					tmpBitmap = Util.loadImage(context, filepath, sizeCanvasW, sizeCanvasH);
				}
				
				// Exifの回転角度に合わせて回転させる。90度以上のときだけ回転させる
				if (degrees >= 90) {
					tmpBitmap = Util.rotateBitmap(tmpBitmap, degrees);
				}
			}
		} catch (OutOfMemoryError e) {
			// The error is raised again so that doInBackground catches it and sets the error flag.
			throw new OutOfMemoryError();
		}
		
		// フィルターの画像を取得
		if (filterId > 0) {
			Filter filter = new Filter(context);
			tmpBitmap = filter.getImage(filterId, tmpBitmap, false);
		}
		
		// 変更可能なBitmapにする
    	if(!tmpBitmap.isMutable()){
    	    // A Canvas needs a mutable bitmap, so an immutable result from loading or filtering is
    	    // copied first.
    	    tmpBitmap = tmpBitmap.copy(Bitmap.Config.ARGB_8888, true);
    	}
		Canvas canvas = new Canvas(tmpBitmap);
		
		// Views are drawn in list order, each later one over the earlier ones. The null-tag check
		// comes first, so the equals calls below never run on a null tag.
		for (TouchView view : touchViews) {
			if (view.getTag() == null) {
				
				Bitmap bitmap = view.getImage();
				if (bitmap != null) {
					Matrix matrix = new Matrix(view.getMatrix());

					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					drawable.setBounds(0, 0, drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
					// Scaling after the view's own matrix turns screen coordinates into canvas
					// coordinates; a point at 100, 50 with ratio 2 lands at 200, 100.
					matrix.postScale(ratio, ratio);

					canvas.setMatrix(matrix);
					drawable.draw(canvas);
					canvas.save();
				}
			} else if (view.getTag().equals("frame")) {
				// フレームはキャンバスサイズで描画する
				if (frameId > 0) {
					Matrix matrix = new Matrix();	
					matrix.reset();
					// The frame ignores any view matrix: the identity matrix and a load at canvas
					// size make it cover the whole output from the corner. Here frameId is passed
					// straight to loadImage as the resource.
					canvas.setMatrix(matrix);
					try {
						Bitmap bitmapFrame = Util.loadImage(context, frameId, sizeCanvasW, sizeCanvasH);
						canvas.drawBitmap(bitmapFrame, 0, 0, null);
						canvas.save();
					} catch (OutOfMemoryError e) {
						throw new OutOfMemoryError();
					}
				}
				
			} else if (view.getTag() instanceof DataImage) {
				// photoのとき

				// 画像を取得
				Bitmap bitmap = view.getImage();
				if (bitmap != null) {

					DataImage data = (DataImage)view.getTag();
					
					// 座標を取得
					Matrix matrix = new Matrix();
					// A DataImage view is placed only by its stored left and top, so no scaling or
					// rotation from the view's own matrix is applied.
					matrix.setTranslate(
							data.getLeft(),
							data.getTop());

					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					drawable.setBounds(0, 0, drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
					matrix.postScale(ratio, ratio);

					canvas.setMatrix(matrix);
					drawable.draw(canvas);
					canvas.save();
				}
			} else if (view.getTag().equals("roller")) {
				// 画像を取得
				Bitmap bitmap = view.getImage();
				if (bitmap != null) {

					// 座標を取得	
					Matrix matrix = new Matrix(view.getMatrix());

					BitmapDrawable drawable = new BitmapDrawable(bitmap);
					drawable.setBounds(0, 0, drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
					matrix.postScale(ratio, ratio);

					canvas.setMatrix(matrix);
					drawable.draw(canvas);
					canvas.save();
				}
			}
		}
		
		canvas.save();
	    return tmpBitmap;
	}
	
}
