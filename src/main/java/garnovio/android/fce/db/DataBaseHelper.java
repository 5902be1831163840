/*
 * Manages the local SQLite database "FCE" and its single ERRORI table. Its text columns question,
 * youranswer, rightanswer and type match the fields of Question, and the table also has a data
 * column. SQLiteOpenHelper calls onCreate on the first open and onUpgrade when the stored version
 * is below 3.
 */
package garnovio.android.fce.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "FCE";
	private static final int DATABASE_VERSION = 3;
    public static final String TABLE_ERRORI = "ERRORI";
    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_ERRORI + " (" + 
            "_id integer, "+
    		"  question text not null , " +
    		"youranswer text not null , " +
    		"rightanswer text not null , " +
            "type text not null , " +
            "data text not null"+
            ");";
	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    db.execSQL(DATABASE_CREATE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Upgrading drops the table and recreates it empty, so every stored row is lost on a
	    // version change.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_ERRORI);
	    onCreate(db);
		
	}

}
