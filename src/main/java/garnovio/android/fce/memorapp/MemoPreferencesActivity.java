/*
 * Shows the memo game's preference screen from R.xml.preferences inside
 * R.layout.preference_layout, with an ExampleTileView that previews the tile size. The preferences
 * and the preview are looked up, given summaries and wired to this activity as change listener in
 * onCreateOptionsMenu, not in onCreate, so onPreferenceChange relies on that having run first.
 * Each change rewrites the matching summary as "label:value", resizes the preview, and may
 * broadcast the flashcard action. It then restarts the activity through refresh, so every summary
 * is rebuilt from the stored values.
 */
package garnovio.android.fce.memorapp;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.appviews.ExampleTileView;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

/**
 * Acts as the single OnPreferenceChangeListener for all eight preferences it looks up.
 */
public class MemoPreferencesActivity extends SherlockPreferenceActivity implements Preference.OnPreferenceChangeListener{
	 	
		private final String TAG = "MemoPreferencesActivity";
		/**
		 * These handles are filled in onCreateOptionsMenu and stay null until the options menu has
		 * been created.
		 */
		EditTextPreference editwidth;
		EditTextPreference editheight;
		EditTextPreference edittextsize;
		ListPreference listtimer;
		ListPreference activitytimer;
		ListPreference questionsnumber;
		CheckBoxPreference modetimer;
		ColorPickerPreference colorpick;
		ExampleTileView exview;
			
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			
			editwidth = (EditTextPreference)findPreference("tilewidth");
			editheight = (EditTextPreference)findPreference("tileheight");
			edittextsize = (EditTextPreference)findPreference("textsize");
			listtimer = (ListPreference)findPreference("listtimer");
			modetimer = (CheckBoxPreference)findPreference("modetimer");
			// findViewById can find the preview here because onCreate has already set
			// R.layout.preference_layout as the content view.
			exview =(ExampleTileView)findViewById(R.id.exview);
			colorpick = (ColorPickerPreference) findPreference("colorpick");
			questionsnumber = (ListPreference) findPreference("questionsnumber");
			activitytimer = (ListPreference) findPreference("activitytimer");
			// Each summary reads the stored string and falls back to a resource default, so a
			// stored tilewidth of 90 shows "<label>:90". textsize falls back to an empty string,
			// so its summary then ends with the colon.
			editwidth.setSummary( getString(R.string.summary_tile_width)+":"+editwidth.getSharedPreferences().getString("tilewidth", getString(R.string.tilewidthdefault)));
			editheight.setSummary( getString(R.string.summary_tile_height)+":"+editheight.getSharedPreferences().getString("tileheight", getString(R.string.tileheightdefault)));
			edittextsize.setSummary( getString(R.string.summary_textsize)+":"+edittextsize.getSharedPreferences().getString("textsize", ""));
			listtimer.setSummary( getString(R.string.summary_list_timer)+":"+listtimer.getSharedPreferences().getString("listtimer", getString(R.string.timerdefault)));
			// Syncs the list's selected entry with the stored value, so the dialog opens on the
			// current choice.
			listtimer.setValue(listtimer.getSharedPreferences().getString("listtimer", getString(R.string.timerdefault))) ;
			activitytimer.setSummary( getString(R.string.summary_list_activitytimer)+":"+listtimer.getSharedPreferences().getString("activitytimer", "flashcards"));
			activitytimer.setValue(listtimer.getSharedPreferences().getString("activitytimer", "flashcards")) ;
			questionsnumber.setSummary(getString(R.string.numberquestiontitle)+":"+questionsnumber.getSharedPreferences().getString("questionsnumber", getString(R.string.questionsnumberdefault))) ;
			String rString = getString(R.string.summary_modetimer);
			// R.string.summary_modetimer is a format pattern: with timer mode on, its placeholder
			// gets the stored timer value, otherwise a literal "x".
			if (modetimer.isChecked()){
				rString = String.format(rString, listtimer.getSharedPreferences().getString("listtimer", getString(R.string.timerdefault)) ) ;
			}else {
				rString = String.format(rString, "x");
			}
			modetimer.setSummary(rString);
			// Registering here routes every edit to onPreferenceChange, which reads the fields
			// assigned above.
			editwidth.setOnPreferenceChangeListener(this);
			editheight.setOnPreferenceChangeListener(this);
			edittextsize.setOnPreferenceChangeListener(this);
			listtimer.setOnPreferenceChangeListener(this);
			modetimer.setOnPreferenceChangeListener(this);
			colorpick.setOnPreferenceChangeListener(this);
			activitytimer.setOnPreferenceChangeListener(this);
			questionsnumber.setOnPreferenceChangeListener(this);
			
			
			// Sizes the preview to the stored tile dimensions in pixels, defaulting to 72 each; a
			// non-numeric stored value makes parseInt throw NumberFormatException.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					Integer.parseInt(editwidth.getSharedPreferences().getString("tilewidth", "72")),
					Integer.parseInt(editwidth.getSharedPreferences().getString("tileheight", "72")));
			lp.gravity = Gravity.CENTER_HORIZONTAL;
		    exview.setLayoutParams( lp);
		    return super.onCreateOptionsMenu(menu);
		}
	 
	    @Override
	    @SuppressWarnings("deprecation")
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        addPreferencesFromResource(R.xml.preferences);
	        this.setContentView(R.layout.preference_layout);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    }
	    
		/**
		 * Runs before newValue is stored, so width and height start from the old stored values and
		 * only the key being changed is replaced; for example, changing tilewidth from 72 to 100
		 * gives a 100x72 preview.
		 */
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String width = editwidth.getSharedPreferences().getString("tilewidth", "72");
			String height  = editwidth.getSharedPreferences().getString("tileheight", "72");
			if (preference.getKey().equals("tilewidth") ){
				preference.setSummary( getString(R.string.summary_tile_width)+":"+newValue);
				width = newValue+"";
			}
			if (preference.getKey().equals("tileheight") ){
				preference.setSummary( getString(R.string.summary_tile_height)+":"+newValue);
				height = newValue+"";
			}
			if (preference.getKey().equals("textsize") ){
				preference.setSummary( getString(R.string.summary_textsize)+":"+newValue);
			}
			if (preference.getKey().equals("activitytimer") ){
				activitytimer.setSummary( getString(R.string.summary_list_activitytimer)+":"+newValue);
			}
			// Toggling timer mode broadcasts the flashcard action with no extras.
			if (preference.getKey().equals("modetimer") ){
				Intent intent = new Intent("garnovio.android.fce.memorapp.action.flashcard");
				sendBroadcast(intent);
			}
			if (preference.getKey().equals("questionsnumber") ){
				questionsnumber.setSummary(getString(R.string.numberquestiontitle) + ":" + newValue);
			}
			Log.i(TAG, "preferencechange"+preference.getKey());
			// A new timer length updates its own summary and the timer-mode summary, then sends
			// the same flashcard broadcast.
			if (preference.getKey().equals("listtimer") ){
				preference.setSummary( getString(R.string.summary_list_timer)+":"+newValue);
				String rString = getString(R.string.summary_modetimer);
				rString = String.format(rString, listtimer.getSharedPreferences().getString("listtimer", "30") ) ;
				rString = String.format(rString, listtimer.getSharedPreferences().getString("listtimer", getString(R.string.timerdefault)) ) ;
				modetimer.setSummary(rString);
				Intent flashcardIntent = new Intent("garnovio.android.fce.memorapp.action.flashcard");
				sendBroadcast(flashcardIntent);
			}
			// Rebuilding the preview's LayoutParams applies a tile-size change at once. A blank or
			// non-numeric size or text size is not stored, and the restart shows the stored values.
			LinearLayout.LayoutParams lp;
			try {
				lp = new LinearLayout.LayoutParams(
					Integer.parseInt(width),
					Integer.parseInt(height));
				if (preference == edittextsize) Integer.parseInt(newValue + "");
			} catch (NumberFormatException e) {
				refresh();
				return false;
			}
		    lp.gravity = Gravity.CENTER_HORIZONTAL;
		    exview.setLayoutParams( lp);
		    exview.invalidate();
		    refresh();
			// Returning true lets the framework persist newValue.
			return true;
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				case android.R.id.home:
					// Up in the action bar just closes the screen; returning false leaves the item
					// unconsumed.
					this.finish();
					return (false);
	
				}
				return (super.onOptionsItemSelected(item));
		}
		public void onClick(View target) {
	        refresh();
		}
		/**
		 * Finishes and relaunches this activity with its own launch intent, so a fresh instance
		 * re-derives every summary from the stored preferences in onCreateOptionsMenu.
		 */
		private void refresh(){
			this.finish();
	        Intent intent = this.getIntent();
	        startActivity(intent);
	        Log.i("MemoPreferencesActivity", "refresh");
		}
}
