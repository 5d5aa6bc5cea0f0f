/*
 * Builds a grid collage on a background thread, saves it, notifies the media scanner and opens
 * ShareActivity with the saved path. The constructor computes the cell outlines once from the
 * layout id and output size. saveCanvas fills the background color, then for each cell clips to
 * its outline and draws the matching file, loaded at a size scaled from its real dimensions,
 * through the view's image matrix. Frame lines are drawn afterward, either as rounded inner frames
 * or as an outer frame plus inner lines.
 */
package net.velridor.decoblend2.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Map;

import net.velridor.decoblend2.R;
import net.velridor.decoblend2.ShareActivity;
import net.velridor.decoblend2.touch.MultiTouchView;
import net.velridor.decoblend2.util.ExifUtil;
import net.velridor.decoblend2.util.GridUtil;
import net.velridor.decoblend2.util.MediaScannerNotifier;
import net.velridor.decoblend2.util.Util;

public class SaveImageTaskGrid extends AsyncTask<Void, Void, String> {

	// 保存中ダイアログ
	private ProgressDialog dialog;
	
	private Context context;
	private String filename;
	private Map<Integer, MultiTouchView> views;
	private int width;
	private int height;
	/**
	 * Here frameId picks the grid layout handed to GridUtil.getGridPoints rather than a frame
	 * image.
	 */
	private int frameId;
	private int frameWidth;
	private int color;
	private boolean roundCorner = false;
	private int roundCornerWidth;
    private String[] imagesPath;
    
    private ArrayList<ArrayList<PointF>> gridPoints;
    
	public SaveImageTaskGrid(
			Context context,
			Map<Integer, MultiTouchView> views,
			String[] imagesPath, 
			int width, int height,			// 出力サイズ
			int frameId, int frameWidth, 	// フレームと枠の幅
			int color, 
			boolean roundCorner, int roundCornerWidth
			) {
		this.context = context;
		this.views = views;
		this.imagesPath = imagesPath;
		this.width = width;
		this.height = height;
		this.frameId = frameId;
		this.frameWidth = frameWidth;
		this.color = color;

		
		// ファイル名を作成
	    long time = SystemClock.elapsedRealtime();
	    // The output filename is the milliseconds since boot when the task is created.
	    this.filename = String.valueOf(time);
	    
	    // 画像を配置するグリッド座標群
	    this.gridPoints = GridUtil.getGridPoints(frameId, width, height);
	    
	    // 角丸
	    this.roundCorner = roundCorner;
	    this.roundCornerWidth = roundCornerWidth;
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
	    Bitmap bitmap = saveCanvas(views, imagesPath, 
	    		width, height,			// 出力サイズ
				frameId, frameWidth, 	// フレームと枠の幅
				color,					// 背景色
				roundCorner, roundCornerWidth
	    		);
	    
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
	 * キャンバスの画像をグリッドごとの画像を使って保存
	 */
	private Bitmap saveCanvas(
				Map<Integer, MultiTouchView> views,
				String[] imagesPath,
				int sizeCanvasW, int sizeCanvasH,			// 出力サイズ 
				int frameId, int frameWidth, 	// フレームと枠の幅
				int color, 
				boolean roundCorner, int roundCornerWidth
			) {
	    
	    // 以下、合成処理
		Bitmap baseBitmap = Bitmap.createBitmap(sizeCanvasW, sizeCanvasH, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(baseBitmap);
		
		// 背景を描画
		canvas.drawColor(color);
		canvas.save();

		// 各Gridに対する画像生成、描画処理
        for(int i=0; i<gridPoints.size(); i++){
			// A fresh Canvas on the same bitmap is made for each cell so that one cell's clip path
			// does not limit the next.
			Canvas canvas2 = new Canvas(baseBitmap);
        	// Gridの領域でクリッピング
       		ArrayList<PointF> points = gridPoints.get(i);
       		Path pathImage = GridUtil.createPath(points);
       		canvas2.clipPath(pathImage);
       		// 画像を描画
       		if(i < imagesPath.length){
           		// Only cells with an index below imagesPath.length get an image, and the others
           		// show the background color; the views map needs an entry for each such index.
           		MultiTouchView view = views.get(i);
       			
           		// 非表示の画像は描画しない
	   			if(!view.isVisible()) continue;
       			
	   			// Gridの座標の最大・最小値を調べる
	            float left = sizeCanvasW, top = sizeCanvasH, right = 0, bottom = 0;
	            // The cell's bounding box starts inverted, with left at the canvas width and right
	            // at 0, so the first point sets both sides.
	            for(int k=0; k<points.size(); k++){
	            	left = Math.min(left, points.get(k).x);
	            	right = Math.max(right, points.get(k).x);
	            	top = Math.min(top, points.get(k).y);
	            	bottom = Math.max(bottom, points.get(k).y);
	            }
	            int w = (int)(right - left);
	            // For cell corners at x 0 and 540 and y 0 and 960, this gives w 540 and h 960.
	            int h = (int)(bottom - top);
	            
       			// 実際の画像サイズを取得
       			BitmapFactory.Options opts = Util.getImageInfo(context, imagesPath[i]);
       			// getImageInfo reads the file's pixel size, and the load size below is derived
       			// from it rather than from the cell.
       			int realWidth = opts.outWidth;
       			int realHeight = opts.outHeight;
	            
	            // Gridの枠いっぱいに画像を生成する（EXIFで90度回す画像は回した向きで）
	            int degrees = ExifUtil.getDegrees(imagesPath[i]);
	            float tmpRatio = GridUtil.coverRatio(w, h, realWidth, realHeight, degrees);
	            w = (int)(realWidth * tmpRatio);
	            // The file is loaded at its real size times the ratio; a 4000 by 3000 file with a
	            // ratio of 0.25 is requested at 1000 by 750.
	            h = (int)(realHeight * tmpRatio);
	            
				// 画像を開く
				Bitmap bitmap = Util.loadImage(context, imagesPath[i], w, h);

				// 動かしたときの座標を取得
				Matrix matrix = view.getImageMatrix(); 

				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				drawable.setBounds(0, 0, drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
				

				// The view's image matrix maps the loaded bitmap into place, and the clip set
				// above cuts away anything outside the cell.
				canvas2.setMatrix(matrix);
				drawable.draw(canvas2);
				canvas2.save();
       		}
        }
			
		// 枠を描画
        if(roundCorner){
        	// 内枠を角丸で描画
        	baseBitmap =  GridUtil.drawRoundInnerFrame(baseBitmap, sizeCanvasW, sizeCanvasH, gridPoints, frameWidth, color, roundCornerWidth);
        }else{
			// 外枠
			baseBitmap = GridUtil.drawOuterFrame(baseBitmap, sizeCanvasW, sizeCanvasH, frameWidth * 2, color);
	
			// 内枠
			baseBitmap = GridUtil.drawInnerFrame(baseBitmap, gridPoints, frameWidth, color);
        }
        
		// The returned bitmap is whatever the last GridUtil frame call returned. The rounded path
		// passes frameWidth, while the square path draws the outer frame with twice frameWidth and
		// the inner lines with frameWidth.
		return baseBitmap;
	}
	
}
