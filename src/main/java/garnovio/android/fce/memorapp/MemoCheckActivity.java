/*
 * Shows one item on a tile with a list of candidate cards and checks whether the user taps the
 * card whose image matches the item. In CHECK mode the item arrives in the launching intent, the
 * answer is returned as a result and the activity finishes. RANDOM mode is chosen when no item is
 * passed: a random card is picked, and tapping the tile starts a new round. setCards fills
 * alCardsSelected from the shared StatoBoard card list, and the adapter displays that list. Any
 * pause finishes the activity with a PAUSE or NOACTION result.
 */
package garnovio.android.fce.memorapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.inject.Inject;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.appviews.ExampleTileView;
import garnovio.android.fce.memorapp.pojo.Card;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.memo_check)
public class MemoCheckActivity extends RoboSherlockActivity  implements AdapterView.OnItemClickListener, View.OnClickListener{
	private enum Mode{
		CHECK,RANDOM
	}
    /**
     * Chronometer base in elapsedRealtime milliseconds, taken from the intent or reset when a
     * random item is drawn.
     */
    long baseChron;
    private final String TAG = "MemoCheckActivity";
    private AdView adView;
    private Context               mContext;
    private static final int NOTE_ID = 100;
    private PowerManager.WakeLock wakeLock;
	@InjectView(R.id.tvflash)
	ExampleTileView tvflash;
	@InjectView(R.id.listViewMemoCheck)
	ListView listViewMemoCheck;
	ArrayList<Card> alCardsSelected=new ArrayList<Card>();
	ArrayList<Card> alCards=null; 
    /**
     * CHECK when an item was passed in, RANDOM otherwise.
     */
    private Mode mode;
    MyApplication myapp;
    String item;
    /**
     * Number of options to show; it is kept as the string preference and parsed each time it is
     * compared.
     */
    private String  numberOptions="";
	@Inject
	Util util;
	@InjectView(R.id.chronometer1)
	Chronometer chronometer1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mContext=this;
		// A launch with the note extra wakes the device: it takes a full wake lock, held until the
		// activity is destroyed, vibrates for 400 ms if the vibrate preference is on, and lets the
		// window show over the lock screen.
		if( this.getIntent().getBooleanExtra("note", false)){
	    final PowerManager pm=(PowerManager)getSystemService(Context.POWER_SERVICE);
		@SuppressWarnings("deprecation")
		final PowerManager.WakeLock wl=pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "TRAININGCOUNTDOWN");
		wl.acquire();
		wakeLock=wl;
		SharedPreferences prefs=getSharedPreferences("garnovio.android.fce_preferences", Context.MODE_PRIVATE);
		boolean mustvibrate=prefs.getBoolean("vibrate", false);
		if(mustvibrate) {
		    Vibrator vib=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		    vib.vibrate(400);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD 
		        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
		        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
		        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			item = bundle.getString("item");
			baseChron= bundle.getLong("baseChron");
		} 
		SharedPreferences sp = mContext.getSharedPreferences("garnovio.android.fce_preferences", Context.MODE_PRIVATE);
		// The default comes from a string resource; setCards parses the value as an integer.
		numberOptions=""+sp.getString("questionsnumber",getString(R.string.questionsnumberdefault));
		ActionBar ab = getSupportActionBar();
// Enabling Up navigation
		ab.setDisplayHomeAsUpEnabled(true);
		mContext=this;
		myapp = (MyApplication) getApplication();
		// The mode must be set before setCards, which draws a random item only in RANDOM mode.
		if (item==null)
			mode=Mode.RANDOM;
		else
			mode=Mode.CHECK;
		setCards();
		tvflash.setMode(ExampleTileView.Mode.CHECK);
		tvflash.setText(item);
		if(mode==Mode.RANDOM){
			// Only RANDOM mode makes the tile clickable, and onClick recognises the tile by this
			// tag.
			tvflash.setTag("btnnext");
			tvflash.setOnClickListener(this);
		}
		MemoCheckAdapter adapter = new MemoCheckAdapter(this,	android.R.layout.simple_list_item_1, alCardsSelected);
		listViewMemoCheck.setAdapter(adapter);
		listViewMemoCheck.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listViewMemoCheck.setOnItemClickListener(this);
		// The chronometer runs only when the board's time option is on, counting from the base
		// passed in the intent.
		if(myapp.getStatoBoard().isTimeok()) {
			chronometer1.setBase(baseChron);
			chronometer1.start();
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Integer.parseInt(getString(R.string.tilewidthflaschards)), Integer.parseInt(getString(R.string.tileheightflaschards)));
		lp.gravity=Gravity.CENTER_HORIZONTAL;
		tvflash.setLayoutParams(lp);
		tvflash.invalidate();
		adView = new AdView(this, AdSize.SMART_BANNER, getString(R.string.adid));
		LinearLayout layout = (LinearLayout)findViewById(R.id.llad);
		layout.addView(adView);
	    AdRequest request = new AdRequest();
	    request.addKeyword(getString(R.string.keywords));
	    request.addTestDevice(AdRequest.TEST_EMULATOR);
	    request.addTestDevice("HT08YPL02569");
	    request.addTestDevice(getString(R.string.devicetest));
        adView.loadAd(request);
		
	}

	/**
	 * Picks the item to check (a random one in RANDOM mode) and fills
	 * alCardsSelected with it plus other cards up to numberOptions
	 */
	private void setCards(){
		// Uses the shared card list from StatoBoard; if that list has not been loaded yet, it is
		// loaded through Util and stored back on the board.
		alCards = myapp.getStatoBoard().alCards;
		if (alCards==null) {
			MyApplication  myapp = (MyApplication)getApplicationContext();
			StatoBoard statoBoard = myapp.getStatoBoard();
			alCards = util.loadFromContentProvider(statoBoard);
		     statoBoard.setAlCards(alCards);
					}
		
		if (mode==Mode.RANDOM) {
			// Shuffling puts a random card first; that card's image becomes the item and the
			// chronometer base restarts.
			Collections.shuffle(alCards);
			item=alCards.get(0).getImage(); 
			baseChron= SystemClock.elapsedRealtime();
			tvflash.setText(item);
			tvflash.invalidate();
		}
		// Example with numberOptions "4", cards [A,B,C,D,E] and item C: A and B are passed over,
		// C is added and i is reset, then A, B and D are added. That leaves [C,A,B,D] before the
		// final shuffle. If no card matches the item, the list stays empty.
		alCardsSelected = new ArrayList<Card>();
		int j = 0;
		for (int i = 0; i < alCards.size(); i++) {
			final Card c = myapp.getStatoBoard().alCards.get(i);
			if (item.equals(c.getImage()) && j == 0) {
				Log.e(TAG,"j=0 "+c.getImage()+" "+item);
				j = 1;
				alCardsSelected.add(c);
				// Resetting i rescans the list from the first card after the match, so cards that
				// come before the matching one can also be picked as distractors.
				i = -1;
			} else if (j == 1 && !alCardsSelected.contains(c)
					&& alCardsSelected.size() < Integer.parseInt(numberOptions)) {
				
				alCardsSelected.add(c);
				
			} else if (alCardsSelected.size() == Integer
					.parseInt(numberOptions)) {
				break;
			}

		}
		// Shuffled so the correct card is not always first.
		Collections.shuffle(alCardsSelected);
	
	}

	/**
	 * A tap is right when the chosen card's image equals item; the risultato extra is then
	 * CORRETTO, otherwise SBAGLIATO.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		final Card c = alCardsSelected.get(position);

		final Intent intent = new Intent();
		intent.putExtra("item", item);
		if (c.getImage().equals(item)) {
			intent.putExtra("risultato", "CORRETTO");
			Toast.makeText(this, getString(R.string.corretto),	Toast.LENGTH_LONG).show();

		} else {
			intent.putExtra("risultato", "SBAGLIATO");
			Toast.makeText(this, getString(R.string.sbagliato),
					Toast.LENGTH_LONG).show();
		}
		// Only CHECK mode returns the result and closes; in RANDOM mode the user stays and taps
		// the tile for the next item.
		if (mode == Mode.CHECK) {
			setResult(Activity.RESULT_OK, intent);
			super.finish();
		}

	}
    /**
     * Set by the Up button so that onPause reports NOACTION instead of PAUSE.
     */
    private boolean backClicked;
	@Override
	protected void onPause() {
		super.onPause();
		final Intent intent = new Intent();
		if(backClicked)
		intent.putExtra("risultato", "NOACTION");
		else 
		intent.putExtra("risultato", "PAUSE");
		setResult(Activity.RESULT_OK, intent);
		super.finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(wakeLock!=null) wakeLock.release();
	}

	/**
	 * Loads an image from the provider package named by StatoBoard according to its folder:
	 * drawable and raw by resource identifier, assets by file path. Returns null when the package
	 * is missing, the folder is none of the three, or an asset cannot be opened.
	 */
	public Drawable getDrawable(String image){
		PackageManager pm = getPackageManager();

		 Drawable drawable =null;
		 try {
			 final Resources resources = pm.getResourcesForApplication(myapp.getStatoBoard().getProviderPackage());
			 
		 if (myapp.getStatoBoard().getFolder().equals("drawable")) {
			 final int id = resources.getIdentifier(image, myapp.getStatoBoard().getFolder(), myapp.getStatoBoard().getProviderPackage());
			 drawable=resources.getDrawable(id);
		 }else if (myapp.getStatoBoard().getFolder().equals("assets")) {
		        try
		        {
		            // get input stream
		            InputStream ims = resources.getAssets().open(image);
		            // load image as Drawable
		            drawable = Drawable.createFromStream(ims, null);
		            ims.close();
		        }
		        catch(IOException ex)
		        {
		            System.out.println("--->IOException"+ex);
		        } 
		 }else if (myapp.getStatoBoard().getFolder().equals("raw")) {
			 final int id = resources.getIdentifier(image, myapp.getStatoBoard().getFolder(), myapp.getStatoBoard().getProviderPackage());
			 drawable  = Drawable.createFromStream(resources.openRawResource(id), null);
		 }
		 } catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 return drawable;
	}

	

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menuflash, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		switch (item.getItemId()) {
		// finish sends the result set so far, so Up sets NOACTION before it; backClicked keeps the
		// later one from onPause the same.
		case android.R.id.home:
			backClicked=true;
			setResult(Activity.RESULT_OK, new Intent().putExtra("risultato", "NOACTION"));
			finish();
			break;
		case R.id.preference:
			final Intent intent = new Intent(this, MemoPreferencesActivity.class);
			startActivity(intent);

			break;

		default:
			return super.onOptionsItemSelected(item);
			
		}
		return false;
	}

	/**
	 * The btnnext tag comes only from the tile in RANDOM mode; setCards draws a new item, and the
	 * adapter is set again so the list redraws with the new options.
	 */
	public void onClick(View v) {
		String selview="";
		if(v.getTag()!=null) selview=""+v.getTag();
		if(selview.equals("btnnext")){
			final MemoCheckAdapter mca =(MemoCheckAdapter) listViewMemoCheck.getAdapter();
			setCards();
			mca.setAlCards(alCardsSelected);
			listViewMemoCheck.setAdapter(mca);
			baseChron= SystemClock.elapsedRealtime();
			chronometer1.setBase(baseChron);
			chronometer1.start();
		}
	}



}
