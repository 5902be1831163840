/*
 * Lists card groups with their item counts and lets the user add, rename, delete, open or select a
 * group. Row buttons carry tags of the form prefix:position, and the single onClick handler
 * decodes them against alGroups, which must be the same list the adapter shows. Database and
 * content-provider work runs in PostTask, whose onPostExecute always reloads the list, so every
 * action ends with a fresh query, including the bare startup and return-from-items calls. The
 * fields rowid and format are set when a group is picked for editing and are read later by the
 * update and add paths.
 */
package garnovio.android.fce.memorapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.inject.Inject;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.db.DataBaseHelper;
import garnovio.android.fce.memorapp.pojo.Card;
import garnovio.android.fce.memorapp.pojo.CardGroup;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.memo_managegroups)
public class MemoManageActivity extends RoboSherlockActivity {

	@InjectView(R.id.editdesgroup)
	EditText editdesgroup;
	@InjectView(R.id.btnupdategroup)
	Button btnupdategroup;
	@InjectView(R.id.btnaddgroup)
	Button btnaddgroup;
	@InjectView(R.id.listViewGroups)
	ListView listViewGroups;
	@InjectView(R.id.llad)
	LinearLayout llad;
	/**
	 * Holds the dialog of the most recently started PostTask; each onPreExecute replaces it.
	 */
	ProgressDialog progress;
	private Context mContext;
	@Inject
	Util util;
	private AdView adView;
	/**
	 * rowid and format are filled by the "bma:" branch of onClick. rowid is the key updateGroup
	 * writes to, and format is passed to addGroup, so a group added after picking one for editing
	 * gets that group's format instead of "txt".
	 */
	private String rowid;
	private String format = "txt";
	/**
	 * Replaced on every updateViews; the positions in the row tags index into this list.
	 */
	private ArrayList<CardGroup> alGroups;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Setup ActionBar
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		editdesgroup.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				// Only the ACTION_DOWN of Enter is consumed, so that key hides the keyboard
				// instead of reaching the field; every other key passes through unchanged.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editdesgroup.getWindowToken(),
							0);

					consumed = true;
				}
				return consumed;
			}
		});
		// "onCreate" matches no action in doInBackground, so this task only fills the list through
		// onPostExecute.
		new PostTask().execute("onCreate");
		// Hidden until the "bma:" branch has set rowid, so the update path is reached only with a
		// group chosen.
		btnupdategroup.setVisibility(View.INVISIBLE);

		// Create the adView
		adView = new AdView(this, AdSize.SMART_BANNER, getString(R.string.adid));
		// Add the adView to it
		llad.addView(adView);
		// Initiate a generic request to load it with an ad
		AdRequest request = new AdRequest();
		request.addKeyword(getString(R.string.keywords));
		// for test ads
		request.addTestDevice(AdRequest.TEST_EMULATOR); // Emulator
		request.addTestDevice("HT08YPL02569");
		request.addTestDevice(getString(R.string.devicetest));
		adView.loadAd(request);

	}

	@Override
	public void onPause() {
		// Closes any open loading dialog when the activity leaves the foreground, so it does not
		// outlive the visible screen.
		super.onPause();
		if (progress != null) {
			progress.dismiss();
		}

	}

	private ArrayList<CardGroup> loadGroups() {
		// Counts ITEMS rows per rowid_category and left-joins the counts, so groups with no items
		// still appear, with a NULL NUMERO; the four selected columns are rowid, DESCRIPTION,
		// FORMAT and NUMERO.
		String sql = "SELECT a.rowid,a.DESCRIPTION, a.FORMAT , b.NUMERO FROM GROUP_CATEGORY a  LEFT JOIN  (\t SELECT COUNT(*) NUMERO , rowid_category FROM ITEMS GROUP BY rowid_category ) b  ON a.rowid=b.rowid_category ";

		ArrayList<CardGroup> groups = util.execSql(sql, 4,
				CardGroup.class);
		return groups;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean executesuper = true;
		switch (item.getItemId()) {
		// The home arrow closes the screen and returns false rather than delegating to the
		// superclass.
		case android.R.id.home:
			executesuper = false;		
			finish();
			break;
		default:
			executesuper = super.onOptionsItemSelected(item);
		}
		return executesuper;
	}

	public final void onClick(View v) {
		String tag = "";
		if (v.getTag() != null) {
			// Views without a tag leave tag empty, which matches none of the branches below.
			tag = "" + v.getTag();
		}

		// for button ok
		Pattern pbok = Pattern.compile("bok:.+");
		// for button manager
		Pattern pbma = Pattern.compile("bma:.+");
		// for button set groups
		Pattern pbst = Pattern.compile("bst:.+");
		// for button delete groups
		Pattern pbdl = Pattern.compile("bdl:.+");

		// The .+ in each pattern needs at least one character after the prefix, so a bare "bok:"
		// does not match.
		Matcher mbok = pbok.matcher(tag);
		Matcher mbma = pbma.matcher(tag);
		Matcher mbst = pbst.matcher(tag);
		Matcher mbdl = pbdl.matcher(tag);
		// if add
		if (tag.equals("add")) {
			// An empty description only shows a toast; nothing is written.
			if (editdesgroup.getText().toString().equals("")) {

				Toast.makeText(mContext, mContext.getString(R.string.fill_in),
						Toast.LENGTH_LONG).show();
				return;
			}

			// the description is passed along because the field is cleared right below
			new PostTask().execute(tag, editdesgroup.getText().toString());

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editdesgroup.getWindowToken(), 0);
			editdesgroup.setText("");
		}

		// updateGroup reads the description straight from editdesgroup, so unlike the add branch
		// the field is not cleared here.
		if (tag.equals("update")) {
			new PostTask().execute(tag);

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editdesgroup.getWindowToken(), 0);

			progress.dismiss();

		}

		// start activity items
		if (mbok.matches()) {
			// Each prefix is four characters, so substring(4) leaves the position the adapter
			// wrote; for example "bok:3" gives 3 and alGroups.get(3).
			int pos = Integer.parseInt(tag.substring(4));
			CardGroup cg = alGroups.get(pos);
			Intent i = new Intent(this, MemoManageItemActivity.class);
			i.putExtra("cod", cg.getCod());
			i.putExtra("description", cg.getDescription());
			// onActivityResult reloads the list whatever the result, so item counts changed on the
			// items screen show up on return.
			startActivityForResult(i, 1);
		}

		// modify selected group
		if (mbma.matches()) {
			int pos = Integer.parseInt(tag.substring(4));
			CardGroup cg = alGroups.get(pos);
			// format and rowid are kept for a later update or add, and the row's text is copied
			// into the editor for changing.
			format = cg.getFormat();
			rowid = cg.getCod();
			editdesgroup.setText(cg.getDescription());
			btnupdategroup.setVisibility(View.VISIBLE);
		}

		// set selected category
		if (mbst.matches()) {
			int pos = Integer.parseInt(tag.substring(4));
			CardGroup cg = alGroups.get(pos);
            // The filter, folder and description are stored before the "set" task reloads the
            // cards. The list rebuilt in onPostExecute recreates the adapter, which reads the
            // current filter from StatoBoard when it is built.
            Util.setSharedPreferences(mContext, "providerFilter",""+cg.getCod());
			Util.setSharedPreferences(mContext, "folder",""+cg.getFormat());
			Util.setSharedPreferences(mContext, "description",""+cg.getDescription());
            new PostTask().execute("set");

		}

		if (mbdl.matches()) {

			int pos = Integer.parseInt(tag.substring(4));

			// Declared final so the dialog listener can pass its code to the delete task. Deletion
			// happens only on the positive button; the negative button just closes the dialog.
			final CardGroup cg = alGroups.get(pos);

			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.titledel))
					.setMessage(getString(R.string.messagedel))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									new PostTask().execute("delete",
											cg.getCod());
								}
							}).setNegativeButton(android.R.string.no, null)
					.show();

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An empty action matches nothing in doInBackground, so this only reloads the list.
		new PostTask().execute("");

	}

	/**
	 * Writes the edited description back to the group picked for editing.
	 */
	private void updateGroup() {
		DataBaseHelper mDbHelper = new DataBaseHelper(this);
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();

		ContentValues initialValues = new ContentValues();

		// rowid is written back with its own value, so only DESCRIPTION changes. The database is
		// opened and closed within each call.
		initialValues.put("rowid", "" + rowid);
		initialValues.put("DESCRIPTION", "" + editdesgroup.getText());
	
		mDb.update("GROUP_CATEGORY", initialValues, " rowid = ? ",
				new String[] { "" + rowid });
		mDb.close();
	}

	// loads listview
	private void updateViews() {
		// A new adapter is built each time, so the selection marker it reads in its constructor is
		// current.
		alGroups = loadGroups();
		MemoManageAdapter adapter = new MemoManageAdapter(this,
				android.R.layout.simple_list_item_1, alGroups);
		listViewGroups.setAdapter(adapter);
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        setContentView(R.layout.memo_managegroups);

    	// alGroups is reused without a new query. The update button is hidden, so an edit in
    	// progress has to be started again by picking the group.
    	MemoManageAdapter adapter = new MemoManageAdapter(this,
				android.R.layout.simple_list_item_1,alGroups);
		listViewGroups.setAdapter(adapter);		
		btnupdategroup.setVisibility(View.INVISIBLE);
	}	
	
	
	private class PostTask extends AsyncTask<String, Integer, String> {
		/**
		 * Runs on the calling thread before doInBackground, so progress is already set by the time
		 * execute returns.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(
					mContext,
					"",
					mContext.getResources()
							.getString(R.string.loading));
		}

		/**
		 * params[0] is the action name; "add" and "delete" also need params[1], the description
		 * or the group code.
		 */
		protected String doInBackground(String... params) {
			// Actions not listed here, such as "onCreate" or "", do nothing in the background.
			if (params[0].equals("update")) {
				updateGroup();
			}else if (params[0].equals("set")){
				MyApplication myapp = (MyApplication) mContext
						.getApplicationContext();
				// Fills the shared StatoBoard with the cards returned by the current
				// content-provider query.
				StatoBoard statoBoard = myapp.getStatoBoard();
				// Makes the query on the contentProvider return a ArrayList of Card
				ArrayList<Card> alCards = util
						.loadFromContentProvider(statoBoard);
				statoBoard.setAlCards(alCards);			
			} else if (params[0].equals("add")) {
					util.addGroup(""
							+ params[1], format);
			} else if (params[0].equals("delete")) {
				util.deleteGroup(params[1]);
			}

			return "All done";
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Every action ends here: the list is reloaded and the dialog held in progress is
			// closed.
			updateViews();
			if (progress != null) {
				progress.dismiss();
			}
		}
	}

}
