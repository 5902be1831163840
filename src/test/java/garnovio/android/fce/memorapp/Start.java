/*
 * Finds the launcher activity in the manifest, starts it, lets 250 ms of main-looper time pass,
 * then starts whichever screen it launched and prints that screen's class and marquee text. It
 * asserts nothing. A missing launcher, no started screen or a screen without the marquee view ends
 * in an exception instead.
 */
package garnovio.android.fce.memorapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import garnovio.android.fce.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric the way a launcher does and prints the screen it reaches.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Launcher activity: " + launch.getComponent().getClassName());
		// The class is loaded by name from the launch intent, so whatever launcher the manifest
		// declares is the one run, and it receives that intent.
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
		// This is null if no activity was started within the 250 ms, which makes the next line
		// throw.
		Intent next = shadowOf(app).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Marquee: " + ((TextView) screen.findViewById(R.id.tvmarquee)).getText());
	}
}
