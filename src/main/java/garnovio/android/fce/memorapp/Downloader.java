/*
 * Downloads a card group's zip over HTTP on a background AsyncTask and saves it to external
 * storage as <md5>.zip, under the folder named by the folder string resource. download() stores
 * the context on the Downloader, then starts a task whose doInBackground calls the outer
 * downloadZip with the task's own card group, which names the file, so downloads in a row each
 * keep their own. The task switches the button icon to one image while running and back
 * to another when it completes.
 */
package garnovio.android.fce.memorapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.pojo.CardGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads the zip file of a card group into the external storage folder
 */
 public  class Downloader {
 	Context mContext;
	/**
	 * AsyncTask used to do not block the UI when a remote resource 
	 * is requested
	 */
	class ZipDownloaderTask extends AsyncTask<String, Void,String> {

	
		/**
		 * Address of the zip to be retrieved
		 */
		private String url;
		
		/**
		 * The button whose icon shows the download state
		 */
		private final WeakReference<ImageButton> 
				imageReference;

		/**
		 * Card Group    
		 */
		private CardGroup cg;	
		  private Context mContext;
		public ZipDownloaderTask(ImageButton ib,  Context context,CardGroup cg) {
		    imageReference = new WeakReference<ImageButton>(ib);
		    mContext=context;
		    this.cg=cg;
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the icon changes as soon as execute
			// is called.
			imageReference.get().setImageResource(R.drawable.chrondispic);
		}
		@Override
		protected String doInBackground(String... params) {
		    // Only the first parameter is used.
		    url = params[0];
		    // The return value of downloadZip is ignored; onPostExecute always receives the empty
		    // string.
		    downloadZip(url,mContext,cg);
			return "";
		}

		/**
		 * Once the zip is downloaded, restores the button icon
		 */
		@Override
		protected void onPostExecute(String result) {
			if (imageReference != null) {

				ImageButton iView=imageReference.get();
				iView.setImageResource(R.drawable.chronpic);
				iView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Downloads the zip
	 * @param url : the server address
	 * @param context 
	 * @param cg : the card group whose md5 names the file
	 * @return
	 */
	@SuppressLint("NewApi") 
	String downloadZip(String url,Context mContext,CardGroup cg) {
	
		// A new AndroidHttpClient is created for each call and is closed in the outer finally
		// whatever the outcome.
		HttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet getRequest = new HttpGet(url);

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 ends the download with nothing written.
			if (statusCode != HttpStatus.SC_OK) {
				Log.w("ImageDownloader", "Error " + statusCode
						+ " while retrieving zip from " + url+"/"+cg.getMd5()+".zip");
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				FileOutputStream writer = null;
				try {
					inputStream = entity.getContent();
				    // The target folder is the external storage root + "/" + the folder resource;
				    // it is created with its parents if missing.
				    String  file_path = Environment.getExternalStorageDirectory()+"/"+mContext.getResources().getString(R.string.folder);
				    File dir = new File(file_path);
				    if(!dir.exists())
				        dir.mkdirs();
			            writer = new FileOutputStream(dir+"/"+cg.getMd5()+".zip");
			            byte[] buffer = new byte[150*1024]; 
			            int bytesRead;
			            // Copies in chunks of up to 150 KB until read returns 0 or -1.
			            while ((bytesRead = inputStream.read(buffer)) > 0) {
				                writer.write(buffer, 0, bytesRead);
				                buffer = new byte[150*1024];
				            }
			        
						
				
			
				} finally {
					// Closes the streams and consumes the entity even when copying fails, before
					// the outer catch blocks run.
					if (inputStream != null) {
						inputStream.close();
					}
					if (writer != null) {
						writer.close();
					}
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			// Each failure aborts the request and is only logged; the caller learns nothing, since
			// the method returns null on every path.
			getRequest.abort();
			Log.w("memo Downloader","I/O error while retrieving bitmap from " + url, e);
		} catch (IllegalStateException e) {
			getRequest.abort();
			Log.w("memo Downloader", "Incorrect URL: " + url);
		} catch (Exception e) {
			getRequest.abort();
			Log.w("memo Downloader", "Error while retrieving bitmap from " + url, e);
		} finally {
			if ((client instanceof AndroidHttpClient)) {
				((AndroidHttpClient) client).close();
			}
		}
		return null;
	}

	/** The Constant TAG. */
	private static final String TAG = "memo Downloader";

	/**
	 * Starts the download of the zip of the given card group in background,
	 * showing its state on the provided button.
	 * 
	 * @param ib
	 *            The button whose icon shows the download state.
	 */
	public String download(ImageButton ib,String url,Context context,CardGroup cg) {
		// The task carries its own cg to downloadZip.
		ZipDownloaderTask task;
		task = new ZipDownloaderTask(ib,context,cg);
		mContext=context;
		task.execute(url);
		return "";
	}

}
