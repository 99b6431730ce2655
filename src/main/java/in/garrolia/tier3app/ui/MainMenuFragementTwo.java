/*
 * Fragment shown as the second menu page. Before inflating, it switches the app locale to
 * GlobalItems.userLangauge so the layout loads its strings in that language. It then binds the
 * tiles and reads the stored agent ids. Once the first layout pass is done, it sizes eight tiles
 * as equal squares in two columns. Taps on the FAQ and Legal tiles log a Firebase select-content
 * event and open their screens. onAttach must run before onCreateView because mContext is used at
 * once.
 */
package in.garrolia.tier3app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;
import in.garrolia.tier3app.util.Logging;
import in.garrolia.tier3app.views.MarqueeTextView;

import java.util.Locale;

import org.json.JSONObject;

public class MainMenuFragementTwo extends Fragment {

	private static final String TAG = "tier3log";
	View v;
	Context mContext;
	
	/**
	 * The eight tile containers plus gridLayout, whose measured width is the total that the column
	 * math splits.
	 */
	LinearLayout llMyTrips,llFlight,llTaxi,llLegal,llContact,llFAQs,
	llSettings, llParking, gridLayout;
 
	SharedPreferences 			myPref;
	SharedPreferences.Editor 	edit;
	RequestQueue 				queue;
	
	String aid,oId;
	Typeface tf;
	RelativeLayout rlProgress;
	NetworkImageView imgAvatar;
	
	MarqueeTextView atvFaq,atvHotel,atvContact,atvSettings,atvFlight,atvTrips,atvTaxi,atvAbout;
    TextView tvMyTrips,tvFlight,tvTaxi,tvFAQ,tvContact,tvAbout,tvSettings,tvHotel;

    ImageView ivMyTrips,ivFlight,ivTaxi,ivFAQ,ivContact,ivSettings, ivParking, ivHotel;

    /**
     * totalWidth and mMenuImageHeight stay 0 until the posted runnables run after layout.
     */
    int h = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    int totalWidth = 0;
    int mMenuImageHeight = 0;

	Response.ErrorListener errorListner = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			try {
				Logging.VERBOSE(TAG, 2, "");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

    public static MainMenuFragementTwo newInstance() {
    	MainMenuFragementTwo fragment = new MainMenuFragementTwo();
        return fragment; 
    }
    
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		//Change language here
		String languageToLoad = GlobalItems.userLangauge;
		// Only zh-CN and zh-HK are split into language and region, so "zh-HK" becomes Locale("zh",
		// "HK"). Any other value is used whole as a language code, and it must not be null.
		if(languageToLoad.equalsIgnoreCase("zh-CN") || languageToLoad.equalsIgnoreCase("zh-HK")){
			String[] lanListSplit = languageToLoad.split("-");
			Locale locale = new Locale(lanListSplit[0], lanListSplit[1]);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// Resources are updated before inflate so the layout picks up the new locale.
			// Locale.setDefault also changes the default for the whole process.
			mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
		} else{
			Locale locale = new Locale(languageToLoad);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
		}
		v 			= inflater.inflate(R.layout.fragment_main_menu_two,container,false);
		myPref 		= mContext.getSharedPreferences("MobileTraveller", Context.MODE_PRIVATE);
		edit 		= myPref.edit();
		// init reads from v and mContext, so it has to run after both are set.
		init();
		queue 		= Volley.newRequestQueue(mContext);

		oId 	= myPref.getString("KEY_AGENT_OID", "");
		aid 	= myPref.getString("KEY_USER_AGENT", "");
		Bundle params = new Bundle();
		params.putString("ScreenName","HomeScreen");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
		// While a login is in progress the host activity is finished, though this view is still
		// built and returned.
		if(Constants.isLoginProgress){
			getActivity().finish();
		}

		// Posting delays the measurement until after layout, when getWidth and getHeight are real.
		// The FAQ tile's height minus 20 px becomes the tile size and is also published to
		// GlobalItems.mainMenuHeight.
		llFAQs.post(new Runnable() {
			@Override
			public void run() {
				totalWidth = gridLayout.getWidth();
				mMenuImageHeight = llFAQs.getHeight() - 20;
				GlobalItems.mainMenuHeight = mMenuImageHeight;

				refreshLayout(mMenuImageHeight);
			}
		});

		llFAQs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "FAQs");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "FAQs");
				bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Visit");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
				// Collection is switched on right after each logged event.
				mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

				Intent i = new Intent(mContext, FAQActivity.class);
				startActivity(i);
			}
		});

		// Repeats the same measurement, still taking the height from llFAQs, not llLegal.
		llLegal.post(new Runnable() {
			@Override
			public void run() {
				totalWidth = gridLayout.getWidth();
				mMenuImageHeight = llFAQs.getHeight() - 20;

				GlobalItems.mainMenuHeight = mMenuImageHeight;
				refreshLayout(mMenuImageHeight);
			}
		});
		llLegal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Legal");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Legal");
				bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Visit");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
				mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

				Intent i = new Intent(mContext, LegalActivity.class);
				startActivity(i);
			}
		});
		return v;

	}

	/**
	 * The left column holds parking, FAQs, flight and my trips. The right column holds contact,
	 * legal, settings and taxi.
	 */
	private void refreshLayout(int mMenuImageHeight) {
		changeHeight(llParking, mMenuImageHeight, true);
		changeHeight(llContact, mMenuImageHeight, false);
		changeHeight(llFAQs, mMenuImageHeight, true);
		changeHeight(llFlight, mMenuImageHeight, true);
		changeHeight(llLegal, mMenuImageHeight, false);
		changeHeight(llMyTrips, mMenuImageHeight, true);
		changeHeight(llSettings, mMenuImageHeight, false);
		changeHeight(llTaxi, mMenuImageHeight, false);
	}

	// Square tile of the given size, with the free width split into margins around two columns
	private void changeHeight(LinearLayout linearImageView, int _imageHeight, boolean isLeft){
		LinearLayout.LayoutParams rel_btn = new LinearLayout.LayoutParams(_imageHeight, _imageHeight);
		int total_half 		= totalWidth;
		int taken_space 	= _imageHeight * 2;
		// With totalWidth 1000 and size 300: taken is 600 and diff is 400/3 = 133. A left tile
		// gets margins 133 and 66, a right tile 66 and 133. The row uses 998 px, and integer
		// division leaves 2 px over.
		int diff 			= (total_half - taken_space)/3;
		if(isLeft){
			rel_btn.setMargins(diff, 0 , diff/2, 0);
		} else{
			rel_btn.setMargins(diff/2, 0 , diff, 0);
		}
		linearImageView.setLayoutParams(rel_btn);
	}

	
	@Override
	public void onAttach(Context context) {
		// This context is what onCreateView uses first, for resources and preferences.
		mContext = context;
		super.onAttach(context);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		// The queue is nulled after stopping so a later onDestroyView won't stop it again, and
		// onCreateView builds a new one.
		if (queue != null) {
			queue.stop();
			queue = null;
		}
		super.onDestroyView();
	}

	/**
	 * Returns false and clears the stored ids, setting KEY_START_SCREEN to 1, only when IsActive
	 * is present and false. A missing key gives true. A non-boolean value throws and gives false
	 * without clearing anything.
	 */
	boolean isAgentActive(JSONObject json) {
	    
		try {
            if (json.has("IsActive") && !json.getBoolean("IsActive")) {
                edit.putString("KEY_AGENT_OID", "");
                edit.putString("KEY_USER_AGENT", "");
                edit.putInt("KEY_START_SCREEN", 1);
                edit.commit();

                return false;
            }
        } catch (Exception e) {
		    return false;
        }
		return true;
	}	
	
	private void init() {
		llFlight 	= (LinearLayout)v.findViewById(R.id.llFlight);
		llMyTrips 	= (LinearLayout)v.findViewById(R.id.llMyTrips);
		llTaxi 		= (LinearLayout)v.findViewById(R.id.llTaxi);
		llLegal		= (LinearLayout)v.findViewById(R.id.llLegal);
		llFAQs		= (LinearLayout)v.findViewById(R.id.llFAQ);
		llContact   = (LinearLayout)v.findViewById(R.id.llContact);
		llParking   = (LinearLayout)v.findViewById(R.id.llParking);
		llSettings  = (LinearLayout)v.findViewById(R.id.llSettings);
		gridLayout  = (LinearLayout)v.findViewById(R.id.gridLayout);
		
		ivFAQ		= (ImageView) v.findViewById(R.id.ivFAQ);

		ivFAQ		= (ImageView) v.findViewById(R.id.ivFAQ);

		// Only the FAQ and hotel labels bound below get this asset font.
		tf 			= Typeface.createFromAsset(mContext.getAssets(), "amadeus_thin.otf");

		atvFaq		= (MarqueeTextView)v.findViewById(R.id.tvFAQ);
		atvHotel 	= (MarqueeTextView)v.findViewById(R.id.tvHotel);

		atvFaq.setTypeface(tf);
		atvHotel.setTypeface(tf);
		
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. No networks, a null service or any
	 * exception gives false.
	 */
	private boolean netConnected() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connectivity!=null) {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if(info!=null) {
					for(int i=0; i<info.length; i++) {
						if(info[i].getState()==NetworkInfo.State.CONNECTED)
							return true;
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
}
