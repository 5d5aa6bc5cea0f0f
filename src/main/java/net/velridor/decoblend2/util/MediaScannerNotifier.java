package net.velridor.decoblend2.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the media scanner to scan a saved file so the gallery shows it. The connection closes
 * itself once the scan is done. A null path does nothing.
 */
public class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection mConnection;
	private String mPath;
	private String mMimeType;

	public MediaScannerNotifier(Context context, String path, String mimeType) {
		mPath = path;
		mMimeType = mimeType;
		if (mPath == null) {
			return;
		}
		mConnection = new MediaScannerConnection(context, this);
		mConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		// mimeType may be null: the scanner then tells the type from the file extension.
		mConnection.scanFile(mPath, mMimeType);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mConnection.disconnect();
	}
}
