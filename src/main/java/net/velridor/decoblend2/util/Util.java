/*
 * Static helpers for the app's files and images on external storage. They build app-named
 * directory paths, save bitmaps as PNG, and load and downsample images from resources or files.
 * They also add padding, borders and drop shadows, resize and rotate bitmaps, resolve content URIs
 * to file paths, and wrap toasts and JSON reads. Every path starts from the external storage root
 * plus the app_name string, and the temp image helpers share temp/temp.png under that folder. The
 * two sized loadImage overloads pass the static tempBytes buffer to the decoder as scratch
 * storage.
 */
package net.velridor.decoblend2.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.velridor.decoblend2.R;

import org.json.JSONObject;

public class Util {
	/**
	 * A 16 KB scratch buffer, handed to BitmapFactory as inTempStorage by the sized loadImage
	 * overloads.
	 */
	static byte tempBytes[] = new byte[16384];
	
	public static void dispToast(Context context,String mes){
		Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
    }
    
	public static void dispToastL(Context context,String mes){
        Toast.makeText(context,mes,Toast.LENGTH_LONG).show();
    }
    
	
	//ディレクトリ作成
	public static String makeAppDirToSDcard(Context ctx,String dirName){
		String ret = "";
		
		try {
			ret = Environment.getExternalStorageDirectory().getPath()+"/"+ctx.getString(R.string.app_name);
			File f = new File(ret);
			// The app folder is created first because mkdir makes only a single level, so the
			// subfolder below can only be made once its parent exists.
			f.mkdir();

			// An empty dirName returns the app folder path itself; otherwise the subfolder path is
			// returned. Any exception makes the result an empty string.
			if (dirName.length()>0) {
		  		ret = Environment.getExternalStorageDirectory().getPath()+"/"+ctx.getString(R.string.app_name)+"/"+dirName;
		  		f = new File(ret);		
				f.mkdir();
			}
			
		} catch (Exception e) {
			ret = "";
		}
		
		return(ret);
	}
	
	public static String getAppDir(Context ctx) {
		String ret = "";
		// Only builds the path; nothing is created on disk.
		ret = Environment.getExternalStorageDirectory().getPath()+"/"+ctx.getString(R.string.app_name);
		return ret;
	}
	
	//画像の保存
	public static String saveImageData(Context ctx,Bitmap bmp,String imgNo) {
		// imgNo becomes the file name, so "3" gives <app folder>/3.png.
		String path = Environment.getExternalStorageDirectory().getPath()+"/"+ctx.getString(R.string.app_name)+"/"+imgNo+".png";
		return saveImageData(ctx, path, bmp);
	}
	
	public static String saveTempImageData(Context ctx,Bitmap bmp) {
		String path = Environment.getExternalStorageDirectory().getPath()+"/"+ctx.getString(R.string.app_name)+"/temp/temp.png";
		return saveImageData(ctx, path, bmp);
	}
	
	//画像の保存
	public static String saveImageData(Context ctx,String path, Bitmap bmp) {
		File file = new File(path);
		
		// Parent folders are made when the file is new so FileOutputStream can open it; an
		// existing file is overwritten.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		}
		
  		//png形式で画像を保存  
		OutputStream os=null;
		
		try {
			os = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 does not change the output.
			bmp.compress(CompressFormat.PNG, 100, os);
  		} catch(Exception e) {
  			// A failure to open or write returns null instead of the path; a stream that was
  			// opened is still closed below.
  			path = null;
  		}

		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
			}
		}

		return path;
	}
	
		
	//画像の読み込み
	public static Bitmap loadImage(Context ctx,int resId, int maxWidth, int maxHeight) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// First pass reads only the dimensions into outWidth and outHeight; ret is null after it.
		op.inJustDecodeBounds = true;
		op.inTempStorage=tempBytes;
		
		Bitmap ret = BitmapFactory.decodeResource(ctx.getResources(),resId,op);
		
		int wScale = 0;
		int hScale = 0;
		
		try {
			// Only the longer side is checked against its limit. A 3000x2000 image with maxWidth
			// 800 gives wScale 3000/800 + 1 = 4 and hScale 0, so inSampleSize is 4 and the decode
			// is about 750x500. A square image uses 1. An image within its limits leaves both
			// values at 0, which the decoder treats like 1. A zero limit throws
			// ArithmeticException, which is caught so the scale falls back to 1.
			if (op.outWidth > op.outHeight) {
				if (op.outWidth>maxWidth) {
					wScale=op.outWidth/maxWidth+1;
				}
			} else if (op.outWidth < op.outHeight) {
				if (op.outHeight>maxHeight){
					hScale=op.outHeight/maxHeight+1;
				}
			} else {
				wScale = 1;
				hScale = 1;
			}
		} catch (Exception e) {
			wScale=1;
			hScale=1;
		}
		
		op.inJustDecodeBounds = false;
		op.inSampleSize = Math.max(wScale,hScale);
		
		try {
			ret = BitmapFactory.decodeResource(ctx.getResources(),resId,op);
			// The subsampled bitmap is then stretched to exactly maxWidth x maxHeight, so the
			// aspect ratio is not kept.
			ret = Bitmap.createScaledBitmap(ret,maxWidth,maxHeight,true);
			
		} catch (Exception e) {
		} catch (OutOfMemoryError o) {
			// Out-of-memory is rethrown as a fresh error without the original message; other
			// exceptions are dropped and ret is returned as it stands.
			throw new OutOfMemoryError();
		}
		
		return ret;
		
	}

	//画像の読み込み
	public static Bitmap loadImage(Context ctx,String path, int maxWidth, int maxHeight) {
		// Same two-pass decode as the resource overload, reading from a file path instead.
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		op.inTempStorage=tempBytes;
		
		Bitmap ret = BitmapFactory.decodeFile(path,op);
		
		int wScale = 0;
		int hScale = 0;
		
		try {
			
			if (op.outWidth > op.outHeight) {
				if (op.outWidth>maxWidth) {
					wScale=op.outWidth/maxWidth+1;
				}
			} else if (op.outWidth < op.outHeight) {
				if (op.outHeight>maxHeight){
					hScale=op.outHeight/maxHeight+1;
				}
			} else {
				wScale = 1;
				hScale = 1;
			}
			
		} catch (Exception e) {
			wScale=1;
			hScale=1;
		}
		
		op.inJustDecodeBounds = false;
		op.inSampleSize = Math.max(wScale,hScale);
		
		try {
			ret = BitmapFactory.decodeFile(path,op);
			
			ret = Bitmap.createScaledBitmap(ret,maxWidth,maxHeight,true);
			
		} catch (Exception e) {
		} catch (OutOfMemoryError o) {
			throw new OutOfMemoryError();
		}
		
		return ret;
		
	}
	
	//ビットマップの余白作成
	public static Bitmap paddingBitmap(Bitmap bmp,int padding,int color)	 {
		//余白を付けたBitmapを作成
		Bitmap paddingBmp = null;
		try {
			// The new bitmap is padding pixels larger on every side. For example, 100x50 with
			// padding 8 gives 116x66, filled with color, with the source drawn at (8, 8). Running
			// out of memory returns null.
			paddingBmp = Bitmap.createBitmap(bmp.getWidth() + (padding * 2),bmp.getHeight()+(padding * 2),Config.ARGB_8888);
			Canvas bmpCanvas = new Canvas(paddingBmp);
			bmpCanvas.drawColor(color);
			Paint bmpPaint = new Paint();
			bmpPaint.setAntiAlias(true);
			bmpCanvas.drawBitmap(bmp, padding, padding, bmpPaint);
			bmpCanvas.save();
		} catch(OutOfMemoryError o) {
			o.getMessage();
			paddingBmp = null;
		}
		return paddingBmp;
	}
	
	//画像に枠を付ける
	public static Bitmap borderBitmap(Bitmap bmp,int border,int alpha,int color) {
		Bitmap retImage = null;
		
		try {
			// Drawing happens on a mutable ARGB copy, so the input bitmap is left unchanged.
			retImage = bmp.copy(Config.ARGB_8888,true);
			Canvas bmpCanvas = new Canvas(retImage);
	    	bmpCanvas.drawColor(Color.TRANSPARENT);
	    	Paint bmpPaint = new Paint();
	    	bmpPaint.setAntiAlias(true);
	    	bmpCanvas.drawBitmap(bmp, 0, 0, bmpPaint);
	    	
	    	int w = bmp.getWidth();
	    	int h = bmp.getHeight();
	    
	    	Path path = new Path();
	    	path.moveTo(0,0);
	    	path.lineTo(w,0);
	    	path.lineTo(w,h);
	    	path.lineTo(0,h);
	    	path.close();
	    	
	    	Paint paint2 = new Paint();
	    	paint2.setStrokeWidth(border);
	    	paint2.setColor(color);
	    	paint2.setAlpha(alpha);
	    	paint2.setStyle(Paint.Style.STROKE);
	    	paint2.setAntiAlias(true);
	    	// A stroke is centered on its path, and this path runs along the image edge, so only
	    	// about half of the border width falls inside the bitmap.
	    	bmpCanvas.drawPath(path, paint2);
	    	bmpCanvas.save();
		} catch(OutOfMemoryError o) {
			o.getMessage();
			retImage = null;
		}	
		return retImage;
	}
	
	
	//画像に影をつける
	public static Bitmap drawShadow(Bitmap bmp) {
		int w,h;
		
		int margin = 2;
		int tx = 3;
		int ty = 3;
		int wShadow = tx * 2;
	    int hShadow = ty * 2;
		
	    w = bmp.getWidth();
		h = bmp.getHeight();
		
		Bitmap bmpOut,bmpShadow;
		Canvas canvasOut,canvasShadow;
		Path	path;
		Paint	paint;
		
		// Output is 2 pixels larger than the input on every side. The shadow is built on a
		// separate layer of the same size and drawn beneath the image.
		bmpOut = Bitmap.createBitmap(w+margin*2,h+margin*2,Config.ARGB_8888);
		canvasOut = new Canvas(bmpOut);
		
		bmpShadow = Bitmap.createBitmap(w+margin*2,h+margin*2,Config.ARGB_8888);
		canvasShadow = new Canvas(bmpShadow);
		
		
		path = new Path();
		paint = new Paint();
		
		// A faint full-size black rectangle (alpha 5) tints the whole margin area.
		path.moveTo(1,1);
		path.lineTo(w+margin+1, 1);
		path.lineTo(w+margin+1, h+margin+1);
		path.lineTo(1, h+margin+1);
		path.close();
		
		paint.setColor(Color.BLACK);
		paint.setAlpha(5);
		paint.setStyle(Style.FILL);
		
		//パスより実際に描画
		canvasShadow.drawPath(path, paint);
		
		path = new Path();
		paint = new Paint();
		
		// The blurred rectangle is offset tx + 3 = 6 pixels right and down. The part past the
		// image's right and bottom edges shows in the 2-pixel margin, and the bitmap bounds cut
		// off the rest.
		path.moveTo(tx+3,ty+3);
		path.lineTo(w+tx+3,ty+3);
		path.lineTo(w+tx+3,h+ty+3);
		path.lineTo(tx+3,h+ty+3);
		path.close();
		
		paint.setColor(Color.BLACK);
		paint.setAlpha(80);
		paint.setStyle(Style.FILL);
		MaskFilter filter = new BlurMaskFilter(3f,BlurMaskFilter.Blur.NORMAL);
		paint.setMaskFilter(filter);
		canvasShadow.drawPath(path, paint);
		
		//下に影
		canvasOut.drawBitmap(bmpShadow,0,0,null);
		//本体を配置
		canvasOut.drawBitmap(bmp,margin,margin,null);

		return bmpOut;
	}
	
	
	
	public static BitmapFactory.Options	getImageInfo(Context ctx,String path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		
		// Only bounds are decoded; the returned options carry outWidth, outHeight and outMimeType,
		// so the decode result itself is not kept.
		BitmapFactory.decodeFile(path,op);
		return op;
	}
	
	
	//画像の読み込み
	public static Bitmap loadImage(Context ctx,String path) {
		Bitmap ret = null;
		
		try {
			// Full-size decode with no sampling.
			ret = BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			ret = null;
		} 
		
		return ret;
	}
	
	
	
	public static Bitmap fitBitmap(Bitmap bmp,int width, int height) {
		//指定サイズに合わせたBitmapを作成
		Bitmap paddingBmp = null;
		try {
			paddingBmp = Bitmap.createBitmap(width,height,Config.ARGB_8888);
			Canvas bmpCanvas = new Canvas(paddingBmp);
			
			// The whole source is scaled into width x height, stretching it if the aspect ratios
			// differ.
			Rect rcSrc = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
			Rect rcDst = new Rect(0,0,width,height);
			
			bmpCanvas.drawBitmap(bmp, rcSrc, rcDst, null);
			bmpCanvas.save();
		} catch(OutOfMemoryError o) {
			throw new OutOfMemoryError();
		} catch (NullPointerException e) {
			throw new NullPointerException();
		}
		return paddingBmp;
	}
	
	//指定された角度だけ画像を回転
	public static Bitmap rotateBitmap(Bitmap bmp,int degree) {
		Bitmap bmpOut;
		int w,h,wOut,hOut;
		
		w = bmp.getWidth();
		h = bmp.getHeight();
		
		hOut = (int)((Math.abs(w * Math.cos((degree/180) * Math.PI)) + Math.abs(h * Math.sin((degree/180) * Math.PI) + 0.5)));
		wOut = (int)((Math.abs(w * Math.sin((degree/180) * Math.PI)) + Math.abs(h * Math.cos((degree/180) * Math.PI) + 0.5)));

		Matrix m = new Matrix();
		m.postRotate(degree);
		
		try {
			bmpOut = Bitmap.createBitmap(bmp,0,0,hOut,wOut,m,true);
		} catch(OutOfMemoryError o) {
			bmpOut = null;
			o.getMessage();
		}
		
		return bmpOut;
	}
	
	
	public static String getRealPathFromURI(Activity activity, Uri contentUri) {
		String[] proj;
		Cursor cursor;
		
		//ContentProviderへクエリを投げ、画像の状態を取得
		ContentResolver cr = activity.getContentResolver();
		
		// Before API 19 the URI is queried directly for the DATA column.
		if (android.os.Build.VERSION.SDK_INT < 19) {
			//クエリで取得する列名を配列で指定
			proj = new String[]{Media.DATA};

			//クエリの発行。カーソルが返ってくる
			cursor = cr.query(
					contentUri,
					proj,
					null,
					null,
					null);
		} else {
			// A plain content URI, as gallery picks give, has no document ID and is queried directly.
			String documentId = DocumentsContract.isDocumentUri(activity, contentUri) ? DocumentsContract.getDocumentId(contentUri) : "";
			if("com.android.providers.media.documents".equals(contentUri.getAuthority())) {
				// Media document IDs have the form type:number; the part after the colon is the
				// row ID looked up in the external images table.
				String id = documentId.split(":")[1];
				String selection = MediaStore.Images.Media._ID + "=?";
				String[] selectionArgs = { id };
				cursor = activity.getContentResolver()
						.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.Media.DATA },
								selection,
								selectionArgs,
								null);
			} else if("com.android.providers.downloads.documents".equals(contentUri.getAuthority()) && TextUtils.isDigitsOnly(documentId)) {
				// Numeric download document IDs are parsed as a long; prefixed ones ("raw:", "msf:")
				// are queried directly.
				Uri doc_url = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"),
						Long.valueOf(documentId)
				);
				cursor = cr.query(doc_url, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			} else {
				//クエリで取得する列名を配列で指定
				proj = new String[]{Media.DATA};
				//クエリの発行。カーソルが返ってくる
				cursor = cr.query(
						contentUri,
						proj,
						null,
						null,
						null);
			}
		}

		//カーソルから取得
		String filepath = "";
		if (cursor != null && cursor.moveToFirst()) {
			// Column 0 is DATA, the only projected column. With no row or no cursor the result
			// stays "".
			filepath=cursor.getString(0);
		}
		// The cursor is closed whether or not a row was found.
		if (cursor != null) cursor.close();
		
		return filepath;
	}
	
	public static String getTempFilePath(Context context) {
		// Same file that saveTempImageData writes and TempFile points to.
		return getAppDir(context) + "/temp/temp.png";
	}
	
	
	//一時ファイル読み込み
	public static Bitmap loadTempData(Context ctx,String fName,int width,int height) {
		// Reads the shared temp file, scaled to exactly width x height.
		String path = getTempFilePath(ctx);
		return loadImage(ctx, path, width, height);
	}
	
	
	public static String getJsonString(JSONObject json,String key) {
		String ret = "";
		try {
			// A missing key, a failed conversion or a null json all return an empty string instead
			// of throwing.
			ret = json.getString(key);
		} catch(Exception e) {
			ret = "";
		}
		
		return ret;
	}
}
