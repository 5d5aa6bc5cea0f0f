/*
 * Drives PhotoEditActivity under Robolectric with native drawing, using Store as the media
 * provider so that media scans are recorded. The helpers open the editor on a picture, wait for
 * background work, send touches to the canvas frame, pick menus, stamps and filters, and count the
 * TouchView items on the canvas. save presses the save button, checks the ShareActivity intent and
 * the scan request, and decodes the PNG that was written, so most checks read pixels of the saved
 * picture.
 */
package net.velridor.decoblend2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.velridor.decoblend2.data.DataImage;
import net.velridor.decoblend2.touch.TouchView;
import net.velridor.decoblend2.util.AppPref;

/** Decorating a photo (issue 4), on a 360 x 640 px screen: the canvas of a 300 x 400 picture is 288 x 384. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class PhotoEditActivityTest {

	/**
	 * Fill colour for test pictures; near() compares saved pixels against it.
	 */
	private static final int BLUE = Color.rgb(60, 130, 200);
	private Context context;
	/**
	 * Recreated for each test; pictures added here are the ones the editor and the picker can
	 * find.
	 */
	private Store store;
	/**
	 * The editor under test; each call to edit replaces it.
	 */
	private Activity pea;
	/**
	 * The editor's frameCanvas: touches are sent here, and its TouchView children are the placed
	 * items.
	 */
	private ViewGroup canvas;

	@Before
	public void start() {
		context = Device.setUp();
		// Registers the recording subclass in place of MediaStoreFake, so call() is captured while
		// query and file opening behave the same.
		store = Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
	}

	/** The device's media store, noting what the media scanner is asked to scan. */
	public static class Store extends MediaStoreFake {
		/**
		 * One "method arg" entry for each provider call, in order.
		 */
		final List<String> scanned = new ArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned.add(method + " " + arg);
			return new Bundle();
		}
	}

	/** Lets background tasks finish and posts their results. */
	private static void settle() throws Exception {
		// Twenty rounds of a 50 ms sleep followed by Device.idle give about one second of wall
		// time, letting work on other threads finish between the idle calls.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			Device.idle();
		}
	}

	private void touch(int action, float x, float y) {
		// Down time and event time are both now; a meta state of 0 means no modifier keys.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		canvas.dispatchTouchEvent(e);
		e.recycle();
		Device.idle();
	}

	/**
	 * Takes flat x, y pairs: the first pair is the down, middle pairs are moves, and the last pair
	 * is the up. drag(100, 100, 150, 150, 180, 200) moves once, to (150, 150); with two pairs the
	 * loop is skipped, so down and up at one point make a tap. Fewer than two values throws.
	 */
	private void drag(float... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length - 2; i += 2) {
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	private void click(int id) {
		pea.findViewById(id).performClick();
		Device.idle();
	}

	private void edit(Intent intent) throws Exception {
		// setup runs create, start and resume; settle then waits for the picture to load before
		// the canvas is looked up.
		pea = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
		settle();
		canvas = (ViewGroup) pea.findViewById(R.id.frameCanvas);
	}

	private void edit(int w, int h) throws Exception {
		// Writes a single-colour JPEG into Pictures and opens it through the "temp_filepath"
		// extra.
		File pic = store.add(new File(Environment.getExternalStorageDirectory(), "Pictures"), "p.jpg", w, h, BLUE);
		edit(new Intent().putExtra("temp_filepath", pic.getPath()));
	}

	/** Stamp menu, first stamp of the shown page, then a tap on the picture. */
	private void stamp(float x, float y) {
		click(R.id.menuStamp);
		ViewPager pager = (ViewPager) pea.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only the page whose left edge equals the pager's scroll offset is on screen; pages
			// kept beside it are skipped.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).findViewById(R.id.imageView1).performClick();
			}
		}
		// Down and up at the same point: a tap that places the chosen stamp.
		drag(x, y, x, y);
	}

	private int items() {
		int n = 0;
		for (int i = 0; i < canvas.getChildCount(); i++) {
			// Only TouchView children count; other views inside the frame are ignored.
			n += canvas.getChildAt(i) instanceof TouchView ? 1 : 0;
		}
		return n;
	}

	private ViewGroup filters() {
		click(R.id.menuFilter);
		// The filter strip is the first child of submenuLayout once the filter menu is open.
		return (ViewGroup) ((ViewGroup) pea.findViewById(R.id.submenuLayout)).getChildAt(0);
	}

	/** Save, then the PNG that the started ShareActivity gets. */
	private Bitmap save() throws Exception {
		click(R.id.buttonSave);
		settle();
		Intent share = shadowOf(pea).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		String path = share.getStringExtra("filepath");
		// The path must lie in the app's folder on external storage and end in ".png"; the message
		// shows the path on failure.
		assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/DecoBlend/") && path.endsWith(".png"));
		// The canonical form is compared, so a path that differs only by links or ".." parts still
		// matches.
		assertTrue(store.scanned.toString(), store.scanned.contains("scan_file " + new File(path).getCanonicalPath()));
		return BitmapFactory.decodeFile(path);
	}

	private static boolean near(int a, int b) {
		// Adds the absolute differences of the three channels and ignores alpha; (60, 130, 200)
		// against (70, 140, 205) gives 10 + 10 + 5 = 25, which counts as near.
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b)) < 30;
	}

	@Test
	public void decorateFromTheTopScreenAndSave() throws Exception {
		// A share count of 8 opens filter tiles 0 to 8, since filtersOpenByShareCount shows that a
		// count of n opens tiles 0 to n.
		new AppPref(context).write("sns_contribution_count", 8);
		File ext = Environment.getExternalStorageDirectory();
		// Three pictures in two folders, DCIM/Camera and Pictures/Trips; the picker should list
		// two folders, with two images in Trips.
		store.add(new File(ext, "DCIM/Camera"), "a.jpg", 200, 200, Color.GREEN);
		File pic = store.add(new File(ext, "Pictures/Trips"), "b.jpg", 300, 400, BLUE);
		store.add(new File(ext, "Pictures/Trips"), "c.jpg", 300, 400, Color.YELLOW);

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageViewDeco).performClick();
		Activity select = Robolectric.buildActivity(BlendSelectImageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		settle();
		ListView folders = (ListView) select.findViewById(R.id.listView);
		assertEquals(2, folders.getChildCount());
		for (int i = 0; i < 2; i++) {
			// The row is chosen by its label, so the test does not depend on folder order.
			if ("Trips".equals(((TextView) folders.getChildAt(i).findViewById(R.id.textItem)).getText().toString())) {
				folders.performItemClick(folders.getChildAt(i), i, i);
			}
		}
		settle();
		GridView grid = (GridView) select.findViewById(R.id.gridView);
		assertEquals(2, grid.getCount());
		for (int i = 0; i < 2; i++) {
			// The grid item is chosen by path, so b.jpg is opened whichever position it has.
			if (((DataImage) grid.getItemAtPosition(i)).getFilepath().equals(pic.getPath())) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
		edit(shadowOf(select).getNextStartedActivity());
		// A reference colour read from the stamp drawable, compared later with the saved stamp.
		int stampColor = BitmapFactory.decodeResource(pea.getResources(), R.drawable.dc_stamp_classic_01).getPixel(60, 60);

		stamp(100, 100);
		drag(100, 100, 150, 150, 180, 200);	// moves it
		click(R.id.menuPen);
		click(R.id.subPenNeon);	// white pen with a red glow
		((ViewGroup) pea.findViewById(R.id.linearLayoutPenColor)).getChildAt(0).performClick();
		drag(40, 300, 120, 310, 200, 330, 250, 340);
		filters().getChildAt(8).performClick();	// sepia, open at 8 shares
		Device.idle();
		Device.screenshot(pea.getWindow().getDecorView(), "deco-editor");

		Bitmap out = save();
		assertEquals(300, out.getWidth());
		assertEquals(400, out.getHeight());
		// Scales canvas pixels to picture pixels: 300 / 288 is about 1.0417, so the stamp's new
		// canvas point (180, 200) lands at (187, 208) in the saved picture.
		float r = 300 / 288f;
		// (20, 20) lies away from the stamp and the pen stroke, so it shows the filtered
		// background.
		int bg = out.getPixel(20, 20);
		assertTrue("sepia", Color.red(bg) > Color.green(bg) && Color.green(bg) > Color.blue(bg));
		assertTrue("stamp moved", near(stampColor, out.getPixel((int) (180 * r), (int) (200 * r))));
		assertTrue("stamp left", near(bg, out.getPixel((int) (100 * r), (int) (100 * r))));
		assertTrue("pen", near(Color.WHITE, out.getPixel((int) (205 * r), (int) (330 * r))));
		// The stroke point (205, 330) maps to (213, 343), so the glow is sampled 8 px below it, at
		// (213, 351).
		int glow = out.getPixel((int) (205 * r), (int) (330 * r) + 8);
		// The glow must be at least 31 above the background in red and at least 31 redder than it
		// is green.
		assertTrue("glow", Color.red(glow) > Color.red(bg) + 30 && Color.red(glow) > Color.green(glow) + 30);
	}

	@Test
	public void filtersOpenByShareCount() throws Exception {
		edit(300, 400);
		ViewGroup strip = filters();
		// Twelve filter tiles are expected.
		assertEquals(12, strip.getChildCount());
		for (int i = 0; i < 12; i++) {
			// Before the count is written, only tile 0 has a click listener, and its lock icon is
			// the only hidden one.
			assertEquals(i == 0, strip.getChildAt(i).hasOnClickListeners());
			assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, strip.getChildAt(i).findViewById(R.id.imageViewLock).getVisibility());
		}
		new AppPref(pea).write("sns_contribution_count", 3);
		click(R.id.menuFilter);	// closes the strip; the next tap builds it anew
		strip = filters();
		for (int i = 0; i < 12; i++) {
			// With a count of 3, tiles 0 to 3 open: one more than the count.
			assertEquals(i <= 3, strip.getChildAt(i).hasOnClickListeners());
		}
		strip.getChildAt(3).performClick();	// retro
		// (150, 200) is the centre of the 300 x 400 picture; retro has to move it away from the
		// plain fill.
		assertFalse(near(BLUE, save().getPixel(150, 200)));
		strip.getChildAt(0).performClick();	// the original again
		// Choosing tile 0 again brings back the unfiltered fill, saved from the same editor.
		assertTrue(near(BLUE, save().getPixel(150, 200)));
	}

	@Test
	public void undoRemovesTheLastItem() throws Exception {
		edit(300, 400);
		// Two stamps and one pen stroke give three items; each undo removes the newest one.
		stamp(80, 80);
		stamp(200, 200);
		click(R.id.menuPen);
		drag(40, 300, 200, 320, 250, 340);
		assertEquals(3, items());
		click(R.id.menuUndo);
		assertEquals(2, items());
		click(R.id.menuUndo);
		assertEquals(1, items());
		Bitmap out = save();
		// 200 × 300 / 288 is about 208, where the second stamp was: it now shows plain fill.
		assertTrue(near(BLUE, out.getPixel(208, 208)));
		// 80 × 300 / 288 is about 83, where the first stamp was: it remains.
		assertFalse(near(BLUE, out.getPixel(83, 83)));
	}

	@Test
	public void emptyTextIsRefused() throws Exception {
		edit(300, 400);
		click(R.id.menuText);
		((ViewGroup) pea.findViewById(R.id.itemLayout)).getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's radio group must offer three choices.
		assertEquals(3, ((ViewGroup) dialog.findViewById(R.id.radioGroup)).getChildCount());
		dialog.findViewById(R.id.buttonOK).performClick();
		// An empty text gives this toast, keeps the dialog open and adds no item.
		assertEquals(pea.getString(R.string.msg_dialog_input_text), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(0, items());
		((EditText) dialog.findViewById(R.id.editText)).setText("Hi");
		dialog.findViewById(R.id.buttonOK).performClick();
		// A non-empty text closes the dialog and adds exactly one item.
		assertFalse(dialog.isShowing());
		assertEquals(1, items());
	}

	@Test
	public void landscapePictureAsksToRotate() throws Exception {
		// A picture wider than tall makes the editor ask to rotate it.
		edit(400, 300);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pea.getString(R.string.dialog_deco_rotate_title), shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		// After the positive answer, the canvas is laid out taller than wide.
		assertTrue(canvas.getLayoutParams().height > canvas.getLayoutParams().width);
		Bitmap out = save();
		// The saved picture is 300 x 400, the 400 x 300 source turned on its side.
		assertEquals(300, out.getWidth());
		assertEquals(400, out.getHeight());

		// upside down by EXIF, shown with red on the right: turned a quarter clockwise, red goes down
		File pic = store.add(new File(Environment.getExternalStorageDirectory(), "Pictures"), "u.jpg", 400, 300,
				Color.RED, BLUE, ExifInterface.ORIENTATION_ROTATE_180);
		edit(new Intent().putExtra("temp_filepath", pic.getPath()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		// The frame is measured and laid out at exactly its layout-param size so that it has a
		// real width and height to draw into.
		canvas.measure(View.MeasureSpec.makeMeasureSpec(canvas.getLayoutParams().width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(canvas.getLayoutParams().height, View.MeasureSpec.EXACTLY));
		canvas.layout(0, 0, canvas.getMeasuredWidth(), canvas.getMeasuredHeight());
		Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		// Renders the frame as shown on screen, so the display and the saved file are checked the
		// same way.
		canvas.draw(new Canvas(shown));
		out = save();
		for (Bitmap b : new Bitmap[] { shown, out }) {
			// Blue at the centre of the top quarter and red at the centre of the bottom quarter,
			// in both bitmaps.
			assertTrue(near(BLUE, b.getPixel(b.getWidth() / 2, b.getHeight() / 4)));
			assertTrue(near(Color.RED, b.getPixel(b.getWidth() / 2, b.getHeight() * 3 / 4)));
		}
	}

	private TouchView lastItem() {
		TouchView last = null;
		for (int i = 0; i < canvas.getChildCount(); i++) {
			// Keeps the last TouchView in child order; null when the canvas has none.
			last = canvas.getChildAt(i) instanceof TouchView ? (TouchView) canvas.getChildAt(i) : last;
		}
		return last;
	}

	/** Painted pixels of the last item on the picture. */
	private int painted() {
		// The last item's own bitmap, not the whole canvas.
		Bitmap b = lastItem().getImage();
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				// Any pixel with alpha above 0 counts as painted.
				n += Color.alpha(b.getPixel(x, y)) > 0 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void penStrokeIsCroppedWhole() throws Exception {
		edit(300, 400);
		click(R.id.menuPen);
		// Touches are sent one by one instead of through drag, so the paint can be counted after
		// the last move and before the up.
		touch(MotionEvent.ACTION_DOWN, 40, 300);
		touch(MotionEvent.ACTION_MOVE, 120, 310);
		touch(MotionEvent.ACTION_MOVE, 200, 330);
		touch(MotionEvent.ACTION_MOVE, 200, 330);	// the line now ends where the finger lifts
		int drawn = painted();
		touch(MotionEvent.ACTION_UP, 200, 330);
		// Lifting the finger must keep every painted pixel: the count after the up equals the
		// count before it.
		assertEquals(drawn, painted());
	}

	@Test
	public void savingTwiceGivesTheSamePictureAndBackAsks() throws Exception {
		edit(300, 400);
		stamp(100, 100);
		click(R.id.menuRoller);
		// A horizontal roller stroke across the canvas at y = 200.
		drag(30, 200, 120, 200, 210, 200);
		Bitmap first = save();
		// sameAs compares size, configuration and every pixel of the two saves.
		assertTrue(first.sameAs(save()));

		// Only a key-down is sent; it is enough to bring up the leave prompt.
		pea.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pea.getString(R.string.msg_edit_back), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		Intent top = shadowOf(pea).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), top.getComponent().getClassName());
		// The top screen must get "ie_prev_activity" as 6, read with a default of 0.
		assertEquals(6, top.getIntExtra("ie_prev_activity", 0));
		// Compared whole, so CLEAR_TOP must be the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, top.getFlags());
	}
}
