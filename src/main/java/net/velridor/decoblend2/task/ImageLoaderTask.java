/*
 * Loads a MediaStore micro thumbnail for an image id off the UI thread and rotates it by a given
 * angle. It puts the result into the ImageView only if the view's tag still matches the tag
 * captured when the task was made, so a recycled view doesn't get a stale picture.
 */
package net.velridor.decoblend2.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import net.velridor.decoblend2.util.Util;

public class ImageLoaderTask extends AsyncTask<Object, String, Bitmap> {
	private Context mContext;
	private ImageView mImageView;
	private String mTag;
	
	public ImageLoaderTask(Context context, ImageView imageView) {
		mContext = context;
		mImageView = imageView;
		mTag = imageView.getTag().toString();
	}
	
	@Override
	protected Bitmap doInBackground(Object... params) {
		// params must hold a Long media id followed by an Integer angle in degrees; only angles
		// above zero cause a rotation.
		final long id = (Long)params[0];
		
		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		
		int degrees = (Integer)params[1];
		if (degrees > 0) {
			bitmap = Util.rotateBitmap(bitmap, degrees);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// ImageViewのタグが読み込み開始時と同じときだけ画像を設定
		if (mTag.equals(mImageView.getTag())) {
			mImageView.setImageBitmap(bitmap);
		}
	}

}
