// Stand-in for the Facebook SDK 3.x LoginButton: a plain sign-in stand-in, no network.
// A click signs in as the stand-in user at once (no login screen).
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session.openActiveSession(getContext());
			}
		});
	}
}
