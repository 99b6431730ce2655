/*
 * Shows one hotel booking from a trip. onCreate applies the saved language, binds the views and
 * sends a GET for the booking named by the "serverHotelId" extra. tripListner then fills the
 * screen from the "Itinerary" and "AgentDetail" JSON and attaches the share and delete handlers.
 * The itinerary, dates, hotel name and city are kept in fields that later click handlers read, so
 * the calendar, taxi and share actions only have full data once that response has arrived. Adding
 * to the calendar opens an event already stored for this booking, or inserts a new one and records
 * its id in the local database.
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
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
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.db.DBHelper;
import in.garrolia.tier3app.util.CommonUtils;
import in.garrolia.tier3app.util.Logging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTripHotelDetails extends Activity
{

	/**
	 * Local database used to remember which calendar event id belongs to this booking; rows are
	 * read and written with product type 2 and strServerFId.
	 */
	private DBHelper db;
	private static final String TAG = "tripdev";
	Context mContext;
	Typeface tf, tfBold;
	TextView tvHotelName, tvContact, tvCheckinDate, tvCheckoutDate, tvPnrData,
			tvAddr, tvCheckin, tvCheckout, tvTitle, tvAgentName, tvAgentAdr1,
			tvAgentAdr2, tvAgentPhone, tvPnr;
	Button btnTaxiCross, btnActivityCross;
	RelativeLayout rlBack, rlProgress;
	LinearLayout rlAgentDetails;
	RequestQueue queue;
	StringRequest srTripDetails;
	ImageView ivBack, ivAgentImg, ivHome, ivShare, ivDelete, ivCalendar;
	/**
	 * Server id of the hotel booking, taken from the "serverHotelId" extra and used in the details
	 * URL, the delete request and the calendar database rows.
	 */
	int strServerFId;
	/**
	 * Filled only by a successful details response and null before that; addCalendarEvent parses
	 * the two dates with the pattern "MM-dd-yyyy HH:mm".
	 */
	String strCheckOutDate, strCheckInDate, strHotelName;
	/**
	 * The "Itinerary" object of the last successful response; addCalendarEvent does nothing while
	 * it is still null.
	 */
	JSONObject jObjItinerary;
	SharedPreferences myPref;
	/**
	 * Starts from the stored preference, which defaults to true, and is overwritten by the agent's
	 * "IsPremiumAgent" flag; only a true value loads the agency logo.
	 */
	boolean isPremiumAgent;
	/**
	 * City passed to the taxi link and the share subject. It comes from the address "City" or,
	 * when the composed address is empty, from "CityName", and stays "" until the response is
	 * parsed.
	 */
	String hotelCity = "";
	/**
	 * Id of the last event inserted by insertIntoCalender, parsed from the Uri the calendar
	 * provider returns.
	 */
	long eventID;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		/*
		 * To set the selected language
		 */
		String languageToLoad = GlobalItems.userLangauge;
		// for Chinese language
		if (languageToLoad.equalsIgnoreCase("zh-CN")||languageToLoad.equalsIgnoreCase("zh-HK"))
		{
			// "zh-CN" and "zh-HK" are split at the hyphen into a language and a country, so
			// "zh-HK" gives new Locale("zh", "HK"); any other value is used as a bare language
			// code.
			String[] split=languageToLoad.split("-");
			Locale locale = new Locale(split[0],split[1]);
			Locale.setDefault(locale);
			Configuration configuration = new Configuration();
			configuration.locale = locale;
            // The base resources must be updated before setContentView so that the inflated layout
            // picks up strings for the chosen locale.
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
		}
		else
		{		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		}
		/*
		 * end
		 */
		setContentView(R.layout.activity_my_trip_hotel_details);
		// Mode 0 is a private preferences file; the same file supplies the language, office id and
		// agent values read by the click handlers below.
		myPref = getSharedPreferences("MobileTraveller", 0);
		isPremiumAgent = myPref.getBoolean("KEY_IS_PREMIUM_AGENT", true);
		tvHotelName = (TextView) findViewById(R.id.tvHotelName);
		tvContact = (TextView) findViewById(R.id.tvContact);
		tvCheckinDate = (TextView) findViewById(R.id.tvCheckinDate);
		tvCheckoutDate = (TextView) findViewById(R.id.tvCheckoutDate);
		tvCheckin = (TextView) findViewById(R.id.tvCheckin);
		tvCheckout = (TextView) findViewById(R.id.tvCheckout);
		tvAddr = (TextView) findViewById(R.id.tvHotelAddr);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		rlAgentDetails = (LinearLayout) findViewById(R.id.rlAgentDetails);
		btnTaxiCross = (Button) findViewById(R.id.btnTaxiCross);
		btnActivityCross = (Button) findViewById(R.id.btnActivityCross);

		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
		tvAgentAdr1 = (TextView) findViewById(R.id.tvAddress1);
		tvAgentAdr2 = (TextView) findViewById(R.id.tvAddress2);
		tvAgentName = (TextView) findViewById(R.id.tvAgentName);
		tvAgentPhone = (TextView) findViewById(R.id.tvAgentPhone);
		tvPnr = (TextView) findViewById(R.id.tvPnrData);
		tvPnrData = (TextView) findViewById(R.id.tvCarTypeData);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivCalendar=(ImageView) findViewById(R.id.ivCalendar);
		ivAgentImg = (ImageView) findViewById(R.id.ivAgentImg);
		ivHome = (ImageView) findViewById(R.id.ivHome);
		ivShare = (ImageView) findViewById(R.id.ivShare);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		// Delete stays hidden until the details response reports an itinerary type of "Manual".
		ivDelete.setVisibility(View.GONE);
		if(Constants.TAB_SELETCED.equals("tabPre")){
			ivCalendar.setVisibility(View.GONE);
		}

		mContext = this;
		db=DBHelper.getHelper(mContext);
		/*
		 * get intent data
		 */
		Bundle bundle = getIntent().getExtras();
		// Without extras a toast is shown and finish() is called. finish() only schedules the
		// close, so the rest of onCreate still runs with strServerFId at its default of 0.
		if (bundle != null)
		{
			strServerFId = bundle.getInt("serverHotelId");
		}
		else
		{
			Toast.makeText(getApplicationContext(), R.string.error_technical,
					Toast.LENGTH_SHORT).show();
			finish();
		}
		// The queue is built on the application context and is stopped in onDestroy.
		queue = Volley.newRequestQueue(getApplicationContext());

		/*
		 * Hotel details API
		 */
		rlProgress.setVisibility(View.VISIBLE);
		Logging.VERBOSE(TAG, 1, "Hotel details::hotelId=" + strServerFId);
		// The hotel id is appended as the last query parameter. Success goes to tripListner and
		// failure to errorListner.
		srTripDetails = new StringRequest(Request.Method.GET,
				"https://api.example/API/TierIIIService.svc/GetHotelBookingDetail?securekey=YOUR_SECURE_KEY&hotelId="
				+ strServerFId, tripListner, errorListner);
		queue.add(srTripDetails);
		/*
		 * end trip details API
		 */
		btnTaxiCross.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The taxi link is built from the saved language, the office id and hotelCity.
				// hotelCity is still "" if this runs before the details response has arrived.
				String lang = myPref.getString("KEY_SELECTED_LANG",
						"en");
				String oId = myPref.getString(
						"KEY_AGENT_OID", "");
				Intent i = new Intent(MyTripHotelDetails.this,
						GenericWebViewActivity.class);
				String urlCab = "https://transferbookingengine.com/mobiletraveller?language=" + lang
						+ "&officeId=" + oId
						+ "&arrivalLocation=" + Uri.encode(hotelCity);

				Logging.VERBOSE(TAG, 1, "cab url : "+urlCab);

				// Only hotelCity goes through Uri.encode, so any spaces left in the language or
				// office id are turned into %20 here.
				urlCab=urlCab.replace(" ", "%20");

				i.putExtra("url", urlCab);
				startActivity(i);
			}
		});
		btnActivityCross.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				// The agent id here comes from "KEY_USER_AGENT", while the taxi link uses
				// "KEY_AGENT_OID".
				String oId = myPref.getString(
						"KEY_USER_AGENT", "");
                String lang = myPref.getString(
                        "KEY_SELECTED_LANG", "en");
                // Two-letter codes are widened to language-region tags, for example "pt" becomes
                // "pt-BR" and "es" becomes "es-US". The Chinese tags are kept as they are, and any
                // code not listed passes through unchanged.
                if(lang.equalsIgnoreCase("en"))
                {
                    lang="en-US";
                }else if(lang.equalsIgnoreCase("fr"))
                {
                    lang="fr-FR";
                }else if(lang.equalsIgnoreCase("nl"))
                {
                    lang="nl-NL";
                }else if(lang.equalsIgnoreCase("it"))
                {
                    lang="it-it";
                }else if(lang.equalsIgnoreCase("pt"))
                {
                    lang="pt-BR";
                }else if(lang.equalsIgnoreCase("es"))
                {
                    lang="es-US";
                }else if(lang.equalsIgnoreCase("de"))
                {
                    lang="de-DE";
                }else if(lang.equalsIgnoreCase("zh-CN"))
				{
					lang="zh-CN";
				}else if(lang.equalsIgnoreCase("zh-HK"))
				{
				lang="zh-HK";
                }
				String urlActivity="http://wap.example/ActivityLink.aspx?agentId="+oId
						+"&preferredLanguageCode="
						+lang;
                StringBuilder urla=new StringBuilder();
                urla.append(urlActivity);
				Logging.VERBOSE(TAG,1,"Activity: "+urla);
                Intent i=new Intent(MyTripHotelDetails.this,GenericWebViewActivity.class);
				i.putExtra("url", urla.toString());
				startActivity(i);
			}
		});
		rlBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// With CLEAR_TOP, an existing MainMenuActivity in the task is brought forward and the
		// activities above it are removed.
		ivHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(MyTripHotelDetails.this,
						MainMenuActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		// Also opens the main menu when the icon gains focus, for example through key navigation,
		// and finishes this screen first; losing focus is ignored.
		ivHome.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
					return;
				Intent i = new Intent(MyTripHotelDetails.this,
						MainMenuActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(i);
			}
		});
		ivCalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// Only a permission already granted adds the event. Otherwise
				// checkPermissionCalendar starts the request, and the user has to tap again after
				// granting, because onRequestPermissionsResult only shows a toast.
				boolean isPermission= checkPermissionCalendar();
				if(isPermission)
				{
					try {
						addCalendarEvent();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});
		// Custom fonts are applied only when the global flag is set, and only after every view has
		// been bound above.
		if (Constants.isFontEnable)
		{
			loadFont();
		}
	}
	/**
	 * Turns the booking into a calendar entry. It returns silently without READ_CALENDAR or before
	 * the itinerary has loaded, then converts both date strings to epoch millis through one shared
	 * Calendar. A missing, "null" or unparseable date leaves its time at 0, and then nothing is
	 * read or written. If the event stored for this booking is still in the calendar within that
	 * range, it is opened; otherwise a new one is inserted.
	 */
	public void  addCalendarEvent() throws JSONException
	{
		if ( ActivityCompat.checkSelfPermission( mContext, Manifest.permission.READ_CALENDAR ) != PackageManager.PERMISSION_GRANTED )
			return;
		String description="";
		Calendar calender=Calendar. getInstance();
		long startTime=0;
		long endTime=0;
		String calendarInformation="";
		String confirmationNumber="";
		// Locale.ENGLISH keeps the parsing independent of the default locale changed in onCreate;
		// times are read in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm",Locale.ENGLISH);
		Date date;
		calendarInformation="Hotel: "+strHotelName;
		if (jObjItinerary == null)
			return;
		// The confirmation number goes into the event description only when it passes
		// isValidJsonValue.
		if(jObjItinerary.has("ConfirmationNo")&&isValidJsonValue(jObjItinerary.getString("ConfirmationNo")))
		{
			confirmationNumber=jObjItinerary.getString("ConfirmationNo");
		}
		if(strCheckInDate==null|| strCheckInDate.equals("") ||strCheckInDate.equalsIgnoreCase("null"))
		{}
		else
		{
			try {
				date = formatter.parse(strCheckInDate);
				calender.setTime(date);
				startTime=calender.getTimeInMillis();
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		if(strCheckOutDate==null|| strCheckOutDate.equals("")||strCheckOutDate.equalsIgnoreCase("null"))
		{}
		else
		{
			try {
				date = formatter.parse(strCheckOutDate);
				calender.setTime(date);
				endTime=calender.getTimeInMillis();
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		// calendarInformation always starts with "Hotel: ", so it is never empty; in practice both
		// times must be non-zero.
		if (calendarInformation.equals("")||startTime==0||endTime==0) {
		} else
		{
			if(confirmationNumber!=null&&!confirmationNumber.equals("")&&!confirmationNumber.equalsIgnoreCase("null"))
			{
				description="Confirmation number :- "+confirmationNumber;
			}
			// A non-zero result is the id of an event that still exists, so that event is shown
			// instead of inserting a duplicate.
			long result=readevents(calendarInformation,startTime,endTime,description);
			if (result!=0)
			{
				viewEvents(result);
			}
			else
			{
				insertIntoCalender(calendarInformation,startTime,endTime,description);
			}
		}
	}

	/**
	 * Gets the event id stored for this booking under type 2 and returns it only when the calendar
	 * provider still has an instance of that event between startTime and endTime; any other
	 * outcome returns 0, which leads to an insert.
	 */
	private long readevents(String calendarInformation, long startTime, long endTime,String description) {
		long eventId=db.readEvent(strServerFId,2);
		int eventValue=readEventsFromCalender(eventId,startTime,endTime,description);
		if(eventValue==1)
		{
			return eventId;
		}else {
			return 0;
		}
	}
	/**
	 * Column order of the instance query; only the row count of the result is used.
	 */
	public static final String[] INSTANCE_PROJECTION = new String[]{
			CalendarContract.Instances.EVENT_ID,      // 0

			CalendarContract.Instances.BEGIN,         // 1

			CalendarContract.Instances.TITLE,         // 2

			CalendarContract.Instances.DESCRIPTION

	};


	/**
	 * Queries calendar instances for one event id within a time window and returns 1 when at least
	 * one row matches. It returns 0 when nothing matches or when the provider returns a null
	 * cursor.
	 */
	private int readEventsFromCalender(long eventId, long startTime, long endTime, String description)
	{
		String eventID = String.valueOf(eventId);

		ContentResolver cr = mContext.getContentResolver();
		String selection = CalendarContract.Instances.EVENT_ID + " = ?";
		String[] selectionArgs = new String[] {eventID};
		// Construct the query with the desired date range.
		Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
		// The Instances URI expects the range start and then the range end as two appended path
		// segments, so the order of these calls matters.
		ContentUris.appendId(builder, startTime);
		ContentUris.appendId(builder, endTime);

		// Submit the query
		Cursor cur =  cr.query(builder.build(), INSTANCE_PROJECTION, selection, selectionArgs, null);
		if(cur==null)
		{
			return 0;
		}
		int count = cur.getCount();
		// The cursor is closed as soon as the count has been taken, before the result is decided.
		cur.close();
		if(count>0)
		{
			return 1;
		}
		return 0;
	}


	/**
	 * Opens the calendar app's view of the event through its Events content Uri.
	 */
	private void viewEvents(long result)
	{

		Long eventID = result;
		Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
		Intent intent = new Intent(Intent.ACTION_VIEW)
				.setData(uri);
		startActivity(intent);
	}

	/**
	 * Writes a new event into calendar id 1. The timezone is the device default, which is the zone
	 * the dates were parsed in. The event location is the hotel name, and the description is added
	 * only when it is non-blank and not "null".
	 */
	private void insertIntoCalender(String title, long starttime, long endtime, String description) {
		TimeZone timezone = TimeZone.getDefault();
		String id=timezone.getID();
		int calID = 1;

		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.DTSTART, starttime);
		values.put(CalendarContract.Events.DTEND, endtime);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.EVENT_LOCATION, strHotelName);
		if(description!=null&&!description.equals("")&&!description.equalsIgnoreCase("null"))
		{
			values.put(CalendarContract.Events.DESCRIPTION, description);
		}
		values.put(CalendarContract.Events.CALENDAR_ID, calID);
		values.put(CalendarContract.Events.EVENT_TIMEZONE,id);
		// Without WRITE_CALENDAR the values are dropped and nothing is inserted or stored.
		if ( ActivityCompat.checkSelfPermission( mContext, Manifest.permission.WRITE_CALENDAR ) != PackageManager.PERMISSION_GRANTED )
			return;
		Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
		// A null Uri means the provider did not insert the row; the user gets the technical-error
		// toast and no id is saved.
		if (uri == null)
		{
			Toast.makeText(mContext, R.string.error_technical, Toast.LENGTH_LONG).show();
			return;
		}
		// get the event ID that is the last element in the Uri
		eventID = Long.parseLong(uri.getLastPathSegment());
		// Storing the new id against this booking with type 2 lets readevents find it on the next
		// tap.
		db.createEvent(eventID,2,strServerFId);
		Log.d(TAG, "insertIntoCalender: "+eventID);
		Toast.makeText(mContext, R.string.event_added, Toast.LENGTH_LONG).show();

	}

	/**
	 * Request code checked in onRequestPermissionsResult.
	 */
	public static final int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = 123;
	/**
	 * Returns true when calendar writing can proceed. On API 23 and above with WRITE_CALENDAR
	 * missing, it asks for both write and read, either after a rationale dialog or directly, and
	 * returns false. Below API 23 it always returns true.
	 */
	private boolean checkPermissionCalendar()
	{
		if (Build.VERSION.SDK_INT >= 23)
		{
			if ( ContextCompat.checkSelfPermission( mContext, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
			{
				// The casts rely on mContext being this activity, which onCreate sets.
				if ( ActivityCompat.shouldShowRequestPermissionRationale( (Activity) mContext, Manifest.permission.WRITE_CALENDAR)) {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
					alertBuilder.setCancelable(true);
					alertBuilder.setTitle("Permission necessary");
					alertBuilder.setMessage("Calendar permission is necessary to write event!!!");
					alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions( (Activity) mContext, new String[] {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, MY_PERMISSIONS_REQUEST_WRITE_CALENDAR );
						}
					});
					AlertDialog alert = alertBuilder.create();
					alert.show();
				} else {
					ActivityCompat.requestPermissions( (Activity) mContext, new String[] {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, MY_PERMISSIONS_REQUEST_WRITE_CALENDAR );
				}
				return false;
			}}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		if ( requestCode == MY_PERMISSIONS_REQUEST_WRITE_CALENDAR )
		{
			// Index 0 is WRITE_CALENDAR, the first permission in the request array. Granting only
			// shows a toast, and the event is not added here.
			if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
			{
				Toast.makeText(mContext,"Hello Calender again",Toast.LENGTH_SHORT).show();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy()
	{
		// Stopping the queue halts its dispatchers, so pending details or delete requests are not
		// processed after the activity is gone.
		if (queue != null)
		{
			queue.stop();
		}
		super.onDestroy();
	}

	/*
	 * Trip Details Listener
	 */
	Response.Listener<String> tripListner = new Response.Listener<String>()
	{
		// Hides the progress and agent panels first. The screen is filled only when "Message" is
		// "Success", ignoring case and surrounding spaces; any other message leaves the views
		// empty without a dialog.
		@Override
		public void onResponse(String response)
		{
			Logging.VERBOSE(TAG, 1, response);
			rlProgress.setVisibility(View.GONE);
			rlAgentDetails.setVisibility(View.GONE);
			try
			{
				JSONObject jObj = new JSONObject(response);
				if (jObj.has("Message")
						&& jObj.getString("Message").trim()
								.equalsIgnoreCase("Success"))
				{
					// The itinerary is kept in a field because addCalendarEvent reads its
					// confirmation number later.
					jObjItinerary = jObj.getJSONObject("Itinerary");

						/*
						 * hotel name
						 */
					strHotelName = jObjItinerary
							.getString("HotelName");
					String strHotelAddress="";
					// "HotelAddress" holds JSON inside a string, and it is parsed only when it is
					// not "null" and contains "{". Each valid part is appended with a trailing
					// space. For example, AddressLine1 "1 Main St", City "Springfield" and ZipCode
					// "unknown" give "1 Main St Springfield ".
					if (jObjItinerary.has("HotelAddress")
							&& (!jObjItinerary.getString("HotelAddress")
									.trim().equalsIgnoreCase("null"))
									&& jObjItinerary.getString("HotelAddress")
									.trim().contains("{")) {

						JSONObject jObjAdr = new JSONObject(jObjItinerary
								.getString("HotelAddress").trim());
						if (jObjAdr.has("AddressLine1")
								&& isValidJsonValue(jObjAdr
										.getString("AddressLine1")))
						{
							strHotelAddress += jObjAdr
									.getString("AddressLine1") + " ";
						}
						if (jObjAdr.has("AddressLine2")
								&& isValidJsonValue(jObjAdr
										.getString("AddressLine2")))
						{
							strHotelAddress += jObjAdr
									.getString("AddressLine2") + " ";
						}
						if (jObjAdr.has("City")
								&& isValidJsonValue(jObjAdr.getString("City")))
						{
							strHotelAddress += jObjAdr
									.getString("City")
									+ " ";
							hotelCity = jObjAdr.getString("City");
						}
						if (jObjAdr.has("Country")
								&& isValidJsonValue(jObjAdr
										.getString("Country")))
						{
							strHotelAddress += jObjAdr
									.getString("Country")
									+ " ";
						}
						if (jObjAdr.has("ZipCode")
								&& isValidJsonValue(jObjAdr
										.getString("ZipCode")))
						{
							strHotelAddress += jObjAdr
									.getString("ZipCode")
									+ " ";
						}
					}
					/*
					 * get checkin and checkout date and show them formatted
					 */
					strCheckInDate = jObjItinerary
							.getString("CheckInDate");
					strCheckOutDate = jObjItinerary
							.getString("CheckOutDate");
					// The literal "null" is skipped so the date views keep their layout text.
					if (!strCheckInDate.trim().equalsIgnoreCase("null"))
					{
						tvCheckinDate.setText(CommonUtils
								.getCheckinDateFormatted(strCheckInDate));
					}
					if (!strCheckOutDate.trim().equalsIgnoreCase("null"))
					{
						tvCheckoutDate.setText(CommonUtils
								.getCheckinDateFormatted(strCheckOutDate));
					}
					/*
					 * set hotel name
					 */
					if (!strHotelName.trim().equalsIgnoreCase("null"))
					{
						tvHotelName.setText(strHotelName);
					}
					/*
					 * to set confirmation number
					 */
					if (jObjItinerary.has("ConfirmationNo")
							&& isValidJsonValue(jObjItinerary
									.getString("ConfirmationNo")))
					{
						tvPnr.setVisibility(View.VISIBLE);
						tvPnrData.setVisibility(View.VISIBLE);
						tvPnrData.setText(jObjItinerary
								.getString("ConfirmationNo"));
					}
					else
					{
						tvPnr.setVisibility(View.GONE);
						tvPnrData.setVisibility(View.GONE);
					}
					/*
					 * to show hotel address
					 */
					if (strHotelAddress.trim().equalsIgnoreCase("null") || strHotelAddress.trim().equalsIgnoreCase(""))
					{
						if (jObjItinerary.has("CityName")
								&& isValidJsonValue(jObjItinerary
										.getString("CityName").trim()))
						{
							tvAddr.setText(jObjItinerary
									.getString("CityName"));
							hotelCity = jObjItinerary
									.getString("CityName");

						}else{
							tvAddr.setText("");
						}
					}
					else
					{
						tvAddr.setText(strHotelAddress);
					}
					/*
					 * get Agent Details
					 */
					try
					{
						// The agent block has its own try so that any missing or malformed agent
						// field hides only the agent panel and not the whole screen. getJSONObject
						// throws when the value is not an object.
						if (jObj.has("AgentDetail")
								&& jObj.getString("AgentDetail") != null
								&& !jObj.getString("AgentDetail")
										.trim().equalsIgnoreCase("null")
								&& jObj.getJSONObject("AgentDetail") != null)
						{
							JSONObject jObjAgent = jObj
									.getJSONObject("AgentDetail");
							String strAgentName = jObjAgent.getString(
									"AgentName").trim();
							String strAgentAdd1 = "";
							// getString throws when the key is absent, so every agent field listed
							// here is required for the panel to show.
							if (isValidJsonValue(jObjAgent.getString(
									"AddressLine1").trim()))
							{
								strAgentAdd1 = jObjAgent.getString(
										"AddressLine1").trim();
							}
							String strAgentAdd2 = "";
							if (isValidJsonValue(jObjAgent.getString(
									"AddressLine2").trim()))
							{
								strAgentAdd2 = jObjAgent.getString(
										"AddressLine2").trim();
							}

							// to get agent city and country
							String strAgentCity = "";
							if (isValidJsonValue(jObjAgent.getString(
									"City").trim()))
							{
								strAgentCity = jObjAgent.getString(
										"City").trim();
							}
							String strAgentCountry = "";
							if (isValidJsonValue(jObjAgent.getString(
									"Country").trim()))
							{
								strAgentCountry = jObjAgent.getString(
										"Country").trim();
							}
							// getBoolean overrides the preference value read in onCreate; a
							// missing flag throws and hides the panel.
							isPremiumAgent = jObjAgent
									.getBoolean("IsPremiumAgent");
							if (isPremiumAgent)
							{
								// Spaces in the logo URL become %20. The Target is stored as the
								// view's tag because Picasso keeps only a weak reference to
								// targets, and an unreferenced one could be collected before the
								// image loads.
								String imageUrl = jObjAgent.getString(
										"AgencyLogo").trim()
										.replace(" ", "%20");
								if (isValidJsonValue(imageUrl))
								{
									Target target = getTarget(imageUrl,
											ivAgentImg);
									ivAgentImg.setTag(target);
									Picasso.with(mContext).load(imageUrl)
											.into(target);
								}
							}
							String strAgentPhone = jObjAgent.getString(
									"PhoneNumber").trim();
							// set agent details
							tvAgentName.setText(strAgentName);
							tvAgentAdr1.setText(strAgentAdd1 + " " + strAgentAdd2);
							tvAgentAdr2.setText(strAgentCity + " "
									+ strAgentCountry);
							tvAgentPhone.setText(strAgentPhone);
							// The panel is shown only after every agent field has been read
							// without an exception.
							rlAgentDetails.setVisibility(View.VISIBLE);
						}
					}
					catch (Exception e)
					{
						rlAgentDetails.setVisibility(View.GONE);
						e.printStackTrace();
					}
						/*
						 * end agent details
						 */
					if (jObjItinerary.has("ItineraryType")
							&& jObjItinerary
									.getString(
											"ItineraryType")
									.trim()
									.equalsIgnoreCase(
											"Manual"))
					{
						ivDelete.setVisibility(View.VISIBLE);
					}
					else
					{
						ivDelete.setVisibility(View.GONE);
					}
					// Like the home icon, the delete confirmation also opens when the icon gains
					// focus.
					ivDelete.setOnFocusChangeListener(new View.OnFocusChangeListener()
					{
						@Override
						public void onFocusChange(View v, boolean hasFocus)
						{
							if(hasFocus)
							{
								showDialog();
							}
						}
					});
					ivDelete.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showDialog();
						}
					});
					// The share handler is attached only after a successful response. The subject
					// uses hotelCity, the body uses the displayed hotel name, and the confirmation
					// text size is passed as "size".
					ivShare.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String subject = mContext.getString(
									R.string.share_title, hotelCity);
							String body = mContext
									.getString(
											R.string.share_hotel,
											tvHotelName
													.getText()
													.toString());
							Intent i = new Intent(MyTripHotelDetails.this,
									ShareDialogActivity.class);
							i.putExtra("body", body);
							i.putExtra("subject", subject);
							i.putExtra("size", tvPnrData.getTextSize());
							startActivity(i);
						}
					});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any parsing failure in the main block ends with the error dialog, which finishes
				// the activity on OK.
				showAlertDialog(R.string.error, R.string.unknow_error);
			}
		}
	};

	/**
	 * Error Listner for String Request
	 */
	Response.ErrorListener errorListner = new Response.ErrorListener()
	{
		// Maps each Volley failure type to a message, and every branch's dialog closes the screen
		// on OK. The same listener also serves the delete request, so a failed delete closes the
		// screen too.
		@Override
		public void onErrorResponse(VolleyError error)
		{
			rlProgress.setVisibility(View.GONE);
			if (error instanceof TimeoutError)
			{
				Logging.ERROR(TAG, 1, "Timeout error");
				showAlertDialog(R.string.error,
						R.string.error_timeout_network);
			}
			else if (error instanceof NetworkError)
			{
				showAlertDialog(R.string.error, R.string.check_internet);
				Logging.ERROR(TAG, 1, "NetworkError");
			}
			else if (error instanceof NoConnectionError)
			{
				showAlertDialog(R.string.error, R.string.check_internet);
				Logging.ERROR(TAG, 1, "NoConnectionError");
			}
			else if (error instanceof ServerError)
			{
				showAlertDialog(R.string.error, R.string.unknow_error);
				Logging.ERROR(TAG, 1, "ServerError");
			}
			else
			{
				showAlertDialog(R.string.error, R.string.unknow_error);
			}
		}
	};

	/**
	 * Response Listener for JSONObject
	 */
	com.android.volley.Response.Listener<JSONObject> resJsonObj = new com.android.volley.Response.Listener<JSONObject>()
	{

		// Handles the delete reply. A "DeleteTripResult" object sets
		// UpcomingTripsFragment.isTripDeleted so the trip list can react, then closes the screen;
		// its "Message" is only logged. If that key is missing, the exception is printed and the
		// screen stays open. The finally block hides the progress on both paths.
		@Override
		public void onResponse(JSONObject response)
		{
			Logging.VERBOSE(TAG, 1, response + "");

			try
			{

				JSONObject jObj = response.getJSONObject("DeleteTripResult");
				Logging.VERBOSE(TAG, 1,
						jObj.getString("Message") + "");
				rlProgress.setVisibility(View.GONE);
				UpcomingTripsFragment.isTripDeleted = true;
				finish();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			finally
			{
				rlProgress.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Builds the Picasso target that puts a loaded bitmap into the given view; on failure the view
	 * keeps its current image.
	 */
	private Target getTarget(final String url, final ImageView imageView)
	{
		Target target = new Target()
		{

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				Log.d(TAG, "onPrepareLoad: ");
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable)
			{
			}

			@Override
			public void onBitmapLoaded(final Bitmap bitmap,
									   Picasso.LoadedFrom from)

			{
				// A null bitmap is ignored, so the view keeps what it showed before.
				if (bitmap != null)
				{
					Drawable dr = new BitmapDrawable(bitmap);
					imageView.setImageDrawable(dr);

				}
			}

		};
		return target;
	}

	/**
	 * Loads the regular and bold typefaces from assets. The bold one is used for the hotel name,
	 * the agent name and the confirmation label and value, and the regular one for all other bound
	 * texts.
	 */
	private void loadFont()
	{

		tf = Typeface.createFromAsset(getAssets(),
				"amadeus_regular.otf");
		tfBold = Typeface.createFromAsset(mContext.getAssets(),
				"amadeus_bold.otf");
		tvCheckinDate.setTypeface(tf);
		tvCheckoutDate.setTypeface(tf);
		tvHotelName.setTypeface(tfBold);
		tvContact.setTypeface(tf);
		tvTitle.setTypeface(tf);
		tvCheckin.setTypeface(tf);
		tvCheckout.setTypeface(tf);
		tvAddr.setTypeface(tf);
		tvAgentAdr1.setTypeface(tf);
		tvAgentAdr2.setTypeface(tf);
		tvAgentName.setTypeface(tfBold);
		tvAgentPhone.setTypeface(tf);
		tvPnrData.setTypeface(tfBold);
		tvPnr.setTypeface(tfBold);
		btnTaxiCross.setTypeface(tf);
		btnActivityCross.setTypeface(tf);

	}
	/**
	 * Asks for confirmation before deleting. Yes posts a JSON body with the key, product type "2"
	 * (the type also used for the calendar rows) and the booking id, with the reply going to
	 * resJsonObj and errors to errorListner. No leaves everything as it is.
	 */
	private void showDialog()
	{
		new android.app.AlertDialog.Builder(mContext)
				.setTitle(R.string.delete)
				.setMessage(R.string.trip_delete_confirmation)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								Map<String, String> params = new HashMap<String, String>();
								params.put("securekey", "YOUR_SECURE_KEY");
								params.put("productTypeId", "2");
								params.put("productId",strServerFId+"");
								rlProgress.setVisibility(View.VISIBLE);
								JsonObjectRequest jreq = new JsonObjectRequest(
										Request.Method.POST,
										"http://api.example/API/TierIIIService.svc/DeleteTrip",
										new JSONObject(params), resJsonObj,
										errorListner);
								queue.add(jreq);
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								// do nothing
							}
						}).show();
	}
	/**
	 * This method is used to identify the value is nullable or not
	 *
	 * @param adr
	 *            value to check
	 * @return boolean
	 */
	private boolean isValidJsonValue(String adr)
	{
		// Trims before comparing and rejects null, empty, "null" and "unknown" in any case, so "
		// Unknown " gives false and "Paris" gives true.
		if (adr == null)
		{
			return false;
		}
		else
		{
			String s = adr.trim();
			if (s.equals("") || s.equalsIgnoreCase("null")
					|| s.equalsIgnoreCase("unknown"))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}

	/**
	 * Shows a title and message whose only button, OK, finishes the activity, so every error path
	 * that uses it closes this screen.
	 */
	private void showAlertDialog(int title, int msg) {
		new android.app.AlertDialog.Builder(mContext).setTitle(title)
				.setMessage(msg)
				.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				})
				.show();
	}
}
