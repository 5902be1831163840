/*
 * Runs first on launch: it makes sure the database exists, then chooses a path from the launch
 * intent. If the intent has data and a "tipozip" extra of "memozip", that file is unzipped
 * straight to the default folder. Other intents with data show a form whose folder field starts
 * with the app folder. With no data, the memorapp folder is scanned, and any matching memo files
 * are imported; if there are none, the main screen opens after a short delay. PostTask does the
 * unzip and import off the UI thread, writes each file's lines into the Items table, renames the
 * file once all its lines are in and then opens the main screen.
 */
package garnovio.android.fce.memorapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.db.DataBaseHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;

/**
 * Classe che contiene la Splash Activity
 * - UNZIP file and shows selection zipfile importing dialog
 * - UPLOAD memo files from the memo folder in background
 */
@ContentView(R.layout.unzip_layout)
public class SplashActivity extends RoboActivity {
	//statics
	private final int SPLASH_DISPLAY_LENGTH = 250;
	private final String TAG = "SplashActivity";
	Context mContext;
	/**
	 * Holds file names, not paths, that setAlFiles matched in the memorapp folder;
	 * loadFromMemoFolder reads them.
	 */
	ArrayList<String> alFiles = new ArrayList<String>();//lista file in memo
	EditText edittext;
	Button btn;
	Button btngotomemo;
	TextView tvzipfile;
	@Inject Util util;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
//verifica presenza db
		initDb();
//Verifica tipozip file
		if(getIntent().getData()!=null && getIntent().getExtras()!=null 
				&& getIntent().getExtras() !=null &&  "memozip".equals(getIntent().getExtras().getString("tipozip"))){
			// No folder is asked for here; passing two params makes PostTask unzip into the
			// default folder.
			setContentView(R.layout.splash);
			new PostTask().execute("zip",getIntent().getData().getPath());
		}else{
			if(getIntent().getData()!=null){
				btn = (Button) findViewById(R.id.btnzip);
				btngotomemo = (Button) findViewById(R.id.btngotomemo);
				tvzipfile = (TextView) findViewById(R.id.tvzipfile);
				tvzipfile.setText("file:"+getIntent().getData().getPath());
				edittext = (EditText)findViewById(R.id.etzipfolder);
				edittext.setText(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getString(R.string.folder)+"/");
			    edittext.setOnKeyListener(new View.OnKeyListener() {                   
			        @Override
			        public boolean onKey(View v, int keyCode, KeyEvent event) {
			            // If the event is a key-down event on the "enter" button
			            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			                                 // Perform action on key press
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
								new PostTask().execute("zip");
								return true;
			            }
			            return false;
			        }
			    });
			}else {
				setContentView(R.layout.splash);
			}
			// Only the no-data path navigates from here; the unzip paths leave navigation to
			// PostTask.onPostExecute.
			if(getIntent().getData()==null){
//upload file from memofolder
				setAlFiles();
				// With nothing to import, the main screen opens after 250 ms, and finishing this
				// activity first keeps Back from returning to the splash.
				if(alFiles.size()>0){
					new PostTask().execute("upload");	
				}else{
					new Handler().postDelayed(new Runnable(){
					    @Override
					    public void run(){
					    	finish();
							Intent mainIntent = new Intent(SplashActivity.this, MemorappMainActivity.class);
					    	startActivity(mainIntent);
					    }
					}, SPLASH_DISPLAY_LENGTH);					
				}
			}
		}
		

	}




	@Override
	protected void onResume() {
		super.onResume();
	}

	

	/**
	 * Rebuilds alFiles with regular files whose names start with "memo_", then have a group name
	 * and an underscore, a gif, png, jpg or txt type and a .dat or .csv extension; for example,
	 * "memo_verbs_txt.csv" matches. If the folder is missing, alFiles keeps its previous
	 * content.
	 */
	private void setAlFiles(){
		//file zip all files
        File folderMemo = new File(Environment.getExternalStorageDirectory()+"/memorapp");
        if(folderMemo.isDirectory()){
        	Pattern p = Pattern.compile("memo_.+_+(?i)(gif|png|jpg|txt)(\\.(?i)(dat|csv))$");
        	File[] files = folderMemo.listFiles();
    	    alFiles = new ArrayList<String>();
    	    if(files!=null){
    		    for(File f:files){
    		    	Matcher m = p.matcher(f.getName());
    		        if (f.isFile() && m.matches()){
    		        	alFiles.add(f.getName());
    		        }
    		    } 
    	    }
        }
	}
	
	
	/** 
	 * Inizializza il database
	 */
	private void initDb(){ 
		// createDataBase runs on every launch; an IOException becomes a toast and startup
		// continues, and the helper is closed either way.
		DataBaseHelper mDbHelper = new DataBaseHelper(this);
        try {
            mDbHelper.createDataBase();
        }catch(IOException ioe){
        	Toast.makeText(getApplicationContext(), ""+ioe.getMessage(), Toast.LENGTH_LONG).show();
        }
        mDbHelper.close();
        
	}
	
    public void onClick(View v) {
    	// Depending on which button was clicked, we start a different activity.
    	String selview = "";
    	if(v.getTag()!=null)selview = ""+v.getTag();
    	// The zip button starts the one-param unzip; any other view goes straight to the main
    	// screen.
    	if (selview.equals("zip")) {
			new PostTask().execute("zip");
    	}else{
    	    finish();
			Intent mainIntent = new Intent(this,MemorappMainActivity.class);
	    	startActivity(mainIntent);	    	
    	}
	
	}

	
	/**
	 * Unzips and/or uploads the memo files in background, showing the progress
	 *
	 */
	private class PostTask extends AsyncTask<String, Integer, String>  {
	    /**
	     * Shown in onPreExecute, given progress during import and dismissed in onPostExecute.
	     */
	    protected ProgressDialog dialog = new ProgressDialog(SplashActivity.this);
	    /**
	     * First param: "zip" or "upload"; any other value imports nothing but still opens the main
	     * screen.
	     */
	    private String mode ="";
		@Override
		protected String doInBackground(String ... params) {
			String csv ="";
			mode = params[0];
			// The dialog's views belong to the main thread.
			runOnUiThread(new Runnable() {
				public void run() {
					dialog.setMessage(getString(R.string.fileuploading)+"\n");
				}
			});
			if(mode.equals("zip")){
				String location;
				String zipfile;
				// With two params, the default app folder and the given path are used. With one
				// param (the zip button or Enter in the folder field), the folder comes from the
				// edit box and the zip from the intent data.
				if(params.length==2){
		        	location = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getString(R.string.folder)+"/";
					zipfile = params[1];
				}else{
					//downloaded zipfile
		        	location = ""+edittext.getText();
					zipfile =  "" + getIntent().getData().getPath();
				}
	        	Decompress d = new Decompress(zipfile, ""+location);
	        	// The returned string is only logged; the import then rescans the folder, so
	        	// extracted files that fit the memo pattern are imported together with any already
	        	// there.
	        	csv = d.unzip(dialog);
	    		Log.i(TAG, "d.unzip csv"+csv);
				try {
		    		setAlFiles();//ricarico i file nella cartella memo upload tutti i csv
					loadFromMemoFolder();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		    }else if(mode.equals("upload")){
					try {
						loadFromMemoFolder();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
		    }
			// The result is ignored; onPostExecute always finishes and opens the main screen, even
			// after a caught IOException.
			return "";
		}
		
		@Override
		protected void onPreExecute() {
			    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			    dialog.setMessage(getString(R.string.fileuploading));
			    dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
		    super.onPostExecute(result);
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		    finish();
			Intent mainIntent = new Intent(SplashActivity.this, MemorappMainActivity.class);
	    	startActivity(mainIntent);
		    
		}
		
	        /*
		     * The method is used to load memo file stored in default memo folder
		     */
	        private void loadFromMemoFolder() throws IOException {
	    		// For each listed file, it creates a group from the name, inserts every line as an
	    		// item in one transaction and renames the file. For example, "memo_verbs_txt.csv"
	    		// gives group "verbs", between the first and the last underscore, with type "txt".
	    		// A file whose import fails keeps its name, and its group is removed again.
	    		for(String filename : alFiles){
	    			String filepath = Environment.getExternalStorageDirectory()+"/memorapp/"+filename;
	    			Log.i(TAG, "filepath:"+filepath);
	    			int typeIndex = filename.lastIndexOf("_");
	    			long rowid = util.addGroup(filename.substring(5, typeIndex), filename.substring(typeIndex+1, typeIndex+4));//group name and 3-char type
	    			
	    			LineNumberReader  lnr = new LineNumberReader(new FileReader(new File(filepath)));
		    		// Skipping to the end makes getLineNumber return the file's line count, which
		    		// is the progress denominator.
		    		lnr.skip(Long.MAX_VALUE);
		    		lnr.close();
		    		
		    		
	        		BufferedReader in = new BufferedReader(new FileReader(filepath));
	        		boolean imported = false;
	        		int lineIndex=0;
	        		SQLiteDatabase mDb = new DataBaseHelper(mContext).getWritableDatabase();
	        		try {
	        	        // Under SQLite's OR REPLACE, a row that conflicts on a unique key is
	        	        // replaced instead of failing the insert.
	        	        String sql ="Insert or Replace into Items (item, meaning,note, rowid_category) values(?,?,?,?)";
	        	        SQLiteStatement insert = mDb.compileStatement(sql);
	        			mDb.beginTransaction();
	        		    String str;
	        		    while ((str = in.readLine()) != null) {
	        		    	// Each line is item;meaning with an optional third note field. A line
	        		    	// with fewer than two fields throws, which ends the loop and skips
	        		    	// setTransactionSuccessful, so every insert from this file is rolled
	        		    	// back.
	        		    	String[] strArr = str.split(";");
	        		    	String note = "";
	        		    	if(strArr.length>2) note=strArr[2];
	        		    	insert.bindString(1, strArr[0]);
	        		    	insert.bindString(2, strArr[1]);
	        		    	insert.bindString(3, note);
	        		    	insert.bindLong(4, rowid);
	        		        insert.execute();
	        		        // a single line without terminator counts as zero lines
	        		        dialog.setProgress(lineIndex*100/Math.max(1, lnr.getLineNumber()));
	        		        lineIndex++;	        		        
	        		    }
	        			// Reached only if every line was inserted; endTransaction in finally then
	        			// commits, otherwise it rolls back, and the database is closed for each
	        			// file.
	        			mDb.setTransactionSuccessful();
	        			imported = true;
	        		}catch(Exception e){
	        			Log.e(TAG, "loadFromMemoFolder Exception "+e.getMessage());
	        		}finally{
	        			in.close();
	        			mDb.endTransaction();
	        			mDb.close();
	        		}
	        		if(!imported) util.deleteGroup("" + rowid);  			
	        		File f = new File(Environment.getExternalStorageDirectory()+"/memorapp/"+filename);
	        		// The new name no longer fits the setAlFiles pattern, so the file is skipped on
	        		// later launches.
	        		String nomefileRenamed = f.getPath().replaceAll("memo_", "uploaded_");
	        		if(imported) f.renameTo(new File(nomefileRenamed));
	    		}
	        }	
	   

	}

	
}
