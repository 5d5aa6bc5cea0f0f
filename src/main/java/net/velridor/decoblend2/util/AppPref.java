/*
 * Thin typed wrapper over one private SharedPreferences file that every instance opens by the same
 * name. Each write commits synchronously, and each read falls back to the caller's default. Both
 * swallow any exception, so a failure shows only as a lost write or a default value. The KEY_
 * constants name the entries other code stores here, such as Twitter login state.
 */
package net.velridor.decoblend2.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPref {
	public static final String KEY_VERSION_CODE = "version_code";
	public static final String KEY_FACEBOOK_CONNECTED = "facebook_connected";
	public static final String KEY_FACEBOOK_TOKEN = "facebook_oauth_token";
	public static final String KEY_FACEBOOK_EXPIRES = "facebook_expires_in";
	public static final String KEY_GCM_FIRST_CONFIRM = "gcm_first_confirm";
	public static final String KEY_ANSWER_FOR_REVIEW = "answer_for_review";
	public static final String KEY_TIMES_FOR_REVIEW = "times_for_review";
	public static final String KEY_TWITTER_CONNECTED = "twitter_connected";
	public static final String KEY_TWITTER_TOKEN = "twitter_oauth_token";
	public static final String KEY_TWITTER_SECRET = "twitter_oauth_token_secret";
	public static final String KEY_TWITTER_NAME = "twitter_name";
	public static final String KEY_TWITTER_THUMBNAIL_URL = "twitter_thumbnail";
	public static final String KEY_FB_NAME = "fb_name";
	public static final String KEY_FB_THUMBNAIL_URL = "fb_thumbnail";
	public static final String KEY_MIXI_CONNECTED = "mixi_connected";
	public static final String KEY_MIXI_NAME = "mixi_name";
	public static final String KEY_MIXI_THUMBNAIL_URL = "mixi_thumbnail";
	static final String PREFERRENCES_FILE_NAME = "MyPreference";

	SharedPreferences pref = null;
	Context context = null;

	public AppPref(Context context) {
		this.context = context;
		pref = context.getSharedPreferences(PREFERRENCES_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The overload is picked by the static type of val, which fixes the stored type; writing 1
	 * stores an int, while 1L stores a long under the same key.
	 */
	public void write(String key, float val) {
		try {
			SharedPreferences.Editor ed = pref.edit();
			ed.putFloat(key, val);
			// commit returns only after the value is written out, so a read right after sees it.
			ed.commit();
		} catch (Exception e) {

		}
	}

	public void write(String key, long val) {
		try {
			SharedPreferences.Editor ed = pref.edit();
			ed.putLong(key, val);
			ed.commit();
		} catch (Exception e) {

		}
	}

	public void write(String key, int val) {
		try {
			SharedPreferences.Editor ed = pref.edit();
			ed.putInt(key, val);
			ed.commit();
		} catch (Exception e) {

		}
	}

	public void write(String key, boolean val) {

		try {
			SharedPreferences.Editor ed = pref.edit();
			ed.putBoolean(key, val);
			ed.commit();
		} catch (Exception e) {

		}
	}

	public void write(String key, String val) {
		try {
			SharedPreferences.Editor ed = pref.edit();
			ed.putString(key, val);
			ed.commit();
		} catch (Exception e) {

		}
	}

	/**
	 * The type must match what was written. Reading a key stored as a long with read(key, 0) picks
	 * the int overload, getInt throws ClassCastException, and the default 0 comes back.
	 */
	public float read(String key, float defVal) {
		float ret = defVal;

		try {
			ret = pref.getFloat(key, defVal);
		} catch (Exception e) {

		}
		return ret;
	}

	public long read(String key, long defVal) {
		long ret = defVal;
		try {
			ret = pref.getLong(key, defVal);
		} catch (Exception e) {

		}
		return ret;
	}

	public int read(String key, int defVal) {
		int ret = defVal;
		try {
			ret = pref.getInt(key, defVal);
		} catch (Exception e) {

		}
		return ret;
	}

	public boolean read(String key, boolean defVal) {
		boolean ret = defVal;
		try {
			ret = pref.getBoolean(key, defVal);
		} catch (Exception e) {

		}
		return ret;
	}

	public String read(String key, String defVal) {
		String ret = defVal;
		try {
			ret = pref.getString(key, defVal);
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Pair each begin with an end on the same listener. SharedPreferences holds listeners weakly,
	 * so the caller must keep its own reference for callbacks to keep arriving.
	 */
	public void beginChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		pref.registerOnSharedPreferenceChangeListener(listener);
	}

	public void endChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		pref.unregisterOnSharedPreferenceChangeListener(listener);
	}
}
