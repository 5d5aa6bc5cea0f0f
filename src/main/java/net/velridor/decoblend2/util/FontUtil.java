/*
 * Builds the font name list from two string-array resources, with the Japanese list first when the
 * default locale is Japan and English first otherwise. A parallel list tags each entry with its
 * language.
 */
package net.velridor.decoblend2.util;

import android.content.Context;

import java.util.Locale;

import net.velridor.decoblend2.R;

public class FontUtil {
	private Context context = null;
	private String locale = null;
	private String[] fontsEn = null;
	private String[] fontsJa = null;
	private String[] fontsMerge = null;
	private int fontsMergeLength = 0;
	private String[] fontsLocale = null;

	public FontUtil(Context context) {
		this.context = context;
		// Only an exact ja_JP default counts; plain Japanese without a country, or with another
		// country, takes the English order.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			locale = "ja";
		} else {
			locale = "en";
		}

		fontsEn = this.context.getResources().getStringArray(R.array.font_list);
		fontsJa = this.context.getResources().getStringArray(R.array.font_list_ja);
		fontsMergeLength = fontsEn.length + fontsJa.length;
	}

	public String[] getList() {
		fontsMerge = new String[fontsMergeLength];
		if (locale == "ja") {
			System.arraycopy(fontsJa, 0, fontsMerge, 0, fontsJa.length);
			System.arraycopy(fontsEn, 0, fontsMerge, fontsJa.length, fontsEn.length);
		} else {
			System.arraycopy(fontsEn, 0, fontsMerge, 0, fontsEn.length);
			System.arraycopy(fontsJa, 0, fontsMerge, fontsEn.length, fontsJa.length);
		}
		return fontsMerge;
	}

	/**
	 * getList must be called first, since this loop is sized by fontsMerge; index i tags entry i
	 * of that list.
	 */
	public String[] getLocaleList() {
		fontsLocale = new String[fontsMergeLength];
		for (int i = 0; i < fontsMerge.length; i++) {
			if (locale == "ja") {
				if (i < fontsJa.length) {
					fontsLocale[i] = "ja";
				} else {
					fontsLocale[i] = "en";
				}
			} else {
				if (i < fontsEn.length) {
					fontsLocale[i] = "en";
				} else {
					fontsLocale[i] = "ja";
				}
			}
		}
		return fontsLocale;
	}
}
