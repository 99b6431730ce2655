/*
 * Collects a country and mobile number, registers them with a remote service, and then moves on to
 * the verification screen. Country names and ISD codes come from the local DataSource list, and a
 * default country is picked from the network ISO code or, failing that, the device locale. The
 * autocomplete's item-click listener, key listener and text watcher share the isSelected flag,
 * which the Proceed handler then checks. Proceed saves the inputs to the "MobileTraveller"
 * preferences and sends them as a JSON POST through Volley. resJsonObj and resError then store the
 * server's answer or show an error dialog.
 */
package in.garrolia.tier3app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.classes.Countries;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.data.AutoCompleteAdapter;
import in.garrolia.tier3app.db.DataSource;
import in.garrolia.tier3app.util.Logging;
import in.garrolia.tier3app.util.UuidHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileActivity extends Activity{
	private static final String TAG = "sulabh";
	String currentIsoCode = "";
	Context mContext;
	SharedPreferences myPref;
	SharedPreferences.Editor myPrefEdit;
	RequestQueue queue;
	Typeface tf;
	Toast myToast;
	DataSource dataSource;
	TextView tvCode, tvMsg;
	AutoCompleteTextView atvCountry;
	Button btnProceed;
	RelativeLayout rlProgress;
	EditText etMobile;
	Map<String, String> params = new HashMap<String, String>();
	ArrayList<Countries> alCountries = new ArrayList<Countries>();
	ArrayList<String> alCountryString = new ArrayList<String>();
	String mobielNo = "";
	/**
	 * True while the country field holds a value chosen from the list; it starts true so that a
	 * default country set in onCreate counts as chosen.
	 */
	boolean isSelected = true;
	String deviceId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile);
		// init() binds every view, so it must run before any listener or setText call below.
		init();
		myPref = getSharedPreferences("MobileTraveller",
				Context.MODE_PRIVATE);
		myPrefEdit = myPref.edit();

		TelephonyManager teleMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (teleMgr != null) {
			currentIsoCode = teleMgr.getNetworkCountryIso();
			if (currentIsoCode == null || currentIsoCode.trim().equals(""))
				currentIsoCode = getApplicationContext().getResources()
						.getConfiguration().locale.getCountry();
		}
		dataSource = new DataSource(getApplicationContext());
		queue = Volley.newRequestQueue(this);
		// The country list must be loaded before the default-country lookup and validation below,
		// which scan alCountries.
		alCountries = dataSource.getCountries();
		alCountryString = getCountryName(alCountries);
		atvCountry.setAdapter(new AutoCompleteAdapter(this,
				R.layout.simple_spinner_item, alCountryString));
		atvCountry.setThreshold(1);
		atvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long index) {
				etMobile.requestFocus();
				// The text watcher clears this flag on every edit, so choosing a suggestion has to
				// set it back to true.
				isSelected = true;
				Logging.VERBOSE(TAG, 1, " item click... isselected::"
						+ isSelected);
				// The ISD code is looked up by the chosen name; an unmatched name gives "", so the
				// label shows just "+".
				tvCode.setText("+"
						+ getIsdFromName(atvCountry.getText().toString()));
				setEditTextPadding();
				myPrefEdit
						.putString("KEY_USER_COUNTRY", ""
								+ atvCountry.getText().toString());
				myPrefEdit.commit();
			}
		});
		atvCountry.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Logging.VERBOSE(TAG, 1, "on key is calledd... isSelected: "
						+ isSelected);
				// Pressing delete while a listed country is shown clears the whole field rather
				// than one character, so the user cannot leave a partly edited name.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& KeyEvent.KEYCODE_DEL == keyCode && isSelected) {
					Logging.VERBOSE(TAG, 2, " empty the autocomplete country ");
					atvCountry.setText("");
				}
				// Returning false lets the field still handle the key normally.
				return false;
			}
		});

		Countries tempcCountry = null;
		// getNetworkCountryIso usually returns lower case, for example "in"; getNamefromIso
		// compares without regard to case, so it still matches "IN".
		if (!currentIsoCode.equals(""))
			tempcCountry = getNamefromIso(currentIsoCode);
		if (tempcCountry != null) {
			atvCountry.setText(tempcCountry.getCntCountryName());
			tvCode.setText("+" + tempcCountry.getCntCountryIsdCode());
			setEditTextPadding();
			myPrefEdit
					.putString("KEY_USER_COUNTRY", ""
							+ atvCountry.getText().toString());
			myPrefEdit.commit();
		}

		// The watcher is added only after the default country text is set, so that programmatic
		// setText does not clear isSelected.
		atvCountry.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Logging.VERBOSE(TAG, 1, "text water has worked... " + count
						+ "  " + after + "   " + s);
				// count 1 with after 0 means one character is being removed. If the text was a
				// chosen country, the whole field is emptied instead.
				if (isSelected && count == 1 && after == 0) {
					Logging.VERBOSE(TAG, 2, "cleaing in text watcher");
					atvCountry.setText("");
				}
				isSelected = false;
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btnProceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Test builds skip all input checks and submit whatever is entered.
				if (!Constants.isTestBuild) {
					if (!isValidCountry()) {
						Toast.makeText(getApplicationContext(),
								R.string.select_country_error,
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!isSelected) {
						Toast.makeText(getApplicationContext(),
								R.string.select_country_error,
								Toast.LENGTH_SHORT).show();
						return;
					}
					String strMobileNo = etMobile.getText().toString().trim();
					if (strMobileNo.equals("")) {
						Toast.makeText(getApplicationContext(),
								R.string.enter_mobile, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// Fewer than four digits is rejected; for example "123" shows
					// enter_correct_mobile.
					if (strMobileNo.length() < 4) {
						Toast.makeText(getApplicationContext(),
								R.string.enter_correct_mobile,
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// The number sent includes the code label, for example "+91" followed by
				// "9876543210" gives "+919876543210".
				mobielNo = tvCode.getText().toString().trim()
						+ etMobile.getText().toString().trim();
				rlProgress.setVisibility(View.VISIBLE);
				// The button stays disabled until one of the two response listeners enables it
				// again, which prevents duplicate submissions.
				btnProceed.setEnabled(false);
				myPrefEdit.putString("KEY_USER_COUNTRY", ""
						+ atvCountry.getText().toString());
				myPrefEdit.putString("KEY_MOBILE_NO", mobielNo);
				myPrefEdit.putString("KEY_DEVICE_ID", deviceId);
				myPrefEdit.commit();
				params.put("securekey", "YOUR_SECURE_KEY");
				params.put("mobileno", mobielNo);
				params.put("platForm", "ANDROID");
				params.put("deviceid", deviceId);
				// The params map becomes the JSON body; the two listener fields below handle the
				// reply on the main thread.
				JsonObjectRequest jreq = new JsonObjectRequest(
						"https://api.example/API/Service.svc/AddMobileUser", new JSONObject(
								params), resJsonObj, resError);
				queue.add(jreq);
			}
		});
		// Posting defers the padding until tvCode is attached, so its measured width reflects the
		// label text set above.
		tvCode.post(new Runnable() {
			@Override
			public void run() {
				setEditTextPadding();
			}
		});
	}

	/**
	 * Keeps the order of alCount, so each name sits at the same index as its Countries entry.
	 */
	private ArrayList<String> getCountryName(ArrayList<Countries> alCount) {
		ArrayList<String> alNames = new ArrayList<String>();
		for (int i = 0; i < alCount.size(); i++) {
			Countries tempCount = alCount.get(i);
			alNames.add(tempCount.getCntCountryName());
		}
		return alNames;
	}

	@SuppressWarnings("unused")
	private void showToast(int resId) {
		myToast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
		myToast.show();
	}

	/**
	 * Matches the trimmed field text against every country name, ignoring case. A match also sets
	 * isSelected to true.
	 */
	boolean isValidCountry() {
		String name = atvCountry.getText().toString().trim();
		for (Countries tempCountry : alCountries) {
			if (tempCountry != null
					&& tempCountry.getCntCountryName().equalsIgnoreCase(name)) {
				isSelected = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * measure(0, 0) measures with unspecified bounds, which gives the code label's natural width.
	 * The number field's left padding is that width plus 5, so typed digits start after the
	 * "+code" label drawn over the field.
	 */
	private void setEditTextPadding() {
		tvCode.measure(0, 0);
		int padding = tvCode.getMeasuredWidth();
		etMobile.setPadding(padding + 5, 15, 0, 10);
	}

	/**
	 * deviceId is read here once and later saved to preferences and sent with the registration
	 * request.
	 */
	private void init() {
		tvCode = (TextView) findViewById(R.id.tvCode);
		atvCountry = (AutoCompleteTextView) findViewById(R.id.actvCountry);
		btnProceed = (Button) findViewById(R.id.btnProceed);
		rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
		etMobile = (EditText) findViewById(R.id.etMobileNumber);
		tvMsg = (TextView) findViewById(R.id.tvMsg);
		myToast = new Toast(getApplicationContext());
		mContext = this;
		UuidHelper uObj = new UuidHelper(this);
		deviceId = uObj.getUniqueID();
		if (Constants.isFontEnable) {
			loadFont();
		}
	}

	/**
	 * Stopping the queue ends Volley's dispatcher threads that belong to this activity.
	 */
	@Override
	protected void onDestroy() {
		queue.stop();
		super.onDestroy();
	}

	private void loadFont() {
		tf = Typeface.createFromAsset(getAssets(),
				"amadeus_regular.otf");
		tvMsg.setTypeface(tf);
		btnProceed.setTypeface(tf);
		atvCountry.setTypeface(tf);
		etMobile.setTypeface(tf);
	}

	/**
	 * Pressing OK in any of these dialogs closes the activity.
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

	private String getIsdFromName(String selectedName) {
		String cIsd = "";
		for (Countries tempCountry : alCountries) {
			if (tempCountry != null
					&& tempCountry.getCntCountryName().equalsIgnoreCase(
							selectedName)) {
				cIsd = tempCountry.getCntCountryIsdCode();
				break;
			}
		}
		return cIsd;
	}

	/**
	 * Returns the first entry whose ISO code matches without regard to case, skipping null
	 * entries.
	 */
	private Countries getNamefromIso(String selectedISO) {
		Countries tempCountry;
		for (int i = 0; i < alCountries.size(); i++) {
			tempCountry = alCountries.get(i);
			if (tempCountry != null
					&& tempCountry.getCntCountryIsoCode().equalsIgnoreCase(
							selectedISO)) {
				return tempCountry;
			}
		}
		// no country matches the ISO code
		return null;
	}

	Response.Listener<JSONObject> resJsonObj = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			try {
				// Any missing required key makes the org.json getters throw JSONException, which
				// is handled by the unknown-error dialog below.
				JSONObject jObj = response.getJSONObject("AddMobileUserResult");
				if (jObj.has("IsUserBlocked")
						&& jObj.getBoolean("IsUserBlocked")) {
					GlobalItems.userLangauge = "en";
					Constants.isLoginProgress = true;
					showAlertDialog(R.string.error, R.string.unauth_user);
				} else {
					Logging.VERBOSE(TAG, 1, "" + jObj.getString("Message"));
					Logging.VERBOSE(TAG, 1,
							"" + jObj.getString("MobileUserId"));
					String otpCode = jObj.getString("OTPCode").trim();
					// Agent-specific settings are stored only when AgentId is present and
					// non-zero; ordinary users skip this block.
					if (jObj.has("AgentId") && jObj.getInt("AgentId") != 0) {
						Logging.VERBOSE(TAG, 2,
								"agent id: " + jObj.getInt("AgentId"));
						Logging.VERBOSE(TAG, 2,
								"OID::" + jObj.getString("OfficeId"));
						Logging.VERBOSE(TAG, 2,
								"" + jObj.getString("LanguageCode"));

						myPrefEdit.putString("KEY_USER_AGENT",
								jObj.getString("AgentId"));
						String lang;
						// map the server language code to the app's locale tag
						if (jObj.has("LanguageCode")
								&& !jObj.getString("LanguageCode")
										.equalsIgnoreCase("null")) {
							lang = jObj.getString("LanguageCode").trim();
							if (lang.equalsIgnoreCase("cn")) {
								lang = "zh-CN";
								GlobalItems.userLangauge = lang;
								myPrefEdit.putString(
										"KEY_SELECTED_LANG", lang);
							} else if (lang.equalsIgnoreCase("hk")) {
								lang = "zh-HK";
								GlobalItems.userLangauge = lang;
								myPrefEdit.putString(
										"KEY_SELECTED_LANG", lang);
							} else if (lang.equalsIgnoreCase("fr")
									|| lang.equalsIgnoreCase("en")
									|| lang.equalsIgnoreCase("nl")
									|| lang.equalsIgnoreCase("it")
									|| lang.equalsIgnoreCase("es")
									|| lang.equalsIgnoreCase("pt")
									|| lang.equalsIgnoreCase("de")) {
								GlobalItems.userLangauge = lang;
								myPrefEdit.putString(
										"KEY_SELECTED_LANG", lang);
							}
						}
						// When a permission flag is absent, the value saved earlier in preferences
						// is left untouched; when present, its true or false value is stored.
						if (jObj.has("IsHotelBookingAllowed")) {
							if (jObj.getBoolean("IsHotelBookingAllowed")
									&& jObj.getBoolean("IsHotelBookingAllowed") != false) {
								myPrefEdit.putBoolean(
										"KEY_IS_HOTEL_ALLOWED", true);
								
							} else {
								myPrefEdit.putBoolean(
										"KEY_IS_HOTEL_ALLOWED", false);
							}
						}
						if (jObj.has("IsFlightBookingAllowed")) {
							if (jObj.getBoolean("IsFlightBookingAllowed")
									&& jObj.getBoolean("IsFlightBookingAllowed") != false) {
								boolean isFlightBookingAllowed  = jObj.getBoolean("IsFlightBookingAllowed");
								Log.d("sulabh", "isFlightBookingAllowed_mobileScreen: "+isFlightBookingAllowed);
								myPrefEdit.putBoolean("KEY_IS_FLIGHT_ALLOWED",true);

							} else {
								myPrefEdit.putBoolean(
										"KEY_IS_FLIGHT_ALLOWED", false);
							}
						}
						// The office id is saved trimmed, and only when it is present and not
						// "null".
						if (jObj.has("OfficeId")
								&& !jObj.getString("OfficeId").equalsIgnoreCase(
										"null")) {
							myPrefEdit.putString("KEY_AGENT_OID", jObj
									.getString("OfficeId").trim());
						}
						if (jObj.has("isPremiumAgent")) {
							if (jObj.getBoolean("isPremiumAgent")) {
								myPrefEdit.putBoolean(
										"KEY_IS_PREMIUM_AGENT", true);
							} else if (!jObj.getBoolean("isPremiumAgent")) {
								myPrefEdit.putBoolean(
										"KEY_IS_PREMIUM_AGENT", false);
							}
						}
					}
					// The user id and OTP code are saved for every non-blocked reply; the single
					// commit also writes any agent settings queued above.
					myPrefEdit.putInt("KEY_MOBILE_USER_ID",
							jObj.getInt("MobileUserId"));
					myPrefEdit.putString("KEY_OTP_CODE", otpCode);
					myPrefEdit.commit();
					rlProgress.setVisibility(View.GONE);
					Intent i = new Intent(MobileActivity.this,
							VerificationActivity.class);
					// Outside test builds this screen is finished, so Back from verification does
					// not return here; test builds keep it on the stack.
					if (!Constants.isTestBuild)
						finish();
					startActivity(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showAlertDialog(R.string.error, R.string.unknow_error);
			} finally {
				btnProceed.setEnabled(true);
				rlProgress.setVisibility(View.GONE);
			}

		}
	};
	Response.ErrorListener resError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			try {
				// The UI is restored before the error type is checked, so it recovers even if
				// showing the dialog fails.
				btnProceed.setEnabled(true);
				rlProgress.setVisibility(View.GONE);
				// Timeouts get their own message; network and connection failures say to check the
				// internet connection; server and other errors show the generic message.
				if (error instanceof TimeoutError) {
					Logging.ERROR(TAG, 1, "Timeout error");
					showAlertDialog(R.string.error, R.string.error_timeout_network);
				}else if (error instanceof NetworkError) {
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
					Logging.ERROR(TAG, 1, "VolleyError");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
