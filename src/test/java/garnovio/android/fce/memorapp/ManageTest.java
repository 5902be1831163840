/*
 * Robolectric tests for the group and card management screens and for the content provider, over
 * DataBaseHelper's seed data: group 1 Study without cards and group 3 Phrasal Verbs with 32. Lists
 * refill in the background, so each test waits with Idle.until for a new adapter instance, the
 * sign a reload finished, before reading rows. Rows are built through the adapter's getView, so
 * they show current data, and the group chosen with btnset is read back from the StatoBoard held
 * by MyApplication and from the main screen's marquee.
 */
package garnovio.android.fce.memorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.widget.SearchView;

import garnovio.android.fce.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {

	/**
	 * Builds a fresh row on each call, so it reflects the adapter's current data rather than a
	 * recycled view.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the positive button of the latest AlertDialog, the confirmation asked before a
	 * delete.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void groupsAreListedAddedRenamedSetOpenedAndDeleted() {
		MemoManageActivity activity = Robolectric.buildActivity(MemoManageActivity.class).setup().get();
		ListView list = activity.listViewGroups;
		Idle.until(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View study = row(list, 0);
		// The Study row at position 0 hides its manage and delete buttons.
		assertEquals(View.INVISIBLE, study.findViewById(R.id.btnman).getVisibility());
		assertEquals(View.INVISIBLE, study.findViewById(R.id.btndeletegroup).getVisibility());
		View phrasal = row(list, 1);
		assertEquals("Phrasal Verbs", text(phrasal, R.id.tvdes));
		// btnok shows the group's card count, 32 for the seed group, and btnset uses
		// selectorfacep.
		assertEquals("32", text(phrasal, R.id.btnok));
		assertEquals(R.drawable.selectorfacep, shadowOf(phrasal.findViewById(R.id.btnset).getBackground()).getCreatedFromResId());

		EditText name = activity.editdesgroup;
		name.setText("Idioms");
		activity.findViewById(R.id.btnaddgroup).performClick();
		// Adding reloads the list in the background; the new group appears as row 2.
		Idle.until(() -> list.getAdapter().getCount() == 3);

		// btnman copies the group's name into the field and shows btnupdategroup; update renames
		// the row once a new adapter is set.
		row(list, 2).findViewById(R.id.btnman).performClick();
		assertEquals("Idioms", name.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnupdategroup).getVisibility());
		name.setText("Idioms of the sea");
		ListAdapter before = list.getAdapter();
		activity.findViewById(R.id.btnupdategroup).performClick();
		Idle.until(() -> list.getAdapter() != before);
		assertEquals("Idioms of the sea", text(row(list, 2), R.id.tvdes));

		ListAdapter beforeSet = list.getAdapter();
		// btnset makes the group the one held by MyApplication's StatoBoard; a new group has no
		// cards.
		row(list, 2).findViewById(R.id.btnset).performClick();
		Idle.until(() -> list.getAdapter() != beforeSet);
		StatoBoard board = ((MyApplication) RuntimeEnvironment.getApplication()).getStatoBoard();
		assertEquals("Idioms of the sea", board.getDescription());
		assertEquals(0, board.getAlCards().size());
		ActivityController<MemorappMainActivity> main = Robolectric.buildActivity(MemorappMainActivity.class).setup();
		TextView marquee = (TextView) main.get().findViewById(R.id.tvmarquee);
		// The main screen's marquee shows the chosen group's name followed by its card count.
		assertTrue(marquee.getText().toString().contains("Idioms of the sea 0"));
		row(list, 2).findViewById(R.id.btnok).performClick();
		MemoManageItemActivity items = Robolectric.buildActivity(MemoManageItemActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		Idle.until(() -> items.listViewCards.getAdapter() != null);
		for (String word : new String[] { "at sea", "all hands" }) {
			items.editword.setText(word);
			items.editmeaning.setText("lost");
			reloadAfter(items, () -> items.btnaddcard.performClick());
		}
		// Two cards are added through the card screen; pausing and resuming the main screen then
		// shows 2 in the marquee, and the board holds both cards.
		main.pause().resume();
		assertTrue(marquee.getText().toString().contains("Idioms of the sea 2"));
		assertEquals(2, board.getAlCards().size());

		row(list, 1).findViewById(R.id.btnok).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(MemoManageItemActivity.class.getName(), open.getComponent().getClassName());
		// btnok opens the card manager with the group's cod and description as extras.
		assertEquals("3", open.getStringExtra("cod"));
		assertEquals("Phrasal Verbs", open.getStringExtra("description"));

		// Delete asks first; after confirming, the list is back to its 2 seed groups.
		row(list, 2).findViewById(R.id.btndeletegroup).performClick();
		confirm();
		Idle.until(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void aGroupWithNoNameIsNotAdded() {
		MemoManageActivity activity = Robolectric.buildActivity(MemoManageActivity.class).setup().get();
		ListView list = activity.listViewGroups;
		Idle.until(() -> list.getAdapter() != null);
		activity.findViewById(R.id.btnaddgroup).performClick();
		// An empty name gives the fill_in toast and adds no row.
		assertEquals(activity.getString(R.string.fill_in), ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());
	}

	/**
	 * Opens the card manager for group 3 with the same extras btnok sends, and waits for its first
	 * list.
	 */
	private static MemoManageItemActivity cards() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoManageItemActivity.class);
		intent.putExtra("cod", "3");
		intent.putExtra("description", "Phrasal Verbs");
		MemoManageItemActivity activity = Robolectric.buildActivity(MemoManageItemActivity.class, intent).setup().get();
		Idle.until(() -> activity.listViewCards.getAdapter() != null);
		return activity;
	}

	/**
	 * Comparing adapter instances rather than counts also catches reloads that keep the count, as
	 * an edit does.
	 */
	private static void reloadAfter(MemoManageItemActivity activity, Runnable action) {
		ListAdapter before = activity.listViewCards.getAdapter();
		action.run();
		Idle.until(() -> activity.listViewCards.getAdapter() != before);
	}

	@Test
	public void cardsAreListedAddedEditedStudiedAndDeleted() {
		MemoManageItemActivity activity = cards();
		ListView list = activity.listViewCards;
		assertEquals(32, list.getAdapter().getCount());
		assertEquals("break down", text(row(list, 0), R.id.tvitem));
		assertEquals("Phrasal Verbs", activity.tvgroup.getText().toString());

		activity.editword.setText("act up");
		activity.editmeaning.setText("misbehave");
		activity.editnote.setText("The kids acted up.");
		reloadAfter(activity, () -> activity.btnaddcard.performClick());
		assertEquals(33, list.getAdapter().getCount());
		// The new card lands at row 0, ahead of break down, which matches a list ordered by item.
		assertEquals("act up", text(row(list, 0), R.id.tvitem));
		assertEquals("misbehave", text(row(list, 0), R.id.tvmeaning));

		row(list, 0).findViewById(R.id.btnmanage).performClick();
		assertEquals("act up", activity.editword.getText().toString());
		activity.editmeaning.setText("behave badly");
		reloadAfter(activity, () -> activity.btnupdatecard.performClick());
		assertEquals("behave badly", text(row(list, 0), R.id.tvmeaning));

		View studyButton = row(list, 0).findViewById(R.id.btnstudygroup);
		// Tapping the study button changes its look to selectorstudyp at once; the choice is kept
		// only after btnupdatecard reloads the list.
		studyButton.performClick();
		assertEquals(R.drawable.selectorstudyp, shadowOf(studyButton.getBackground()).getCreatedFromResId());
		reloadAfter(activity, () -> activity.btnupdatecard.performClick());
		assertEquals(R.drawable.selectorstudyp,
				shadowOf(row(list, 0).findViewById(R.id.btnstudygroup).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.selectorstudy,
				shadowOf(row(list, 1).findViewById(R.id.btnstudygroup).getBackground()).getCreatedFromResId());
		View studied = row(list, 0).findViewById(R.id.btnstudygroup);
		studied.performClick();
		assertEquals(R.drawable.selectorstudy, shadowOf(studied.getBackground()).getCreatedFromResId());
		// Tapping again and updating clears study, and the count stays 33.
		reloadAfter(activity, () -> activity.btnupdatecard.performClick());
		assertEquals(33, list.getAdapter().getCount());
		assertEquals(R.drawable.selectorstudy,
				shadowOf(row(list, 0).findViewById(R.id.btnstudygroup).getBackground()).getCreatedFromResId());

		// Deletes row 1, break down, after confirming; bring up moves into row 1.
		row(list, 1).findViewById(R.id.btndelete).performClick();
		reloadAfter(activity, ManageTest::confirm);
		assertEquals(32, list.getAdapter().getCount());
		assertEquals("act up", text(row(list, 0), R.id.tvitem));
		assertEquals("bring up", text(row(list, 1), R.id.tvitem));
	}

	@Test
	public void aCardNeedsWordAndMeaning() {
		MemoManageItemActivity activity = cards();
		activity.editword.setText("act up");
		// A word without a meaning gives the fill_in toast, keeps the add button and adds no card.
		activity.btnaddcard.performClick();
		assertEquals(activity.getString(R.string.fill_in), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.btnaddcard.getVisibility());
		assertEquals(32, activity.listViewCards.getAdapter().getCount());
	}

	@Test
	public void searchStartsFromTwoCharactersAndHighlightsTheText() {
		MemoManageItemActivity activity = cards();
		RoboMenu menu = new RoboMenu(activity);
		// The menu goes through ActionBarSherlock's MenuWrapper; the SearchView is the first child
		// of item 0's action view.
		activity.onCreateOptionsMenu(new MenuWrapper(menu));
		SearchView search = (SearchView) ((ViewGroup) menu.getItem(0).getActionView()).getChildAt(0);
		ListAdapter before = activity.listViewCards.getAdapter();
		// A single character must not start a search, so the adapter stays the same instance.
		search.setQuery("u", false);
		Idle.until(() -> true);
		assertEquals(before, activity.listViewCards.getAdapter());
		reloadAfter(activity, () -> search.setQuery("up", false));
		ListView list = activity.listViewCards;
		// 11 seed items contain up: the ten ending in up plus put up with.
		assertEquals(11, list.getAdapter().getCount());
		TextView item = row(list, 0).findViewById(R.id.tvitem);
		assertEquals("bring up", item.getText().toString());
		Spanned highlighted = (Spanned) item.getText();
		// In bring up the match covers indices 6 to 8, where exactly one ForegroundColorSpan must
		// lie.
		assertEquals(1, highlighted.getSpans(6, 8, ForegroundColorSpan.class).length);
	}

	@Test
	public void theProviderGivesTheCardsOfAGroupOrAllAndRefusesWrites() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// resources/3 gives the 32 cards of group 3 with the four ITEMS columns.
		Cursor group = resolver.query(Uri.parse("content://garnovio.android.fce.memorapp.auth/resources/3"), null, null, null, null);
		assertEquals(32, group.getCount());
		assertEquals(Arrays.asList("ITEM", "MEANING", "NOTE", "ROWID_CATEGORY"), Arrays.asList(group.getColumnNames()));
		group.close();
		// Group 1 has no cards, so its cursor is empty.
		Cursor none = resolver.query(Uri.parse("content://garnovio.android.fce.memorapp.auth/resources/1"), null, null, null, null);
		assertEquals(0, none.getCount());
		none.close();
		// all returns every card; with only the seed data that is 32.
		Cursor all = resolver.query(Uri.parse("content://garnovio.android.fce.memorapp.auth/resources/all"), null, null, null, null);
		assertEquals(32, all.getCount());
		all.close();
		try {
			// The provider refuses writes by throwing UnsupportedOperationException.
			resolver.delete(Uri.parse("content://garnovio.android.fce.memorapp.auth/resources/3"), null, null);
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}
}
