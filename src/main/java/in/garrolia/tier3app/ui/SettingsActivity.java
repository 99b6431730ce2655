/*
 * Runs the settings screen, where the user picks a country, an agent and a language, saves them to
 * the "MobileTraveller" preferences and reports the change to the travel service, or logs out.
 * onCreate applies the stored locale, binds the views and requests the full agent list.
 * listnerAgent caches that list in the database and calls showData, which fills the fields from
 * the stored agent. Listeners on the three fields keep the shared flags (isSelected*, is*Change)
 * that the Update button checks before a confirmation dialog sends ModifyMobileUser and, after an
 * agent change, GetAgentDetail, whose listener stores the agent's permissions and goes home.
 */
package in.garrolia.tier3app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.obvora.external.pulsate.factory.PulsateFactory;
import com.obvora.external.pulsate.listener.IPulsateRequestListener;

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

public class SettingsActivity extends Activity {
	/**
	 * Country names read from the database in showData and used as the country field's drop-down.
	 */
	ArrayList<String> alCountries = new ArrayList<String>();
	/**
	 * Agents of the currently chosen country, replaced by fillAgents and searched by name in
	 * getAgentId.
	 */
	ArrayList<Agents> alAgents = new ArrayList<Agents>();
	SharedPreferences myPref;
	SharedPreferences.Editor myPrefEdit;
	RequestQueue queue;
	DataSource dataSource;
	/**
	 * Body of the ModifyMobileUser request. The map lives as long as the activity, so keys put
	 * during one confirmation stay in it for the next.
	 */
	Map<String, String> params = new HashMap<String, String>();
	InstantAutoComplete actvAgent, actvCountry,actvLanguage;
	TextView tvTitle,tvName,tvBuild,tvVersion,tvStaging;
	Button btnUpdate;
	ImageButton btnLogout;
	RelativeLayout rlProgress, rlBack;
	ImageView ivHome;
	Context mContext;
	protected static final String TAG = "Tier3App";
	/**
	 * The three isSelected flags record whether a field's text came from a drop-down pick rather
	 * than typing. Country and language start true because they begin with stored values; the
	 * agent flag turns true only in showData or on a pick.
	 */
	boolean isSelectedCountry = true;
	boolean isSelectedAgent = false;
	boolean isLanguageSelected = true;
	String agentCountry = "", agentName = "";
	String userLang = "";
	/**
	 * The change flags decide what Update does: with neither set it just closes the screen,
	 * otherwise it asks for confirmation and sends the changes.
	 */
	boolean isLangChange = false;
	boolean isAgentChange = false;
	Map<String, String> paramLogout = new HashMap<String, String>();
	Typeface tf;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String langStr = GlobalItems.userLangauge;
		// Chinese variants need both language and region, so "zh-CN" splits into "zh" and "CN" to
		// give the zh_CN locale; any other code such as "en" is used as a language alone. This
		// runs before setContentView so that the inflated layout takes its strings in the chosen
		// locale.
		if (langStr.equalsIgnoreCase("zh-CN")|| langStr.equalsIgnoreCase("zh-HK")) {
	        String str[] = langStr.split("-");
	        Locale locale = new Locale(str[0],str[1]);
	        Locale.setDefault(locale);
	        Configuration config = new Configuration();
	        config.locale = locale;
	        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

		} else {
			Locale locale = new Locale(langStr);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}

		setContentView(R.layout.activity_settings);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnLogout = (ImageButton) findViewById(R.id.btnLogout);
		actvAgent = (InstantAutoComplete) findViewById(R.id.actvAgent);
		actvCountry = (InstantAutoComplete) findViewById(R.id.actvCountry);
		actvLanguage = (InstantAutoComplete) findViewById(R.id.actvLanguage);
		rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		ivHome = (ImageView) findViewById(R.id.ivHome);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvName = (TextView) findViewById(R.id.tvName);
		tvBuild = (TextView) findViewById(R.id.tvBuild);
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvStaging = (TextView) findViewById(R.id.tvStaging);

		actvAgent.setEnabled(true);
		actvCountry.setEnabled(true);
		// The progress overlay stays up until the agent list request answers, either in
		// listnerAgent or in errorListner.
		rlProgress.setVisibility(View.VISIBLE);

		dataSource = new DataSource(getApplicationContext());
		queue = Volley.newRequestQueue(this);
		myPref = getSharedPreferences("MobileTraveller",Context.MODE_PRIVATE);
		myPrefEdit = myPref.edit();
		if(Constants.isFontEnable){
			loadFont();
		}

		// The stored language code, "en" when none is saved, is turned into its display name for
		// the language field.
		userLang = myPref.getString("KEY_SELECTED_LANG", "en");

		userLang = GlobalItems.getLanguageFromCode(getApplicationContext(), userLang);

		mContext = this;
		String vers = "";
		int build = 0;
		try {
			vers = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			build = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The build number gets a trailing space before it is formatted, so build 12 is passed as
		// "12 ".
		String temp = build+" ";
		Logging.VERBOSE(TAG, 2, "build::"+temp+"   ");
		tvVersion.setText(getResources().getString(R.string.app_version, vers));
		tvBuild.setText(mContext.getResources().getString(R.string.app_build, temp));

		actvLanguage.setText(userLang);
		// The agent list is fetched every time the screen opens. Its listener saves the list and
		// calls showData, so the fields are filled only after this response arrives.
		StringRequest srAgents = new StringRequest(Request.Method.GET, "http://service.example/API/TravelService.svc/GetAllAgent?securekey=YOUR_SECURE_KEY",listnerAgent, errorListner);

		queue.add(srAgents);

		actvLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing from the list marks the language as both valid and changed, then hides
				// the keyboard.
				isLangChange = true;
				isLanguageSelected = true;
				Logging.VERBOSE(TAG, 2, "lang item click : "+isLanguageSelected);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(actvLanguage.getWindowToken(), 0);

			}
		});

		actvLanguage.setOnKeyListener(new View.OnKeyListener() {


			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key press counts as a change. Delete on a picked value clears the whole
				// field, so a half-erased language name cannot remain.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					isLangChange = true;
					if (KeyEvent.KEYCODE_DEL == keyCode && isLanguageSelected) {
						actvLanguage.setText("");
					}
				}
				return false;
			}
		});
		actvLanguage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				isLangChange = true;
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				   // count==1 with after==0 means one character is being removed; if the text was
				   // a picked value, the whole field is cleared. Any edit then marks the language
				   // as unpicked, so Update rejects it until an item is chosen from the list
				   // again.
				   if(isLanguageSelected&&count==1&&after==0){
						   Logging.VERBOSE(TAG, 2, "clearing in text watcher");
					   actvLanguage.setText("");
				   }
					isLanguageSelected = false ;						
				   Logging.VERBOSE(TAG, 2, "text change : "+isLanguageSelected);
				}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		actvLanguage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch opens the full list and empties the field. The clearing fires the text
				// watcher, which marks the language unpicked until the user chooses an item.
				actvLanguage.showDropDown();
				actvLanguage.requestFocus();
				actvLanguage.setText("");
				return false;
			}
		});

		actvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a country reloads that country's agents from the database and re-enables
				// the agent field.
				isSelectedCountry = true;
				isAgentChange = true;

				fillAgents(actvCountry.getText().toString());

			}
		});

		actvCountry.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Unlike the language field, every key event here, both down and up, marks the
				// agent as changed.
				isAgentChange = true;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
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
				isAgentChange = true;
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				   // Follows the same whole-field deletion rule as the language field. Any country
				   // edit also clears the agent selection and disables the agent field until a
				   // country is picked again.
				   if(isSelectedCountry && count==1 && after==0 ){
					   Logging.VERBOSE(TAG, 2, "cleaing in text watcher");
					   actvCountry.setText("");
				   }
					isSelectedCountry = false ;						
					isSelectedAgent = false ;						
					actvAgent.setEnabled(false);

				}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		actvCountry.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the country field clears both country and agent and disables the agent
				// field, so the pair is always chosen together.
				actvCountry.showDropDown();
				actvCountry.requestFocus();
				actvCountry.setText("");
				actvAgent.setText("");
				actvAgent.setEnabled(false);
				return false;
			}
		});

		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Test builds skip all of the validation below.
				if(!Constants.isTestBuild){
					if(!isSelectedCountry){
						Toast.makeText(getApplicationContext(), R.string.select_country_error, Toast.LENGTH_SHORT).show();
						return;
					}
					// The agent must have been picked from the list and must not be blank.
					if (!isSelectedAgent|| actvAgent.getText().toString().trim().equalsIgnoreCase("")) {
						Toast.makeText(getApplicationContext(),R.string.select_agent_error, Toast.LENGTH_SHORT).show();
						return;
					}
					Logging.VERBOSE(TAG, 2, "checking::"+isLanguageSelected);
					if(!isLanguageSelected){
						Toast.makeText(getApplicationContext(),R.string.change_langauge, Toast.LENGTH_SHORT).show();
						return;
					}
					// Besides being picked, the language text must match an entry of
					// R.array.languages, ignoring case.
					if(!isValidLanguage(actvLanguage.getText().toString().trim())){
						Toast.makeText(getApplicationContext(),R.string.change_langauge, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				// With nothing changed, Update simply closes the screen.
				if (isLangChange || isAgentChange) {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.settings)
							.setMessage(R.string.update_settings)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Logging.VERBOSE(TAG, 1,"mid:: "+ myPref.getInt("KEY_MOBILE_USER_ID", -1));
											params.put("securekey", "YOUR_SECURE_KEY");
											// The user id comes from preferences, is -1 when
											// missing, and is sent as a string.
											params.put("MobileUserId",myPref.getInt("KEY_MOBILE_USER_ID", -1) + "");
											if (isLangChange) {
												// The display name is turned back into a code and
												// saved both to preferences and to GlobalItems, so
												// the next onCreate applies it. The server gets the
												// short form for the Chinese codes, for example
												// "zh-HK" becomes "hk"; other codes are sent
												// unchanged.
												String langStr = GlobalItems.getCodeFromLanguage(getApplicationContext(), actvLanguage.getText().toString().trim());
												myPrefEdit.putBoolean("KEY_IS_LANG_CHANGE", true);
												myPrefEdit.putString("KEY_SELECTED_LANG", langStr);
												GlobalItems.userLangauge = langStr;

												if(langStr.equalsIgnoreCase("zh-CN")){
													langStr = "cn";
												}else if(langStr.equalsIgnoreCase("zh-HK")){
													langStr = "hk";
												}

												params.put("languageCode", langStr);
												Logging.VERBOSE(TAG, 1,"" + langStr);

											}
											if (isAgentChange) {
												// The agent is looked up by name in the chosen
												// country's list, and "" comes back when no name
												// matches. The stored agent id is overwritten only
												// when a match is found.
												String a_id = ""+ getAgentId(actvAgent.getText().toString().trim());

												if(!a_id.equalsIgnoreCase("")){
													myPrefEdit.putString("KEY_USER_AGENT", a_id);

												}
												params.put("agentId", a_id);

												Logging.VERBOSE(TAG, 1,"agent id:: " + a_id);
												String url = "http://service.example/API/TravelService.svc/GetAgentDetail?securekey=YOUR_SECURE_KEY"
														+ "&agentId=" + a_id;

												// The detail listener stores the agent's permissions
												// and then moves home, so after an agent change
												// navigation waits for that reply; otherwise
												// moveToHome is called at once below.
												StringRequest srAgents = new StringRequest(Request.Method.GET, url,listnerAgentDetails, errorListner);
												queue.add(srAgents);

												rlProgress.setVisibility(View.VISIBLE);

											}

											// The modify request is sent in every confirmed case;
											// its listener only hides the progress overlay.
											JsonObjectRequest jreq = new JsonObjectRequest("http://service.example/API/TravelService.svc/ModifyMobileUser", new JSONObject(params), resJsonObj,errorListner);
											queue.add(jreq);
											// The commit writes the language and agent choices
											// before this screen navigates away.
											myPrefEdit.commit();
											if (!isAgentChange) {
												moveToHome();
											}
										}
									})
							.setNegativeButton(android.R.string.no,	new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Do nothing.
										}
									}).show();

				}else{
				finish();
				}
			}
		});

		btnLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.logout)
						.setMessage(R.string.sure_logout)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The user id and device ARN are read before the
										// preferences are cleared, then written back under the
										// KEY_OLD_* keys so they survive the wipe.
										int muid = myPref.getInt("KEY_MOBILE_USER_ID", -1);
										String oldARN = myPref.getString("KEY_DEVICE_ARN", "");

										// Logout resets the app language to English and marks a
										// login as in progress, then clears the preferences and
										// deletes the local database.
										GlobalItems.userLangauge = "en";
										Constants.isLoginProgress = true;
										myPrefEdit.clear();
										myPrefEdit.commit();
										dataSource.deleteDB();
										myPrefEdit.putInt("KEY_OLD_MUID", muid);
										myPrefEdit.putString("KEY_OLD_ARN", oldARN);
										myPrefEdit.commit();

										// The callbacks of the PulsateFactory alias logout only
										// write to the log.
										PulsateFactory.getInstance().logoutCurrentAlias(new IPulsateRequestListener() {
											@Override
											public void onSucess() {
												Log.d(TAG, "onSucess IPulsateRequestListener");
											}

											@Override
											public void onError(Throwable error) {
												Log.d(TAG, "onError IPulsateRequestListener: "+error.toString());
											}
										});

										paramLogout.put("securekey", "YOUR_SECURE_KEY");
										paramLogout.put("mobileUserId", muid + "");
										// The PUT carries only the key and the user id. Its
										// response is only logged, and no error listener is
										// passed.
										JsonObjectRequest jreqLogout = new JsonObjectRequest(Request.Method.PUT,
												"http://service.example/API/TravelService.svc/UpdateMobileUserForPulsate", new JSONObject(
														paramLogout),resJsonObjLogout, null);
										queue.add(jreqLogout);
										// The splash screen starts with CLEAR_TASK, so the whole
										// back stack is dropped after logout.
										finish();
										Intent i = new Intent(SettingsActivity.this, SplashScreen.class);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);//clear back task
										startActivity(i);
									}
								})
						.setNegativeButton(android.R.string.no,	new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Do nothing.
									}
								}).show();

			}
		});



		actvAgent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking an agent marks it as selected and changed, then hides the keyboard.
				isSelectedAgent = true;
				isAgentChange = true;
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(actvAgent.getWindowToken(), 0);
			}
		});

		actvAgent.setOnKeyListener(new View.OnKeyListener() {


			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter only hides the keyboard. Any other key press marks the agent as unpicked,
				// so a typed name fails validation until an item is chosen.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					isAgentChange = true;
					if (KeyEvent.KEYCODE_ENTER == keyCode) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					} else {
						isSelectedAgent = false;
					}
					return false;
				}
				return false;
			}
		});

		actvAgent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch shows the full agent list and clears the text; the selection flag is
				// left as it was.
				actvAgent.showDropDown();
				actvAgent.requestFocus();
				actvAgent.setText("");
				return false;
			}
		});
		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ivHome.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Navigation happens only when the view gains focus in touch mode, so a tap that
				// focuses the home icon acts like a click.
				if (!hasFocus || !v.isInTouchMode())
					return;
				Intent i = new Intent(SettingsActivity.this, MainMenuActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				finish();
				startActivity(i);	
				
				
			}
		});

		ivHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingsActivity.this, MainMenuActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				finish();
				startActivity(i);
			}
		});

	}

	/**
	 * Hides the progress overlay after ModifyMobileUser answers; the reply body is only logged.
	 */
	Response.Listener<JSONObject> resJsonObj = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonresponse) {
			Logging.VERBOSE(TAG, 1, "" + jsonresponse);
			try {
				rlProgress.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};



	Response.Listener<JSONObject> resJsonObjLogout = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonresponse) {
			Logging.VERBOSE(TAG, 1, "" + jsonresponse);
		}
	};
	
	/**
	 * Stopping the queue halts the dispatch of any pending requests when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		queue.stop();
		super.onDestroy();
	}

	private void loadFont() {
		// Called from onCreate only when Constants.isFontEnable is set. It loads the font from
		// assets and applies it to the listed views.
		tf = Typeface.createFromAsset(getAssets(), "amadeus_regular.otf");
		btnUpdate.setTypeface(tf);
		tvTitle.setTypeface(tf);
		actvCountry.setTypeface(tf);
		actvAgent.setTypeface(tf);
		actvLanguage.setTypeface(tf);
		tvVersion.setTypeface(tf);
		tvName.setTypeface(tf);
		tvBuild.setTypeface(tf);
		
		}

	/**
	 * Parses the GetAgentDetail reply. OfficeId is stored only when it is non-empty, and the hotel
	 * and flight flags only when their keys are present, while the premium flag falls back to
	 * false when it is absent. A null or empty body skips parsing. The finally block hides
	 * progress and moves home even after a parse error, with any puts made before the error still
	 * pending in the editor.
	 */
	Response.Listener<String> listnerAgentDetails = new Response.Listener<String>() {

		@Override
		public void onResponse(String jsonResponse) {
			try {
				if(jsonResponse != null && !jsonResponse.equalsIgnoreCase("")){
					JSONObject jsonobj = new JSONObject(jsonResponse);

					if(jsonobj.has("OfficeId")&& !jsonobj.getString("OfficeId").equalsIgnoreCase("")){
						myPrefEdit.putString("KEY_AGENT_OID", jsonobj.getString("OfficeId"));
					}
					if(jsonobj.has("IsHotelBookingAllowed")){
						if(jsonobj.getBoolean("IsHotelBookingAllowed")) {
							myPrefEdit.putBoolean("KEY_IS_HOTEL_ALLOWED", true);
						}else{
							myPrefEdit.putBoolean("KEY_IS_HOTEL_ALLOWED", false);
						}
					}
					if(jsonobj.has("IsFlightBookingAllowed")){
						if(jsonobj.getBoolean("IsFlightBookingAllowed")) {
							boolean isFlightBookingAllowed = jsonobj.getBoolean("IsFlightBookingAllowed");
							Log.d(TAG, "isFlightBookingAllowed_Settings: "+isFlightBookingAllowed);
							myPrefEdit.putBoolean("KEY_IS_FLIGHT_ALLOWED", true);
						}else{
							myPrefEdit.putBoolean("KEY_IS_FLIGHT_ALLOWED", false);
						}


					}

					if(jsonobj.has("IsPremiumAgent")){
						if(jsonobj.getBoolean("IsPremiumAgent")) {
							myPrefEdit.putBoolean("KEY_IS_PREMIUM_AGENT", true);
						}else{
							myPrefEdit.putBoolean("KEY_IS_PREMIUM_AGENT", false);
						}


					}else{
						myPrefEdit.putBoolean("KEY_IS_PREMIUM_AGENT", false);
					}
				myPrefEdit.commit();
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			finally
			{
				rlProgress.setVisibility(View.GONE);

				moveToHome();

			}
		}
	};

	/**
	 * Fills the form from the stored agent id, with "1" used when none is stored. A known agent
	 * fills the country and agent fields and sets the adapters. An unknown agent clears the stored
	 * agent and sends the user to CountryAgentActivity as a new task.
	 */
	private void showData() {
		alCountries = dataSource.getAgentCountries();
		long aid = Long.parseLong(myPref.getString("KEY_USER_AGENT", "1"));

		Agents agntObj = dataSource.getAgentBasicDetails(aid);
		if(agntObj != null && agntObj.getAgentCountry() != null && agntObj.getAgentName() != null) {
			agentCountry = agntObj.getAgentCountry();
			agentName = agntObj.getAgentName();

			actvCountry.setText(agentCountry);
			fillAgents(agentCountry);
			actvAgent.setText(agentName);


			isSelectedAgent = true;
			isSelectedCountry = true;
			actvLanguage.setAdapter(new AutoCompleteAdapter(this, R.layout.simple_spinner_item, getListFromArray(getResources().getStringArray(R.array.languages))));
			actvCountry.setThreshold(1);
			actvCountry.setAdapter(new AutoCompleteAdapter(this, R.layout.simple_spinner_item, alCountries));
			// The setText calls above fired the country watcher, which set isAgentChange and
			// cleared the selection flags; the assignments here restore the state of an untouched
			// form.
			isAgentChange = false;
		}else{
			// Stored agent is unknown: reset it and let the user choose again
			myPrefEdit.putString("KEY_AGENT_OID", "");
			myPrefEdit.putString("KEY_USER_AGENT", "");
			myPrefEdit.putInt("KEY_START_SCREEN",1);
			myPrefEdit.commit();
			finish();
			Intent intent = new Intent(SettingsActivity.this, CountryAgentActivity.class);
			intent.putExtra("IsAgentActive",false);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}


	}

	/**
	 * Copies the resource array into a list for the language adapter.
	 */
	ArrayList<String> getListFromArray(String[] array){
		ArrayList<String> list = new ArrayList<String>();
		for(int i = 0;i < array.length;i++){
			list.add(array[i]);
		}
		return  list;
	}
	/**
	 * Turns the GetAllAgent array of {Country, AgentName, AgentId} objects into Agents and stores
	 * them through a new DataSource. A parse error stores nothing, yet progress is still hidden
	 * and showData still runs on whatever the database holds.
	 */
	Response.Listener<String> listnerAgent = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			try {
				ArrayList<Agents> alAgent = new ArrayList<Agents>();
				Agents tempAgent = new Agents();
				JSONArray json = new JSONArray(response);

				// getString and getInt throw when a key is missing, which abandons the whole list,
				// including agents already parsed.
				for (int i = 0; i < json.length(); i++) {
					tempAgent = new Agents();
					JSONObject e = json.getJSONObject(i);
					tempAgent.setAgentCountry(e.getString("Country"));
					tempAgent.setAgentName(e.getString("AgentName"));
					tempAgent.setAgentId((e.getInt("AgentId")));
					alAgent.add(tempAgent);
				}
				DataSource dd = new DataSource(getApplicationContext());
				dd.insertAgentCountry(alAgent);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			rlProgress.setVisibility(View.GONE);
			showData();
		}
	};

	/**
	 * On any request failure this hides progress, shows a toast and disables both pickers.
	 * Timeout, network, no-connection and server errors also get a dialog whose OK closes the
	 * screen; other error types get only the toast.
	 */
	Response.ErrorListener errorListner = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			rlProgress.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), R.string.check_internet, Toast.LENGTH_LONG).show();
			actvAgent.setEnabled(false);
			actvCountry.setEnabled(false);

			if(error instanceof TimeoutError){
			    Logging.ERROR(TAG,1,"Timeout error");
				showAlertDialog(R.string.error,R.string.error_timeout_network);
			}else if(error instanceof NetworkError){
				showAlertDialog(R.string.error,R.string.check_internet);
				Logging.ERROR(TAG,1,"NetworkError");

			}else if(error instanceof NoConnectionError){
				showAlertDialog(R.string.error,R.string.check_internet);
				Logging.ERROR(TAG,1,"NoConnectionError");

            } 			else if(error instanceof ServerError){
				showAlertDialog(R.string.error,R.string.unknow_error);
				Logging.ERROR(TAG,1,"ServerError");

            }
		}
	};
	                   
	/**
	 * Only non-test builds finish this screen first. The flags then start the main menu as the
	 * root of a fresh task.
	 */
	private void moveToHome() {
		Intent intent  = new Intent(SettingsActivity.this,MainMenuActivity.class);
		if(!Constants.isTestBuild){
			finish();}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Posts the dialog to the UI thread; pressing OK closes the screen.
	 */
	private void showAlertDialog(final int title, final int msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(SettingsActivity.this)
						.setTitle(title).setMessage(msg)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								finish();
							}
						}).show();
			}
		});
	}

	/**
	 * Returns the id of the first agent whose name matches, ignoring case, or "" when none does or
	 * the list is empty.
	 */
	private String getAgentId(String agentName) {
		for (int i = 0; i < alAgents.size(); i++) {
			Agents temp = alAgents.get(i);
			if (temp.getAgentName().equalsIgnoreCase(agentName)) {
				return ""+temp.getAgentId();
			}
		}
		return "";
	}

	/**
	 * Loads the country's agents from the database. When there are none, the hint text is placed
	 * in the field as its text. ArrayAdapter shows each Agents through its toString.
	 */
	private void fillAgents(String value) {
		alAgents = dataSource.getAgentArrayInCountry(value);
		if (alAgents.size() < 1) {
			actvAgent.setText(R.string.select_agent_hint);
		} else {
			actvAgent.setText("");
		}
		ArrayAdapter<Agents> agentAdaptor = new ArrayAdapter<Agents>(mContext,R.layout.simple_spinner_item, alAgents);
		actvAgent.setAdapter(agentAdaptor);
		actvAgent.setThreshold(0);
		actvAgent.setEnabled(true);
	}

	/**
	 * A case-insensitive linear search of the language array; empty or unknown text gives false.
	 */
	private boolean isValidLanguage(String value) {
		String[] langs = getResources().getStringArray(R.array.languages);
		boolean isValid = false;
		for (int i = 0; i < langs.length; i++) {
			if (langs[i].equalsIgnoreCase(value)) {
				isValid = true;
				break;
			}
		}
		return isValid;
	}

	/**
	 * Returns true on the first network in the CONNECTED state, and false when there is none, no
	 * manager, or an exception.
	 */
	private boolean netConnected() {
		try {
			ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMgr != null) {
				NetworkInfo[] info = conMgr.getAllNetworkInfo();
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
