/*
 * The memorapp database: GROUP_CATEGORY (DESCRIPTION, FORMAT), ITEMS (ITEM, MEANING, NOTE,
 * ROWID_CATEGORY) and GAMESTATE (JSON), all addressed by rowid. A new database gets group 1, the
 * study group, and group 3, "Phrasal Verbs" in format txt, with its cards.
 */
package garnovio.android.fce.memorapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * File name that SQLiteOpenHelper opens in the app's database directory; ImportTest opens the
	 * same file through a new helper to read back what the app wrote.
	 */
	private static final String DATABASE_NAME = "memorapp.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Seed cards for group 3, one row per card in ITEM, MEANING, NOTE order; onCreate reads
	 * indexes 0 to 2, so every row needs at least three entries. These 32 rows are the counts
	 * ManageTest checks in the lists and the provider.
	 */
	private static final String[][] PHRASAL_VERBS = {
			{ "break down", "stop working", "The car broke down on the motorway." },
			{ "bring up", "raise a child", "She was brought up by her aunt." },
			{ "call off", "cancel", "They called off the match." },
			{ "carry on", "continue", "Carry on with your work." },
			{ "come across", "find by chance", "I came across an old photo." },
			{ "count on", "rely on", "You can count on me." },
			{ "cut down", "reduce", "He cut down on sugar." },
			{ "figure out", "understand", "I can't figure out this puzzle." },
			{ "fill in", "complete a form", "Fill in your name here." },
			{ "find out", "discover", "We found out the truth." },
			{ "get along", "have a good relationship", "They get along well." },
			{ "get over", "recover from", "She got over the flu." },
			{ "give up", "stop trying", "Never give up." },
			{ "go on", "continue", "The show must go on." },
			{ "hang up", "end a phone call", "Don't hang up on me." },
			{ "hold on", "wait", "Hold on a minute." },
			{ "keep up", "stay at the same level", "Keep up the good work." },
			{ "look after", "take care of", "She looks after her brother." },
			{ "look forward to", "wait with pleasure", "I look forward to the holidays." },
			{ "look up", "search for information", "Look the word up in a dictionary." },
			{ "make up", "invent a story", "He made up an excuse." },
			{ "pick up", "collect", "I'll pick you up at eight." },
			{ "point out", "draw attention to", "She pointed out a mistake." },
			{ "put off", "postpone", "Don't put off until tomorrow." },
			{ "put up with", "tolerate", "I can't put up with this noise." },
			{ "run out of", "have no more of", "We ran out of milk." },
			{ "set up", "establish", "They set up a company." },
			{ "show up", "arrive", "He showed up late." },
			{ "take off", "leave the ground", "The plane took off on time." },
			{ "turn down", "refuse", "She turned down the offer." },
			{ "turn up", "increase the volume", "Turn up the radio." },
			{ "work out", "exercise", "I work out every morning." } };

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Makes sure the database exists, creating it with its default data on the first call.
	 */
	public void createDataBase() throws IOException {
		// getWritableDatabase creates the file and calls onCreate when it does not exist yet; the
		// SQLiteException is rewrapped so callers handle one checked IOException.
		try {
			getWritableDatabase();
		} catch (SQLiteException e) {
			throw new IOException("Error creating database", e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No primary keys are declared: groups and cards are addressed by SQLite's implicit rowid,
		// and ITEMS.ROWID_CATEGORY holds the rowid of its GROUP_CATEGORY row.
		db.execSQL("CREATE TABLE GROUP_CATEGORY (DESCRIPTION TEXT, FORMAT TEXT)");
		db.execSQL("CREATE TABLE ITEMS (ITEM TEXT, MEANING TEXT, NOTE TEXT, ROWID_CATEGORY INTEGER)");
		db.execSQL("CREATE TABLE GAMESTATE (JSON TEXT)");
		// Fixed rowids make the study group 1 and the phrasal verbs group 3, with no row 2; the
		// tests open the seed group as cod 3 and expect group 1 to have no cards.
		insertGroup(db, 1, "Study", "txt");
		insertGroup(db, 3, "Phrasal Verbs", "txt");
		// SQLiteOpenHelper runs onCreate inside its own transaction, so a failure in these inserts
		// leaves no half-seeded database; each card is tied to group 3, the rowid given to
		// insertGroup just above.
		for (String[] card : PHRASAL_VERBS) {
			ContentValues values = new ContentValues();
			values.put("ITEM", card[0]);
			values.put("MEANING", card[1]);
			values.put("NOTE", card[2]);
			values.put("ROWID_CATEGORY", 3);
			db.insert("ITEMS", null, values);
		}
	}

	/**
	 * Putting rowid into the ContentValues makes SQLite store that value rather than assign the
	 * next free rowid.
	 */
	private void insertGroup(SQLiteDatabase db, long rowid, String description, String format) {
		ContentValues values = new ContentValues();
		values.put("rowid", rowid);
		values.put("DESCRIPTION", description);
		values.put("FORMAT", format);
		db.insert("GROUP_CATEGORY", null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
