/*
 * Runs the photo-collage editor. It has a free mode, where one canvas can show a background
 * picture from a resource list, and a grid mode, where each chosen image fills one polygon cell of
 * a layout from Const.gridPoints. init reads the image paths and menu from the intent, sizes the
 * canvas from the screen width and scales the cell polygons to it. In grid mode InitTask then
 * builds one MultiTouchView per image and setCanvasView paints everything into one bitmap. The
 * views map, imagesPath and gridPoints share the index of each cell. focusImageId marks the cell
 * that the focus menu buttons, the exchange tap and the picker result act on.
 */
package net.velridor.decoblend2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.velridor.decoblend2.ad.mediation.Mediation;
import net.velridor.decoblend2.data.Size;
import net.velridor.decoblend2.task.SaveImageTaskGrid;
import net.velridor.decoblend2.touch.MultiTouchView;
import net.velridor.decoblend2.util.BitmapUtils;
import net.velridor.decoblend2.util.ExifUtil;
import net.velridor.decoblend2.util.GridSelectingRect;
import net.velridor.decoblend2.util.GridSelectingRound;
import net.velridor.decoblend2.util.GridUtil;
import net.velridor.decoblend2.util.Util;

/**
 * The activity is itself the click listener for the main menu buttons and the save button, and
 * onClick tells them apart by view identity. The focus menu buttons use the separate listener
 * fields.
 */
public class BlendEditActivity extends Activity implements
		View.OnClickListener
{

	/**
	 * Intent extra holding a String array of image paths. The result from BlendSelectImageActivity
	 * uses the same key for a single path.
	 */
	public static final String INTENT_EXTRA_IMAGES_PATH = "images_path";
	/**
	 * Intent extra that picks the editing menu: 1 is free placement and 2 is grid layout. A
	 * missing extra falls back to free.
	 */
	public static final String INTENT_EXTRA_MENU = "menu";
	public static final int INTENT_EXTRA_MENU_FREE = 1;
	public static final int INTENT_EXTRA_MENU_SELECT = 2;
	/**
	 * Request code for picking a replacement image. onActivityResult acts on it only in grid mode.
	 */
	protected final int REQUEST_CODE_GALLARY = 99;

	/**
	 * Values for mode, which records the menu panel that is open. A second tap on the same menu
	 * button returns it to MODE_NONE through dispalySelectedMenu.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_BGIMG = 1;
	private static final int MODE_FRAME = 2;
	private static final int MODE_BACKGROUND = 3;
	private static final int MODE_ROUNDCORNER = 4;
	private static final int MODE_FRAMEWIDTH = 5;
	private static final int MODE_CHANGEPHOTO = 6;
	/**
	 * Opaque white in ARGB. It is the starting background and frame colour, and choosing a free
	 * background image restores it.
	 */
	private static final int DEFAULT_COLOR = 0xFFFFFFFF;

	// 編集画面
	private int mode = MODE_NONE;
	/**
	 * Holds its default only until init overwrites it from the intent. Every later branch on the
	 * menu reads this field.
	 */
	protected int selectMenu = INTENT_EXTRA_MENU_FREE;
	/**
	 * In free mode this indexes Const.getFrees, and 0 means no background picture. In grid mode it
	 * indexes Const.gridPoints.
	 */
	protected int selectFrameId = 0;	// フリー・グリッド共通
	/**
	 * -1 means no cell is focused. Any other value is a key of views and an index into imagesPath
	 * and gridPoints, so it must be below the image count.
	 */
	private int focusImageId = -1;

	/**
	 * Stroke width of the frame lines between cells. The outer border is stroked at twice this
	 * value, and the seek bar sets it within 0..Const.FRAME_WIDTH_MAX.
	 */
	protected int selectFrameWidth = Const.FRAME_WIDTH_DEFAULT;
	/**
	 * Border width handed to GridSelectingRect and GridSelectingRound for the coloured highlight
	 * around a cell.
	 */
	private int selectingFrameWidth = 16;
	/**
	 * Used both as the background colour of frameCanvas and as the colour of every frame line.
	 */
	protected int selectColor = DEFAULT_COLOR;
	/**
	 * Pixel size of the composite picture, set by setPictSize. Every working bitmap and every
	 * touch view is created at this size, so it must be set before gridPoints and views are built.
	 */
	protected Size sizeCanvas = new Size();
	/**
	 * Keys are 0..n-1 in the order of imagesPath. setTouchViews replaces the whole map rather than
	 * editing it.
	 */
	private Map<Integer, MultiTouchView> views = new HashMap<Integer, MultiTouchView>();

	// 選択メニューバーのボタン
	protected ImageView menuBgimg;
	protected ImageView menuFrame;
	protected ImageView menuBackground;
	protected ImageView menuRoundCorner;
	protected ImageView menuFrameWidth;
	protected ImageView menuChangePhoto;

	protected Button buttonSave;

	/**
	 * Parent of the touch views and of imageView. Its background colour shows wherever the
	 * composite bitmap is transparent.
	 */
	protected RelativeLayout frameCanvas;
	/**
	 * Shows baseBitmap. While a cell is focused it also carries the touch listener that picks the
	 * next cell.
	 */
	protected ImageView imageView;
	private LinearLayout layoutFrameItem;
	private LinearLayout layoutColorItem;
	private LinearLayout layoutFreeFrameItem;
	private LinearLayout layoutFocusItems;
	private HorizontalScrollView menubar;
	private HorizontalScrollView focus_menubar;
	/**
	 * Holds at most one item strip at a time (colours, grid layouts or background pictures). Each
	 * setter calls removeAllViews first.
	 */
	private LinearLayout itembar;

	private LinearLayout seekbarMenu;
	private SeekBar seekBar;

	protected LayoutInflater mInflater;

	/**
	 * The order decides which cell each image fills. The exchange tap swaps two entries and the
	 * picker replaces one.
	 */
	protected String[] imagesPath;

	private ImageView imageViewFocusClose;

	// 画像ステータス
	Bitmap baseBitmap;
	/**
	 * Rebuilt from scratch by each drawCanvas call. The draw helpers write into these fields
	 * rather than into their return values.
	 */
	Canvas baseCanvas;
	private boolean roundCorner = false;
	/**
	 * Corner radius passed to GridUtil.getRoundPath and GridSelectingRound when roundCorner is on.
	 */
	private final int roundCornerWidth = 40;

	// フレームパターン
	private ArrayList<ArrayList<PointF>> gridPoints;
	
    private Mediation mFSMediation;	// 全画面広告表示用

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Allows disk and network work on the main thread without StrictMode penalties.
		// createTouchView decodes images on the UI thread when called from onActivityResult and
		// reset.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		// Request a fullscreen.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Remove a title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.scrn_blend_edit);
		buttonSave = (Button) findViewById(R.id.buttonSave);

		frameCanvas = (RelativeLayout) findViewById(R.id.frameCanvas);
		imageView = (ImageView) findViewById(R.id.imageView);

		itembar = (LinearLayout) findViewById(R.id.itembar);
		seekbarMenu = (LinearLayout) findViewById(R.id.seekbarMenu);

		menubar = (HorizontalScrollView) findViewById(R.id.menubar);
		focus_menubar = (HorizontalScrollView) findViewById(R.id.focus_menubar);
		layoutFocusItems = (LinearLayout) findViewById(R.id.layoutFocusItems);

		menuFrame = (ImageView) findViewById(R.id.menuFrame);
		menuBackground = (ImageView) findViewById(R.id.menuBackground);
		menuRoundCorner = (ImageView) findViewById(R.id.menuRoundCorner);
		menuFrameWidth = (ImageView) findViewById(R.id.menuFrameWidth);
		menuBgimg = (ImageView) findViewById(R.id.menuBgimg);
		menuChangePhoto = (ImageView) findViewById(R.id.menuChangePhoto);

		imageViewFocusClose = (ImageView) findViewById(R.id.imageViewFocusClose);

		buttonSave.setOnClickListener(this);
		menuFrame.setOnClickListener(this);
		menuBackground.setOnClickListener(this);
		menuRoundCorner.setOnClickListener(this);
		menuFrameWidth.setOnClickListener(this);
		menuBgimg.setOnClickListener(this);
		menuChangePhoto.setOnClickListener(this);

		ImageView menuFocusAdd = (ImageView) findViewById(R.id.menuFocusAdd);
		ImageView menuFocusExchange = (ImageView) findViewById(R.id.menuFocusExchange);
		ImageView menuFocusHide = (ImageView) findViewById(R.id.menuFocusHide);
		ImageView menuFocusRotate = (ImageView) findViewById(R.id.menuFocusRotate);
		ImageView menuFocusExpand = (ImageView) findViewById(R.id.menuFocusExpand);
		ImageView menuFocusShrink = (ImageView) findViewById(R.id.menuFocusShrink);

		// Each focus menu button acts on the view at focusImageId, so these buttons only work
		// while a cell is focused.
		menuFocusAdd.setOnClickListener(listenerChange);
		menuFocusExchange.setOnClickListener(listenerExchange);
		menuFocusHide.setOnClickListener(listenerVisible);
		menuFocusRotate.setOnClickListener(listenerRotate);
		menuFocusExpand.setOnClickListener(listenerExpansion);
		menuFocusShrink.setOnClickListener(listenerReduction);

		// 初期化
		init();

		// メニューごとの背景画像を変更する
		if (selectMenu == INTENT_EXTRA_MENU_SELECT) {
			// OnTouchListenerの登録
			// TODO:Forgrund Layerを上げてタッチイベントを取得しないと、MultiTouchViewがイベントを取得してしまう
			frameCanvas.setOnTouchListener(focusListener);
			// selectMenu is valid here only because init above read it from the intent. In grid
			// mode a tap on frameCanvas enters focus mode through focusListener, and the
			// background button gets the grid icon.
			menuBackground.setImageResource(R.drawable.bl_gr_edit_menu_bg);
		} else {
			menuBackground.setImageResource(R.drawable.bl_fr_edit_menu_bgcolor);
		}

        // The ad container is filled asynchronously once request is called. It is released in
        // onPause, onStop and onDestroy, so release runs more than once during a normal teardown.
        LinearLayout adFSMediation = (LinearLayout)findViewById(R.id.adFSMediation);
        mFSMediation = new Mediation(this, adFSMediation, getResources().getInteger(R.integer.fsad_app_id), getResources().getInteger(R.integer.fsad_unit_id_edit), getString(R.string.admob_unit_id), getString(R.string.admob_test_devices));
        mFSMediation.request();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

        if (mFSMediation != null) mFSMediation.release();
	}

	@Override
	public void onStop() {
		super.onStop();
		
        if (mFSMediation != null) mFSMediation.release();
	}

	/**
	 * 自動で呼ばれる廃棄処理
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// views
		for (MultiTouchView view : views.values()) {
			// Lets each touch view free what it holds. The views stay in frameCanvas until the
			// activity is gone.
			view.release();
		}
		// Mediation
		if (mFSMediation != null) mFSMediation.release();
	}

	/**
	 * onCreateから呼ばれる初期化処理
	 */
	protected void init() {
		mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // INTENT値取得
 		final Intent intent = this.getIntent();
	    // A missing menu extra gives free mode.
	    selectMenu = intent.getIntExtra(BlendEditActivity.INTENT_EXTRA_MENU, INTENT_EXTRA_MENU_FREE);
	    imagesPath = intent.getStringArrayExtra(INTENT_EXTRA_IMAGES_PATH);
	    if (selectMenu == INTENT_EXTRA_MENU_SELECT) {
	    	// Grid mode starts with the first layout whose cell count equals the number of images.
	    	// For example, 3 images pick the first Const.gridPoints entry that has 4 rows: one
	    	// aspect row and three cells.
	    	selectFrameId = searchFrameId(imagesPath.length);
		} else {
			selectFrameId = 0;
		}

		// 画像サイズをスクリーンにフィットするように調整する
		setPictSize(selectFrameId);

		// グリッドサイズに画像サイズを合わせる
		setGridPoints(selectFrameId);

		// sizeCanvas is computed before gridPoints above, because setGridPoints scales the
		// fractional cell corners by sizeCanvas.
		if (selectMenu == INTENT_EXTRA_MENU_FREE) {
			menuBgimg.setVisibility(View.VISIBLE);
			menuFrame.setVisibility(View.GONE);
			menuRoundCorner.setVisibility(View.GONE);
			menuFrameWidth.setVisibility(View.GONE);

			// タッチイベントViewの設定
			setTouchViews();

			// 初期Viewを表示
			setCanvasView();
		}
		else if (selectMenu == INTENT_EXTRA_MENU_SELECT) {
			// Grid mode decodes the images in InitTask. That task adds the views to frameCanvas
			// and paints the first picture when it finishes.
			menuChangePhoto.setVisibility(View.GONE);

			// 初期Viewを表示
			InitTask task = new InitTask(this);
			task.execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back shows a confirmation instead of finishing. OK starts MainActivity with
		// FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above it. Cancel just closes the
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			String msg = getString(R.string.msg_edit_back);
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

			dialog.setMessage(msg);
			dialog.setPositiveButton(
					getString(R.string.label_dialog_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(BlendEditActivity.this, MainActivity.class);
							intent.putExtra("ie_prev_activity", 4);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
			dialog.setNegativeButton(
					getString(R.string.label_dialog_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			dialog.show();
		} else
			return super.onKeyDown(keyCode, event);

		// The back key never reaches super.onKeyDown, so the key itself does not close the
		// activity; only the OK button leaves.
		return false;
	}

	/**
	 * リセット
	 * @param id
	 */
	private void reset(int id) {

		// Rebuilds the canvas for layout or background id: it clears the focus, recomputes the
		// canvas size and polygons, and in grid mode recreates every touch view at its default
		// placement, which discards any moves, zooms and rotations.
		focusImageId = -1;

		selectFrameId = id;

		setPictSize(id);
		setGridPoints(id);

		if (selectMenu == INTENT_EXTRA_MENU_SELECT) {
			setTouchViews();
		}
		setCanvasView();
		if (imageViewFocusClose.getVisibility() == View.VISIBLE) {
			imageViewFocusClose.bringToFront();
		}
	}
	/**
	 * Same rebuild as reset(int), but the views other than srcId and dstId keep their transform
	 * matrices. The exchange tap uses it after swapping two paths.
	 */
	private void reset(int id, int srcId, int dstId) {

		focusImageId = -1;

		selectFrameId = id;

		setPictSize(id);
		setGridPoints(id);

		if (selectMenu == INTENT_EXTRA_MENU_SELECT) {
			setTouchViews(srcId, dstId);
		}
		setCanvasView();
		if (imageViewFocusClose.getVisibility() == View.VISIBLE) {
			imageViewFocusClose.bringToFront();
		}
	}

	/** 画像選択画面からの戻り*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled picker or an empty path is ignored. Only a grid-mode pick under
		// REQUEST_CODE_GALLARY changes anything, and it needs focusImageId to still point at the
		// cell whose change button opened the picker.
		if (resultCode == RESULT_OK) {
			String filepath = intent.getStringExtra(INTENT_EXTRA_IMAGES_PATH);
			if (!TextUtils.isEmpty(filepath)) {
				if (requestCode == REQUEST_CODE_GALLARY && selectMenu == INTENT_EXTRA_MENU_SELECT) {
					MultiTouchView orgView = views.get(focusImageId);
					// 画像の変更
					MultiTouchView view = createTouchView(filepath, gridPoints.get(focusImageId));
					// A temporary view loads the new file, decoded to cover the focused cell. Its
					// bitmap is then handed to the existing view, which stays in views and
					// frameCanvas.
					orgView.setImageBitmap(view.getImage());
					imagesPath[focusImageId] = filepath;
					
					// Repaints with the focused cell highlighted and reopens the focus menu, so
					// the user stays on the same cell.
					setCanvasView(focusImageId);
					setFocusView(focusImageId);

					// OnTouchListenerの登録
					imageView.setOnTouchListener(focusListener);
					imageView.bringToFront();
					
					setFocusMode();
				}
				if (imageViewFocusClose.getVisibility() == View.VISIBLE) {
					imageViewFocusClose.bringToFront();
				}
			}
		}
	}

	protected void setFocusView(int focusId) {
		// Reads the focusImageId field, not the focusId parameter. The Android visibility follows
		// the view's own visible flag, which the hide button toggles.
		MultiTouchView view = views.get(focusImageId);
		if (view.isVisible()) 	views.get(focusImageId).setVisibility(View.VISIBLE);
		else 					views.get(focusImageId).setVisibility(View.INVISIBLE);
		view.invalidate();

		if (imageViewFocusClose.getVisibility() == View.VISIBLE) {
			imageViewFocusClose.bringToFront();
		}
	}

	/** タッチイベントの実装 */
    View.OnTouchListener focusListener = new View.OnTouchListener(){
    	@Override
		public boolean onTouch(View v, MotionEvent event){
    		PointF point = new PointF(event.getX(), event.getY());
    		int i;

    		switch (event.getAction() & MotionEvent.ACTION_MASK){
        	case MotionEvent.ACTION_DOWN: // タッチを開始
        		// Finds the first cell whose polygon contains the tap. If the loop ends with i
        		// equal to the cell count, no cell was hit.
        		for (i = 0; i < gridPoints.size(); i++) {
        			ArrayList<PointF> points = gridPoints.get(i);
        			if (judgePoint(points, point)) break;
        		}
        		// Only a tap on a cell other than the focused one changes focus. The old focused
        		// view is hidden first, so at most one touch view is visible.
        		if (i < gridPoints.size() && focusImageId != i) {
        			if (focusImageId >= 0) views.get(focusImageId).setVisibility(View.INVISIBLE);

        			focusImageId = i;
            		setCanvasView(focusImageId);

        			setFocusView(focusImageId);

            		// OnTouchListenerの登録(Forgrundに再設定する必要がある）
            		imageView.setOnTouchListener(focusListener);
            		// Attaching the listener to imageView and raising it puts it above the touch
            		// views, so the next tap selects a cell instead of moving an image.
            		imageView.bringToFront();
            		if (imageViewFocusClose.getVisibility() == View.VISIBLE) {
            			imageViewFocusClose.bringToFront();
            		}

            		setFocusMode();
        		} else {
        			// Returning false leaves the event unconsumed, so Android also passes it to
        			// the view's own touch handling.
        			return false;
        		}
        		break;

        	default:
        		break;
    		}

    		if (imageViewFocusClose.getVisibility() == View.VISIBLE) {
    			imageViewFocusClose.bringToFront();
    		}

            return false;
    	}
    };

    /** フォーカスイメージ時の移動ボタン */
	View.OnClickListener listenerCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Leaves focus mode. setCanvasView below also clears focusImageId, hides the focused
			// view and removes the same listener and menus.
			imageView.setOnTouchListener(null);
			focus_menubar.setVisibility(View.GONE);
    		imageViewFocusClose.setVisibility(View.GONE);
    		setCanvasView();
		}
	};

	/** フォーカスイメージの画像変更ボタン */
	View.OnClickListener listenerChange = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The result comes back in onActivityResult, which still relies on focusImageId naming
			// the cell to refill.
			Intent intent = new Intent(BlendEditActivity.this, BlendSelectImageActivity.class);
			intent.putExtra(INTENT_EXTRA_MENU, BlendSelectImageActivity.INTENT_EXTRA_MENU_PICK);
			startActivityForResult(intent, REQUEST_CODE_GALLARY);
		}
	};

	/** フォーカスイメージの入れ替えボタン */
	View.OnClickListener listenerExchange = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Paints every cell with an overlay: blue on the focused cell and red on the others,
			// with images still visible under the red. exchangeListener then waits for the tap
			// that names the swap partner.
			setCanvasView4allFocus(focusImageId);
			// OnTouchListenerの登録
			// TODO:Forgrund Layerを上げてタッチイベントを取得しないと、MultiTouchViewがイベントを取得してしまう
			imageView.setOnTouchListener(exchangeListener);
			imageView.bringToFront();

			if (imageViewFocusClose.getVisibility() == View.VISIBLE) {
				imageViewFocusClose.bringToFront();					
			}
		}
	};

	/** 入れ替え先を選択するタッチイベント */
    View.OnTouchListener exchangeListener = new View.OnTouchListener(){
    	@Override
		public boolean onTouch(View v, MotionEvent event){
    		PointF point = new PointF(event.getX(), event.getY());
    		int i;

    		switch (event.getAction() & MotionEvent.ACTION_MASK){
        	case MotionEvent.ACTION_DOWN: // タッチを開始
        		// Same hit test as focusListener. A tap outside every cell returns false and
        		// leaves exchange mode waiting.
        		for (i = 0; i < gridPoints.size(); i++) {
        			ArrayList<PointF> points = gridPoints.get(i);
        			if (judgePoint(points, point)) break;
        		}
        		if (i < gridPoints.size()) {
        			// フォーカスイメージとタッチしたイメージのパスを入れ替える
        			int dstId = i;
        			// For example, with cell 0 focused and cell 2 tapped, imagesPath[0] and
        			// imagesPath[2] trade places. reset then rebuilds cells 0 and 2 at default
        			// placement while the other cells keep their matrices.
        			int srcId = focusImageId;
        			String dstFilepath = imagesPath[dstId];
        			String srcFilepath = imagesPath[srcId];
        			imagesPath[srcId] = dstFilepath;
        			imagesPath[dstId] = srcFilepath;

        			// reset below sets focusImageId back to -1, so no cell stays focused after a
        			// swap. Tapping the focused cell swaps a path with itself, and that cell still
        			// returns to its default placement.
        			focusImageId = i;
        			reset(selectFrameId, srcId, dstId);
        		} else {
        			return false;
        		}
        		break;

        	default:
        		break;
    		}

    		if (imageViewFocusClose.getVisibility() == View.VISIBLE) {
    			imageViewFocusClose.bringToFront();
    		}

            return false;
    	}
    };

	/** フォーカスイメージの表示/非表示ボタン */
	View.OnClickListener listenerVisible = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MultiTouchView view = views.get(focusImageId);
			// Flips the view's visible flag. drawImages and drawAllFocusImages leave hidden cells
			// empty, and the Android visibility mirrors the flag.
			boolean visible = view.isVisible();
			if (!visible) {
				visible = true;
			} else {
				visible = false;
			}

			if (visible) {
				views.get(focusImageId).setVisibility(View.VISIBLE);
			} else {
				views.get(focusImageId).setVisibility(View.INVISIBLE);
			}
			view.setVisible(visible);

			setCanvasView(focusImageId);
			// OnTouchListenerの登録
			// TODO:Forgrund Layerを上げてタッチイベントを取得しないと、MultiTouchViewがイベントを取得してしまう
			imageView.setOnTouchListener(focusListener);
		}
	};

	/** フォーカスイメージの回転ボタン */
	View.OnClickListener listenerRotate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MultiTouchView view = views.get(focusImageId);
			// Rotates the focused image, then repaints it highlighted. The listener is attached
			// again so the next tap still selects a cell.
			view.rotateCounter();
			view.invalidate();

			setCanvasView(focusImageId);
			// OnTouchListenerの登録
			// TODO:Forgrund Layerを上げてタッチイベントを取得しないと、MultiTouchViewがイベントを取得してしまう
			imageView.setOnTouchListener(focusListener);
		}
	};

	/** フォーカスイメージの拡大ボタン */
	protected View.OnClickListener listenerExpansion = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MultiTouchView view = views.get(focusImageId);
			// Enlarges the focused image through its MultiTouchView, then repaints it highlighted.
			view.expansion();
			view.invalidate();

			setCanvasView(focusImageId);
			// OnTouchListenerの登録
			// TODO:Forgrund Layerを上げてタッチイベントを取得しないと、MultiTouchViewがイベントを取得してしまう
			imageView.setOnTouchListener(focusListener);
		}
	};

	/** フォーカスイメージの縮小ボタン */
	protected View.OnClickListener listenerReduction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MultiTouchView view = views.get(focusImageId);
			// Shrinks the focused image through its MultiTouchView, then repaints it highlighted.
			view.reduction();
			view.invalidate();

			setCanvasView(focusImageId);
			// OnTouchListenerの登録
			// TODO:Forgrund Layerを上げてタッチイベントを取得しないと、MultiTouchViewがイベントを取得してしまう
			imageView.setOnTouchListener(focusListener);
		}
	};

	/** <OnClick>処理 */
	@Override
	public void onClick(View v) {
		// Stored before the branches change mode, so dispalySelectedMenu can see a second tap on
		// the same menu and close its panel.
		int modeOld = mode;

		if (v.equals(buttonSave)) {
			// Hands the current views, paths, canvas size and every frame setting to
			// SaveImageTaskGrid, which does the export.
			SaveImageTaskGrid task = new SaveImageTaskGrid(this, views, imagesPath,
					sizeCanvas.w, sizeCanvas.h,
					selectFrameId, selectFrameWidth, selectColor, roundCorner, roundCornerWidth);
			task.execute();
		} else {
			if (v.equals(menuFrame)) {
				mode = MODE_FRAME;
				setGridFrameItem();
				// SeekBarの削除
				if (seekbarMenu.getVisibility() == View.VISIBLE) {
					seekbarMenu.setVisibility(View.GONE);
				}
			}
			else if (v.equals(menuBackground)) {
				mode = MODE_BACKGROUND;
				setColorItem();
				// SeekBarの削除
				if (seekbarMenu.getVisibility() == View.VISIBLE) {
					seekbarMenu.setVisibility(View.GONE);
				}
			}
			else if (v.equals(menuRoundCorner)) {
				// Round corners are a toggle with no panel. Each tap flips roundCorner and
				// repaints at once.
				mode = MODE_ROUNDCORNER;
				// ItemBarの削除
				itembar.removeAllViews();
				if (itembar.getVisibility() == View.VISIBLE) {
					itembar.setVisibility(View.GONE);
				}
				// SeekBarの削除
				if (seekbarMenu.getVisibility() == View.VISIBLE) {
					seekbarMenu.setVisibility(View.GONE);
				}
				// radial
				roundCorner = roundCorner?false:true;
				// CanvasViewの描画
				setCanvasView();
			}
			else if (v.equals(menuFrameWidth)) {
				// A tap while the seek bar is shown hides it, and any other tap shows it.
				mode = MODE_FRAMEWIDTH;
				// seekbarMenuは非表示から表示に切り替える
				if (seekbarMenu.getVisibility() == View.VISIBLE) {
					seekbarMenu.setVisibility(View.GONE);
				} else {
					setFrameWidth();
				}
			}
			else if (v.equals(menuBgimg)) {
				mode = MODE_BGIMG;
				setFreeFrameItem();
				// SeekBarの削除
				if (seekbarMenu.getVisibility() == View.VISIBLE) {
					seekbarMenu.setVisibility(View.GONE);
				}
			}
			else if (v.equals(menuChangePhoto)) {
				// The picker result for this button is only acted on in grid mode, because
				// onActivityResult also checks selectMenu.
				mode = MODE_CHANGEPHOTO;
				itembar.removeAllViews();

				// 画像変更
				// 最大15枚制限
				int countImage = imagesPath.length;
				// At the limit or over it this returns before the menu highlight is updated.
				if (countImage >= Const.SELECT_IMAGE_FREE_MAX) {
					String msg = getString(R.string.msg_error_select_image_over);
					Util.dispToast(getApplicationContext(), msg);
					return;
				}
				Intent intent = new Intent(BlendEditActivity.this, BlendSelectImageActivity.class);
				intent.putExtra(INTENT_EXTRA_MENU, BlendSelectImageActivity.INTENT_EXTRA_MENU_PICK);
				startActivityForResult(intent, REQUEST_CODE_GALLARY);
			}

			// Runs for every menu button except save, and except the change-photo tap that returns
			// early at the image limit.
			dispalySelectedMenu(v, modeOld);

			if (imageViewFocusClose.getVisibility() == View.VISIBLE) {
				imageViewFocusClose.bringToFront();
			}
		}
	}

	/**
	 * 選択中のメニューボタンを強調表示する
	 */
	public void dispalySelectedMenu(View v, int modeOld) {
		// Clears the highlight from every button, then either highlights the tapped one or, on a
		// repeated tap, hides both panels and returns mode to MODE_NONE. setFocusMode passes null
		// with mode equal to modeOld, so v is never dereferenced on that path.
		menuBgimg.setBackgroundResource(R.layout.button_menu);
		menuFrame.setBackgroundResource(R.layout.button_menu);
		menuBackground.setBackgroundResource(R.layout.button_menu);
		menuRoundCorner.setBackgroundResource(R.layout.button_menu);
		menuFrameWidth.setBackgroundResource(R.layout.button_menu);
		menuChangePhoto.setBackgroundResource(R.layout.button_menu);

		if (mode == modeOld) {
			mode = MODE_NONE;

			// セレクタとseekbarmenuの非表示
			if (itembar.getVisibility() == View.VISIBLE)
				itembar.setVisibility(View.GONE);
			// seekbarMenuの削除
			if (seekbarMenu.getVisibility() == View.VISIBLE)
				seekbarMenu.setVisibility(View.GONE);
		} else {
			if (v.equals(menuFrame)) {
				menuFrame.setBackgroundResource(R.layout.button_menu_selected);
			}
			else if (v.equals(menuBackground)) {
				menuBackground.setBackgroundResource(R.layout.button_menu_selected);
			}
			else if (v.equals(menuRoundCorner)) {
			}
			else if (v.equals(menuFrameWidth)) {
				menuFrameWidth.setBackgroundResource(R.layout.button_menu_selected);
			}
			else if (v.equals(menuBgimg)) {
				menuBgimg.setBackgroundResource(R.layout.button_menu_selected);
			}
			else if (v.equals(menuChangePhoto)) {
				menuChangePhoto.setBackgroundResource(R.layout.button_menu_selected);
			}
		}
	}

	/**
	 *  <OnClick> 枠幅を変更するSeekBarを表示する
	 */
	private void setFrameWidth()
	{
		// A new SeekBar is built on every call. If seekbarMenu already has a child, the earlier
		// SeekBar stays on screen with its own listener, which updates the same field.
		createLayoutFrameWidth();

		if (imageViewFocusClose.getVisibility() == View.VISIBLE) {
			imageViewFocusClose.bringToFront();
		}

		// SeekBarの表示
		itembar.removeAllViews();
		seekbarMenu.setVisibility(View.VISIBLE);
		// The new SeekBar is added only when seekbarMenu is empty.
		if (seekbarMenu.getChildCount() <= 0)
			seekbarMenu.addView(seekBar);
	}

	private void createLayoutFrameWidth()
	{
		// SeekBar
		seekBar = new SeekBar(this);
        seekBar.setProgress(selectFrameWidth);

        // LayoutParam
		WindowManager wm = getWindowManager();
		// The seek bar takes 70% of the display width, so a 1080-pixel display gives 756.
		int width = wm.getDefaultDisplay().getWidth();
		width = (int)(width - width*0.3);
        seekBar.setLayoutParams(new RelativeLayout.LayoutParams(width ,RelativeLayout.LayoutParams.WRAP_CONTENT));

        // ProgressBar Resource
        seekBar.setProgressDrawable(getResources().getDrawable(R.layout.scrn_blend_edit_frame_width));
        // Calling setMax before setProgress again matters: the first setProgress was clamped to
        // the default maximum of 100, and this call restores a stored width above it.
        seekBar.setMax(Const.FRAME_WIDTH_MAX);
        seekBar.setProgress(selectFrameWidth);

        // Progress Event
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	              // Only drags by the user repaint. Programmatic setProgress calls report fromUser
	              // as false.
	              if(fromUser){
	          		selectFrameWidth = progress;
	          		setCanvasView();
	              }
			}
        });
	}

	/** 背景色を表示するLayoutを呼び出す */
	private void setColorItem() {
		createLayoutColorItem();

		itembar.removeAllViews();
		itembar.addView(layoutColorItem);
		itembar.setVisibility(View.VISIBLE);
	}

	/** 背景色を表示するLayoutを作成する */
	private void createLayoutColorItem() {
		layoutColorItem = new LinearLayout(this);
		layoutColorItem.setOrientation(LinearLayout.HORIZONTAL);

		// Builds one swatch per entry of R.array.basic. Each swatch's tag holds its colour int,
		// which the click listener reads back.
		TypedArray colors = getResources().obtainTypedArray(R.array.basic);

		for (int i = 0; i < colors.length(); i++) {
			View view = mInflater.inflate(R.layout.menu_bg_color, null);
			ImageView imageItem = (ImageView) view.findViewById(R.id.imageItem);

			int color = colors.getInt(i, 0); 
			view.setTag(color);

			Bitmap bm;
			try {
				// Each swatch is 48x48: a white rounded square of radius 5 with the colour drawn 1
				// pixel inside it at radius 4, which leaves a white outline. If the bitmap cannot
				// be allocated, that colour is skipped.
				bm = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError err) { // fail to create thumbnail image/bitmap
				continue;
			}
			Canvas canvas = new Canvas(bm);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xFFFFFFFF);
			paint.setStyle(Paint.Style.FILL);
			int round = 5;
			canvas.drawRoundRect(new RectF(0, 0, 48, 48), round, round, paint);
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(new RectF(1, 1, 47, 47), round-1, round-1, paint);
			imageItem.setImageBitmap(bm);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int color = (Integer)v.getTag();
					selectColor = color;
					// In free mode a colour choice drops the background image.
					if (selectMenu == INTENT_EXTRA_MENU_FREE) {
						// Clearing the background picture here makes the new colour visible,
						// because a picture drawn into baseBitmap would cover frameCanvas's
						// colour.
						selectFrameId = 0;
					}
					setCanvasView();
				}
			});
			layoutColorItem.addView(view);
		}
		// TypedArray must be recycled after use so its storage is returned.
		colors.recycle();
	}

	/**  <OnClick> 背景フレームを表示するLayoutを呼び出す */
	private void setGridFrameItem() {
		createLayoutFrameItem();

		itembar.removeAllViews();
		itembar.addView(layoutFrameItem);
		itembar.setVisibility(View.VISIBLE);
	}

	/** グリッドフレームを表示するItemLayoutを作成する */
	private void createLayoutFrameItem() {
		layoutFrameItem = new LinearLayout(this);
		layoutFrameItem.setOrientation(LinearLayout.HORIZONTAL);

		// Each tile's tag is its index into Const.gridPoints, which becomes selectFrameId when the
		// tile is tapped.
		final int[] resGrids = Const.getGrids(this);

		for (int i = 0; i < resGrids.length; i++) {
			View view = mInflater.inflate(R.layout.scrn_blend_edit_frame_item, null);
			ImageView imageItem = (ImageView) view.findViewById(R.id.imageItem);

			view.setTag(i);

			// Row 0 of each layout is its aspect ratio and the other rows are cells, so length-1
			// is the cell count. For example, a 5-row layout offers 4 cells and is listed only
			// when 4 images are being edited.
			int length = Const.gridPoints[i].length-1;
			if (length == imagesPath.length) { // 画像の枚数にあったイメージを表示
				final int resId = resGrids[i];
				imageItem.setImageResource(resId);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = (Integer)v.getTag();
						// Tapping the current layout again skips reset, so the placements survive;
						// only the tile highlight is refreshed.
						if (selectFrameId != id) {
							// 初期化処理
							reset(id);
						}
						for (int i = 0; i < layoutFrameItem.getChildCount(); i++) {
							layoutFrameItem.getChildAt(i).setBackgroundResource(R.layout.button_submenu);
						}
						v.setBackgroundResource(R.layout.button_submenu_selected);
					}
				});
				layoutFrameItem.addView(view);
			}
		}
	}

	/**  <OnClick> フリーフレームを表示するLayoutを呼び出す */
	private void setFreeFrameItem() {
		createLayoutFreeFrameItem();

		itembar.removeAllViews();
		itembar.addView(layoutFreeFrameItem);
		itembar.setVisibility(View.VISIBLE);
	}

	/** フリー背景を表示するItemLayoutを作成する */
	private void createLayoutFreeFrameItem() {
		layoutFreeFrameItem = new LinearLayout(this);
		layoutFreeFrameItem.setOrientation(LinearLayout.HORIZONTAL);

		// 背景フレームを削除する項目をはじめに追加する。
		View view = mInflater.inflate(R.layout.scrn_blend_edit_bgimg_item, null);
		final ImageView imageItem = (ImageView) view.findViewById(R.id.imageItem);

		Resources res = getResources();
        // The first tile removes the background picture. It sets frame 0, which drawCanvas treats
        // as no picture.
        imageItem.setImageResource(R.drawable.bl_fr_bg_00_s);

		imageItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In free mode reset only resizes and repaints, because it rebuilds touch views
				// only in grid mode.
				focusImageId = -1;
				selectFrameId = 0;
				reset(selectFrameId);
			}
		});
		layoutFreeFrameItem.addView(view);

		// フリー背景のリストを表示する
		final int[] resFreesThumb = Const.getFreesThumb(this);
		// Starts at 1 because index 0 is reserved for the remove tile added above. Each tag is the
		// index into Const.getFrees that drawCanvas loads.
		for (int i = 1; i < resFreesThumb.length; i++) {
			view = mInflater.inflate(R.layout.scrn_blend_edit_bgimg_item, null);
			ImageView thumbItem = (ImageView) view.findViewById(R.id.imageItem);

			thumbItem.setTag(i);

			Bitmap bitmap = BitmapFactory.decodeResource(res, resFreesThumb[i]);
			// Each thumbnail is cut to 100x100 with corner radius 5 before it is shown.
			bitmap = BitmapUtils.clipRadius(bitmap, 100, 100, 5, 5);

			thumbItem.setImageBitmap(bitmap);
			thumbItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = (Integer) v.getTag();
					focusImageId = -1;
					selectFrameId = id;
					reset(id);
					selectColor = DEFAULT_COLOR;
				}
			});
			layoutFreeFrameItem.addView(view);
		}
	}

	/** フォーカスモード変更するLayoutを呼び出す */
	protected void setFocusMode() {
		// Layoutの削除
		itembar.removeAllViews();
		// SeekBarの削除
		if (seekbarMenu.getVisibility() == View.VISIBLE) {
			seekbarMenu.setVisibility(View.GONE);
		}
		// Focus mode closes any open panel. Passing the current mode as modeOld makes
		// dispalySelectedMenu take its close branch and clear every highlight.
		mode = MODE_NONE;

		dispalySelectedMenu(null, mode);

		// フォーカスモード表示
		focus_menubar.setVisibility(View.VISIBLE);
		focus_menubar.bringToFront();	// 一番手前に設定する
		// The close button is raised and given listenerCancel only when it becomes visible. While
		// it stays visible, other code raises it again after each layout change.
		if (imageViewFocusClose.getVisibility() != View.VISIBLE) {
			imageViewFocusClose.setVisibility(View.VISIBLE);
			imageViewFocusClose.bringToFront();
			// イベントメソッドの実装
			imageViewFocusClose.setOnClickListener(listenerCancel);
		}
	}

	// フレームを描画するメソッド実装
	private void drawOuterFrame(int frameWidth, int frameColor) {
		// 以前のPictureを破棄
		baseCanvas = new Canvas(baseBitmap);

		// The stroke is centred on the canvas edge, so half of it falls outside the bitmap.
		// Callers pass twice the divider width so the visible border matches: with
		// selectFrameWidth 16, 32 is stroked and 16 pixels show.
		Path outerPath = new Path();
		outerPath.moveTo(0, 0);
		outerPath.lineTo(sizeCanvas.w, 0);
		outerPath.lineTo(sizeCanvas.w, sizeCanvas.h);
		outerPath.lineTo(0, sizeCanvas.h);
		outerPath.close();
		Paint outerPaint = new Paint();
		outerPaint.setStrokeWidth(frameWidth);
		outerPaint.setStyle(Paint.Style.STROKE);
		outerPaint.setColor(frameColor);
		outerPaint.setAntiAlias(true);
		outerPaint.setDither(true);
		baseCanvas.drawPath(outerPath, outerPaint);
		baseCanvas.save();
	}

	// フレームを描画するメソッド実装
	private void drawRoundInnerFrame(int frameWidth, int frameColor) {
		// Fills a full-canvas layer with the frame colour, then uses CLEAR to cut each cell out as
		// a rounded shape. Only the frame is left, and it is drawn over the images in baseBitmap.
		Bitmap tmpBitmap = Bitmap.createBitmap(sizeCanvas.w, sizeCanvas.h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tmpBitmap);

		// フレーム色を塗りつぶす
		canvas.drawColor(frameColor);

		// マスク用のパスを作成する
		Path innerPath = new Path();
		for (ArrayList<PointF> points : gridPoints) {
			Path path = GridUtil.getRoundPath(points, selectFrameWidth, roundCornerWidth);
			innerPath.addPath(path);
		}
		Paint paint = new Paint();
		// CLEAR sets the covered pixels to transparent, so the path acts as a hole punch rather
		// than drawing colour.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint.setStrokeWidth(frameWidth/2);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setDither(true);
		canvas.drawPath(innerPath, paint);
		canvas.save();

		baseCanvas.drawBitmap(tmpBitmap, 0, 0, null);
		baseCanvas.save();

		// tmpBitmap can be recycled here because its pixels have already been drawn into
		// baseBitmap.
		tmpBitmap.recycle();
	}
	
	// フレームを描画するメソッド実装
	private void drawInnerFrame(int frameWidth, int frameColor) {
		// 以前のPictureを破棄
		baseCanvas = new Canvas(baseBitmap);

		// Each cell outline is stroked with its stroke centred on the edge. Two cells that share
		// an edge each cover it, so a divider is frameWidth wide overall.
		int inFrameWidth = frameWidth;

		for (ArrayList<PointF> points : gridPoints) {
			int i = 0;
			Path innerPath = new Path();

			int len = points.size();
			// A cell with no points ends the loop, so no cell after it gets a frame.
			if (len == 0) break;
			float startX = points.get(i).x;
			float startY = points.get(i).y;
			innerPath.moveTo(startX, startY);

			for (i++; i < points.size(); i++) {
				float tempX = points.get(i).x;
				float tempY = points.get(i).y;
				innerPath.lineTo(tempX, tempY);
			}
			innerPath.close();
			Paint innerPaint = new Paint();
			innerPaint.setColor(frameColor);
			innerPaint.setStrokeWidth(inFrameWidth);
			innerPaint.setStyle(Paint.Style.STROKE);
			innerPaint.setAntiAlias(true);
			innerPaint.setDither(true);
			baseCanvas.drawPath(innerPath, innerPaint);
			baseCanvas.save();
		}
	}

	/** Canvas再描画 */
	protected void setCanvasView() {
		// 前回選択されたViewを非表示にする
		if (focusImageId >= 0) {
			// Every full repaint ends focus mode: the focused view is hidden, focusImageId is
			// cleared, and the focus menu and close button go away.
			MultiTouchView view = views.get(focusImageId);
			focusImageId = -1;

			view.setVisibility(View.INVISIBLE);
		}
		// フォーカス解除: フォーカスメニューと入れ替えのタッチイベントも外す
		imageView.setOnTouchListener(null);
		focus_menubar.setVisibility(View.GONE);
		imageViewFocusClose.setVisibility(View.GONE);

		// drawCanvas returns null when the bitmap cannot be allocated, and imageView then shows
		// nothing.
		baseBitmap = drawCanvas();

		imageView.setImageBitmap(null);
		// Gridの描画処理
		imageView.setImageBitmap(baseBitmap);
		if (selectMenu == INTENT_EXTRA_MENU_SELECT) {
            imageView.bringToFront();

    		if (imageViewFocusClose.getVisibility() == View.VISIBLE) {
    			imageViewFocusClose.bringToFront();
    		}
		}
		// The background colour only shows where baseBitmap is transparent.
		frameCanvas.setBackgroundDrawable(null);
		frameCanvas.setBackgroundColor(selectColor);
		
	    // The layout params are applied again on each full repaint because sizeCanvas changes when
	    // a different layout or aspect is chosen. They keep a 10-pixel top margin below the top
	    // menu.
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeCanvas.w, sizeCanvas.h);
	    params.addRule(RelativeLayout.BELOW, R.id.topMenu);
	    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    params.setMargins(0, 10, 0, 0);
	    frameCanvas.setLayoutParams(params);
	    frameCanvas.invalidate();
	}

	/** Canvas再描画 */
	protected void setCanvasView(int translateId) {

		// A lighter repaint that keeps the focus: translateId is highlighted, and the canvas size,
		// listeners and menus are left as they are.
		baseBitmap = drawCanvas(translateId);

		imageView.setImageBitmap(null);
		// Gridの描画処理
		imageView.setImageBitmap(baseBitmap);
        imageView.bringToFront();

		if (imageViewFocusClose.getVisibility() == View.VISIBLE) {
			imageViewFocusClose.bringToFront();
		}
		frameCanvas.setBackgroundDrawable(null);
		frameCanvas.setBackgroundColor(selectColor);
		frameCanvas.invalidate();
	}

	/** Canvas再描画 */
	protected void setCanvasView4allFocus(int translateId) {

		// Same as setCanvasView(int), but every cell gets an overlay so the user can pick a cell
		// to swap with the focused one.
		baseBitmap = drawCanvas4Exchange(translateId);

		imageView.setImageBitmap(null);
		// Gridの描画処理
		imageView.setImageBitmap(baseBitmap);
        imageView.bringToFront();

		if (imageViewFocusClose.getVisibility() == View.VISIBLE) {
			imageViewFocusClose.bringToFront();
		}
		frameCanvas.setBackgroundDrawable(null);
		frameCanvas.setBackgroundColor(selectColor);
		frameCanvas.invalidate();
	}

	/** 初期化処理 */
	protected Bitmap drawCanvas() {
		// -1 matches no cell, so no cell is highlighted.
		return drawCanvas(-1);
	}

	/** Canvasを初期化処理 */
	private Bitmap drawCanvas(int translateId) {
		// A fresh transparent bitmap is made on each call, and the fields point to it for the draw
		// helpers below.
		baseBitmap = null;
		baseCanvas = null;

		try {
			baseBitmap = Bitmap.createBitmap(sizeCanvas.w, sizeCanvas.h, Bitmap.Config.ARGB_8888);
			baseCanvas = new Canvas(baseBitmap);

			baseCanvas.drawColor(Color.TRANSPARENT);
			baseCanvas.save();
		} catch (OutOfMemoryError e) {
			Util.dispToast(this, getString(R.string.msg_error_out_of_memory));
			return null;
		}

		// 一枚絵の場合
		int[] resFrees = Const.getFrees(this);

		if (selectMenu == INTENT_EXTRA_MENU_FREE) {
			try {
				// The picture at selectFrameId is loaded near the canvas size and fitted to it. A
				// load failure shows the out-of-memory message and leaves the canvas transparent.
				if (selectFrameId > 0) {
					int resId = resFrees[selectFrameId];
					Bitmap bmpFrame = Util.loadImage(this, resId, sizeCanvas.w, sizeCanvas.h);
					bmpFrame = Util.fitBitmap(bmpFrame, sizeCanvas.w, sizeCanvas.h);
					baseCanvas.drawBitmap(bmpFrame, 0, 0, null);
					baseCanvas.save();
				}
			} catch (OutOfMemoryError e) {
				Util.dispToast(this, getString(R.string.msg_error_out_of_memory));
			} catch (NullPointerException e) {
				Util.dispToast(this, getString(R.string.msg_error_out_of_memory));
			}
		} else {
			// 画像を一旦描画する(フォーカスイメージに指定されたものは背景を青にする）
			drawImages(translateId);

			// フレーム挿入
			if (roundCorner) {
				// The frames are drawn after the images so they cover the cell edges. Round mode
				// cuts rounded holes instead of stroking straight lines.
				drawRoundInnerFrame(selectFrameWidth, selectColor);
			} else {
				drawInnerFrame(selectFrameWidth, selectColor);
				drawOuterFrame(selectFrameWidth*2, selectColor);
			}
		}

		return baseBitmap;
	}

	/**
	 * Same layering as drawCanvas, but there is no free-mode branch and every cell gets an overlay
	 * through drawAllFocusImages.
	 */
	private Bitmap drawCanvas4Exchange(int translateId) {
		baseBitmap = null;
		baseCanvas = null;

		try {
			baseBitmap = Bitmap.createBitmap(sizeCanvas.w, sizeCanvas.h, Bitmap.Config.ARGB_8888);
			baseCanvas = new Canvas(baseBitmap);

			baseCanvas.drawColor(Color.TRANSPARENT);
			baseCanvas.save();
		} catch (OutOfMemoryError e) {
			Util.dispToast(this, getString(R.string.msg_error_out_of_memory));
			return null;
		}

		drawAllFocusImages(translateId);

		// フレーム挿入
		if (roundCorner) {
			drawRoundInnerFrame(selectFrameWidth, selectColor);
		} else {
			drawInnerFrame(selectFrameWidth, selectColor);
			drawOuterFrame(selectFrameWidth*2, selectColor);
		}

		return baseBitmap;
	}

	/** 指定されたビューを表示する */
	private void drawImages(int translateId) {

		// Each cell gets its own Canvas over baseBitmap, so the clip and matrix of one cell do not
		// carry into the next. The highlighted cell gets a blue overlay instead of its image.
		for (int i =0; i< gridPoints.size(); i++) {
			if (i == translateId) {

				Canvas canvas = new Canvas(baseBitmap);

				// The mask is the cell polygon filled blue at alpha 200. DST_IN then keeps the
				// highlight only inside the cell and scales its opacity by the mask alpha, about
				// 78%.
				Bitmap bitmapMask = Bitmap.createBitmap(sizeCanvas.w, sizeCanvas.h, Bitmap.Config.ARGB_4444);
				Canvas canvasMask = new Canvas(bitmapMask);

				Path pathMask = createPath(gridPoints.get(i));
				Paint paintMask = new Paint();
				paintMask.setStyle(Paint.Style.FILL);
				paintMask.setColor(Color.BLUE);
				paintMask.setAlpha(200);
				paintMask.setAntiAlias(true);
				paintMask.setDither(true);
				canvasMask.drawPath(pathMask, paintMask);
				canvasMask.save();

				// 選択枠を作る
				Canvas canvasFrame;
				Bitmap bitmapFrame;
				if (roundCorner) {
					GridSelectingRound gsRound = new GridSelectingRound(sizeCanvas.w, sizeCanvas.h, gridPoints.get(i), selectFrameWidth, roundCornerWidth, selectingFrameWidth, Color.BLUE);
					canvasFrame = gsRound.getCanvas();
					bitmapFrame = gsRound.getBitmap();
				} else {
					GridSelectingRect gsRect = new GridSelectingRect(sizeCanvas.w, sizeCanvas.h, gridPoints.get(i), selectFrameId, i, selectFrameWidth, selectingFrameWidth, Color.BLUE);
					canvasFrame = gsRect.getCanvas();
					bitmapFrame = gsRect.getBitmap();
				}
				Paint paint = new Paint();
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvasFrame.drawBitmap(bitmapMask, 0, 0, paint);

				canvas.drawBitmap(bitmapFrame, 0, 0, null);
			} else {
				// Pathの作成
				Canvas canvas = new Canvas(baseBitmap);

				ArrayList<PointF> points = gridPoints.get(i);
				Path pathImage = createPath(points);
				// Clipping to the cell polygon crops the image to its cell, whatever the view's
				// matrix does to it.
				canvas.clipPath(pathImage);

				// Cells with no matching image stay empty. Hidden views are skipped too.
				if (i < imagesPath.length) {
					MultiTouchView view = views.get(i);
					if (view.isVisible()) {
						Bitmap bitmap = view.getImage();
						Matrix matrix = view.getImageMatrix();
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
						// The bounds are the bitmap's own size, so the matrix alone sets where the
						// image lands and how large it is.
						drawable.setBounds(0, 0, drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
	
						// イメージをPathに描画
						canvas.setMatrix(matrix);
						drawable.draw(canvas);
						canvas.save();
					}
				}
			}
		}

		baseCanvas.drawBitmap(baseBitmap, 0, 0, null);
		baseCanvas.save();
	}

	/** 指定されたビューを表示する */
	private void drawAllFocusImages(int translateId) {

		// Here the clip is set before the branch, so both the blue and the red overlays stay
		// inside their cell.
		for (int i =0; i< gridPoints.size(); i++) {
			// イメージを入れた背景画像を作成する
			Canvas canvas = new Canvas(baseBitmap);

			ArrayList<PointF> points = gridPoints.get(i);
			Path pathImage = createPath(points);
			canvas.clipPath(pathImage);

			if (i == translateId) {
				Bitmap bitmapMask = Bitmap.createBitmap(sizeCanvas.w, sizeCanvas.h, Bitmap.Config.ARGB_4444);
				Canvas canvasMask = new Canvas(bitmapMask);

				Path pathMask = createPath(gridPoints.get(i));
				Paint paintMask = new Paint();
				paintMask.setStyle(Paint.Style.FILL);
				paintMask.setColor(Color.BLUE);
				paintMask.setAlpha(200);
				paintMask.setAntiAlias(true);
				paintMask.setDither(true);
				canvasMask.drawPath(pathMask, paintMask);
				canvasMask.save();

				// 選択枠を作る
				Canvas canvasFrame;
				Bitmap bitmapFrame;
				if (roundCorner) {
					GridSelectingRound gsRound = new GridSelectingRound(sizeCanvas.w, sizeCanvas.h, gridPoints.get(i), selectFrameWidth, roundCornerWidth, selectingFrameWidth, Color.BLUE);
					canvasFrame = gsRound.getCanvas();
					bitmapFrame = gsRound.getBitmap();
				} else {
					GridSelectingRect gsRect = new GridSelectingRect(sizeCanvas.w, sizeCanvas.h, gridPoints.get(i), selectFrameId, i, selectFrameWidth, selectingFrameWidth, Color.BLUE);
					canvasFrame = gsRect.getCanvas();
					bitmapFrame = gsRect.getBitmap();
				}
				Paint paint = new Paint();
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvasFrame.drawBitmap(bitmapMask, 0, 0, paint);

				canvas.drawBitmap(bitmapFrame, 0, 0, null);
			} else {
				// Pathの作成
				if (i < imagesPath.length) {
					MultiTouchView view = views.get(i);
					if (view.isVisible()) {
						Bitmap bitmap = view.getImage();
						Matrix matrix = view.getImageMatrix();
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
						drawable.setBounds(0, 0, drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight());
	
						// イメージをPathに描画
						canvas.setMatrix(matrix);
						drawable.draw(canvas);
						canvas.save();
					}
				}

				// マスク画像を作成する
				canvas.setMatrix(null);

				Bitmap bitmapMask = Bitmap.createBitmap(sizeCanvas.w, sizeCanvas.h, Bitmap.Config.ARGB_4444);
				Canvas canvasMask = new Canvas(bitmapMask);

				Path pathMask = createPath(gridPoints.get(i));
				Paint paintMask = new Paint();
				paintMask.setStyle(Paint.Style.FILL);
				paintMask.setColor(Color.RED);
				paintMask.setAlpha(200);
				paintMask.setAntiAlias(true);
				paintMask.setDither(true);
				canvasMask.drawPath(pathMask, paintMask);
				canvasMask.save();

				// 選択枠を作る
				Canvas canvasFrame;
				Bitmap bitmapFrame;
				if (roundCorner) {
					GridSelectingRound gsRound = new GridSelectingRound(sizeCanvas.w, sizeCanvas.h, gridPoints.get(i), selectFrameWidth, roundCornerWidth, selectingFrameWidth, Color.RED);
					canvasFrame = gsRound.getCanvas();
					bitmapFrame = gsRound.getBitmap();
				} else {
					GridSelectingRect gsRect = new GridSelectingRect(sizeCanvas.w, sizeCanvas.h, gridPoints.get(i), selectFrameId, i, selectFrameWidth, selectingFrameWidth, Color.RED);
					canvasFrame = gsRect.getCanvas();
					bitmapFrame = gsRect.getBitmap();
				}
				Paint paint = new Paint();
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvasFrame.drawBitmap(bitmapMask, 0, 0, paint);

				canvas.drawBitmap(bitmapFrame, 0, 0, null);
			}
		}
		baseCanvas.drawBitmap(baseBitmap, 0, 0, null);
		baseCanvas.save();
	}

	/**
	 * Turns a cell's corners into a closed polygon. An empty list gives an empty path, which clips
	 * everything away.
	 */
	private Path createPath(ArrayList<PointF> points) {
		Path path = new Path();
		int i = 0;
		int len = points.size();
		if (len != 0) {
			PointF startP = points.get(i);
			path.moveTo(startP.x, startP.y);
			for (i=1; i<len; i++) {
				PointF tempP = points.get(i);
				path.lineTo(tempP.x, tempP.y);
			}
			path.close();
		}
		return path;
	}

	/**
	 * 点と頂点の比較をして判断する
	 * 全ての辺について外積が負でなければ内側とみなしてtrueを返す
	 * @param points
	 * @param p
	 * @return
	 */
	private boolean judgePoint(ArrayList<PointF> points, PointF p) {
		// For each edge q→n the sign of the cross product tells which side p lies on. For the
		// square (0,0),(100,0),(100,100),(0,100), the point (150,50) on edge (100,0)→(100,100)
		// gives −15000+5000+5000 = −5000, so it is outside. Points on an edge give 0 and count as
		// inside.
		boolean inside = false;									// 初期化
		final int point_num = points.size();					// 角の数
		for (int i=0; i<point_num; i++) {
			PointF q = points.get(i);								// 点を取得
			PointF n = new PointF();
			if ((i+1)<point_num) n = points.get((i+1));				// 終点を取得
			else n = points.get(0);

			// The test assumes convex cells listed in this screen order. With the opposite order
			// every edge is negative, so no tap ever hits. A cell with no points counts as
			// containing every tap.
			if(((p.x*(q.y-n.y))+(q.x*(n.y-p.y))+(n.x*(p.y-q.y)))<0) {
				return inside;
			}
		}
		inside = true;
		return inside;
	}

	protected void setPictSize(int frameId) {

		WindowManager wm = getWindowManager();
		final Display dsp = wm.getDefaultDisplay();
		// The width is 70% of the display width, and the aspect multiplies it. For example, a
		// 1080-pixel display gives w 756, and free mode's {1, 1.5} makes a 756x1134 canvas.
		final int w = (int)(dsp.getWidth()*0.7);
		float aspect[] = null;
		if (selectMenu == INTENT_EXTRA_MENU_FREE) {
			aspect = new float[] {1f, 3/2f};
		} else {
			// Row 0 of a grid layout holds the width and height factors, relative to w.
			aspect = Const.gridPoints[frameId][0];
		}
		sizeCanvas.w = (int)(aspect[0] * w);
		sizeCanvas.h = (int)(aspect[1] * w);
	}

	/** グリッド配置データの取得 */
	private void setGridPoints(int frameId) {
		gridPoints = new ArrayList<ArrayList<PointF>>();
		if (selectMenu == INTENT_EXTRA_MENU_SELECT) {
			// Row 0 is skipped because it is the aspect row. Each other row is a flat x,y list of
			// fractions scaled to the canvas: 0.5 on a 756-wide canvas becomes x 378. An
			// odd-length row would make points[j++] run past the end.
			for (int i = 1; i < Const.gridPoints[frameId].length; i++) {
				float[] points = Const.gridPoints[frameId][i];
				ArrayList<PointF> arTmp = new ArrayList<PointF>();
				for (int j = 0; j < points.length;) {
					float tempX = points[j++] * sizeCanvas.w;
					float tempY = points[j++] * sizeCanvas.h;
					PointF temp = new PointF(tempX, tempY);
					arTmp.add(temp);
				}
				gridPoints.add(arTmp);
			}
		}
	}

	/**
	 * Returns the first layout whose cell count equals num. It returns 1 when none matches or when
	 * not in grid mode.
	 */
	private int searchFrameId(int num) {
		if (selectMenu == INTENT_EXTRA_MENU_SELECT) {
			for (int i=0; i < Const.gridPoints.length; i++) {
				if (num == (Const.gridPoints[i].length-1)) {
					return i;
				}
			}
		}
		return 1;
	}

	/** Viewの設定処理 */
	protected void setTouchViews() {
		// Every existing view is released and removed, then each image gets a fresh view at its
		// default placement. gridPoints must have at least as many cells as imagesPath has paths.
		int count = imagesPath.length;
		if (views != null) {
			for (MultiTouchView view : views.values()) {
				view.release();
				if (frameCanvas.indexOfChild(view) > -1) frameCanvas.removeView(view);
			}
		}
		views = new HashMap<Integer, MultiTouchView>();
		for (int i = 0; i < count; i++) {

			// 選択したフレームからViewのサイズ、位置を設定する
			String filepath = imagesPath[i];

			// 画像のサイズ/位置を設定する
			ArrayList<PointF> points = gridPoints.get(i);

			MultiTouchView view = createTouchView(filepath, points);
			views.put(i, view);
			frameCanvas.addView(view);
		}
	}

	protected void setTouchViews(int srcId, int dstId) {

		// The new views are all built while the old ones are still alive, because each new view's
		// matrix is read from the old view before the old views are released.
		Map<Integer, MultiTouchView> tmpViews = new HashMap<Integer, MultiTouchView>();

		// コンテンツを保持したViewを作成する
		int count = views.size();
		for (int i=0; i < views.size(); i++) {

			// 古いViewからコンテンツを抜き取る
			MultiTouchView view = views.get(i);
			Matrix matrix = view.getImageMatrix();
			
			// 選択したフレームからViewのサイズ、位置を設定する
			String filepath = imagesPath[i];
			ArrayList<PointF> points = gridPoints.get(i);
			MultiTouchView tmp = createTouchView(filepath, points);

			// The two swapped cells keep their default placement, because their images are
			// different files now.
			if (i != srcId && i != dstId) {
				tmp.setMatrix(matrix);
			}
			tmpViews.put(i, tmp);
		}

		if (views != null) {
			for (MultiTouchView view : views.values()) {
				view.release();
				if (frameCanvas.indexOfChild(view) > -1) frameCanvas.removeView(view);
			}
		}
		views = new HashMap<Integer, MultiTouchView>();
		for (int i=0; i < count; i++) {
			MultiTouchView view = tmpViews.get(i);
			views.put(i, view);
			frameCanvas.addView(view);
		}
	}

	private MultiTouchView createTouchView(String filepath, ArrayList<PointF> points) {
		MultiTouchView view = new MultiTouchView(this);
		// Every view covers the whole canvas and starts invisible. The composite bitmap shows the
		// images, and a view appears only while its cell is focused. setRange passes it the cell
		// polygon.
		view.setLayoutParams(new RelativeLayout.LayoutParams(sizeCanvas.w, sizeCanvas.h));
		view.setVisibility(View.INVISIBLE);
		view.setFilepath(filepath);
		view.setRange(points);

		// 画像のサイズ/位置を設定する
		float minWidth = sizeCanvas.w;
		float maxWidth = 0;
		float minHeight = sizeCanvas.h;
		float maxHeight = 0;
		for (int j = 0; j < points.size(); j++) 
		{
			minWidth = Math.min(minWidth, points.get(j).x);
			maxWidth = Math.max(maxWidth, points.get(j).x);
			minHeight = Math.min(minHeight, points.get(j).y);
			maxHeight = Math.max(maxHeight, points.get(j).y);
		}

		// For a cell with corners from (0,0) to (378,567), the target box is 378x567.
		int width = (int)(maxWidth - minWidth);
		int height = (int)(maxHeight - minHeight);

		// 画像のサイズを取得
		BitmapFactory.Options opts = Util.getImageInfo(this, filepath);
		int w = opts.outWidth;
		int h = opts.outHeight;
		// Takes the larger ratio so the image covers the cell's bounding box rather than fitting
		// inside it. Example: a 300x200 cell with a 1200x600 image gives ratios 0.25 and 0.333, so
		// the image is scaled to 400x200. A photo that EXIF turns a quarter covers it turned.
		int degrees = ExifUtil.getDegrees(filepath);
		float tmpRatio = GridUtil.coverRatio(width, height, w, h, degrees);

		// グリッド領域を覆うように画像のサイズを合わせる
		width = (int) (w*tmpRatio);
		height = (int) (h*tmpRatio);

		try {
		// Bitmapを取得する
		Bitmap bitmap = Util.loadImage(this, filepath, width, height);
		// Matrixを作成する
		Matrix matrix = new Matrix();
		// マトリックスの設定を行う
		float dx = minWidth;
		float dy = minHeight;
		// The image starts at the top-left corner of the cell's box. The EXIF rotation is applied
		// after the translation, around the canvas origin.
		matrix.setTranslate(dx, dy);
		if (degrees > 0)
			matrix.postRotate(degrees);

		view.setImage(bitmap, dx, dy);
		view.setMatrix(matrix);

		} catch (OutOfMemoryError err) {
			// Both failures reach the caller as new instances: InitTask counts them, and the other
			// callers let them propagate.
			throw new OutOfMemoryError();
		} catch (NullPointerException err) {
			throw new NullPointerException();
		}
		return view;
	}

	/**
	 * 初期画像の読み込みタスク
	 *
	 */
	protected class InitTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		private Context context;
		/**
		 * Counts the images that failed to decode. It is read on the UI thread after
		 * doInBackground has finished.
		 */
		private int error = 0;

		public InitTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			String msg = context.getResources().getString(R.string.msg_loading_image);

			// The progress dialog is shown on the UI thread before the background loading starts
			// and is dismissed in onPostExecute.
			dialog = new ProgressDialog(context);
			dialog.setMessage(msg);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Builds the views off the UI thread and only fills the map. Adding them to
			// frameCanvas waits for onPostExecute, because the view hierarchy may only change on
			// the UI thread.
			int count = imagesPath.length;
			for (int i = 0; i < count; i++) {

				try {
					String filepath = imagesPath[i];
					ArrayList<PointF> points = gridPoints.get(i);

					MultiTouchView view = createTouchView(filepath, points);

					views.put(i, view);
				} catch (OutOfMemoryError err) {
					++error;
				} catch (NullPointerException err) {
					++error;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog != null) {
				dialog.dismiss();
			}

			// One failed image is enough to abandon the edit: the error toast is shown,
			// BlendMenuActivity starts, and this activity finishes.
			if (error > 0) {
				// 画像の読み込みに失敗した場合は、エラー
				Util.dispToast(BlendEditActivity.this, getString(R.string.msg_error_out_of_memory));
				Intent intent = new Intent(BlendEditActivity.this, BlendMenuActivity.class);
				startActivity(intent);
				finish();
			} else {
				// Adds every view to frameCanvas and then paints the first picture. setCanvasView
				// brings imageView back on top of the added views.
				for (MultiTouchView view : views.values()) {
					frameCanvas.addView(view);
				}
				setCanvasView();
			}
		}
	}

}
