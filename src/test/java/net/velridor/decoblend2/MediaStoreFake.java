/*
 * Serves as the media content provider in tests. add draws a picture, writes it to disk, can set
 * its EXIF orientation, and then appends it to an in-memory list; a file's list position plus one
 * becomes its id. query reports those ids and paths, and openTypedAssetFile turns an id in a URI
 * back into the file, so pictures can be seen only through the instance that added them. Calls
 * that write to the store change nothing.
 */
package net.velridor.decoblend2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The device's media store (authority "media") holding the pictures a test makes. */
public class MediaStoreFake extends ContentProvider {

	/**
	 * Index i holds the picture with id i + 1; entries are never removed, so ids stay stable.
	 */
	private final List<File> files = new ArrayList<File>();

	public static MediaStoreFake install() {
		return Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
	}

	/** Writes a w x h picture filled with colour into folder and lists it in the store. */
	public File add(File folder, String name, int w, int h, int color) throws Exception {
		return add(folder, name, w, h, color, color, ExifInterface.ORIENTATION_NORMAL);
	}

	/** The same with the right half in another colour and the camera's EXIF orientation (a JPEG's). */
	public File add(File folder, String name, int w, int h, int left, int right, int orientation) throws Exception {
		folder.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(left);
		// The clip keeps only the columns from w / 2 on, so the second fill covers the right half;
		// for w = 5 the left colour keeps 2 columns and the right colour gets 3.
		canvas.clipRect(w / 2, 0, w, h);
		canvas.drawColor(right);
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Any name not ending in ".png" is written as JPEG at quality 95.
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
		}
		if (orientation != ExifInterface.ORIENTATION_NORMAL) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		}
		files.add(file);
		return file;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION });
		// Rows run from newest to oldest. A null selection lists every file; otherwise only the
		// row whose id equals args[0] is listed, and a selection without arguments lists none. The
		// orientation column is always 0, so any rotation has to come from the file's EXIF tag.
		for (int i = files.size() - 1; i >= 0; i--) {
			String id = String.valueOf(i + 1);
			if (selection == null || (args != null && args.length > 0 && args[0].equals(id))) {
				cursor.addRow(new Object[] { i + 1, files.get(i).getPath(), 0 });
			}
		}
		return cursor;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts) throws FileNotFoundException {
		// The last path segment must be a decimal id from 1 to the list size; "3" opens the third
		// added file, and anything else throws.
		File file = files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
		return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
				AssetFileDescriptor.UNKNOWN_LENGTH);
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	static int color(int i) {
		// The hue steps 47 degrees per index and wraps at 360; for example, i = 8 gives 376 % 360
		// = 16.
		return Color.HSVToColor(new float[] { i * 47 % 360, 0.8f, 0.9f });
	}
}
