// Stand-in for the Facebook SDK 3.x GraphUser: a plain sign-in stand-in, no network.
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getName();
}
