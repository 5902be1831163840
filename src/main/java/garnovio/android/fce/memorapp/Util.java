/*
 * A context-scoped helper that groups static utilities with instance methods bound to an injected
 * Activity. The static utilities cover private preferences, literal string replacement, the app
 * version, a connectivity check, MD5 hashing, blocking HTTP GETs and the device id. The instance
 * methods read cards from a content provider and run SQL against the local database. Each database
 * method builds its own DataBaseHelper, opens a writable database, and closes it before returning,
 * so no connection is shared between calls.
 */
package garnovio.android.fce.memorapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.google.inject.Inject;

import garnovio.android.fce.memorapp.db.DataBaseHelper;
import garnovio.android.fce.memorapp.pojo.Card;
import garnovio.android.fce.memorapp.pojo.Querable;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import roboguice.inject.ContextSingleton;

/**
 * Roboguice creates one instance per context, and the instance methods need that injected instance
 * because they rely on the activity field.
 */
@ContextSingleton
public class Util {
	
	private static final String TAG = "Util";
	
	/**
	 * Used for the content resolver and to build every DataBaseHelper; it stays null if the class
	 * is created with new instead of being injected.
	 */
	@Inject Activity activity; 
	
	private static final String SHARED_PREFS = "memorapp_PREFS";
	
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
	}

	public static void setSharedPreferences(Context context, String key, String value) {
		SharedPreferences prefs = getSharedPreferences(context);
		// commit writes synchronously, and its boolean result is ignored.
		prefs.edit().putString(key, value).commit();
	}
	
	public ArrayList<Card> loadFromContentProvider(StatoBoard statoBoard) {

		Uri.Builder builder = new Uri.Builder();
		builder.scheme("content");
		builder.authority(statoBoard.getAuthority());
		builder.path("resources/" + statoBoard.getProviderFilter());
		Uri uri = builder.build();

		ArrayList<Card> alCards = new ArrayList<Card>();
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { "ITEM",
						"MEANING",
						"NOTE",
						"ROWID_CATEGORY" }, null, null,
				null);
		if (cursor != null) {

			// On an empty cursor isAfterLast is already true, so the loop body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String[] par = new String[4];
				for (int i = 0; i < par.length; i++) par[i] = cursor.getString(i);
				alCards.add(new Card(par));
				cursor.moveToNext();
			}
			cursor.close();

		} else {
			System.out.println("--->cursor == null");
		}
		
		return alCards;
		
	}
	
	/**
	 * The type must have an accessible no-argument constructor; rows whose instantiation fails are
	 * skipped and only logged, so the list can be shorter than the result set. numColumns must not
	 * exceed the query's column count.
	 */
	public <T extends Querable> ArrayList<T> execSql(String sql, int numColumns, Class type) {

		ArrayList<T> items = new ArrayList<T>();
		
		DataBaseHelper mDbHelper = new DataBaseHelper(activity);
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();

		Cursor cur = mDb.rawQuery(sql, null);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			// With numColumns 3, par holds columns 0, 1 and 2 of the current row as strings.
			String[] par = new String[numColumns];
			for (int i=0; i<par.length; i++) par[i] = cur.getString(i);
			T q;
			try {
				q = (T) type.newInstance();
				q.setParams(par);
				items.add(q);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			cur.moveToNext();
		}
		cur.close();
		
		mDb.close();
		
		return items;
	}
	
	/**
	 * Replaces literal, non-overlapping matches scanned left to right; for example replace("aaa",
	 * "aa", "b") matches at 0, appends "b", resumes at 2, then appends the rest "a", giving "ba".
	 */
	public static String replace( String str, String pattern, String replace ) {
	    int s = 0;
	    int e = 0;
	    StringBuffer result = new StringBuffer();

	    while ( (e = str.indexOf( pattern, s ) ) >= 0 ) {
	        result.append( str.substring( s, e ) );
	        result.append( replace );
	        s = e+pattern.length();
	    }
	    result.append( str.substring( s ) );
	    return result.toString();
	}
	
	/**
	 * Returns the empty string when the package lookup fails.
	 */
	public static String getVersion(PackageManager pm) {
		String version = "";
		try {
			PackageInfo pInfo = pm.getPackageInfo(garnovio.android.fce.Util.getPackageName(), 0);
			version = pInfo.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * The name comes from the Java package of this class, not from the manifest.
	 */
	public static String getPackageName() {
		return Util.class.getPackage().getName();
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED, and false when the service or its
	 * network list is missing.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
	     ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	     if (cm != null) {
	    	 NetworkInfo[] info = cm.getAllNetworkInfo();  
	         if (info != null) {  
	             for (int i = 0; i < info.length; i++) {  
	                 if (info[i].getState() == NetworkInfo.State.CONNECTED)  
	                 {  
	                     return true;  
	                 }  
	             }  
	             return false;
	         } else {
	        	 return false;
	         }
	     } else {
	    	 return false;
	     }  
	}
	
	/**
	 * Returns the empty string if MD5 is unavailable.
	 */
	public static String getStringHash(String text) {
		String result = "";
		try {
			MessageDigest md;
			md = MessageDigest.getInstance("MD5");
			// Every byte of the text in the platform charset is hashed.
			byte[] bytes = text.getBytes();
			md.update(bytes, 0, bytes.length);
			// Signum 1 keeps the digest positive, and the hex is padded to 32 chars, so a digest
			// starting 0x0A... yields "0a...".
			result = String.format("%032x", new BigInteger(1, md.digest()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Keeps overwriting reader, so it returns the first column of the last row; for rows "a" then
	 * "b" the result is "b". With no rows the result is null, while a NULL value becomes the text
	 * "null" through string concatenation.
	 */
	public String stringsql(String sql) {

		String reader = null;
		
		DataBaseHelper mDbHelper = new DataBaseHelper(activity);
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();

		Cursor cur = mDb.rawQuery(sql, null);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			reader = "" + cur.getString(0);
			cur.moveToNext();
		}
		cur.close();
		
		mDb.close();
		
		return reader;

	}
	
	/**
	 * The "" prefix turns a null argument into the stored text "null" rather than SQL NULL.
	 */
	public long addGroup(String des, String format) {

		DataBaseHelper mDbHelper = new DataBaseHelper(activity);
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		initialValues.put("description", "" + des);
		initialValues.put("FORMAT", "" + format);
		mDb.insert("GROUP_CATEGORY", null, initialValues);

		long lastId = 0;
		// Returns the highest ROWID in the table rather than the id insert returns, so it differs
		// from the new row whenever insert fails (-1) or the highest id lies elsewhere.
		String query = "SELECT ROWID from GROUP_CATEGORY order by ROWID DESC limit 1";

		Cursor cursor = mDb.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				lastId = cursor.getLong(0); // The 0 is the column index, we only
											// have 1 column, so the index is 0
			}
			cursor.close();
		}

		mDb.close();
		
		return lastId;
	}
	
	/**
	 * Removes the group row and then every item whose rowid_category matches, as two separate
	 * deletes.
	 */
	public void deleteGroup(String gruppo) {
		DataBaseHelper mDbHelper = new DataBaseHelper(activity);
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();

		mDb.delete("GROUP_CATEGORY", " rowid = ? ",
				new String[] { "" + gruppo });

		mDb.delete("ITEMS", " rowid_category = ? ",
				new String[] { "" + gruppo });
		
		mDb.close();
	}
	
	/**
	 * The insert's return value is not checked, so a failed insert passes silently.
	 */
	public void addCard(String item, String meaning, String note, String rowid_category) {

		DataBaseHelper mDbHelper = new DataBaseHelper(activity);
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		initialValues.put("item", item);
		initialValues.put("meaning", meaning);
		initialValues.put("note", note);
		initialValues.put("rowid_category", rowid_category);
		mDb.insert("ITEMS", null, initialValues);

		mDb.close();

	}
	
	/**
	 * Any failure, including protocol and I/O errors, returns the empty string, so callers cannot
	 * tell an error from an empty body. The status code is not checked, so a non-200 body is
	 * still returned.
	 */
	public static String getWebData(String url) {

		String result = "";
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		// A new client is created on each call, and both timeouts apply to it.
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpGet httpgett = new HttpGet(url);

		try {
			// Runs synchronously and blocks the calling thread until the response arrives or a
			// timeout fires.
			HttpResponse response = httpclient.execute(httpgett);
			HttpEntity entity;
			entity = response.getEntity();
			// Reads the whole body into memory using the entity's charset, or the library default
			// when none is given.
			result = EntityUtils.toString(entity);
		} catch (ClientProtocolException e) {
			System.out.println("--->ClientProtocolException" + e.getMessage());
			result = "";
		} catch (IOException e) {
			System.out.println("--->getWebData " + url + " IOException"
					+ e.getMessage());
			result = "";
		} catch (Exception ex) {
			System.out.println("--->getWebData " + url + " IOException"
					+ ex.getMessage());
			result = "";

		}
		return result;

	}
	
	/**
	 * Returns the platform's ANDROID_ID setting as read from the secure settings store.
	 */
	public static String getDeviceId(Context mContext) {

		String android_id = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		return android_id;

	}
	
}
