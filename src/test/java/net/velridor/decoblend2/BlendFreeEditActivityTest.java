package net.velridor.decoblend2;

import static net.velridor.decoblend2.BlendEditActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import net.velridor.decoblend2.touch.TouchView;

/** Free blend from the top screen: photos placed from bfd_*, moved, turned, on backgrounds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port")
public class BlendFreeEditActivityTest {

	@Before
	public void start() {
		Device.setUp();
		store = MediaStoreFake.install();
	}

	static TouchView photo(BlendFreeEditActivity edit, int z) {
		return (TouchView) ((ViewGroup) edit.findViewById(R.id.frameCanvas)).getChildAt(1 + z);
	}

	/** Centre of a photo on the canvas and its rotation in degrees, from its matrix. */
	static float[] place(TouchView view) {
		float[] m = new float[9];
		view.getMatrix().getValues(m);
		float[] c = { view.getImage().getWidth() / 2f, view.getImage().getHeight() / 2f };
		view.getMatrix().mapPoints(c);
		return new float[] { c[0], c[1], (float) Math.toDegrees(Math.atan2(m[3], m[0])),
				(float) Math.hypot(m[0], m[3]) };
	}

	/** Across and down a photo: outside, frame, photo; each saved pixel is shown there, give or take a pixel. */
	static void assertSavedAsShown(Bitmap shown, Bitmap png, TouchView view) {
		float w = view.getImage().getWidth(), h = view.getImage().getHeight();
		for (float x : new float[] { -4, 4.5f, 12, w / 2, w - 12, w - 4.5f, w + 4 }) {
			for (float y : new float[] { -4, 4.5f, 12, h / 2, h - 12, h - 4.5f, h + 4 }) {
				float[] p = { x, y };
				view.getMatrix().mapPoints(p);
				int px = (int) p[0], py = (int) p[1];
				if (px > 0 && py > 0 && px < png.getWidth() - 1 && py < png.getHeight() - 1) {
					assertTrue(x + "," + y, shownNear(shown, png.getPixel(px, py), px, py));
				}
			}
		}
	}

	static boolean shownNear(Bitmap shown, int color, int px, int py) {
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				int c = shown.getPixel(px + dx, py + dy);
				if (Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
						+ Math.abs(Color.blue(c) - Color.blue(color)) < 24) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void freeRouteSavesPhotosWhereTheyStand() throws Exception {
		photos(RED, BLUE);
		BlendFreeEditActivity edit = editor(R.id.imageViewBlendFree, BlendFreeEditActivity.class, 0, 1);
		View canvas = edit.findViewById(R.id.frameCanvas);
		// bfd_2_0 / bfd_2_1 {x, y, width} times 0.7 (100dp / 150 at this density)
		float[] blue = place(photo(edit, 0)), red = place(photo(edit, 1));
		assertEquals((76 + 168 / 2) * 0.7f, blue[0], 6);
		assertEquals(276 * 0.7f + 168 * 0.7f * 3 / 4 / 2, red[1], 6);
		touch(canvas, MotionEvent.ACTION_DOWN, red[0], red[1]);
		touch(canvas, MotionEvent.ACTION_MOVE, red[0] + 30, red[1] + 20);
		touch(canvas, MotionEvent.ACTION_UP, red[0] + 40, red[1] + 20);
		float[] moved = place(photo(edit, 1));
		assertEquals(red[0] + 40, moved[0], 1);
		touch(canvas, MotionEvent.ACTION_DOWN, 2, 2); // off the photos: no photo is selected
		touch(canvas, MotionEvent.ACTION_UP, 2, 2);
		Device.screenshot(edit.getWindow().getDecorView(), "blend_free");
		Bitmap screen = screen(edit), png = save(edit);
		assertSavedAsShown(screen, png, photo(edit, 0));
		assertSavedAsShown(screen, png, photo(edit, 1));
		assertEquals(BLUE, png.getPixel((int) blue[0], (int) blue[1]));
		assertEquals(RED, png.getPixel((int) moved[0], (int) moved[1]));
	}

	@Test
	public void backgroundsAndColours() throws Exception {
		photos(RED);
		BlendFreeEditActivity edit = editor(R.id.imageViewBlendFree, BlendFreeEditActivity.class, 0);
		int bg20 = BitmapFactory.decodeResource(edit.getResources(), Const.getFrees(edit)[20]).getPixel(2, 2);
		assertEquals(bg20, screen(edit).getPixel(5, 5));
		edit.findViewById(R.id.menuBackground).performClick();
		item(edit, 5).performClick();
		assertEquals(BORDER, screen(edit).getPixel(5, 5));
		assertEquals(BORDER, save(edit).getPixel(5, 5));
		edit.findViewById(R.id.menuBgimg).performClick();
		item(edit, 3).findViewById(R.id.imageItem).performClick();
		int bg3 = BitmapFactory.decodeResource(edit.getResources(), Const.getFrees(edit)[3]).getPixel(2, 2);
		Bitmap screen = screen(edit), png = save(edit);
		assertEquals(bg3, screen.getPixel(5, 5));
		assertEquals(bg3, png.getPixel(5, 5));
		assertSavedAsShown(screen, png, photo(edit, 0));
		item(edit, 0).findViewById(R.id.imageItem).performClick(); // none: the colour again
		assertEquals(WHITE, screen(edit).getPixel(5, 5));
	}

	@Test
	public void addPhotoUpTo15() throws Exception {
		int[] colors = rainbow(15);
		photos(colors);
		BlendFreeEditActivity edit = editor(R.id.imageViewBlendFree, BlendFreeEditActivity.class, 0, 1);
		edit.findViewById(R.id.menuChangePhoto).performClick();
		replace(edit, 5);
		TouchView added = photo(edit, 2);
		assertEquals(colors[9], added.getImage().getPixel(added.getImage().getWidth() / 2, added.getImage().getHeight() / 2));
		float[] p = place(added);
		View canvas = edit.findViewById(R.id.frameCanvas);
		assertEquals(canvas.getWidth() / 2, p[0], 1);
		assertEquals(colors[9], screen(edit).getPixel((int) p[0], (int) p[1]));
		// a photo whose EXIF says a quarter turn is shown turned, as those placed at start: left half on top
		store.add(new File(Environment.getExternalStorageDirectory(), "DCIM/test"), "q.jpg", 400, 300, RED, BLUE,
				ExifInterface.ORIENTATION_ROTATE_90);
		edit.findViewById(R.id.menuChangePhoto).performClick();
		replace(edit, 0);
		Bitmap turned = photo(edit, 3).getImage();
		assertTrue(turned.getHeight() > turned.getWidth());
		assertTrue(Color.red(px(turned, .5f, .3f)) > 200 && Color.blue(px(turned, .5f, .7f)) > 200);

		edit = editor(R.id.imageViewBlendFree, BlendFreeEditActivity.class, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
		while (shadowOf(edit).getNextStartedActivity() != null) {
			// drop what the first editor started
		}
		edit.findViewById(R.id.menuChangePhoto).performClick();
		assertEquals(edit.getString(R.string.msg_error_select_image_over), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivity());
		// photos narrower than half the canvas are read again for the saved picture
		Bitmap screen = screen(edit), png = save(edit);
		assertTrue(photo(edit, 14).getImage().getWidth() < png.getWidth() / 2);
		assertSavedAsShown(screen, png, photo(edit, 14));
	}

	@Test
	public void handleTurnsAndScalesWithinLimits() throws Exception {
		photos(RED);
		BlendFreeEditActivity edit = editor(R.id.imageViewBlendFree, BlendFreeEditActivity.class, 0);
		View canvas = edit.findViewById(R.id.frameCanvas);
		TouchView view = photo(edit, 0);
		float[] c = place(view);
		tap(canvas, c[0] / canvas.getWidth(), c[1] / canvas.getHeight()); // select: the handle shows
		float dx = view.getImage().getWidth() / 2f, dy = view.getImage().getHeight() / 2f;
		// a quarter turn clockwise: the handle goes from the lower right corner to the lower left
		touch(canvas, MotionEvent.ACTION_DOWN, c[0] + dx, c[1] + dy);
		touch(canvas, MotionEvent.ACTION_MOVE, c[0] - dy, c[1] + dx);
		touch(canvas, MotionEvent.ACTION_UP, c[0] - dy, c[1] + dx);
		assertEquals(90, place(view)[2], 0.5f);
		// pressing the handle where it now stands and letting go leaves the turn as it is
		touch(canvas, MotionEvent.ACTION_DOWN, c[0] - dy, c[1] + dx);
		touch(canvas, MotionEvent.ACTION_MOVE, c[0] - dy, c[1] + dx);
		touch(canvas, MotionEvent.ACTION_UP, c[0] - dy, c[1] + dx);
		assertEquals(90, place(view)[2], 0.5f);
		// pulled out to twice the distance it scales by 2; far beyond 5 times it keeps the last scale
		touch(canvas, MotionEvent.ACTION_DOWN, c[0] - dy, c[1] + dx);
		touch(canvas, MotionEvent.ACTION_MOVE, c[0] - 2 * dy, c[1] + 2 * dx);
		assertEquals(2, place(view)[3], 0.05f);
		touch(canvas, MotionEvent.ACTION_MOVE, c[0] - 8 * dy, c[1] + 8 * dx);
		touch(canvas, MotionEvent.ACTION_UP, c[0] - 8 * dy, c[1] + 8 * dx);
		float[] after = place(view);
		assertEquals(2, after[3], 0.05f);
		assertEquals(90, after[2], 0.5f);
		assertTrue(save(edit).getPixel((int) c[0], (int) (c[1] + dx * 1.5f)) == RED);
	}
}
