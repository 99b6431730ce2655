/*
 * Lets the user type a flight number and pick a date, looks the flight up on a remote trip
 * service, shows up to three matching flights, and posts the one the user picks as a manual
 * booking. onCreate sets the locale, binds the views and wires the Proceed button. Proceed splits
 * the input into an airline code and a number and sends a GET request through the Volley queue.
 * listnerFlightStat parses the reply into alManualFlight and fills one panel per result. addTrip
 * then posts the chosen entry, and resJsonObj closes the screen on success. Both requests share
 * errorFlightStat, the progress overlay and the date fields set by the picker.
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
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.flightstat.AddFlightManual;
import in.garrolia.tier3app.mytrip.FlightDetails;
import in.garrolia.tier3app.mytrip.FlightTrip;
import in.garrolia.tier3app.util.CommonUtils;
import in.garrolia.tier3app.util.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description : Add a flight to your trip using this activity. You need to
 *              enter your flight number, proceed. if flight number is
 *              available then you can add that flight to trip.
 */
public class AddFlightTrip extends Activity {

	// Components
	Button btnProceed, btnAddTrip, btnAddTrip2, btnAddTrip3;
	EditText etFlightNo;
	TextView tvDepartTime, tvArriveTime, tvDepartLoc, tvArriveLoc, tvDate, tvAirline, tvTitle, tvExample;
	TextView tvAirline2, tvDepartTime2, tvArriveTime2, tvDepartLoc2, tvArriveLoc2;
	TextView tvAirline3, tvDepartTime3, tvArriveTime3, tvDepartLoc3, tvArriveLoc3;
	ImageView ivBack, ivHome;
	Typeface tf;
	RelativeLayout rlFlightDetails, rlProgress, rlFlightSearch2, rlFlightSearch3;
	RelativeLayout rlBack;

	// Volley
	RequestQueue queue;
	/**
	 * Rebuilt on every search from the typed flight number, the chosen date and the agent id.
	 */
	String urlFlightStat = "";
	String strIata = "", strFlight = "";
	/**
	 * Agent id read from preferences at search time, defaulting to "1" when none is stored.
	 */
	String a_id = "";
	/**
	 * Reused by every addTrip call; each call overwrites the same keys, so the map holds the
	 * values of the last flight sent.
	 */
	Map<String, String> params = new HashMap<String, String>();
	protected static final String TAG = "sulabh";
	/**
	 * Index i here matches panel i+1 and add button i+1, so results 0, 1 and 2 back the three
	 * panels. The list is cleared when a search starts and again when its reply arrives.
	 */
	ArrayList<AddFlightManual> alManualFlight = new ArrayList<AddFlightManual>();

	// Activity
	Context mContext;
	/**
	 * Both objects are created once in onCreate; addTrip refills this same FlightDetails instance
	 * each time and passes it to mFgtTrip.addFlight.
	 */
	FlightDetails mFgtDetails;
	FlightTrip mFgtTrip;
	/**
	 * Private "MobileTraveller" preferences that supply the agent id and the mobile user id.
	 */
	SharedPreferences myPref;

	// Default date
	private int mMonth;
	/**
	 * mMonth is zero-based like Calendar.MONTH, so every place that formats it adds 1.
	 */
	private int mDay;
	private int mYear;

	// /////////////////////////////////////////////////////////////////////
	// ////////////////// VOLLEY LISTENER REGION /////////////////////////
	// /////////////////////////////////////////////////////////////////////
	Response.Listener<String> listnerFlightStat = new Response.Listener<String>() {
		// Handles the search reply, which is a JSON object whose Message field picks the branch.
		// "Success" (any case) fills the panels, "Failure" shows an alert, and any other non-empty
		// text shows a toast. A missing or empty Message, or the text "null", shows the
		// unknown-error alert.
		@Override
		public void onResponse(String response) {
			Logging.VERBOSE(TAG, 1,
					" " + response);
			// Cleared before parsing so results from an earlier search can never be bound to the
			// add buttons.
			alManualFlight.clear();
			try {

				JSONObject jsonObj = new JSONObject(response);
				if (jsonObj.has("Message")
						&& !jsonObj.getString("Message").equalsIgnoreCase("")
						&& !jsonObj.getString("Message").equalsIgnoreCase(
								"null")
						&& jsonObj.getString("Message").equalsIgnoreCase(
								"Success"))

				{

					// getJSONArray throws if Trip is missing, and that lands in the outer catch,
					// which resets the panels.
					JSONArray jArrayTrip = jsonObj.getJSONArray("Trip");

					// Panel 1 is always shown on success; panels 2 and 3 are reopened below only
					// when results at index 1 or 2 exist.
					rlFlightDetails.setVisibility(View.VISIBLE);
					rlFlightSearch2.setVisibility(View.GONE);
					rlFlightSearch3.setVisibility(View.GONE);

					Logging.VERBOSE(TAG,
							2, " resultss count::"
									+ jArrayTrip.length());
					
					// A single result fills only the first panel. Panels 2 and 3 are hidden above
					// and stay hidden.
					if (jArrayTrip.length() == 1) {
						AddFlightManual addFLight = new AddFlightManual();

						JSONObject jObjTrip = jArrayTrip.getJSONObject(0);

						addFLight.setArrivalAirportFsCode(jObjTrip
								.getString("DestinationAirportCode"));
						addFLight.setArrivalAirportName(jObjTrip
								.getString("DestinationAirportName"));
						addFLight.setArrivalDate(jObjTrip
								.getString("ArrivalDate"));
						addFLight.setDepartureAirportFsCode(jObjTrip
								.getString("OriginAirportCode"));
						addFLight.setDepartureAirportName(jObjTrip
								.getString("OriginAirportName"));
						addFLight.setDepartureDate(jObjTrip
								.getString("DepartureDate"));
						// The airline code doubles as the flight id, and addTrip later sends it as
						// airlineCode.
						addFLight.setFlightId(jObjTrip.getString("AirlineCode"));
						// The stored flight number is the airline code plus the number, e.g. "AI"
						// and "101" give "AI101". addTrip cuts off the first two characters to get
						// the number back.
						addFLight.setFlightNumber(jObjTrip
								.getString("AirlineCode")
								+ jObjTrip.getString("FlightNumber"));

						addFLight.setAirlineName(jObjTrip
								.getString("AirlineName"));

						tvAirline.setText(jObjTrip.getString("AirlineName"));
						tvArriveLoc.setText(getString(R.string.arrival_city) + " "
								+ jObjTrip.getString("DestinationAirportCode"));
						tvDepartLoc
								.setText(getString(R.string.departure_city)
										+ " "
										+ jObjTrip.getString("OriginAirportCode"));
						// A time that does not match timeFormatter's pattern is only logged and
						// leaves the time views as they were. The flight is still added to the
						// list.
						try {
							tvDepartTime.setText(timeFormatter(jObjTrip.getString("DepartureDate")));
							tvArriveTime.setText(timeFormatter(jObjTrip.getString("ArrivalDate")));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						alManualFlight.add(addFLight);
					} else {
						// Handles two or more results, and also an empty array, which runs no
						// iterations and leaves alManualFlight empty.
						for (int i = 0; i < jArrayTrip.length(); i++) {
							AddFlightManual addFLight = new AddFlightManual();

							JSONObject jObjTrip = jArrayTrip.getJSONObject(i);

							addFLight.setArrivalAirportFsCode(jObjTrip
									.getString("DestinationAirportCode"));
							addFLight
									.setArrivalAirportName(jObjTrip
											.getString("DestinationAirportName"));
							addFLight.setArrivalDate(jObjTrip
									.getString("ArrivalDate"));
							addFLight.setDepartureAirportFsCode(jObjTrip
									.getString("OriginAirportCode"));
							addFLight.setDepartureAirportName(jObjTrip
									.getString("OriginAirportName"));
							addFLight.setDepartureDate(jObjTrip
									.getString("DepartureDate"));
							addFLight.setFlightId(jObjTrip.getString("AirlineCode"));
							addFLight.setFlightNumber(jObjTrip
									.getString("AirlineCode")
									+ jObjTrip.getString("FlightNumber"));

							addFLight.setAirlineName(jObjTrip
									.getString("AirlineName"));

							// Only indices 0 to 2 get a panel. Later entries are still added to
							// the list but have no view or button.
							if (i == 0) {
								tvAirline.setText(jObjTrip
										.getString("AirlineName"));
								tvArriveLoc
										.setText(getString(R.string.arrival_city) + " "
												+ jObjTrip
														.getString("DestinationAirportCode"));
								tvDepartLoc
										.setText(getString(R.string.departure_city)
												+ " "
												+ jObjTrip
														.getString("OriginAirportCode"));
								
								try {
									tvDepartTime.setText(timeFormatter(jObjTrip.getString("DepartureDate")));
									tvArriveTime.setText(timeFormatter(jObjTrip.getString("ArrivalDate")));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
								
							} else if (i == 1) {
								rlFlightSearch2.setVisibility(View.VISIBLE);

								tvAirline2.setText(jObjTrip
										.getString("AirlineName"));
								tvArriveLoc2
										.setText(getString(R.string.arrival_city) + " "
												+ jObjTrip
														.getString("DestinationAirportCode"));

								tvDepartLoc2
										.setText(getString(R.string.departure_city)
												+ " "
												+ jObjTrip
														.getString("OriginAirportCode"));

								try {
									tvDepartTime2.setText(timeFormatter(jObjTrip.getString("DepartureDate")));
									tvArriveTime2.setText(timeFormatter(jObjTrip.getString("ArrivalDate")));
								} catch (ParseException e) {
									e.printStackTrace();
								}

							} else if (i == 2) {
								rlFlightSearch3.setVisibility(View.VISIBLE);

								tvAirline3.setText(jObjTrip
										.getString("AirlineName"));
								tvArriveLoc3
										.setText(getString(R.string.arrival_city) + " "
												+ jObjTrip
														.getString("DestinationAirportCode"));
								tvDepartLoc3
										.setText(getString(R.string.departure_city)
												+ " "
												+ jObjTrip
														.getString("OriginAirportCode"));

								try {
									tvDepartTime3.setText(timeFormatter(jObjTrip.getString("DepartureDate")));
									tvArriveTime3.setText(timeFormatter(jObjTrip.getString("ArrivalDate")));
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}

							alManualFlight.add(addFLight);

						}
					}

					 
					// Listeners are set again on each success and read the list when clicked, so a
					// button always sends whatever the latest search stored at its fixed index.
					btnAddTrip.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							addTrip(alManualFlight.get(0));
						}
					});

					btnAddTrip2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							addTrip(alManualFlight.get(1));
						}
					});

					btnAddTrip3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							addTrip(alManualFlight.get(2));
						}
					});

				} else if (jsonObj.has("Message")
						&& !jsonObj.getString("Message").equalsIgnoreCase("")
						&& !jsonObj.getString("Message").equalsIgnoreCase(
								"null")
						&& jsonObj.getString("Message").equalsIgnoreCase(
								"Failure")) {
					
					showAlertDialog(R.string.error, R.string.flight_no_info, false);
					
				} else if (jsonObj.has("Message")
						&& !jsonObj.getString("Message").equalsIgnoreCase("")
						&& !jsonObj.getString("Message").equalsIgnoreCase(
								"null")) {
							
					// Any non-empty Message other than Success or Failure lands here.
					Toast.makeText(getApplicationContext(), R.string.flight_no_info, Toast.LENGTH_SHORT).show();
							
				} else {
					showAlertDialog(R.string.error, R.string.unknow_error, false);
				}
			} catch (Exception e) {
				// Any exception, including a missing key in one trip, clears a partly filled list
				// and hides the panels, so no button can send half-parsed results.
				e.printStackTrace();
				alManualFlight.clear();
				rlFlightDetails.setVisibility(View.INVISIBLE);
				rlFlightSearch2.setVisibility(View.GONE);
				rlFlightSearch3.setVisibility(View.GONE);
				showAlertDialog(R.string.error, R.string.unknow_error, false);
			}
			// This runs after the catch, so the spinner is hidden even when parsing throws. A
			// parse error shows the unknown-error alert.
			rlProgress.setVisibility(View.GONE);
		}
	};

	// ////////////////////////////////////////////////////////////////////////
	// ////////////////////////// Add Trip Volley Listener///////////////////
	// ////////////////////////////////////////////////////////////////////////
	Response.Listener<JSONObject> resJsonObj = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// The spinner is hidden first, so it goes away even when the reply cannot be read.
			Logging.VERBOSE(TAG, 1, "" + response);
			rlProgress.setVisibility(View.GONE);
			try {
				try {
					// The booking result is wrapped in an AddManualFlightBookingResult object. Its
					// Message is trimmed and then compared ignoring case.
					JSONObject jObj = response
							.getJSONObject("AddManualFlightBookingResult");
					if ((jObj.has("Message"))
							&& (jObj.getString("Message")
									.trim()
									.equalsIgnoreCase(
											"Success"))) {
 
						// Sets the shared static flag before the toast and finish, so it is set by
						// the time this screen closes.
						Constants.isTripAdded = true;
						Toast.makeText(getApplicationContext(),
								R.string.my_trip_flight_added, Toast.LENGTH_SHORT)
								.show();
						finish();

					} else if (jObj.has("Message"))

						Toast.makeText(getApplicationContext(),
								R.string.flight_no_info, Toast.LENGTH_SHORT)
								.show();
					else {
						Toast.makeText(getApplicationContext(),
								R.string.unknow_error, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A reply without the wrapper object is only logged: no toast appears, and the
					// spinner is already hidden.
					e.printStackTrace();
				}
			} catch (Throwable e) {
				throw e;
			}
		}
	};

	/**
	 * Shared by the search and the booking request. Error types not tested below, such as
	 * AuthFailureError or ParseError, only hide the spinner and show nothing.
	 */
	Response.ErrorListener errorFlightStat = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			rlProgress.setVisibility(View.GONE);
			if (error instanceof TimeoutError) {
				Logging.ERROR(TAG, 1, "Timeout error");
				showAlertDialog(R.string.error, R.string.error_timeout_network, false);
			} else if (error instanceof NetworkError) {
				showAlertDialog(R.string.error, R.string.check_internet, false);
				Logging.ERROR(TAG, 1, "NetworkError");
			} else if (error instanceof NoConnectionError) {
				showAlertDialog(R.string.error, R.string.check_internet, false);
				Logging.ERROR(TAG, 1, "NoConnectionError");
			} else if (error instanceof ServerError) {
				showAlertDialog(R.string.error, R.string.unknow_error, false);
				Logging.ERROR(TAG, 1, "ServerError");
			}
		}

	};

	/**
	 * Stores the picked date for the request and shows it as dd-MM-yyyy. For example, monthOfYear
	 * 2 and dayOfMonth 5 show as "05-03-" followed by the year.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			String month, date;
			// monthOfYear counts from 0, so 1 is added before the month is padded to two digits.
			if (mMonth + 1 < 10)
				month = "0" + (mMonth + 1);
			else
				month = "" + (mMonth + 1);
			if (mDay < 10)
				date = "0" + (mDay);
			else
				date = "" + (mDay);
			tvDate.setText(date + "-" + month + "-" + mYear);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		 // The language comes from GlobalItems.userLangauge. "zh-CN" and "zh-HK" are split into a
		 // language and a country; any other value is used as a language alone. This runs before
		 // setContentView, so the layout is inflated with the updated resources.
		 String languageToLoad = GlobalItems.userLangauge; 

	        if (languageToLoad.equalsIgnoreCase("zh-CN") | languageToLoad.equalsIgnoreCase("zh-HK")) {
	            String[] temp = languageToLoad.split("-");
	            Locale locale = new Locale(temp[0], temp[1]);
	            Locale.setDefault(locale);
	            Configuration configuration = new Configuration();
	            configuration.locale = locale;
	            getBaseContext().getResources().updateConfiguration(configuration,
	                    getBaseContext().getResources().getDisplayMetrics());
	        } else {
	            Locale locale = new Locale(languageToLoad);
	            Locale.setDefault(locale);
	            Configuration config = new Configuration();
	            config.locale = locale;
	            getBaseContext().getResources().updateConfiguration(config,
	                    getBaseContext().getResources().getDisplayMetrics());
	        }


		setContentView(R.layout.activity_add_flight);
		myPref = getSharedPreferences("MobileTraveller", MODE_PRIVATE);
		mContext = this;
		// Today's date seeds the picker and the request date until the user picks another.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		tvDate = (TextView) findViewById(R.id.tvCarType);
		tvExample = (TextView) findViewById(R.id.tvExample);
		btnProceed = (Button) findViewById(R.id.btnProceed);
		rlFlightDetails = (RelativeLayout) findViewById(R.id.rlFlightSearch1);
		tvDepartTime = (TextView) findViewById(R.id.tvDepartTime1);
		tvDepartLoc = (TextView) findViewById(R.id.tvDepartLoc1);
		tvArriveLoc = (TextView) findViewById(R.id.tvArriveLoc1);
		tvArriveTime = (TextView) findViewById(R.id.tvArriveTime1);
		etFlightNo = (EditText) findViewById(R.id.etFlightNo);
		tvAirline = (TextView) findViewById(R.id.tvAirline);
		rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
		rlFlightSearch2 = (RelativeLayout) findViewById(R.id.rlFlightSearch2);
		rlFlightSearch3 = (RelativeLayout) findViewById(R.id.rlFlightSearch3);

		tvAirline2 = (TextView) findViewById(R.id.tvAirline2);
		tvDepartTime2 = (TextView) findViewById(R.id.tvDepartTime2);
		tvArriveTime2 = (TextView) findViewById(R.id.tvArriveTime2);
		tvDepartLoc2 = (TextView) findViewById(R.id.tvDepartLoc2);
		tvArriveLoc2 = (TextView) findViewById(R.id.tvArriveLoc2);
		
		tvDepartTime3 = (TextView) findViewById(R.id.tvDepartTime3);
		tvArriveTime3 = (TextView) findViewById(R.id.tvArriveTime3);
		tvDepartLoc3 = (TextView) findViewById(R.id.tvDepartLoc3);
		tvArriveLoc3 = (TextView) findViewById(R.id.tvArriveLoc3);
		tvAirline3 = (TextView) findViewById(R.id.tvAirline3);

		btnAddTrip = (Button) findViewById(R.id.btnAdd1);
		btnAddTrip2 = (Button) findViewById(R.id.btnAdd2);
		btnAddTrip3 = (Button) findViewById(R.id.btnAdd3);

		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivHome = (ImageView) findViewById(R.id.ivHome);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);

		// The overlay stays hidden until a request is sent.
		rlProgress.setVisibility(View.GONE);

		mFgtDetails = new FlightDetails();
		mFgtTrip = new FlightTrip();

		// One queue serves both requests and is stopped in onDestroy.
		queue = Volley.newRequestQueue(this);

		btnProceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The search runs only while the button text equals the search string.
				if (btnProceed.getText()
						.equals(getResources().getString(R.string.search))) {

					String fgtNo = etFlightNo.getText().toString().trim();

					// Pre-sized to two elements for the branch that fills it by index.
					String str[] = new String[2];

					if (fgtNo.equals("")) {
						Toast.makeText(getApplicationContext(),
								R.string.enter_flight_number, Toast.LENGTH_SHORT).show();
					} else if (tvDate.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(),
								R.string.select_date_error, Toast.LENGTH_SHORT)
								.show();
					} else {

						// Extracting Data from the flight number

						if (fgtNo.contains("-"))
							str = fgtNo.split("-");
						else if (fgtNo.contains("/"))
							str = fgtNo.split("/");
						else if (fgtNo.contains(" "))
							str = fgtNo.split(" ");
						else if (fgtNo.length() < 2)
							str = new String[] { fgtNo };
						else {
							// Used when there is no separator: the first two characters are the
							// airline code and the rest is the number, so "AI101" gives "AI" and
							// "101". With "-", "/" or a space as the separator, "AI-101" gives the
							// same two parts.
							str[0] = fgtNo.substring(0, 2);
							str[1] = fgtNo.substring(2, fgtNo.length());
						}

						// Rejects input that yields a single part, such as "A" or "AI-", since
						// split drops the trailing empty string. Parts after the second, as in
						// "AI-1-2", are ignored.
						if (str.length < 2) {
							Toast.makeText(getApplicationContext(),
									R.string.enter_flight_number, Toast.LENGTH_SHORT).show();
							return;
						}

						// initialisation
						strIata = str[0];
						strFlight = str[1];

						String month, date, flyingDate;
						// The request date is MM-dd-yyyy, unlike the dd-MM-yyyy shown in tvDate;
						// month index 2 and day 5 give "03-05-" followed by the year.
						if (mMonth + 1 < 10)
							month = "0" + (mMonth + 1);
						else
							month = "" + (mMonth + 1);
						if (mDay < 10)
							date = "0" + (mDay);
						else
							date = "" + (mDay);

						flyingDate = month + "-" + date + "-" + mYear;
						// If no agent id is stored, "1" is sent.
						a_id = myPref.getString("KEY_USER_AGENT", "1");
						urlFlightStat = "https://api-live.example/API/AmadeusTierIIIService.svc/GetTripDetail"
								+ "?securekey=" + "YOUR_SECURE_KEY"
								+ "&airlineCode=" + str[0] + "&flightNumber="
								+ str[1] + "&date=" + flyingDate
								+ "&agentId=" + a_id;
						// The secure key is masked in the log
						Logging.VERBOSE(TAG, 1, 
								urlFlightStat.replace("YOUR_SECURE_KEY", "****"));
						// The overlay is shown, the first panel hidden and the list cleared before
						// the request is queued, so old results can't be picked while the new
						// search is pending.
						rlProgress.setVisibility(View.VISIBLE);
						rlFlightDetails.setVisibility(View.INVISIBLE);
						alManualFlight.clear();
						StringRequest srCountries = new StringRequest(
								Request.Method.GET, urlFlightStat,
								listnerFlightStat, errorFlightStat);
						queue.add(srCountries);

					}
				}
			}
		});

		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Gaining focus in touch mode leads to the same navigation as a click on the home icon.
		ivHome.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus || !v.isInTouchMode())
					return;

				Intent i = new Intent(AddFlightTrip.this, MainMenuActivity.class);
				// CLEAR_TOP brings back a running menu instance and drops the activities above it.
				// This screen finishes before the menu starts.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(i);
			}
		});

		ivHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(AddFlightTrip.this, MainMenuActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(i);

			}
		});

		tvDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With the managed-dialog API, onCreateDialog builds the picker once and later
				// calls reuse it.
				showDialog(1);

			}
		});

		
		// Fonts are applied only when the global flag is set, after every view has been bound.
		if(Constants.isFontEnable)
				loadFont();
	}

	/**
	 * @description : Loads the font of the TextView
	 */
	private void loadFont() {

		// The typeface is loaded from assets and applied to the views bound in onCreate, so it
		// must run after them.
		tf = Typeface.createFromAsset(AddFlightTrip.this.getAssets(),
				"amadeus_regular.otf");
		btnProceed.setTypeface(tf);
		tvArriveLoc.setTypeface(tf);
		tvArriveTime.setTypeface(tf);
		tvDate.setTypeface(tf);
		tvDepartLoc.setTypeface(tf);
		tvDepartTime.setTypeface(tf);
		tvTitle.setTypeface(tf);
		etFlightNo.setTypeface(tf);
		tvExample.setTypeface(tf);
		tvDepartTime2.setTypeface(tf);
		tvArriveTime2.setTypeface(tf);
		tvDepartLoc2.setTypeface(tf);
		tvArriveLoc2.setTypeface(tf);

		tvDepartTime3.setTypeface(tf);
		tvArriveTime3.setTypeface(tf);
		tvDepartLoc3.setTypeface(tf);
		tvArriveLoc3.setTypeface(tf);

		btnAddTrip.setTypeface(tf);
		btnAddTrip2.setTypeface(tf);
		btnAddTrip3.setTypeface(tf);

		tvAirline.setTypeface(tf);
		tvAirline2.setTypeface(tf);
		tvAirline3.setTypeface(tf);
	}
	
	
	/**
	 * Sends the selected flight to the server as a manual flight booking.
	 * @param addFlight
	 */
	private void addTrip(AddFlightManual addFlight){
		// Copies the chosen result into the shared FlightDetails and FlightTrip objects, then
		// posts it to the booking service. The reply goes to resJsonObj and errors to
		// errorFlightStat.
		Logging.VERBOSE(TAG, 2,
				"arrival date::" + addFlight.getArrivalDate());
		Logging.VERBOSE(TAG, 2,
				"departure date:" + addFlight.getDepartureDate());

		mFgtDetails.setmArrivalAirportCode(addFlight
				.getArrivalAirportFsCode());
		mFgtDetails
				.setmArrivalAirportName(addFlight.getArrivalAirportName());
		mFgtDetails.setmArrivalTime(addFlight.getArrivalDate());
		mFgtDetails.setmDepartureAirportName(addFlight
				.getDepartureAirportName());

		mFgtDetails
				.setmDepartureAirportCode(addFlight.getDepartureAirportFsCode());
		mFgtDetails.setmDepartureTime(addFlight.getDepartureDate());
		// Receives the airline code, because the flight id was filled from AirlineCode.
		mFgtDetails.setmFlightIataCode(addFlight.getFlightId());

		mFgtDetails.setmFlightNumber(addFlight.getFlightNumber());
		mFgtDetails.setmFlightName(addFlight.getAirlineName());

		try {
			Logging.VERBOSE(TAG, 2,
					"raw date:: " + addFlight.getDepartureDate());
			Logging.VERBOSE(TAG, 2,
					"date in long::: "
							+ CommonUtils
									.dateStrToLongMMddYY(addFlight
											.getDepartureDate()));
			// The trip start date is parsed from the departure date by CommonUtils. If that fails,
			// it is only logged, the start date is not set, and the request is still sent.
			mFgtTrip.setStartDate(CommonUtils.dateStrToLongMMddYY(addFlight
					.getDepartureDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// -1 matches the agentId value sent in the request body.
		mFgtTrip.setmTripAgentId(-1);
		mFgtTrip.addFlight(mFgtDetails);

		params.put("securekey", "YOUR_SECURE_KEY");
		params.put("agentId", "-1");
		// The mobile user id comes from preferences, defaults to -1 and is sent as text.
		params.put("MobileUserId", myPref.getInt("KEY_MOBILE_USER_ID", -1)
				+ "");
		params.put("airlineCode", addFlight.getFlightId());
		params.put("arrivalDateTime", addFlight.getArrivalDate());
		params.put("departureDateTime", addFlight.getDepartureDate());

		String fId = addFlight.getFlightNumber().toString();
		// Removes the two-character airline prefix added in the search listener, e.g. "AI101"
		// gives "101". This works only when the airline code is two characters long.
		String fNum = fId.substring(2, fId.length());
		params.put("flightNumber", fNum);

		params.put("originAirportCode", addFlight.getDepartureAirportFsCode());
		params.put("destinationAirportCode",
				addFlight.getArrivalAirportFsCode());
		
		
		// Volley's constructor that takes a JSON body sends the request as a POST, with the map's
		// entries as the body's fields.
		JsonObjectRequest jreq = new JsonObjectRequest(
				"https://api-live.example/API/AmadeusTierIIIService.svc/AddManualFlightBooking", new JSONObject(
						params), resJsonObj,
						errorFlightStat);
		queue.add(jreq);
		// Shown after queuing; resJsonObj and errorFlightStat both hide it again.
		rlProgress.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * @description : Used to show alert globally
	 * @param heading
	 * @param description
	 */
	private void showAlertDialog(int heading, int description, final boolean exitFlag) {
		 // When exitFlag is true, OK also closes the screen. Every call in this class passes
		 // false, so OK only dismisses the dialog.
		 new AlertDialog.Builder(mContext).setTitle(heading)
				.setMessage(description)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(exitFlag)
							finish();
					}
				}).show();
	}
	
	
	/**
	 * Reduces a "dd-MM-yyyy HH:mm" string to its "HH:mm" part. A time of 7:05 gives "07:05", and
	 * 14:30 stays "14:30". Parsing and the Calendar use the same default time zone, so the hour is
	 * unchanged. Text after the pattern is ignored because parse(String) need not read the whole
	 * string.
	 */
	String timeFormatter(String strDate) throws ParseException{
		
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		Date dt=df.parse(strDate);
		 Calendar c = Calendar.getInstance();
	     c.setTime(dt);
	     int idt = c.get(Calendar.HOUR_OF_DAY);
	     int imin=c.get(Calendar.MINUTE); 
	     String strMin,strHour;
	     // Minutes and hours are padded to two digits by hand.
	     if(imin<10)
	     {
				strMin = "0" + (imin);
			} else {
				strMin = "" + (imin);
			}

	     if (idt < 10) {
				strHour = "0" + (idt);
			} else {
				strHour = "" + (idt);
			}

		return strHour+":"+strMin;
	}
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// /////////////////////// Activity Override
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @description : Creates the date picker dialog with a minimum date and
	 *              the date set listener.
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// The id is ignored; the picker opens on the stored date, which is today until the user
		// picks one.
		DatePickerDialog dPicker = new DatePickerDialog(this,
				mDateSetListener, mYear, mMonth, mDay);

		Calendar calendar = Calendar.getInstance();

		
		// Minimum date set
		dPicker.getDatePicker().setMinDate((calendar.getTimeInMillis() - 24 * 60 * 60 * 1000));

		return dPicker;
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers when the activity is destroyed.
		if (queue != null)
			queue.stop();
		super.onDestroy();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// /////////////////// DATABASE COPY TO EXTERNAL
	// ///////////////////////////////////////////////////

	/**
	 * @description : Used to copy internal db to sd card
	 */
	private void dumpDB() {

		// Copies the app database file to external storage with FileChannel.transferFrom, only
		// when storage is writable and the file exists. Any exception ends the copy with nothing
		// reported.
		try {

			if ("http://api-live.example/API/AmadeusTierIIIService.svc".contains("live")) // if Live URL
				return;

			else {

				Logging.VERBOSE(TAG, 2, "DB dump process");
				File sd = Environment.getExternalStorageDirectory();
				FileChannel source = null;
				FileChannel destination = null;
				String currentDBPath;
				String backupDBPath;
				currentDBPath = "/data/data/" + "in.garrolia.tier3app"
						+ "/databases/" + "MobileTraveller.db";
				backupDBPath = "/backupname.db";
				File currentDB = new File(currentDBPath);
				File backupDB = new File(sd, backupDBPath);
				if (sd.canWrite()) {
					if (currentDB.exists()) {
						source = new FileInputStream(currentDB).getChannel();
						destination = new FileOutputStream(backupDB)
								.getChannel();
						destination.transferFrom(source, 0, source.size());
						source.close();
						destination.close();
					}
				}
			}
		} catch (Exception e) {

		}
	}
	
}
