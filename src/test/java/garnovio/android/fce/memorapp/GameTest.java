/*
 * Robolectric tests that play the memory game through its screens: the game is opened from the
 * main screen, tiles are tapped at computed coordinates, the main looper is advanced to let the
 * board's delays pass, and the check screen's result intent is handed back to the game. All
 * helpers read the same board through game.bv.getStatoBoard(), so a state change from a tap is
 * seen by the next helper at once. Menu items are fired directly through onOptionsItemSelected,
 * and orientation changes go through Robolectric qualifiers followed by configurationChange.
 */
package garnovio.android.fce.memorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;


import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.appviews.BoardView;
import garnovio.android.fce.memorapp.pojo.Card;

import java.util.List;
import java.util.concurrent.TimeUnit;

import memoserver.MemoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** Opens the game from the main screen's game button, as the user does. */
	static ActivityController<MemorappGameActivity> startGame() {
		// The game is reached through the main screen's btn1, so its intent carries whatever
		// extras the main screen puts there; setup() runs create, start and resume.
		MemorappMainActivity main = Robolectric.buildActivity(MemorappMainActivity.class).setup().get();
		main.findViewById(R.id.btn1).performClick();
		Intent game = shadowOf(main).getNextStartedActivity();
		ActivityController<MemorappGameActivity> controller = Robolectric.buildActivity(MemorappGameActivity.class, game).setup();
		// Runs 100 ms of main-looper work so anything the game posts while starting has run before
		// a test taps or asserts.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return controller;
	}

	static MemorappGameActivity openGame() {
		return startGame().get();
	}

	static void select(Activity activity, int id) {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
	}

	static StatoBoard board(MemorappGameActivity game) {
		return game.bv.getStatoBoard();
	}

	/** Taps the tile at a position of the board's list (columns first, as the board draws them). */
	static void tap(MemorappGameActivity game, int m) {
		BoardView bv = game.bv;
		int rows = board(game).getTILESV();
		float w = bv.getWidth() / board(game).getTILESH();
		float h = bv.getHeight() / rows;
		float x = (m / rows) * w + w / 2;
		float y = (m % rows) * h + h / 2;
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is dispatched and no up event follows, so the tests expect the board to
		// react to the down event alone.
		bv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	static void draw(MemorappGameActivity game) {
		// Draws the view into an off-screen bitmap of its size, used where a test needs the view's
		// drawing code to have run before it checks the board.
		game.bv.draw(new Canvas(Bitmap.createBitmap(game.bv.getWidth(), game.bv.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static void rotate(ActivityController<MemorappGameActivity> controller, String qualifiers) {
		// The qualifier, such as +land, changes the current configuration; configurationChange
		// delivers it to the activity as a rotation would, and the looper then runs posted work.
		RuntimeEnvironment.setQualifiers(qualifiers);
		controller.configurationChange();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/**
	 * Pairs are found by equal image strings, so the partner is identified by content, not by tile
	 * object; the error means the deal produced an unpaired tile.
	 */
	static int partner(StatoBoard board, int m) {
		List<MemoDrawable> tiles = board.getAldrawables();
		for (int i = 0; i < tiles.size(); i++) {
			if (i != m && tiles.get(i).getImage().equals(tiles.get(m).getImage())) {
				return i;
			}
		}
		throw new AssertionError("no partner for " + m);
	}

	/**
	 * Returns the first tile still HIDDEN in list order, or -1 once all are shown; showPair needs
	 * a hidden tile to exist.
	 */
	static int firstHidden(StatoBoard board) {
		List<MemoDrawable> tiles = board.getAldrawables();
		for (int i = 0; i < tiles.size(); i++) {
			if (tiles.get(i).getStateTile() == MemoDrawable.StateTile.HIDDEN) {
				return i;
			}
		}
		return -1;
	}

	/** Shows a matching pair and lets the board's check delay pass; returns the check screen's intent. */
	static Intent showPair(MemorappGameActivity game) {
		int m = firstHidden(board(game));
		tap(game, m);
		tap(game, partner(board(game), m));
		// 700 ms is enough for the board's check delay to pass after a matching pair, so the check
		// screen should have been started; getNextStartedActivity returns null if not.
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		return shadowOf(game).getNextStartedActivity();
	}

	/** Picks an option on the check screen: the right one or a wrong one; returns the screen's result. */
	static Intent answer(Intent check, boolean right) {
		// The check screen is built from the game's intent; its list holds candidate cards and the
		// right one has the image given in the item extra.
		MemoCheckActivity activity = Robolectric.buildActivity(MemoCheckActivity.class, check).setup().get();
		ListView options = activity.listViewMemoCheck;
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			Card option = (Card) options.getAdapter().getItem(i);
			// Comparing with == right picks the first matching option when right is true and the
			// first non-matching one when it is false.
			if (option.getImage().equals(check.getStringExtra("item")) == right) {
				options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
				break;
			}
		}
		// Choosing an option must finish the screen; its result intent carries the risultato
		// verdict the game receives.
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void aWholeGameEndsCompletedAndSendsTheTime() throws Exception {
		// A local MemoServer records each path the app requests, which is how the score upload at
		// the end is checked.
		MemoServer server = new MemoServer(MemoServer.DEFAULT_PORT);
		server.start();
		try {
			MemorappGameActivity game = openGame();
			select(game, R.id.newgame4x4);
			assertEquals(16, board(game).getAldrawables().size());
			assertEquals(StatoBoard.State.RUNNING, board(game).getState());
			// A 4x4 board holds 16 tiles, so 8 pairs: each round shows one pair, answers it right
			// and returns the result, and after the 8th round no hidden tile is left.
			for (int pair = 0; pair < 8; pair++) {
				Intent check = showPair(game);
				assertEquals(MemoCheckActivity.class.getName(), check.getComponent().getClassName());
				// The check screen must carry the game chronometer's base unchanged.
				assertEquals(game.chronometer1.getBase(), check.getLongExtra("baseChron", -1));
				Intent result = answer(check, true);
				assertEquals("CORRETTO", result.getStringExtra("risultato"));
				// receiveResult calls the game's onActivityResult with this intent, which is how
				// the board learns the pair was answered.
				shadowOf(game).receiveResult(check, Activity.RESULT_OK, result);
			}
			assertEquals(StatoBoard.State.COMPLETED, board(game).getState());
			// The upload runs off the main thread, so the looper is spun until the server has a
			// call and the latest dialog has closed.
			Idle.until(() -> !server.getCalls().isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
			// The first request must be the high-score path with a numeric tempo and tipo naming
			// the 4x4 board.
			assertTrue(server.getCalls().get(0).matches("/memocheckhighscores.php\\?a=pv&tempo=\\d+&tipo=4x4"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aPairThatDoesNotMatchHidesAgain() {
		MemorappGameActivity game = openGame();
		select(game, R.id.newgame4x4);
		int m = 0;
		// Picks tile 1 unless it is tile 0's partner, then tile 2, so the two taps always reveal a
		// pair that does not match.
		int other = partner(board(game), 0) == 1 ? 2 : 1;
		tap(game, m);
		tap(game, other);
		assertEquals(StatoBoard.State.DRAWTILE2, board(game).getState());
		draw(game);
		// After a draw and the same 700 ms delay, a wrong pair starts no check screen and both
		// tiles return to HIDDEN.
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(StatoBoard.State.RUNNING, board(game).getState());
		assertEquals(MemoDrawable.StateTile.HIDDEN, board(game).getAldrawables().get(m).getStateTile());
		assertEquals(MemoDrawable.StateTile.HIDDEN, board(game).getAldrawables().get(other).getStateTile());
	}

	@Test
	public void aWrongAnswerLeavesThePairInPlay() {
		MemorappGameActivity game = openGame();
		select(game, R.id.newgame4x4);
		Intent check = showPair(game);
		Intent result = answer(check, false);
		// A wrong answer reports SBAGLIATO and the board carries on RUNNING.
		assertEquals("SBAGLIATO", result.getStringExtra("risultato"));
		shadowOf(game).receiveResult(check, Activity.RESULT_OK, result);
		assertEquals(StatoBoard.State.RUNNING, board(game).getState());

		check = showPair(game);
		// A second pair is shown and the check screen is left with the up (home) item, which must
		// still give RESULT_OK with NOACTION.
		MemoCheckActivity up = Robolectric.buildActivity(MemoCheckActivity.class, check).setup().get();
		select(up, android.R.id.home);
		assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
		assertEquals("NOACTION", shadowOf(up).getResultIntent().getStringExtra("risultato"));
		shadowOf(game).receiveResult(check, Activity.RESULT_OK, shadowOf(up).getResultIntent());
		assertEquals(StatoBoard.State.RUNNING, board(game).getState());
		// indexOf(null) being -1 shows no tile was blanked from the list, and every tile hidden
		// shows neither pair was removed.
		assertEquals(-1, board(game).getAldrawables().indexOf(null));
		for (MemoDrawable tile : board(game).getAldrawables()) {
			assertEquals(MemoDrawable.StateTile.HIDDEN, tile.getStateTile());
		}
	}

	@Test
	public void aGroupWithTooFewCardsStartsNoGame() {
		// providerFilter 1 sets the game to group 1, which the seed data leaves without cards, so
		// a 4x4 deal is refused with the illegaltile toast and the board gets no state.
		Util.setSharedPreferences(RuntimeEnvironment.getApplication(), "providerFilter", "1");
		MemorappGameActivity game = openGame();
		select(game, R.id.newgame4x4);
		assertEquals(game.getString(R.string.illegaltile), ShadowToast.getTextOfLatestToast());
		assertNull(board(game).getState());
	}

	@Test
	public void anAssetImageThatCannotBeOpenedLeavesTheTileBlank() {
		// With folder set to assets, tiles take their images from assets; when the image cannot be
		// opened the draw still completes and the first tap keeps the board at DRAWTILE1.
		Util.setSharedPreferences(RuntimeEnvironment.getApplication(), "folder", "assets");
		MemorappGameActivity game = openGame();
		select(game, R.id.newgame4x4);
		tap(game, 0);
		draw(game);
		assertEquals(StatoBoard.State.DRAWTILE1, board(game).getState());
	}

	@Test
	public void aRefusedGameLeavesTheRunningOneAsItWas() {
		MemorappGameActivity game = openGame();
		List<Card> cards = board(game).getAlCards();
		// Trims the board's own card list to 16 entries, after which the 4x4 game is accepted and
		// the 4x6 one refused; the refusal must leave the 4x4 board, with its 4 rows, still
		// playable.
		cards.subList(16, cards.size()).clear();
		select(game, R.id.newgame4x4);
		select(game, R.id.newgame4x6);
		assertEquals(game.getString(R.string.illegaltile), ShadowToast.getTextOfLatestToast());
		assertEquals(4, board(game).getTILESV());
		draw(game);
		tap(game, 15);
		assertEquals(StatoBoard.State.DRAWTILE1, board(game).getState());
	}

	@Test
	public void aSavedGameLoadsBackUntimed() {
		MemorappGameActivity game = openGame();
		select(game, R.id.load);
		// With nothing saved, load only shows the nosaved toast.
		assertEquals(game.getString(R.string.nosaved), ShadowToast.getTextOfLatestToast());
		select(game, R.id.newgame5x6);
		assertEquals(30, board(game).getAldrawables().size());
		// One tile is opened before saving, so the reloaded board can be checked for a VISIBLE
		// tile and the DRAWTILE1 state.
		tap(game, 0);
		String first = board(game).getAldrawables().get(0).getImage();
		select(game, R.id.save);
		assertEquals(game.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		// A new 4x4 game is dealt between save and load, so 30 tiles after loading can only come
		// from the saved game.
		select(game, R.id.newgame4x4);
		select(game, R.id.load);
		StatoBoard loaded = board(game);
		assertEquals(30, loaded.getAldrawables().size());
		assertEquals(first, loaded.getAldrawables().get(0).getImage());
		assertEquals(MemoDrawable.StateTile.VISIBLE, loaded.getAldrawables().get(0).getStateTile());
		assertEquals(StatoBoard.State.DRAWTILE1, loaded.getState());
		// A loaded game is not timed: timeok is false and the chronometer is hidden.
		assertEquals(false, loaded.isTimeok());
		assertEquals(View.INVISIBLE, game.chronometer1.getVisibility());
	}

	@Test
	public void theOrientationFlipsOnlyWithNoGameRunning() {
		ActivityController<MemorappGameActivity> controller = startGame();
		MemorappGameActivity game = controller.get();
		select(game, R.id.newgame4x4);
		select(game, R.id.or);
		// While a game runs, the orientation item only shows msgorientation and the orientation
		// stays locked as NOSENSOR.
		assertEquals(game.getString(R.string.msgorientation), ShadowToast.getTextOfLatestToast());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, game.getRequestedOrientation());
		// Stopping ends the game, after which the same item may request landscape.
		select(game, R.id.stop);
		assertEquals(StatoBoard.State.END, board(game).getState());
		select(game, R.id.or);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());

		rotate(controller, "+land");
		assertEquals("landscape", board(game).getOrientation());
		// A further second of looper time passes after the rotation before the next game is dealt.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		select(game, R.id.newgame4x6);
		// In landscape a 4x6 game is laid out as 6 columns by 4 rows.
		assertEquals(6, board(game).getTILESH());
		assertEquals(4, board(game).getTILESV());
		tap(game, 0);
		assertEquals(StatoBoard.State.DRAWTILE1, board(game).getState());
		// A non-matching second tap moves the board to DRAWTILE2, and 300 ms later it is still
		// there.
		tap(game, partner(board(game), 0) == 1 ? 2 : 1);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(StatoBoard.State.DRAWTILE2, board(game).getState());

		// changeselected opens the group manager screen.
		select(game, R.id.changeselected);
		assertEquals(MemoManageActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aGameSavedInTheOtherOrientationLoadsAfterTheRotation() {
		ActivityController<MemorappGameActivity> controller = startGame();
		MemorappGameActivity game = controller.get();
		// The game is saved in landscape, stopped, and the screen turned back to portrait; loading
		// then requests landscape again, and the 6-column board runs only after the rotation to
		// landscape.
		select(game, R.id.or);
		rotate(controller, "+land");
		select(game, R.id.newgame4x6);
		select(game, R.id.save);
		select(game, R.id.stop);
		select(game, R.id.or);
		rotate(controller, "+port");
		select(game, R.id.load);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		rotate(controller, "+land");
		assertEquals(StatoBoard.State.RUNNING, board(game).getState());
		assertEquals(6, board(game).getTILESH());
		draw(game);
		tap(game, 0);
		assertEquals(StatoBoard.State.DRAWTILE1, board(game).getState());
	}
}
