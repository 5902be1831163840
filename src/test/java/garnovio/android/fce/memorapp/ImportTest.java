/*
 * Robolectric tests for the ways cards reach the database: memo_ files in the external memorapp
 * folder imported when the splash screen starts, zip files opened through a VIEW intent and
 * unpacked, and groups fetched from a local MemoServer through DownloadManager. Each test gets a
 * fresh server and folder in the Before and After methods, writes its input files, drives an
 * activity, waits with Idle.until for the background work, and then reads the tables back with
 * cards(). The splash starting MemorappMainActivity is the sign that an import has finished.
 */
package garnovio.android.fce.memorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.db.DataBaseHelper;
import garnovio.android.fce.memorapp.pojo.CardGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import memoserver.MemoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final File memo = new File(Environment.getExternalStorageDirectory(), "memorapp");
	private MemoServer server;

	@Before
	public void startServer() throws IOException {
		// mkdirs makes the folder the import scans; the server is started before every test and
		// stopped after it, so each test has its own server on the default port.
		memo.mkdirs();
		server = new MemoServer(MemoServer.DEFAULT_PORT);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void write(String name, String text) throws IOException {
		Files.write(new File(memo, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes a one-entry zip to cache/cards.zip; a later call overwrites the same file.
	 */
	private File zip(String entry, String text) throws IOException {
		File zip = new File(app.getCacheDir(), "cards.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		return zip;
	}

	/** Cards of the group with this name, as item|meaning|note lines; null when there is no such group. */
	private String cards(String group) {
		// The result starts with the group's FORMAT, then one item|meaning|note line per card.
		// StringBuilder appends a NULL column as the text null, so expected lines ending in | show
		// that a missing note is stored as an empty string.
		SQLiteDatabase db = new DataBaseHelper(app).getReadableDatabase();
		Cursor g = db.rawQuery("SELECT rowid, FORMAT FROM GROUP_CATEGORY WHERE DESCRIPTION = ?", new String[] { group });
		// No group with that name: the cursor is closed and null returned, which tests use to show
		// a file was not imported.
		if (!g.moveToFirst()) {
			g.close();
			return null;
		}
		StringBuilder lines = new StringBuilder(g.getString(1));
		// ORDER BY rowid keeps cards in insertion order, which the expected strings take to be the
		// file's line order.
		Cursor c = db.rawQuery("SELECT ITEM, MEANING, NOTE FROM ITEMS WHERE ROWID_CATEGORY = ? ORDER BY rowid",
				new String[] { g.getString(0) });
		while (c.moveToNext()) {
			lines.append('\n').append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2));
		}
		g.close();
		c.close();
		return lines.toString();
	}

	/** Waits for the splash to open the main screen, as it does when it has imported. */
	private void untilMainScreen() {
		Idle.until(() -> {
			// peekNextStartedActivity leaves the intent queued, so a test can still take it
			// afterwards.
			Intent next = shadowOf(app).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(MemorappMainActivity.class.getName());
		});
	}

	@Test
	public void memoFilesAreImportedAtLaunchAndRenamed() throws IOException {
		// Names are memo_, group, format and an extension; the expected group Sea_Idioms shows the
		// group name keeps its own underscore and the format is the last part before the dot.
		write("memo_Colours_txt.csv", "red;rosso;a colour\nblue;blu\n");
		write("memo_Animals_png.dat", "cat;gatto\n");
		write("memo_Sea_Idioms_txt.csv", "at sea;confused\n");
		Robolectric.buildActivity(SplashActivity.class).setup();
		untilMainScreen();
		assertEquals("txt\nred|rosso|a colour\nblue|blu|", cards("Colours"));
		assertEquals("png\ncat|gatto|", cards("Animals"));
		assertEquals("txt\nat sea|confused|", cards("Sea_Idioms"));
		// An imported file is renamed from memo_ to uploaded_, so it is not imported again on the
		// next launch.
		assertTrue(new File(memo, "uploaded_Colours_txt.csv").exists());
		assertFalse(new File(memo, "memo_Colours_txt.csv").exists());
	}

	@Test
	public void aFileNameThatDoesNotFitIsLeftAlone() throws IOException {
		// Three names that must not be imported: the format doc, a prefix other than memo_, and
		// memo with no underscore after it.
		write("memo_Colours_doc.csv", "red;rosso\n");
		write("notes_Colours_txt.csv", "red;rosso\n");
		write("memoColours_txt.csv", "red;rosso\n");
		Robolectric.buildActivity(SplashActivity.class).setup();
		// With nothing to import, the splash opens the main screen within 250 ms.
		ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
		assertEquals(MemorappMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(cards("Colours"));
		assertTrue(new File(memo, "memo_Colours_doc.csv").exists());
		assertTrue(new File(memo, "notes_Colours_txt.csv").exists());
		assertTrue(new File(memo, "memoColours_txt.csv").exists());
	}

	@Test
	public void theImportGoesOnOnceTheProgressDialogIsLaidOut() throws IOException {
		write("memo_Colours_txt.csv", "red;rosso\n");
		CountDownLatch laidOut = new CountDownLatch(1);
		// Keeps the shared serial AsyncTask queue busy until the latch opens, so any task the
		// splash puts on that queue waits until after the main looper has been idled; the import
		// must still finish once the latch is released.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				laidOut.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		Robolectric.buildActivity(SplashActivity.class).setup();
		ShadowLooper.idleMainLooper();
		laidOut.countDown();
		untilMainScreen();
		assertEquals("txt\nred|rosso|", cards("Colours"));
	}

	@Test
	public void aBadLineRollsThatFileBack() throws IOException {
		// blue has no semicolon, so that line is bad: the whole Colours file is rolled back and
		// left under its memo_ name, while Animals still imports.
		write("memo_Colours_txt.csv", "red;rosso\nblue\n");
		write("memo_Animals_txt.csv", "cat;gatto\n");
		Robolectric.buildActivity(SplashActivity.class).setup();
		untilMainScreen();
		assertNull(cards("Colours"));
		assertTrue(new File(memo, "memo_Colours_txt.csv").exists());
		assertEquals("txt\ncat|gatto|", cards("Animals"));
	}

	@Test
	public void aZipOpensTheFormAndTheButtonUnzipsIntoTheFolderAndImports() throws IOException {
		File zip = zip("memo_Colours_txt.csv", "red;rosso;a colour\n");
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip)).putExtra(Intent.EXTRA_TITLE, "cards");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
		// The zip form shows the file's URI, and the folder field starts at the memorapp folder
		// with a trailing slash.
		assertEquals("file:" + zip.getPath(), ((TextView) splash.findViewById(R.id.tvzipfile)).getText().toString());
		assertEquals(memo.getAbsolutePath() + "/", splash.edittext.getText().toString());
		splash.findViewById(R.id.btnzip).performClick();
		untilMainScreen();
		assertEquals("txt\nred|rosso|a colour", cards("Colours"));
		assertTrue(new File(memo, "uploaded_Colours_txt.csv").exists());
	}

	@Test
	public void enterInTheFolderFieldUnzipsIntoTheTypedFolder() throws IOException {
		File zip = zip("memo_Colours_txt.csv", "red;rosso\n");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip)))
				.setup().get();
		File typed = new File(memo, "typed");
		// Pressing Enter in the folder field unzips into the folder typed there instead of the
		// default.
		splash.edittext.setText(typed.getPath());
		splash.edittext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		untilMainScreen();
		assertTrue(new File(typed, "memo_Colours_txt.csv").exists());
		assertFalse(new File(memo, "memo_Colours_txt.csv").exists());
	}

	@Test
	public void aZipEntryOutsideTheTargetFolderIsSkipped() throws IOException {
		// An entry named ../ would resolve outside the target folder; unzip must skip it and still
		// create the target folder.
		File zip = zip("../memo_Evil_txt.csv", "x;y\n");
		File target = new File(memo, "inner");
		new Decompress(zip.getPath(), target.getPath()).unzip(new ProgressDialog(app));
		assertFalse(new File(memo, "memo_Evil_txt.csv").exists());
		assertTrue(target.isDirectory());
	}

	@Test
	public void downloadListsTheServersGroupsAndImportsTheChosenOne() throws IOException {
		MemorappMainActivity main = Robolectric.buildActivity(MemorappMainActivity.class).setup().get();
		// The download button is looked up by its tag btn5 from the root view.
		main.findViewById(R.id.llad).getRootView().findViewWithTag("btn5").performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		MemoDownloadActivity download = Robolectric.buildActivity(MemoDownloadActivity.class, intent).setup().get();
		// The list is filled after a background fetch of the server's group list, which offers two
		// groups, Idioms at position 1.
		Idle.until(() -> download.listViewMemoDownload.getAdapter() != null);
		assertEquals(2, download.listViewMemoDownload.getAdapter().getCount());
		CardGroup idioms = (CardGroup) download.listViewMemoDownload.getAdapter().getItem(1);
		assertEquals("Idioms", idioms.getDescription());

		download.listViewMemoDownload.performItemClick(null, 1, 1);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The request id is kept in default preferences under PREF_DOWNLOAD_ID; the file must go
		// to the memorapp folder named by the group's md5 plus .zip.
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(PreferenceManager.getDefaultSharedPreferences(app).getLong("PREF_DOWNLOAD_ID", -1)));
		assertEquals(idioms.getUrl(), request.getUri().toString());
		File destination = new File(request.getDestination().getPath());
		assertEquals(new File(memo, idioms.getMd5() + ".zip"), destination);

		// The device's part: fetch the file, mark the download done and say so.
		try (java.io.InputStream in = new java.net.URL(idioms.getUrl()).openStream()) {
			Files.copy(in, destination.toPath());
		}
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// After the completion broadcast the app must report to memodownload.php with c=complete
		// and start the splash with tipozip set to memozip.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		Idle.until(() -> shadowOf(app).peekNextStartedActivity() != null && !server.getCalls().isEmpty());
		assertTrue(server.getCalls().get(0).startsWith("/memodownload.php?f=file:"));
		assertTrue(server.getCalls().get(0).endsWith("&c=complete"));
		Intent splashIntent = shadowOf(app).getNextStartedActivity();
		assertEquals("memozip", splashIntent.getStringExtra("tipozip"));

		// That splash intent imports the downloaded zip, after which Idioms holds the server's
		// cards.
		Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
		untilMainScreen();
		assertTrue(cards("Idioms").startsWith("txt\npiece of cake|very easy|"));
	}

	@Test
	public void downloadNeedsANetwork() {
		// Every network is marked disconnected, so the download button shows downloaderr and
		// starts nothing.
		for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		MemorappMainActivity main = Robolectric.buildActivity(MemorappMainActivity.class).setup().get();
		main.findViewById(R.id.llad).getRootView().findViewWithTag("btn5").performClick();
		assertEquals(main.getString(R.string.downloaderr), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theDownloaderSavesEachZipAndRestoresTheButtons() throws IOException {
		String url = "http://localhost:" + MemoServer.DEFAULT_PORT + "/memolistresources.php";
		// Each line of the server's list is semicolon-separated; CardGroup takes fields 0 to 4 and
		// field 5 is the URL passed to download.
		String[] lines = new String(new java.net.URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).split("\n");
		String[] line = lines[0].split(";");
		String[] otherLine = lines[1].split(";");
		CardGroup group = new CardGroup(line);
		CardGroup other = new CardGroup(otherLine);
		ImageButton button = new ImageButton(app);
		ImageButton otherButton = new ImageButton(app);
		Downloader downloader = new Downloader();
		// Two downloads run at once; each button shows chrondispic while its download runs and
		// goes back to chronpic once its zip is saved.
		downloader.download(button, line[5], app, group);
		downloader.download(otherButton, otherLine[5], app, other);
		assertEquals(R.drawable.chrondispic, shadowOf(button.getDrawable()).getCreatedFromResId());
		Idle.until(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.chronpic
				&& shadowOf(otherButton.getDrawable()).getCreatedFromResId() == R.drawable.chronpic);
		// unzip without a dialog returns the name of the file it wrote, which must match each
		// downloaded group.
		assertEquals("memo_Irregular Verbs_txt.csv", new Decompress(new File(memo, group.getMd5() + ".zip").getPath(), memo.getPath()).unzip());
		assertEquals("memo_Idioms_txt.csv", new Decompress(new File(memo, other.getMd5() + ".zip").getPath(), memo.getPath()).unzip());
	}
}
