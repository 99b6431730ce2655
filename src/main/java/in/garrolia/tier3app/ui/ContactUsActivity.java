/*
 * Shows the contact details of the user's travel agent and wires each detail to an outside app: a
 * maps search, mail, the phone dialer or a browser. The agent JSON comes either from the launching
 * intent's "data" extra or from a Volley GET that uses the agent id stored in shared preferences.
 * For a fetched response, listnerAgent first checks IsActive; an inactive agent clears the stored
 * agent and restarts at CountryAgentActivity, and any other response goes to setAgentData.
 * setAgentData fills the views, builds the address that openMap searches for, and saves the
 * agent's booking permissions to the same preferences. The request is tagged so that onDestroy can
 * cancel it before the queue stops.
 */
package in.garrolia.tier3app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.util.Logging;

import java.util.Locale;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends Activity {
	private static final String TAG = "jdoe";
	TextView  tvName,tvPhone,tvEmail,tvTitle,tvFollow,tvTC;
	ImageView ivFacebook,ivTwitter,ivAboutUs,ivHome,ivPin;
	Context mContext;
	Typeface tf;
	/**
	 * Built by setAgentData and read by openMap. The click listeners that call openMap are only
	 * attached after it has been built.
	 */
	StringBuilder mapAddress;
	RelativeLayout rlBack,rlProgress,rlFollow;
	SharedPreferences myPref;
	SharedPreferences.Editor myPrefEdit;
	RequestQueue queue;
	/**
	 * Raw agent JSON taken from the intent extra, when one was passed in.
	 */
	String response;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//get default app language from global variable
		String languageToLoad  = GlobalItems.userLangauge;
		if(languageToLoad.equalsIgnoreCase("zh-CN") || languageToLoad.equalsIgnoreCase("zh-HK")){
			String[] split = languageToLoad.split("-");
			Locale locale = new Locale(split[0], split[1]);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
		    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}else{
			Locale locale = new Locale(languageToLoad);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		setContentView(R.layout.activity_contact_us);
		rlBack = (RelativeLayout) findViewById(R.id.rlBack);
		rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
		rlFollow = (RelativeLayout) findViewById(R.id.rlFollow);
		ivHome = (ImageView) findViewById(R.id.ivHome);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvEmail = (TextView) findViewById(R.id.tvEMail);
		ivFacebook = (ImageView) findViewById(R.id.ivFacebook);
		ivTwitter = (ImageView) findViewById(R.id.ivTwitter);
		ivAboutUs = (ImageView) findViewById(R.id.ivAboutUs);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvFollow = (TextView) findViewById(R.id.tvFollow);
		ivPin = (ImageView) findViewById(R.id.ivPin);
		tvTC = (TextView) findViewById(R.id.tvTC);
	
		mContext = this;
		// A queue owned by this activity alone, stopped in onDestroy.
		queue = Volley.newRequestQueue(this);
		
		
		myPref = getSharedPreferences("MobileTraveller", Context.MODE_PRIVATE);
		// One shared editor is used by both the response listener and setAgentData. Nothing it
		// holds is saved until commit is called.
		myPrefEdit = myPref.edit();
		
		Bundle b = getIntent().getExtras();
		if(b != null){
			response = b.getString("data");
			setAgentData(response);
		}else{
			// When no agent has been stored, the id falls back to "1".
			String a_id = myPref.getString("KEY_USER_AGENT", "1");
			String url = "http://api.example/API/AmadeusTierIIIService.svc/GetAgentDetail?securekey=YOUR_SECURE_KEY&agentId="+a_id;
			// the request url carries the secure key, so only the agent id is logged
			Logging.VERBOSE(TAG, 1, "GetAgentDetail agentId=" + a_id);
			StringRequest srAgents = new StringRequest(Request.Method.GET,
					url, listnerAgent, errorListner);
			// The tag is what lets onDestroy cancel this request.
			srAgents.setTag(TAG);
			queue.add(srAgents);
			// The spinner stays up until the success or error listener hides it. The extra-data
			// path never shows it.
			rlProgress.setVisibility(View.VISIBLE);
		}
		
		rlBack.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Also closing on focus gained in touch mode means a tap that only moves focus to
				// the view still leaves the screen.
				if (hasFocus && v.isInTouchMode())
					ContactUsActivity.this.finish();
				
			}
		});
		rlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ContactUsActivity.this.finish();
				
			}
		});
		
		ivHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToHome();
				
			}
		});
		ivHome.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && v.isInTouchMode())
					goToHome();
			}
		});
		if(Constants.isFontEnable)
			loadFont();
		
	}
	@Override
	protected void onDestroy() {
		// Cancelling by tag keeps Volley from delivering a late response to views of a destroyed
		// activity.
		queue.cancelAll(TAG);
		queue.stop();
		super.onDestroy();
	}
	private void loadFont() {
		tf = Typeface.createFromAsset(getAssets(), "amadeus_regular.otf");
		tvEmail.setTypeface(tf);
		tvName.setTypeface(tf);
		tvPhone.setTypeface(tf);
		tvTitle.setTypeface(tf);
		tvFollow.setTypeface(tf);
		tvTC.setTypeface(tf);
	}
	/**
	 * Handles the fetched agent JSON. An inactive agent ends the flow before setAgentData runs,
	 * and a response that cannot be parsed shows an error dialog whose OK closes the screen.
	 */
	Response.Listener<String> listnerAgent = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			try {
				JSONObject json = new JSONObject(response);
				if (json.has("IsActive")) {
					// Only an explicit false counts as inactive. A missing IsActive key falls
					// through to normal display.
					if (!json.getBoolean("IsActive")) {
						myPrefEdit.putString("KEY_AGENT_OID","");
						myPrefEdit.putString("KEY_USER_AGENT", "");
						myPrefEdit.putInt("KEY_START_SCREEN", 1);
						// Committing before leaving lets CountryAgentActivity read the cleared
						// agent and the start-screen value of 1.
						myPrefEdit.commit();
						ContactUsActivity.this.finish();
						Intent i = new Intent(ContactUsActivity.this,
								CountryAgentActivity.class);
						// NEW_TASK with CLEAR_TASK drops every activity in the current task, so
						// back cannot return to this agent's screens.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						i.putExtra("IsAgentActive", false);
						startActivity(i);
						return;
					}	
				}
				setAgentData(response);
			} catch (JSONException e) {
				e.printStackTrace();
				showAlertDialog(R.string.error, R.string.unknow_error);
			}
			// Runs after both a successful parse and a JSON error, so the spinner never stays up
			// once a response has arrived.
			rlProgress.setVisibility(View.GONE);
			showData();
		}
	};
	/**
	 * Kept as a field and also set as the image view's tag, because Picasso holds targets only
	 * weakly. Without a strong reference the target could be collected before the logo arrives.
	 */
	Target target = new Target() {

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			Log.v(TAG, "preparing to load....");
		}
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			Log.v(TAG, "bitmpa downloaded...");
			ivAboutUs.setImageBitmap(bitmap);
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			Log.v(TAG, "bitmap failed to download...");
		}
	};

	/**
	 * Maps Volley error types to a message, and each dialog closes the screen on OK. An error
	 * matching none of the checked types only hides the spinner.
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
	
	private void showData() {
	}

	
	/**
	 * Parses the agent JSON and wires the screen. Any exception, such as a missing "Address",
	 * "FbURL" or "TwitterURL" key, lands in the catch at the end and skips every step after it.
	 */
	void setAgentData(String res) {
		try {
			JSONObject json = new JSONObject(res);
			JSONObject jObj = json.getJSONObject("Address");
			// The address starts with a space, and each accepted part adds itself plus a space.
			// For AddressLine1 "12 Main St", City "Pune" and Country "XXX", the result is " 12
			// Main St Pune ".
			mapAddress = new StringBuilder(" ");
			if(jObj.has("AddressLine1")){
				// A part is skipped when its trimmed value is empty or equals "null" or "XXX" in
				// any case. The appended text is the untrimmed value.
				if(!jObj.getString("AddressLine1").trim().equalsIgnoreCase("") && !jObj.getString("AddressLine1").trim().equalsIgnoreCase("null") && !jObj.getString("AddressLine1").trim().equalsIgnoreCase("XXX"))
					mapAddress.append(jObj.getString("AddressLine1").toString()+" ");
			}
			
			// address line 2 is checked but not added to the map query
			if(jObj.has("AddressLine2")){
				if(!jObj.getString("AddressLine2").trim().equalsIgnoreCase("") && !jObj.getString("AddressLine2").trim().equalsIgnoreCase("null"))
					jObj.getString("AddressLine2").trim().equalsIgnoreCase("XXX");
			}
			if(jObj.has("City")){
				if(!jObj.getString("City").trim().equalsIgnoreCase("") && !jObj.getString("City").trim().equalsIgnoreCase("null") && !jObj.getString("City").trim().equalsIgnoreCase("XXX"))
					mapAddress.append(jObj.getString("City").toString()+" ");
			}
			if(jObj.has("Country")){
				if(!jObj.getString("Country").trim().equalsIgnoreCase("") && !jObj.getString("Country").trim().equalsIgnoreCase("null") && !jObj.getString("Country").trim().equalsIgnoreCase("XXX"))
					mapAddress.append(jObj.getString("Country").toString()+" ");
			}
			
			if(json.has("IsPremiumAgent")){
				if(json.getBoolean("IsPremiumAgent")){
					if(json.has("AgencyLogo")){
						if(!json.getString("AgencyLogo").equalsIgnoreCase("null")){
							String logoUrl = json.getString("AgencyLogo");
							// Only premium agents with a logo value other than "null" get a remote
							// logo. Spaces are escaped as %20, and both cache policies are off, so
							// the logo is downloaded again on every visit.
							Picasso.with(mContext)
							.load(logoUrl.replace(" ", "%20"))
							.memoryPolicy(MemoryPolicy.NO_CACHE)
							.networkPolicy(NetworkPolicy.NO_CACHE)
							.placeholder(R.drawable.staticmap)
							.error(R.drawable.staticmap)
							.into(target);
							ivAboutUs.setTag(target);
						}
							
					}
				}
			}
			
			// The terms row appears only when the value is present, is not "null" and is not
			// empty. The link is trimmed before it is opened.
			if(json.has("TnCURL") && !json.getString("TnCURL").equalsIgnoreCase("null") && !json.getString("TnCURL").equals("")){
				final String tcLink = json.getString("TnCURL").trim();
				tvTC.setVisibility(View.VISIBLE);
				SpannableString content = new SpannableString(getString(R.string.view_tc));
				// The underline covers the whole label, so the text reads as a link.
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				tvTC.setText(content);
				tvTC.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(tcLink));
						startActivity(i);
					}
				});
			}else{
				tvTC.setVisibility(View.GONE);
			}
			// The logo, pin and name all open the same maps search for mapAddress.
			ivAboutUs.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openMap();
					
				}
			});
			ivPin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openMap();
					
				}
			});
			tvName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openMap();					
				}
			});
			// A missing name or the text "null" shows "NA".
			if(json.has("AgentName") && !json.getString("AgentName").equalsIgnoreCase("null"))
				tvName.setText(json.getString("AgentName"));
			else 
				tvName.setText("NA");
			// The mail action uses the displayed text, so it only exists when a real address was
			// set. The "NA" fallback gets no click listener.
			if(json.has("Email") && !json.getString("Email").equalsIgnoreCase("null")){
				tvEmail.setText(json.getString("Email"));
				tvEmail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri data = Uri.parse("mailto:"+ tvEmail.getText().toString());
						intent.setData(data);
						startActivity(intent);
					}
				});
			}else 
				tvEmail.setText("NA");
			// With no usable phone number, the view keeps its layout text and gets no click
			// action.
			if(json.has("PhoneNumber") && !json.getString("PhoneNumber").equalsIgnoreCase("null")){
				tvPhone.setText(json.getString("PhoneNumber"));
				tvPhone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent callIntent = new Intent(
									Intent.ACTION_DIAL); 
									// ACTION_DIAL only opens the dialer with the number filled in.
									// Any failure to start it is caught inside the click handler.
									callIntent.setData(Uri.parse("tel:"+tvPhone.getText().toString()));
							callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(callIntent);
						}catch (Exception e) {
							
							e.printStackTrace();
						}					
					}
				});
			}
			
			// The hotel and flight flags are written only when the key is present, so otherwise
			// the previously stored value stays. The premium flag is always written, defaulting to
			// false.
			if(json.has("IsHotelBookingAllowed")){
				if(json.getBoolean("IsHotelBookingAllowed")){
					myPrefEdit.putBoolean("KEY_IS_HOTEL_ALLOWED", true);
				}else{
					myPrefEdit.putBoolean("KEY_IS_HOTEL_ALLOWED", false);
				}
			}
			if(json.has("IsFlightBookingAllowed")){
				if(json.getBoolean("IsFlightBookingAllowed")){
					myPrefEdit.putBoolean("KEY_IS_FLIGHT_ALLOWED", true);
				}else{
					myPrefEdit.putBoolean("KEY_IS_FLIGHT_ALLOWED", false);
				}
			}
			if(json.has("IsPremiumAgent") && json.getBoolean("IsPremiumAgent")){
				myPrefEdit.putBoolean("KEY_IS_PREMIUM_AGENT", true);
			}else{
				myPrefEdit.putBoolean("KEY_IS_PREMIUM_AGENT", false);
			}
			
			
			// Committing here saves the permissions even if reading FbURL or TwitterURL below
			// throws.
			myPrefEdit.commit();
			
			final String fb = json.getString("FbURL");
			final String tw = json.getString("TwitterURL");
			
			// An empty or "null" link hides its icon and adds no listener.
			if((!fb.trim().equals("")) && !fb.trim().equalsIgnoreCase("null")){
				ivFacebook.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(fb));
						startActivity(i);
					}
				});
			} else {
				ivFacebook.setVisibility(View.GONE);
			}
			
							
			if((!tw.trim().equals("")) && !tw.trim().equalsIgnoreCase("null")){
				ivTwitter.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(tw));
						startActivity(i);
						
					}
				});
			} else {
				ivTwitter.setVisibility(View.GONE);
			}
			// The whole follow row is hidden only when neither social icon is left.
			if(ivFacebook.getVisibility() == View.GONE && ivTwitter.getVisibility() == View.GONE){
				rlFollow.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			// Any failure leaves the spinner invisible, and the views not yet set keep their
			// layout defaults.
			rlProgress.setVisibility(View.INVISIBLE);
		}

	}
	
	/**
	 * Fits the bitmap inside a square 350 dp on a side while keeping its aspect ratio, then sizes
	 * the logo view to match. For a 1400x700 bitmap at density 2, the bound is 700, xScale is 0.5
	 * and yScale is 1.0, so the smaller 0.5 wins and the result is 700x350.
	 */
	private void scaleImage(Bitmap bitmap) throws NoSuchElementException {
		  int width;
		  try {
		    width = bitmap.getWidth();
		  }catch(NullPointerException e) {
		    // A null bitmap surfaces as NoSuchElementException rather than a NullPointerException.
		    throw new NoSuchElementException("Can't find bitmap on given view/drawable");
		  }

		  int height = bitmap.getHeight();
		  int bounding = dpToPx(350);
		  Log.i("Test", "original width = " + Integer.toString(width));
		  Log.i("Test", "original height = " + Integer.toString(height));
		  Log.i("Test", "bounding = " + Integer.toString(bounding));

		  // Determine how much to scale: the dimension requiring less scaling is
		  // closer to the its side. This way the image always stays inside your
		  // bounding box AND either x/y axis touches it.
		  float xScale = ((float) bounding) / width;
		  float yScale = ((float) bounding) / height;
		  float scale = (xScale <= yScale) ? xScale : yScale;
		  Log.i("Test", "xScale = " + Float.toString(xScale));
		  Log.i("Test", "yScale = " + Float.toString(yScale));
		  Log.i("Test", "scale = " + Float.toString(scale));

		  // Create a matrix for the scaling and add the scaling data
		  Matrix matrix = new Matrix();
		  matrix.postScale(scale, scale);

		  // Create a new bitmap and convert it to a format understood by the ImageView
		  Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		  width = scaledBitmap.getWidth(); // re-use
		  height = scaledBitmap.getHeight(); // re-use
		  BitmapDrawable result = new BitmapDrawable(scaledBitmap);
		  Log.i("Test", "scaled width = " + Integer.toString(width));
		  Log.i("Test", "scaled height = " + Integer.toString(height));

		  // Apply the scaled bitmap
		  ivAboutUs.setImageDrawable(result);

		  // Now change ImageView's dimensions to match the scaled image
		  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivAboutUs.getLayoutParams();
		  // The cast assumes the logo sits in a RelativeLayout. The view is resized to the scaled
		  // pixels so no extra space is left around the image.
		  params.width = width;
		  params.height = height;
		  ivAboutUs.setLayoutParams(params);

		  Log.i("Test", "done");
		}
	/**
	 * Converts dp to pixels with rounding, so 350 dp at density 1.5 gives 525.
	 */
	private int dpToPx(int dp) {
		  float density = getApplicationContext().getResources().getDisplayMetrics().density;
		  return Math.round((float) dp * density);
		}
	private void openMap(){
		// Uri.encode escapes the spaces and any other reserved characters in the address so it can
		// sit in the q parameter.
		String map = "http://maps.google.co.in/maps?q=" + Uri.encode(String.valueOf(mapAddress));
		Logging.VERBOSE(TAG, 1, map);
		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(map));
		startActivity(i);
	}
	/**
	 * Every alert built here closes the activity when OK is pressed.
	 */
	private void showAlertDialog(int title,int msg){
		new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ContactUsActivity.this.finish();
				
			}
		}).show();
	}
	
	private void goToHome(){
		Logging.VERBOSE(TAG, 2, "Home");
		Intent i = new Intent(ContactUsActivity.this,MainMenuActivity.class);
		// CLEAR_TOP brings an existing MainMenuActivity to the front and removes the activities
		// above it. This screen also finishes itself before the new activity starts.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		ContactUsActivity.this.finish();
		startActivity(i);
	}

}
