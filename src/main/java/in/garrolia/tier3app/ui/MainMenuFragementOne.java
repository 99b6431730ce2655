/*
 * Builds the home menu: a grid of tiles that lead to flights, hotels, taxis, trips, parking,
 * activities, contact and settings. When the view is created, the fragment applies the stored UI
 * language, binds views, and reads the agent ids from the "MobileTraveller" preferences. It then
 * posts runnables that size the tiles once layout has run, and attaches a click listener to each
 * tile. Most tiles first check connectivity; flight, hotel, taxi, contact and settings also fetch
 * the agent's details through a shared Volley queue. An inactive agent clears the stored agent ids
 * and returns the user to agent selection; otherwise the tile opens its screen, often a web view
 * built from a URL with the agent id and language.
 */
package in.garrolia.tier3app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.util.Logging;
import in.garrolia.tier3app.views.MarqueeTextView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the tiled main menu. Its context comes from onAttach, and its queue and views come
 * from onCreateView. The queue is stopped in onDestroyView.
 */
public class MainMenuFragementOne extends Fragment {
    /**
     * Root view inflated in onCreateView; init looks up every child view through it, so init must
     * run after inflation.
     */
    View v;
    LinearLayout llMyTrips, llActivity, llFlight, llHotel, llTaxi, gridLayout;
    LinearLayout llSettings;
    int h = 0;
    /**
     * Width of gridLayout, measured in the posted layout runnable; it stays 0 until layout has
     * run, and changeHeight uses it to spread the margins.
     */
    int totalWidth = 0;

    /**
     * Side length of a square tile. Two posted runnables write it: one takes llFlight's height
     * minus 20, the other takes ivFlight's height minus 2.
     */
    int mMenuImageHeight = 0;
    ImageView ivFlight, ivMyTrips, ivTaxi, ivHotel, ivSettings, ivContact, ivParking, ivFAQ;
    LinearLayout llContact, llParking;
    TextView tvFlight, tvMyTrips, tvTaxi, tvHotel, tvSettings, tvContact, tvAbout, tvFAQ;
    MarqueeTextView atvFlight, atvTrips, atvTaxi, atvHotel, atvSettings, atvContact, atvAbout, atvFaq;
    Typeface tf;
    /**
     * Volley queue created in each onCreateView and stopped in onDestroyView. Every agent-detail
     * request from the tiles goes through it.
     */
    RequestQueue queue;
    private static final String TAG = "MainMenuTag";
    Context mContext;
    /**
     * Progress overlay owned by the host activity, not by this fragment's layout. It is shown
     * while an agent-detail request is pending.
     */
    RelativeLayout rlProgress;
    NetworkImageView imgAvatar;
    /**
     * Filled from the launching intent's extras. Bundle.getBoolean yields false for a missing key,
     * so extras without these keys count as false.
     */
    Boolean parkingNotAllowed;
    Boolean activityNotAllowed;
    /**
     * Agent office id and agent id, read from preferences when the view is created. The office id
     * tags the taxi and hotel URLs. The agent id is appended to each agent-detail request URL.
     */
    String oId, aid;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Preferences that hold the agent ids, the selected language and the per-feature allowed
     * flags. edit is the one editor used for all writes, in isAgentActive and the flight and hotel
     * responses.
     */
    SharedPreferences myPref;
    SharedPreferences.Editor edit;

    /**
     * Creates the fragment with no arguments; everything it needs is read from preferences and the
     * host intent at view creation.
     */
    public static MainMenuFragementOne newInstance() {
        MainMenuFragementOne fragment = new MainMenuFragementOne();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Applies GlobalItems.userLangauge to the app resources before inflating, so the layout's
        // strings load in that language.
        String languageToLoad = GlobalItems.userLangauge;
        // Only the two Chinese codes carry a region. For example "zh-HK" is split at the hyphen
        // into language "zh" and country "HK"; any other value, such as "fr", becomes the whole
        // language code of a region-less Locale.
        if (languageToLoad.equalsIgnoreCase("zh-CN") || languageToLoad.equalsIgnoreCase("zh-HK")) {
            String[] parts = languageToLoad.split("-");
            Locale locale = new Locale(parts[0], parts[1]);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            mContext.getResources().updateConfiguration(configuration, mContext.getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
        }
        // The root view is inflated only after the configuration update, so that localized
        // resources are picked up.
        v = inflater.inflate(R.layout.fragment_main_menu_one, container, false);
        myPref = mContext.getSharedPreferences("MobileTraveller", Context.MODE_PRIVATE);
        edit = myPref.edit();
        // Binds all tiles, labels and the typeface. Later steps dereference these fields, so init
        // must precede the listener setup.
        init();
        queue = Volley.newRequestQueue(mContext);

        oId = myPref.getString("KEY_AGENT_OID", "");
        aid = myPref.getString("KEY_USER_AGENT", "");
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "HomeScreen");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        // Reads the two flags from the host activity's intent. An error dialog appears when
        // parkingNotAllowed is false, or when it is true and activityNotAllowed is false; only
        // when both are true is no dialog shown.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            parkingNotAllowed = extras.getBoolean("parkingNotAllowed");
            activityNotAllowed = extras.getBoolean("activityNotAllowed");
            if (!parkingNotAllowed) {
                showAlertDialog(R.string.error, R.string.service_not_available);
            } else {
                if (!activityNotAllowed) {
                    showAlertDialog(R.string.error, R.string.service_not_available);
                }
            }
        }
        // If a login is still marked in progress, the host activity is finished. The rest of
        // onCreateView still runs, so the listeners are attached anyway.
        if (Constants.isLoginProgress) {
            getActivity().finish();
        }
        // Runs after llFlight has been laid out, when real sizes exist. Example: if llFlight is
        // 320 px tall, each tile becomes 300 px square; that value is also stored in
        // GlobalItems.mainMenuHeight.
        llFlight.post(new Runnable() {
            @Override
            public void run() {
                totalWidth = gridLayout.getWidth();
                mMenuImageHeight = llFlight.getHeight() - 20;
                GlobalItems.mainMenuHeight = mMenuImageHeight;
                refreshLayout(mMenuImageHeight);
            }
        });
        // Settings opens only after the server confirms the agent is still active. The overlay
        // stays visible until the response or error listener hides it.
        llSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netConnected()) {
                    rlProgress.setVisibility(View.VISIBLE);
                    // Agent-detail lookup shared by the settings, contact, flight, taxi and hotel
                    // tiles; only the agent id from the field varies.
                    String urlAgentDetail = "https://api.travelapp.example/API/AmadeusTierIIIService.svc/GetAgentDetail?securekey=YOUR_SECURE_KEY&agentId="
                            + aid;
                    StringRequest srAgents = new StringRequest(Request.Method.GET, urlAgentDetail,
                            new Response.Listener<String>() {


                                @Override
                                public void onResponse(String response) {
                                    try {
                                        rlProgress.setVisibility(View.INVISIBLE);
                                        JSONObject json = new JSONObject(response);
                                        // An inactive agent leads to the else branch;
                                        // isAgentActive has already cleared the stored agent ids
                                        // by then.
                                        if (isAgentActive(json)) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Settings");
                                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Settings");
                                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Visit");
                                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
                                            Intent i = new Intent(mContext, SettingsActivity.class);
                                            startActivity(i);
                                        } else {
                                            // Returns early if the fragment has been detached by
                                            // the time the response arrives, since there is no
                                            // activity to finish.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            getActivity().finish();
                                            Intent i = new Intent(mContext, CountryAgentActivity.class);
                                            // The new-task and clear-task flags drop the existing
                                            // back stack, so the user cannot return to this menu
                                            // for the cleared agent.
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            i.putExtra("IsAgentActive", false);
                                            startActivity(i);
                                        }
                                    } catch (JSONException e) {
                                        // A response that is not valid JSON shows the generic
                                        // error dialog. The contact, taxi and hotel handlers have
                                        // empty catch blocks, and the flight handler only reads
                                        // the exception message, so for them bad JSON shows
                                        // nothing and leaves the overlay hidden.
                                        showAlertDialog(R.string.error, R.string.unknown_error);
                                    }
                                }
                            }, errorListner);
                    queue.add(srAgents);
                } else {
                    Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Contact follows the same agent check as settings, but passes the raw response string to
        // the contact screen as the "data" extra.
        llContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netConnected()) {
                    rlProgress.setVisibility(View.VISIBLE);
                    String urlAgentDetail = "https://api.travelapp.example/API/AmadeusTierIIIService.svc/GetAgentDetail?securekey=YOUR_SECURE_KEY&agentId="
                            + aid;
                    StringRequest srAgents = new StringRequest(Request.Method.GET, urlAgentDetail,
                            new Response.Listener<String>() {


                                @Override
                                public void onResponse(String response) {
                                    try {
                                        rlProgress.setVisibility(View.INVISIBLE);
                                        JSONObject json = new JSONObject(response);
                                        if (isAgentActive(json)) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ContactUs");
                                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ContactUs");
                                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Visit");
                                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
                                            Intent i = new Intent(mContext, ContactUsActivity.class);
                                            i.putExtra("data", response);
                                            startActivity(i);
                                        } else {
                                            getActivity().finish();
                                            Intent i = new Intent(mContext, CountryAgentActivity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            i.putExtra("IsAgentActive", false);
                                            startActivity(i);
                                        }
                                    } catch (JSONException e) {

                                    }
                                }
                            }, errorListner);
                    queue.add(srAgents);
                } else {
                    Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Parking skips the agent-detail request: it builds the web-view URL straight from
        // preferences once a network is connected.
        llParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netConnected()) {
                    // Maps the stored short language code to the region form used in the URL. For
                    // example "fr" becomes "fr-FR". The zh cases return the same code in a fixed
                    // case, so "zh-cn" becomes "zh-CN". Any unlisted value such as "ja" passes
                    // through unchanged.
                    String lang = myPref.getString("KEY_SELECTED_LANG", "en");
                    if (lang.equalsIgnoreCase("en")) {
                        lang = "en-US";
                    } else if (lang.equalsIgnoreCase("fr")) {
                        lang = "fr-FR";
                    } else if (lang.equalsIgnoreCase("nl")) {
                        lang = "nl-NL";
                    } else if (lang.equalsIgnoreCase("it")) {
                        lang = "it-it";
                    } else if (lang.equalsIgnoreCase("pt")) {
                        lang = "pt-BR";
                    } else if (lang.equalsIgnoreCase("es")) {
                        lang = "es-US";
                    } else if (lang.equalsIgnoreCase("de")) {
                        lang = "de-DE";
                    } else if (lang.equalsIgnoreCase("zh-CN")) {
                        lang = "zh-CN";
                    } else if (lang.equalsIgnoreCase("zh-HK")) {
                        lang = "zh-HK";
                    }
                    int mId = myPref.getInt("KEY_MOBILE_USER_ID", -1);
                    // Reads the agent id from preferences again rather than using the aid field,
                    // so the URL reflects the stored value at click time.
                    String aid = myPref.getString("KEY_USER_AGENT", "");
                    Boolean isParking = myPref.getBoolean("KEY_IS_PARKING_ALLOWED", true);

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ParkingScreen");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ParkingScreen");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Visit");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

                    String url = "http://web.travelapp.example/CarParking.aspx?agentId=" + aid + "&preferredLanguageCode=" + lang;
                    Intent i1 = new Intent(mContext, GenericWebViewActivity.class);
                    Logging.VERBOSE(TAG, 2, url);
                    i1.putExtra("url", url);
                    startActivity(i1);
                } else {
                    Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Activities work like parking: no agent check, just a localized web-view URL with the
        // agent id.
        llActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (netConnected()) {
                    String lang = myPref.getString("KEY_SELECTED_LANG", "en");
                    if (lang.equalsIgnoreCase("en")) {
                        lang = "en-US";
                    } else if (lang.equalsIgnoreCase("fr")) {
                        lang = "fr-FR";
                    } else if (lang.equalsIgnoreCase("nl")) {
                        lang = "nl-NL";
                    } else if (lang.equalsIgnoreCase("it")) {
                        lang = "it-it";
                    } else if (lang.equalsIgnoreCase("pt")) {
                        lang = "pt-BR";
                    } else if (lang.equalsIgnoreCase("es")) {
                        lang = "es-US";
                    } else if (lang.equalsIgnoreCase("de")) {
                        lang = "de-DE";
                    } else if (lang.equalsIgnoreCase("zh-CN")) {
                        lang = "zh-CN";
                    } else if (lang.equalsIgnoreCase("zh-HK")) {
                        lang = "zh-HK";
                    }
                    String aid = myPref.getString("KEY_USER_AGENT", "");

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ActivityScreen");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ActivityScreen");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Visit");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);


                    String url = "http://web.travelapp.example/ActivityLink.aspx?agentId=" + aid + "&preferredLanguageCode=" + lang;
                    Intent i = new Intent(mContext, GenericWebViewActivity.class);
                    Logging.VERBOSE(TAG, 2, url);
                    i.putExtra("url", url);
                    startActivity(i);
                } else {
                    Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The flight tile first clears the WebView cookie store, then checks that the agent is
        // active before flightAllowedCheck decides whether to open the search.
        llFlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netConnected()) {
                    try {
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeSessionCookie();
                        // API 21 added the asynchronous removeAllCookies; older releases use the
                        // older synchronous removeAllCookie. Any exception from the cookie manager
                        // is caught and ignored.
                        if (Build.VERSION.SDK_INT >= 21) {
                            cookieManager.removeAllCookies(null);
                        } else {
                            cookieManager.removeAllCookie();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }

                    rlProgress.setVisibility(View.VISIBLE);
                    String urlAgentDetail = "https://api.travelapp.example/API/AmadeusTierIIIService.svc/GetAgentDetail?securekey=YOUR_SECURE_KEY&agentId="
                            + aid;
                    StringRequest srAgents = new StringRequest(Request.Method.GET, urlAgentDetail,
                            new Response.Listener<String>() {


                                @Override
                                public void onResponse(String response) {
                                    try {
                                        rlProgress.setVisibility(View.INVISIBLE);
                                        JSONObject json = new JSONObject(response);
                                        if (isAgentActive(json)) {
                                            try {
                                                // The allowed flag is true only when the key is
                                                // present and true. A missing key or false stores
                                                // false, which later produces the blocked dialog.
                                                if (json.has("IsFlightBookingAllowed") && json.getBoolean("IsFlightBookingAllowed")) {
                                                    boolean isFlightBookingAllowed = json.getBoolean("IsFlightBookingAllowed");
                                                    Log.d(TAG, "isFlightBookingAllowed_mainMenu: " + isFlightBookingAllowed);

                                                edit.putBoolean("KEY_IS_FLIGHT_ALLOWED", true);
                                                } else {
                                                    edit.putBoolean("KEY_IS_FLIGHT_ALLOWED", false);
                                                }
                                                // commit writes synchronously, so
                                                // flightAllowedCheck, which reads the flag back from
                                                // preferences, sees the value just stored.
                                                edit.commit();
                                                flightAllowedCheck();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            getActivity().finish();
                                            Intent i = new Intent(mContext, CountryAgentActivity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            i.putExtra("IsAgentActive", false);
                                            startActivity(i);
                                        }
                                    } catch (JSONException e) {
                                        e.getMessage();
                                    }
                                }
                            }, errorListner);
                    queue.add(srAgents);
                } else {
                    Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // My trips needs only a network connection; it does no agent check.
        llMyTrips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netConnected()) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "MyTripsScreen");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "MyTripsScreen");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Visit");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
                    Intent i = new Intent(mContext, MyTripActivity.class);
                    startActivity(i);
                } else {
                    Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Makes the flight icon and its label as wide as the icon is tall, minus 2 px. For
        // example, a 150 px tall icon gets a 148 px width. This runnable also overwrites
        // mMenuImageHeight.
        ivFlight.post(new Runnable() {
            @Override
            public void run() {
                mMenuImageHeight = ivFlight.getHeight();
                mMenuImageHeight = mMenuImageHeight - 2;
                ivFlight.getLayoutParams().width = mMenuImageHeight;
                ivFlight.requestLayout();
                tvFlight.getLayoutParams().width = mMenuImageHeight;
                tvFlight.requestLayout();
            }
        });
        // Taxi runs the agent check, then opens a booking page in the web view. It sends the
        // stored language code as is, without the region mapping, plus the office id.
        llTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netConnected()) {
                    rlProgress.setVisibility(View.VISIBLE);
                    String urlAgentDetail = "https://api.travelapp.example/API/AmadeusTierIIIService.svc/GetAgentDetail?securekey=YOUR_SECURE_KEY&agentId="
                            + aid;
                    StringRequest srAgents = new StringRequest(Request.Method.GET, urlAgentDetail,
                            new Response.Listener<String>() {


                                @Override
                                public void onResponse(String response) {
                                    try {
                                        rlProgress.setVisibility(View.INVISIBLE);
                                        JSONObject json = new JSONObject(response);
                                        if (isAgentActive(json)) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "TaxiScreen");
                                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "TaxiScreen");
                                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Visit");
                                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
                                            String lang = myPref.getString("KEY_SELECTED_LANG", "en");
                                            Intent i = new Intent(mContext, GenericWebViewActivity.class);
                                            String urlCab = "https://transferbookingengine.com/mobiletraveller?language=" + lang + "&officeId=" + oId;
                                            i.putExtra("url", urlCab);
                                            startActivity(i);
                                        } else {
                                            getActivity().finish();
                                            Intent i = new Intent(mContext, CountryAgentActivity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            i.putExtra("IsAgentActive", false);
                                            startActivity(i);
                                        }
                                    } catch (JSONException e) {

                                    }
                                }
                            }, errorListner);
                    queue.add(srAgents);
                } else {
                    Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Hotel stores the hotel-allowed flag from the response, then hotelAllowedCheck either
        // opens the booking page or shows the blocked dialog.
        llHotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netConnected()) {
                    rlProgress.setVisibility(View.VISIBLE);
                    String urlAgentDetail = "https://api.travelapp.example/API/AmadeusTierIIIService.svc/GetAgentDetail?securekey=YOUR_SECURE_KEY&agentId="
                            + aid;
                    StringRequest srAgents = new StringRequest(Request.Method.GET, urlAgentDetail,
                            new Response.Listener<String>() {


                                @Override
                                public void onResponse(String response) {
                                    try {
                                        rlProgress.setVisibility(View.INVISIBLE);
                                        JSONObject json = new JSONObject(response);
                                        if (isAgentActive(json)) {
                                            try {
                                                // As with flights, a missing or false
                                                // "IsHotelBookingAllowed" is stored as false.
                                                if (json.has("IsHotelBookingAllowed") && json.getBoolean("IsHotelBookingAllowed")) {

                                                    edit.putBoolean("KEY_IS_HOTEL_ALLOWED", true);
                                                } else {
                                                    edit.putBoolean("KEY_IS_HOTEL_ALLOWED", false);
                                                }
                                                edit.commit();
                                                hotelAllowedCheck();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            getActivity().finish();
                                            Intent i = new Intent(mContext, CountryAgentActivity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            i.putExtra("IsAgentActive", false);
                                            startActivity(i);
                                        }
                                    } catch (JSONException e) {

                                    }
                                }
                            }, errorListner);
                    queue.add(srAgents);
                } else {
                    Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return v;

    }

    /**
     * Reads the flight-allowed flag, which the flight tile has just committed; a missing key
     * counts as not allowed. If allowed, it opens the flight search in a web view with the user
     * id, language and agent id. If not, it shows the flight-blocked dialog.
     */
    private void flightAllowedCheck() {
        boolean isFlightAllow = myPref.getBoolean("KEY_IS_FLIGHT_ALLOWED", false);
        if (isFlightAllow){
            // A missing user id is sent as -1 in the URL.
            int mId = myPref.getInt("KEY_MOBILE_USER_ID", -1);
            String aid = myPref.getString("KEY_USER_AGENT", "");
            String lang = myPref.getString("KEY_SELECTED_LANG", "en");
            if (lang.equalsIgnoreCase("en")) {
                lang = "en-US";
            } else if (lang.equalsIgnoreCase("fr")) {
                lang = "fr-FR";
            } else if (lang.equalsIgnoreCase("nl")) {
                lang = "nl-NL";
            } else if (lang.equalsIgnoreCase("it")) {
                lang = "it-it";
            } else if (lang.equalsIgnoreCase("pt")) {
                lang = "pt-BR";
            } else if (lang.equalsIgnoreCase("es")) {
                lang = "es-US";
            } else if (lang.equalsIgnoreCase("de")) {
                lang = "de-DE";
            } else if (lang.equalsIgnoreCase("zh-CN")) {
                lang = "zh-CN";
            } else if (lang.equalsIgnoreCase("zh-HK")) {
                lang = "zh-HK";
            }
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "FlightSearchScreen");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "FlightSearchScreen");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Visit");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            // The URL also carries os=1 along with the user id, region-mapped language and agent
            // id.
            String url = "http://web.travelapp.example/FlightSearch.aspx?mobileUserId=" + mId + "&preferredLanguageCode=" + lang + "&agentId=" + aid + "&os=1";
            Logging.VERBOSE(TAG, 2, url);
            Intent i = new Intent(mContext, GenericWebViewActivity.class);
            i.putExtra("url", url);
            startActivity(i);
        }else{
            // The dialog's OK handler is empty; tapping OK just closes the dialog.
            new AlertDialog.Builder(mContext)
                    .setTitle("")
                    .setMessage(R.string.flight_blocked)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Shows a dialog whose OK button only closes it. The title and message are string resource
     * ids, not literal text.
     */
    private void showAlertDialog(int title, int msg) {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(mContext);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * The context is saved before the superclass call. onCreateView, init and the listeners all
     * depend on it, and onAttach runs before onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        // The queue is null if the view was never created. Stopping it halts the dispatchers, and
        // the next onCreateView creates a new queue.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Reads the hotel-allowed flag committed by the hotel tile; a missing key counts as not
     * allowed. If allowed, it opens the booking page with the raw language code and the office id
     * as label; otherwise it shows the hotel-blocked dialog.
     */
    private void hotelAllowedCheck() {
        boolean isAllow = myPref.getBoolean("KEY_IS_HOTEL_ALLOWED", false);
        if (isAllow) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "HotelDetails");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "HotelDetails");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Visit");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            String lang = myPref.getString("KEY_SELECTED_LANG", "en");
            Intent i = new Intent(mContext, GenericWebViewActivity.class);
            String urlBooking = "https://sp.booking.com/?aid=YOUR_BOOKING_AID&lang=" + lang + "&label=" + oId;
            i.putExtra("url", urlBooking);
            startActivity(i);
        } else {
            new AlertDialog.Builder(mContext)
                    .setTitle("")
                    .setMessage(R.string.hotel_blocked)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

        }
    }


    /**
     * Returns true when "IsActive" is missing or true. When it is present and false, it clears the
     * agent ids and sets the start screen to 1 before returning false. If reading the value
     * throws, it returns false without clearing anything.
     */
    boolean isAgentActive(JSONObject json) {
        try {
            if (json.has("IsActive") && !json.getBoolean("IsActive")) {
                edit.putString("KEY_AGENT_OID", "");
                edit.putString("KEY_USER_AGENT", "");
                // The start-screen value of 1 is stored together with the cleared ids, so the
                // later launch path can act on the removed agent.
                edit.putInt("KEY_START_SCREEN", 1);
                edit.commit();
                return false;
            } else
                return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Shared by all agent-detail requests. It logs the error, hides the overlay with GONE (the
     * success paths use INVISIBLE) and shows the generic error dialog; any exception in these
     * steps is swallowed.
     */
    Response.ErrorListener errorListner = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            String errString = error.toString();
            try {
                Logging.VERBOSE(TAG, 2, errString);
                rlProgress.setVisibility(View.GONE);
                showAlertDialog(R.string.error, R.string.unknown_error);
            } catch (Exception e) {
                e.getMessage();
            }

        }
    };

    /**
     * Applies the same square size to all eight tiles. The true/false flag picks the left or right
     * column, so the calls fix each tile's side: parking, activity, flight and trips get left
     * margins.
     */
    private void refreshLayout(int height) {
        changeHeight(llParking, height, true);
        changeHeight(llContact, height, false);
        changeHeight(llActivity, height, true);
        changeHeight(llFlight, height, true);
        changeHeight(llHotel, height, false);
        changeHeight(llMyTrips, height, true);
        changeHeight(llSettings, height, false);
        changeHeight(llTaxi, height, false);

    }

    /**
     * Splits the leftover row width into three gaps. Example: totalWidth 1000 and height 300 leave
     * 400 px, so diff is 133. A left tile gets margins 133 and 66, a right tile 66 and 133, which
     * together span 998 px. If totalWidth is still 0, diff turns negative.
     */
    private void changeHeight(LinearLayout layout, int height, boolean isLeft) {
        // New params replace the layout's own, so only width, height and the horizontal margins
        // set here remain.
        LinearLayout.LayoutParams rel_btn = new LinearLayout.LayoutParams(height, height);
        int total_half = totalWidth;
        int taken_space = 2 * height;
        int diff = (total_half - taken_space) / 3;
        if (isLeft)
            rel_btn.setMargins(diff, 0, diff / 2, 0);
        else rel_btn.setMargins(diff / 2, 0, diff, 0);

        layout.setLayoutParams(rel_btn);
    }

    /**
     * Finds every tile, icon and label in the inflated view. The atv fields point at the same
     * views as the tv fields, so those layout views must be MarqueeTextView for the casts to work.
     */
    private void init() {

        llFlight = (LinearLayout) v.findViewById(R.id.llFlight);
        llMyTrips = (LinearLayout) v.findViewById(R.id.llMyTrips);
        llTaxi = (LinearLayout) v.findViewById(R.id.llTaxi);
        llHotel = (LinearLayout) v.findViewById(R.id.llHotel);
        llActivity = (LinearLayout) v.findViewById(R.id.llActivity);
        llContact = (LinearLayout) v.findViewById(R.id.llContact);
        llParking = (LinearLayout) v.findViewById(R.id.llParking);
        llSettings = (LinearLayout) v.findViewById(R.id.llSettings);
        gridLayout = (LinearLayout) v.findViewById(R.id.gridLayout);

        ivFlight = (ImageView) v.findViewById(R.id.ivFlight);
        ivParking = (ImageView) v.findViewById(R.id.ivParking);
        ivContact = (ImageView) v.findViewById(R.id.ivContact);
        // ivFAQ, tvFAQ and atvFaq hold the activity tile's views, and tvAbout and atvAbout hold
        // the parking label.
        ivFAQ = (ImageView) v.findViewById(R.id.ivActivity);
        ivHotel = (ImageView) v.findViewById(R.id.ivHotel);
        ivMyTrips = (ImageView) v.findViewById(R.id.ivMyTrips);
        ivTaxi = (ImageView) v.findViewById(R.id.ivTaxi);
        ivSettings = (ImageView) v.findViewById(R.id.ivSettings);

        tvFlight = (TextView) v.findViewById(R.id.tvFlight);
        tvAbout = (TextView) v.findViewById(R.id.tvParking);
        tvContact = (TextView) v.findViewById(R.id.tvContact);
        tvFAQ = (TextView) v.findViewById(R.id.tvActivity);
        tvHotel = (TextView) v.findViewById(R.id.tvHotel);
        tvMyTrips = (TextView) v.findViewById(R.id.tvMyTrips);
        tvSettings = (TextView) v.findViewById(R.id.tvSettings);
        tvTaxi = (TextView) v.findViewById(R.id.tvTaxi);

        atvFlight = (MarqueeTextView) v.findViewById(R.id.tvFlight);
        atvHotel = (MarqueeTextView) v.findViewById(R.id.tvHotel);
        atvTrips = (MarqueeTextView) v.findViewById(R.id.tvMyTrips);
        atvTaxi = (MarqueeTextView) v.findViewById(R.id.tvTaxi);
        atvAbout = (MarqueeTextView) v.findViewById(R.id.tvParking);
        atvContact = (MarqueeTextView) v.findViewById(R.id.tvContact);
        atvSettings = (MarqueeTextView) v.findViewById(R.id.tvSettings);
        atvFaq = (MarqueeTextView) v.findViewById(R.id.tvActivity);

        // Loads the font from the app's assets and applies it to all eight tile labels.
        tf = Typeface.createFromAsset(mContext.getAssets(), "amadeus_thin.otf");
        atvAbout.setTypeface(tf);
        atvContact.setTypeface(tf);
        atvFaq.setTypeface(tf);
        atvFlight.setTypeface(tf);
        atvHotel.setTypeface(tf);
        atvSettings.setTypeface(tf);
        atvTaxi.setTypeface(tf);
        atvTrips.setTypeface(tf);

        // Looked up through the host activity, so the activity's layout must contain rlProgress.
        rlProgress = (RelativeLayout) getActivity().findViewById(R.id.rlProgress);

    }


    /**
     * Returns true as soon as any reported network is in the CONNECTED state. It returns false
     * when no network is connected, when the service or its list is null, or when any step throws.
     */
    private boolean netConnected() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
