// Stand-in for the Facebook SDK 3.x Session: a plain sign-in stand-in, no network.
// The signed-in state is kept in SharedPreferences, so it survives a new session object.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	static final String USER_ID = "100000000000001";
	static final String USER_NAME = "Stand-in User";

	private static final String PREFS = "facebook_standin";
	private static Session activeSession;

	private final Context context;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state;

	private Session(Context context) {
		this.context = context.getApplicationContext();
		state = prefs().getBoolean("opened", false) ? SessionState.OPENED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/** The active session of this application, made (from the stored state) when there is none. */
	static Session activeFor(Context context) {
		if (activeSession == null || activeSession.context != context.getApplicationContext()) {
			activeSession = new Session(context);
		}
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	/** No login screen is started by this stand-in, so no result is ever its own. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Signs the active session in as the stand-in user and tells its callbacks (the login button). */
	public static void openActiveSession(Context context) {
		Session session = activeFor(context);
		if (session.isOpened()) {
			return;
		}
		session.state = SessionState.OPENED;
		session.prefs().edit().putBoolean("opened", true).commit();
		for (StatusCallback callback : new ArrayList<StatusCallback>(session.callbacks)) {
			callback.call(session, session.state, null);
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
