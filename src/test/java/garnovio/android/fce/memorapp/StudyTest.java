/*
 * Drives the app's screens under Robolectric through their visible controls: the main screen, the
 * multiple-choice check, the flashcards, the preferences, the timed reminder and the help page.
 * Screens are reached as a user would reach them: fromMain clicks one of the main screen's tagged
 * buttons, and the test builds the activity from the intent that click started. Settings go
 * through the shared preferences file garnovio.android.fce_preferences. Some tests write it before
 * building a screen so that the screen reads the new value. Robolectric gives each test a fresh
 * application, so these writes do not carry over between tests.
 */
package garnovio.android.fce.memorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.pojo.Card;

import java.util.ArrayList;
import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {

	/**
	 * JUnit makes a new instance for each test, so this is fetched per test. Every preference
	 * write and shadow check below goes through this application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the main screen and taps the button with this tag; returns the screen it starts. */
	private static Intent fromMain(String tag) {
		// Each call builds a new main screen, so every fromMain call starts from that screen's
		// initial state.
		MemorappMainActivity main = Robolectric.buildActivity(MemorappMainActivity.class).setup().get();
		// The search starts from the root of the window holding llad, so a tagged button anywhere
		// on the screen is found, not only one inside llad. An unknown tag gives null and a
		// NullPointerException.
		main.findViewById(R.id.llad).getRootView().findViewWithTag(tag).performClick();
		// This is null when the click started no activity.
		return shadowOf(main).getNextStartedActivity();
	}

	private static List<String> items(ListView options) {
		List<Card> cards = new ArrayList<Card>();
		// Each adapter item must be a Card or the cast throws. Options are then compared by their
		// image text through the list overload below.
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			cards.add((Card) options.getAdapter().getItem(i));
		}
		return items(cards);
	}

	@Test
	public void theMainScreenShowsTheGroupAndOpensTheStoreAndMenus() {
		MemorappMainActivity main = Robolectric.buildActivity(MemorappMainActivity.class).setup().get();
		// The marquee names the active group and its card count. With the seeded data that is
		// Phrasal Verbs with 32 cards.
		assertEquals("Active group: Phrasal Verbs 32 cards", ((TextView) main.findViewById(R.id.tvmarquee)).getText().toString());
		// The btn6 tag opens the store page for the app's package through ACTION_VIEW on a market
		// details URI.
		main.findViewById(R.id.llad).getRootView().findViewWithTag("btn6").performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=garnovio.android.fce", store.getDataString());
		// RoboMenuItem carries only an id, so the handler is called directly without inflating a
		// menu. Each id here leads to one screen.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.preference));
		assertEquals(MemoPreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.help));
		assertEquals(MemoInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRandomCheckOffersTheRightCardAndDrawsTheNextOnTileTap() {
		Intent intent = fromMain("btn2");
		MemoCheckActivity check = Robolectric.buildActivity(MemoCheckActivity.class, intent).setup().get();
		ListView options = check.listViewMemoCheck;
		// Four options is the default count, matching the Number of options summary checked in the
		// preferences test.
		assertEquals(4, options.getAdapter().getCount());
		// check.item holds the image of the right answer's card, so it must be one of the option
		// images.
		String item = check.item;
		assertTrue(items(options).contains(item));
		int right = items(options).indexOf(item);
		// No row view is passed, so the click is judged from the position alone.
		options.performItemClick(null, right, right);
		assertEquals(check.getString(R.string.corretto), ShadowToast.getTextOfLatestToast());
		// This picks index 1 when the right answer sits at 0, and 0 otherwise, so the wrong index
		// never equals the right one. For example, right 2 gives wrong 0.
		int wrong = right == 0 ? 1 : 0;
		options.performItemClick(null, wrong, wrong);
		assertEquals(check.getString(R.string.sbagliato), ShadowToast.getTextOfLatestToast());
		// A wrong answer only shows a toast. The screen stays open for more attempts.
		assertFalse(check.isFinishing());

		List<String> drawn = new ArrayList<String>();
		// Each tap on the tile draws a new set. Every draw must keep four options and include the
		// new right answer.
		for (int i = 0; i < 5; i++) {
			check.tvflash.performClick();
			drawn.add(check.item);
			assertTrue(check.alCardsSelected.size() == 4 && items(check.alCardsSelected).contains(check.item));
		}
		// The draws are random, so the check only asks that the five right answers are not all the
		// same.
		assertNotEquals(1, drawn.stream().distinct().count());
	}

	private static List<String> items(List<Card> cards) {
		List<String> items = new ArrayList<String>();
		for (Card c : cards) {
			items.add(c.getImage());
		}
		return items;
	}

	@Test
	public void checkAndFlashcardsOpenWithoutExtras() {
		MemoCheckActivity check = Robolectric.buildActivity(MemoCheckActivity.class).setup().get();
		// Even without extras, each screen still picks a card to show.
		assertTrue(items(check.listViewMemoCheck).contains(check.item));
		assertNotNull(Robolectric.buildActivity(MemoFlashcardActivity.class).setup().get().c);
	}

	@Test
	public void theNumberOfOptionsFollowsThePreference() {
		// "6" is stored as a string in the default preferences file before the screen is built, so
		// the check screen reads it when it creates its options.
		app.getSharedPreferences("garnovio.android.fce_preferences", 0).edit().putString("questionsnumber", "6").commit();
		MemoCheckActivity check = Robolectric.buildActivity(MemoCheckActivity.class, fromMain("btn2")).setup().get();
		assertEquals(6, check.alCardsSelected.size());
	}

	@Test
	public void flashcardsShowACardAndToggleHideAndReverse() {
		MemoFlashcardActivity flash = Robolectric.buildActivity(MemoFlashcardActivity.class, fromMain("btn3")).setup().get();
		Card card = flash.c;
		assertEquals(card.getDescription(), flash.tvflashdes.getText().toString());
		assertEquals(card.getNote(), flash.tvflashnote.getText().toString());
		// At first the tile text is shown, the description is hidden and the reverse button is
		// available.
		assertEquals(View.VISIBLE, flash.tvtext.getVisibility());
		assertEquals(View.INVISIBLE, flash.tvflashdes.getVisibility());
		assertEquals(View.VISIBLE, flash.btnreverse.getVisibility());

		// The first tap on hide reveals the description and note, hides reverse and relabels the
		// button with the hide string. The next tap switches back before reverse is tried.
		flash.btnhide.performClick();
		assertEquals(View.VISIBLE, flash.tvflashdes.getVisibility());
		assertEquals(View.VISIBLE, flash.tvflashnote.getVisibility());
		assertEquals(View.INVISIBLE, flash.btnreverse.getVisibility());
		assertEquals(flash.getString(R.string.hide), flash.btnhide.getText().toString());

		flash.btnhide.performClick();
		// Reverse swaps the sides: the description shows and the tile text is hidden.
		flash.btnreverse.performClick();
		assertEquals(View.VISIBLE, flash.tvflashdes.getVisibility());
		assertEquals(View.INVISIBLE, flash.tvtext.getVisibility());

		List<Card> seen = new ArrayList<Card>();
		// Both the next button and a tap on the tile text move to another card. Ten moves are
		// recorded, and they must not all land on one card.
		for (int i = 0; i < 5; i++) {
			flash.btnnext.performClick();
			seen.add(flash.c);
			flash.tvtext.performClick();
			seen.add(flash.c);
		}
		assertNotEquals(1, seen.stream().distinct().count());
		// The description view follows the current card after each move.
		assertEquals(flash.c.getDescription(), flash.tvflashdes.getText().toString());
	}

	@Test
	public void preferencesShowSummariesResizeThePreviewAndStoreTheColour() {
		MemoPreferencesActivity prefs = Robolectric.buildActivity(MemoPreferencesActivity.class).setup().get();
		EditTextPreference width = (EditTextPreference) prefs.findPreference("tilewidth");
		// Each summary reads label:value, here with the defaults: width 72, 30 minutes, flashcards
		// and 4 options. The reminder checkbox shows a fixed text instead.
		assertEquals("Tile width:72", width.getSummary().toString());
		assertEquals("Timer minutes:30", prefs.findPreference("listtimer").getSummary().toString());
		assertEquals("Timer activity:flashcards", prefs.findPreference("activitytimer").getSummary().toString());
		assertEquals("Number of options:4", prefs.findPreference("questionsnumber").getSummary().toString());
		assertEquals("Reminder every x minutes", prefs.findPreference("modetimer").getSummary().toString());

		// Opens the edit dialog, enters 100 and presses OK. Idling the main looper runs the work
		// posted by the change before anything is checked.
		width.performClick(prefs.getPreferenceScreen());
		width.getEditText().setText("100");
		((AlertDialog) width.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Tile width:100", width.getSummary().toString());
		LinearLayout.LayoutParams preview = (LinearLayout.LayoutParams) prefs.exview.getLayoutParams();
		// The preview tile takes the new width while its height stays 72, so only the width
		// follows this key.
		assertEquals(100, preview.width);
		assertEquals(72, preview.height);
		assertEquals("100", app.getSharedPreferences("garnovio.android.fce_preferences", 0).getString("tilewidth", ""));
		// Saving the width finishes the screen and starts it again.
		assertTrue(prefs.isFinishing());
		assertEquals(MemoPreferencesActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());

		ColorPickerPreference colour = (ColorPickerPreference) prefs.findPreference("colorpick");
		colour.performClick(prefs.getPreferenceScreen());
		// The test expects item 2 of the colour dialog to store Color.RED as an int under
		// colorpick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(Color.RED, app.getSharedPreferences("garnovio.android.fce_preferences", 0).getInt("colorpick", 0));

		// An empty entry is tried for both keys. tilewidth keeps its stored 100 and textsize stays
		// unset, so blank values are not saved for these keys.
		for (String key : new String[] { "tilewidth", "textsize" }) {
			EditTextPreference blank = (EditTextPreference) prefs.findPreference(key);
			blank.performClick(prefs.getPreferenceScreen());
			blank.getEditText().setText("");
			((AlertDialog) blank.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		assertEquals("100", app.getSharedPreferences("garnovio.android.fce_preferences", 0).getString("tilewidth", ""));
		assertNull(app.getSharedPreferences("garnovio.android.fce_preferences", 0).getString("textsize", null));
	}

	@Test
	public void timerModeBroadcastsAndSetsOrCancelsTheReminder() {
		MemoPreferencesActivity prefs = Robolectric.buildActivity(MemoPreferencesActivity.class).setup().get();
		ListPreference timer = (ListPreference) prefs.findPreference("listtimer");
		// The timer is set to 5 minutes before the checkbox is ticked, so the alarm interval
		// becomes 5 × 60 × 1000 = 300000 ms.
		timer.setValue("5");
		CheckBoxPreference mode = (CheckBoxPreference) prefs.findPreference("modetimer");
		mode.performClick(prefs.getPreferenceScreen());
		assertTrue(mode.isChecked());
		// The first broadcast since the test began must carry the flashcard action.
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("garnovio.android.fce.memorapp.action.flashcard", sent.getAction());
		// The alarm is read only after idling the main looper, so any work posted by the tick has
		// run first.
		ShadowLooper.idleMainLooper();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
		// The repeating alarm's pending intent is aimed at MemoNoteReceiver.
		assertEquals(MemoNoteReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Unticking the checkbox cancels the alarm, leaving none scheduled.
		mode.performClick(prefs.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void theReminderOpensTheChosenScreenOverTheLockScreen() {
		android.content.SharedPreferences prefs = app.getSharedPreferences("garnovio.android.fce_preferences", 0);
		// With modetimer unset, the receiver starts nothing.
		new MemoNoteReceiver().onReceive(app, new Intent());
		assertNull(shadowOf(app).getNextStartedActivity());

		prefs.edit().putBoolean("modetimer", true).commit();
		new MemoNoteReceiver().onReceive(app, new Intent());
		// A wake lock must exist by now, or getLatestWakeLock returns null and the test throws.
		// That lock is not held once the receiver returns.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		Intent flashcards = shadowOf(app).getNextStartedActivity();
		// The default activitytimer value opens the flashcards, and the intent has note set to
		// true.
		assertEquals(MemoFlashcardActivity.class.getName(), flashcards.getComponent().getClassName());
		assertTrue(flashcards.getBooleanExtra("note", false));
		ActivityController<MemoFlashcardActivity> flash = Robolectric.buildActivity(MemoFlashcardActivity.class, flashcards).setup();
		// Opened from the reminder, the screen shows over the lock screen and holds the wake lock
		// until it is destroyed.
		assertTrue((flash.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		flash.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Setting activitytimer to check sends the next reminder to the check screen. That screen
		// likewise builds four options and releases the wake lock when destroyed.
		prefs.edit().putString("activitytimer", "check").commit();
		new MemoNoteReceiver().onReceive(app, new Intent());
		Intent check = shadowOf(app).getNextStartedActivity();
		assertEquals(MemoCheckActivity.class.getName(), check.getComponent().getClassName());
		ActivityController<MemoCheckActivity> checkActivity = Robolectric.buildActivity(MemoCheckActivity.class, check).setup();
		assertEquals(4, checkActivity.get().alCardsSelected.size());
		checkActivity.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void helpShowsTheVersionTheWebPageAndTheMail() {
		MemoInfoActivity info = Robolectric.buildActivity(MemoInfoActivity.class).setup().get();
		// The help text starts with the name and version line, and the mail text shows the contact
		// address.
		assertTrue(((TextView) info.findViewById(R.id.bunch_of_text)).getText().toString().startsWith("Memorapp 1.0\n"));
		assertTrue(((TextView) info.findViewById(R.id.email)).getText().toString().contains("memorapp@localhost"));
		info.findViewById(R.id.btn).performClick();
		Intent web = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The button opens the web page with the language passed as the l query parameter, here
		// English.
		assertEquals("http://localhost:8765/?l=English", web.getDataString());
	}
}
