/*
 * The top screen. onCreate inflates the layout, looks up five image buttons and registers the
 * activity as the one click listener for all of them, then asks NoticeReview whether a startup
 * review request is due. onClick compares the clicked view with each stored button and starts the
 * matching screen. The deco button opens the image picker with a menu extra, so the picker runs in
 * its deco mode.
 */
package net.velridor.decoblend2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import net.velridor.decoblend2.util.NoticeReview;

/**
 * トップ画面<br>
 * Every "back to top" of the other screens comes here with CLEAR_TOP.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept as fields so that onClick can tell which button was pressed by comparing views.
	 */
	private ImageView imageViewCamera;
	private ImageView imageViewDeco;
	private ImageView imageViewBlend;
	private ImageView imageViewHot;
	private ImageView imageViewMore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android throws once the
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scrn_main);

		imageViewCamera = (ImageView)findViewById(R.id.imageViewCamera);
		imageViewDeco = (ImageView)findViewById(R.id.imageViewDeco);
		imageViewBlend = (ImageView)findViewById(R.id.imageViewBlend);
		imageViewHot = (ImageView)findViewById(R.id.imageViewHot);
		imageViewMore = (ImageView)findViewById(R.id.imageViewMore);

		imageViewCamera.setOnClickListener(this);
		imageViewDeco.setOnClickListener(this);
		imageViewBlend.setOnClickListener(this);
		imageViewHot.setOnClickListener(this);
		imageViewMore.setOnClickListener(this);

		// レビュー依頼
		NoticeReview noticeReview = new NoticeReview(this, NoticeReview.TYPE_STARTUP);
		// display runs only when isDisplay says the request is due on this start.
		if(noticeReview.isDisplay()) {
			noticeReview.display();
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null for any view not listed below, so a click from some other view starts
		// nothing.
		Intent intent = null;
		if(v.equals(imageViewCamera)) {
			intent = new Intent(this, CameraActivity.class);
		} else if(v.equals(imageViewDeco)) {
			// デコる写真を1枚選ぶ
			intent = new Intent(this, BlendSelectImageActivity.class);
			intent.putExtra("menu", BlendSelectImageActivity.INTENT_EXTRA_MENU_DECO);
		} else if(v.equals(imageViewBlend)) {
			intent = new Intent(this, BlendMenuActivity.class);
		} else if(v.equals(imageViewHot)) {
			intent = new Intent(this, HotActivity.class);
		} else if(v.equals(imageViewMore)) {
			intent = new Intent(this, MoreActivity.class);
		}
		if(intent != null) {
			startActivity(intent);
		}
	}
}
