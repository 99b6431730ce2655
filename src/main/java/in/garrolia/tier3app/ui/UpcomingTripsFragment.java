/*
 * Fetches the user's trips from a Volley GET request and shows them in an expandable list, one
 * group per trip. onCreate applies the user's language as the default locale. onCreateView binds
 * the views and calls showData, which builds the request URL from the stored mobile user id and
 * the current UTC date and queues it. The success listener turns the JSON into TripPackage objects
 * holding flight, hotel and car entries, stores them as upcoming trips in the shared
 * MyTripArrayList and gives them to a new MyTripAdapter; the error listener maps Volley error
 * types to alert messages. The static isTripDeleted flag and the global Constants.TAB_SELETCED
 * value are state shared with other code: the first triggers a reload in onResume, the second adds
 * the previous-trips flag to the request.
 */
package in.garrolia.tier3app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.data.MyTripAdapter;
import in.garrolia.tier3app.db.DataSource;
import in.garrolia.tier3app.mytrip.CarDetails;
import in.garrolia.tier3app.mytrip.CarTrip;
import in.garrolia.tier3app.mytrip.FlightDetails;
import in.garrolia.tier3app.mytrip.FlightTrip;
import in.garrolia.tier3app.mytrip.HotelDetails;
import in.garrolia.tier3app.mytrip.HotelTrip;
import in.garrolia.tier3app.mytrip.MyTripArrayList;
import in.garrolia.tier3app.mytrip.TripPackage;
import in.garrolia.tier3app.util.CommonUtils;
import in.garrolia.tier3app.util.Logging;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingTripsFragment extends Fragment {
    private static final String TAG = "TripsLog";
    /**
     * Sent as the securekey query parameter in showData and replaced by asterisks before the URL
     * is logged.
     */
    private static final String SECURE_KEY = "YOUR_SECURE_KEY";

    ExpandableListView recList;
    TextView tvNoData;
    /**
     * Group index of the trip last expanded, -1 before any expansion; the expand listener uses it
     * to keep at most one group open.
     */
    int lastExpandedPosition = -1;
    /**
     * Static, so one value is shared by every instance; when it is true at onResume it is cleared
     * and the trips are fetched again.
     */
    static boolean isTripDeleted = false;
    RelativeLayout rlProgress;
    DataSource dataSource;
    SharedPreferences myPref;
    RequestQueue queue;
    MyTripArrayList myTrip;
    StringRequest srMyTrips;
    MyTripAdapter tripAdaptor;
    Typeface tf;
    RelativeLayout llFragmentMyTrip;


    /**
     * Volley calls this on the main thread with the raw body, which must be an object with
     * "Message" and a "Trips" array. A JSONException anywhere in the parse is caught at the
     * bottom, so none of the trips from that response are shown and the previous adapter stays in
     * place.
     */
    Response.Listener<String> listnerMyTripSync = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            Logging.VERBOSE(TAG, 2, response);


            // Hidden before parsing so the spinner also goes away when the JSON turns out to be
            // malformed.
            rlProgress.setVisibility(View.GONE);

            try {
                JSONObject jObj = new JSONObject(response);
                Logging.VERBOSE(TAG, 2, " msg:: " + jObj.getString("Message"));
                JSONArray jArrayTrips = jObj.getJSONArray("Trips");
                Logging.VERBOSE(TAG, 2, "trip size:: " + jArrayTrips.length());
                // An empty Trips array shows the no-data text and hides the list without replacing
                // the adapter.
                if (jArrayTrips.length() < 1) {
                    tvNoData.setVisibility(View.VISIBLE);
                    recList.setVisibility(View.GONE);
                } else {

                    tvNoData.setVisibility(View.GONE);
                    recList.setVisibility(View.VISIBLE);
                    //UPCOMINg trips
                    myTrip = MyTripArrayList.getInstance();
                    // Collects the parsed trips in server order; each response builds a fresh list
                    // rather than adding to the old one.
                    ArrayList<TripPackage> alPackages = new ArrayList<>();
                    for (int i = 0; i < jArrayTrips.length(); i++) {
                        TripPackage tp = new TripPackage();
                        JSONObject e = jArrayTrips.getJSONObject(i);
                        // Each date sits in its own try block so a failed read only prints a stack
                        // trace and the rest of the trip is still built.
                        try {
                            tp.setStartDate(e.getString("TripSatrtDate"));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            tp.setEndDate(e.getString("TripEndDate"));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        tp.setToLoc(e.getString("To"));
                        // With org.json a JSON null comes back from getString as the text "null",
                        // so both that and an empty value are stored as an empty From location.
                        if (e.getString("From").equalsIgnoreCase("") || e.getString("From").equalsIgnoreCase("null")) {
                            tp.setFromLoc("");

                        } else {
                            tp.setFromLoc(e.getString("From"));

                        }

                        tp.setTripId(e.getInt("TripId"));

                        Logging.VERBOSE(TAG, 1, "FROM : " + e.getString("From"));
                        Logging.VERBOSE(TAG, 1, "To: " + e.getString("To"));
                        Logging.VERBOSE(TAG, 1, "TripEndDate: " + e.getString("TripEndDate"));
                        Logging.VERBOSE(TAG, 1, "TripSatrtDate: " + e.getString("TripSatrtDate"));
                        // Only the first element of Segments is read; an empty Segments array
                        // makes getJSONObject(0) throw and aborts the parse of the whole response.
                        JSONArray jArraySegments = e.getJSONArray("Segments");

                        JSONObject j = jArraySegments.getJSONObject(0);
                        JSONArray jArrData = j.getJSONArray("Data");

                        for (int s = 0; s < jArrData.length(); s++) {
                            JSONObject jObjData = jArrData.getJSONObject(s);
                            Logging.VERBOSE(TAG, 0, " " + jObjData.getString("__type"));
                            // The entry kind is chosen by a substring test on the trimmed,
                            // lowercased "__type" value, checked in the order flight, hotel, car;
                            // an entry matching none of them is skipped. Each flight entry becomes
                            // its own FlightTrip holding one FlightDetails.
                            if (jObjData.getString("__type").toString().trim().toLowerCase().contains("flight")) {

                                FlightTrip ft = new FlightTrip();
                                FlightDetails fd = new FlightDetails();
                                fd.setmFlightName(jObjData.getString("AirLineName"));
                                fd.setmArrivalCityCode(jObjData.getString("Destination"));
                                fd.setmServerFlightId(jObjData.getLong("FlightId"));
                                fd.setmDepartureCityCode(jObjData.getString("Origin"));
                                fd.setmPnr(jObjData.getString("PNR"));
                                fd.setmDepartureTime(jObjData.getString("TravelDate"));
                                // The segment id is read from the key "SectortId" exactly as
                                // spelled.
                                fd.setmSegmentId(jObjData.getLong("SectortId"));


                                //Adding Flight Details to Flight Trip object
                                ft.addFlight(fd);

                                //Adding Flight Trip Details to TripPackage
                                tp.addTrips(ft);
                            } else if (jObjData.getString("__type").toString().trim().toLowerCase().contains("hotel")) {

                                //Adding Hotel Trips to tripPackage
                                HotelTrip ht = new HotelTrip();
                                HotelDetails hd = new HotelDetails();
                                hd.setHtlCheckIn(jObjData.getString("CheckInDate"));
                                hd.setHtlCheckOut(jObjData.getString("CheckOutDate"));
                                hd.setHtlCity(jObjData.getString("City"));
                                hd.setHtlName(jObjData.getString("HotelName"));
                                hd.setHtlId(jObjData.getInt("HotelId"));
                                ht.setHotelDetails(hd);


                                // The confirmation number is set only when the key exists and its
                                // text is not "null", so a JSON null leaves it unset.
                                if (jObjData.has("ConfirmationNo") && !jObjData.getString("ConfirmationNo").equalsIgnoreCase("null")) {
                                    ht.setConfirmationNo(jObjData.getString("ConfirmationNo"));
                                }
                                tp.addTrips(ht);
                            } else if (jObjData.getString("__type").toString().trim().toLowerCase().contains("car")) {

                                //Car object
                                CarTrip ct = new CarTrip();
                                CarDetails cd = new CarDetails();

                                cd.setCarId(jObjData.getInt("CarId"));
                                // Same presence and "null" test as for hotels; car confirmation
                                // numbers and dates are trimmed before they are stored.
                                if (jObjData.has("ConfirmationNo") && !jObjData.getString("ConfirmationNo").equalsIgnoreCase("null")) {
                                    ct.setConfirmationNo(jObjData.getString("ConfirmationNo").trim());

                                }
                                if (jObjData.has("PickUpDateTime") && !jObjData.getString("PickUpDateTime").equalsIgnoreCase("null")) {
                                    cd.setPickDate(jObjData.getString("PickUpDateTime").trim());

                                }
                                if (jObjData.has("DropOffDateTime") && !jObjData.getString("DropOffDateTime").equalsIgnoreCase("null")) {
                                    cd.setDropDate(jObjData.getString("DropOffDateTime").trim());

                                }


                                // optJSONObject returns null when the value is not an object, such
                                // as a JSON null, so the address is read only when a real object
                                // is present; inside it all five keys are required and a missing
                                // one throws.
                                if (jObjData.has("PickUpLocationAddress") && jObjData.optJSONObject("PickUpLocationAddress") != null) {
                                    JSONObject jDropObj = jObjData.getJSONObject("PickUpLocationAddress");
                                    cd.setPickAddressLine1(jDropObj.getString("AddressLine1").trim());
                                    cd.setPickAddressLine2(jDropObj.getString("AddressLine2").trim());
                                    cd.setPickAddressCity(jDropObj.getString("City").trim());
                                    cd.setPickAddressCountry(jDropObj.getString("Country").trim());

                                    cd.setPickAddressZip(jDropObj.getString("ZipCode").trim());
                                }

                                // Unlike the pick-up address, the drop-off fields are stored
                                // untrimmed.
                                if (jObjData.has("DropOffLocationAddress") && jObjData.optJSONObject("DropOffLocationAddress") != null) {
                                    JSONObject jDropObj = jObjData.getJSONObject("DropOffLocationAddress");
                                    cd.setDropAddressLine1(jDropObj.getString("AddressLine1"));
                                    cd.setDropAddressLine2(jDropObj.getString("AddressLine2"));
                                    cd.setDropAddressCity(jDropObj.getString("City"));
                                    cd.setDropAddressCountry(jDropObj.getString("Country"));
                                    cd.setDropAddressZip(jDropObj.getString("ZipCode"));
                                }
                                ct.setCarDetails(cd);
                                tp.addTrips(ct);
                            }
                        } // for loop ends
                        // Added once every entry of the trip's Data array has been processed, so
                        // its flights, hotels and cars keep their server order.
                        alPackages.add(tp);
                    } // for Loop Ends
					/*upcoming trips*/
                    myTrip.setUpcomingTrips(alPackages);
                    // The adapter is built from the list just stored in the singleton and replaces
                    // any earlier one on each successful load.
                    tripAdaptor = new MyTripAdapter(getActivity(), myTrip.getUpcomingTrips(), recList);
                    recList.setAdapter(tripAdaptor);

                } //else ends here
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    };
    /**
     * Hides the spinner and picks the message by error subclass. In Volley NoConnectionError
     * extends NetworkError, so a missing connection takes the NetworkError branch; both show the
     * same text. Other error types, such as a ParseError, show no dialog.
     */
    Response.ErrorListener errorListner = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            rlProgress.setVisibility(View.GONE);
            if (error instanceof TimeoutError) {
                Logging.ERROR(TAG, 1, "Timeout error");
                showAlertDialog(R.string.error, R.string.error_timeout_network, true);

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
     * Example: "zh-HK" is split into language "zh" and country "HK"; any other value, such as
     * "fr", becomes a language-only locale. The comparison ignores case, userLangauge must be
     * non-null, and getActivity must be non-null here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set on the activity's base context resources, so it affects strings loaded
        // by the activity as well as by this fragment.
        String languageToLoad = GlobalItems.userLangauge;

        if (languageToLoad.equalsIgnoreCase("zh-CN") || languageToLoad.equalsIgnoreCase("zh-HK")) {
            String x[] = languageToLoad.split("-");
            Locale locale = new Locale(x[0], x[1]); // for simlified and traditional chinese
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;

            getActivity().getBaseContext().getResources().updateConfiguration(configuration,
                    getActivity().getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale(languageToLoad); //for all other languages.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getActivity().getBaseContext().getResources().updateConfiguration(config,
                    getActivity().getBaseContext().getResources().getDisplayMetrics());
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Logging.VERBOSE(TAG, 2, "fragment is created.....");


        // Inflated with attachToRoot false, so the view is returned unattached for the fragment
        // manager to attach.
        View v = inflater.inflate(R.layout.fragment_mytrip, container, false);
        tvNoData = (TextView) v.findViewById(R.id.tvNoTrips);
        recList = (ExpandableListView) v.findViewById(R.id.tripList);
        rlProgress = (RelativeLayout) v.findViewById(R.id.rlProgress);
        llFragmentMyTrip = (RelativeLayout) v.findViewById(R.id.llFragmentMyTrip);
        // Group and child indicators and dividers are removed, leaving row visuals to the
        // adapter's views.
        recList.setGroupIndicator(null);
        recList.setChildDivider(null);
        recList.setChildIndicator(null);
        recList.setDividerHeight(0);


        // The "MobileTraveller" preferences hold KEY_MOBILE_USER_ID, which showData reads for
        // every request.
        myPref = getActivity().getSharedPreferences("MobileTraveller", Context.MODE_PRIVATE);
        dataSource = new DataSource(getActivity());
        if (Constants.isFontEnable) {
            loadFont();
        }
        // onResume runs after onCreateView, so clearing the flag before the first load stops a
        // second, duplicate request at resume.
        isTripDeleted = false;
        showData();


        // The cast requires the root's layout params to be FrameLayout params, or a
        // ClassCastException is thrown; the top margin shifts the content down by
        // Constants.TAB_HEIGHT.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) llFragmentMyTrip.getLayoutParams();
        if (param != null) {
            param.setMargins(0, Constants.TAB_HEIGHT, 0, 0); //substitute parameters for left, top, right, bottom
            llFragmentMyTrip.setLayoutParams(param);
        }
        recList.setDivider(null);

        return v;
    }

    /**
     * The typeface is created from assets on each view creation and applied only to the no-data
     * text.
     */
    private void loadFont() {
        tf = Typeface.createFromAsset(getActivity().getAssets(),
                "amadeus_regular.otf");
        tvNoData.setTypeface(tf);


    }

    /**
     * Stopping the queue halts its dispatch threads; clearing the field makes the next showData
     * call create a new queue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.stop();
            queue = null;
        }
    }

    // called up when activity is detached from fragment.. when move out..
    @Override
    public void onDetach() {
        super.onDetach();

        // Writes "tabUp" to the global tab value that showData compares against "tabPre".
        try {  /* it specifies at time of ui destruction, which tab is selected.. so that we can retrieve it at its origin */
            Constants.TAB_SELETCED = "tabUp";


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Read through the class name because the flag is static; it is cleared before reloading
        // so one deletion causes a single fetch.
        if (UpcomingTripsFragment.isTripDeleted) {
            UpcomingTripsFragment.isTripDeleted = false;
            showData();
        }
        if (recList != null) {
            if (recList.getAdapter() != null) {
                int c = recList.getAdapter().getCount();

                for (int i = 0; i < c; i++) {
                }


            }

        }// if loop for recList
    }


    /**
     * Example: with user id 42 stored the URL ends in "mobileUserId=42&date=" plus the current UTC
     * date; with no id stored, -1 is sent. When the global tab value is "tabPre",
     * "&ispreviousTrip=true" is appended. The results always arrive through listnerMyTripSync or
     * errorListner.
     */
    private void showData() {
        String url;
        int mId = myPref.getInt("KEY_MOBILE_USER_ID", -1);
        url = "https://api.tripservice.example/API/TripService.svc/GetTrips?securekey=" + SECURE_KEY + "&mobileUserId=" + mId + "&date=" + CommonUtils.getCurrentUTCDate();

        if (Constants.TAB_SELETCED.equals("tabPre")) {
            url += ("&ispreviousTrip=true");
        }
        // The request queue is created on the first load and reused after that.
        if (queue == null) {
            // getContext() must be non-null here, so the fragment has to be attached when this
            // runs.
            queue = Volley.newRequestQueue(getContext());
        }
        // keep the secure key out of the log
        Logging.VERBOSE(TAG, 2, "URL::: " + url.replace(SECURE_KEY, "***"));
        // Shown before the request is queued; only the two listeners hide it again.
        rlProgress.setVisibility(View.VISIBLE);
        srMyTrips = new StringRequest(Request.Method.GET, url, listnerMyTripSync,
                errorListner);
        queue.add(srMyTrips);
        srMyTrips.setShouldCache(true);

        recList.setDivider(null);

        // Example: with group 1 open, expanding group 3 collapses 1 and records 3. Collapsing a
        // group by hand does not reset lastExpandedPosition, so re-expanding that same group
        // collapses nothing.
        recList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    recList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });


        // Returning false leaves the click to the list's default handling, which expands or
        // collapses the group.
        recList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                return false;

            }
        });
    }


    /**
     * The dialog is built only while attached; a response that arrives after detach finds
     * getActivity null and shows nothing. The OK button's handler does nothing, and the button
     * dismisses the dialog by default.
     */
    private void showAlertDialog(int title, int msg, final boolean isFinish) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                }
                            }).show();
        }
    }

    /**
     * Trims first and then rejects an empty value or "null" or "unknown" in any case. Example: "
     * NULL " gives false, "Pune" gives true, and a null argument gives false.
     */
    private boolean isValidJsonValue(String adr) {
        if (adr == null)
            return false;
        String s = adr.trim();
        if (s.equals("") || s.equalsIgnoreCase("null")
                || s.equalsIgnoreCase("unknown"))
            return false;
        else
            return true;
    }


}
