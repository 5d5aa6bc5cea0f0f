package net.velridor.decoblend2;

import android.content.Context;

/**
 * Keys for the SNS services. The values are placeholders: put the keys issued for the app here.
 */
public class CConfig {

	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String MIXI_CONSUMER_KEY = "YOUR_MIXI_CONSUMER_KEY";

	public static String getTwitterConsumerKeyString(Context context) {
		return TWITTER_CONSUMER_KEY;
	}

	public static String getTwitterConsumerSecretString(Context context) {
		return TWITTER_CONSUMER_SECRET;
	}

	public static String getMixiConsumerKeyString(Context context) {
		return MIXI_CONSUMER_KEY;
	}
}
