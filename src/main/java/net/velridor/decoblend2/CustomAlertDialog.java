package net.velridor.decoblend2;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialog whose content is a layout set with setView; the layout brings its own buttons.
 * Without a theme it uses the CustomAlertDialog style.
 */
public class CustomAlertDialog extends AlertDialog {

	public CustomAlertDialog(Context context) {
		super(context, R.style.CustomAlertDialog);
	}

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}
}
