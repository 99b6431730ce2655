/*
 * A fragment that offers three tappable rows for adding a flight, hotel or car trip, each of which
 * starts its own activity. onCreate first applies the app-wide language from GlobalItems to the
 * hosting activity's resources, so the layout inflated later in onCreateView picks up the
 * localized strings. onCreateView then binds the rows, shifts the content down by the tab height
 * and, when enabled, applies a custom typeface to the two labels.
 */
package in.garrolia.tier3app.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.garrolia.tier3app.R;
import in.garrolia.tier3app.constants.Constants;
import in.garrolia.tier3app.constants.GlobalItems;

import java.util.Locale;

public class AddTripsFragment extends Fragment {
	private static final String TAG = "jdoe";
	LinearLayout llFlight,llHotel,llCar;
	TextView tvFlight,tvHotel;
	Typeface tf;
	RelativeLayout llFragmentMyTrip;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String languageToLoad  = GlobalItems.userLangauge;
		// GlobalItems.userLangauge must be non-null. Only the two Chinese variants carry a region,
		// so "zh-HK" is split into Locale("zh", "HK"). Any other code is used as a bare language,
		// so "fr" becomes Locale("fr").
		if(languageToLoad.equalsIgnoreCase("zh-CN") || languageToLoad.equalsIgnoreCase("zh-HK")){
			String[] split = languageToLoad.split("-");
			Locale locale = new Locale(split[0], split[1]);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
		    // Updating the activity's resources, and not only the default locale, is what makes
		    // later getString and inflate calls resolve to the chosen language.
		    getActivity().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
		}
		else{
			Locale locale = new Locale(languageToLoad);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
		    getActivity().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_addtrip, container, false);
		llFlight = (LinearLayout) v.findViewById(R.id.llFlight);
		llHotel = (LinearLayout) v.findViewById(R.id.llHotel);
		llCar = (LinearLayout) v.findViewById(R.id.llCar);
		tvFlight = (TextView) v.findViewById(R.id.tvFlight);
		tvHotel = (TextView) v.findViewById(R.id.tvHotel);
		llFragmentMyTrip = (RelativeLayout) v.findViewById(R.id.llFragmentMyTrip);
		
		// The cast assumes the inflated root carries FrameLayout params. The top margin of
		// TAB_HEIGHT keeps the rows from sitting under the tab strip, and a null params object
		// leaves the layout untouched.
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) llFragmentMyTrip.getLayoutParams();
		if(param != null){
			param.setMargins(0, Constants.TAB_HEIGHT, 0, 0);
			llFragmentMyTrip.setLayoutParams(param);
		}
		llFlight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AddFlightTrip.class);
				startActivity(i);
				
			}
		});
		
		llHotel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AddHotelTrip.class);
				startActivity(i);
				
			}
		});
		llCar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), AddCarTrip.class);
				startActivity(i);
			}
		});
		if(Constants.isFontEnable)
			loadFont();
		return v;
	}
	/**
	 * Only the flight and hotel labels get the asset font. The car row has no label field here.
	 */
	private void loadFont(){
		tf = Typeface.createFromAsset(getActivity().getAssets(), "amadeus_regular.otf");
		tvFlight.setTypeface(tf);
		tvHotel.setTypeface(tf);
	}
}
