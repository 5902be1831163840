/*
 * Runs the memory board game: a BoardView draws and hit-tests tiles whose state lives in a
 * StatoBoard shared through MyApplication. Menu items start boards of several sizes, stop the
 * game, flip orientation, open other screens, and save or load the board as Gson JSON in the
 * GAMESTATE table. Touches reveal tiles, a result arriving under request code 1 reports each
 * answer, and on completion PostTask posts the chronometer time to a high-score address.
 * Orientation stays fixed unless a menu action requests a change, which sets orientChanged so that
 * onConfigurationChanged rebuilds the layout.
 */
package garnovio.android.fce.memorapp;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.gson.Gson;
import com.google.inject.Inject;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.appviews.BoardView;
import garnovio.android.fce.memorapp.db.DataBaseHelper;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

@ContentView(R.layout.memo_game)
public class MemorappGameActivity  extends RoboSherlockActivity implements View.OnTouchListener{
	
	private final String TAG = "MemorappGameActivity";
	Context mContext;
	private AdView adView;
	private String access ="";
	private String tipo ="";
	/**
	 * Set only when this activity itself requests a new orientation; onConfigurationChanged
	 * rebuilds the views and clears it.
	 */
	private boolean orientChanged = false;
	@InjectView(R.id.chronometer1) Chronometer chronometer1;
	@InjectView(R.id.bv) BoardView bv; 
	@InjectView(R.id.ibchron) ImageButton ibchron;
	/**
	 * Injected by RoboGuice; util runs the SQL read in getState.
	 */
	@Inject Util util;
	@Inject MemoReceiver memoreceiver;
	public Chronometer getChronometer1() {
		return chronometer1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		// The injected views are usable here because @ContentView has RoboGuice set the layout
		// during super.onCreate.
		initViews();
		// Ignore the sensor when choosing the orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Attaches the application's shared StatoBoard to the board, records the current orientation
	 * in it, makes this activity the board's touch listener and adds a banner ad. Called from
	 * onCreate and again after a self-requested rotation, once the layout has been reset.
	 */
	private void initViews() {

		MyApplication myapp  =(MyApplication)getApplicationContext();
		StatoBoard sb = myapp.getStatoBoard();
		if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			sb.setOrientation("landscape");
		}else {
			sb.setOrientation("portrait");
		}
		bv.setStatoBoard(sb);
		bv.setOnTouchListener(this);

		// Create the adView
		adView = new AdView(this, AdSize.SMART_BANNER, getString(R.string.adid));
		LinearLayout layout = (LinearLayout)findViewById(R.id.llad);
		// Add the adView to it
		layout.addView(adView);
		// Initiate a generic request to load it with an ad
		AdRequest request = new AdRequest();
		request.addKeyword(this.getString(R.string.keywords));
		request.addTestDevice(AdRequest.TEST_EMULATOR); // Emulator SDK
		request.addTestDevice("HT08YPL02569");
		request.addTestDevice(this.getString(R.string.devicetest));
		adView.loadAd(request);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override  
	protected void onDestroy() {  
	       super.onDestroy();
	       // Removes pending what=0 messages from the board's handler and drops the reference, so
	       // those queued messages never run after destruction.
	       if(bv .mRedrawHandler != null) 
	    	   bv .mRedrawHandler.removeMessages(0); 
	       bv.mRedrawHandler = null; 
	}
	@Override 
	protected void onResume() {
		super.onResume();
		StatoBoard sb = bv.getStatoBoard(); 
		if (sb != null){
			// On return from another screen, a board left in CHECKING goes back to RUNNING and a
			// paused board is only redrawn. timeok then decides whether the chronometer and its
			// enabled icon are shown.
			if (sb.getState() == StatoBoard.State.CHECKING){
				bv.getStatoBoard().setState(StatoBoard.State.RUNNING);
			}
			if (sb.getState() == StatoBoard.State.PAUSE){
				bv.invalidate();
			}
			if (sb.isTimeok()){
				chronometer1.setVisibility(View.VISIBLE);
				ibchron.setImageDrawable(getResources().getDrawable(R.drawable.chronpic));
			}else{
				chronometer1.setVisibility(View.INVISIBLE);
				ibchron.setImageDrawable(getResources().getDrawable(R.drawable.chrondispic));
			}
		}
	}
	// This method is called to create the options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// We have a menu item to show in action bar.
		SubMenu optionsMenu=menu.addSubMenu(this.getString(R.string.options));
		getSupportMenuInflater().inflate(R.menu.menumemo, optionsMenu);
		MenuItem optionsItem=optionsMenu.getItem();
		optionsItem.setTitle(this.getString(R.string.options));
		optionsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
			| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	// This method is called when the sherlock menu is selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return (false);
		
		case R.id.preference:
			Intent intent = new Intent(this,MemoPreferencesActivity.class);
		    startActivity(intent);
			return (false);
			
		case R.id.help:
			Intent intentInfo = new Intent(this,MemoInfoActivity.class);
		    startActivity(intentInfo);
			return (false);
		case R.id.newgame4x4:
		case R.id.newgame4x5:
		case R.id.newgame4x6:
		case R.id.newgame5x5:
		case R.id.newgame5x6:
			// Every new-game item reuses the application's StatoBoard and re-initializes the
			// board. Dimensions are picked by orientation: non-square sizes put the larger count
			// first in landscape, so newgame4x6 gives startGame(6, 4) in landscape and
			// startGame(4, 6) in portrait, while 4x4 and 5x5 ignore orientation.
			MyApplication myapp  =(MyApplication)getApplicationContext();
			StatoBoard sb = myapp.getStatoBoard();
			bv.setStatoBoard(sb);
			try{
				bv.init();
				if (item.getItemId() ==R.id.newgame4x4){
					bv.startGame(4, 4);
				}
				if (item.getItemId() ==R.id.newgame4x5 && getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
					bv.startGame(5, 4);
				}
				if (item.getItemId() ==R.id.newgame4x5 && getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
					bv.startGame(4, 5);
				}
				if (item.getItemId() ==R.id.newgame4x6 && getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
					bv.startGame(6, 4);
				}
				if (item.getItemId() ==R.id.newgame4x6 && getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
					bv.startGame(4, 6);
				}
				if (item.getItemId() ==R.id.newgame5x5){
					bv.startGame(5, 5);
				}
				if (item.getItemId() ==R.id.newgame5x6&& getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
					bv.startGame(5, 6);
				}
				if (item.getItemId() ==R.id.newgame5x6&& getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
					bv.startGame(6, 5);
				}
				bv.invalidate();
				if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
					sb.setOrientation("landscape");
				}else {
					sb.setOrientation("portrait");
				}
				// A new game is timed: timeok is set and the chronometer restarts from the current
				// elapsedRealtime, which onActivityResult later subtracts.
				sb.setTimeok(true);
				chronometer1.setBase(SystemClock.elapsedRealtime());
				chronometer1.start();
				chronometer1.setVisibility(View.VISIBLE);
			} catch ( IllegalStateException e ){
				Toast.makeText(this, this.getResources().getString(R.string.illegaltile), Toast.LENGTH_LONG).show();
			}  
			return false;
		case R.id.stop:
			MyApplication myappStop  =(MyApplication)getApplicationContext();
			StatoBoard sbStop = myappStop.getStatoBoard();
			chronometer1.stop();
			// Stopping marks both the application's state and the board view's current state as
			// END, then reattaches the application's state.
			sbStop.setState(StatoBoard.State.END);
			bv.getStatoBoard().setState(StatoBoard.State.END);
			bv.invalidate();
			bv.setStatoBoard(sbStop);
			return false;
		case R.id.or:
			// Orientation may flip only with no game state or an ended game; otherwise the toast
			// shows and break leads to returning false without rotating.
			if (bv.getStatoBoard().getState()==null){
				//ok
			}else if (bv.getStatoBoard().getState() ==StatoBoard.State.END){
				//ok
			}else {
				Toast.makeText(this, R.string.msgorientation, Toast.LENGTH_LONG).show();
				break;
			}
			if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// Flags the rotation as self-requested so onConfigurationChanged rebuilds the layout.
			orientChanged = true;
			break;
		case R.id.save:
			// Each save inserts a new GAMESTATE row holding the whole StatoBoard as JSON; nothing
			// is updated or deleted here.
			StatoBoard sbSaved = bv.getStatoBoard();
			Gson gsonSave = new Gson();
		    String jsonSave = gsonSave.toJson(sbSaved);
			saveState(jsonSave);
			Toast.makeText(this,this.getString(R.string.saved), Toast.LENGTH_LONG).show();
			return false;
		case R.id.load:
			Gson gson = new Gson();
			// getState returns whatever util.stringsql yields for the JSON column; null or an
			// empty string means there is no save.
			String json =  getState();
			if (json !=null && !json.equals("")){
				StatoBoard sbLoaded = gson.fromJson(json,StatoBoard.class);
				// A loaded board is untimed: timeok is cleared and the chronometer hidden, then
				// the board is re-initialized from the restored state before reloaded runs.
				sbLoaded.setTimeok(false);
				// The loaded board becomes the application's, so a rebuild after rotation attaches it.
				((MyApplication)getApplicationContext()).setStatoBoard(sbLoaded);
				chronometer1.setVisibility(View.INVISIBLE);
				ibchron.setImageDrawable(getResources().getDrawable(R.drawable.chrondispic));
				bv.setStatoBoard(sbLoaded);
				bv.init();
				bv.reloaded();
				// If the save was made in the other orientation, that orientation is requested and
				// flagged, so the layout is rebuilt after the rotation.
				if (sbLoaded.getOrientation().equals("portrait") && 
								this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					orientChanged = true;
				}
				else if (sbLoaded.getOrientation().equals("landscape") && 
								this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					orientChanged = true;
				}
				bv.invalidate();
			}else{
				Toast.makeText(this,this.getString(R.string.nosaved), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.changeselected:
			Intent intentManage = new Intent(this,MemoManageActivity.class);
		    startActivity(intentManage);
		    break;
		default:
			return (super.onOptionsItemSelected(item));
		}

		
		return (false);
	}
	
	/**
	 * Opens a new helper and writable database on each call and closes the database after the
	 * insert; because the value is stored as ""+json, a null json becomes the text "null".
	 */
	private void saveState(String json ) {
		DataBaseHelper mDbHelper = new DataBaseHelper(this);
		SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put("JSON", ""+json);
		mDb.insert("GAMESTATE", null, initialValues);
		mDb.close();
	}
	private String getState() {
		
		String sql = " SELECT JSON FROM  GAMESTATE";
		return util.stringsql(sql);
	}
	public void onClick(View target) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		switch ( action ) {
	
			// Only a press counts, and only while the board is RUNNING or showing its first or
			// second tile; other states ignore touches. Returning false leaves the event
			// unconsumed.
			case MotionEvent.ACTION_DOWN : { 
				
				if(bv.getStatoBoard() != null) {	
					if(
							bv.getStatoBoard().getState() == StatoBoard.State.DRAWTILE1
							||bv.getStatoBoard().getState() == StatoBoard.State.DRAWTILE2
							||bv.getStatoBoard().getState() == StatoBoard.State.RUNNING
						)
					{
						bv.showTile(event.getX(), event.getY());
						bv.invalidate();
					}
				}
				
			}
			 
		}	
		return false;
	}
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 carries the extras item and risultato; a CORRETTO answer hides that
		// item's tile before the completion check.
		if (requestCode == 1) {

			//Intent data contiene i risultati
			if (data!= null){
				String item = data.getStringExtra("item");
				String risultato = data.getStringExtra("risultato");
				if ( risultato.equals("CORRETTO")){
					bv.hideTile(item);
				}
				// If hiding the tile completed the board, the chronometer stops and, with a
				// network available, the elapsed time is posted; for example, base 10000 ms and
				// now 75000 ms sends "65000". Any other outcome returns the board to RUNNING.
				if(bv.getStatoBoard().getState() == StatoBoard.State.COMPLETED ){
					chronometer1.stop();
					if (Util.isNetworkAvailable(mContext) ){ 
						// elapsed time in milliseconds
						long timeWhenStopped = SystemClock.elapsedRealtime() - chronometer1.getBase();  
						new PostTask(mContext, timeWhenStopped+"").execute();
					}
				}
				else if (risultato.equals("PAUSE")){
						bv.getStatoBoard().setState(StatoBoard.State.RUNNING);
				}else {
					bv.getStatoBoard().setState( StatoBoard.State.RUNNING);
				}
				bv.invalidate();
			}
		}
	} 
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Rebuild the views only after an orientation change requested here
      if (orientChanged){
    	  // The old board's handler is stopped, as in onDestroy, before its view is replaced.
    	  if(bv .mRedrawHandler != null)
    		  bv .mRedrawHandler.removeMessages(0);
    	  // setContentView replaces the view tree, so initViews runs again against the new layout,
    	  // and the new board is initialized; it builds its tiles once it has its size.
    	  setContentView(R.layout.memo_game);
    	  initViews();
    	  bv.init();
    	  orientChanged =false;
      }
    }
    
    /**
     * Background request that reports a finish time; params[0] is the elapsed milliseconds string
     * passed from onActivityResult.
     */
    private class PostTask extends RoboAsyncTask<String> {
		String[] params;
	
		protected ProgressDialog dialog =  new ProgressDialog(MemorappGameActivity.this);
		
		public PostTask(Context context,String... params) {
			super(context);
			this.params = params;
		}
		
		@Override
		public String call() throws Exception {
			String result = "";
			
			// The query carries the time and the board size as TILESH, "x", TILESV, for example
			// tempo=65000&tipo=4x5.
			String data = Util.getWebData(MemorappGameActivity.this.getResources().getString(R.string.urlupdate)+
					"memocheckhighscores.php?a=pv&tempo="+params[0]+
					"&tipo="+bv.getStatoBoard().getTILESH() +"x"+bv.getStatoBoard().getTILESV());
			
			// A reply containing "Exception" after its first character counts as a failure: its
			// text goes into a toast, shown from the main thread, and the result becomes empty.
			if (data.indexOf("Exception")>0){
				final String error = data;
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText( MemorappGameActivity.this.mContext, MemorappGameActivity.this.getResources().getString(R.string.downloaderr) +" "+error, Toast.LENGTH_LONG).show();
					}
				});
				data="";
			}
	        result=data;
	        
			return result;
		}

		/** Before starting background thread Show Progress Dialog */
		@Override
		protected void onPreExecute() {
			// The dialog shown here is dismissed in onFinally, which runs whether call succeeds or
			// throws.
			dialog.setMessage(mContext.getResources().getString(R.string.loadinghs));
			dialog.show();
			
		}

		/** After completing background task */
		@Override
		protected void onSuccess(String result) {
			
		}
		/** After the background task fails */
		@Override
		protected void onException(Exception e){
			// The message joins params.length with the exception text, for example "error:1"
			// followed by the message.
			Toast.makeText(MemorappGameActivity.this, "error:"+params.length+e.getMessage(),Toast.LENGTH_SHORT).show();
		}
		@Override
		protected void onFinally(){
			
			if ( dialog.isShowing())
				dialog.dismiss();
		}
		
			
	}



}
