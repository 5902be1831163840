package garnovio.android.fce.memorapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

public class MemoNoteReceiver extends BroadcastReceiver {

	private final String TAG = MemoNoteReceiver.class.getSimpleName();

	public MemoNoteReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences prefs = context.getSharedPreferences(
				"garnovio.android.fce_preferences", Context.MODE_PRIVATE);

		// Nothing happens unless the timer mode preference is on; "activitytimer" chooses between
		// flashcards (the default) and the check activity.
		if (prefs.getBoolean("modetimer", false)) {

			Intent launchIntent;
			if (prefs.getString("activitytimer", "flashcards").equals(
					"flashcards")) {
				launchIntent = new Intent(context.getApplicationContext(),
						MemoFlashcardActivity.class);
			} else {
				launchIntent = new Intent(context.getApplicationContext(),
						MemoCheckActivity.class);
			}
			// NEW_TASK is needed because the activity is started from a receiver context, not from
			// an activity.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			/*
			 * Put true to know if this receiver has raised the
			 * intent
			 */
			launchIntent.putExtra("note", true);

			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on, so the activity that opens is visible
			// even when the device is asleep; that activity takes its own lock, so this one is
			// released once it is started.
			PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
					PowerManager.FULL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TRAININGCOUNTDOWN");
			wakeLock.acquire();

			/* Start the intent */
			context.startActivity(launchIntent);
			wakeLock.release();

		}
	}
}
