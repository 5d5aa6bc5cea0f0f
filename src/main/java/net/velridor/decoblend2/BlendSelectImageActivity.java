/*
 * Lets the user pick images from the device's media store, grouped by folder, and hands the chosen
 * file paths to an editing screen. A background task queries the media store once and fills a
 * folder list plus one image list per folder; tapping a folder fills the grid with that folder's
 * images. The menu extra sets how a grid tap behaves. In free and frame modes taps build a
 * selection strip with a counter and the OK button starts the editor. In deco and pick modes a
 * single tap opens the photo editor or returns the path to the caller.
 */
package net.velridor.decoblend2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import net.velridor.decoblend2.adapter.ImageFileAdapter;
import net.velridor.decoblend2.adapter.ImageFolderAdapter;
import net.velridor.decoblend2.data.DataImage;
import net.velridor.decoblend2.util.ExifUtil;
import net.velridor.decoblend2.util.Util;

public class BlendSelectImageActivity extends Activity {
	private LayoutInflater mInflater;
	private GridView gridView;
	private ListView listView;
	private Button buttonOk;
	private LinearLayout layoutSelectRoot;
	private LinearLayout layoutSelected;
	private TextView textSelectCount;

	/**
	 * Menu mode read from the launching intent; falls back to INTENT_EXTRA_MENU_FREE when the
	 * extra is absent.
	 */
	private int selectMenu = 0;
	public static final String INTENT_EXTRA_MENU = "menu";
	public static final int INTENT_EXTRA_MENU_FREE = 1;
	public static final int INTENT_EXTRA_MENU_SELECT = 2;
	public static final int INTENT_EXTRA_MENU_DECO = 3;
	public static final int INTENT_EXTRA_MENU_PICK = 4;
	
	/**
	 * Placeholder size, replaced in onCreate by a square a quarter of the screen width.
	 */
	private int thumbnailWidth = 100;
	private int thumbnailHeight = 100;

	/**
	 * True while the grid shows one folder's images, false while the folder list is shown; grid
	 * taps and the back key both branch on it.
	 */
	private boolean isImageSelect = false;
	private ArrayList<DataImage> fileList = new ArrayList<DataImage>();
	private ArrayList<DataImage> folderList = new ArrayList<DataImage>();
	private ArrayList<DataImage> selectList = new ArrayList<DataImage>();

	/**
	 * Maps a directory path such as "/sdcard/DCIM/" to its index in fileArray and in the folder
	 * adapter, which are kept in the same order.
	 */
	private Hashtable<String, Integer> dirTable = new Hashtable<String, Integer>();
	private ArrayList<ArrayList<DataImage>> fileArray = new ArrayList<ArrayList<DataImage>>();
	
	private ImageFileAdapter fileAdapter;
	private ImageFolderAdapter folderAdapter;
	
	/**
	 * First visible grid position when the last fling started; -1 means the onScroll distance
	 * check is off.
	 */
	private long scrollFirstPos = -1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Permits all main-thread operations, so the thumbnail and EXIF reads done in the grid
		// click handler are not flagged by StrictMode.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scrn_select);
        
    	TextView title = (TextView)findViewById(R.id.title_text);
    	title.setText(R.string.title_select_image);
    	
        gridView = (GridView)findViewById(R.id.gridView);
        listView = (ListView)findViewById(R.id.listView);
        buttonOk = (Button)findViewById(R.id.buttonOk);
        layoutSelectRoot = (LinearLayout)findViewById(R.id.layoutSelectRoot);
        layoutSelected = (LinearLayout)findViewById(R.id.layoutSelected);
        textSelectCount = (TextView)findViewById(R.id.textSelectCount);
        
        Intent intent = getIntent();
        selectMenu = intent.getIntExtra(INTENT_EXTRA_MENU, INTENT_EXTRA_MENU_FREE);
        // Deco and pick act on a single tap, so the counter strip and OK button are hidden.
        if ((selectMenu == INTENT_EXTRA_MENU_DECO) || (selectMenu == INTENT_EXTRA_MENU_PICK)){
        	layoutSelectRoot.setVisibility(View.GONE);
        	buttonOk.setVisibility(View.GONE);
        }

		Display disp = getWindowManager().getDefaultDisplay();
		// For example, a 720-pixel-wide display gives 180 x 180 thumbnails in the selection strip.
		thumbnailWidth = disp.getWidth() / 4;
		thumbnailHeight = thumbnailWidth;

		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (selectMenu == INTENT_EXTRA_MENU_FREE){
			// The free and frame limits must match the checks in the grid click and OK handlers.
			textSelectCount.setText(String.format("%d / %d", selectList.size(), Const.SELECT_IMAGE_FREE_MAX));
		}else if (selectMenu == INTENT_EXTRA_MENU_SELECT){
			textSelectCount.setText(String.format("%d / %d", selectList.size(), Const.SELECT_IMAGE_FRAME_MAX));
		}
		
		buttonOk.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				boolean blError = false;
				if (selectMenu == INTENT_EXTRA_MENU_FREE){
					if (selectList.size() < Const.SELECT_IMAGE_FREE_MIN){
						blError = true;
					}
				}else if (selectMenu == INTENT_EXTRA_MENU_SELECT){
					if (selectList.size() < Const.SELECT_IMAGE_FRAME_MIN){
						blError = true;
					}
				}
				if (blError){
					Util.dispToast(getApplicationContext(), getString(R.string.msg_error_select_image_more));
					return;
				}
				
				// Paths are collected in the order they were selected, since selectList grows in
				// tap order.
				ArrayList<String> imagesPath = new ArrayList<String>();
				for (DataImage data : selectList){
					imagesPath.add(data.getFilepath());
				}
				Intent intent;
				// OK is visible only in free and frame modes, so the else branch is reached in
				// free mode.
				if (selectMenu == INTENT_EXTRA_MENU_SELECT){
					intent = new Intent(BlendSelectImageActivity.this, BlendEditActivity.class);
				}else{
					intent = new Intent(BlendSelectImageActivity.this, BlendFreeEditActivity.class);
				}
				intent.putExtra("images_path", imagesPath.toArray(new String[0]));
				intent.putExtra(INTENT_EXTRA_MENU, selectMenu);
				BlendSelectImageActivity.this.startActivity(intent);
			}
		});
		
        //イメージのサムネイルをタッチで選択
        gridView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while the folder list is shown.
				if (!isImageSelect){
					return;
				}
				
				boolean blError = false;
				// Only free and frame modes have a cap; when the selection already holds the
				// maximum, the next tap is rejected with a toast.
				if (selectMenu == INTENT_EXTRA_MENU_FREE){
					if (selectList.size() >= Const.SELECT_IMAGE_FREE_MAX){
						blError = true;
					}
				}else if (selectMenu == INTENT_EXTRA_MENU_SELECT){
					if (selectList.size() >= Const.SELECT_IMAGE_FRAME_MAX){
						blError = true;
					}
				}
				if (blError){
					Util.dispToast(getApplicationContext(), getString(R.string.msg_error_select_image_over));
					return;
				}
				
				// The position indexes fileList, the list handed to fileAdapter at construction.
				DataImage data = fileList.get(position);
				if (data != null){
					if (selectMenu == INTENT_EXTRA_MENU_DECO){
						selectList.add(data);
						Intent intent = new Intent(BlendSelectImageActivity.this, PhotoEditActivity.class);
						intent.putExtra("temp_filepath", data.getFilepath());
						BlendSelectImageActivity.this.startActivity(intent);
					}else if (selectMenu == INTENT_EXTRA_MENU_PICK){
						selectList.add(data);
						Intent intent = new Intent(BlendSelectImageActivity.this, BlendEditActivity.class);
						intent.putExtra("images_path", data.getFilepath());
						setResult(RESULT_OK, intent);
						finish();
					}else{
						ContentResolver cr = getContentResolver();
						// Fetches the small media-store thumbnail by row id, then turns it by the
						// EXIF angle when that angle is positive.
						Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, data.getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
						int degrees = ExifUtil.getDegrees(data.getFilepath());
						if (degrees > 0){
							bitmap = Util.rotateBitmap(bitmap, degrees);
						}
				        try{
				            View selectView = mInflater.inflate(R.layout.selected_image_item, null);
				            // The tag keeps the file path so the remove listener can find the
				            // matching selectList entry.
				            selectView.setTag(data.getFilepath());
				            ImageView image = (ImageView)selectView.findViewById(R.id.imageItem);
				            image.setLayoutParams(new RelativeLayout.LayoutParams(thumbnailWidth, thumbnailHeight));
				            image.setPadding(5, 5, 5, 5);
				            image.setImageBitmap(bitmap);
				            
				            // Add remove listener.
				            selectView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									String path = (String)view.getTag();
									// Nothing prevents the same image being added twice; each tap
									// adds another entry and thumbnail, and a tap on a thumbnail
									// removes the first entry with that path.
									for (DataImage data : selectList){
										if (data.getFilepath().equals(path)){
											selectList.remove(data);
											layoutSelected.removeView(view);
											if (selectMenu == INTENT_EXTRA_MENU_FREE){
												textSelectCount.setText(String.format("%d / %d", selectList.size(), Const.SELECT_IMAGE_FREE_MAX));
											}else if (selectMenu == INTENT_EXTRA_MENU_SELECT){
												textSelectCount.setText(String.format("%d / %d", selectList.size(), Const.SELECT_IMAGE_FRAME_MAX));
											}
											// The break is required: continuing the for-each after
											// remove could make the iterator throw
											// ConcurrentModificationException.
											break;
										}
									}
								}
							});
				            
				            layoutSelected.addView(selectView);
				        }catch (Exception e) {
				        	e.printStackTrace();
				        }
				        // The entry is added after the thumbnail, so the counter below includes
				        // it.
				        selectList.add(data);
						if (selectMenu == INTENT_EXTRA_MENU_FREE){
							textSelectCount.setText(String.format("%d / %d", selectList.size(), Const.SELECT_IMAGE_FREE_MAX));
						}else if (selectMenu == INTENT_EXTRA_MENU_SELECT){
							textSelectCount.setText(String.format("%d / %d", selectList.size(), Const.SELECT_IMAGE_FRAME_MAX));
						}
					}
				}
			}
        });

        //イメージのサムネイルをスクロールするたびに表示
        //フリック中は表示しないようにAdapterにセット
        gridView.setOnScrollListener(new OnScrollListener(){
			public void onScroll(AbsListView paramAbsListView, int firstItem,
					int visibleItem, int totalItemCount) {
				// Active only after a fling has recorded a start position. When the first visible
				// item moves more than four screenfuls from it, the adapter is marked busy once.
				if (scrollFirstPos >= 0){
					if (!fileAdapter.getBusy()){
						// Example: fling started at 20 with 12 items visible gives upLimit 68 and
						// downLimit -28, clamped to 0; passing item 68 sets busy.
						long upLimit = scrollFirstPos + visibleItem * 4;
						if (firstItem > upLimit){
							fileAdapter.setBusy(true);
						}
						long downLimit = scrollFirstPos - visibleItem * 4;
						if (downLimit < 0){
							downLimit = 0;
						}
						if (firstItem < downLimit){
							fileAdapter.setBusy(true);
						}
					}
				}
			}

			public void onScrollStateChanged(AbsListView abslistview, int scrollState) {
				switch(scrollState) {
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					// Recording the start position here arms the distance check in onScroll.
					scrollFirstPos = abslistview.getFirstVisiblePosition();
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					// If the fling ended without crossing either limit, scrollFirstPos keeps its
					// value, so later scrolls are still checked against it.
					if (fileAdapter.getBusy()){
						scrollFirstPos = -1;
						// Clearing busy and calling updateStatus lets the adapter resume its
						// normal handling once scrolling stops.
						fileAdapter.setBusy(false);
						fileAdapter.updateStatus();
					}
					break;
				}
				
			}
        });
        //リストからグリッドへ切り替え
        listView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isImageSelect){
					isImageSelect = true;
					fileAdapter.clear();
					gridView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					// List position equals the fileArray index, because the parser adds a folder
					// to the adapter at the moment it creates that folder's list.
					for (DataImage data : fileArray.get(position)){
						fileAdapter.add(data);
					}
					gridView.setAdapter(fileAdapter);
				}
			}
        });
        
		//アダプターの作成とグリッドへの指定
		fileAdapter = new ImageFileAdapter(this, fileList);
		folderAdapter = new ImageFolderAdapter(this, folderList);
		gridView.setAdapter(fileAdapter);
		ImageParserTask task = new ImageParserTask(this, folderAdapter);
		task.execute();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the per-image data of both lists when the screen is destroyed.
		for (DataImage data : fileList){
			data.clear();
		}
		for (DataImage data : folderList){
			data.clear();
		}
	}

	//戻るボタン・クリアボタンの押下チェック
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isEnd = false;
		switch(event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CLEAR:
			if (isImageSelect){		//選択中ならフォルダ一覧へ戻る
				isImageSelect = false;
				gridView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				isEnd = true;
				break;
			}
			break;
		}
		// Returning true consumes the key so the activity stays open; any other key, or back
		// pressed on the folder list, gets default handling.
		return isEnd ? true : super.dispatchKeyEvent(event);
	}
	
	/**
	 * Scans the media store off the UI thread behind a progress dialog and fills the activity's
	 * dirTable and fileArray plus the given folder adapter. It then attaches that adapter to the
	 * list view.
	 */
	public class ImageParserTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		private Context context;
		private ImageFolderAdapter adapter;
		
		public ImageParserTask(Context context, ImageFolderAdapter adapter){
			this.context = context;
			this.adapter = adapter;
		}
		@Override
		protected void onPreExecute(){
			String msg = context.getString(R.string.msg_loading_image);
			dialog = new ProgressDialog(context);
			dialog.setMessage(msg);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The orientation column is stored on each DataImage; the grid click handler reads the
			// angle from EXIF instead.
			String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION,};
			// Newest DATE_TAKEN first, so each folder is represented by its newest image and
			// folders appear in order of their newest image.
			Cursor cursor = managedQuery(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					proj,
					null,
					null,
					MediaStore.Images.Media.DATE_TAKEN + " DESC");
			
			if (cursor != null){
				while(cursor.moveToNext()){
					String dirPath = "";
					String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					// "/sdcard/DCIM/a.jpg" splits into "", "sdcard", "DCIM", "a.jpg"; joining all
					// but the last piece gives "/sdcard/DCIM/".
					String[] splitedPath = filePath.split("/");
					for (int i = 0; i < splitedPath.length - 1; i++){
						dirPath += splitedPath[i] + "/";
					}
					
					Long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
					DataImage data = new DataImage(filePath);
					data.setId(id);
					
					int degrees = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
					data.setDegrees(degrees);

					int dirIndex;
					// A new directory takes the next index, the table size before the put, gets an
					// empty list and contributes this image as its folder entry.
					if (!dirTable.containsKey(dirPath)){
						dirIndex = dirTable.size();
						dirTable.put(dirPath, dirTable.size());
						fileArray.add(new ArrayList<DataImage>());
						adapter.add(data);
					}else{
						dirIndex = dirTable.get(dirPath);
					}
					
					fileArray.get(dirIndex).add(data);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The dialog is null only if onPreExecute did not run.
			if (dialog != null){
				dialog.dismiss();
			}
			listView.setAdapter(adapter);
			// An empty media store or no matching rows leaves the folder list empty, so the user
			// gets a toast.
			if (adapter.getCount() == 0){
				Util.dispToast(context, getString(R.string.msg_error_no_images));
			}
		}
	}
}
