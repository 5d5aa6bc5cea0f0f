// Stand-in for the GCM client library's GCMRegistrar: a plain push stand-in, no network.
// The registration id is kept in SharedPreferences; register and unregister hand the id to the
// app's GCMIntentService (package name + ".GCMIntentService").
package com.google.android.gcm;

import java.util.UUID;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFS = "gcm_standin";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device this stand-in runs on can take push messages. */
	public static void checkDevice(Context context) {
	}

	/** Throws when the manifest does not declare the app's GCMIntentService. */
	public static void checkManifest(Context context) {
		try {
			context.getPackageManager().getServiceInfo(serviceName(context), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("service not declared: " + serviceName(context).getClassName());
		}
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	/** Keeps (or makes) a registration id and hands it to the service's onRegistered. */
	public static void register(Context context, String... senderIds) {
		String regId = getRegistrationId(context);
		if (regId.length() == 0) {
			regId = "standin-" + UUID.randomUUID();
			prefs(context).edit().putString(KEY_REG_ID, regId).commit();
		}
		context.startService(new Intent(ACTION_REGISTRATION).setComponent(serviceName(context))
				.putExtra(EXTRA_REGISTRATION_ID, regId));
	}

	/** Forgets the registration id and hands the old one to the service's onUnregistered. */
	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		if (regId.length() == 0) {
			return;
		}
		prefs(context).edit().remove(KEY_REG_ID).commit();
		context.startService(new Intent(ACTION_REGISTRATION).setComponent(serviceName(context))
				.putExtra(EXTRA_UNREGISTERED, regId));
	}

	private static ComponentName serviceName(Context context) {
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
