/*
 * Shows a two-page swipeable menu with a dot indicator. On every resume it asks the agent-detail
 * service about the stored agent id and saves the office id and the hotel, flight and premium
 * flags to the "MobileTraveller" preferences. Premium agents get no ad. Other agents get an ad: an
 * HTML snippet is downloaded on a background task, and its link and image source are picked out of
 * it. onCreate must run first, because it fills mContext, the preferences, aid, oId and the Volley
 * queue that the response listener and the ad task use later.
 */
package in.garrolia.tier3app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.util.BitmapLruCache;
import in.garrolia.tier3app.util.Logging;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import me.relex.circleindicator.CircleIndicator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuActivity extends FragmentActivity{

	private static final String TAG 					= "tier3log";
	SharedPreferences myPref;
	Context mContext;
	SharedPreferences.Editor edit;
	RequestQueue queue;
	ViewPager viewPager;
	CircleIndicator indicator;
	RelativeLayout rlProgress;
	NetworkImageView imgAvatar;
	/**
	 * aid is the stored agent id sent with each detail request. oId starts as the stored office id
	 * and is replaced by a non-empty server value before it goes into the ad URL.
	 */
	String aid,oId;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        // init has to come first because it sets mContext, which the queue and the preferences
        // below need.
        init();
        
        queue = Volley.newRequestQueue(mContext);
        
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        indicator.setViewPager(viewPager);

        indicator.setViewPager(viewPager);
        
        myPref 		= mContext.getSharedPreferences("MobileTraveller", Context.MODE_PRIVATE);
		edit 		= myPref.edit();
		aid 		= myPref.getString("KEY_USER_AGENT", "");
		oId 		= myPref.getString("KEY_AGENT_OID", "");
    }

	private void init() {
		
		viewPager 	= (ViewPager) findViewById(R.id.viewPager);
		indicator 	= (CircleIndicator) findViewById(R.id.indicator);
		rlProgress	= (RelativeLayout) findViewById(R.id.rlProgress);
		imgAvatar 	= (NetworkImageView)findViewById(R.id.tvAds);
		mContext	= this;
	}
	
	/**
	 * getCount returns 2, so the pager only asks getItem for positions 0 and 1.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int pos) {
        	if(pos == 0){
        		return MainMenuFragementOne.newInstance();
        	}
        	else if(pos == 1){
        		return MainMenuFragementTwo.newInstance();
        	}
		return null;
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// The ad stays hidden until the agent response decides. Only onPostExecute makes it
		// visible again.
		imgAvatar.setVisibility(View.INVISIBLE);
		
		// This request is sent on every resume. aid is appended as it is, so with no stored agent
		// the request carries an empty agentId.
		String agentUrl 			= "https://tier3.example/API/AmadeusTierIIIService.svc/GetAgentDetail?securekey=YOUR_SECURE_KEY&agentId="+aid;
		StringRequest srAgents 		= new StringRequest(Request.Method.GET, agentUrl, listnerAgentDetails, errorListner);
		queue.add(srAgents);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers when the activity is destroyed, so queued requests are no
		// longer dispatched.
		queue.stop();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		finish();
		// Right after finish, the whole process is terminated, not just this activity.
		System.exit(0);
	}

	Response.ErrorListener errorListner = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			try {
				Logging.VERBOSE(TAG, 2, "");
				// On failure only the progress overlay is hidden. The ad keeps the invisible state
				// set in onResume.
				rlProgress.setVisibility(View.GONE);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	Response.Listener<String> listnerAgentDetails = new Response.Listener<String>() {
		
		@Override
		public void onResponse(String response) {
			try {
				// A null or empty body skips parsing but still reaches the premium check below,
				// which then uses whatever flag was saved last.
				if(response!=null && !response.equalsIgnoreCase("")) {
					JSONObject json 	= new JSONObject(response);
					
					// The office id is saved only when it is non-empty. A blank value leaves both
					// the stored id and oId unchanged.
					if(json.has("OfficeId") && !json.getString("OfficeId").equalsIgnoreCase("")) {
						edit.putString("KEY_AGENT_OID", json.getString("OfficeId"));
						oId = json.getString("OfficeId");
					}
					
					// The hotel and flight flags are written only when their keys are present. A
					// missing key keeps the earlier stored value, but a missing premium key below
					// forces false.
					if(json.has("IsHotelBookingAllowed")) {
						if(json.getBoolean("IsHotelBookingAllowed")) {
							edit.putBoolean("KEY_IS_HOTEL_ALLOWED", true);
						} else {
							edit.putBoolean("KEY_IS_HOTEL_ALLOWED", false);
						}
					}
					
					if(json.has("IsFlightBookingAllowed")) {
						if(json.getBoolean("IsFlightBookingAllowed")) {
							boolean isFlightBookingAllowed = json.getBoolean("IsFlightBookingAllowed");
							Log.d(TAG, "isFlightBookingAllowed_MainMenuActivity: "+isFlightBookingAllowed);
							edit.putBoolean("KEY_IS_FLIGHT_ALLOWED", true);
						} else {
							edit.putBoolean("KEY_IS_FLIGHT_ALLOWED", false);
						}
					}

					if(json.has("IsPremiumAgent")) {
						if(json.getBoolean("IsPremiumAgent"))
						{

							edit.putBoolean("KEY_IS_PREMIUM_AGENT", true);
						}
						else
						{
							edit.putBoolean("KEY_IS_PREMIUM_AGENT", false);
						}
					} else {
						edit.putBoolean("KEY_IS_PREMIUM_AGENT", false);

					}

					// Edits are not visible through myPref until they are committed, so this must
					// run before the premium check reads the flag back.
					edit.commit();

				}
				
				if(myPref.getBoolean("KEY_IS_PREMIUM_AGENT", false)){
					Logging.VERBOSE(TAG,2,"onresume called... with no ads");
					imgAvatar.setVisibility(View.INVISIBLE);
				}else {
					Logging.VERBOSE(TAG,2,"onresume called... with ads....");
					// Only spaces in this URL are encoded later in doInBackground. oId and the
					// language are otherwise inserted as they are.
					String url = "https://ads.example/1ASIHADV/ADVRAD/BC?PT=ML1&ST=304&MD=CLK&OFC=" + oId + "&LN=" + GlobalItems.userLangauge;
					new DownloadAds().execute(url);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally{
				// The overlay is hidden whether parsing succeeded or threw.
				rlProgress.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Fetches the ad body off the main thread and returns it as one string. On any exception it
	 * returns the empty string it started with.
	 */
	class DownloadAds extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected String doInBackground(String... f_url) {
			InputStream is = null;
			HttpClient httpclient = null;
			String result 	= "";

			try {
				String url = f_url[0];
				url = url.replace(" ", "%20");
				Logging.VERBOSE(TAG,2,"Ads url:: "+url);

				httpclient = new DefaultHttpClient();

				HttpGet httppost = new HttpGet(url);

				HttpResponse response = httpclient.execute(httppost);

				HttpEntity entity = response.getEntity();

				is = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));

				StringBuilder sb = new StringBuilder();

				String line = null;

				// readLine drops line breaks, so a body "a\nb" becomes "ab" and tags split across
				// lines are joined.
				while ((line = reader.readLine()) != null)
				{
					sb.append(line);
				}

				is.close();

				String res = sb.toString();
				result = res;
				Logging.VERBOSE(TAG,2,"res:: "+res);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(is != null) is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Shutting down the connection manager releases the client's connections once this
				// one request is done.
				if(httpclient != null) httpclient.getConnectionManager().shutdown();
			}
			return result;

		}

		// Pulls the click link and image source out of the ad HTML
		@Override
		protected void onPostExecute(String code) {
			// The view is made visible even for an empty result. In that case neither branch below
			// sets an image or a listener.
			imgAvatar.setVisibility(View.VISIBLE);
			// The +6 skips `href="`. The second check makes sure a closing quote exists before
			// substring runs. For `<a href="ab">`, "href" is at 3, start is 9 and the quote is at
			// 11, so href is "ab".
			if(code.contains("href") && code.indexOf("\"", code.indexOf("href") + 6) != -1) {
				int start = code.indexOf("href") + 6;
				int end = code.indexOf("\"", start);
				final String href = code.substring(start, end);

				Logging.VERBOSE(TAG, 2, "href::" + href);

				final Uri hrefUri = Uri.parse(href);
				// A click listener is attached only for http and https links. Any other scheme
				// sets none.
				if(isWebUri(hrefUri)) {
					imgAvatar.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							Intent i = new Intent(Intent.ACTION_VIEW);
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							i.setData(hrefUri);
							startActivity(i);
						}
					});
				}
			}
			
			if(code.contains("img src=")) {
				
				// The +9 skips `img src="`. For `<img src="q">`, the match is at 1, start is 10
				// and end is 11, so scr is "q".
				int start 	= code.indexOf("img src=") + 9;
				int end 	= code.indexOf("\"", start);
				String scr 	= code.substring(start,end);
				
				Logging.VERBOSE(TAG,2,"scr::"+scr);
				
				// Each ad gets a fresh cache and loader, both running on the activity's shared
				// queue.
				ImageLoader.ImageCache imageCache = new BitmapLruCache();
				ImageLoader imageLoader = new ImageLoader(queue, imageCache);
				imgAvatar.setImageUrl(scr, imageLoader);
			}
		}

		private boolean isWebUri(Uri uri) {
			String scheme = uri.getScheme();
			// The scheme check ignores case. A relative URI has a null scheme and gives false.
			return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
		}
	}
}
