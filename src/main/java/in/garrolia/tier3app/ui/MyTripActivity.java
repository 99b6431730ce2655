/*
 * Hosts the trip list screen. It first applies the stored user language to the resources and only
 * then inflates the layout. If launched with a URI, it opens a flight, hotel or car detail screen
 * using numeric IDs taken from the last path segments. It then marks a trip sync as ongoing in
 * shared preferences, wires the back and home views to the main menu, and builds a three-tab
 * FragmentTabHost whose selected tag is mirrored in Constants.TAB_SELETCED. The static
 * Constants.isTripAdded flag makes onResume and tab changes jump back to the first tab, clearing
 * the flag.
 */
package in.garrolia.tier3app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.db.DataSource;
import in.garrolia.tier3app.util.Logging;

import java.util.Locale;

public class MyTripActivity extends FragmentActivity {

	private static final String TAG = "sulabh";

	Typeface tf;

	RelativeLayout rlBack;

	/**
	 * True between onResume and onPause; the String-message dialog only finishes the activity
	 * while this is true.
	 */
	boolean isFocus = true;
	DataSource dataSource;

	ImageView ivBack;

	TextView tvTitle;

	StringRequest srMyTrips;

	ImageView ivHome;

	RelativeLayout rlTabs;

	private FragmentTabHost mTabHost;

	SharedPreferences myPref;
	SharedPreferences.Editor myPrefEdit;

	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// apply the user's language to this activity's resources
		String languageToLoad = GlobalItems.userLangauge;

		// Only these two tags carry a region: "zh-CN" splits into language "zh" and country "CN".
		// Any other value is used as a bare language code.
		if (languageToLoad.equalsIgnoreCase("zh-CN")
				|| languageToLoad.equalsIgnoreCase("zh-HK")) {
			String[] splitZH = languageToLoad.split("-");

			Locale locale = new Locale(splitZH[0], splitZH[1]);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// Runs before setContentView, so the layout inflated below already resolves strings in
			// the new locale.
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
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
		setContentView(R.layout.activity_my_trips);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivHome = (ImageView) findViewById(R.id.ivHome);

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		rlBack = (RelativeLayout) findViewById(R.id.rlBack);

		mContext = this;
		myPref = getSharedPreferences("MobileTraveller", 0);
		myPrefEdit = myPref.edit();

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			if (extra.containsKey("notify")) {
				Logging.VERBOSE(TAG, 2,
						"received is extra:::" + extra.getString("notify"));
				String msg = extra.getString("notify");
				showAlertDialog(R.string.update, msg, false);
			}
		}
		// A data URI means the screen was opened from a link; the detail screen is started on top,
		// and setup here still continues.
		Intent intent = getIntent();
		Uri data = intent.getData();
		if (data != null) {
			Logging.VERBOSE(TAG, 0, "uri data::" + data);
			try {
				Intent iLandingScreen = null;
				String uriData = data.toString();
				// The ID sits in the trailing segments; e.g. ".../flight/123/7" gives
				// serverFlightId 123 and sectorId 7.
				String[] splitedLink = uriData.split("/");

				// The keyword checks are substring tests tried in order, so a URI containing both
				// "flight" and "car" opens the flight screen.
				if (uriData.toLowerCase().contains("flight")) {
					iLandingScreen = new Intent(mContext,
							MyTripFlightDetails.class);
					iLandingScreen.putExtra("serverFlightId", Long
							.parseLong(splitedLink[splitedLink.length - 2]
									.toString().trim()));
					iLandingScreen.putExtra("sectorId", Long
							.parseLong(splitedLink[splitedLink.length - 1]
									.toString().trim()));
				} else if (uriData.toLowerCase().contains(
						"hotel")) {
					iLandingScreen = new Intent(mContext,
							MyTripHotelDetails.class);
					iLandingScreen.putExtra("serverHotelId", Integer
							.parseInt(splitedLink[splitedLink.length - 1]
									.trim()));

				} else if (uriData.toLowerCase().contains(
						"car")) {
					iLandingScreen = new Intent(mContext, MyTripCarDetails.class);
					iLandingScreen.putExtra("serverCarId", Integer
							.parseInt(splitedLink[splitedLink.length - 1]
									.trim()));

				}

				// A missing or non-numeric ID segment throws during parsing; the catch only logs
				// it and onCreate goes on.
				mContext.startActivity(iLandingScreen);
			} catch (Exception e) {
				Logging.VERBOSE(TAG, 0, e.getMessage());

			}
		}

		String myLastSyncDate = myPref.getString("KEY_LAST_MYTRIP_SYNC",
				"");

		boolean isFirstSync = myPref.getBoolean(
				"KEY_MYTRIP_FIRST_SYNC", true);

		tf = Typeface.createFromAsset(getAssets(), "amadeus_regular.otf");

		dataSource = new DataSource(getApplicationContext());

		// commit writes synchronously, so the flag is stored before the tabs and their fragments
		// are created.
		myPrefEdit.putBoolean("KEY_MYTRIP_SYNC_ONGOING", true);
		myPrefEdit.commit();

		rlBack.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Acting on focus only in touch mode turns a tap that focuses the view into
				// navigation; focus moved by keys is ignored.
				if (hasFocus && v.isInTouchMode())
					goToHome();
			}
		});

		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToHome();
			}
		});

		ivHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToHome();
			}
		});

		ivHome.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Logging.VERBOSE(TAG, 2, " focus has change");
				if (hasFocus && v.isInTouchMode())
					goToHome();
			}
		});

		mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
		// setup must precede addTab; the selected tab's fragment is placed into
		// R.id.tabFrameLayout.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.tabFrameLayout);

		// The tags "tabUp", "tabPre" and "tabAdd" are the values later stored in
		// Constants.TAB_SELETCED; tab 0 is "tabUp".
		mTabHost.addTab(
				mTabHost.newTabSpec("tabUp").setIndicator(
						getTabIndicator(mTabHost.getContext(),
								R.string.upcoming_trips,
								android.R.drawable.star_on)),
				UpcomingTripsFragment.class, null);

		mTabHost.addTab(
				mTabHost.newTabSpec("tabPre").setIndicator(
						getTabIndicator(mTabHost.getContext(),
								R.string.previous_trips,
								android.R.drawable.star_on)),
				UpcomingTripsFragment.class, null);

		mTabHost.addTab(
				mTabHost.newTabSpec("tabAdd").setIndicator(
						getTabIndicator(mTabHost.getContext(), R.string.add_trip,
								android.R.drawable.star_on)),
				AddTripsFragment.class, null);

		mTabHost.getTabWidget().setDividerDrawable(null);
		Constants.TAB_SELETCED = "tabUp";
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				Logging.VERBOSE(TAG, 2, " " + tabId);
				Constants.TAB_SELETCED = tabId;
				changeTabFontColor();

				// setCurrentTab(0) can fire this listener again; clearing the flag first keeps
				// that nested call from switching once more.
				if (Constants.isTripAdded) {
					Constants.isTripAdded = false;
					mTabHost.setCurrentTab(0);

				}

				// Each indicator comes from getTabIndicator and holds a TextView with id textView;
				// a tab view without it would throw here.
				for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {

					TextView tv = (TextView) mTabHost
							.getTabWidget()
							.getChildAt(i)
							.findViewById(R.id.textView);

					tv.setTextColor(getResources().getColor(R.color.white));
				}

				TextView tv = (TextView) mTabHost.getCurrentTabView()
						.findViewById(R.id.textView);
				tv.setTextColor(getResources().getColor(R.color.white));
			}
		});

		rlTabs = (RelativeLayout) findViewById(R.id.rlTabs);

		// Posted so it runs after layout, when rlTabs has a measured height; e.g. a height of 80
		// pixels stores 90 in Constants.TAB_HEIGHT.
		rlTabs.post(new Runnable() {
			@Override
			public void run() {
				Constants.TAB_HEIGHT = rlTabs.getHeight() + 10;

				// get the current fragment
				Fragment f = getSupportFragmentManager().findFragmentById(
						R.id.tabFrameLayout);

				// use it to refresh the childs layout height
				f.getView().requestLayout();

				// the following lines is for refreshing the changes
				getSupportFragmentManager().beginTransaction().detach(f)
						.attach(f).commit();

			}
		});

		if (Constants.isFontEnable) {
			loadFont();
		}
		changeTabFontColor();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFocus = false;
	}

	private void loadFont() {

		tvTitle.setTypeface(tf);

	}

	private void changeTabFontColor() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFocus = true;

		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {

			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i)
					.findViewById(R.id.textView);
		}

		Logging.VERBOSE(TAG, 2, " onresume of myTripActivity");

		// Coming back after a trip was added shows the first tab and clears the one-shot flag.
		if (Constants.isTripAdded) {
			Constants.isTripAdded = false;
			mTabHost.setCurrentTab(0);

		}

	}

	private void showAlertDialog(int title, int msg, final boolean isFinish) {

		new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	/**
	 * Timeout, network or no-connection, and server errors each map to a localized error dialog;
	 * any other VolleyError type shows nothing.
	 */
	Response.ErrorListener errorListner = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			if (error instanceof TimeoutError) {
				Logging.ERROR(TAG, 1, "Timeout error");
				showAlertDialog(R.string.error,
						R.string.error_timeout_network, true);
			} else if (error instanceof NetworkError) {
				showAlertDialog(R.string.error, R.string.check_internet, true);
				Logging.ERROR(TAG, 1, "NetworkError");
			} else if (error instanceof NoConnectionError) {
				showAlertDialog(R.string.error, R.string.check_internet, true);
				Logging.ERROR(TAG, 1, "NoConnectionError");
			} else if (error instanceof ServerError) {
				showAlertDialog(R.string.error, R.string.unknow_error, true);
				Logging.ERROR(TAG, 1, "ServerError");

			}

		}
	};

	/**
	 * Used for the "notify" extra; OK finishes the activity only when isFinish is set and the
	 * activity has not been paused since its last resume.
	 */
	private void showAlertDialog(int title, String msg, final boolean isFinish) {

		new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isFocus && isFinish) {
							finish();
						}
					}
				}).show();

	}

	/**
	 * CLEAR_TOP removes activities above an existing main menu in the task; finish only schedules
	 * the close, so the start below still runs.
	 */
	private void goToHome() {

		Intent i = new Intent(this, MainMenuActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(i);
	}

	/**
	 * Inflates one tab label with no parent; the upcoming tab keeps the layout's own text color,
	 * while every other tab is set to white.
	 */
	private View getTabIndicator(Context context, int title, int icon) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_layout,
				null);

		TextView tv = (TextView) view.findViewById(R.id.textView);

		if (Constants.isFontEnable) {
			tv.setTypeface(tf);

		}
		if (title == R.string.upcoming_trips) {
		} else {
			tv.setTextColor(getResources().getColor(R.color.white));
		}

		Logging.VERBOSE(TAG, 2, "setting the text in the tab.............");
		tv.setText(title);
		return view;
	}

}
