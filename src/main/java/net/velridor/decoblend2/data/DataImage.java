/*
 * Holds one image's file path, an id, a top/left position and a rotation in degrees. The decoded
 * bitmap is kept behind a soft reference, so the garbage collector may drop it when memory is low.
 * clear() recycles the bitmap and releases it.
 */
package net.velridor.decoblend2.data;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public class DataImage {
	private long id;
	private String filepath;
	/**
	 * get() can return null once the collector has reclaimed the bitmap, so readers must be ready
	 * to decode it again.
	 */
	private SoftReference<Bitmap> image;
	private int top;
	private int left;
	private int degrees;

	public DataImage() {
		this.filepath="";
		this.top=0;
		this.left=0;
		this.degrees=0;
	}
	public DataImage( String filepath ) {
		setFilepath(filepath);
		this.top=0;
		this.left=0;
	}

	/**
	 * Bitmapメモリを解放
	 */
	public void clear() {
		// A second call to clear() finds image already null and does nothing. Once recycled, the
		// bitmap can no longer be drawn.
		if( image != null ) {
			Bitmap bitmap = image.get();
			if( bitmap != null ) {
				bitmap.recycle();
			}
			image.clear();
			image = null;
		}
	}

	public void setId( long id ) {
		this.id = id;
	}

	public void setFilepath( String filepath ) {
		this.filepath = filepath;
	}

	public void setImage( SoftReference<Bitmap> image ) {
		this.image = image;
	}

	public void setTop( int top ) {
		this.top = top;
	}

	public void setLeft( int left ) {
		this.left = left;
	}

	public void setDegrees( int degrees ) {
		this.degrees = degrees;
	}

	public long getId() {
		return id;
	}

	public String getFilepath() {
		return filepath;
	}

	public SoftReference<Bitmap> getImage() {
		return image;
	}

	public int getTop() {
		return top;
	}

	public int getLeft() {
		return left;
	}

	public int getDegrees() {
		return degrees;
	}

}
