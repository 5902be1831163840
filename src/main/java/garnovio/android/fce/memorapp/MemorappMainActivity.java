/*
 * Serves as the main menu: on creation it adds an ad banner, and on every resume it loads the
 * active group's cards into the shared StatoBoard held by MyApplication and shows the group
 * description and card count. Button taps reach onClick, which picks a screen by the view's tag
 * string: game, check, flashcard, manage, download or the store page. The options menu opens
 * preferences and help. Reloading on resume keeps the list current after other screens change
 * the group or its cards.
 */
package garnovio.android.fce.memorapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.inject.Inject;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.pojo.Card;

import java.io.File;
import java.util.ArrayList;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**Initial screen*/
@ContentView(R.layout.memo_main)
public class MemorappMainActivity extends RoboSherlockActivity {
	private final String TAG ="MemorappMainActivity";
	Context mContext;
	@InjectView(R.id.tvmarquee) TextView tvmarquee;
	@InjectView(R.id.btn1) Button btn1;
	@InjectView(R.id.btn2) Button btn2;
	@InjectView(R.id.btn3) Button btn3;
	@InjectView(R.id.btn4) Button btn4;
	@InjectView(R.id.btn5) Button btn5;

	private AdView adView;

	@Inject MemoNotificationReceiver memoreceiver;	
	@Inject Util util;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.mContext = this;
	       	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	       	
        // Create the adView
        adView = new AdView(this, AdSize.SMART_BANNER, getString(R.string.adid)); //MY_AD_UNIT_ID
        // Lookup the ad container layout
        LinearLayout layout = (LinearLayout)findViewById(R.id.llad);
        // Add the adView to it
        layout.addView(adView);
        // Initiate a generic request to load it with an ad
        AdRequest request = new AdRequest();
        request.addKeyword(getString(R.string.keywords));
        // Test devices get test ads instead of live ones: the emulator, a fixed device id and one
        // read from resources.
        request.addTestDevice(AdRequest.TEST_EMULATOR);       // Emulator
        request.addTestDevice("HT08YPL02569");
        request.addTestDevice(getString(R.string.devicetest));
        adView.loadAd(request);	        
	    }


    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	MyApplication myapp =(MyApplication)getApplicationContext();
       	StatoBoard statoBoard = myapp.getStatoBoard();
       	//carica le card del gruppo attivo
       	ArrayList<Card> alCards= util.loadFromContentProvider(statoBoard);//mode settings or default
       	// Stored on the shared board so later screens and the count below read the same list.
       	statoBoard.setAlCards(alCards);
		// One argument fills the format string, built from description, card count and the items
		// label; for example, a default group of 20 cards gives "Phrasal Verbs 20 " followed by
		// the label.
		tvmarquee.setText(String.format(getString(R.string.active_group), statoBoard.getDescription()+" "+statoBoard.getAlCards().size()+" "+getString(R.string.items)));
    	
    }
    
 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    getSupportMenuInflater().inflate(R.menu.menumain, menu);
	    return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Home finishes this screen, then leaves the switch and returns false. Preference and help
    	// start their activities and return false. Unknown items go to the superclass.
    	Intent intent;
	    switch (item.getItemId()) {
    	case android.R.id.home: finish(); break;
	    case R.id.preference:
	    	intent = new Intent(this, MemoPreferencesActivity.class);
	    	startActivity(intent);
	    	return false;
	    case R.id.help:
	    	Intent intentInfo = new Intent(this, MemoInfoActivity.class);
	    	startActivity(intentInfo);
	    	
	    	return false;
	    
	    default: return super.onOptionsItemSelected(item);
	    }
	    return false;
    }
 
    /**
     * Matches on the view's tag, not its id, so each button in the layout needs a tag equal to one
     * of these strings; a view with no tag matches nothing. The ifs are separate, but a tag can
     * equal only one string.
     */
    public void onClick(View v) {
    	// Depending on which button was clicked, we start a different activity.
    	String selview = "";
    	if(v.getTag()!=null)selview = ""+v.getTag();
    	if(selview.equals("btn1")){
    		MyApplication myapp =(MyApplication)getApplicationContext();
           	StatoBoard statoBoard = myapp.getStatoBoard();
           	// Drops any drawable list left on the shared board from an earlier round before the
           	// game activity starts.
           	statoBoard.setAlDrawables(null);
			Intent intent = new Intent(this, MemorappGameActivity.class);
			startActivity(intent);
    	}
     	if(selview.equals("btn2")) {
     		Intent intent = new Intent(this, MemoCheckActivity.class);
     		intent.putExtra("mode", "random");
	    	startActivity(intent);
     	}
     	if(selview.equals("btn3")){
     		Intent intent = new Intent(this, MemoFlashcardActivity.class);
//     		to determ if from notification
     		intent.putExtra("note", false);
	    	startActivity(intent);

     		
     	}
   		if(selview.equals("btn4")) {
    		Intent iman = new Intent(this, MemoManageActivity.class);
        	// Manage and download both use request code 3; onActivityResult only forwards to the
        	// superclass, so results are not examined here.
        	startActivityForResult(iman, 3);
   			
   		}
   		if(selview.equals("btn5")){
   			boolean netavail = Util.isNetworkAvailable(mContext); 
   	    	// Download needs both an external storage directory and a network connection. Storage
   	    	// is checked first, and each failure shows its own toast and returns before any
   	    	// activity starts.
   	    	File f = new File(Environment.getExternalStorageDirectory()+"/");
   	    	if(!f.isDirectory()){
   	    		Toast.makeText(this, getString(R.string.nosdcard), Toast.LENGTH_LONG).show();
   	    		return;
   	    	}
   	    	if(!netavail){//no internet connection
   	    		Toast.makeText(this, getString(R.string.downloaderr), Toast.LENGTH_LONG).show();
   	    		return;
   	    	}
			Intent iman = new Intent(this, MemoDownloadActivity.class);
        	startActivityForResult(iman, 3);
   			
   		}
   		if(selview.equals("btn6")) {
   			// The package name comes from the Util class in garnovio.android.fce, not this
   			// package's Util, and is put into a market: details URI.
   			String applicationName = garnovio.android.fce.Util.getPackageName();
   			Intent intent = new Intent(Intent.ACTION_VIEW);
   			intent.setData(Uri.parse("market://details?id="+applicationName));
   			startActivity(intent);
   			
   		}
    	
     	
    }
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
