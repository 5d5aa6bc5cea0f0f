/*
 * Runs the photo decoration screen. It decodes the image whose path arrives in the launching
 * intent and scales it onto a canvas-sized bitmap that fits between the top and bottom menu bars.
 * The user then lays frames, stamps, pen strokes, text and patterned roller trails over it, and
 * each overlay is a TouchView kept in touchViews, whose order is the drawing order. redraw
 * rebuilds the canvas children from that list, so undo and frame replacement only edit the list,
 * while filters instead replace baseBitmap and each one starts again from the unfiltered
 * rawBitmap. The mode field, set by onClick, decides which touch listener acts, and one status
 * field per tool decides whether a second tap on a menu closes or reopens it. init must run before
 * any menu is used, because it sets the inflater, context, canvas and detectView that the rest
 * depends on.
 */
package net.velridor.decoblend2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import net.velridor.decoblend2.ad.mediation.Mediation;
import net.velridor.decoblend2.data.DataImage;
import net.velridor.decoblend2.filter.Filter;
import net.velridor.decoblend2.task.SaveImageTaskPhoto;
import net.velridor.decoblend2.touch.TouchView;
import net.velridor.decoblend2.util.AppPref;
import net.velridor.decoblend2.util.BitmapCrop;
import net.velridor.decoblend2.util.BitmapUtils;
import net.velridor.decoblend2.util.ExifUtil;
import net.velridor.decoblend2.util.FontUtil;
import net.velridor.decoblend2.util.TextUtil;
import net.velridor.decoblend2.util.Util;

/**
 * Keeps all editor state in fields shared by the menu builders, the anonymous touch listeners and
 * the two pager adapters; each listener reads mode on every event and does nothing unless it names
 * its tool.
 */
public class PhotoEditActivity extends Activity implements OnClickListener {
	/**
	 * Intent extra key for the path of the image file; onCreate reads it once into tempFilepath,
	 * which both decoding and the save task use.
	 */
	public static final String INTENT_EXTRA_TEMP_FILEPATH = "temp_filepath";
	/**
	 * Base roller size in pixels, scaled by one of the three factors below. With the default
	 * factor 0.8 the pattern bitmaps are loaded at 80 px, and a new pattern is stamped only after
	 * the finger moves more than 80 px on either axis.
	 */
	private static final int ROLLER_SIZE_PX = 100;
	private static final float ROLLER_SIZE_1 = 0.5f;
	private static final float ROLLER_SIZE_2 = 0.8f;
	private static final float ROLLER_SIZE_3 = 1.0f;
	/**
	 * Text size handed to TextUtil.drawText for every text overlay; the user picks only colour and
	 * font.
	 */
	private static final int TEXT_SIZE_SP = 48;

	/**
	 * Path of the edited file, also passed to SaveImageTaskPhoto together with the overlays and
	 * the chosen frame and filter.
	 */
	private String tempFilepath;
	private Button buttonSave;
	private RelativeLayout frameCanvas;
	private HorizontalScrollView frameHorizontalScrollView;
	private HorizontalScrollView itemBar;
	private LinearLayout stampSubMenuLayout;
	private LinearLayout frameSubMenuLayout;
	private HorizontalScrollView subMenuBar;
	private LinearLayout subMenuLayout;
	private LinearLayout itemLayout;
	private ImageView imageView;
	private ImageView menuUndo;
	private ImageView menuFrame;
	private ImageView menuStamp;
	private ImageView menuPen;
	private ImageView menuText;
	private ImageView menuFilter;
	private ImageView menuRoller;

	/**
	 * Canvas-sized RGB_565 image shown in imageView. A filter choice replaces it with a filtered
	 * version of rawBitmap, and its width and height size the full-canvas bitmaps built for pen
	 * strokes, roller trails and frames.
	 */
	private Bitmap baseBitmap;
	/**
	 * Draws the decoded photo into baseBitmap in init; its size also sizes detectView.
	 */
	private Canvas canvas;
	/**
	 * Unfiltered copy of the first baseBitmap; every filter is applied to it, so choosing one
	 * filter after another never stacks their effects.
	 */
	private Bitmap rawBitmap;
	/**
	 * Transparent canvas-sized layer kept above the overlays by bringToFront; its listener picks
	 * which text or stamp overlay is selected when a touch lands on it.
	 */
	private FrameLayout detectView;
	private DisplayMetrics displayMetrics;
	/**
	 * On-screen canvas size in pixels, fixed in init; it sizes frameCanvas, centres new text
	 * overlays and is the divisor of the save scale rate.
	 */
	private int canvasW;
	private int canvasH;

	/**
	 * Category bars inflated from the same layout: viewPenItem for the pen menu and viewStampItem
	 * for the text menu; each is rebuilt whenever its menu opens.
	 */
	private View viewPenItem;
	private View viewStampItem;

	/**
	 * Set in init; the anonymous listeners use mContext as their Context and the menu builders use
	 * mInflater to inflate submenu items.
	 */
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Per-tool submenu state: CLOSE when hidden, OPEN when shown, ACTIVE after an item was picked
	 * and the submenu closed so the tool can be applied. displaySelectedMenu reads it to decide
	 * what a second tap on the same menu does.
	 */
	private static final int SUBMENU_STATUS_CLOSE = 0;
	private static final int SUBMENU_STATUS_OPEN = 1;
	private static final int SUBMENU_STATUS_ACTIVE = 2;

	/**
	 * Tool values stored in mode. MODE_NONE serves both the frame menu and the idle state after a
	 * text overlay is placed, while MODE_UNDO only marks an undo tap.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_STAMP = 1;
	private static final int MODE_PEN = 2;
	private static final int MODE_TEXT = 3;
	private static final int MODE_FILTER = 4;
	private static final int MODE_ROLLER = 5;
	private static final int MODE_UNDO = 6;

	/**
	 * Mode after a second tap closed the open menu: no menu button is highlighted and none of the
	 * imageView touch listeners act.
	 */
	private static final int MODE_NEUTRAL = 99;

	/**
	 * Stamp category tabs one to nine, in the order of the category layouts; PAGE_STAMP_NONE
	 * matches no tab, so nothing is highlighted for it.
	 */
	private static final int PAGE_STAMP_NONE = 0;
	private static final int PAGE_STAMP_1 = 1;
	private static final int PAGE_STAMP_2 = 2;
	private static final int PAGE_STAMP_3 = 3;
	private static final int PAGE_STAMP_4 = 4;
	private static final int PAGE_STAMP_5 = 5;
	private static final int PAGE_STAMP_6 = 6;
	private static final int PAGE_STAMP_7 = 7;
	private static final int PAGE_STAMP_8 = 8;
	private static final int PAGE_STAMP_9 = 9;
	/**
	 * Row indexes into the Const pen and colour tables; the pen and text menus share them.
	 */
	private static final int PAGE_PEN_PASTEL = 0;
	private static final int PAGE_PEN_BASIC = 1;
	private static final int PAGE_PEN_NEON = 2;
	private static final int PAGE_PEN_NEON_2 = 3;

	/**
	 * Vertical space reserved in init around the canvas: bar heights in dp, converted with the
	 * display density, and a pixel margin counted once above and once below.
	 */
	private static final int MENU_BOTTOM_H_DP = 60;
	private static final int MENU_TOP_H_DP = 100;
	private static final int MENU_MARGIN_H_PX = 10;

	/**
	 * Pixel size of the source as displayed, after the EXIF turn and the optional portrait swap;
	 * the save handler compares it against the output limits.
	 */
	private int defaultPictSizeX = 0;
	private int defaultPictSizeY = 0;
	/**
	 * Becomes true once the user agrees to turn a landscape photo to portrait; passed to the save
	 * task so the output is turned the same way.
	 */
	private boolean defaultPictRotate = false;

	/**
	 * Drawable id of the chosen frame, 0 for none; drawFrame decodes it and the save task receives
	 * it.
	 */
	private int selectFrameId = 0;
	/**
	 * Stroke width in pixels of the inner pen stroke; the outer colour is stroked at one and a
	 * half times it.
	 */
	private int selectPenWidth = Const.PEN_WIDTH_DEFAULT;
	/**
	 * Inner and outer colours picked in the pen or text menus and shared by both tools; 0 in both
	 * means nothing was picked yet, which makes the pen listener ignore touches.
	 */
	private int selectColor1 = 0;
	private int selectColor2 = 0;
	/**
	 * Colours of the previous pen stroke, compared at touch-down to decide whether the new stroke
	 * merges with the last one.
	 */
	private int selectColor1Prev = 0;
	private int selectColor2Prev = 0;
	
	/**
	 * Page counter views of the stamp pager, found again each time the stamp submenu opens.
	 */
	private TextView textViewPageNum;
	private TextView textViewPageTotal;
	
	/**
	 * Pen width panel and font panel; onClick hides them if they are visible before building a new
	 * submenu, and both may still be null then.
	 */
	private RelativeLayout layoutPenSize;
	private RelativeLayout layoutTypeface;
	/**
	 * Button showing the current pen width, plus the four choices inside layoutPenSize; all are
	 * set up once by setSelectPenSizeView.
	 */
	private ImageView imagePenWidthSelect;
	private ImageView imagePenWidth1;
	private ImageView imagePenWidth2;
	private ImageView imagePenWidth3;
	private ImageView imagePenWidth4;
	
	private HorizontalScrollView horizontalScrollViewPenColor;
	private LinearLayout linearLayoutPenSize;
	
	// Dialog text.
	private CustomAlertDialog textDialog = null;
	/**
	 * Views of the text dialog, rebuilt on every showInputTextDialog call.
	 */
	private View layoutTextDialog;
	private EditText textEditText;
	/**
	 * Font asset paths and their locale tags, parallel arrays from FontUtil; a radio button's id
	 * is its index into both.
	 */
	private String[] fontstylesName;
	private String[] fontstylesLocale;
	private RadioGroup textRadioGroup = null;
	/**
	 * Name of the first font; init loads selectTypeface from it once.
	 */
	private String selectTypefaceName = "";
	private Typeface selectTypeface = null;
	
	/**
	 * Ad area controller, requested at the end of onCreate and released in onPause, onStop and
	 * onDestroy.
	 */
	private Mediation mFSMediation;
	
	/**
	 * Current tool; starts neutral so that no listener acts before a menu is tapped.
	 */
	private int mode = MODE_NEUTRAL;
	/**
	 * One status per tool, all starting closed; see the SUBMENU_STATUS values.
	 */
	private int stampSubmenuStatus = SUBMENU_STATUS_CLOSE;
	private int penSubmenuStatus = SUBMENU_STATUS_CLOSE;
	private int textSubmenuStatus = SUBMENU_STATUS_CLOSE;
	private int rollerSubmenuStatus = SUBMENU_STATUS_CLOSE;

	/**
	 * Stamp pager and its arrows; the pager is the layout's shared viewPager, which the roller
	 * menu also takes over.
	 */
	private ImageView stampImageViewPre;
	private ImageView stampImageViewNext;
	private ViewPager stampViewPager;
	private PagerAdapter stampAdapter;

	/**
	 * Path and overlay of the pen gesture in progress; a new pair is made at each touch-down, and
	 * penView is cleared once the stroke is stored.
	 */
	private Path path;
	private TouchView penView;

	/**
	 * Last pen point, used as the control point of the next quadratic segment.
	 */
	private float lastX = 0.0f;
	private float lastY = 0.0f;

	/**
	 * Set at touch-down: true when a two-colour pen is drawn with exactly the same colours as the
	 * stroke before, which makes touch-up merge the two.
	 */
	private boolean sameColor = false;

	/**
	 * Roller gesture state: the overlay and the full-canvas bitmap it draws into, the point where
	 * the last pattern was stamped and which of the four pattern bitmaps comes next.
	 */
	private TouchView rollerView;
	private PagerAdapter rollerAdapter;
	private int rollerLastBitmapPos = 0;
	private float rollerLastX = 0.0f;
	private float rollerLastY = 0.0f;
	/**
	 * Four pattern bitmaps of the chosen roller at the chosen size, loaded by
	 * BitmapUtils.loadStamp and drawn in turn along the trail.
	 */
	private Bitmap[] selectRollerBitmap = new Bitmap[4];
	/**
	 * Roller id parsed from the roller pager's resource names; selectRollerSize holds one of the
	 * ROLLER_SIZE factors.
	 */
	private int selectRollerId = 1;
	private float selectRollerSize = ROLLER_SIZE_2;
	private Bitmap rollerBitmap;
	private Canvas rollerCanvas;
	private ImageView rollerImageViewPre;
	private ImageView rollerImageViewNext;
	private ImageView rollerImageViewSize1;
	private ImageView rollerImageViewSize2;
	private ImageView rollerImageViewSize3;

	private ViewPager rollerViewPager;

	/**
	 * Overlays in drawing order, last on top; redraw adds them to frameCanvas in this order, undo
	 * drops the last one, and the save task receives the list.
	 */
	private ArrayList<TouchView> touchViews = new ArrayList<TouchView>();

	/**
	 * Decoded stamp chosen in the stamp pager; null until one is picked, which makes the stamp
	 * listener ignore touches.
	 */
	private Bitmap selectBitmap;
	/**
	 * First pager page of each stamp category, taken from StampPagerAdapter.
	 */
	private int[] categoryPos;
	/**
	 * Filter index passed to Filter; 0 until a filter is picked.
	 */
	private int selectFilterId = 0;
	/**
	 * One-based stamp page, kept so that reopening the stamp menu returns to it.
	 */
	private int stampCurrentPage = 1;

	/**
	 * Sets up the window and views, wires the menu and save buttons, builds the canvas unrotated,
	 * then for a landscape photo asks whether to rebuild it in portrait, and finally requests the
	 * ad.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Permits everything on the main thread, so the file and resource decoding this screen
		// does there is not reported by StrictMode.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		super.onCreate(savedInstanceState);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, which would otherwise make it
		// throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scrn_photo_edit);

		Intent intent = getIntent();
		tempFilepath = intent.getStringExtra(INTENT_EXTRA_TEMP_FILEPATH);

		buttonSave = (Button) findViewById(R.id.buttonSave);
		frameCanvas = (RelativeLayout) findViewById(R.id.frameCanvas);
		imageView = (ImageView) findViewById(R.id.imageView);
		itemBar = (HorizontalScrollView) findViewById(R.id.itemBar);
		frameHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.frameHorizontalScrollView);
		itemLayout = (LinearLayout) findViewById(R.id.itemLayout);
		stampSubMenuLayout = (LinearLayout) findViewById(R.id.stampSubMenuLayout);
		frameSubMenuLayout = (LinearLayout) findViewById(R.id.frameSubMenuLayout);
		subMenuBar = (HorizontalScrollView) findViewById(R.id.subMenuBar);
		subMenuLayout = (LinearLayout) findViewById(R.id.submenuLayout);

		menuFrame = (ImageView) findViewById(R.id.menuFrame);
		menuStamp = (ImageView) findViewById(R.id.menuStamp);
		menuPen = (ImageView) findViewById(R.id.menuPen);
		menuRoller = (ImageView) findViewById(R.id.menuRoller);
		menuText = (ImageView) findViewById(R.id.menuText);
		menuUndo = (ImageView) findViewById(R.id.menuUndo);
		menuFilter = (ImageView) findViewById(R.id.menuFilter);
		// The pen bar views are looked up here although declared further down;
		// setSubMenuVisibility touches two of them for every mode, so they must exist before any
		// menu opens.
		linearLayoutPenCat = (LinearLayout) findViewById(R.id.linearLayoutPenCat);
		linearLayoutPenBar = (LinearLayout) findViewById(R.id.linearLayoutPenBar);
		linearLayoutPenSize = (LinearLayout) findViewById(R.id.linearLayoutPenSize);
		linearLayoutPenColor = (LinearLayout) findViewById(R.id.linearLayoutPenColor);
		horizontalScrollViewPenCat = (HorizontalScrollView) findViewById(R.id.horizontalScrollViewPenCat);
		horizontalScrollViewPenColor = (HorizontalScrollView) findViewById(R.id.horizontalScrollViewPenColor);

		menuFrame.setOnClickListener(this);
		menuStamp.setOnClickListener(this);
		menuPen.setOnClickListener(this);
		menuRoller.setOnClickListener(this);
		menuText.setOnClickListener(this);
		menuUndo.setOnClickListener(this);
		menuFilter.setOnClickListener(this);

        // DisplayMetrics
        displayMetrics = new DisplayMetrics();
        // Read before init, which needs the density to fit the canvas between the menu bars.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        FontUtil fontUtil = new FontUtil(this);
        fontstylesName = fontUtil.getList();
        fontstylesLocale = fontUtil.getLocaleList();

        // The first font is the default; FontUtil must return at least one, or this indexing
        // throws.
        selectTypefaceName = fontstylesName[0];

		buttonSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Output width is the source width when the source fits both output limits, else
                // the maximum output width; the rate scales canvas coordinates up to it. Example:
                // canvasW 576 and a source 1080 wide within the limits give 1080 / 576 = 1.875.
                int tempW;

                if (defaultPictSizeX <= Const.PICT_OUTPUT_SIZE_X && defaultPictSizeY <= Const.PICT_OUTPUT_SIZE_Y) {
                    tempW = defaultPictSizeX;
                } else {
                    tempW = Const.PICT_OUTPUT_SIZE_X;
                }

                float rate = (float)tempW / (float)canvasW;
				SaveImageTaskPhoto sT = new SaveImageTaskPhoto(mContext, tempFilepath, touchViews, defaultPictRotate, selectFilterId, selectFrameId, canvasW, canvasH, rate);
				sT.execute();
			}
		});

        // Bounds-only decode: no pixels are allocated, only outWidth and outHeight are filled for
        // the rotation question below.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(tempFilepath, opts);

        // Initial settings.
        try {
			// First build without rotation. If init throws IllegalArgumentException a message is
			// shown and MainActivity is started with CLEAR_TOP.
			init(false);
		} catch (IllegalArgumentException e) {
			Util.dispToast(this, getString(R.string.msg_error_no_images));
			Intent ii = new Intent(this, MainActivity.class);
			ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(ii);
		}

        // EXIF turn in degrees; the prompt appears only when the stored pixels are landscape and
        // the turn keeps them landscape, that is 0 or 180.
        int orientation = ExifUtil.getDegrees(tempFilepath);

        if (opts.outWidth > opts.outHeight && (orientation == 0 || orientation == 180)) {
            // The positive answer rebuilds the canvas in portrait through init(true) and the
            // negative one keeps the landscape canvas; since the dialog cannot be cancelled, the
            // user has to pick one of the two.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.dialog_deco_rotate_title);
            dialog.setMessage(R.string.dialog_deco_rotate_message);
            dialog.setPositiveButton(R.string.dialog_deco_rotate_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        init(true);
                    } catch (IllegalArgumentException e) {
                        Util.dispToast(PhotoEditActivity.this, getString(R.string.msg_error_no_images));
                        Intent ii = new Intent(PhotoEditActivity.this, MainActivity.class);
                        ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(ii);
                    }
                }
            });
            dialog.setNegativeButton(R.string.dialog_deco_rotate_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.create().show();
        }

		// Ad container from the layout; Mediation receives ids read from resources, and request
		// starts loading.
		LinearLayout adFSMediation = (LinearLayout) findViewById(R.id.adFSMediation);

		mFSMediation = new Mediation(
				this,
				adFSMediation,
				getResources().getInteger(R.integer.fsad_app_id),
				getResources().getInteger(R.integer.fsad_unit_id_edit),
				getString(R.string.admob_unit_id),
				getString(R.string.admob_test_devices));
		mFSMediation.request();
	}

	/**
	 * Releases the ad on pause; onStop and onDestroy release it again, so release runs more than
	 * once in one teardown.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mFSMediation != null) {
			mFSMediation.release();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
        if (mFSMediation != null) {
            mFSMediation.release();
        }
	}

	/**
	 * Frees the two large bitmaps and each overlay's resources before the activity goes away.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// The drawable is cleared first so imageView never draws baseBitmap after it is recycled.
		imageView.setImageDrawable(null);
		if (baseBitmap != null && !baseBitmap.isRecycled()) {
			baseBitmap.recycle();
		}
		baseBitmap = null;

		if (selectBitmap != null && !selectBitmap.isRecycled()) {
			selectBitmap.recycle();
		}
		selectBitmap = null;

		for (TouchView v : touchViews) {
            v.release();
        }

		if (mFSMediation != null) {
			mFSMediation.release();
		}
	}

	/**
	 * Computes the canvas size from the display and the photo's shape, decodes the photo at a
	 * reduced size and draws it into a new baseBitmap, then resizes frameCanvas and creates
	 * detectView. With selectRotate true a landscape photo gets a portrait canvas and is turned 90
	 * degrees. OutOfMemoryError ends the activity; IllegalArgumentException is thrown on to the
	 * caller.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void init(boolean selectRotate) {
		// These two fields are set here rather than in onCreate, and every later menu builder
		// relies on them.
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mContext = this;

		WindowManager wm = getWindowManager();
		Display dsp = wm.getDefaultDisplay();

		// The canvas starts at 80 percent of the display: 1080 by 1920 gives 864 by 1536.
		int dspW = dsp.getWidth();
		int dspH = dsp.getHeight();
        canvasW = (int) (dspW * 0.8);
        canvasH = (int) (dspH * 0.8);

        // Selected image size.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(tempFilepath, opts);

        // For a 90 or 270 degree EXIF turn the stored width and height are swapped, so
        // defaultPictSize describes the image as seen: stored 4000 by 3000 at 90 degrees becomes
        // 3000 by 4000.
        int orientation = ExifUtil.getDegrees(tempFilepath);
        if (orientation == 90 || orientation == 270) {
            defaultPictSizeX = opts.outHeight;
            defaultPictSizeY = opts.outWidth;
        } else {
            defaultPictSizeX = opts.outWidth;
            defaultPictSizeY = opts.outHeight;
        }

        // Decision of baseline.
        int bWidth = defaultPictSizeX;
        int bHeight = defaultPictSizeY;

        // A square photo gets a square canvas. A landscape photo with rotation chosen swaps both
        // the working size and defaultPictSize to portrait and records the turn for saving;
        // without rotation nothing changes here.
        if (bWidth == bHeight) {
            canvasH = canvasW;
        } else if (bWidth > bHeight && selectRotate){
            int temp = bWidth;
            bWidth = bHeight;
            bHeight = temp;

            temp = defaultPictSizeX;
            defaultPictSizeX = defaultPictSizeY;
            defaultPictSizeY = temp;

            defaultPictRotate = true;
        }

        // Canvas size.
        float rate = (float)bWidth / (float)bHeight;
        // Height follows the aspect ratio at the chosen width: 3000 by 4000 gives rate 0.75, and a
        // width of 864 gives a height of 1152.
        canvasH = (int) (canvasW / rate);

        // Check fitting.
        float density = displayMetrics.density;
        // If bars, margins and canvas exceed the display height, the canvas takes the height left
        // over and the width follows the ratio. At density 3 the bars take 300 and 180 plus 20 of
        // margin, leaving 1420 of 1920; a 1080 by 1920 photo would need 1536, so it becomes 1420
        // high and 1420 / 1.778 = 798 wide.
        int menuTopH = (int) (MENU_TOP_H_DP * density);
        int menuBottomH = (int) (MENU_BOTTOM_H_DP * density);
        int totalH = menuTopH + menuBottomH + MENU_MARGIN_H_PX * 2 + canvasH;

        if (totalH > dspH) {
            rate = (float)bHeight / (float)bWidth;
            canvasH = dspH - (menuTopH + menuBottomH + MENU_MARGIN_H_PX * 2);
            canvasW = (int) (canvasH / rate);
        }

        // Decode target: the canvas size, halved on both axes when the stored pixels exceed the
        // canvas in either direction; drawBitmap later stretches the result back over the full
        // canvas.
        int bsWidth = canvasW;
        int bsHeight = canvasH;

        if (opts.outWidth > canvasW || opts.outHeight > canvasH) {
            bsWidth = canvasW / 2;
            bsHeight = canvasH / 2;
        }

        Bitmap bitmap;

        // The requested size is swapped before a 90° rotation, so the decoded bitmap already
        // matches the canvas shape once it is turned. The EXIF turn (0 or 180 here) is added.
        if (opts.outWidth > opts.outHeight && selectRotate) {
            bitmap = Util.loadImage(this, tempFilepath, bsHeight, bsWidth);
            bitmap = Util.rotateBitmap(bitmap, orientation + 90);
        } else {
            // For a 90 or 270 degree EXIF turn the target is swapped because the stored pixels lie
            // sideways; the bitmap is then turned to its viewed orientation.
            if (orientation == 90 || orientation == 270) {
                bitmap = Util.loadImage(this, tempFilepath, bsHeight, bsWidth);
            } else {
                bitmap = Util.loadImage(this, tempFilepath, bsWidth, bsHeight);
            }

            if (orientation > 0) {
                bitmap = Util.rotateBitmap(bitmap, orientation);
            }
        }

        try {
			// RGB_565 keeps no alpha and needs 2 bytes per pixel; the mutability check makes sure
			// the Canvas below can draw into the bitmap.
			baseBitmap = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.RGB_565);
			if (baseBitmap != null) {
				if (!baseBitmap.isMutable()) {
					baseBitmap = baseBitmap.copy(Bitmap.Config.RGB_565, true);
				}

				// Change frame size.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(canvasW, canvasH);
                // frameCanvas takes the canvas size below the top bar, centred, with a 10 px top
                // margin matching MENU_MARGIN_H_PX from the height check.
                params.addRule(RelativeLayout.BELOW, R.id.topbar);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.setMargins(0, 10, 0, 0);

				frameCanvas.setLayoutParams(params);

				canvas = new Canvas(baseBitmap);

				// The whole decoded bitmap is scaled into the whole canvas; because the canvas
				// already has the photo's aspect ratio, the scaling is nearly uniform.
				Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				Rect dst = new Rect(0, 0, canvasW, canvasH);

                canvas.drawBitmap(bitmap, src, dst, null);
                canvas.save();

                // Snapshot taken before any filter, used as the source for every filter and for
                // the filter thumbnails.
                rawBitmap = baseBitmap.copy(Bitmap.Config.RGB_565, true);

				imageView.setImageBitmap(baseBitmap);
			}

			// The typeface is loaded only on the first run, so a rotated rebuild keeps it.
			if (selectTypeface == null) {
				selectTypeface = Typeface.createFromAsset(getAssets(), selectTypefaceName);
			}

			// The frame strip is built once per init; setMenuFrameItem only attaches it.
			createLayoutFrameItems();
		} catch (OutOfMemoryError e) {
			Util.dispToast(this, getString(R.string.msg_error_out_of_memory));
			finish();
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException();
		}

		// detectView takes the size of the canvas just created, and its touch listener handles
		// overlay selection.
		detectView = new FrameLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(canvas.getWidth(), canvas.getHeight());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		detectView.setLayoutParams(layoutParams);

		detectView.setOnTouchListener(touchListener);
	}

	/**
	 * Handles every bottom menu button: resets mode, empties the shared submenu containers, builds
	 * the chosen tool's submenu and touch listener, redraws the overlays for the new mode, then
	 * lets displaySelectedMenu decide whether a repeated tap closes the menu and which button is
	 * highlighted.
	 */
	@Override
	public void onClick(View v) {
		// modeOld is compared in displaySelectedMenu to detect a second tap on the same button.
		int modeOld = mode;
		mode = MODE_NONE;

		subMenuLayout.removeAllViews();
		itemLayout.removeAllViews();
		// Both panels are created only when their menus first open, hence the null checks.
		if (layoutPenSize != null) {
			if (layoutPenSize.getVisibility() == View.VISIBLE) layoutPenSize.setVisibility(View.GONE);
		}
        if (layoutTypeface != null) {
            if (layoutTypeface.getVisibility() == View.VISIBLE) layoutTypeface.setVisibility(View.GONE);
        }

		if (v.equals(menuFrame)) {
			mode = MODE_NONE;
			setMenuFrameItem();
		} else if (v.equals(menuStamp)) {
			mode = MODE_STAMP;
			setMenuStampItem();

			// Each tool listener goes onto imageView and checks mode itself, so a listener left
			// there by an earlier tool ignores touches once mode changes.
			imageView.setOnTouchListener(touchStampListener);
		} else if (v.equals(menuPen)) {
			mode = MODE_PEN;
			setMenuPenItem();

			imageView.setOnTouchListener(touchPenListener);
		} else if (v.equals(menuText)) {
			mode = MODE_TEXT;
			setMenuTextItem();
		} else if (v.equals(menuUndo)) {
			// Undo only drops the newest overlay from touchViews; redraw below rebuilds
			// frameCanvas from the list, which takes the view off screen. A filter is not in the
			// list, so undo never reverts one, and with an empty list undo does nothing.
			mode = MODE_UNDO;

			if (touchViews.size() > 0) {
				int index = touchViews.size() - 1;
				TouchView view = touchViews.get(index);
				touchViews.remove(view);
			}
		} else if (v.equals(menuFilter)) {
			mode = MODE_FILTER;

			setMenuFilterItem();
		} else if (v.equals(menuRoller)) {
			mode = MODE_ROLLER;

			setMenuRollerItem();

			imageView.setOnTouchListener(touchRollerListener);
        }

		// redraw runs with the new mode, so overlay touch is already off in pen and roller modes
		// before the user draws.
		redraw();
		mode = displaySelectedMenu(mode, modeOld);
	}

	/**
	 * Back asks for confirmation; OK starts MainActivity with CLEAR_TOP and ie_prev_activity set
	 * to 6, and cancel keeps editing. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String msg = getString(R.string.msg_edit_back);

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(msg);

            dialog.setPositiveButton(getString(R.string.label_dialog_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(PhotoEditActivity.this, MainActivity.class);
                            intent.putExtra("ie_prev_activity", 6);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
						}
					});

			dialog.setNegativeButton(getString(R.string.label_dialog_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			dialog.show();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * Resolves a repeated tap, sets the button highlights and returns the mode to keep. When mode
	 * equals modeOld, frame and filter close and return MODE_NEUTRAL; stamp, pen, roller and text
	 * close only when no item is active, otherwise their status goes back to OPEN and the submenu
	 * onClick opened stays. Example: Pen opens its menu, picking a colour closes it as ACTIVE, Pen
	 * again reopens it highlighted, and Pen once more closes it and clears the highlight. Undo and
	 * MODE_NEUTRAL highlight no button.
	 */
	public int displaySelectedMenu(int mode, int modeOld) {
		if (mode == modeOld) {
			switch (mode) {
				case MODE_NONE:
				case MODE_FILTER:
					setSubMenuVisibility(mode, "close"); mode = MODE_NEUTRAL;
					break;
				case MODE_STAMP:
					if (stampSubmenuStatus == SUBMENU_STATUS_ACTIVE) {
						stampSubmenuStatus = SUBMENU_STATUS_OPEN;
					} else {
						setSubMenuVisibility(mode, "close"); stampSubmenuStatus = SUBMENU_STATUS_CLOSE; mode = MODE_NEUTRAL;
					}
					break;
				case MODE_PEN:
					if (penSubmenuStatus == SUBMENU_STATUS_ACTIVE) {
						penSubmenuStatus = SUBMENU_STATUS_OPEN;
					} else {
						setSubMenuVisibility(mode, "close"); penSubmenuStatus = SUBMENU_STATUS_CLOSE; mode = MODE_NEUTRAL;
					}
					break;
				case MODE_ROLLER:
					if (rollerSubmenuStatus == SUBMENU_STATUS_ACTIVE) {
						rollerSubmenuStatus = SUBMENU_STATUS_OPEN;
					} else {
						setSubMenuVisibility(mode, "close"); rollerSubmenuStatus = SUBMENU_STATUS_CLOSE; mode = MODE_NEUTRAL;
					}
					break;
				case MODE_TEXT:
					if (textSubmenuStatus == SUBMENU_STATUS_ACTIVE) {
						textSubmenuStatus = SUBMENU_STATUS_OPEN;
					} else {
						setSubMenuVisibility(mode, "close"); textSubmenuStatus = SUBMENU_STATUS_CLOSE; mode = MODE_NEUTRAL;
					}
					break;
			}
		}

		menuFrame.setBackgroundResource(R.layout.button_menu);
		menuStamp.setBackgroundResource(R.layout.button_menu);
		menuPen.setBackgroundResource(R.layout.button_menu);
		menuText.setBackgroundResource(R.layout.button_menu);
		menuFilter.setBackgroundResource(R.layout.button_menu);
		menuRoller.setBackgroundResource(R.layout.button_menu);

		if (mode != MODE_NEUTRAL) {
			switch (mode) {
				case MODE_NONE:
					menuFrame.setBackgroundResource(R.layout.button_menu_selected);
					break;
				case MODE_STAMP:
					menuStamp.setBackgroundResource(R.layout.button_menu_selected);
					break;
				case MODE_PEN:
					menuPen.setBackgroundResource(R.layout.button_menu_selected);
					break;
				case MODE_TEXT:
					menuText.setBackgroundResource(R.layout.button_menu_selected);
					break;
				case MODE_FILTER:
					menuFilter.setBackgroundResource(R.layout.button_menu_selected);
					break;
				case MODE_ROLLER:
					menuRoller.setBackgroundResource(R.layout.button_menu_selected);
					break;
			}
		}

		return mode;
	}

	/**
	 * Rebuilds frameCanvas from scratch: detectView, the photo, then each overlay in touchViews
	 * order so later ones draw on top. Selection frames are hidden, and overlay touch is switched
	 * off in pen and roller modes so strokes reach imageView. detectView is raised last so it sees
	 * touches before the overlays in the other modes.
	 */
	private void redraw() {
        frameCanvas.removeAllViews();
        imageView.setImageBitmap(baseBitmap);

        frameCanvas.addView(detectView);
        frameCanvas.addView(imageView);

        for (TouchView v : touchViews) {
            v.setDrawFrame(false);
            if (mode != MODE_PEN && mode != MODE_ROLLER) {
                v.setEnableTouch(true);
            } else {
                v.setEnableTouch(false);
            }
            frameCanvas.addView(v);
        }

        detectView.bringToFront();
        frameCanvas.invalidate();
    }

	/**
	 * Builds and shows a new text dialog with one radio button per font, each previewing sample
	 * text in its own typeface. OK renders the text with the chosen font and the current colours
	 * into a bitmap, adds it as a new top overlay at the canvas centre and closes the text menu;
	 * empty text only shows a hint and keeps the dialog open. Cancel closes both the dialog and
	 * the menu.
	 */
	private void showInputTextDialog() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		layoutTextDialog = inflater.inflate(R.layout.dialog_text, (ViewGroup)findViewById(R.id.layout_root));
		textDialog = new CustomAlertDialog(this, R.style.CustomDialog);
		textDialog.setView(layoutTextDialog);

		textEditText = (EditText) layoutTextDialog.findViewById(R.id.editText);

		textRadioGroup = (RadioGroup) layoutTextDialog.findViewById(R.id.radioGroup);

        for (int i = 0; i < fontstylesName.length; i++) {
			RadioButton radio = new RadioButton(this);
			// The id equals the font index, so OK can index fontstylesName with the checked id;
			// the first button starts checked.
			radio.setId(i);
			// Japanese sample text only for fonts tagged ja and only when the default locale is
			// exactly Japan; every other case shows Latin letters and digits.
			if (Locale.JAPAN.equals(Locale.getDefault())) {
				if ("ja".equals(fontstylesLocale[i])) {
					radio.setText("あいうえお");
				} else {
					radio.setText("123abcABC");
				}
			} else {
				radio.setText("123abcABC");
			}

			radio.setTextColor(getResources().getColor(R.color.dialog_text));
			Typeface typeface = Typeface.createFromAsset(getAssets(), fontstylesName[i]);
			radio.setTypeface(typeface);
			if (i <= 0) {
				radio.setChecked(true);
			}
			textRadioGroup.addView(radio);
		}

		Button buttonOk = (Button)layoutTextDialog.findViewById(R.id.buttonOK);
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int selectedId = textRadioGroup.getCheckedRadioButtonId();
				String typefaceName = fontstylesName[selectedId];
				String text = textEditText.getText().toString();

				if (TextUtils.isEmpty(text)) {
					Toast.makeText(mContext, getString(R.string.msg_dialog_input_text), Toast.LENGTH_SHORT).show();
				} else {
					Bitmap newBmp = TextUtil.drawText(mContext, typefaceName, TEXT_SIZE_SP, selectColor1, selectColor2, text);

					// Re-adds detectView if it is not a child of frameCanvas, so the new overlay
					// can be selected.
					if (frameCanvas.indexOfChild(detectView) == -1) {
			            frameCanvas.addView(detectView);
			        }
					TouchView touchView = new TouchView(frameCanvas, mContext);
					// The text is placed at the canvas centre: an 864 by 1152 canvas passes (432,
					// 576).
					touchView.setImage(true, newBmp, canvasW / 2, canvasH / 2);

					frameCanvas.addView(touchView);

		            // Only the newest overlay keeps its selection frame; older ones are unmarked
		            // before it joins the end of the list.
		            for (TouchView tmpView : touchViews) {
		                tmpView.setDrawFrame(false);
		            }

		            touchViews.add(touchView);

		            detectView.bringToFront();
		            
		            textDialog.dismiss();
		            mode = MODE_NONE;
		            setSubMenuVisibility(mode, "close");
				}
			}
		});

		Button buttonCancel = (Button)layoutTextDialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = MODE_NONE;
                setSubMenuVisibility(mode, "close");
				textDialog.dismiss();
			}
		});

		textDialog.show();
	}

    //===============================================================
	// Touch listeners.
    //===============================================================
	OnTouchListener touchListener = new OnTouchListener() {
        // Selection for text and stamp overlays, attached to detectView and inactive in pen and
        // roller modes. On touch-down it scans from the top overlay down, skipping the frame,
        // roller trails and pen strokes, which carry a DataImage tag; the first overlay containing
        // the point moves to the end of touchViews and is framed, and the overlays above it lose
        // their frames. Returning false leaves the event unconsumed, so views below detectView
        // still receive it.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	if (mode == MODE_PEN || mode == MODE_ROLLER) {
        		return false;
        	}

        	float x = event.getX();
            float y = event.getY();

            boolean bringToFront = false;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                for (int i = touchViews.size() - 1; i >= 0; i--) {
                    TouchView view = touchViews.get(i);

                    if (frameCanvas.indexOfChild(view) != -1) {
                        if (view.getTag() instanceof String && view.getTag().equals("frame")) {
                            continue;
                        } else if (view.getTag() instanceof String && view.getTag().equals("roller")) {
                            continue;
                        } else if (view.getTag() instanceof DataImage) {
                            continue;
                        }

                        if (view.isPointInside(x, y)) {
                            bringToFront = true;
                            // Change order of views.
                            for (int j = i + 1; j < touchViews.size(); j++) {
                                TouchView tmpView = touchViews.get(j);
                                touchViews.set(i, tmpView);
                                i++;
                            }

                            int tmpL = touchViews.size() - 1;
                            touchViews.set(tmpL, view);
                            view.setDrawFrame(true);
                            break;
                        } else {
                            view.setDrawFrame(false);
                        }
                    }
                }

                break;
            }

            // After a reorder each overlay is raised in list order, so the on-screen stacking
            // matches touchViews.
            if (bringToFront) {
                for (int i = 0; i < touchViews.size(); i++) {
                    TouchView view = touchViews.get(i);
                    view.bringToFront();
                }
            }

            detectView.bringToFront();

            frameCanvas.invalidate();

            return false;
        }
    };
    //===============================================================

	//===============================================================
    // Touch stamp event.
    //===============================================================
    private View.OnTouchListener touchStampListener = new OnTouchListener() {
        // Places the chosen stamp where imageView is touched, at half the size of its decoded
        // bitmap, as a new top overlay. It returns false for the touch-down, so Android does not
        // send imageView the rest of that gesture and one tap adds one stamp. Nothing happens
        // outside stamp mode or before a stamp is picked.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	if (mode != MODE_STAMP) {
        		return false;
        	}

        	if (selectBitmap == null) {
        		return false;
        	}

        	if (frameCanvas.indexOfChild(detectView) == -1) {
                frameCanvas.addView(detectView);
            }
        	
        	// Example: a decoded stamp of 240 by 180 becomes a 120 by 90 ARGB_8888 bitmap before
        	// it is wrapped in the TouchView.
        	int w = selectBitmap.getWidth() / 2;
        	int h = selectBitmap.getHeight() / 2;
        	Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
        	
            Rect src = new Rect(0, 0, selectBitmap.getWidth(), selectBitmap.getHeight());
            Rect dst = new Rect(0, 0, selectBitmap.getWidth() / 2, selectBitmap.getHeight() / 2);

            canvas.drawBitmap(selectBitmap, src, dst, null);

            TouchView touchView = new TouchView(frameCanvas, mContext);
            touchView.setImage(true, bitmap, event.getX(), event.getY());

            frameCanvas.addView(touchView);

            for (TouchView view : touchViews) {
                view.setDrawFrame(false);
            }

            touchViews.add(touchView);

            detectView.bringToFront();

            return false;
        }
    };
    //===============================================================

	//===============================================================
    // Touch pen event.
    //===============================================================
    private View.OnTouchListener touchPenListener = new OnTouchListener() {
        // Draws a freehand stroke into its own overlay. Each move extends a smoothed path and
        // re-renders the whole path into a canvas-sized bitmap; on touch-up the stroke is either
        // merged into the previous stroke of the same two colours or cropped to its bounds and
        // stored with its offset. Returning true keeps the whole gesture arriving here.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	if (mode != MODE_PEN) {
        		return false;
        	}

        	// Both colours zero means no pen colour has been chosen yet.
        	if (selectColor1 == 0 && selectColor2 == 0) {
                return false;
            }
        	
        	// A second, wider and blurred paint is made only for two-colour pens and carries the
        	// outer colour. Width 10 gives an outer stroke 15 wide; integer division makes width 9
        	// give 13.
        	Paint paintOut = null;
            if (selectColor1 != selectColor2) {
            	paintOut = new Paint();
            	paintOut.setColor(selectColor2);
            	paintOut.setStyle(Paint.Style.STROKE);
            	paintOut.setStrokeCap(Paint.Cap.ROUND);
            	paintOut.setStrokeJoin(Paint.Join.ROUND);
            	paintOut.setStrokeWidth(selectPenWidth + selectPenWidth / 2);
            	paintOut.setAntiAlias(true);
            	BlurMaskFilter blur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
            	paintOut.setMaskFilter(blur);
            }

        	// Inner stroke with rounded caps and joins at the chosen width.
        	Paint paint = new Paint();
            paint.setColor(selectColor1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        	paint.setStrokeWidth(selectPenWidth);
            paint.setAntiAlias(true);

            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	// A new path and overlay start each gesture; the overlay is not touchable, so
	            	// it never takes events away from imageView.
	            	path = new Path();
		            path.moveTo(event.getX(), event.getY());
		            lastX = event.getX();
		            lastY = event.getY();

		            penView = new TouchView(frameCanvas, mContext);
                    penView.disableTouch();

		            frameCanvas.addView(penView);

                    // Merging needs two different colours equal to those of the previous stroke;
                    // single-colour pens never merge.
                    if (selectColor1 != selectColor2 && selectColor1 == selectColor1Prev && selectColor2 == selectColor2Prev) {
                        sameColor = true;
                    } else {
                        sameColor = false;
                    }

                    break;
	
	            case MotionEvent.ACTION_MOVE:
	            case MotionEvent.ACTION_UP:
		            if (event.getAction() == MotionEvent.ACTION_MOVE) {
		                // Quadratic smoothing: the previous point is the control point and the
		                // midpoint to the new point is the end, so going from (10, 10) to (20, 30)
		                // the segment ends at (15, 20).
		                path.quadTo(lastX, lastY, (event.getX() + lastX) / 2, (event.getY() + lastY) / 2);
		                lastX = event.getX();
		                lastY = event.getY();
		            } else {
		            	// Touch-up closes the path straight to the last point.
		            	path.lineTo(event.getX(), event.getY());
		            }

                    // The full path is redrawn into a canvas-sized bitmap on every event; if
                    // memory runs out the event is abandoned after a message, skipping the store
                    // and the colour update below.
                    try {
                        // Draw.
                        Bitmap bitmap =
                                BitmapUtils.drawPen(
                                        baseBitmap.getWidth(),
                                        baseBitmap.getHeight(),
                                        paint,
                                        paintOut,
                                        path);

                        penView.setImage(bitmap);
                    } catch (OutOfMemoryError e) {
                        Util.dispToast(PhotoEditActivity.this, getString(R.string.msg_error_out_of_memory));
                        break;
                    }

		            if (event.getAction() == MotionEvent.ACTION_UP) {
                        boolean isMerge = false;

                        // Merge: the previous stroke leaves the list, its cropped bitmap is drawn
                        // into the new full-canvas bitmap at the offset saved in its DataImage,
                        // and LIGHTEN keeps the lighter value per channel where the two overlap.
                        // The merged overlay goes back on the list, and redraw takes the old view
                        // off the screen.
                        if (sameColor && touchViews.size() > 0) {
                            int index = touchViews.size() - 1;
                            TouchView prevPenView = touchViews.get(index);

                            if (prevPenView.getTag() instanceof DataImage) {
                                touchViews.remove(index);

                                // Merge the new stroke with the previous one of the same color.
                                Bitmap newBitmap = penView.getImage();
                                DataImage dataImage = (DataImage) prevPenView.getTag();
                                Paint paintMerge = new Paint();
                                paintMerge.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
                                Canvas canvas = new Canvas(newBitmap);
                                canvas.drawBitmap(prevPenView.getImage(), dataImage.getLeft(), dataImage.getTop(), paintMerge);
                                penView.setImage(newBitmap);
                                // The merged bitmap is not cropped, and its new DataImage gets no
                                // offset set here.
                                penView.setTag(new DataImage());
                                touchViews.add(penView);

                                penView = null;

                                redraw();

                                isMerge = true;
                            }
                        }

                        if (!isMerge) {
                            // Crop tracking image.
                            Bitmap bitmap = penView.getImage();
                            // Cropping keeps only the drawn area; the overlay is re-centred on the
                            // crop centre and the crop's top-left is saved for a later merge.
                            // Example: a crop at (100, 40) sized 60 by 20 is centred at (130, 50).
                            // If crop returns null the stroke is not added to touchViews, so the
                            // next redraw drops it.
                            BitmapCrop c = new BitmapCrop(bitmap);

                            bitmap = c.crop();

                            if (bitmap != null) {
                                PointF lT = c.getLeftTop();
                                int tmpW = c.getWidth();
                                int tmpH = c.getHeight();
                                penView.setImage(bitmap, (int) lT.x + tmpW / 2, (int) lT.y + tmpH / 2);

                                DataImage dataImage = new DataImage();
                                dataImage.setTop((int) lT.y);
                                dataImage.setLeft((int) lT.x);
                                penView.setTag(dataImage);
                                touchViews.add(penView);
                            }

                            penView = null;
                        }
                    }

                    // Remembered for the next touch-down's merge test.
                    selectColor1Prev = selectColor1;
                    selectColor2Prev = selectColor2;

	            	break;

	            default:
	            	break;
            }

            return true;
        }
    };
    //===============================================================

	//===============================================================
	// Touch roller listener.
	//===============================================================
    private View.OnTouchListener touchRollerListener = new OnTouchListener() {
        // Stamps the four pattern bitmaps of the chosen roller in turn along the finger's path
        // into one canvas-sized ARGB_4444 overlay tagged roller, which the selection listener
        // skips. A new pattern is drawn only after the finger moves farther than the roller size
        // on either axis since the last one.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mode != MODE_ROLLER) {
                return false;
            }
            Matrix matrix = new Matrix();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    rollerView = new TouchView(frameCanvas, mContext);
                    rollerView.setTag("roller");

                    rollerView.disableTouch();

                    frameCanvas.addView(rollerView);

                    try {
                        rollerBitmap = Bitmap.createBitmap(baseBitmap.getWidth(),
                                baseBitmap.getHeight(), Bitmap.Config.ARGB_4444);
                    } catch (OutOfMemoryError e) {
                        Util.dispToast(PhotoEditActivity.this, getString(R.string.msg_error_out_of_memory));
                    }

                    rollerCanvas = new Canvas(rollerBitmap);

                    // Touch-down draws pattern 0 centred on the finger and sets the next index to
                    // 1.
                    rollerLastBitmapPos = 0;
                    rollerLastX = event.getX();
                    rollerLastY = event.getY();

                    matrix.setTranslate(
                            event.getX() - selectRollerBitmap[rollerLastBitmapPos].getWidth() / 2,
                            event.getY() - selectRollerBitmap[rollerLastBitmapPos].getHeight() / 2);
                    rollerCanvas.drawBitmap(
                            selectRollerBitmap[rollerLastBitmapPos],
                            matrix,
                            null);

                    rollerView.setImage(rollerBitmap);

                    rollerLastBitmapPos++;

                    break;

                case MotionEvent.ACTION_MOVE:
                    // Example with factor 0.8: the threshold is 80 px, so a move from x 100 to 170
                    // draws nothing, while a move to 181 draws the next pattern and makes 181 the
                    // new reference.
                    int rollerDiff = (int)(ROLLER_SIZE_PX * selectRollerSize);
                    if (Math.abs(rollerLastX - event.getX()) > rollerDiff
                            || Math.abs(rollerLastY - event.getY()) > rollerDiff
                            ) {
                        matrix = new Matrix();

                        matrix.setTranslate(
                                event.getX() - selectRollerBitmap[rollerLastBitmapPos].getWidth() / 2,
                                event.getY() - selectRollerBitmap[rollerLastBitmapPos].getHeight() / 2);
                        rollerCanvas.drawBitmap(
                                selectRollerBitmap[rollerLastBitmapPos],
                                matrix,
                                null);

                        rollerView.setImage(rollerBitmap);

                        // The index cycles 1, 2, 3, 0, 1 and so on through the four patterns.
                        if (rollerLastBitmapPos >= 3) {
                            rollerLastBitmapPos = 0;
                        } else {
                            rollerLastBitmapPos++;
                        }

                        rollerLastX = event.getX();
                        rollerLastY = event.getY();
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    // The trail joins touchViews only at touch-up, so undo and saving see it from
                    // then on.
                    touchViews.add(rollerView);

                    break;

                default:
                    break;
            }

            return true;
        }
    };
    //===============================================================

    //===============================================================
	// Set menu.
	//===============================================================
	private Bitmap drawFrame() {
		// Returns a canvas-sized ARGB_8888 bitmap with the frame in selectFrameId decoded at one
		// third resolution and stretched over it; the decoded frame is recycled once drawn.
		// Running out of memory, or a null decode that fails at getWidth, is thrown on as a new
		// error of the same type for the click handler to report.
		try {
			Bitmap bitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 3;
			Bitmap bmpFrame = BitmapFactory.decodeResource(getResources(), selectFrameId, options);

			Rect src = new Rect(0, 0, bmpFrame.getWidth(), bmpFrame.getHeight());
			Rect dst = new Rect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());

			canvas.drawBitmap(bmpFrame, src, dst, null);
			canvas.save();

			if (!bmpFrame.isRecycled()) {
				bmpFrame.recycle();
			}

			return bitmap;
		} catch (OutOfMemoryError e) {
            throw new OutOfMemoryError();
		} catch (NullPointerException e) {
            throw new NullPointerException();
		}
	}

	/**
	 * Item strips for the frame and filter submenus; the frame strip is built once in init, the
	 * filter strip each time its menu opens.
	 */
	private LinearLayout layoutFrameItems;
	private LinearLayout layoutFilterItems;

    /**
     * Opens the frame submenu and attaches the strip built in init, detaching whatever the frame
     * container held.
     */
    private void setMenuFrameItem() {
        setSubMenuVisibility(mode, "open");

        frameSubMenuLayout.removeAllViews();
        frameSubMenuLayout.addView(layoutFrameItems);
    }

	/**
	 * Builds the frame strip: a first item that removes the current frame, then one item per frame
	 * resource with its thumbnail decoded at one third resolution. Thumbnails come from the
	 * parallel thumbnail array by the same index, so it needs at least as many entries as the
	 * frame array. A thumbnail that runs out of memory leaves its item blank but still selectable.
	 */
	private void createLayoutFrameItems() {
		layoutFrameItems = new LinearLayout(this);
		layoutFrameItems.setOrientation(LinearLayout.HORIZONTAL);

        View v = mInflater.inflate(R.layout.scrn_photo_edit_submenu_frame_item, null);
        ImageView imageItem = (ImageView) v.findViewById(R.id.imageItem);
        imageItem.setImageResource(R.drawable.dc_frame_00_s);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing no frame clears the id and drops the first overlay tagged frame; redraw
                // takes it off screen.
                selectFrameId = 0;

                TouchView vFrame = null;
                for (TouchView view : touchViews) {
                    if (view.getTag() instanceof String && view.getTag().equals("frame")) {
                        vFrame = view;
                        break;
                    }
                }
                if (vFrame != null) {
                    touchViews.remove(vFrame);
                }

                redraw();
            }
        });
        layoutFrameItems.addView(v);

		int[] resFrames = Const.getFrames(this);

		int[] resFramesThumb = Const.getFramesThumb(this);

        for (int i = 0; i < resFrames.length; i++) {
			v = mInflater.inflate(R.layout.scrn_photo_edit_submenu_frame_item, null);

			imageItem = (ImageView) v.findViewById(R.id.imageItem);

			int resId = resFrames[i];

			BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 3;

            try {
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), resFramesThumb[i], options);
                imageItem.setImageBitmap(thumb);
            } catch (OutOfMemoryError e) {
                // Leave the item without a thumbnail.
            }

			// The frame resource id travels in the item's tag.
			v.setTag(resId);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int resId = (int) v.getTag();

					selectFrameId = resId;

					try {
						Bitmap bmpFrame = drawFrame();

						// At most one frame overlay is kept: the old one is removed and the new
						// one appended, so it covers every overlay added before it while later
						// ones go above it.
						TouchView vFrame = null;
						for (TouchView view : touchViews) {
							if (view.getTag() instanceof String && view.getTag().equals("frame")) {
								vFrame = view;
								break;
							}
						}

						if (vFrame != null) {
                            touchViews.remove(vFrame);
						}

						TouchView newFrame = new TouchView(frameCanvas, mContext);
						newFrame.disableTouch();
						newFrame.setImage(bmpFrame);
						newFrame.setTag("frame");

						touchViews.add(newFrame);

						redraw();
					
						// Every strip item, including the no-frame item, goes back to the plain
						// background before the tapped one is marked.
						for (int j = 0; j < layoutFrameItems.getChildCount(); j++) {
							layoutFrameItems.getChildAt(j).setBackgroundResource(R.layout.button_submenu);
						}
						v.setBackgroundResource(R.layout.button_submenu_selected);

					} catch (OutOfMemoryError e) {
						Util.dispToast(PhotoEditActivity.this, getString(R.string.msg_error_out_of_memory));
					} catch (NullPointerException e) {
						Util.dispToast(PhotoEditActivity.this, getString(R.string.msg_error_out_of_memory));
					}
				}
			});
			layoutFrameItems.addView(v);

		}
	}

	/**
	 * Builds the stamp submenu: category tabs, page counter, arrows and a new StampPagerAdapter on
	 * the shared viewPager, then returns to the page shown last time. Tapping a tab jumps to its
	 * category's first page; paging keeps the counter, arrows and tab highlight in step.
	 */
	private void setMenuStampItem() {
		setSubMenuVisibility(mode, "open");

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.scrn_photo_edit_submenu_stamp, null);

        horizontalScrollViewStampCategory = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollViewStampCategory);
		
		stampSubMenuLayout.addView(view);

		stampImageViewPre = (ImageView) view.findViewById(R.id.imageViewPre);
		stampImageViewNext = (ImageView) view.findViewById(R.id.imageViewNext);
		stampImageViewPre.setVisibility(View.INVISIBLE);

		linearLayoutCategory1 = (LinearLayout) view.findViewById(R.id.linearLayoutCategory1);
		linearLayoutCategory2 = (LinearLayout) view.findViewById(R.id.linearLayoutCategory2);
		linearLayoutCategory3 = (LinearLayout) view.findViewById(R.id.linearLayoutCategory3);
		linearLayoutCategory4 = (LinearLayout) view.findViewById(R.id.linearLayoutCategory4);
		linearLayoutCategory5 = (LinearLayout) view.findViewById(R.id.linearLayoutCategory5);
		linearLayoutCategory6 = (LinearLayout) view.findViewById(R.id.linearLayoutCategory6);
		linearLayoutCategory7 = (LinearLayout) view.findViewById(R.id.linearLayoutCategory7);
		linearLayoutCategory8 = (LinearLayout) view.findViewById(R.id.linearLayoutCategory8);
		linearLayoutCategory9 = (LinearLayout) view.findViewById(R.id.linearLayoutCategory9);

		textViewPageNum = (TextView) view.findViewById(R.id.textViewPageNum);
		textViewPageTotal = (TextView) view.findViewById(R.id.textViewPageTotal);

		// Tab one is marked first; if a later page is restored below, stampSelectMenuByPos moves
		// the mark.
		displaySelectedMenuStamp(PAGE_STAMP_1);

        // A new adapter is made on each opening, re-reading every stamp array from resources.
        stampAdapter = new StampPagerAdapter(this);

        textViewPageNum.setText(String.valueOf(stampCurrentPage));
        textViewPageTotal.setText(String.valueOf(stampAdapter.getCount()));

        categoryPos = ((StampPagerAdapter)stampAdapter).getCategoryPosition();
        
        stampViewPager = (ViewPager) findViewById(R.id.viewPager);
        stampViewPager.setAdapter(stampAdapter);

        // stampCurrentPage is one-based while pager positions start at zero.
        if (stampCurrentPage > 1) {
        	int pos = stampCurrentPage - 1;
            stampViewPager.setCurrentItem(pos);

            stampSelectMenuByPos(pos);
        }

        stampViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            	stampCurrentPage = position + 1;

            	textViewPageNum.setText(String.valueOf(stampCurrentPage));
                
            	if (position > 0) {
            		stampImageViewPre.setVisibility(View.VISIBLE);
            	} else {
            		stampImageViewPre.setVisibility(View.INVISIBLE);
            	}
            	
            	if (position < stampAdapter.getCount() - 1) {
            		stampImageViewNext.setVisibility(View.VISIBLE);
            	} else {
            		stampImageViewNext.setVisibility(View.INVISIBLE);
            	}
            	stampSelectMenuByPos(position);
            	
            	// The category strip scrolls fully right past page 15 and fully left below page
            	// 13; on pages 13 to 15 it stays where it is.
            	if (stampCurrentPage > 15) {
            		horizontalScrollViewStampCategory.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            	
            	if (stampCurrentPage < 13) {
            		horizontalScrollViewStampCategory.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                }
            }
        });

		// Each tab jumps to the first page of its category through categoryPos, which must hold at
		// least nine entries.
		linearLayoutCategory1.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	stampViewPager.setCurrentItem(categoryPos[0]);
		    	displaySelectedMenuStamp(PAGE_STAMP_1);
		    }
		});
		linearLayoutCategory2.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	stampViewPager.setCurrentItem(categoryPos[1]);
		    	displaySelectedMenuStamp(PAGE_STAMP_2);
		    }
		});

		linearLayoutCategory3.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	stampViewPager.setCurrentItem(categoryPos[2]);
		    	displaySelectedMenuStamp(PAGE_STAMP_3);
		    }
		});

		linearLayoutCategory4.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	stampViewPager.setCurrentItem(categoryPos[3]);
		    	displaySelectedMenuStamp(PAGE_STAMP_4);
		    }
		});

		linearLayoutCategory5.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	stampViewPager.setCurrentItem(categoryPos[4]);
		    	displaySelectedMenuStamp(PAGE_STAMP_5);
		    }
		});

		linearLayoutCategory6.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	stampViewPager.setCurrentItem(categoryPos[5]);
		    	displaySelectedMenuStamp(PAGE_STAMP_6);
		    }
		});

		linearLayoutCategory7.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	stampViewPager.setCurrentItem(categoryPos[6]);
		    	displaySelectedMenuStamp(PAGE_STAMP_7);
		    }
		});

		linearLayoutCategory8.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	stampViewPager.setCurrentItem(categoryPos[7]);
		    	displaySelectedMenuStamp(PAGE_STAMP_8);
		    }
		});

		linearLayoutCategory9.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	stampViewPager.setCurrentItem(categoryPos[8]);
		    	displaySelectedMenuStamp(PAGE_STAMP_9);
		    }
		});
	}
	
	/**
	 * Marks the tab of the category a page belongs to: the last category whose first page is at or
	 * before position. Example: with categoryPos starting 0, 2, 5 and the rest above 3, position 3
	 * marks tab two.
	 */
	public void stampSelectMenuByPos(int position) {
		if (position >= categoryPos[8]) {
			displaySelectedMenuStamp(PAGE_STAMP_9);
		} else if (position >= categoryPos[7]) {
			displaySelectedMenuStamp(PAGE_STAMP_8);
		} else if (position >= categoryPos[6]) {
			displaySelectedMenuStamp(PAGE_STAMP_7);
		} else if (position >= categoryPos[5]) {
			displaySelectedMenuStamp(PAGE_STAMP_6);
		} else if (position >= categoryPos[4]) {
			displaySelectedMenuStamp(PAGE_STAMP_5);
		} else if (position >= categoryPos[3]) {
			displaySelectedMenuStamp(PAGE_STAMP_4);
		} else if (position >= categoryPos[2]) {
			displaySelectedMenuStamp(PAGE_STAMP_3);
		} else if (position >= categoryPos[1]) {
			displaySelectedMenuStamp(PAGE_STAMP_2);
		} else {
			displaySelectedMenuStamp(PAGE_STAMP_1);
		}
	}

	/**
	 * Resets all nine tabs and marks the one for page; a value outside one to nine, such as
	 * PAGE_STAMP_NONE, leaves none marked.
	 */
	public void displaySelectedMenuStamp(int page) {
		linearLayoutCategory1.setBackgroundResource(R.layout.button_menu);
		linearLayoutCategory2.setBackgroundResource(R.layout.button_menu);
		linearLayoutCategory3.setBackgroundResource(R.layout.button_menu);
		linearLayoutCategory4.setBackgroundResource(R.layout.button_menu);
		linearLayoutCategory5.setBackgroundResource(R.layout.button_menu);
		linearLayoutCategory6.setBackgroundResource(R.layout.button_menu);
		linearLayoutCategory7.setBackgroundResource(R.layout.button_menu);
		linearLayoutCategory8.setBackgroundResource(R.layout.button_menu);
		linearLayoutCategory9.setBackgroundResource(R.layout.button_menu);
		switch (page) {
			case PAGE_STAMP_1:
				linearLayoutCategory1.setBackgroundResource(R.layout.button_menu_selected);
				break;
			case PAGE_STAMP_2:
				linearLayoutCategory2.setBackgroundResource(R.layout.button_menu_selected);
				break;
			case PAGE_STAMP_3:
				linearLayoutCategory3.setBackgroundResource(R.layout.button_menu_selected);
				break;
			case PAGE_STAMP_4:
				linearLayoutCategory4.setBackgroundResource(R.layout.button_menu_selected);
				break;
			case PAGE_STAMP_5:
				linearLayoutCategory5.setBackgroundResource(R.layout.button_menu_selected);
				break;
			case PAGE_STAMP_6:
				linearLayoutCategory6.setBackgroundResource(R.layout.button_menu_selected);
				break;
			case PAGE_STAMP_7:
				linearLayoutCategory7.setBackgroundResource(R.layout.button_menu_selected);
				break;
			case PAGE_STAMP_8:
				linearLayoutCategory8.setBackgroundResource(R.layout.button_menu_selected);
				break;
			case PAGE_STAMP_9:
				linearLayoutCategory9.setBackgroundResource(R.layout.button_menu_selected);
				break;
		}
	}

    //===============================================================
	// Set roller Event
	//===============================================================
	private void setMenuRollerItem() {
		// Builds the roller submenu in the stamp container: three size buttons, a new
		// RollerPagerAdapter on the shared viewPager, and the current roller's patterns loaded at
		// the current size. Each size button marks itself, unmarks the others and reloads the
		// patterns, since their pixel size depends on the factor.
		setSubMenuVisibility(mode, "open");

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.scrn_photo_edit_submenu_roller, null);
		stampSubMenuLayout.addView(view);

		rollerImageViewPre = (ImageView) view.findViewById(R.id.imageViewPre);
		rollerImageViewNext = (ImageView) view.findViewById(R.id.imageViewNext);
		rollerImageViewPre.setVisibility(View.INVISIBLE);

		rollerImageViewSize1 = (ImageView) view.findViewById(R.id.imageViewSize1);
		rollerImageViewSize2 = (ImageView) view.findViewById(R.id.imageViewSize2);
		rollerImageViewSize3 = (ImageView) view.findViewById(R.id.imageViewSize3);

		// The size chosen earlier is the one shown as selected.
		if (selectRollerSize == ROLLER_SIZE_1) rollerImageViewSize1.setImageResource(R.drawable.dc_dialog_pen_think1_selected);
		else if (selectRollerSize == ROLLER_SIZE_3) rollerImageViewSize3.setImageResource(R.drawable.dc_dialog_pen_think3_selected);
		else rollerImageViewSize2.setImageResource(R.drawable.dc_dialog_pen_think2_selected);

		// Example: factor 0.5 loads the four patterns at 50 px.
		int size = (int)(ROLLER_SIZE_PX * selectRollerSize);
		selectRollerBitmap = BitmapUtils.loadStamp(this, selectRollerId, size);

		rollerImageViewSize1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectRollerSize = ROLLER_SIZE_1;
				rollerImageViewSize1.setImageResource(R.drawable.dc_dialog_pen_think1_selected);
				rollerImageViewSize2.setImageResource(R.drawable.dc_dialog_pen_think2);
				rollerImageViewSize3.setImageResource(R.drawable.dc_dialog_pen_think3);
				int size = (int)(ROLLER_SIZE_PX * selectRollerSize);
				selectRollerBitmap = BitmapUtils.loadStamp(PhotoEditActivity.this, selectRollerId, size);
			}
		});
		
		rollerImageViewSize2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectRollerSize = ROLLER_SIZE_2;
				rollerImageViewSize1.setImageResource(R.drawable.dc_dialog_pen_think1);
				rollerImageViewSize2.setImageResource(R.drawable.dc_dialog_pen_think2_selected);
				rollerImageViewSize3.setImageResource(R.drawable.dc_dialog_pen_think3);
				int size = (int)(ROLLER_SIZE_PX * selectRollerSize);
				selectRollerBitmap = BitmapUtils.loadStamp(PhotoEditActivity.this, selectRollerId, size);
			}
		});
		
		rollerImageViewSize3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectRollerSize = ROLLER_SIZE_3;
				rollerImageViewSize1.setImageResource(R.drawable.dc_dialog_pen_think1);
				rollerImageViewSize2.setImageResource(R.drawable.dc_dialog_pen_think2);
				rollerImageViewSize3.setImageResource(R.drawable.dc_dialog_pen_think3_selected);
				int size = (int)(ROLLER_SIZE_PX * selectRollerSize);
				selectRollerBitmap = BitmapUtils.loadStamp(PhotoEditActivity.this, selectRollerId, size);
			}
		});
		
		rollerViewPager = (ViewPager) findViewById(R.id.viewPager);
		rollerAdapter = new RollerPagerAdapter(this);
		rollerViewPager.setAdapter(rollerAdapter);
		rollerViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position > 0) {
					rollerImageViewPre.setVisibility(View.VISIBLE);
				} else {
					rollerImageViewPre.setVisibility(View.INVISIBLE);
				}

				if (position < rollerAdapter.getCount() - 1) {
					rollerImageViewNext.setVisibility(View.VISIBLE);
				} else {
					rollerImageViewNext.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

    //===============================================================
	// Set pen Event
	//===============================================================
	private HorizontalScrollView horizontalScrollViewPenCat;
	/**
	 * Pen submenu containers; setSubMenuVisibility shows horizontalScrollViewPenCat and
	 * linearLayoutPenBar only in pen mode.
	 */
	private LinearLayout linearLayoutPenCat;
	private LinearLayout linearLayoutPenBar;
	private LinearLayout linearLayoutPenColor;

    /**
     * Opens the pen submenu with a new category bar, the first colour row and the width button. If
     * no colour is chosen yet, each colour defaults to the first of the first row, and a table
     * value of 0 counts as unchosen.
     */
    private void setMenuPenItem() {
        int[][] resColors1 = Const.getColors1(this);
        int[][] resColors2 = Const.getColors2(this);

        setSubMenuVisibility(mode, "open");

        createPenItems();

        linearLayoutPenCat.removeAllViews();
        linearLayoutPenCat.addView(viewPenItem);

        setPenItem(PAGE_PEN_PASTEL);

        if (selectColor1 == 0) {
            selectColor1 = resColors1[PAGE_PEN_PASTEL][0];
        }
        if (selectColor2 == 0) {
            selectColor2 = resColors2[PAGE_PEN_PASTEL][0];
        }

        setSelectPenSizeView();
    }

	/**
	 * Inflates the four-tab category bar for the pen menu; each tab refills the colour row through
	 * setPenItem.
	 */
	private void createPenItems() {
		viewPenItem = mInflater.inflate((R.layout.layout_pen), null);
        TextView subPenPastel = (TextView) viewPenItem.findViewById(R.id.subPenPastel);
        TextView subPenBasic = (TextView) viewPenItem.findViewById(R.id.subPenBasic);
        TextView subPenNeon = (TextView) viewPenItem.findViewById(R.id.subPenNeon);
        TextView subPenNeon2 = (TextView) viewPenItem.findViewById(R.id.subPenNeon2);
        
        subPenPastel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenItem(PAGE_PEN_PASTEL);
            }
        });

        subPenBasic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenItem(PAGE_PEN_BASIC);
            }
        });
        
        subPenNeon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenItem(PAGE_PEN_NEON);
            }
        });
        
        subPenNeon2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenItem(PAGE_PEN_NEON_2);
            }
        });
	}

    /**
     * Fills the colour row for one category from three parallel Const tables, matched by index:
     * the pen image, the inner colour and the outer colour, so each colour row needs at least as
     * many entries as the pen row. Tapping an item picks both colours, closes the submenu and
     * marks pen ACTIVE so the next pen tap reopens it. The category tabs are then reset and the
     * chosen one marked.
     */
    private void setPenItem(int pageNum) {
        linearLayoutPenColor.removeAllViews();
        
        int[][] resPens = Const.getPens(this);
        int[][] resColors1 = Const.getColors1(this);
        int[][] resColors2 = Const.getColors2(this);
        
        int[] pens = resPens[pageNum];
        int[] colors1 = resColors1[pageNum];
        int[] colors2 = resColors2[pageNum];

        for (int i = 0; i < pens.length; i++) {
            View v = mInflater.inflate(R.layout.scrn_photo_edit_submenu_pen_item, null);

            ImageView imageItem = (ImageView) v.findViewById(R.id.imageItem);

            int resId = pens[i];
            int color1 = colors1[i];
            int color2 = colors2[i];

            imageItem.setImageResource(resId);
            // Both colours travel with the item as an int pair in its tag.
            v.setTag(new int[]{ color1, color2 });
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] colors = (int[])v.getTag();

                    selectColor1 = colors[0];
                    selectColor2 = colors[1];

                    setSubMenuVisibility(mode, "close");
                    penSubmenuStatus = SUBMENU_STATUS_ACTIVE;
                }
            });
            v.setBackgroundResource(R.layout.button_submenu);
            
            linearLayoutPenColor.addView(v);
        }

        TextView tmp = (TextView) viewPenItem.findViewById(R.id.subPenPastel);
        tmp.setBackgroundResource(R.layout.button_menu);
        tmp = (TextView) viewPenItem.findViewById(R.id.subPenBasic);
        tmp.setBackgroundResource(R.layout.button_menu);
        tmp = (TextView) viewPenItem.findViewById(R.id.subPenNeon);
        tmp.setBackgroundResource(R.layout.button_menu);
        tmp = (TextView) viewPenItem.findViewById(R.id.subPenNeon2);
        tmp.setBackgroundResource(R.layout.button_menu);

        switch (pageNum) {
            case PAGE_PEN_PASTEL:
                tmp = (TextView) viewPenItem.findViewById(R.id.subPenPastel);
                tmp.setBackgroundResource(R.layout.button_menu_selected);
                break;
            case PAGE_PEN_BASIC:
                tmp = (TextView) viewPenItem.findViewById(R.id.subPenBasic);
                tmp.setBackgroundResource(R.layout.button_menu_selected);
                break;
            case PAGE_PEN_NEON:
                tmp = (TextView) viewPenItem.findViewById(R.id.subPenNeon);
                tmp.setBackgroundResource(R.layout.button_menu_selected);
                break;
            case PAGE_PEN_NEON_2:
                tmp = (TextView) viewPenItem.findViewById(R.id.subPenNeon2);
                tmp.setBackgroundResource(R.layout.button_menu_selected);
                break;
        }
    }

	/**
	 * Sets up the width picker once; the width button it adds to linearLayoutPenSize makes later
	 * calls skip the block. The button shows the current width and opens layoutPenSize with that
	 * width marked; picking a width stores it, updates the button and hides the panel, and tapping
	 * the panel background just hides it.
	 */
	private void setSelectPenSizeView() {
		if (linearLayoutPenSize.getChildCount() < 1) {
			layoutPenSize = (RelativeLayout) findViewById(R.id.layoutPenSize);
			layoutPenSize.bringToFront();
			layoutPenSize.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setVisibility(View.GONE);
					}
				});
			
			imagePenWidth1 = (ImageView) findViewById(R.id.imagePenWidth1);
			imagePenWidth2 = (ImageView) findViewById(R.id.imagePenWidth2);
			imagePenWidth3 = (ImageView) findViewById(R.id.imagePenWidth3);
			imagePenWidth4 = (ImageView) findViewById(R.id.imagePenWidth4);

			imagePenWidth1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectPenWidth = Const.PEN_WIDTH_1;
						imagePenWidthSelect.setImageResource(R.drawable.dc_dialog_pen_think1_selected);
						layoutPenSize.setVisibility(View.GONE);
					}
				});
			
			imagePenWidth2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectPenWidth = Const.PEN_WIDTH_2;
						imagePenWidthSelect.setImageResource(R.drawable.dc_dialog_pen_think2_selected);
						layoutPenSize.setVisibility(View.GONE);
					}
				});
			
			imagePenWidth3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectPenWidth = Const.PEN_WIDTH_3;
						imagePenWidthSelect.setImageResource(R.drawable.dc_dialog_pen_think3_selected);
						layoutPenSize.setVisibility(View.GONE);
					}
				});
			
			imagePenWidth4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectPenWidth = Const.PEN_WIDTH_4;
						imagePenWidthSelect.setImageResource(R.drawable.dc_dialog_pen_think4_selected);
						layoutPenSize.setVisibility(View.GONE);
					}
				});
			
			View v = mInflater.inflate(R.layout.photo_item, null);

			imagePenWidthSelect = (ImageView) v.findViewById(R.id.imageItem);
			imagePenWidthSelect.setPadding(5, 5, 5, 5);
			imagePenWidthSelect.setBackgroundResource(R.layout.selector_imageitem);

			// If selectPenWidth matches none of the four widths, the button shows the first
			// width's image.
			int defaultPenResId = R.drawable.dc_dialog_pen_think1_selected;
			switch (selectPenWidth) {
			case Const.PEN_WIDTH_1:
				defaultPenResId = R.drawable.dc_dialog_pen_think1_selected;
				break;
			case Const.PEN_WIDTH_2:
				defaultPenResId = R.drawable.dc_dialog_pen_think2_selected;
				break;
			case Const.PEN_WIDTH_3:
				defaultPenResId = R.drawable.dc_dialog_pen_think3_selected;
				break;
			case Const.PEN_WIDTH_4:
				defaultPenResId = R.drawable.dc_dialog_pen_think4_selected;
				break;
			}

			imagePenWidthSelect.setImageResource(defaultPenResId);
			imagePenWidthSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutPenSize.setVisibility(View.VISIBLE);
				
				imagePenWidth1.setImageResource(R.drawable.dc_dialog_pen_think1);
				imagePenWidth2.setImageResource(R.drawable.dc_dialog_pen_think2);
				imagePenWidth3.setImageResource(R.drawable.dc_dialog_pen_think3);
				imagePenWidth4.setImageResource(R.drawable.dc_dialog_pen_think4);

				switch (selectPenWidth) {
				case Const.PEN_WIDTH_1:
					imagePenWidth1.setImageResource(R.drawable.dc_dialog_pen_think1_selected);
					break;
				case Const.PEN_WIDTH_2:
					imagePenWidth2.setImageResource(R.drawable.dc_dialog_pen_think2_selected);
					break;
				case Const.PEN_WIDTH_3:
					imagePenWidth3.setImageResource(R.drawable.dc_dialog_pen_think3_selected);
					break;
				case Const.PEN_WIDTH_4:
					imagePenWidth4.setImageResource(R.drawable.dc_dialog_pen_think4_selected);
					break;
				}
			}
			});
			
			linearLayoutPenSize.addView(v);
		}
	}
	
	//===============================================================
	// Stamp category views.
	//===============================================================
	private HorizontalScrollView horizontalScrollViewStampCategory;
	
	/**
	 * Nine category tabs of the stamp submenu, found again each time it opens.
	 */
	private LinearLayout linearLayoutCategory1;
	private LinearLayout linearLayoutCategory2;
	private LinearLayout linearLayoutCategory3;
	private LinearLayout linearLayoutCategory4;
	private LinearLayout linearLayoutCategory5;
	private LinearLayout linearLayoutCategory6;
	private LinearLayout linearLayoutCategory7;
	private LinearLayout linearLayoutCategory8;
	private LinearLayout linearLayoutCategory9;
	
	//===============================================================
	// Set text Event
	//===============================================================
	private void setMenuTextItem() {
		// Opens the text submenu: the category bar goes into subMenuLayout and the colour items
		// into itemLayout, starting on the first row. Colours default as in the pen menu, and both
		// menus share selectColor1 and selectColor2, so picking a text colour also changes the pen
		// colour.
		int[][] resColors1 = Const.getColors1(this);
        int[][] resColors2 = Const.getColors2(this);

		setSubMenuVisibility(mode, "open");
				
		createLayoutTextItems();

		subMenuLayout.removeAllViews();
		subMenuLayout.addView(viewStampItem);
		
		setTextItem(PAGE_PEN_PASTEL);
		
		if (selectColor1 == 0) {
			selectColor1 = resColors1[PAGE_PEN_PASTEL][0];
        }
        if (selectColor2 == 0) {
        	selectColor2 = resColors2[PAGE_PEN_PASTEL][0];
        }
	}
	
	/**
	 * Same four tabs as the pen bar, stored in viewStampItem and wired to setTextItem.
	 */
	private void createLayoutTextItems() {
		viewStampItem = mInflater.inflate((R.layout.layout_pen), null);
        TextView subPenPastel = (TextView) viewStampItem.findViewById(R.id.subPenPastel);
        TextView subPenBasic = (TextView) viewStampItem.findViewById(R.id.subPenBasic);
        TextView subPenNeon = (TextView) viewStampItem.findViewById(R.id.subPenNeon);
        TextView subPenNeon2 = (TextView) viewStampItem.findViewById(R.id.subPenNeon2);
        
        subPenPastel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextItem(PAGE_PEN_PASTEL);
            }
        });

        subPenBasic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextItem(PAGE_PEN_BASIC);
            }
        });
        
        subPenNeon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextItem(PAGE_PEN_NEON);
            }
        });
        
        subPenNeon2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextItem(PAGE_PEN_NEON_2);
            }
        });
	}
	
	/**
	 * Fills itemLayout with the colour items of one row; tapping an item picks its colours, marks
	 * it and opens the text dialog. The row must meet the same parallel-length rule as in
	 * setPenItem.
	 */
	private void setTextItem(int pageNum) {
		int[][] resColors1 = Const.getColors1(this);
        int[][] resColors2 = Const.getColors2(this);

        itemLayout.removeAllViews();

		int[][] resPens = Const.getPens(this);

		int[] pens = resPens[pageNum];
        int[] colors1 = resColors1[pageNum];
        int[] colors2 = resColors2[pageNum];

        for (int i = 0; i < pens.length; i++) {
            View v = mInflater.inflate(R.layout.photo_item, null);

            ImageView imageItem = (ImageView) v.findViewById(R.id.imageItem);

            int resId = pens[i];
            int color1 = colors1[i];
            int color2 = colors2[i];

            imageItem.setImageResource(resId);
            v.setTag(new int[]{ color1, color2 });
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] colors = (int[])v.getTag();

                    selectColor1 = colors[0];
                    selectColor2 = colors[1];

					for (int j = 0; j < itemLayout.getChildCount(); j++) {
						itemLayout.getChildAt(j).setBackgroundResource(R.layout.button_submenu);
					}
                    v.setBackgroundResource(R.layout.button_submenu_selected);

					showInputTextDialog();
                }
            });
            v.setBackgroundResource(R.layout.button_submenu);
            itemLayout.addView(v);
        }

        TextView tmp = (TextView) viewStampItem.findViewById(R.id.subPenPastel);
        tmp.setBackgroundResource(R.layout.button_menu);
        tmp = (TextView) viewStampItem.findViewById(R.id.subPenBasic);
        tmp.setBackgroundResource(R.layout.button_menu);
        tmp = (TextView) viewStampItem.findViewById(R.id.subPenNeon);
        tmp.setBackgroundResource(R.layout.button_menu);
        tmp = (TextView) viewStampItem.findViewById(R.id.subPenNeon2);
        tmp.setBackgroundResource(R.layout.button_menu);
        
        switch (pageNum) {
            case PAGE_PEN_PASTEL:
                tmp = (TextView) viewStampItem.findViewById(R.id.subPenPastel);
                tmp.setBackgroundResource(R.layout.button_menu_selected);
                break;
            case PAGE_PEN_BASIC:
                tmp = (TextView) viewStampItem.findViewById(R.id.subPenBasic);
                tmp.setBackgroundResource(R.layout.button_menu_selected);
                break;
            case PAGE_PEN_NEON:
                tmp = (TextView) viewStampItem.findViewById(R.id.subPenNeon);
                tmp.setBackgroundResource(R.layout.button_menu_selected);
                break;
            case PAGE_PEN_NEON_2:
                tmp = (TextView) viewStampItem.findViewById(R.id.subPenNeon2);
                tmp.setBackgroundResource(R.layout.button_menu_selected);
                break;
        }
	}
	
	/**
	 * Opens the filter submenu with a freshly built strip, so thumbnails and lock states follow
	 * the current preference count.
	 */
	private void setMenuFilterItem() {
		setSubMenuVisibility(mode, "open");

		createLayoutFilterItems();

		subMenuLayout.removeAllViews();
        subMenuLayout.addView(layoutFilterItems);
	}

	/**
	 * Builds one item per filter with its name and a 74 by 74 thumbnail of rawBitmap filtered by
	 * it; if filtering the thumbnail fails, the plain thumbnail is shown. Filter.isOpen decides
	 * from the count stored under sns_contribution_count, default 0, whether an item can be
	 * chosen; locked items get no click handler and keep their lock icon.
	 */
	private void createLayoutFilterItems() {
		layoutFilterItems = new LinearLayout(this);
		layoutFilterItems.setOrientation(LinearLayout.HORIZONTAL);

		AppPref appPref = new AppPref(this);
        int count = appPref.read("sns_contribution_count", 0);

		Filter fil = new Filter(this);
		
		// One scaled copy of rawBitmap is the input for every thumbnail.
		Bitmap thumbnailBase = Bitmap.createScaledBitmap(rawBitmap, 74, 74, false);
		for (int i = 0; i < fil.getTotalCount(); i++) {
			View v = mInflater.inflate(R.layout.scrn_photo_edit_submenu_filter_item, null);
            v.setPadding(5, 5, 5, 5);

			TextView textItem = (TextView) v.findViewById(R.id.textItem);
            textItem.setText(fil.getName(i));

			ImageView imageItem = (ImageView) v.findViewById(R.id.imageItem);

			Bitmap thumbnail = thumbnailBase;
			try {
				thumbnail = fil.getImage(i, thumbnailBase, true);
			} catch (OutOfMemoryError e) {
				// Keep the unfiltered thumbnail.
			} catch (NullPointerException e) {
				// Keep the unfiltered thumbnail.
			}

            imageItem.setImageBitmap(thumbnail);

            ImageView imageViewLock = (ImageView) v.findViewById(R.id.imageViewLock);

			// The tag carries the filter index to the click handler.
			int resId = i;
			v.setTag(resId);

			if (fil.isOpen(i, count)) {
                v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every filter starts from rawBitmap; if it fails, baseBitmap stays
						// rawBitmap, so the photo shows unfiltered while selectFilterId already
						// holds the new index.
						int resId = (int) v.getTag();
						selectFilterId = resId;

						baseBitmap = rawBitmap;
						
						Filter fil = new Filter(PhotoEditActivity.this);
						try {
							baseBitmap = fil.getImage(selectFilterId, baseBitmap, true);
						} catch (OutOfMemoryError e) {
							Util.dispToast(PhotoEditActivity.this, getString(R.string.msg_error_out_of_memory));
						} catch (NullPointerException e) {
							Util.dispToast(PhotoEditActivity.this, getString(R.string.msg_error_out_of_memory));
						}
	
						imageView.setImageBitmap(baseBitmap);
						
						// Padding is set again after each background change because
						// setBackgroundResource replaces the view's padding with the drawable's.
						for (int j = 0; j < layoutFilterItems.getChildCount(); j++) {
							layoutFilterItems.getChildAt(j).setBackgroundResource(R.layout.button_submenu);
							layoutFilterItems.getChildAt(j).setPadding(5, 5, 5, 5);
						}
						v.setBackgroundResource(R.layout.button_submenu_selected);
					}
				});
                imageViewLock.setVisibility(View.INVISIBLE);
			}

			layoutFilterItems.addView(v);
		}
	}

    /**
     * With "open" shows the containers one mode needs and hides the rest; with "close" empties the
     * item and submenu containers and, for the listed modes, hides every container. Opening moves
     * a status from CLOSE to OPEN but keeps ACTIVE; closing never changes a status, so callers set
     * it. Any other type string does nothing.
     */
    public void setSubMenuVisibility(int mode, String type) {
		float density = displayMetrics.density;
		// Fixed heights for subMenuLayout: 30 dp in text mode and 80 dp in filter mode, 60 and 160
		// px at density 2.
		int DP_STAMP = (int)(30 * density);
		int DP_FILTER = (int)(80 * density);

		if (type.equals("open")) {
			switch (mode) {
				case MODE_NONE:
					itemBar.setVisibility(View.GONE);
					itemLayout.setVisibility(View.GONE);
					frameHorizontalScrollView.setVisibility(View.VISIBLE);
					subMenuBar.setVisibility(View.GONE);
					subMenuLayout.setVisibility(View.GONE);
					stampSubMenuLayout.setVisibility(View.GONE);
					frameSubMenuLayout.setVisibility(View.VISIBLE);
					horizontalScrollViewPenCat.setVisibility(View.GONE);
					linearLayoutPenBar.setVisibility(View.GONE);
					break;
				case MODE_STAMP:
					// INVISIBLE keeps the item and submenu bars' space reserved in stamp mode,
					// while GONE in the other modes frees it.
					itemBar.setVisibility(View.INVISIBLE);
					itemLayout.setVisibility(View.INVISIBLE);
					frameHorizontalScrollView.setVisibility(View.GONE);
					subMenuBar.setVisibility(View.INVISIBLE);
					subMenuLayout.setVisibility(View.INVISIBLE);
					stampSubMenuLayout.setVisibility(View.VISIBLE);
					frameSubMenuLayout.setVisibility(View.GONE);
					horizontalScrollViewPenCat.setVisibility(View.GONE);
					linearLayoutPenBar.setVisibility(View.GONE);

					// The stamp and roller menus both fill stampSubMenuLayout, so opening either
					// clears what the other left.
					stampSubMenuLayout.removeAllViews();

					if (stampSubmenuStatus != SUBMENU_STATUS_ACTIVE) {
						stampSubmenuStatus = SUBMENU_STATUS_OPEN;
					}

					break;
				case MODE_PEN:
					itemBar.setVisibility(View.GONE);
					itemLayout.setVisibility(View.GONE);
					frameHorizontalScrollView.setVisibility(View.GONE);
					subMenuBar.setVisibility(View.GONE);
					subMenuLayout.setVisibility(View.GONE);
					stampSubMenuLayout.setVisibility(View.GONE);
					frameSubMenuLayout.setVisibility(View.GONE);
					horizontalScrollViewPenCat.setVisibility(View.VISIBLE);
					linearLayoutPenBar.setVisibility(View.VISIBLE);

					if (penSubmenuStatus != SUBMENU_STATUS_ACTIVE) {
						penSubmenuStatus = SUBMENU_STATUS_OPEN;
					}

					break;
				case MODE_TEXT:
					itemBar.setVisibility(View.VISIBLE);
					itemLayout.setVisibility(View.VISIBLE);
					frameHorizontalScrollView.setVisibility(View.GONE);
					subMenuBar.setVisibility(View.VISIBLE);
					subMenuLayout.setVisibility(View.VISIBLE);
					stampSubMenuLayout.setVisibility(View.GONE);
					frameSubMenuLayout.setVisibility(View.GONE);
					horizontalScrollViewPenCat.setVisibility(View.GONE);
					linearLayoutPenBar.setVisibility(View.GONE);

					if (textSubmenuStatus != SUBMENU_STATUS_ACTIVE) {
                        textSubmenuStatus = SUBMENU_STATUS_OPEN;
					}

					ViewGroup.LayoutParams layoutParams = subMenuLayout.getLayoutParams();
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					layoutParams.height = DP_STAMP;
					subMenuLayout.setLayoutParams(layoutParams);

					break;
                case MODE_FILTER:
                    itemBar.setVisibility(View.GONE);
                    itemLayout.setVisibility(View.GONE);
                    frameHorizontalScrollView.setVisibility(View.GONE);
                    subMenuBar.setVisibility(View.VISIBLE);
                    subMenuLayout.setVisibility(View.VISIBLE);
                    stampSubMenuLayout.setVisibility(View.GONE);
                    frameSubMenuLayout.setVisibility(View.GONE);
                    horizontalScrollViewPenCat.setVisibility(View.GONE);
                    linearLayoutPenBar.setVisibility(View.GONE);

                    layoutParams = subMenuLayout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = DP_FILTER;
                    subMenuLayout.setLayoutParams(layoutParams);

                    break;
				case MODE_ROLLER:
					itemBar.setVisibility(View.GONE);
					itemLayout.setVisibility(View.GONE);
					frameHorizontalScrollView.setVisibility(View.GONE);
					subMenuBar.setVisibility(View.GONE);
					subMenuLayout.setVisibility(View.GONE);
					stampSubMenuLayout.setVisibility(View.VISIBLE);
					stampSubMenuLayout.removeAllViews();
					frameSubMenuLayout.setVisibility(View.GONE);
					horizontalScrollViewPenCat.setVisibility(View.GONE);
					linearLayoutPenBar.setVisibility(View.GONE);

					if (rollerSubmenuStatus != SUBMENU_STATUS_ACTIVE) {
                        rollerSubmenuStatus = SUBMENU_STATUS_OPEN;
					}

					break;
                case MODE_UNDO:
                    itemBar.setVisibility(View.GONE);
                    itemLayout.setVisibility(View.GONE);
                    frameHorizontalScrollView.setVisibility(View.GONE);
                    subMenuBar.setVisibility(View.GONE);
                    subMenuLayout.setVisibility(View.GONE);
                    stampSubMenuLayout.setVisibility(View.GONE);
                    frameSubMenuLayout.setVisibility(View.GONE);
                    horizontalScrollViewPenCat.setVisibility(View.GONE);
                    linearLayoutPenBar.setVisibility(View.GONE);
				default:
					break;
			}
		} else if (type.equals("close")) {
			// Closing empties these two containers whatever the mode.
			itemLayout.removeAllViews();
			subMenuLayout.removeAllViews();
			
			switch (mode) {
				case MODE_NONE:
					itemBar.setVisibility(View.GONE);
					itemLayout.setVisibility(View.GONE);
					frameHorizontalScrollView.setVisibility(View.GONE);
					subMenuBar.setVisibility(View.GONE);
					subMenuLayout.setVisibility(View.GONE);
					stampSubMenuLayout.setVisibility(View.GONE);
					frameSubMenuLayout.setVisibility(View.GONE);
					horizontalScrollViewPenCat.setVisibility(View.GONE);
					linearLayoutPenBar.setVisibility(View.GONE);
					break;
				case MODE_STAMP:
					itemBar.setVisibility(View.GONE);
					itemLayout.setVisibility(View.GONE);
					frameHorizontalScrollView.setVisibility(View.GONE);
					subMenuBar.setVisibility(View.GONE);
					subMenuLayout.setVisibility(View.GONE);
					stampSubMenuLayout.setVisibility(View.GONE);
					frameSubMenuLayout.setVisibility(View.GONE);
					horizontalScrollViewPenCat.setVisibility(View.GONE);
					linearLayoutPenBar.setVisibility(View.GONE);
					break;
				case MODE_PEN:
					itemBar.setVisibility(View.GONE);
					itemLayout.setVisibility(View.GONE);
					frameHorizontalScrollView.setVisibility(View.GONE);
					subMenuBar.setVisibility(View.GONE);
					subMenuLayout.setVisibility(View.GONE);
					stampSubMenuLayout.setVisibility(View.GONE);
					frameSubMenuLayout.setVisibility(View.GONE);
					horizontalScrollViewPenCat.setVisibility(View.GONE);
					linearLayoutPenBar.setVisibility(View.GONE);
					// Pen close also hides the width panel; layoutPenSize is set when the pen menu
					// first opens, which happens before any pen close.
					if (layoutPenSize.getVisibility() == View.VISIBLE) {
						layoutPenSize.setVisibility(View.GONE);
					}
					break;
				case MODE_TEXT:
					itemBar.setVisibility(View.GONE);
					itemLayout.setVisibility(View.GONE);
					frameHorizontalScrollView.setVisibility(View.GONE);
					subMenuBar.setVisibility(View.GONE);
					subMenuLayout.setVisibility(View.GONE);
					stampSubMenuLayout.setVisibility(View.GONE);
					frameSubMenuLayout.setVisibility(View.GONE);
					horizontalScrollViewPenCat.setVisibility(View.GONE);
					linearLayoutPenBar.setVisibility(View.GONE);
					break;
				case MODE_ROLLER:
					itemBar.setVisibility(View.GONE);
					itemLayout.setVisibility(View.GONE);
					frameHorizontalScrollView.setVisibility(View.GONE);
					subMenuBar.setVisibility(View.GONE);
					subMenuLayout.setVisibility(View.GONE);
					stampSubMenuLayout.setVisibility(View.GONE);
					frameSubMenuLayout.setVisibility(View.GONE);
					horizontalScrollViewPenCat.setVisibility(View.GONE);
					linearLayoutPenBar.setVisibility(View.GONE);
					break;
                case MODE_UNDO:
                    itemBar.setVisibility(View.GONE);
                    itemLayout.setVisibility(View.GONE);
                    frameHorizontalScrollView.setVisibility(View.GONE);
                    subMenuBar.setVisibility(View.GONE);
                    subMenuLayout.setVisibility(View.GONE);
                    stampSubMenuLayout.setVisibility(View.GONE);
                    frameSubMenuLayout.setVisibility(View.GONE);
                    horizontalScrollViewPenCat.setVisibility(View.GONE);
                    linearLayoutPenBar.setVisibility(View.GONE);
				default:
					break;
			}
		}
	}

	//===============================================================
	// Stamp viewpager adapter class.
	//===============================================================
	class StampPagerAdapter extends PagerAdapter  {
		/**
		 * Pages of twelve stamp thumbnails; each category starts on a new page.
		 */
		private static final int NUM_OF_PAGE_ITEM = 12;

		private Context context;
		private String category[];
		private String rawList[][];
		private int categoryPosition[];

		private String dispList[][];
		private int dispTotalPage = 0;

		private final int[] imageViews = {
			R.id.imageView1, R.id.imageView2, R.id.imageView3,
			R.id.imageView4, R.id.imageView5, R.id.imageView6, R.id.imageView7,
			R.id.imageView8, R.id.imageView9, R.id.imageView10, R.id.imageView11,
			R.id.imageView12
		};

		/**
		 * Reads the category list, where each entry names a string array of drawable names, and
		 * lays the stamps out page by page. The page count is the sum of each category rounded up
		 * to whole pages: categories of 13 and 5 stamps take 2 + 1 = 3 pages, with first pages 0
		 * and 2. An empty category adds no page and shares the first page of the next one.
		 */
		public StampPagerAdapter(Context cont) {
			super();

			int i, j, out, in;

			context = cont;

			Resources res = context.getResources();
			String pkgName = context.getPackageName();

			category = res.getStringArray(R.array.stamp_category);
			rawList = new String[category.length][];
			categoryPosition = new int[category.length];
			
			for (i = 0; i < category.length; i++) {
				int id = res.getIdentifier(category[i], "array", pkgName);
				String[] tmp = res.getStringArray(id);
				double p = Math.ceil(tmp.length / (double)NUM_OF_PAGE_ITEM);
				dispTotalPage += p;
				rawList[i] = new String[tmp.length];
				System.arraycopy(tmp, 0, rawList[i], 0, tmp.length);
			}

			dispList = new String[dispTotalPage][NUM_OF_PAGE_ITEM];

			for (i = 0, out = 0; i < rawList.length; i++) {
				in = 0;
				categoryPosition[i] = out;

				for (j = 0; j < rawList[i].length; j++) {
					dispList[out][in] = rawList[i][j];

					// A category ending exactly on a full page advances only once, through the
					// first branch, so no empty page appears; unfilled slots stay null and are
					// skipped when a page is drawn.
					if (in >= NUM_OF_PAGE_ITEM - 1) {
						// One page.
						in = 0;
						out++;
					} else if (j >= rawList[i].length - 1) {
						// End of the category; the next one starts on a new page.
						in = 0;
						out++;
					} else {
						in++;
					}
				}
			}
		}

		@Override
		public int getCount() {
			return dispTotalPage;
		}

		public String[] getCategory() {
			return category;
		}
		
		public int[] getCategoryPosition() {
			return categoryPosition;
		}

		/**
		 * Inflates one page and fills its twelve image views from that page's names, thumbnails
		 * decoded at one third resolution with the drawable id kept as tag. Tapping one decodes
		 * the stamp at half resolution into selectBitmap, closes the submenu and marks stamp
		 * ACTIVE for the stamp listener. The view found as tableLayout is the page object added to
		 * the pager and compared in isViewFromObject.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.scrn_photo_edit_submenu_stamp_item, null);
			TableLayout tableLayout = (TableLayout) v.findViewById(R.id.tableLayout);

	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inSampleSize = 3;

	        Resources res = context.getResources();
	        String pkgName = context.getPackageName();

	        for (int resCount = 0; resCount < imageViews.length; resCount++) {
	        	if (dispList[position][resCount] != null) {
	        		ImageView imageView = (ImageView) v.findViewById(imageViews[resCount]);

	        		int resourceId = res.getIdentifier(dispList[position][resCount] , "drawable", pkgName);

		            Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId, options);
		            imageView.setImageBitmap(bitmap);
		            imageView.setTag(resourceId);

		            imageView.setOnClickListener(new OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                	int resId = (int) v.getTag();

		                	BitmapFactory.Options options = new BitmapFactory.Options();
		                    options.inSampleSize = 2;

		                    selectBitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		                    
		                    setSubMenuVisibility(mode, "close");
			                stampSubmenuStatus = SUBMENU_STATUS_ACTIVE;
		                }
		            });
	        	}
        	}

			((ViewPager) container).addView(tableLayout, 0);

			return tableLayout;
		}

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == ((TableLayout)object);
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        ((ViewPager) container).removeView((View) object);
	    }
	}

	//===============================================================
	// Roller viewpager adapter class.
	//===============================================================
	class RollerPagerAdapter extends PagerAdapter  {
		/**
		 * Pages of six roller thumbnails built from one flat name array; the page count is the
		 * number of names divided by six, rounded down.
		 */
		private static final int NUM_OF_PAGE_ITEM = 6;
		private static final String TAG = "RollerPagerAdapter";

		private Context context;
		private String category[];

		private String dispList[][];
		private int dispTotalPage = 0;

		private final int[] imageViews = {
				R.id.imageView1, R.id.imageView2, R.id.imageView3,
				R.id.imageView4, R.id.imageView5, R.id.imageView6
		};

		/**
		 * Copies the names in order, six to a page, starting a new page after each sixth.
		 */
		public RollerPagerAdapter(Context cont) {
			super();

			int i, out, in;

			context = cont;

			category = context.getResources().getStringArray(R.array.roller_category);

			dispTotalPage = category.length / NUM_OF_PAGE_ITEM;

			dispList = new String[dispTotalPage][NUM_OF_PAGE_ITEM];

			for (i = 0, out = 0, in = 0; i < category.length; i++) {
				dispList[out][in] = category[i];

				if (in >= NUM_OF_PAGE_ITEM - 1) {
					// One page.
					in = 0;
					out++;
				} else {
					in++;
				}
			}
		}

		@Override
		public int getCount() {
			return dispTotalPage;
		}

		/**
		 * Fills one page: each name plus _s2 names its thumbnail drawable, decoded at half
		 * resolution. Example: a name a_b_c_7 becomes a_b_c_7_s2, split into a, b, c, 7 and s2, so
		 * the tag is 7. Tapping loads that roller's four patterns at the current size, closes the
		 * submenu and marks roller ACTIVE.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.scrn_photo_edit_submenu_roller_item, null);
			TableLayout tableLayout = (TableLayout) v.findViewById(R.id.tableLayout);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;

			Resources res = context.getResources();

			for (int resCount = 0; resCount < imageViews.length; resCount++) {
				if (dispList[position][resCount] != null) {
					ImageView imageView = (ImageView) v.findViewById(imageViews[resCount]);

					// The fourth part of the resource name is the roller id.
					String fileURIArray[] = (dispList[position][resCount] + "_s2").split("_");
					int id = Integer.valueOf(fileURIArray[3]);

					int resourceId = res.getIdentifier(dispList[position][resCount] + "_s2", "drawable", context.getPackageName());

					Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId, options);
					imageView.setImageBitmap(bitmap);
					imageView.setTag(id);

					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int id = (int) v.getTag();
							selectRollerId = id;

							int size = (int)(ROLLER_SIZE_PX * selectRollerSize);
							selectRollerBitmap = BitmapUtils.loadStamp(PhotoEditActivity.this, selectRollerId, size);

							setSubMenuVisibility(mode, "close");
							rollerSubmenuStatus = SUBMENU_STATUS_ACTIVE;
						}
					});
				}
			}

			((ViewPager) container).addView(tableLayout, 0);

			return tableLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((TableLayout)object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
}
