/*
 * Shows the details of one car booking fetched from a web service by the id in the launching
 * intent, and lets the user share it, delete it or add it to the device calendar. onCreate applies
 * the chosen locale, binds the views and queues a GET request. tripListner then parses the JSON
 * reply into the text views and keeps pickupDate, dropoffDate, vendorName, confirmationNumber and
 * carCity, which the share button and addCalendarEvent read later. A calendar write first passes
 * checkPermissionCalendar; readevents then uses the DBHelper record plus the calendar provider to
 * choose between opening an existing event and inserting a new one. A delete is a POST whose
 * success sets the UpcomingTripsFragment flag and closes the screen, while network and parse
 * failures of both requests end in showAlertDialog.
 */
package in.garrolia.tier3app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields because the Volley callbacks and click listeners are anonymous
 * members that run long after onCreate returns and share the parsed booking values.
 */
public class MyTripCarDetails extends Activity {
    /**
     * Request code sent with both WRITE_CALENDAR permission requests in checkPermissionCalendar,
     * so a permission result can be matched to this request.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = 123;
    private static final String TAG = "TripLog";
    /**
     * Columns requested from the calendar Instances query; readEventsFromCalender only looks at
     * the row count, and the index comments give each column's position.
     */
    public static final String[] INSTANCE_PROJECTION = new String[]{
            CalendarContract.Instances.EVENT_ID,      // 0
            CalendarContract.Instances.BEGIN,         // 1
            CalendarContract.Instances.TITLE,          // 2
            CalendarContract.Instances.DESCRIPTION          // 3
    };
    Button btnTripBack, btnActivityCross;
    /**
     * pickupDate and dropoffDate keep the raw server text, which addCalendarEvent parses with the
     * pattern MM-dd-yyyy HH:mm. vendorName and confirmationNumber stay null unless the reply held
     * valid values for them.
     */
    String city, pickupDate, dropoffDate, vendorName, confirmationNumber;
    JSONObject jObjItinerary;
    SharedPreferences myPref;
    LinearLayout rlAgentDetails;
    Context mContext;
    RelativeLayout rlBack, rlProgress, rlLine0, rlLine1;
    ImageView ivBack, ivAgentImg, ivDelete, ivShare, ivHome, ivCalendar;
    TextView tvAgentName, tvAgentAdr1, tvAgentAdr2, tvContact, tvAgentPhone,
            tvPNR, tvPNRNo, tvPickDate, tvPickTime, tvPickupAddress, tvPickupAddressData, tvDropAddress, tvDropAddressData, tvCarType, tvCarTypeData, tvDecription, tvDecriptionData,
            tvDropDateTime, tvDropDate, tvDropTime, tvPnrData, tvConfirmationNo;
    /**
     * Filled only from the drop-off city. It starts empty, and addCalendarEvent creates no event
     * while it is empty, so a booking without a valid drop-off city can't be added to the
     * calendar.
     */
    String carCity = "";
    RequestQueue queue;
    StringRequest srTripDetails;
    /**
     * Booking id from the intent extra serverCarId. It is sent with the detail request and the
     * delete request, and it keys the local calendar record in DBHelper. Bundle.getInt yields 0
     * when the key is absent.
     */
    int strServerCarId;
    Typeface tf, tfBold;
    /**
     * Set from the agent block of the reply. Only when true is the agent logo downloaded into
     * ivAgentImg.
     */
    boolean isPremiumAgent = false;
    private DBHelper db;
    /**
     * Id of the calendar event most recently inserted by insertIntoCalender. It is parsed from the
     * provider's returned Uri.
     */
    Long eventID;
    /**
     * Volley calls this on the main thread, so it may touch views directly. The progress overlay
     * and the agent panel are hidden first, and the agent panel comes back only if AgentDetail
     * parses fully.
     */
    @SuppressLint("StringFormatMatches")
    Response.Listener<String> tripListner = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            Logging.VERBOSE(TAG, 1, response);
            rlProgress.setVisibility(View.GONE);
            rlAgentDetails.setVisibility(View.GONE);
            try {
                JSONObject jObj = new JSONObject(response);
                // The reply counts as a success only when Message equals Success, ignoring case
                // and surrounding spaces. Anything else shows the generic error dialog, whose OK
                // closes the screen.
                if (jObj.has("Message") && jObj.getString("Message").trim().equalsIgnoreCase("Success")) {
                    jObjItinerary = jObj.getJSONObject("Itinerary");

                    // org.json getString throws when a key is missing, which drops to the outer
                    // catch and the error dialog. So ConfirmationNo, Description, DropOffDateTime,
                    // Pnr, PickUpDateTime and both location objects are required. A JSON null
                    // arrives as the text null, which isValidJsonValue rejects.
                    if (isValidJsonValue(jObjItinerary.getString("ConfirmationNo"))) {
                        confirmationNumber = jObjItinerary.getString("ConfirmationNo");
                        tvPnrData.setText(jObjItinerary.getString("ConfirmationNo"));
                    } else {
                        tvPnrData.setVisibility(View.GONE);
                        tvConfirmationNo.setVisibility(View.GONE);
                    }
                    if (isValidJsonValue(jObjItinerary.getString("Description"))) {
                        tvDecriptionData.setText(jObjItinerary.getString("Description"));
                    } else {
                        tvDecription.setVisibility(View.GONE);
                        tvDecriptionData.setVisibility(View.GONE);
                    }

                    Logging.VERBOSE(TAG, 0, "DropOffDateTime: " + jObjItinerary.getString("DropOffDateTime"));
                    // Kept unformatted for the calendar. The two CommonUtils calls split the same
                    // value into the displayed date and the displayed time.
                    dropoffDate = jObjItinerary.getString("DropOffDateTime");
                    tvDropDate.setText(CommonUtils.getCheckinDateFormatted(jObjItinerary.getString("DropOffDateTime")));
                    tvDropTime.setText(CommonUtils.getCheckinTimeFormatted(jObjItinerary.getString("DropOffDateTime")));

                    // PNR row and its label are hidden together when the value is blank, null or
                    // unknown, so no label is left without a value.
                    if (isValidJsonValue(jObjItinerary.getString("Pnr"))) {
                        tvPNRNo.setText(jObjItinerary.getString("Pnr"));
                    } else {
                        tvPNRNo.setVisibility(View.GONE);
                        tvPNR.setVisibility(View.GONE);
                    }

                    // Own try block, so a missing or malformed VehicleList only logs and leaves
                    // the car type rows as the layout set them, instead of failing the whole
                    // screen. Only the first vehicle in the list is shown.
                    try {
                        JSONArray jObjVehicle = jObjItinerary.getJSONArray("VehicleList");
                        if (jObjVehicle.length() > 0) {
                            JSONObject jObjVehicleJSONObject = jObjVehicle.getJSONObject(0);
                            if (isValidJsonValue(jObjVehicleJSONObject.getString("VendorName"))) {
                                vendorName = jObjVehicleJSONObject.getString("VendorName");
                                tvCarTypeData.setText(jObjVehicleJSONObject.getString("VendorName"));
                            } else {
                                tvCarTypeData.setVisibility(View.GONE);
                                tvCarType.setVisibility(View.GONE);
                            }
                            Logging.VERBOSE(TAG, 0, "VendorName:  " + jObjVehicleJSONObject.getString("VendorName"));
                        } else {
                            tvCarTypeData.setVisibility(View.GONE);
                            tvCarType.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Logging.VERBOSE(TAG, 0, "VendorList not got  ");
                    }


                    // Same pattern as the drop-off date. The raw value is kept for
                    // addCalendarEvent, and the formatted date and time fill their own views.
                    pickupDate = jObjItinerary.getString("PickUpDateTime");
                    tvPickDate.setText(CommonUtils.getCheckinDateFormatted(jObjItinerary.getString("PickUpDateTime")));
                    tvPickTime.setText(CommonUtils.getCheckinTimeFormatted(jObjItinerary.getString("PickUpDateTime")));
                    Logging.VERBOSE(TAG, 0, "PickUpDateTime : " + jObjItinerary.getString("PickUpDateTime"));

                    // The address joins the valid parts with two spaces, and invalid parts are
                    // skipped entirely. Example: AddressLine1 Terminal 1, AddressLine2 null, City
                    // Lyon, Country empty, ZipCode 69000 gives Terminal 1  Lyon  69000. If
                    // AddressLine1 is invalid, the text starts with the two-space separator.
                    JSONObject jObjPickupAdr = jObjItinerary.getJSONObject("PickUpLocation");
                    String address = "";
                    if (isValidJsonValue(jObjPickupAdr.getString("AddressLine1"))) {
                        address += jObjPickupAdr.getString("AddressLine1");
                    }
                    if (isValidJsonValue(jObjPickupAdr.getString("AddressLine2"))) {
                        address += "  " + jObjPickupAdr.getString("AddressLine2");
                    }
                    if (isValidJsonValue(jObjPickupAdr.getString("City"))) {
                        address += "  " + jObjPickupAdr.getString("City");
                    }
                    if (isValidJsonValue(jObjPickupAdr.getString("Country"))) {
                        address += "  " + jObjPickupAdr.getString("Country");
                    }
                    if (isValidJsonValue(jObjPickupAdr.getString("ZipCode"))) {
                        address += "  " + jObjPickupAdr.getString("ZipCode");
                    }
                    tvPickupAddressData.setText(address);
                    // These log lines read the same keys again, so they also throw if a key is
                    // missing.
                    Logging.VERBOSE(TAG, 0, "AddressLine1: " + jObjPickupAdr.getString("AddressLine1"));
                    Logging.VERBOSE(TAG, 0, "AddressLine2: " + jObjPickupAdr.getString("AddressLine2"));
                    Logging.VERBOSE(TAG, 0, "City: " + jObjPickupAdr.getString("City"));
                    Logging.VERBOSE(TAG, 0, "Country: " + jObjPickupAdr.getString("Country"));
                    Logging.VERBOSE(TAG, 0, "ZipCode: " + jObjPickupAdr.getString("ZipCode"));

                    JSONObject jObjDropAdr = jObjItinerary.getJSONObject("DropOffLocation");
                    Logging.VERBOSE(TAG, 0, "AddressLine1: " + jObjDropAdr.getString("AddressLine1"));
                    Logging.VERBOSE(TAG, 0, "AddressLine2: " + jObjDropAdr.getString("AddressLine2"));
                    Logging.VERBOSE(TAG, 0, "City: " + jObjDropAdr.getString("City"));
                    Logging.VERBOSE(TAG, 0, "Country: " + jObjDropAdr.getString("Country"));
                    Logging.VERBOSE(TAG, 0, "ZipCode: " + jObjDropAdr.getString("ZipCode"));

                    // The address buffer is reused for the drop-off location and rebuilt by the
                    // same rules as the pickup address.
                    address = "";
                    if (isValidJsonValue(jObjDropAdr.getString("AddressLine1"))) {
                        address += jObjDropAdr.getString("AddressLine1");
                    }
                    if (isValidJsonValue(jObjDropAdr.getString("AddressLine2"))) {
                        address += "  " + jObjDropAdr.getString("AddressLine2");
                    }
                    if (isValidJsonValue(jObjDropAdr.getString("City"))) {
                        address += "  " + jObjDropAdr.getString("City");
                        // carCity is set only here, from the drop-off location, and feeds the
                        // share text, the calendar title and the event location.
                        carCity = jObjDropAdr.getString("City");
                    }
                    if (isValidJsonValue(jObjDropAdr.getString("Country"))) {
                        address += "  " + jObjDropAdr.getString("Country");
                    }
                    if (isValidJsonValue(jObjDropAdr.getString("ZipCode"))) {
                        address += "  " + jObjDropAdr.getString("ZipCode");
                    }
                    tvDropAddressData.setText(address);

                    // The chain of checks keeps getJSONObject from running when AgentDetail is
                    // absent or holds the text null. Any exception inside the block, such as a
                    // missing IsPremiumAgent, hides the whole agent panel without affecting the
                    // rest of the screen.
                    try{
                        if (jObj.has("AgentDetail")
                                && jObj.getString("AgentDetail") != null
                                && !jObj.getString("AgentDetail").trim().equalsIgnoreCase("null")
                                && jObj.getJSONObject("AgentDetail") != null) {
                            JSONObject jObjAgent = jObj.getJSONObject("AgentDetail");
                            // AgentName and PhoneNumber are only trimmed before display. The
                            // address parts go through isValidJsonValue and become empty when
                            // invalid.
                            String strAgentName = jObjAgent.getString("AgentName").trim();

                            String strAgentAdd1 = "";
                            if (isValidJsonValue(jObjAgent.getString("AddressLine1").trim())) {
                                strAgentAdd1 = jObjAgent.getString("AddressLine1").trim();
                            }
                            String strAgentAdd2 = "";
                            if (isValidJsonValue(jObjAgent.getString("AddressLine2").trim())) {
                                strAgentAdd2 = jObjAgent.getString("AddressLine2").trim();
                            }

                            String strAgentCity = "";
                            if (isValidJsonValue(jObjAgent.getString("City").trim())) {
                                strAgentCity = jObjAgent.getString("City").trim();
                            }

                            String strAgentCountry = "";
                            if (isValidJsonValue(jObjAgent.getString("Country").trim())) {
                                strAgentCountry = jObjAgent.getString("Country").trim();
                            }

                            isPremiumAgent = jObjAgent.getBoolean("IsPremiumAgent");
                            if (isPremiumAgent) {
                                // Spaces in the logo address are replaced by %20 so the image URL
                                // can be requested as given.
                                String imageUrl = jObjAgent.getString("AgencyLogo").trim().replace(" ", "%20");

                                if (isValidJsonValue(imageUrl)) {
                                    // Picasso holds Target objects only weakly, so storing the
                                    // target as the view's tag keeps it alive until the bitmap
                                    // arrives.
                                    Target target = getTarget(imageUrl, ivAgentImg);
                                    ivAgentImg.setTag(target);
                                    Picasso.with(mContext).load(imageUrl).into(target);
                                }
                            }

                            String strAgentPhone = jObjAgent.getString("PhoneNumber").trim();
                            tvAgentName.setText(strAgentName);
                            // Parts are joined with one space. When both parts are empty, the view
                            // shows a single space.
                            tvAgentAdr1.setText(strAgentAdd1 + " " + strAgentAdd2);
                            tvAgentAdr2.setText(strAgentCity + " " + strAgentCountry);
                            tvAgentPhone.setText(strAgentPhone);
                            rlAgentDetails.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                        rlAgentDetails.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                    // The delete icon appears only when BookingType is the text 4 after trimming.
                    // Every other value, or a missing key, keeps it hidden.
                    if (jObjItinerary.has("BookingType") && jObjItinerary.getString("BookingType").trim().equalsIgnoreCase("4")) {
                        ivDelete.setVisibility(View.VISIBLE);
                    } else {
                        ivDelete.setVisibility(View.GONE);
                    }

                    // Focusing the delete icon, for example by key navigation, opens the same
                    // confirmation as a click.
                    ivDelete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                showDialog();
                            }
                        }
                    });

                    ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog();
                        }
                    });

                    // Share, delete and focus listeners are attached only after a successful
                    // parse, so before that these icons do nothing. The share text is built from
                    // carCity and the dates as currently displayed.
                    ivShare.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            String subject = mContext.getString(R.string.share_title, carCity);
                            String body = mContext.getString(R.string.share_car, carCity, tvPickDate.getText().toString(), tvDropDate.getText().toString());

                            Intent i = new Intent(MyTripCarDetails.this, ShareDialogActivity.class);
                            i.putExtra("body", body);
                            i.putExtra("subject", subject);
                            // The PNR text size is passed on to ShareDialogActivity.
                            i.putExtra("size", tvPnrData.getTextSize());
                            startActivity(i);
                        }
                    });

                } else {
                    showAlertDialog(R.string.error, R.string.unknow_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showAlertDialog(R.string.error, R.string.unknow_error);
            }
        }
    };
    /**
     * Shared by the detail GET and the delete POST. Timeouts get their own message, network
     * failures ask the user to check the connection and everything else gets the generic error.
     * Every branch shows a dialog whose OK closes the screen.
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
     * Handles the delete reply. The Message inside DeleteTripResult is only logged, so any reply
     * that contains that object counts as a delete. A reply without it raises JSONException and
     * shows the error dialog.
     */
    Response.Listener<JSONObject> resJsonObj = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            Logging.VERBOSE(TAG, 1, "" + response);
            try {
                JSONObject jObj = response.getJSONObject("DeleteTripResult");
                Logging.VERBOSE(TAG, 1, "" + jObj.getString("Message"));
                rlProgress.setVisibility(View.GONE);

                // Static flag for the upcoming trips list. It is set before finish so that list
                // can refresh itself when it is shown again.
                UpcomingTripsFragment.isTripDeleted = true;
                finish();

            } catch (JSONException e) {
                e.printStackTrace();
                showAlertDialog(R.string.error, R.string.unknow_error);
            } finally {
                // Runs on both paths, so the progress overlay never stays up after the reply.
                rlProgress.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Order matters. The locale is applied before setContentView so the layout inflates with the
     * chosen language's resources, and every view must be bound before the request is queued,
     * because its callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        String languageToLoad = GlobalItems.userLangauge;
        // Chinese variants carry a region and are split into language and country, so zh-HK
        // becomes Locale(zh, HK). Any other value is used as a bare language code, so fr becomes
        // Locale(fr).
        if (languageToLoad.equalsIgnoreCase("zh-CN") || languageToLoad.equalsIgnoreCase("zh-HK")) {
            String[] split = languageToLoad.split("-");
            Locale locale = new Locale(split[0], split[1]);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        setContentView(R.layout.activity_my_trip_car_details);

        // Preferences read later by the activity link button for the agent id and the selected
        // language.
        myPref = getSharedPreferences("MobileTraveller", MODE_PRIVATE);

        tvConfirmationNo = (TextView) findViewById(R.id.tvConfirmationNo);
        rlAgentDetails = (LinearLayout) findViewById(R.id.rlAgentDetails);
        btnTripBack = (Button) findViewById(R.id.btnTripBack);
        btnActivityCross = (Button) findViewById(R.id.btnActivityCross);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);

        rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);

        tvAgentAdr1 = (TextView) findViewById(R.id.tvAddress1);
        tvAgentAdr2 = (TextView) findViewById(R.id.tvAddress2);
        tvAgentName = (TextView) findViewById(R.id.tvAgentName);
        tvContact = (TextView) findViewById(R.id.tvContact);
        tvAgentPhone = (TextView) findViewById(R.id.tvAgentPhone);

        tvCarType = (TextView) findViewById(R.id.tvCarType);
        tvCarTypeData = (TextView) findViewById(R.id.tvCarTypeData);

        tvPnrData = (TextView) findViewById(R.id.tvPnrData);

        tvPickDate = (TextView) findViewById(R.id.tvPickDate);
        tvPickTime = (TextView) findViewById(R.id.tvPickTime);
        tvPickupAddress = (TextView) findViewById(R.id.tvPickupAddress);
        tvPickupAddressData = (TextView) findViewById(R.id.tvPickupAddressData);
        tvDropAddressData = (TextView) findViewById(R.id.tvDropAddressData);
        tvDropAddress = (TextView) findViewById(R.id.tvDropAddress);
        tvDecription = (TextView) findViewById(R.id.tvDecription);
        tvDecriptionData = (TextView) findViewById(R.id.tvDecriptionData);
        tvDropDateTime = (TextView) findViewById(R.id.tvDropDateTime);
        tvDropDate = (TextView) findViewById(R.id.tvDropDate);
        tvDropTime = (TextView) findViewById(R.id.tvDropTime);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivHome = (ImageView) findViewById(R.id.ivHome);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        ivAgentImg = (ImageView) findViewById(R.id.ivAgentImg);
        ivCalendar = (ImageView) findViewById(R.id.ivCalendar);

        tvPNR = (TextView) findViewById(R.id.tvPNR);
        tvPNRNo = (TextView) findViewById(R.id.tvPNRNo);

        // Starts hidden; tripListner shows it only for bookings of type 4.
        ivDelete.setVisibility(View.GONE);
        rlLine0 = (RelativeLayout) findViewById(R.id.rlLine0);
        rlLine1 = (RelativeLayout) findViewById(R.id.rlLine2);

        if (Constants.TAB_SELETCED.equals("tabPre")) {
            ivCalendar.setVisibility(View.GONE);
        }
        // mContext is set before the DB helper, the request queue and the listeners that create
        // dialogs with it.
        mContext = this;

        db = DBHelper.getHelper(mContext);

        Bundle bundle = getIntent().getExtras();
        // Without extras the screen shows a technical error toast and calls finish. finish does
        // not return, so the lines below still run.
        if (bundle != null) {
            strServerCarId = (int) bundle.getInt("serverCarId");
        } else {
            Toast.makeText(getApplicationContext(), R.string.error_technical, Toast.LENGTH_SHORT).show();
            finish();
        }

        queue = Volley.newRequestQueue(getApplicationContext());

        rlProgress.setVisibility(View.VISIBLE);

        // The GET reply goes to tripListner and failures go to errorListner. The queue belongs to
        // this activity and is stopped in onDestroy.
        Logging.VERBOSE(TAG, 1, "Car details::https://service.example/API/AmadeusTierIIIService.svc/GetCarBookingDetail?carId=" + strServerCarId);
        srTripDetails = new StringRequest(Request.Method.GET, "https://service.example/API/AmadeusTierIIIService.svc/GetCarBookingDetail"
                + "?securekey=YOUR_SECURE_KEY&carId=" + strServerCarId, tripListner, errorListner);
        queue.add(srTripDetails);

        btnTripBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens a web page for the agent stored in preferences, in the user's language.
        btnActivityCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oId = myPref.getString("KEY_USER_AGENT", "");
                String lang = myPref.getString("KEY_SELECTED_LANG", "en");

                // Maps the stored short language code to the region form the page expects, for
                // example en becomes en-US and pt becomes pt-BR. A code not listed is passed on
                // unchanged, so ja stays ja.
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

                String urlActivity = "http://wap.example/ActivityLink.aspx?agentId=" + oId + "&preferredLanguageCode=" + lang;

                StringBuilder urla = new StringBuilder("" + urlActivity);

                Logging.VERBOSE(TAG, 1, "Activity: " + urla);
                Intent i = new Intent(MyTripCarDetails.this, GenericWebViewActivity.class);
                i.putExtra("url", urla.toString());
                startActivity(i);
            }
        });

        rlBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // NEW_TASK with CLEAR_TOP brings an existing MainMenuActivity forward and removes the
        // activities above it, this one included.
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyTripCarDetails.this, MainMenuActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        // Focus on the home icon acts like a click. Here this activity is finished explicitly
        // before the menu starts.
        ivHome.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                Intent i = new Intent(MyTripCarDetails.this, MainMenuActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(i);
            }
        });

        // When the permission is missing, checkPermissionCalendar starts a request and returns
        // false, so nothing is written on that tap and the user must tap again after granting it.
        ivCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isPermission = checkPermissionCalendar();
                if (isPermission) {
                    try {
                        addCalendarEvent();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Custom typefaces are applied only when the Constants flag is on; otherwise the layout's
        // fonts stay.
        if (Constants.isFontEnable) {

            loadFont();

        }

    }


    /**
     * Both times start at 0, and 0 marks a date that is missing or fails to parse. The event is
     * created only if the title is not empty and both times parsed. The one Calendar is reused,
     * and each setTime overwrites it, so startTime is read before the drop-off date is parsed.
     * Parsing uses the device's default time zone.
     */
    private void addCalendarEvent() throws JSONException {
        Calendar calendar = Calendar.getInstance();
        long startTime = 0;
        long endTime = 0;
        String description = "";
        DateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.ENGLISH);
        String calendarTitle = carCity;

        if (pickupDate != null && !pickupDate.equals("") && !pickupDate.equalsIgnoreCase("null"))
            try {
                Date date = format.parse(pickupDate);
                calendar.setTime(date);
                startTime = calendar.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        if (dropoffDate != null && !dropoffDate.equals("") && !dropoffDate.equalsIgnoreCase("null"))
            try {
                Date date = format.parse(dropoffDate);
                calendar.setTime(date);
                endTime = calendar.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        if (!calendarTitle.equals("")
                && startTime != 0 && endTime != 0) {

            // A description is written only when both the vendor name and the confirmation number
            // are valid, giving the vendor name followed by Confirmation number: and the number.
            if (vendorName != null && !vendorName.equals("")
                    && !vendorName.equalsIgnoreCase("null")
                    && confirmationNumber != null && !confirmationNumber.equals("") && !confirmationNumber.equalsIgnoreCase("null")) {
                description = vendorName + " Confirmation number: " + confirmationNumber;
            }

            // A nonzero result is the id of an event for this booking that still exists in the
            // window, so it is opened instead of adding a duplicate. Zero leads to a new insert.
            long result = readevents(calendarTitle, startTime, endTime, description);
            if (result != 0) {
                viewEvents(result);
            } else {
                insertIntoCalender(calendarTitle, startTime, endTime, description);
            }
        }
    }

    /**
     * Inserts the event into the calendar with id 1, in the device's current time zone. The
     * permission check just before the insert returns quietly when it is not granted, and a null
     * Uri means nothing was inserted, so no local record is made.
     */
    private void insertIntoCalender(String calendarTitle, long startTime, long endTime, String description) {
        TimeZone timezone = TimeZone.getDefault();
        String id = timezone.getID();
        int calID = 1;

        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startTime);
        values.put(CalendarContract.Events.DTEND, endTime);
        values.put(CalendarContract.Events.TITLE, calendarTitle);
        values.put(CalendarContract.Events.EVENT_LOCATION, carCity);
        if (description != null && !description.equals("") && !description.equalsIgnoreCase("null"))
            values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.CALENDAR_ID, calID);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, id);
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri == null) {
            return;
        }

// get the event ID that is the last element in the Uri
        eventID = Long.parseLong(uri.getLastPathSegment());

        // Records the calendar event id against this booking with type 3. readevents later looks
        // it up by the same car id and type.
        db.createEvent(eventID, 3, strServerCarId);
        Log.d(TAG, "insertIntoCalender: " + eventID);

        Toast.makeText(mContext, R.string.event_added, Toast.LENGTH_LONG).show();

    }

    /**
     * Opens the given event in the device's calendar viewer through an ACTION_VIEW intent on its
     * provider Uri.
     */
    private void viewEvents(long result) {
        long eventID = result;
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        startActivity(intent);
    }

    /**
     * Looks up the stored event id for this booking, with the same type 3 used when inserting, and
     * returns it only if the provider still has an instance of that event in the booking's time
     * window. Otherwise it returns 0.
     */
    private long readevents(String calendarTitle, long startTime, long endTime, String description) {
        long eventId = db.readEvent(strServerCarId, 3);
        int found = readEventsFromCalender(eventId, startTime, endTime, description);
        if (found == 1) {
            return eventId;
        } else {
            return 0;
        }
    }

    /**
     * The Instances URI needs the begin and end millis appended to its path, and it returns
     * occurrences overlapping that window. An event that was deleted, or moved entirely outside
     * the window, is therefore not found, and the caller inserts a new one.
     */
    private int readEventsFromCalender(long eventId, long startTime, long endTime, String description) {
        String eventID = String.valueOf(eventId);
        ContentResolver cr = mContext.getContentResolver();
        String selection = "event_id = ?";
        String[] selectionArgs = new String[]{eventID};

        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startTime);
        ContentUris.appendId(builder, endTime);

// Submit the query
        Cursor cursor = cr.query(builder.build(),
                INSTANCE_PROJECTION,
                selection,
                selectionArgs,
                null);
        // The cursor is closed in finally on both return paths.
        try {
            if (cursor.getCount() > 0) {
                return 1;
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Below API 23 permissions are granted at install, so the method returns true at once. On
     * newer versions a missing permission starts a request, after a rationale dialog if the user
     * has refused before, and the method returns false either way, since the grant arrives later.
     */
    private boolean checkPermissionCalendar() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                        Manifest.permission.WRITE_CALENDAR)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("Calendar permission is necessary to write event!!!");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_CALENDAR}, MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_CALENDAR}, MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Loads both typefaces from assets on each call. Labels get the bold face and values the
     * regular one.
     */
    private void loadFont() {
        tf = Typeface.createFromAsset(getAssets(), "amadeus_regular.otf");
        tfBold = Typeface.createFromAsset(mContext.getAssets(), "amadeus_bold.otf");

        tvAgentAdr1.setTypeface(tf);
        tvAgentAdr2.setTypeface(tf);
        tvAgentName.setTypeface(tfBold);
        tvContact.setTypeface(tf);
        tvAgentPhone.setTypeface(tf);

        tvPnrData.setTypeface(tfBold);
        tvConfirmationNo.setTypeface(tfBold);
        tvCarType.setTypeface(tfBold);
        tvCarTypeData.setTypeface(tf);

        tvPnrData.setTypeface(tfBold);
        tvPickDate.setTypeface(tf);
        tvPickTime.setTypeface(tf);
        tvPickupAddress.setTypeface(tfBold);
        tvPickupAddressData.setTypeface(tf);

        tvDropAddressData.setTypeface(tf);
        tvDropAddress.setTypeface(tfBold);
        tvDecription.setTypeface(tfBold);
        tvDecriptionData.setTypeface(tf);
        tvDropDateTime.setTypeface(tfBold);
        tvDropDate.setTypeface(tf);
        tvDropTime.setTypeface(tf);

        tvPNR.setTypeface(tfBold);
        tvPNRNo.setTypeface(tf);

        btnTripBack.setTypeface(tf);
        btnActivityCross.setTypeface(tf);
    }

    /**
     * Wraps the downloaded bitmap in a drawable and sets it on the given view. A failed load
     * leaves the view's current image unchanged.
     */
    private Target getTarget(final String url, final ImageView imageView) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                if (bitmap != null) {
                    Drawable dr = new BitmapDrawable(bitmap);
                    imageView.setImageDrawable(dr);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.d(TAG, "onPrepareLoad: ");
            }
        };
        return target;
    }

    /**
     * Confirmation before deleting. Only the positive button sends the delete request, and the
     * negative button just closes the dialog.
     */
    private void showDialog() {
        new android.app.AlertDialog.Builder(mContext)
                .setTitle(R.string.delete)
                .setMessage(R.string.trip_delete_confirmation)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTicket();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Sends a JSON POST body with the secure key, product type 3 and this booking's id. The
     * overlay shows until resJsonObj or errorListner hides it.
     */
    private void deleteTicket() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("securekey", "YOUR_SECURE_KEY");
        params.put("productTypeId", "3");
        params.put("productId", "" + strServerCarId);
        rlProgress.setVisibility(View.VISIBLE);
        JsonObjectRequest jreq = new JsonObjectRequest(Request.Method.POST, "http://service.example/API/AmadeusTierIIIService.svc/DeleteTrip", new JSONObject(params), resJsonObj, errorListner);
        queue.add(jreq);
    }

    /**
     * Rejects null, blank text and the words null and unknown, ignoring case and surrounding
     * spaces. Example: " Unknown " gives false, while " Lyon " gives true, but callers then use
     * their own untrimmed value.
     */
    private boolean isValidJsonValue(String adr) {
        String s;

        if (adr == null) {
            return false;
        }

        s = adr.trim();
        return (!s.equals("") && !s.equalsIgnoreCase("null") && !s.equalsIgnoreCase("unknown"));
    }

    /**
     * Stopping the queue ends its dispatch threads, so requests still waiting in it are not sent
     * after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Shared error dialog. Its OK button finishes the activity, so an error on either request
     * leaves this screen. Dismissing the dialog any other way keeps the screen open.
     */
    private void showAlertDialog(int title, int msg) {
        new android.app.AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
