/*
 * Shows a WebView browser page whose home URL is built from platform, app name and language, with
 * a drawer and dialogs for bookmarks stored in a local database. onCreate must set mUrl before the
 * drawer is filled, because the fixed "top" row carries that URL. The drawer lists three fixed
 * menu rows followed by the bookmarks in mList. Each successful add, edit or delete writes through
 * BookmarkDBAdapter, re-reads mList and rebuilds the adapter, so drawer and dialog positions keep
 * matching mList. The locale picks the ad path: an ad WebView for ja_JP, otherwise a Mediation
 * object released in pause, stop and destroy.
 */
package net.velridor.decoblend2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.velridor.decoblend2.ad.mediation.Mediation;
import net.velridor.decoblend2.ad.mediation.MediationWeb;
import net.velridor.decoblend2.bookmark.BookmarkDBAdapter;
import net.velridor.decoblend2.bookmark.BookmarkData;
import net.velridor.decoblend2.bookmark.BookmarkListAdapter;
import net.velridor.decoblend2.setting.WebUtils;
import net.velridor.decoblend2.CustomAlertDialog;
import net.velridor.decoblend2.util.SignatureManager;

/**
 * One onClick serves all eight toolbar image buttons; it tells them apart by comparing the clicked
 * view with each field.
 */
public class HotActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * Host used for the home URL when the fingerprint from SignatureManager starts with
     * TEST_PREFIX; otherwise DOMAIN_LIVE below is used.
     */
    private static final String DOMAIN_TEST = "test.app-server.example";
    private static final String DOMAIN_LIVE = "app-server.example";
    /**
     * PLATFORM and APP_NAME are sent as the platform and app query parameters of the home URL.
     */
    private static final String PLATFORM = "android";
    private static final String APP_NAME = "decoblend";
    /**
     * Compared with the start of SignatureManager.getFingerPrint(); a match switches the home URL
     * to DOMAIN_TEST.
     */
    private static final String TEST_PREFIX = "D8200";

	/**
	 * Checked only when adding. Editing and deleting ignore it.
	 */
	private static final int BOOKMARK_LIMIT = 30;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private BookmarkListAdapter mAdapter;
    /**
     * Bookmarks in database cursor order. After each change it is replaced by a fresh list rather
     * than modified. Drawer rows from index 3 and list-dialog items from index 0 map onto this
     * list.
     */
    private ArrayList<BookmarkData> mList = new ArrayList<BookmarkData>();
    /**
     * Shared by the add and edit dialogs. The dialog built most recently owns these fields, and
     * its button handler reads them.
     */
    private EditText mEditTextTitle;
    private EditText mEditTextUrl;
    
    private CustomAlertDialog mDialogAdd;
    private CustomAlertDialog mDialogEdit;
    
	private ImageView imageViewHome;
	private ImageView imageViewReturn;
	private ImageView imageViewBookmark;
	private ImageView imageViewBookmarkList; // ブックマークリスト
	private ImageView imageViewOpen; // メニュー開く
	private ImageView imageViewReload;
	private ImageView imageViewNext;
	private ImageView imageViewOther;
	
	/**
	 * Shown and hidden by imageViewOpen, and hidden again by the bookmark-list button; its
	 * visibility decides which background imageViewOpen shows.
	 */
	private LinearLayout linearLayoutSubMenu;
	
    private WebView mWebView;
    private WebView mWebViewFSMediation;
    /**
     * Home URL set in onCreate. It is loaded again by the drawer "top" row and after a rejected
     * link.
     */
    private String mUrl;
    /**
     * Set only in the ja_JP branch of onCreate, so it stays null elsewhere;
     * shouldOverrideUrlLoading checks for that.
     */
    private String mAdUrl;
    
    // 連動広告
    private Mediation mFSMediation;
    
    // DB
    static BookmarkDBAdapter dbAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Replaces the main-thread StrictMode policy with one that permits every operation, before
		// any other setup runs.
		StrictMode.ThreadPolicy policy =
		new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot);
		
		// ad
		LinearLayout adFSMediation = (LinearLayout) findViewById(R.id.adFSMediation);
		LinearLayout linearLayoutFSMediationWeb = (LinearLayout) findViewById(R.id.linearLayoutFSMediationWeb);
        
        linearLayoutSubMenu = (LinearLayout)findViewById(R.id.linearLayoutSubMenu);
		
        imageViewHome = (ImageView)findViewById(R.id.imageViewHome);
        imageViewReturn = (ImageView)findViewById(R.id.imageViewReturn);
        imageViewBookmark = (ImageView)findViewById(R.id.imageViewBookmark);
        imageViewBookmarkList = (ImageView)findViewById(R.id.imageViewBookmarkList);
        imageViewOpen = (ImageView)findViewById(R.id.imageViewOpen);
        imageViewReload = (ImageView)findViewById(R.id.imageViewReload);
        imageViewNext = (ImageView)findViewById(R.id.imageViewNext);
        imageViewOther = (ImageView)findViewById(R.id.imageViewOther);
        
        imageViewHome.setOnClickListener(this);
        imageViewReturn.setOnClickListener(this);
        imageViewBookmark.setOnClickListener(this);
        imageViewBookmarkList.setOnClickListener(this);
        imageViewOpen.setOnClickListener(this);
        imageViewReload.setOnClickListener(this);
        imageViewNext.setOnClickListener(this);
        imageViewOther.setOnClickListener(this);
		
       	// WebViewの設定
		String lang = "en";

		Locale locale = Locale.getDefault();
		// Only a locale equal to Locale.JAPAN (language ja, country JP) selects "ja"; any other
		// locale keeps "en". The same value later decides which ad path is used.
		if( locale.equals(Locale.JAPAN) ) {
			lang = "ja";
		}
		
		// Example: with a ja_JP locale this gives "?platform=android&app=decoblend&lang=ja".
		String param = "?platform=" + this.PLATFORM + "&app=" + this.APP_NAME + "&lang=" + lang;
		
		String targetUrlFirst = "http://";
		String targetDomain = this.DOMAIN_LIVE;
		String targetUrlLast = "/index/gw-hot" + param;
		
		// 自分の端末がデバッグ端末かチェック
		String fingerPrint ="";
        // Manager
        SignatureManager signatureManager = new SignatureManager(this);
        // 自分の端末のfingerprint値を取得
        fingerPrint = signatureManager.getFingerPrint();
        
		// Home画面URL
        if( fingerPrint.startsWith(TEST_PREFIX) ) {
        	targetDomain = DOMAIN_TEST;
        }

		mUrl = targetUrlFirst + targetDomain + targetUrlLast;

        mWebView = (WebView)findViewById(R.id.webView);
        
        // ユーザーエージェントを指定
        String strUserAgent = WebUtils.getUserAgent(this, mWebView.getSettings().getUserAgentString());
		// キャッシュしない
        mWebView.getSettings().setAppCacheEnabled(false);
		// JS設定
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The agent string comes from WebUtils, which is given the WebView's default agent as
        // input.
        mWebView.getSettings().setUserAgentString(strUserAgent);
        // 別ウィンドウ動作
        mWebView.getSettings().setSupportMultipleWindows(true);
        // Every link the page follows passes through MyWebViewClient, which accepts only http and
        // https.
        mWebView.setWebViewClient(new MyWebViewClient());
        // setSupportMultipleWindows(true) makes the WebView ask this client for a new window on
        // window.open or target=_blank, instead of loading in place.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
        	// window.open or target=”_blank”イベントのハンドリング
            public boolean onCreateWindow(WebView view, boolean isDialog,boolean isUserGesture, Message resultMsg) {
                // The new WebView is passed back through the transport and is not added to any
                // layout here. It reuses this same chrome client, so nested pop-ups take the same
                // path.
                final WebView newWebView = new WebView(view.getContext());
                WebSettings webSettings = newWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                newWebView.setWebChromeClient(this);
                newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                // sendToTarget hands the new WebView to the requesting page, and returning true
                // reports that a window was created.
                resultMsg.sendToTarget();
                return true;
            }
        });
        // Loading starts before the bookmarks are read. getDisplayMenu, called next, needs mUrl,
        // which is already set at this point.
        mWebView.loadUrl(mUrl);
        
        // DBからデータ引き出し ArrayListに格納
        mList = getBookmarkList();
        
        // 表示用 ArrayList
        ArrayList<BookmarkData> dispList = new ArrayList<BookmarkData>();
        // メニューラベル追加
        dispList.addAll(getDisplayMenu());
        // ブックマークリスト追加
        dispList.addAll(mList);
        
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // ListViewアダプター設定
        mAdapter = new BookmarkListAdapter(this, dispList);
        // dispList holds the three menu rows first, so DrawerItemClickListener can subtract 3 from
        // a row position to get an mList index.
        mDrawerList.setAdapter(mAdapter);
        // ListViewにOnClickのReciver設定
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		
        // 連動ad
        if( lang.equals("ja") ) {
	        // ja_JP branch: the ad WebView container is shown and the Mediation container is
	        // hidden.
	        linearLayoutFSMediationWeb.setVisibility(LinearLayout.VISIBLE);
	        adFSMediation.setVisibility(LinearLayout.GONE);
        
	        mWebViewFSMediation = (WebView)findViewById(R.id.webViewMediation);
	        mWebViewFSMediation.getSettings().setAppCacheEnabled(false);
	        // JS設定
	        mWebViewFSMediation.getSettings().setJavaScriptEnabled(true);
	        // 別ウィンドウ動作
	        mWebViewFSMediation.getSettings().setSupportMultipleWindows(true);
	        // Pop-up handling identical to the main WebView's chrome client.
	        mWebViewFSMediation.setWebChromeClient(new WebChromeClient() {
            @Override
        	// window.open or target=”_blank”イベントのハンドリング
            public boolean onCreateWindow(WebView view, boolean isDialog,boolean isUserGesture, Message resultMsg) {
                final WebView newWebView = new WebView(view.getContext());
                WebSettings webSettings = newWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                newWebView.setWebChromeClient(this);
                newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
	        });
	        // The app id and unit id come from integer resources. getUrl() yields the ad page,
	        // which is kept in mAdUrl so MyWebViewClient can reload it.
	        MediationWeb medWeb = new MediationWeb(
								        this,
										this.getResources().getInteger(R.integer.fsad_web_app_id),
										this.getResources().getInteger(R.integer.fsad_web_unit_id_internal));
	        	mAdUrl = medWeb.getUrl();
	        	mWebViewFSMediation.loadUrl(mAdUrl);
	        	
        } else {
	        linearLayoutFSMediationWeb.setVisibility(LinearLayout.GONE);
	        adFSMediation.setVisibility(LinearLayout.VISIBLE);
    		// Non-ja_JP branch: Mediation is given the container to fill, ids from integer
    		// resources, and the AdMob unit id and test-device strings. request() starts loading.
    		mFSMediation = new Mediation(
    	        												this,
    	        												adFSMediation,
							        						getResources().getInteger(R.integer.fsad_app_id),
							        						getResources().getInteger(R.integer.fsad_unit_id_hot),
							        						getString(R.string.admob_unit_id),
							        						getString(R.string.admob_test_devices));
    	        	mFSMediation.request();
        	
        }
        
	}
	
	/**
	 * Inner class, so it can reach mUrl, mAdUrl and the ad WebView of the enclosing activity.
	 */
	public class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlstring) {
            
            // URLチェック
            try {
                // new URL throws MalformedURLException for strings it cannot parse. Non-http(s)
                // schemes are turned into the same exception below, so both cases share one catch.
                URL url = new URL(urlstring);
                String protocol = url.getProtocol();

                // URLはhttp,httpsのみ対応
                if(!protocol.equals("http") && !protocol.equals("https")){
                    throw new MalformedURLException("protocol is not http or https");
                }
                
    			// Each accepted navigation also reloads the ad page, but only in the ja_JP branch,
    			// where both fields are set.
    			if (( mWebViewFSMediation != null ) && (mAdUrl != null)) {
    					mWebViewFSMediation.loadUrl(mAdUrl);
    			} 
                
            	// Returning false lets the WebView load the URL itself.
            	return false;
                
            } catch (MalformedURLException e) {
  	            // After the toast, control falls through: the home URL is loaded and true cancels
  	            // the rejected URL.
  	            Toast.makeText(HotActivity.this, getString(R.string.bookmark_msg_error_malformedurl), Toast.LENGTH_LONG).show();
            }
            // 初期画面（WebViewUrl）に戻る
            mWebView.loadUrl(mUrl);

            return true; // このURLは表示しない
		}
		
        // SSLエラー時はWebViewの既定の動作（読み込みを中止）
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
   	        // The superclass implementation cancels the load, so pages with certificate errors are
   	        // not shown.
   	        super.onReceivedSslError(view, handler, error);
         }
	}
	
	/**
	 * onPause, onStop and onDestroy each release mFSMediation when it exists. It is null in the
	 * ja_JP branch.
	 */
	public void onPause() {
		super.onPause();
        if( mFSMediation != null ) {
    		mFSMediation.release();
    	}
	}
	
	public void onStop() {
		super.onStop();
        if( mFSMediation != null ) {
    		mFSMediation.release();
    	}
	}
		
	public void onDestroy() {
		super.onDestroy();
		
        if( mFSMediation != null ) {
    		mFSMediation.release();
    	}
	}
		
    /**
     * Builds three fixed rows with id 0, in this order: list label, add, top. Only the top row
     * carries a URL (mUrl). The order must match the position checks in DrawerItemClickListener.
     */
    private ArrayList<BookmarkData> getDisplayMenu(){

        ArrayList<BookmarkData> list = new ArrayList<BookmarkData>();

        // ブックマークリストラベル
        BookmarkData lavelData = new BookmarkData(0,
                getString(R.string.bookmark_label_list),
                "",
                "",
                "");
        list.add( lavelData );      
        
        // ブックマーク追加ボタン
        BookmarkData addData = new BookmarkData(0,
                getString(R.string.bookmark_label_add),
                "",
                "",
                "");
        list.add( addData );      

        // ホームに戻るボタン        
        BookmarkData topData = new BookmarkData(0,
                getString(R.string.bookmark_label_top),
                mUrl,
                "",
                "");
        list.add( topData );      

        return list;
    }

    /**
     * DrawerMenu表示内容処理
     * ・ブックマークリスト
     */
    private ArrayList<BookmarkData> getBookmarkList(){

        // DB処理
        ArrayList<BookmarkData> list = new ArrayList<BookmarkData>();
        
        // Each call stores a new adapter in the static field. The add, edit and delete handlers
        // later reopen this same instance.
        dbAdapter = new BookmarkDBAdapter(this);
        dbAdapter.open();

        // The cursor is read completely, then stopManagingCursor and close run, so nothing from it
        // outlives this method.
        Cursor cursor = dbAdapter.getAllBookmark();

        startManagingCursor(cursor);

        // An empty table makes moveToFirst return false and leaves the list empty.
        if (cursor.moveToFirst()) {
            do {
                // Columns are looked up by name: id, title, url, submit_date and update_date.
                BookmarkData data = new BookmarkData(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("url")),
                        cursor.getString(cursor.getColumnIndex("submit_date")),
                        cursor.getString(cursor.getColumnIndex("update_date")));

                list.add(data);

                } while (cursor.moveToNext());
                
            }

        stopManagingCursor(cursor);
        cursor.close();
        dbAdapter.close();

        return list;
    }

    // リスナ：ListView
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		/**
		 * Positions 0, 1 and 2 are the rows from getDisplayMenu; higher positions are bookmarks,
		 * offset by 3.
		 */
		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
        	// bookmark list pos
        	// 0 = bookmark list, 1 = add bookmark, 2 = top, 3 - = bookmark pos
            if( position == 0 ) {
            	// ブックマークリスト表示
                mDrawerLayout.closeDrawers();
            	showDialogBookmarkList();
            	
            } else if( position == 1 ) {
            	// ブックマーク追加
                mDrawerLayout.closeDrawers();
                showDialogBookmarkAdd();
                
            } else if( position == 2 ) {
            	// トップに戻る
                mDrawerLayout.closeDrawers();
            	mWebView.loadUrl(mUrl);
            } else {
            	// Example: drawer position 5 maps to mList index 2, the third bookmark.
            	int bookmarkPos = position - 3;
            	// 0以下の場合
            	if( bookmarkPos < 0 ) {
            		bookmarkPos = 0;
            	}
                mDrawerLayout.closeDrawers();
            	// mList and the adapter are rebuilt together after every change, so this index
            	// matches the tapped row.
            	BookmarkData data = mList.get(bookmarkPos);
            	String url = data.getUrl();
            	mWebView.loadUrl(url);
            	
                
            }
        }
    }

	// リスナ：各種ボタン
	@Override
	public void onClick(View v) {
		// equals on views compares identity here, so each branch matches exactly one button field.
		if( v.equals(imageViewHome) ) {
			// homeボタン
            Intent intent = new Intent(HotActivity.this, MainActivity.class);
            // If MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the
            // activities above it, this one included.
            intent.putExtra("ie_prev_activity", 1 );   // 遷移元のActivityがHotActivityだということを知らせる
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity(intent);
		} else if( v.equals(imageViewOther) ) {
			// おまけボタン
            Intent intent = new Intent(HotActivity.this, MoreActivity.class);
            startActivity(intent);
		} else if( v.equals(imageViewOpen) ) {
			// メニューボタン
            if( mDrawerLayout.isDrawerOpen(Gravity.LEFT) ) {
                mDrawerLayout.closeDrawers();
                // ブックマーク開いている場合は閉じる
            }
			if( linearLayoutSubMenu.getVisibility() == View.GONE ) {
				linearLayoutSubMenu.setVisibility(View.VISIBLE);
				imageViewOpen.setBackgroundResource(R.layout.btn_web_close);
			} else {
				linearLayoutSubMenu.setVisibility(View.GONE);
				imageViewOpen.setBackgroundResource(R.layout.btn_web_open);
			}
		} else if( v.equals(imageViewBookmark) ) {
			// ブックマークボタン
            if( mDrawerLayout.isDrawerOpen(Gravity.LEFT) ) {
                mDrawerLayout.closeDrawers();
                
            } else {
                mDrawerLayout.openDrawer(Gravity.LEFT);
                
            }
		} else if( v.equals(imageViewBookmarkList) ) {
			// ブックマークリストボタン
            showDialogBookmarkList();
            // The list dialog is shown, the drawer is closed and the sub-menu is hidden, with its
            // button reset to the "open" background.
            mDrawerLayout.closeDrawers();
            // メニュー表示と排他
			if( linearLayoutSubMenu.getVisibility() == View.VISIBLE ) {
				linearLayoutSubMenu.setVisibility(View.GONE);
				imageViewOpen.setBackgroundResource(R.layout.btn_web_open);
			}
		} else if( v.equals(imageViewNext) ) {
            // Forward and back move only when history allows, so a tap at either end of the
            // history does nothing.
            if( mWebView.canGoForward() ) {
            	mWebView.goForward();
            }
		} else if( v.equals(imageViewReturn) ) {
            if( mWebView.canGoBack() ) {
            	mWebView.goBack();
            }
		} else if( v.equals(imageViewReload) ) {
        	mWebView.reload();
		}
		
	}

	// リスナ：ハードウェアキー
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;

			if( keyCode == KeyEvent.KEYCODE_BACK ) {
            	// Back never reaches super.onKeyDown; it opens MainActivity exactly as the home
            	// button does. Other keys get the default handling.
            	result = false;

                Intent intent = new Intent(HotActivity.this, MainActivity.class);
                intent.putExtra("ie_prev_activity", 1 );   // 遷移元のActivityがHotActivityだということを知らせる
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity(intent);
            	
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		
		return result;
	}
	
    /**
     * ブックマーク追加ダイアログ
     */
    private void showDialogBookmarkAdd() {

    	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_bookmark_add,(ViewGroup) findViewById(R.id.layout_root));
        
		// Dialogの作成
        mDialogAdd = new CustomAlertDialog(this); 
        // The custom view is set with zero padding on all four sides.
        mDialogAdd.setView(view, 0, 0, 0, 0);

        // 編集用テキスト
        mEditTextTitle = (EditText) view.findViewById(R.id.editTextTitle);
        mEditTextUrl = (EditText) view.findViewById(R.id.editTextUrl);

        // WebViewから読み取り入力する方法
        // Both are null before a page has loaded; the fields are then left empty.
        String title = mWebView.getTitle();
        String url = mWebView.getUrl();
        mEditTextTitle.setText(title);
        mEditTextUrl.setText(url);
        
        // DB登録設定
        Button buttonSubmit = (Button) view.findViewById(R.id.buttonSubmit);

        // Checks run in order: limit, then empty title, then URL format. Only the limit failure
        // dismisses the dialog; the other two leave it open for correction.
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // テキスト取り出し
                String title = mEditTextTitle.getText().toString();
                String url = mEditTextUrl.getText().toString();
                
                // 最大保有数超えた？？
            	if( mList.size() >= BOOKMARK_LIMIT ) {
            		mDialogAdd.dismiss();
		            Toast.makeText(HotActivity.this, getString(R.string.bookmark_msg_error_limit), Toast.LENGTH_LONG).show();
                }
                // title空文字
                else if( title.equals("") ) {
		            Toast.makeText(HotActivity.this, getString(R.string.bookmark_msg_error_title_empty), Toast.LENGTH_LONG).show();
                }
                // URL形式間違い
                else if( !URLUtil.isValidUrl(url) ) {
		            Toast.makeText(HotActivity.this, getString(R.string.bookmark_msg_error_url_format), Toast.LENGTH_LONG).show();
                }
                // すべて案件クリアしたら書き込み処理
                else {
                	
                	// データー作成
                    Date dateNow = new Date();
                    // A new record gets id 0, and both dates are set to the same
                    // Date.toLocaleString() value.
                    BookmarkData data = new BookmarkData(
                            0,
                            title, 
                            url,
                            dateNow.toLocaleString(),
                            dateNow.toLocaleString());

                    // DB書き込み
                    dbAdapter.open();
                    dbAdapter.addBookmark(data);
                    dbAdapter.close();

                    // 再度DBからデータ引き出し ArrayListに格納
                    mList = getBookmarkList();
                    
                    // 表示用 ArrayList
                    ArrayList<BookmarkData> dispList = new ArrayList<BookmarkData>();
                    // メニューラベル追加
                    dispList.addAll(getDisplayMenu());
                    // ブックマークリスト追加
                    dispList.addAll(mList);
                    
                    // ListViewアダプター設定
                    mAdapter = new BookmarkListAdapter(HotActivity.this, dispList);
                    // A new adapter is built from a fresh menu plus the re-read mList, keeping
                    // drawer positions aligned with mList.
                    mDrawerList.setAdapter(mAdapter);
                    
                    mDialogAdd.dismiss();
                    
		            Toast.makeText(HotActivity.this, getString(R.string.bookmark_msg_add_finish), Toast.LENGTH_LONG).show();

                }
                
            }
        });
        
        mDialogAdd.show();
    }
    
    /**
     * ブックマーク編集ダイアログ
     */
    private void showDialogBookmarkEdit(int pos) {
    	
    	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_bookmark_edit,(ViewGroup) findViewById(R.id.layout_root));
        
		// Dialogの作成
        mDialogEdit = new CustomAlertDialog(this); 
        mDialogEdit.setView(view, 0, 0, 0, 0);

        // データの呼び出し
        BookmarkData data = mList.get(pos);
        
        // 編集用テキスト
        mEditTextTitle = (EditText) view.findViewById(R.id.editTextTitle);
        mEditTextUrl = (EditText) view.findViewById(R.id.editTextUrl);

        // DBから読み取り入力する方法
        String title = data.getTitle();
        String url = data.getUrl();
        mEditTextTitle.setText(title);
        mEditTextUrl.setText(url);
        
        // 修正ボタン設定
        Button buttonEdit = (Button) view.findViewById(R.id.buttonEdit);
        // The edit and delete buttons each carry the record as a tag, so the handlers use its id
        // and submit date even after mList is replaced.
        buttonEdit.setTag(data);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            	BookmarkData oldData = (BookmarkData)v.getTag();
            	
                // テキスト取り出し
                String title = mEditTextTitle.getText().toString();
                String url = mEditTextUrl.getText().toString();
                
                // title空文字
                if( title.equals("") ) {
		            Toast.makeText(HotActivity.this, getString(R.string.bookmark_msg_error_title_empty), Toast.LENGTH_LONG).show();
                }
                // URL形式間違い                
                else if( !URLUtil.isValidUrl(url) ) {
		            Toast.makeText(HotActivity.this, getString(R.string.bookmark_msg_error_url_format), Toast.LENGTH_LONG).show();
                }
                // すべて案件クリアしたら書き込み処理
                else {
                	
                	// データー作成
                    Date dateNow = new Date();
                    // The id and original submit date are kept; only title, URL and update date
                    // change.
                    BookmarkData data = new BookmarkData(
                    		oldData.getId(),
                            title, 
                            url,
                            oldData.getSubmitDate(),
                            dateNow.toLocaleString());

                    BookmarkData.print(data);
                    
                    // DB書き込み
                    dbAdapter.open();
                    dbAdapter.editBookmark(data);
                    dbAdapter.close();

                    // 再度DBからデータ引き出し ArrayListに格納
                    mList = getBookmarkList();
                    
                    // 表示用 ArrayList
                    ArrayList<BookmarkData> dispList = new ArrayList<BookmarkData>();
                    // メニューラベル追加
                    dispList.addAll(getDisplayMenu());
                    // ブックマークリスト追加
                    dispList.addAll(mList);
                    
                    // ListViewアダプター設定
                    mAdapter = new BookmarkListAdapter(HotActivity.this, dispList);
                    mDrawerList.setAdapter(mAdapter);
                    
                    mDialogEdit.dismiss();
                    Toast.makeText(HotActivity.this, getString(R.string.bookmark_msg_edit_finish), Toast.LENGTH_LONG).show();
                }
                
            }
        });
        
        // 削除ボタン設定
        Button buttonDelete = (Button) view.findViewById(R.id.buttonDelete);
        buttonDelete.setTag(data);
        
        // Deletion runs at once by id, with no confirmation, and is followed by the same reload
        // and rebuild as add and edit.
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            	BookmarkData data = (BookmarkData)v.getTag();
            	
            	BookmarkData.print(data);
            	
            	// DB書き込み
                dbAdapter.open();
                dbAdapter.deleteBookmark( data.getId() );
                dbAdapter.close();

                // 再度DBからデータ引き出し ArrayListに格納
                mList = getBookmarkList();
                
                // 表示用 ArrayList
                ArrayList<BookmarkData> dispList = new ArrayList<BookmarkData>();
                // メニューラベル追加
                dispList.addAll(getDisplayMenu());
                // ブックマークリスト追加
                dispList.addAll(mList);
                
                // ListViewアダプター設定
                mAdapter = new BookmarkListAdapter(HotActivity.this, dispList);
                mDrawerList.setAdapter(mAdapter);
                
                mDialogEdit.dismiss();
                Toast.makeText(HotActivity.this, getString(R.string.bookmark_msg_delete_finish), Toast.LENGTH_LONG).show();
                
            }
        });
        
        
        mDialogEdit.show();
    }
    
    /**
     * ブックマークリスト表示ダイアログ
     */
    private void showDialogBookmarkList() {
    	
    	// Titles follow mList order, so an item index in the dialog is also an mList index. An
    	// empty mList gives a dialog with a title and no items.
    	int size = mList.size();
    	String[] titles = new String[ size ];
    	
    	for( int i = 0; i < size; i++ ) {
    		BookmarkData data = mList.get(i);
    		titles[i] = data.getTitle();
    	}
    	
    	final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle( getString(R.string.bookmark_dialog_list) );
    	
    	//アイテムを追加します
        dialog.setItems(titles, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int item) {
        		// クリックした後の処理
        		showDialogBookmarkEdit(item);
        	}
        });
        
        dialog.show();
    }
    
}
