/*
 * Runs the launch screen. It fixes the UI language and checks connectivity, then sends three
 * Volley GET requests (version check, country list, agent list) and may start two background
 * services. It moves on only after all three startup steps succeed. Each step adds one to the
 * shared counter field, and the country step counts at once if countries are already stored. A
 * background thread polls that counter and, at 3, opens the screen picked by the KEY_START_SCREEN
 * preference and finishes. Network, parse and server failures show a dialog whose OK button
 * finishes the activity, and they leave the counter short of 3.
 */
package in.garrolia.tier3app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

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
import com.google.firebase.analytics.FirebaseAnalytics;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.Tier3Application;
import in.garrolia.tier3app.classes.Agents;
import in.garrolia.tier3app.classes.Countries;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.db.DataSource;
import in.garrolia.tier3app.services.ARNDeletionService;
import in.garrolia.tier3app.services.PulsateRegistrationIntentService;
import in.garrolia.tier3app.util.Logging;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {


    private static int SPLASH_TIME_OUT = 30;
    /**
     * All startup flags, the chosen language and the mobile user id live in this preferences file,
     * opened in private mode (0).
     */
    SharedPreferences myPref;
    /**
     * One editor is shared by onCreate and every listener; commit() writes synchronously, so a
     * flag is stored before the counter moves.
     */
    SharedPreferences.Editor myPrefEdit;
    // number of finished startup steps (update check, countries, agents)
    volatile int counter = 0;
    private static final String TAG = "SplashLog";
    String versionName = "";
    Context mContext;
    /**
     * Set true in onCreate and onResume, false in onPause and onStop. showAlertDialog draws
     * nothing while it is false, so an error that arrives while the screen is hidden gives no
     * dialog.
     */
    boolean isActivityActive = false;
    /**
     * Kept so onDestroy can stop the queue, after which its dispatchers process no more requests.
     */
    private RequestQueue mQueue;
    /**
     * Kept so onDestroy can interrupt the polling thread. The interrupt makes sleep throw, the
     * thread swallows it and ends without opening another screen.
     */
    private Thread waitingThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        isActivityActive = true;


        /*
         * Instantiate the RequestQueue.
         */
        RequestQueue queue = Volley.newRequestQueue(this);
        mQueue = queue;
        myPref = getSharedPreferences("MobileTraveller",0);
        myPrefEdit = myPref.edit();
        // True once a country list has been stored; then the country request is skipped.
        boolean isCountry = myPref.getBoolean("KEY_COUNTRIES", false);

        // Must be set before netConnected and continueUpdate run, because both use mContext.
        mContext = this;

        Locale locale = getResources().getConfiguration().locale;

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SplashScreen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SplashScreen");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Visit");
        Tier3Application.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        Tier3Application.mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // An empty stored value means no choice yet, so the device language (for example "fr") is
        // used. It is then written back, so later launches keep it even if the device language
        // changes.
        String prefLang = myPref.getString("KEY_SELECTED_LANG", "");
        if (prefLang.equalsIgnoreCase("")) {

            GlobalItems.userLangauge = Locale.getDefault().getLanguage();
        } else {
            GlobalItems.userLangauge = prefLang;
        }
        myPrefEdit.putString("KEY_SELECTED_LANG", GlobalItems.userLangauge);
        myPrefEdit.commit();
        // Being offline only shows a dialog. The requests below are still queued, and their
        // failures go to errorListner.
        boolean value = netConnected();
        if (!value)

        {
            showAlertDialog(R.string.error, R.string.check_internet);
        }
		/* Check whether an update is required */


        try {
            // If the lookup fails, versionName stays empty and the request is sent with an empty
            // version.
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String updateUrl = "https://api.example/API/AmadeusTierIIIService.svc/CheckAppVersion?securekey=YOUR_SECURE_KEY&deviceTypeId=1&version=" + versionName;

        // -1 means no user id is stored. The id is appended only when one exists, and the
        // blocked-user check in listenerUpdate uses the same test.
        int mId = myPref.getInt("KEY_MOBILE_USER_ID", -1);
        if (mId != -1)
            updateUrl += "&mobileUserId=" + mId;

        // errorListner is shared by all three requests, so any of their failures ends in the same
        // dialog path.
        StringRequest srUpdate = new StringRequest(Request.Method.GET, updateUrl, listenerUpdate, errorListner);

        queue.add(srUpdate);

        /*
         *async call to get countries.............................
        * */
        if (!isCountry) {

            Logging.VERBOSE(TAG, 1, "counter:" + counter + " hitting for country");

            StringRequest srCountries = new StringRequest(Request.Method.GET, "https://api.example/API/AmadeusTierIIIService.svc/GetAllCountry?securekey=YOUR_SECURE_KEY", listnerCountries, errorListner);

            queue.add(srCountries);
        } else {
            Logging.VERBOSE(TAG, 1, "counter:" + counter + " country already stored");
            // Stored countries count as a finished step right away, so the waiting thread can
            // still reach 3.
            counter++;
        }
        /*
         *async call to get agent List...
        * */

            Logging.VERBOSE(TAG, 1, "counter:" + counter + " hitting for  agent list");
            // Unlike countries, agents are fetched and inserted on every launch.
            StringRequest srAgents = new StringRequest(Request.Method.GET, "https://api.example/API/AmadeusTierIIIService.svc/GetAllAgent?securekey=YOUR_SECURE_KEY", listnerAgent, errorListner);
            queue.add(srAgents);

        boolean isOldARN = myPref.getBoolean("KEY_IS_OLD_ARN", false);
        /*
         *Async call for old arn deletion ..............
        * */
        if (isOldARN) {
            // The service runs only while KEY_IS_OLD_ARN is set. It is not part of the counter, so
            // the next screen does not wait for it.
            Intent intent = new Intent(getApplicationContext(), ARNDeletionService.class);
            startService(intent);
        }

        boolean isRegistered = myPref.getBoolean("KEY_IS_PULSATE_REG", false);
        /*
         *Async call for Pulsate registration ..............
        * */
        if (!isRegistered&&mId!=-1) {
            Intent i = new Intent(getApplicationContext(), PulsateRegistrationIntentService.class);
            i.putExtra("mobileUserId",mId);
            startService(i);
        }


        // waits until all three startup steps are done, then opens the next screen
        Thread waiting = new Thread() {
            @Override
            public void run() {
                try {
                    // Polls every 100 ms. counter is volatile, so this thread sees the increments
                    // made by the Volley listeners.
                    while (counter < 3) {
                        sleep(100L);
                    }
                    Logging.VERBOSE(TAG, 1, "counter:" + counter + ".. start next activity from counter");
                    Intent i = null;
                    // -1 (nothing saved) opens MobileActivity, 1 opens CountryAgentActivity and 2
                    // opens MainMenuActivity.
                    int mScreen = myPref.getInt("KEY_START_SCREEN", -1);
                    if (mScreen == -1) {
                        i = new Intent(SplashScreen.this, MobileActivity.class);
                    } else if (mScreen == 1) {
                        i = new Intent(SplashScreen.this, CountryAgentActivity.class);
                    } else if (mScreen == 2) {
                        i = new Intent(SplashScreen.this, MainMenuActivity.class);
                    }
                    // close this activity
                    startActivity(i);
                    finish();

                } catch (Exception e) {

                }
            }
        };
        waitingThread = waiting;
        waiting.start();
    }

    /*
     *listner for GetAllCountry............
     * */
    Response.Listener<String> listnerCountries = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                final ArrayList<Countries> alCountries = new ArrayList<>();
                Countries tempCountry = new Countries();
                JSONArray json = new JSONArray(response);
                for (int i = 0; i < json.length(); i++) {
                    tempCountry = new Countries();
                    // Each element must carry CountryISDCode, CountryISOCode and CountryName. A
                    // missing key makes getString throw JSONException, so nothing is stored and
                    // the error dialog is shown.
                    JSONObject e = json.getJSONObject(i);
                    tempCountry.setCntCountryIsdCode(e.getString("CountryISDCode"));
                    tempCountry.setCntCountryIsoCode(e.getString("CountryISOCode"));
                    tempCountry.setCntCountryName(e.getString("CountryName"));
                    alCountries.add(tempCountry);
                }//end of for loop...........................
                DataSource dd = new DataSource(getApplicationContext());
                dd.insertCountries(alCountries);
                // The flag is committed only after the insert. A failed parse leaves KEY_COUNTRIES
                // false, and the list is fetched again on the next launch.
                myPrefEdit.putBoolean("KEY_COUNTRIES", true);
                myPrefEdit.commit();
                Logging.VERBOSE(TAG, 1, "counter:" + counter + " got country data from server. and stored in DB");
                counter++;
            } catch (JSONException e) {
                e.printStackTrace();
                showAlertDialog(R.string.error, R.string.unknow_error);
            }

        }
    };

    /*
     *listner for update api.............
     * */
    Response.Listener<String> listenerUpdate = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jObj = new JSONObject(response);
                // The User object is checked first. A blocked flag only matters when this device
                // has a stored user id; in every other case the version check goes on.
                if(jObj.has("User")){
                    Boolean isUserBlocked=jObj.getJSONObject("User").getBoolean("IsUserBlocked");
                    int mId = myPref.getInt("KEY_MOBILE_USER_ID", -1);
                    if(isUserBlocked&&mId!=-1){
                        GlobalItems.userLangauge="en";
                        Constants.isLoginProgress=true;
                        // Clears every preference, including language and start screen, and
                        // deletes the local database. The step is not counted, so startup ends at
                        // the dialog.
                        myPrefEdit.clear();
                        myPrefEdit.commit();
                        DataSource dd = new DataSource(getApplicationContext());
                        dd.deleteDB();
                        showAlertDialog(R.string.error, R.string.unauth_user);
                    }else{
                        continueUpdate(jObj);

                    }
                }else{
                    continueUpdate(jObj);
                }

            } catch (Exception e) {
                showAlertDialog(R.string.error, R.string.unknow_error);
            }
        }
    };


    Response.ErrorListener errorListner = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // In Volley NoConnectionError extends NetworkError, so a NoConnectionError takes the
            // NetworkError branch. Both branches show the same message.
            if (error instanceof TimeoutError) {
                Logging.ERROR(TAG, 1, "Timeout error");

                showAlertDialog(R.string.error, R.string.error_timeout_network);
            } else if (error instanceof NetworkError) {
                showAlertDialog(R.string.error, R.string.check_internet);
                Logging.ERROR(TAG, 1, "NetworkError");
            } else if (error instanceof ServerError) {
                showAlertDialog(R.string.error, R.string.unknow_error);
                Logging.ERROR(TAG, 1, "ServerError");
            } else if (error instanceof NoConnectionError) {
                showAlertDialog(R.string.error, R.string.check_internet);
                Logging.ERROR(TAG, 1, "NoConnectionError");
            } else {
                showAlertDialog(R.string.error, R.string.unknow_error);
                Logging.ERROR(TAG, 1, "VolleyError");
            }
        }
    };


    Response.Listener<String> listnerAgent = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                final ArrayList<Agents> alAgent = new ArrayList<>();
                Agents tempAgent = new Agents();
                JSONArray json = new JSONArray(response);
                for (int i = 0; i < json.length(); i++) {
                    tempAgent = new Agents();
                    JSONObject e = json.getJSONObject(i);
                    // AgentId is read with getInt, so a non-numeric value throws JSONException and
                    // no agents are stored.
                    tempAgent.setAgentId(e.getInt("AgentId"));
                    tempAgent.setAgentCountry(e.getString("Country"));
                    tempAgent.setAgentName(e.getString("AgentName"));
                    alAgent.add(tempAgent);
                }//end of for loop...........................
                DataSource dd = new DataSource(getApplicationContext());
                dd.insertAgentCountry(alAgent);
                myPrefEdit.putBoolean("KEY_AGENT", true);
                myPrefEdit.commit();
                Logging.VERBOSE(TAG, 1, "counter:" + counter + " got agent data from server.. and stored in DB");
                counter++;
            } catch (JSONException e) {
                e.printStackTrace();
                showAlertDialog(R.string.error, R.string.unknow_error);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        isActivityActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityActive = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waitingThread != null) {
            waitingThread.interrupt();
        }
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    private void continueUpdate(JSONObject jObj) throws JSONException {
        // Counts the step when the server says no update is needed. When the flag is absent or
        // true, it compares LatestVersion with the installed version instead.
        if (jObj.has("isUpdateRequired") && !jObj.getBoolean("isUpdateRequired")) {
            counter++;
        } else {
            // compareVersionNames(latest, installed) is true when latest is not newer. For
            // example, latest 2.0 against installed 2.0.1 gives true and counts the step, while
            // latest 2.1 against installed 2.0.5 shows the update dialog.
            if (jObj.has("LatestVersion") && compareVersionNames(jObj.getString("LatestVersion").trim(), versionName)) {
                counter++;
            } else {

                // The step is not counted on this path, so the app cannot move on. OK opens the
                // store listing for this package name and finishes.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.update)
                        .setMessage(R.string.update_app)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                final String appPackageName = getPackageName();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    finish();
                                } catch (ActivityNotFoundException anfe) {
                                    // Shown when no installed app can handle the store URL.
                                    showAlertDialog(R.string.error, R.string.unknow_error);
                                }
                            }
                        }).show();
            }
        }
    }


    /**
     * Returns true unless the first argument is strictly newer than the second. Dot-separated
     * parts are compared as numbers, so 1.10 is newer than 1.9. Example: 3.2.1 against 3.2 matches
     * on the shared parts, the first is longer, res becomes 1, and false is returned.
     */
    public boolean compareVersionNames(String oldVersionName, String newVersionName) {
        int res = 0;

        String[] oldNumbers = oldVersionName.split("\\.");
        String[] newNumbers = newVersionName.split("\\.");

        // To avoid IndexOutOfBounds
        int maxIndex = Math.min(oldNumbers.length, newNumbers.length);

        for (int i = 0; i < maxIndex; i++) {
            // Integer.valueOf throws NumberFormatException on a part such as "1-beta". This method
            // does not catch it, so the caller's handler deals with it.
            int oldVersionPart = Integer.valueOf(oldNumbers[i]);
            int newVersionPart = Integer.valueOf(newNumbers[i]);

            if (oldVersionPart < newVersionPart) {
                res = -1;
                break;
            } else if (oldVersionPart > newVersionPart) {
                res = 1;
                break;
            }
        }

        // If versions are the same so far, but they have different length...
        if (res == 0 && oldNumbers.length != newNumbers.length) {
            // Only the lengths differ here, so the longer name counts as newer: 2.0.1 beats 2.0.
            res = (oldNumbers.length > newNumbers.length) ? 1 : -1;
        }

        // -1 (older) and 0 (equal) both map to true.
        return res != 1;
    }

    private void showAlertDialog(int title, int msg) {
        if (isActivityActive) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Finishing here is the exit for every failed startup path, since
                            // those paths never raise the counter to 3.
                            finish();
                        }
                    }).show();
        }
    }

    /**
     * Returns false when there is no connectivity service, no active network or the network is not
     * connected. Any exception is logged and also counts as offline.
     */
    private boolean netConnected() {
        boolean isNetConnected = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
                isNetConnected = activeNetwork != null && activeNetwork.isConnected();
            }
        } catch (Exception e) {
            Log.d(TAG, "net connectivity: " + e.toString());
            e.printStackTrace();
        }
        Log.d(TAG, "is net connected: " + isNetConnected);
        return isNetConnected;
    }

}
