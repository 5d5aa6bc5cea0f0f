// Stand-in for the Facebook SDK 3.x SessionState: a plain sign-in stand-in, no network.
package com.facebook;

public enum SessionState {
	CREATED,
	OPENED
}
