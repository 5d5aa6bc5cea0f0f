/*
 * Decides at construction whether a review prompt is due, and shows it on request. Its counters
 * are kept in AppPref under version_code, times_for_review and answer_for_review. The constructor
 * compares the app's version code with the stored one and sets isDisplay. Callers read isDisplay
 * and then call display, which does not check the flag itself. The dialog buttons write an answer
 * back, which later constructions read.
 */
package net.velridor.decoblend2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import net.velridor.decoblend2.CustomAlertDialog;
import net.velridor.decoblend2.R;

public class NoticeReview {

	public static final int TYPE_STARTUP = 1;
	public static final int TYPE_FINISH = 2;
	
	private static final int DISPLAY_NUM = 5;
	private static final int RESET_NUM = 1;
	
	private static final int ANSWER_NEUTRAL = 0;
	private static final int ANSWER_POSITIVE = 1;
	private static final int ANSWER_NEGATIVE = 2;
	
	private Context context;
	private boolean isDisplay = false;
	
	private int mType;
	private CustomAlertDialog customAlertDialogPre;
	
	/**
	 * After a version increase the prompt is due at once and the count restarts at 1. With the
	 * same version and a neutral answer, each construction counts up through 2, 3, 4 and 5; from
	 * the sixth on, while the count is at least 5, isDisplay is true every time. A negative answer
	 * stops both counting and prompting until the version code rises. A stored version higher than
	 * the current one changes nothing.
	 */
	public NoticeReview(Context context, int type) {
		
		this.context = context;
		mType = type;

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        
        int currentVersionCode;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
	        currentVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info, isDisplay stays false and no stored value is touched.
			return;
		}
        
        
        AppPref pref = new AppPref(context);
        int storedVersionCode = pref.read("version_code", 0);
        int storedAnswer = pref.read("answer_for_review", ANSWER_NEUTRAL);
        int storedTimes = pref.read("times_for_review", RESET_NUM);
        
        if(currentVersionCode > storedVersionCode) {
        	pref.write("version_code", currentVersionCode);
        	pref.write("times_for_review", RESET_NUM);
        	pref.write("answer_for_review", ANSWER_NEUTRAL);
        	isDisplay = true;
        }else if(currentVersionCode == storedVersionCode) {
            if(storedAnswer == ANSWER_NEUTRAL && storedTimes >= DISPLAY_NUM) {
            	isDisplay = true;
            }else if (storedAnswer != ANSWER_POSITIVE && storedAnswer != ANSWER_NEGATIVE) {
            	storedTimes++;
            	pref.write("times_for_review", storedTimes);
            }
        }
	}
	
	public boolean isDisplay() {
		return isDisplay;
	}
	
	public void display() {
		
		LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_pre, null);
		
		customAlertDialogPre = new CustomAlertDialog(context);
		customAlertDialogPre.setView(view, 0, 0, 0, 0);
		
		Button buttonPositive = (Button)view.findViewById(R.id.buttonPositive);
		buttonPositive.setOnClickListener(new View.OnClickListener() {
	
			// The answer stays neutral and the count restarts at 1, so the prompt becomes due
			// again after five more constructions.
			public void onClick(View v) {
				AppPref pref = new AppPref(context);
				pref.write("answer_for_review", ANSWER_NEUTRAL);
				pref.write("times_for_review", RESET_NUM);
				
				customAlertDialogPre.dismiss();
			}
		});
		// Cancelボタンの設定
		Button buttonNegative = (Button)view.findViewById(R.id.buttonNegative);
		buttonNegative.setOnClickListener(new View.OnClickListener() {
			
			// The stored negative answer makes the constructor skip both counting and prompting
			// for this version code.
			public void onClick(View v) {
				AppPref pref = new AppPref(context);
				pref.write("answer_for_review", ANSWER_NEGATIVE);
				pref.write("times_for_review", RESET_NUM);
				customAlertDialogPre.dismiss();
			}
		});
		
		customAlertDialogPre.show();
	}
}
