/*
 * Shows the blend menu: the free and select buttons each open BlendSelectImageActivity with a menu
 * extra of 1 or 2, the help button toggles two hint images and stores the choice under
 * disp_help_blend_menu, and the back key returns to MainActivity.
 */
package net.velridor.decoblend2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import net.velridor.decoblend2.util.AppPref;

public class BlendMenuActivity extends Activity implements View.OnClickListener {
	
	private ImageView imageViewBlendFree;
	private ImageView imageViewBlendSelect;
	
	private ImageView imageViewHelp;
	private ImageView imageViewHelpFree;
	private ImageView imageViewHelpGrid;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		StrictMode.ThreadPolicy policy
			= new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
				
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as the framework requires window features to be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.scrn_blend_menu);
		
		imageViewBlendFree = (ImageView)findViewById(R.id.imageViewBlendFree);
		imageViewBlendSelect = (ImageView)findViewById(R.id.imageViewBlendSelect);
		
		imageViewHelp = (ImageView)findViewById(R.id.imageViewHelp);
		imageViewHelpFree = (ImageView)findViewById(R.id.imageViewHelpFree);
		imageViewHelpGrid = (ImageView)findViewById(R.id.imageViewHelpGrid);
		
		imageViewBlendFree.setOnClickListener(this);
		imageViewBlendSelect.setOnClickListener(this);
		
		imageViewHelp.setOnClickListener(this);
		
		
		// ヘルプ表示のフラグ
		int hideHelp = new AppPref(this).read("disp_help_blend_menu", 0);
		// A stored 1 means hints hidden; the default 0 shows them, so a first launch shows hints.
		if(hideHelp == 1) {
			imageViewHelpFree.setVisibility(View.INVISIBLE);
			imageViewHelpGrid.setVisibility(View.INVISIBLE);
		}
	}

	
	@Override
	public void onClick(View v) {
		
		// The intent is built on every click, but only the two menu buttons start it; the help
		// button only flips the hint state.
		int event = -1;
		Intent intent = new Intent(this, BlendSelectImageActivity.class);
		if(v.equals(imageViewBlendFree)){
			event = 1;
			intent.putExtra("menu", event);
			startActivity(intent);
			return;
		} 
		else if(v.equals(imageViewBlendSelect)){
			event = 2;
			intent.putExtra("menu", event);
			startActivity(intent);
			return;
		} 
		else if(v.equals(imageViewHelp)){
			AppPref pref = new AppPref(this);
			
			/*
			 * ヘルプ表示の状態をPREFから読み込み、表示状態を入替える
			 * 状態を逆に設定し、PREFに書き込む
			 */
			int hideHelp = pref.read("disp_help_blend_menu", 0);
			if(hideHelp == 1) {
				imageViewHelpFree.setVisibility(View.VISIBLE);
				imageViewHelpGrid.setVisibility(View.VISIBLE);
				pref.write("disp_help_blend_menu", 0);
			} else {
				imageViewHelpFree.setVisibility(View.INVISIBLE);
				imageViewHelpGrid.setVisibility(View.INVISIBLE);
				pref.write("disp_help_blend_menu", 1);
			}
		}
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back starts MainActivity with ie_prev_activity 5 and CLEAR_TOP, which removes activities
		// above an existing MainActivity in the task, then returns false; other keys go to
		// Activity.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			ret =false;
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("ie_prev_activity", 5);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
