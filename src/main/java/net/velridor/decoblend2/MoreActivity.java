/*
 * A screen that works like the top screen. onCreate wires four image buttons to one click
 * listener, and onClick starts the screen that matches the clicked button. The top button goes
 * back to MainActivity, and the our-apps button opens WebViewActivity on Const.OFFICIAL_URI.
 */
package net.velridor.decoblend2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * その他画面<br>
 * Setting and our apps, with the footer back to the top and the Hot page.
 */
public class MoreActivity extends Activity implements View.OnClickListener {

	private ImageView imageViewTop;
	private ImageView imageViewHot;
	private ImageView imageViewSetting;
	private ImageView imageViewOurapps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);

		imageViewTop = (ImageView)findViewById(R.id.imageViewTop);
		imageViewHot = (ImageView)findViewById(R.id.imageViewHot);
		imageViewSetting = (ImageView)findViewById(R.id.imageViewSetting);
		imageViewOurapps = (ImageView)findViewById(R.id.imageViewOurapps);

		imageViewTop.setOnClickListener(this);
		imageViewHot.setOnClickListener(this);
		imageViewSetting.setOnClickListener(this);
		imageViewOurapps.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays null for any other view, so such a click starts nothing.
		Intent intent = null;
		if(v.equals(imageViewTop)) {
			intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP finishes every activity above an existing MainActivity in the task, so
			// going back to the top does not keep stacking screens.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if(v.equals(imageViewHot)) {
			intent = new Intent(this, HotActivity.class);
		} else if(v.equals(imageViewSetting)) {
			intent = new Intent(this, SettingActivity.class);
		} else if(v.equals(imageViewOurapps)) {
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(WebViewActivity.INTENT_EXTRA_URI, Const.OFFICIAL_URI);
		}
		if(intent != null) {
			startActivity(intent);
		}
	}
}
