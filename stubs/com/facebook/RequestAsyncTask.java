// Stand-in for the Facebook SDK 3.x RequestAsyncTask: a plain sign-in stand-in, no network.
package com.facebook;

public class RequestAsyncTask {

	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	public RequestAsyncTask execute() {
		for (Request request : requests) {
			request.executeAsync();
		}
		return this;
	}
}
