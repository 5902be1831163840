/*
 * Launches the splash screen under Robolectric and checks two of its effects. The database must
 * exist with its seeded group rows. The main screen must start only once the main looper's clock
 * has moved on by 250 ms.
 */
package garnovio.android.fce.memorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import garnovio.android.fce.memorapp.db.DataBaseHelper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void launchCreatesTheDatabaseAndOpensTheMainScreenAfter250ms() {
		Application app = RuntimeEnvironment.getApplication();
		// setup drives the activity through create, start and resume before anything is checked.
		Robolectric.buildActivity(SplashActivity.class).setup();
		SQLiteDatabase db = new DataBaseHelper(app).getReadableDatabase();
		// Row 3 of GROUP_CATEGORY is expected to be the Phrasal Verbs group in txt format.
		Cursor c = db.rawQuery("SELECT DESCRIPTION, FORMAT FROM GROUP_CATEGORY WHERE rowid = 3", null);
		c.moveToFirst();
		assertEquals("Phrasal Verbs", c.getString(0));
		assertEquals("txt", c.getString(1));
		c.close();

		// Nothing has started yet because the switch to the main screen waits on the paused main
		// looper. Idling it for 250 ms runs the work that falls due within that time.
		assertNull(shadowOf(app).getNextStartedActivity());
		ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MemorappMainActivity.class.getName(), next.getComponent().getClassName());
	}
}
