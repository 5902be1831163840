/*
 * Schedules or cancels the repeating alarm that broadcasts to MemoNoteReceiver, according to the
 * shared preferences "modetimer" and "listtimer". The PendingIntent is built the same way on both
 * paths.
 */
package garnovio.android.fce.memorapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

public class MemoNotificationReceiver extends BroadcastReceiver {

	private final String TAG = MemoNotificationReceiver.class.getSimpleName();

	Context context;

	public MemoNotificationReceiver() {
		super();

	}

	@Override
	public void onReceive(Context ctx, Intent intent) {

		context = ctx;

		System.out.println("BoardView.PREF_FILE_NAMEfalcofinder.android.fce_preferences");
		SharedPreferences prefs = ctx.getSharedPreferences(
				"garnovio.android.fce_preferences", Context.MODE_PRIVATE);

		Intent launchIntent = new Intent(ctx.getApplicationContext(),
				MemoNoteReceiver.class);

		// Request code 0 and flags 0 make this equal to the PendingIntent built on earlier calls,
		// which lets cancel match the alarm set before.
		PendingIntent contentIntent = PendingIntent.getBroadcast(
				ctx.getApplicationContext(), 0, launchIntent, 0);

		Log.i("MEMORAPP NOTIFICATION", "MEMORAPP NOTIFICATION onReceive"
				+ prefs.getString("listtimer", "30") + "-"
				+ prefs.getBoolean("modetimer", false));

		// Get a reference to the AlarmManager
		AlarmManager aManager = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);

		// The first alarm fires now and then repeats every listtimer minutes, e.g. "30" gives
		// 30*60*1000 = 1,800,000 ms; a non-numeric value throws NumberFormatException.
		if (prefs.getBoolean("modetimer", false)) {
			// repeat every "listtimer" minutes, starting now
			Calendar c = Calendar.getInstance();

			aManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
					Integer.parseInt("" + prefs.getString("listtimer", "30"))
							* 60 * 1000, contentIntent);

		} else {
			// Timer off: removes any alarm set with an equal PendingIntent.
			aManager.cancel(contentIntent);
		}

	}
}
