// Stand-in for the ad mediation SDK's MediationWeb: a plain ad stand-in, no network.
package net.velridor.decoblend2.ad.mediation;

import android.content.Context;

public class MediationWeb {

	public MediationWeb(Context context, int appId, int unitId) {
	}

	/** The ad page: a blank one. */
	public String getUrl() {
		return "about:blank";
	}
}
