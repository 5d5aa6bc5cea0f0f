/*
 * Builds a draggable, scalable, rotatable picture layer from an ImageView drawn through a matrix,
 * plus two control icons that follow the image's lower-right corner. The inner view's own listener
 * moves the image when a touch starts inside its rotated, scaled rectangle. A listener on the
 * control overlay scales and rotates the image when a touch starts within the icon radius of that
 * corner. Both listeners share the inner view's point, center, mScale and mAngle, and updateMatrix
 * turns them into the image matrix. setImage with a position must run before any touch, because
 * the listeners and init read mBitmap and controlWidth.
 */
package net.velridor.decoblend2.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.velridor.decoblend2.R;
import net.velridor.decoblend2.util.Line;
import net.velridor.decoblend2.util.Util;

public class TouchView extends RelativeLayout  {

	private final static int WC=LayoutParams.WRAP_CONTENT;
	private final static int FP=LayoutParams.FILL_PARENT;

	/**
	 * Used both as the inset of the rotate icon from the corner and as the base width of the white
	 * border.
	 */
	public static final int WHITE_FRAME_WIDTH_PX = 5;
	
	/**
	 * Invalidated by updateMatrix after each transform change.
	 */
	RelativeLayout parent;
	TouchView2 touchView;
	ImageView controlView;
	ImageView controlViewInv;

	private String	filepath  = "";
	
	/**
	 * Recycles the displayed bitmap at most once and clears the reference; rawBitmap and any
	 * bordered copy are untouched.
	 */
	public void release(){
		if( touchView.mBitmap != null && !touchView.mBitmap.isRecycled() ){
			touchView.mBitmap.recycle();
			touchView.mBitmap = null;			
		}
	}
	
	public TouchView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs,defStyle);
		initView(context, attrs,defStyle);
	}
	
	public TouchView(RelativeLayout parent, Context context) {
		// updateMatrix invalidates this parent; a view built from a layout invalidates itself.
		this(context,null);
		this.parent = parent;
	}
	
	public TouchView(Context context, AttributeSet attrs){
		this(context, attrs,0);
	}
	
	private void initView(Context context, AttributeSet attrs, int defStyle){
		// Default invalidation target; the parent-taking constructor overwrites it after this
		// runs.
		parent = this;
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(FP,FP);		
		this.setLayoutParams(param);
		
		// Added first, so it draws beneath both control icons, which fill the same layout.
		touchView = new TouchView2(context);
		
		controlView = new ImageView(context);
		controlView.setScaleType(ImageView.ScaleType.MATRIX);
		controlView.setImageResource(R.drawable.common_rotate_m);
		controlView.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(FP,FP,Gravity.CENTER);		
		controlView.setLayoutParams(param2);

		// 矩形を戻すためのボタン
		controlViewInv = new ImageView(context);
		// Its image matrix, not its visibility, matters: isPointCorner reads its translation as
		// the corner position.
		controlViewInv.setScaleType(ImageView.ScaleType.MATRIX);
		controlViewInv.setImageResource(R.drawable.common_rotate_inv);
		controlViewInv.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams param3 = new FrameLayout.LayoutParams(FP,FP,Gravity.CENTER);		
		controlViewInv.setLayoutParams(param3);
		
		this.addView(touchView);
		this.addView(controlView);
		this.addView(controlViewInv);
	}
	
	/**
	 * Hooks the overlay's scale/rotate listener and then centres the image at (x, y), resetting
	 * scale and angle.
	 */
	public void setImage(Bitmap bitmap,float x,float y){
		touchView.setControlView(controlView);
		touchView.setImage(bitmap, x, y);
	}
	
	public void setImage(boolean flag, Bitmap bitmap,float x,float y){
		touchView.setControlView(controlView);
		touchView.setImage(flag, bitmap, x, y);
	}
	
	/**
	 * Swaps the bitmap but keeps the current placement, scale and angle.
	 */
	public void setImage(Bitmap bitmap){
		touchView.setImage(bitmap);
	}
	/**
	 * Kept as the unpadded source that the white-frame rebuild pads again on each resize.
	 */
	public void setRawImage(Bitmap bitmap){
		touchView.setRawImage(bitmap);
	}
	public Bitmap getRawImage(){
		return touchView.rawBitmap;
	}
	
	public void setUseWhiteFrame(boolean flag) {
		touchView.setUseWhiteFrame(flag);
	}

	public void setEnableTouch(boolean flag) {
		touchView.setEnableTouch(flag);
	}

	public void setDrawFrame(boolean draw){
		touchView.setDrawFrame(draw);
	}
	
	/**
	 * Overrides View.getMatrix to hand out the image's transform; it gives null before the inner
	 * view exists.
	 */
	@Override
	public Matrix getMatrix(){
		return touchView != null ? touchView.mMatrix : null; 
	}
	
	public Bitmap getImage(){
		return touchView != null ? touchView.mBitmap : null;
	}
	
	/**
	 * The passed matrix becomes mMatrix itself, but the next updateMatrix replaces it with a fresh
	 * one built from point, mAngle and mScale.
	 */
	public void setMatrix(Matrix matrix){
		touchView.mMatrix = matrix;
		touchView.setImageMatrix(matrix);
	}
	
	/**
	 * エディットオペレーションのタッチイベントを無効化する。
	 */
	public void disableTouch() {
		touchView.setOnTouchListener(null);
		controlView.setVisibility(View.INVISIBLE);
		// Draws the image with an identity transform; mMatrix keeps its last value, so getMatrix
		// still returns it.
		touchView.setImageMatrix(new android.graphics.Matrix());
	}

	/**
	 * Tests the corner icon first and then the rotated rectangle, and shows or hides the control
	 * icon and the blue frame to match the result.
	 */
	public boolean isPointInside(float x,float y){
		
		boolean blRet = false;
				
		PointF pt = new PointF(x,y);
		if(touchView.isPointCorner(pt)){
			blRet = true;
		} else{
			blRet = touchView.isPointInside(pt);
		}

		if( blRet ){
			controlView.setVisibility(View.VISIBLE);
		} else{
			controlView.setVisibility(View.INVISIBLE);
		}
		
		setDrawFrame(blRet);
		
		return blRet;
	}
	
	
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFilepath() {
		return this.filepath;
	}

	/**
	 * Holds all transform state and both touch listeners for the outer layout's picture.
	 */
	public class TouchView2 extends ImageView{
   	
		int MODE_NONE = 0;
	    int MODE_MOVE = 1;
	    int MODE_TOUCH = 2;

		/**
		 * Starts in move mode, so the move branch runs before any touch has set a mode.
		 */
		int mode = MODE_MOVE;
		
	    // 表示元データ
		Bitmap mBitmap = null;
		// 変形情報
	    Matrix mMatrix = new Matrix();
	    // 表示元画像を白枠付きにするための、白枠調整前画像
	    Bitmap rawBitmap = null;
	    
		/**
		 * Degrees, as passed to Matrix.postRotate.
		 */
		float mAngle = 0;
	    float mScale = 1;
	    /**
	     * A value of exactly 1 marks that no scale baseline has been measured yet.
	     */
	    float oldDist = 1f;   
		/**
		 * Pixel width of the decoded rotate icon; half of it, by integer division, is the corner
		 * hit radius.
		 */
		int controlWidth = 0;
	   
	    // ImageView左上座標
	    PointF point = new PointF();
	    
	    // ドロップ時用の変数
	    PointF ctrlPoint = new PointF();
		/**
		 * Top-left of the unscaled image in view coordinates; every center is derived from it.
		 */
		PointF rotatedCtrlPoint = new PointF();
		PointF center = new PointF();
		
	    PointF start = new PointF();
	    PointF current = new PointF();
	    PointF last = new PointF();
	   
		// 白枠付き画像にするかどうかの判定フラグ。
		private boolean useWhiteFrame = false;
		private boolean enableTouch = true;
   
		// moveした時の画像中心とタッチポイントの差
		float preAngle = 0;
		/**
		 * Angle reached at the end of the last rotate gesture; each new gesture adds its sweep to
		 * this.
		 */
		float diffX = 0;
		/**
		 * Offset of the finger from the image center at touch-down, so dragging keeps the grabbed
		 * spot under the finger.
		 */
		float diffY = 0;
	  
		public TouchView2(Context context, AttributeSet attrs, int defStyle){
    	  super(context,attrs,defStyle);
    	  initView(context,attrs,defStyle);
		}
   
		public TouchView2(Context context){
			this(context,null);
		}
   
		public TouchView2(Context context, AttributeSet attrs){
			this(context, attrs,0);
		}
   
		private void initView(Context context, AttributeSet attrs, int defStyle){
			// The move listener is attached here, while the scale/rotate listener waits until
			// setControlView.
			this.setOnTouchListener(moveListener);
			this.setScaleType(ScaleType.MATRIX);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FP,FP,Gravity.CENTER);
			this.setLayoutParams(param);
		}
		
		/**
		 * Treats (x, y) as the image center. For a 200x100 bitmap at (300,400), point becomes
		 * (200,350) and ctrlPoint (400,450).
		 */
		public void init(float x,float y){
			
			// bitmapが指定されていない場合は0をセットする。
			float tmpX = 0;
			float tmpY = 0;
			if( mBitmap != null ){
				tmpX = (x-(mBitmap.getWidth()/2));
				tmpY = (y-(mBitmap.getHeight()/2));
			}
			
			point = new PointF(tmpX,tmpY);
			ctrlPoint = new PointF(x+(mBitmap.getWidth()/2),y+(mBitmap.getHeight()/2));
			center = new PointF(x,y);
   
			// Resets scale and angle, but preAngle and oldDist keep their values from earlier
			// gestures.
			mMatrix = new Matrix();
			mScale = 1;
			mAngle = 0;
   
			// The resource is decoded only to measure its width.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The decoded bitmap is scaled to the display density, as the button is shown. (Whether
			// opts.outWidth is scaled too differs between platform versions.)
			controlWidth = BitmapFactory.decodeResource(this.getResources(), R.drawable.common_rotate_m,opts).getWidth();
   
			// 矩形を戻すボタン
			{
				android.graphics.Matrix matrix = new android.graphics.Matrix();
				// Insets the icon from the corner by half its width plus the frame width: with
				// controlWidth 60 the icon is translated to (365,415).
				matrix.postTranslate(ctrlPoint.x-((controlWidth/2)+WHITE_FRAME_WIDTH_PX),
						 		 	 ctrlPoint.y-((controlWidth/2)+WHITE_FRAME_WIDTH_PX));
				TouchView.this.controlView.setImageMatrix(matrix);
			}
		   
			// 矩形を戻すボタン（左上）
			{
				android.graphics.Matrix matrix = new android.graphics.Matrix();
				// The hit test reads this translation, so it must equal ctrlPoint.
				matrix.postTranslate(ctrlPoint.x,
						 		 	 ctrlPoint.y);
				TouchView.this.controlViewInv.setImageMatrix(matrix);
			}
		   
			// 変形
			this.updateMatrix();
		}
   
		public void setControlView(ImageView ctrlView){
			// The argument is not used; the listener always goes onto the outer layout's
			// controlView.
			TouchView.this.controlView.setOnTouchListener(touchListener);
		}
   
		public void setImage(Bitmap bitmap,float x,float y){
			mBitmap = bitmap;
			this.setImageBitmap(bitmap);
			this.init(x,y);
		}
   
		/**
		 * When flag is set, a blue-bordered copy is shown, but mBitmap keeps the original, so
		 * sizes and hit tests use the unbordered dimensions.
		 */
		public void setImage(boolean flag, Bitmap bitmap,float x,float y){
			mBitmap = bitmap;
			if( flag ){
				// 座標はgetWidthとgetHeightを使う
				TouchView.this.controlView.setVisibility(View.VISIBLE);
				bitmap = Util.borderBitmap(bitmap,10,200,Color.BLUE);
			}
			this.setImageBitmap(bitmap);
			this.init(x,y);		
		}
				
		public void setImage(Bitmap bitmap){
			mBitmap =  bitmap;
			this.setImageBitmap(bitmap);
		}
   
		public void setRawImage(Bitmap bitmap){
			rawBitmap = bitmap;
		}
   
		// 白枠付き画像にするかどうかの設定メソッド
		public void setUseWhiteFrame(boolean flag) {
			useWhiteFrame = flag;
		}
   
		public void setEnableTouch(boolean flag) {
			enableTouch = flag;
		}
   
		/**
		 * Each call with true builds a new bordered copy from mBitmap; false shows mBitmap again.
		 */
		public void setDrawFrame(boolean draw){
			if( draw ){
				// 座標はgetWidthとgetHeightを使う
				TouchView.this.controlView.setVisibility(View.VISIBLE);
				Bitmap bitmap = Util.borderBitmap(mBitmap,10,200,Color.BLUE);
				this.setImageBitmap(bitmap);
			} else {
				TouchView.this.controlView.setVisibility(View.INVISIBLE);
				this.setImageBitmap(mBitmap);	
			}
		}
		   
		/**
		 * Rebuilds the transform from scratch each time from point, mAngle and mScale, so nothing
		 * accumulates in the matrix.
		 */
		private void updateMatrix(){
			mMatrix = new Matrix();
			
			float x = point.x;
			float y = point.y;
			float centerX = x+(mBitmap.getWidth()/2);
			float centerY = y+(mBitmap.getHeight()/2);
			
			// メソッドの順番は大事。mScaleはラップする要素に対して拡大率になる。
			mMatrix.postTranslate(x,y);
			mMatrix.postRotate(mAngle,centerX,centerY);
			mMatrix.postScale(mScale,mScale,centerX,centerY);

			// Applying the matrix alone does not guarantee a redraw, so the parent is invalidated
			// as well.
			this.setImageMatrix(mMatrix);			
			TouchView.this.parent.invalidate();
		}
				
		/**
		 * Takes the wanted image center and stores the matching top-left: a 200x100 bitmap moved
		 * to (300,400) gives point (200,350).
		 */
		private void move(float x,float y){
			
			// mBitmapがnullの場合予防策
			float tmpX = 0;
			float tmpY = 0;
			if( mBitmap != null ){
				tmpX = x - mBitmap.getWidth()/2;
				tmpY = y - mBitmap.getHeight()/2;
			}
			point.x = tmpX;
			point.y = tmpY;			
			updateMatrix();
		}
		
		/**
		 * The scale is absolute against the first measured distance. With oldDist 100, a finger
		 * 150 away gives 1.5.
		 */
		private void scale(PointF center, float x,float y){

			PointF current = new PointF(x,y);
			float newDist = spacing(center,current);
			float scale = newDist/oldDist;
			
			// 拡大縮小比率を算出
			float tempScale = Math.min( Math.max(.1f, scale), 5.0f );
			// A ratio outside (0.5, 5) leaves mScale unchanged rather than clamping it; a finger
			// 600 away keeps the previous scale.
			if( 0.5f < tempScale && tempScale < 5.0f ){
				mScale = scale;
			}
		}
		
		private void rotate(PointF center,float x, float y){
			
			Line line = new Line(center,new PointF(x,y));
			// Converts the sweep between the touch-down line and the current center-to-finger line
			// from radians to degrees.
			float angle = (float)(previousLine.getAngle(line) * 180 / Math.PI);
			
			mAngle = preAngle + angle;
		}
		
		/**
		 * Set on each touch-down on the corner as the reference line for the sweep.
		 */
		private Line previousLine;
		
		/**
		 * Scale and rotate only store values; updateMatrix applies both at once.
		 */
		private void touch(PointF center, float x,float y){
			scale(center,x,y);
			rotate(center,x,y);
			updateMatrix();
		}
		
		OnTouchListener moveListener = new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean blRet = false;

				// Returning false tells the framework this touch was not consumed.
				if( !enableTouch ){
					return blRet;
				}
				
				float x = event.getX();
				float y = event.getY();
				
				// ここで中心の座標を算出する。
				float centerX = point.x+(mBitmap.getWidth()/2);
				float centerY = point.y+(mBitmap.getHeight()/2);
				// The center is refreshed from point before each event, because the down and up
				// handlers and isPointInside read it.
				center.set(centerX, centerY);

				switch(event.getAction()&MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_DOWN:
						// シングルタッチ。タッチした座標が画像内にあるかを判断。
						PointF pt = new PointF(x, y);
						
						// Hit-tests against the rotated, scaled rectangle, not the view bounds.
						blRet = isPointInside(pt);

						if( blRet ){
							float bmpSizeX = mBitmap.getWidth()/2;
							float bmpSizeY = mBitmap.getHeight()/2;
							// Example: center (300,400), touch at (320,390), so the diff is
							// (20,-10); a later finger at (420,490) moves the center to (400,500).
							diffX = (x-point.x-bmpSizeX);
							diffY = (y-point.y-bmpSizeY);
							
							start.set(x,y);
							
							TouchView.this.controlView.setVisibility(View.INVISIBLE);
							// The icon is hidden during the drag and shown again at the new corner
							// on release.
							mode = MODE_MOVE;
						} 
						break;
					case MotionEvent.ACTION_MOVE:
						// シングルタッチでの移動のみ許可
						if( mode == MODE_MOVE ){
							// 送りの処理
							float dx = x - diffX;
							float dy = y - diffY;
							move(dx, dy);
							blRet = true;
						}
						break;
					case MotionEvent.ACTION_UP:
						if( mode == MODE_MOVE ){
							float dx = x - diffX;
							float dy = y - diffY;
							move(dx, dy);
							
							{
								// 矩形ボタンの表示
								ctrlPoint.set(
										center.x+mBitmap.getWidth()*mScale/2, 
										center.y+mBitmap.getHeight()*mScale/2
										);
								android.graphics.Matrix matrix = new android.graphics.Matrix();
								// The same inset as in init, followed by rotation about the center
								// so the icon sits on the rotated corner.
								matrix.postTranslate(ctrlPoint.x-((controlWidth/2)+WHITE_FRAME_WIDTH_PX), 
													 ctrlPoint.y-((controlWidth/2)+WHITE_FRAME_WIDTH_PX));
								matrix.postRotate(mAngle,center.x,center.y);
								TouchView.this.controlView.setImageMatrix(matrix);
								TouchView.this.controlView.setVisibility(View.VISIBLE);
								
								// 矩形ボタン(左上)の表示
								android.graphics.Matrix matrix2 = new android.graphics.Matrix();
								// The translation after rotation is the rotated corner position
								// that isPointCorner compares against.
								matrix2.postTranslate(ctrlPoint.x, ctrlPoint.y);
								matrix2.postRotate(mAngle,center.x,center.y);
								TouchView.this.controlViewInv.setImageMatrix(matrix2);
							}
						}

						// Cleared so the next gesture starts with no offset and no mode.
						diffX = 0;
						diffY = 0;
						mode = MODE_NONE;
						break;
				}
				
				return blRet;
			}
		};
		
		/**
		 * Attached to the full-size control overlay; it handles only touches that begin on the
		 * corner icon.
		 */
		View.OnTouchListener touchListener = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean blRet = false;
				
				// ドキュメント画像に対する拡大・回転縮小を無効化する
				if( !enableTouch ){
					return blRet;
				}
				
				float x = event.getX();
				float y = event.getY();
				
				// Action bits are masked so pointer-index bits do not hide the action.
				switch(event.getAction()&MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_DOWN:
						
						// ここで中心の座標を算出する。
						float centerX = point.x+(mBitmap.getWidth()/2);
						float centerY = point.y+(mBitmap.getHeight()/2);
						center.set(centerX, centerY);
						
						// 座標が回転ボタン上にあるかを判定
						if( isPointCorner( new PointF(x, y) ) ){
							mode = MODE_TOUCH;
							current.set(x,y);
							// The baseline distance is taken only once, so later gestures keep
							// measuring against the first grab.
							if(oldDist == 1){
								oldDist = spacing(center, current);
							}
							// 押した位置を基準線にする(回転角はpreAngleからの差分)
							previousLine = new Line(center,current);
							TouchView.this.controlView.setVisibility(View.INVISIBLE);
							blRet = true; 
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if( mode == MODE_TOUCH ){
							touch(center, x, y);
							blRet = true;
						}
						break;
					case MotionEvent.ACTION_UP:
						if( mode == MODE_TOUCH ){
							{
								// Keeps the finished angle so the next gesture adds to it instead
								// of starting from zero.
								preAngle = mAngle;
								ctrlPoint.set(
										center.x+mBitmap.getWidth()*mScale/2, 
										center.y+mBitmap.getHeight()*mScale/2
										);
								android.graphics.Matrix matrix = new android.graphics.Matrix();
								matrix.postTranslate(ctrlPoint.x-((controlWidth/2)+WHITE_FRAME_WIDTH_PX), 
													 ctrlPoint.y-((controlWidth/2)+WHITE_FRAME_WIDTH_PX));
								matrix.postRotate(mAngle,center.x,center.y);
								TouchView.this.controlView.setImageMatrix(matrix);
								TouchView.this.controlView.setVisibility(View.VISIBLE);
								
								// 矩形ボタン(左上)の表示
								android.graphics.Matrix matrix2 = new android.graphics.Matrix();
								matrix2.postTranslate(ctrlPoint.x, ctrlPoint.y);
								matrix2.postRotate(mAngle,center.x,center.y);
								TouchView.this.controlViewInv.setImageMatrix(matrix2);
								
								// The border is drawn in bitmap pixels and then scaled with the
								// image, so its width is chosen to offset mScale.
								if( useWhiteFrame ){
									// 白枠（ボーダー）を付ける処理
									int borderWidth;
									// Example: mScale 2 gives round(2.5) = 3; mScale 4 gives
									// round(1.25) = 1, raised to 2; mScale 0.6 gives round(7.0) =
									// 7.
									if( mScale >= 1.0f ){
										// 拡大scale時
										int w = Math.round(WHITE_FRAME_WIDTH_PX / mScale);
										borderWidth = w > 2 ? w : 2;
									} else{
										// 縮小scale時
										borderWidth = Math.round(WHITE_FRAME_WIDTH_PX * (2.0f - mScale));
									}
									Bitmap bitmap = Util.paddingBitmap(rawBitmap,borderWidth,Color.WHITE);
									bitmap = Util.drawShadow(bitmap);
									// Replaces mBitmap and the display without calling init, so
									// point, scale and angle stay as they are.
									setImage(bitmap);
								}
							}
						}
						mode = MODE_NONE;
						break;
				}
				
				return blRet;
			}
		};

		/**
		 * Clears the reference whether or not the bitmap was already recycled.
		 */
		public void release(){
			if( !mBitmap.isRecycled() ){
				mBitmap.recycle();
			}
			mBitmap = null;
		}
		
		/*
		 * インスタンスの変数を用いる。
		 */
		public boolean isPointInside(PointF pt){
			ArrayList<PointF> points = new ArrayList<PointF>();
			
			// Uses the scaled size around the stored center, so a stale center gives a stale hit
			// test.
			float half_w = (mBitmap.getWidth()*mScale)/2;
			float half_h = (mBitmap.getHeight()*mScale)/2;
			
			float left = center.x - half_w;
			float right = center.x + half_w;
			float top = center.y - half_h;
			float bottom = center.y + half_h;
			
			float[] src = new float[]{left,top,right,top,right,bottom,left,bottom};
	    	float[] dist = new float[8];
	    	
	    	Matrix matrix = new Matrix();
	    	// Rotates the four corners about the center by mAngle, matching the displayed image.
	    	matrix.setRotate(mAngle, center.x, center.y);
	    	matrix.mapPoints(dist,src);
	    	
	    	int length = dist.length/2;
	    	PointF point;
	    	for(int i=0;i<length;i++){
	    		point = new PointF(dist[i*2],dist[(i*2)+1]);
	    		points.add(point);
	    	}
			
			// The corners go clockwise on screen, left-top, right-top, right-bottom, left-bottom,
			// which the edge-sign test relies on.
			return checkPoint(points,pt);
		}
		
		/**
		 * Returns true only if p is on the inner side of, or on, every edge q to n, wrapping from
		 * the last point to the first.
		 */
		private boolean checkPoint(ArrayList<PointF> points, PointF p){
			boolean ret = true;
			
			// 点数を取得
			int point_num = points.size();  

            for(int i=0;i<point_num;i++){
            	PointF q = points.get(i);
            	PointF n = new PointF();
	    		if( i+1 < point_num ){
	    			n = points.get(i+1);
	    		} else {
	    			n = points.get(0);
	    		}
	    		
	    		// Twice the signed area of triangle p, q, n. With a square of corners ±1, p (0,0)
	    		// against edge (-1,-1) to (1,-1) gives 2, inside; p (0,-2) gives -2, outside.
	    		float rst = p.x*(q.y-n.y)+q.x*(n.y-p.y)+n.x*(p.y-q.y); 
            	if( rst >= 0 ){  
                    continue; // ポリゴンの辺の内側なので次の辺へ
                }  
                return false;  
	    	}
            
            return ret;
		}
		
	
		/*
		 *  指定点から(x,y)までの距離が回転ボタン半径以内かを判定する。
		 */
		public boolean isPointCorner(PointF point, float x, float y){
			// Measures the distance from the given point and compares it with half the icon width.
			boolean blRet = false;
			float dx = x - point.x;
			float dy = y - point.y;
			float distance = (float)Math.sqrt(dx*dx+dy*dy);
			if( distance <= controlWidth/2 ){
				blRet = true;
			}
			return blRet;
		}
		
		/**
		 * 矩形ボタン(左下以外)をクリックしたことを判定するためのメソッド
		 */
		public boolean isPointCorner(PointF pt){
			boolean blRet = false;

			float[] values = new float[9];  
			// The corner is taken from controlViewInv's current image matrix, so it follows the
			// last placement after a move or rotation.
			android.graphics.Matrix matrix = TouchView.this.controlViewInv.getImageMatrix(); // matrix更新しないと、常に回転していないボタンとして処理される
			matrix.getValues(values);
			
			float dx = pt.x - values[Matrix.MTRANS_X];
			float dy = pt.y - values[Matrix.MTRANS_Y];
			float distance = (float)Math.sqrt(dx*dx+dy*dy);
			// Example: radius 30 and corner (400,300); a touch at (420,320) is about 28.3 away and
			// hits.
			if( distance <= controlWidth/2 ){
				blRet = true;
			}
			return blRet;
		}
		
	    /**
	     * Plain Euclidean distance, used for the scale baseline and the current finger distance.
	     */
	    private float spacing(PointF point1,PointF point2) {    
	        float x = point1.x - point2.x;    
	        float y = point1.y - point2.y;    
	        return FloatMath.sqrt(x * x + y * y);    
	    }   
		
   }
}
