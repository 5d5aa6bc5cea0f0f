// Stand-in for the Facebook SDK 3.x ProfilePictureView: a plain sign-in stand-in, no network.
// Shows a plain blue square for a user and nothing without one.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProfilePictureView extends ImageView {

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProfileId(String profileId) {
		setImageDrawable(profileId == null ? null : new ColorDrawable(Color.rgb(59, 89, 152)));
	}
}
