/*
 * Checks several small parts of the app on their own under Robolectric: the broadcast receiver
 * that keeps provider extras, the start service, the text image view, the string hash and the
 * errors table. Each test builds its own objects, so the tests share nothing but the application
 * that Robolectric supplies for each test.
 */
package garnovio.android.fce.memorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;

import garnovio.android.fce.Question;
import garnovio.android.fce.db.DataBaseHelper;
import garnovio.android.fce.memorapp.appviews.TextImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theReceiverKeepsTheExtrasOfTheLastBroadcast() {
		MemoReceiver receiver = new MemoReceiver();
		receiver.onReceive(app, new Intent().putExtra("folder", "png").putExtra("tipoProvider", "content")
				.putExtra("providerPackage", "some.pack").putExtra("authority", "some.auth"));
		assertEquals("png", receiver.getFolder());
		assertEquals("some.auth", receiver.getAuthority());
		// This second broadcast carries only a folder. The null provider package checked next
		// shows that each broadcast replaces every stored extra, and an extra that is missing
		// becomes null instead of keeping the earlier value.
		receiver.onReceive(app, new Intent().putExtra("folder", "txt"));
		assertEquals("txt", receiver.getFolder());
		assertNull(receiver.getProviderPackage());
	}

	@Test
	public void theServiceIsDeclaredAndCannotBeBound() {
		// A non-null result means the manifest declares the service. onBind returning null means
		// it cannot be bound.
		assertNotNull(app.getPackageManager().resolveService(new Intent(app, StartMemoService.class), 0));
		assertNull(Robolectric.buildService(StartMemoService.class).create().get().onBind(new Intent()));
		// startCommand runs on the test thread, so the time check fails if handling the start
		// command blocks for five seconds or more.
		long start = System.currentTimeMillis();
		Robolectric.buildService(StartMemoService.class).create().startCommand(0, 1);
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	public void aTextImageViewWithNoTextDrawsNoText() {
		Canvas canvas = new Canvas();
		// A null attribute set builds the view as if from code. The shadow canvas records drawText
		// calls, so a count of zero means no text was written.
		new TextImageView(app, null).onDraw(canvas);
		assertEquals(0, shadowOf(canvas).getTextHistoryCount());
	}

	@Test
	public void theHashCoversEveryByteOfTheText() {
		// The input ends in a letter outside ASCII, so the fixed expected digest matches only if
		// that character's bytes are hashed as well.
		assertEquals("d0e058a46b9757a25501d627425c7c2e", Util.getStringHash("citt\u00e0"));
	}

	@Test
	public void theErrorTableStoresQuestions() {
		// The arguments fill question, youranswer, rightanswer and type in that order. The lookup
		// below relies on this order: it queries by "go" and expects "went".
		Question q = new Question("go", "goed", "went", "past");
		SQLiteDatabase db = new DataBaseHelper(app).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("question", q.question);
		row.put("youranswer", q.youranswer);
		row.put("rightanswer", q.rightanswer);
		row.put("type", q.type);
		row.put("data", "2026-12-18");
		db.insert(DataBaseHelper.TABLE_ERRORI, null, row);
		// The query names the table literally, so it finds the row only while TABLE_ERRORI is
		// ERRORI.
		Cursor c = db.rawQuery("SELECT rightanswer FROM ERRORI WHERE question = ?", new String[] { "go" });
		c.moveToFirst();
		assertEquals("went", c.getString(0));
		c.close();
		// The database file name, taken as the text after the last slash of its path, must be FCE,
		// and the schema version must be 3.
		assertEquals("FCE", db.getPath().substring(db.getPath().lastIndexOf('/') + 1));
		assertEquals(3, db.getVersion());
	}
}
