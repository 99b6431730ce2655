/*
 * Lets a user pick a country and then an agent in that country, register that choice with a web
 * service, and store the agent's booking permissions before opening the main menu. onCreate sets
 * the locale, may skip straight to the main menu when an office id is already stored, and fills
 * both auto-complete fields from the local DataSource. Volley listeners share the progress
 * overlay, the SharedPreferences editor and the alAgents list loaded by fillAgents. The two
 * selection flags are set by item clicks and cleared by typing, and the proceed button checks them
 * before any request is sent.
 */
package in.garrolia.tier3app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import in.garrolia.tier3app.classes.Agents;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.data.AutoCompleteAdapter;
import in.garrolia.tier3app.db.DataSource;
import in.garrolia.tier3app.util.Logging;
import in.garrolia.tier3app.views.InstantAutoComplete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryAgentActivity extends Activity {
    /**
     * Country names loaded from the local database and shown as suggestions for the country field.
     */
    ArrayList<String> alCountries = new ArrayList<>();
    /**
     * Agents of the currently chosen country; getAgentId searches this list, so it must be
     * refilled whenever the country changes.
     */
    ArrayList<Agents> alAgents = new ArrayList<>();
    DataSource dataSource;
    RelativeLayout rlProgress;
    Typeface tf;
    TextView tvName;
    Context mContext;
    Button btnProceed;
    InstantAutoComplete actvAgent, actvCountry;
    RequestQueue queue;
    protected static final String TAG = "devlog";
    SharedPreferences.Editor edit;
    SharedPreferences myPref;
    /**
     * Request body for the user-update call, kept across clicks; each put replaces the earlier
     * value for the same key.
     */
    Map<String, String> params = new HashMap<>();
    /**
     * Selection flags: true only after a suggestion was picked and before the field is edited
     * again; the proceed button relies on both.
     */
    boolean isSelectedCountry = true, isSelectedAgent = false;
    String userCountry = "";
    /**
     * Stays true unless the launching intent carries extras, in which case Bundle.getBoolean reads
     * it and yields false when the key is absent.
     */
    Boolean IsAgentActive = true;

    /**
     * Parses the full agent list returned as a JSON array, saves it to the database, marks
     * KEY_AGENT as loaded and rebuilds the suggestion lists from the refreshed table.
     */
    Response.Listener<String> listnerAllAgent = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                ArrayList<Agents> alAgent = new ArrayList<>();
                // Each loop pass creates a fresh Agents object, so every list entry is distinct.
                Agents tempAgent = new Agents();
                JSONArray json = new JSONArray(response);
                for (int i = 0; i < json.length(); i++) {
                    tempAgent = new Agents();
                    JSONObject e = json.getJSONObject(i);
                    tempAgent.setAgentId(e.getInt("AgentId"));
                    tempAgent.setAgentCountry(e.getString("Country"));
                    tempAgent.setAgentName(e.getString("AgentName"));
                    alAgent.add(tempAgent);
                }
                DataSource dd = new DataSource(getApplicationContext());
                dd.insertAgentCountry(alAgent);
                edit.putBoolean("KEY_AGENT", true);
                edit.commit();
                showData();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Handles the user-update reply; it only removes the overlay and re-enables the button, and
     * the reply body is just logged.
     */
    Response.Listener<JSONObject> resJsonObj = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Logging.VERBOSE(TAG, 1, "" + response);
            try {
                btnProceed.setEnabled(true);
                rlProgress.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shared by all three requests; it always hides the overlay, and for the four checked error
     * types shows a dialog whose OK button finishes the activity. Any other VolleyError type hides
     * the overlay and shows nothing.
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
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String languageToLoad = GlobalItems.userLangauge;
        // Only these two tags carry a region; "zh-CN" splits into language "zh" and country "CN",
        // while any other value, such as "fr", is used as a bare language code.
        if (languageToLoad.equalsIgnoreCase("zh-CN") ||
                languageToLoad.equalsIgnoreCase("zh-HK")) {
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
        // The locale has to be set before the layout is inflated, or the layout's strings would
        // load in the previous language.
        setContentView(R.layout.activity_country_agent);

        btnProceed = (Button) findViewById(R.id.btnProceed);
        actvAgent = (InstantAutoComplete) findViewById(R.id.actvAgent);
        actvCountry = (InstantAutoComplete) findViewById(R.id.actvCountry);
        rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
        tvName = (TextView) findViewById(R.id.tvName);
        queue = Volley.newRequestQueue(this);
        dataSource = new DataSource(getApplicationContext());
        myPref = getSharedPreferences("MobileTraveller", MODE_PRIVATE);
        edit = myPref.edit();
        mContext = this;
        loadFont();
        userCountry = myPref.getString("KEY_USER_COUNTRY", "");
        String storeOid = myPref.getString("KEY_AGENT_OID", "");
        // A stored office id means an agent was already accepted; finish() does not return from
        // onCreate, so the remaining setup below still runs before the main menu opens.
        if (!storeOid.trim().equalsIgnoreCase("")) {
            edit.putInt("KEY_START_SCREEN", 2);
            edit.commit();
            finish();
            Intent i = new Intent(CountryAgentActivity.this, MainMenuActivity.class);
            startActivity(i);
        }
        Bundle b = getIntent().getExtras();
        if (b != null) {
            isSelectedCountry = true;
            IsAgentActive = b.getBoolean("IsAgentActive");
        }
        // An inactive agent triggers a fresh download of all agents, and its reply handler
        // refreshes the lists through showData.
        if (!IsAgentActive) {
            tvName.setTextColor(getResources().getColor(R.color.red));
            tvName.setText(R.string.agent_inactive_msg);
            StringRequest srAgents = new StringRequest(Request.Method.GET,
                    "https://service.example/API/AmadeusTierIIIService.svc/GetAllAgent?securekey=YOUR_SECURE_KEY",
                    listnerAllAgent, errorListner);
            queue.add(srAgents);
        }
        // Runs before any listener below is attached, so setting the stored country here does not
        // fire the text watcher or clear the selection flag.
        showData();
        actvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isSelectedCountry = true;
                fillAgents(actvCountry.getText().toString());
            }
        });
        actvCountry.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logging.VERBOSE(TAG, 1, "on key is calledd... isSelected: " + isSelectedCountry);
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // On delete, a picked country is wiped as a whole instead of one character at
                    // a time.
                    if (KeyEvent.KEYCODE_DEL == keyCode && isSelectedCountry) {
                        actvCountry.setText("");
                    }
                }
                return false;
            }
        });
        actvCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // count == 1 with after == 0 means a single character is being removed; with a
                // picked country the whole text is cleared. setText re-enters this watcher, which
                // is harmless because the flag is cleared next.
                if (isSelectedCountry && count == 1 && after == 0) {
                    Logging.VERBOSE(TAG, 2, "cleaning in text watcher");
                    actvCountry.setText("");
                }
                // While the agent is inactive the country is treated as still selected after
                // edits, so the button check never blocks on the country.
                if (IsAgentActive) {
                    isSelectedCountry = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        actvCountry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch resets the form: both fields are emptied and the agent field disabled
                // until fillAgents re-enables it. Returning false lets the normal touch handling,
                // such as cursor placement, continue.
                actvCountry.showDropDown();
                actvCountry.requestFocus();
                actvCountry.setText("");
                actvAgent.setText("");
                actvAgent.setEnabled(false);
                return false;
            }
        });
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Test builds skip all validation and requests, so the button does nothing there.
                if (!Constants.isTestBuild) {
                    if (!isSelectedCountry) {
                        Toast.makeText(getApplicationContext(), R.string.select_country_error, Toast.LENGTH_SHORT).show();
                    } else if (!isSelectedAgent) {
                        Toast.makeText(getApplicationContext(), R.string.select_agent_error, Toast.LENGTH_SHORT).show();

                    } else {
                        // Looks the typed name up in alAgents; a name not found there yields an
                        // empty id, which is still stored and sent.
                        String aid = getAgentId(actvAgent.getText().toString().trim());
                        edit.putInt("KEY_START_SCREEN", 2);
                        edit.putString("KEY_USER_AGENT", aid);
                        edit.commit();
                        int mId = myPref.getInt("KEY_MOBILE_USER_ID", -1);
                        params.put("securekey", "YOUR_SECURE_KEY");
                        params.put("MobileUserId", "" + mId);
                        params.put("agentId", "" + aid);
                        // A JsonObjectRequest with a non-null body goes out as a POST in Volley.
                        JsonObjectRequest jreq = new JsonObjectRequest(
                                "https://service.example/API/AmadeusTierIIIService.svc/ModifyMobileUser",
                                new JSONObject(params), resJsonObj, errorListner);
                        String urlAgentDetail = "https://service.example/API/AmadeusTierIIIService.svc/GetAgentDetail?securekey=YOUR_SECURE_KEY&agentId="
                                + aid;
                        StringRequest srAgents = new StringRequest(Request.Method.GET, urlAgentDetail, listnerAgent, errorListner);
                        // Both requests run at once; the detail reply decides whether the main
                        // menu opens, while the update reply only hides the overlay.
                        rlProgress.setVisibility(View.VISIBLE);
                        queue.add(srAgents);
                        queue.add(jreq);
                    }
                }

            }
        });
        actvAgent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isSelectedAgent = true;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(actvAgent.getWindowToken(), 0);
            }
        });
        actvAgent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard; any other key press counts as editing and drops
                // the agent selection.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Logging.VERBOSE(TAG, 2, keyCode + " ");
                    if (KeyEvent.KEYCODE_ENTER == keyCode) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(actvAgent.getWindowToken(), 0);
                    } else {
                        isSelectedAgent = false;
                    }
                }
                return false;
            }
        });

        actvAgent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any text change, including setText from code, clears the agent selection, so an
                // agent is only accepted right after a suggestion is clicked.
                isSelectedAgent = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reloads countries from the database, fills the country field with the user's saved country
     * and loads that country's agents. A threshold of 1 means suggestions appear after one typed
     * character.
     */
    private void showData() {
        alCountries = dataSource.getAgentCountries();
        actvCountry.setText(userCountry.trim());
        fillAgents(userCountry.trim());
        actvCountry.setThreshold(1);
        actvCountry.setAdapter(new AutoCompleteAdapter(this, R.layout.simple_spinner_item, alCountries));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // KEY_USER_AGENT is stored as a string; "-1" is the default when absent, and an empty
            // stored value makes parseLong throw, which is caught and leaves the fields unchanged.
            long a_id = Long.parseLong(myPref.getString("KEY_USER_AGENT", "-1"));
            if (a_id != -1) {
                Agents userAgent = dataSource.getAgentBasicDetails(a_id);
                String agentCountry = userAgent.getAgentCountry();
                String agentName = userAgent.getAgentName();
                // These setText calls fire the watchers, so the agent selection is cleared and
                // must be picked again before proceeding.
                actvAgent.setText(agentName);
                actvCountry.setText(agentCountry);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        // The filter accepts every request, so all pending calls are dropped and their listeners
        // are not run against a destroyed activity.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        queue.stop();
        super.onDestroy();
    }

    private void loadFont() {
        tf = Typeface.createFromAsset(getAssets(), "amadeus_regular.otf");
        btnProceed.setTypeface(tf);
        actvAgent.setTypeface(tf);
        actvCountry.setTypeface(tf);
    }

    /**
     * Both arguments are string resource ids; pressing OK closes the activity, so every reported
     * network error ends this screen.
     */
    private void showAlertDialog(int title, int msg) {
        new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    /**
     * Reads the agent details: an inactive agent clears the stored agent and office id, sets the
     * start screen back to 1 and stays here. Otherwise the office id is stored when non-empty,
     * each permission is stored as true only when present and true, and the main menu opens.
     */
    Response.Listener<String> listnerAgent = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                rlProgress.setVisibility(View.GONE);
                JSONObject json = new JSONObject(response);
                if (json.has("IsActive") && !json.getBoolean("IsActive")) {
                    edit.putString("KEY_AGENT_OID", "");
                    edit.putString("KEY_USER_AGENT", "");
                    edit.putInt("KEY_START_SCREEN", 1);
                    edit.commit();
                    return;
                }
                // An empty or missing office id leaves any earlier stored value in place.
                if (json.has("OfficeId") && !json.getString("OfficeId").equalsIgnoreCase("")) {
                    edit.putString("KEY_AGENT_OID", json.getString("OfficeId"));
                }
                if (json.has("IsHotelBookingAllowed") && json.getBoolean("IsHotelBookingAllowed")) {
                    edit.putBoolean("KEY_IS_HOTEL_ALLOWED", true);
                } else {
                    edit.putBoolean("KEY_IS_HOTEL_ALLOWED", false);
                }
                if (json.has("IsFlightBookingAllowed") && json.getBoolean("IsFlightBookingAllowed")) {
                    boolean isFlightBookingAllowed = json.getBoolean("IsFlightBookingAllowed");
                    Log.d(TAG, "isFlightBookingAllowed_CountryAgent: " + isFlightBookingAllowed);
                    edit.putBoolean("KEY_IS_FLIGHT_ALLOWED", true);
                } else {
                    edit.putBoolean("KEY_IS_FLIGHT_ALLOWED", false);
                }
                if (json.has("IsPremiumAgent") && json.getBoolean("IsPremiumAgent")) {
                    edit.putBoolean("KEY_IS_PREMIUM_AGENT", true);
                } else {
                    edit.putBoolean("KEY_IS_PREMIUM_AGENT", false);
                }
                edit.commit();
                finish();
                Intent i = new Intent(CountryAgentActivity.this, MainMenuActivity.class);
                startActivity(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Loads the agents of the named country; when there are none, the country text is cleared as
     * well, so an unknown or empty name, such as a first launch with no saved country, leaves both
     * fields empty. Threshold 0 lets the agent list drop down before anything is typed.
     */
    private void fillAgents(String cName) {
        alAgents = dataSource.getAgentArrayInCountry(cName);
        if (alAgents.size() < 1) {
            actvCountry.setText("");
            actvAgent.setText("");
        } else actvAgent.setText("");
        actvAgent.setAdapter(new AutoCompleteAdapter(this, R.layout.simple_spinner_item, getAgentString(alAgents)));
        actvAgent.setThreshold(0);
        actvAgent.setEnabled(true);
    }

    /**
     * @return corresponding agent Id for selected agent name
     */

    private String getAgentId(String aName) {
        // Compares trimmed names ignoring case and returns the first match, so "  Smith Travel"
        // finds an entry named "smith travel"; with duplicate names the earlier entry wins.
        for (int i = 0; i < alAgents.size(); i++) {
            Agents a = alAgents.get(i);
            if (a.getAgentName().trim().equalsIgnoreCase(aName.trim())) {
                return "" + a.getAgentId();
            }
        }
        return "";
    }

    /**
     * Builds the display names in the same order as alAgents, which keeps suggestion positions
     * aligned with the list.
     */
    ArrayList<String> getAgentString(ArrayList<Agents> alAgents) {
        ArrayList<String> alAgentString = new ArrayList<>();
        for (int i = 0; i < alAgents.size(); i++) {
            Agents tempAgent = alAgents.get(i);
            alAgentString.add(tempAgent.getAgentName());
        }
        return alAgentString;
    }

}
