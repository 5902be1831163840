/*
 * Lets the user list, search, add, edit and delete the cards of one category, whose id arrives in
 * the intent extra "cod", and toggle a copy of each card in category 1. Clicks reach onClick
 * through the tag of the pressed view. Each database change runs in a PostTask whose first
 * argument picks the action, after which the category's cards are read again into alCards by
 * loadCards. onPostExecute then builds a new MemoManageItemAdapter over alCards, so the positions
 * in the button tags index the list just loaded. rowid and searchText carry state from a click or
 * query to a later task or configuration change.
 */
package garnovio.android.fce.memorapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.inject.Inject;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.db.DataBaseHelper;
import garnovio.android.fce.memorapp.pojo.Card;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

@ContentView(R.layout.memo_managecards)
public class MemoManageItemActivity extends RoboSherlockActivity {
	private Context mContext;

	@Inject
	Util util;

	@InjectView(R.id.listViewCards)
	ListView listViewCards;

	@InjectResource(R.drawable.ic_search_inverse)
	Drawable ic_search_inverse;

	@InjectView(R.id.editword)
	EditText editword;

	@InjectView(R.id.editmeaning)
	EditText editmeaning;

	@InjectView(R.id.editnote)
	EditText editnote;
	
	@InjectView(R.id.tvgroup)
	TextView tvgroup;

	@InjectView(R.id.btnaddcard)
	Button btnaddcard;

	@InjectView(R.id.btnupdatecard)
	Button btnupdatecard;
	

	
	
	
	
	
    private AdView adView;
    @InjectView(R.id.llad)
    LinearLayout llad;
	

	/**
	 * Last query of two or more characters; onConfigurationChanged passes it to the new adapter to
	 * highlight matches again.
	 */
	private String searchText = "";

	/**
	 * Cards currently listed; each PostTask replaces it on its background thread, and the click
	 * handlers read it with a position taken from a button tag.
	 */
	ArrayList<Card> alCards;

	/**
	 * Category id as text; loadCards parses it to a long, and the value "1" marks the study
	 * category in the adapter.
	 */
	private String cod;

	/**
	 * Row id of the card last opened with a manage button; updateCard writes the form back to that
	 * row.
	 */
	private String rowid;

	/**
	 * Dialog shown by every PostTask; it is dismissed when the task finishes and again on pause
	 * and destroy.
	 */
	ProgressDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);


		// The extras must carry "cod" and "description"; b is used without a null check.
		Bundle b = getIntent().getExtras();

		cod = b.getString("cod");

		// Update stays hidden until a manage click loads a card into the form.
		btnupdatecard.setVisibility(View.INVISIBLE);
		tvgroup.setText(b.getString("description"));

		// Hide the keyboard when enter is pressed in editword
		editword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(editword.getWindowToken(), 0);

					return true;
				}
				return false;
			}
		});

		// Hide the keyboard when enter is pressed in editmeaning
		editmeaning.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(editmeaning.getWindowToken(), 0);

					return true;
				}
				return false;
			}
		});

		// Hide the keyboard when enter is pressed in editnote
		editnote.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(editnote.getWindowToken(), 0);

					return true;
				}
				return false;
			}
		});
		// First load of the category, run off the main thread; the list is filled in
		// onPostExecute.
		new PostTask().execute("load");

		// Ads
		

		adView = new AdView(this, AdSize.SMART_BANNER, getString(R.string.adid));

		llad.addView(adView);

		AdRequest request = new AdRequest();
		request.addKeyword(getString(R.string.keywords));
		request.addTestDevice(AdRequest.TEST_EMULATOR); // Emulator
		request.addTestDevice("HT08YPL02569"); // Test Android device by its hashed deviceId
		request.addTestDevice(getString(R.string.devicetest));
		adView.loadAd(request);
	



	
	
	
	}
		
		

	

	/**
	 * params[0] is the mode: "load", "search" with the text in params[1], "add", "update", or
	 * "delete" with the row id in params[1]. Every known mode ends by reloading alCards; an
	 * unknown mode leaves it as it was.
	 */
	private class PostTask extends AsyncTask<String, Integer, String> {
		/**
		 * Search text kept so onPostExecute can highlight it.
		 */
		private String parola;

		private String mode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress = ProgressDialog.show(mContext, "",
					mContext.getResources().getString(R.string.loading));

		}

		@Override
		protected String doInBackground(String... params) {

			// Stored in a field because onPostExecute branches on it after the background work.
			mode = params[0];

			if (mode.equals("search")) {

				parola = params[1]; // text searched for

				alCards = loadCards(parola);

			} else if (mode.equals("add")) {

				// The form is read on the background thread; adding "" turns each Editable into a
				// String.
				util.addCard(editword.getText() + "", editmeaning.getText()
						+ "", editnote.getText() + "", cod);

				alCards = loadCards(null);

			} else if (mode.equals("load")) {

				alCards = loadCards(null);
			} else if (params[0].equals("update")) {

				// Uses the rowid set by the last manage click.
				updateCard();

				alCards = loadCards(null);

			} else if (params[0].equals("delete")) {

				deleteCard(params[1]);

				alCards = loadCards(null);
			}

			return "All done";
		}

	

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A new adapter each time, so the rows and their button tags match the list just
			// loaded.
			MemoManageItemAdapter adapter = new MemoManageItemAdapter(mContext,
					android.R.layout.simple_list_item_1, alCards);

			// Only search results keep a highlight; every other mode clears it and hides the
			// keyboard.
			if (mode.equals("search")) {
				adapter.setParola(parola);
			} else {
				adapter.setParola("");

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(editword.getWindowToken(), 0);
			}
			// The adapter hides the study toggle when cod is "1".
			adapter.setCod(cod);
			listViewCards.setAdapter(adapter);

			if (mode.equals("add")) {

				if (editword.getText().toString().equals("")
						|| editmeaning.getText().toString().equals("")) {
					Toast.makeText(mContext, mContext.getString(R.string.fill_in), Toast.LENGTH_LONG)
							.show();
					return;
				}

				// Clear the form and restore the buttons; onClick hid add while the task ran.
				editword.setText("");
				editmeaning.setText("");
				editnote.setText("");
				btnaddcard.setVisibility(View.VISIBLE);
				btnupdatecard.setVisibility(View.INVISIBLE);

			}

			// Dismissed last, after the list has been replaced.
			if (progress != null) {
				progress.dismiss();

			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The action bar's up arrow closes this screen.
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return false;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The SearchView item is only added above API level 7; older devices get no search item.
		if (Build.VERSION.SDK_INT > 7) {

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(editword.getWindowToken(), 0);

			SearchView searchView = new SearchView(getSupportActionBar()
					.getThemedContext());
			searchView.setQueryHint(getString(R.string.search));
			searchView
					.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

						@Override
						public boolean onQueryTextSubmit(String query) {
							// Searching already happens as the text changes, so submit only
							// reports non-empty text as handled.
							if (query.length() == 0)
								return false;
							return true;
						}

						@Override
						public boolean onQueryTextChange(String newText) {

							// Searches start at two characters: "a" runs nothing, "ab" starts a
							// "search" task. Shorter text, including a cleared box, leaves the
							// last results on screen.
							if (newText.length() >= 2) {

								searchText = newText;
								new PostTask().execute("search", newText);
							}
							return false;
						}
					});

			MenuItem mitem = menu.add("Search");
			mitem.setIcon(ic_search_inverse)
					.setActionView(searchView)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
									| MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog is dismissed here as well, in case a task is still running when the activity
		// goes away.
		if (progress != null) {
			progress.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progress != null) {
			progress.dismiss();
		}
	}

	// Manage buttons

	@SuppressWarnings("deprecation")
	public final void onClick(View v) {
		// The tag is "add" or "update" for the form buttons, or "bdl:", "bma:" or "bst:" followed
		// by the row position from the adapter.
		final String selview = "" + v.getTag();
		final Pattern pbdl = Pattern.compile("bdl:.+");
		final Pattern pbma = Pattern.compile("bma:.+");
		final Pattern pbst = Pattern.compile("bst:.+");
		Matcher mbdl = pbdl.matcher(selview); // Delete

		Matcher mbma = pbma.matcher(selview); // Go manage
		Matcher mbst = pbst.matcher(selview); // add 2 study group

		// Word and meaning are required, the note may be empty. Add is hidden while the task runs
		// and shown again in onPostExecute.
		if (selview.equals("add")) {

			if (editword.getText().toString().equals("")
					|| editmeaning.getText().toString().equals("")) {
				Toast.makeText(mContext, mContext.getString(R.string.fill_in), Toast.LENGTH_LONG)
						.show();
				return;
			}

			btnaddcard.setVisibility(View.INVISIBLE);

			new PostTask().execute("add");

		}
		// The position is only turned into a row id and deleted when the user answers yes.
		if (mbdl.matches()) {

			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.titledel))
					.setMessage(getString(R.string.messagedelcard))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// substring(4) drops the four-character prefix, so "bdl:3"
									// gives 3.
									int pos = Integer.parseInt(selview
											.substring(4));

									Card c = alCards.get(pos);

									new PostTask().execute("delete", "" + c.getRowid());

								}
							}).setNegativeButton(android.R.string.no, null)
					.show();

		}

		// update card
		if (selview.equals("update")) {

			new PostTask().execute("update");

		}

		// Copies the card into the form and remembers its row id; pressing update then writes the
		// changes back to it.
		if (mbma.matches()) {
			int pos = Integer.parseInt(selview.substring(4));

			Card c = alCards.get(pos);

			rowid = c.getRowid();
			editword.setText(c.getImage());
			editmeaning.setText(c.getDescription());
			editnote.setText(c.getNote());

			btnupdatecard.setVisibility(View.VISIBLE);

		}
		// Flips the button between the two study backgrounds: the pressed one takes the card's
		// copy out of category 1, the other adds a copy there. Drawables loaded from the same
		// resource share their constant state.
		if (mbst.matches()) {
			final ImageButton ib = (ImageButton) v;
			// Same prefix stripping as for delete, e.g. "bst:0" gives 0.
			final int pos = Integer.parseInt(selview.substring(4));

			if (v.getBackground().getConstantState().equals(
					getResources().getDrawable(R.drawable.selectorstudyp).getConstantState())) {
				removeCardFromStudy(pos);
				ib.setBackgroundResource(R.drawable.selectorstudy);
			} else {
				addCardToStudy(pos);
				ib.setBackgroundResource(R.drawable.selectorstudyp);
			}
		}
	}

	/**
	 * Runs on PostTask's background thread and removes the ITEMS row with that rowid.
	 */
	private void deleteCard(final String rowidcard) {

		// delete

		DataBaseHelper mDbHelper = new DataBaseHelper(this);
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();

		mDb.delete("ITEMS", " rowid = ? ",
				new String[] { rowidcard });
		mDb.close();

	}

	/**
	 * Writes the three form fields over the row at rowid; called from the "update" task.
	 */
	private void updateCard() {

		DataBaseHelper mDbHelper = new DataBaseHelper(this);
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		initialValues.put("item", "" + editword.getText());
		initialValues
				.put("meaning", "" + editmeaning.getText());
		initialValues.put("note", "" + editnote.getText());

		mDb.update("ITEMS", initialValues,
				" rowid = ? ", new String[] { "" + rowid });

		mDb.close();

	}

	/**
	 * Inserts a copy of the card with the same word, meaning and note into category 1; loadCards'
	 * join later finds it by word and meaning.
	 */
	public void addCardToStudy(int position) {

		Card c = alCards.get(position);

		util.addCard(c.getImage() + "", c.getDescription() + "", c.getNote()
				+ "", "1");

	}

	/**
	 * Deletes every row of category 1 whose word and meaning equal this card's, so any repeated
	 * copies go as well.
	 */
	private void removeCardFromStudy(int position) {

		Card c = alCards.get(position);
		SQLiteDatabase mDb = new DataBaseHelper(this).getWritableDatabase();
		mDb.delete("ITEMS", " item = ? and meaning = ? and rowid_category = 1 ",
				new String[] { c.getImage(), c.getDescription() });
		mDb.close();

	}

	/**
	 * Reads the cards of category cod, ordered by word. The self left join fills the fifth column,
	 * study, with the word when a copy with the same word and meaning exists in category 1, else
	 * null; the adapter compares it with the word. A non-null strword keeps only words containing
	 * it.
	 */
	private ArrayList<Card> loadCards(final String strword) {

		String sql = "SELECT	a.item, a.meaning, a.note,  a.rowid,  b.item study FROM items a  left join items b on a.item=b.item and a.meaning=b.meaning and b.rowid_category=1  where ";
		// parseLong throws NumberFormatException if cod is not numeric.
		sql += " a.ROWID_CATEGORY = " + Long.parseLong(cod.trim()) + "";

		if (strword != null) {
			// escape quotes so the search text stays inside the literal
			sql += " AND a.ITEM LIKE '%" + strword.replace("'", "''") + "%'";

		}

		sql += " order by a.item ";

		// 5 matches the five columns in the SELECT.
		ArrayList<Card> cards = util.execSql(sql, 5, Card.class);

		return cards;

	}

	
	
	
	
    /**
     * Reloads the layout without restarting the activity and rebuilds the adapter from the cards
     * already in alCards, with no database read, keeping the last search highlight and hiding
     * update again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

               setContentView(R.layout.memo_managecards);
              
               MemoManageItemAdapter adapter = new MemoManageItemAdapter(mContext,
       					android.R.layout.simple_list_item_1, alCards);
               adapter.setParola(searchText);
               adapter.setCod(cod);
       			listViewCards.setAdapter(adapter);
               btnupdatecard.setVisibility(View.INVISIBLE);
        
        
        }
}
