// Stand-in for the Facebook SDK 3.x Request: a plain sign-in stand-in, no network.
// An executed request logs what it was given and answers on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphUser;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static final String TAG = "Request";

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private GraphUserCallback userCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		Request request = new Request(session, "me", null, HttpMethod.GET, null);
		request.userCallback = callback;
		return request;
	}

	public void executeAsync() {
		// The SDK sends the request to the Graph API; this stub makes no network call and only
		// posts execute to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				execute();
			}
		});
	}

	private void execute() {
		StringBuilder given = new StringBuilder(httpMethod + " " + graphPath);
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			given.append(' ').append(key).append('=');
			given.append(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
		}
		Log.i(TAG, given.toString());

		boolean opened = session != null && session.isOpened();
		Response response = new Response(opened ? null : "session not opened");
		if (userCallback != null) {
			GraphUser user = null;
			if (opened) {
				user = new GraphUser() {
					@Override
					public String getId() {
						return Session.USER_ID;
					}

					@Override
					public String getName() {
						return Session.USER_NAME;
					}
				};
			}
			userCallback.onCompleted(user, response);
		} else if (callback != null) {
			callback.onCompleted(response);
		}
	}
}
