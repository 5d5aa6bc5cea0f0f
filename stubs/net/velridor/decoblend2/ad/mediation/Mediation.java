// Stand-in for the ad mediation SDK's Mediation: a plain ad stand-in, no network.
// request() shows a labelled placeholder "AD" in the given layout; release() removes it.
package net.velridor.decoblend2.ad.mediation;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Mediation {

	private final Activity activity;
	private final LinearLayout layout;
	private TextView placeholder;

	public Mediation(Activity activity, LinearLayout layout, int appId, int unitId,
			String admobUnitId, String admobTestDevices) {
		this.activity = activity;
		this.layout = layout;
	}

	public void request() {
		release();
		placeholder = new TextView(activity);
		placeholder.setText("AD");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.BLACK);
		placeholder.setBackgroundColor(Color.LTGRAY);
		layout.addView(placeholder, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/** Safe to call again: only a shown placeholder is removed. */
	public void release() {
		if (placeholder != null) {
			layout.removeView(placeholder);
			placeholder = null;
		}
	}
}
