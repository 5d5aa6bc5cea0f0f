/*
 * Robolectric tests that drive the blend screens as a user would. Helpers fill a fake media store
 * with one-colour pictures, walk from the top screen through the blend menu to the picker, pick
 * pictures and follow the OK button into the editor. Each test then reads pixels from the shown
 * canvas bitmap, from the drawn view tree or from the saved PNG to check layouts, focus tools,
 * selection limits and the back dialog. settle has to follow each step that starts background
 * work. The last test recomputes ConstGrid's outer-side flags from Const.gridPoints.
 */
package net.velridor.decoblend2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import net.velridor.decoblend2.touch.MultiTouchView;
import net.velridor.decoblend2.util.AppPref;

/** Grid blend from the top screen, and the picker rules both blend editors rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port")
public class BlendEditActivityTest {

	/**
	 * The colours differ widely in each channel, so a single pixel read tells them apart.
	 */
	static final int RED = 0xFFE02020, BLUE = 0xFF2040E0, GREEN = 0xFF20C040, WHITE = 0xFFFFFFFF;
	/**
	 * Item 5 of the background strip gives this colour in the grid test.
	 */
	static final int BORDER = 0xFF4CAF50; // basic[5]

	static MediaStoreFake store;

	@Before
	public void start() {
		Device.setUp();
		// A fresh fake store for each test, so pictures added by one test do not show up in the
		// next.
		store = MediaStoreFake.install();
	}

	/** Pictures in one folder; the picker lists the last added first. */
	static void photos(int... colors) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/test");
		for (int i = 0; i < colors.length; i++) {
			// Even indices get a 400×300 landscape picture and odd ones a 300×400 portrait
			// picture. For example, photos(RED, BLUE) adds p0.png, 400×300 red, and p1.png,
			// 300×400 blue.
			store.add(folder, "p" + i + ".png", i % 2 == 0 ? 400 : 300, i % 2 == 0 ? 300 : 400, colors[i]);
		}
	}

	/** Main looper and the AsyncTasks' threads. */
	static void settle() throws Exception {
		// Eight rounds, each a 25 ms sleep for background threads followed by 50 ms of main-looper
		// time to run what they posted, about 200 ms of wall time in all.
		for (int i = 0; i < 8; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The next screen is built from the exact intent the previous one sent, so it receives
		// that intent's extras.
		T a = Robolectric.buildActivity(cls, next).setup().get();
		settle();
		return a;
	}

	/** Top screen -> Blend -> free or grid button -> picker with the folder opened. */
	static BlendSelectImageActivity openPicker(int menuButton) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageViewBlend).performClick();
		BlendMenuActivity menu = follow(main, BlendMenuActivity.class);
		menu.findViewById(menuButton).performClick();
		return openFolder(follow(menu, BlendSelectImageActivity.class));
	}

	static BlendSelectImageActivity openFolder(BlendSelectImageActivity picker) throws Exception {
		((ListView) picker.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		settle();
		return picker;
	}

	static void pick(BlendSelectImageActivity picker, int... positions) {
		// Taps happen in the given order. Because the newest picture comes first, after
		// photos(RED, BLUE) position 0 is blue and position 1 is red.
		for (int p : positions) {
			((GridView) picker.findViewById(R.id.gridView)).performItemClick(null, p, 0);
		}
	}

	static String count(Activity picker) {
		return ((TextView) picker.findViewById(R.id.textSelectCount)).getText().toString();
	}

	static <T extends Activity> T editor(int menuButton, Class<T> cls, int... positions) throws Exception {
		BlendSelectImageActivity picker = openPicker(menuButton);
		pick(picker, positions);
		picker.findViewById(R.id.buttonOk).performClick();
		return follow(picker, cls);
	}

	static void touch(View v, int action, float x, float y) {
		// A single-pointer event at view coordinates, with down time, event time and meta state
		// all 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Two fingers at cx -/+ from, spread to cx -/+ to. */
	static void pinch(View v, float cx, float cy, float from, float to) {
		// Pointer index 1 is shifted into the action bits, so POINTER_DOWN and POINTER_UP refer to
		// the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP };
		for (int a = 0; a < actions.length; a++) {
			// a % 4 is 0 only for the first event (DOWN) and the last (UP), which carry one
			// pointer. The three events in between carry both fingers.
			int n = a % 4 == 0 ? 1 : 2;
			MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
			for (int i = 0; i < n; i++) {
				props[i] = new MotionEvent.PointerProperties();
				props[i].id = i;
				coords[i] = new MotionEvent.PointerCoords();
				// Pointer 0 sits at cx - d and pointer 1 at cx + d, where d is from for the first
				// two events and to after that. pinch(v, 120, 280, 20, 30) moves the fingers from
				// 100/140 to 90/150, a spread from 40 to 60, or 1.5 times.
				coords[i].x = cx + (a < 2 ? from : to) * (2 * i - 1);
				coords[i].y = cy;
			}
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[a], n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	static void tap(View v, float fx, float fy) {
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() * fx, v.getHeight() * fy);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() * fx, v.getHeight() * fy);
	}

	static int px(Bitmap b, float fx, float fy) {
		// Fractions of the bitmap size, truncated to a pixel. On a bitmap 720 wide, fx .5 reads x
		// 360.
		return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
	}

	/** The canvas picture (grid: cells and borders). */
	static Bitmap shown(Activity a) {
		// The cast fails unless the canvas ImageView holds a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView)).getDrawable()).getBitmap();
	}

	/** The canvas as the screen shows it (picture, background colour and the photo views). */
	static Bitmap screen(Activity edit) {
		View canvas = edit.findViewById(R.id.frameCanvas);
		Bitmap b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the whole frame's view tree into a new bitmap, so the photo views laid over the
		// canvas picture are included, which shown does not do.
		canvas.draw(new Canvas(b));
		return b;
	}

	/** The n-th item of the strip a menu opened. */
	static View item(Activity a, int n) {
		// itembar holds a single container, and the strip items are that container's children.
		return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.itembar)).getChildAt(0)).getChildAt(n);
	}

	/** Save -> ShareActivity with the PNG under <external storage>/<app_name>/. */
	static Bitmap save(Activity editor) throws Exception {
		editor.findViewById(R.id.buttonSave).performClick();
		settle();
		Intent share = shadowOf(editor).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		String path = share.getStringExtra("filepath");
		String dir = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name)).getPath();
		// The saved file has to be a .png whose path starts under the app-name folder on external
		// storage.
		assertTrue(path, path.startsWith(dir + "/") && path.endsWith(".png"));
		// Decoded so the saved pixels can be compared with the ones on screen.
		return BitmapFactory.decodeFile(path);
	}

	@Test
	public void gridRouteSavesEachPhotoInItsCell() throws Exception {
		photos(RED, BLUE);
		// Grid button with positions 0 then 1, which picks blue first and red second.
		BlendEditActivity edit = editor(R.id.imageViewBlendSelect, BlendEditActivity.class, 0, 1);
		Device.screenshot(edit.getWindow().getDecorView(), "blend_grid");
		// first layout with two cells (top / bottom), each photo in its cell on the first render
		assertEquals(BLUE, px(shown(edit), .5f, .25f));
		assertEquals(RED, px(shown(edit), .5f, .75f));
		edit.findViewById(R.id.menuBackground).performClick();
		// Chooses item 5 of the background strip, which the test expects to give the BORDER
		// colour.
		item(edit, 5).performClick();
		Bitmap png = save(edit);
		// The saved PNG has the same width as the shown canvas picture.
		assertEquals(shown(edit).getWidth(), png.getWidth());
		assertEquals(BLUE, px(png, .5f, .25f));
		assertEquals(RED, px(png, .5f, .75f));
		// Mid-height falls on the line between the two cells, and x 2 at a quarter of the height
		// lies on the outer border.
		assertEquals(BORDER, px(png, .5f, .5f));
		assertEquals(BORDER, png.getPixel(2, png.getHeight() / 4));
	}

	@Test
	public void photoTurnedByExifCoversItsCell() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/test");
		// q.jpg is added first, so it ends up at position 1 and goes into the bottom cell. Its
		// EXIF tag asks for a 90° turn.
		store.add(folder, "q.jpg", 400, 300, RED, BLUE, ExifInterface.ORIENTATION_ROTATE_90);
		store.add(folder, "p.jpg", 400, 300, GREEN, GREEN, ExifInterface.ORIENTATION_NORMAL);
		BlendEditActivity edit = editor(R.id.imageViewBlendSelect, BlendEditActivity.class, 0, 1);
		// the bottom cell: turned, its left half (red) above, and covered to its left edge
		for (Bitmap b : new Bitmap[] { screen(edit), save(edit) }) {
			// Red near the top of the bottom cell and blue near its bottom show that the 90° turn
			// was applied.
			assertTrue(Color.red(px(b, .5f, .55f)) > 200 && Color.blue(px(b, .5f, .95f)) > 200);
			// Five samples down the left tenth, from y .55 to .95, must show no white background,
			// so the turned picture covers the cell's full width.
			for (float y = .55f; y < 1; y += .1f) {
				assertTrue(px(b, .1f, y) != WHITE);
			}
		}
	}

	@Test
	public void layoutCornersAndBorderWidthShowAndSave() throws Exception {
		photos(RED, BLUE);
		BlendEditActivity edit = editor(R.id.imageViewBlendSelect, BlendEditActivity.class, 0, 1);
		edit.findViewById(R.id.menuFrame).performClick();
		assertEquals(7, ((ViewGroup) item(edit, 0).getParent()).getChildCount()); // the 2-cell layouts
		item(edit, 1).performClick(); // left / right
		assertEquals(BLUE, px(shown(edit), .25f, .5f));
		assertEquals(RED, px(shown(edit), .75f, .5f));
		// Before rounding, pixel (10, 10) lies inside the left cell's corner and shows blue.
		assertEquals(BLUE, shown(edit).getPixel(10, 10));
		edit.findViewById(R.id.menuRoundCorner).performClick();
		// After rounding, the same pixel falls outside the cell's rounded corner and shows the
		// white background.
		assertEquals(WHITE, shown(edit).getPixel(10, 10));
		// x 8 at mid-height still shows the photo, because rounding cuts only the corners.
		assertEquals(BLUE, shown(edit).getPixel(8, shown(edit).getHeight() / 2));
		edit.findViewById(R.id.menuFrameWidth).performClick();
		SeekBar bar = (SeekBar) ((ViewGroup) edit.findViewById(R.id.seekbarMenu)).getChildAt(0);
		assertEquals(20, bar.getMax());
		// Calls the registered listener directly with fromUser set to true, as a drag to the
		// maximum would. Width 20 then pushes the border across x 8.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 20, true);
		assertEquals(WHITE, shown(edit).getPixel(8, shown(edit).getHeight() / 2));
		Bitmap png = save(edit);
		assertEquals(WHITE, png.getPixel(10, 10));
		assertEquals(WHITE, png.getPixel(8, png.getHeight() / 2));
		assertEquals(BLUE, px(png, .25f, .5f));
		assertEquals(RED, px(png, .75f, .5f));
	}

	@Test
	public void focusExchangeAndReplace() throws Exception {
		photos(RED, BLUE, GREEN);
		// With three pictures shown newest first, position 0 is green, 1 is blue and 2 is red.
		// Picking 1 and 2 puts blue on top and red below.
		BlendEditActivity edit = editor(R.id.imageViewBlendSelect, BlendEditActivity.class, 1, 2);
		View canvas = edit.findViewById(R.id.frameCanvas), bar = edit.findViewById(R.id.focus_menubar);
		tap(canvas, .5f, .25f);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The x middle at y 12 lies just inside the top border, where the focus outline should
		// appear bluish.
		int outline = shown(edit).getPixel(shown(edit).getWidth() / 2, 12); // blue outline inside the border
		assertTrue(Integer.toHexString(outline), Color.blue(outline) > 150 && Color.red(outline) < 100);
		// swap the top photo (blue) with the bottom one (red)
		edit.findViewById(R.id.menuFocusExchange).performClick();
		// In exchange mode, the next tap names the cell to swap with.
		tap(canvas, .5f, .75f);
		edit.findViewById(R.id.imageViewFocusClose).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(RED, px(shown(edit), .5f, .25f));
		assertEquals(BLUE, px(shown(edit), .5f, .75f));
		// a colour clears the focus: its bar and the swap listener go with it
		tap(canvas, .5f, .25f);
		edit.findViewById(R.id.menuFocusExchange).performClick();
		edit.findViewById(R.id.menuBackground).performClick();
		item(edit, 2).performClick();
		// The test expects choosing a colour to hide the focus bar and cancel exchange mode. The
		// next tap then only focuses the bottom cell and leaves red on top.
		assertEquals(View.GONE, bar.getVisibility());
		tap(canvas, .5f, .75f);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(RED, px(shown(edit), .5f, .25f));
		// replace the focused bottom photo through the picker (menu 4, request 99, one path back)
		edit.findViewById(R.id.menuFocusAdd).performClick();
		// replace expects the picker to open in menu 4 with request code 99. Position 0 is green,
		// the newest picture.
		assertEquals(99, replace(edit, 0));
		edit.findViewById(R.id.imageViewFocusClose).performClick();
		// Closing the focus redraws the canvas, which now shows green in the bottom cell.
		assertEquals(GREEN, px(shown(edit), .5f, .75f));
		assertEquals(GREEN, px(save(edit), .5f, .75f));
	}

	/** Runs the picker the editor started for a result, taps a picture, hands its answer back. */
	static int replace(Activity edit, int position) throws Exception {
		// Returns the editor's startActivityForResult call together with its request code.
		ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(4, started.intent.getIntExtra("menu", 0));
		BlendSelectImageActivity picker = openFolder(
				Robolectric.buildActivity(BlendSelectImageActivity.class, started.intent).setup().get());
		pick(picker, position);
		// In this mode a single tap finishes the picker, with no OK needed.
		assertTrue(picker.isFinishing());
		Intent back = shadowOf(picker).getResultIntent();
		// The answer holds one path as a String in images_path, not an array.
		assertEquals(String.class, back.getExtras().get("images_path").getClass());
		// Hands the answer to the editor's onActivityResult as RESULT_OK for the same intent.
		shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, back);
		settle();
		return started.requestCode;
	}

	static int[] rainbow(int n) {
		int[] colors = new int[n];
		for (int i = 0; i < n; i++) {
			colors[i] = MediaStoreFake.color(i);
		}
		return colors;
	}

	@Test
	public void focusedPhotoTools() throws Exception {
		photos(RED, BLUE);
		BlendEditActivity edit = editor(R.id.imageViewBlendSelect, BlendEditActivity.class, 0, 1);
		ViewGroup canvas = (ViewGroup) edit.findViewById(R.id.frameCanvas);
		tap(canvas, .5f, .75f);
		MultiTouchView view = (MultiTouchView) canvas.getChildAt(1); // the bottom cell's photo, shown
		assertEquals(View.VISIBLE, view.getVisibility());
		// getValues fills m in row order: m[0] is the x scale (times the cosine once turned) and
		// m[2] is the x translation.
		float[] m = new float[9];
		edit.findViewById(R.id.menuFocusExpand).performClick();
		view.getImageMatrix().getValues(m);
		// Expand multiplies the starting scale of 1 by 1.1.
		assertEquals(1.1f, m[0], 1e-4f);
		edit.findViewById(R.id.menuFocusShrink).performClick(); // 1.1 * 0.9 < 1: refused
		view.getImageMatrix().getValues(m);
		assertEquals(1.1f, m[0], 1e-4f);
		// drag the zoomed photo left: it pans, and stays over its cell
		float tx = m[2];
		touch(canvas, MotionEvent.ACTION_DOWN, 120, 280);
		touch(canvas, MotionEvent.ACTION_MOVE, 110, 280);
		touch(canvas, MotionEvent.ACTION_UP, 110, 280);
		view.getImageMatrix().getValues(m);
		// A 10 px drag to the left lowers the x translation. The right edge, tx plus 1.1 times the
		// image width, must still reach the canvas's right edge within 1 px.
		assertTrue(m[2] < tx && m[2] + 1.1f * view.getImage().getWidth() >= canvas.getWidth() - 1);
		pinch(canvas, 120, 280, 20, 30);
		view.getImageMatrix().getValues(m);
		// The pinch spreads the fingers from 40 to 60, 1.5 times, so 1.1 × 1.5 = 1.65.
		assertEquals(1.65f, m[0], 1e-3f);
		edit.findViewById(R.id.menuFocusRotate).performClick();
		view.getImageMatrix().getValues(m);
		assertEquals(0f, m[0], 1e-4f); // a quarter turn
		edit.findViewById(R.id.menuFocusHide).performClick();
		edit.findViewById(R.id.imageViewFocusClose).performClick();
		assertEquals(WHITE, px(screen(edit), .5f, .75f));
		// Once the photo is hidden, the bottom cell is white both on screen and in the PNG.
		assertEquals(WHITE, px(save(edit), .5f, .75f));
	}

	@Test
	public void selectionLimits() throws Exception {
		// Sixteen pictures, so both the grid limit and the free limit can be exceeded.
		photos(rainbow(16));
		BlendSelectImageActivity grid = openPicker(R.id.imageViewBlendSelect);
		pick(grid, 0);
		grid.findViewById(R.id.buttonOk).performClick();
		// With one picture selected, OK shows the "select more" toast, so one is too few for the
		// grid.
		assertEquals(grid.getString(R.string.msg_error_select_image_more), ShadowToast.getTextOfLatestToast());
		// The counter reads selected / limit, and the grid's limit is 8.
		assertEquals("1 / 8", count(grid));
		// Eight more taps make nine. The ninth is refused with the "over" toast, and the count
		// stays at 8.
		pick(grid, 1, 2, 3, 4, 5, 6, 7, 8);
		assertEquals(grid.getString(R.string.msg_error_select_image_over), ShadowToast.getTextOfLatestToast());
		assertEquals("8 / 8", count(grid));
		ViewGroup strip = (ViewGroup) grid.findViewById(R.id.layoutSelected);
		// Tapping an entry in the selected strip removes it from both the strip and the counter.
		strip.getChildAt(0).performClick();
		assertEquals("7 / 8", count(grid));
		assertEquals(7, strip.getChildCount());

		// The free picker's limit is 15. OK with nothing selected shows "more", and of 16 taps the
		// last is refused.
		BlendSelectImageActivity free = openPicker(R.id.imageViewBlendFree);
		free.findViewById(R.id.buttonOk).performClick();
		assertEquals(free.getString(R.string.msg_error_select_image_more), ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 16; i++) {
			pick(free, i);
		}
		assertEquals("15 / 15", count(free));
		assertEquals(free.getString(R.string.msg_error_select_image_over), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpToggleAndBackToTop() throws Exception {
		BlendMenuActivity menu = Robolectric.buildActivity(BlendMenuActivity.class).setup().get();
		menu.findViewById(R.id.imageViewHelp).performClick();
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.imageViewHelpFree).getVisibility());
		// Toggling help hides the help images and writes 1. The read default is 0, so the 1 can
		// only come from the write.
		assertEquals(1, new AppPref(menu).read("disp_help_blend_menu", 0));
		// A new menu screen reads the stored flag and starts with help hidden.
		menu = Robolectric.buildActivity(BlendMenuActivity.class).setup().get();
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.imageViewHelpGrid).getVisibility());
		menu.findViewById(R.id.imageViewHelp).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.imageViewHelpGrid).getVisibility());
		// A second toggle writes 0. The read default of 1 shows that the 0 really was written.
		assertEquals(0, new AppPref(menu).read("disp_help_blend_menu", 1));

		photos(RED, BLUE);
		BlendEditActivity edit = editor(R.id.imageViewBlendSelect, BlendEditActivity.class, 0, 1);
		// Back on the editor asks for confirmation with the msg_edit_back dialog. Its positive
		// button has to start the top screen.
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(edit.getString(R.string.msg_edit_back), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent top = shadowOf(edit).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), top.getComponent().getClassName());
		assertEquals(4, top.getIntExtra("ie_prev_activity", 0));
	}

	@Test
	public void selectingSidesMatchTheGridBorders() {
		// Const.gridPoints has 66 layouts. In each one, every row after the first, which holds the
		// aspect ratio, is one cell's polygon given as x,y pairs.
		assertEquals(66, Const.gridPoints.length);
		assertEquals(Const.gridPoints.length, ConstGrid.gridPointsSelecting.length);
		for (int f = 0; f < Const.gridPoints.length; f++) {
			assertEquals(Const.gridPoints[f].length - 1, ConstGrid.gridPointsSelecting[f].length);
			for (int c = 1; c < Const.gridPoints[f].length; c++) {
				float[] p = Const.gridPoints[f][c];
				int[] sides = ConstGrid.gridPointsSelecting[f][c - 1];
				int n = p.length / 2;
				assertEquals(n, sides.length);
				for (int k = 0; k < n; k++) {
					// Side k runs from vertex k to vertex k + 1, and the modulo closes the polygon
					// back to vertex 0. In a 4-vertex cell (8 values), side 3 joins p[6],p[7] to
					// p[0],p[1].
					float x1 = p[2 * k], y1 = p[2 * k + 1], x2 = p[(2 * k + 2) % p.length], y2 = p[(2 * k + 3) % p.length];
					// A side is an outer border only when both of its ends lie on the same edge of
					// the unit square: x = 0, x = 1, y = 0 or y = 1.
					boolean border = (x1 == x2 && (x1 == 0 || x1 == 1)) || (y1 == y2 && (y1 == 0 || y1 == 1));
					assertEquals("frame " + f + " cell " + c + " side " + k, border ? 1 : 0, sides[k]);
				}
			}
		}
	}
}
