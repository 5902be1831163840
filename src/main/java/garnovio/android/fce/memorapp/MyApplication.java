/*
 * Holds one StatoBoard for the whole process and supplies default content-provider settings for
 * when preferences have none. Each getStatoBoard call creates the board if needed, then overwrites
 * its provider package, authority, folder, filter and description from shared preferences. Card
 * and drawable lists set on the board carry over between calls.
 */
package garnovio.android.fce.memorapp;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * 
 * Keeps the status of the application.
 * 
 */
public class MyApplication  extends Application{
	//Default Values
	public final String defProviderPackage = Util.getPackageName();
	/**
	 * These are the fallbacks getStatoBoard uses when a preference key is absent;
	 * StatoBoard.getFolder also lowercases whatever folder is stored.
	 */
	public final String defAuthority = "garnovio.android.fce.memorapp.auth";
	public final String defFolder = "txt";//lowercase
	public final String defProviderFilter = "3";
	public final String defDescription = "Phrasal Verbs";
	
	public String getDefProviderPackage() {
		return defProviderPackage;
	}
	public String getDefAuthority() {
		return defAuthority;
	}
	public String getDefFolder() {
		return defFolder;
	}
	public String getDefProviderFilter() {
		return defProviderFilter;
	}
	public String getDefDescription() {
		return defDescription;
	}


	/**
	 * Null until the first getStatoBoard call, after which it lasts as long as the application
	 * process.
	 */
	private StatoBoard statoBoard;

	@Override
	public void onCreate() {
		super.onCreate();
	}
	/**
	 * @return the statoBoard
	 */
	public StatoBoard getStatoBoard() {
		// Preferences are re-read on every call, not only when the board is created, so a changed
		// setting takes effect the next time any screen asks for the board.
		if(statoBoard==null){
			statoBoard = new StatoBoard();
		}
//preferences
	    SharedPreferences prefs = Util.getSharedPreferences(this.getApplicationContext());
	    String providerPackage = prefs.getString("providerPackage", defProviderPackage);
	    String authority = prefs.getString("authority", defAuthority);
	    String folder = prefs.getString("folder", defFolder);
	    String providerFilter = prefs.getString("providerFilter", defProviderFilter);
	    String description = prefs.getString("description", defDescription);
	    statoBoard.setProviderFilter(providerFilter);
	    statoBoard.setProviderPackage(providerPackage);
	    statoBoard.setFolder(folder);
	    statoBoard.setAuthority(authority);
	    statoBoard.setDescription(description);
		return statoBoard;
	}

	/**
	 * @param statoBoard the statoBoard to set
	 */
	public void setStatoBoard(StatoBoard statoBoard) {
		// getStatoBoard still rewrites the preference fields on the board set here; passing null
		// makes the next call create a fresh board with no cards.
		this.statoBoard = statoBoard;
	}

	

}
