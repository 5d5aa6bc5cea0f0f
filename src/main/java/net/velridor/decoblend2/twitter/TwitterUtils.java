/*
 * Keeps process-wide Twitter login state in static fields and drives the OAuth flow for it. init
 * builds the shared client from the configured consumer credentials and loads the saved connected
 * flag. login fetches a request token and opens TwitterLoginActivity, and parseLoginResult later
 * trades that same token plus the returned verifier for an access token, which it saves with the
 * screen name and profile image URL. uploadPhotoBulk ignores the shared client and rebuilds one
 * from the saved token and secret.
 */
package net.velridor.decoblend2.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.InputStream;

import net.velridor.decoblend2.CConfig;
import net.velridor.decoblend2.Const;
import net.velridor.decoblend2.R;
import net.velridor.decoblend2.util.AppPref;
import net.velridor.decoblend2.util.Util;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterUtils {
	private static Activity mActivity;
	private static Twitter twitter = null;
	/**
	 * Set by login and read by parseLoginResult, so the two must run in that order in the same
	 * process; the token lives only in memory.
	 */
	private static RequestToken requestToken = null;

	/**
	 * Mirrors the saved connected preference: init loads it, and login failure, logout and
	 * parseLoginResult write both together.
	 */
	private static boolean connected = false;

	public static boolean isConnected() {
		return connected;
	}

	public static void init(Activity activity) {
		mActivity = activity;
		String consumerKey = CConfig.getTwitterConsumerKeyString(mActivity);
		String consumerSecret = CConfig.getTwitterConsumerSecretString(mActivity);
		ConfigurationBuilder confbuilder = new ConfigurationBuilder();
		Configuration conf = confbuilder.setOAuthConsumerKey(consumerKey).setOAuthConsumerSecret(consumerSecret).build();
		twitter = new TwitterFactory(conf).getInstance();

		AppPref pref = new AppPref(activity);
		connected = pref.read(AppPref.KEY_TWITTER_CONNECTED, false);
	}

	public static void login(Activity activity) {
		if (twitter == null) {
			init(activity);
		}
		// The login screen's result goes back to the activity that asked for it.
		mActivity = activity;
		// Drops any access token from an earlier session so the client starts a fresh
		// request-token exchange.
		twitter.setOAuthAccessToken(null);

		try {
			requestToken = twitter.getOAuthRequestToken("decoblend://oauth");
			Intent intent = new Intent(mActivity, TwitterLoginActivity.class);
			intent.putExtra("auth_url", requestToken.getAuthorizationURL());
			mActivity.startActivityForResult(intent, Const.REQUEST_CODE_TWITTER_LOGIN);
		} catch (TwitterException e) {
			e.printStackTrace();
			Util.dispToast(mActivity, mActivity.getString(R.string.msg_login_fail));
			new AppPref(mActivity).write(AppPref.KEY_TWITTER_CONNECTED, false);
			connected = false;
		}
	}

	public static void logout(Activity activity) {
		if (twitter == null) {
			init(activity);
		}
		// Uses mActivity, the last activity passed to init or login, not the argument, unless the
		// client was null and init just set it.
		AppPref pref = new AppPref(mActivity);
		pref.write(AppPref.KEY_TWITTER_TOKEN, "");
		pref.write(AppPref.KEY_TWITTER_SECRET, "");
		pref.write(AppPref.KEY_TWITTER_CONNECTED, false);
		connected = false;
		twitter.setOAuthAccessToken(null);
	}

	public static void parseLoginResult(Context context, Intent intent) {
		AppPref pref = new AppPref(context);
		try {
			String verifier = intent.getStringExtra("oauth_verifier");
			// Depends on the client and requestToken left by an earlier login. showUser is a
			// second network call; if it fails, control also lands in the catch, with nothing
			// saved.
			AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
			String screen_name = accessToken.getScreenName();
			User user = twitter.showUser(screen_name);
			String profile_url = user.getProfileImageURL().toString();

			pref.write(AppPref.KEY_TWITTER_TOKEN, accessToken.getToken());
			pref.write(AppPref.KEY_TWITTER_SECRET, accessToken.getTokenSecret());
			pref.write(AppPref.KEY_TWITTER_CONNECTED, true);
			pref.write(AppPref.KEY_TWITTER_NAME, screen_name);
			pref.write(AppPref.KEY_TWITTER_THUMBNAIL_URL, profile_url);

			connected = true;
			Util.dispToast(context, context.getString(R.string.msg_login_success));
		} catch (TwitterException e) {
			e.printStackTrace();

			Util.dispToast(context, context.getString(R.string.msg_login_fail));
			pref.write(AppPref.KEY_TWITTER_CONNECTED, false);
			connected = false;
		}
	}

	public static boolean uploadPhotoBulk(Context context, InputStream photo, String message) {
		boolean ret = false;
		AppPref pref = new AppPref(context);
		String token = pref.read(AppPref.KEY_TWITTER_TOKEN, "");
		String secret = pref.read(AppPref.KEY_TWITTER_SECRET, "");
		String consumerKey = CConfig.getTwitterConsumerKeyString(context);
		String consumerSecret = CConfig.getTwitterConsumerSecretString(context);
		ConfigurationBuilder confbuilder = new ConfigurationBuilder();
		Configuration conf = confbuilder.setOAuthConsumerKey(consumerKey).setOAuthConsumerSecret(consumerSecret).build();
		Twitter twitter = new TwitterFactory(conf).getInstance();
		AccessToken at = new AccessToken(token, secret);
		twitter.setOAuthAccessToken(at);

		StatusUpdate update = new StatusUpdate(message);
		update.media("", photo);

		// Only a TwitterException is caught and turned into false. The photo stream is not closed
		// here, so the caller keeps ownership of it.
		try {
			twitter.updateStatus(update);
			ret = true;
		} catch (TwitterException e) {
		}

		return ret;
	}

}
