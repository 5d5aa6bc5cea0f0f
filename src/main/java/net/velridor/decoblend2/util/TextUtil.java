/*
 * Renders one line of text, using a font loaded from assets, into a new transparent bitmap sized
 * to fit it. A fill paint measures and draws the text. When the outline color differs from the
 * text color, a semi-transparent stroke paint first draws the same text underneath to form an
 * outline.
 */
package net.velridor.decoblend2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Typeface;

public class TextUtil {

	private static final int SHADOW_SIZE = 10;
	
	public static Bitmap drawText(Context context, String fontPath, float fontSize, int fontColor, int outlineColor, String text) {

		Typeface font = Typeface.createFromAsset(context.getAssets(), fontPath);
		
		// ペイントの作成
		Paint paintOutline = new Paint();
		if (fontColor != outlineColor) {
			paintOutline.setAntiAlias(true);
			paintOutline.setStrokeWidth(5f);
			paintOutline.setColor(outlineColor);
			paintOutline.setAlpha(0x77);			// alpha 119
			paintOutline.setTextSize(fontSize);
			paintOutline.setTextAlign(Align.LEFT);
			paintOutline.setStyle(Style.STROKE);
			paintOutline.setTypeface(font);
		}

		Paint paintFont = new Paint();
		paintFont.setAntiAlias(true);
		paintFont.setStrokeWidth(0f);
		paintFont.setColor(fontColor);
		paintFont.setTextSize(fontSize);
		paintFont.setTextAlign(Align.LEFT);
		paintFont.setStyle(Style.FILL);
		paintFont.setTypeface(font);
		
		float textWdh = paintFont.measureText(text);
		FontMetrics metric = paintFont.getFontMetrics();
		
		// Width is the measured text width plus SHADOW_SIZE on each side. Height is the font's
		// top-to-bottom span plus four SHADOW_SIZE. With top -30 and bottom 8, the bitmap is 38 +
		// 40 = 78 pixels tall.
		int wdh = (int)textWdh + (SHADOW_SIZE * 2);
		int hgt = (int)(Math.abs(metric.top) + metric.bottom) + (SHADOW_SIZE * 4); 
		
		Bitmap baseBitmap = Bitmap.createBitmap(wdh, hgt, Config.ARGB_8888);
		Canvas canvas = new Canvas(baseBitmap);
		
		//影
		if (fontColor != outlineColor) {
			// Both passes use the same origin, x = SHADOW_SIZE and baseline y = |top| + bottom (38
			// in the example above), so the fill lands exactly over the stroke.
			canvas.drawText(text, SHADOW_SIZE, (int)(Math.abs(metric.top) + metric.bottom), paintOutline);
		}
		
		//本文
		canvas.drawText(text, SHADOW_SIZE, (int)(Math.abs(metric.top) + metric.bottom), paintFont);
		
		return baseBitmap;
	}
}
