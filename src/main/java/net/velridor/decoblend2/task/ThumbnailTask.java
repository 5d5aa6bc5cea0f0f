package net.velridor.decoblend2.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a connected account's profile picture off the main thread and shows it with the given
 * padding. When it can't be fetched, the service's logo is shown without padding; a picture that
 * can't be decoded leaves the view as it was.
 */
public class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView mImageView;
	private int mLogoId;
	private int mPadding;
	private IOException mError;

	public ThumbnailTask(ImageView imageView, int logoId, int padding) {
		mImageView = imageView;
		mLogoId = logoId;
		mPadding = padding;
	}

	@Override
	protected Bitmap doInBackground(String... url) {
		try {
			// An empty or malformed URL throws MalformedURLException, an IOException.
			InputStream istream = new URL(url[0]).openConnection().getInputStream();
			try {
				return BitmapFactory.decodeStream(istream);
			} finally {
				istream.close();
			}
		} catch (IOException e) {
			mError = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap profile) {
		if (profile != null) {
			mImageView.setPadding(mPadding, mPadding, mPadding, mPadding);
			mImageView.setImageBitmap(profile);
		} else if (mError != null) {
			mImageView.setPadding(0, 0, 0, 0);
			mImageView.setImageResource(mLogoId);
		}
	}
}
