/*
 * Shows random flashcards from the card list in the shared board state held by MyApplication,
 * loading that list once through Util if it is still null. Tapping the tile, or a view tagged
 * "btnnext", shuffles the list and shows its first card. The "showflash" and "reverse" preference
 * values decide which parts of the card are visible, and setVisibility reruns after every click.
 * When launched with the "note" extra, it wakes the screen, may vibrate, and holds a wake lock
 * until onDestroy. onPause finishes the activity, so leaving the screen ends it.
 */
package garnovio.android.fce.memorapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.inject.Inject;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.appviews.BaseTextView;
import garnovio.android.fce.memorapp.appviews.ExampleTileView;
import garnovio.android.fce.memorapp.pojo.Card;

import java.util.Collections;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.memo_flashcard)
public class MemoFlashcardActivity extends RoboSherlockActivity implements
		View.OnClickListener {

	private final String TAG = "MemoFlashcardActivity";
	
	@InjectView(R.id.btnhide)
	Button btnhide;

	@InjectView(R.id.btnnext)
	Button btnnext;

	@InjectView(R.id.btnreverse)
	Button btnreverse;

	@InjectView(R.id.tvtext)
	ExampleTileView tvtext;

	@InjectView(R.id.tvflashdes)
	BaseTextView tvflashdes;

	@InjectView(R.id.tvflashnote)
	BaseTextView tvflashnote;

	private boolean backClicked;
	private AdView adView;
	private PowerManager.WakeLock wakeLock;

	Context mContext;
	MyApplication myapp;

	@Inject
	Util util;

	SharedPreferences prefs;
	Card c;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// SharedPreferences
		prefs = getSharedPreferences("garnovio.android.fce_preferences",
				Context.MODE_PRIVATE);
		boolean note = getIntent().getBooleanExtra("note", false);
		// A note launch holds a full wake lock until the activity is destroyed.
		if (note) {
			// On a note launch the screen is woken and kept on, and the lock is released in
			// onDestroy.
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			@SuppressWarnings("deprecation")
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.FULL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TRAININGCOUNTDOWN");
			wl.acquire();
			wakeLock = wl;
			if (prefs.getBoolean("vibrate", false)) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				// Vibrates for 400 ms, only when the "vibrate" preference is set.
				vibrator.vibrate(400);
			}
			// These flags let the card appear over the lock screen and keep the display on.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mContext = this;
		// setNewCard reads this field; the local of the same name below refers to the same
		// application.
		myapp = ((MyApplication) this.getApplication());

		// Tag "next" routes taps on the tile to setNewCard in onClick.
		tvtext.setTag("next");
		tvtext.setOnClickListener(this);

		MyApplication myapp = (MyApplication) getApplicationContext();
		StatoBoard statoBoard = myapp.getStatoBoard();
		// Cards are loaded only when the shared list is still null, so later launches reuse it.
		if (myapp.getStatoBoard().alCards == null) {
			statoBoard.setAlCards(util.loadFromContentProvider(statoBoard));
		}

		// setNewCard makes the tile visible unconditionally, so setVisibility must run after it to
		// apply the hide and reverse settings.
		setNewCard();
		setVisibility();
		// Create the adView
		adView = new AdView(this, AdSize.SMART_BANNER, getString(R.string.adid));
		LinearLayout layout = (LinearLayout) findViewById(R.id.llad);
		layout.addView(adView);
		AdRequest request = new AdRequest();
		request.addKeyword(getString(R.string.keywords));
		request.addTestDevice(AdRequest.TEST_EMULATOR); // Emulator
		request.addTestDevice("HT08YPL02569");
		request.addTestDevice(getString(R.string.devicetest));
		adView.loadAd(request);

	}

	private void setNewCard() {
		// Shuffles the shared list in place. The list must be non-empty, or get(0) throws.
		Collections.shuffle(myapp.getStatoBoard().alCards);
		c = myapp.getStatoBoard().alCards.get(0);

		tvflashdes.setText(c.getDescription());
		tvflashnote.setText(c.getNote());

		tvtext.setText(c.getImage());
		tvtext.setVisibility(View.VISIBLE);
		tvtext.setMode(ExampleTileView.Mode.CHECK);
		// Tile width and height come from string resources parsed as integers; a non-numeric value
		// throws NumberFormatException.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				Integer.parseInt(getString(R.string.tilewidthflaschards)),
				Integer.parseInt(getString(R.string.tileheightflaschards)));

		lp.gravity = Gravity.CENTER_HORIZONTAL;
		tvtext.setLayoutParams(lp);
		tvtext.invalidate();

	}


	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means each visit starts over with a new card.
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a note launch acquired a lock, so for other launches this is null.
		if (wakeLock != null) wakeLock.release();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menuflash, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		Intent intent;
		switch (item.getItemId()) {

		case android.R.id.home:
			backClicked = true;
			this.finish();
			result = false;
			break;
		case R.id.preference:
			intent = new Intent(this, MemoPreferencesActivity.class);
			startActivity(intent);
			result = false;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Routing is by the view's tag text; an untagged view matches nothing and only reruns
		// setVisibility.
		String selview = "";
		if (v.getTag() != null) {
			selview = "" + v.getTag();
		}
		if (selview.equals("next")) {
			setNewCard();
		}
		if (selview.equals("btnnext")) {
			setNewCard();
		}
		if (selview.equals("btnreverse")) {
			// Flips the stored "reverse" flag, which decides which side of the card stays visible
			// while hidden.
			if (prefs.getBoolean("reverse", false) == false) {
				prefs.edit().putBoolean("reverse", true).commit();
			} else {
				prefs.edit().putBoolean("reverse", false).commit();
			}
		}
		if (selview.equals("btnhide")) {
			// "showflash" defaults to "hide". The button then shows the action a tap would
			// perform: when the card is shown it reads "hide".
			if ("hide".equals(Util.getSharedPreferences(this).getString(
					"showflash", "hide"))) {
				Util.setSharedPreferences(this, "showflash", "show");
				btnhide.setText(getString(R.string.hide));
			} else {
				btnhide.setText(getString(R.string.show));
				Util.setSharedPreferences(this, "showflash", "hide");
			}

		}
		setVisibility();
	}

	private void setVisibility() {
		// When shown, the tile, description and note are visible and reverse is hidden. When
		// hidden, the note is hidden and reverse picks a side: with reverse true only the
		// description shows, and with false only the tile shows.
		if (!"hide".equals(Util.getSharedPreferences(this).getString(
				"showflash", "hide"))) {

			btnhide.setText(getString(R.string.hide));
			tvtext.setVisibility(View.VISIBLE);
			tvflashdes.setVisibility(View.VISIBLE);
			tvflashnote.setVisibility(View.VISIBLE);
			btnreverse.setVisibility(View.INVISIBLE);
		} else {
			btnhide.setText(getString(R.string.show));
			btnreverse.setVisibility(View.VISIBLE);
			tvflashnote.setVisibility(View.INVISIBLE);

			if (prefs.getBoolean("reverse", false)) {
				tvflashdes.setVisibility(View.VISIBLE);
				tvtext.setVisibility(View.INVISIBLE);
				btnnext.setVisibility(View.VISIBLE);
			} else {
				tvflashdes.setVisibility(View.INVISIBLE);
				tvtext.setVisibility(View.VISIBLE);
			}

		}
	}

}
