package net.velridor.decoblend2;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import twitterstub.TwitterServer;

/**
 * Starts the app as a launcher would (the manifest's MAIN/LAUNCHER activity) and writes a screenshot
 * of its window to target/start.png. Run: mvn -B test -Dtest=StartRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port")
public class StartRunner {

	@Test
	public void start() throws Exception {
		Context context = Device.setUp();
		// Twitter's server stand-in (stubs/twitterstub), which twitter4j is pointed at by its system properties
		TwitterServer.start(0).point();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("no launcher activity in the manifest", launch);
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		Device.idle();
		File shot = Device.screenshot(activity.getWindow().getDecorView(), "start");
		System.out.println("started " + activity.getLocalClassName() + ", screenshot " + shot.getAbsolutePath());
	}
}
