/*
 * Defines a started, unbound service that only logs its lifecycle; each start logs from a thread
 * of its own for about 30 seconds in three 10-second waits, and asks to be restarted if killed.
 */
package garnovio.android.fce.memorapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class StartMemoService extends Service {
	private static final String TAG = "StartMemoService";
	@Override
	public void onCreate() {
		Log.i(TAG, "Memorapp Service onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Service onStartCommand");
		new Thread(new Runnable() {
			public void run() {
				//waits 10 seconds for every cycle
				for (int i = 0; i < 3; i++) {

			        long endTime = System.currentTimeMillis() + 10*1000;

			        while (System.currentTimeMillis() < endTime) {
			            synchronized (this) {
			                try {
			                    // Waiting only for the time left means an early wake-up just loops until
			                    // the full 10 seconds pass; at least 1 ms, as wait(0) would never return.
			                    wait(Math.max(1, endTime - System.currentTimeMillis()));
			                } catch (Exception e) {
			                }
			            }
			        }
					Log.i(TAG, "Service running");
				}
			}
		}).start();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "Service onBind");
		// Null means clients cannot bind.
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "Service onDestroy");
	}

}
