/*
 * Lists downloadable card groups fetched from a server, lets the user pick one, and hands it to
 * the system DownloadManager. PostTask runs setListResources off the main thread to fill
 * resources, and onSuccess binds that same list to the ListView. onItemClick later reads the list
 * by position. onItemClick stores the id of the enqueued download in preferences. The broadcast
 * receiver reads that id back when a download finishes, reports completion to the server on its
 * own thread, and opens SplashActivity with the local zip URI. The receiver is registered in
 * onResume and unregistered in onPause, so completions that arrive while the screen is paused are
 * not handled here.
 */
package garnovio.android.fce.memorapp;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.appviews.BaseTextView;
import garnovio.android.fce.memorapp.pojo.CardGroup;

import java.io.File;
import java.util.ArrayList;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

@ContentView(R.layout.memo_downloadavailable)
public class MemoDownloadActivity extends RoboSherlockActivity implements
		AdapterView.OnItemClickListener {

	private final String TAG = "MemoDownloadActivity";

	@InjectView(R.id.tvtext)
	BaseTextView tvtext;

	@InjectView(R.id.listViewMemoDownload)
	ListView listViewMemoDownload;

	SharedPreferences preferences;
	private boolean backClicked;

	Context mContext;
	MyApplication myapp;
	private AdView adView;

	ArrayList<CardGroup> resources;

	/**
	 * Preference key for the id of the latest enqueued download; each new enqueue overwrites it,
	 * so only the most recent download is followed up by the receiver.
	 */
	final String strPref_Download_ID = "PREF_DOWNLOAD_ID";

	BroadcastReceiver receiver;
	DownloadManager dm;
	
	private long enqueue;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mContext = this;

		listViewMemoDownload.setOnItemClickListener(this);
		// Mode "downloadlist" makes call() fill resources on a worker thread; the list appears
		// only once onSuccess sets the adapter.
		new PostTask(mContext, "downloadlist", null).execute();

		// Fires for every DOWNLOAD_COMPLETE broadcast, but it queries DownloadManager by the
		// stored id instead of reading the intent, so only that one download is acted on.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context ctxt, Intent intent) {

				// the id of the last enqueued download is kept in the preferences
				long downloadId = preferences.getLong(
						strPref_Download_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				Cursor cursor = dm.query(query);
				
				// An id unknown to DownloadManager, such as the default 0 when nothing was stored,
				// gives an empty cursor and nothing happens.
				if (cursor.moveToFirst()) {
					int columnIndex = cursor
							.getColumnIndex(DownloadManager.COLUMN_STATUS);
					int status = cursor.getInt(columnIndex);

					// Failed or other statuses fall through silently.
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						int columnUri = cursor
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
						String uri = cursor.getString(columnUri);

						// The local URI is formatted into the urldownload string resource, and the
						// request then adds "&c=complete".
						final String urlupdatedb = String.format(getResources()
								.getString(R.string.urldownload), uri);
						// The receiver runs on the main thread, so the completion call goes
						// through a thread of its own.
						new Thread(new Runnable() {
							public void run() {
								Util.getWebData(urlupdatedb + "&c=complete");
							}
						}).start();
						
						// SplashActivity receives the zip URI as its data and "memozip" under the
						// "tipozip" extra.
						Intent iSplash = new Intent(mContext,
								SplashActivity.class);
						iSplash.setData(Uri.parse(uri));
						iSplash.putExtra("tipozip", "memozip");
						startActivity(iSplash);
						
					}
				}
				// Reached on both branches, so the cursor is closed whether or not a row was
				// found.
				cursor.close();
			};
		};

		
		adView = new AdView(this, AdSize.SMART_BANNER,
				getString(R.string.adid));
		LinearLayout layout = (LinearLayout) findViewById(R.id.llad);
		layout.addView(adView);
		AdRequest request = new AdRequest();
		request.addKeyword(getString(R.string.keywords));
		request.addTestDevice(AdRequest.TEST_EMULATOR); // Emulator
		request.addTestDevice("HT08YPL02569");
		request.addTestDevice(getString(R.string.devicetest));
		adView.loadAd(request);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; the two must stay balanced.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// Home finishes the screen and reports the item as not consumed.
		case android.R.id.home:
			backClicked = true;
			this.finish();
			result = false;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long lid) {
		// pos indexes resources directly; this works because the adapter was built from the same
		// list.
		CardGroup cg = resources.get(pos);
		// The file is named after the group's md5 under /memorapp on external storage, and any
		// earlier copy is removed before the new download.
		File fdestinationdacanc = new File(
				Environment.getExternalStorageDirectory() + "/memorapp/"
						+ cg.getMd5() + ".zip");
		if (fdestinationdacanc.exists()) {
			fdestinationdacanc.delete();
		}
		String urldownload = cg.getUrl();
		dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		File direct = new File(
				Environment.getExternalStorageDirectory() + "/memorapp");
		// The destination folder is created first because the download targets a file inside it.
		if (!direct.exists()) {
			direct.mkdirs();
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urldownload));

		// Prefixing "" turns a null description into the text "null" instead of passing null.
		request.setAllowedOverRoaming(true)
				.setTitle("Memorapp")
				.setDescription("" + cg.getDescription())
				.setDestinationUri(Uri.fromFile(fdestinationdacanc));

		// Enqueue a new download and save the referenceId
		long id = dm.enqueue(request);
		// commit writes synchronously, so the id is stored before the completion broadcast can
		// read it.
		SharedPreferences.Editor prefEdit = preferences.edit();
		prefEdit.putLong(strPref_Download_ID, id);
		prefEdit.commit();

	}

	private void showDownload() {
		Intent i = new Intent();
		i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
		startActivity(i);
	}


	/**
	 * Runs on PostTask's worker thread. Without a network nothing is loaded, resources stays as it
	 * was (null on first load), and onSuccess shows the error toast.
	 */
	public void setListResources() {
		/* Check if network is available */
		boolean netavail = Util.isNetworkAvailable(mContext);

		if (netavail == true) {
			// constructing the URL
			String data = Util.getWebData(getResources().getString(
					R.string.urlupdate)
					+ "memolistresources.php");
			String[] lines = data
					.split(System.getProperty("line.separator"));
			resources = new ArrayList<CardGroup>();
			for (int i = 0; i < lines.length; i++) {
				// Rows are ';'-separated, and rows with fewer than three fields are skipped. A
				// sixth field (index 5) is the download URL: "a;b;c" is kept without a URL, while
				// "a;b;c;d;e;u" gets URL "u".
				String[] cgline = lines[i].split(";");
				if (cgline.length >= 3) {
					CardGroup cg = new CardGroup(cgline);
					if (cgline.length > 5) {
						cg.setUrl(cgline[5]);
					}
					resources.add(cg);
				}
			}
		}
	}

	private class PostTask extends RoboAsyncTask<String> {

		/**
		 * Built with the activity as context when the task is constructed, and shown in
		 * onPreExecute.
		 */
		protected ProgressDialog dialog = new ProgressDialog(
				MemoDownloadActivity.this);
		String mode;
		CardGroup cg;

		public PostTask(Context context, String mode, CardGroup cg) {
			super(context);

			this.mode = mode;
			this.cg = cg;
		}

		@Override
		public String call() throws Exception {
			// Only "downloadlist" does any work, but every mode returns "updatelist".
			if (mode.equals("downloadlist"))
				setListResources();
			
			return "updatelist";
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage(mContext.getResources().getString(R.string.loading));
			dialog.show();
		}

		@Override
		protected void onSuccess(String resp) {
			// The list is shown only when it holds at least one group; a null or empty list gives
			// the error toast.
			if (resp.equals("updatelist") && resources != null && resources.size() > 0) {
				
				MemoDownloadAdapter adapter = new MemoDownloadAdapter(mContext, 
						android.R.layout.simple_list_item_1, resources);
				listViewMemoDownload.setAdapter(adapter);

			} else {
				Toast.makeText(MemoDownloadActivity.this,
						getString(R.string.downloaderr), Toast.LENGTH_SHORT)
						.show();

			}

		}

		@Override
		protected void onException(Exception e) {
			Toast.makeText(MemoDownloadActivity.this,
					"error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onFinally() {
			// Runs after success or exception, so the dialog never stays open.
			if (dialog.isShowing())
				dialog.dismiss();
		}
	}

}
