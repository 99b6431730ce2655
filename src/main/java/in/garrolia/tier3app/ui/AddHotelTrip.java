/*
 * Lets the user record a hotel stay by picking a country, a city, a hotel and check-in and
 * check-out dates, then posts the booking to a web service with Volley. Countries come from the
 * local DataSource. Picking a country calls dbCities, and picking a city calls dbHotels; each uses
 * stored rows if there are any, and otherwise fetches them from the server, stores them and calls
 * itself again to fill the next AutoCompleteTextView. Three flags record whether each field holds
 * an unedited suggestion, and Proceed checks them before insertHotel sends the request. Both date
 * pickers share the mYear/mMonth/mDay fields.
 */
package in.garrolia.tier3app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.classes.Countries;
import in.garrolia.tier3app.classes.HotelMaster;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.data.AutoCompleteAdapter;
import in.garrolia.tier3app.db.DataSource;
import in.garrolia.tier3app.util.CommonUtils;
import in.garrolia.tier3app.util.Logging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddHotelTrip extends Activity {
	/**
	 * Dialog ids passed to showDialog and tested in onCreateDialog, where any id other than
	 * CHECK_IN builds the check-out picker.
	 */
	private final int CHECK_IN = 0, CHECK_OUT = 1;
	/**
	 * The last date seen, with mMonth 1-based (Calendar month + 1). Every date pick overwrites
	 * these, so the next picker built starts from, and is bounded by, the most recent pick.
	 */
	private int mYear, mMonth, mDay;
	TextView tvCheckIn, tvCheckOut, tvTitle;
	Button btnProceed;

	DataSource dataSource;
	AutoCompleteTextView actvHotelName, actvHotelCountry, actvCity;
	/**
	 * sdf and sdfMin read month-first text, while sdfDB and sdfMinDb read the day-first text that
	 * the date pickers write into tvCheckIn and tvCheckOut.
	 */
	SimpleDateFormat sdfMinDb, sdfMin, sdf, sdfDB;// 07/03/2012 1:30
	RequestQueue queue;
	RelativeLayout rlProgress, rlBack;
	/**
	 * Reused on every submit; put overwrites the same keys, so each request carries the latest
	 * field values.
	 */
	Map<String, String> params = new HashMap<String, String>();
	private final String TAG = "HotelTrip";
	/**
	 * Hotels for the current city and country, reloaded by dbHotels and handed to CustomerAdapter.
	 */
	ArrayList<HotelMaster> alHotelMaster = new ArrayList<HotelMaster>();
	/**
	 * Loaded once in onCreate; it backs both the country suggestions and the name-to-ISO lookup in
	 * getCountryCode.
	 */
	ArrayList<Countries> alCountries = new ArrayList<Countries>();

	SharedPreferences myPref;
	Context mContext;
	ImageView ivBack, ivHome;
	Typeface tf;
	ArrayList<String> alCities = new ArrayList<String>();

	/**
	 * Each flag is set by its item click listener and cleared by any text change, so it is true
	 * only while the field holds an unedited suggestion.
	 */
	boolean isCountrySelected = false;
	boolean isCitySelected = false;
	boolean isHotelSelected = false;

	/**
	 * Set only as a side effect of getCountryCode, then used as the country key for city and hotel
	 * lookups and URLs. It stays "" until a name matches.
	 */
	String selectCountryIso = "";

	/**
	 * Applies the user's language, builds the views, and wires the chain country → city → hotel →
	 * dates → Proceed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * Setting the user's language; zh-CN and zh-HK also carry a region
		 */
		String languageToLoad = GlobalItems.userLangauge;
		// Only zh-CN and zh-HK are split, so "zh-HK" becomes Locale("zh", "HK"); any other code is
		// used whole as a language. This must run before setContentView so the layout is inflated
		// with the new locale's resources.
		if (languageToLoad.equalsIgnoreCase("zh-CN")
				|| languageToLoad.equalsIgnoreCase("zh-HK")) {

			String split[] = languageToLoad.split("-");
			Locale locale = new Locale(split[0], split[1]);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} else {

			Locale locale = new Locale(languageToLoad);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}

		setContentView(R.layout.activity_add_hotel);
		// Read later for KEY_MOBILE_USER_ID when the booking is sent.
		myPref = getSharedPreferences("MobileTraveller", 0);

		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivHome = (ImageView) findViewById(R.id.ivHome);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);

		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});// end of onclik of back

		// In touch mode, the first tap on a focusable view only gives it focus and raises no
		// click, so focus gain navigates home just as a click does.
		ivHome.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus || !v.isInTouchMode())
					return;
				Intent i = new Intent(AddHotelTrip.this, MainMenuActivity.class);
				// CLEAR_TOP brings back an existing main menu and removes the activities above it.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				finish();
				startActivity(i);

			}
		});

		ivHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(AddHotelTrip.this, MainMenuActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				finish();
				startActivity(i);

			}
		});// end of onclick

		// These start at today and serve as the check-in picker's first date and minimum.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Must run before the listeners below, because it assigns the views, dataSource and queue
		// they use.
		init();

		alCountries = dataSource.getCountries();

		// Suggestions appear after one typed character.
		actvHotelCountry.setThreshold(1);
		actvHotelCountry.setAdapter(new AutoCompleteAdapter(this,
				R.layout.simple_spinner_item, getCountryName(alCountries)));
		actvHotelCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isCountrySelected = true;
				actvCity.setEnabled(true);
				rlProgress.setVisibility(View.VISIBLE);
				Logging.VERBOSE(TAG, 2, "Selected country::"
						+ actvHotelCountry.getText().toString());
				// getCountryCode also stores selectCountryIso, which dbCities and every later
				// hotel lookup depend on.
				dbCities(getCountryCode(actvHotelCountry
						.getText().toString()));
			}
		});// end of onItemClick

		// Delete on a chosen country wipes country, city and hotel and disables the city and hotel
		// fields, so the chain must be picked again. Returning false lets the view still handle
		// the key.
		actvHotelCountry.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Logging.VERBOSE(TAG, 1,
						"on key is calledd... isSelected: " + isCountrySelected);
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DEL:
						if (isCountrySelected) {
							actvHotelCountry.setText("");
							actvHotelName.setText("");
							actvCity.setText("");
							actvCity.setEnabled(false);
							actvHotelName.setEnabled(false);
						}
						break;
					}
				}
				return false;
			}
		});

		actvHotelCountry.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Any edit invalidates the chosen country.
				isCountrySelected = false;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		actvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isCitySelected = true;
				rlProgress.setVisibility(View.VISIBLE);
				Logging.VERBOSE(TAG, 2,
						"city:: " + actvCity.getText().toString());
				// The trimmed city text is the key for both the local lookup and the server query.
				dbHotels(actvCity.getText().toString().trim());
			}
		});

		actvCity.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				isCitySelected = false;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		actvCity.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DEL:
						// Delete on a chosen city clears only the city; the hotel field is left as
						// it is.
						if (isCitySelected) {
							actvCity.setText("");
						}
						break;
					}
				}
				return false;
			}
		});

		actvHotelName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isHotelSelected = true;
			}
		});

		actvHotelName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				isHotelSelected = false;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		actvHotelName.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DEL:
						if (isHotelSelected) {
							actvHotelName.setText("");
						}
						break;
					}
				}
				return false;
			}
		});

		btnProceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A ParseException from insertHotel, raised when the date text does not parse, is
				// printed and the click does nothing more.
				try {
					// A test build skips every check and submits whatever is entered. Otherwise
					// the checks run in order: country, city, hotel, check-in, check-out, and the
					// first failure shows its toast.
					if (!Constants.isTestBuild) {
						if (!isCountrySelected) {
							Toast.makeText(getApplicationContext(),
									R.string.select_country_error,
									Toast.LENGTH_SHORT).show();
						} else if (!isCitySelected) {
							Toast.makeText(getApplicationContext(),
									R.string.select_city, Toast.LENGTH_SHORT)
									.show();
						} else if (!isHotelSelected) {
							Toast.makeText(getApplicationContext(),
									R.string.select_hotel_error,
									Toast.LENGTH_SHORT).show();
						} else if (tvCheckIn.getText().toString().trim()
								.equals("")) {
							Toast.makeText(getApplicationContext(),
									R.string.select_checkin_date,
									Toast.LENGTH_SHORT).show();
						} else if (tvCheckOut.getText().toString().trim()
								.equals("")) {
							Toast.makeText(getApplicationContext(),
									R.string.select_checkout_date,
									Toast.LENGTH_SHORT).show();
						} else {
							insertHotel();
						}
					} else {
						insertHotel();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});// end of insert Hotel

		tvCheckIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// showDialog reuses the dialog cached for an id, so onCreateDialog runs only the
				// first time unless removeDialog dropped it.
				showDialog(CHECK_IN);
			}
		});// end of checkin date

		tvCheckOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(CHECK_OUT);
			}
		});// end of checkout date

		if (Constants.isFontEnable) {
			loadFont();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the dispatchers of the queue created in init.
		queue.stop();
		super.onDestroy();
	}

	/**
	 * tf is also used by CustomerAdapter rows, which apply it only under the same isFontEnable
	 * check.
	 */
	private void loadFont() {
		tf = Typeface.createFromAsset(getAssets(), "amadeus_regular.otf");
		btnProceed.setTypeface(tf);
		actvCity.setTypeface(tf);
		actvHotelCountry.setTypeface(tf);
		actvHotelName.setTypeface(tf);
		tvCheckIn.setTypeface(tf);
		tvCheckOut.setTypeface(tf);
		tvTitle.setTypeface(tf);
	}// end of loadfont()

	/**
	 * Binds views and creates the DataSource, date formats and request queue; the progress overlay
	 * starts hidden.
	 */
	private void init() {
		tvCheckIn = (TextView) findViewById(R.id.tvCheckin);
		tvCheckOut = (TextView) findViewById(R.id.tvCheckout);
		btnProceed = (Button) findViewById(R.id.btnProceed);
		actvHotelName = (AutoCompleteTextView) findViewById(R.id.actvHotelName);
		actvHotelCountry = (AutoCompleteTextView) findViewById(R.id.actvHotelCountry);
		actvCity = (AutoCompleteTextView) findViewById(R.id.actvCity);

		rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
		dataSource = new DataSource(getApplicationContext());

		sdf = new SimpleDateFormat("MM-dd-yyyy");
		sdfMin = new SimpleDateFormat("MM-dd-yyyy HH:mm");
		sdfDB = new SimpleDateFormat("dd-MM-yyyy");
		sdfMinDb = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		mContext = this;

		queue = Volley.newRequestQueue(this);
		rlProgress.setVisibility(View.GONE);
	}

	/**
	 * Throws ParseException before anything is sent if the check-in or check-out text does not
	 * match day-first dd-MM-yyyy. Check-in gets 14:00 and check-out 12:00 appended before
	 * conversion. Because the JSON body is not null, Volley sends the request as POST, and the
	 * progress overlay stays up until resJsonObj or errorListner hides it.
	 */
	void insertHotel() throws ParseException {
		// validates the entered dates; throws if they do not parse
		sdfDB.parse(tvCheckIn.getText().toString().trim());
		sdfMinDb.parse(tvCheckIn.getText().toString().trim() + " 12:00");
		sdfDB.parse(tvCheckOut.getText().toString().trim());

		params.put("securekey", "YOUR_SECURE_KEY");
		params.put("agentId", "-1");
		// Sends -1 when no user id has been stored.
		params.put("MobileUserId", "" + myPref.getInt("KEY_MOBILE_USER_ID", -1));

		params.put("hotelName", actvHotelName.getText().toString());
		params.put("checkInDate", CommonUtils.getStringToDate(tvCheckIn
				.getText().toString().trim() + " 14:00"));
		params.put("checkOutDate", CommonUtils.getStringToDate(tvCheckOut
				.getText().toString().trim() + " 12:00"));
		params.put("country", actvHotelCountry.getText().toString());
		params.put("city", actvCity.getText().toString());

		JsonObjectRequest jreq = new JsonObjectRequest(
				"http://tier3.example/API/TierIIIService.svc/AddManualHotelBooking",
				new JSONObject(params), resJsonObj, errorListner);

		queue.add(jreq);
		rlProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Expects an AddManualHotelBookingResult object. Only a Message equal to "Success" (trimmed,
	 * any case) marks a trip as added and closes the screen; anything else, including a missing
	 * key, shows a toast and keeps the form.
	 */
	Response.Listener<JSONObject> resJsonObj = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			Logging.VERBOSE(TAG, 1, "" + response);
			rlProgress.setVisibility(View.GONE);

			try {
				JSONObject jObj = response.getJSONObject("AddManualHotelBookingResult");
				if (jObj.has("Message")) {
					if (jObj.getString("Message").trim().equalsIgnoreCase(
							"Success")) {
						Constants.isTripAdded = true;
						Toast.makeText(getApplicationContext(),
								R.string.my_trip_hotel_Added, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.unknow_error, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.unknow_error, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						R.string.unknow_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Reads CityList, stores the city names under selectCountryIso, then calls dbCities again so
	 * the adapter is filled from the database. An empty list clears city and country; clearing the
	 * country also resets isCountrySelected through its watcher, and focus returns to the country
	 * field.
	 */
	Response.Listener<String> listnerCities = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Logging.VERBOSE(TAG, 1, " " + response);

			try {
				JSONObject jObj = new JSONObject(response);
				JSONArray jArray = jObj.getJSONArray("CityList");

				ArrayList<String> alCitiesServer = new ArrayList<String>();

				if (jArray.length() > 0) {

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jobj1 = jArray.getJSONObject(i);
						alCitiesServer.add(jobj1.getString("CityName"));
					}
					dataSource.insertCitiesInCountry(alCitiesServer,
							selectCountryIso);
					dbCities(selectCountryIso);

				} else {
					Toast noResult = Toast.makeText(mContext, R.string.no_result,
							Toast.LENGTH_SHORT);
					noResult.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL, 0, 0);
					noResult.show();
					actvCity.setText("");
					actvHotelCountry.setText("");
					actvHotelCountry.requestFocus();
				}
				rlProgress.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * hotelCity ends as the CityName of the last hotel in the list, so the follow-up dbHotels
	 * lookup uses the server's spelling rather than the typed text. An empty list clears only the
	 * city.
	 */
	Response.Listener<String> listenersHotels = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Logging.VERBOSE(TAG, 1, " " + response);
			String hotelCity = "";
			try {
				JSONObject jobj = new JSONObject(response);
				JSONArray jArray = jobj.getJSONArray("HotelList");

				ArrayList<HotelMaster> alHotelServer = new ArrayList<HotelMaster>();

				if (jArray.length() > 0) {

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObjHotel = jArray.getJSONObject(i);
						HotelMaster hm = new HotelMaster();

						hm.sethAdr1(jObjHotel.getString("Addressline1").trim());
						hm.sethAdr2(jObjHotel.getString("Addressline2").trim());
						hm.sethCity(jObjHotel.getString("CityName").trim());
						hm.sethCountryIso(jObjHotel.getString("CountryCode")
								.trim());
						hm.sethName(jObjHotel.getString("HotelName").trim());

						alHotelServer.add(hm);
						hotelCity = jObjHotel.getString("CityName").trim();
					}// end of loop of all hotels
					dataSource.insertHotelMaster(alHotelServer);
					dbHotels(hotelCity);
				}// end of if json array is not empty
				else {
					Toast noResult = Toast.makeText(mContext, R.string.no_result,
							Toast.LENGTH_SHORT);
					noResult.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL, 0, 0);
					noResult.show();
					actvCity.setText("");
					actvCity.requestFocus();

				}

				rlProgress.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shared by all three requests. Every branch opens showAlertDialog, whose OK button closes the
	 * screen, so any network failure ends the form.
	 */
	Response.ErrorListener errorListner = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			rlProgress.setVisibility(View.GONE);
			if (error instanceof TimeoutError) {
				Logging.ERROR(TAG, 1, "Timeout error");
				showAlertDialog(R.string.error, R.string.error_timeout_network);
			} else if (error instanceof NetworkError) {
				showAlertDialog(R.string.error, R.string.check_internet);
				Logging.ERROR(TAG, 1, "NetworkError");
			} else if (error instanceof NoConnectionError) {
				showAlertDialog(R.string.error, R.string.check_internet);
				Logging.ERROR(TAG, 1, "NoConnectionError");
			} else if (error instanceof ServerError) {
				showAlertDialog(R.string.error, R.string.unknow_error);
				Logging.ERROR(TAG, 1, "ServerError");
			} else {
				showAlertDialog(R.string.error, R.string.unknow_error);
			}
		}
	};

	/**
	 * Writes the day-first text that insertHotel parses, padding day and month to two digits; for
	 * example, day 5 with monthOfYear 2 becomes "05-03-" followed by the year.
	 */
	DatePickerDialog.OnDateSetListener mCheckInSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			mYear = year;
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			tvCheckOut.setEnabled(true);
			// a new check-in makes the check-out and its picker's minimum date stale
			tvCheckOut.setText("");
			removeDialog(CHECK_OUT);

			String str_date;
			if (mMonth < 10) {
				str_date = "0" + mMonth;
			} else {
				str_date = "" + mMonth;
			}

			if (mDay < 10) {
				str_date = "0" + mDay + "-" + str_date + "-" + mYear;
			} else {
				str_date = mDay + "-" + str_date + "-" + mYear;
			}
			tvCheckIn.setText(str_date);
		}
	};

	// updates the check-out date TextView
	DatePickerDialog.OnDateSetListener mCheckOutSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Overwriting the shared fields does not move the check-in picker, because it is never
			// removed and keeps the date and minimum set when it was first created.
			mYear = year;
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			Logging.VERBOSE(TAG, 1, " " + mYear + "  " + mMonth
					+ "   " + mDay);

			String str_date;
			if (mMonth < 10) {
				str_date = "0" + mMonth;
			} else {
				str_date = "" + mMonth;
			}

			if (mDay < 10) {
				str_date = "0" + mDay + "-" + str_date + "-" + mYear;
			} else {
				str_date = mDay + "-" + str_date + "-" + mYear;
			}
			tvCheckOut.setText(str_date);

		}
	};

	/**
	 * Called once per id until that dialog is removed. The check-in picker's minimum is the stored
	 * date, which is today on first use, so past days cannot be picked; the check-out picker's
	 * minimum is the day after the stored date.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		String str_date;

		DatePickerDialog dPicker;

		if (id == CHECK_IN) {
			if (mMonth < 10) {
				// Builds month-first text for sdf; the day is left unpadded, which the numeric dd
				// field still parses.
				str_date = "0" + mMonth + "-" + mDay + "-" + mYear;
			} else {
				str_date = mMonth + "-" + mDay + "-" + mYear;
			}
			// DatePickerDialog takes a 0-based month, hence mMonth - 1.
			dPicker = new DatePickerDialog(this, mCheckInSetListener, mYear,
					mMonth - 1, mDay);

			try {
				Date dt = sdf.parse(str_date);
				dPicker.getDatePicker().setMinDate(dt.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {

			if (mMonth < 10) {
				str_date = "0" + mMonth + "-" + mDay + "-" + mYear;
			} else {
				str_date = mMonth + "-" + mDay + "-" + mYear;
			}

			dPicker = new DatePickerDialog(this, mCheckOutSetListener, mYear,
					mMonth - 1, mDay);

			try {
				// check-out must be at least one day after the selected date
				Date dt = sdf.parse(mMonth + "-" + mDay + "-" + mYear);
				Calendar c = Calendar.getInstance();
				c.setTime(dt);
				// Calendar.add rolls over month and year ends, so day 31 of month 1 becomes day 1
				// of month 2.
				c.add(Calendar.DATE, 1);
				dt = c.getTime();
				dPicker.getDatePicker().setMinDate(dt.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return dPicker;
	}// end of onCreateDialog

	/**
	 * Case-insensitive linear search in which the first match wins. On a match it also sets
	 * selectCountryIso; with no match it returns "" and leaves selectCountryIso as it was.
	 */
	private String getCountryCode(String cName) {
		for (int i = 0; i < alCountries.size(); i++) {
			Countries tempCountry = alCountries.get(i);
			if (tempCountry.getCntCountryName().equalsIgnoreCase(cName)) {
				selectCountryIso = tempCountry.getCntCountryIsoCode();
				return tempCountry.getCntCountryIsoCode();
			}
		}
		return "";
	}

	/**
	 * Names come back in alCountries order, which is the order the suggestion list shows.
	 */
	private ArrayList<String> getCountryName(ArrayList<Countries> alCount) {
		ArrayList<String> alNames = new ArrayList<String>();

		for (int i = 0; i < alCount.size(); i++) {
			Countries tempCount = alCount.get(i);
			alNames.add(tempCount.getCntCountryName());
		}
		return alNames;
	}// end of getCountryName()

	// uses locally stored cities, otherwise fetches them from the server
	private void dbCities(String countryIsoCode) {
		// A null or empty result means nothing is stored for this country, so the server is asked.
		// The query string uses selectCountryIso rather than the argument, and every caller passes
		// that same value.
		alCities = dataSource.getCityInCountry(countryIsoCode);
		if (alCities == null || alCities.size() < 1) {
			String url = "http://tier3.example/API/TierIIIService.svc/GetCityNameFromCountryCode"
					+ "?securekey=" + "YOUR_SECURE_KEY" + "&countryCode="
					+ selectCountryIso;
			// Only spaces are escaped, so a city or country code containing a space, such as "New
			// York", becomes "New%20York".
			url = url.replaceAll(" ", "%20");
			Logging.VERBOSE(TAG, 2,
					"getting cities in country:" + selectCountryIso);
			StringRequest srCities = new StringRequest(Request.Method.GET, url,
					listnerCities, errorListner);

			queue.add(srCities);
		} else {
			actvCity.setAdapter(new AutoCompleteAdapter(this,
					R.layout.simple_spinner_item, alCities));
			// AutoCompleteTextView treats a threshold of 0 as 1, so suggestions still need one
			// typed character.
			actvCity.setThreshold(0);
			actvCity.setEnabled(true);
			actvCity.requestFocus();
			rlProgress.setVisibility(View.GONE);
		}
	}

	// uses locally stored hotels, otherwise fetches them from the server
	private void dbHotels(String cityName) {
		// Looks up hotels by both city and the selected country, so cities with the same name in
		// different countries are kept apart.
		alHotelMaster = dataSource.gethotelInCity(cityName, selectCountryIso);
		if (alHotelMaster == null || alHotelMaster.size() < 1) {
			String url = "http://tier3.example/API/TierIIIService.svc/GetHotelNameFromCity"
					+ "?securekey=" + "YOUR_SECURE_KEY" + "&countryCode="
					+ selectCountryIso + "&cityName=" + cityName;
			url = url.replaceAll(" ", "%20");

			StringRequest srHotels = new StringRequest(Request.Method.GET, url,
					listenersHotels, errorListner);

			queue.add(srHotels);
		} else {
			// The text1 resource id is passed only to the ArrayAdapter superclass, because getView
			// inflates its own two-line row.
			actvHotelName.setAdapter(new CustomerAdapter(mContext,
					android.R.id.text1, alHotelMaster));

			actvHotelName.setThreshold(0);
			actvHotelName.setEnabled(true);
			actvHotelName.requestFocus();
			// The date fields are enabled only once a hotel list is available.
			tvCheckIn.setEnabled(true);
			tvCheckOut.setEnabled(true);
			rlProgress.setVisibility(View.GONE);
		}

	}

	/**
	 * Pressing OK closes the whole activity, not just the dialog.
	 */
	private void showAlertDialog(int title, int msg) {
		new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	/**
	 * Shows hotels with name and address, and filters them with its own Filter. mCustomers keeps a
	 * private copy of the full list, because publishResults clears the adapter's list and refills
	 * it from that copy.
	 */
	public class CustomerAdapter extends ArrayAdapter<HotelMaster> {

		private LayoutInflater layoutInflater;
		List<HotelMaster> mCustomers;

		public CustomerAdapter(Context context, int textViewResourceId,
				List<HotelMaster> customers) {
			super(context, textViewResourceId, customers);
			mCustomers = new ArrayList<HotelMaster>(customers.size());
			mCustomers.addAll(customers);
			layoutInflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled row when one is given and inflates a new one only when convertView
			// is null.
			if (view == null) {
				view = layoutInflater.inflate(R.layout.simple_spinner_multiple,
						null);
			}
			HotelMaster customer = getItem(position);
			TextView name = (TextView) view.findViewById(R.id.tvName);
			name.setText(customer.gethName());
			name.setSelected(true);

			TextView addr = (TextView) view.findViewById(R.id.tvAddr);
			addr.setText(customer.gethAdr1() + " " + customer.gethAdr2());
			addr.setSelected(true);

			if (Constants.isFontEnable) {
				name.setTypeface(tf);
				addr.setTypeface(tf);
			}
			return view;
		}// end of getView()

		@Override
		public Filter getFilter() {
			return mFilter;
		}

		private Filter mFilter = new Filter() {

			// Choosing a suggestion places only the hotel name in the text field.
			@Override
			public String convertResultToString(Object resultValue) {
				return ((HotelMaster) resultValue).gethName();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				if (constraint != null) {
					ArrayList<HotelMaster> suggestions = new ArrayList<HotelMaster>();
					for (HotelMaster customer : mCustomers) {
						// matches hotel names containing the typed text
						if (customer.gethName().toLowerCase()
								.contains(constraint.toString().toLowerCase())) {
							suggestions.add(customer);
						}
					}
					results.values = suggestions;
					results.count = suggestions.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Zero matches also restores the full list, so text that matches no hotel shows
				// every hotel rather than none.
				clear();
				if (results != null && results.count > 0) {
					// we have filtered results
					addAll((ArrayList<HotelMaster>) results.values);
				} else {
					// no filter, add entire original list back in
					addAll(mCustomers);
				}
				notifyDataSetChanged();
			}
		};

	}// end of class CustomerAdapter

}// end of main class
