/*
 * Shows the details of one booked flight itinerary and offers calendar export, sharing, deletion,
 * check-in and cross-sell links. onCreate applies the user's locale, binds views in init, and
 * sends a Volley GET for the booking, using the flight id and sector id from the launching Intent.
 * tripListner parses the reply and fills the agent, class, seat, ticket, gate and terminal fields.
 * It inflates one breakup row per segment and splits the segments into an outbound leg, which ends
 * at the destination airport, and a return leg; both legs are collected into ftUpdated. showData
 * then renders ftUpdated and wires the hotel and activity buttons. Calendar export, sharing and
 * deletion read fields that the parse step sets, such as jArraySegment, db, strServerFId and
 * ftUpdated.
 */
package in.garrolia.tier3app.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.classes.Agents;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.db.DBHelper;
import in.garrolia.tier3app.db.DataSource;
import in.garrolia.tier3app.mytrip.FlightDetails;
import in.garrolia.tier3app.mytrip.FlightTrip;
import in.garrolia.tier3app.util.CommonUtils;
import in.garrolia.tier3app.util.Logging;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTripFlightDetails extends Activity {
	protected static final String TAG = "sulabh";
	TextView tvAirline, tvArrivalLoc, tvDepartureTime, tvArrivalTime,
			tvFlyFrom, tvFlyTime, tvFlyTo, tvTitle, tvPnr, tvPnrData,
			tvDepartureLoc, tvAgentName, tvDate, tvAgentAdr1, tvAgentAdr2,
			tvAgentPhone, tvContact, tvFlightNo, tvClass, tvCheckInOne,
			tvStops, tvTicketNo, tvSeatNo, tvTerminal, tvGate, lblTerminal,
			lblGate, lblTicketNo, lblSeatNo;
	TextView tvDateReturn, tvArrivalLocReturn, tvArrivalTimeReturn,
			tvDepartureLocReturn, tvDepartureTimeReturn, tvFlyFromReturn,
			tvFlyTimeReturn, tvFlyToReturn, tvFlightNoReturn, tvClassReturn,
			tvCheckInReturn, tvStopsReturn, tvFlyTo1Return, tvFlyTo2Return,
			tvFlyTo3Return;
	Typeface tf, tfBold;
	RequestQueue queue;
	/**
	 * Running totals of the segment Duration values for the outbound and return legs, added up in
	 * tripListner. showData later overwrites them with the duration stored in the first and second
	 * FlightDetails.
	 */
	int duration = 0, durationReturn = 0;
	ImageView ivBack, ivHome, ivAgentImg, ivShare, ivDelete, ivCalender;
	TextView tvHiddenShareText;
	LinearLayout rlAgentDetails, llFlightNo, llLine2, llLine3, llTerminal,
			llGate, llSeatNo, llTicketNo, llClass;
	LinearLayout llFlightBreakupContainer;
	RelativeLayout rlFlightDetails, rlFlyTime, rlProgress, rlDetails;
	SharedPreferences myPref;
	StringRequest srTripDetails;
	Map<String, String> params = new HashMap<String, String>();
	Context mContext;
	View toStop1, toStop2, toStop3;
	View toStop1Return, toStop2Return, toStop3Return;
	TextView tvFlyTo1, tvFlyTo2, tvFlyTo3;
	Button btnDelay;
	DataSource dataSource;
	TextView lblClass, lblFlight;
	TextView lblClassReturn, lblFlightReturn;
	Button btnHotelCross, btnActivityCross;
	RelativeLayout rlFlightDetailsReturn, rlFlyTimeReturn, rlClassReturn,
			rlFlightNoReturn, rlBack;
	/**
	 * Rebuilt on every tripListner response. The outbound FlightDetails is added when a segment
	 * reaches the destination code, and the return FlightDetails when a later segment arrives back
	 * at the origin code. showData and startSharing read it.
	 */
	FlightTrip ftUpdated;
	private DBHelper db;
	/**
	 * Server flight id from the "serverFlightId" extra; 0 ends the activity in onCreate. It keys
	 * the stored calendar event, fills the productId of the delete request and is copied into each
	 * FlightDetails.
	 */
	long strServerFId;
	/**
	 * Origin and Destination codes of the itinerary. The destination code marks where the outbound
	 * leg ends and the return leg starts, and addCalenderEvent uses it to pick the arrival
	 * segment.
	 */
	String strDepartureLocCode, strArrivalLocCode;
	String strAirlineName = "", strPnr = "", strHotelPlace = "";
	String strDelayMsg = "";
	String depcity = "";
	long strSegmentId;
	String strAmadeusPnr = "";
	String strLastName = "", mobileNumber;
	/**
	 * Segment array of the last parsed itinerary. addCalenderEvent reads it later, so calendar
	 * export produces nothing until a response has been parsed.
	 */
	JSONArray jArraySegment;
	/**
	 * Holds the segment currently handled by the segment loop in tripListner. The passenger loop
	 * and addCalenderEvent declare local variables with the same name, which hide this field.
	 */
	JSONObject jarr;
	/**
	 * Set to true by the first segment whose arrival airport equals strArrivalLocCode. Every later
	 * segment is then counted as part of the return leg.
	 */
	boolean isTripComplete = false, isNotify = false;
	boolean isPremiumAgent;
	/**
	 * Set while scanning the passengers. One flag records that some passenger's MobileNo equals
	 * the stored mobile number, the other that some passenger did not match.
	 */
	boolean isMobileMatch = false, isMobileNotMatch = false, isLeadPax = false;
	/**
	 * paxIDFinal is the passenger whose seat, ticket and class are shown. The passenger loop
	 * overwrites it in array order, so the last passenger that matches the mobile number or is
	 * flagged LeadPax wins. Example: [A lead, B mobile match] gives B, and [A mobile match, B
	 * lead] also gives B. It stays 0 if neither case occurs.
	 */
	int paxID, paxIDFinal, paxIDFlightSeat, paxIDMobile, paxIDTicket;
	/**
	 * Seat and ticket for paxIDFinal taken from the Ticket array. They are shown only when the
	 * first segment has no FlightSeatDetail.
	 */
	String seatNumberTicket, ticketNumberTicket;
	/**
	 * Year-month strings taken from the departure times of the first and second FlightDetails. The
	 * hotel link adds them as check-in and check-out values.
	 */
	String strYearMonthCheckin = "", strYearMonthCheckout = "";
	/**
	 * Builds a Picasso Target that puts the loaded bitmap into the given ImageView; a failed load
	 * leaves the view unchanged. Picasso keeps targets by weak reference, so the caller stores the
	 * Target with setTag to keep it alive until the load finishes.
	 */
	private Target getTarget(final String imaUrl, final ImageView imageview) {
		Target target = new Target() {
			@Override
			public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
				if (bitmap != null) {
					Drawable dr = new BitmapDrawable(bitmap);
					imageview.setImageDrawable(dr);
				}

			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {

			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				Log.d("sulabh", "onPrepareLoad: ");
			}
		};
		return target;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale must be changed before setContentView so that inflated layouts and getString
		// calls pick up the localized resources. "zh-CN" and "zh-HK" are split into language and
		// country, so "zh-HK" becomes Locale("zh", "HK"); any other value is used whole as the
		// language.
		languageToLoad = GlobalItems.userLangauge;
		if (languageToLoad.equalsIgnoreCase("zh-CN")
				|| languageToLoad.equalsIgnoreCase("zh-HK")) {
			String[] split = languageToLoad.split("-");
			Locale locale = new Locale(split[0], split[1]);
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
		// init must run before any view field is used, and it is also where mContext is assigned,
		// so the toasts below depend on this order.
		setContentView(R.layout.activity_my_trip_flight_details);
		init();
		// The class and flight-number rows stay hidden until tripListner fills them.
		llClass.setVisibility(View.GONE);
		rlClassReturn.setVisibility(View.GONE);
		llFlightNo.setVisibility(View.GONE);
		rlFlightNoReturn.setVisibility(View.GONE);
		// The calendar icon is hidden when the selected tab is "tabPre".
		if (Constants.TAB_SELETCED.equals("tabPre")) {
			ivCalender.setVisibility(View.GONE);
		}

		// Both ids default to 0 when the extra is absent. A "FlightDelayed" type shows the delay
		// button with the "delay" text, which showData may later replace with the itinerary's
		// NotificationMessage. isNotify controls whether leaving the screen returns to the main
		// menu.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strServerFId = bundle.getLong("serverFlightId");
			strSegmentId = bundle.getLong("sectorId");
			if (bundle.containsKey("type")) {
				String type = bundle.getString("type");
				if (type.equalsIgnoreCase("FlightDelayed")) {
					btnDelay.setVisibility(View.VISIBLE);
					strDelayMsg = bundle.getString("delay");
				} else if (type.equalsIgnoreCase("FlightCheckin")) {

				}
			}
			if (bundle.containsKey("isNotify")) {
				isNotify = bundle.getBoolean("isNotify");
			}
			// A zero flight id, or no extras at all, shows a technical error and finishes the
			// activity.
			if (strServerFId == 0) {
				Toast.makeText(mContext, R.string.error_technical,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			Toast.makeText(mContext, R.string.error_technical,
					Toast.LENGTH_SHORT).show();
			finish();
		}
		// The details panel stays hidden and the spinner shows until either tripListner or
		// errorListner runs.
		rlDetails.setVisibility(View.GONE);
		rlProgress.setVisibility(View.VISIBLE);
		Logging.VERBOSE(
				TAG,
				1,
				"Flight details::flightId="
						+ strServerFId
						+ "&sectorId="
						+ strSegmentId
						);
		// GET for the booking of this flight and sector. The reply goes to tripListner, and
		// failures go to errorListner, which ends in a dialog that closes the screen.
		srTripDetails = new StringRequest(
				Request.Method.GET,
				"https://api.trips.example/API/AmadeusTierIIIService.svc/GetFlightBookingDetailBySectorId?securekey=YOUR_SECURE_KEY&flightId="
						+ strServerFId
						+ "&sectorId=" + strSegmentId,
				tripListner, errorListner);
		queue.add(srTripDetails);
		tvCheckInOne.setVisibility(View.GONE);
		tvCheckInReturn.setVisibility(View.GONE);
		// Read after the request is queued. This is still in time, because Volley delivers
		// responses on the main thread after onCreate has returned, so tripListner sees this value
		// when it matches passengers. The default is "".
		mobileNumber = myPref.getString("KEY_MOBILE_NO", "");
		Log.d("MobileNumber:",mobileNumber);
		// When the screen was opened from a notification, back goes to the main menu; gotoHome
		// also finishes the activity.
		rlBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNotify)
					gotoHome();
				finish();
			}
		});

		ivHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoHome();
			}
		});
		// Gaining focus on the home icon also navigates home, as a click does.
		ivHome.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					gotoHome();
				}
			}
		});
		// checkPermissionCalender returns true only when WRITE_CALENDAR is already granted, or on
		// releases before M. Otherwise it starts a permission request and nothing is added, so the
		// user taps again after granting.
		ivCalender.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				final boolean isPermisssion = checkPermissionCalender();
				if (isPermisssion) {
					try {
						addCalenderEvent();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		});
	}

	/**
	 * Returns without effect unless READ_CALENDAR is granted. Departure city, departure time, PNR
	 * and flight number come from the first segment; arrival city and time come from the first
	 * segment that lands at strArrivalLocCode, or from the last segment if none does. An existing
	 * stored event is opened; otherwise a new one is inserted.
	 */
	private void addCalenderEvent() throws JSONException {
		if (ActivityCompat.checkSelfPermission(mContext,
				Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Calendar calender = Calendar.getInstance();
		long startTime = 0;
		long endTime = 0;
		String confirmationNo = "";
		String flightNumber = "";
		String arrivalCity = "";
		// Segment dates are parsed as "MM-dd-yyyy HH:mm" in the device time zone, with an English
		// locale so parsing does not depend on the UI language.
		DateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm",
				Locale.ENGLISH);
		// Example: with destination GOA and segments DEL-BOM, BOM-GOA, GOA-BOM, BOM-DEL, jarrLast
		// becomes segment 1. The event then ends at the GOA arrival, not at the end of the return
		// trip.
		if (jArraySegment != null && jArraySegment.length() != 0) {
			JSONObject jarr = jArraySegment.getJSONObject(0);
			JSONObject jarrLast = jArraySegment.getJSONObject(jArraySegment.length() - 1);
			for (int k = 0; k < jArraySegment.length(); k++) {
				if (strArrivalLocCode.equalsIgnoreCase(jArraySegment.getJSONObject(k)
						.getString("ArrivalAirport").trim())) {
					jarrLast = jArraySegment.getJSONObject(k);
					break;
				}
			}
			// A value counts only when the key is present and the value is neither "" nor the
			// string "null". depcity is a field, so a value from an earlier call survives;
			// insertIntoCalender also uses it as the event location.
			if (jarr.has("DepartureCity") && jarr.getString("DepartureCity")!=null &&
					!jarr.getString("DepartureCity").equalsIgnoreCase("") && 
					!jarr.getString("DepartureCity").equalsIgnoreCase("null")){
				depcity = jarr.getString("DepartureCity");
			}
			if(jarrLast.has("ArrivalCity") && jarrLast.getString("ArrivalCity")!= null && 
					!jarrLast.getString("ArrivalCity").equalsIgnoreCase("") && 
					!jarrLast.getString("ArrivalCity").equalsIgnoreCase("null")){
				arrivalCity = jarrLast.getString("ArrivalCity");
			}
			if (jarrLast.has("ArrivalDate") && jarrLast.getString("ArrivalDate")!= null && 
					!jarrLast.getString("ArrivalDate").equalsIgnoreCase("") &&
					!jarrLast.getString("ArrivalDate").equalsIgnoreCase("null")) {
				// On a parse failure endTime stays 0, which blocks the event at the check below.
				try {
					Date d = formatter.parse(jarrLast.getString("ArrivalDate"));
					calender.setTime(d);
					endTime = calender.getTimeInMillis();
				} catch (ParseException e) {
					
					e.printStackTrace();
				}
			}
			if (jarr.has("DepartureDate") && jarr.getString("DepartureDate") != null && 
					!jarr.getString("DepartureDate").equalsIgnoreCase("") && 
					!jarr.getString("DepartureDate").equalsIgnoreCase("null")) {
				try {
					Date d = formatter.parse(jarr.getString("DepartureDate"));
					calender.setTime(d);
					startTime = calender.getTimeInMillis();
				} catch (ParseException e) {
					
					e.printStackTrace();
				}
			}
			if (jarr.has("AirlinePNR")&& jarr.getString("AirlinePNR") != null && 
					!jarr.getString("AirlinePNR").equalsIgnoreCase("") &&
					!jarr.getString("AirlinePNR").equalsIgnoreCase("null")) {
				confirmationNo = jarr.getString("AirlinePNR");
			}
			if (jarr.has("FlightNumber")&& jarr.getString("FlightNumber") != null && 
					!jarr.getString("FlightNumber").equalsIgnoreCase("") && 
					!jarr.getString("FlightNumber").equalsIgnoreCase("null")) {
				flightNumber = jarr.getString("FlightNumber");
			}

		}
		// All six values must be present; a missing city, a time of 0, or an empty PNR or flight
		// number means no calendar action at all.
		if(!depcity.equals("") && !arrivalCity.equals("") &&
				   startTime != 0 && endTime != 0 && !confirmationNo.equals("")
				   && !flightNumber.equals("")){
			String infoForCalender = "Flight: " + depcity + " - " + arrivalCity;
			String description = "Confirmation number: " + confirmationNo + " Flight number: " + flightNumber;
			// Gives back the stored event id if that event still has an instance in the time
			// window, otherwise 0. A non-zero result opens the event, and 0 inserts a new one.
			long result = readevents(infoForCalender, startTime, endTime,
			 		description);
			if(result != 0){
				viewEvents(result);
			}
			else{
				insertIntoCalender(infoForCalender,startTime,endTime,description);
		}
		}

	}
	/**
	 * Looks up the event id recorded for strServerFId, with 1 as the second argument, then checks
	 * whether the calendar still holds it in the given window. It returns that id when found and 0
	 * otherwise. This means an event deleted or moved in the calendar app is inserted again.
	 */
	private long readevents(String title, long startMillis, long endMillis,
			String description) {
		long evntID;
		// db is assigned only inside the segment loop of tripListner, so this lookup needs a
		// parsed response first.
		evntID = db.readEvent(strServerFId, 1);
		long event = readEventsFromCalender(evntID, startMillis, endMillis,
				description);
		if (event == 1) {
			return evntID;
		} else {
			return 0;
		}
	}
	/**
	 * Opens the calendar app on the existing event through its content URI.
	 */
	private void viewEvents(long result) {
		long eventID = result;
		Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                eventID);
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        startActivity(intent);
	}

	/**
	 * Column order used for the Instances query; only the row count is read.
	 */
	public static final String[] INSTANCE_PROJECTION = new String[] {
		Instances.EVENT_ID, // 0
		Instances.BEGIN, // 1
		Instances.TITLE, // 2
		Instances.DESCRIPTION,// 3
	};

	/**
	 * Queries calendar instances between startMillis and endMillis that have the given event id.
	 * It returns 1 if at least one row comes back and 0 if none does.
	 */
	private long readEventsFromCalender(long eventID, long startMillis,
			long endMillis, String description) {
		String stEventId = String.valueOf(eventID);
		ContentResolver cr = mContext.getContentResolver();
		String selection = Instances.EVENT_ID + " = ?";
		String[] selectionArgs = new String[] { stEventId };
		// The Instances URI requires the begin and end of the window as two appended path ids, in
		// that order.
		Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
		ContentUris.appendId(builder, startMillis); // startMillis
		ContentUris.appendId(builder, endMillis); // endMillis

		Cursor data = cr.query(builder.build(), INSTANCE_PROJECTION, selection,
				selectionArgs, null);
		// Only the count matters, so the cursor is closed at once.
		int count = data.getCount();
		data.close();
		if (count > 0) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Inserts a new event into calendar id 1, with the device's default time-zone id as
	 * EVENT_TIMEZONE, which CalendarContract requires for timed events. The new row id is recorded
	 * against strServerFId so that readevents can find it next time.
	 */
	private void insertIntoCalender(String title, long startMillis,
			long endMillis, String description) {
		TimeZone timezone = TimeZone.getDefault();
		String id = timezone.getID();
		int calID = 1;
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();

		values.put(Events.DTSTART, Long.valueOf(startMillis));
		values.put(Events.DTEND, Long.valueOf(endMillis));
		values.put(Events.TITLE, title);
		values.put(Events.DESCRIPTION, description);
		values.put(Events.EVENT_LOCATION, depcity);

		values.put(Events.CALENDAR_ID, calID);
		values.put(CalendarContract.Events.EVENT_TIMEZONE, id);

		// The values are built first, but without WRITE_CALENDAR the method returns before
		// inserting anything.
		if (ActivityCompat.checkSelfPermission(mContext,
				Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Uri uri = cr.insert(Events.CONTENT_URI, values);
		// The provider returns the new event's URI, and its last path segment is the numeric event
		// id.
		eventID = Long.parseLong(uri.getLastPathSegment());
		// Stores the event id with type value 1 and the flight id. readevents later reads it back
		// with the same two keys.
		db.createEvent(eventID, 1, strServerFId);
		Log.d("sulabh", "insertIntoCalender: " + eventID);
		Toast.makeText(mContext, R.string.event_added, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Id of the calendar event inserted most recently by this activity.
	 */
	long eventID;

	/**
	 * The grant result is read but not acted on; once permission is granted, the user taps the
	 * calendar icon again to add the event.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_WRITE_CALENDAR: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0) {
				int grantResult = grantResults[0];
			}
			break;
		}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Request code for the calendar permission prompt; checkPermissionCalender passes the same
	 * value as the literal 123.
	 */
	public static final int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = 123;

	/**
	 * Checks only WRITE_CALENDAR but requests both WRITE_CALENDAR and READ_CALENDAR, because
	 * addCalenderEvent needs read access to find existing events.
	 */
	private boolean checkPermissionCalender() {
		boolean isPermisssion = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionCallPhone = ContextCompat.checkSelfPermission(
					mContext, Manifest.permission.WRITE_CALENDAR);
			if (permissionCallPhone != PackageManager.PERMISSION_GRANTED) {
				// When the system says a rationale should be shown, a dialog explains it first and
				// its Yes button starts the request; otherwise the request starts directly.
				if (ActivityCompat.shouldShowRequestPermissionRationale(
						(Activity) mContext,
						Manifest.permission.WRITE_CALENDAR)) {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
							mContext);
					alertBuilder.setCancelable(true);
					alertBuilder.setTitle("Permission necessary");
					alertBuilder
							.setMessage("Calendar permission is necessary to write event!!!");
					alertBuilder.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
								public void onClick(DialogInterface dialog,
										int which) {
									ActivityCompat
											.requestPermissions(
													(Activity) mContext,
													new String[] { Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR },
													123);
								}
							});
					AlertDialog alert = alertBuilder.create();
					alert.show();
				} else {

					ActivityCompat.requestPermissions((Activity)mContext,
							new String[] { Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR },
							123);
				}
				// The request is asynchronous, so this call reports "not yet granted" whatever the
				// user chooses.
				isPermisssion = false;
			} else {
				isPermisssion = true;
			}
		} else {
			isPermisssion = true;
		}
		return isPermisssion;
	}
	String languageToLoad;
	/**
	 * Clears the activities above the main menu on the way back to it. finish runs before
	 * startActivity, so this screen does not remain in the stack.
	 */
	private void gotoHome() {
		Intent i = new Intent(MyTripFlightDetails.this, MainMenuActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(i);
	}


	/**
	 * super.onBackPressed already finishes the activity; a notification launch additionally opens
	 * the main menu.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (isNotify)
			gotoHome();
	}

	/**
	 * Stops the request queue's dispatchers so that no further queued requests are processed for
	 * this destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (queue != null) {
			queue.stop();
		}
	}

	/**
	 * Binds every view and creates the helpers the callbacks use: the Volley queue, DataSource,
	 * mContext and the "MobileTraveller" preferences. Fonts load only when Constants.isFontEnable
	 * is set; otherwise tf and tfBold stay null, and the setTypeface(tf) calls in tripListner fall
	 * back to the default typeface.
	 */
	private void init() {
		tvAgentAdr1 = (TextView) findViewById(R.id.tvAddress1);
		tvAgentAdr2 = (TextView) findViewById(R.id.tvAddress2);
		tvAgentName = (TextView) findViewById(R.id.tvAgentName);
		tvAgentPhone = (TextView) findViewById(R.id.tvAgentPhone);
		tvContact = (TextView) findViewById(R.id.tvContact);
		tvAirline = (TextView) findViewById(R.id.tvConfirmationNo);
		tvArrivalLoc = (TextView) findViewById(R.id.tvArriveLoc);
		tvArrivalTime = (TextView) findViewById(R.id.tvPickDate);
		tvDate = (TextView) findViewById(R.id.tvCarType);
		tvDepartureLoc = (TextView) findViewById(R.id.tvPickTime);
		tvDepartureTime = (TextView) findViewById(R.id.tvPickupDateTime);
		tvFlyFrom = (TextView) findViewById(R.id.tvFlyFrom);
		tvFlyTime = (TextView) findViewById(R.id.tvFlyTime);
		tvFlyTo = (TextView) findViewById(R.id.tvFlyTo);
		tvPnr = (TextView) findViewById(R.id.tvPnrData);
		tvPnrData = (TextView) findViewById(R.id.tvCarTypeData);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivHome = (ImageView) findViewById(R.id.ivHome);
		rlAgentDetails = (LinearLayout) findViewById(R.id.rlAgentDetails);
		rlFlightDetails = (RelativeLayout) findViewById(R.id.rlFlightDetails);
		rlDetails = (RelativeLayout) findViewById(R.id.rlDetails);
		ivAgentImg = (ImageView) findViewById(R.id.ivAgentImg);
		rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
		rlFlyTime = (RelativeLayout) findViewById(R.id.rlFlyTime);
		llFlightNo = (LinearLayout) findViewById(R.id.llFlightNo);
		llClass = (LinearLayout) findViewById(R.id.llClass);
		llTicketNo = (LinearLayout) findViewById(R.id.llTicketNo);
		llSeatNo = (LinearLayout) findViewById(R.id.llSeatNo);

		llTerminal = (LinearLayout) findViewById(R.id.llTerminal);
		llGate = (LinearLayout) findViewById(R.id.llGate);
		llLine2 = (LinearLayout) findViewById(R.id.llLine2);
		llLine3 = (LinearLayout) findViewById(R.id.llLine3);
		lblTerminal = (TextView) findViewById(R.id.lblTerminal);
		lblGate = (TextView) findViewById(R.id.lblGate);
		lblTicketNo = (TextView) findViewById(R.id.lblTicketNo);
		lblSeatNo = (TextView) findViewById(R.id.lblSeatNo);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvFlightNo = (TextView) findViewById(R.id.tvFlightNo);
		tvClass = (TextView) findViewById(R.id.tvClass);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		tvCheckInOne = (TextView) findViewById(R.id.tvCheckInOne);
		tvStops = (TextView) findViewById(R.id.tvStops);
		queue = Volley.newRequestQueue(this);
		btnDelay = (Button) findViewById(R.id.btnDelay);
		ivShare = (ImageView) findViewById(R.id.ivShare);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		ivCalender = (ImageView) findViewById(R.id.ivCalendar);
		tvFlyTo1 = (TextView) findViewById(R.id.tvFlyTo1);
		tvFlyTo2 = (TextView) findViewById(R.id.tvFlyTo2);
		tvFlyTo3 = (TextView) findViewById(R.id.tvFlyTo3);
		toStop1 = (View) findViewById(R.id.toStop1);
		toStop2 = (View) findViewById(R.id.toStop2);
		toStop3 = (View) findViewById(R.id.toStop3);
		tvDateReturn = (TextView) findViewById(R.id.tvDateReturn);
		tvArrivalLocReturn = (TextView) findViewById(R.id.tvArriveLocReturn);
		tvArrivalTimeReturn = (TextView) findViewById(R.id.tvArriveTimeReturn);
		tvDateReturn = (TextView) findViewById(R.id.tvDateReturn);
		tvDepartureLocReturn = (TextView) findViewById(R.id.tvDepartLocReturn);
		tvDepartureTimeReturn = (TextView) findViewById(R.id.tvDepartTimeReturn);
		tvFlyFromReturn = (TextView) findViewById(R.id.tvFlyFromReturn);
		tvFlyTimeReturn = (TextView) findViewById(R.id.tvFlyTimeReturn);
		tvFlyToReturn = (TextView) findViewById(R.id.tvFlyToReturn);
		tvFlightNoReturn = (TextView) findViewById(R.id.tvFlightNoReturn);
		tvClassReturn = (TextView) findViewById(R.id.tvClassReturn);
		rlFlightDetailsReturn = (RelativeLayout) findViewById(R.id.rlFlightDetailsReturn);
		rlFlyTimeReturn = (RelativeLayout) findViewById(R.id.rlFlyTimeReturn);
		rlClassReturn = (RelativeLayout) findViewById(R.id.rlClassReturn);
		rlFlightNoReturn = (RelativeLayout) findViewById(R.id.rlFlightNoReturn);
		tvCheckInReturn = (TextView) findViewById(R.id.tvCheckInReturn);
		tvStopsReturn = (TextView) findViewById(R.id.tvStopsReturn);
		tvFlyTo1Return = (TextView) findViewById(R.id.tvFlyTo1Return);
		tvFlyTo2Return = (TextView) findViewById(R.id.tvFlyTo2Return);
		tvFlyTo3Return = (TextView) findViewById(R.id.tvFlyTo3Return);
		toStop1Return = (View) findViewById(R.id.toStop1Return);
		toStop2Return = (View) findViewById(R.id.toStop2Return);
		toStop3Return = (View) findViewById(R.id.toStop3Return);
		tvHiddenShareText = (TextView) findViewById(R.id.tvHiddenShareText);
		tvTicketNo = (TextView) findViewById(R.id.tvTicketNo);
		tvSeatNo = (TextView) findViewById(R.id.tvSeatNo);
		tvTerminal = (TextView) findViewById(R.id.tvTerminal);
		tvGate = (TextView) findViewById(R.id.tvGate);
		llFlightBreakupContainer = (LinearLayout) findViewById(R.id.llFlightBreakupContainer);
		// DataSource is built on the application context, so it does not hold on to this activity.
		dataSource = new DataSource(this.getApplicationContext());
		mContext = this;
		lblClass = (TextView) findViewById(R.id.lblClass);
		lblFlight = (TextView) findViewById(R.id.lblFlight);
		lblFlightReturn = (TextView) findViewById(R.id.lblFlightReturn);
		lblClassReturn = (TextView) findViewById(R.id.lblClassReturn);
		btnHotelCross = (Button) findViewById(R.id.btnHotelCross);
		btnActivityCross = (Button) findViewById(R.id.btnActivityCross);
		// Private preferences that hold the mobile number, the hotel permission flag, agent ids
		// and the selected language used on this screen.
		myPref = getSharedPreferences("MobileTraveller", Context.MODE_PRIVATE);
		if (Constants.isFontEnable) {
			tf = Typeface.createFromAsset(mContext.getAssets(),
					"amadeus_regular.otf");
			tfBold = Typeface.createFromAsset(mContext.getAssets(),
					"amadeus_bold.otf");
			loadFont();
		}
		// The delete icon stays hidden unless the itinerary turns out to be manual.
		ivDelete.setVisibility(View.GONE);
	}

	/**
	 * Applies the bold face to the agent name, airline, date and PNR label and value, and the
	 * regular face to every other bound text view and button.
	 */
	private void loadFont() {
		tvAgentAdr1.setTypeface(tf);
		tvAgentAdr2.setTypeface(tf);
		tvAgentName.setTypeface(tfBold);
		tvAgentPhone.setTypeface(tf);
		tvContact.setTypeface(tf);
		tvAirline.setTypeface(tfBold);
		tvArrivalLoc.setTypeface(tf);
		tvArrivalTime.setTypeface(tf);
		tvDate.setTypeface(tfBold);
		tvDepartureLoc.setTypeface(tf);
		tvDepartureTime.setTypeface(tf);
		tvFlyFrom.setTypeface(tf);
		tvFlyTime.setTypeface(tf);
		tvFlyTo.setTypeface(tf);
		tvPnr.setTypeface(tfBold);
		tvPnrData.setTypeface(tfBold);
		tvTitle.setTypeface(tf);
		tvFlightNo.setTypeface(tf);
		tvClass.setTypeface(tf);
		tvCheckInOne.setTypeface(tf);
		tvStops.setTypeface(tf);
		tvTicketNo.setTypeface(tf);
		tvSeatNo.setTypeface(tf);
		tvTerminal.setTypeface(tf);
		tvGate.setTypeface(tf);
		lblTerminal.setTypeface(tf);
		lblGate.setTypeface(tf);
		lblTicketNo.setTypeface(tf);
		lblSeatNo.setTypeface(tf);
		tvDateReturn.setTypeface(tf);
		tvArrivalLocReturn.setTypeface(tf);
		tvArrivalTimeReturn.setTypeface(tf);
		tvDateReturn.setTypeface(tf);
		tvDepartureLocReturn.setTypeface(tf);
		tvDepartureTimeReturn.setTypeface(tf);
		tvFlyFromReturn.setTypeface(tf);
		tvFlyTimeReturn.setTypeface(tf);
		tvFlyToReturn.setTypeface(tf);
		tvFlightNoReturn.setTypeface(tf);
		tvClassReturn.setTypeface(tf);
		tvCheckInReturn.setTypeface(tf);
		tvStopsReturn.setTypeface(tf);
		lblClass.setTypeface(tf);
		lblClassReturn.setTypeface(tf);
		lblFlight.setTypeface(tf);
		lblFlightReturn.setTypeface(tf);

		tvFlyTo1Return.setTypeface(tf);
		tvFlyTo2Return.setTypeface(tf);
		tvFlyTo3Return.setTypeface(tf);
		tvFlyTo1.setTypeface(tf);
		tvFlyTo2.setTypeface(tf);
		tvFlyTo3.setTypeface(tf);
		btnDelay.setTypeface(tf);
		btnHotelCross.setTypeface(tf);
		btnActivityCross.setTypeface(tf);
	}

	/**
	 * Handles the check-in URL reply. The raw text must contain "Success" and the Url must not be
	 * the string "null"; then the outbound check-in link appears. The return link appears only if
	 * the return panel is already visible when the reply arrives. Any exception is swallowed,
	 * which leaves both links hidden.
	 */
	Response.Listener<String> checkinListner = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Logging.VERBOSE(TAG,1,response);
			try {
				JSONObject jObj = new JSONObject(response);
				if (response.contains("Success")) {
					if (jObj.has("Url")
							&& !jObj.getString("Url").equalsIgnoreCase("null")) {
						final String url = jObj.getString("Url");
						tvCheckInOne.setVisibility(View.VISIBLE);
						tvCheckInOne.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Logging.VERBOSE(TAG,1," checking "+url);
								Intent i = new Intent(MyTripFlightDetails.this,
										GenericWebViewActivity.class);
								i.putExtra("url", url);
								startActivity(i);
							}
						});
						// Both links open the same URL, because the request uses only the first
						// flight's airline code.
						if (rlFlightDetailsReturn.getVisibility() == View.VISIBLE) {
							tvCheckInReturn.setVisibility(View.VISIBLE);
							tvCheckInReturn.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Logging.VERBOSE(TAG,1,"checking " + url);
									Intent i = new Intent(MyTripFlightDetails.this,
											GenericWebViewActivity.class);
									i.putExtra("url", url);
									startActivity(i);
								}
							});

						}

					}
				}
			} catch (Exception e) {

			}
		}
	};
	// end of response listner
	Response.ErrorListener errorListner = new Response.ErrorListener() {

		// Hides the spinner and maps the error type to a message. The dialog's OK button finishes
		// the activity. Error types not listed here only hide the spinner, which leaves the
		// details panel hidden.
		@Override
		public void onErrorResponse(VolleyError error) {
			rlProgress.setVisibility(View.GONE);
			if (error instanceof TimeoutError) {
				Logging.ERROR(TAG, 1,"Timeout error");
				showAlertDialog(R.string.error,R.string.error_timeout_network);
			} else if (error instanceof NetworkError) {
				showAlertDialog(R.string.error,R.string.check_internet);
				Logging.ERROR(TAG, 1,"NetworkError");
			} else if (error instanceof NoConnectionError) {
				showAlertDialog(R.string.error,R.string.check_internet);
				Logging.ERROR(TAG, 1,"NoConnectionError");
			} else if (error instanceof ServerError) {
				showAlertDialog(R.string.error,R.string.unknow_error);
				Logging.ERROR(TAG, 1,"ServerError");
			}
		}
	};

	/**
	 * Handles the DeleteTrip reply. A DeleteTripResult object counts as success: it flags
	 * UpcomingTripsFragment.isTripDeleted so the list can react, then closes the screen. A missing
	 * key shows a toast and keeps the screen open; the spinner is hidden in both cases.
	 */
	Response.Listener<JSONObject> resJsonObj = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			Logging.VERBOSE(TAG, 1,""+response.toString());
			try {
				JSONObject jObj = response.getJSONObject("DeleteTripResult");
				Logging.VERBOSE(TAG, 1,""
						+ jObj.getString("Message"));
				rlDetails.setVisibility(View.VISIBLE);
				rlProgress.setVisibility(View.GONE);
				UpcomingTripsFragment.isTripDeleted = true;
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, R.string.error_technical,
						Toast.LENGTH_SHORT).show();
			} finally {
				rlProgress.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Parses the booking reply into views and into ftUpdated, then calls showData. Any
	 * JSONException from a required key (AgentDetail fields, Itinerary, FlightClass, Segment, or
	 * segment fields read with getString) stops the parse where it is, leaving a partly filled
	 * screen.
	 */
	Response.Listener<String> tripListner = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Logging.VERBOSE(TAG, 1,response);
			// The details panel is shown before parsing, so a failure part-way still shows
			// whatever was filled in.
			rlDetails.setVisibility(View.VISIBLE);
			rlProgress.setVisibility(View.GONE);
			try {
				ftUpdated = new FlightTrip();
				JSONObject jObj = new JSONObject(response);
				// A non-Success message opens an error dialog whose OK finishes the screen, but
				// parsing goes on underneath it.
				if (jObj.has("Message")
						&& jObj.getString("Message").trim()
								.equalsIgnoreCase("Success")) {

				} else {
					showAlertDialog(R.string.error,R.string.unknow_error);
				}

				// The agent fields are read with getString, so a missing key throws and ends the
				// whole parse. The placeholders "unknown" and "null", and empty strings, are
				// turned into "".
				if (jObj.has("AgentDetail")
						&& !jObj.isNull("AgentDetail")) {
					JSONObject jObjAgent = jObj.getJSONObject("AgentDetail");
					String strAgentName = jObjAgent.getString("AgentName")
							.trim();
					String strAgentAdd1 = jObjAgent.getString("AddressLine1")
							.trim();
					String strAgentAdd2 = jObjAgent.getString("AddressLine2")
							.trim();
					String strAgentPhone = jObjAgent.getString("PhoneNumber")
							.trim();
					isPremiumAgent = jObjAgent.getBoolean("IsPremiumAgent");
					// Premium agents get their logo loaded; spaces in the URL are encoded as %20
					// before Picasso requests it.
					if (isPremiumAgent) {
						String imagUrl = jObjAgent.getString("AgencyLogo")
								.trim().replace(" ", "%20");
						if (imagUrl != null) {
							Target target = getTarget(imagUrl, ivAgentImg);
							ivAgentImg.setTag(target);
							Picasso.with(mContext).load(imagUrl).into(target);
						}
					}

					if (strAgentName.equalsIgnoreCase("unknown")
							|| strAgentName.equalsIgnoreCase("null")
							|| strAgentName.equals("")) {
						strAgentName = "";
					}
					if (strAgentAdd1.equalsIgnoreCase("unknown")
							|| strAgentAdd1.equalsIgnoreCase("null")
							|| strAgentAdd1.equals("")) {
						strAgentAdd1 = "";
					}
					if (strAgentAdd2.equalsIgnoreCase("unknown")
							|| strAgentAdd2.equalsIgnoreCase("null")
							|| strAgentAdd2.equals("")) {
						strAgentAdd2 = "";
					}
					if (strAgentPhone.equalsIgnoreCase("unknown")
							|| strAgentPhone.equalsIgnoreCase("null")
							|| strAgentPhone.equals("")) {
						strAgentPhone = "";
					}

					Agents agent = new Agents();
					agent.setAgentAdr1(strAgentAdd1);
					agent.setAgentAdr2(strAgentAdd2);
					agent.setAgentName(strAgentName);
					agent.setAgentPhone(strAgentPhone);
					if (jObjAgent.has("City") && !jObjAgent.getString("City").equalsIgnoreCase("null"))
					agent.setAgentCity(jObjAgent.getString("City"));
					if (jObjAgent.has("Email") && !jObjAgent.getString("Email").equalsIgnoreCase("null")) {
						agent.setAgentEMail(jObjAgent.getString("Email"));
					}
					if (jObjAgent.has("Country") && !jObjAgent.getString("Country").equalsIgnoreCase("null")) {
						agent.setAgentCountry(jObjAgent.getString("Country"));
					}

					// The agent is saved or looked up through checkAgent only when both its name
					// and country are set. The id it returns is stored on the trip, and showData
					// reads the agent back by that id.
					if (!agent.getAgentName().equals("")
							&& !agent.getAgentCountry().equals("")) {
						ftUpdated.setmTripAgentId((int) dataSource.checkAgent(agent));
					}
				}
				// Itinerary is required; without it nothing below runs.
				JSONObject jObjItinerary = jObj.getJSONObject("Itinerary");

				llClass.setVisibility(View.VISIBLE);
				rlClassReturn.setVisibility(View.VISIBLE);
				// Booking classes Start
				int classType = jObjItinerary.getInt("FlightClass");
				strDepartureLocCode = jObjItinerary.getString("Origin");
				strArrivalLocCode = jObjItinerary.getString("Destination");
				if (jObjItinerary.has("NotificationMessage")) {
					strDelayMsg = jObjItinerary.getString("NotificationMessage");
				}
				// Only itineraries of type "Manual" get the delete icon, which asks for
				// confirmation before the delete request is sent.
				if (jObjItinerary.has("ItineraryType") && jObjItinerary.getString("ItineraryType")
						.trim().equalsIgnoreCase("Manual")) {
					ivDelete.setVisibility(View.VISIBLE);
					ivDelete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showDeleteDialog();
						}
					});
				} else {
					ivDelete.setVisibility(View.GONE);
				}
				// The value is kept only when present and not the string "null"; otherwise the
				// earlier value, "" at first, remains.
				if (jObjItinerary.has("AmadeusPnr")
						&& !jObjItinerary.getString("AmadeusPnr").trim()
								.equalsIgnoreCase("null")) {
					strAmadeusPnr = jObjItinerary.getString("AmadeusPnr")
							.trim();
				}
				// Chooses paxIDFinal by comparing each passenger's MobileNo with the stored mobile
				// number, and falls back to the LeadPax entry for passengers that do not match.
				// Any exception, such as a missing MobileNo, ends the scan with whatever has been
				// chosen so far.
				try {
					if(isValidJsonNode(jObjItinerary, "Passenger")){
						JSONArray jArrayPassenger = jObjItinerary.getJSONArray("Passenger");
						for(int i=0;i<jArrayPassenger.length();i++){
							JSONObject jarr = jArrayPassenger.getJSONObject(i);
							String mobileNumber1 = jarr.getString("MobileNo");
							if(mobileNumber1!=null && !mobileNumber1.equalsIgnoreCase("")
								&& !mobileNumber1.equalsIgnoreCase("null") && mobileNumber.equals(mobileNumber1)){
								isMobileMatch = true;
								
								if(jarr.has("PaxId")){
									paxIDMobile = jarr.getInt("PaxId");
									paxIDFinal = paxIDMobile;
									Log.d("PaxIDMobile:",String.valueOf(paxIDFinal));
								}
								
							}
							else{
								isMobileNotMatch = true;
								
								if(jarr.has("LeadPax") && jarr.getBoolean("LeadPax")){
									if(jarr.has("PaxId")){
										paxID = jarr.getInt("PaxId");
										paxIDFinal = paxID;
										Log.d("PaxID:",String.valueOf(paxIDFinal));
									}
								}
								
						}
					}						
				} 
				}
					catch(Exception e){
					}
				// Takes the seat and ticket number of the Ticket entry whose PaxId equals
				// paxIDFinal. A later matching entry overwrites an earlier one, and values equal
				// to the string "null" are skipped.
				try{
					if(isValidJsonNode(jObjItinerary,"Ticket")){
						JSONArray jArrayTicket = jObjItinerary.getJSONArray("Ticket");
						for(int i=0;i<jArrayTicket.length();i++){
							JSONObject jsonObjectTicket = jArrayTicket.getJSONObject(i);
							if(jsonObjectTicket.has("PaxId")) {
							paxIDTicket = jsonObjectTicket.getInt("PaxId");
							
							if(paxIDTicket == paxIDFinal){
								if (jsonObjectTicket.has("SeatNumber")
										&& jsonObjectTicket.getString("SeatNumber")!=null &&
										!jsonObjectTicket.getString("SeatNumber").toString().equalsIgnoreCase("null")) {
									seatNumberTicket = jsonObjectTicket.getString("SeatNumber");
								}
									if (jsonObjectTicket.has("TicketNumber")
											&& jsonObjectTicket.getString("TicketNumber") != null
											&& !jsonObjectTicket.getString("TicketNumber").toString()
											.equalsIgnoreCase("null") ) {
									ticketNumberTicket = jsonObjectTicket.getString("TicketNumber");
								}
							}
							}
						}

					}					
				}
				catch(Exception exception){
					exception.getLocalizedMessage();
				}
				
				// Sets the base class text for both legs; the first segment's booking-class code
				// may be appended below.
				if (classType == 1) {
					tvClass.setText(R.string.economy);
					tvClassReturn.setText(R.string.economy);
				} else if (classType == 2) {
					tvClass.setText(R.string.business);
					tvClassReturn.setText(R.string.business);
				} else if (classType == 3) {
					tvClass.setText(R.string.first);
					tvClassReturn.setText(R.string.first);
				} else if (classType == 4) {
					tvClass.setText(R.string.premium);
					tvClassReturn.setText(R.string.premium);
				} else {
					tvClass.setText("");
					tvClassReturn.setText("");
				}
				// Booking classes End
				String strDestinationCity = jObjItinerary
						.getString("DestinationCity");
				String strOriginCity = jObjItinerary
						.getString("OriginCity");

				strPnr = jObjItinerary.getString("Pnr");
				// Journey
				FlightDetails fdUpdate = new FlightDetails();
				FlightDetails fdReturn = new FlightDetails();
				int goStops = 0, returnStops = 0;
				// Each segment produces one breakup row and is assigned to either the outbound or
				// the return leg.
				jArraySegment = jObjItinerary.getJSONArray("Segment");
				ArrayList<String> stopsGo = new ArrayList<String>();
				ArrayList<String> stopsReturn = new ArrayList<String>();
				// With a single segment the breakup list is hidden, though rows are still inflated
				// and added to it.
				if (jArraySegment.length() == 1) {
					llFlightBreakupContainer.setVisibility(View.GONE);
				}
				for (int i = 0; i < jArraySegment.length(); i++) {
					jarr = (JSONObject) jArraySegment.getJSONObject(i);

					// Inflated without a parent, then added to the container at the end of this
					// iteration.
					RelativeLayout rlBreakUp = (RelativeLayout) getLayoutInflater()
							.inflate(R.layout.flight_breakup_details, null);
					TextView tvBrkDate1 = (TextView) rlBreakUp
							.findViewById(R.id.tvBrkDate1);
					TextView tvBrkAirline1 = (TextView) rlBreakUp
							.findViewById(R.id.tvBrkAirline1);
					TextView tvBrkFlightNo1 = (TextView) rlBreakUp
							.findViewById(R.id.tvBrkFlightNo1);

					TextView tvBrkClass1 = (TextView) rlBreakUp
							.findViewById(R.id.tvBrkClass1);
					TextView tvBrkRefundable1 = (TextView) rlBreakUp
							.findViewById(R.id.tvBrkRefundable1);

					TextView tvBrkDepartLoc1 = (TextView) rlBreakUp
							.findViewById(R.id.tvBrkDepartLoc1);
					TextView tvBrkNextDay1 = (TextView) rlBreakUp
							.findViewById(R.id.tvBrkNextDay1);
					TextView tvBrkDepartTime1 = (TextView) rlBreakUp
							.findViewById(R.id.tvBrkDepartTime1);

					TextView tvBrkDepartLoc2 = (TextView) rlBreakUp
							.findViewById(R.id.tvBrkDepartLoc2);
					TextView tvBrkNextDay2 = (TextView) rlBreakUp
							.findViewById(R.id.tvBrkNextDay2);
					TextView tvBrkDepartTime2 = (TextView) rlBreakUp
							.findViewById(R.id.tvBrkDepartTime2);
					TextView tvBrkLayoverTime = (TextView) rlBreakUp
							.findViewById(R.id.tvBrkLayoverTime);
					RelativeLayout rlLayoverTime = (RelativeLayout) rlBreakUp
							.findViewById(R.id.rlLayoverTime);

					// Assigns the shared db helper that readevents and insertIntoCalender use
					// later.
					db = DBHelper.getHelper(mContext);

					tvBrkDate1.setTypeface(tf);
					tvBrkAirline1.setTypeface(tf);
					tvBrkFlightNo1.setTypeface(tf);
					tvBrkClass1.setTypeface(tf);
					tvBrkRefundable1.setTypeface(tf);
					tvBrkDepartLoc1.setTypeface(tf);
					tvBrkNextDay1.setTypeface(tf);
					tvBrkDepartTime1.setTypeface(tf);
					tvBrkDepartLoc2.setTypeface(tf);
					tvBrkNextDay2.setTypeface(tf);
					tvBrkDepartTime2.setTypeface(tf);
					tvBrkLayoverTime.setTypeface(tf);

					try {
						tvBrkDate1.setText(CommonUtils.getDateOnly2(jarr
								.getString("DepartureDate")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Keeps the BookingClass of the latest segment in the bookingClassSegment
					// field. For segment 0 this is the value the class logic below reads.
					if(jarr.has("BookingClass")){
						bookingClassSegment = jarr.getString("BookingClass").toString().trim();
					}
					// Only the first segment's seat details are used, and the keys here are
					// lowercase (paxId, bookingClass, seatNumber, ticketNo). Example: base text
					// "Economy" with bookingClass "Y" gives "Economy(Y)" outbound and "Y" on the
					// return line. An empty bookingClass falls back to the segment's BookingClass.
					if(i==0 && isValidJsonNode(jarr,"FlightSeatDetail")){
						jarr.getString("FlightSeatDetail");
						JSONArray jsonArray = jarr.getJSONArray("FlightSeatDetail");
						for(int j=0;j<jsonArray.length();j++){
							JSONObject jsonObject = jsonArray.getJSONObject(j);
							if(jsonObject.has("paxId")) {
								paxIDFlightSeat = jsonObject.getInt("paxId");
								// Entries for other passengers are ignored. If none matches, the
								// seat and ticket rows stay as laid out.
								if (paxIDFlightSeat == paxIDFinal) {
								if (jsonObject.has("bookingClass")) {
									String bookingclassFlight = jsonObject.getString("bookingClass");
									if (bookingclassFlight == null || bookingclassFlight.equalsIgnoreCase("") || bookingclassFlight.equalsIgnoreCase("null")) {
										if (bookingClassSegment != null && !bookingClassSegment.equalsIgnoreCase("") && !bookingClassSegment.equalsIgnoreCase("null")) {
											if (!tvClass.getText().toString().equalsIgnoreCase("")){
												tvClass.append("("+bookingClassSegment + ")");
												tvClassReturn.setText(bookingClassSegment);
											}else {
												tvClass.setText(bookingClassSegment);
												tvClassReturn.setText(bookingClassSegment);
											}
										}else {
											llClass.setVisibility(View.GONE);
											rlClassReturn.setVisibility(View.GONE);
										}
									}else {
										if (!tvClass.getText().toString().equalsIgnoreCase("")){
                                            tvClass.append("("+bookingclassFlight + ")");
											tvClassReturn.setText(bookingclassFlight);
                                        }else {
                                            tvClass.setText(bookingclassFlight);
                                            tvClassReturn.setText(bookingclassFlight);
                                        }
									}
								}
								if(jsonObject.has("seatNumber")){
									String seatNumberFlight = jsonObject.getString("seatNumber");
									if(seatNumberFlight==null || seatNumberFlight.equalsIgnoreCase("") || seatNumberFlight.equalsIgnoreCase("null")){
										llSeatNo.setVisibility(View.GONE);
									}else tvSeatNo.setText(seatNumberFlight);
								}else {
									llSeatNo.setVisibility(View.GONE);
								}
								if(jsonObject.has("ticketNo")){
									String ticketNumberFlight = jsonObject.getString("ticketNo");
									if(ticketNumberFlight == null || ticketNumberFlight.equalsIgnoreCase("") || ticketNumberFlight.equalsIgnoreCase("null")){
										llTicketNo.setVisibility(View.GONE);
									}else tvTicketNo.setText(ticketNumberFlight);
								}else {
									llTicketNo.setVisibility(View.GONE);
								}
								}
							}
						}
					}else if (i == 0 && !isValidJsonNode(jarr,"FlightSeatDetail")){
						if (bookingClassSegment == null || bookingClassSegment.equalsIgnoreCase("") || bookingClassSegment.equalsIgnoreCase("null")) {
							llClass.setVisibility(View.GONE);
							rlClassReturn.setVisibility(View.GONE);
						} else{
							if (!tvClass.getText().toString().equalsIgnoreCase("")){
								tvClass.append("("+bookingClassSegment + ")");
								tvClassReturn.setText(bookingClassSegment);
							}
							else {
								tvClass.setText(bookingClassSegment);
								tvClassReturn.setText(bookingClassSegment);
							}
						}
						if (seatNumberTicket == null || seatNumberTicket.equalsIgnoreCase("") || seatNumberTicket.equalsIgnoreCase("null")) {
							llSeatNo.setVisibility(View.GONE);
						} else tvSeatNo.setText(seatNumberTicket);
						if (ticketNumberTicket == null || ticketNumberTicket.equalsIgnoreCase("") || ticketNumberTicket.equalsIgnoreCase("null")) {
							llTicketNo.setVisibility(View.GONE);
						} else tvTicketNo.setText(ticketNumberTicket);
					}
					if(i== 0 && isValidJsonNode(jarr,"DepartureGate")){
							tvGate.setText(jarr.getString("DepartureGate"));
					}
					else{
						llGate.setVisibility(View.GONE);
					}

					if(i== 0 && isValidJsonNode(jarr,"DepartureTerminal")){
							tvTerminal.setText(jarr.getString("DepartureTerminal"));
						
					}
					else{
						llTerminal.setVisibility(View.GONE);
					}
					// The divider row is hidden once both the gate and terminal rows are hidden.
					if(llGate.getVisibility()==View.GONE &&
							llTerminal.getVisibility() == View.GONE){
						llLine3.setVisibility(View.GONE);
					}
					tvBrkFlightNo1
							.setText(jarr.getString("AirlineCode")
									+ " "
									+ jarr.getString("FlightNumber"));
					// A segment with an empty or "null" BookingClass shows no class line in its
					// breakup row.
					String fClass = jarr.getString("BookingClass");
					if (fClass.trim().equalsIgnoreCase("")
							|| fClass.trim().equalsIgnoreCase("null")) {
						tvBrkClass1.setVisibility(View.GONE);
					} else {
						tvBrkClass1.setText(getResources().getString(
								R.string.class_type)
								+ " " + fClass);
					}

					// The refundable flag is hidden in every breakup row, and the next-day marker
					// is hidden for departures.
					tvBrkRefundable1.setVisibility(View.GONE);
					tvBrkDepartLoc1.setText(jarr
							.getString("DepartureAirport")
							+ ", "
							+ jarr.getString("DepartureCity"));
					tvBrkNextDay1.setVisibility(View.INVISIBLE);
					try {
						tvBrkDepartTime1.setText(CommonUtils.getTimeOnly(
								jarr.getString("DepartureDate")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					tvBrkDepartLoc2.setText(jarr.getString("ArrivalAirport")
							+ ", " + jarr.getString("ArrivalCity"));
					// An arrival date later than the departure date shows a "+N" marker; otherwise
					// the marker keeps its space but stays invisible.
					long diffDays = CommonUtils.getDateDiffInDays(
							getApplicationContext(),
							jarr.getString("DepartureDate"),
							jarr.getString("ArrivalDate"));
					if (diffDays > 0) {
						tvBrkNextDay2.setText("+" + diffDays);
					} else
						tvBrkNextDay2.setVisibility(View.INVISIBLE);
					try {
						tvBrkDepartTime2.setText(CommonUtils.getTimeOnly(
								jarr.getString("ArrivalDate")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Every row except the last shows the layover between this segment's arrival
					// and the next segment's departure.
					if(jArraySegment.length()-1 != i) {
						Logging.VERBOSE(TAG,0,"reach time: "+jarr.getString("ArrivalDate"));
						JSONObject jarrNext = (JSONObject)jArraySegment.getJSONObject(i+1);
						Logging.VERBOSE(TAG,0,"start again time: "+jarrNext.getString("DepartureDate"));
						tvBrkLayoverTime.setText(CommonUtils.getDateDiff(getApplicationContext(), jarr.getString("ArrivalDate"), jarrNext.getString("DepartureDate")));
					}else{
						rlLayoverTime.setVisibility(View.GONE);
					}
					// Rows are appended in segment order, so the list reads the same way as the
					// Segment array.
					llFlightBreakupContainer.addView(rlBreakUp);

					// Example: origin DEL, destination GOA, segments DEL-BOM, BOM-GOA, GOA-DEL.
					// Segments 0 and 1 are outbound (goStops 2), and reaching GOA sets
					// isTripComplete. Segment 2 is the return leg (returnStops 1): it departs GOA,
					// arrives DEL and adds fdReturn.
					if (!isTripComplete) {
						goStops++;
						// The outbound departure details are filled only when the first segment
						// leaves from the itinerary origin.
						if (i == 0
								&& strDepartureLocCode
										.equalsIgnoreCase(jarr
												.getString("DepartureAirport")
												.trim())) {

							try {
								tvDepartureTime
										.setText(""
												+ CommonUtils.getTimeOnly(jarr
														.getString("DepartureDate")));
								fdUpdate.setmDepartureTime(jarr
										.getString("DepartureDate"));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							llFlightNo.setVisibility(View.VISIBLE);
							tvFlightNo.setText(jarr.getString("AirlineCode")
									+ " " + jarr.getString("FlightNumber"));
							fdUpdate.setmFlightNumber(jarr
									.getString("AirlineCode")
									+ " "
									+ jarr.getString("FlightNumber"));
							if (jarr.has("AirlineName")) {
								strAirlineName = ""
										+ jarr.getString("AirlineName").trim();
							}
							fdUpdate.setmFlightIataCode(jarr
									.getString("AirlineCode"));
							fdUpdate.setmPnr(strPnr);
							fdUpdate.setmDepartureAirportCode(jarr
									.getString("DepartureAirport"));
							fdUpdate.setmDepartureCityCode(jarr
									.getString("DepartureCity"));
							fdUpdate.setmDepartureCity(strOriginCity);
							
							if(jarr.has("DepartureGate")
									&& !jarr.getString("DepartureGate").
									equalsIgnoreCase("null")){
								fdUpdate.setmDepartureGate(jarr.getString("DepartureGate"));
							}
							if(jarr.has("DepartureTerminal")
									&& !jarr.getString("DepartureTerminal").
									equalsIgnoreCase("null")){
								fdUpdate.setmDepartureTerminal(jarr.getString(
										"DepartureTerminal"));
							}
							fdUpdate.setmFlightName(strAirlineName);
							fdUpdate.setmServerFlightId(strServerFId);
							// The class text is copied as shown at this point, including any
							// appended booking-class code.
							fdUpdate.setmBookingClass(tvClass.getText().toString());
						}

						// Every outbound arrival airport is collected, including the final
						// destination; showData skips that last entry when it draws stops.
						stopsGo.add(jarr.getString("ArrivalAirport")
								.trim());

						// The destination closes the outbound leg. fdUpdate is added to the trip
						// only here, so if no segment reaches the destination the trip holds no
						// outbound flight.
						if (strArrivalLocCode
								.equalsIgnoreCase(jarr
										.getString("ArrivalAirport").trim())) {
							// Reaching the destination on the last segment makes the trip one-way,
							// so the return panel is hidden.
							if (i == jArraySegment.length() - 1) {
								rlFlightDetailsReturn
										.setVisibility(View.GONE);
							}

							isTripComplete = true;
							fdUpdate.setStops(stopsGo);
							try {
								tvArrivalTime.setText(""
										+ CommonUtils.getTimeOnly(jarr
												.getString("ArrivalDate")));
								fdUpdate.setmArrivalTime(jarr
										.getString("ArrivalDate"));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							fdUpdate.setmArrivalAirportCode(jarr
									.getString("ArrivalAirport"));
							fdUpdate.setmArrivalCityCode(jarr
									.getString("ArrivalCity"));
							fdUpdate.setmArrivalCity(strDestinationCity);
							if(jarr.has("ArrivalGate")
									&& !jarr.getString("ArrivalGate").
									equalsIgnoreCase("null")){
								fdUpdate.setmArrivalGate(jarr.getString("ArrivalGate"));
							}
							if(jarr.has("ArrivalTerminal")
									&& !jarr.getString("ArrivalTerminal").
									equalsIgnoreCase("null")){
								fdUpdate.setmArrivalTerminal(jarr.getString(
										"ArrivalTerminal"));
							}
							ftUpdated.addFlight(fdUpdate);
						}
						// Empty, "null" or non-numeric durations are skipped; a non-numeric value
						// throws and is caught here.
						try {
							if(jarr.has("Duration") &&
									!jarr.getString("Duration").trim().
									equalsIgnoreCase("") &&
									!jarr.getString("Duration").trim().
									equalsIgnoreCase("null")){
								duration += jarr.getInt("Duration");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Set on every outbound segment, so fdUpdate ends with the running total
						// of all outbound segments.
						fdUpdate.setmFlightDuration(duration);
					} else {
						
						
						returnStops++;
						// Return details are filled when a segment leaves from the destination,
						// normally the first return segment.
						if (strArrivalLocCode
								.equalsIgnoreCase(jarr
										.getString("DepartureAirport").trim())) {
							try {
								tvDepartureTimeReturn
										.setText(""
												+ CommonUtils.getTimeOnly(jarr
														.getString("DepartureDate")));
								fdReturn.setmDepartureTime(jarr
										.getString("DepartureDate"));
							} catch (ParseException e) {
								e.printStackTrace();
							}

							rlFlightNoReturn.setVisibility(View.VISIBLE);
							tvFlightNoReturn
									.setText(jarr.getString("AirlineCode")
											+ " "
											+ jarr.getString("FlightNumber"));
							try {
								tvDateReturn.setText(CommonUtils
										.getDateOnly(jarr
												.getString("DepartureDate"))
										+ " "
										+ CommonUtils
												.getYearOnly(jarr
														.getString("DepartureDate")));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							fdReturn.setmFlightNumber(jarr
									.getString("AirlineCode")
									+ " "
									+ jarr.getString("FlightNumber"));
							fdReturn.setmFlightIataCode(jarr
									.getString("AirlineCode"));
							fdReturn.setmPnr(strPnr);
							fdReturn.setmDepartureAirportCode(jarr
									.getString("DepartureAirport"));
							fdReturn.setmDepartureCityCode(jarr
									.getString("DepartureCity"));
							fdReturn.setmDepartureCity(strDestinationCity);
							if(jarr.has("DepartureGate")
									&& !jarr.getString("DepartureGate").
									equalsIgnoreCase("null")){
								fdReturn.setmDepartureGate(jarr.getString("DepartureGate"));
							}
							if(jarr.has("DepartureTerminal")
									&& !jarr.getString("DepartureTerminal").
									equalsIgnoreCase("null")){
								fdReturn.setmDepartureTerminal(jarr.getString(
										"DepartureTerminal"));
							}
							fdReturn.setmFlightName(strAirlineName);
							fdReturn.setmServerFlightId(strServerFId);
							fdReturn.setmBookingClass(tvClass.getText().toString());

						}

						// Collects the return arrival airports the same way as the outbound ones,
						// ending with the origin.
						stopsReturn.add(jarr.getString("ArrivalAirport")
								.trim());
						// Arriving back at the origin closes the return leg and adds fdReturn to
						// the trip.
						if (strDepartureLocCode.equalsIgnoreCase(jarr
								.getString("ArrivalAirport").trim())) {

							try {
								tvArrivalTimeReturn.setText(""
										+ CommonUtils.getTimeOnly(jarr
												.getString("ArrivalDate")));
								fdReturn.setmArrivalTime(jarr
										.getString("ArrivalDate"));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							fdReturn.setStops(stopsReturn);
							fdReturn.setmArrivalAirportCode(jarr
									.getString("ArrivalAirport"));
							fdReturn.setmArrivalCityCode(jarr
									.getString("ArrivalCity"));
							fdReturn.setmArrivalCity(strOriginCity);
							
							if(jarr.has("ArrivalGate")
									&& !jarr.getString("ArrivalGate").
									equalsIgnoreCase("null")){
								fdReturn.setmArrivalGate(jarr.getString("ArrivalGate"));
							}
							if(jarr.has("ArrivalTerminal")
									&& !jarr.getString("ArrivalTerminal").
									equalsIgnoreCase("null")){
								fdReturn.setmArrivalTerminal(jarr.getString(
										"ArrivalTerminal"));
							}
							ftUpdated.addFlight(fdReturn);
						}
						// The return panel becomes visible as soon as any segment falls into the
						// return leg.
						rlFlightDetailsReturn.setVisibility(View.VISIBLE);

						// Unlike the outbound branch, a present but non-numeric Duration makes
						// getInt throw here, which ends the whole parse.
						if (isValidJsonNode(jarr, "Duration")) {
							durationReturn += jarr.getInt("Duration");
						}
						fdReturn.setmFlightDuration(durationReturn);
					}
				} // End of JSONSegment
				// The stop label comes from the segment count: 1 is non-stop, 2 one stop, 3 two
				// stops, and anything else, including 0, uses the "more" text.
				if (goStops == 1) {
					tvStops.setText(R.string.non_stop);
				} else if (goStops == 2) {
					tvStops.setText(R.string.one_stop);
				} else if (goStops == 3) {
					tvStops.setText(R.string.two_stop);
				} else {
					tvStops.setText(R.string.more_stop);
				}

				Logging.VERBOSE(TAG,2,"stopes::: "+ goStops+"   "+returnStops);
				if (returnStops == 1) {
					tvStopsReturn.setText(R.string.non_stop);
				} else if (returnStops == 2) {
					tvStopsReturn.setText(R.string.one_stop);
				} else if (returnStops == 3) {
					tvStopsReturn.setText(R.string.two_stop);
				} else {
					tvStopsReturn.setText(R.string.more_stop);
				}

				// A zero total hides the flying-time row of that leg.
				if (duration == 0) {
					rlFlyTime.setVisibility(View.GONE);
				} else {
					rlFlyTime.setVisibility(View.VISIBLE);
				}
				if (durationReturn == 0) {
					rlFlyTimeReturn.setVisibility(View.GONE);
				} else {
					rlFlyTimeReturn.setVisibility(View.VISIBLE);
				}
				// Sharing is wired only after a successful parse, so it uses this response's
				// ftUpdated.
				ivShare.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startSharing(ftUpdated);
						Logging.VERBOSE(TAG,2,"...share clicked....");
					}
				});
				// Focus reaches this only in touch mode, where focus comes from a tap, so the
				// share sheet opens on the first tap of a focusable icon.
				ivShare.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus && v.isInTouchMode())
							startSharing(ftUpdated);
					}
				});
				// Renders the collected trip; the view values set above for the first two flights
				// are reapplied from ftUpdated.
				showData(ftUpdated);

			} catch (JSONException e) {
				rlProgress.setVisibility(View.GONE);
				e.printStackTrace();
			}
		}
	};// end of response listner
	/**
	 * BookingClass of the latest parsed segment, kept across iterations and responses.
	 */
	String bookingClassSegment;
	/**
	 * Renders a parsed trip. The agent comes from local storage by id, and the delay message
	 * decides whether the delay button shows. The first FlightDetails fills the outbound panel and
	 * may trigger the check-in lookup, and any later one fills the return panel. It then sets up
	 * the hotel and activity buttons.
	 */
	public void showData(FlightTrip ft) {
		ArrayList<FlightDetails> alFd = ft.getFlightTrip();
		Agents agent = new Agents();
		try {

			// An unknown agent id or a lookup failure hides nothing; only a blank or "null" name
			// hides the agent block.
			agent = dataSource.getAgentDetails(ft.getmTripAgentId());
			if (agent != null && agent.getAgentName() != null
					&& !agent.getAgentName().equals("")
					&& !agent.getAgentName().equalsIgnoreCase("null")) {
				rlAgentDetails.setVisibility(View.VISIBLE);
				tvAgentName.setText(agent.getAgentName());
				tvAgentAdr1.setText(agent.getAgentAdr1() + " "
						+ agent.getAgentAdr2());
				tvAgentAdr2.setText(agent.getAgentCity() + " "
						+ agent.getAgentCountry());
				tvAgentPhone.setText(" " + agent.getAgentPhone());
				//Make phone no. dialable
				tvAgentPhone.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						try {
							// ACTION_DIAL only opens the dialer with the number; the displayed
							// text, including the leading space, is passed as the tel: URI.
							Intent callIntent = new Intent(Intent.ACTION_DIAL);
														callIntent.setData(Uri.parse("tel:"+tvAgentPhone.getText().toString()));
														callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														startActivity(callIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}

						
					}
				});
			} else {
				rlAgentDetails.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The delay button shows only for a real message; "", "null" and "unknown" hide it.
		if (!strDelayMsg.equalsIgnoreCase("")
				&& !strDelayMsg.equalsIgnoreCase("null")
				&& !strDelayMsg.equalsIgnoreCase("unknown")) {
			btnDelay.setText(strDelayMsg);
			btnDelay.setVisibility(View.VISIBLE);

		} else {
			btnDelay.setVisibility(View.GONE);
		}


		for (int i = 0; i < alFd.size(); i++) {
			FlightDetails fd = alFd.get(i);
			// Index 0 is the outbound flight, because tripListner adds it before the return
			// flight.
			if (i == 0) {
				// diff is the time in milliseconds from now to departure. Example: departure in 5
				// hours gives 18,000,000, inside the window up to 86,400,000, so the check-in URL
				// is requested. If parsing fails, diff stays 0, which also falls inside the
				// window.
				long diff = 0;
				try {
					long travelDate = CommonUtils.dateStrToLongMMddYY(fd
							.getmDepartureTime());
					long todayDate = System.currentTimeMillis();
					diff = travelDate - todayDate;
					Logging.VERBOSE(TAG,2," time:: travel:"
							+ travelDate + "   :today:" + todayDate);
					Logging.VERBOSE(TAG,2,"diff:: "
							+ (travelDate - todayDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				tvFlightNo.setText(fd.getmFlightNumber());
				llFlightNo.setVisibility(View.VISIBLE);
				// The lookup is done only on the "tabUp" tab and is keyed by the airline code
				// alone.
				if (Constants.TAB_SELETCED.equals("tabUp")
						&& diff <= 24 * 3600 * 1000 && diff >= 0) {
					StringRequest srCheckin = new StringRequest(
							Request.Method.GET,
							"http://api.trips.example/API/AmadeusTierIIIService.svc/GetAirlineCheckinUrl?securekey=YOUR_SECURE_KEY&airlineCode="
									+ fd.getmFlightIataCode(), checkinListner,
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Logging.ERROR(TAG, 1, "Checkin url error");
								}
							});
					queue.add(srCheckin);
				}
				// An empty PNR hides both the PNR label and its value.
				tvPnrData.setText("" + fd.getmPnr());
				if (fd.getmPnr().trim().equals("")) {
					tvPnr.setVisibility(View.GONE);
					tvPnrData.setVisibility(View.GONE);
				}
				// Replaces the running total from the parse with the duration stored on the
				// flight; 0 hides the flying-time row.
				duration = (int) fd.getmFlightDuration();
				if (duration == 0) {
					rlFlyTime.setVisibility(View.GONE);
				} else {
					rlFlyTime.setVisibility(View.VISIBLE);
				}
				tvAirline.setText("" + fd.getmFlightName());
				// Set Both Location and Time details
				if (!fd.getmDepartureCity().trim().equals("")) {
					// Location text falls back in order: city name, then city code, then airport
					// code.
					tvDepartureLoc.setText(getResources().getString(
							R.string.departure_city)
							+ " " + fd.getmDepartureCity());
				} else if (!fd.getmDepartureCityCode().trim().equals("")) {
					tvDepartureLoc.setText(getResources().getString(
							R.string.departure_city)
							+ " " + fd.getmDepartureCityCode());
				} else {
					tvDepartureLoc.setText(getResources().getString(
							R.string.departure_city)
							+ " " + fd.getmDepartureAirportCode());
				}
				// The arrival place chosen here also becomes strHotelPlace, which the hotel and
				// activity buttons show.
				if (!fd.getmArrivalCity().trim().equals("")) {
					tvArrivalLoc.setText(getResources().getString(
							R.string.arrival_city)
							+ " " + fd.getmArrivalCity());
					strHotelPlace = fd.getmArrivalCity();
				} else if (!fd.getmArrivalCityCode().trim().equals("")) {
					tvArrivalLoc.setText(getResources().getString(
							R.string.arrival_city)
							+ " " + fd.getmArrivalCityCode());
					strHotelPlace = fd.getmArrivalCityCode();
				} else {
					tvArrivalLoc.setText(getResources().getString(
							R.string.arrival_city)
							+ " " + fd.getmArrivalAirportCode());
					strHotelPlace = fd.getmArrivalAirportCode();
				}
				try {
					if (!fd.getmDepartureTime().equals("")) {
						tvDepartureTime.setText(""
								+ CommonUtils.getTimeOnly(fd.getmDepartureTime()));
					}
					if (!fd.getmArrivalTime().equals("")) {
						tvArrivalTime.setText(""
								+ CommonUtils.getTimeOnly(fd.getmArrivalTime()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Return Data
				tvDepartureLocReturn.setText(getResources().getString(
					R.string.departure_city)
					+ " " + fd.getmArrivalCityCode());
				// Return labels are preset by swapping the outbound city codes; a second
				// FlightDetails overwrites them.
				tvArrivalLocReturn.setText(getResources().getString(
					R.string.arrival_city)+ " " + fd.getmDepartureCityCode());
				// tvDate's text and strYearMonthCheckin also feed the hotel link's check-in
				// values.
				try {
					tvDate.setText(CommonUtils.getDateOnly(fd.getmDepartureTime())+" "+CommonUtils.getYearOnly(fd.getmDepartureTime()));
					strYearMonthCheckin = CommonUtils.getYearMonth(fd.getmDepartureTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Set Both Airport Details
				tvFlyFrom.setText("" + fd.getmDepartureAirportCode());
				// Return airports are preset as the reverse of the outbound pair.
				tvFlyTo.setText("" + fd.getmArrivalAirportCode());
				tvFlyToReturn.setText("" + fd.getmDepartureAirportCode());
				tvFlyFromReturn.setText("" + fd.getmArrivalAirportCode());
				// Set Both stops
				ArrayList<String> stopInfo = (ArrayList<String>) fd.getStops();
				// The stop list ends with the destination, so size minus one intermediate stops
				// are drawn. With three or more entries, the first stop goes to tvFlyTo2 and the
				// second to tvFlyTo1. Example: [BOM, GOA] puts BOM in tvFlyTo1; [BOM, HYD, GOA]
				// puts BOM in tvFlyTo2 and HYD in tvFlyTo1.
				if (stopInfo != null) {
					for (int j = 0; j < fd.getStops().size() - 1; j++) {
						if (fd.getStops().size() >= 3) {
							if (j == 0) {
								tvFlyTo2.setText(stopInfo.get(j));
								tvFlyTo2.setVisibility(View.VISIBLE);
								toStop2.setVisibility(View.VISIBLE);
							} else if (j == 1) {
								tvFlyTo1.setText(stopInfo.get(j));
								tvFlyTo1.setVisibility(View.VISIBLE);
								toStop1.setVisibility(View.VISIBLE);
							} else if (j == 2) {
								tvFlyTo3.setText(stopInfo.get(j));
								tvFlyTo3.setVisibility(View.VISIBLE);
								toStop3.setVisibility(View.VISIBLE);
							}
						} else {
							if (j == 0) {
								tvFlyTo1.setText(stopInfo.get(j));
								tvFlyTo1.setVisibility(View.VISIBLE);
								toStop1.setVisibility(View.VISIBLE);
							} else if (j == 1) {
								tvFlyTo2.setText(stopInfo.get(j));
								tvFlyTo2.setVisibility(View.VISIBLE);
								toStop2.setVisibility(View.VISIBLE);
							} else if (j == 2) {
								tvFlyTo3.setText(stopInfo.get(j));
								tvFlyTo3.setVisibility(View.VISIBLE);
								toStop3.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} else {
				// A second flight makes the return panel visible, even where the parse had hidden
				// it.
				tvFlightNoReturn.setText(fd.getmFlightNumber());
				rlFlightNoReturn.setVisibility(View.VISIBLE);
				rlFlightDetailsReturn.setVisibility(View.VISIBLE);
				durationReturn = (int) fd.getmFlightDuration();

				if (durationReturn == 0) {
					rlFlyTimeReturn.setVisibility(View.GONE);
				} else {
					rlFlyTimeReturn.setVisibility(View.VISIBLE);
				}
				// Set Both Location and Time details
				if (fd.getmDepartureCity().trim().equals("")) {
					// Return locations fall back only from city name to city code.
					tvDepartureLocReturn.setText(getResources().getString(
							R.string.departure_city)
							+ " " + fd.getmDepartureCityCode());
				} else
					tvDepartureLocReturn.setText(getResources().getString(
							R.string.departure_city)
							+ " " + fd.getmDepartureCity());
				if (fd.getmArrivalCity().trim().equals("")) {
					tvArrivalLocReturn.setText(getResources().getString(
							R.string.arrival_city)
							+ " " + fd.getmArrivalCityCode());
				} else
					tvArrivalLocReturn.setText(getResources().getString(
							R.string.arrival_city)
							+ " " + fd.getmArrivalCity());
				try {
					tvDepartureTimeReturn.setText(""
							+ CommonUtils.getTimeOnly(fd.getmDepartureTime()));
					tvArrivalTimeReturn.setText(""
							+ CommonUtils.getTimeOnly(fd.getmArrivalTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// tvDateReturn's text and strYearMonthCheckout feed the hotel link's check-out
				// values.
				try {
					tvDateReturn.setText(CommonUtils.getDateOnly(fd.getmDepartureTime())+" "+CommonUtils.getYearOnly(fd.getmDepartureTime()));
					strYearMonthCheckout = CommonUtils.getYearMonth(fd.getmDepartureTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Set Both stops

				ArrayList<String> stopInfo = (ArrayList<String>) fd.getStops();
				// Return stops always fill the slots in order 1, 2, 3, with no reordering.
				if (stopInfo != null) {
					for (int j = 0; j < fd.getStops().size() - 1; j++) {
						if (j == 0) {
							tvFlyTo1Return.setText(stopInfo.get(j));
							tvFlyTo1Return.setVisibility(View.VISIBLE);
							toStop1Return.setVisibility(View.VISIBLE);
						} else if (j == 1) {
							tvFlyTo2Return.setText(stopInfo.get(j));
							tvFlyTo2Return.setVisibility(View.VISIBLE);
							toStop2Return.setVisibility(View.VISIBLE);
						} else if (j == 2) {
							tvFlyTo3Return.setText(stopInfo.get(j));
							tvFlyTo3Return.setVisibility(View.VISIBLE);
							toStop3Return.setVisibility(View.VISIBLE);
						}
					}

				}

			}
		}
		// Manage At Last
		btnHotelCross.setVisibility(View.VISIBLE);
		btnActivityCross.setVisibility(View.VISIBLE);
		// Both button labels name the arrival place chosen for the outbound flight.
		btnHotelCross.setText(getString(R.string.book_hote_near, strHotelPlace));
		btnActivityCross.setText(getString(R.string.book_activity_near,
				strHotelPlace));

		// Allowed only when KEY_IS_HOTEL_ALLOWED is true (default false); otherwise an error
		// dialog opens. The link carries the arrival airport from tvFlyTo, the UI language and the
		// agent label. Check-in and check-out values are added only when the return panel is
		// visible, so one-way trips send no dates.
		btnHotelCross.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final boolean isAllow = myPref.getBoolean(
						"KEY_IS_HOTEL_ALLOWED", false);
				if (isAllow) {
					final String oId = myPref.getString("KEY_AGENT_OID", "");
					StringBuilder urla = new StringBuilder("https://sp.booking.com/?aid=YOUR_AFFILIATE_ID");
					urla.append("&iata=" + tvFlyTo.getText().toString());
					urla.append("&lang=" + languageToLoad);
					urla.append("&do_availability_check=1");
					urla.append("&iata_orr=1");
					// The month-day values are the displayed date texts, trimmed, paired with the
					// year-month strings set in showData.
					if (rlFlightDetailsReturn.getVisibility() == View.VISIBLE) {
						urla.append("&checkin_monthday="
								+ tvDate.getText().toString().trim());
						urla.append("&checkin_year_month="+strYearMonthCheckin);
						
						urla.append("&checkout_monthday="
								+ tvDateReturn.getText().toString().trim());
						urla.append("&checkout_year_month="+strYearMonthCheckout);
						
					}
					urla.append("&label=" + oId);
					Logging.VERBOSE(TAG, 1,"Cross Selling: " + urla);
					Intent i = new Intent(MyTripFlightDetails.this,
							GenericWebViewActivity.class);
					i.putExtra("url", urla.toString());
					startActivity(i);
				} else {
					new android.app.AlertDialog.Builder(mContext)
							.setTitle(R.string.error)
							.setMessage(R.string.hotel_blocked)

							// Specifying a listener allows you to take an
							// action before dismissing the dialog.
							// The dialog is automatically dismissed when a
							// dialog button is clicked.
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			}
		});

		btnActivityCross.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Gated by the same hotel flag, but it uses KEY_USER_AGENT as the agent id and the
				// separately stored KEY_SELECTED_LANG, which defaults to "en".
				final boolean isAllow = myPref.getBoolean(
						"KEY_IS_HOTEL_ALLOWED", false);
				if (isAllow) {
					final String oId = myPref.getString("KEY_USER_AGENT", "");
					String lang = myPref.getString("KEY_SELECTED_LANG",
							"en");
					// Short codes are widened to language-region tags, for example "fr" to
					// "fr-FR"; codes not listed pass through unchanged.
					if (lang.equalsIgnoreCase("en"))
						lang = "en-US";

					else if (lang.equalsIgnoreCase("fr"))
						lang = "fr-FR";

					else if (lang.equalsIgnoreCase("nl"))
						lang = "nl-NL";

					else if (lang.equalsIgnoreCase("it"))
						lang = "it-it";

					else if (lang.equalsIgnoreCase("pt"))
						lang = "pt-BR";

					else if (lang.equalsIgnoreCase("es"))
						lang = "es-US";

					else if (lang.equalsIgnoreCase("de"))
						lang = "de-DE";

					else if (lang.equalsIgnoreCase("zh-CN"))
						lang = "zh-CN";

					else if (lang.equalsIgnoreCase("zh-HK"))
						lang = "zh-HK";

					// The activity page gets only the agent id and the language tag.
					String urlActivity = "http://wap.trips.example/ActivityLink.aspx"
							+ "?"
							+ "agentId="
							+ oId
							+ "&"
							+ "preferredLanguageCode="
							+ lang;

					StringBuilder urla = new StringBuilder("" + urlActivity);
					Logging.VERBOSE(TAG, 1,"Activity: " + urla);
					Intent i = new Intent(MyTripFlightDetails.this,
							GenericWebViewActivity.class);
					i.putExtra("url", urla.toString());
					startActivity(i);
				} else {
					new android.app.AlertDialog.Builder(mContext)
							.setTitle(R.string.error)
							.setMessage(R.string.service_not_available)

							// Specifying a listener allows you to take an
							// action before dismissing the dialog.
							// The dialog is automatically dismissed when a
							// dialog button is clicked.
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}

			}
		});
		// end of showdata();
	}

	/**
	 * True when the key exists and its string form is neither "" nor "null" in any case. org.json
	 * returns "null" for a JSON null, so explicit nulls count as absent. The key is trimmed first,
	 * and any exception gives false.
	 */
	private boolean isValidJsonNode(JSONObject jarr, String node) {
			boolean returnVal = false;
		try{
			node = node.trim();
			if(jarr.has(node) && jarr.getString(node)!=null && !jarr.getString(node).equals("")
					&& !jarr.getString(node).equalsIgnoreCase("null")){
				returnVal = true;
			}
		}
		catch(Exception exception){
			returnVal = false;
			exception.printStackTrace();
		}
			finally {
				return returnVal;
			}
	}
	/**
	 * Confirming posts a DeleteTrip request for this flight; resJsonObj handles success and
	 * errorListner handles failure. Cancelling does nothing.
	 */
	private void showDeleteDialog() {
		new android.app.AlertDialog.Builder(mContext)
				.setTitle(R.string.delete)
				.setMessage(R.string.trip_delete_confirmation)

				// Specifying a listener allows you to take an action before
				// dismissing the dialog.
				// The dialog is automatically dismissed when a dialog button is
				// clicked.
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// params is a shared field, so confirming again overwrites the
								// same three keys; productTypeId 1 goes with the flight id.
								params.put("securekey", "YOUR_SECURE_KEY");
								params.put("productTypeId", "1");
								
								params.put("productId", ""+strServerFId);
								rlProgress.setVisibility(View.VISIBLE);
								JsonObjectRequest jreq = new JsonObjectRequest(
										Request.Method.POST,
										"http://api.trips.example/API/AmadeusTierIIIService.svc/DeleteTrip",
										new JSONObject(params),
										resJsonObj, errorListner);
								queue.add(jreq);

							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.show();
	}

	/**
	 * Kept between shares; if no place field is set, the previous body, or "", is sent again.
	 */
	String subject;
	String body="";

	/**
	 * Shares the first flight of the trip as plain text through the system chooser.
	 */
	public void startSharing(FlightTrip ft) {
		FlightDetails fd = ft.getFlightTrip().get(0);
		subject = mContext.getString(R.string.share_title, fd.getmArrivalCity());
		// The departure time is formatted once and placed into every body variant.
		String dateTime = CommonUtils.getCheckinTimeFormatted(fd.getmDepartureTime());

		// The subject and body prefer the arrival city, then the city code, then the airport name,
		// then the airport code, using the matching departure field of the same kind.
		if (!fd.getmArrivalCity().trim().equals("")) {
			body = mContext.getString(R.string.share_flight, fd.getmFlightNumber(),dateTime, fd.getmDepartureCity(), fd.getmArrivalCity());
			subject = mContext.getString(R.string.share_title, fd.getmArrivalCity());

		} else if (!fd.getmArrivalCityCode().trim().equals("")) {
			body = mContext.getString(R.string.share_flight, fd.getmFlightNumber(),dateTime, fd.getmDepartureCityCode(), fd.getmArrivalCityCode());
			subject = mContext.getString(R.string.share_title, fd.getmArrivalCityCode());

		} else if (!fd.getmArrivalAirportName().trim().equals("")) {
			body = mContext.getString(R.string.share_flight, fd.getmFlightNumber(),dateTime, fd.getmDepartureAirportName(), fd.getmArrivalAirportName());
			subject = mContext.getString(R.string.share_title, fd.getmArrivalAirportName());

		} else if (!fd.getmArrivalAirportCode().trim().equals("")) {
			body = mContext.getString(R.string.share_flight, fd.getmFlightNumber(),dateTime, fd.getmDepartureAirportCode(), fd.getmArrivalAirportCode());
			subject = mContext.getString(R.string.share_title, fd.getmArrivalAirportCode());
		}

		Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
		targetedShareIntent.setType("text/plain");
		targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// A fixed itinerary page link is appended after the body text.
		targetedShareIntent.putExtra(Intent.EXTRA_TEXT, body + " " + "http://www.trips.example/pages/itinerarydetails.htm?agent=3");

		startActivity(targetedShareIntent);
	}

	/**
	 * Shows an error dialog whose OK button finishes the activity, so every failure path that uses
	 * it leaves the screen.
	 */
	private void showAlertDialog(int title, int msg) {
		new android.app.AlertDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(msg)

				// Specifying a listener allows you to take an action before
				// dismissing the dialog.
				// The dialog is automatically dismissed when a dialog button is
				// clicked.
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();

							}
						}).show();
	}
}
