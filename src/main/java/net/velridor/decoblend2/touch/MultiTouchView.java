/*
 * An ImageView that the user drags with one finger and pinch-zooms with two, all through one
 * Matrix applied as the image matrix. setImage or setImageBitmap records the bitmap size, and
 * setRange fixes a rectangular display range. rotateCounter resets the matrix so that the bitmap,
 * turned a further 90 degrees counterclockwise, just covers that range. onTouch updates the matrix
 * for each gesture, and expansion and reduction zoom by 10 percent about mid. correction pulls an
 * edge back to the range when a gap opens on one side, and the zoom factor curRatio is kept
 * between 1 and 5.
 */
package net.velridor.decoblend2.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * マルチタッチで移動や拡大縮小が可能なImageViewを作成
 *
 */
public class MultiTouchView extends ImageView implements View.OnTouchListener {
	private Matrix matrix = new Matrix();		//画像の回転や縮小に使うクラス
	/**
	 * Finger spacing at the previous step; a pinch scales by new spacing divided by this.
	 */
	private float oldDist = 1f;					//前回のタッチ間の距離
	/**
	 * Pivot for scaling: the range centre after setRange, but each two-finger move replaces it
	 * with the fingers' midpoint, and the zoom buttons then scale about that.
	 */
	private PointF mid = new PointF();			//タッチ間の中央
	/**
	 * Zoom relative to the size set by rotateCounter, which resets it to 1; it is only changed to
	 * values between 1 and 5.
	 */
	private float curRatio = 1f;				//現在のImageViewの拡大/縮小率
	private PointF previous = new PointF();		//直前の位置
	private boolean visible = true;		//表示・非表示
	private String filepath = "";				//表示しているファイルのパス

	enum Mode {NONE, ONE_POINT, TWO_POINT};	//タッチの状態
	
	int bmpWidth = 0;		//ビットマップの横幅
	int bmpHeight = 0;		//ビットマップの縦幅
	Bitmap mBitmap = null;	//Imageビューへセットしたビットマップの情報

	/**
	 * Image top-left, used by the hit test when no range is set; ACTION_UP shifts it by the drag
	 * distance.
	 */
	PointF point = new PointF();	//画像の位置(左上原点)
	PointF start = new PointF();	//タッチ開始位置
	/**
	 * range1 is the top-left and range2 the bottom-right of the display range; both stay null
	 * until setRange.
	 */
	PointF range1;					//画像移動の範囲
	PointF range2;					//画像移動の範囲
	
	//タッチの状態
	private Mode mode = Mode.NONE;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public MultiTouchView(Context context) {
		// Delegates through the two-argument and three-argument constructors, so initView runs
		// three times; each run sets the same values.
		this(context, null);
		initView(context, null, 0);
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public MultiTouchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initView(context, attrs, 0);
	}
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MultiTouchView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}
	
	/**
	 * 各初期設定
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	private void initView(Context context, AttributeSet attrs, int defStyle) {
		//ImageViewの初期設定
		this.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		this.setScaleType(ImageView.ScaleType.MATRIX);
		setOnTouchListener(this);
	}
	
	/**
	 * 表示範囲のセッター
	 * @param inrange
	 */
	public void setRange(ArrayList<PointF> inrange) {
		PointF pt1, pt2, pt3, pt4;
		float tX = 0f;
		float tY = 0f;
		
		//四つのポイントを受け取って範囲を設定
		pt1 = inrange.get(0);
		pt2 = inrange.get(1);
		pt3 = inrange.get(2);
		pt4 = inrange.get(3);
		
		tX = Math.min(pt1.x, pt4.x);
		tY = Math.min(pt1.y, pt2.y);
		range1 = new PointF(tX, tY);
		
		tX = Math.max(pt2.x, pt3.x);
		tY = Math.max(pt3.y, pt4.y);
		range2 = new PointF(tX, tY);
		
		tX = range1.x + (range2.x - range1.x) / 2f;
		tY = range1.y + (range2.y - range1.y) / 2f;
		
		mid = new PointF(tX, tY);
	}
	
	/**
	 * 表示範囲の中心位置を取得
	 * @return
	 */
	public PointF getRangeCenter() {
		float tX = 0f;
		float tY = 0f;
		
		// Half the range size, which is the centre measured from range1, not in view coordinates:
		// range1 (10,20) and range2 (110,70) give (50,25).
		tX = (range2.x - range1.x) / 2f;
		tY = (range2.y - range1.y) / 2f;
		return new PointF(tX, tY);
	}
	
	/**
	 * ゲッター
	 * @return
	 */
	public Bitmap getImage () {
		return mBitmap;
	}
	
	/**
	 * ビットマップの情報を代入
	 * @param bitmap ビットマップ情報
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		super.setImageBitmap(bitmap);
		// The size feeds the fit ratio, the corner maths in correction and the hit test; the
		// bitmap must not be null.
		bmpWidth = bitmap.getWidth();
		bmpHeight = bitmap.getHeight();
	}
	
	/**
	 * ImageViewにセットするデータの準備
	 * @param bitmap
	 * @param x
	 * @param y
	 */
	public void setImage(Bitmap bitmap, float x, float y) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
		
		//画像の左上座標設定
		point = new PointF(x, y);
	}
	
	/**
	 * 画像の再描画
	 */
	private void redraw() {
		// While a finger is down the change is left uncorrected and unapplied here; onTouch sets
		// the matrix at the end of each event.
		if (mode == Mode.NONE) {
		
			correction();
	        setImageMatrix(matrix);
		}
	}
	
	/**
	 * 画像を反時計回りに 90°回転
	 */
	public void rotateCounter(){
		oldDist = 1f;
		curRatio = 1f;
		
		//表示範囲のサイズ設定
		float rWidth = range2.x -range1.x;
		float rHeight = range2.y -range1.y;
		
		float ratio1 = 1;
		float ratio2 = 1;
		
		int rotate = getRotate();
		if (rotate <= 0) {
			rotate = 360;
		}
		// Steps the angle down by 90: 0 becomes 360 and then 270, 90 becomes 0, 180 becomes 90,
		// 270 becomes 180.
		rotate = (rotate - 90) % 360;
		
		switch (rotate) {
		case 0:
		case 180:	//横向き
			ratio1 = rWidth / (float)bmpWidth;
			ratio2 = rHeight / (float)bmpHeight;
			break;
		case 90:
		case 270:	//縦向き
			ratio1 = rWidth / (float)bmpHeight;
			ratio2 = rHeight / (float)bmpWidth;
			break;
		}
		
		//画像が表示範囲に正しく収まるように比率を求める
		float ratio = Math.max(ratio1, ratio2);
		
		//マトリクスの初期値として最初の拡大値と移動量を設定しておく
		matrix = new Matrix();
		
		//画像が表示範囲から見切れないようにその表示範囲に
		//ちょうど画像が収まるように拡大・縮小する
		matrix.setScale(ratio, ratio, mid.x, mid.y);
		
		//画像の回転
		matrix.postRotate(rotate, mid.x-range1.x, mid.y-range1.y);
		
		//移動量の補正
		float[] val = new float[9];
		matrix.getValues(val);
		// The translation is set to the range corner where the rotated bitmap's origin must land.
		switch (rotate) {
		case 0:	//左上が画像の左上(原点)
			val[Matrix.MTRANS_X] = range1.x;
			val[Matrix.MTRANS_Y] = range1.y;
			break;
		case 90:	//左上が画像の右上
			val[Matrix.MTRANS_X] = range2.x;
			val[Matrix.MTRANS_Y] = range1.y;
			break;
		case 180:		//左上が画像の右下
			val[Matrix.MTRANS_X] = range2.x;
			val[Matrix.MTRANS_Y] = range2.y;
			break;
		case 270:	//左上が画像の左下
			val[Matrix.MTRANS_X] = range1.x;
			val[Matrix.MTRANS_Y] = range2.y;
			break;
		}
		matrix.setValues(val);
		
        //ImageView(MultiTouchView)にMatrixをセットする
        setImageMatrix(matrix);
	}
	
	/**
	 * 画像を 10％拡大
	 */
	public void expansion() {
		// The factor is always 1.1, whatever oldDist holds; a step that would take curRatio out of
		// the open range 1 to 5 is refused, e.g. 4.6 would become 5.06 and nothing changes.
		float newDist = oldDist * 1.1f;
		float scale = newDist / oldDist;
		float tempRatio = curRatio * scale;
		
		if (1 < tempRatio && tempRatio < 5) {
			oldDist = newDist;
			curRatio *= scale;
			matrix.postScale(scale, scale, mid.x, mid.y);
			redraw();
		}
		
	}
	
	/**
	 * 画像を10%縮小 
	 */
	public void reduction() {
		// Factor 0.9 per step; from 1.1 the result 0.99 is below 1 and refused, so reduction never
		// returns to exactly the fitted size.
		float newDist = oldDist * 0.9f;
		float scale = newDist / oldDist;
		float tempRatio = curRatio * scale;
		
		if (1 < tempRatio && tempRatio < 5) {
			oldDist = newDist;
			curRatio *= scale;
			matrix.postScale(scale, scale, mid.x, mid.y);
			redraw();
		}
		
	}
	
	
	/**
	 * タッチ時の動作を定義
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		ImageView view = (ImageView) v;
		float newDist = 0;
		float dx = 0;
		float dy = 0;
		float scale = 0;
		float tempRatio =0f;
		
		float x = event.getX();
		float y = event.getY();
		
		// The mask strips the pointer index, so second-finger events match ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		//１点目タッチ
		case MotionEvent.ACTION_DOWN:
			//表示範囲が設定されていなかったら、
			//タッチ位置が画像の中にあるかを確認する
			if (range1 == null && range2 == null) {
				start = new PointF(x, y); 
			
				PointF center = new PointF();
				// Without a range, the touch must fall inside a circle around the scaled image
				// centre; returning false leaves the event unconsumed and skips the matrix update.
				float midX = this.point.x + (bmpWidth * curRatio)/2;
				float midY = this.point.y + (bmpHeight * curRatio)/2;
				center.set(midX, midY);
							
				if (!isPointInside(center, x, y)) {
					return false;
				}
			}
			
			previous.set(event.getX(), event.getY());
			mode = Mode.ONE_POINT;
			break;
			
			//再タッチ
		case MotionEvent.ACTION_POINTER_DOWN:
			
			previous.set(event.getX(), event.getY());
			
			oldDist = spacing(event);
			
			// Two-finger mode starts only when the fingers are more than 10 pixels apart, so the
			// first pinch ratio never divides by a smaller spacing.
			if (oldDist > 10) {
				// previous becomes the fingers' midpoint, so in two-finger mode the pan follows
				// the midpoint.
				midPoint(previous, event);
				mode = Mode.TWO_POINT;
			}
			break;
			//指が離れたとき
		case MotionEvent.ACTION_UP:
			//範囲内に画像を収める補正を行なう。
			dx = start.x - x;
			dy = start.y - y;		
			this.point.x -= dx;
			this.point.y -= dy;
			
			correction();
			
			//2点タッチ2個
		case MotionEvent.ACTION_POINTER_UP:
			mode = Mode.NONE;
			break;
			
			//画像移動タッチ
		case MotionEvent.ACTION_MOVE:
			
			PointF current;
			
			if (mode == Mode.ONE_POINT) {
				current = new PointF(event.getX(), event.getY());
			} else if (mode == Mode.TWO_POINT) {
				current = new PointF();
				midPoint(current, event);
			} else {
				return false;
			}
			
			dx = current.x - previous.x;
			dy = current.y - previous.y;
			
			matrix.postTranslate(dx, dy);
			if (mode == Mode.TWO_POINT) {
				newDist = spacing(event);
				midPoint(mid, event);
				
				// Scale is the change in spacing since the previous move, e.g. 100 to 110 pixels
				// gives 1.1; oldDist is updated even when the step is refused, so the next ratio
				// starts from the current spacing.
				scale = newDist / oldDist;
				tempRatio = curRatio * scale;
				
				oldDist = newDist;
				curRatio = Math.min(Math.max(1.0f, curRatio), 5.0f);
				
				if (1 < tempRatio && tempRatio < 5) {
					curRatio = tempRatio;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			
			previous.set(current.x, current.y);
			break;
		}
		
		// Every handled event, down and up included, pushes the matrix to the view and redraws it.
		view.setImageMatrix(matrix);
		view.invalidate();
		return true;
	}
	
	/**
	 * マトリクスの設定
	 * @param mat
	 */
	public void setMatrix(Matrix mat) {
		
		matrix = mat;
		redraw();
	}
	
	/**
	 * 設定したマトリクスを返す(ImageViewはレイアウト前だと単位行列を返すため)
	 */
	@Override
	public Matrix getImageMatrix() {
		return new Matrix(matrix);
	}
	
	/**
	 * 画像が表示されている角度を取得
	 * @return
	 */
	private int getRotate() {
		int result = 0;
		
		// Classifies the matrix by the signs of its scale and skew entries: 90 shows as a negative
		// X skew with a positive Y skew, as postRotate(90) produces. Any other matrix, or no range
		// set, yields 0.
		if (range1 != null || range2 != null) {
			float[] val = new float[9];
			matrix.getValues(val);
			float tX = val[Matrix.MSCALE_X];
			float tY = val[Matrix.MSCALE_Y];
			float sX = val[Matrix.MSKEW_X];
			float sY = val[Matrix.MSKEW_Y];
			
			//画像の向きを取得
			if (tX > 0 && tY > 0 && sX ==0 && sY ==0) {		//通常0度
				result = 0;
			} else if (tX ==0 && tY ==0 && sX <0 && sY >0) {	//0度の反時計周り90度
				result = 90;
			} else if (tX <0 && tY <0 && sX ==0 && sY ==0) {	//0度の反時計周り180度
				result = 180;
			} else if (tX ==0 && tY ==0 && sX >0 && sY <0) {	//0度の反時計周り270度
				result = 270;
			}
		}
		return result;
	}
	
	/**
	 * 移動・拡大縮小の補正
	 * タッチされている状態に応じて、そのタッチの状態から移動後の位置を計算して
	 * チェックを行い、問題があれば補正する
	 * 端点が問題ないかどうかのチェックのみ行う
	 */
	private void correction () {
		
		if (range1 != null || range2 != null) {
			float[] val = new float[9];
			matrix.getValues(val);
			
			float matX = val[Matrix.MTRANS_X];
			float matY = val[Matrix.MTRANS_Y];
			float tX = val[Matrix.MSCALE_X];
			float tY = val[Matrix.MSCALE_Y];
			float sX = val[Matrix.MSKEW_X];
			float sY = val[Matrix.MSKEW_Y];
			
			// point1 is the bitmap origin on screen and point2 the mapped opposite corner; after
			// 90 or 270 the skew entries carry the scale, and width and height swap.
			float point2X = matX + tX * bmpWidth;
			float point2Y = matY + tY * bmpHeight;
			int rotate = getRotate();
			switch (rotate) {
			case 0:
				point2X = matX + tX * bmpWidth;
				point2Y = matY + tY * bmpHeight;
				break;
			case 90:
				point2X = matX + sX * bmpHeight;
				point2Y = matY + sY * bmpWidth;
				break;
			case 180:
				point2X = matX + tX * bmpWidth;
				point2Y = matY + tY * bmpHeight;
				break;
			case 270:
				point2X = matX + sX * bmpHeight;
				point2Y = matY + sY * bmpWidth;
				break;
			}
			
			PointF point1 = new PointF(matX, matY);
			PointF point2 = new PointF(point2X, point2Y);
			
			switch (rotate) {
			case 0:
				//移動・拡大補正(check X)
				if (range1.x < point1.x && range2.x < point2.x) {	//左へスクロールしすぎた時
					val[Matrix.MTRANS_X] = range1.x;
				} else if (point1.x < range1.x && point2.x < range2.x) {	//拡大時X軸のチェックを行う
					float difx = range2.x - point2.x;
					val[Matrix.MTRANS_X] = matX + difx;
				}
				
				//移動・拡大補正(check Y)
				if (range1.y < point1.y && range2.y < point2.y) {	//上方向へスクロールしすぎた時
					val[Matrix.MTRANS_Y] = range1.y;
				} else if (point1.y < range1.y && point2.y < range2.y) {	//Y軸のチェックを行う
					float dify = range2.y - point2.y;
					val[Matrix.MTRANS_Y] = matY + dify;
				}
				break;
			case 90:
				//移動・拡大補正(check X)
				if (range1.x < point2.x && range2.x < point1.x) {
					// At 90 the origin lands on the right, so point1 is the right edge and point2
					// the left, and the tests pair them the other way round.
					float difx = point2.x - range1.x;
					val[Matrix.MTRANS_X] = point1.x - difx;
				} else if (point2.x < range1.x && point1.x < range2.x) {
					val[Matrix.MTRANS_X] = range2.x;
				}
				
				//移動・縮小補正(check Y)
				if (range1.y < point1.y && range2.y < point2.y) {	//上方向へスクロールしすぎた時
					val[Matrix.MTRANS_Y] = range1.y;
				} else if (point1.y < range1.y && point2.y < range2.y) {	//Y軸のチェックを行う
					float dify = range2.y - point2.y;
					val[Matrix.MTRANS_Y] = matY + dify;
				}
				break;
			case 180:
				//移動・拡大補正(check X)
				if (range1.x < point2.x && range2.x < point1.x) {	//左へスクロールしすぎた時
					// At 180 both axes are reversed: point1 is the bottom-right corner and point2
					// the top-left.
					float difx = point2.x - range1.x;
					val[Matrix.MTRANS_X] = matX - difx;
				} else if (point2.x < range1.x && point1.x < range2.x) {	//縮小のときX軸のチェックを行う
					float difx = range2.x - point1.x;
					val[Matrix.MTRANS_X] = matX + difx;
				}
				
				//移動・縮小補正(check Y)
				if (range1.y < point2.y && range2.y < point1.y) {	//上方向へスクロールしすぎた時
					float dify = point2.y - range1.y;
					val[Matrix.MTRANS_Y] = matY - dify;
				} else if (point2.y < range1.y && point1.y < range2.y) {	//Y軸のチェックを行う
					val[Matrix.MTRANS_Y] = range2.y;
				}
				break;
			case 270:
				//移動・拡大補正(check X)
				if (range1.x < point1.x && range2.x < point2.x) {
					val[Matrix.MTRANS_X] = range1.x;
				} else if (point1.x < range1.x && point2.x < range2.x) {
					float difx = range2.x - point2.x;
					val[Matrix.MTRANS_X] = matX + difx;
				}
				
				//移動・縮小補正(check Y)
				if (range1.y < point2.y && range2.y < point1.y) {	//上方向へスクロールしすぎた時
					float dify = point2.y - range1.y;
					val[Matrix.MTRANS_Y] = matY - dify;
				} else if (point2.y < range1.y && point1.y < range2.y) {	//Y軸のチェックを行う
					val[Matrix.MTRANS_Y] = range2.y;
				}
				break;
			}
			
			matrix.setValues(val);
		}
	}
	
	/**
	 * bitmapの解放
	 */
	public void release() {
		if (mBitmap != null && !mBitmap.isRecycled()) { 
			// Recycles at most once; after this getImage returns null.
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	/**
	 * 引数の点が画像の中に存在するかどうかを調べる
	 * @param point
	 * @param px
	 * @param py
	 * @return
	 */
	public boolean isPointInside (PointF point, float px, float py) {
		boolean result = false;
		
		float dx = px - point.x;
		float dy = py - point.y;
		float diag = (float)Math.sqrt(dx*dx + dy*dy);
		
		// The touch is compared with half the scaled width only, so height is ignored: width 200
		// at ratio 1 accepts touches up to 100 pixels from the centre.
		if (diag <= (curRatio * bmpWidth) / 2) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 2点間の距離を計算
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it is called only from two-finger events.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 二拠点間の中点を計算
	 * @param point
	 * @param event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// Writes into the given PointF; callers pass previous, mid or a fresh point.
		point.set(x / 2, y / 2);
	}
	
	/**
	 * セッター(TrueかFalseの値をセットする)
	 * @param bool
	 */
	public void setVisible(boolean bool) {
		// Only stored and returned; nothing in this class draws or hides anything by it.
		this.visible = bool;
	}
	
	/**
	 * ゲッター(TrueかFalseの値を取得する)
	 * @return
	 */
	public boolean isVisible() {
		return this.visible;
	}
	
	/**
	 * セッター(filepathの値をセットする)
	 * @param filepath
	 */
	public void setFilepath(String filepath){
		this.filepath = filepath;
	}
	
	/**
	 * ゲッター(filepathの値を取得する)
	 * @return
	 */
	public String getFilepath(){
		return this.filepath;
	}
}
