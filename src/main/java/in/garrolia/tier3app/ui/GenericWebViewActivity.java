/*
 * Hosts a WebView that loads the URL passed in the "url" extra and turns certain page links into
 * native navigation. Locale setup runs first; then cookies, JavaScript and DOM storage are enabled
 * before the page client is attached. The WebViewClient intercepts links. Menu, logout,
 * unavailable-feature, agent-list and contact pages start the matching activity, a media host
 * opens in an external app, and anything else loads in place. A WebChromeClient shows a progress
 * overlay while a page loads. The back key walks WebView history before closing, and WebView
 * history is saved and restored with the activity state.
 */
package in.garrolia.tier3app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.util.Logging;

import java.util.Locale;

public class GenericWebViewActivity extends Activity {
	private static final String TAG = "sulabh";
	WebView wView;
	ProgressBar progressBar;
	RelativeLayout rlProgress;
	String url = "";
	final Activity activity = this;
	/**
	 * Highest progress seen in the current load; it is reset to 0 when progress reaches 99 or
	 * more, so the next load shows the overlay again.
	 */
	int oldProgress = 0;
	SharedPreferences myPref;
	SharedPreferences.Editor edit;
	Context mContext;

	TextView tvPageNotFound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		String languageToLoad = GlobalItems.userLangauge;

		// Chinese variants carry a region part that the locale needs
		if (languageToLoad.equalsIgnoreCase("zh-CN")
				|| languageToLoad.equalsIgnoreCase("zh-HK")) {
			String s[] = languageToLoad.split("-");
			Locale locale = new Locale(s[0], s[1]);
			Locale.setDefault(locale);
			Configuration r = new Configuration();
			r.locale = locale;
			getBaseContext().getResources().updateConfiguration(
					r,
					getBaseContext().getResources().getDisplayMetrics());
		} else {
			Locale locale = new Locale(languageToLoad);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		}

		setContentView(R.layout.activity_webview);
		Bundle b = getIntent().getExtras();
		// Without extras, url keeps its initial value and is passed to loadUrl unchanged.
		if (b != null) {
			url = b.getString("url");
		}
		// The editor is kept in a field so the agent-list branch of the WebViewClient can clear
		// the stored agent keys.
		myPref = mContext.getSharedPreferences("MobileTraveller", MODE_PRIVATE);
		edit = myPref.edit();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
		tvPageNotFound = (TextView) findViewById(R.id.tvPageNotFound);

		wView = (WebView) findViewById(R.id.webPage);
		try {
			// Cookie setup errors are swallowed so the page still loads;
			// setAcceptThirdPartyCookies exists only from API 21, hence the version check.
			CookieManager.getInstance().setAcceptCookie(true);
			if (Build.VERSION.SDK_INT >= 21)
				CookieManager.getInstance()
						.setAcceptThirdPartyCookies(wView, true);
		} catch (Exception error) {
		}
		wView.loadUrl(url);
		WebSettings ws = wView.getSettings();
		try {
			ws.setJavaScriptEnabled(true);
		} catch (Exception e) {
		}
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setAppCacheEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setDomStorageEnabled(true);
		wView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Shows the not-found label for any load error; it is hidden again when the next
				// link passes through shouldOverrideUrlLoading.
				tvPageNotFound.setVisibility(View.VISIBLE);
				Logging.ERROR(TAG, 0, "error:: " + errorCode);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url1) {
				// Matching uses a lower-cased copy, so "Menu.HTM" and "menu.htm" act the same,
				// while the original casing is kept for loading, since URL paths can be
				// case-sensitive.
				String urlOrignal = url1;
				url1 = url1.toLowerCase();
				Logging.VERBOSE(TAG, 2, "should override.."
						+ url1);
				tvPageNotFound.setVisibility(View.GONE);
				
				// Branches are checked in order and the first match wins; endsWith tests need the
				// name at the very end, so ".../menu.htm?x=1" fails this test and, matching
				// nothing later, loads in place.
				if (url1.endsWith("menu.htm")) {
					Intent i=new Intent(GenericWebViewActivity.this, MainMenuActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
					
				}
				else if (url1.endsWith("logout.aspx")) {
					// Resets the language to "en" and marks a login in progress, then restarts
					// from SplashScreen with CLEAR_TASK so no earlier screen stays on the back
					// stack.
					GlobalItems.userLangauge = "en";
					Constants.isLoginProgress = true;
					finish();
					Intent i = new Intent(GenericWebViewActivity.this,SplashScreen.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);

				}
				
				else if (url1.contains("carparkingnotavailable.htm")) {
					Intent i=new Intent(GenericWebViewActivity.this, MainMenuActivity.class);
					i.putExtra("parkingNotAllowed", false);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					
					finish();
					
				} else if(url1.contains("activitylinknotavailable.htm")){
					Intent i=new Intent(GenericWebViewActivity.this, MainMenuActivity.class);
					i.putExtra("activityNotAllowed", false);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				} else if (url1.endsWith("agentlist.htm")) {
					Intent i = new Intent(GenericWebViewActivity.this, CountryAgentActivity.class);
					i.putExtra("IsAgentActive", false);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
					// Clear the stored agent and go back to the first start screen
					edit.putString("KEY_AGENT_OID","");
					edit.putString("KEY_USER_AGENT", "");
					edit.putInt("KEY_START_SCREEN", 1);
					edit.commit();
					
				}
				
				else if (url1.contains("media.travel.example")) {
					// Opened in the external browser
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(urlOrignal));
					startActivity(i);

				}
				else if(url1.toLowerCase().contains("contactagent.htm")){
					Intent i = new Intent(GenericWebViewActivity.this, ContactUsActivity.class);
					startActivity(i);
					finish();
				}
				
				else {
					// Any other URL loads in this WebView; the true returned below tells the
					// WebView that the app handled the URL in every branch.
					view.loadUrl(urlOrignal);
				}
				return true;
			}
		});
		
		wView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Consuming long clicks blocks the WebView's default long-press handling, such as
				// text selection.
				return true;
			}
		});
		wView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);

				// Only react when progress moves forward
				if (oldProgress < progress) {
					oldProgress = progress;
					// Trace: progress 10 shows the overlay, 60 keeps it, 100 hides it and resets
					// oldProgress to 0; a repeated or lower value, such as 60 after 60, is
					// ignored.
					if (progress < 99) {
						rlProgress.setVisibility(View.VISIBLE);
					} else {
						rlProgress.setVisibility(View.GONE);
						oldProgress = 0;
					}
				}
			}
		});
		wView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

	}

	/**
	 * Builds a one-button dialog from string resource ids; pressing OK closes this activity.
	 */
	private void showAlertDialog(int title, int msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);

		alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes one page back in WebView history and finishes only when no earlier page
		// exists; returning true stops the default back handling from also running.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {

			if (wView.canGoBack()) {
				wView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Storing the WebView history in the activity bundle lets onRestoreInstanceState bring the
		// pages back after the activity is recreated.
		wView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		wView.restoreState(savedInstanceState);
	}
}
