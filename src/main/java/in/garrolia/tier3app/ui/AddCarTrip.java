/*
 * Lets the user record a car trip by hand and sends it to a booking service. Pickup and drop
 * places come from full-screen place autocomplete, and dates and times come from chained date and
 * time picker dialogs. When the user proceeds, both places are reverse-geocoded to derive city
 * names, and the fields are posted as JSON through a Volley queue; the screen closes on success.
 * The click handlers and picker listeners share the mYear, mMonth, mDay, mHours and mMin fields,
 * so the check-out picker starts from the last date picked. Check-in should be chosen first,
 * because the earliest allowed check-out date is parsed from the check-in text.
 */
package in.garrolia.tier3app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.db.DataSource;
import in.garrolia.tier3app.util.CommonUtils;
import in.garrolia.tier3app.util.Logging;
import in.garrolia.tier3app.views.BoundTimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarTrip extends Activity {
	ImageView ivBack, ivHome;
	TextView tvDrop, tvPickup, tvTitle;
	Place placePickup, placeDrop;
	RelativeLayout rlBack, rlProgress;
	Button btnProceed;
	Typeface tf;
	/**
	 * Set to true only in onActivityResult once a place has been returned for the matching
	 * request; the proceed validation reads them.
	 */
	Boolean isPickUpSelected = false, isDropSelected = false;
	TextView tvCheckIn, tvCheckOut;
	DataSource dataSource;
	SharedPreferences myPref;
	RequestQueue queue;
	/**
	 * sdf and sdfMin use month-first patterns, and sdfDB and sdfMinDb use day-first patterns; the
	 * date listeners write day-first text, which is why check-out parsing uses sdfDB.
	 */
	SimpleDateFormat sdf, sdfMin, sdfDB, sdfMinDb;
	Context mContext;
	/**
	 * Shared picker state. mMonth is 0-based straight after onCreate but 1-based after a check-in
	 * click or any date selection, so each reader adjusts it before use.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHours;
	private int mMin;
	private int mSec;
	/**
	 * Request body map kept as a field; each insertHotel call puts the same keys again, which
	 * replaces the previous values.
	 */
	Map<String, String> params = new HashMap<String, String>();
	/**
	 * PICK_LOCATION and DROP_LOCATION are request codes that onActivityResult uses to tell which
	 * field the autocomplete result belongs to.
	 */
	private final int CHECK_IN = 0, CHECK_OUT = 1, PICK_LOCATION = 2,
			DROP_LOCATION = 3;
	/**
	 * TIME_IN and TIME_OUT are managed-dialog ids handled in onCreateDialog.
	 */
	private final int TIME_IN = 4;
	private final int TIME_OUT = 5;
	EditText tvConfNo;
	private final String TAG = "sulabh";
	String strCountry = "", selectCountryIso = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// === check user selected action for language ===

		String languageToLoad = GlobalItems.userLangauge;
		// Chinese variants carry a region, so the tag is split into language and country; every
		// other value is used as a bare language code.
		if (languageToLoad.equalsIgnoreCase("zh-CN")
				|| languageToLoad.equalsIgnoreCase("zh-HK")) {
			String[] split = languageToLoad.split("-");
			Locale locale = new Locale(split[0], split[1]);
			Locale.setDefault(locale);
			Configuration configuration = new Configuration();
			configuration.locale = locale;
			// Updating the base context's resources before setContentView makes the inflated
			// layout and later string lookups resolve in the chosen language.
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

		// The layout must be set before init and loadFont, since both look up views by id.
		setContentView(R.layout.activity_add_car);
		myPref = getSharedPreferences("MobileTraveller", MODE_PRIVATE);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivHome = (ImageView) findViewById(R.id.ivHome);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Navigates home when the icon gains focus from a touch; focus that does not come from
		// touch mode is ignored.
		ivHome.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus || !v.isInTouchMode())
					return;
				Intent i = new Intent(AddCarTrip.this, MainMenuActivity.class);
				// CLEAR_TOP removes any activities above an existing main menu instance in the
				// task, so home does not stack a second menu.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				finish();
				startActivity(i);
			}
		});
		ivHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AddCarTrip.this, MainMenuActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				finish();
				startActivity(i);
			}
		});
		// Seeds the picker fields with the current date and time; mMonth is still 0-based at this
		// point.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHours = c.get(Calendar.HOUR_OF_DAY);
		mMin = c.get(Calendar.MINUTE);
		// init binds tvPickup, tvDrop, btnProceed and the date fields, so it has to run before any
		// listener below is attached.
		init();
		tvPickup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Limits suggestions to region-type places, and the result comes back through
					// onActivityResult with PICK_LOCATION.
					AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
							.setTypeFilter(
									AutocompleteFilter.TYPE_FILTER_REGIONS)
							.build();
					Intent intent = new PlaceAutocomplete.IntentBuilder(
							PlaceAutocomplete.MODE_FULLSCREEN).setFilter(
							typeFilter).build(AddCarTrip.this);
					startActivityForResult(intent, PICK_LOCATION);
				} catch (GooglePlayServicesRepairableException e) {
					Toast.makeText(getApplicationContext(),
							R.string.unknow_error, Toast.LENGTH_SHORT).show();
				} catch (GooglePlayServicesNotAvailableException e) {
					Toast.makeText(getApplicationContext(),
							R.string.unknow_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		tvDrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
							.setTypeFilter(
									AutocompleteFilter.TYPE_FILTER_REGIONS)
							.build();
					Intent intent = new PlaceAutocomplete.IntentBuilder(
							PlaceAutocomplete.MODE_FULLSCREEN).setFilter(
							typeFilter).build(AddCarTrip.this);
					startActivityForResult(intent, DROP_LOCATION);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							R.string.unknow_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Outside test builds, the checks run in order: pickup with check-in text, then drop with
		// check-out text. Only when these pass is insertHotel called, and test builds skip
		// straight to it.
		btnProceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (!Constants.isTestBuild) {
						if (!isPickUpSelected
								|| tvCheckIn.getText().toString().trim()
										.equals("")) {
							Toast.makeText(getApplicationContext(),
									R.string.pickup_address, Toast.LENGTH_SHORT)
									.show();
						} else if (!isDropSelected
								|| tvCheckOut.getText().toString().trim()
										.equals("")) {
							Toast.makeText(getApplicationContext(),
									R.string.drop_address, Toast.LENGTH_SHORT)
									.show();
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
		});
		tvCheckIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Get Current Date
				final Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				mHours = c.get(Calendar.HOUR_OF_DAY);
				mMin = c.get(Calendar.MINUTE);
				// Converts to a 1-based month for the text below; mMonth - 1 turns it back into
				// the 0-based month that DatePickerDialog expects.
				mMonth = mMonth + 1;
				String str_date;
				// Only the month is zero-padded, so month index 2 and day 5 give "03-5-" followed
				// by the year, which sdf still parses because numeric fields accept single digits.
				if (mMonth < 10)
					str_date = "0" + mMonth + "-" + mDay + "-" + mYear;
				else
					str_date = mMonth + "-" + mDay + "-" + mYear;
				DatePickerDialog dPicker = new DatePickerDialog(mContext,
						mCheckInSetListener, mYear, mMonth - 1, mDay);
				try {
					Date dt = sdf.parse(str_date);
					// The parsed value is today at midnight, so days before today cannot be
					// picked, while any time today remains selectable.
					dPicker.getDatePicker().setMinDate(dt.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dPicker.show();
			}
		});
		tvCheckOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str_date;
				// Treats mMonth as 1-based, which holds after a check-in click or date selection;
				// the dialog opens on the last picked date.
				if (mMonth < 10)
					str_date = "0" + mMonth + "-" + mDay + "-" + mYear;
				else
					str_date = mMonth + "-" + mDay + "-" + mYear;
				Logging.VERBOSE(TAG, 0,
						"dialog checkout date:: " + str_date + "  and "
								+ (mMonth - 1));
				DatePickerDialog dPicker = new DatePickerDialog(mContext,
						mCheckOutSetListener, mYear, mMonth - 1, mDay);
				try {
					// The date is read from the check-in text set by mCheckInSetListener. Adding 0
					// days makes the check-in day the earliest check-out, so a return on the same
					// day is allowed.
					Date dt = sdfDB.parse(tvCheckIn.getText().toString().trim());
					Calendar c = Calendar.getInstance();
					c.setTime(dt);
					c.add(Calendar.DATE, 0);
					dt = c.getTime();
					dPicker.getDatePicker().setMinDate(dt.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dPicker.show();
			}
		});
		if (Constants.isFontEnable) {
			loadFont();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed autocomplete returns another result code and leaves the current
		// selections untouched.
		if (resultCode == RESULT_OK) {
			Place place = PlaceAutocomplete.getPlace(this, data);
			String[] places_array = place.getAddress().toString().split(",");
			// Takes the last comma-separated part of the address; it is overwritten by whichever
			// place was picked most recently.
			strCountry = places_array[places_array.length - 1];
			if (requestCode == PICK_LOCATION) {
				isPickUpSelected = true;
				placePickup = place;
				tvPickup.setText(place.getName() + "");
				// Picking a pickup place enables the drop field.
				tvDrop.setEnabled(true);
			} else if (requestCode == DROP_LOCATION) {
				isDropSelected = true;
				placeDrop = place;
				tvDrop.setText(place.getName() + "");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the dispatcher threads of the queue created in init when the activity goes away.
		queue.stop();
		super.onDestroy();
	}

	/**
	 * Applies a typeface from the app's assets to the title, buttons and input fields; onCreate
	 * calls it after init, and only when Constants.isFontEnable is set.
	 */
	private void loadFont() {
		tf = Typeface.createFromAsset(getAssets(),
				"amadeus_regular.otf");
		btnProceed.setTypeface(tf);
		tvCheckIn.setTypeface(tf);
		tvCheckOut.setTypeface(tf);
		tvTitle.setTypeface(tf);
		tvPickup.setTypeface(tf);
		tvDrop.setTypeface(tf);
		tvConfNo.setTypeface(tf);
	}

	private void init() {
		tvCheckIn = (TextView) findViewById(R.id.tvCheckin);
		tvCheckOut = (TextView) findViewById(R.id.tvCheckout);
		btnProceed = (Button) findViewById(R.id.btnProceed);
		tvDrop = (TextView) findViewById(R.id.tvDropAddress);
		tvPickup = (TextView) findViewById(R.id.tvPickUp);
		tvConfNo = (EditText) findViewById(R.id.etConfirmationNo);
		rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
		// The four formatters below use the system default locale; mContext keeps the activity
		// itself because the dialogs need an activity context.
		dataSource = new DataSource(getApplicationContext());
		sdf = new SimpleDateFormat("MM-dd-yyyy");
		sdfMin = new SimpleDateFormat("MM-dd-yyyy HH:mm");
		sdfDB = new SimpleDateFormat("dd-MM-yyyy");
		sdfMinDb = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		mContext = this;
		queue = Volley.newRequestQueue(this);
		// The progress overlay starts hidden and is shown only while a request is in flight.
		rlProgress.setVisibility(View.GONE);
	}

	/**
	 * Builds and sends the car booking. Both places are geocoded, and if either fails, a toast is
	 * shown and nothing is sent. Each city is then chosen from the first non-empty value among
	 * locality, admin area, sub-locality and premises. The request carries the user id from
	 * preferences, the pickup country, both date-times, location names, the confirmation number
	 * and both cities.
	 */
	void insertHotel() throws ParseException {
		String fromCity = null, toCity = null;
		Address adrPickup = getAddress(placePickup);
		Address adrDrop = getAddress(placeDrop);
		if (adrPickup == null) {
			Toast.makeText(getApplicationContext(), R.string.pickup_address,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (adrDrop == null) {
			Toast.makeText(getApplicationContext(), R.string.drop_address,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// For example, an address with no locality but an admin area takes the admin area as
		// fromCity; if all four values are null or empty, a toast is shown and the method returns.
		if (adrPickup != null) {
			if (adrPickup.getLocality() != null
					&& !adrPickup.getLocality().toString().equals("")) {
				fromCity = adrPickup.getLocality().toString().trim();
			} else if (adrPickup.getAdminArea() != null
					&& !adrPickup.getAdminArea().toString().equals("")) {
				fromCity = adrPickup.getAdminArea().toString();
			} else if (adrPickup.getSubLocality() != null
					&& !adrPickup.getSubLocality().toString().equals("")) {
				fromCity = adrPickup.getSubLocality().toString().trim();
			} else if (adrPickup.getPremises() != null
					&& !adrPickup.getPremises().toString().equals("")) {
				fromCity = adrPickup.getPremises().toString().trim();
			} else {
				Toast.makeText(getApplicationContext(), R.string.pickup_address,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (adrDrop != null) {
			if (adrDrop.getLocality() != null
					&& !adrDrop.getLocality().toString().equals("")) {
				toCity = adrDrop.getLocality().toString().trim();
			} else if (adrDrop.getAdminArea() != null
					&& !adrDrop.getAdminArea().toString().equals("")) {
				toCity = adrDrop.getAdminArea().toString();
			} else if (adrDrop.getSubLocality() != null
					&& !adrDrop.getSubLocality().toString().equals("")) {
				toCity = adrDrop.getSubLocality().toString().trim();
			} else if (adrDrop.getPremises() != null
					&& !adrDrop.getPremises().toString().equals("")) {
				toCity = adrDrop.getPremises().toString().trim();
			} else {
				Toast.makeText(getApplicationContext(), R.string.drop_address,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		String apiUrl = "https://tripservice.example/API/TripService.svc/AddManualCarBooking";
		params.put("securekey", "SECURE_KEY_PLACEHOLDER");
		params.put("agentId", "-1");
		params.put("MobileUserId",
				String.valueOf(myPref.getInt("KEY_MOBILE_USER_ID", -1)));
		params.put("country", adrPickup.getCountryName());
		// CommonUtils.getStringToDate converts the displayed "dd-MM-yyyy HH:mm" text into the form
		// the service receives.
		params.put("pickUpDateTime", CommonUtils
				.getStringToDate(tvCheckIn.getText().toString().trim()));
		params.put("dropOffDateTime", CommonUtils
				.getStringToDate(tvCheckOut.getText().toString().trim()));
		params.put("pickUpLocation", tvPickup.getText().toString().trim());
		params.put("dropOffLocation", tvDrop.getText().toString().trim());
		params.put("confirmationNo", tvConfNo.getText() + "");
		params.put("fromCity", fromCity + "");
		params.put("toCity", toCity + "");
		// Volley's JsonObjectRequest sends a POST when a request body is given; the response goes
		// to resJsonObj and failures go to errorListner.
		JsonObjectRequest jreq = new JsonObjectRequest(apiUrl,
				new JSONObject(params), resJsonObj, errorListner);
		queue.add(jreq);
		// Disabling proceed and showing the overlay blocks a second submit while the request runs;
		// the success listener undoes both, and the error path hides only the overlay.
		btnProceed.setEnabled(false);
		rlProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverse-geocodes the place's coordinates to a single address in the default locale. Any
	 * exception from the lookup, including an empty result list from get(0), yields null, which
	 * insertHotel reports as a missing address.
	 */
	private Address getAddress(Place place) {
		LatLng coordinates = place.getLatLng();
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		try {
			Address address = geocoder.getFromLocation(coordinates.latitude,
					coordinates.longitude, 1).get(0);
			return address;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Success needs an "AddManualCarBookingResult" object whose "Message", trimmed, equals
	 * "Success" in any case. It then sets the shared Constants.isTripAdded flag and closes the
	 * screen; any other message or malformed JSON shows the generic error.
	 */
	Response.Listener<JSONObject> resJsonObj = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			Logging.VERBOSE(TAG, 1, "" + response);
			rlProgress.setVisibility(View.GONE);
			btnProceed.setEnabled(true);
			try {
				JSONObject jObj = response
						.getJSONObject("AddManualCarBookingResult");
				if (jObj.has("Message")
						&& jObj.getString("Message").trim()
								.equalsIgnoreCase("Success")) {
					Constants.isTripAdded = true;
					Toast.makeText(getApplicationContext(),
							R.string.my_trip_car_added, Toast.LENGTH_SHORT)
							.show();
					finish();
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
	 * Maps the failure type to a message: a timeout gets the timeout text, network and
	 * no-connection errors ask the user to check the connection, and server and all other errors
	 * get the generic text.
	 */
	Response.ErrorListener errorListner = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			rlProgress.setVisibility(View.GONE);
			// Other VolleyError types show the generic error.
			if (error instanceof TimeoutError) {
				Logging.ERROR(TAG, 1,
						"Timeout error");
				showAlertDialog(R.string.error, R.string.error_timeout_network);
			} else if (error instanceof NetworkError) {
				showAlertDialog(R.string.error, R.string.check_internet);
				Logging.ERROR(TAG, 1,
						"NetworkError");
			} else if (error instanceof NoConnectionError) {
				showAlertDialog(R.string.error, R.string.check_internet);
				Logging.ERROR(TAG, 1,
						"NoConnectionError");
			} else if (error instanceof ServerError) {
				showAlertDialog(R.string.error, R.string.unknow_error);
				Logging.ERROR(TAG, 1, "ServerError");
			} else {
				showAlertDialog(R.string.error, R.string.unknow_error);
			}
		}
	};

	/**
	 * Pressing OK finishes the activity, so any request error ends this screen after the message.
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
	 * Check-in date handler. monthOfYear is 0-based, so 1 is added before formatting zero-padded
	 * "dd-MM-yyyy"; day 7 of month index 8 becomes "07-09-" followed by the year. The check-out
	 * text is cleared because the old value may now come before check-in. A time picker follows,
	 * and its listener appends the time.
	 */
	private DatePickerDialog.OnDateSetListener mCheckInSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Logging.VERBOSE(TAG, 0, "checkin date selected:: "
					+ "year" + year + " month:" + (monthOfYear - 1) + " day:"
					+ dayOfMonth);
			mYear = year;
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			// Check-out is enabled only once a check-in date exists, which the minimum-date parse
			// in the check-out click relies on.
			tvCheckOut.setEnabled(true);
			String str_date;
			if (mMonth < 10)
				str_date = "0" + mMonth;
			else
				str_date = mMonth + "";
			if (mDay < 10)
				str_date = "0" + mDay + "-" + str_date + "-" + mYear;
			else
				str_date = mDay + "-" + str_date + "-" + mYear;
			Logging.VERBOSE(TAG, 0,
					"checkin dialog visible:: " + str_date);
			tvCheckIn.setText(str_date);
			tvCheckOut.setText("");
			// The time picker opens at the last stored mHours and mMin; if it is dismissed, the
			// check-in text keeps only the date.
			TimePickerDialog tPicker = new TimePickerDialog(mContext,
					mTimeInListener, mHours, mMin, false);
			tPicker.show();
		}
	};

	/**
	 * Same formatting as check-in, applied to the check-out field. It then requests the TIME_OUT
	 * managed dialog, whose listener appends the time.
	 */
	private DatePickerDialog.OnDateSetListener mCheckOutSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			Logging.VERBOSE(TAG, 1, "checkout date " + mYear
					+ "  " + mMonth + "   " + mDay);
			String str_date;
			if (mMonth < 10)
				str_date = "0" + mMonth;
			else
				str_date = mMonth + "";
			if (mDay < 10)
				str_date = "0" + mDay + "-" + str_date + "-" + mYear;
			else
				str_date = mDay + "-" + str_date + "-" + mYear;
			Logging.VERBOSE(TAG, 0,
					"checkout date visible : " + str_date);
			tvCheckOut.setText(str_date);
			// Managed dialogs are created through onCreateDialog only the first time an id is
			// shown; later shows reuse that dialog, so its starting time stays the one from the
			// first creation.
			showDialog(TIME_OUT);
		}
	};

	/**
	 * Zero-pads hour and minute, so 9 and 5 become "09:05", then appends a space and the time to
	 * the date already in the check-in field.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeInListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHours = hourOfDay;
			mMin = minute;
			mHours = hourOfDay;
			mMin = minute;
			String str_time;
			if (mHours < 10)
				str_time = "0" + mHours;
			else
				str_time = mHours + "";
			if (mMin < 10)
				str_time = str_time + ":0" + mMin;
			else
				str_time = str_time + ":" + mMin;
			tvCheckIn.setText(tvCheckIn.getText() + " " + str_time);
		}
	};

	/**
	 * Same time formatting as check-in, appended to the check-out date text.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeOutListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHours = hourOfDay;
			mMin = minute;
			String str_time;
			if (mHours < 10)
				str_time = "0" + mHours;
			else
				str_time = mHours + "";
			if (mMin < 10)
				str_time = str_time + ":0" + mMin;
			else
				str_time = str_time + ":" + mMin;
			tvCheckOut.setText(tvCheckOut.getText() + " " + str_time);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		return onPrepareDialog(id);
	}

	/**
	 * Builds the time dialogs for the managed-dialog ids; it is called only from onCreateDialog.
	 * TIME_IN gets a lower bound through setMin before it is returned. Ids that match neither
	 * branch return null.
	 */
	protected Dialog onPrepareDialog(int id) {
		DatePickerDialog dPicker = null;
		Logging.VERBOSE(TAG, 0, "onCreateDialog called: " + id);
		if (id == TIME_IN) {
			BoundTimePickerDialog tPicker = new BoundTimePickerDialog(this,
					mTimeInListener, mHours, mMin, false);
			tPicker.setMin(11, 9);
			return tPicker;
		} else if (id == TIME_OUT) {
			BoundTimePickerDialog tPickerOut = new BoundTimePickerDialog(this,
					mTimeOutListener, mHours, mMin, false);
			return tPickerOut;
		}
		return dPicker;
	}
}
