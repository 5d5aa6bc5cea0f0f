// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: a plain sign-in stand-in, no network.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/** Makes the active session and passes its changes to the callback while the activity lives. */
	public void onCreate(Bundle savedInstanceState) {
		final Session session = Session.activeFor(activity);
		session.addCallback(new Session.StatusCallback() {
			@Override
			public void call(Session s, SessionState state, Exception exception) {
				if (activity.isDestroyed()) {
					session.removeCallback(this);
				} else if (callback != null) {
					callback.call(s, state, exception);
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
}
