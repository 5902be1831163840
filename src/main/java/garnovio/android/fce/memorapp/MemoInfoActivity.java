/*
 * Help screen with an overlay action bar. It fills the help text with the app version, labels a
 * button with the web page address, shows a clickable mailto feedback link and loads an ad banner.
 * onClick opens the web page in a browser with the device language as a parameter.
 */
package garnovio.android.fce.memorapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import garnovio.android.fce.R;

import java.util.Locale;

public class MemoInfoActivity extends SherlockActivity {
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView, or the
		// request throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.overlay);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		
		
		TextView bunchOfText = (TextView) findViewById(R.id.bunch_of_text);
		bunchOfText.setText(String.format(getString(R.string.helptext),
				Util.getVersion(getPackageManager())));
		Button btn = (Button) findViewById(R.id.btn);
		btn.setText(String.format(getString(R.string.webpage),
				getString(R.string.urlwebpage)));

		TextView feedback = (TextView) findViewById(R.id.email);
		// Builds an HTML anchor whose href is a mailto link to the email resource and whose text
		// is the maggioriinfo string.
		feedback.setText(Html.fromHtml("<a href=\"mailto:"
				+ getString(R.string.email)
				+ "\">"
				+ String.format(getString(R.string.maggioriinfo),
						getString(R.string.email)) + "</a>"));

		// Without LinkMovementMethod the anchor would show as text but not respond to taps.
		feedback.setMovementMethod(LinkMovementMethod.getInstance());
		
		adView = new AdView(this, AdSize.SMART_BANNER,
				getString(R.string.adid));
		LinearLayout layout = (LinearLayout) findViewById(R.id.llad);
		layout.addView(adView);
		AdRequest request = new AdRequest();
		request.addKeyword(getString(R.string.keywords));
		request.addTestDevice(AdRequest.TEST_EMULATOR); // Emulator
		request.addTestDevice("HT08YPL02569");
		request.addTestDevice(getString(R.string.devicetest));
		adView.loadAd(request);
		
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home closes the screen and reports the item as not consumed.
			this.finish();
			result = false;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public final void onClick(View v) {
		// Appends "?l=" and the default locale's display language, such as "English", to the web
		// page URL.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder(
				getString(R.string.urlwebpage)).append("?l=")
				.append(Locale.getDefault().getDisplayLanguage())
				.toString()));
		startActivity(browserIntent);
	}
}
