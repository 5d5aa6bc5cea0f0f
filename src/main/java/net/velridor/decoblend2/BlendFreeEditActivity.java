/*
 * Builds a free-layout collage editor on top of BlendEditActivity. init reads the photo paths from
 * the intent and starts InitTask, which decodes each photo off the main thread and then places it
 * as a TouchView at a spot read from a bfd_<count>_<index> array resource. The views map's key
 * order is the stacking order, and bringToFront calls keep the real child order matching it. The
 * detectView overlay sits above every photo and raises the one touched. Gallery picks are appended
 * at the next key, and the save button hands the map to SaveImageTaskFree.
 */
package net.velridor.decoblend2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.velridor.decoblend2.task.SaveImageTaskFree;
import net.velridor.decoblend2.touch.TouchView;
import net.velridor.decoblend2.util.ExifUtil;
import net.velridor.decoblend2.util.Util;

public class BlendFreeEditActivity extends BlendEditActivity implements View.OnClickListener {
	/**
	 * Used as a list whose keys run 0 to size()-1 with no gaps, since every put reuses a key or
	 * adds key size(); get(i) relies on that, and a higher key is drawn later and on top.
	 */
	private Map<Integer, TouchView> views = new HashMap<Integer, TouchView>();
	
	/**
	 * Canvas-sized overlay that gets touches first; it is brought to the front after each reorder
	 * so no TouchView rises above it.
	 */
	private FrameLayout detectView;
	
	/**
	 * Frame id set as selectFrameId in init, which setPictSize and the save task receive.
	 */
	private static final int DEFAULT_FR_BG = 20;
	
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		// permitAll switches off main-thread checks, which matters because createTouchView decodes
		// a photo on the main thread from onActivityResult.
		StrictMode.ThreadPolicy policy
			= new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		super.onCreate(savedInstanceState);
		
		// Built after super.onCreate because it reads sizeCanvas and adds itself to frameCanvas,
		// so both must be set up by then.
		detectView = new FrameLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeCanvas.w, sizeCanvas.h);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		detectView.setLayoutParams(params);
		detectView.setOnTouchListener(touchListener);
		frameCanvas.addView(detectView);
	}
	
	
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			boolean redraw = false;
			float x = event.getX();
			float y = event.getY();
			
			switch(event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN :
					// Scans from the top key down, so of overlapping photos the topmost wins;
					// photos above the hit lose their frame, while those below keep their frame
					// state.
					for(int i = views.size() -1; i >= 0; i--){
						
						TouchView view = views.get(i);
						if(view.isPointInside(x, y)){
							/*
							 * 取得したTouchViewを一番後方に表示する
							 */
							
							
							int last = views.size() - 1;

							// 一番後方のViewまで配列をズラす
							for(int j = i+1; j < views.size(); j++){
								// Shifts every view above the hit down one key: keys 0 to 3 with a
								// hit at 1 end as v0, v2, v3, then v1 at key 3. Bumping i here is
								// harmless because the outer loop breaks right after.
								TouchView tmpView = views.get(j);
								views.put(i, tmpView);
								i++;
							}
							
							// 配列の一番最後にTouchViewをセットする
							views.put(last, view);

							view.setDrawFrame(true);

							redraw = true;
							break;
						
						} else {
							view.setDrawFrame(false);
							continue;
						}
					}
					break;
			}
			
			if(redraw){
				
				// Raising views in key order makes the child order match the map, leaving the
				// highest key on top.
				for(int i = 0; i < views.size(); i++){
					TouchView view = views.get(i);
					view.bringToFront();
				}
			}

			// Keeps the overlay above any photo just raised so it still receives the next touch.
			detectView.bringToFront();
			frameCanvas.invalidate();
			
			// Leaving the event unconsumed lets the framework offer it to the views under the
			// overlay as well.
			return false;
		}
	};
	
	
	@Override
	protected void init() {

		mInflater = (LayoutInflater)getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		Intent intent = getIntent();
		// The menu extra defaults to the free layout; images_path must be present, since InitTask
		// reads its length directly.
		selectMenu = intent.getIntExtra("menu", INTENT_EXTRA_MENU_FREE);
		imagesPath = intent.getStringArrayExtra("images_path");
		
		selectFrameId = DEFAULT_FR_BG;
		setPictSize(selectFrameId);
		
		menuBgimg.setVisibility(View.VISIBLE);
		menuFrame.setVisibility(View.GONE);
		menuRoundCorner.setVisibility(View.GONE);
		menuFrameWidth.setVisibility(View.GONE);
		
		// この間に写真の読込を行う
		InitTask task = new InitTask(this);
		// Photos appear, and setCanvasView runs, only once the task reaches onPostExecute.
		task.execute();
	}
	
	
	protected class InitTask extends AsyncTask<Void, Void, Void>{
		private Context context;
		private float density;
		
		private ProgressDialog dialog;
		
		private Bitmap[] bitmaps;
		
		public InitTask(Context context) {
			this.context = context;
	
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			this.density = metrics.density;
		}
		
		@Override
		protected void onPreExecute() {
			String msg = context.getResources().getString(R.string.msg_loading_image);
			dialog = new ProgressDialog(context);
			dialog.setMessage(msg);
			dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {

			int count = imagesPath.length;
			bitmaps = new Bitmap[count];

			for(int i = 0; i < count; i++){
				int[] set = getPosition(count, i);
				String filepath = imagesPath[i];

				// 取得先画面のサムネイルImageSizeの100dpに設定
				float mag = 100 * density / 150;
				// mag is 100*density/150 rounded half up to one decimal: density 2.0 gives 1.333
				// and so 1.3, density 3.0 gives 2.0.
				BigDecimal result = new BigDecimal(mag);
				mag = result.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				int viewW = (int) (set[2] * mag);
				// With viewH at 0 the max below always picks viewW/w, fitting the photo to width:
				// set[2]=150 at mag 1.3 gives 195, and a 3000x4000 photo gets ratio 0.065 and
				// 195x260.
				int viewH = 0;

				// 画像サイズを取得
				BitmapFactory.Options opts = Util.getImageInfo(context, filepath);
				int w = opts.outWidth;
				int h = opts.outHeight;

				// 拡大・縮小比率を決定する
				float ratio = Math.max((float)viewW / w, (float)viewH/h);
				viewW = (int)(w * ratio);
				viewH = (int)(h * ratio);

				Bitmap bitmap = Util.loadImage(context, filepath, viewW, viewH);

				int degrees = ExifUtil.getDegrees(filepath);
				if(degrees > 0){
					bitmap = Util.rotateBitmap(bitmap, degrees);
				}
				// Decoded bitmaps are held here because the views are built in onPostExecute,
				// which AsyncTask runs on the main thread.
				bitmaps[i] = bitmap;
				
			}
			
			return null;
		}
		

		@Override
		protected void onPostExecute(Void unused) {
			if(dialog != null){
				dialog.dismiss();
			}
			
			// Recomputes the same mag and width so the on-screen box matches the size each photo
			// was decoded for.
			int count = imagesPath.length;
			for(int i = 0; i < count; i++){
				int[] set = getPosition(count, i);
				String filepath = imagesPath[i];

				// 取得先画面のサムネイルImageSizeの100dpに設定
				float mag = 100 * density / 150;
				BigDecimal result = new BigDecimal(mag);
				mag = result.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				float posX = set[0] * mag;
				float posY = set[1] * mag;
				int viewW = (int) (set[2] * mag);
				int viewH = 0;

				// 表示するTouchViewを生成
				TouchView view = new TouchView(frameCanvas, context);
				view.setFilepath(filepath);

				Bitmap bitmap = bitmaps[i];

				// 拡大・縮小比率を決定する
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				float ratio = Math.max((float)viewW / w, (float)viewH/h);
				int targetWidth = (int)(w * ratio);
				int targetHeight = (int)(h * ratio);

				// 表示上の左上座標からTouchView生成時の中心座標を計算
				float centerX = targetWidth / 2 + posX;
				float centerY = targetHeight / 2 + posY;


				// The raw photo is kept apart from the padded, shadowed image that is shown.
				view.setRawImage(bitmap);
				// The 5px white border and the shadow stay in the image; SaveImageTaskFree draws it as shown.
				bitmap = Util.drawShadow(Util.paddingBitmap(bitmap, 5, Color.WHITE));

				view.setImage(bitmap, centerX, centerY);
				view.setUseWhiteFrame(true);

				// Key i matches the photo index, so the map starts gap-free in load order, and
				// addView order puts later photos on top.
				views.put(i, view);

				frameCanvas.addView(view);
			}
			detectView.bringToFront();
			frameCanvas.invalidate();
			
			setCanvasView();
			
		} // onPostExecute
		
	} // InitTask

	
	public void onClick(View v) {
		// The save task gets the map in its current stacking order, with canvas size, frame id and
		// background color.
		if(v.equals(buttonSave)){
			SaveImageTaskFree task = new SaveImageTaskFree(
					this, views, sizeCanvas.w, sizeCanvas.h, selectFrameId, selectColor);
			task.execute();
			return;
		} else {
			super.onClick(v);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		Iterator<TouchView> it = views.values().iterator();
		while(it.hasNext()) {
			TouchView view = it.next();
			view.release();
		}
		imageView.setImageDrawable(null);
	}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only a successful result carrying a non-empty images_path string is used, and only for a
		// gallery request in the free menu.
		if(resultCode != Activity.RESULT_OK) {
			return;
		}

		String filepath = intent.getStringExtra("images_path");
		if(TextUtils.isEmpty(filepath)) {
			return;
		}

		switch(requestCode) {
		default:
			break;
		case REQUEST_CODE_GALLARY: {
			switch(selectMenu) {
			case INTENT_EXTRA_MENU_FREE :
				TouchView view = createTouchView(filepath);
				
				// 表示画像一覧を更新
				int len = imagesPath.length;
				// Rebuilds the path array one longer with the new path last, keeping imagesPath in
				// step with the views: 3 paths become 4.
				String[] stringArr = new String[len + 1];
				int i;
				for(i=0; i<len; i++) {
					stringArr[i] = imagesPath[i];
				}
				stringArr[len] = filepath;
				imagesPath = stringArr; 

				// Clears every frame and raises existing views in key order; the new view, added
				// after them, lands on top.
				for(i=0; i<views.size(); i++){
					TouchView tmpView = views.get(i);
					tmpView.setDrawFrame(false);
					tmpView.bringToFront();
				}
				view.setDrawFrame(true);
				// Key size() keeps the keys gap-free and makes the new view the topmost.
				views.put(views.size(), view);

				frameCanvas.addView(view);
				
				detectView.bringToFront();
				
				break;
			}
		}
		}
	}
	
	
	@Override
	protected void setCanvasView() {
		// drawCanvas's result becomes baseBitmap, which drawViews later paints the photos onto.
		baseBitmap = drawCanvas();
		imageView.setImageBitmap(null);
		imageView.setImageBitmap(baseBitmap);
		
		frameCanvas.setBackgroundDrawable(null);
		// A solid selectColor replaces any background drawable on the canvas.
		frameCanvas.setBackgroundColor(selectColor);
		
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeCanvas.w, sizeCanvas.h);
		params.addRule(RelativeLayout.BELOW, R.id.topMenu);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		int margin = 10;
		params.setMargins(0, margin, 0, 0);
		frameCanvas.setLayoutParams(params);
		frameCanvas.invalidate();
	}

	
	/**
	 * Composites the photos onto baseBitmap in key order, so higher keys paint over lower ones;
	 * each pass draws one image through its TouchView matrix onto a fresh mutable ARGB_8888 copy
	 * that then becomes baseBitmap, one full-canvas copy per photo.
	 */
	protected void drawViews() {
		for(int i = 0; i < views.size(); i++){
			
			Bitmap tmpBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas2 = new Canvas(tmpBitmap);
				
			TouchView view = views.get(i);
			Matrix matrix = view.getMatrix();
			Bitmap bitmap = view.getImage();
			
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
            // Bounds are the image's own size, so the matrix alone places and transforms it.
            drawable.setBounds(0, 0, drawable.getBitmap().getWidth(),
                    drawable.getBitmap().getHeight());
            
            
            canvas2.setMatrix(matrix);
            
            
            drawable.setAntiAlias(true);
            drawable.draw(canvas2);
            
            canvas2.save();
            baseBitmap = tmpBitmap;
		}
		
		baseCanvas.save();
	}
	
	
	private TouchView createTouchView(String filepath){
		
		// 画像情報を取得
		BitmapFactory.Options opts = Util.getImageInfo(this, filepath);
		int w = opts.outWidth;
		int h = opts.outHeight;

		// 最初に表示する画像の初期サイズ
		int viewW = 150;
		// The larger ratio makes the photo cover a 150x200 box: 3000x4000 gives 0.05 and 150x200,
		// 4000x3000 gives 0.0667 and 266x200.
		int viewH = 200;

		// 拡大・縮小比率を決定する
		float ratio = Math.max((float)viewW / w, (float)viewH/h);
		viewW = (int)(w * ratio);
		viewH = (int)(h * ratio);
		
		Bitmap bitmap = Util.loadImage(this, filepath, viewW, viewH);
		// As at start, a positive EXIF angle rotates the photo.
		int degrees = ExifUtil.getDegrees(filepath);
		if(degrees > 0){
			bitmap = Util.rotateBitmap(bitmap, degrees);
		}

		// 表示するTouchViewを生成
		TouchView view = new TouchView(frameCanvas, this);
		view.setRawImage(bitmap);
		bitmap = Util.drawShadow(Util.paddingBitmap(bitmap, 5, Color.WHITE));
		view.setImage(bitmap);
		view.setUseWhiteFrame(true);

		view.setFilepath(filepath);
		// Centers the photo on the canvas with integer halves: a 720x960 canvas gives 360,480.
		view.setImage(bitmap, sizeCanvas.w / 2, sizeCanvas.h / 2);
		
		return view;
	}
	
	
	private int[] getPosition(int size, int index) {
		// Looks up an int array named from count and index, e.g. 3 photos at index 1 gives
		// bfd_3_1, holding at least left, top and width; an unknown name makes getIdentifier
		// return 0, and getIntArray then throws Resources.NotFoundException.
		String arrayName = "bfd_" + String.valueOf(size) + "_" + String.valueOf(index);
		int id = getResources().getIdentifier(arrayName, "array", getPackageName());
		return getResources().getIntArray(id);
	}
	
}
