/*
 * Drives the Hot screen, a WebView page with a sub menu, a bookmark drawer and dialogs, starting
 * from the top screen's Hot button each time through openHot. click presses a view, then advances
 * the main looper in 16 ms steps while drawing the window, so the drawer has finished moving
 * before the test reads its state. fill types into the latest dialog and returns the toast it left
 * behind. Bookmarks are checked both through the drawer's adapter and by reading the bookmark
 * table directly with stored, and they survive a second openHot within a test. The page address
 * also follows the locale and the signing certificate that Device.setUp installs.
 */
package net.velridor.decoblend2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.velridor.decoblend2.ad.mediation.MediationWeb;
import net.velridor.decoblend2.bookmark.BookmarkDBAdapter;
import net.velridor.decoblend2.bookmark.BookmarkData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port")
public class HotActivityTest {

	/**
	 * The page openHot should load with the default English locale and Device's certificate; later
	 * checks swap lang=en for lang=ja.
	 */
	private static final String HOT_EN = "http://app-server.example/index/gw-hot?platform=android&app=decoblend&lang=en";

	private Context context;
	/**
	 * These fields are reassigned on each openHot, so after a second call they refer to the newly
	 * built screen.
	 */
	private HotActivity hot;
	private WebView web;
	private ListView drawer;

	@Before
	public void setUp() {
		context = Device.setUp();
	}

	/** The top screen's Hot button, then the Hot screen it starts. */
	private void openHot() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageViewHot).performClick();
		// Built from the intent MainActivity started; the idle lets work posted during start-up
		// run before any checks.
		hot = Robolectric.buildActivity(HotActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Device.idle();
		web = (WebView) hot.findViewById(R.id.webView);
		drawer = (ListView) hot.findViewById(R.id.left_drawer);
	}

	private Intent click(int id) {
		hot.findViewById(id).performClick();
		// the display's frames: the drawer slides as it is drawn
		View window = hot.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		// 30 frames of 16 ms give 480 ms of looper time; a click that starts no activity makes
		// this return null.
		for (int frame = 0; frame < 30; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			window.draw(canvas);
		}
		return shadowOf(hot).getNextStartedActivity();
	}

	private List<String> drawerRows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// Every row is a BookmarkData, the three fixed rows (list, add, top) included, with
			// those labels as titles.
			rows.add(((BookmarkData) drawer.getAdapter().getItem(i)).getTitle());
		}
		return rows;
	}

	private void tapDrawerRow(int position) {
		// Passes no row view, so a row can be tapped without being laid out; the position also
		// serves as the id.
		drawer.performItemClick(null, position, position);
		Device.idle();
	}

	/** Fills the dialog shown last and presses the given button; returns the toast shown. */
	private String fill(String title, String url, int button) {
		// A dialog must already be showing, and both fields are overwritten, replacing any
		// prefill.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextTitle)).setText(title);
		((EditText) dialog.findViewById(R.id.editTextUrl)).setText(url);
		dialog.findViewById(button).performClick();
		Device.idle();
		// The latest toast of the whole test, so a press that shows none returns an earlier
		// message.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The bookmark rows as the database holds them, newest first. */
	private List<String> stored() {
		List<String> rows = new ArrayList<String>();
		// Read from the database file rather than through BookmarkDBAdapter, so the check covers
		// what actually reached the table.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("decoblend_bookmark.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT title, url FROM bookmark ORDER BY id DESC", null);
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(0) + " " + cursor.getString(1));
		}
		cursor.close();
		db.close();
		return rows;
	}

	@Test
	public void bookmarksAreAddedEditedAndDeleted() throws Exception {
		openHot();
		assertEquals(HOT_EN, shadowOf(web).getLastLoadedUrl());
		// The three fixed rows and no bookmarks yet.
		assertEquals(3, drawerRows().size());

		// drawer: Add, prefilled with the page's title and URL
		click(R.id.imageViewOpen);
		click(R.id.imageViewBookmark);
		// Row 1 is Add, which opens the add dialog.
		tapDrawerRow(1);
		Dialog add = ShadowDialog.getLatestDialog();
		assertEquals(HOT_EN, ((EditText) add.findViewById(R.id.editTextUrl)).getText().toString());
		assertEquals(context.getString(R.string.bookmark_msg_add_finish), fill("Cats", "http://cats.example/", R.id.buttonSubmit));
		assertFalse(add.isShowing());
		// Dogs is added after Cats, so it is newer.
		tapDrawerRow(1);
		fill("Dogs", "https://dogs.example/", R.id.buttonSubmit);
		click(R.id.imageViewBookmark);
		Device.screenshot(hot.getWindow().getDecorView(), "hot");

		// newest first, after list, add and top
		assertEquals("[" + context.getString(R.string.bookmark_label_list) + ", " + context.getString(R.string.bookmark_label_add)
				+ ", " + context.getString(R.string.bookmark_label_top) + ", Dogs, Cats]", drawerRows().toString());
		// Row 4 is Cats: the three fixed rows come first, then Dogs as the newest.
		tapDrawerRow(4);
		assertEquals("http://cats.example/", shadowOf(web).getLastLoadedUrl());

		// list -> edit
		click(R.id.imageViewBookmarkList);
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Dogs", shadowOf(list).getItems()[0].toString());
		// Item 1 is Cats, the second newest; it opens the edit dialog with Cats filled in.
		shadowOf(list).clickOnItem(1);
		assertEquals("Cats", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextTitle)).getText().toString());
		assertEquals(context.getString(R.string.bookmark_msg_edit_finish), fill("Kittens", "http://kittens.example/", R.id.buttonEdit));
		// The edit changes the row in place: still two rows, with Kittens keeping Cats' place
		// behind Dogs in id order.
		assertEquals("[Dogs https://dogs.example/, Kittens http://kittens.example/]", stored().toString());

		// list -> delete
		click(R.id.imageViewBookmarkList);
		// Item 0 is Dogs, which is then removed with the dialog's delete button.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonDelete).performClick();
		assertEquals(context.getString(R.string.bookmark_msg_delete_finish), ShadowToast.getTextOfLatestToast());
		assertEquals("[Kittens http://kittens.example/]", stored().toString());

		// kept for the next visit
		openHot();
		// Index 3, the first row after the fixed ones, reloaded from the database.
		assertEquals("Kittens", drawerRows().get(3));
	}

	/** The device's WebView while its first page is still loading: no title or address yet. */
	@Implements(WebView.class)
	public static class LoadingWebView extends ShadowWebView {
		@Implementation
		protected String getTitle() {
			// A null title and URL make the add dialog open with empty fields, which the test then
			// checks.
			return null;
		}

		@Implementation
		protected String getUrl() {
			return null;
		}
	}

	@Test
	@Config(shadows = LoadingWebView.class)
	public void addDialogRefusesEmptyTitleBadUrlAndMoreThanThirty() {
		openHot();
		tapDrawerRow(1);
		assertEquals("", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextTitle)).getText().toString());
		assertEquals(context.getString(R.string.bookmark_msg_error_title_empty), fill("", "http://cats.example/", R.id.buttonSubmit));
		assertEquals(context.getString(R.string.bookmark_msg_error_url_format), fill("Cats", "cats.example", R.id.buttonSubmit));
		// Both refusals leave the dialog open and store nothing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, stored().size());

		// Thirty rows are written through the adapter, so the screen opened next starts at the
		// limit.
		BookmarkDBAdapter db = new BookmarkDBAdapter(context).open();
		for (int i = 0; i < 30; i++) {
			db.addBookmark(new BookmarkData(0, "Page " + i, "http://page" + i + ".example/", "d", "d"));
		}
		db.close();
		openHot();
		tapDrawerRow(1);
		assertEquals(context.getString(R.string.bookmark_msg_error_limit), fill("Cats", "http://cats.example/", R.id.buttonSubmit));
		// At the limit the dialog closes with the message and the count stays at 30.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(30, stored().size());
	}

	private int openButtonColor() {
		// getCurrent picks the state drawable in use, and its solid colour shows whether the sub
		// menu is open.
		GradientDrawable current = (GradientDrawable) hot.findViewById(R.id.imageViewOpen).getBackground().getCurrent();
		return current.getColor().getDefaultColor();
	}

	@Test
	public void buttonsAndLinks() {
		openHot();
		View subMenu = hot.findViewById(R.id.linearLayoutSubMenu);
		DrawerLayout drawerLayout = (DrawerLayout) hot.findViewById(R.id.drawer_layout);
		int closedColor = openButtonColor();
		click(R.id.imageViewOpen);
		assertEquals(View.VISIBLE, subMenu.getVisibility());
		assertEquals(0xFFB04040, openButtonColor());
		click(R.id.imageViewOpen);
		assertEquals(View.GONE, subMenu.getVisibility());
		assertEquals(closedColor, openButtonColor());

		click(R.id.imageViewOpen);
		click(R.id.imageViewBookmark);
		assertTrue(drawerLayout.isDrawerOpen(Gravity.LEFT));
		click(R.id.imageViewBookmark);
		assertFalse(drawerLayout.isDrawerOpen(Gravity.LEFT));
		// Opening the list also closes the sub menu and puts back the closed colour.
		click(R.id.imageViewBookmarkList);
		assertEquals(context.getString(R.string.bookmark_dialog_list), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		assertEquals(View.GONE, subMenu.getVisibility());
		assertEquals(closedColor, openButtonColor());

		// page history
		shadowOf(web).pushEntryToHistory("http://one.example/");
		// Two history entries with the second one current, so Next has nowhere to go yet.
		shadowOf(web).pushEntryToHistory("http://two.example/");
		click(R.id.imageViewNext);
		// At the newest entry, Next makes no goForward call.
		assertEquals(0, shadowOf(web).getGoForwardInvocations());
		click(R.id.imageViewReturn);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		click(R.id.imageViewNext);
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		click(R.id.imageViewReload);
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// links: http(s) pages open in place; any other goes back to the Hot page with a message
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://cats.example/"));
		// True means the app handles the link itself: it shows a toast and loads the Hot page
		// again.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=cats"));
		assertEquals(context.getString(R.string.bookmark_msg_error_malformedurl), ShadowToast.getTextOfLatestToast());
		assertEquals(HOT_EN, shadowOf(web).getLastLoadedUrl());
		// Row 2 is top, which also loads the Hot page.
		tapDrawerRow(2);
		assertEquals(HOT_EN, shadowOf(web).getLastLoadedUrl());

		// Other; Home and the Back key go to the top
		assertEquals(MoreActivity.class.getName(), click(R.id.imageViewOther).getComponent().getClassName());
		Intent home = click(R.id.imageViewHome);
		// The Back key's intent is taken from the queue just after Home's, inside the loop below.
		hot.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (Intent top : new Intent[] { home, shadowOf(hot).getNextStartedActivity() }) {
			assertEquals(MainActivity.class.getName(), top.getComponent().getClassName());
			// Home and Back both give the top screen the same extra value.
			assertEquals(1, top.getIntExtra("ie_prev_activity", 0));
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, top.getFlags());
		}
	}

	@Test
	public void pageAndAdFollowTheLocaleAndTheCertificate() {
		openHot();
		LinearLayout ad = (LinearLayout) hot.findViewById(R.id.adFSMediation);
		// With the English locale, the ad container holds one child and the web mediation layout
		// stays hidden.
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(1, ad.getChildCount());
		assertEquals(View.GONE, hot.findViewById(R.id.linearLayoutFSMediationWeb).getVisibility());

		// The new qualifiers apply to screens built afterwards, so this openHot gets Japanese
		// resources.
		RuntimeEnvironment.setQualifiers("ja-rJP");
		openHot();
		assertEquals(HOT_EN.replace("lang=en", "lang=ja"), shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, hot.findViewById(R.id.adFSMediation).getVisibility());
		assertEquals(View.VISIBLE, hot.findViewById(R.id.linearLayoutFSMediationWeb).getVisibility());
		WebView adWeb = (WebView) hot.findViewById(R.id.webViewMediation);
		// Compared with the address a MediationWeb built here reports.
		assertEquals(new MediationWeb(context, 0, 0).getUrl(), shadowOf(adWeb).getLastLoadedUrl());

		// a certificate whose SHA-256 fingerprint starts with D8200 gets the test server
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.signatures = new Signature[] { new Signature("3082000a8068") };
		// The package info is read again by this new screen, so the signatures replaced just above
		// change the page's host.
		openHot();
		assertEquals("http://test.app-server.example/index/gw-hot?platform=android&app=decoblend&lang=ja",
				shadowOf(web).getLastLoadedUrl());
	}
}
