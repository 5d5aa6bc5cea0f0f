package net.velridor.decoblend2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

/** The native library `filter` as CFilter's effects call it: each native does what its name says. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CFilterTest {

	interface Paint {
		int at(int x, int y);
	}

	private Context context;

	private CFilter filter(int w, int h, Paint p) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				b.setPixel(x, y, p.at(x, y));
			}
		}
		return new CFilter(context, b, false);
	}

	private CFilter plain(int color) {
		return filter(40, 40, (x, y) -> color);
	}

	/** Spread of red along row y, away from the side borders. */
	private static int range(Bitmap b, int y) {
		int min = 255, max = 0;
		for (int x = 10; x < b.getWidth() - 10; x++) {
			min = Math.min(min, Color.red(b.getPixel(x, y)));
			max = Math.max(max, Color.red(b.getPixel(x, y)));
		}
		return max - min;
	}

	@Test
	public void eachNativeFilterDoesWhatItsNameSays() {
		context = Device.setUp();
		int grey = Color.rgb(128, 128, 128);
		Paint gradient = (x, y) -> Color.rgb(x, x, x);
		Paint edge = (x, y) -> x < 40 ? Color.rgb(30, 30, 30) : Color.rgb(230, 230, 230);

		// sepia: a warm brown from grey; bias 0.6 then darkens the mid tones below the sepia matrix's 173
		int c = plain(grey).sepia().getPixel(20, 20);
		assertTrue(Color.red(c) > Color.green(c) && Color.green(c) > Color.blue(c) && Color.red(c) < 150);

		// blackwhite: two tones only, split at luma 128
		Bitmap bw = filter(256, 2, gradient).blackwhite();
		for (int x = 0; x < 256; x++) {
			assertEquals(x >= 128 ? Color.WHITE : Color.BLACK, bw.getPixel(x, 0));
		}

		// contrast 1.2, modifyRGB blue x2.1 and green x1.3: a blue morning cast
		c = plain(Color.rgb(100, 100, 100)).morning().getPixel(20, 20);
		assertEquals(Color.rgb(94, 122, 197), c);

		// posterize 70 (last in tourmaline): every channel sits on one of 70 even levels
		Set<Integer> levels = new HashSet<Integer>();
		for (int k = 0; k < 70; k++) {
			levels.add((int) (k * 255 / 69.0 + 0.5));
		}
		Bitmap tm = filter(256, 1, gradient).tourmaline();
		for (int x = 0; x < 256; x++) {
			int p = tm.getPixel(x, 0);
			assertTrue(levels.contains(Color.red(p)) && levels.contains(Color.green(p)) && levels.contains(Color.blue(p)));
		}

		// grayScale then tint (same red and green ranges) and softLight with a grey cover: hue is gone,
		// colours of equal luma come out equal, black is lifted
		Bitmap mono = filter(3, 1, (x, y) -> x == 0 ? Color.rgb(200, 40, 40) : x == 1 ? Color.rgb(87, 87, 87) : 0xFF000000).mono();
		assertEquals(mono.getPixel(0, 0), mono.getPixel(1, 0));
		assertEquals(Color.red(mono.getPixel(0, 0)), Color.green(mono.getPixel(0, 0)));
		assertTrue(Color.red(mono.getPixel(2, 0)) > 50);

		// sketch: sobel draws the edge dark, overlay keeps the light paper white
		Bitmap sk = filter(80, 20, edge).sketch();
		assertTrue(Color.red(sk.getPixel(40, 10)) < 60 && Color.red(sk.getPixel(70, 10)) > 240);

		// diorama: 2 px stripes stay sharp across the middle and blur away at the top
		Bitmap dio = filter(120, 120, (x, y) -> (x / 2) % 2 == 0 ? Color.BLACK : Color.WHITE).diorama();
		assertEquals(255, range(dio, 60));
		assertTrue(range(dio, 0) < 100);

		// tint, contrast, saturation, brightness, multiply, adjust: the faded looks lift black and dim white
		for (String name : new String[] { "vintage", "retro", "emerald" }) {
			for (int color : new int[] { Color.BLACK, Color.WHITE }) {
				try {
					int p = ((Bitmap) CFilter.class.getMethod(name).invoke(plain(color))).getPixel(20, 20);
					int lo = Math.min(Color.red(p), Math.min(Color.green(p), Color.blue(p)));
					int hi = Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p)));
					assertTrue(name + " " + Integer.toHexString(p), color == Color.BLACK ? lo > 20 : hi < 200);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		}
		// opal: adjust and modifyRGB blue x1.5 turn grey blue
		c = plain(grey).opal().getPixel(20, 20);
		assertTrue(Color.blue(c) > Color.green(c) && Color.green(c) > Color.red(c));
	}
}
