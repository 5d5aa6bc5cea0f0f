/*
 * Locates one shared temporary PNG, temp.png, in a temp folder under an app-named directory on
 * external storage. createTempFile creates the parent folders and shows a long toast if they are
 * missing and can't be made, then returns the File. An instance computes the same path without
 * creating any folders, and can report that path or delete the file.
 */
package net.velridor.decoblend2.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import net.velridor.decoblend2.R;

public class TempFile {
	
	private Context mContext;
	private String mFilePath;
	private File mFile;
	
	@SuppressWarnings("unused")
	private final static String TAG = "TempFile";
	private final static String DIR_NAME_TEMP = "temp";
	private final static String FILE_NAME = "temp.png";
	
	public static File createTempFile(Context context) {
		String filePath = "";

		filePath = Environment.getExternalStorageDirectory().getPath() 
				+ "/" + context.getString(R.string.app_name);
		filePath = filePath +"/" + DIR_NAME_TEMP;
		File parentFile = new File(filePath);
		
		if (!parentFile.exists() && !parentFile.mkdirs()) {
			Toast.makeText(context, R.string.msg_error_temp_dir, Toast.LENGTH_LONG).show();
		}
		// The File is returned even when the folders could not be made.
		return new File(filePath + "/" + FILE_NAME);
	}
	
	public TempFile(Context context) {
		mContext = context;

		String filePath = "";

		filePath = Environment.getExternalStorageDirectory().getPath() + "/" + mContext.getString(R.string.app_name);
		filePath = filePath +"/" + DIR_NAME_TEMP;
		mFilePath = filePath + "/" + FILE_NAME;

		mFile = new File(mFilePath);
	}
	
	public String getPath() {
		return mFilePath;
	}
	
	public boolean delete() {
		boolean result = false;
		
		// Returns true only when a regular file existed and was removed; a missing path or a
		// directory gives false.
		if (mFile.exists() && mFile.isFile()) {
			if (mFile.delete()) {
				result = true;
			}
		}
		
		return result;
	}
}
