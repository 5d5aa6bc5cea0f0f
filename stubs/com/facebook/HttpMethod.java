// Stand-in for the Facebook SDK 3.x HttpMethod: a plain sign-in stand-in, no network.
package com.facebook;

public enum HttpMethod {
	GET,
	POST
}
