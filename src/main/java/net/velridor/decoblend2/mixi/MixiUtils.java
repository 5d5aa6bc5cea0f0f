/*
 * Wraps the mixi SDK container in static state shared across the app. init builds the container
 * from the consumer key and reads whether it is already authorized. login and logout run the SDK
 * flows and record the result in the connected flag and the AppPref keys. uploadPhotoBulk sends a
 * JPEG, then posts the message as a comment on the new photo, blocking on a latch until the
 * callbacks finish. getProfile stores the display name and thumbnail URL. uploadPhotoBulk and
 * getProfile use mContainer directly, so init, login or logout must run first.
 */
package net.velridor.decoblend2.mixi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import jp.oblato.android.sdk.CallbackListener;
import jp.oblato.android.sdk.Config;
import jp.oblato.android.sdk.ErrorInfo;
import jp.oblato.android.sdk.MixiContainer;
import jp.oblato.android.sdk.MixiContainerFactory;

import net.velridor.decoblend2.CConfig;
import net.velridor.decoblend2.R;
import net.velridor.decoblend2.util.AppPref;
import net.velridor.decoblend2.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MixiUtils {

	/**
	 * Passed to authorize and logout; the activity's onActivityResult forwards results through
	 * authorizeCallback so the SDK can match them to this request code.
	 */
	public final static int AUTH_REQUEST_CODE = 4831;

	// mixi sdkのコンテナ
	static MixiContainer mContainer;
	// プログレスダイアログ
	static ProgressDialog mProgressDialog;
	// Activity
	static Activity mActivity;

	/**
	 * Scopes requested when authorizing in login.
	 */
	static final String[] PERMISSIONS= {
		"w_photo",
		"r_profile"
	};

	/**
	 * Set by init from the container's authorization state and by every login and logout callback.
	 * close does not reset it.
	 */
	static boolean connected = false;

	public static boolean isConnected() {
		return connected;
	}

	/**
	 * 初期化
	 * @param activity
	 */
	public static void init( Activity activity ) {
		// Replaced on every init. The login and logout callbacks use mActivity, not their own
		// parameter, so toasts and preferences go through the most recently initialized activity.
		mActivity = activity;
		// mixi sdkコンテナーを生成する
		String key = CConfig.getMixiConsumerKeyString( mActivity );
		Config config = new Config();
		config.clientId = key;
		// コンテナのセレクター種別
		config.selector = 2;
		mContainer = MixiContainerFactory.getContainer(config);
		// 初期化
		mContainer.init( activity );

		// Lets an already authorized session count as connected without running login.
		connected = mContainer.isAuthorized();
	}

	/**
	 * 終了処理
	 */
	public static void close() {
		if( mContainer != null ) {
			// Closes with the last activity given to init, and leaves mContainer set.
			mContainer.close( mActivity );
		}
	}

	/**
	 * コールバック
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void authorizeCallback( int requestCode, int resultCode, Intent data ) {
		if( mContainer != null ) {
			mContainer.authorizeCallback( requestCode, resultCode, data );
		}
	}

	/**
	 * mixiにログイン
	 * @param activity
	 */
	public static void login( final Activity activity ) {
		// Re-initializes only when there is no container, for example after onFatal has discarded
		// it. Otherwise the existing container and its stored mActivity are reused, whatever
		// activity is passed.
		if( mContainer == null ) {
			init( activity );
		}
		mContainer.authorize(
			mActivity,
			PERMISSIONS,
			AUTH_REQUEST_CODE,
			new CallbackListener() {
				@Override
				public void onComplete(Bundle values) {
					// プロフィールを取得
					getProfile();
					connected = true;
					// mixiの接続情報をセット
					AppPref ap = new AppPref(mActivity);
					// The "mixi_connected" preference mirrors the flag. logout's callbacks clear
					// the same key along with the stored profile.
					ap.write( "mixi_connected", connected);
					Util.dispToast( mActivity, mActivity.getString(R.string.msg_login_success));
				}

				@Override
				public void onError(ErrorInfo e) {
					// フラグOFF
					connected = false;
					// 接続状態を保存
					AppPref ap = new AppPref(mActivity);
					ap.write( "mixi_connected", connected);
					Util.dispToast( mActivity, mActivity.getString(R.string.msg_login_fail));
				}

				@Override
				public void onCancel() {
					connected = false;
					// 接続状態を保存
					AppPref ap = new AppPref(mActivity);
					ap.write( "mixi_connected", connected);
					Util.dispToast( mActivity, mActivity.getString(R.string.msg_login_fail));
				}

				@Override
				public void onFatal(ErrorInfo e) {
					connected = false;
					// 接続状態を保存
					AppPref ap = new AppPref(mActivity);
					ap.write( "mixi_connected", connected);
					// The fatal message text decides whether to stay silent. The container is
					// closed and set to null, so the next login or logout calls init again.
					if( e.getMessage().equals("official application not found") == true ) {
						// 通知を出さずにコンテナを破棄する
						mContainer.close(mActivity);
						mContainer = null;
					} else {
						Util.dispToast( mActivity, mActivity.getString(R.string.msg_login_fail));
					}
				}
			}
		);
	}

	/**
	 * mixiにログアウト
	 * @param activity
	 */
	public static void logout( final Activity activity ) {
		if( mContainer == null ) {
			init( activity );
		}
		mContainer.logout(
			mActivity,
			AUTH_REQUEST_CODE,
			new CallbackListener() {
				@Override
				public void onComplete(Bundle values) {
					// フラグOFF
					connected = false;
					// 接続状態とプロフィールを消去
					AppPref ap = new AppPref(mActivity);
					ap.write( "mixi_connected", connected);
					ap.write( "mixi_name", "" );
					ap.write( "mixi_thumbnail", "" );
					Util.dispToast( mActivity, mActivity.getString(R.string.msg_logout_success));
				}

				// Cancelling a logout leaves the flag and preferences as they were.
				@Override
				public void onCancel() {

				}

				// Error and fatal results are handled the same as success: local state is cleared
				// and the success toast is shown.
				@Override
				public void onError(ErrorInfo e) {
					// フラグOFF
					connected = false;
					// 接続状態とプロフィールを消去
					AppPref ap = new AppPref(mActivity);
					ap.write( "mixi_connected", connected);
					ap.write( "mixi_name", "" );
					ap.write( "mixi_thumbnail", "" );
					Util.dispToast( mActivity, mActivity.getString(R.string.msg_logout_success));
				}

				@Override
				public void onFatal(ErrorInfo e) {
					// フラグOFF
					connected = false;
					// 接続状態とプロフィールを消去
					AppPref ap = new AppPref(mActivity);
					ap.write( "mixi_connected", connected);
					ap.write( "mixi_name", "" );
					ap.write( "mixi_thumbnail", "" );
					Util.dispToast( mActivity, mActivity.getString(R.string.msg_logout_success));
				}
		});
	}

	static boolean isUpload = false;
	/**
	 * The callbacks write this result slot before counting down; uploadPhotoBulk returns it.
	 */
	static boolean ret = true;
	static String message = "";

	/**
	 * 画像のアップロードを行う
	 * @param context
	 * @param is
	 * @param message_in
	 * @return
	 */
	public static boolean uploadPhotoBulk( final Context context, final InputStream is, final String message_in ) {
		// Stored statically so the nested comment callback can read it as MixiUtils.message.
		message = message_in;
		// 結果のコールバックを待つ（メインスレッドで届くため、バックグラウンドから呼ぶこと）
		final CountDownLatch latch = new CountDownLatch(1);
		try {
			// Two steps, photo first and then comment. Every path counts the latch down exactly
			// once: any non-success of the first send, a JSONException, or any callback of the
			// second send.
			mContainer.send(
					"/photo/mediaItems/@me/@self/@default",
					"image/jpeg",
					is,
					is.available(),
					new CallbackListener() {
						@Override
						public void onFatal(ErrorInfo e) {
							ret = false;
							latch.countDown();
						}

						@Override
						public void onError(ErrorInfo e) {
							ret = false;
							latch.countDown();
						}

						@Override
						public void onCancel() {
							ret = false;
							latch.countDown();
						}

						@Override
						public void onComplete(Bundle values) {
							// レスポンスから写真IDを取り出し、コメントを投稿する
							String[] rets = values.getString("response").replace("\"", "").replace("{", "").replace("}", "").split(":");
							final String photoId = rets[1];
							JSONObject json = new JSONObject();
							try {
								json.put("text", MixiUtils.message);
								// The comment is attached to the photo just uploaded by appending
								// its id to the path.
								String endPointPath = "/photo/comments/mediaItems/@me/@self/@default/" + photoId;
								mContainer.send(endPointPath, json, new CallbackListener() {
									@Override
									public void onFatal(ErrorInfo e) {
										ret = false;
										latch.countDown();
									}
									@Override
									public void onError(ErrorInfo e) {
										ret = false;
										latch.countDown();
									}
									@Override
									public void onCancel() {
										ret = false;
										latch.countDown();
									}
									@Override
									public void onComplete(Bundle values) {
										ret = true;
										latch.countDown();
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
								ret = false;
								latch.countDown();
							}
						}
			});
			// If the wait is interrupted, ret becomes false and the method returns without waiting
			// for the callbacks.
			latch.await();
		} catch (InterruptedException e) {
			ret = false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret = false;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}

		// Returns ret as the last callback left it, or false when the photo could not be sent.
		return ret;
	}

	/**
	 * プロフィール情報を取得
	 */
	public static void getProfile() {
		// Failures are ignored, so a failed request leaves the stored profile untouched.
		String endPointPath = "/people/@me/@self";

		mContainer.send(
				endPointPath,
				new CallbackListener() {

					@Override
					public void onFatal(ErrorInfo e) {
					}

					@Override
					public void onError(ErrorInfo e) {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onComplete(Bundle values) {
						String response = values.getString("response");
						// parseしてdisplayNameとthumbnailUrlを取得
						ArrayList<DataMixi> mixi = parsePeople( response );
						// parsePeople returns an empty list when the JSON cannot be parsed, so
						// nothing is written then.
						if( mixi.size() > 0 ) {
							DataMixi dm = mixi.get(0);
							// mixi
							AppPref ap = new AppPref(mActivity);
							ap.write("mixi_name", dm.getDisplayName() );
							ap.write("mixi_thumbnail", dm.getThumbnailUrl() );
						}
					}

		});
	}

	/**
	 * JSON情報からmixi情報をパース
	 * @param response
	 * @return ArrayList<DataMixi>
	 */
	private static ArrayList<DataMixi> parsePeople( String response ) {
		// Holds at most one entry, the single "entry" object of the response.
		ArrayList<DataMixi> mixi = new ArrayList<DataMixi>();
		try {
			JSONObject all = new JSONObject( response );
			// A missing "entry" object throws JSONException, which leaves the list empty.
			JSONObject entry = all.getJSONObject("entry");
			String thumbnailUrl = Util.getJsonString(entry, "thumbnailUrl");
			String id = Util.getJsonString(entry, "id");
			String profileUrl = Util.getJsonString(entry, "profileUrl");
			String displayName = Util.getJsonString(entry, "displayName");
			// ArrayListにDataMixiオブジェクトとして追加
			DataMixi data = new DataMixi( thumbnailUrl, id, profileUrl, displayName );
			mixi.add(data);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mixi;
	}

	/**
	 * Holds the four profile fields. getProfile reads only displayName and thumbnailUrl.
	 */
	static class DataMixi {
		private String thumbnailUrl;
		private String id;
		private String profileUrl;
		private String displayName;

		public DataMixi() {

		}
		public DataMixi(String thumbnailUrl, String id, String profileUrl,
				String displayName) {
			setThumbnailUrl(thumbnailUrl);
			setId(id);
			setProfileUrl(profileUrl);
			setDisplayName(displayName);
		}

		public void setThumbnailUrl(String thumbnailUrl) {
			this.thumbnailUrl = thumbnailUrl;
		}
		public String getThumbnailUrl() {
			return this.thumbnailUrl;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getId() {
			return this.id;
		}
		public void setProfileUrl(String profileUrl) {
			this.profileUrl = profileUrl;
		}
		public String getProfileUrl() {
			return this.profileUrl;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		public String getDisplayName() {
			return this.displayName;
		}

	}
}
